package com.ixretia.uddi.group.ei;

import com.hp.ixretia.annotation.NotNull;

import org.ixretia.uddi.group.struct.Group;

/**
 * Callback interface for scanning groups to be imported.
 *
 */
public interface GroupCallback {

    /**
     * Handle group.
     * If the return value is <code>false</code>, the group is not imported
     * and the remaining callbacks are not called for it.
     *
     * @param group group to handle, not <code>null</code>.
     * @return <code>true</code> if the group should be imported,
     *         <code>false</code> otherwise.
     */
    boolean onGroup(@NotNull Group group);
}
