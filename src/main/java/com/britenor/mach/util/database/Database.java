/*
 * Base for the per-database adapters that database_copy uses to read a value from one database's
 * result set and bind it into another's insert. getConnection stores the connection in the shared
 * field that close and the subclasses' commit use, so it must be called before either of them.
 */
package com.britenor.mach.util.database;

import com.britenor.mach.util.MachLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Superclass suitable for defining database specific objects
 */
abstract public class Database {
    /**
     * Assigned by getConnection; close and the subclasses' commit and getConnection overrides work
     * through this field.
     */
    protected Connection connection;

    public Connection getConnection(Properties properties, String databaseName) {
        assert properties != null;

        // For databaseName "prod" the keys read are mach.driver_name.prod, mach.url.prod,
        // mach.login.prod and mach.password.prod.
        String driverName = (String) properties.get("mach.driver_name." + databaseName);
        String url = (String) properties.get("mach.url." + databaseName);
        String login = (String) properties.get("mach.login." + databaseName);
        String password = (String) properties.get("mach.password." + databaseName);

        connection = MachLib.constructConnection(driverName, url, login, password);
        return connection;
    }

    public void close() {
        try {
            // Any SQLException from closing is swallowed, so close never reports failure.
            connection.close();
        } catch (SQLException e) {
        }
    }

    abstract public void commit();

    abstract public Object getValue(ResultSet resultSet, int index, ResultSetMetaData metaData, String tableName);

    abstract public void setValue(Object value, PreparedStatement preparedStatement, int index, ResultSetMetaData metaData, ResultSetMetaData otherMetaData);

    /**
     * Keeps this side's own metadata; database_copy passes the result to the source adapter's
     * getValue, and a subclass may return the other side's metadata instead.
     */
    public ResultSetMetaData getPreferredMetaData(ResultSetMetaData thisMetaData, ResultSetMetaData otherMetaData) {
        return thisMetaData;
    }
}
