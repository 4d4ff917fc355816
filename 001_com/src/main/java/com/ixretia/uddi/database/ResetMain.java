/*
 * Command-line reset tool that, in one transaction callback, deletes every passwd row except the
 * configured default administrator's and every group except the administrators group and three
 * system groups. Spring supplies the data source, transaction manager and admin name through
 * setters, and its setApplicationContext callback publishes the bean in a static field that main
 * reads. main starts Spring, exits if that field was never set, and shuts Spring down on every
 * path.
 */
package com.ixretia.uddi.database;

import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.ei.ImportMain;

import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class ResetMain implements ApplicationContextAware {
    /**
     * Stays null if no context delivered this bean, which main reports as incorrect
     * initialization.
     */
    private static ResetMain instanceRef;

    private DataSource dataSource;
    private PlatformTransactionManager transactionManager;

    private static final String DEFAULT_ADMIN_GROUP_NAME = "hpsoa#administrators";
    private String defaultAdminName;

    public void setDataSource(DataSource datasource) {
        this.dataSource = datasource;
    }

    public void setDefaultAdminName(String defaultAdminName) {
        this.defaultAdminName = defaultAdminName;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * The context itself is not kept; the callback only publishes this configured instance to the
     * static main method.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        instanceRef = this;
    }


    public static void main(String[] args) throws Exception {
        ImportMain.initSpring();
        try {
            // Spring is destroyed before exiting because System.exit would skip the finally block.
            if (instanceRef == null) {
                ImportMain.destroySpring();
                System.err.println(new L10nUserManagement("RESET_TOOL_INCORRECT_INITIALIZATION").getString());
                System.exit(-1);
            }
            // Both deletes run in one callback, so if this transaction manager governs the same
            // data source, a failing second delete also undoes the first.
            TransactionTemplate tt = new TransactionTemplate(instanceRef.transactionManager);
            tt.setReadOnly(false);
            tt.execute(new TransactionCallback() {
                public Object doInTransaction(TransactionStatus transactionStatus) {
                    NamedParameterJdbcTemplate jdbcTemplate = new NamedParameterJdbcTemplate(instanceRef.dataSource);
                    // Keeps only the row whose loginName equals the admin name; with admin
                    // "admin", "admin" stays and "bob" goes. Under SQL null rules a null admin
                    // name makes the condition never true, so nothing is deleted.
                    jdbcTemplate.update("delete from passwd where not loginName = :loginName",
                        Collections.singletonMap("loginName", instanceRef.defaultAdminName));
                    // The statement has no placeholders, so null is passed as the parameters, cast
                    // to Map to pick the map-taking overload.
                    jdbcTemplate.update(
                        "delete from groups where not "
                        + "(groupName = '" + DEFAULT_ADMIN_GROUP_NAME + "' or "
                        + "groupName = 'system#everyone' or "
                        + "groupName = 'system#registered' or "
                        + "groupName = 'system#intranet')",
                        (Map) null);


                    // main ignores this value; execute only hands it back.
                    return transactionStatus;
                }
            });
        }
        finally {
            ImportMain.destroySpring();
        }

    }
}
