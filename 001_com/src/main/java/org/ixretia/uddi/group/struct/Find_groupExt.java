/*
 * Adds to the group search structure a flag for case-sensitive group name matching, which stays
 * true unless setCaseSensitiveGroupName turns it off.
 */
package org.ixretia.uddi.group.struct;

import org.ixretia.uddi.InvalidParameterException;

/**
 * Structure for querying groups, with optional case-insensitive group name matching.
 */
public class Find_groupExt extends Find_group {
	
	 /**
	  * Package-private, so classes in this package can change it without the setter; none of the
	  * three constructors touch it, so it starts true.
	  */
	 boolean caseSensitiveGroupName = true;
	 
	public Find_groupExt() {
		
	}
	
	public Find_groupExt(String name, String authInfo, FindQualifierArrayList findQualifierArrayList, Integer maxRows, Integer listHead) throws InvalidParameterException {
		super(name, authInfo, findQualifierArrayList, maxRows, listHead);
	}

	public Find_groupExt(String name) throws InvalidParameterException {
		super(name);
	}

	public boolean isCaseSensitiveGroupName() {
		return caseSensitiveGroupName;
	}

	public void setCaseSensitiveGroupName(boolean caseSensitiveGroupName) {
		this.caseSensitiveGroupName = caseSensitiveGroupName;
	}	
}
