/*
 * Writes a UserAccountExt as one XML element. serialize opens the element, writes the base
 * UserAccount attributes and then this class's two attributes, then the base body and then this
 * class's empty body, and closes the element. IOException from the writer is rethrown as
 * MessageCreatingException.
 */
package com.ixretia.uddi.account.ei.serialization;

import com.ixretia.uddi.account.ei.struct.UserAccountExt;

import java.util.Map;

public class UserAccountExtSerializer implements org.ixretia.uddi.client.serialization.Serializer {

    public UserAccountExtSerializer() {
    }

    /**
     * Shared instance returned by getInstance; the class holds no state of its own.
     */
    public final static UserAccountExtSerializer serializer = new UserAccountExtSerializer();

    public static UserAccountExtSerializer getInstance() {
        return serializer;
    }

    public void serialize(org.garnetor.xml.TokenWriter dataWriter, Object data, java.lang.String namespace, java.lang.String elementName, Map nsPrefixMap) throws org.garnetor.xmlrpc.MessageCreatingException {
        UserAccountExt uddiObject = (UserAccountExt) data;
        try {
            dataWriter.enter(namespace, elementName);
            // Attributes from both classes are written before either body, because attributes
            // belong to the start tag that enter just opened and must precede child content.
            org.ixretia.uddi.account.serialization.UserAccountSerializer.getInstance().serializeAttribute(dataWriter, uddiObject, namespace, elementName, nsPrefixMap);
            serializeAttribute(dataWriter, uddiObject, namespace, elementName, nsPrefixMap);
            org.ixretia.uddi.account.serialization.UserAccountSerializer.getInstance().serializeBody(dataWriter, uddiObject, namespace, elementName, nsPrefixMap);
            serializeBody(dataWriter, uddiObject, namespace, elementName, nsPrefixMap);
            dataWriter.leave();
        } catch (java.io.IOException e) {
            throw new org.garnetor.xmlrpc.MessageCreatingException(e);
        }
    }

    /**
     * Writes encryptedPassword and enableCode as unqualified attributes with an empty namespace,
     * each only when Helper.isNull reports a value; these are the same names and namespace rule
     * the deserializer claims.
     */
    public void serializeAttribute(org.garnetor.xml.TokenWriter dataWriter, UserAccountExt uddiObject, java.lang.String namespace, java.lang.String elementName, Map nsPrefixMap) throws org.garnetor.xmlrpc.MessageCreatingException {
        Boolean encryptedPassword = uddiObject.getEncryptedPassword();
        if (!org.ixretia.uddi.account.util.Helper.isNull(encryptedPassword)) {
            org.ixretia.uddi.client.serialization.BooleanSerializer.serializeAttribute(dataWriter, encryptedPassword, "", "encryptedPassword");
        }
        java.lang.String enableCode = uddiObject.getEnableCode();
        if (!org.ixretia.uddi.account.util.Helper.isNull(enableCode)) {
            org.ixretia.uddi.client.serialization.StringSerializer.serializeAttribute(dataWriter, enableCode, "", "enableCode");
        }
    }

    /**
     * The extension adds only attributes, so there is no child content to write here.
     */
    public void serializeBody(org.garnetor.xml.TokenWriter dataWriter, UserAccountExt uddiObject, java.lang.String namespace, java.lang.String elementName, Map nsPrefixMap) throws org.garnetor.xmlrpc.MessageCreatingException {

    }
}
