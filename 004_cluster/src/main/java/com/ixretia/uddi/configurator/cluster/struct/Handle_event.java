package com.ixretia.uddi.configurator.cluster.struct;

import com.ixretia.uddi.configurator.cluster.serialization.Handle_eventDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.Handle_eventSerializer;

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
 An Handle_event structure is used for passing configuration change events to the configurator.
 *
 */

public class Handle_event extends UDDIObject implements Cloneable, Serializable {

    /**
     * authInfo is optional and is never validated here. event is required: setEvent rejects null
     * and check tests it again.
     */
    protected String authInfo;
    protected Event event;

    /**
     * Handle_event constructor.
     */
    public Handle_event() {
    }

    /**
     * Handle_event constructor.
     *
     * @param event Setter for property event.
     */
    public Handle_event(Event event)
            throws InvalidParameterException {

        // A null event is refused at construction, so only the no-argument constructor can leave
        // event unset.
        setEvent(event);
    }

    /**
     * Handle_event constructor.
     *
     * @param event    Setter for property event.
     * @param authInfo Setter for property authInfo.
     */
    public Handle_event(Event event, String authInfo)
            throws InvalidParameterException {

        // The event is set first, so a null event throws before authInfo is assigned and no
        // half-built object is returned.
        setEvent(event);
        setAuthInfo(authInfo);
    }

    /**
     * Getter for property authInfo.
     *
     * @return String
     */
    public String getAuthInfo() {
        return authInfo;
    }

    /**
     * Setter for property authInfo.
     *
     * @param authInfo authInfo value.
     */
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Getter for property event.
     *
     * @return Event
     */
    public Event getEvent() {
        return event;
    }

    /**
     * Setter for property event.
     *
     * @param event event value, must not be null.
     */
    public void setEvent(Event event) throws InvalidParameterException {
        // A null event is refused with E_MISSING_REQUIRED_ELEMENT. The previous value stays in
        // place when this throws.
        if (event == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                            ResourceBundle.getString("EXC_IsNull_P1", "Handle_event.event"));
        }

        this.event = event;
    }
    /**
     * Serializes the object to XML.
     *
     * @return Serialized object.
     */
    public java.lang.String toXML() {

        // The namespace and the element name "handle_event" are repeated in every toXML and
        // fromXML overload. They must stay identical, or output written here cannot be read back
        // by fromXML.
        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventSerializer.getInstance());
    }

    /**
     * Serializes the object to XML.
     *
     * @param stringBuffer StringBuffer to serialize to.
     */
    public void toXML(StringBuffer stringBuffer) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventSerializer.getInstance(), stringBuffer);
    }

    /**
     * Serializes the object to XML.
     *
     * @param document Reference to DOM Document or Element to serialize to.
     * @return Serialized object.
     */
    public org.w3c.dom.Element toXML(Document document) {

        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventSerializer.getInstance(), document);
    }

    /**
     * Serializes the object to XML.
     *
     * @param writer Writer to store serialized object to.
     */
    public void toXML(Writer writer) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventSerializer.getInstance(), writer);
    }

    /**
     * Serializes the object to XML.
     *
     * @param tokenWriter TokenWriter to serialize to.
     */
    public void toXML(TokenWriter tokenWriter) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventSerializer.getInstance(), tokenWriter);
    }

    /**
     * Serializes the object to XML.
     *
     * @param tokenWriter TokenWriter to serialize to.
     * @param mapping     Extension mapping (SerializationMappingKey to SerializationMappingValue).
     */
    public void toXML(TokenWriter tokenWriter, Map mapping) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventSerializer.getInstance(), tokenWriter, mapping);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param xml Serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Handle_event fromXML(java.lang.String xml) throws InvalidParameterException, WrappedException {

        // Helper.deserialize is given the same namespace and element name that toXML writes. The
        // result is cast to Handle_event, so the deserializer must build this class.
        return (Handle_event) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventDeserializer.getInstance(), xml);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param xml Reference to DOM Element or Document containing serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Handle_event fromXML(Element xml) throws InvalidParameterException, WrappedException {

        return (com.ixretia.uddi.configurator.cluster.struct.Handle_event) org.ixretia.uddi.configurator.util.Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventDeserializer.getInstance(), xml);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param reader Reader containing serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Handle_event fromXML(Reader reader) throws InvalidParameterException, WrappedException {

        return (com.ixretia.uddi.configurator.cluster.struct.Handle_event) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventDeserializer.getInstance(), reader);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param tokenizer Tokenizer containing serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Handle_event fromXML(Tokenizer tokenizer) throws InvalidParameterException, WrappedException {

        return (com.ixretia.uddi.configurator.cluster.struct.Handle_event) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventDeserializer.getInstance(), tokenizer);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param tokenizer Tokenizer containing serialized object.
     * @param mapping   Extension mapping (DeserializationMappingKey to Deserializer).
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Handle_event fromXML(Tokenizer tokenizer, Map mapping) throws InvalidParameterException, WrappedException {

        return (com.ixretia.uddi.configurator.cluster.struct.Handle_event) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "handle_event", Handle_eventDeserializer.getInstance(), tokenizer, mapping);
    }


    public void check()
    throws InvalidParameterException {
        // The base class check runs first, so its errors are reported before a missing event.
        super.check();

        // The no-argument constructor leaves event null and the field is protected, so setEvent
        // alone does not guarantee it. The same rule is enforced here with the same error code and
        // message.
        if (event == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                            ResourceBundle.getString("EXC_IsNull_P1", "Handle_event.event"));
        }
        // Validation recurses into the event, so an event that is present but invalid also fails
        // the check.
        event.check();
    }

    public boolean normalize() {
        boolean result = true;

        result = false;
        if (event != null) {
            if (event.normalize()) {
                event = null;
            } else {
                result = false;
            }
        }

        return result;

    }

    public Object clone()
    throws CloneNotSupportedException {
        // super.clone copies the fields one by one. authInfo is an immutable String and can be
        // shared by both objects.
        Handle_event theClone = (Handle_event)super.clone();

        if (event != null) {
            // The event is cloned so that changes to the copy's event do not reach this object. A
            // null event stays null in the copy.
            theClone.event = (Event)event.clone();
        }

        return theClone;
    }

    public boolean equals(Object o) {

        if (this == o)
            return true;

        // instanceof also accepts subclasses, and it returns false for a null argument.
        if (!(o instanceof Handle_event))
            return false;

        Handle_event other = (Handle_event)o;
        // Two null values count as equal, but a null and a non-null value do not. The same rule
        // applies to event on the next line.
        if ((authInfo != null) ? !authInfo.equals(other.authInfo) : other.authInfo != null) return false;
        if ((event != null) ? !event.equals(other.event) : other.event != null) return false;

        return true;
    }

    public int hashCode() {

        int result = super.hashCode();
        result = 29 * result + ((authInfo != null) ? (authInfo.hashCode()) : 0);
        result = 29 * result + ((event != null) ? (event.hashCode()) : 0);

        return result;
    }
}
