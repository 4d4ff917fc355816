package com.ixretia.uddi.account.util;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.AccountConfiguration;
import com.ixretia.uddi.account.config.Directory;
import com.ixretia.uddi.account.config.DirectoryConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.garnetor.util.Base64;

/**
 * General helper that can be used across Account Manager (internal ul) and
 * related packages
 */

public class AccountHelper {

    private static final Log log = LogFactory.getLog(AccountHelper.class);
    private static final Object md5Sync = new Object();
    private static MessageDigest messageDigest;
    static {
    	try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			log.error(new L10nUserManagement("ERROR_13000_InvalidInitializationOfMD5"), e);
			throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13000_InvalidInitializationOfMD5"), e);
		}
    }
    
    
    private AccountHelper() {
    }



    /**
     * Generates md5 digest for given string. The return value is converted to Base64 and returned as String  
     *
     * @param text String to compute digest for
     * @return String       The password in Base64 coding
     * @throws UnsupportedEncodingException 
     */
    public static String toMD5(String text) throws UnsupportedEncodingException {
    	
    	String base64;
        synchronized (md5Sync) {
            messageDigest.reset();

			messageDigest.update(text.getBytes("UTF-8"));

        	byte[] digested = messageDigest.digest();

            base64 = new String(Base64.encode(digested), "US-ASCII");            
        }
        return base64;

    }

    
    ///////////////////////
    // Translations
    ///////////////////////
	
	//user
	
	/**
	 * return layout of loginName
	 */
	public static String realLoginName(String loginName) {
		return AccountConfiguration.isCaseInsensitiveLoginName()?loginName.toLowerCase():loginName;
	}
	
	/**
	 * returns list of loginNames in real loginName format
	 */
	public static List<String> realLoginNames(List<String> loginNames) {
		List<String> results = new ArrayList<>();
		boolean caseInsensitive = AccountConfiguration.isCaseInsensitiveLoginName();
		for(String loginName:loginNames) {
			results.add(caseInsensitive?loginName.toLowerCase():loginName);
		}
		return results;
	}
	
	public static boolean equalLoginName(String loginName1, String loginName2) {
		boolean caseInsensitive = AccountConfiguration.isCaseInsensitiveLoginName();
		
		return caseInsensitive?loginName1.equalsIgnoreCase(loginName2):loginName1.equals(loginName2);
	}	
	
	/**
	 *  LDAP mapping may override automatic updating of properties
	 *  checks whether given logical namePath is editable in UI
	 */	
	public static boolean isLdapAccountPropertyEditable(String propertyName) {
		if(!(AccountConstants.LDAP_BACKEND.equals(AccountConfiguration.getBackendType()))) return true;
		
		ConfigManager configManager = ConfigManager.getInstance();
		DirectoryConfig directoryConfig = (DirectoryConfig)configManager.getConfiguration("directory");
		if(directoryConfig == null) return true;
		Directory directory = directoryConfig.getDirectory();
		if(directory == null) return true;
		Directory.User user = directory.getUser();
		if(user == null) return true;
		Directory.PropertiesMapping propertiesMapping = user.getPropertiesMapping();
		if(propertiesMapping == null) return true;
		Directory.PropertiesMapping.Property[] properties = propertiesMapping.getProperty();
		if(properties == null) return true;
		for(Directory.PropertiesMapping.Property property:properties) {
			String uddiName  = property.getUddiName();
			if(log.isDebugEnabled()) {
				log.debug("uddiName = "+uddiName+", ldapName = "+property.getDirectoryName());
			}
			if(propertyName.equals(uddiName)) {
				return false;
			}
		}
		return true;
	}
}
