/*
 * Drives the mach_overrides window in separate JVMs through WindowDriver.run, which is given a job
 * as class#method. The add and delete jobs are public static and both start with open. The test
 * empties the DEMO!SWAT overrides and gives the current user a row in mach_users. It then runs
 * add, runs mach_data to see the override change datapoint 771 only, runs delete, and counts the
 * rows left. The add job passes its dialog text and listed keyword back through files made by
 * WindowDriver.dir, which the test reads from its own folder.
 */
package com.britenor.mach.prog;

import static com.britenor.mach.prog.WindowDriver.all;
import static com.britenor.mach.prog.WindowDriver.answer;
import static com.britenor.mach.prog.WindowDriver.await;
import static com.britenor.mach.prog.WindowDriver.click;
import static com.britenor.mach.prog.WindowDriver.dir;
import static com.britenor.mach.prog.WindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;

import java.awt.Container;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * mach_overrides (tag, properties file) on the sample with its MariaDB override database
 * (sample/mariadb/setup, which .ci/run runs): an override of DEMO!SWAT added in admin mode, applied by
 * a later retrieval, listed and deleted.
 */
class MachOverridesWindowTest {

    /**
     * A new folder for the properties, the files the jobs write and the mach_data output.
     */
    @TempDir
    Path dir;

    @Test
    void overrideIsAddedAppliedByARetrievalListedAndDeleted() throws Exception {
        Properties mariadb = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("sample/mariadb/overrides.properties"))) {
            mariadb.load(r);
        }
        Map<String, String> settings = new HashMap<>();
        // Copies every setting of the override properties, including the override database URL
        // used below.
        mariadb.forEach((k, v) -> settings.put((String) k, (String) v));
        Path properties = SampleFixture.properties(dir, settings);
        try (Connection c = DriverManager.getConnection(settings.get("com.britenor.mach.override_url"), "sample", "sample")) {
            // Removes existing DEMO!SWAT overrides, so the later expectations of one listed row
            // and then zero rows see only this test's override.
            c.createStatement().executeUpdate("DELETE FROM mach_value_overrides WHERE data_set = 'DEMO!SWAT'");
            // INSERT IGNORE leaves an existing row for the user as it is.
            c.createStatement().executeUpdate("INSERT IGNORE INTO mach_users VALUES ('" + System.getProperty("user.name") + "', 'Y')");
        }
        // The job is named class#add and runs in the window's JVM.
        String log = WindowDriver.run(properties, dir, getClass().getName() + "#add", "com.britenor.mach.prog.mach_overrides.mach_overrides",
            "Mach.BasePAM", properties.toString());
        assertTrue(log.contains("JOB DONE"), log);
        assertTrue(Files.readString(dir.resolve("validation.txt")).contains("Your overrides validated successfully."));
        assertTrue(Files.readString(dir.resolve("listed.txt")).contains("T_EXH1"));

        // T_EXH1 of 771 set to 500 DEGC: the average of 500, 498.7, 505.1, 520.6 by hand
        Path out = dir.resolve("out.txt");
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.mach_data", "-tag", "Mach.BasePAM", "-data_set", "DEMO!SWAT",
            "-coordinates_list", "771-772", "-file", "sample/items.txt", "-output", out.toString(), "-1");
        List<String> lines = Files.readAllLines(out);
        // The override replaces T_EXH1 of 771 by 500.
        assertEquals(500, Double.parseDouble(lines.get(3).split(",")[0]), 1e-9);
        // (500 + 498.7 + 505.1 + 520.6) / 4 = 2024.4 / 4 = 506.1.
        assertEquals(506.1, Double.parseDouble(lines.get(3).split(",")[6]), 1e-9);
        // 772 keeps its measured 601.3, as the override covers 771 to 771 only.
        assertEquals(601.3, Double.parseDouble(lines.get(4).split(",")[0]), 1e-9);

        log = WindowDriver.run(properties, dir, getClass().getName() + "#delete", "com.britenor.mach.prog.mach_overrides.mach_overrides",
            "Mach.BasePAM", properties.toString());
        assertTrue(log.contains("JOB DONE"), log);
        try (Connection c = DriverManager.getConnection(settings.get("com.britenor.mach.override_url"), "sample", "sample")) {
            var rs = c.createStatement().executeQuery("SELECT count(*) FROM mach_value_overrides WHERE data_set = 'DEMO!SWAT'");
            rs.next();
            // Deleting in the window must leave no DEMO!SWAT row in the table.
            assertEquals(0, rs.getInt(1));
        }
    }

    /** Opens DEMO!SWAT in admin mode: its permanent overrides are listed. */
    static Container open() throws Exception {
        Container frame = window("Mach Overrides");
        // Switching to admin mode opens a dialog that must be confirmed with OK.
        click(frame, "Admin");
        answer("Admin Mode", "OK");
        JTextField dataSet = all(frame, JTextField.class).get(0);
        // Runs on the event dispatch thread, where Swing components must be changed, and returns
        // once that is done.
        SwingUtilities.invokeAndWait(() -> {
            dataSet.setText("DEMO!SWAT");
            // Tab index 1 is where the permanent overrides are listed.
            all(frame, JTabbedPane.class).get(0).setSelectedIndex(1);
        });
        return frame;
    }

    /** Job: an override of T_EXH1 at 771 to 500 DEGC inserted, validated and saved to the database. */
    public static void add() throws Exception {
        Container frame = open();
        click(frame, "Insert");
        JTable table = all(frame, JTable.class).get(0);
        // await polls until the supplier returns something other than null; here, until the
        // inserted row shows.
        await(() -> table.getRowCount() == 1 ? true : null);
        SwingUtilities.invokeAndWait(() -> {
            // Columns 0 and 2 to 8 are filled in; column 1 is left as Insert made it.
            table.setValueAt("T_EXH1", 0, 0);
            table.setValueAt("771", 0, 2);
            table.setValueAt("771", 0, 3);
            table.setValueAt("500", 0, 4);
            table.setValueAt("DEGC", 0, 5);
            table.setValueAt("ABS", 0, 6);
            table.setValueAt("1", 0, 7);
            table.setValueAt("Sensor fault", 0, 8);
        });
        click(frame, "Validate");
        // The text returned by answer after pressing OK is stored for the test to check.
        Files.writeString(dir("validation.txt").toPath(), answer("Successful Validation", "OK"));
        click(frame, "Save To Database");
        answer("Data Successfully Loaded", "Done");
        // The second table holds the permanent overrides.
        JTable permanent = all(frame, JTable.class).get(1);
        // Waits for exactly one listed override and saves its first column, which the test expects
        // to be T_EXH1.
        Files.writeString(dir("listed.txt").toPath(), await(() -> permanent.getRowCount() == 1 ? (String) permanent.getValueAt(0, 0) : null));
    }

    /** Job: the permanent override of DEMO!SWAT deleted. */
    public static void delete() throws Exception {
        Container frame = open();
        JTable permanent = all(frame, JTable.class).get(1);
        await(() -> permanent.getRowCount() == 1 ? true : null);
        SwingUtilities.invokeAndWait(() -> permanent.setRowSelectionInterval(0, 0));
        // invokeLater rather than invokeAndWait, because the click opens a modal confirmation that
        // would block until answered; get(1) is the second Delete selected button.
        SwingUtilities.invokeLater(() -> WindowDriver.buttons(frame, "Delete selected").get(1).doClick());
        answer("Confirm Deletion", "Yes");
        // Ends the job once the list is empty.
        await(() -> permanent.getRowCount() == 0 ? true : null);
    }
}
