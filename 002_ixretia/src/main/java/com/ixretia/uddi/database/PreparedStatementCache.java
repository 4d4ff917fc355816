package com.ixretia.uddi.database;

import com.garnetor.debug.Category;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps up to <code>size</code> prepared statements per connection, keyed by their SQL, the least
 * recently used going first. A statement handed out is a wrapper whose close() gives it back to
 * the cache (its result set closed, parameters and max rows reset) instead of closing it. A
 * statement asked for while its cached one is still in use is prepared afresh and not cached.
 * A size of 0 or less disables caching.
 */
class PreparedStatementCache {

    private static Category log = Category
        .getCategory("database_core.com.ixretia.uddi.database.PreparedStatementCache");

    private final int size;

    private final Map connections = new HashMap();   // <Connection, LinkedHashMap<String, Entry>>

    PreparedStatementCache(int size) {
        this.size = size;
    }

    PreparedStatement getPreparedStatement(Connection conn, String sql) throws SQLException {
        if (size <= 0) {
            return conn.prepareStatement(sql);
        }
        synchronized (this) {
            Map statements = (Map) connections.get(conn);
            if (statements == null) {
                statements = new LinkedHashMap(16, 0.75f, true) {
                    protected boolean removeEldestEntry(Map.Entry eldest) {
                        if (size() <= PreparedStatementCache.this.size) {
                            return false;
                        }
                        ((Entry) eldest.getValue()).evict();
                        return true;
                    }
                };
                connections.put(conn, statements);
            }
            Entry entry = (Entry) statements.get(sql);
            if (entry != null && entry.inUse) {
                return conn.prepareStatement(sql);
            }
            if (entry == null || entry.statement.isClosed()) {
                entry = new Entry(conn.prepareStatement(sql));
                statements.put(sql, entry);
            }
            entry.inUse = true;
            return entry.proxy;
        }
    }

    /** Really closes the statements cached for the connection, before the connection closes. */
    synchronized void closeConnection(Connection conn) {
        Map statements = (Map) connections.remove(conn);
        if (statements != null) {
            for (Iterator i = statements.values().iterator(); i.hasNext();) {
                ((Entry) i.next()).evict();
            }
        }
    }

    /** Really closes every cached statement. */
    synchronized void destroy() {
        for (Iterator i = connections.values().iterator(); i.hasNext();) {
            Map statements = (Map) i.next();
            for (Iterator j = statements.values().iterator(); j.hasNext();) {
                ((Entry) j.next()).evict();
            }
        }
        connections.clear();
    }

    /** One cached statement and the wrapper handed out for it. */
    private class Entry implements InvocationHandler {
        final PreparedStatement statement;
        final PreparedStatement proxy;
        boolean inUse = false;
        boolean evicted = false;

        Entry(PreparedStatement statement) {
            this.statement = statement;
            this.proxy = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                new Class[] {PreparedStatement.class}, this);
        }

        /* Out of the cache: closed now, or when its user gives it back. */
        void evict() {
            evicted = true;
            if (!inUse) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    log.debug("Cannot close cached statement", e);
                }
            }
        }

        public Object invoke(Object p, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) return Boolean.valueOf(p == args[0]);
                if (name.equals("hashCode")) return Integer.valueOf(System.identityHashCode(p));
                return "cached " + statement;
            }
            synchronized (PreparedStatementCache.this) {
                if (name.equals("close")) {
                    giveBack();
                    return null;
                }
                if (name.equals("isClosed")) {
                    return Boolean.valueOf(!inUse || statement.isClosed());
                }
            }
            try {
                return method.invoke(statement, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        private void giveBack() throws SQLException {
            if (!inUse) {
                return;
            }
            inUse = false;
            if (evicted || statement.isClosed()) {
                statement.close();
                return;
            }
            try {
                ResultSet rs = statement.getResultSet();
                if (rs != null) {
                    rs.close();
                }
                statement.clearParameters();
                statement.setMaxRows(0);
            } catch (SQLException e) {
                // A statement that cannot be reset is not reused.
                evicted = true;
                statement.close();
                throw e;
            }
        }
    }
}
