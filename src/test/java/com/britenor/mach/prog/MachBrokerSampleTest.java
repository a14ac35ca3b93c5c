/*
 * Starts a naming service and the broker once, as processes that share one temporary folder and
 * properties file; the broker's worker comes from sample/corba/start_servlet. Each client test
 * then runs a program in its own JVM through run(), which feeds the console input, waits up to two
 * minutes and checks the exit status. The @Order values carry dependencies. The worker-failure
 * test repeats the CSV test. The replay test reads the replay log that the earlier retrievals
 * filled. The administration test closes the broker, so it comes last. Tests that share a number
 * have no set order between them.
 */
package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.britenor.mach.SampleFixture;
import com.britenor.mach.corba.BAD_DATA_SET_COORDINATES;
import com.britenor.mach.corba.BAD_OVERRIDES;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.pam.prog.CORBARetrieval;
import com.britenor.pam.prog.RetrievalInterface;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CORBA jobs on the sample as the README starts them: JacORB's naming service, the broker with
 * the sample's settings and its worker started by sample/corba/start_servlet, then each client in
 * its own JVM. The administration console closes the broker last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MachBrokerSampleTest {

    /** The naming service's port, the first free one of 21000-21099. */
    private static String PORT;

    @TempDir
    static Path dir;

    private static Path properties;
    private static Process nameService;
    private static Process broker;

    @BeforeAll
    static void startBroker() throws Exception {
        // Probes ports upward from 21000 by binding a loopback socket and closing it at once; the
        // first bind that succeeds sets PORT and ends the loop.
        for (int port = 21000; PORT == null; port++) {
            try (ServerSocket free = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                PORT = String.valueOf(port);
            } catch (IOException used) {
                // the next one
            }
        }
        // The worker's script receives, as its CLASSPATH, the test class path plus
        // sample/resources; surefire's class path is used when Maven runs the tests.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                + File.pathSeparator + "sample/resources";
        // Servlet arguments are comma separated, and the output directory is dir, where
        // awaitServlets and the replay test look for the broker.* and replay.* logs.
        properties = SampleFixture.properties(dir, Map.of(
                "com.britenor.mach.corba.servlet_args", "-ORBInitialPort," + PORT + ",-ORBInitialHost,127.0.0.1",
                "com.britenor.mach.corba.output_directory", dir + "/",
                "com.britenor.mach.corba.start_servlet", "env CLASSPATH=" + cp + " MACH_PROPERTIES=" + dir.resolve("mach.properties")
                        + " sample/corba/start_servlet"));
        nameService = SampleFixture.start(properties, new String[] {"-DOAIAddr=127.0.0.1", "-DOAPort=" + PORT, "-Djacorb.naming.db_dir=" + dir},
                "org.jacorb.naming.NameServer");
        // Waits up to 60 x 500 ms = 30 s for the naming service to accept a connection; if it
        // never does, the loop simply ends and the broker is started anyway.
        for (int i = 0; i < 60; i++) {
            try (Socket listening = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(PORT))) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        broker = SampleFixture.start(properties, new String[0], "com.britenor.mach.prog.MachBrokerServer", "MachBroker", dir.toString());
        // Returns only once the broker log shows a connected servlet, so the first client already
        // finds a worker.
        awaitServlets(1);
    }

    @AfterAll
    static void stop() throws InterruptedException {
        // destroy has no effect on the broker if the administration test has already closed it.
        broker.destroy();
        nameService.destroy();
        // the naming service writes its _nsdb_root into the folder as it ends
        nameService.waitFor(30, TimeUnit.SECONDS);
    }

    @Test
    @Order(1)
    void machForCsvCalculatesTheAverageOfTheCsvRow() throws Exception {
        Path out = dir.resolve("csv-results.txt");
        run("", 0, new String[] {"-DserverPort=" + PORT, "-Dserver=127.0.0.1"}, "com.britenor.mach.prog.mach_for_csv",
                "sample/corba/options.txt", "sample/corba/data.csv", out.toString());
        List<String> lines = Files.readAllLines(out);
        // The third line gives each column's value type: one stored value followed by two
        // calculated ones.
        assertEquals("STORED_VALUE,CALCULATED,CALCULATED", lines.get(2).replace(" ", ""));
        // by hand: (600 + 610 + 620 + 640) / 4 = 617.5 degC = 1143.5 degF
        String[] values = lines.get(3).split(",");
        assertEquals(600.0, Double.parseDouble(values[0]), 1e-9);
        assertEquals(617.5, Double.parseDouble(values[1]), 1e-9);
        assertEquals(1143.5, Double.parseDouble(values[2]), 1e-9);
    }

    @Test
    @Order(2)
    void aWorkersUnexpectedFailureLeavesTheBrokerServing() throws Exception {
        // Without N_CYL the engine calculation looks for 18 exhaust ports and the worker throws.
        Path csv = dir.resolve("no-cylinders.csv");
        // Two exhaust columns and no N_CYL column; the client must exit with 1, and rerunning the
        // CSV test then shows that the broker still returns 617.5.
        Files.write(csv, List.of("T_EXH1,T_EXH2", "DEGC,DEGC", "STORED_VALUE,STORED_VALUE", "500.0,510.0", "600.0,610.0"));
        run("", 1, new String[] {"-DserverPort=" + PORT, "-Dserver=127.0.0.1"}, "com.britenor.mach.prog.mach_for_csv",
                "sample/corba/options.txt", csv.toString(), dir.resolve("none.txt").toString());
        machForCsvCalculatesTheAverageOfTheCsvRow();
    }

    @Test
    @Order(3)
    void machCorbaQaPassesTheSampleAndCountsWrongValues() throws Exception {
        assertTrue(qa("sample/corba/qa.txt", 0).contains("All tests completed successfully"));
        Path wrong = dir.resolve("wrong.txt");
        // Changing the expected 599.45 to 600.0 makes exactly one check fail, and mach_corba_qa
        // then exits with status 7.
        Files.writeString(wrong, Files.readString(Path.of("sample/corba/qa.txt")).replace("599.45", "600.0"));
        assertTrue(qa(wrong.toString(), 7).contains("Failed tests: 1"));
    }

    @Test
    @Order(8)
    void machCorbaQaCountsFailedRetrievals() throws Exception {
        Path qa = dir.resolve("no-data-set.txt");
        // The header names NONE!SWAT, a data set the sample lacks, so the single T_EXH1 check
        // cannot be retrieved and is counted as a failure.
        Files.write(qa, List.of("%NONE!SWAT/771", "T_EXH1,512.4,DEGC"));
        assertTrue(qa(qa.toString(), 7).contains("Failed tests: 1"));
    }

    @Test
    @Order(4)
    void corbaClientWritesTheItemsOfTheCoordinates() throws Exception {
        Path out = dir.resolve("client.txt");
        // The answers, one per line: menu choice 1, the data set, coordinates 771-772, the
        // keywords T_EXH_AVG and T_EXH1 in DEGF, an empty answer, the output file, then 2.
        run("1\nDEMO!SWAT\n771-772\nT_EXH_AVG\nT_EXH1(DEGF)\n\n" + out + "\n2\n", 0, new String[0],
                "com.britenor.mach.prog.CorbaClient", PORT, "127.0.0.1", "demo", "1IOoxw3DFaJzGa50qxneAg==", "MachRetrieval");
        List<String> lines = Files.readAllLines(out);
        // 512.4 degC = 954.32 degF; (601.3 + 588.9 + 596.2 + 611.4) / 4 = 599.45
        assertEquals(509.2, Double.parseDouble(lines.get(3).split(",")[0]), 1e-9);
        assertEquals(954.32, Double.parseDouble(lines.get(3).split(",")[1]), 1e-9);
        assertEquals(599.45, Double.parseDouble(lines.get(4).split(",")[0]), 1e-9);
    }

    @Test
    @Order(5)
    void corbaClientDiagnosesTheKeywordAtTheCoordinate() throws Exception {
        Path out = dir.resolve("diagnose.html");
        // Menu choice 2 diagnoses one coordinate instead of a range and writes an HTML page to the
        // named file.
        run("2\nDEMO!SWAT\n771\nT_EXH_AVG\n" + out + "\n2\n", 0, new String[0],
                "com.britenor.mach.prog.CorbaClient", PORT, "127.0.0.1", "demo", "1IOoxw3DFaJzGa50qxneAg==", "MachRetrieval");
        String page = Files.readString(out);
        // 509.2 degC in the coherent unit K, from the four measured temperatures
        assertTrue(page.contains("T_EXH_AVG</a></b> = 782.35"), page);
        assertTrue(page.contains("T_EXH4</a></b> = 520.6"), page);
    }

    @Test
    @Order(5)
    void corbaClientEndsWhenItsInputEndsBeforeTheQuestions() throws Exception {
        // The input ends before the uncertainty question is answered; the client must still exit
        // with 0 once the question has been printed.
        String out = run("1\nDEMO!SWAT\n771-772\nT_EXH1\n", 0, new String[0],
                "com.britenor.mach.prog.CorbaClient", PORT, "127.0.0.1", "demo", "1IOoxw3DFaJzGa50qxneAg==", "MachRetrieval");
        assertTrue(out.contains("Include uncertainty?"), out);
    }

    @Test
    @Order(6)
    void corbaRetrievalWritesTheResultsFile() throws Exception {
        Path out = dir.resolve("corba-results.txt");
        // Calls the retrieval object from inside this test's JVM, by the naming service's port and
        // host, rather than through a separate program.
        RetrievalInterface retrieval = new CORBARetrieval(false, Integer.parseInt(PORT), "127.0.0.1", "MachRetrieval");
        retrieval.initialize("Mach.BasePAM");
        assertTrue(retrieval.retrieve("DEMO!SWAT", "771-774", List.of("T_EXH1", "T_EXH_AVG"), out.toString()));
        List<String> lines = Files.readAllLines(out);
        // 7 = 3 header lines + one row for each of 771-774, so the sixth and seventh lines are 773
        // and 774, with T_EXH_AVG in the second column.
        assertEquals(7, lines.size());
        // (455.0 + 447.6 + 452.3 + 461.9) / 4 and (538.2 + 529.4 + 533.8 + 544.0) / 4
        assertEquals(454.2, Double.parseDouble(lines.get(5).split(",")[1]), 1e-9);
        assertEquals(536.35, Double.parseDouble(lines.get(6).split(",")[1]), 1e-9);
    }

    @Test
    @Order(8)
    void corbaSpcUncertaintyTakesTheNamedCoordinatesGroup() throws Exception {
        MachRetrieval retrieval = MachCORBAUtils.getMachRetrieval(Integer.parseInt(PORT), "127.0.0.1", "", "", "MachRetrieval");
        // SPC uncertainty is taken over the STEADY group of DEMO!SWAT. From the mean 1825, the
        // squared deviations sum to 187500, and 187500 / (4 - 1) = 62500 gives the 250.
        RETRIEVAL_RESULT[][] rr = retrieval.getRetrievalResults("DEMO!SWAT", "771-774",
                retrieval.getRetrievalItems(new String[] {"ENG_SPD"}).retrievalItems, "", UNCERTAINTY_TYPE.SPC, "STEADY", "DEMO!SWAT", 2,
                new REQUEST_OPTION[] {new REQUEST_OPTION("$DATA", "")});
        assertEquals(4, rr.length);
        // 2 x the standard deviation of 1800, 2100, 1500, 1900 RPM (250)
        assertEquals(500, rr[0][0].uncertaintyValue.numericValue.value, 1e-6);
    }

    @Test
    @Order(8)
    void corbaRetrievalRejectsAnUnknownOverrideAndEmptyCoordinates() throws Exception {
        MachRetrieval retrieval = MachCORBAUtils.getMachRetrieval(Integer.parseInt(PORT), "127.0.0.1", "", "", "MachRetrieval");
        RETRIEVAL_ITEM[] items = retrieval.getRetrievalItems(new String[] {"T_EXH1"}).retrievalItems;
        REQUEST_OPTION[] data = {new REQUEST_OPTION("$DATA", "")};
        // An override name the configuration lacks and an empty coordinate string each reach the
        // client as the typed CORBA exception.
        assertThrows(BAD_OVERRIDES.class, () -> retrieval.getRetrievalResults("DEMO!SWAT", "771-774", items,
                "NO_SUCH_OVERRIDE", UNCERTAINTY_TYPE.NONE, "", "", 2, data));
        assertThrows(BAD_DATA_SET_COORDINATES.class, () -> retrieval.getRetrievalResults("DEMO!SWAT", "", items,
                "", UNCERTAINTY_TYPE.NONE, "", "", 2, data));
    }

    @Test
    @Order(7)
    void machRunReplayRunsTheCallsOfTheWorkersLog() throws Exception {
        Path log;
        try (Stream<Path> files = Files.list(dir)) {
            // Picks the last non-empty replay.* file in name order; empty ones are skipped.
            log = files.filter(p -> p.getFileName().toString().startsWith("replay.")
                    && p.toFile().length() > 0).sorted().reduce((a, b) -> b).orElseThrow();
        }
        String out = run("", 0, new String[0], "com.britenor.mach.impl.corba.servlet.MachRunReplay", log.toString());
        assertTrue(out.contains(" getStringResults"), out);
        assertTrue(out.contains(" getCombinedStringResults"), out);
        // called by the worker's own methods, by no client
        assertFalse(out.contains(" getFileTypes"), out);
        assertFalse(out.contains("*** EXCEPTION ***"), out);
    }

    @Test
    @Order(9)
    void administrationSetsTheServletsAndClosesTheBroker() throws Exception {
        // the end of the console's input ends it as 0 does
        run("", 0, new String[] {"-Dcom.britenor.mach.corba.name_service=MachAdministration"},
                "com.britenor.mach.corba.util.MachCORBAAdministration", "-ORBInitialPort", PORT, "-ORBInitialHost", "127.0.0.1");
        String out = run("2\n2\n4\n1\n0\n0\n", 0, new String[] {"-Dcom.britenor.mach.corba.name_service=MachAdministration"},
                "com.britenor.mach.corba.util.MachCORBAAdministration", "-ORBInitialPort", PORT, "-ORBInitialHost", "127.0.0.1");
        // The answer sequence must leave the ideal servlet count at 2, print the timings and close
        // the broker, which the wait below confirms.
        assertTrue(out.contains("sd.idealNumServlets : 2"), out);
        // the retrievals of the tests before, timed
        assertTrue(Long.parseLong(out.replaceAll("(?s).*sd.getResults.runningTime : (\\d+).*", "$1")) > 0, out);
        assertTrue(broker.waitFor(60, TimeUnit.SECONDS));
    }

    private static String qa(String file, int status) throws Exception {
        // Arguments: the test file, the tag, host, port and object name; status 0 means every
        // check passed, and the failing cases expect 7.
        return run("", status, new String[0], "com.britenor.mach.prog.mach_corba_qa", file, "Mach.BasePAM", "127.0.0.1", PORT, "MachRetrieval");
    }

    /** Runs a main class with the input to its end within two minutes; returns its output after checking its status. */
    private static String run(String input, int status, String[] options, String mainClass, String... args) throws Exception {
        Process process = SampleFixture.start(properties, options, mainClass, args);
        // Closing stdin right after the write gives the program its whole input and then end of
        // input, which is how runs with short or empty input finish.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes());
        }
        // A program still running after two minutes is destroyed, so it cannot outlive the test.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroy();
            throw new AssertionError(mainClass + " did not end");
        }
        String log = new String(process.getInputStream().readAllBytes());
        assertEquals(status, process.exitValue(), log);
        return log;
    }

    /** Waits until the broker's log shows that many servlets connected. */
    private static void awaitServlets(int count) throws Exception {
        // Checks every broker.* log every 500 ms for up to 60 s; split with limit -1 keeps
        // trailing pieces, so n occurrences give n + 1 pieces even when the marker ends the file.
        for (int i = 0; i < 120; i++) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : files.filter(p -> p.getFileName().toString().startsWith("broker.")).toList()) {
                    if (Files.readString(p).split("Connected to servlet", -1).length > count) {
                        return;
                    }
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the broker's servlets did not connect");
    }
}
