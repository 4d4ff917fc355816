/*
 * Writes an Approve object as an XML approve element, in the layout ApproveDeserializer reads
 * back. The framework entry point picks a serialization mapping from the current endpoint or
 * client context, or from the static ExtensionMapping default. If the mapping registers a
 * serializer for the object's class, that serializer writes the object under its own element name.
 * Otherwise serialize opens the element, writes no attributes, writes approvalEntitiesDetail and
 * then requestorName when they are present, and closes it.
 */
package com.ixretia.uddi.approval.production.v3.serialization;

import com.ixretia.uddi.approval.production.v3.struct.Approve;
import com.ixretia.uddi.approval.production.v3.struct.ExtensionMapping;
import com.ixretia.uddi.approval.production.v3.util.Helper;

import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.SerializationChain;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.approval.v3.serialization.ApprovalEntitiesDetailSerializer;
import org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail;
import org.ixretia.uddi.client.serialization.SerializationMappingKey;
import org.ixretia.uddi.client.serialization.SerializationMappingValue;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class ApproveSerializer implements XMLSerializer, Serializer {

  /**
   * Shared instance returned by getInstance; the class keeps no instance fields.
   */
  public static final ApproveSerializer serializer = new ApproveSerializer();

  public static ApproveSerializer getInstance() {
    return serializer;
  }

  /**
   * The mapping comes from the endpoint context and then from the client context, whose value
   * replaces it whenever a client context exists, even when null; a null result falls back to
   * ExtensionMapping.serializationMapping.
   */
  public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
    
    Map mapping = null;
    
    ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
    if (serviceEndpointContext != null)
      mapping = (Map)serviceEndpointContext.getContextData().get("serializationMapping");

    ServiceClientContext serviceClientContext = Current.getServiceClientContext();
    if (serviceClientContext != null)
      mapping = (Map)serviceClientContext.getContextData().get("serializationMapping");

    if (mapping == null)
      mapping = ExtensionMapping.serializationMapping;
    
    SerializationMappingValue serializationMappingValue = null;
    
    // The key pairs the runtime class name of data with the default approve QName, so a subclass
    // of Approve can be routed to its own serializer; the mapping value supplies both that
    // serializer and the element name it writes.
    if ((serializationMappingValue = (SerializationMappingValue)mapping.get(new SerializationMappingKey(data.getClass().getName(), new QName("http://ixretia.com/uddi/approval_production/5.0", "approve")))) != null) {
        Serializer serializer = serializationMappingValue.getSerializer();
        String namespaceURI = serializationMappingValue.getElement().getNamespaceURI();
        String localPart = serializationMappingValue.getElement().getLocalPart();
        
        serializer.serialize(dataWriter, data, namespaceURI, localPart, mapping);
    }
    else 
      serialize(dataWriter, data, "http://ixretia.com/uddi/approval_production/5.0", "approve", mapping);
  }
  
  /**
   * Casts data to Approve, so an object of any other type fails with ClassCastException. enter and
   * leave bracket the attribute and body output, and an IOException from the writer is rethrown as
   * MessageCreatingException.
   */
  public void serialize(TokenWriter dataWriter, Object data, String namespace, String localName, Map mapping)
      throws MessageCreatingException {

    Approve uddiObject = (Approve)data;
    
    try {
      dataWriter.enter(namespace, localName);
      // Binds the element's namespace to the empty prefix, so it is written as the default
      // namespace within this element.
      dataWriter.setPrefixForNamespace("", namespace);

      serializeAttribute(dataWriter, uddiObject, namespace, localName, mapping);
      serializeBody(dataWriter, uddiObject, namespace, localName, mapping);

      dataWriter.leave();
    }
    catch (IOException e) {
      throw new MessageCreatingException(e);
    }
  }

  /**
   * Writes nothing: approve carries no attributes of its own.
   */
  public void serializeAttribute(TokenWriter dataWriter, Approve uddiObject, String namespace, String localName,
      Map mapping) throws MessageCreatingException {
  }

  /**
   * Children are written in the order ApproveDeserializer reads them; written the other way round,
   * the output would be rejected with a missing-element error.
   */
  public void serializeBody(TokenWriter dataWriter, Approve uddiObject, String namespace, String localName, Map mapping)
      throws MessageCreatingException, IOException {
    
    ApprovalEntitiesDetail approvalEntitiesDetail = uddiObject.getApprovalEntitiesDetail();
    // A detail that Helper.isNull reports as absent is skipped, and ApproveDeserializer then
    // rejects the output because that element is required.
    if (!Helper.isNull(approvalEntitiesDetail)) {
      // The lookup uses the detail's concrete class name, so a subclass can be written by a
      // registered serializer under a replacement element name; otherwise the default serializer
      // writes approvalEntitiesDetail in the approval namespace.
      if (mapping.containsKey(new SerializationMappingKey(approvalEntitiesDetail.getClass().getName(), new QName("http://ixretia.com/uddi/approval/5.0", "approvalEntitiesDetail")))) {
        SerializationMappingValue serializationMappingValue = (SerializationMappingValue)mapping.get(new SerializationMappingKey(approvalEntitiesDetail.getClass().getName(), new QName("http://ixretia.com/uddi/approval/5.0", "approvalEntitiesDetail")));
        serializationMappingValue.getSerializer().serialize(dataWriter, approvalEntitiesDetail, serializationMappingValue.getElement().getNamespaceURI(), serializationMappingValue.getElement().getLocalPart(), mapping);
      }
      else
        ApprovalEntitiesDetailSerializer.getInstance().serialize(dataWriter, approvalEntitiesDetail, "http://ixretia.com/uddi/approval/5.0", "approvalEntitiesDetail", mapping);
    }
    String requestorName = uddiObject.getRequestorName();
    // An absent name writes no element, which the deserializer accepts because requestorName is
    // optional; a present one is written as text in the approval_production namespace by
    // StringSerializer.
    if (!Helper.isNull(requestorName)) {
      if (mapping.containsKey(new SerializationMappingKey(requestorName.getClass().getName(), new QName("http://ixretia.com/uddi/approval_production/5.0", "requestorName")))) {
        SerializationMappingValue serializationMappingValue = (SerializationMappingValue)mapping.get(new SerializationMappingKey(requestorName.getClass().getName(), new QName("http://ixretia.com/uddi/approval_production/5.0", "requestorName")));
        StringSerializer.serialize(dataWriter, requestorName, "http://ixretia.com/uddi/approval_production/5.0", "requestorName");
      }
      else
      StringSerializer.serialize(dataWriter, requestorName, "http://ixretia.com/uddi/approval_production/5.0", "requestorName");
    }
  }

  public void grabReferences(Object data, SerializationContext context, SerializationChain next)
      throws MessageCreatingException {
  }

  public void init(Configurable configurable) {
  }

  /**
   * Same mechanism type string that ApproveDeserializer reports.
   */
  public String getMechanismType() {
    return "ixretia:xmlser/1.0";
  }
}
