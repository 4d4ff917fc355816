package com.ixretia.uddi.config;

/**
 * Empty class with no members; its name contains a literal dollar sign.
 */
class ConfigHelper$1 {
}
