/*
 * Drives the RetrievalWindow program through WindowDriver with two jobs: one takes a data set from
 * the search dialog, the other a local CSV file. Both end in extract, which chooses
 * sample/windows/items.txt as the retrieval list, presses Extract and saves to results.txt. The
 * tests then search that file for values that must and must not appear. Modal choosers are opened
 * with invokeLater, and each await polls its supplier until it returns a non-null value, which is
 * how each step waits for the window to reach the next state.
 */
package com.britenor.mach.prog;

import static com.britenor.mach.prog.WindowDriver.all;
import static com.britenor.mach.prog.WindowDriver.answer;
import static com.britenor.mach.prog.WindowDriver.await;
import static com.britenor.mach.prog.WindowDriver.choose;
import static com.britenor.mach.prog.WindowDriver.click;
import static com.britenor.mach.prog.WindowDriver.dir;
import static com.britenor.mach.prog.WindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;
import com.britenor.mach.prog.data_gui.CoordinatePanel;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RetrievalWindow (-Dmach_properties, -Dtag, no -ea) on the sample: Extract of a data set of its list,
 * and of a local CSV file.
 */
class RetrievalWindowTest {

    @TempDir
    Path dir;

    @Test
    void extractsTheChosenPointsOfADataSetOfTheList() throws Exception {
        String log = WindowDriver.run(SampleFixture.properties(dir), dir, getClass().getName() + "#dataSet",
            "com.britenor.mach.prog.data_gui.RetrievalWindow");
        assertTrue(log.contains("JOB DONE"), log);
        // points 1-2 of 0-2 hold the values of DEMO!SWAT's 772-773: T_EXH1, ENG_SPD, T_EXH_AVG (by hand, the mean of T_EXH1..4)
        String results = Files.readString(dir.resolve("results.txt"));
        // 601.3 and 2100.0 are T_EXH1 and ENG_SPD at 772, and 599.45 = (601.3 + 588.9 + 596.2 +
        // 611.4) / 4.
        assertTrue(results.contains("601.3") && results.contains("2100.0") && results.contains("599.45"), results);
        // 512.4 must be absent, a value the chosen points do not hold.
        assertTrue(!results.contains("512.4"), results);
    }

    @Test
    void extractsFromALocalCsvFile() throws Exception {
        String log = WindowDriver.run(SampleFixture.properties(dir), dir, getClass().getName() + "#csvFile",
            "com.britenor.mach.prog.data_gui.RetrievalWindow");
        assertTrue(log.contains("JOB DONE"), log);
        // the file's second row: T_EXH1, ENG_SPD and the mean of 500, 510, 520, 530
        String results = Files.readString(dir.resolve("results.txt"));
        // 515.0 = (500 + 510 + 520 + 530) / 4 = 2060 / 4.
        assertTrue(results.contains("500.0") && results.contains("2000.0") && results.contains("515.0"), results);
        // 400.0 belongs to a row that was not chosen and must not appear.
        assertTrue(!results.contains("400.0"), results);
    }

    /** Job: data set 0-2 from the search dialog, points 1-2, Extract. */
    public static void dataSet() throws Exception {
        Container frame = window("Mach Data Retrieval");
        // Picks the Dataset source before searching; row 1 of the search table is expected to name
        // the data set 0-2.
        click(frame, "Dataset: ");
        chooseDataSet(frame, 1, "0-2");
        click(frame, "Keyword values list: ");
        CoordinatePanel coordinates = all(frame, CoordinatePanel.class).get(0);
        // The first text field of the coordinate panel takes the point range, here points 1
        // through 2.
        SwingUtilities.invokeAndWait(() -> all(coordinates, JTextField.class).get(0).setText("1-2"));
        extract(frame);
    }

    /** Chooses the data set of the row of the search dialog's table. */
    static void chooseDataSet(Container frame, int row, String name) throws Exception {
        click(frame, "Search");
        // The search dialog is found as any showing window that holds a table, polled until it
        // appears.
        JTable table = await(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && !all(w, JTable.class).isEmpty()) return all(w, JTable.class).get(0);
            return null;
        });
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
        // Select belongs to the dialog that holds the table, not to the main frame.
        click(SwingUtilities.getWindowAncestor(table), "Select");
        // Returns only once a text field of the main frame shows the chosen name, so the next
        // steps see the data set already set.
        await(() -> all(frame, JTextField.class).stream().anyMatch(f -> name.equals(f.getText())) ? true : null);
    }

    /** Job: the sample's CSV file as a local data file, file indexes 1-1, Extract. */
    public static void csvFile() throws Exception {
        Container frame = window("Mach Data Retrieval");
        click(frame, "Data file: ");
        // invokeLater rather than invokeAndWait because the file chooser is modal: doClick would
        // not return until it closed, and this thread must stay free to drive it.
        SwingUtilities.invokeLater(() -> WindowDriver.buttons(frame, "Browse").get(0).doClick());
        Container chooser = window("Open");
        // The file type filter is the combo box whose model lists csv; choosing it lets the
        // chooser list the CSV file.
        SwingUtilities.invokeAndWait(() -> all(chooser, JComboBox.class).stream()
            .filter(c -> c.getModel() instanceof javax.swing.DefaultComboBoxModel<?> m && m.getIndexOf("csv") >= 0).findFirst().get().setSelectedItem("csv"));
        choose("Open", new File("sample/windows/engine.csv").getAbsoluteFile());
        CoordinatePanel coordinates = all(frame, CoordinatePanel.class).get(0);
        // The coordinate panel's third combo box fills with the file's indexes once the CSV is
        // read; two entries are awaited before index 1 is chosen.
        await(() -> all(coordinates, JComboBox.class).get(2).getItemCount() == 2 ? true : null);
        click(frame, "File index: ");
        SwingUtilities.invokeAndWait(() -> all(coordinates, JComboBox.class).get(2).setSelectedIndex(1));
        extract(frame);
    }

    /** Chooses the retrieval list, extracts and saves the results to the job's results.txt. */
    static void extract(Container frame) throws Exception {
        // The second Browse button picks the retrieval list, again with invokeLater because of the
        // modal chooser.
        SwingUtilities.invokeLater(() -> WindowDriver.buttons(frame, "Browse").get(1).doClick());
        choose("Open", new File("sample/windows/items.txt").getAbsoluteFile());
        // Extract is pressed only after the chosen path shows in a text field.
        await(() -> all(frame, JTextField.class).stream().anyMatch(f -> f.getText().endsWith("items.txt")) ? true : null);
        click(frame, "Extract");
        click(frame, "Save");
        choose("Save", dir("results.txt"));
        // Closes the confirmation titled Data Saved.
        answer("Data Saved", "OK");
    }
}
