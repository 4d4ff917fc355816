/*
 * Reads an XML document of user accounts, in the form ExportImpl writes, and saves each account
 * through the backend. importData runs the whole read inside one read-write transaction, which
 * commits only if every account is saved. importDataNonTransactional leaves the transaction to the
 * caller and lets callbacks inspect, change or veto each account before it is saved. Both go
 * through importDataInternal, which walks the tokenizer with checkToken. Both clear the user
 * management caches afterwards, whether or not the import succeeded.
 */
package com.ixretia.uddi.account.ei;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.cache.CacheManager;
import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.garnetor.wasp.serialization.SerializationHelper;
import com.garnetor.xml.ReaderTokenizer;
import com.ixretia.uddi.account.ei.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.TransactionManager;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.ixretia.localization.LocalizedRuntimeException;
import org.garnetor.util.WrappedException;
import org.garnetor.xml.Attribute;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.uddi.ClientException;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.AccountException;
import org.ixretia.uddi.ei.Import;

public class ImportImpl implements Import {

    private static Log log = LogFactory.getLog(ImportImpl.class);

    public static final String EXPORT_NAMESPACE = "http://ixretia.com/uddi/account/5.0/exportImport";
    public static final String USER_ACCOUNTS = "userAccounts";
    public static final String USER_ACCOUNT_EXT = "userAccountExt";
    public static final String LICENSE = "license";

    private TransactionManager transactionManager = null;
    private AccountBackendExtApi backend = null;
    private boolean lmCheck = false;

    /**
     * A DatabaseCoreException from either ApiManager lookup is logged and rethrown as a
     * LocalizedRuntimeException, so construction fails without a usable importer.
     */
    public ImportImpl(boolean lmCheck) {
        try {
            this.backend = (AccountBackendExtApi) ApiManager.getApiManager().getApiInstance(AccountBackendExtApi.class.getName());
            this.transactionManager = ApiManager.getApiManager().getDatabase().getTransactionManager();
            this.lmCheck = lmCheck;
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedRuntimeException(new L10nUserManagement("ERROR_13000_InvalidDatabase"), e);
        }
    }

    /**
     * AccountExceptions from parsing or saving are not caught here; they propagate after the
     * finally block has cleared the caches and rolled back, and if that rollback fails, its
     * exception replaces the original.
     */
    public void importData(Reader reader) throws ClientException {
        boolean commited = false;
        try {
            Object userLock = new Object();
            synchronized (userLock) {
                transactionManager.beginReadWrite();
                importDataInternal(reader);
                transactionManager.commit();
                commited = true;
            }
        } catch (SQLException e) {
            log.error("SQLException" , e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException" , e);
            throw new AccountException(13001,
                new L10nUserManagement("ERROR_13001").getString());
        } finally {
            // Caches are cleared before the rollback, on success and on failure alike, so cached
            // account data is dropped whatever the outcome.
            cleanCaches();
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
     * With no callbacks the varargs array is empty and every parsed account is saved.
     */
    public void importDataNonTransactional(Reader reader, AccountCallback... callbacks) throws AccountException {
        try {
            importDataInternal(reader, callbacks);
        } finally {
            cleanCaches();
        }
    }

    protected void importDataInternal(Reader reader, AccountCallback... callbacks) throws AccountException {
        try {
            int tok;
            Token token = new Token();

            /* check input XML structure */

            Tokenizer t = new ReaderTokenizer(reader);
            t.next();

            /* read <userAccounts> root element*/
            if (!checkToken(t, token, EXPORT_NAMESPACE, USER_ACCOUNTS, true)) {
                throw new AccountException(13001,
                    new L10nUserManagement("ERROR_13001_UnexpectedElement_P2", new Object[]{t.getNamespace(), t.getLocalName()}).getString());
            }

            // tok keeps the state from the last non-whitespace advance, and the final END check
            // uses it, so an empty userAccounts element passes: END here makes both checks below
            // false.
            tok = SerializationHelper.nextNonWhitespace(t);

            /* an optional <license> element is skipped */
            if (checkToken(t, token, EXPORT_NAMESPACE, LICENSE, false)) {
                // Advances into the license element, reads and discards its content, then steps
                // past it to the next non-whitespace token; the license's attributes are not
                // checked.
                t.next();
                t.readContent();
                t.next();
                tok = SerializationHelper.nextNonWhitespace(t);
            }

            /* loop through userAccountExt elements */
            while (checkToken(t, token, EXPORT_NAMESPACE, USER_ACCOUNT_EXT, false)) {
                UserAccountExt account = null;
                try {
                    // fromXML consumes one account element; the nextNonWhitespace at the end of
                    // the loop then moves to the next account or to the root's end.
                    account = (UserAccountExt) UserAccountExt.fromXML(t);
                    // The login name is normalized before any callback sees the account or it is
                    // saved.
                    account.setLoginName(AccountHelper.realLoginName(account.getLoginName()));
                } catch (InvalidParameterException e) {
                    // Malformed account content is reported with code 13003, unlike the 13001 used
                    // for structural errors in the document.
                    throw new AccountException(13003, e.getMessage());
                } catch (WrappedException e) {
                    throw new AccountException(13003, e.getMessage());
                }
                boolean doImport = true;
                for (AccountCallback callback : callbacks) {
                    // The && short-circuits, so once a callback returns false the later ones are
                    // not called for that account; e.g. if A returns false, B never runs and the
                    // account is skipped.
                    doImport = doImport && callback.onAccount(account);
                }
                if (doImport) {
                    backend.saveUserAccountExt(account);
                }
                tok = SerializationHelper.nextNonWhitespace(t);
            }

            // 3 is the end element state
            if (tok != Tokenizer.END) {
                throw new AccountException(13001,
                        new L10nUserManagement("ERROR_13001_UnexpectedElement_P2", new Object[]{t.getNamespace(), t.getLocalName()}).getString());
            }
        } catch (TokenizerException e) {
            log.error("TokenizerException" , e);
            throw new AccountException(13001, e);
        } catch (IOException e) {
            log.error("IOException" , e);
            throw new AccountException(13001, e);
        } catch (MessageProcessingException e) {
            log.error("MessageProcessingException", e);
            throw new AccountException(13001, e);
        } catch (LocalizedAccountException e) {
            log.error("LocalizedAccountException", e);
            throw new AccountException(13001, e);
        }
    }

    /**
     * Reads the current token into the shared token object and returns true only when the
     * tokenizer is not at an end token and both the local name and namespace match; a mismatch
     * just returns false, so callers can test for the next expected element.
     */
    private boolean checkToken(Tokenizer t, Token token, String expectedNamespace, String expectedElement, boolean checkAttributes) throws IOException, TokenizerException, AccountException {
        t.readToken(token);

        /* be sure the element has no attributes other than XML Schema instance ones */
        StringBuffer atts = new StringBuffer();
        // Only the root is checked this way: attributes in the XML Schema instance namespace are
        // allowed, and any others are joined with ", " in their toString form and rejected with
        // 13001.
        if (checkAttributes) {
            for (int i = 0; i < token.getAttributeCount(); i++) {
                Attribute a = token.getAttribute(i);
                if (!"http://www.w3.org/2001/XMLSchema-instance".equals(a.uri)) {
                    if (atts.length() != 0) {
                        atts.append(", ").append(a.toString());
                    } else {
                        atts.append(a.toString());
                    }
                }
            }
            if (atts.length() != 0) {
                throw new AccountException(13001,
                    new L10nUserManagement("ERROR_13001_UnexpectedAttribute", new Object[]{atts.toString(), token.toString()}).getString());
            }
        }

        // 3 is the end element state
        if (t.currentState() != Tokenizer.END) {
            if (t.getLocalName().equals(expectedElement) && t.getNamespace().equals(expectedNamespace)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache manager bean is optional: when ConfigManager returns null, nothing is cleared.
     */
    private void cleanCaches(){
        final CacheManager cm =  ConfigManager.getInstance().getBean("usermanagement.cacheManager");
        if (cm!=null){
            cm.cleanCaches();
        }
    }

}
