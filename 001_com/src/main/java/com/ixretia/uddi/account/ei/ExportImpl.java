/*
 * Writes all user accounts as one XML document under a single userAccounts root in the export
 * namespace. The constructor fetches the backend and transaction manager from the shared
 * ApiManager. All three public entry points lead to exportDataInternal, which lists login names,
 * loads each account's extended record and lets it serialize itself. exportData opens and ends its
 * own read-write transaction, while exportDataNonTransactional leaves the transaction to the
 * caller. Checked I/O, database and backend failures are logged and rethrown as an
 * AccountException with code 13001.
 */
package com.ixretia.uddi.account.ei;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.ei.struct.UserAccountExt;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.garnetor.xml.TokenWriter;
import org.ixretia.uddi.ClientException;
import org.ixretia.uddi.account.AccountException;
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.ixretia.uddi.ei.Export;

public class ExportImpl implements Export {

    private static Log log = LogFactory.getLog(ImportImpl.class);

    public static final String EXPORT_NAMESPACE = "http://ixretia.com/uddi/account/5.0/exportImport";
    public static final String USER_ACCOUNTS = "userAccounts";
    public static final String LICENSE = "license";

    private TransactionManager transactionManager = null;
    private AccountBackendExtApi backend = null;

    /**
     * A DatabaseCoreException from either lookup is logged and turned into an unchecked
     * RuntimeException, so no half-built exporter is returned.
     */
    public ExportImpl() {
        try {
            this.backend = (AccountBackendExtApi) ApiManager.getApiManager().getApiInstance(AccountBackendExtApi.class.getName());
            this.transactionManager = ApiManager.getApiManager().getDatabase().getTransactionManager();
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens no transaction, so the caller decides its scope; the original exception is only
     * logged, and callers see the localized 13001 message.
     */
    public void exportDataNonTransactional(Writer writer) throws ClientException {
        try {
            exportDataInternal(writer);
        } catch (IOException e) {
            log.error("IOException" , e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } catch (LocalizedAccountException e) {
            log.error("LocalizedAccountException", e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        }
    }

    /**
     * commited stays false whenever an exception is thrown, so the finally block rolls back; if
     * that rollback fails, its AccountException replaces the one already in flight.
     */
    public void exportData(Writer writer) throws ClientException {
        boolean commited = false;
        try {
            transactionManager.beginReadWrite();
            exportDataInternal(writer);
            transactionManager.commit();
            commited = true;
        } catch (SQLException e) {
            log.error("SQLException" , e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException" , e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } catch (LocalizedAccountException e) {
            log.error("LocalizedAccountException", e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } catch (IOException e) {
            log.error("IOException", e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } finally {
            if (!commited) {
                try {
                    transactionManager.rollback();
                } catch (DatabaseCoreException e) {
                    log.error("RdbmsCoreException" , e);
                    throw new AccountException(13001,
                        new L10nUserManagement("ERROR_13001").getString());
                }
            }
        }
    }

    /**
     * Opens the target file, which overwrites an existing file, and writes UTF-8 through a buffer;
     * only the file stream is closed, which is why exportDataInternal flushes the writer itself.
     */
    public void exportData(String target) throws ClientException {
        try {
            FileOutputStream targetFileOutputStream = new FileOutputStream(target);
            try {
                Writer writer = new BufferedWriter(new OutputStreamWriter(targetFileOutputStream, "UTF-8"));
                exportData(writer);
            } finally {
                // Runs even when the export throws, so the file handle is released on failure too.
                targetFileOutputStream.close();
            }
        } catch (IOException e) {
            log.error("IOException", e);
            throw new AccountException(13001, e);
        }
    }


    /**
     * Accounts are written in the order getLoginNames returns them; an empty list yields just an
     * empty userAccounts element.
     */
    protected void exportDataInternal(Writer writer) throws IOException, LocalizedAccountException {
        TokenWriter tw = new UDDIIndentXmlWriter(writer, true);
        tw.enter(EXPORT_NAMESPACE, USER_ACCOUNTS);
        // Binding the empty prefix to the export namespace makes it the default namespace for the
        // written elements.
        tw.setPrefixForNamespace("", EXPORT_NAMESPACE);
        StringArrayList accounts = backend.getLoginNames();
        for (int i = 0; i < accounts.size(); i++) {
            String loginName = accounts.get(i);
            UserAccountExt uae = backend.getUserAccountExt(loginName);
            uae.toXML(tw);
        }

        tw.leave();
        // Needed because exportData(String) never closes the BufferedWriter; without this flush,
        // buffered output would be lost when only the file stream is closed.
        writer.flush();
    }

}
