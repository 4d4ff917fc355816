/*
 * Adapts the generic schema helper to SQL Server. Table existence is checked through JDBC
 * metadata, first under the configured user's schema and then under "dbo". Double maps to DOUBLE
 * PRECISION, Date to DATETIME, Identity to an auto-incrementing bigint, and other types to IMAGE.
 * Row locking is signalled as a table hint rather than SELECT FOR UPDATE.
 * registerNonPrimitiveTypes does not call super, so it registers only these two mappings.
 */
package com.ixretia.persistence.mssql;

import com.ixretia.persistence.DatabaseSchemaHelper;
import com.ixretia.persistence.tablemodel.Identity;
import com.ixretia.uddi.database.ApiManager;
import com.ixretia.uddi.database.ConnectionMonitor;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.config.DriverProperty;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MssqlSchemaHelper extends DatabaseSchemaHelper {
	private static String[] typeTableArray = {"TABLE"};

   /**
    *  Evaluates whether the table with given name exists in DB.
    */
    protected boolean existsTableInDb(String tableName, ConnectionMonitor cm)
		throws DatabaseCoreException, SQLException {
		if(tableName == null || tableName.length() == 0) {
			throw new NullPointerException("'tableName' is null or empty");
		}
		ResultSet tableRs = null;
        try {
            DatabaseMetaData metaData = cm.getMetaData();
            // getTables treats the name as a pattern, so wildcard characters are escaped with the
            // driver's escape string before the subclass-specific name processing.
            tableName = DatabaseSchemaHelper.escapeTableName(tableName, metaData.getSearchStringEscape());
            tableName = processSearchTableName(tableName);
			// Catalog is the configured database name, and schema is the configured user name,
			// which serves as the first place to look.
			DriverProperty drvProp = ApiManager.getApiManager().getDatabaseConfigHelper().getDatabase().getDriverProperty();
            String catalog = drvProp.getDbName();
            String schema = drvProp.getUserName();
            tableRs = cm.getMetaData().getTables(catalog, schema, tableName, typeTableArray);

            if(tableRs.next()) {
            	return true;
            } else {
            	// Closed before the variable is reassigned, because the finally block only sees
            	// and closes the second result set.
            	tableRs.close();
				// fall back to the default "dbo" schema
            	tableRs = cm.getMetaData().getTables(catalog, "dbo", tableName, typeTableArray);
            	return tableRs.next();
            }
        } finally {
            if(tableRs != null) {
                tableRs.close();
            }
        }
   }

	protected String getSqlForDouble() {
		return "DOUBLE PRECISION";
	}

	protected void registerNonPrimitiveTypes() {
		registerTypeMapping(Date.class, "DATETIME");
		registerTypeMapping(Identity.class, "bigint IDENTITY(1,1)");
	}

	protected String getSqlForOtherTypes() {
		return "IMAGE";
	}

	protected boolean supportsSelectForUpdate() {
		return false;
	}

   /**
   	* MSSQL uses a locking hint after the table name instead of SELECT FOR UPDATE.
   	*/
   	protected boolean supportMsSqlHintForUpdate() {
		return true;
	}
}
