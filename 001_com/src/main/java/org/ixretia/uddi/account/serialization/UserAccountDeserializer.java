package org.ixretia.uddi.account.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;

/**
 * Reads what UserAccountSerializer writes. The children of the account element are read in any
 * order; the first element that is not one of them ends the reading and is left to the caller.
 * loginName and email are required: a missing one fails with "Missing required input element
 * ({http://ixretia.com/uddi/account/5.0}name)." as the message of the root exception, once all
 * children have been read (the tokenizer then stands on the end tag of the account).
 */
public class UserAccountDeserializer implements Deserializer {

    public static final String NAMESPACE = UserAccountSerializer.NAMESPACE;

    public final static UserAccountDeserializer deserializer = new UserAccountDeserializer();

    public UserAccountDeserializer() {
    }

    public static UserAccountDeserializer getInstance() {
        return deserializer;
    }

    /**
     * The tokenizer must be on the start tag of the account element.
     */
    public Object deserialize(Tokenizer dataTokenizer, Token token, Map nsPrefixMap) throws MessageProcessingException {
        UserAccount ret = new UserAccount();
        Vector usedAttribute = new Vector();
        for (int i = 0; i < token.getAttributeCount(); i++) {
            Attribute attr = token.getAttribute(i);
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attr.uri)) {
                Attribute nattr = new Attribute();
                attr.writeTo(nattr);
                usedAttribute.add(nattr);
            }
        }
        try {
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            tok = deserialize(dataTokenizer, token, nsPrefixMap, ret, usedAttribute, tok);
            if (usedAttribute.size() != 0) {
                String str = "";
                for (Iterator i = usedAttribute.iterator(); i.hasNext();) {
                    str += (str.length() != 0 ? ", " : "") + i.next();
                }
                throw new MessageProcessingException("Unexpected input attribute(s) " + str + " in " + token.toString());
            }
            if (tok != Tokenizer.END) {
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
            }
            return ret;
        } catch (IOException e) {
            throw new MessageProcessingException(e);
        } catch (TokenizerException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Reads the children of the account into ret, from the token tok (the state after the start
     * tag) on, and returns the state where it stopped: Tokenizer.END on the account's end tag, or
     * the start tag of an element it does not know. The account has no attributes, so none is taken
     * out of usedAttribute.
     */
    public int deserialize(Tokenizer dataTokenizer, Token token, Map nsPrefixMap, UserAccount ret, Vector usedAttribute, int tok) throws MessageProcessingException {
        try {
            while (tok == Tokenizer.START && NAMESPACE.equals(dataTokenizer.getNamespace())) {
                String name = dataTokenizer.getLocalName();
                if ("property".equals(name)) {
                    dataTokenizer.readToken(token);
                    ret.addProperty(readProperty(token));
                    // the property element is empty: step onto its end tag
                    if (dataTokenizer.next() != Tokenizer.END) {
                        throw new MessageProcessingException("Unexpected content in {" + NAMESPACE + "}property");
                    }
                } else if (!readValue(dataTokenizer, token, ret, name)) {
                    break;
                }
                tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
            }
            if (tok == Tokenizer.END) {
                if (ret.getLoginName() == null) {
                    throw missing("loginName");
                }
                if (ret.getEmail() == null) {
                    throw missing("email");
                }
            }
            return tok;
        } catch (MessageProcessingException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }

    private static MessageProcessingException missing(String name) {
        return new MessageProcessingException(new TokenizerException("Missing required input element ({" + NAMESPACE + "}" + name + ")."));
    }

    private static Property readProperty(Token token) throws Exception {
        String name = null;
        String value = null;
        for (int i = 0; i < token.getAttributeCount(); i++) {
            Attribute attr = token.getAttribute(i);
            if ("name".equals(attr.localName)) {
                name = attr.value;
            } else if ("value".equals(attr.localName)) {
                value = attr.value;
            }
        }
        return new Property(name, value);
    }

    /**
     * Reads the element the tokenizer stands on into the field of its name, leaving the tokenizer on
     * its end tag. Returns false, reading nothing, when no field has that name.
     */
    private static boolean readValue(Tokenizer t, Token token, UserAccount ret, String name) throws Exception {
        if ("loginName".equals(name)) {
            ret.setLoginName(StringDeserializer.deserialize(t, token));
        } else if ("password".equals(name)) {
            ret.setPassword(StringDeserializer.deserialize(t, token));
        } else if ("email".equals(name)) {
            ret.setEmail(StringDeserializer.deserialize(t, token));
        } else if ("fullName".equals(name)) {
            ret.setFullName(StringDeserializer.deserialize(t, token));
        } else if ("description".equals(name)) {
            ret.setDescription(StringDeserializer.deserialize(t, token));
        } else if ("languageCode".equals(name)) {
            ret.setLanguageCode(StringDeserializer.deserialize(t, token));
        } else if ("businessName".equals(name)) {
            ret.setBusinessName(StringDeserializer.deserialize(t, token));
        } else if ("phone".equals(name)) {
            ret.setPhone(StringDeserializer.deserialize(t, token));
        } else if ("alternatePhone".equals(name)) {
            ret.setAlternatePhone(StringDeserializer.deserialize(t, token));
        } else if ("address".equals(name)) {
            ret.setAddress(StringDeserializer.deserialize(t, token));
        } else if ("city".equals(name)) {
            ret.setCity(StringDeserializer.deserialize(t, token));
        } else if ("stateProvince".equals(name)) {
            ret.setStateProvince(StringDeserializer.deserialize(t, token));
        } else if ("country".equals(name)) {
            ret.setCountry(StringDeserializer.deserialize(t, token));
        } else if ("zip".equals(name)) {
            ret.setZip(StringDeserializer.deserialize(t, token));
        } else if ("businessesLimit".equals(name)) {
            ret.setBusinessesLimit(Integer.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("servicesLimit".equals(name)) {
            ret.setServicesLimit(Integer.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("bindingsLimit".equals(name)) {
            ret.setBindingsLimit(Integer.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("tModelsLimit".equals(name)) {
            ret.setTModelsLimit(Integer.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("assertionsLimit".equals(name)) {
            ret.setAssertionsLimit(Integer.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("subscriptionsLimit".equals(name)) {
            ret.setSubscriptionsLimit(Integer.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("blocked".equals(name)) {
            ret.setBlocked(Boolean.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("expires".equals(name)) {
            ret.setExpires(Boolean.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("external".equals(name)) {
            ret.setExternal(Boolean.valueOf(StringDeserializer.deserialize(t, token).trim()));
        } else if ("expiration".equals(name)) {
            ret.setExpiration(new Date(Long.parseLong(StringDeserializer.deserialize(t, token).trim())));
        } else if ("lastLoginTime".equals(name)) {
            ret.setLastLoginTime(new Date(Long.parseLong(StringDeserializer.deserialize(t, token).trim())));
        } else {
            return false;
        }
        return true;
    }
}
