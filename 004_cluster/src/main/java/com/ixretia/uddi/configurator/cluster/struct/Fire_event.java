/*
 * Wraps one required Event and an optional authInfo string, forming the fire_event message of the
 * cluster namespace. setEvent rejects null, and the toXML and fromXML overloads delegate to Helper
 * with Fire_eventSerializer and Fire_eventDeserializer. check validates the superclass, requires
 * the event and then runs Event.check, so a nested missing field is reported here too. clone
 * copies the Event so the copy and the original never share it, while equals and hashCode compare
 * both authInfo and the event.
 */
package com.ixretia.uddi.configurator.cluster.struct;

import com.ixretia.uddi.configurator.cluster.serialization.Fire_eventDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.Fire_eventSerializer;

import java.io.Serializable;
import java.util.Map;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.configurator.util.Helper;

/**
 * Represents a message, which fires an event to the target.
 */
public class Fire_event extends UDDIObject implements Cloneable, Serializable {

    /**
     * Optional; the setter stores any value, including null.
     */
    protected String authInfo;
    /**
     * Required. It can still be null after the no-arg constructor or after normalize clears it.
     */
    protected Event event;

    /**
     * Leaves event null, which check rejects until setEvent is called.
     */
    public Fire_event () {
    }

    public Fire_event (
        Event event
    ) throws InvalidParameterException {
        setEvent(event);
    }

    public Fire_event (
        Event event,
        String authInfo
    ) throws InvalidParameterException {
        // The event is set first, so a null event throws before authInfo is stored.
        setEvent(event);
        setAuthInfo(authInfo);
    }


    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo (String authInfo) {
        this.authInfo = authInfo;
    }


    public Event getEvent() {
        return event;
    }

    public void setEvent (Event event) throws InvalidParameterException {
        // Same rule that check enforces, applied at assignment time.
        if (event == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Fire_event.event"));

        this.event = event;
    }



    /**
     * Returns serialized XML.
     */
    public java.lang.String toXML() {
        // Writes the object under the "fire_event" element name in the cluster namespace.
        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventSerializer.getInstance());
    }

    /**
     * Puts serialized XML to stringBuffer.
     */
    public void toXML(java.lang.StringBuffer stringBuffer) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventSerializer.getInstance(), stringBuffer);
    }

    /**
     * Serializes to a document.
     */
    public org.w3c.dom.Element toXML(org.w3c.dom.Document document) {
        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventSerializer.getInstance(), document);
    }

    /**
     * Puts serialized XML to writer.
     */
    public void toXML(java.io.Writer writer) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventSerializer.getInstance(), writer);
    }

    /**
     * Puts serialized XML to tokenWriter.
     */
    public void toXML(org.garnetor.xml.TokenWriter tokenWriter) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventSerializer.getInstance(), tokenWriter);
    }

    /**
     * Puts serialized XML to tokenWriter.
     */
    public void toXML(org.garnetor.xml.TokenWriter tokenWriter, Map mapping) {
        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventSerializer.getInstance(), tokenWriter, mapping);
    }

    /**
     * Deserializes from string.
     */
    public static Fire_event fromXML(java.lang.String data) throws InvalidParameterException, org.garnetor.util.WrappedException {
        // The deserializer's result is cast to Fire_event, so the expected root element is
        // "fire_event".
        return (Fire_event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventDeserializer.getInstance(), data);
    }

    /**
     * Deserializes from element.
     */
    public static Fire_event fromXML(org.w3c.dom.Element element) throws InvalidParameterException, org.garnetor.util.WrappedException {
       return (Fire_event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventDeserializer.getInstance(), element);
    }

    /**
     * Deserializes from reader.
     */
    public static Fire_event fromXML(java.io.Reader reader) throws InvalidParameterException, org.garnetor.util.WrappedException {
        return (Fire_event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventDeserializer.getInstance(), reader);
    }

    /**
     * Deserializes from tokenizer.
     */
    public static Fire_event fromXML(org.garnetor.xml.Tokenizer tokenizer) throws InvalidParameterException, org.garnetor.util.WrappedException {
        return (Fire_event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventDeserializer.getInstance(), tokenizer);
    }

    /**
     * Deserializes from tokenizer.
     */
    public static Fire_event fromXML(org.garnetor.xml.Tokenizer tokenizer, Map mapping) throws InvalidParameterException, org.garnetor.util.WrappedException {
        return (Fire_event)Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "fire_event", Fire_eventDeserializer.getInstance(), tokenizer, mapping);
    }


    public void check() throws InvalidParameterException {
	// The superclass check runs first, then the event presence test, then the nested check.
	super.check();
        
        if (event == null)
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT, ResourceBundle.getString("EXC_IsNull_P1", "Fire_event.event"));
        // Recursing into the event surfaces its own missing type, payload or id as a failure of
        // this message.
        event.check();
    }

    /**
     * result is forced to false before the event is inspected. With Event.normalize always
     * returning false, the event is kept and false is returned.
     */
    public boolean normalize() {
        boolean result = true;
        result = false;
        {
            if (event != null)
                if (event.normalize()) {
                    // Clearing the event leaves an object that check would reject, because event
                    // is required.
                    event = null; // event omitted after it was normalized
                } else
                    result = false; 
        }
        
        return result;
    }


    /**
     * Creates a copy of the object.
     */
    public Object clone() throws CloneNotSupportedException {
      Fire_event theClone = (Fire_event) super.clone();
      // The event is cloned rather than shared, so changing the copy's event leaves the original
      // unchanged. authInfo is an immutable String, so sharing it is sufficient.
      if (event != null)
          theClone.event = (Event) event.clone();
      return theClone;
    } 


    /**
     * Indicates whether some other object is "equal to" this one.
     */
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (! (obj instanceof Fire_event))
        return false;
      Fire_event instance = (Fire_event)obj;
      if ((this.authInfo != null)? (!this.authInfo.equals(instance.authInfo)): (instance.authInfo != null))
        return false;
      // Delegates to Event.equals, so two messages match only if all four event fields match as
      // well.
      if ((this.event != null)? (!this.event.equals(instance.event)): (instance.event != null))
        return false;
      
      return true;
    } 


    /**
     * Returns a hash code value for the object.
     */
    public int hashCode() {
      // Same 29-multiplier scheme as Event.hashCode, with null counting as 0. The event
      // contributes its own hash, which already includes its superclass hash.
      int result = super.hashCode();
      result = 29 * result + (this.authInfo != null ? this.authInfo.hashCode() : 0);
      result = 29 * result + (this.event != null ? this.event.hashCode() : 0);
      return result;
    }

   
    
    
}
