package org.ixretia.uddi.group.serialization;

import java.io.IOException;
import java.util.Map;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.serialization.Serializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * Writes a Group. Its body, in the namespace http://ixretia.com/uddi/group/5.0: one element
 * groupInfo (children name, owner, description, privateGroup, external), one element userInfo per
 * member (children loginName, fullName, description, email), then brief; a value that is not set
 * is left out, flags are true/false. GroupDeserializer reads it back.
 */
public class GroupSerializer implements Serializer {

    public static final String NAMESPACE = Group.NAMESPACE;

    public final static GroupSerializer serializer = new GroupSerializer();

    public GroupSerializer() {
    }

    public static GroupSerializer getInstance() {
        return serializer;
    }

    public void serialize(TokenWriter dataWriter, Object data, String namespace, String elementName, Map nsPrefixMap) throws MessageCreatingException {
        Group group = (Group) data;
        try {
            dataWriter.enter(namespace, elementName);
            GroupInfo groupInfo = group.getGroupInfo();
            if (groupInfo != null) {
                dataWriter.enter(NAMESPACE, "groupInfo");
                write(dataWriter, "name", groupInfo.getName());
                write(dataWriter, "owner", groupInfo.getOwner());
                write(dataWriter, "description", groupInfo.getDescription());
                write(dataWriter, "privateGroup", groupInfo.getPrivateGroup());
                write(dataWriter, "external", groupInfo.getExternal());
                dataWriter.leave();
            }
            UserInfoArrayList members = group.getUserInfoArrayList();
            if (members != null) {
                for (int i = 0; i < members.size(); i++) {
                    UserInfo userInfo = members.get(i);
                    dataWriter.enter(NAMESPACE, "userInfo");
                    write(dataWriter, "loginName", userInfo.getLoginName());
                    write(dataWriter, "fullName", userInfo.getFullName());
                    write(dataWriter, "description", userInfo.getDescription());
                    write(dataWriter, "email", userInfo.getEmail());
                    dataWriter.leave();
                }
            }
            write(dataWriter, "brief", group.getBrief());
            dataWriter.leave();
        } catch (IOException e) {
            throw new MessageCreatingException(e);
        }
    }

    /** writes the value as the text of one element, nothing when it is null */
    private static void write(TokenWriter dataWriter, String name, Object value) throws IOException {
        if (value != null) {
            StringSerializer.serialize(dataWriter, value.toString(), NAMESPACE, name);
        }
    }
}
