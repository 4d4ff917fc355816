package org.ixretia.uddi.account.struct;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;

/**
 * The rule of a login name in the account requests: required, 1 to 255 characters.
 */
final class LoginNames {

    private LoginNames() {
    }

    static void check(String loginName, String what) throws InvalidParameterException {
        if (loginName == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{what}));
        }
        if (loginName.length() < 1) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_SHORT,
                    ResourceBundle.getString("EXC_ValueTooShort_P1", new Object[]{"1"}));
        }
        if (loginName.length() > 255) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_NAME_TOO_LONG,
                    ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
    }
}
