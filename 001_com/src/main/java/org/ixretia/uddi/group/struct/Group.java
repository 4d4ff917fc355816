/*
 * Models one group as its required description, an optional member list and the brief flag, and
 * ties it to the XML layer. toXML() and fromXML() pass the shared namespace and element name, with
 * the matching serializer or deserializer, to Helper. setGroupInfo and check() both insist on a
 * description; check() then validates it and the members. clone() deep-copies both mutable parts.
 */
package org.ixretia.uddi.group.struct;

import java.io.Serializable;

import org.garnetor.util.WrappedException;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.base.UDDIObject;
import org.ixretia.uddi.configurator.util.Helper;
import org.ixretia.uddi.group.serialization.GroupDeserializer;
import org.ixretia.uddi.group.serialization.GroupSerializer;

/**
 * A group: its description (GroupInfo), its members and whether it was read without them
 * (brief). It reads and writes as element group of the namespace http://ixretia.com/uddi/group/5.0.
 */
public class Group extends UDDIObject implements Cloneable, Serializable {

    /**
     * Shared by toXML and fromXML, so both directions always use the same namespace.
     */
    public static final String NAMESPACE = "http://ixretia.com/uddi/group/5.0";

    public static final String ELEMENT = "group";

    /** Required. */
    protected GroupInfo groupInfo;

    protected UserInfoArrayList userInfoArrayList;

    protected Boolean brief;

    /**
     * Leaves groupInfo null, so check() rejects the instance until setGroupInfo is called.
     */
    public Group() {
    }

    public Group(GroupInfo groupInfo) throws InvalidParameterException {
        setGroupInfo(groupInfo);
    }

    public Group(GroupInfo groupInfo, UserInfoArrayList userInfoArrayList, Boolean brief) throws InvalidParameterException {
        setGroupInfo(groupInfo);
        setUserInfoArrayList(userInfoArrayList);
        setBrief(brief);
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * A null description throws E_MISSING_REQUIRED_ELEMENT and keeps the current one.
     */
    public void setGroupInfo(GroupInfo groupInfo) throws InvalidParameterException {
        if (groupInfo == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Group.groupInfo"}));
        }
        this.groupInfo = groupInfo;
    }

    public UserInfoArrayList getUserInfoArrayList() {
        return userInfoArrayList;
    }

    public void setUserInfoArrayList(UserInfoArrayList userInfoArrayList) {
        this.userInfoArrayList = userInfoArrayList;
    }

    public Boolean getBrief() {
        return brief;
    }

    public void setBrief(Boolean brief) {
        this.brief = brief;
    }

    public void toXML(TokenWriter tokenWriter) {
        // toXML writes the namespace and element name that fromXML expects.
        Helper.serialize(this, NAMESPACE, ELEMENT, GroupSerializer.getInstance(), tokenWriter);
    }

    /** The tokenizer must be on the start tag of the group; on return it is on its end tag. */
    public static Group fromXML(Tokenizer tokenizer) throws InvalidParameterException, WrappedException {
        return (Group) Helper.deserialize(NAMESPACE, ELEMENT, GroupDeserializer.getInstance(), tokenizer);
    }

    /**
     * The null test must come first because groupInfo.check() is called right after it. The member
     * list is optional and is validated only when present.
     */
    public void check() throws InvalidParameterException {
        super.check();
        if (groupInfo == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"Group.groupInfo"}));
        }
        groupInfo.check();
        if (userInfoArrayList != null) {
            userInfoArrayList.check();
        }
    }

    /**
     * Only the member list is pruned and groupInfo is left as it is, so a Group that holds a
     * description never reports itself empty.
     */
    public boolean normalize() {
        if (userInfoArrayList != null && userInfoArrayList.normalize()) {
            userInfoArrayList = null;
        }
        return groupInfo == null && userInfoArrayList == null && brief == null;
    }

    public Object clone() throws CloneNotSupportedException {
        // brief is an immutable Boolean and stays shared. The description and the member list are
        // cloned so the copy can be edited on its own.
        Group theClone = (Group) super.clone();
        if (groupInfo != null) {
            theClone.groupInfo = (GroupInfo) groupInfo.clone();
        }
        if (userInfoArrayList != null) {
            theClone.userInfoArrayList = (UserInfoArrayList) userInfoArrayList.clone();
        }
        return theClone;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Group)) {
            return false;
        }
        Group temp = (Group) object;
        if (groupInfo != null ? !groupInfo.equals(temp.groupInfo) : temp.groupInfo != null) return false;
        if (userInfoArrayList != null ? !userInfoArrayList.equals(temp.userInfoArrayList) : temp.userInfoArrayList != null) return false;
        if (brief != null ? !brief.equals(temp.brief) : temp.brief != null) return false;
        return true;
    }

    public int hashCode() {
        // The hash uses only the description, which equals also compares.
        return 29 * super.hashCode() + (groupInfo != null ? groupInfo.hashCode() : 0);
    }

    public String toString() {
        // Prints the description, which GroupInfo renders as its name, then a space and the
        // members when there are any. A group named admins without members prints "admins", and a
        // missing description prints "null".
        return groupInfo + (userInfoArrayList != null ? " " + userInfoArrayList : "");
    }
}
