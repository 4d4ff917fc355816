package org.ixretia.uddi.group.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;

import java.util.Map;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.StringDeserializer;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfo;

/**
 * Reads what GroupSerializer writes; the children of each element are read in any order. The
 * groupInfo with its name is required, as is the loginName of each userInfo: a missing one fails
 * with the InvalidParameterException of the structure. An element it does not know is refused.
 */
public class GroupDeserializer implements Deserializer {

    public static final String NAMESPACE = Group.NAMESPACE;

    public final static GroupDeserializer deserializer = new GroupDeserializer();

    public GroupDeserializer() {
    }

    public static GroupDeserializer getInstance() {
        return deserializer;
    }

    /**
     * The tokenizer must be on the start tag of the group; on return it is on its end tag.
     */
    public Object deserialize(Tokenizer t, Token token, Map nsPrefixMap) throws MessageProcessingException, TokenizerException {
        try {
            Group group = new Group();
            UserInfoArrayList members = null;
            GroupInfo groupInfo = null;
            while (SerializationHelper.nextNonWhitespace(t) == Tokenizer.START) {
                String name = child(t);
                if ("groupInfo".equals(name)) {
                    groupInfo = readGroupInfo(t, token);
                } else if ("userInfo".equals(name)) {
                    if (members == null) {
                        members = new UserInfoArrayList();
                    }
                    members.add(readUserInfo(t, token));
                } else if ("brief".equals(name)) {
                    group.setBrief(Boolean.valueOf(StringDeserializer.deserialize(t, token).trim()));
                } else {
                    throw unexpected(t);
                }
            }
            end(t);
            group.setGroupInfo(groupInfo);
            group.setUserInfoArrayList(members);
            return group;
        } catch (MessageProcessingException e) {
            throw e;
        } catch (TokenizerException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageProcessingException(e);
        }
    }

    private static GroupInfo readGroupInfo(Tokenizer t, Token token) throws Exception {
        GroupInfo groupInfo = new GroupInfo();
        while (SerializationHelper.nextNonWhitespace(t) == Tokenizer.START) {
            String name = child(t);
            String value = StringDeserializer.deserialize(t, token);
            if ("name".equals(name)) {
                groupInfo.setName(value);
            } else if ("owner".equals(name)) {
                groupInfo.setOwner(value);
            } else if ("description".equals(name)) {
                groupInfo.setDescription(value);
            } else if ("privateGroup".equals(name)) {
                groupInfo.setPrivateGroup(Boolean.valueOf(value.trim()));
            } else if ("external".equals(name)) {
                groupInfo.setExternal(Boolean.valueOf(value.trim()));
            } else {
                throw unexpected(t);
            }
        }
        end(t);
        groupInfo.check();
        return groupInfo;
    }

    private static UserInfo readUserInfo(Tokenizer t, Token token) throws Exception {
        UserInfo userInfo = new UserInfo();
        while (SerializationHelper.nextNonWhitespace(t) == Tokenizer.START) {
            String name = child(t);
            String value = StringDeserializer.deserialize(t, token);
            if ("loginName".equals(name)) {
                userInfo.setLoginName(value);
            } else if ("fullName".equals(name)) {
                userInfo.setFullName(value);
            } else if ("description".equals(name)) {
                userInfo.setDescription(value);
            } else if ("email".equals(name)) {
                userInfo.setEmail(value);
            } else {
                throw unexpected(t);
            }
        }
        end(t);
        userInfo.check();
        return userInfo;
    }

    /** the local name of the child start tag the tokenizer is on, which must be of the namespace */
    private static String child(Tokenizer t) throws MessageProcessingException {
        if (!NAMESPACE.equals(t.getNamespace())) {
            throw unexpected(t);
        }
        return t.getLocalName();
    }

    /** the loop of the children must have stopped on the end tag of their parent (not on text) */
    private static void end(Tokenizer t) throws MessageProcessingException {
        if (t.currentState() != Tokenizer.END) {
            throw new MessageProcessingException("Unexpected content in a group");
        }
    }

    private static MessageProcessingException unexpected(Tokenizer t) {
        return new MessageProcessingException("Unexpected input element {" + t.getNamespace() + "}" + t.getLocalName());
    }
}
