/*
 * Adapts the generic schema helper to Oracle: NUMBER, REAL and FLOAT types are used for the
 * primitives, String maps to VARCHAR2 of the configured length, and Identity maps to decimal(19).
 * A table with an Identity column is created together with a sequence and a before-insert trigger
 * that fills that column, and it is dropped together with the sequence. Values of unmapped types
 * are stored as BLOBs holding Java-serialized objects. The nested setters handle this, and one
 * variant resolves classes through a given class loader.
 */
package com.ixretia.persistence.oracle;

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
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class OracleSchemaHelper extends DatabaseSchemaHelper {

	/**
	 * Shared instance returned by getDefaultSetter(); it deserializes with the default
	 * ObjectInputStream class resolution.
	 */
	private static OracleBlobFieldSetter BLOB_FIELD_SETTER = new OracleBlobFieldSetter();

	protected String getSqlForBoolean() {
		return "NUMBER(1)";
	}

	protected String getSqlForByte() {
		return "SMALLINT";
	}

	protected String getSqlForLong() {
		return "NUMBER(20)";
	}

	protected String getSqlForFloat() {
		return "REAL";
	}

	protected String getSqlForDouble() {
		return "FLOAT";
	}

	protected void registerNonPrimitiveTypes() {
		// registering String at first
		registerTypeMapping(String.class, "VARCHAR2(" + getUsedStringLength() + ")");
		
		registerTypeMapping(Identity.class, "decimal(19)");
	}

	protected String processSearchTableName(String tn) {
		return tn.toUpperCase();
	}

	protected FieldSetterManager.FieldSetter getDefaultSetter() {
		return BLOB_FIELD_SETTER;
	}

	protected FieldSetterManager.FieldSetter getDefaultSetter(ClassLoader cl) {
		return new OracleBlobFieldSetterWithLoader(cl);
	}

	/**
	 * Returns the name of the first column whose Java type is Identity, or null if none; only that
	 * column gets sequence-generated values.
	 */
	private String getIdentityColumn(Table table) {
		List columns = table.columns();
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			Column column = (Column) iterator.next();
			if (column.getJavaType().equals(Identity.class)) {
				return column.getName();
			}
		}
		return null;
	}

	/**
	 * Table creation is more complex operation when dealing with identities
	 */
	protected String[] createCreateTableCommands(Table table) {
		String identityColumn = getIdentityColumn(table);
		if (identityColumn == null) {
			return super.createCreateTableCommands(table);
		} else {
			String tableName = table.getName();

			// For table ITEMS with identity column ID, the list is the table DDL, "CREATE SEQUENCE
			// seq_ITEMS NOMAXVALUE", then trigger inst_ITEMS, which on insert copies
			// seq_ITEMS.NEXTVAL into ID only when ID was given as NULL.
			String createTable = createCreateTableCommand(table);
			String createSequence = "CREATE SEQUENCE seq_" + tableName + " NOMAXVALUE";
			String createTrigger = "CREATE OR REPLACE TRIGGER inst_" + tableName + " BEFORE INSERT ON " + tableName + " FOR EACH ROW \nBEGIN IF :NEW."
					+ identityColumn + " IS NULL THEN \n SELECT seq_" + tableName + ".NEXTVAL INTO :NEW." + identityColumn + " FROM DUAL; \n END IF; END;\n";

			return new String[]{createTable, createSequence, createTrigger};
		}
	}

	protected String[] createDropTableCommands(Table table) {
		String identityColumn = getIdentityColumn(table);
		if (identityColumn == null) {
			return super.createDropTableCommands(table);
		} else {
			String tableName = table.getName();
			// The trigger is not dropped explicitly, because Oracle removes a table's triggers
			// with the table; the sequence must be dropped separately.
			String dropTable = createDropTableCommand(tableName);
			String dropSequence = "DROP SEQUENCE seq_" + tableName;
			return new String[]{dropTable, dropSequence};
		}
	}

	private static class OracleBlobFieldSetter implements FieldSetterManager.BySqlFieldSetter {

		public int forSqlType() {
			// Declares BLOB as the SQL type this setter handles.
			return java.sql.Types.BLOB;
		}

		public void setField(Field toField, Object toObject, ResultSet from, int colIndex, int sqlType) throws SQLException, IllegalAccessException,
				PersistenceException {
			 try {
		   		Blob blobLocator = from.getBlob(colIndex);
		   		// A null locator means SQL NULL, so the field is cleared without reading a stream.
		   		if(blobLocator == null) { //Null value for colIndex
		   			toField.set(toObject, null);
		   			return;
		   		}
	        	InputStream is = null;
	        	try {
	        		is = blobLocator.getBinaryStream();
	        		ObjectInputStream ois = new ObjectInputStream(is);
		            Object value = ois.readObject();
		            toField.set(toObject, value);
				} finally {
			        // Closes the BLOB stream even when readObject throws.
			        if(is != null) {
		        		is.close();
		            }
		        }
			} catch (ClassNotFoundException cnfe) {
				throw new PersistenceException("Class to be deserialized not found: " + cnfe.getMessage(), cnfe);
	   		} catch (IOException ioe) {
	   			throw new PersistenceException("Error reading BLOB: " + ioe.getMessage(), ioe);
	   		}
		}
		
		/**
		 * Exposes the protected buffer and count so setStatement can stream the bytes without the
		 * extra copy that toByteArray makes.
		 */
		static private class AccessibleByteArrayOutputStream extends ByteArrayOutputStream {
			byte[] buf() {
				return buf;
			}
			int count() {
				return count;
			}
		}

		public void setStatement(PreparedStatement to, int colIndex, Field from, Object fromObject) throws IllegalAccessException, SQLException,
				java.lang.IllegalArgumentException, PersistenceException {
			AccessibleByteArrayOutputStream baos;
			ObjectOutputStream oos;
			
			Object obj = from.get(fromObject);
			if (obj == null) {
				to.setNull(colIndex, java.sql.Types.BLOB);
				return;
			}

			try {
				baos = new AccessibleByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				oos.close();
				// Only the first count() bytes of buf are valid, because the buffer can be larger
				// than the data; that count is also passed as the stream length.
				to.setBinaryStream(colIndex, new ByteArrayInputStream(baos.buf(), 0, baos.count()), baos.count());
			} catch (IOException ioe) {
				throw new PersistenceException("Cannot serialize a static class: " + ioe.getMessage(), ioe);
			}
		}
		
	}

	/**
	 * Reads the same way as its parent but resolves classes through loader; setStatement is
	 * inherited unchanged.
	 */
	private static class OracleBlobFieldSetterWithLoader extends OracleBlobFieldSetter {
		private ClassLoader loader;
		
		public OracleBlobFieldSetterWithLoader(ClassLoader cl) {
			super();
			loader = cl;
		}
		
		public void setField(Field toField, Object toObject, ResultSet from, int colIndex, int sqlType) throws SQLException, IllegalAccessException,
				PersistenceException {
			 try {
		   		Blob blobLocator = from.getBlob(colIndex);
		   		if(blobLocator == null) { //Null value for colIndex
		   			toField.set(toObject, null);
		   			return;
		   		}
	        	InputStream is = null;
	        	try {
	        		is = blobLocator.getBinaryStream();
	        		ObjectInputStream ois = new FieldSetterManager.ObjectInputStreamWithLoader(is, loader);
		            Object value = ois.readObject();
		            toField.set(toObject, value);
				} finally {
			        if(is != null) {
		        		is.close();
		            }
		        }
			} catch (ClassNotFoundException cnfe) {
				throw new PersistenceException("Class to be deserialized not found: " + cnfe.getMessage(), cnfe);
	   		} catch (IOException ioe) {
	   			throw new PersistenceException("Error reading BLOB: " + ioe.getMessage(), ioe);
	   		}
		}
	}

}
