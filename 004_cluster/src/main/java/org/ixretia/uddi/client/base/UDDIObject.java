package org.ixretia.uddi.client.base;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterException;

/**
 * Base of the XML structures. Subclasses add their fields to check(), normalize(), equals() and
 * hashCode(); the hash code given here depends on no value, so equal structures hash alike.
 */
public abstract class UDDIObject implements Cloneable, Serializable {

    /** Throws InvalidParameterException when a required value is missing; nothing is required here. */
    public void check() throws InvalidParameterException {
    }

    /** Drops empty parts; returns true when the whole object is empty and may be dropped. */
    public boolean normalize() {
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int hashCode() {
        return 17;
    }
}
