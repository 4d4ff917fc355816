package com.hp.ixretia.um.config;

/**
 * Marker interface implemented by configuration Spring beans.
 */
public interface Configuration {
}
