/*
 * Command-line tool that copies rows of selected table groups from one database to another. The
 * constructor parses flags, loads a properties file and opens source and target connections
 * through Database subclasses named by mach.class.<name> properties. process then copies each
 * selected group in a fixed order. copyTable reads every source row, converts each column with the
 * source adapter's getValue and binds it with the target adapter's setValue into a positional
 * insert. Whole-table copies are skipped when the row counts already match, while testid copies
 * take only the rows for one testid_num.
 */
package com.britenor.mach.util.database;

import com.britenor.mach.util.MachLib;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.OracleStatement;

public class database_copy {

    /**
     * Group flags, each set by one command-line option and selecting one table list or block in
     * process.
     */
    private boolean allTestidTables;
    private boolean machTables;
    private boolean uutTables;
    private boolean referenceTables;
    private boolean meters;
    private boolean mua;
    private boolean onga;
    private boolean supplemental;

    /**
     * testid is set by -testid; testidName holds its "name!account" argument, and findTestidName
     * fills testidNum before copyTestidTable uses it.
     */
    private boolean testid;
    private String testidName;
    private int testidNum;

    /**
     * The connection fields hold the same objects the adapters keep in their own connection field,
     * because getConnection stores and returns it.
     */
    private Database fromDatabase;
    private Database toDatabase;
    private Connection fromConnection;
    private Connection toConnection;
    private Properties properties;

    /**
     * process copies each list in array order, so a table listed earlier is filled before those
     * after it.
     */
    private final String[] machTableList = {
            "mach_tag_docitem",
            "rev_doc_item",
            "doc_parameter",
            "doc_paramset",
            "doc_production",
            "doc_document",
            "doc_document_sections",
            "doc_paramset_parameters",
            "corp_staff",
            "corp_role",
            "corp_role_module",
            "corp_role_staff",
            "mach_port_attributes",
            "mach_units",
            "mach_tags",
            "mach_tag_packages",
            "mach_quantity_types",
            "mach_port_types",
            "mach_port_states",
            "mach_port_properties",
            "mach_packages",
            "mach_package_sets",
            "mach_package_set_packages",
            "mach_package_revs",
            "mach_modules",
            "mach_module_revs",
            "mach_module_rev_ports",
            "mach_module_rev_items",
            "mach_module_item_scripts",
            "mach_module_components",
            "mach_module_component_names",
            "admin_space_util",
            "admin_script_type_util",
            "admin_rev_op_util",
            "admin_release_status_util",
            "admin_port_direction_util",
            "admin_port_category_util",
            "admin_name_type_util",
            "admin_mod_rev_item_type_util",
            "admin_mod_rev_item_perm_util",
            "admin_calc_flag_util",
            "admin_baseline_util",
    };

    private final String[] testidTableList = {
            "pam_channel_changes",
            "pam_change_overflow",
            "pam_roadmap_map",
            "pam_channel_roadmap",
            "pam_roadmap_overflow",
            "pam_parameters",
            "pam_channel_values",
            "pam_mua_channel_instances",
            "pam_groups",
    };

    private final String[] muaTableList = {
            "type_b_uncertainty",
            "mua_onga",
            "mua_locations",
            "mua_measurement_systems",
            "mua_models",
            "mua_instance_names",
            "mua_contributors",
            "mua_model_contributors",
            "mua_calculation_instances",
            "mua_instances",
            "mua_instance_contributors",
            "mua_instance_inputs",
            "mua_instance_correlations",
    };

    private final String[] meterTableList = {
            "meters",
            "meter_location",
            "meter_fluids",
            "meter_manufacturer",
            "meter_types",
            "meter_masters",
            "meter_air_master_data",
            "meter_calibrations",
            "meter_air_calibration_points",
            "meter_air_calibration_raw_data",
            "meter_liq_calibration_points",
            "meter_liq_calibration_raw_data",
    };

    private final String[] ongaTableList = {
            "onga_composition",
            "onga_default_devices",

    };

    private final String[] supplementalTableList = {
            "ADMIN_MUA_MODE_UTIL",
            "MACH_USERS",
            "CHECK_SETS",
            "CHECK_SET_ITEMS",
            "CHECK_SET_ASSIGNMENTS",
            "MACH_VALUE_OVERRIDES"
    };

    private final String[] uutTableList = {
            "mach_tag_uuts",
            "mach_uuts",
            "mach_uut_revs",
            "mach_uut_rev_aggregates",
            "mach_uut_rev_components",
            "mach_uut_rev_expressions",
            "mach_uut_rev_topologies",
            "mach_uut_rev_layout",
    };

    /**
     * Arguments are scanned left to right; flags that take a value read it from args[i + 1].
     */
    private database_copy(String[] args) throws Exception {

        allTestidTables = false;
        machTables = false;
        uutTables = false;
        referenceTables = false;
        meters = false;
        mua = false;
        onga = false;
        supplemental = false;

        testid = false;
        testidName = null;

        for (int i = 0; i < args.length; i++) {

            if (args[i].equals("-reference_tables")) {
                referenceTables = true;
            } else if (args[i].equals("-properties_file")) {
                // Must come before -from_db and -to_db, which read mach.class entries from these
                // properties.
                properties = new Properties();
                try (FileReader reader = new FileReader(args[i + 1])) {
                    properties.load(reader);
                }
            } else if (args[i].equals("-mua")) {
                mua = true;
            } else if (args[i].equals("-meters")) {
                meters = true;
            } else if (args[i].equals("-onga")) {
                onga = true;
            } else if (args[i].equals("-supplemental")) {
                supplemental = true;
            } else if (args[i].equals("-testid_tables")) {
                allTestidTables = true;
            } else if (args[i].equals("-testid")) {
                testid = true;
                testidName = args[i + 1];
                i++;
            } else if (args[i].equals("-from_db")) {
                String fromDatabaseName = args[i + 1];
                // For "-from_db prod", mach.class.prod names the adapter class, and
                // Database.getConnection then reads the mach.*.prod connection keys.
                String fromClass = (String) properties.get("mach.class." + fromDatabaseName);
                fromDatabase = fromClass == null ? null : (Database) MachLib.constructObject(fromClass);
                // A missing class property, or a construction that returns null, ends the run with
                // status 7.
                if (fromDatabase == null) {
                    System.err.println("Unrecognized from database: " + fromDatabaseName);
                    System.exit(7);
                }
                fromConnection = fromDatabase.getConnection(properties, fromDatabaseName);
            } else if (args[i].equals("-to_db")) {
                String toDatabaseName = args[i + 1];
                String toClass = (String) properties.get("mach.class." + toDatabaseName);
                toDatabase = toClass == null ? null : (Database) MachLib.constructObject(toClass);
                if (toDatabase == null) {
                    System.err.println("Unrecognized to database: " + toDatabaseName);
                    System.exit(7);
                }
                toConnection = toDatabase.getConnection(properties, toDatabaseName);
            } else if (args[i].equals("-mach")) {
                machTables = true;
            } else if (args[i].equals("-uuts")) {
                uutTables = true;
            }
        }
    }

    /**
     * Runs count(*) on both sides; a count stays -1 if no row comes back. For example, 120 source
     * rows against 0 target rows prints "Records to copy: 120" and returns false. Equal counts are
     * treated as already copied, whatever the contents.
     */
    private boolean sameCounts(String tableName) throws Exception {

        Statement countStmt = fromConnection.createStatement();
        ResultSet rs = countStmt.executeQuery("select count(*) from " + tableName);
        int fromCount = -1;
        if (rs.next()) {
            fromCount = rs.getInt(1);
        }
        rs.close();
        countStmt.close();

        countStmt = toConnection.createStatement();
        rs = countStmt.executeQuery("select count(*) from " + tableName);
        int toCount = -1;
        if (rs.next()) {
            toCount = rs.getInt(1);
        }
        rs.close();
        countStmt.close();

        System.err.println(fromCount != toCount ? "Records to copy: " + fromCount : "Copying not needed");
        return fromCount == toCount;
    }

    /**
     * Whole-table copy, guarded by the row-count comparison.
     */
    private void copyTable(String tableName) throws Exception {

        System.err.println("Copying " + tableName + " ...");
        if (sameCounts(tableName)) {
            return;
        }

        copyTable(tableName, "select * from " + tableName);
    }

    /**
     * The same query runs on both connections: the source returns the rows, and the target gets a
     * version with an always-false condition so that only its column metadata comes back.
     */
    private void copyTable(String tableName, String query) throws Exception {

        Statement fromStmt = fromConnection.createStatement();
        // For pam_channel_values on an Oracle statement, the LOB prefetch size is raised to 10000.
        if (tableName.equals("pam_channel_values") && fromStmt instanceof OracleStatement) {
            ((OracleStatement) fromStmt).setLobPrefetchSize(10000);
        }
        ResultSet rs = fromStmt.executeQuery(query);
        ResultSetMetaData metaData = rs.getMetaData();

        // Empty query against the target, used only to obtain its column metadata
        Statement toQuery = toConnection.createStatement();
        // Only upper-case "WHERE" is detected; the filtered queries in this class use it. "SELECT
        // * FROM pam_groups WHERE testid_num = 5" becomes "... testid_num = 5 and '1' = '2'",
        // while "select * from t" becomes "select * from t where '1' = '2'".
        String newQuery = query
                + (query.indexOf("WHERE") > -1 ? " and '1' = '2'" : " where '1' = '2'");
        ResultSet toResultSet = toQuery.executeQuery(newQuery);
        ResultSetMetaData toMetadata = toResultSet.getMetaData();
        StringBuilder sb = new StringBuilder();
        // No column names are listed, so values bind by position: source and target tables must
        // have the same columns in the same order. Three source columns give "insert into t values
        // (?, ?, ?)".
        sb.append("insert into ").append(tableName).append(" values (");
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            if (i > 1) {
                sb.append(", ");
            }
            sb.append("?");
        }
        sb.append(")");

        PreparedStatement toInsert = toConnection.prepareStatement(sb.toString());

        Object o;
        int counter = 0;

        while (rs.next()) {
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // The source adapter reads with the metadata chosen by getPreferredMetaData (its
                // own for Oracle, the target's for SQLite), then the target adapter binds using
                // the target metadata, with the source metadata as its fallback.
                o = fromDatabase.getValue(rs, i, fromDatabase.getPreferredMetaData(metaData, toMetadata), tableName);
                toDatabase.setValue(o, toInsert, i, toMetadata, metaData);
            }
            // One insert per source row, with a progress line every 100 rows.
            toInsert.executeUpdate();
            if (++counter % 100 == 0) {
                System.err.println("Records: " + counter);
            }
        }
        rs.close();
        fromStmt.close();
        // Commits once per table after all rows: an Oracle target makes the whole table permanent
        // here, while for SQLite each insert has already committed.
        toDatabase.commit();
    }

    /**
     * Groups run in this fixed order, whatever order the options were given in. Both connections
     * are closed at the end.
     */
    private void process() throws Exception {
        if (referenceTables) {
            copyTable("pam_sites");
            copyTable("pam_testcells");
            copyTable("pam_keyword_suffixes");
            copyTable("pam_unit_datacodes");
            copyTable("pam_default_units");
            copyTable("pam_channel");
            copyTable("pam_channel_sections");
            copyTable("pam_param");
            copyTable("pam_pseudo_account");
            copyTable("pam_units_sections");
            copyTable("pam_unit_keywords");
            copyTable("pam_keyword_suffixes");
        }

        if (allTestidTables) {
            copyTable("pam_testid");
            for (String s : testidTableList) {
                copyTable(s);
            }
        }

        // Resolves testidNum and copies its pam_testid row if missing, then copies each testid
        // table filtered by that number, with no count comparison.
        if (testid) {
            findTestidName();

            for (String s : testidTableList) {
                copyTestidTable(s);
            }
        }

        if (mua) {
            for (String s : muaTableList) {
                copyTable(s);
            }
        }

        if (onga) {
            for (String s : ongaTableList) {
                copyTable(s);
            }
        }

        if (supplemental) {
            for (String s : supplementalTableList) {
                copyTable(s);
            }
        }

        if (meters) {
            for (String s : meterTableList) {
                copyTable(s);
            }
        }

        if (machTables) {
            for (String s : machTableList) {
                copyTable(s);
            }
        }

        if (uutTables) {
            for (String s : uutTableList) {
                copyTable(s);
            }
        }
        fromDatabase.close();
        toDatabase.close();
    }

    /**
     * tokens[0] is the name and tokens[1] the account, both upper-cased: "run42!acct" gives RUN42
     * and ACCT. An argument without "!" yields one token, and reading tokens[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void findTestidName() throws Exception {
        // Testid is given as "name!account"
        String[] tokens = testidName.trim().toUpperCase().split("!");
        PreparedStatement stmt = fromConnection.prepareStatement("SELECT testid_num FROM pam_testid WHERE testid_name = ?  and account = ?");
        stmt.setString(1, tokens[0]);
        stmt.setString(2, tokens[1]);
        ResultSet rs = stmt.executeQuery();

        if (!rs.next()) {
            System.err.println("Testid specified, " + testidName + ", does not exist in the database.");
        }
        testidNum = rs.getInt(1);

        // The pam_testid row is copied only when the target has none with this testid_num, so
        // repeated runs add it once.
        Statement countStmt = toConnection.createStatement();
        rs = countStmt.executeQuery("SELECT count(*) FROM pam_testid WHERE testid_num = " + testidNum);

        if (rs.next() && rs.getInt(1) == 0) {
            System.err.println("Copying pam_testid");
            copyTable("pam_testid", "SELECT * FROM pam_testid WHERE testid_num = " + testidNum);
        }
    }

    /**
     * Copies only the rows for testidNum, and always inserts them, since no count check is made.
     */
    private void copyTestidTable(String tableName) throws Exception {
        System.err.println("Copying " + tableName);
        copyTable(tableName, "SELECT * FROM " + tableName + " WHERE testid_num = " + testidNum);
    }

    public static void main(String[] args) throws Exception {
        // Options are parsed and connections opened in the constructor, before process runs; any
        // exception propagates out of main.
        database_copy t = new database_copy(args);
        t.process();
        System.exit(0);
    }

}
