/*
 * Ties the generic backend settings to account-specific configuration property names. Each
 * override only delegates to BackendBean and adds the annotation naming its
 * shared.um.account.backend property. As a result, the type, class name and multi-backend switch
 * of the account backend can be set from configuration.
 */
package com.hp.ixretia.um.config.beans.account;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.um.config.beans.BackendBean;

/**
 * Spring bean representing a management of protocol backends
 *
 * @see com.ixretia.uddi.account.config.Account.Backend
 * 
 */
public class AccountBackendBean extends BackendBean {

    @Override
    @ConfigurationPropertyNameAware("shared.um.account.backend.type")
    public void setType(String type) {
        super.setType(type);
    }

    @Override
    @ConfigurationPropertyNameAware("shared.um.account.backend.className")
    public void setClassName(String className) {
        super.setClassName(className);
    }

    @Override
    @ConfigurationPropertyNameAware("shared.um.account.backend.enableMoreBackends")
    public void setEnableMoreBackends(boolean enableMoreBackends) {
        super.setEnableMoreBackends(enableMoreBackends);
    }
}
