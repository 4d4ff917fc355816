/*
 * Writes a Save_configurationManager as an XML element and mirrors the deserializer in this
 * package. The framework entry point picks a mapping table from the current service context. If
 * the object's runtime class is registered for the save_configurationManager element, the
 * registered serializer writes it under the registered name. Otherwise this class opens the
 * element, binds its namespace as the default, writes the body and closes it. The body emits
 * authInfo first and then each configurationDetail, each through a registered serializer when the
 * mapping names one for the value's runtime class.
 */
package com.ixretia.uddi.configurator.cluster.serialization;

import com.ixretia.uddi.configurator.cluster.struct.ExtensionMapping;
import com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager;

import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.SerializationChain;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.client.serialization.SerializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingValue;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.uddi.configurator.serialization.ConfigurationDetailSerializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayList;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayListIterator;
import org.ixretia.uddi.configurator.util.Helper;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class Save_configurationManagerSerializer
       implements XMLSerializer, Serializer {

    /**
     * Shared instance; the class keeps no instance state, so one object serves every call.
     */
    public final static Save_configurationManagerSerializer serializer = new Save_configurationManagerSerializer();

    public static Save_configurationManagerSerializer getInstance() {
        return serializer;
    }

    /**
     * data must not be null, because its runtime class is read to find a registered serializer;
     * context and next are not used.
     */
    public void serialize(TokenWriter dataWriter, 
                          Object data, 
                          SerializationContext context, 
                          SerializationChain next) 
           throws MessageCreatingException { 
        
        // Uses the same context precedence as the reading side, but with the serializationMapping
        // entry. A client context's entry wins even when it is null, and
        // ExtensionMapping.serializationMapping is the fallback.
        Map mapping = null;
        ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
        if (serviceEndpointContext != null) {
           mapping = (Map) serviceEndpointContext.getContextData().get("serializationMapping");
        }
        ServiceClientContext serviceClientContext = Current.getServiceClientContext();
        if (serviceClientContext != null) {
           mapping = (Map) serviceClientContext.getContextData().get("serializationMapping");
        }
        if (mapping == null) {
            mapping = ExtensionMapping.serializationMapping;
        }
        SerializationMappingValue mapValue = null;
        // The key pairs the runtime class name with the default element name, so a subclass can be
        // written by its own serializer and under another element name.
        if ((mapValue = (SerializationMappingValue) mapping.get(new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager")))) != null) {
            Serializer ser = mapValue.getSerializer();
            String namespace = mapValue.getElement().getNamespaceURI();
            String name = mapValue.getElement().getLocalPart();
            ser.serialize(dataWriter, data, namespace, name, mapping);
        }else{
            serialize(dataWriter, data, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", mapping);
        }
    }        
       

    /**
     * data must be a Save_configurationManager, otherwise the cast throws ClassCastException;
     * namespace and name give the element to write.
     */
    public void serialize(TokenWriter dataWriter, 
                          Object data,
                          String namespace,
                          String name,
                          Map mapping) 
           throws MessageCreatingException {
        Save_configurationManager uddiObject = (Save_configurationManager) data;
        
        try {

            dataWriter.enter(namespace, name);
            // Binds the element's namespace to the empty prefix, making it the default namespace.
            dataWriter.setPrefixForNamespace("", namespace);
        
            /*  serialization of attributes  */ 
            serializeAttribute(dataWriter, uddiObject, namespace, name, mapping);

            /*  serialization of child elements     */ 
            serializeBody(dataWriter, uddiObject, namespace, name, mapping);    
            // Closes the element opened by enter; attributes and body must be written while it is
            // open.
            dataWriter.leave();
        }catch (IOException ex) {
            throw new MessageCreatingException(ex);
        }
    }

    /**
     * Writes nothing: this type carries no attributes, which matches the deserializer rejecting
     * any attribute at root level.
     */
    public void serializeAttribute(TokenWriter dataWriter, 
                                   Save_configurationManager uddiObject,
                                   String   namespace,
                                   String   name,
                                   Map mapping) 
           throws MessageCreatingException{

    }
    
    /**
     * Writes children in the order the deserializer requires, authInfo before configurationDetail.
     * Reversing them would make reading fail with an unexpected element.
     */
    public void serializeBody(TokenWriter dataWriter, 
                                   Save_configurationManager uddiObject,
                                   String   namespace,
                                   String   name,
                                   Map mapping) 
           throws MessageCreatingException, IOException{

        // authInfo is skipped when Helper.isNull reports it absent. Its mapping key uses the
        // value's runtime class name with authInfo in the configurator/5.0 namespace.
        if (!Helper.isNull(uddiObject.getAuthInfo())) {                
             // testing if the element has a registered serializer
            if (mapping.containsKey(new SerializationMappingKey(uddiObject.getAuthInfo().getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")))) {
                // the registered serializer writes it under the registered element name 
                SerializationMappingValue value = (SerializationMappingValue) mapping.get(new SerializationMappingKey(uddiObject.getAuthInfo().getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "authInfo")));
                value.getSerializer().serialize(dataWriter, uddiObject.getAuthInfo(), value.getElement().getNamespaceURI(), value.getElement().getLocalPart(), mapping);
            }else{
                // if serializer is not registered use the default one 
                StringSerializer.serialize(dataWriter, uddiObject.getAuthInfo(), "http://ixretia.com/uddi/configurator/5.0", "authInfo");
            } 
        }
        // A null or empty list writes nothing, and reading that output back never calls the list
        // setter.
        if (!Helper.isNull(uddiObject.getConfigurationDetailArrayList()) && uddiObject.getConfigurationDetailArrayList().size() > 0) {                
                Serializer ser = null;
                String namespaceURI = null;
                String localName = null;
                SerializationMappingValue value = null;
                ConfigurationDetailArrayListIterator iter = uddiObject.getConfigurationDetailArrayList().configurationDetailArrayListIterator();
                while (iter.hasNext()) {
                    ConfigurationDetail wspDetail = iter.next();
                    // The lookup runs per entry, so entries of different runtime classes in one
                    // list can go to different serializers and element names.
                    if ((value = (SerializationMappingValue) mapping.get(new SerializationMappingKey(wspDetail.getClass().getName(), new QName("http://ixretia.com/uddi/configurator/5.0", "configurationDetail")))) != null) {
                    //        if the element has been registered take its serializer 
                        ser = value.getSerializer();
                        namespaceURI = value.getElement().getNamespaceURI();
                        localName = value.getElement().getLocalPart();
                        ser.serialize(dataWriter, wspDetail, namespaceURI, localName, mapping);
                    }else{
                        // Entries without a registration use the default serializer under
                        // configurationDetail in the configurator/5.0 namespace.
                        ConfigurationDetailSerializer.getInstance().serialize(dataWriter, wspDetail, "http://ixretia.com/uddi/configurator/5.0", "configurationDetail", mapping); 
                    }  
                }
        }
    }

    public void grabReferences(Object data, SerializationContext context, SerializationChain next)
        throws MessageCreatingException {
      // does nothing, we don't deal with refs here
    }

    public void init(Configurable configurable) {
    }

    /**
     * Same mechanism string as the deserializer, so the two pair up.
     */
    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }
}
