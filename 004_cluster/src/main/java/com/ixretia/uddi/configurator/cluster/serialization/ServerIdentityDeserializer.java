/*
 * Rebuilds a ServerIdentity from an XML element that carries one required url attribute and no
 * content. The framework entry point selects a mapping from the current service context, then
 * either delegates to a registered deserializer or parses the element here. Parsing drops xsi
 * attributes, after which the worker takes the first unqualified url attribute. It rejects any
 * other attribute at root level and throws if url is missing. No children are read, so the entry
 * method reports any element content as an unexpected element.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.ServerIdentity;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.DeserializationChain;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.client.serialization.DeserializationMappingKey;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class ServerIdentityDeserializer
       implements XMLDeserializer, Deserializer {

    /**
     * Shared instance returned by getInstance; the class keeps no instance state, so one object
     * serves every call.
     */
    public final static ServerIdentityDeserializer  deserializer = new ServerIdentityDeserializer();
    
    public static ServerIdentityDeserializer getInstance()
    {
        return deserializer;
    }
    

    /**
     * Expects token to hold the element's start tag. Returns a new ServerIdentity with its url
     * set, or throws.
     */
    public Object deserialize(Tokenizer dataTokenizer, 
                              Token     token, 
                              Map       mapping) 
       throws MessageProcessingException {

        ServerIdentity serverIdentity = new ServerIdentity();
        // Holds copies of the attributes outside the XMLSchema-instance namespace. An xsi:type on
        // the element is ignored, while url and every other attribute go to the worker.
        Vector attributes = new Vector();
        // delete SOAP attributes from XML Schema namespace
        // those attributes cause problems with deserialization
        Attribute attribute;
        for(int i=0; i < token.getAttributeCount(); i++) {
            attribute =  token.getAttribute( i );
            if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attribute.uri)) {
                Attribute newAttr = new Attribute();
                attribute.writeTo(newAttr);
                attributes.add(newAttr);
            }
        }
        try {
             
            // The item after the start tag; it is END when the element is empty.
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);

            tok = deserialize(dataTokenizer, 
                              token, 
                              mapping, 
                              serverIdentity,
                              attributes,
                              true,
                              tok);
            // The worker reads no children and hands tok back unchanged. Any non-whitespace
            // content, such as a child element, is therefore rejected here.
            if (tok != Tokenizer.END) {
                // we must be at the end of compound type token 
                throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace( )+ "}" + dataTokenizer.getLocalName());                
            }
        } catch (IOException ex) {
            // Every failure leaves this method as a MessageProcessingException, whether it began
            // as an I/O, tokenizer or other exception.
            throw new MessageProcessingException(ex);
        } catch (TokenizerException ex) {
            throw new MessageProcessingException(ex);
        } catch (Exception ex) {
            throw new MessageProcessingException(ex);
        }

        return serverIdentity;
    }

    /*  deserialize attributes into instance    */
    private int deserialize(Tokenizer dataTokenizer, 
                            Token     token, 
                            Map       mapping,
                            ServerIdentity serverIdentity,
                            Vector    attributes,
                            boolean   isRootLevel,
                            int       tok)
      throws MessageProcessingException {
        // Consumes only attributes and reloads token; tok is returned exactly as it was passed in.
        try {

            Deserializer deserializer = null;
            String url  = null;
            Attribute attr;
             
            /* getting and parsing the attributes    */
            java.util.Iterator i = attributes.iterator();
             
            /* parsing url attribute    */
            while (i.hasNext()) {
                attr = (Attribute) i.next();                        
                // Matches an attribute named url that has no namespace (uri null or empty) and a
                // non-null value.
                if  (attr.value != null && 
                    "url".equals(attr.localName) && 
                ((attr.uri == null || attr.uri.length() == 0) && "".length() == 0 ||
                attr.uri != null && attr.uri.equals(""))) {

                    // Passes the raw value through the string deserializer and copies it into a
                    // new String before storing it.
                    url = new String(StringDeserializer.deserialize(attr.value));

                    serverIdentity.setUrl(url);
                    // delete attribute from attribute array      
                    i.remove();
                        // Only the first match is removed before the loop stops, so a repeated url
                        // attribute stays in the list. At root level two url attributes make the
                        // check below fail; non-root callers simply get the first value.
                        break;
                }
            }
            if (isRootLevel) {
                // At root level every attribute other than the consumed url is an error; for
                // example, url plus id fails naming id.
                if (attributes.size() != 0) {
                    // no attributes may remain unparsed at the root level 
                    String str = "";
                    Iterator remaining = attributes.iterator();
                    while (remaining.hasNext()) {
                        Attribute remainingAttribute = (Attribute) remaining.next();
                        // Joins the attribute texts: the first is appended bare and each later one
                        // after a comma and space.
                        if (str.length() != 0) {
                            str += ", " + remainingAttribute.toString();
                        }else{
                            str += remainingAttribute.toString();
                        }     
                    }
                    throw new MessageProcessingException("Unexpected input attribute(s) " + str + " in " + token.toString());
                }
            }

            // Loads the current item into token so the caller can examine it.
            dataTokenizer.readToken(token);
             
            /*  url attribute is required      */ 
            if (url == null) {
                // url is required at every level, so a missing url fails even for non-root
                // callers.
                throw new MessageProcessingException("Missing required input attribute (url).");                                
                }           
            return tok;
        } catch (TokenizerException ex) {
            throw new MessageProcessingException(ex);
        } catch (Exception ex) {
            throw new MessageProcessingException(ex);
        }
    }                                    

    /**
     * Non-root variant: attributes left after url are accepted, but a missing url still throws.
     */
    public int deserialize(Tokenizer dataTokenizer, 
                            Token     token, 
                            Map       mapping,
                            ServerIdentity serverIdentity,
                            Vector    attributes,
                            int       tok)
      throws MessageProcessingException {
        return deserialize(dataTokenizer, token, mapping, serverIdentity, attributes, false, tok);
    }

    /**
     * Framework entry point; the class, context and chain arguments are not used.
     */
    public Object deserialize(Tokenizer dataTokenizer, 
                              Token     token, 
                              Class     clazz, 
                              DeserializationContext context,
                              DeserializationChain next) 
      throws MessageProcessingException {
        // When a client context exists, its entry replaces the endpoint's even if that entry is
        // null. A null result falls back to ExtensionMapping.deserializationMapping.
        Map mapping = null;
        ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
        if (serviceEndpointContext != null) {
           mapping = (Map) serviceEndpointContext.getContextData().get("deserializationMapping");
        }
        ServiceClientContext serviceClientContext = Current.getServiceClientContext();
        if (serviceClientContext != null) {
           mapping = (Map) serviceClientContext.getContextData().get("deserializationMapping");
        }
        if (mapping == null) {
            mapping = ExtensionMapping.deserializationMapping;
        }
        try {
            // A deserializer registered for serverIdentity in the configuratorCluster/5.0
            // namespace, paired with the current element name, takes over the whole element;
            // otherwise this class parses it.
            if (mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity")
                , new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) {
                return ((Deserializer) mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity")
                    , new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))
                    .deserialize(dataTokenizer, token, mapping);
            }else{
                return deserialize(dataTokenizer, token, mapping);
            }
        } catch (TokenizerException ex) {
            throw new MessageProcessingException(ex);
        }

    }
        
    /**
     * Names the serialization mechanism; the string is the same one the other classes in this
     * package return.
     */
    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }          
    
    public void init(Configurable conf) {
    }
}
