/*
 * Holds one user account as a mutable bean: string fields checked by their setters through
 * Lengths, limit, flag and date fields stored without checks, and an optional property list.
 * Callers fill it through the setters or addProperty, then call normalize to drop an empty
 * property list and check to enforce the login name and check each property. clone copies the
 * mutable dates and the property list so a copy can be changed alone. equals compares every field,
 * while hashCode mixes in only the login name and the email.
 */
package org.ixretia.uddi.account.struct;

import java.io.Serializable;
import java.util.Date;

import org.ixretia.uddi.InvalidParameterErrorCodes;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.ResourceBundle;
import org.ixretia.uddi.client.base.UDDIObject;

/**
 * User account: login name, password (stored as the Base64 form of its MD5 digest), contact data,
 * the publishing limits, the flags blocked/expires/external, the expiration and last login time, and
 * a list of name/value properties. Written as the elements of http://ixretia.com/uddi/account/5.0 by
 * UserAccountSerializer.
 */
public class UserAccount extends UDDIObject implements Cloneable, Serializable {

    /** Required, 1 to 255 characters. */
    protected String loginName;

    /** Optional, up to 255 characters. */
    protected String password;

    /** Required, 1 to 255 characters. */
    protected String email;

    /** Optional, up to 255 characters. */
    protected String fullName;

    /** Optional, up to 255 characters. */
    protected String description;

    /** Optional, up to 255 characters. */
    protected String languageCode;

    /** Optional, up to 255 characters. */
    protected String businessName;

    /** Optional, up to 255 characters. */
    protected String phone;

    /** Optional, up to 255 characters. */
    protected String alternatePhone;

    /** Optional, up to 255 characters. */
    protected String address;

    /** Optional, up to 255 characters. */
    protected String city;

    /** Optional, up to 255 characters. */
    protected String stateProvince;

    /** Optional, up to 255 characters. */
    protected String country;

    /** Optional, up to 255 characters. */
    protected String zip;

    /**
     * Publishing limits: their setters store any Integer, null included, with no range check, so a
     * negative value is kept as given.
     */
    protected Integer businessesLimit;

    protected Integer servicesLimit;

    protected Integer bindingsLimit;

    protected Integer tModelsLimit;

    protected Integer assertionsLimit;

    protected Integer subscriptionsLimit;

    /**
     * These flags have three states: null is distinct from FALSE in equals, and only null lets
     * normalize treat the flag as absent.
     */
    protected Boolean blocked;

    protected Boolean expires;

    protected Boolean external;

    /**
     * Dates are mutable, so clone gives the copy its own Date instances; the getters and setters
     * share the caller's instance, so changing a returned Date changes this account.
     */
    protected Date expiration;

    protected Date lastLoginTime;

    /**
     * Null until set or until addProperty first runs; normalize resets it to null when it holds no
     * non-null items.
     */
    protected PropertyArrayList propertyArrayList;

    /**
     * Leaves every field null, so a fresh account normalizes to empty and fails check until a
     * login name is set.
     */
    public UserAccount() {
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * The check runs before the assignment, so when it throws the previous login name stays; the
     * field name passed matches the one check reports for a null login name.
     */
    public void setLoginName(String loginName) throws InvalidParameterException {
        Lengths.required(loginName, "UserAccount.loginName");
        this.loginName = loginName;
    }

    /**
     * Returned exactly as stored: setPassword does no hashing, so the digest form the class
     * comment describes is whatever the caller supplied.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Null skips the length check and clears the password; a non-null value is checked first, so
     * if the check throws the old value stays in place.
     */
    public void setPassword(String password) throws InvalidParameterException {
        if (password != null) {
            Lengths.check(password, 0);
        }
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) throws InvalidParameterException {
        Lengths.required(email, "UserAccount.email");
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Like each optional string setter after it, this passes null straight through and checks only
     * a non-null value before storing it.
     */
    public void setFullName(String fullName) throws InvalidParameterException {
        if (fullName != null) {
            Lengths.check(fullName, 0);
        }
        this.fullName = fullName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) throws InvalidParameterException {
        if (description != null) {
            Lengths.check(description, 0);
        }
        this.description = description;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) throws InvalidParameterException {
        if (languageCode != null) {
            Lengths.check(languageCode, 0);
        }
        this.languageCode = languageCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) throws InvalidParameterException {
        if (businessName != null) {
            Lengths.check(businessName, 0);
        }
        this.businessName = businessName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) throws InvalidParameterException {
        if (phone != null) {
            Lengths.check(phone, 0);
        }
        this.phone = phone;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) throws InvalidParameterException {
        if (alternatePhone != null) {
            Lengths.check(alternatePhone, 0);
        }
        this.alternatePhone = alternatePhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) throws InvalidParameterException {
        if (address != null) {
            Lengths.check(address, 0);
        }
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) throws InvalidParameterException {
        if (city != null) {
            Lengths.check(city, 0);
        }
        this.city = city;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) throws InvalidParameterException {
        if (stateProvince != null) {
            Lengths.check(stateProvince, 0);
        }
        this.stateProvince = stateProvince;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) throws InvalidParameterException {
        if (country != null) {
            Lengths.check(country, 0);
        }
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) throws InvalidParameterException {
        if (zip != null) {
            Lengths.check(zip, 0);
        }
        this.zip = zip;
    }

    public Integer getBusinessesLimit() {
        return businessesLimit;
    }

    /**
     * No validation: any Integer, null included, is stored; the same holds for the other limit,
     * flag and date setters below.
     */
    public void setBusinessesLimit(Integer businessesLimit) {
        this.businessesLimit = businessesLimit;
    }

    public Integer getServicesLimit() {
        return servicesLimit;
    }

    public void setServicesLimit(Integer servicesLimit) {
        this.servicesLimit = servicesLimit;
    }

    public Integer getBindingsLimit() {
        return bindingsLimit;
    }

    public void setBindingsLimit(Integer bindingsLimit) {
        this.bindingsLimit = bindingsLimit;
    }

    public Integer getTModelsLimit() {
        return tModelsLimit;
    }

    public void setTModelsLimit(Integer tModelsLimit) {
        this.tModelsLimit = tModelsLimit;
    }

    public Integer getAssertionsLimit() {
        return assertionsLimit;
    }

    public void setAssertionsLimit(Integer assertionsLimit) {
        this.assertionsLimit = assertionsLimit;
    }

    public Integer getSubscriptionsLimit() {
        return subscriptionsLimit;
    }

    public void setSubscriptionsLimit(Integer subscriptionsLimit) {
        this.subscriptionsLimit = subscriptionsLimit;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getExpires() {
        return expires;
    }

    public void setExpires(Boolean expires) {
        this.expires = expires;
    }

    public Boolean getExternal() {
        return external;
    }

    public void setExternal(Boolean external) {
        this.external = external;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Returns the live list, so adding to it changes this account.
     */
    public PropertyArrayList getPropertyArrayList() {
        return propertyArrayList;
    }

    public void setPropertyArrayList(PropertyArrayList propertyArrayList) throws InvalidParameterException {
        this.propertyArrayList = propertyArrayList;
    }

    /** appends a property, creating the list when there is none */
    public void addProperty(Property property) {
        // Lazy creation keeps the field null for accounts without properties; an account with no
        // list and one with an empty list are unequal in equals until normalize drops the empty
        // one.
        if (propertyArrayList == null) {
            propertyArrayList = new PropertyArrayList();
        }
        // A null property is stored as given; normalize later removes it and check skips it.
        propertyArrayList.add(property);
    }

    /**
     * The login name is required. The email is required by setEmail and the deserializer only, as
     * subclasses accept an account without it.
     */
    public void check() throws InvalidParameterException {
        // The superclass check runs first, then the login name, then each non-null property
        // through UDDIObjectList.check; the first failure stops the rest.
        super.check();
        if (loginName == null) {
            throw new InvalidParameterException(InvalidParameterErrorCodes.E_MISSING_REQUIRED_ELEMENT,
                    ResourceBundle.getString("EXC_IsNull_P1", new Object[]{"UserAccount.loginName"}));
        }
        if (propertyArrayList != null) {
            propertyArrayList.check();
        }
    }

    /**
     * Drops an empty property list. Returns true when the account holds nothing at all.
     */
    public boolean normalize() {
        // The list is normalized first, so a list holding only nulls, for example [null, null],
        // becomes empty, is set to null here and no longer keeps the account from counting as
        // empty.
        if (propertyArrayList != null && propertyArrayList.normalize()) {
            propertyArrayList = null;
        }
        // Each of the 26 fields must be null; a blocked flag of FALSE or an empty-string zip still
        // makes the account non-empty.
        return loginName == null
                && password == null
                && email == null
                && fullName == null
                && description == null
                && languageCode == null
                && businessName == null
                && phone == null
                && alternatePhone == null
                && address == null
                && city == null
                && stateProvince == null
                && country == null
                && zip == null
                && businessesLimit == null
                && servicesLimit == null
                && bindingsLimit == null
                && tModelsLimit == null
                && assertionsLimit == null
                && subscriptionsLimit == null
                && blocked == null
                && expires == null
                && external == null
                && expiration == null
                && lastLoginTime == null
                && propertyArrayList == null;
    }

    /**
     * Strings, Integers and Booleans are immutable and stay shared with the source; only the two
     * Dates and the property list need copies.
     */
    public Object clone() throws CloneNotSupportedException {
        UserAccount theClone = (UserAccount) super.clone();
        if (expiration != null) {
            theClone.expiration = (Date) expiration.clone();
        }
        if (lastLoginTime != null) {
            theClone.lastLoginTime = (Date) lastLoginTime.clone();
        }
        if (propertyArrayList != null) {
            // UDDIObjectList.clone builds a new list and clones each non-null item, so the copy
            // and the source share no Property objects.
            theClone.propertyArrayList = (PropertyArrayList) propertyArrayList.clone();
        }
        return theClone;
    }

    /**
     * Compares all 26 fields null-safely; because it tests with instanceof, a subclass instance
     * compares equal when these fields match.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserAccount)) {
            return false;
        }
        UserAccount temp = (UserAccount) object;
        if (loginName != null ? !loginName.equals(temp.loginName) : temp.loginName != null) return false;
        if (password != null ? !password.equals(temp.password) : temp.password != null) return false;
        if (email != null ? !email.equals(temp.email) : temp.email != null) return false;
        if (fullName != null ? !fullName.equals(temp.fullName) : temp.fullName != null) return false;
        if (description != null ? !description.equals(temp.description) : temp.description != null) return false;
        if (languageCode != null ? !languageCode.equals(temp.languageCode) : temp.languageCode != null) return false;
        if (businessName != null ? !businessName.equals(temp.businessName) : temp.businessName != null) return false;
        if (phone != null ? !phone.equals(temp.phone) : temp.phone != null) return false;
        if (alternatePhone != null ? !alternatePhone.equals(temp.alternatePhone) : temp.alternatePhone != null) return false;
        if (address != null ? !address.equals(temp.address) : temp.address != null) return false;
        if (city != null ? !city.equals(temp.city) : temp.city != null) return false;
        if (stateProvince != null ? !stateProvince.equals(temp.stateProvince) : temp.stateProvince != null) return false;
        if (country != null ? !country.equals(temp.country) : temp.country != null) return false;
        if (zip != null ? !zip.equals(temp.zip) : temp.zip != null) return false;
        if (businessesLimit != null ? !businessesLimit.equals(temp.businessesLimit) : temp.businessesLimit != null) return false;
        if (servicesLimit != null ? !servicesLimit.equals(temp.servicesLimit) : temp.servicesLimit != null) return false;
        if (bindingsLimit != null ? !bindingsLimit.equals(temp.bindingsLimit) : temp.bindingsLimit != null) return false;
        if (tModelsLimit != null ? !tModelsLimit.equals(temp.tModelsLimit) : temp.tModelsLimit != null) return false;
        if (assertionsLimit != null ? !assertionsLimit.equals(temp.assertionsLimit) : temp.assertionsLimit != null) return false;
        if (subscriptionsLimit != null ? !subscriptionsLimit.equals(temp.subscriptionsLimit) : temp.subscriptionsLimit != null) return false;
        if (blocked != null ? !blocked.equals(temp.blocked) : temp.blocked != null) return false;
        if (expires != null ? !expires.equals(temp.expires) : temp.expires != null) return false;
        if (external != null ? !external.equals(temp.external) : temp.external != null) return false;
        // Date.equals compares the millisecond value, so cloned dates still match.
        if (expiration != null ? !expiration.equals(temp.expiration) : temp.expiration != null) return false;
        if (lastLoginTime != null ? !lastLoginTime.equals(temp.lastLoginTime) : temp.lastLoginTime != null) return false;
        // UDDIObjectList.equals also requires the same list class and the same items in the same
        // order.
        if (propertyArrayList != null ? !propertyArrayList.equals(temp.propertyArrayList) : temp.propertyArrayList != null) return false;
        return true;
    }

    /**
     * With super hash h, login hash l and a null email, the result is 29 * (29 * h + l) + 0;
     * accounts that differ only in other fields get the same hash, and equals still tells them
     * apart.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (loginName != null ? loginName.hashCode() : 0);
        result = 29 * result + (email != null ? email.hashCode() : 0);
        return result;
    }
}
