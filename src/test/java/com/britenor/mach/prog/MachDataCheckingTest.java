/*
 * Starts a broker with MachSetupAssistanceTest.startBroker, passing 25110, and runs
 * mach_data_checking against it with the check() job. The job drives the set-up assistance window:
 * it adds a user check-set file, submits a CSV log and a DARTS datapoint, and diagnoses T_EXH_AVG.
 * It saves the text shown at each step into files in the temporary folder. The test reads those
 * files, the worker's replay log and the HTML report only after the finally block has stopped the
 * servers.
 */
package com.britenor.mach.prog;

import static com.britenor.mach.prog.WindowDriver.all;
import static com.britenor.mach.prog.WindowDriver.answer;
import static com.britenor.mach.prog.WindowDriver.await;
import static com.britenor.mach.prog.WindowDriver.choose;
import static com.britenor.mach.prog.WindowDriver.click;
import static com.britenor.mach.prog.WindowDriver.dir;
import static com.britenor.mach.prog.WindowDriver.text;
import static com.britenor.mach.prog.WindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * mach_data_checking (host port) against the sample's CORBA broker: the standard and user
 * check sets, a CSV datapoint and a DARTS datapoint at coordinate 771 through getFileResults, and the
 * diagnose results file.
 */
class MachDataCheckingTest {

    @TempDir
    Path dir;

    @Test
    void checksTheDatapointsAt771AndWritesTheDiagnoseFile() throws Exception {
        List<Process> servers = new ArrayList<>();
        try {
            // servers collects every process that startBroker launches, so stop() in the finally
            // block ends them even when the window run fails.
            String port = MachSetupAssistanceTest.startBroker(dir, 25110, servers);
            // Uses the mach.properties that startBroker left in dir, so the window and the broker
            // share one configuration.
            String log = WindowDriver.run(dir.resolve("mach.properties"), dir, getClass().getName() + "#check",
                "com.britenor.mach.prog.mach_data_checking", "127.0.0.1", port);
            assertTrue(log.contains("JOB DONE"), log);
        } finally {
            MachSetupAssistanceTest.stop(servers);
        }
        // check_sets.txt holds the window text plus each tree row, so the set name, its expression
        // and the added file name must all appear there.
        String sets = Files.readString(dir.resolve("check_sets.txt"));
        assertTrue(sets.contains("EXHAUST_SPREAD") && sets.contains("T_EXH_AVG(DEGC) - T_EXH1(DEGC)") && sets.contains("exhaust.checks"), sets);
        // row 771 of the log and the DARTS datapoint: T_EXH1 601.3 fails LT(T_EXH1, 550), their average 599.45 degC (872.6 K) passes GT(.., 500)
        for (String input : new String[] {"csv.txt", "darts.txt"}) {
            // The CSV row and the DARTS datapoint hold the same values, so both must list the
            // failing LT check and leave out the passing GT check.
            String issues = Files.readString(dir.resolve(input));
            assertTrue(issues.contains("LT(T_EXH1(DEGC), 550)") && issues.contains("None"), issues);
            assertFalse(issues.contains("GT(T_EXH_AVG(DEGC), 500)"), issues);
        }
        // the standard check set chosen goes with the files to the worker: its replay log
        Path replay = Files.list(dir).filter(p -> p.getFileName().toString().startsWith("replay.")).findFirst().get();
        assertTrue(Files.readString(replay).contains("EXHAUST_SPREAD"));
        // findFirst().get() throws if no diagnose report was written.
        Path report = Files.list(dir).filter(p -> p.getFileName().toString().matches("mach_diagnose.*\\.html")).findFirst().get();
        String html = Files.readString(report);
        assertTrue(html.contains("T_EXH_AVG") && html.contains("601.3") && html.contains("872.6"), html);
    }

    /** Job: the check sets with the user's file added, the CSV log and the DARTS file submitted, T_EXH_AVG diagnosed. */
    public static void check() throws Exception {
        Container frame = window("Mach Set-up Assistance");
        click(frame, "Enter/Edit");
        Container sets = window("Channel Sets Enter/Edit");
        click(sets, "Add");
        choose("Select check-set file", new File("sample/checking/exhaust.checks").getAbsoluteFile());
        // await hands back the window text once the added file name shows; each visible row of the
        // check-set tree is then appended to it on the event dispatch thread.
        StringBuilder shown = new StringBuilder(await(() -> text(sets).contains("exhaust.checks") ? text(sets) : null));
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = all(sets, JTree.class).get(0);
            for (int i = 0; i < tree.getRowCount(); i++) {
                shown.append(tree.getPathForRow(i).getLastPathComponent()).append('\n');
            }
        });
        // Written before Save is pressed, so the file records what the dialog showed with the
        // user's file added.
        Files.writeString(dir("check_sets.txt").toPath(), shown);
        click(sets, "Save");
        List<JTextField> fields = all(frame, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            // Field 0 takes the items file and the first combo box the UUT; fields 1 and 2 are
            // filled later, each after its file-type button is clicked.
            fields.get(0).setText(new File("sample/windows/items.txt").getAbsolutePath());
            all(frame, JComboBox.class).get(0).setSelectedItem("Mach.3.3");
        });
        click(frame, "Mach csv file");
        SwingUtilities.invokeAndWait(() -> fields.get(1).setText(new File("sample/checking/engine_log.csv").getAbsolutePath()));
        click(frame, "Submit");
        Container issues = window("Retrieval Issues");
        Files.writeString(dir("csv.txt").toPath(), text(issues));
        SwingUtilities.invokeAndWait(() -> all(issues, JTextField.class).get(0).setText("T_EXH_AVG"));
        click(issues, "Submit");
        // Waits until a report .html exists, then sleeps so that it is finished before Exit closes
        // the issues window.
        await(() -> Files.list(dir("").toPath()).anyMatch(p -> p.getFileName().toString().endsWith(".html")) ? true : null);
        Thread.sleep(2000);
        click(issues, "Exit");
        click(frame, "DARTS data-point file");
        SwingUtilities.invokeAndWait(() -> fields.get(2).setText(new File("sample/checking/datapoint.darts").getAbsolutePath()));
        click(frame, "Submit");
        // The DARTS submission opens a second Retrieval Issues window; its text is saved and its
        // Exit button pressed.
        Files.writeString(dir("darts.txt").toPath(), answer("Retrieval Issues", "Exit"));
    }
}
