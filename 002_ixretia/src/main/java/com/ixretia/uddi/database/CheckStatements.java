/*
 * Tracks which JDBC statements are still open so a commit or rollback can refuse to go ahead while
 * one is left unclosed. Each added statement is mapped to an exception built at that moment, whose
 * stack trace records where the statement was registered. removeStatement drops the entry, and
 * checkUnclosedStatements logs a leftover entry's trace and throws. The registry is a plain
 * HashMap with no locking.
 */
package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class CheckStatements {

    private HashMap openStatements;
    /**
     * High-water mark of open statements, logged at debug level each time it rises. Clearing the
     * registry does not reset it.
     */
    private int maxStatements = 0;

    private static Category log = Category
            .getCategory("database_core.com.ixretia.uddi.database.CheckStatements");

    private boolean check = System.getProperty("ixretia.uddi.checkstatements") != null;

    public CheckStatements() {
        this.openStatements = new HashMap();

        check = true;

    }

    public void addStatement(Statement stmt) {

        if (check) {
            DatabaseCoreException e =
                new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_UNCLOSED_STATEMENT,
                    DatabaseCoreBundle.getString("ERROR_12061_UnclosedStatement") );

            // A statement added twice keeps its first entry, so the logged trace points to the
            // first registration and one removeStatement call clears it.
            if (openStatements.containsKey(stmt)) {
                log.debug("Statement " + stmt + " already exists in database.");
            }
            else {
                openStatements.put(stmt, e);
                if (maxStatements < openStatements.size()) {
                    maxStatements = openStatements.size();
                    log.debug("Maximum concurrent opened statements: " +  maxStatements);
                }
            }

        }
    }

    public void removeStatement(Statement stmt) {
        if (check) {
            Exception e = (Exception) openStatements.remove(stmt);
            // A null result means the statement was never added or was already removed; this is
            // only logged, not treated as an error.
            if (e == null)
            log.debug("STATEMENT WAS NOT FOUND IN THE REGISTRY.");
        }
    }

    public void checkUnclosedStatements() throws DatabaseCoreException {
        if (check) {
            if (openStatements.isEmpty()) {
                log.debug("OK. No statements unclosed.");
            }
            else {
                Set set = openStatements.keySet();

                for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                    Statement stmt = (Statement) iter.next();
                    Exception e = (Exception) openStatements.get(stmt);

                    String message = DatabaseCoreBundle.getString("ERROR_12035_StatementNotFound");

                    log.error(message, e);
                    // Cleared before the throw, so a rollback after this check can still run.
                    openStatements.clear();

                    // the following exception is not "failable".
                    throw new DatabaseCoreException(DatabaseCoreErrorCodes.ERROR_STATEMET_NOT_CLOSED, message, e);

                }
                openStatements.clear();
            }

        }

    }

}
