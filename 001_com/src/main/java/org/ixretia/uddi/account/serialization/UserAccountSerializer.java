/*
 * Turns a UserAccount into child elements through a TokenWriter and leaves out every null value,
 * so only the fields that are set appear. serializeBody walks the getters in a fixed order and
 * hands each non-null value, converted by toString, to StringSerializer under NAMESPACE. Dates go
 * out as epoch milliseconds, and properties go out as empty elements that carry attributes. The
 * account element itself is neither opened nor closed here, and serializeAttribute writes nothing.
 * An IOException from the writer comes back as a MessageCreatingException.
 */
package org.ixretia.uddi.account.serialization;

import java.io.IOException;
import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.PropertyArrayList;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.client.serialization.StringSerializer;

/**
 * Writes a UserAccount. The account has no attributes; its body is one child element of the
 * namespace http://ixretia.com/uddi/account/5.0 per value that is set, in the order below: the
 * texts, the six limits, the flags (true/false), the expiration and last login time (epoch
 * milliseconds), then one empty property element per property with the attributes name and value.
 * UserAccountDeserializer reads it back.
 */
public class UserAccountSerializer {

    /**
     * The deserializer's NAMESPACE is this same constant, so written and expected namespaces
     * cannot differ.
     */
    public static final String NAMESPACE = "http://ixretia.com/uddi/account/5.0";

    /**
     * Holds no fields, so this one instance can serve every caller.
     */
    public final static UserAccountSerializer serializer = new UserAccountSerializer();

    public UserAccountSerializer() {
    }

    public static UserAccountSerializer getInstance() {
        return serializer;
    }

    /**
     * The base account has no attributes.
     */
    public void serializeAttribute(TokenWriter dataWriter, UserAccount uddiObject, String namespace, String elementName, Map nsPrefixMap) throws MessageCreatingException {
    }

    /**
     * namespace and elementName are not used: the children always go in NAMESPACE.
     */
    public void serializeBody(TokenWriter dataWriter, UserAccount uddiObject, String namespace, String elementName, Map nsPrefixMap) throws MessageCreatingException {
        try {
            write(dataWriter, "loginName", uddiObject.getLoginName());
            write(dataWriter, "password", uddiObject.getPassword());
            write(dataWriter, "email", uddiObject.getEmail());
            write(dataWriter, "fullName", uddiObject.getFullName());
            write(dataWriter, "description", uddiObject.getDescription());
            write(dataWriter, "languageCode", uddiObject.getLanguageCode());
            write(dataWriter, "businessName", uddiObject.getBusinessName());
            write(dataWriter, "phone", uddiObject.getPhone());
            write(dataWriter, "alternatePhone", uddiObject.getAlternatePhone());
            write(dataWriter, "address", uddiObject.getAddress());
            write(dataWriter, "city", uddiObject.getCity());
            write(dataWriter, "stateProvince", uddiObject.getStateProvince());
            write(dataWriter, "country", uddiObject.getCountry());
            write(dataWriter, "zip", uddiObject.getZip());
            // Limits and flags go through toString, so a limit of 10 becomes the text "10" and a
            // flag becomes "true" or "false". The reader parses them back with Integer.valueOf and
            // Boolean.valueOf, and a null one is simply absent.
            write(dataWriter, "businessesLimit", uddiObject.getBusinessesLimit());
            write(dataWriter, "servicesLimit", uddiObject.getServicesLimit());
            write(dataWriter, "bindingsLimit", uddiObject.getBindingsLimit());
            write(dataWriter, "tModelsLimit", uddiObject.getTModelsLimit());
            write(dataWriter, "assertionsLimit", uddiObject.getAssertionsLimit());
            write(dataWriter, "subscriptionsLimit", uddiObject.getSubscriptionsLimit());
            write(dataWriter, "blocked", uddiObject.getBlocked());
            write(dataWriter, "expires", uddiObject.getExpires());
            write(dataWriter, "external", uddiObject.getExternal());
            // The null test is needed because getTime on a null date would throw. A date one
            // second after the epoch is written as "1000", and the reader rebuilds it with new
            // Date(Long.parseLong(...)).
            if (uddiObject.getExpiration() != null) {
                write(dataWriter, "expiration", Long.valueOf(uddiObject.getExpiration().getTime()));
            }
            if (uddiObject.getLastLoginTime() != null) {
                write(dataWriter, "lastLoginTime", Long.valueOf(uddiObject.getLastLoginTime().getTime()));
            }
            // A null list and an empty list both write no property elements.
            PropertyArrayList properties = uddiObject.getPropertyArrayList();
            if (properties != null) {
                for (int i = 0; i < properties.size(); i++) {
                    Property property = properties.get(i);
                    // Name and value go out as unprefixed attributes. The value attribute is
                    // written only when it is non-null, so a reader that finds none gets a null
                    // value back.
                    dataWriter.enter(NAMESPACE, "property");
                    dataWriter.attribute("", "name", property.getName());
                    if (property.getValue() != null) {
                        dataWriter.attribute("", "value", property.getValue());
                    }
                    // Closes the element with nothing inside it, as the reader requires: it
                    // expects the end tag right after the start tag.
                    dataWriter.leave();
                }
            }
        } catch (IOException e) {
            // Keeps the writer failure as the cause.
            throw new MessageCreatingException(e);
        }
    }

    /** writes the value as the text of one element, nothing when it is null */
    private static void write(TokenWriter dataWriter, String name, Object value) throws IOException {
        // A null value writes no element at all, not an empty one.
        if (value != null) {
            StringSerializer.serialize(dataWriter, value.toString(), NAMESPACE, name);
        }
    }
}
