package com.ixretia.uddi.group.ldap;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.Directory;
import com.ixretia.uddi.account.struct.LoginName;
import com.ixretia.uddi.account.util.AccountConstants;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.account.util.UserInfoComparator;
import com.ixretia.uddi.group.util.GroupConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.UserAccount;
import org.ixretia.uddi.account.struct.UserInfo;
import org.ixretia.uddi.account.struct.UserInfoArrayList;
import org.ixretia.uddi.account.struct.UserList;
import org.ixretia.uddi.client.struct.ListDescription;
import org.ixretia.uddi.group.ExternalBackendApi;
import org.ixretia.uddi.group.struct.FindQualifier;
import org.ixretia.uddi.group.struct.Find_group;
import org.ixretia.uddi.group.struct.Find_user;
import org.ixretia.uddi.group.struct.Group;
import org.ixretia.uddi.group.struct.GroupInfo;
import org.ixretia.uddi.group.struct.GroupInfoArrayList;

/**
 * The groups of an LDAP directory, read over JNDI. It is the account LDAP backend (connection,
 * scenarios, user part of the "directory" configuration) plus the group part of that
 * configuration: the mapping of the group names name, owner, member and description to LDAP
 * attributes (name defaults to cn), the properties uddi.ldap.searchbase.group,
 * searchfilter.group, searchscope.group, searchMaxResults.group, and the disabled search bases
 * (Group.DisableSearchbases or properties uddi.ldap.group.disable.searchbase). A member value is
 * the DN of a user entry, or a login name when it holds no '='. The groups are read-only.
 */
public class LdapBackendImpl extends com.ixretia.uddi.account.ldap.LdapBackendImpl implements ExternalBackendApi {
    private static final Log log = LogFactory.getLog(LdapBackendImpl.class);

    // Set by initGroupProperties, which the account constructor runs before the fields of this
    // class would be initialised: none of them has an initialiser.
    protected Map<String, String> groupPropertiesMapping;
    protected String groupSearchBase;
    protected String groupSearchFilter;
    protected int groupSearchScope;
    protected int groupMaxResults;
    protected HashSet<String> groupDisableSearchbases;

    protected void initUserDefinedProperties(Directory directory) throws Exception {
        super.initUserDefinedProperties(directory);
        initGroupProperties(directory);
    }

    protected void initGroupProperties(Directory directory) throws LocalizedGroupException {
        groupPropertiesMapping = new HashMap<String, String>();
        groupPropertiesMapping.put("name", GroupConstants.DIRECTORY_ATTRIBUTE_NAME_4_GROUP_NAME);
        groupSearchFilter = GroupConstants.DIRECTORY_GROUP_SEARCH_FILTER;
        groupSearchScope = SearchControls.ONELEVEL_SCOPE;
        groupMaxResults = 0;
        groupDisableSearchbases = new HashSet<String>();

        Directory.Group group = directory.getGroup();
        if (group == null) {
            return;
        }
        Directory.PropertiesMapping mapping = group.getPropertiesMapping();
        if (mapping != null && mapping.getProperty() != null) {
            for (Directory.PropertiesMapping.Property prop : mapping.getProperty()) {
                if (prop != null) {
                    groupPropertiesMapping.put(prop.getUddiName(), prop.getDirectoryName());
                }
            }
        }
        Directory.Property[] props = group.getProperty();
        if (props != null) {
            for (Directory.Property prop : props) {
                String name = prop.getName();
                if (GroupConstants.PROPERTY_NAME_4_SEARCH_BASE.equals(name)) {
                    groupSearchBase = prop.getValue();
                } else if (GroupConstants.PROPERTY_NAME_4_SEARCH_FILTER.equals(name)) {
                    groupSearchFilter = filterMakeFit(prop.getValue());
                } else if (GroupConstants.PROPERTY_NAME_4_SEARCH_SCOPE.equals(name)) {
                    groupSearchScope = Integer.parseInt(prop.getValue());
                    if (groupSearchScope != SearchControls.OBJECT_SCOPE && groupSearchScope != SearchControls.ONELEVEL_SCOPE
                            && groupSearchScope != SearchControls.SUBTREE_SCOPE) {
                        throw new LocalizedGroupException(22002, new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1", name));
                    }
                } else if (GroupConstants.PROPERTY_NAME_4_MAX_RESULTS.equals(name)) {
                    groupMaxResults = Integer.parseInt(prop.getValue());
                } else if (GroupConstants.PROPERTY_NAME_4_DISABLE_SEARCH_BASE.equals(name)) {
                    groupDisableSearchbases.add(prop.getValue().toLowerCase());
                }
            }
        }
        Directory.Group.DisableSearchbases disable = group.getDisableSearchbases();
        if (disable != null && disable.getSearchbase() != null) {
            for (Directory.Group.DisableSearchbases.Searchbase searchbase : disable.getSearchbase()) {
                groupDisableSearchbases.add(searchbase.getDn().toLowerCase());
            }
        }
        if (groupSearchBase == null) {
            throw new LocalizedGroupException(22002, new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1",
                    GroupConstants.PROPERTY_NAME_4_SEARCH_BASE));
        }
    }

    /**
     * The groups whose name matches: exactMatch compares the whole name, otherwise '%' and '*' are
     * wildcards and a name without one matches anywhere. At most searchMaxResults.group groups
     * (0: all) are returned; truncated[0] tells whether there were more.
     */
    public GroupInfoArrayList findAllGroups(Find_group find_group, boolean[] truncated) throws LocalizedGroupException {
        String name = find_group.getName() == null ? "" : find_group.getName();
        String pattern;
        if (find_group.getFindQualifierArrayList() != null && find_group.getFindQualifierArrayList().contains(FindQualifier.exactMatch)) {
            pattern = escape(name);
        } else {
            pattern = escape(name.replace('%', '*')).replace("\\2a", "*");
            if (pattern.indexOf('*') == -1) {
                pattern = '*' + pattern + '*';
            }
        }
        GroupInfoArrayList result = new GroupInfoArrayList();
        boolean more = search("(" + attribute("name") + '=' + pattern + ')', groupMaxResults, result, null);
        if (truncated != null && truncated.length > 0) {
            truncated[0] = more;
        }
        return result;
    }

    /**
     * The group of that name, null when there is none; with brief TRUE without its members.
     */
    public Group get_group(String groupName, Boolean brief) throws LocalizedGroupException {
        GroupInfoArrayList found = new GroupInfoArrayList();
        HashMap<String, Attributes> entries = new HashMap<String, Attributes>();
        search("(" + attribute("name") + '=' + escape(groupName) + ')', 0, found, entries);
        for (int i = 0; i < found.size(); i++) {
            GroupInfo groupInfo = found.get(i);
            if (groupName.equalsIgnoreCase(groupInfo.getName())) {
                try {
                    Group group = new Group(groupInfo);
                    group.setBrief(brief);
                    if (!Boolean.TRUE.equals(brief)) {
                        group.setUserInfoArrayList(members(entries.get(groupInfo.getName())));
                    }
                    return group;
                } catch (InvalidParameterException e) {
                    throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
                }
            }
        }
        return null;
    }

    public void checkGroupExistence(String groupName) throws LocalizedGroupException {
        if (get_group(groupName, Boolean.TRUE) == null) {
            throw new LocalizedGroupException(22005, new L10nUserManagement("ERROR_22005_InvalidGroupName_P1", groupName));
        }
    }

    /**
     * The groups whose member attribute holds the user: its DN (ldapDn, or looked up by the login
     * name) or its login name.
     */
    public GroupInfoArrayList where_amI(String loginName, String ldapDn) throws LocalizedGroupException {
        String dn = ldapDn;
        if (dn == null) {
            LoginName login = new LoginName(loginName, domainDelimiter);
            DirContext ctx = open(login.getDomain());
            try {
                dn = getDistinguishedName(login, ctx);
            } catch (LocalizedAccountException e) {
                throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
            } finally {
                close(ctx);
            }
        }
        String member = attribute("member");
        String filter = "(" + member + '=' + escape(loginName) + ')';
        if (dn != null) {
            filter = "(|" + filter + '(' + member + '=' + escape(dn) + "))";
        }
        GroupInfoArrayList result = new GroupInfoArrayList();
        search(filter, 0, result, null);
        return result;
    }

    /**
     * The user of the directory with that login name, null when there is none or the directory
     * fails.
     */
    public UserInfo getUserInfo(String loginName) {
        try {
            UserAccount account = getUserAccount(loginName);
            if (account == null) {
                return null;
            }
            return new UserInfo(account.getLoginName(), account.getFullName(), account.getDescription(), account.getEmail());
        } catch (Exception e) {
            log.debug("getUserInfo(" + loginName + ')', e);
            return null;
        }
    }

    /**
     * The members of the group that match the account qualifiers of the request (login name or
     * full name, exact or with '%' wildcards, case), sorted and paged (listHead 1, maxRows 10 by
     * default).
     */
    public UserList find_user(Find_user find_user) throws LocalizedGroupException {
        Group group = get_group(find_user.getGroupName(), Boolean.FALSE);
        if (group == null) {
            throw new LocalizedGroupException(22005, new L10nUserManagement("ERROR_22005_InvalidGroupName_P1", find_user.getGroupName()));
        }
        org.ixretia.uddi.account.struct.FindQualifierArrayList qualifiers = find_user.getFindQualifierArrayList();
        if (qualifiers == null) {
            qualifiers = new org.ixretia.uddi.account.struct.FindQualifierArrayList();
        }
        boolean byFullName = qualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.findByFullName);
        boolean exact = qualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.exactMatch);
        boolean caseInsensitive = qualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.caseInsensitiveMatch);
        String name = find_user.getName() == null ? "" : find_user.getName();
        String regex = exact ? Pattern.quote(name) : ".*" + Pattern.quote(name).replace("%", "\\E.*\\Q") + ".*";
        Pattern pattern = Pattern.compile(regex, caseInsensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);

        UserInfoArrayList matching = new UserInfoArrayList();
        UserInfoArrayList members = group.getUserInfoArrayList();
        for (int i = 0; members != null && i < members.size(); i++) {
            String value = byFullName ? members.get(i).getFullName() : members.get(i).getLoginName();
            if (value != null && pattern.matcher(value).matches()) {
                matching.add(members.get(i));
            }
        }
        UserInfo[] sorted = matching.toArray();
        Arrays.sort(sorted, new UserInfoComparator(!byFullName,
                !qualifiers.contains(org.ixretia.uddi.account.struct.FindQualifier.sortByNameDesc)));

        int listHead = find_user.getListHead() != null ? find_user.getListHead().intValue() : 1;
        int maxRows = find_user.getMaxRows() != null ? find_user.getMaxRows().intValue() : GroupConstants.DEFAULT_RESULT_SIZE;
        UserInfoArrayList page = new UserInfoArrayList();
        for (int i = listHead - 1; i >= 0 && i < sorted.length && page.size() < maxRows; i++) {
            page.add(sorted[i]);
        }
        ListDescription listDescription = new ListDescription();
        listDescription.setActualCount(sorted.length);
        listDescription.setIncludeCount(page.size());
        listDescription.setListHead(listHead);
        UserList userList = new UserList();
        userList.setListDescription(listDescription);
        userList.setUserInfoArrayList(page.isEmpty() ? null : page);
        return userList;
    }

    /** the LDAP attribute mapped to the group name (name, owner, member, description) */
    protected String attribute(String uddiName) {
        String attribute = groupPropertiesMapping.get(uddiName);
        return attribute != null ? attribute : uddiName;
    }

    /**
     * Searches the groups with the condition and the group filter, adds each found group (not
     * under a disabled search base) to result, and its attributes by name to entries when given.
     * Returns whether the directory had more than max groups (0: no limit).
     */
    protected boolean search(String condition, int max, GroupInfoArrayList result, Map<String, Attributes> entries) throws LocalizedGroupException {
        String filter = "(&" + condition + groupSearchFilter + ')';
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(groupSearchScope);
        constraints.setCountLimit(max == 0 ? 0 : max + 1);
        DirContext ctx = open(null);
        NamingEnumeration<SearchResult> results = null;
        try {
            Map<?, ?> searchBases = searchBases(ctx);
            results = ctx.search(groupSearchBase, filter, constraints);
            int count = 0;
            while (results.hasMore()) {
                SearchResult found = results.next();
                if (disabled(found.getNameInNamespace())) {
                    continue;
                }
                if (max != 0 && count == max) {
                    logWarning(new L10nUserManagement("ERROR_13000_ResultIsTruncated_P3", new Object[]{groupSearchBase, filter, Long.valueOf(max)}));
                    return true;
                }
                Attributes attributes = found.getAttributes();
                String name = value(attributes, "name");
                if (name == null) {
                    continue;
                }
                GroupInfo groupInfo = new GroupInfo(name, owner(value(attributes, "owner"), ctx, searchBases));
                groupInfo.setDescription(value(attributes, "description"));
                groupInfo.setExternal(Boolean.TRUE);
                result.add(groupInfo);
                if (entries != null) {
                    entries.put(name, attributes);
                }
                count++;
            }
            return false;
        } catch (SizeLimitExceededException e) {
            return true;
        } catch (NamingException e) {
            log.error("search " + filter + " under " + groupSearchBase, e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        } catch (InvalidParameterException e) {
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        } finally {
            try {
                if (results != null) {
                    results.close();
                }
            } catch (NamingException e) {
                log.debug("NamingException", e);
            }
            close(ctx);
        }
    }

    /** the members of a group entry, in the order of the directory */
    protected UserInfoArrayList members(Attributes attributes) throws LocalizedGroupException {
        UserInfoArrayList members = new UserInfoArrayList();
        Attribute member = attributes == null ? null : attributes.get(attribute("member"));
        if (member == null) {
            return members;
        }
        DirContext ctx = open(null);
        try {
            Map<?, ?> searchBases = searchBases(ctx);
            NamingEnumeration<?> values = member.getAll();
            while (values.hasMore()) {
                String value = String.valueOf(values.next());
                UserInfo userInfo = value.indexOf('=') == -1 ? getUserInfo(value) : userOfDn(value, ctx, searchBases);
                if (userInfo != null) {
                    members.add(userInfo);
                } else {
                    logWarning(new L10nUserManagement("ERROR_22006_InvalidUserName_P1", value));
                }
            }
            return members;
        } catch (NamingException e) {
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        } finally {
            close(ctx);
        }
    }

    /**
     * The user whose entry has that DN, null when there is none. With searchBases (the
     * single.ldap.multiple.searchbase scenario) the login name is named as the account backend names
     * it: with the domain of the search base that holds the entry and the delimiter in front.
     */
    protected UserInfo userOfDn(String dn, DirContext ctx, Map<?, ?> searchBases) throws LocalizedGroupException {
        try {
            String name = relative(dn, ctx);
            Attributes attributes = ctx.getAttributes(name);
            UserInfo userInfo = new UserInfo();
            if (userPropertiesMapping != null) {
                fillUserInfo(fetch(attributes, "(objectclass=*)", userPropertiesMapping, dn), userInfo);
            }
            if (userInfo.getLoginName() == null) {
                Attribute login = attributes.get(dirLoginName);
                if (login == null) {
                    return null;
                }
                userInfo.setLoginName(AccountHelper.realLoginName(String.valueOf(login.get())));
            }
            String domain = searchBases == null ? null : domainOf(name, searchBases);
            if (domain != null) {
                changeInfos(new UserInfoArrayList(new UserInfo[]{userInfo}), domain);
            }
            return userInfo;
        } catch (NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        }
    }

    /**
     * The search bases of the domains by name, as findSearchBase gives them, in the
     * single.ldap.multiple.searchbase scenario; null in the others, whose users have no domain there.
     */
    protected Map<?, ?> searchBases(DirContext ctx) throws LocalizedGroupException {
        try {
            return getScenarioType() == AccountConstants.TYPE_SCENARIO_SINGLE_LDAP_DOMAIN ? findSearchBase("%", ctx) : null;
        } catch (LocalizedAccountException e) {
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        }
    }

    /** the domain whose search base holds the entry of that relative DN, null when none does */
    protected String domainOf(String name, Map<?, ?> searchBases) {
        String lower = name.toLowerCase();
        for (Map.Entry<?, ?> searchBase : searchBases.entrySet()) {
            if (lower.endsWith(',' + String.valueOf(searchBase.getValue()).toLowerCase())) {
                return (String) searchBase.getKey();
            }
        }
        return null;
    }

    /** the DN made relative to the context, whose names JNDI takes relative to its own DN */
    protected String relative(String dn, DirContext ctx) throws NamingException {
        String base = ctx.getNameInNamespace();
        if (base.length() > 0 && dn.toLowerCase().endsWith(',' + base.toLowerCase())) {
            return dn.substring(0, dn.length() - base.length() - 1);
        }
        return dn;
    }

    /** an owner given as a DN becomes the login name of that user when there is one */
    protected String owner(String owner, DirContext ctx, Map<?, ?> searchBases) throws LocalizedGroupException {
        if (owner != null && owner.indexOf('=') != -1) {
            UserInfo userInfo = userOfDn(owner, ctx, searchBases);
            if (userInfo != null) {
                return userInfo.getLoginName();
            }
        }
        return owner;
    }

    /** the first value of the attribute mapped to the group name, null when it has none */
    protected String value(Attributes attributes, String uddiName) throws NamingException {
        Attribute attribute = attributes.get(attribute(uddiName));
        return attribute == null || attribute.size() == 0 ? null : String.valueOf(attribute.get());
    }

    protected boolean disabled(String dn) {
        String lower = dn.toLowerCase();
        for (String searchbase : groupDisableSearchbases) {
            if (lower.equals(searchbase) || lower.endsWith(',' + searchbase)) {
                return true;
            }
        }
        return false;
    }

    protected DirContext open(String domain) throws LocalizedGroupException {
        try {
            return getDirContext(dirEnv, domain);
        } catch (Exception e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToOpenConnection"), e);
            throw new LocalizedGroupException(22001, new L10nUserManagement("ERROR_22001"), e);
        }
    }

    protected void close(DirContext ctx) {
        try {
            ctx.close();
        } catch (NamingException e) {
            log.error(new L10nUserManagement("ERROR_13001_UnableToCloseConnection"), e);
        }
    }
}
