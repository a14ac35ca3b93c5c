package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives a window program as its user does, in the program's own JVM on the Xvfb display :20 that
 * .ci/run starts: main starts the program's main class, then runs a job (a static method of a test
 * class) that finds windows, menus and buttons by their texts and clicks them. start runs it from a test.
 */
public final class WindowDriver {

    private WindowDriver() {
    }

    /** Arguments: test-class#job-method, the program's main class, its arguments. */
    public static void main(String[] args) throws Exception {
        String[] job = args[0].split("#");
        // MouseEvent's class initialization takes the toolkit's lock: done before any window shows, it can't wait on
        // the X event thread, which holds that lock while it makes a MouseEvent of the pointer over a new window
        Class.forName("java.awt.event.MouseEvent");
        Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
        try {
            Class.forName(job[0]).getMethod(job[1]).invoke(null);
            System.out.println("JOB DONE");
            System.exit(0);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    System.out.println("Showing: " + w.getClass().getName() + " " + (w instanceof Frame f ? f.getTitle() : w instanceof Dialog d ? d.getTitle() : "")
                        + System.lineSeparator() + text(w));
                }
            }
            System.exit(1);
        }
    }

    /** Runs the job on the program in its own JVM (user preferences and temporary files in dir); returns its output. */
    public static String run(Path properties, Path dir, String job, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")) + File.pathSeparator
            + "sample/resources", "-Dmach_properties=" + properties, "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"),
            "-Djava.io.tmpdir=" + dir, "-Djob.dir=" + dir, "-Duser.home=" + dir, "-Dtag=Mach.BasePAM",
            WindowDriver.class.getName(), job, mainClass));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("DISPLAY", ":20");
        Process process = builder.start();
        StringBuilder log = new StringBuilder();
        Thread reader = new Thread(() -> {
            try {
                log.append(new String(process.getInputStream().readAllBytes()));
            } catch (Exception e) {
                log.append(e);
            }
        });
        reader.start();
        if (!process.waitFor(300, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        reader.join();
        assertEquals(0, process.exitValue(), log.toString());
        return log.toString();
    }

    /** The job's folder. */
    public static File dir(String name) {
        return new File(System.getProperty("job.dir"), name);
    }

    /** Waits for what returns non-null, on the event thread. */
    public static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 600; i++) {
            AtomicReference<T> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    found.set(what.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Not found in time");
    }

    /** The showing frame or dialog whose title holds the text. */
    public static Window window(String title) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (w.isShowing() && t != null && t.contains(title)) {
                    return w;
                }
            }
            return null;
        });
    }

    /** The components of the type in c, menus' items included. */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> list = new ArrayList<>();
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        if (c instanceof JFrame && ((JFrame) c).getJMenuBar() != null) {
            list.addAll(all(((JFrame) c).getJMenuBar(), type));
        }
        for (Component child : children) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
            if (child instanceof Container) {
                list.addAll(all((Container) child, type));
            }
        }
        return list;
    }

    /** The button or menu item of c with the text. */
    public static AbstractButton button(Container c, String text) throws Exception {
        return await(() -> all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null));
    }

    /** The buttons and menu items of c with the text, in order. */
    public static List<AbstractButton> buttons(Container c, String text) {
        return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).toList();
    }

    /** Clicks the button or menu item of c with the text, later on the event thread (it may open a modal dialog). */
    public static void click(Container c, String text) throws Exception {
        AbstractButton b = button(c, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** All texts of the labels, text components, lists and tables of c. */
    public static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : all(c, JLabel.class)) {
            sb.append(l.getText()).append('\n');
        }
        for (JTextComponent t : all(c, JTextComponent.class)) {
            sb.append(t.getText()).append('\n');
        }
        for (JList<?> l : all(c, JList.class)) {
            for (int i = 0; i < l.getModel().getSize(); i++) {
                sb.append(l.getModel().getElementAt(i)).append('\n');
            }
        }
        for (JTable t : all(c, JTable.class)) {
            for (int row = 0; row < t.getRowCount(); row++) {
                for (int column = 0; column < t.getColumnCount(); column++) {
                    sb.append(t.getValueAt(row, column)).append(column + 1 < t.getColumnCount() ? "|" : "\n");
                }
            }
        }
        return sb.toString();
    }

    /** Waits for the dialog with the title, returns its texts and closes it with the button. */
    public static String answer(String title, String button) throws Exception {
        Window w = window(title);
        String text = text(w);
        click(w, button);
        return text;
    }

    /** Chooses the file in the file chooser of the dialog with the title. */
    public static void choose(String title, File file) throws Exception {
        Container w = window(title);
        JFileChooser chooser = await(() -> all(w, JFileChooser.class).stream().findFirst().orElse(null));
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(new File[] {file});
            }
            chooser.approveSelection();
        });
    }
}
