/*
 * Oracle adapter. getConnection turns auto-commit off, so rows bound through setValue and inserted
 * by the caller stay pending until commit issues an explicit commit statement. getValue maps a
 * column's JDBC type code to a Java value (String, Timestamp, CLOB text, or a boxed Integer, Long
 * or Double with SQL NULL kept as null), and setValue performs the reverse binding on a prepared
 * statement. SQL errors and unhandled types print diagnostics and end the process with status 7,
 * or status 1 when connection setup fails.
 */
package com.britenor.mach.util.database;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

public class OracleDatabase extends Database {

    /**
     * Sends commit as an SQL statement on the stored connection; a failure ends the process with
     * status 7.
     */
    public void commit() {
        try {
            Statement stmt = connection.createStatement();
            stmt.executeUpdate("commit");
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            System.exit(7);
        }
    }

    /**
     * index is 1-based as in JDBC; tableName only affects NUMERIC columns.
     */
    public Object getValue(ResultSet rs, int index, ResultSetMetaData metadata, String tableName) {
        try {

            // When database_copy calls this, metadata comes from getPreferredMetaData, which for
            // this class is the source result set's own metadata.
            switch (metadata.getColumnType(index)) {
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                    return rs.getString(index);
                case Types.TIME:
                case Types.DATE:
                case Types.TIMESTAMP:
                    // DATE and TIME columns also come back as Timestamp, the form setValue's date
                    // branch binds.
                    return rs.getTimestamp(index);
                case Types.CLOB:
                    Clob clob = rs.getClob(index);
                    // Reads the whole CLOB into a String, from position 1 for clob.length()
                    // characters, with the length cast to int.
                    return clob == null ? null : clob.getSubString(1, (int) clob.length());
                case Types.INTEGER:
                case Types.SMALLINT:
                    int intValue = rs.getInt(index);
                    // getInt returns 0 for both SQL NULL and a stored 0, so wasNull is checked to
                    // keep NULL as null.
                    return rs.wasNull() ? null : intValue;
                case Types.BIGINT:
                    long longValue = rs.getLong(index);
                    return rs.wasNull() ? null : longValue;
                // Columns labelled bias, rvalue or factor, and every column of onga_composition,
                // are read as double; all others are truncated to int.
                case Types.NUMERIC:
                    // The label is lower-cased, so a column labelled FACTOR or Bias matches; the
                    // table name is compared exactly as passed.
                    String label = metadata.getColumnLabel(index).toLowerCase();
                    if (label.equals("bias") || label.equals("rvalue") || label.equals("factor") || tableName.equals("onga_composition")) {
                        double doubleValue = rs.getDouble(index);
                        return rs.wasNull() ? null : doubleValue;
                    } else {
                        int numericValue = rs.getInt(index);
                        return rs.wasNull() ? null : numericValue;
                    }
                case Types.BLOB:
                    // BLOB columns always yield null, so their contents are not carried to the
                    // target.
                    return null;
            }
            // Unknown
            System.err.println("Oracle getValue issue");
            // Reached for any type code without a case; the type name and label are printed before
            // exiting with status 7.
            System.err.println(metadata.getColumnTypeName(index));
            System.err.println(metadata.getColumnLabel(index));
            System.exit(7);
        } catch (SQLException e) {
            e.printStackTrace();
            System.exit(7);
        }
        return null;
    }

    /**
     * Binds value at the 1-based index using the target column's type code from metadata;
     * fromMetadata is not consulted here.
     */
    public void setValue(Object value, PreparedStatement preparedStatement, int index, ResultSetMetaData metadata, ResultSetMetaData fromMetadata) {
        try {
            switch (metadata.getColumnType(index)) {
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.CLOB:
                case Types.LONGVARCHAR:
                    // CLOB is bound as a String, matching getValue, which returns CLOB text as a
                    // String; a non-String value raises ClassCastException, handled below.
                    preparedStatement.setString(index, (String) value);
                    return;
                case Types.TIME:
                case Types.DATE:
                case Types.TIMESTAMP:
                    if (value instanceof Long) {
                        // A Long is taken as milliseconds since the epoch; any other value must be
                        // a Timestamp or null.
                        preparedStatement.setTimestamp(index, new Timestamp((Long) value));
                    } else {
                        preparedStatement.setTimestamp(index, (Timestamp) value);
                    }
                    return;
                // The value must be an Integer, a Long or null, so any other class ends in the
                // ClassCastException handler.
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    if (value == null) {
                        // NULL is bound with the column's own type code, for example BIGINT for a
                        // BIGINT column.
                        preparedStatement.setNull(index, metadata.getColumnType(index));
                    } else if (value instanceof Long) {
                        preparedStatement.setLong(index, (Long) value);
                    } else {
                        preparedStatement.setInt(index, (Integer) value);
                    }
                    return;
                case Types.NUMERIC:
                    String label = metadata.getColumnLabel(index).toLowerCase();
                    // For the three labels the value must be a Double or null; other NUMERIC
                    // columns accept Integer, Double or Long, each bound with its matching setter.
                    if (label.equals("bias") || label.equals("rvalue") || label.equals("factor")) {
                        if (value == null) {
                            preparedStatement.setNull(index, Types.NUMERIC);
                        } else {
                            preparedStatement.setDouble(index, (Double) value);
                        }
                    } else {
                        if (value == null) {
                            preparedStatement.setNull(index, Types.NUMERIC);
                        } else if (value instanceof Integer) {
                            preparedStatement.setInt(index, (Integer) value);
                        } else if (value instanceof Double) {
                            preparedStatement.setDouble(index, (Double) value);
                        } else if (value instanceof Long) {
                            preparedStatement.setLong(index, (Long) value);
                        } else {
                            System.err.println("Unexpected value: " + value.getClass().getName());
                            System.err.println("Oracle setValue issue");
                            System.err.println(metadata.getColumnTypeName(index));
                            System.err.println(metadata.getColumnLabel(index));
                            System.exit(7);
                        }
                    }
                    return;
                // This case binds NULL and returns.
                case Types.NULL:
                    preparedStatement.setNull(index, Types.NULL);
                    return;
            }
            // Unknown
            System.err.println("Oracle setValue issue");
            System.err.println(metadata.getColumnTypeName(index));
            System.err.println(metadata.getColumnLabel(index));
            System.exit(7);
        } catch (SQLException e) {
            e.printStackTrace();
            System.exit(7);
        } catch (ClassCastException e) {
            // Catches the ClassCastException from any cast above; the metadata lookups used for
            // the report can throw SQLException themselves, hence the nested try.
            System.err.println("Oracle setValue issue");
            e.printStackTrace();
            System.err.println("value: " + value);
            try {
                System.err.println(metadata.getColumnTypeName(index));
                System.err.println(metadata.getColumnLabel(index));
                System.exit(7);
            } catch (SQLException ee) {
                ee.printStackTrace();
                System.exit(7);
            }
        }
    }

    @Override
    public Connection getConnection(Properties properties, String databaseName) {
        // Calling super also sets the shared connection field, which commit relies on.
        Connection connection = super.getConnection(properties, databaseName);
        try {
            // With auto-commit off, inserted rows become permanent only when commit runs.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            e.printStackTrace();
            // Connection setup failure exits with status 1, unlike the status 7 used for data
            // errors.
            System.exit(1);
        }
        return connection;
    }

}
