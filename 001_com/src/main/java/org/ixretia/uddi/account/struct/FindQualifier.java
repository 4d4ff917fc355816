/*
 * Wraps a qualifier string and offers the known qualifiers as shared constants. Equality, hash and
 * toString all come from that string. The constants are built through the constructor, which does
 * not make the null check that setValue makes.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Qualifier of an account search. Two qualifiers are equal when their values are.
 */
public class FindQualifier extends UDDIObject implements Cloneable, Serializable {

    /**
     * Because equals compares values, new FindQualifier("exactMatch") equals exactMatch. Compare
     * qualifiers with equals, not ==.
     */
    public static final FindQualifier approximateMatch = new FindQualifier("approximateMatch");
    public static final FindQualifier exactMatch = new FindQualifier("exactMatch");
    public static final FindQualifier findBlockedAccount = new FindQualifier("findBlockedAccount");
    public static final FindQualifier findByFullName = new FindQualifier("findByFullName");
    public static final FindQualifier findByLoginName = new FindQualifier("findByLoginName");
    public static final FindQualifier sortByNameAsc = new FindQualifier("sortByNameAsc");
    public static final FindQualifier sortByNameDesc = new FindQualifier("sortByNameDesc");
    public static final FindQualifier caseInsensitiveMatch = new FindQualifier("caseInsensitiveMatch");
    public static final FindQualifier caseSensitiveMatch = new FindQualifier("caseSensitiveMatch");

    /** Required. */
    protected String value;

    public FindQualifier() {
    }

    /**
     * Stores any value, null included, without the check setValue applies.
     */
    public FindQualifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null is rejected with E_MISSING_REQUIRED_ELEMENT. No length or known-value rule is applied,
     * so an unlisted string is accepted.
     */
    public void setValue(String value) throws InvalidParameterException {
        if (value == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"FindQualifier.value"}));
        }
        this.value = value;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FindQualifier)) {
            return false;
        }
        FindQualifier temp = (FindQualifier) object;
        return value != null ? value.equals(temp.value) : temp.value == null;
    }

    public int hashCode() {
        return 29 * super.hashCode() + (value != null ? value.hashCode() : 0);
    }

    /**
     * Returns the raw value, which is null for a qualifier made with the no-argument constructor.
     */
    public String toString() {
        return value;
    }
}
