// Stand-in for the platform's relational API (com.adventnet.db.api): connections, raw SQL and SQL of query objects on PostgreSQL.
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.PersistenceInitializer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;

/**
 * Hands out JDBC connections to the program's database (settings from server.properties, read by
 * {@link PersistenceInitializer}), runs raw SQL as given, runs query objects with their values as
 * parameters, and gives the SQL text of query objects.
 */
public class RelationalAPI {
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static final int MAX_IDLE = 20;
    private final DBAdapter adapter = new DBAdapter();
    private final Deque<Connection> idle = new ArrayDeque<>();
    /** The connection of the transaction the thread has begun (see {@link RelationalTransactionManager}). */
    final ThreadLocal<Connection> transaction = new ThreadLocal<>();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /**
     * A connection; the caller closes it, which hands it back to a small pool of open connections.
     * Strings are sent untyped, so the database reads them as the column's type.
     */
    public Connection getConnection() throws SQLException {
        Connection tx = transaction.get();
        if (tx != null) {
            return joined(tx);
        }
        return newConnection();
    }

    Connection newConnection() throws SQLException {
        Connection real;
        synchronized (idle) {
            real = idle.poll();
        }
        while (real != null && real.isClosed()) {
            synchronized (idle) {
                real = idle.poll();
            }
        }
        if (real == null) {
            Properties p = new Properties();
            p.setProperty("user", PersistenceInitializer.getConfigurationValue("db.user", "root"));
            p.setProperty("password", PersistenceInitializer.getConfigurationValue("db.password", ""));
            p.setProperty("stringtype", "unspecified");
            real = DriverManager.getConnection(PersistenceInitializer.getConfigurationValue("db.url",
                    "jdbc:postgresql://127.0.0.1:5432/dmserver"), p);
        }
        return pooled(real);
    }

    private Connection pooled(Connection real) {
        boolean[] closed = {false};
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "close":
                            if (!closed[0]) {
                                closed[0] = true;
                                release(real);
                            }
                            return null;
                        case "isClosed":
                            return closed[0] || real.isClosed();
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "Pooled " + real;
                        default:
                            if (closed[0]) {
                                throw new SQLException("Connection is closed");
                            }
                            try {
                                return m.invoke(real, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /** The transaction's connection for work inside it: its owner, not the work, ends it. */
    private Connection joined(Connection tx) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        // Close, commit, rollback and setAutoCommit do nothing here and
                        // getAutoCommit always gives false, unlike a JDBC connection, where they
                        // end or change the transaction.
                        case "close":
                        case "setAutoCommit":
                        case "commit":
                        case "rollback":
                            return null;
                        case "getAutoCommit":
                            return false;
                        default:
                            try {
                                return m.invoke(tx, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    private void release(Connection real) throws SQLException {
        try {
            if (!real.getAutoCommit()) {
                real.rollback();
                real.setAutoCommit(true);
            }
            real.setReadOnly(false);
        } catch (SQLException e) {
            real.close();
            return;
        }
        synchronized (idle) {
            if (idle.size() < MAX_IDLE) {
                idle.push(real);
                return;
            }
        }
        real.close();
    }

    public DBAdapter getDBAdapter() {
        return adapter;
    }

    public SQLGenerator getSQLGenerator() {
        return adapter.getSQLGenerator();
    }

    public String getSelectSQL(Query query) throws QueryConstructionException {
        try {
            return new SQLGenerator(null).query(query);
        } catch (RuntimeException e) {
            throw new QueryConstructionException(e.getMessage(), e);
        }
    }

    public String getUpdateSQL(UpdateQuery query) throws QueryConstructionException {
        return getSelectSQL(query);
    }

    public String getDeleteSQL(DeleteQuery query) throws QueryConstructionException {
        return getSelectSQL(query);
    }

    /** Runs a query object on the connection; the DataSet is closed by the caller (the connection stays open). */
    public DataSet executeQuery(Query query, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> params = new ArrayList<>();
        String sql;
        try {
            sql = new SQLGenerator(params).query(query);
        } catch (RuntimeException e) {
            throw new QueryConstructionException(e.getMessage(), e);
        }
        PreparedStatement ps = prepare(connection, sql, params);
        try {
            return new DataSet(ps.executeQuery(), ps, query);
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }

    /** Runs the native SQL given for the query object (which describes the same rows) on the connection. */
    public DataSet executeQuery(Query query, Connection connection, String nativeSQL) throws SQLException {
        return executeQuery(nativeSQL, connection);
    }

    /** Runs raw SQL as given on the connection. */
    public DataSet executeQuery(String sql, Connection connection) throws SQLException {
        Statement st = connection.createStatement();
        try {
            return new DataSet(st.executeQuery(sql), st);
        } catch (SQLException e) {
            st.close();
            throw e;
        }
    }

    /** Runs raw SQL as given on the statement. */
    public ResultSet executeQueryForSQL(String sql, Object unused, Statement statement) throws SQLException, QueryConstructionException {
        return statement.executeQuery(sql);
    }

    /** Runs raw SQL as given on a connection of its own. */
    public boolean execute(String sql) throws SQLException {
        try (Connection c = getConnection()) {
            return execute(c, sql);
        }
    }

    /** Runs raw SQL as given on the connection. */
    public boolean execute(Connection connection, String sql) throws SQLException {
        try (Statement st = connection.createStatement()) {
            return st.execute(sql);
        }
    }

    /** Runs an update or delete query object; returns the number of rows it touched. */
    public int executeUpdate(Query query, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> params = new ArrayList<>();
        String sql = new SQLGenerator(params).query(query);
        try (PreparedStatement ps = prepare(connection, sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** A prepared statement with the values set: scalars as untyped text (the database converts them), others as objects. */
    public static PreparedStatement prepare(Connection c, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                Object v = params.get(i);
                if (v == null) {
                    ps.setNull(i + 1, java.sql.Types.NULL);
                } else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
                    ps.setString(i + 1, v.toString());
                } else if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp) && !(v instanceof java.sql.Date)
                        && !(v instanceof java.sql.Time)) {
                    ps.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) v).getTime()));
                } else {
                    ps.setObject(i + 1, v);
                }
            }
            return ps;
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }
}
