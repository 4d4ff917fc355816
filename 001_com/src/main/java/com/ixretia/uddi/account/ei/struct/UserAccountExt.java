/*
 * Extends UserAccount with two optional values, an encryptedPassword flag and an enableCode
 * string, carried as attributes of a userAccountExt element in the exportImport namespace. Every
 * toXML and fromXML overload goes through Helper with the serializer or deserializer singleton and
 * the same namespace and element name, so these must stay in step for a round trip to work.
 * normalize, equals and hashCode each combine the superclass result with the two fields, and clone
 * adds its own handling of encryptedPassword. setEmail replaces the inherited setter with length
 * limits.
 */
package com.ixretia.uddi.account.ei.struct;

import com.ixretia.uddi.account.ei.serialization.UserAccountExtDeserializer;
import com.ixretia.uddi.account.ei.serialization.UserAccountExtSerializer;

import java.io.Serializable;
import java.util.Map;

public class UserAccountExt extends org.ixretia.uddi.account.struct.UserAccount implements Cloneable, Serializable {

    public UserAccountExt() {
        super();
    }

    /**
     * Both setters store values as given, with no checks; null for either means the attribute is
     * absent and will not be written.
     */
    public UserAccountExt(Boolean encryptedPassword, String enableCode) throws org.ixretia.uddi.InvalidParameterException {
        super();
        setEncryptedPassword(encryptedPassword);
        setEnableCode(enableCode);
    }

    /**
     * Required = false
     * Readonly = n/a
     * Max value = n/a
     * Min value = n/a
     * Possible values = n/a
     */
    protected Boolean encryptedPassword;

    public Boolean getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(Boolean encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    /**
     * Required = false
     * Readonly = n/a
     * Max value = n/a
     * Min value = n/a
     * Possible values = n/a
     */
    protected String enableCode;

    public String getEnableCode() {
        return enableCode;
    }

    public void setEnableCode(String enableCode) {
        this.enableCode = enableCode;
    }

    /**
     * All toXML overloads use the namespace and element name that the fromXML overloads expect, so
     * output from one can be read by the other.
     */
    public String toXML() {
        return org.ixretia.uddi.account.util.Helper.serialize(this, "http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtSerializer.getInstance());
    }

    public void toXML(StringBuffer strBuff) {
        org.ixretia.uddi.account.util.Helper.serialize(this, "http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtSerializer.getInstance(), strBuff);
    }

    public org.w3c.dom.Element toXML(org.w3c.dom.Document document) {
        return org.ixretia.uddi.account.util.Helper.serialize(this, "http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtSerializer.getInstance(), document);
    }

    public void toXML(java.io.Writer writer) {
        org.ixretia.uddi.account.util.Helper.serialize(this, "http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtSerializer.getInstance(), writer);
    }

    public void toXML(org.garnetor.xml.TokenWriter xmlWriter) {
        org.ixretia.uddi.account.util.Helper.serialize(this, "http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtSerializer.getInstance(), xmlWriter);
    }

    public void toXML(org.garnetor.xml.TokenWriter xmlWriter, Map nsPrefixMap) {
        org.ixretia.uddi.account.util.Helper.serialize(this, "http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtSerializer.getInstance(), xmlWriter, nsPrefixMap);
    }

    /**
     * The declared return type is UserAccount even though the result is cast to UserAccountExt;
     * callers need their own cast to reach the extension fields, and the cast fails with
     * ClassCastException if Helper returns another type.
     */
    public static org.ixretia.uddi.account.struct.UserAccount fromXML(String data) throws org.garnetor.util.WrappedException, org.ixretia.uddi.InvalidParameterException {
        return (UserAccountExt) org.ixretia.uddi.account.util.Helper.deserialize("http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtDeserializer.getInstance(), data);
    }

    public static org.ixretia.uddi.account.struct.UserAccount fromXML(org.w3c.dom.Element data) throws org.ixretia.uddi.InvalidParameterException, org.garnetor.util.WrappedException {
        return (UserAccountExt) org.ixretia.uddi.account.util.Helper.deserialize("http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtDeserializer.getInstance(), data);
    }

    public static org.ixretia.uddi.account.struct.UserAccount fromXML(java.io.Reader data) throws org.ixretia.uddi.InvalidParameterException, org.garnetor.util.WrappedException {
        return (UserAccountExt) org.ixretia.uddi.account.util.Helper.deserialize("http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtDeserializer.getInstance(), data);
    }

    public static org.ixretia.uddi.account.struct.UserAccount fromXML(org.garnetor.xml.Tokenizer data) throws org.ixretia.uddi.InvalidParameterException, org.garnetor.util.WrappedException {
        return (UserAccountExt) org.ixretia.uddi.account.util.Helper.deserialize("http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtDeserializer.getInstance(), data);
    }

    public static org.ixretia.uddi.account.struct.UserAccount fromXML(org.garnetor.xml.Tokenizer data, Map nsPrefixMap) throws org.ixretia.uddi.InvalidParameterException, org.garnetor.util.WrappedException {
        return (UserAccountExt) org.ixretia.uddi.account.util.Helper.deserialize("http://ixretia.com/uddi/account/5.0/exportImport", "userAccountExt", UserAccountExtDeserializer.getInstance(), data, nsPrefixMap);
    }

    /**
     * The extension fields carry no constraints, so only the base checks run.
     */
    public void check() throws org.ixretia.uddi.InvalidParameterException {
        super.check();
    }

    /**
     * Returns true only when both extension fields are null and the base also returns true; e.g.
     * enableCode "X" gives false whatever the base reports.
     */
    public boolean normalize() {
        boolean ret = true;
        if (encryptedPassword != null) {
            ret = false;
        }
        if (enableCode != null) {
            ret = false;
        }
        // super.normalize() is the left operand of &&, so it always runs, even when ret is already
        // false.
        ret = super.normalize() && ret;
        return ret;
    }

    /**
     * encryptedPassword gets a new Boolean of the same value; enableCode is left as super.clone()
     * set it.
     */
    public Object clone() throws CloneNotSupportedException {
        UserAccountExt theClone = (UserAccountExt) super.clone();
        if (encryptedPassword != null) {
            theClone.encryptedPassword = new Boolean(encryptedPassword.booleanValue());
        }
        return theClone;
    }

    /**
     * Requires a UserAccountExt and base equality, then compares both fields, treating two nulls
     * as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UserAccountExt)) return false;
        if (!super.equals(obj)) return false;
        final UserAccountExt other = (UserAccountExt) obj;
        if (encryptedPassword != null ? !encryptedPassword.equals(other.encryptedPassword) : other.encryptedPassword != null) return false;
        if (enableCode != null ? !enableCode.equals(other.enableCode) : other.enableCode != null) return false;
        return true;
    }

    /**
     * Each field folds in as 29 * result + hash, with 0 for null; e.g. base hash 1 and both fields
     * null gives 29 * (29 * 1 + 0) + 0 = 841, matching the fields equals compares.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (encryptedPassword != null ? encryptedPassword.hashCode() : 0);
        result = 29 * result + (enableCode != null ? enableCode.hashCode() : 0);
        return result;
    }

    /**
     * A non-null email must be 1 to 255 characters: "" throws E_NAME_TOO_SHORT, 256 characters
     * throws E_NAME_TOO_LONG; null is stored without checks, and the field is written directly.
     */
    public void setEmail(String email) throws org.ixretia.uddi.InvalidParameterException {
        if (email != null) {
            if (email.length() < 1) throw new org.ixretia.uddi.InvalidParameterException(org.ixretia.uddi.InvalidParameterErrorCodes.E_NAME_TOO_SHORT, org.ixretia.uddi.ResourceBundle.getString("EXC_ValueTooShort_P1", new Object[]{"1"}));
            if (email.length() > 255) throw new org.ixretia.uddi.InvalidParameterException(org.ixretia.uddi.InvalidParameterErrorCodes.E_NAME_TOO_LONG, org.ixretia.uddi.ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[]{"255"}));
        }
        this.email = email;
    }
}
