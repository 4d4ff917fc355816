/*
 * Orders GroupInfo objects by name, ascending or descending as chosen when the comparator is
 * built.
 */
package com.ixretia.uddi.group.util;

import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.util.Comparator;

import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.ixretia.uddi.group.struct.GroupInfo;

public class GroupInfoComparator implements Comparator {

    private boolean asc = true;

    public GroupInfoComparator(boolean asc) {
        this.asc = asc;
    }

    public int compare(Object o1, Object o2) {
        if (o1 instanceof GroupInfo && o2 instanceof GroupInfo) {
            String name1 = ((GroupInfo) o1).getName();
            String name2 = ((GroupInfo) o2).getName();
            // Descending order swaps the operands rather than negating the result. A null name on
            // the left-hand side throws NullPointerException, and a non-GroupInfo argument throws
            // a localized exception.
            if (asc) return name1.compareTo(name2);
            else return name2.compareTo(name1);
        } else
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_22003_CannotCompareObjects"));
    }
}
