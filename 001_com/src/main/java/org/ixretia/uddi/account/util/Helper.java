package org.ixretia.uddi.account.util;

/**
 * The structures' XML helper under the name the account structures use: org.ixretia.uddi.configurator.util.Helper.
 */
public class Helper extends org.ixretia.uddi.configurator.util.Helper {
}
