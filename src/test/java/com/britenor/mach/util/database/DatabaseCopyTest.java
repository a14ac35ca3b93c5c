/*
 * Runs database_copy on SQLite files in a per-test temporary folder and compares the result with
 * its source. rows turns any query into one string per row, and the copy test uses it three ways:
 * to read the source's table definitions, to create those tables empty in the target, and to
 * compare table contents after the run. The second test runs the program with the sample's own
 * properties and an unknown target name, then looks for the error in the log.
 */
package com.britenor.mach.util.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * database_copy from the sample's SQLite database to another with the same tables, as the README
 * runs it: reference tables, uncertainty tables and one test id.
 */
class DatabaseCopyTest {

    @TempDir
    Path dir;

    /**
     * Each column value is followed by '|', so the row (1, 'x', NULL) becomes "1|x|null|"; the
     * query has no ORDER BY, so two lists are equal only if SQLite returns the same rows in the
     * same order from both files.
     */
    private static List<String> rows(Path db, String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(rs.getObject(i)).append('|');
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    @Test
    void copiesTheTablesOfTheGroupsAndTheTestId() throws Exception {
        Path properties = SampleFixture.properties(dir);
        Path from = dir.resolve("pam.db");
        Path to = dir.resolve("copy.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + to); Statement s = c.createStatement()) {
            for (String create : rows(from, "SELECT sql FROM sqlite_master WHERE type = 'table'")) {
                // rows left a '|' after the single sql column, so "CREATE TABLE t (a)|" loses its
                // last character before it runs; the target starts with the source's tables and no
                // rows.
                s.executeUpdate(create.substring(0, create.length() - 1));
            }
        }
        Path copyProperties = dir.resolve("copy.properties");
        // The sample properties name sample/pam.db and copy.db; both URLs are rewritten to the
        // temporary files, so the sample and copy databases of the arguments resolve there.
        Files.writeString(copyProperties, Files.readString(Path.of("sample/database_copy.properties"))
                .replace("jdbc:sqlite:sample/pam.db", "jdbc:sqlite:" + from).replace("jdbc:sqlite:copy.db", "jdbc:sqlite:" + to));
        SampleFixture.run(properties, "", 0, "com.britenor.mach.util.database.database_copy", "-properties_file",
                copyProperties.toString(), "-from_db", "sample", "-to_db", "copy", "-reference_tables", "-mua", "-testid", "DEMO!SWAT");
        for (String table : new String[] { "pam_sites", "pam_unit_datacodes", "pam_unit_keywords", "type_b_uncertainty",
                "mua_instances", "mua_instance_inputs" }) {
            assertEquals(rows(from, "SELECT * FROM " + table), rows(to, "SELECT * FROM " + table), table);
        }
        // of the test id tables, the rows of DEMO!SWAT (the sample holds other test ids)
        for (String table : new String[] { "pam_testid", "pam_channel_values", "pam_parameters", "pam_mua_channel_instances" }) {
            // testid_num 1 is taken as DEMO!SWAT's number, and the target must hold only those
            // rows.
            assertEquals(rows(from, "SELECT * FROM " + table + " WHERE testid_num = 1"), rows(to, "SELECT * FROM " + table), table);
        }
    }

    @Test
    void databaseThatThePropertiesLackIsNamed() throws Exception {
        // The sample properties file is read unchanged here, and nodb is not among its databases.
        String log = SampleFixture.run(SampleFixture.properties(dir), "", 7, "com.britenor.mach.util.database.database_copy",
                "-properties_file", "sample/database_copy.properties", "-to_db", "nodb");
        assertTrue(log.contains("Unrecognized to database: nodb"), log);
    }
}
