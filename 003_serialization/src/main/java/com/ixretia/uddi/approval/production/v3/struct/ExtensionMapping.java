/*
 * Two shared, initially empty maps hold the UDDI extension mappings, one for serialization and one
 * for deserialization.
 */
package com.ixretia.uddi.approval.production.v3.struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapping for UDDI ext mechanism.
 */
public class ExtensionMapping {
    public static final Map serializationMapping = new HashMap();
    public static final Map deserializationMapping = new HashMap();
}
