/*
 * Exports every stored group as XML under a single groups root element in the group namespace. The
 * constructor fetches the group backend and the transaction manager from the ApiManager. The
 * public entry points either wrap the export in a read-write transaction that is rolled back on
 * failure, run it inside whatever transaction the caller holds, or open a UTF-8 file and hand it
 * to the transactional form. All of them end in exportDataInternal, which lists the group names,
 * loads and serialises each group, then flushes the writer.
 */
package com.ixretia.uddi.group.ei;

import com.hp.ixretia.um.group.LocalizedGroupException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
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
import org.ixretia.uddi.client.base.StringArrayList;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.ixretia.uddi.ei.Export;
import org.ixretia.uddi.group.GroupException;
import org.ixretia.uddi.group.struct.Group;

/**
 * UDDI Group export/import extension.
 */
public class ExportImpl implements Export {
    private static Log log = LogFactory.getLog(ImportImpl.class);

    public static final String EXPORT_NAMESPACE = "http://ixretia.com/uddi/group/5.0";
    public static final String GROUPS = "groups";
    
    //UDDI access
    private TransactionManager transactionManager = null;
    private GroupBackendExtApi backend = null;

    /**
     * Construct the <code>ExportImpl</code>.
     */
    public ExportImpl() {
        super();

        try {
            // The cast requires the instance registered under the interface name to implement
            // GroupBackendExtApi; otherwise construction fails with a ClassCastException.
            this.backend = (GroupBackendExtApi) ApiManager.getApiManager().getApiInstance(GroupBackendExtApi.class.getName());
            this.transactionManager = ApiManager.getApiManager().getDatabase().getTransactionManager();
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            // Rethrowing unchecked makes construction fail outright, so no instance exists with a
            // null backend or transaction manager.
            throw new RuntimeException(e);
        }
    }

    /**
     * @see org.ixretia.uddi.ei.Export#exportDataNonTransactional(Writer)
     */
    public void exportDataNonTransactional(Writer out) throws GroupException {
        try {
            exportDataInternal(out);
        } catch (LocalizedGroupException ex) {
            log.error("LocalizedGroupException", ex);
            // Only LocalizedGroupException is mapped to code 22001 here; a GroupException raised
            // by exportDataInternal for an IO failure passes through unchanged.
            throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString());
        }
    }
    
    /**
     * @see org.ixretia.uddi.ei.Export#exportData(Writer)
     */
    public void exportData(Writer out) throws GroupException {
        boolean success = false;
        try {
            transactionManager.beginReadWrite();
            exportDataInternal(out);                
            transactionManager.commit();
            // The flag is set only after commit succeeds, so any exception from begin, export or
            // commit, including unchecked ones, leads to the rollback in finally.
            success = true;
        } catch (SQLException e) {
            log.error("SQLException", e);
            throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString()); 
        } catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString());
        } catch (LocalizedGroupException e) {
            log.error("LocalizedGroupException", e);
            throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString());
        } finally {
            if (!success) {
                try {
                    transactionManager.rollback();
                } catch (DatabaseCoreException e) {
                    log.error("RdbmsCoreException", e);
                    // Throwing from finally replaces whatever exception was already propagating,
                    // so the caller sees the rollback failure rather than the original cause.
                    throw new GroupException(22001, new L10nUserManagement("ERROR_22001").getString());
                }
            }
        }
    }
    
    /**
     * @see Export#exportData(String)
     */    
    public void exportData(String pathToFile) throws GroupException {
        try {
            FileOutputStream fos = new FileOutputStream(pathToFile);
            try {
                // The encoding is fixed to UTF-8 so the file does not depend on the platform
                // default charset.
                Writer out = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                exportData(out);
            } finally {
                // Closing only fos is enough because exportDataInternal flushes the BufferedWriter
                // before returning; it is closed when the export fails too.
                fos.close();
            }
        } catch (IOException e) {
            log.error("IOException", e);            
            // IOException from opening or closing the file keeps its cause, unlike the database
            // errors above, which are reported only through the localized message.
            throw new GroupException(22001, e);
        }
    }

    /**
     * Export data into XML writer.
     * 
     * @exception GroupException
     * @exception LocalizedGroupException
     */
    protected void exportDataInternal(Writer out) throws GroupException, LocalizedGroupException {
        try {
            TokenWriter tokenWriter = new UDDIIndentXmlWriter(out, true);

            tokenWriter.enter(EXPORT_NAMESPACE, GROUPS);
            // Binding the export namespace to the empty prefix makes it the default namespace, so
            // the group elements are written without a prefix.
            tokenWriter.setPrefixForNamespace("", EXPORT_NAMESPACE);

            StringArrayList groupNames = backend.getGroupNames();
            for (int i=0; i<groupNames.size(); i++) {
                String groupName = groupNames.get(i);
                Group group = backend.getGroup(groupName);
                group.toXML(tokenWriter);
            }

            // Closes the groups element opened above; it must stay paired with the enter call for
            // the document to be well formed.
            tokenWriter.leave(); // groups                

            // Only flushes and leaves the writer open, so whoever supplied the writer remains
            // responsible for closing it.
            out.flush();
        } catch (IOException e) {
            log.error("IOException", e);
            throw new GroupException(22001, e);
        }
    }
}
