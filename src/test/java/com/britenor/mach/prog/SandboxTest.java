/*
 * Runs jobs against the MachSandbox program on a private copy of the sample's UUT database and
 * checks what they leave behind. sandbox copies pam.db to uut.db in the temporary directory, adds
 * the operating-system user to mach_users, and writes a UUT database list whose sample URL points
 * at that copy, optionally rewritten by a function. It then runs the named job and fails unless
 * its log has JOB DONE. The jobs load or build UUTs through the window with the load and component
 * helpers, writing text files that the tests compare with the uut.xml entry of saved .sandbox
 * files and with rows read back from uut.db.
 */
package com.britenor.mach.prog;

import static com.britenor.mach.prog.WindowDriver.all;
import static com.britenor.mach.prog.WindowDriver.answer;
import static com.britenor.mach.prog.WindowDriver.await;
import static com.britenor.mach.prog.WindowDriver.button;
import static com.britenor.mach.prog.WindowDriver.choose;
import static com.britenor.mach.prog.WindowDriver.click;
import static com.britenor.mach.prog.WindowDriver.dir;
import static com.britenor.mach.prog.WindowDriver.text;
import static com.britenor.mach.prog.WindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sandbox (MachSandbox tag uut-database-list qa-folder properties) on the sample, signed in as the
 * operating-system user, an admin of mach_users.
 */
class SandboxTest {

    @TempDir
    Path dir;

    /** Starts the sandbox on the sample with its UUT database list pointed at the test's database; returns its output. */
    String sandbox(String job) throws Exception {
        // The identity function leaves the sample list unchanged apart from the database URL.
        return sandbox(job, list -> list);
    }

    /** The same, with the UUT database list changed by the function. */
    String sandbox(String job, UnaryOperator<String> change) throws Exception {
        // Names MachDatabaseConfigurationIO as the configuration IO for this run.
        Path properties = SampleFixture.properties(dir, Map.of("com.britenor.mach.configuration_io",
            "com.britenor.mach.configs.MachDatabaseConfigurationIO"));
        // Files.copy throws if uut.db already exists, so sandbox can run once per test; pam.db
        // itself is not written to.
        Files.copy(dir.resolve("pam.db"), dir.resolve("uut.db"));
        String db = "jdbc:sqlite:" + dir.resolve("uut.db");
        try (Connection c = DriverManager.getConnection(db)) {
            // INSERT OR IGNORE keeps an existing row for the user instead of failing on it.
            c.createStatement().executeUpdate("INSERT OR IGNORE INTO mach_users VALUES ('" + System.getProperty("user.name") + "', 'Y')");
        }
        Path list = dir.resolve("uut_databases.txt");
        // The sample URL is replaced first and change is applied after, so a change works on the
        // list that already holds the test's URL.
        Files.writeString(list, change.apply(Files.readString(Path.of("sample/sandbox/uut_databases.txt")).replace("jdbc:sqlite:sample/sandbox/uut.db", db)));
        // Arguments in order: tag, the list file, the QA folder and the properties file.
        String log = WindowDriver.run(properties, dir, getClass().getName() + "#" + job,
            "com.britenor.mach.prog.sandbox.MachSandbox", "Mach.BasePAM", list.toString(), "sample/sandbox/qa", properties.toString());
        assertTrue(log.contains("JOB DONE"), log);
        return log;
    }

    /** The UUT of a .sandbox file (a zip of the graph and the UUT). */
    static String uutXml(Path sandbox) throws Exception {
        try (ZipFile zip = new ZipFile(sandbox.toFile())) {
            // Opens the sandbox file as a zip and returns only its uut.xml entry, decoded with the
            // default charset.
            return new String(zip.getInputStream(zip.getEntry("uut.xml")).readAllBytes());
        }
    }

    @Test
    void repositoryUutIsValidatedTestedSavedReopenedExportedAndWritten() throws Exception {
        sandbox("repositoryUut");
        assertTrue(Files.readString(dir.resolve("validation.txt")).contains("UUT was validated without errors"));
        String qa = Files.readString(dir.resolve("qa.txt"));
        assertTrue(qa.contains("Total tests: 2") && qa.contains("All tests completed successfully"), qa);
        assertTrue(uutXml(dir.resolve("engine.sandbox")).contains("Engine"));
        assertTrue(Files.size(dir.resolve("engine.jpeg")) > 0);
        // Joins each UUT to its revision, component, layout and tag rows, leaving out the space
        // Mach, so the row checked is one the job wrote; only the first row is examined.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("uut.db"));
                ResultSet rs = c.createStatement().executeQuery("SELECT u.space, u.uut_name, r.release_status, c.component_name,"
                    + " l.uut_layout FROM mach_uuts u JOIN mach_uut_revs r ON r.uut_oid = u.uut_oid JOIN mach_uut_rev_components c"
                    + " ON c.uut_rev_oid = r.uut_rev_oid JOIN mach_uut_rev_layout l ON l.uut_rev_oid = r.uut_rev_oid"
                    + " JOIN mach_tag_uuts t ON t.uut_rev_oid = r.uut_rev_oid WHERE u.space <> 'Mach'")) {
            assertTrue(rs.next());
            // Expects the user name as space, 3 as UUT name, Experimental as release status,
            // Engine as component and a non-empty layout.
            assertTrue(System.getProperty("user.name").equals(rs.getString(1)) && "3".equals(rs.getString(2))
                && "Experimental".equals(rs.getString(3)) && "Engine".equals(rs.getString(4)) && !rs.getString(5).isEmpty());
        }
        // The name loaded back starts with the user's space and the UUT name 3.
        assertTrue(Files.readString(dir.resolve("loaded.txt")).startsWith(System.getProperty("user.name") + ".3."));
    }

    /** Loads the UUT of the repository list (UUT > Load existing UUT > From repository) whose name starts with the text; returns its name. */
    static String load(Container frame, String start) throws Exception {
        // The repository list is the JList named Load, awaited because it may not exist yet when
        // the window first shows.
        JList<?> list = await(() -> all(frame, JList.class).stream().filter(l -> "Load".equals(l.getName())).findFirst().orElse(null));
        // Polls until an entry starts with the prefix and returns the text of the first such
        // entry.
        String name = await(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().startsWith(start)) {
                    return list.getModel().getElementAt(i).toString();
                }
            }
            return null;
        });
        // invokeLater, since the click opens the UUT; the value is selected without scrolling,
        // then each mouse listener is called directly with a single-click event at 1,1.
        SwingUtilities.invokeLater(() -> {
            list.setSelectedValue(name, false);
            for (MouseListener l : list.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            }
        });
        // The loaded UUT opens a window titled with its name, so waiting for that title means the
        // load finished.
        window(name);
        return name;
    }

    /**
     * Job: load Mach.3.3, validate, run its QA file, save as, close, reopen, export an image, write to the database and
     * load it back, open the data windows.
     */
    public static void repositoryUut() throws Exception {
        Container frame = window("Mach Sandbox");
        load(frame, "Mach.3.3");
        click(frame, "Validate");
        Files.writeString(dir("validation.txt").toPath(), answer("Validation", "OK"));
        click(frame, "Run QA test");
        // the window opens its file chooser off the event thread: no looking into the windows meanwhile
        Thread.sleep(3000);
        choose("Select a QA File", Path.of("sample/sandbox/qa/Mach.3.3.qa").toAbsolutePath().toFile());
        Files.writeString(dir("qa.txt").toPath(), answer("QA Results", "OK"));
        click(frame, "Save As");
        choose("Save", dir("engine.sandbox"));
        // After Save As the window is titled with the file name, which confirms the save.
        window("engine.sandbox");
        click(frame, "Close");
        window("Mach Sandbox");
        // Reopens the file that was just saved.
        click(frame, "From file");
        choose("Open", dir("engine.sandbox"));
        window("engine.sandbox");
        click(frame, "UUT Image");
        choose("Save", dir("engine.jpeg"));
        // Polls for the image file before going on.
        await(() -> dir("engine.jpeg").exists() ? true : null);
        click(frame, "To Database");
        // Closes the confirmation of the database write.
        answer("UUT loaded without error", "OK");
        // The UUT written to the database appears under the user's space with the name 3 and is
        // loaded back by that prefix.
        Files.writeString(dir("loaded.txt").toPath(), load(frame, System.getProperty("user.name") + ".3."));
        click(frame, "Launch data retrieval");
        window("Mach Data Retrieval");
        click(frame, "Launch Mach Diagnose");
        // Launch Mach Diagnose is expected to bring up a second frame titled Mach Data Retrieval;
        // the job waits until two such frames show.
        await(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w.isShowing()
            && w instanceof javax.swing.JFrame f && "Mach Data Retrieval".equals(f.getTitle())).count() == 2 ? true : null);
    }

    @Test
    void newBlankUutGetsItsInformationAndAComponentAndIsSaved() throws Exception {
        sandbox("newUut");
        String saved = uutXml(dir.resolve("demo.sandbox"));
        assertTrue(saved.contains("Demo") && saved.contains("Engine"), saved);
        assertTrue(Files.readString(dir.resolve("validation.txt")).contains("UUT was validated without errors"));
    }

    /** Job: a new blank UUT named Demo, the Engine component placed on it, validated and saved. */
    public static void newUut() throws Exception {
        Container frame = window("Mach Sandbox");
        click(frame, "New blank UUT");
        Container information = window("UUT Information");
        SwingUtilities.invokeAndWait(() -> {
            // Fields 0, 2 and 3 get the name and two descriptive texts; field 1 keeps its value.
            List<JTextField> fields = all(information, JTextField.class);
            fields.get(0).setText("Demo");
            fields.get(2).setText("Demonstration engine");
            fields.get(3).setText("First revision");
            all(information, JComboBox.class).get(0).setSelectedItem("Experimental");
        });
        click(information, "Save");
        // Saving the information brings up the UUT under the title *Unsaved UUT.
        window("*Unsaved UUT");
        button(frame, "Engine");
        // Selects the Engine component; the click on the graph below places it.
        click(frame, "Engine");
        Component graph = await(() -> all(frame, mxGraphComponent.class).stream().findFirst().orElse(null));
        // A click at 200,200 on the graph component puts the chosen Engine there.
        SwingUtilities.invokeAndWait(() -> graph.dispatchEvent(
            new MouseEvent(graph, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 200, 1, false, MouseEvent.BUTTON1)));
        click(frame, "Validate");
        Files.writeString(dir("validation.txt").toPath(), answer("Validation", "OK"));
        click(frame, "Save");
        choose("Save", dir("demo.sandbox"));
        // The title turning to the file name shows the save is done.
        window("demo.sandbox");
    }

    @Test
    void keywordMappingEditStaysOverATabSwitchAndIsKeptByOk() throws Exception {
        sandbox("mappingEdit");
        String edited = Files.readString(dir.resolve("edited.txt"));
        assertTrue(Files.readString(dir.resolve("switched.txt")).contains(edited), edited);
        assertTrue(Files.readString(dir.resolve("reopened.txt")).contains(edited), edited);
    }

    /** Opens the component window of Mach.3.3's Engine (a double click on its cell), on its keyword mapping tab. */
    static Window component(Container frame) throws Exception {
        mxGraphComponent graph = await(() -> all(frame, mxGraphComponent.class).stream().findFirst().orElse(null));
        SwingUtilities.invokeLater(() -> {
            // Takes the first top-level vertex whose value contains Engine; its cell state gives
            // the centre point for the click.
            Object cell = java.util.Arrays.stream(graph.getGraph().getChildVertices(graph.getGraph().getDefaultParent()))
                .filter(c -> String.valueOf(((mxCell) c).getValue()).contains("Engine")).findFirst().orElseThrow();
            mxCellState state = graph.getGraph().getView().getState(cell);
            // A press with click count 2 on the graph control stands for the double click that
            // opens the component window.
            graph.getGraphControl().dispatchEvent(new MouseEvent(graph.getGraphControl(), MouseEvent.MOUSE_PRESSED, 0, 0,
                (int) state.getCenterX(), (int) state.getCenterY(), 2, false, MouseEvent.BUTTON1));
        });
        Window window = window("Modify component Engine");
        // Tab index 1 is the keyword mapping tab.
        SwingUtilities.invokeAndWait(() -> all(window, JTabbedPane.class).get(0).setSelectedIndex(1));
        return window;
    }

    /** The keyword mapping table of the component window. */
    static JTable mappings(Window window) {
        // The mapping table is told apart as the first table with exactly two columns.
        return all(window, JTable.class).stream().filter(t -> t.getColumnCount() == 2).findFirst().orElseThrow();
    }

    /**
     * Job: load Mach.3.3, edit the first keyword mapping of the Engine to another external keyword, switch tabs and
     * back, Ok, and open the component again.
     */
    public static void mappingEdit() throws Exception {
        Container frame = window("Mach Sandbox");
        load(frame, "Mach.3.3");
        Window window = component(frame);
        JTable table = mappings(window);
        // Waits for the mappings to load, then keeps the internal keyword of row 0.
        String internal = await(() -> table.getRowCount() > 0 ? (String) table.getValueAt(0, 0) : null);
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(0, 0);
            // A double press on the selected row 0 opens the dialog titled Add keyword mapping.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
        });
        Window edit = window("Add keyword mapping");
        // Takes the first external keyword offered, or the second when the first is already mapped
        // to this row, so the edit always changes the row.
        String external = (String) all(edit, JComboBox.class).get(0).getItemAt(0);
        if (external.equals(table.getValueAt(0, 1))) {
            external = (String) all(edit, JComboBox.class).get(0).getItemAt(1);
        }
        // An effectively final copy for the lambda below.
        String chosen = external;
        SwingUtilities.invokeAndWait(() -> all(edit, JComboBox.class).get(0).setSelectedItem(chosen));
        click(edit, "Add");
        await(() -> edit.isShowing() ? null : true);
        // Records the edit as internal|external on one line; the test looks for that line in the
        // other two files.
        Files.writeString(dir("edited.txt").toPath(), internal + "|" + external + "\n");
        // Switching to tab 0 and back checks that the edit survives a tab change before Ok.
        SwingUtilities.invokeAndWait(() -> all(window, JTabbedPane.class).get(0).setSelectedIndex(0));
        SwingUtilities.invokeAndWait(() -> all(window, JTabbedPane.class).get(0).setSelectedIndex(1));
        Files.writeString(dir("switched.txt").toPath(), text(window));
        click(window, "Ok");
        // Waits for Ok to close the window, so the reopened window shows what Ok kept.
        await(() -> window.isShowing() ? null : true);
        Window reopened = component(frame);
        Files.writeString(dir("reopened.txt").toPath(), text(reopened));
        // Closes the reopened window without further changes.
        click(reopened, "Cancel");
    }

    @Test
    void uutDatabaseBlockWithItsEmptySchemaLineFirstStartsAndLoads() throws Exception {
        // Removes every schema line, then puts one directly after the %SAMPLE line, so the block
        // names its schema first.
        sandbox("schemaFirst", list -> list.replace("com.britenor.mach.uut.schema\n", "")
            .replace("%SAMPLE,Sample UUT database\n", "%SAMPLE,Sample UUT database\ncom.britenor.mach.uut.schema\n"));
    }

    /** Job: the sandbox, started on a list whose block names its empty schema first, loads a UUT of that database. */
    public static void schemaFirst() throws Exception {
        // Loading Mach.3.3 from that database is the whole check; sandbox then requires JOB DONE
        // in the log.
        load(window("Mach Sandbox"), "Mach.3.3");
    }
}
