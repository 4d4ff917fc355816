/*
 * Holds the 12-hex-digit node value used in generated UUIDs and passes UUID generation to one
 * shared UUIDInternal instance.
 */
package com.ixretia.uddi.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;

import org.hp.ixretia.localization.LocalizedRuntimeException;

public class UUID {
    private static String DEFAULT_NETADDRESS = "123456789012";
	private static UUIDInternal uid = new UUIDInternal();
	
	static {
		// The starting node comes from a first generated UUID: its 8 time_low digits plus its 4
		// clock-sequence digits.
		DEFAULT_NETADDRESS = uid.getNetAddress();
		UUIDInternal.setNetAddress(DEFAULT_NETADDRESS);
	}
	
    public static void setNetAddress(String netAddress) {
        if (netAddress.length() != 12) {
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22011_BadFormatOfNetAddress"));
        }
        for (int i = 0; i < 12; i++) {
            char c = netAddress.charAt(i);
            // Only digits and lowercase a to f pass, so 'A' is rejected.
            if ((!Character.isDigit(c)) && ((c < 'a') || (c > 'f'))) {
                throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22012_BadFormatOfNetAddressBadCharacter", Character.valueOf(c)));
            }
        }
        DEFAULT_NETADDRESS = netAddress;
		UUIDInternal.setNetAddress(netAddress);
    }
    
    public static String uuidgen()
    {
    	return uid.uuidgen();
    }
}
