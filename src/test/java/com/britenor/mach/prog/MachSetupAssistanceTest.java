/*
 * Runs the mach_setup_assistance job against a CORBA naming service and broker that the test
 * starts itself, then checks the text files the job leaves in the temporary directory. startBroker
 * picks a free loopback port and writes properties aimed at that port. It then starts the naming
 * service and the broker, adding each process to a list the caller owns, so stop can end them and
 * their descendants in a finally block. The assist job is named to WindowDriver.run as
 * class#method; it records the UUT names, fills in the retrieval and keyword file paths, and saves
 * the answer of each of the three steps to its own file.
 */
package com.britenor.mach.prog;

import static com.britenor.mach.prog.WindowDriver.all;
import static com.britenor.mach.prog.WindowDriver.answer;
import static com.britenor.mach.prog.WindowDriver.click;
import static com.britenor.mach.prog.WindowDriver.dir;
import static com.britenor.mach.prog.WindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * mach_setup_assistance (host port) against the sample's CORBA broker (naming service, broker and its
 * worker started here on a port of 25000-25099): the UUT names, FIND_MEASURED, FIND_CALCULATED and
 * MATCH on Mach.3.3.
 */
class MachSetupAssistanceTest {

    @TempDir
    Path dir;

    @Test
    void findsMeasuredAndCalculatedKeywordsAndMatchesThem() throws Exception {
        // The retrieval list asks for the calculated T_EXH_AVG; the keyword list gives the four
        // exhaust temperatures and N_CYL that the measured answer is checked against.
        Files.writeString(dir.resolve("retrieval.txt"), "T_EXH_AVG\n");
        Files.writeString(dir.resolve("keywords.txt"), "T_EXH1\nT_EXH2\nT_EXH3\nT_EXH4\nN_CYL\n");
        // startBroker fills this list as each process starts, so the finally block also ends the
        // processes of a start that failed halfway.
        List<Process> servers = new ArrayList<>();
        try {
            // The port search begins at 25010, and the port found is passed to the program as its
            // last argument, after the host 127.0.0.1.
            String port = startBroker(dir, 25010, servers);
            String log = WindowDriver.run(dir.resolve("mach.properties"), dir, getClass().getName() + "#assist", "com.britenor.mach.prog.mach_setup_assistance",
                "127.0.0.1", port);
            assertTrue(log.contains("JOB DONE"), log);
        } finally {
            // Runs even when the job or the check on its log fails, so no naming service, broker
            // or worker outlives the test.
            stop(servers);
        }
        // uuts.txt holds the combo box entries the job read, one per line.
        assertTrue(Files.readString(dir.resolve("uuts.txt")).contains("Mach.3.3"));
        String measured = Files.readString(dir.resolve("measured.txt"));
        assertTrue(measured.contains("T_EXH1") && measured.contains("T_EXH4") && measured.contains("N_CYL"), measured);
        assertTrue(Files.readString(dir.resolve("calculated.txt")).contains("T_EXH_AVG"));
        assertTrue(Files.readString(dir.resolve("match.txt")).contains("good agreement"));
    }

    /**
     * Starts the naming service on the first free port from the given one, then the broker with its worker
     * (added to servers, which the caller stops); returns the port once the worker is connected.
     */
    static String startBroker(Path dir, int from, List<Process> servers) throws Exception {
        String port = null;
        // Tries ports upward with no upper bound; a port counts as free if a socket can bind to it
        // on loopback, and that socket is closed again before the naming service takes the port.
        // Starting from 25010 with 25010 and 25011 taken, port becomes "25012".
        for (int p = from; port == null; p++) {
            try (ServerSocket free = new ServerSocket(p, 1, InetAddress.getLoopbackAddress())) {
                port = String.valueOf(p);
            } catch (IOException used) {
                // the next one
            }
        }
        // Under Maven Surefire the test classpath is in surefire.test.class.path, otherwise
        // java.class.path is used; sample/resources is appended for the worker process.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
            + File.pathSeparator + "sample/resources";
        // The worker command runs sample/corba/start_servlet with that classpath and
        // MACH_PROPERTIES set, and the ORB arguments point it at the naming service on the chosen
        // loopback port.
        Path properties = SampleFixture.properties(dir, Map.of(
            "com.britenor.mach.corba.servlet_args", "-ORBInitialPort," + port + ",-ORBInitialHost,127.0.0.1",
            "com.britenor.mach.corba.output_directory", dir + "/",
            "com.britenor.mach.corba.start_servlet", "env CLASSPATH=" + cp + " MACH_PROPERTIES=" + dir.resolve("mach.properties")
                + " sample/corba/start_servlet"));
        servers.add(SampleFixture.start(properties, new String[] {"-DOAIAddr=127.0.0.1", "-DOAPort=" + port,
            "-Djacorb.naming.db_dir=" + dir}, "org.jacorb.naming.NameServer"));
        // Waits for the naming service to accept a connection: at most 60 tries 500 ms apart,
        // about 30 seconds, stopping at the first accepted one.
        for (int i = 0; i < 60; i++) {
            try (Socket listening = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port))) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        // The broker starts only after the naming service listens, since it gets the same
        // properties that name that port.
        servers.add(SampleFixture.start(properties, new String[0], "com.britenor.mach.prog.MachBrokerServer", "MachBroker", dir.toString()));
        // Polls the broker.* files in dir for at most 120 × 500 ms, about 60 seconds, until one
        // reports the worker connected.
        for (int i = 0; i < 120 && !servletConnected(dir); i++) {
            Thread.sleep(500);
        }
        return port;
    }

    /** Stops the servers and the workers that the broker started, and waits until they have ended. */
    static void stop(List<Process> servers) throws Exception {
        for (Process server : servers) {
            // Descendants are collected before anything is destroyed, because once a process has
            // ended its children may no longer be reachable from it; this is how the workers the
            // broker started are found.
            List<ProcessHandle> all = new ArrayList<>(server.descendants().toList());
            all.add(server.toHandle());
            all.forEach(ProcessHandle::destroy);
            for (ProcessHandle p : all) {
                // Waits up to 30 seconds for each handle; a process still alive by then makes get
                // throw a TimeoutException.
                p.onExit().get(30, TimeUnit.SECONDS);
            }
        }
    }

    private static boolean servletConnected(Path dir) throws IOException {
        try (var logs = Files.list(dir)) {
            // Reads every file whose name starts with broker. and returns true at the first that
            // contains the connection message; false when none does or there is no such file.
            for (Path p : logs.filter(p -> p.getFileName().toString().startsWith("broker.")).toList()) {
                if (Files.readString(p).contains("Connected to servlet")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Job: on Mach.3.3 what a retrieval of T_EXH_AVG needs measured, what the exhaust temperatures give, and both matched. */
    public static void assist() throws Exception {
        Container frame = window("Mach Set-up Assistance");
        // The window's first combo box is taken as the UUT list, and below its first two text
        // fields as the retrieval-list and keyword-list paths.
        JComboBox<?> uuts = all(frame, JComboBox.class).get(0);
        StringBuilder names = new StringBuilder();
        // Swing components are read and changed on the event thread; invokeAndWait also ensures
        // the names are complete before they are written below.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < uuts.getItemCount(); i++) {
                names.append(uuts.getItemAt(i)).append('\n');
            }
            // Names are gathered before the selection, so uuts.txt holds the full list whatever is
            // chosen.
            uuts.setSelectedItem("Mach.3.3");
            List<JTextField> fields = all(frame, JTextField.class);
            fields.get(0).setText(dir("retrieval.txt").toString());
            fields.get(1).setText(dir("keywords.txt").toString());
        });
        Files.writeString(dir("uuts.txt").toPath(), names);
        // Each step picks its option and submits, then saves the text that answer returns for the
        // dialog with the given title, called with the given button label.
        click(frame, "For a Mach retrieval list find what measured keywords and parameters are needed.");
        click(frame, "Submit");
        Files.writeString(dir("measured.txt").toPath(), answer("Needed Parameters / Channels", "Exit"));
        click(frame, "For a list of measured keywords and parameters find calculated keywords.");
        // Selects the keyword-list choice of this step, the one whose path was set to keywords.txt
        // above.
        click(frame, "Keyword list: ");
        click(frame, "Submit");
        Files.writeString(dir("calculated.txt").toPath(), answer("Possible Calculations", "Exit"));
        // The match step uses the same retrieval and keyword files as the two steps before it; the
        // test expects "good agreement" in its answer.
        click(frame, "For specified retrieval list and measured keywords and parameters see if they agree");
        click(frame, "Submit");
        Files.writeString(dir("match.txt").toPath(), answer("Agreement", "OK"));
    }
}
