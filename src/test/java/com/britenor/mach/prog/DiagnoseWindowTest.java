/*
 * Starts DiagnoseWindow through WindowDriver.run with the sample properties and a job named as
 * Class#method, one of the public static methods below. Each job fills the keyword field, picks a
 * data set through the search dialog, presses Extract and saves the text of the dialogs it sees
 * into files under WindowDriver.dir. The test methods read those files back from the same
 * temporary folder, together with the HTML report.
 */
package com.britenor.mach.prog;

import static com.britenor.mach.prog.WindowDriver.all;
import static com.britenor.mach.prog.WindowDriver.click;
import static com.britenor.mach.prog.WindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DiagnoseWindow (-Dmach_properties, -Dtag) on the sample: Extract writes the diagnostic report. */
class DiagnoseWindowTest {

    @TempDir
    Path dir;

    @Test
    void extractWritesTheDiagnosticReportOfTheKeywordAndPoint() throws Exception {
        String log = WindowDriver.run(SampleFixture.properties(dir), dir, getClass().getName() + "#diagnose",
            "com.britenor.mach.prog.data_gui.DiagnoseWindow");
        assertTrue(log.contains("JOB DONE"), log);
        // The report name is matched by pattern because only its prefix is fixed, and get(0)
        // throws when Extract wrote no report.
        List<Path> reports = Files.list(dir).filter(p -> p.getFileName().toString().matches("mach_diagnose_.*\\.html")).toList();
        String report = Files.readString(reports.get(0));
        // point 1 of data set 0-1 holds DEMO!SWAT's 772: T_EXH_AVG from T_EXH1 (601.3) .. T_EXH4, 599.45 degC = 872.6 K by hand
        assertTrue(report.contains("T_EXH_AVG") && report.contains("601.3") && report.contains("872.6"), report);
        // The first Extract ran before any data set was chosen, so the diagnose job must have
        // saved an error dialog's text here.
        assertTrue(Files.readString(dir.resolve("no-data-set.txt")).contains("An error occurred in processing inputs:"));
    }

    @Test
    void aFailedDiagnosisIsShownToTheUser() throws Exception {
        String log = WindowDriver.run(SampleFixture.properties(dir), dir, getClass().getName() + "#unknownKeyword",
            "com.britenor.mach.prog.data_gui.DiagnoseWindow");
        assertTrue(log.contains("JOB DONE"), log);
        // An unknown keyword reaches the same dialog title, but with the exception wording rather
        // than the error wording.
        assertTrue(Files.readString(dir.resolve("unknown-keyword.txt")).contains("An exception occurred in processing inputs:"));
    }

    /** Job: a keyword that the sample lacks, data set 0-1, Extract: the failure is shown in a dialog. */
    public static void unknownKeyword() throws Exception {
        Container frame = window("Mach Data Retrieval");
        // The third text field of the frame serves as the keyword field, and the edit runs on the
        // event dispatch thread as Swing requires.
        SwingUtilities.invokeAndWait(() -> all(frame, JTextField.class).get(2).setText("T_EXH_NONE"));
        click(frame, "Dataset: ");
        RetrievalWindowTest.chooseDataSet(frame, 0, "0-1");
        click(frame, "Extract");
        Files.writeString(WindowDriver.dir("unknown-keyword.txt").toPath(), WindowDriver.answer("Error processing retrieval inputs", "OK"));
    }

    /** Job: keyword T_EXH_AVG, Extract without a data set (its error shown), data set 0-1 from the search dialog, Extract. */
    public static void diagnose() throws Exception {
        Container frame = window("Mach Data Retrieval");
        SwingUtilities.invokeAndWait(() -> all(frame, JTextField.class).get(2).setText("T_EXH_AVG"));
        click(frame, "Extract");
        Files.writeString(WindowDriver.dir("no-data-set.txt").toPath(), WindowDriver.answer("Error processing retrieval inputs", "OK"));
        click(frame, "Dataset: ");
        RetrievalWindowTest.chooseDataSet(frame, 0, "0-1");
        click(frame, "Extract");
        // Polls until some .html file appears in the job folder; the lambda returns null while
        // none exists, and the sleep after it gives the report time to be written.
        WindowDriver.await(() -> Files.list(WindowDriver.dir("").toPath())
            .anyMatch(p -> p.getFileName().toString().endsWith(".html")) ? true : null);
        Thread.sleep(3000);
    }
}
