/*
 * Reads and writes extended user accounts stored in a passwd table and in a separate property
 * store, using the transaction and connection helpers inherited from DBAccountApiImpl. Each public
 * method opens a transaction with beginReadOnly or beginReadWrite and hands the work to a
 * protected Internal method. That method builds SQL text with quote and runs it on the
 * ConnectionMonitor; the public method then ends, commits or rolls back. DatabaseCoreException and
 * SQLException are logged and rethrown as LocalizedAccountException code 13001. Saving runs
 * containsUserAccountQuery first and updates the row when one is found, otherwise it inserts a new
 * one.
 */
package com.ixretia.uddi.account.ei.database;

import com.hp.ixretia.um.account.LocalizedAccountException;
import com.hp.ixretia.um.l10n.L10nUserManagement;
import com.ixretia.uddi.account.database.DBAccountApiImpl;
import com.ixretia.uddi.account.ei.AccountBackendExtApi;
import com.ixretia.uddi.account.ei.struct.UserAccountExt;
import com.ixretia.uddi.account.util.AccountHelper;
import com.ixretia.uddi.database.DatabaseCoreException;
import com.ixretia.uddi.database.ConnectionMonitor;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixretia.uddi.InvalidParameterException;
import org.ixretia.uddi.account.struct.Property;
import org.ixretia.uddi.client.base.StringArrayList;

/**
 * AccountExtApi implementation for database access.
 */
public class DBAccountExtApiImpl extends DBAccountApiImpl implements
        AccountBackendExtApi {

    private static Log log = LogFactory.getLog(DBAccountExtApiImpl.class);

    /**
     * Opens a read-only transaction, collects the names, and always calls end() in finally so the
     * transaction is closed on success and on failure. A failure inside end() is only logged as a
     * warning, so it neither replaces the returned list nor hides an exception already being
     * thrown.
     */
    public StringArrayList getLoginNames() throws LocalizedAccountException {
        StringArrayList result = null;
        try {
            beginReadOnly();
            result = getLoginNamesInternal();
        }
        catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        finally {
            try {
                end();
            }
            catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Expects the caller to have opened a transaction, since it only fetches the current
     * connection. It returns one entry per passwd row, in the order the database delivers them; an
     * empty table yields an empty list, not null.
     */
    protected StringArrayList getLoginNamesInternal()
        throws DatabaseCoreException, SQLException {

        StringArrayList loginNames = new StringArrayList();

        Statement st = null;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();

            ResultSet rs = conn.executeQuery(st, "SELECT loginName FROM passwd");

            while(rs.next()) {
                loginNames.add(rs.getString(1));
            }

        } finally {
            // Closing the statement in finally also closes its ResultSet under JDBC rules, so the
            // rows must all be read before this point.
            close(st);
        }
        return loginNames;
    }

    /**
     * Only DatabaseCoreException and SQLException are translated here, so the 13005 unknown-user
     * exception from the internal read reaches the caller unchanged. end() still runs in finally
     * in that case.
     */
    public UserAccountExt getUserAccountExt(String loginName) throws LocalizedAccountException {
        UserAccountExt result = null;

        try {
            beginReadOnly();
            result = getUserAccountExtInternal(loginName);
        }
        catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        finally {
            try {
                end();
            }
            catch (DatabaseCoreException e) {
                log.warn(e.getMessage());
            }
        }

        return result;
    }

    /**
     * The SELECT names its 25 columns in the exact order fetchUserAccountExt reads them by
     * position (1 loginName through 25 subscriptionsLimit). A column added or moved here must be
     * changed there as well, or values land in the wrong fields.
     */
    protected UserAccountExt getUserAccountExtInternal(String loginName)
        throws DatabaseCoreException, SQLException, LocalizedAccountException {

        UserAccountExt userAccountExt = null;

        Statement st = null;
        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();

            // The login name is embedded in the SQL text through the inherited quote method rather
            // than through a bound parameter.
            ResultSet rs = conn
                .executeQuery(
                    st,
                    "SELECT loginName, password, email, fullName, description, languageCode, businessName, phone, alternatePhone, address, city, stateProvince, country, zip, enableCode, expiration, expires, externalAccount, blocked, tModelsLimit, entitiesLimit, servicesLimit, bindingsLimit, assertionsLimit, subscriptionsLimit FROM passwd WHERE loginName = "
                        + quote(loginName));

            if(rs.next()) {
                userAccountExt = fetchUserAccountExt(rs);

                // Running a second query on the same Statement closes the first ResultSet under
                // JDBC, which is why fetchUserAccountExt has to copy the whole account row before
                // this call. The variable rs now refers to the property rows.
                rs = conn.executeQuery(st, getUserAccountPropertiesQuery(loginName));

                while(rs.next()) {
                    Property property;
                    try {
                        // Each property row supplies its name and value as the first two columns
                        // of the property query.
                        property =
                            new Property(rs.getString(1), rs.getString(2));
                    }
                    catch (InvalidParameterException e) {
                        // A single stored property that Property rejects aborts the whole read
                        // with 13001; it is not skipped.
                        log.error("InvalidParameterException", e);
                        throw new LocalizedAccountException(
                            13001,
                            new L10nUserManagement("ERROR_13001"));
                    }

                    userAccountExt.addProperty(property);
                }

            } else {
                // No passwd row for the login gives 13005 with the unknown-user key, and the
                // property query is never run.
                throw new LocalizedAccountException(
                    13005,
                    new L10nUserManagement("ERROR_13005_UnknownUser"));
            }

        }
        finally {
            close(st);
        }

        return userAccountExt;
    }

    /**
     * Reads only the row the ResultSet currently points at, so the caller must already have called
     * next() and got true. Columns are read by position and must follow the SELECT order in
     * getUserAccountExtInternal.
     */
    protected UserAccountExt fetchUserAccountExt(ResultSet rs)
        throws SQLException, LocalizedAccountException {

        UserAccountExt userAccountExt = new UserAccountExt();
        try {
            userAccountExt.setLoginName(rs.getString(1));
            userAccountExt.setPassword(rs.getString(2));
            userAccountExt.setEncryptedPassword(Boolean.TRUE); // remember we have always encrypted passwords

            // getString returns null for SQL NULL, so this null test has the same effect as the
            // wasNull tests below. When a nullable column is NULL its setter is not called, and
            // the field keeps whatever a new UserAccountExt holds.
            String email = rs.getString(3);
            if (email != null) {
                userAccountExt.setEmail(email);
            }
            // fullName and languageCode are set without a NULL test, so a NULL column passes null
            // to their setters.
            userAccountExt.setFullName(rs.getString(4));

            String description = rs.getString(5);
            if (!rs.wasNull()) {
                userAccountExt.setDescription(description);
            }

            userAccountExt.setLanguageCode(rs.getString(6));

            String businessName = rs.getString(7);
            if (!rs.wasNull()) {
                userAccountExt.setBusinessName(businessName);
            }

            String phone = rs.getString(8);
            if (!rs.wasNull()) {
                userAccountExt.setPhone(phone);
            }

            String alternatePhone = rs.getString(9);
            if (!rs.wasNull()) {
                userAccountExt.setAlternatePhone(alternatePhone);
            }

            String address = rs.getString(10);
            if (!rs.wasNull()) {
                userAccountExt.setAddress(address);
            }

            String city = rs.getString(11);
            if (!rs.wasNull()) {
                userAccountExt.setCity(city);
            }

            String stateProvince = rs.getString(12);
            if (!rs.wasNull()) {
                userAccountExt.setStateProvince(stateProvince);
            }

            String country = rs.getString(13);
            if (!rs.wasNull()) {
                userAccountExt.setCountry(country);
            }

            String zip = rs.getString(14);
            if (!rs.wasNull()) {
                userAccountExt.setZip(zip);
            }

            String enableCode = rs.getString(15);
            if (!rs.wasNull()) {
                userAccountExt.setEnableCode(enableCode);
            }

            // Expiration is stored as milliseconds since the epoch. getLong returns 0 for SQL
            // NULL, which reads back as Date(0).
            userAccountExt.setExpiration(new Date(rs.getLong(16)));
            // The three flags are stored as the strings y and n. Only an exact y gives TRUE, so Y
            // or n both read as FALSE.
            userAccountExt
                .setExpires(rs.getString(17).equals("y")
                    ? Boolean.TRUE
                    : Boolean.FALSE);
            userAccountExt
                .setExternal(rs.getString(18).equals("y")
                    ? Boolean.TRUE
                    : Boolean.FALSE);
            userAccountExt
                .setBlocked(rs.getString(19).equals("y")
                    ? Boolean.TRUE
                    : Boolean.FALSE);
            // getInt returns 0 for SQL NULL, so a missing limit reads as 0. Column 21 is
            // entitiesLimit and feeds setBusinessesLimit, the same pairing the update and insert
            // use when writing.
            userAccountExt.setTModelsLimit(rs.getInt(20));
            userAccountExt.setBusinessesLimit(rs.getInt(21));
            userAccountExt.setServicesLimit(rs.getInt(22));
            userAccountExt.setBindingsLimit(rs.getInt(23));
            userAccountExt.setAssertionsLimit(rs.getInt(24));
            userAccountExt.setSubscriptionsLimit(rs.getInt(25));
        }
        catch (InvalidParameterException e) {
            // The first value a setter rejects ends the mapping with 13001. Fields after it are
            // never set, and no partly filled account is returned.
            log.error("InvalidParameterException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        return userAccountExt;
    }

    /*
     * save user account extension
     */
    public void saveUserAccountExt(UserAccountExt userAccountExt) throws LocalizedAccountException {
        // ok becomes true only after commit returns. Any earlier failure, including a
        // LocalizedAccountException or RuntimeException from the internal save, therefore rolls
        // back in finally. If that rollback fails, the new 13001 exception it throws replaces the
        // one already in flight.
        boolean ok = false;

        try {
            beginReadWrite();
            saveUserAccountExtInternal(userAccountExt);
            commit();
            ok = true;
        }
        catch (DatabaseCoreException e) {
            log.error("RdbmsCoreException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        catch (SQLException e) {
            log.error("SQLException", e);
            throw new LocalizedAccountException(13001,
                    new L10nUserManagement("ERROR_13001"));
        }
        finally {
            try {
                if (!ok) {
                    rollback();
                }
            }
            catch (DatabaseCoreException e) {
                log.error("RdbmsCoreException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001"));
            }
        }

        return;
    }

    /**
     * Must run inside the read-write transaction opened by saveUserAccountExt, because the
     * existence check and the following update or insert share the caller's connection and are
     * committed together.
     */
    protected void saveUserAccountExtInternal(final UserAccountExt userAccountExt)
        throws DatabaseCoreException, SQLException, LocalizedAccountException {

        Statement st = null;

        String query = containsUserAccountQuery(userAccountExt);

        try {
            ConnectionMonitor conn = getConnection();
            st = conn.createStatement();
            ResultSet rs = conn.executeQuery(st, query);
            if(rs.next()) {
                // An existing login is only logged as a warning and its row is then overwritten.
                // Save thus acts as create-or-replace and never reports a duplicate login.
                log.warn(new L10nUserManagement("ERROR_13003_AccountAllreadyExist_P1", userAccountExt.getLoginName()));
                updateUserAccountExt(userAccountExt.getLoginName(), userAccountExt);
            } else {
                // passwd creation and property storage are processed in one transaction
                createUserAccountExt (userAccountExt);
            }
        }
        finally {
            close(st);
        }
    }

    /**
     * The password is stored as given when the encrypted flag is null or TRUE, and hashed with
     * AccountHelper.toMD5 only when the flag is FALSE. Here the hash goes into the SQL only; the
     * passed object keeps the plain password.
     */
    protected void updateUserAccountExt(
            String loginName,
            final UserAccountExt userAccountExt)
        throws DatabaseCoreException, SQLException, LocalizedAccountException {

        // ensure MD5 for password storage
        String password;
        if (userAccountExt.getEncryptedPassword() == null || userAccountExt.getEncryptedPassword()) {
            password = userAccountExt.getPassword();
        }
        else {
            try {
                password = AccountHelper.toMD5(userAccountExt.getPassword());
            }
            catch (UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001"));
            }

        }

        // NOTE: loginName is not changed by the update
        ConnectionMonitor conn = getConnection();
        // Every column except loginName is rewritten, with loginName used only in the WHERE
        // clause. Null flags are resolved asymmetrically: expires and externalAccount become n,
        // but blocked becomes y. So an account saved with getBlocked() null is stored as blocked.
        // getExpiration() is dereferenced here, so a null expiration fails with a
        // NullPointerException before any SQL runs. The limits are written as plain numbers.
        conn.executeUpdate(
            "UPDATE passwd SET "
            + " password = " + quote(password) +"," 
            + " email = " + quote(userAccountExt.getEmail()) +"," 
            + " fullName = " + quote(userAccountExt.getFullName(), true) + "," 
            + " description = " + quote(userAccountExt.getDescription(), true) + "," 
            + " languageCode = " + quote(userAccountExt.getLanguageCode()) + "," 
            + " businessName = " + quote(userAccountExt.getBusinessName(), true) + "," 
            + " phone = " + quote(userAccountExt.getPhone()) + "," 
            + " alternatePhone = " + quote(userAccountExt.getAlternatePhone()) + "," 
            + " address = " + quote(userAccountExt.getAddress(), true) + "," 
            + " city = " + quote(userAccountExt.getCity(), true) + "," 
            + " stateProvince = " + quote(userAccountExt.getStateProvince(), true) + "," 
            + " country = " + quote(userAccountExt.getCountry(), true) + "," 
            + " zip = " + quote(userAccountExt.getZip()) + "," 
            + " enableCode = " + quote(userAccountExt.getEnableCode()) + "," 
            + " expiration = " + userAccountExt.getExpiration().getTime() + "," 
            + " expires = " + quote((userAccountExt.getExpires() != null && userAccountExt.getExpires().booleanValue()) ? "y" : "n" ) + "," 
            + " externalAccount = " + quote((userAccountExt.getExternal() != null && userAccountExt.getExternal().booleanValue()) ? "y" : "n" ) + "," 
            + " blocked = " + quote((userAccountExt.getBlocked() == null || userAccountExt.getBlocked().booleanValue()) ? "y" : "n" ) + ","
            + " tModelsLimit = " + userAccountExt.getTModelsLimit() + ","
            + " entitiesLimit = " + userAccountExt.getBusinessesLimit() + ","
            + " servicesLimit = " + userAccountExt.getServicesLimit() + ","
            + " bindingsLimit = " + userAccountExt.getBindingsLimit() + ","
            + " assertionsLimit = " + userAccountExt.getAssertionsLimit() + ","
            + " subscriptionsLimit = " + userAccountExt.getSubscriptionsLimit() + " "
            + "WHERE loginName = " + quote(loginName)
        );

        // the account properties are replaced by those given
        updateExtraAccountProperties(loginName, userAccountExt.getPropertyArrayList());
    }

    /**
     * Inserts the passwd row and then its properties on the caller's connection, so a failure in
     * either is undone together by the rollback in saveUserAccountExt.
     */
    protected void createUserAccountExt(UserAccountExt userAccountExt)
        throws DatabaseCoreException, LocalizedAccountException, SQLException {

        Statement st = null;

        // ensure MD5 for password storage
        String password;
        if (userAccountExt.getEncryptedPassword() == null || userAccountExt.getEncryptedPassword()) {
            password = userAccountExt.getPassword();
        }
        else {
            try {
                password = AccountHelper.toMD5(userAccountExt.getPassword());
                // Unlike the update path, the MD5 value is written back into the passed object, so
                // after a save the caller's account holds the hashed password.
                userAccountExt.setPassword(password);
            }
            catch (InvalidParameterException e) {
                log.error("InvalidParameterException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001"));
            }
            catch (UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingException", e);
                throw new LocalizedAccountException(13001,
                        new L10nUserManagement("ERROR_13001"));
            }

        }

        try {
            ConnectionMonitor conn = getConnection();
            // The column list and the VALUES list must stay in the same order, 25 entries each.
            // The null defaults for the y/n flags and the expiration precondition match
            // updateUserAccountExt.
            conn.executeUpdate(
                "INSERT INTO passwd(loginName, password"
                    + ", email, fullName, description, languageCode" 
                    + ", businessName, phone, alternatePhone"
                    + ", address, city, stateProvince, country, zip" 
                    + ", enableCode, expiration, expires" 
                    + ", externalAccount, blocked"
                    + ", tModelsLimit, entitiesLimit, servicesLimit"
                    + ", bindingsLimit, assertionsLimit, subscriptionsLimit"
                    + ") VALUES (" 
                    + quote(userAccountExt.getLoginName()) 
                    + ", " + quote(password) + ", "
                    + quote(userAccountExt.getEmail()) + ", "
                    + quote(userAccountExt.getFullName(), true) + ", "
                    + quote(userAccountExt.getDescription(), true) + ", " 
                    + quote(userAccountExt.getLanguageCode()) + ", "
                    + quote(userAccountExt.getBusinessName(), true) + ", "
                    + quote(userAccountExt.getPhone()) + ", "
                    + quote(userAccountExt.getAlternatePhone()) + ", "
                    + quote(userAccountExt.getAddress(), true) + ", "
                    + quote(userAccountExt.getCity(), true) + ", " 
                    + quote(userAccountExt.getStateProvince(), true) + ", "
                    + quote(userAccountExt.getCountry(), true) + ", " 
                    + quote(userAccountExt.getZip()) + ", "
                    + quote(userAccountExt.getEnableCode()) + ", "
                    + userAccountExt.getExpiration().getTime() + ", "
                    + quote((userAccountExt.getExpires() != null && userAccountExt.getExpires().booleanValue()) ? "y" : "n") + ", "
                    + quote((userAccountExt.getExternal() != null && userAccountExt.getExternal().booleanValue()) ? "y" : "n") + ", "
                    + quote((userAccountExt.getBlocked() == null || userAccountExt.getBlocked().booleanValue()) ? "y" : "n") + ", "
                    + userAccountExt.getTModelsLimit() + ", "
                    + userAccountExt.getBusinessesLimit() + ", "
                    + userAccountExt.getServicesLimit() + ", "
                    + userAccountExt.getBindingsLimit() + ", "
                    + userAccountExt.getAssertionsLimit() + ", "
                    + userAccountExt.getSubscriptionsLimit()
                    + ')');

            // save the account properties
            saveExtraAccountProperties(userAccountExt.getLoginName(), userAccountExt.getPropertyArrayList());
        }
        finally {
            close(st);
        }
    }
}
