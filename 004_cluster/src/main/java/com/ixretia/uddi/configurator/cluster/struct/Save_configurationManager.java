package com.ixretia.uddi.configurator.cluster.struct;

import com.ixretia.uddi.configurator.cluster.serialization.Save_configurationManagerDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.Save_configurationManagerSerializer;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Map;

import org.garnetor.util.WrappedException;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetailArrayList;
import org.ixretia.uddi.configurator.util.Helper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 An UDDI XML Save_configurationManager structure is used for saving the configuration manager.
 *
 */

public class Save_configurationManager extends UDDIObject implements Cloneable, Serializable {

    /**
     * Both fields are optional. check passes with a null list, and nothing here validates
     * authInfo.
     */
    protected String authInfo;
    protected ConfigurationDetailArrayList configurationDetailArrayList;

    /**
     * Save_configurationManager constructor.
     */
    public Save_configurationManager() {
    }

    /**
     * Save_configurationManager constructor.
     *
     * @param authInfo                     Setter for property authInfo.
     * @param configurationDetailArrayList Setter for property configurationDetailArrayList.
     */
    public Save_configurationManager(String authInfo,
                                                     ConfigurationDetailArrayList configurationDetailArrayList
    )
    throws InvalidParameterException {

        // Neither setter rejects null, so passing null for either argument leaves that field
        // unset.
        setAuthInfo(authInfo);
        setConfigurationDetailArrayList(configurationDetailArrayList);
    }

    public String getAuthInfo() {
        return (authInfo);
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void addConfigurationDetail(ConfigurationDetail item) {
        // The list is created lazily on the first add. The field is either null or a list,
        // possibly empty.
        if (configurationDetailArrayList == null) {
            configurationDetailArrayList = new ConfigurationDetailArrayList();
        }
        // The item is appended as given. This method does not check it for null or for duplicates.
        configurationDetailArrayList.add(item);
    }

    /**Getter for property configurationDetailArrayList.
     */
    public ConfigurationDetailArrayList getConfigurationDetailArrayList() {
        // This returns the stored list itself, so edits made through it change this object
        // directly.
        return (configurationDetailArrayList);
    }

    /**Setter for property configurationDetailArrayList.
     *
     * @param configurationDetailArrayList configurationDetailArrayList value.
     */
    public void setConfigurationDetailArrayList (ConfigurationDetailArrayList configurationDetailArrayList)
    throws InvalidParameterException {

        // The caller's list is stored by reference and not copied. Passing null clears the field.
        this.configurationDetailArrayList = configurationDetailArrayList;
    }

    /**
     * Serializes the object to XML.
     *
     * @return Serialized object.
     */
    public java.lang.String toXML() {

        // The namespace and the element name "save_configurationManager" must match those used by
        // every fromXML overload, or the output cannot be deserialized again.
        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerSerializer.getInstance());
    }

    /**
     * Serializes the object to XML.
     *
     * @param stringBuffer StringBuffer to serialize to.
     */
    public void toXML(StringBuffer stringBuffer) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerSerializer.getInstance(), stringBuffer);
    }

    /**
     * Serializes the object to XML.
     *
     * @param document Reference to DOM Document or Element to serialize to.
     * @return Serialized object.
     */
    public org.w3c.dom.Element toXML(Document document) {

        return Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerSerializer.getInstance(), document);
    }

    /**
     * Serializes the object to XML.
     *
     * @param writer Writer to store serialized object to.
     */
    public void toXML(Writer writer) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerSerializer.getInstance(), writer);
    }

    /**
     * Serializes the object to XML.
     *
     * @param tokenWriter TokenWriter to serialize to.
     */
    public void toXML(TokenWriter tokenWriter) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerSerializer.getInstance(), tokenWriter);
    }

    /**
     * Serializes the object to XML.
     *
     * @param tokenWriter TokenWriter to serialize to.
     * @param mapping     Extension mapping (SerializationMappingKey to SerializationMappingValue).
     */
    public void toXML(TokenWriter tokenWriter, Map mapping) {

        Helper.serialize(this, "http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerSerializer.getInstance(), tokenWriter, mapping);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param xml Serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager fromXML(java.lang.String xml) throws InvalidParameterException, WrappedException {

        // Helper.deserialize is given the same namespace and element name that toXML writes. The
        // result is cast to Save_configurationManager.
        return (com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerDeserializer.getInstance(), xml);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param xml Reference to DOM Element or Document containing serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager fromXML(Element xml) throws InvalidParameterException, WrappedException {

        return (com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager) org.ixretia.uddi.configurator.util.Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerDeserializer.getInstance(), xml);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param reader Reader containing serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager fromXML(Reader reader) throws InvalidParameterException, WrappedException {

        return (Save_configurationManager) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerDeserializer.getInstance(), reader);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param tokenizer Tokenizer containing serialized object.
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager fromXML(Tokenizer tokenizer) throws InvalidParameterException, WrappedException {

        return (Save_configurationManager) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerDeserializer.getInstance(), tokenizer);
    }

    /**
     * Deserializes the object from XML.
     *
     * @param tokenizer Tokenizer containing serialized object.
     * @param mapping   Extension mapping (DeserializationMappingKey to Deserializer).
     */
    public static com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager fromXML(Tokenizer tokenizer, Map mapping) throws InvalidParameterException, WrappedException {

        return (Save_configurationManager) Helper.deserialize("http://ixretia.com/uddi/configuratorCluster/5.0", "save_configurationManager", Save_configurationManagerDeserializer.getInstance(), tokenizer, mapping);
    }

    public void check()
    throws InvalidParameterException {

        // The base class check runs before the details are validated.
        super.check();

        // A null list is allowed. Only a list that is present is validated, through its own check.
        if (configurationDetailArrayList != null) {
            configurationDetailArrayList.check();
        }
    }

    public boolean normalize() {

        boolean result = true;

        result = authInfo == null;
        if (configurationDetailArrayList != null) {
            if (configurationDetailArrayList.normalize()) {
                configurationDetailArrayList = null;
            } else {
                result = false;
            }
        }

        return result;

    }

    public Object clone()
    throws CloneNotSupportedException {

        // super.clone makes a field-by-field copy, and the immutable authInfo String is shared.
        Save_configurationManager theClone = (Save_configurationManager)super.clone();

        if (configurationDetailArrayList != null) {
            // The list is cloned so that changes to the copy's list membership do not affect this
            // object.
            theClone.configurationDetailArrayList = (ConfigurationDetailArrayList)configurationDetailArrayList.clone();
        }

        return theClone;

    }

    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // instanceof also accepts subclasses, and it returns false for a null argument.
        if (!(o instanceof Save_configurationManager)) {
            return false;
        }

        Save_configurationManager other = (Save_configurationManager)o;

        if (authInfo != null ? !authInfo.equals(other.authInfo) : other.authInfo != null) return false;
        // A null list and an empty list are not equal, so a list that was created and then emptied
        // makes the objects differ.
        if (configurationDetailArrayList != null ? !configurationDetailArrayList.equals(other.configurationDetailArrayList) : other.configurationDetailArrayList != null) return false;

        return true;

    }

    public int hashCode() {
        int result = super.hashCode();

        result = 29 * result + (authInfo != null ? authInfo.hashCode() : 0);
        result = 29 * result + (configurationDetailArrayList != null ? configurationDetailArrayList.hashCode() : 0);

        return result;
    }

}
