package com.britenor.mach.util.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Utility to fetch the NEXT value of a sequence from the database.
 *  It handles database specific APIs
 */
public class MachGetSequenceValue {

    /**
     * Checks to see if the 'connection' is to an Oracle or Sqlite database.
     * If Oracle, it fetches the next value of the sequence.
     * If Sqlite, it fetches the current maximum value of the column and increments it by one.
     * @param connection database connection
     * @param tableName table being accessed
     * @param columnName column title
     * @param sequenceName name of sequence in the database, only useful for Oracle databases
     * @return assigned identifier
     * @throws SQLException
     */
    public static int getSequenceValue(Connection connection, String tableName, String columnName, String sequenceName) throws SQLException {
        // The driver name decides which SQL dialect is used; any other driver returns -1.
        String query = null;

        try (Statement stmt = connection.createStatement()) {
        ResultSet rs=null;
        String driverName = connection.getMetaData().getDriverName();
        if (driverName.equals("Oracle JDBC driver")) {
            // Sequence name is concatenated into the SQL, so it must be a plain identifier.
            query = "SELECT " + sequenceName + ".nextVal FROM dual";
            rs = stmt.executeQuery(query);
            rs.next();
            return rs.getInt(1);
        } else if (driverName.equals("SQLite JDBC")) {
            // MAX over the column, plus one; e.g. a max of 41 yields 42. On an empty table getInt
            // reads SQL NULL as 0, so the first value is 1.
            query = "SELECT MAX(" + columnName + ") FROM " + tableName;
            rs = stmt.executeQuery(query);
            rs.next();
            // Two callers reading before either inserts will get the same value.
            int currentMax = rs.getInt(1);
            return currentMax + 1;
        }

        return -1;
        }
    }

}
