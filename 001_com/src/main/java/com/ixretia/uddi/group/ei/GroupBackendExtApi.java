package com.ixretia.uddi.group.ei;

import com.hp.ixretia.um.group.LocalizedGroupException;
import com.ixretia.uddi.group.GroupBackendApi;

import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.group.struct.Group;

/**
 * Extension of Group BackendApi for export/import-group-extension. 
 */
public interface GroupBackendExtApi extends GroupBackendApi {
    
    /**
     * Get all group names.
     * 
     * @return group names or empty.
     * @exception LocalizedGroupException in case
     * <ul>
     * <li>GENERAL_ERROR</li>
     * </ul>
     */
    StringArrayList getGroupNames() throws LocalizedGroupException;

    /**
     * Get Group by name.
     * 
     * @param name group name for search.
     * @return group structure or empty.
     * @exception LocalizedGroupException in case
     * <ul>
     * <li>GENERAL_ERROR</li>
     * </ul>
     */    
    Group getGroup(String name) throws LocalizedGroupException;
    
    /**
     * Save group.
     * 
     * @param group to save.
     * @exception LocalizedGroupException in case
     * <ul>
     * <li>GENERAL_ERROR</li>
     * </ul>
     */    
    void saveGroup(Group group) throws LocalizedGroupException;
}
