package com.ixretia.uddi.group.ei;

import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.garnetor.wasp.serialization.SerializationHelper;
import com.garnetor.xml.ReaderTokenizer;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garnetor.util.WrappedException;
import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.ei.Import;
import org.ixretia.uddi.group.GroupException;
import org.ixretia.uddi.group.struct.Group;

/**
 * UDDI Group export/import extension.
 * 
 *
 */
public class ImportImpl implements Import {
    private static Log log = LogFactory.getLog(ImportImpl.class);
    
    public static final String EXPORT_NAMESPACE = "http://ixretia.com/uddi/group/5.0";
    public static final String GROUPS = "groups";
    public static final String GROUP = "group";
    
    //UDDI access
    private TransactionManager transactionManager = null;
    private GroupBackendExtApi backend = null;
    /**
     * This is unboxed in importDataInternal, so it must not be null.
     */
    private Boolean migrate = false;

    /**
     * Construct the <code>ImportImpl</code>.
     */
    public ImportImpl() {
        super();
        
        try {
            this.backend = (GroupBackendExtApi) ApiManager.getApiManager().getApiInstance(GroupBackendExtApi.class.getName());
            this.transactionManager = ApiManager.getApiManager().getDatabase().getTransactionManager();
            this.migrate = false;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Construct the <code>ImportImpl</code>.
     * 
     * @param migrate indicate migration run.
     */
    public ImportImpl(Boolean migrate) {
        this();
        // this() runs first and resets migrate to false, and this line then overrides it.
        this.migrate = migrate;
    }
        
    /**
     * @see Import#importData(Reader).
     */
    public void importData(Reader in) throws GroupException {
        // Any exception, including a GroupException from parsing, leaves success false. The
        // rollback then undoes every group saved earlier in this run.
        boolean success = false;
        try {
            transactionManager.beginReadWrite();
            importDataInternal(in, migrate);                
            transactionManager.commit();
            success = true;
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString()); 
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString());
        } finally {
            if (!success) {
                try {
                    transactionManager.rollback();
                } catch (DatabaseCoreException e) {
                    log.error("RdbmsCoreException", e);
                    throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString());
                }
            }
        }        
    }

    /**
     * Import data from XML reader without own transaction.
     *
     * @param in - input reader
     * @param callbacks - callbacks deciding which groups are imported
     * @exception GroupException
     */    
    public void importDataNonTransactional(Reader in, GroupCallback... callbacks) throws GroupException {
        // Runs in the caller's transaction. Groups saved before a failure are left to the caller's
        // commit or rollback.
        importDataInternal(in, migrate, callbacks);
    }    
    
    /**
     * Import data from XML reader.
     * 
     * @param in - input reader
     * @param migrate - indicate migration run
     * @exception GroupException
     */
    protected void importDataInternal(Reader in, Boolean migrate, GroupCallback... callbacks) throws GroupException {
        try {
            Token token = new Token();
            Tokenizer tokenizer = new ReaderTokenizer(in);

            // The first token must be the groups root in EXPORT_NAMESPACE. Attributes on it
            // outside the XML Schema instance namespace are rejected.
            tokenizer.next();
            if (!checkToken(tokenizer, token, EXPORT_NAMESPACE, GROUPS, true)) {
                throw new GroupException(22001, new L10nUserManagement("ERROR_22001_UnexpectedElement_P2",
                        new Object[] { tokenizer.getNamespace(), tokenizer.getLocalName() }).getString());
            }
            
            // tok keeps the state read after the last group, which the check after the loop relies
            // on.
            int tok = SerializationHelper.nextNonWhitespace(tokenizer);                
            // The loop stops at the first token that is not a group start element in
            // EXPORT_NAMESPACE.
            while (checkToken(tokenizer, token, EXPORT_NAMESPACE, GROUP, false)) {
                boolean doImport = true;
                Group group;
                try {
                    group = Group.fromXML(tokenizer);
                    for (GroupCallback callback : callbacks) {
                        // This short-circuits: once a callback returns false, later callbacks are
                        // not called for this group. With no callbacks, every group is imported.
                        doImport = doImport && callback.onGroup(group);
                    }
                    // Runs after the callbacks, so callbacks see login names as written in the
                    // file. It runs even for groups that are skipped.
                    realLoginNames(group);
                } catch (InvalidParameterException e) {
                    // Parse errors and login name failures are reported as 22003, unlike the 22001
                    // used elsewhere.
                    throw new GroupException(22003, e.getMessage());
                } catch (WrappedException e) {
                    throw new GroupException(22003, e.getMessage());
                }
                
                if (doImport) {
                    Group groupForImport = group;
                    if (migrate) {
                        // In a migration run, members already stored under the same group name are
                        // added after the imported ones.
                        groupForImport = mergeGroupMembers(group, loadGroupFromBackend(group));
                    }
                    backend.saveGroup(groupForImport);
                }

                
                // Moves past whitespace to the token after the group just read.
                tok = SerializationHelper.nextNonWhitespace(tokenizer);
            }

            // the groups element must be closed by an end tag
            if (tok != Tokenizer.END) {
                throw new GroupException(22001, new L10nUserManagement("ERROR_22001_UnexpectedElement_P2",
                        new Object[] { tokenizer.getNamespace(), tokenizer.getLocalName() }).getString());
            }
        } catch (InvalidParameterException e) {
            log.error("InvalidParameterException", e);
            throw new GroupException(22001, e);
        }
        catch (TokenizerException e) {
            log.error("TokenizerException", e);
            throw new GroupException(22001, e);
        } catch (IOException e) {
            log.error("IOException", e);
            throw new GroupException(22001, e);
        } catch (MessageProcessingException e) {
            log.error("MessageProcessingException", e);
            throw new GroupException(22001, e);
        } catch (LocalizedGroupException e) {
            log.error("LocalizedGroupException", e);
            throw new GroupException(22001, e);
        }   
    }

    /**
     * Replaces each login name with its real login name and drops later members whose result
     * repeats an earlier one, logging a warning. The first occurrence wins. A null or empty list
     * is left untouched.
     */
    private void realLoginNames(Group group) throws InvalidParameterException {
        UserInfoArrayList userInfoArrayList = group.getUserInfoArrayList();
        if (userInfoArrayList != null && userInfoArrayList.size() > 0) {
            HashSet<String> userNames = new HashSet<String>();
            UserInfoArrayList uniqueUsers = new UserInfoArrayList();
            String groupName = group.getGroupInfo().getName();
            for (int i = 0; i < userInfoArrayList.size(); i++) {
                UserInfo userInfo = userInfoArrayList.get(i);
                String name = AccountHelper.realLoginName(userInfo.getLoginName());
                if (userNames.contains(name)) {
                    log.warn(new L10nUserManagement("ERROR_22003_UserAllreadyExistInGroupImport_P2",
                            new Object[]{name, groupName}));
                    continue;
                } else {
                    userNames.add(name);
                }
                // Kept UserInfo objects are changed in place; only the list itself is new.
                userInfo.setLoginName(name);
                uniqueUsers.add(userInfo);
            }
            group.setUserInfoArrayList(uniqueUsers);    
        }
    }

    /**
     * Check next token. This token is considered valid when it is not an 'end tag' and has
     * expected namespace and local name. If attributes are checked, attributes outside
     * the XML Schema instance namespace will cause GroupException to be thrown.
     *
     * @param tokenizer XML tokenizer
     * @param token current token
     * @param namespace expected namespace
     * @param localName expected local name
     * @param checkAttribute check the presence of unexpected attributes
     * @return <code>true</code> if the token is valid, <code>false</code> otherwise
     * @throws IOException in case of IO error
     * @throws TokenizerException in case of parsing error
     */
    private boolean checkToken(Tokenizer tokenizer, Token token, String namespace, String localName, boolean checkAttribute) throws IOException, TokenizerException, GroupException {
        // Reads the current token, so the caller must already have advanced the tokenizer.
        tokenizer.readToken(token);
        StringBuffer attributes = new StringBuffer();
        if (checkAttribute) {
            for(int i = 0; i < token.getAttributeCount(); ++i){
                Attribute attribute = token.getAttribute(i);
                // Attributes in the XML Schema instance namespace are allowed. All others are
                // gathered into one comma-separated list for a single error.
                if (!"http://www.w3.org/2001/XMLSchema-instance".equals(attribute.uri)) {
                    if (attributes.length() != 0) {
                        attributes.append(", ").append(attribute.toString());
                    } else {
                        attributes.append(attribute.toString());
                    }
                }
            }

            if (attributes.length() != 0)  {
                throw new GroupException(22001, new L10nUserManagement("ERROR_22001_UnexpectedAttribute",
                        new Object[] { attributes.toString(), token.toString() }).getString());
            }
        }
        // An end tag never matches, even with the expected name.
        return (tokenizer.currentState() != Tokenizer.END) && (tokenizer.getLocalName().equals(localName)) && (tokenizer.getNamespace().equals(namespace));
    }

    /**
     * Loads the existing group with GroupName from migrated group 
     * 
     * @param migratedGroup
     * @return
     * @throws LocalizedGroupException
     */
    private Group loadGroupFromBackend(Group migratedGroup) throws LocalizedGroupException { 
        // Returns null when migratedGroup, its group info or the stored group is absent.
        Group existingGroup = null; 
        
        if ((migratedGroup != null) && (migratedGroup.getGroupInfo() != null)) {
            if (checkGroupExistence(migratedGroup.getGroupInfo().getName())) {
                existingGroup = backend.getGroup(migratedGroup.getGroupInfo().getName()); 
            }
        }
        
        return existingGroup;
    }
    
    /**
     * Check if group of the given name exists
     * 
     * @param groupName - group name to check
     * @return true if group of the given name exists, otherwise false
     */
    public boolean checkGroupExistence(String groupName) {
        try {
            // Existence is judged only by whether this call throws. Any exception counts as "not
            // found".
            backend.checkGroupExistence(groupName);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Merge the migrated group with the group registered in database
     * 
     * @param migratedGroup - new group imported from an old UDDI export
     * @param loadedGroup - group already registered in the UDDI backend
     * @return
     * @throws InvalidParameterException
     */
    private Group mergeGroupMembers(Group migratedGroup, Group loadedGroup) throws InvalidParameterException {
        Group resultGroup = null;
        if (migratedGroup == null) return resultGroup;

        // work on a copy of the migrated group
        try {
            // The copy keeps migratedGroup untouched by setUserInfoArrayList below. If cloning is
            // unsupported, migratedGroup itself is changed.
            resultGroup = (Group) migratedGroup.clone();
        } catch (CloneNotSupportedException cnse) {
            resultGroup = migratedGroup;
        }
               
        // With no stored members there is nothing to merge, and the imported group is returned as
        // it is.
        if ((loadedGroup == null) || (loadedGroup.getUserInfoArrayList() == null) || (loadedGroup.getUserInfoArrayList().isEmpty()))
            return resultGroup;

        UserInfo userInfo = null;
        List<UserInfoExt> userInfoList = new ArrayList<UserInfoExt>();
                
        for (int index = 0; index < migratedGroup.getUserInfoArrayList().size(); index++) {
            userInfo = migratedGroup.getUserInfoArrayList().get(index);
            userInfoList.add(new UserInfoExt(userInfo));
        }
        
        for (int index = 0; index < loadedGroup.getUserInfoArrayList().size(); index++) {
            userInfo = loadedGroup.getUserInfoArrayList().get(index);
            // contains uses UserInfoExt.equals, which compares login names only. Imported [a, b]
            // and stored [b, c] give [a, b, c], with b taken from the import.
            if (!userInfoList.contains(new UserInfoExt(userInfo))) {
                userInfoList.add(new UserInfoExt(userInfo));
            }
        }
        
        resultGroup.setUserInfoArrayList(new UserInfoArrayList(userInfoList.toArray(new UserInfo[userInfoList.size()])));

        return resultGroup;
    }
    
    /**
     * UserInfoExt - extending the UserInfo class with implementing the equals method,
     * while comparing just the login name
     * 
     *
     */
    class UserInfoExt extends UserInfo {

        private static final long serialVersionUID = 18532290358927600L;
        
        /**
         * Create the UserInfo for the given loginName, fullName, description and email.
         * 
         * @param userInfo 
         * @throws InvalidParameterException
         */
        public UserInfoExt(UserInfo userInfo) throws InvalidParameterException {
            // Only these four fields are copied into the new object.
            super(userInfo.getLoginName(), userInfo.getFullName(), userInfo.getDescription(), userInfo.getEmail());
        }
        
        /**
         * Compare by login name.
         */
        @Override
        public boolean equals(Object target) {
            if (this == target) {
                return true;
            }

            // Any UserInfo compares by login name alone. Two null login names are equal.
            if (target == null || !(target instanceof UserInfo)) {
                return false;
            }

            UserInfo that = (UserInfo) target;
            if (loginName != null ? !loginName.equals(that.getLoginName()) : that.getLoginName() != null)
                return false;

            return true;
        }
    }
}
