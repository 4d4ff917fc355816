/*
 * Keeps the settings of one configured account as plain values that setters write and the
 * UserAccount getters hand back. Strings start as null and flags as false. Each of the six object
 * limits is held boxed and passes through configured on every read, so a caller can tell an unset
 * limit from one that was set. Properties build up in an array: newProperty supplies an empty
 * PropertyBean to fill, and addProperty appends it.
 */
package com.hp.ixretia.um.config.beans.account;

import com.hp.ixretia.um.config.Configuration;
import com.hp.ixretia.um.config.beans.NotImplementedException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.config.UserAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuration bean of one user account (the default account of account_core, or a built-in user of
 * account_list). A limit that was never set is "not configured": its getter throws
 * NotImplementedException, which AccountConfiguration and AccountCoreApiImpl.fillAccount rely on.
 */
public class UserAccountBean implements UserAccount, Configuration {
    private String loginName = null;
    private String password = null;
    private String email = null;
    private String fullName = null;
    private String description = null;
    private String languageCode = null;
    private String businessName = null;
    private String phone = null;
    private String alternatePhone = null;
    private String address = null;
    private String city = null;
    private String country = null;
    private String zip = null;
    /**
     * Kept apart from expires: getExpiration returns this value whatever expires holds, and 0
     * before setExpiration runs.
     */
    private long expiration = 0;
    private boolean expires = false;
    private boolean external = false;
    private boolean blocked = false;
    /**
     * Boxed so that null can mean never set. A limit set to 0 is still configured: after
     * setBusinessesLimit(0), getBusinessesLimit returns 0 instead of throwing.
     */
    private Integer businessesLimit = null;
    private Integer servicesLimit = null;
    private Integer bindingsLimit = null;
    private Integer tmodelsLimit = null;
    private Integer assertionsLimit = null;
    private Integer subscriptionsLimit = null;
    /**
     * Stays null until setProperty or the first addProperty, so getProperty returns null rather
     * than an empty array for an account without properties.
     */
    private Property[] properties = null;

    public UserAccountBean() {
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public boolean getExpires() {
        return expires;
    }

    public void setExpires(boolean expires) {
        this.expires = expires;
    }

    public boolean getExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Every limit getter reads through configured, so a caller reading a limit before its setter
     * has run gets NotImplementedException, not a default value.
     */
    public int getBusinessesLimit() {
        return configured(businessesLimit, "getBusinessesLimit");
    }

    public void setBusinessesLimit(int businessesLimit) {
        // Boxing the int makes the field non-null, which is what marks the limit as configured. No
        // method sets it back to null, so once set it stays configured.
        this.businessesLimit = Integer.valueOf(businessesLimit);
    }

    public int getServicesLimit() {
        return configured(servicesLimit, "getServicesLimit");
    }

    public void setServicesLimit(int servicesLimit) {
        this.servicesLimit = Integer.valueOf(servicesLimit);
    }

    public int getBindingsLimit() {
        return configured(bindingsLimit, "getBindingsLimit");
    }

    public void setBindingsLimit(int bindingsLimit) {
        this.bindingsLimit = Integer.valueOf(bindingsLimit);
    }

    public int getTmodelsLimit() {
        return configured(tmodelsLimit, "getTmodelsLimit");
    }

    public void setTmodelsLimit(int tmodelsLimit) {
        this.tmodelsLimit = Integer.valueOf(tmodelsLimit);
    }

    public int getAssertionsLimit() {
        return configured(assertionsLimit, "getAssertionsLimit");
    }

    public void setAssertionsLimit(int assertionsLimit) {
        this.assertionsLimit = Integer.valueOf(assertionsLimit);
    }

    public int getSubscriptionsLimit() {
        return configured(subscriptionsLimit, "getSubscriptionsLimit");
    }

    public void setSubscriptionsLimit(int subscriptionsLimit) {
        this.subscriptionsLimit = Integer.valueOf(subscriptionsLimit);
    }

    /** returns the limit, or throws NotImplementedException when it was never set */
    private static int configured(Integer limit, String getter) {
        // The getter name fills the message parameter, so the exception names the unset limit:
        // reading an unset servicesLimit reports getServicesLimit.
        if (limit == null) {
            throw new NotImplementedException(new L10nUserManagement("NotImplementedException.MethodNotImplemented_RP1", getter));
        }
        return limit.intValue();
    }

    public Property[] getProperty() {
        return properties;
    }

    public void setProperty(Property[] property) {
        // Stores the caller's array reference as given, so later writes to that array show through
        // getProperty until addProperty replaces it.
        this.properties = property;
    }

    public void addProperty(Property property) {
        // Arrays.asList returns a fixed-size list that rejects add, so the elements are copied
        // into an ArrayList first; from null the list starts empty. With two properties held, the
        // call builds a new array of three, and names are not compared, so a repeated name is kept
        // twice.
        List<Property> list = (properties == null) ? new ArrayList<Property>() : new ArrayList<Property>(Arrays.asList(properties));
        list.add(property);
        // Replaces the field with a new array, so an array handed out earlier by getProperty, or
        // passed to setProperty, keeps its old length.
        properties = list.toArray(new Property[list.size()]);
    }

    public Property newProperty() {
        // The new PropertyBean is not attached to this account; it joins the properties only when
        // passed to addProperty.
        return new PropertyBean();
    }

    /**
     * Name/value property of a configured account.
     */
    public static class PropertyBean implements Property {

        /**
         * Both stay null until set. This class defines no equals by name, so the array keeps equal
         * names side by side.
         */
        private String propertyName = null;
        private String propertyValue = null;

        public PropertyBean() {
        }

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        public String getPropertyValue() {
            return propertyValue;
        }

        public void setPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }
    }
}
