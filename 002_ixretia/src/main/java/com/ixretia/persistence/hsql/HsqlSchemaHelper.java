/*
 * Adapts the generic schema helper to HSQLDB. Table names are upper-cased for metadata searches,
 * tables are created as CACHED, Identity columns map to an auto-numbered int, and
 * select-for-update is turned off. Per-column foreign keys are suppressed
 * (createForeingKeyConstaint returns null), and getConstraintInsertions appends them as
 * table-level clauses instead. Values of unmapped Java types go into OBJECT columns, which the
 * nested setter reads and writes as Java-serialized byte arrays, optionally resolving classes
 * through a supplied class loader.
 */
package com.ixretia.persistence.hsql;

import com.ixretia.persistence.DatabaseSchemaHelper;
import com.ixretia.persistence.FieldSetterManager;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.tablemodel.Column;
import com.ixretia.persistence.tablemodel.Identity;
import com.ixretia.persistence.tablemodel.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

public class HsqlSchemaHelper extends DatabaseSchemaHelper {

	/**
	 * Shared by every getDefaultSetter() call; its null loader makes setField use a plain
	 * ObjectInputStream.
	 */
	private static final HsqlDefaultSetter HSQL_DEFAULT_SETTER_INSTANCE = new HsqlDefaultSetter();


   /**
    *  Unquoted table names are stored in the database in upper case.
    */
	protected String processSearchTableName(String tn) {
        return tn.toUpperCase();
    }

	protected boolean supportsSelectForUpdate() {
		return false;
	}

	protected String getSqlForOtherTypes() {
		// Column type for Java types with no explicit mapping; HsqlDefaultSetter binds such values
		// with Types.OTHER.
		return "OBJECT";
	}

	protected FieldSetterManager.FieldSetter getDefaultSetter() {
		return HSQL_DEFAULT_SETTER_INSTANCE;
	}

	protected FieldSetterManager.FieldSetter getDefaultSetter(ClassLoader cl) {
		// A new setter is built on each call, and a null cl throws NullPointerException in its
		// constructor.
		return new HsqlDefaultSetter(cl);
	}

   	protected String getCreateTableStr() {
    	return "CREATE CACHED TABLE";
    }

   /**
   	*  HSQLDB does not allow using FOREIGN KEY keywork in table decalration
   	*/
   	protected String createForeingKeyConstaint(Column col) {
		return null;
	}

    protected String getConstraintInsertions(Table table) {

    	// The foreign-key clauses are appended after the base constraints, and each begins with a
    	// comma so it joins that list; a column OWNER_ID yields ", FOREIGN KEY (OWNER_ID)
    	// REFERENCES " followed verbatim by foreingKeyReferences().
    	StringBuffer sb = new StringBuffer(super.getConstraintInsertions(table));
    	Iterator i = table.columns().iterator();
        while(i.hasNext()) {
        	Column ccol = (Column)i.next();
        	if(ccol.isForeignKey()) {
        		sb.append(", FOREIGN KEY (");
        		sb.append(ccol.getName());
        		sb.append(") REFERENCES ");
        		sb.append(ccol.foreingKeyReferences());
			}
        }
        return sb.toString();
    }

	protected void registerNonPrimitiveTypes() {

		// Keeps the base mappings and adds Identity on top of them.
		super.registerNonPrimitiveTypes();

		registerTypeMapping(Identity.class, "int IDENTITY");
	}

	private static class HsqlDefaultSetter implements FieldSetterManager.FieldSetter {
		private final ClassLoader loader;

		HsqlDefaultSetter() {
			this.loader =null;
		}

		public HsqlDefaultSetter(ClassLoader loader) {
			if(loader == null) throw new NullPointerException("Param loader is null");
			this.loader = loader;
		}

		public void setField(Field toField, Object toObject, ResultSet from, int colIndex, int sqlType) throws SQLException, IllegalAccessException,
			PersistenceException {
			// SQL NULL gives a null array, which skips deserialization and clears the field; a
			// non-byte[] column value fails this cast.
			byte serObject[] = (byte[])from.getObject(colIndex);
	        try {
            	Object value = null;
	        	if(serObject != null) {
	        		InputStream is = new ByteArrayInputStream(serObject);
	        		ObjectInputStream ois;
	        		if(loader != null) {
	        			ois = new FieldSetterManager.ObjectInputStreamWithLoader(is, loader);
	    			} else {
	    				ois = new ObjectInputStream(is);
	    			}
					value = ois.readObject();
				}
	            // Runs for the null case too, so a NULL column overwrites any previous field
	            // value.
	            toField.set(toObject, value);
	        } catch (ClassNotFoundException cnfe) {
	   			throw new PersistenceException("Class to be deserialized from byte[] in HSQL not found: " + cnfe.getMessage(), cnfe);
	   		} catch (IOException ioe) {
	   			throw new PersistenceException("Error derializing byte[] from HSQL " + toField.getName() + "\': " + ioe.getMessage(), ioe);
	   		}
		}

		/**
		 * Serializes the field value into a byte[] and stores it as an OTHER column.
		 */
		public void setStatement(PreparedStatement to, int colIndex, Field from, Object fromObject) throws IllegalAccessException, SQLException,
			java.lang.IllegalArgumentException, PersistenceException {
			try {
				Object obj = from.get(fromObject);
				if (obj == null) {
					to.setNull(colIndex, java.sql.Types.OTHER);
				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					oos.writeObject(obj);
					// Closing flushes the object stream's buffered bytes into baos before
					// toByteArray reads them.
					oos.close();
					to.setObject(colIndex, baos.toByteArray(), java.sql.Types.OTHER);
				}
			} catch(IOException ioe) {
				throw new PersistenceException("Cannot serialize a class: " + ioe.getMessage(), ioe);
			}
	    }
	}
}
