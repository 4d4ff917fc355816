package com.ixretia.uddi.approval.production.v3.util;

/**
 * The structures' XML helper under the name the approval serializers use: org.ixretia.uddi.configurator.util.Helper.
 */
public class Helper extends org.ixretia.uddi.configurator.util.Helper {
}
