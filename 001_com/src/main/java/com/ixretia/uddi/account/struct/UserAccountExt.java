package com.ixretia.uddi.account.struct;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.account.struct.UserAccount;

/**
 * Extension of UserAccount by enableCode parameter.
 * 
 */
public class UserAccountExt extends UserAccount {

    /**
     * The enable code for confirmation e-mail
     */
    private String enableCode = null;
    private String ldapDn = null;
    
    
    /**
	 * set when the account duplicates an existing one
	 */
    private boolean duplicatedAccount = false;

    /**
     * Default constructor
     */
    public UserAccountExt() {
    }

    public UserAccountExt(UserAccount userAccount) throws InvalidParameterException {
        super();

        this.setAddress(userAccount.getAddress());
        this.setAlternatePhone(userAccount.getAlternatePhone());
        this.setAssertionsLimit(userAccount.getAssertionsLimit());
        this.setBindingsLimit(userAccount.getBindingsLimit());
        this.setBlocked(userAccount.getBlocked());
        this.setBusinessName(userAccount.getBusinessName());
        this.setCity(userAccount.getCity());
        this.setCountry(userAccount.getCountry());
        this.setDescription(userAccount.getDescription());
        this.setEmail(userAccount.getEmail());
        this.setBusinessesLimit(userAccount.getBusinessesLimit());
        this.setExpiration(userAccount.getExpiration());
        this.setExpires(userAccount.getExpires());
        this.setExternal(userAccount.getExternal());
        this.setFullName(userAccount.getFullName());
        this.setLanguageCode(userAccount.getLanguageCode());
        this.setLoginName(userAccount.getLoginName());
        this.setPassword(userAccount.getPassword());
        this.setPhone(userAccount.getPhone());
        if (userAccount.getPropertyArrayList() != null) {
            this.setPropertyArrayList(userAccount.getPropertyArrayList());
        }
        this.setServicesLimit(userAccount.getServicesLimit());
        this.setStateProvince(userAccount.getStateProvince());
        this.setSubscriptionsLimit(userAccount.getSubscriptionsLimit());
        this.setTModelsLimit(userAccount.getTModelsLimit());
        this.setZip(userAccount.getZip());
        this.setLastLoginTime(userAccount.getLastLoginTime());
    }

    /**
     * Method for getting the enable code for confirmation email
     * 
     * @return String
     */
    public String getEnableCode() {
        return this.enableCode;
    }

    /**
     * Method for setting the enable code for confirmation email
     * 
     * @param enableCode
     *            The code
     */
    public void setEnableCode(String enableCode) {
        this.enableCode = enableCode;
    }
    

	/**
	 * It is allowed to send null value .. it is like update without that information
	 * 
	 *  @see com.ixretia.uddi.account.struct.UserAccount#setEmail(java.lang.String)
	 * 
	 */
	public void setEmail(String email) throws InvalidParameterException {
		if(email != null) {
			if (email.length() < 1) {
	           throw new InvalidParameterException(
	               InvalidParameterErrorCodes.E_NAME_TOO_SHORT,
	               ResourceBundle.getString("EXC_ValueTooShort_P1", new Object[] { "1" }));
	       }
	       if (email.length() > 255) {
	           throw new InvalidParameterException(
	               InvalidParameterErrorCodes.E_NAME_TOO_LONG,
	               ResourceBundle.getString("EXC_ValueTooLong_P1", new Object[] { "255" }));
	       }
		}
		this.email = email;
	}
	
	/**
	 * clones this object
	 */
	public Object clone() throws CloneNotSupportedException {
	    return super.clone();
	}

	/**
	 * @param ldapDn The ldapDn to set.
	 */
	public void setLdapDn(String ldapDn) {
		this.ldapDn = ldapDn;
	}

	/**
	 * @return Returns the ldapDn.
	 */
	public String getLdapDn() {
		return ldapDn;
	}

	public void setDuplicatedAccount(boolean duplicatedAccount) {
		this.duplicatedAccount = duplicatedAccount;
	}

	public boolean isDuplicatedAccount() {
		return duplicatedAccount;
	}

}
