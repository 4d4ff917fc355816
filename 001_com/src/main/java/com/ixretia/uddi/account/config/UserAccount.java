package com.ixretia.uddi.account.config;

/**
 * Configuration bean for one account. AccountConfiguration copies its fields into the runtime
 * default account and uses its six limits as global defaults.
 */
public interface UserAccount
{
    String getLoginName();

    void setLoginName(String loginName);
    
    String getPassword();

    void setPassword(String password);
    
    String getEmail();

    void setEmail(String email);

    String getFullName();

    void setFullName(String fullName);
    
    String getDescription();

    void setDescription(String description);
    
    String getLanguageCode();

    void setLanguageCode(String languageCode);

    String getBusinessName();

    void setBusinessName(String businessName);

    String getPhone();

    void setPhone(String phone);

    String getAlternatePhone();

    void setAlternatePhone(String alternatePhone);

    String getAddress();

    void setAddress(String address);

    String getCity();

    void setCity(String city);

    String getCountry();

    void setCountry(String country);

    String getZip();

    void setZip(String zip);

    /**
     * Converted with new Date(long), so the value counts milliseconds since the epoch; 0 means
     * 1970-01-01T00:00Z.
     */
    long getExpiration();

    void setExpiration(long expiration);

    boolean getExpires();

    void setExpires(boolean expires);

    boolean getExternal();

    void setExternal(boolean external);

    boolean getBlocked();

    void setBlocked(boolean blocked);

    /**
     * AccountConfiguration treats a NotImplementedException from these limit getters as "not
     * configured" and stops copying the remaining limits.
     */
    int getBusinessesLimit();

    void setBusinessesLimit(int businessesLimit);

    int getServicesLimit();

    void setServicesLimit(int servicesLimit);

    int getBindingsLimit();

    void setBindingsLimit(int bindingsLimit);

    int getTmodelsLimit();

    void setTmodelsLimit(int tmodelsLimit);

    int getAssertionsLimit();

    void setAssertionsLimit(int assertionsLimit);

    int getSubscriptionsLimit();

    void setSubscriptionsLimit(int subscriptionsLimit);

    /**
     * Name/value entries, distinct from the Directory property types.
     */
    Property[] getProperty();

    void setProperty(Property[] property);
    
    void addProperty(Property property);
    
    Property newProperty();

    /**
     * Represents a generic  property.
     */
    public interface Property
    {
        /**
         * Returns name of the property.
         *
         * @return  name of the property. 
         */    	
        String getPropertyName();

        /**
         * Sets a name of the property.
         * @param propertyName name of the property
         */
        void setPropertyName(String propertyName);

        /**
         * Returns a value of the property.
         *
         * @return  value of the property.
         */
        String getPropertyValue();

        /**
         * Sets a value of the property.
         * @param propertyValue value of the property.
         */
        void setPropertyValue(String propertyValue);
    }
}
