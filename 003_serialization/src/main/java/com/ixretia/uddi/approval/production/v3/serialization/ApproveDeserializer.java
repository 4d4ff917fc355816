/*
 * Turns an XML approve element into an Approve object, for both the web service framework and
 * direct callers. The framework method picks a deserialization mapping from the current endpoint
 * or client context, or falls back to the static ExtensionMapping default. If that mapping
 * registers a replacement deserializer for the element, the whole element goes to it. Otherwise
 * the three-argument method rejects unexpected attributes, reads an approvalEntitiesDetail child
 * and then an optional requestorName child in that order, and requires the closing tag right
 * after. Either child may be an extension element whose deserializer the mapping supplies.
 */
package com.ixretia.uddi.approval.production.v3.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.ixretia.uddi.approval.production.v3.struct.Approve;
import com.ixretia.uddi.approval.production.v3.struct.ExtensionMapping;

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
import org.ixretia.uddi.approval.v3.serialization.ApprovalEntitiesDetailDeserializer;
import org.ixretia.uddi.approval.v3.struct.ApprovalEntitiesDetail;
import org.ixretia.uddi.client.serialization.DeserializationMappingKey;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClientContext;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class ApproveDeserializer implements XMLDeserializer, Deserializer {

  /**
   * Shared instance returned by getInstance; the class keeps no instance fields, so one instance
   * serves every call.
   */
  public static final ApproveDeserializer deserializer = new ApproveDeserializer();

  public static ApproveDeserializer getInstance() {
    return deserializer;
  }

  /**
   * Expects the tokenizer on the approve start tag, with token holding that tag and its
   * attributes; returns the filled Approve, and checked or runtime exceptions come out wrapped in
   * MessageProcessingException.
   */
  public Object deserialize(Tokenizer dataTokenizer, Token token, Map mapping) throws MessageProcessingException {

    Approve approve = new Approve();
    Vector usedAttribute = new Vector();

    // every attribute outside the XML Schema instance namespace is reported as unexpected
    for (int i = 0; i < token.getAttributeCount(); ++i) {
      Attribute attribute = token.getAttribute(i);
      if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attribute.uri)) {
        Attribute copy = new Attribute();
        attribute.writeTo(copy);
        usedAttribute.add(copy);
      }
    }

    try {
      // Skips whitespace to the first child start tag or, for an empty element, straight to the
      // end tag; the token type is passed on so the body parser knows whether any child is
      // present.
      int tok = SerializationHelper.nextNonWhitespace(dataTokenizer);

      // checkAttribute is true here, so any collected attribute makes the body parser throw before
      // it reads a child.
      tok = deserialize(dataTokenizer, token, mapping, approve, usedAttribute, true, tok);

      // After the known children only the closing tag may remain; e.g. an extra <foo> after
      // requestorName is left unconsumed and is reported here as an unexpected element.
      if (tok != Tokenizer.END) {
        throw new MessageProcessingException("Unexpected input element {" + dataTokenizer.getNamespace() + "}" + dataTokenizer.getLocalName());
      }

    }
    catch (IOException e) {
      throw new MessageProcessingException(e);
    }
    catch (TokenizerException e) {
      throw new MessageProcessingException(e);
    }
    catch (Exception e) {
      throw new MessageProcessingException(e);
    }

    return approve;
  }

  /**
   * Reads the children in schema order and returns the token type that follows the last consumed
   * child. Each child slot is tried once, at its position, and a child that matches neither its
   * expected name nor a mapping entry is left in place. approvalEntitiesDetail is checked only at
   * the first position, so input that starts with requestorName or anything else ends in the
   * missing-element error.
   */
  private int deserialize(Tokenizer dataTokenizer, Token token, Map mapping, Approve approve, Vector usedAttribute,
      boolean checkAttribute, int tok) throws MessageProcessingException {

    try {
      Deserializer deserializer = null;

      ApprovalEntitiesDetail approvalEntitiesDetail = null;
      String requestorName = null;

      // The collected attributes are joined with ", " between them, e.g. attributes a and b give
      // "a, b", and the start tag text is appended.
      if (checkAttribute && (usedAttribute.size() != 0)) {
        String attributes = "";
        for (Iterator iterator=usedAttribute.iterator(); iterator.hasNext(); ) {
          Attribute attribute = (Attribute)iterator.next();
          if (attributes.length() != 0) {
            attributes = attributes + ", " + attribute.toString();
          }
          else {
            attributes = attributes + attribute.toString();
          }
        }
        throw new MessageProcessingException("Unexpected input attribute(s) " + attributes + " in " + token.toString());
      }

      boolean isNotExtension = false;

      // Reloads token from the tokenizer's current position, so a child deserializer receives the
      // child's start tag and not the approve tag.
      dataTokenizer.readToken(token);

      // token type 3 marks the end of the enclosing element
      if (!(tok == Tokenizer.END)) {
        // A child matches if it has exactly the default name, or if the mapping registers it as a
        // substitute, keyed by the pair (expected QName, actual QName). isNotExtension records
        // which case applied, and the exact name wins even when a mapping entry also exists.
        if ((isNotExtension = ("approvalEntitiesDetail".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/approval/5.0".equals(dataTokenizer.getNamespace()))) || 
           mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/approval/5.0", "approvalEntitiesDetail"),new QName(dataTokenizer.getNamespace(),dataTokenizer.getLocalName())))) {
        if (isNotExtension) {
          approvalEntitiesDetail = (ApprovalEntitiesDetail)ApprovalEntitiesDetailDeserializer.getInstance().deserialize(dataTokenizer,
                token, mapping);
          approve.setApprovalEntitiesDetail(approvalEntitiesDetail);
          // After a child is consumed, the tokenizer advances to the next non-whitespace token and
          // token is reloaded, so the next check sees the following sibling or the end tag.
          tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
          dataTokenizer.readToken(token);
        }
        else {
          // The substitute deserializer is looked up with the same key pair and must return an
          // ApprovalEntitiesDetail; any other type fails the cast, and the catch below wraps the
          // error.
          approvalEntitiesDetail = (ApprovalEntitiesDetail)((Deserializer)mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/approval/5.0", "approvalEntitiesDetail"), new QName(dataTokenizer.getNamespace(), dataTokenizer.getLocalName())))).deserialize(dataTokenizer, token, mapping);
          approve.setApprovalEntitiesDetail(approvalEntitiesDetail);
          tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
          dataTokenizer.readToken(token);
        }
      }
      }

      if (!(tok == Tokenizer.END)) {
        // requestorName is optional: when it is absent the field stays unset. Both the exact and
        // the mapped form are read as text by StringDeserializer.
        if ((isNotExtension = ("requestorName".equals(dataTokenizer.getLocalName()) && "http://ixretia.com/uddi/approval_production/5.0".equals(dataTokenizer.getNamespace()))) || 
           mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/approval_production/5.0", "requestorName"),new QName(dataTokenizer.getNamespace(),dataTokenizer.getLocalName())))) {
        if (isNotExtension) {
          requestorName = StringDeserializer.deserialize(dataTokenizer, token);
          approve.setRequestorName(requestorName);
          tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
          dataTokenizer.readToken(token);
        }
        else {
          requestorName = StringDeserializer.deserialize(dataTokenizer, token);
          approve.setRequestorName(requestorName);
          tok = SerializationHelper.nextNonWhitespace(dataTokenizer);
          dataTokenizer.readToken(token);
        }
      }
      }

      // Example: <approve><requestorName>x</requestorName></approve> fails the first check, reads
      // the name, and then fails here because no detail was read.
      if (approvalEntitiesDetail == null) {
        throw new MessageProcessingException("Missing required input element ({http://ixretia.com/uddi/approval/5.0}approvalEntitiesDetail).");
      }
      return tok;
    }
    catch (TokenizerException e) {
      throw new MessageProcessingException(e);
    }
    catch (Exception e) {
      throw new MessageProcessingException(e);
    }
  }

  /**
   * Parses children into an Approve the caller supplies, without the attribute check, for callers
   * that deal with the element's attributes themselves; the caller must test the returned token
   * type for the end tag.
   */
  public int deserialize(Tokenizer dataTokenizer, Token token, Map mapping, Approve approve,
      Vector usedAttribute, int tok) throws MessageProcessingException {

    return deserialize(dataTokenizer, token, mapping, approve, usedAttribute, false, tok);
  }
  
  /**
   * Mapping choice: the endpoint context's deserializationMapping first, then the client context's
   * value, which replaces it whenever a client context exists, even if that value is null; a null
   * result falls back to ExtensionMapping.deserializationMapping.
   */
  public Object deserialize(Tokenizer dataTokenizer, Token token, Class targetClass, DeserializationContext context,
      DeserializationChain chain) throws MessageProcessingException {
    
    Map mapping = null;
    
    ServiceEndpointContext serviceEndpointContext = Current.getServiceEndpointContext();
    if (serviceEndpointContext != null)
      mapping = (Map)serviceEndpointContext.getContextData().get("deserializationMapping");

    ServiceClientContext serviceClientContext = Current.getServiceClientContext();
    if (serviceClientContext != null)
      mapping = (Map)serviceClientContext.getContextData().get("deserializationMapping");
    
    if (mapping == null)
      mapping = ExtensionMapping.deserializationMapping;
    
    try {
      // A mapping entry keyed by (approve QName, actual element QName) hands the whole element,
      // with the same mapping, to the registered deserializer; otherwise the built-in parser runs.
      if(mapping.containsKey(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/approval_production/5.0", "approve"),new QName(dataTokenizer.getNamespace(),dataTokenizer.getLocalName())))) 
        return ((Deserializer)mapping.get(new DeserializationMappingKey(new QName("http://ixretia.com/uddi/approval_production/5.0", "approve"),new QName(dataTokenizer.getNamespace(),dataTokenizer.getLocalName())))).deserialize(dataTokenizer, token, mapping);
      else
        return deserialize(dataTokenizer, token, mapping);
    }
    catch (TokenizerException e) {
      throw new MessageProcessingException(e);
    }
  }

  /**
   * Same mechanism type string that ApproveSerializer reports.
   */
  public String getMechanismType() {
    return "ixretia:xmlser/1.0";
  }

  public void init(Configurable conf) {
  }
}
