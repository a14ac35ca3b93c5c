package com.britenor.mach.util.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

/**
 * Utilities to handle the specifics of a Sqlite database.
 */
public class SqliteDatabase extends Database {

    /**
     * Empty because getConnection leaves the connection in auto-commit mode.
     */
    public void commit() {
    }

    @Override
    public Object getValue(ResultSet rs, int index, ResultSetMetaData metaData, String tableName) {
        try {
            // When this object is the source, these type codes come from the target's metadata
            // through getPreferredMetaData, not from SQLite's own.
            switch (metaData.getColumnType(index)) {
                case Types.NULL:
                    return null;
                case Types.VARCHAR:
                case Types.CHAR:
                    return rs.getString(index);
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    // Under an integer type code the labels bias, rvalue and factor still come
                    // back as Double; all other integer columns come back as Long, not Integer,
                    // with SQL NULL kept as null.
                    String label = metaData.getColumnLabel(index).toLowerCase();
                    if (label.equals("bias") || label.equals("rvalue") || label.equals("factor")) {
                        double doubleValue = rs.getDouble(index);
                        return rs.wasNull() ? null : doubleValue;
                    }
                    long longValue = rs.getLong(index);
                    return rs.wasNull() ? null : longValue;
                // Date and time codes are read as epoch milliseconds and wrapped in a Timestamp.
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    long dateTime = rs.getLong(index);
                    return new Timestamp(dateTime);
                // The same three labels read as double, all else as int.
                case Types.NUMERIC:
                case Types.FLOAT:
                    // label is reused from the integer branch; it is assigned again here because
                    // this case can be entered directly.
                    label = metaData.getColumnLabel(index).toLowerCase();
                    if (label.equals("bias") || label.equals("rvalue") || label.equals("factor")) {
                        double doubleValue = rs.getDouble(index);
                        return rs.wasNull() ? null : doubleValue;
                    }
                    int intValue = rs.getInt(index);
                    return rs.wasNull() ? null : intValue;
                case Types.REAL:
                case Types.DOUBLE:
                    // REAL and DOUBLE are always read as Double, whatever the label.
                    double real = rs.getDouble(index);
                    return rs.wasNull() ? null : real;
                // CLOB is read as a String.
                case Types.CLOB:
                    return rs.getString(index);
            }
            System.err.println("Sqlite getValue issue");
            // Unlike the Oracle adapter, this report also prints the numeric type code.
            System.err.println(metaData.getColumnType(index));
            System.err.println(metaData.getColumnTypeName(index));
            System.err.println(metaData.getColumnLabel(index));
            System.exit(7);
        } catch (SQLException e) {
            e.printStackTrace();
            System.exit(7);
        }
        return null;
    }

    @Override
    public void setValue(Object value, PreparedStatement preparedStatement, int index, ResultSetMetaData metaData, ResultSetMetaData fromMetaData) {
        try {
            // Type names, not codes, drive the binding here; a null name or one starting with
            // "null" falls back to the source metadata at the same index, which relies on both
            // result sets listing columns in the same order.
            String type = metaData.getColumnTypeName(index);
            if (type == null || type.startsWith("null")) {
                type = fromMetaData.getColumnTypeName(index);
            }
            // Trimming lets padded names such as " TEXT " match; the match is case-sensitive, so
            // "text" reaches the error path.
            type = type.trim();
            switch (type) {
                case "VARCHAR":
                case "VARCHAR2":
                case "CHAR":
                case "CHARACTER":
                case "LONGVARCHAR":
                case "LONG":
                case "TEXT":
                case "CLOB":
                    // Every text-like name binds with setString, so the value must be a String or
                    // null.
                    preparedStatement.setString(index, (String) value);
                    return;
                case "TIME":
                case "DATE":
                case "TIMESTAMP":
                    // The value must be a Timestamp or null; any other class throws
                    // ClassCastException, which this method does not catch.
                    preparedStatement.setTimestamp(index, (Timestamp) value);
                    return;
                case "SMALLINT":
                case "INTEGER":
                    // Integer, Long and Double each use their own setter, and null binds an
                    // INTEGER NULL.
                    if (value instanceof Integer) {
                        preparedStatement.setInt(index, (Integer) value);
                    } else if (value instanceof Long) {
                        preparedStatement.setLong(index, (Long) value);
                    } else if (value instanceof Double) {
                        preparedStatement.setDouble(index, (Double) value);
                    } else if (value == null) {
                        preparedStatement.setNull(index, Types.INTEGER);
                    } else {
                        System.err.println("Unexpected value: " + value.getClass().getName());
                        System.err.println("Sqlite setValue issue");
                        System.err.println(metaData.getColumnTypeName(index));
                        System.err.println(metaData.getColumnLabel(index));
                        System.exit(7);
                    }
                    return;
                case "NUMERIC":
                case "NUMBER":
                    String label = metaData.getColumnLabel(index).toLowerCase();
                    // The table name comes from the target metadata. For example, label bias with
                    // 0.5 binds setDouble(0.5), and label qty with Integer 3 binds setInt(3); in
                    // the int branch a Long or Double throws ClassCastException.
                    String tableName = metaData.getTableName(index).toLowerCase();
                    if (value == null) {
                        preparedStatement.setNull(index, Types.NUMERIC);
                    } else if (label.equals("bias") || label.equals("rvalue") || label.equals("factor") || tableName.equals("onga_composition")) {
                        preparedStatement.setDouble(index, (Double) value);
                    } else {
                        preparedStatement.setInt(index, (Integer) value);
                    }
                    return;
                case "REAL":
                case "DOUBLE":
                case "FLOAT":
                    if (value == null) {
                        preparedStatement.setNull(index, Types.REAL);
                    } else {
                        // Any Number is widened, so Integer 3 binds as 3.0.
                        preparedStatement.setDouble(index, ((Number) value).doubleValue());
                    }
                    return;
                // Not used in Mach
                case "BLOB":
                    // Nothing is bound for this parameter.
                    return;
            }
            // Reached for a type name with no case; the trimmed name and label are printed before
            // exiting with status 7.
            System.err.println("Sqlite setValue issue");
            System.err.println(type);
            System.err.println(metaData.getColumnLabel(index));
            System.exit(7);
        } catch (SQLException e) {
            e.printStackTrace();
            System.exit(7);
        }
    }

    @Override
    public Connection getConnection(Properties properties, String databaseName) {
        Connection connection = super.getConnection(properties, databaseName);
        try {
            // With auto-commit on, each insert executed by the caller commits immediately.
            connection.setAutoCommit(true);

            Statement stmt = connection.createStatement();
            // synchronous = 0 turns off SQLite's waiting for disk syncs after writes, which speeds
            // up bulk inserts at the cost of durability if the machine crashes.
            stmt.executeUpdate("PRAGMA synchronous = 0");
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            System.exit(1);
        }
        return connection;
    }

    @Override
    public ResultSetMetaData getPreferredMetaData(ResultSetMetaData thisMetaData, ResultSetMetaData otherMetaData) {
        // Column types are taken from the other database's metadata.
        return otherMetaData;
    }

}
