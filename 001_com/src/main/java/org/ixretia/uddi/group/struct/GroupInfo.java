/*
 * Holds the descriptive fields of a group and checks the text fields as they are set. The name
 * goes through Lengths.required, owner and description go through Lengths.check only when not
 * null, and the flags are stored as given. check() later tests only that a name is present. All
 * fields are immutable values, so clone() needs no deep copy.
 */
package org.ixretia.uddi.group.struct;

import java.io.Serializable;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.account.struct.Lengths;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * Short description of a group: its name, owner, description and whether it is private or comes
 * from an external directory.
 */
public class GroupInfo extends UDDIObject implements Cloneable, Serializable {

    /** Required, 1 to 255 characters. */
    protected String name;

    /** Optional, up to 255 characters. */
    protected String owner;

    /** Optional, up to 255 characters. */
    protected String description;

    protected Boolean privateGroup;

    protected Boolean external;

    /**
     * Leaves name null, so check() fails until setName succeeds.
     */
    public GroupInfo() {
    }

    public GroupInfo(String name, String owner) throws InvalidParameterException {
        setName(name);
        setOwner(owner);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws InvalidParameterException {
        Lengths.required(name, "GroupInfo.name");
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * A null owner skips the length check and clears the field.
     */
    public void setOwner(String owner) throws InvalidParameterException {
        if (owner != null) {
            Lengths.check(owner, 0);
        }
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Handled like the owner: null clears the field without a check.
     */
    public void setDescription(String description) throws InvalidParameterException {
        if (description != null) {
            Lengths.check(description, 0);
        }
        this.description = description;
    }

    public Boolean getPrivateGroup() {
        return privateGroup;
    }

    /**
     * A null flag is left unset, and GroupSerializer then writes no privateGroup element.
     */
    public void setPrivateGroup(Boolean privateGroup) {
        this.privateGroup = privateGroup;
    }

    public Boolean getExternal() {
        return external;
    }

    public void setExternal(Boolean external) {
        this.external = external;
    }

    public void check() throws InvalidParameterException {
        super.check();
        if (name == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"GroupInfo.name"}));
        }
    }

    /**
     * Always false, whatever the fields hold, so a GroupInfo never reports itself empty.
     */
    public boolean normalize() {
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because strings and Booleans are immutable.
        return super.clone();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GroupInfo)) {
            return false;
        }
        GroupInfo temp = (GroupInfo) object;
        if (name != null ? !name.equals(temp.name) : temp.name != null) return false;
        if (owner != null ? !owner.equals(temp.owner) : temp.owner != null) return false;
        if (description != null ? !description.equals(temp.description) : temp.description != null) return false;
        if (privateGroup != null ? !privateGroup.equals(temp.privateGroup) : temp.privateGroup != null) return false;
        if (external != null ? !external.equals(temp.external) : temp.external != null) return false;
        return true;
    }

    public int hashCode() {
        // Hashes name and owner only, both among the five fields equals compares, so equal objects
        // feed in the same values; a null field adds 0.
        int result = super.hashCode();
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (owner != null ? owner.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Returns the name, which is null on an instance that was never given one.
        return name;
    }
}
