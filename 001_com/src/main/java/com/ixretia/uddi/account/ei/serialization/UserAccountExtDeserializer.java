/*
 * Turns an XML element into a UserAccountExt. The public deserialize copies the element's
 * attributes into a working list, leaving out those in the XML Schema instance namespace. It
 * passes that list and the tokenizer to the base UserAccount deserializer, then runs the private
 * overload, which takes the encryptedPassword and enableCode attributes out of the list and sets
 * them on the result. Any attribute still in the list then makes the element invalid. The
 * six-argument public overload runs the same extraction without that leftover check.
 */
package com.ixretia.uddi.account.ei.serialization;

import com.ixretia.uddi.account.ei.struct.UserAccountExt;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class UserAccountExtDeserializer implements org.ixretia.uddi.client.serialization.Deserializer {

    public UserAccountExtDeserializer() {
    }

    /**
     * Shared instance returned by getInstance; the class has no instance fields, so one object can
     * serve every call.
     */
    public final static UserAccountExtDeserializer deserializer = new UserAccountExtDeserializer();

    public static UserAccountExtDeserializer getInstance() {
        return deserializer;
    }

    /**
     * Reads the element whose start token is given and returns a new UserAccountExt; IOException,
     * TokenizerException and any other exception all reach the caller wrapped as
     * MessageProcessingException.
     */
    public Object deserialize(org.garnetor.xml.Tokenizer dataTokenizer, org.garnetor.xml.Token token, Map nsPrefixMap) throws org.garnetor.xmlrpc.MessageProcessingException {
        UserAccountExt ret = new UserAccountExt();
        // Working list of attributes not yet claimed; the claim loops in the private overload
        // remove each attribute they take, so whatever is left at the end is unexpected.
        Vector usedAttribute = new Vector();
        for (int i = 0; i < token.getAttributeCount(); i++) {
            org.garnetor.xml.Attribute attr = token.getAttribute(i);
            // Attributes in the XML Schema instance namespace, such as xsi:type, never enter the
            // list, so they can never be reported as unexpected.
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attr.uri)) {
                org.garnetor.xml.Attribute nattr = new org.garnetor.xml.Attribute();
                attr.writeTo(nattr);
                usedAttribute.add(nattr);
            }
        }
        try {
            // tok starts at the first non-whitespace token after the start tag and is threaded
            // through each later step, each of which returns the token it stopped on.
            int tok = org.garnetor.wasp.serialization.SerializationHelper.nextNonWhitespace(dataTokenizer);
            try {
                // The base deserializer fills the inherited UserAccount fields of ret from the
                // same tokenizer and the same attribute list.
                tok = org.ixretia.uddi.account.serialization.UserAccountDeserializer.getInstance().deserialize(dataTokenizer, token, nsPrefixMap, ret, usedAttribute, tok);
            } catch (org.garnetor.xmlrpc.MessageProcessingException e) {
                // A missing email element is not an error here. That failure is dropped and tok
                // becomes 3, the only value the check below accepts. Any other base failure is
                // rethrown.
                Throwable t = e.getRootException();
                if (t == null || !"Missing required input element ({http://ixretia.com/uddi/account/5.0}email).".equals(t.getMessage())) {
                    throw e;
                }
                tok = org.garnetor.xml.Tokenizer.END;
            }
            // Passing true makes the private overload reject any attribute still in usedAttribute
            // after encryptedPassword and enableCode are taken.
            tok = deserialize(dataTokenizer, token, nsPrefixMap, ret, usedAttribute, true, tok);

            // A token other than END here means content that no step consumed; the message names
            // the namespace and local name at the tokenizer's current position.
            if (tok != org.garnetor.xml.Tokenizer.END) {
                throw new org.garnetor.xml.TokenizerException(new com.hp.ixretia.um.l10n.L10nUserManagement("ERROR_13012_UnexpectedInputElement", new String[]{dataTokenizer.getNamespace(), dataTokenizer.getLocalName()}).toString());
            }
            return ret;
        } catch (java.io.IOException e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        } catch (org.garnetor.xml.TokenizerException e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        } catch (Exception e) {
            throw new org.garnetor.xmlrpc.MessageProcessingException(e);
        }
    }

    /**
     * Claims the two extension attributes, optionally fails on leftovers, then has the tokenizer
     * read into token; the tok passed in is returned unchanged.
     */
    private int deserialize(org.garnetor.xml.Tokenizer dataTokenizer, org.garnetor.xml.Token token, Map nsPrefixMap, UserAccountExt ret, Vector usedAttribute, boolean checkAttribute, int tok) throws org.garnetor.xml.TokenizerException {
        try {
            org.ixretia.uddi.client.serialization.Deserializer deserializer = null;
            Boolean encryptedPassword = null;
            java.lang.String enableCode = null;
            // Only the first matching encryptedPassword with a non-null value is taken, because
            // the break ends the scan; a second copy stays in the list and, when checkAttribute is
            // true, triggers the unexpected-attributes error.
            for (Iterator i = usedAttribute.iterator(); i.hasNext();) {
                org.garnetor.xml.Attribute attr = (org.garnetor.xml.Attribute) i.next();
                if (attr.value != null) {
                    // Because "".length() == 0 always holds, the namespace test reduces to: the
                    // attribute's URI is null or empty, so only unqualified attributes match.
                    if ("encryptedPassword".equals(attr.localName) && ((attr.uri == null || attr.uri.length() == 0) && "".length() == 0 || "".equals(attr.uri))) {
                        encryptedPassword = new Boolean(org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(attr.value));
                        ret.setEncryptedPassword(encryptedPassword);
                        // Removing the claimed attribute keeps it out of the leftover check below.
                        i.remove();
                        break;
                    }
                }
            }
            // Same single-match scan for enableCode, with the same rule that the URI must be null
            // or empty.
            for (Iterator i = usedAttribute.iterator(); i.hasNext();) {
                org.garnetor.xml.Attribute attr = (org.garnetor.xml.Attribute) i.next();
                if (attr.value != null) {
                    if ("enableCode".equals(attr.localName) && ((attr.uri == null || attr.uri.length() == 0) && "".length() == 0 || attr.uri != null && attr.uri.equals(""))) {
                        enableCode = new String(org.ixretia.uddi.client.serialization.StringDeserializer.deserialize(attr.value));
                        ret.setEnableCode(enableCode);
                        i.remove();
                        break;
                    }
                }
            }

            // Both claim loops must run before this check, or valid attributes would be reported;
            // leftovers are joined with ", ", e.g. "a, b", and the message also shows the element
            // token.
            if (checkAttribute && usedAttribute.size() != 0) {
                String attrStr = "";
                for (Iterator i = usedAttribute.iterator(); i.hasNext();) {
                    org.garnetor.xml.Attribute attr = (org.garnetor.xml.Attribute) i.next();
                    if (attrStr.length() != 0) {
                        attrStr += ", " + attr.toString();
                    } else {
                        attrStr += attr.toString();
                    }
                }
                throw new org.garnetor.xml.TokenizerException(new com.hp.ixretia.um.l10n.L10nUserManagement("ERROR_13012_UnexpectedInputAttributes", new Object[]{attrStr, token.toString()}).toString());
            }
            boolean isNotExtension = false;
            dataTokenizer.readToken(token);
            return tok;
        } catch (org.garnetor.xml.TokenizerException e) {
            throw new org.garnetor.xml.TokenizerException(e);
        } catch (Exception e) {
            throw new org.garnetor.xml.TokenizerException(e);
        }
    }

    /**
     * Deserialize method usedAttribute specifies already parsed attributes.
     * This method is called when subclass is deserialized.
     * The call of deserialize() method is postponed to the subclass.
     * The subclass deserializes its own data and starts the parsed data
     * deserialization by calling this method.
     */
    public int deserialize(org.garnetor.xml.Tokenizer dataTokenizer, org.garnetor.xml.Token token, Map nsPrefixMap, UserAccountExt ret, Vector usedAttribute, int tok) throws org.garnetor.xml.TokenizerException {
        // checkAttribute is false here, so leftover attributes stay in usedAttribute for the
        // calling subclass to handle.
        return deserialize(dataTokenizer, token, nsPrefixMap, ret, usedAttribute, false, tok);
    }
}
