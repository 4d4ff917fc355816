/*
 * Loads the group_core configuration into static fields when the class loads and on each reload
 * call, validating it on the way. reload walks GroupConfig to its Group node, fills the backend
 * settings, builds a default Group struct around a copied GroupInfo, then reads the result size
 * and warning flag. Any exception is rethrown as one localized runtime error. The static getters
 * return the last values stored, and fields set before a failing step keep their new values.
 */
package com.ixretia.uddi.group.config;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.InvalidParameterException;

public class GroupConfiguration {

    private static final Log log = LogFactory.getLog(GroupConfiguration.class);

    public static final String CONFIG_NAME = "group_core";

    private static Integer defaultResultSize = null;
    private static boolean suppressWarnings = false;
    private static String backendType = null;
    private static String externalBackendClassName = null;
    private static boolean enableMoreBackends = false;
    
    private static org.ixretia.uddi.group.struct.Group defaultGroup = null;
    private static org.ixretia.uddi.group.struct.GroupInfo defaultGroupInfo = null;

    static {
        reload();
    }

    public static void reload() {
        try {
            GroupConfig config = (GroupConfig)ConfigManager.getInstance().getConfiguration(CONFIG_NAME);
            // A null config object fails here with NullPointerException, which the outer catch
            // turns into the initialization error.
            Group group = config.getGroup();

            if (group == null) {
                throw new LocalizedGroupException(22002,
                        new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1", "group"));
            }
            initBackend(group.getBackend());
            initDefaultGroup(group.getDefaultGroup());
            // Read after the backend and default group, so a rejected backend or default group
            // leaves the previous result size in place.
            defaultResultSize = group.getDefaultResultSize();
            try {
                // Any exception from getSuppressWarnings falls back to false rather than failing
                // the whole reload.
                suppressWarnings = group.getSuppressWarnings();
            } catch (Exception e) {
                suppressWarnings = false;
            }

        } catch (Exception e) {
            // Turns every failure, including the validation errors thrown below, into one
            // localized runtime error with the original as cause.
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22000_InvalidInitialization"), e);
        }

    }

    /**
     * Accepts exactly database, ldap and external, compared case-sensitively, so "LDAP" or "file"
     * is rejected and a null type gets its own error. A null backend node fails with the "backend"
     * error.
     */
    private static void initBackend(Group.Backend backend) throws LocalizedGroupException {
        if (backend != null) {
            backendType = backend.getType();
            if (getBackendType() != null ) {
                if (!"database".equals(getBackendType()) &&
                !"ldap".equals(getBackendType()) &&
                !"external".equals(getBackendType())) {
                    throw new LocalizedGroupException(22002,
                                new L10nUserManagement("ERROR_22002_NotAllowedBackendConfiguration_P1", getBackendType()));
                }
            } else {
                throw new LocalizedGroupException(22002,
                                new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1", "type"));
            }
            // Read for every accepted type, not only external.
            enableMoreBackends = backend.getEnableMoreBackends();
            // Reset before the type check, so a reload switching from external to ldap leaves the
            // class name empty.
            externalBackendClassName = "";
            if ("external".equals(getBackendType())) {
                externalBackendClassName = backend.getClassName();
            }
        } else {
            throw new LocalizedGroupException(22002,
                            new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1", "backend"));
        }
    }

    /**
     * Builds a fresh Group struct on each reload and gives it the GroupInfo that
     * initDefaultGroupInfo built in this same reload. A setGroupInfo rejection with
     * InvalidParameterException is logged and reported as error 22001; a missing defaultGroup node
     * is error 22002.
     */
    private static void initDefaultGroup(Group.DefaultGroup defaultGroup) throws LocalizedGroupException {
        if (defaultGroup != null) {
            GroupConfiguration.defaultGroup = new org.ixretia.uddi.group.struct.Group();
            initDefaultGroupInfo(defaultGroup.getGroupInfo());
            try {
                getDefaultGroup().setGroupInfo(getDefaultGroupInfo());
            } catch (InvalidParameterException e) {
                log.error(new L10nUserManagement("ERROR_22002_InvalidConfigurationDefaultGroup"));
                throw new LocalizedGroupException(22001,
                        new L10nUserManagement("ERROR_22001"));
            }
        } else {
            throw new LocalizedGroupException(22002,
                            new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1", "defaultGroup"));
        }
    }

    /**
     * Copies name, owner, description and the private and external flags from the config node into
     * a new struct GroupInfo. A setter rejecting a value is logged and reported as 22001, and a
     * missing groupInfo node as 22002.
     */
    private static void initDefaultGroupInfo(GroupInfo defaultGroupInfo) throws LocalizedGroupException {
        if (defaultGroupInfo != null) {
            GroupConfiguration.defaultGroupInfo = new org.ixretia.uddi.group.struct.GroupInfo();

            try {
                getDefaultGroupInfo().setName(defaultGroupInfo.getName());
                getDefaultGroupInfo().setOwner(defaultGroupInfo.getOwner());
                getDefaultGroupInfo().setDescription(defaultGroupInfo.getDescription());
                getDefaultGroupInfo().setPrivateGroup(defaultGroupInfo.getPrivateGroup());
                getDefaultGroupInfo().setExternal(defaultGroupInfo.getExternal());
            } catch (InvalidParameterException e) {
                log.error(new L10nUserManagement("ERROR_22002_InvalidConfigurationDefaultGroup"));
                throw new LocalizedGroupException(22001,
                        new L10nUserManagement("ERROR_22001"));
            }
        } else {
            throw new LocalizedGroupException(22002,
                            new L10nUserManagement("ERROR_22002_InvalidConfiguration_P1", "groupInfo"));
        }
    }

    public static String getBackendType() {
        return backendType;
    }

    public static org.ixretia.uddi.group.struct.Group getDefaultGroup() {
        return defaultGroup;
    }

    public static org.ixretia.uddi.group.struct.GroupInfo getDefaultGroupInfo() {
        return defaultGroupInfo;
    }

    public static Integer getDefaultResultSize() {
        return defaultResultSize;
    }

    /**
     * Set only from a backend entry whose type passed the check.
     */
    public static boolean isEnableMoreBackends() {
        return enableMoreBackends;
    }

    /**
     * Empty string unless the type is external, in which case it is the configured class name
     * exactly as given.
     */
    public static String getExternalBackendClassName() {
        return externalBackendClassName;
    }
    
    public static boolean getSuppressWarnings() {
        return suppressWarnings;
    }
}
