package org.ixretia.uddi.account.struct;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;

/**
 * The rules of the account structures' strings: at most 255 characters; a required one is set and
 * holds at least 1. The group structures check theirs here too.
 */
public final class Lengths {

    private Lengths() {
    }

    public static void required(String value, String what) throws InvalidParameterException {
        if (value == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{what}));
        }
        check(value, 1);
    }

    public static void check(String value, int min) throws InvalidParameterException {
        if (value.length() < min) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_SHORT,
                    ResourceBundle.getString("EXC_ValueTooShort_P1", new Object[]{String.valueOf(min)}));
        }
        if (value.length() > 255) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_LONG,
                    ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
    }
}
