/*
 * Rebuilds a Save_configurationManager from a streamed XML element that holds an optional authInfo
 * string followed by any number of configurationDetail entries, both in the configurator/5.0
 * namespace. The framework entry point picks a mapping table from the current service context. It
 * then either hands the whole element to a deserializer registered for it or parses the element
 * here. Parsing drops xsi attributes, then the private worker rejects leftover attributes at root
 * level and walks the children in a fixed order. Whatever follows the last recognised child is
 * reported as an unexpected element. Mapping keys pair each expected child name with the current
 * element name, so other element names can stand in for authInfo and configurationDetail.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager;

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
import org.ixretia.uddi.configurator.serialization.ConfigurationDetailDeserializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayList;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Save_configurationManagerDeserializer
       implements XMLDeserializer, Deserializer {

    /**
     * Shared instance returned by getInstance; the class keeps no instance state, so one object
     * serves every call.
     */
    public final static Save_configurationManagerDeserializer  deserializer = new Save_configurationManagerDeserializer();
    
    public static Save_configurationManagerDeserializer getInstance()
    {
        return deserializer;
    }
    

    /**
     * Expects token to hold the element's start tag. Returns a new instance filled from the
     * element's children, or throws if any input remains after them.
     */
    public Object deserialize(Tokenizer dataTokenizer, 
                              Token     token, 
                              Map       mapping) 
       throws MessageProcessingException {

        Save_configurationManager save_configurationManager = new Save_configurationManager();
        // Holds copies of every attribute outside the XMLSchema-instance namespace, so an xsi:type
        // or xsi:nil attribute is never counted as unexpected.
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
             
            // Moves to the first non-whitespace item inside the element; its kind travels on as
            // tok, and END here means the element is empty.
            int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);

            // Root-level call: since this type defines no attributes, any attribute still in the
            // list makes the worker throw.
            tok = deserialize(dataTokenizer, 
                              token, 
                              mapping, 
                              save_configurationManager,
                              attributes,
                              true,
                              tok);
            // The worker stops after the last child it recognises. Any other kind means an unknown
            // or out-of-order element, for example a configurationDetail before authInfo or a
            // second authInfo.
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

        return save_configurationManager;
    }

    /*  deserialize attributes and child elements into instance    */
    private int deserialize(Tokenizer dataTokenizer, 
                            Token     token, 
                            Map       mapping,
                            Save_configurationManager save_configurationManager,
                            Vector    attributes,
                            boolean   isRootLevel,
                            int       tok)
      throws MessageProcessingException {
        // Returns the token kind found after the last consumed child and leaves it to the caller
        // to decide whether leftover input is an error; isRootLevel affects only the attribute
        // check.
        try {

            // This local shadows the static field of the same name; the configurationDetail loop
            // condition stores the mapped deserializer here for use in the loop body.
            Deserializer deserializer = null;
            String authInfo  = null;
            ConfigurationDetailArrayList configurationDetailArrayList = null;
            if (isRootLevel) {
                // Only xsi attributes were filtered out, so a single id attribute, for example,
                // ends up here and the call fails naming it.
                if (attributes.size() != 0) {
                    // no attributes may remain unparsed at the root level 
                    String str = "";
                    Iterator i = attributes.iterator();
                    while (i.hasNext()) {
                        Attribute attr = (Attribute) i.next();
                        // Joins the attribute texts: the first is appended bare and each later one
                        // after a comma and space.
                        if (str.length() != 0) {
                            str += ", " + attr.toString();
                        }else{
                            str += attr.toString();
                        }     
                    }
                    throw new MessageProcessingException("Unexpected input attribute(s) " + str + " in " + token.toString());
                }
            }

            // Fills token with the current item, because the child deserializers called below
            // receive that token.
            dataTokenizer.readToken(token);
             
            // authInfo is optional and is read at most once. It matches either by its own name in
            // the configurator/5.0 namespace or through a mapping key that pairs authInfo with the
            // current element name.
            if (tok != Tokenizer.END) {
                // deserializing members of compound type data struct    
                    
                    /*  parsing element authInfo    */ 
                    if (("authInfo".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace())) || 
                        mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo"), 
                                                                          new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) {
                        // Both branches read the value with the string deserializer and store it.
                        // They then skip to the next non-whitespace item and reload token, so the
                        // next test sees the following element.
                        if (("authInfo".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace()))) {
                            authInfo = StringDeserializer.deserialize(dataTokenizer, token);

                                /*  reading token after authInfo   */ 
                                save_configurationManager.setAuthInfo(authInfo);
                            tok = SerializationHelper.nextNonWhitespace(dataTokenizer);

                            dataTokenizer.readToken(token);
                        }else{                                          
                            authInfo = StringDeserializer.deserialize(dataTokenizer, token);

                                /*  reading token after authInfo   */ 
                                save_configurationManager.setAuthInfo(authInfo);
                            tok = SerializationHelper.nextNonWhitespace(dataTokenizer);

                            dataTokenizer.readToken(token);
                        }
                    }
            }
             
            /*  init configurationDetail */ 
            if ((tok != Tokenizer.END && "configurationDetail".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace())) || 
                mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0", "configurationDetail"), 
                                                                  new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) {
            
                /*  parsing elements configurationDetail    */ 
                while ((tok != Tokenizer.END && "configurationDetail".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace())) || 
                       ((deserializer = 
                           (Deserializer) mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configurator/5.0", "configurationDetail"), 
                                                                                    new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName()))))
                         != null)) {
                    // The loop continues while the current element is configurationDetail itself
                    // or is mapped to it. The list is created only on the first entry; when the
                    // enclosing test fails, the setter below is never called at all.
                    if (configurationDetailArrayList == null)
                       configurationDetailArrayList = new ConfigurationDetailArrayList();
                    // The element's own name goes to the default ConfigurationDetailDeserializer;
                    // a mapped name goes to the deserializer captured by the loop test.
                    if (("configurationDetail".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/configurator/5.0".equals(dataTokenizer.getNamespace()))) {
                       configurationDetailArrayList.add((ConfigurationDetail) ConfigurationDetailDeserializer.getInstance().deserialize(dataTokenizer, token, mapping));
                    }else{                                          
                       configurationDetailArrayList.add((ConfigurationDetail) deserializer.deserialize(dataTokenizer, token, mapping));
                    }

                     /*  reading next token  */ 
                    tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
                    // After each entry the code skips whitespace and reloads token, so the loop
                    // test sees the next sibling or END.
                    dataTokenizer.readToken(token);
                }

        
                /*  assigning value to instance    */ 
                save_configurationManager.setConfigurationDetailArrayList(configurationDetailArrayList);
            }
            // END when every child was consumed, otherwise the kind of the first unrecognised
            // item.
            return tok;
        } catch (TokenizerException ex) {
            throw new MessageProcessingException(ex);
        } catch (Exception ex) {
            throw new MessageProcessingException(ex);
        }
    }                                    

    /**
     * Non-root variant: leftover attributes are accepted here. A caller that handles other
     * attributes itself can therefore reuse the child parsing on its own instance.
     */
    public int deserialize(Tokenizer dataTokenizer, 
                            Token     token, 
                            Map       mapping,
                            Save_configurationManager save_configurationManager,
                            Vector    attributes,
                            int       tok)
      throws MessageProcessingException {
        return deserialize(dataTokenizer, token, mapping, save_configurationManager, attributes, false, tok);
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
            // A deserializer registered for save_configurationManager in the
            // configuratorCluster/5.0 namespace, paired with the current element name, takes over
            // the whole element; otherwise this class parses it.
            if (mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager")
                , new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))) {
                return ((Deserializer) mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager")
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
     * Names the serialization mechanism; the matching serializer returns the same string.
     */
    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }          
    
    /**
     * Nothing to configure, since the instance has no settings.
     */
    public void init(Configurable conf) {
    }
}
