package com.ixretia.uddi.configurator.cluster.struct;

import com.ixretia.uddi.configurator.cluster.serialization.ServerIdentityDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.ServerIdentitySerializer;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Map;

import org.garnetor.util.WrappedException;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.configurator.util.Helper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class implementing <code>serverIdentity</code> XML element.
 */
public class ServerIdentity extends UDDIObject implements Cloneable, Serializable {

   /**
    * Id of server.
    */
   protected String url;

   /**
    * Constructs an empty ServerIdentity object.
    */
   public ServerIdentity() {
   }

   /**
    * Constructs a ServerIdentity object with specified attributes.
    */
   public ServerIdentity(String url) throws InvalidParameterException {
      setUrl(url);
   }

   /**
    * Gets url property.
    */
   public String getUrl() {
      return url;
   }

   /**
    * Sets url property.
    */
   public void setUrl(String url) throws InvalidParameterException {
      // Only null is rejected here. An empty string is stored as given.
      if (url == null) {
         throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
               ResourceBundle.getString("EXC_IsNull_P1", "ServerIdentity.url"));
      }

      this.url = url;
   }

   /**
    * Serializes the structure into the string.
    */
   public String toXML() {
      // Every toXML and fromXML overload uses this same namespace and the element name
      // "serverIdentity". They must stay identical, or what one writes the other cannot read.
      return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentitySerializer.getInstance());
   }

   /**
    * Serializes the structure into the string buffer.
    */
   public void toXML(StringBuffer stringBuffer) {
      Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity",
            ServerIdentitySerializer.getInstance(), stringBuffer);
   }

   /**
    * Serializes the structure into the document.
    */
   public Element toXML(Document document) {
      return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentitySerializer.getInstance(), document);
   }

   /**
    * Serializes the structure into the writer.
    */
   public void toXML(Writer writer) {
      Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity",
            ServerIdentitySerializer.getInstance(), writer);
   }

   /**
    * Serializes the structure into the token writer.
    */
   public void toXML(TokenWriter tokenWriter) {
      Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity",
            ServerIdentitySerializer.getInstance(), tokenWriter);
   }

   /**
    * Serializes the structure into the token writer.
    */
   public void toXML(TokenWriter tokenWriter, Map mapping) {
      Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "serverIdentity",
            ServerIdentitySerializer.getInstance(), tokenWriter, mapping);
   }

   /**
    * Deserializes the structure from the string.
    */
   public static ServerIdentity fromXML(String xmlString) throws InvalidParameterException, WrappedException {
      // The cast assumes the deserializer builds a ServerIdentity for this element.
      return (ServerIdentity) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentityDeserializer.getInstance(), xmlString);
   }

   /**
    * Deserializes the structure from the element.
    */
   public static ServerIdentity fromXML(Element element) throws InvalidParameterException, WrappedException {
      return (ServerIdentity) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentityDeserializer.getInstance(), element);
   }

   /**
    * Deserializes the structure from the reader.
    */
   public static ServerIdentity fromXML(Reader reader) throws InvalidParameterException, WrappedException {
      return (ServerIdentity) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentityDeserializer.getInstance(), reader);
   }

   /**
    * Deserializes the structure from the token reader.
    */
   public static ServerIdentity fromXML(Tokenizer tokenizer) throws InvalidParameterException, WrappedException {
      return (ServerIdentity) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentityDeserializer.getInstance(), tokenizer);
   }

   /**
    * Deserializes the structure from the token reader.
    */
   public static ServerIdentity fromXML(Tokenizer tokenizer, Map mapping) throws InvalidParameterException,
         WrappedException {
      return (ServerIdentity) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0",
            "serverIdentity", ServerIdentityDeserializer.getInstance(), tokenizer, mapping);
   }

   /**
    * Checks internal consistency of identity.
    */
   public void check() throws InvalidParameterException {
      super.check();
      // The no-argument constructor leaves url null, so setUrl's guard alone does not ensure a
      // value. This check catches identities built that way.
      if (url == null) {
         throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
               ResourceBundle.getString("EXC_IsNull_P1", "ServerIdentity.url"));
      }
   }

   /**
    * Normalizes the object.
    */
   public boolean normalize() {
      boolean result = true;

      // Always returns false, and no field is touched. The first assignment to true never reaches
      // the caller.
      result = false;

      return result;
   }

   /**
    * Clones the object.
    */
   public Object clone() throws CloneNotSupportedException {
      // A shallow copy is enough because the only field is a String, and Java strings cannot be
      // changed.
      ServerIdentity theClone = (ServerIdentity) super.clone();

      return theClone;
   }

   /**
    * Returns true if an object is equal to this object.
    */
   public boolean equals(Object object) {
      if (this == object) {
         return true;
      }

      if (!(object instanceof ServerIdentity)) {
         return false;
      }

      ServerIdentity temp = (ServerIdentity) object;

      // This is a null-safe comparison of url, the only field compared. Two identities whose url
      // is null count as equal.
      if (url != null ? !url.equals(temp.url) : temp.url != null) {
         return false;
      }

      return true;
   }

   /**
    * Computes hash code for the object.
    */
   public int hashCode() {
      int result = super.hashCode();

      // Adds the url's hash on top of the superclass hash, with 29 as the multiplier and 0 for a
      // null url. For example, a superclass hash of 1 and a url hash of 5 give 29 * 1 + 5 = 34.
      result = 29 * result + (url != null ? url.hashCode() : 0);

      return result;
   }
}
