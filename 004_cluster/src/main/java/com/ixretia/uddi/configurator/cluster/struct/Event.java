/*
 * Holds one cluster event as four strings: type, serialized payload, id and an optional message.
 * The setters for the three required strings reject null. The toXML overloads hand the object to
 * Helper.serialize with EventSerializer under the "event" element of the cluster namespace, and
 * the fromXML overloads reverse this through EventDeserializer. check re-validates the required
 * fields after the superclass check, which catches objects built with the no-arg constructor.
 * equals and hashCode cover all four fields.
 */
package com.ixretia.uddi.configurator.cluster.struct;

import com.ixretia.uddi.configurator.cluster.serialization.EventDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.EventSerializer;

import java.io.Serializable;
import java.util.Map;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.configurator.util.Helper;

/**
 * A cluster message transferred from a sender to a target. Event id is used to verify, that the event is applicable.
 */
public class Event extends UDDIObject implements Cloneable, Serializable {

    /**
     * Required; setType refuses null.
     */
    protected String type;
    /**
     * Optional; the only field whose setter accepts null.
     */
    protected String message;
    protected String serializedEvent;
    protected String id;

    /**
     * Leaves every field null, so check fails on type until the setters are called.
     */
    public Event () {
    }

    public Event (
        String type,
        String serializedEvent,
        String id
    ) throws InvalidParameterException {
        // Each setter throws on null. A bad argument list therefore fails at the first null, in
        // the order type, serializedEvent, id.
        setType(type);
        setSerializedEvent(serializedEvent);
        setId(id);
    }

    public Event (
        String type,
        String serializedEvent,
        String id,
        String message
    ) throws InvalidParameterException {
        setType(type);
        setSerializedEvent(serializedEvent);
        setId(id);
        // Set last; a null message is accepted and stored.
        setMessage(message);
    }


    public String getType() {
        return type;
    }

    public void setType (String type) throws InvalidParameterException {
        // Reports the missing-required-element code, with "Event.type" filled into the
        // EXC_IsNull_P1 text.
        if (type == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Event.type"));

        this.type = type;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage (String message) {
        this.message = message;
    }


    public String getSerializedEvent() {
        return serializedEvent;
    }

    public void setSerializedEvent (String serializedEvent) throws InvalidParameterException {
        if (serializedEvent == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Event.serializedEvent"));

        this.serializedEvent = serializedEvent;
    }


    public String getId() {
        return id;
    }

    public void setId (String id) throws InvalidParameterException {
        if (id == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Event.id"));

        this.id = id;
    }



    /**
     * Returns serialized XML.
     */
    public java.lang.String toXML() {
        // Writes the object under the "event" element name in the cluster namespace, using the
        // shared EventSerializer.
        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventSerializer.getInstance());
    }

    /**
     * Puts serialized XML to stringBuffer.
     */
    public void toXML(java.lang.StringBuffer stringBuffer) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventSerializer.getInstance(), stringBuffer);
    }

    /**
     * Serializes to a document.
     */
    public org.w3c.dom.Element toXML(org.w3c.dom.Document document) {
        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventSerializer.getInstance(), document);
    }

    /**
     * Puts serialized XML to writer.
     */
    public void toXML(java.io.Writer writer) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventSerializer.getInstance(), writer);
    }

    /**
     * Puts serialized XML to tokenWriter.
     */
    public void toXML(org.garnetor.xml.TokenWriter tokenWriter) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventSerializer.getInstance(), tokenWriter);
    }

    /**
     * Puts serialized XML to tokenWriter.
     */
    public void toXML(org.garnetor.xml.TokenWriter tokenWriter, Map mapping) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventSerializer.getInstance(), tokenWriter, mapping);
    }

    /**
     * Deserializes from string.
     */
    public static Event fromXML(java.lang.String data) throws InvalidParameterException, org.garnetor.util.WrappedException {
        // The deserializer's result is cast to Event, so the expected root element is "event" in
        // the cluster namespace.
        return (Event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventDeserializer.getInstance(), data);
    }

    /**
     * Deserializes from element.
     */
    public static Event fromXML(org.w3c.dom.Element element) throws InvalidParameterException, org.garnetor.util.WrappedException {
       return (Event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventDeserializer.getInstance(), element);
    }

    /**
     * Deserializes from reader.
     */
    public static Event fromXML(java.io.Reader reader) throws InvalidParameterException, org.garnetor.util.WrappedException {
        return (Event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventDeserializer.getInstance(), reader);
    }

    /**
     * Deserializes from tokenizer.
     */
    public static Event fromXML(org.garnetor.xml.Tokenizer tokenizer) throws InvalidParameterException, org.garnetor.util.WrappedException {
        return (Event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventDeserializer.getInstance(), tokenizer);
    }

    /**
     * Deserializes from tokenizer.
     */
    public static Event fromXML(org.garnetor.xml.Tokenizer tokenizer, Map mapping) throws InvalidParameterException, org.garnetor.util.WrappedException {
        return (Event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "event", EventDeserializer.getInstance(), tokenizer, mapping);
    }


    public void check() throws InvalidParameterException {
	// The superclass check runs first. The fields are then tested in constructor order, so only
	// the first missing one is reported.
	super.check();
        
        if (type == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Event.type"));
        
        if (serializedEvent == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Event.serializedEvent"));
        
        if (id == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Event.id"));
        
    }

    /**
     * Every assignment sets result to false, so this method always returns false.
     * Fire_event.normalize therefore never drops an Event.
     */
    public boolean normalize() {
        boolean result = true;
        result = false;
        result = false;
        result = false;
        result = false;
        
        return result;
    }


    /**
     * Creates a copy of the object.
     */
    public Object clone() throws CloneNotSupportedException {
      // Copies field references only, which is sufficient because all four fields are immutable
      // Strings.
      Event theClone = (Event) super.clone();
      return theClone;
    } 


    /**
     * Indicates whether some other object is "equal to" this one.
     */
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (! (obj instanceof Event))
        return false;
      Event instance = (Event)obj;
      
      // Null-safe comparison: two nulls match, while null against a value does not. The same
      // pattern repeats for each field below.
      if ((this.type != null)? (!this.type.equals(instance.type)): (instance.type != null))
        return false;
      if ((this.message != null)? (!this.message.equals(instance.message)): (instance.message != null))
        return false;
      if ((this.serializedEvent != null)? (!this.serializedEvent.equals(instance.serializedEvent)): (instance.serializedEvent != null))
        return false;
      if ((this.id != null)? (!this.id.equals(instance.id)): (instance.id != null))
        return false;
      
      return true;
    } 
   


    /**
     * Returns a hash code value for the object.
     */
    public int hashCode() {
      // Starts from the superclass hash and folds in each field as 29 * result + fieldHash, with
      // null counting as 0. For example, a superclass hash of 0 with only type set (hash h) gives
      // h, then 29h, then 841h, and finally 24389h.
      int result = super.hashCode();
      result = 29 * result + (this.type != null ? this.type.hashCode() : 0);
      result = 29 * result + (this.message != null ? this.message.hashCode() : 0);
      result = 29 * result + (this.serializedEvent != null ? this.serializedEvent.hashCode() : 0);
      result = 29 * result + (this.id != null ? this.id.hashCode() : 0);
      return result;
    }

   
    
    
}
