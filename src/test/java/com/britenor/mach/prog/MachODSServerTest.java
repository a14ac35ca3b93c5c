/*
 * Starts four separate JVMs in @BeforeAll: a CORBA naming service on port 22000, an ODS server
 * reading sample/ods/DEMO_SWAT.csv, MachBrokerServer and MachODSServer. Before each next one
 * starts, it waits until the previous one is reachable or has printed its ready text. The tests
 * then act as an ODS client through the naming entry MachODS. watch records each started Process
 * and has a daemon thread copy its output into a StringBuffer, which await polls. The @Order(2)
 * test shuts the proxy down from the administration console, so it must run after all @Order(1)
 * tests. @AfterAll ends every recorded process together with its descendants.
 */
package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.asam.ods.AoException;
import org.asam.ods.AoFactory;
import org.asam.ods.AoFactoryHelper;
import org.asam.ods.AoSession;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.BaseAttribute;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseRelation;
import org.asam.ods.BaseStructure;
import org.asam.ods.Column;
import org.asam.ods.ErrorCode;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.Relationship;
import org.asam.ods.ValueMatrix;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The ODS proxy of sample/ods/mach.properties: the naming service, the ODS stand-in, the retrieval
 * service and MachODSServer started as the README starts them; the test plays the ODS client.
 */
@TestMethodOrder(OrderAnnotation.class)
class MachODSServerTest {
    /**
     * Every occurrence of 1051 in the copied sample settings is replaced by this value, which
     * moves every program of the sample onto this port.
     */
    private static final String PORT = "22000";
    @TempDir
    static Path dir;
    private static Path properties;
    /**
     * Filled by watch; stop ends each entry and its descendants.
     */
    private static final List<Process> started = new ArrayList<>();
    /**
     * Kept apart so that consoleClosesTheProxy can wait for this process to exit and read its exit
     * value.
     */
    private static Process proxy;
    /**
     * StringBuffer because its reader thread appends while the test thread reads; its methods are
     * synchronized.
     */
    private static StringBuffer proxyOutput;
    /**
     * The test's own client ORB, used only to look up the naming service; shut down in stop.
     */
    private static ORB orb;

    @BeforeAll
    static void start() throws Exception {
        Properties ods = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("sample/ods/mach.properties"))) {
            ods.load(r);
        }
        Map<String, String> settings = new HashMap<>();
        for (String key : ods.stringPropertyNames()) {
            // Settings holding a jdbc:sqlite URL are not copied, so the sample's database URLs do
            // not replace the ones of the test's properties.
            if (!ods.getProperty(key).startsWith("jdbc:sqlite:")) {
                settings.put(key, ods.getProperty(key).replace("1051", PORT));
            }
        }
        // Ends with the separator, as does the folder argument given to MachBrokerServer below.
        settings.put("com.britenor.mach.corba.output_directory", dir + File.separator);
        // The command runs sample/corba/start_servlet under env with CLASSPATH set to the test
        // class path plus sample/resources, and MACH_PROPERTIES set to this folder's properties.
        // java.class.path is used when surefire.test.class.path is not set.
        settings.put("com.britenor.mach.corba.start_servlet", "env CLASSPATH=" + System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")) + File.pathSeparator + "sample/resources MACH_PROPERTIES="
                + dir.resolve("mach.properties") + " sample/corba/start_servlet");
        // The settings are merged into the properties file written in the shared folder, which
        // every started program receives.
        properties = SampleFixture.properties(dir, settings);

        watch(SampleFixture.start(properties, new String[] { "-DOAIAddr=127.0.0.1", "-DOAPort=" + PORT,
                "-Djacorb.naming.db_dir=" + dir }, "org.jacorb.naming.NameServer"));
        // Polls for a TCP connection every 100 ms, failing after 300 tries (about 30 s); a
        // successful socket is closed at once by try-with-resources.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(PORT))) {
                break;
            } catch (IOException e) {
                assertTrue(i < 300, "naming service");
                Thread.sleep(100);
            }
        }
        // Waits up to 60 s for the ODS server's ready line before the broker starts.
        await(watch(SampleFixture.start(properties, new String[0], "ods_server.ODSServerStandIn",
                "sample/ods/DEMO_SWAT.csv", "USER=sample,PASSWORD=sample")), "ODS stand-in ready");
        // The broker's progress is read from its log files in the folder, not from its output, so
        // it is polled through brokerLog for up to 1200 x 100 ms = 120 s.
        watch(SampleFixture.start(properties, new String[0], "com.britenor.mach.prog.MachBrokerServer", "MachODSBroker", dir + File.separator));
        for (int i = 0; i < 1200 && !brokerLog().contains("Connected to servlet"); i++) {
            Thread.sleep(100);
        }
        // On failure the message is the whole broker log.
        assertTrue(brokerLog().contains("Connected to servlet"), brokerLog());
        // Started only once the broker reports its connection to the servlet.
        proxy = SampleFixture.start(properties, new String[0], "com.britenor.mach.prog.MachODSServer");
        proxyOutput = watch(proxy);
        await(proxyOutput, "Mach ODS server ready");
        // The client ORB finds the naming service through a corbaloc URL on the same host and
        // port.
        orb = ORB.init(new String[] { "-ORBInitRef", "NameService=corbaloc::127.0.0.1:" + PORT + "/NameService" }, null);
    }

    /** Stops the programs and the workers that the broker started, and waits for their end. */
    @AfterAll
    static void stop() throws Exception {
        // orb stays null when start failed before creating it.
        if (orb != null) {
            orb.shutdown(false);
        }
        // Descendants are collected before anything is destroyed, because once a parent has ended
        // its children can no longer be reached through descendants().
        List<ProcessHandle> all = new ArrayList<>();
        for (Process p : started) {
            p.descendants().forEach(all::add);
            all.add(p.toHandle());
        }
        // destroy asks for normal termination.
        all.forEach(ProcessHandle::destroy);
        for (ProcessHandle p : all) {
            // Each get throws a TimeoutException if that process is still running after 30 s.
            p.onExit().get(30, TimeUnit.SECONDS);
        }
    }

    /** Starts reading the output of a started program. */
    private static StringBuffer watch(Process process) {
        // Recorded before reading starts, so stop ends the process even when reading its output
        // fails.
        started.add(process);
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> {
            // Reads the process's standard output line by line until end of stream.
            try (BufferedReader r = process.inputReader()) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    output.append(line).append('\n');
                }
            } catch (IOException e) {
                output.append(e);
            }
        });
        // Daemon, so a read still blocked at the end does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        return output;
    }

    /** Waits for a text in the output. */
    private static void await(StringBuffer output, String text) throws InterruptedException {
        // Up to 600 polls of 100 ms, about 60 s.
        for (int i = 0; i < 600 && output.indexOf(text) < 0; i++) {
            Thread.sleep(100);
        }
        // The message is a Supplier, so the output is copied only when the assertion fails.
        assertTrue(output.indexOf(text) >= 0, output::toString);
    }

    private static String brokerLog() throws IOException {
        StringBuilder log = new StringBuilder();
        try (Stream<Path> files = Files.list(dir)) {
            // Matches files such as broker.1.log and appends them in listing order.
            for (Path p : files.filter(p -> p.getFileName().toString().matches("broker\\..*\\.log")).toList()) {
                log.append(Files.readString(p));
            }
        }
        return log.toString();
    }

    @Test
    @Order(1)
    void clientReadsThroughTheProxy() throws Exception {
        // Looks up the name MachODS of kind ASAM-ODS in the naming service and narrows it to an
        // AoFactory.
        AoFactory factory = AoFactoryHelper.narrow(NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"))
                .resolve(new NameComponent[] { new NameComponent("MachODS", "ASAM-ODS") }));
        // A wrong password must be turned down with AO_CONNECT_REFUSED rather than opening a
        // session.
        AoException refused = assertThrows(AoException.class, () -> factory.newSession("USER=sample,PASSWORD=wrong"));
        assertEquals(ErrorCode._AO_CONNECT_REFUSED, refused.errCode.value());

        AoSession session = factory.newSession("USER=sample,PASSWORD=sample");
        ApplicationStructure structure = session.getApplicationStructure();
        List<String> names = new ArrayList<>();
        // "*" lists every application element; the assertion below also checks their order.
        for (ApplicationElement e : structure.getElements("*")) {
            names.add(e.getName());
        }
        assertEquals(List.of("Measurement", "MachSubMatrix", "MachLocalColumn", "MachMeasurementQuantity"), names);

        ApplicationElement measurement = structure.getElementsByBaseType("AoMeasurement")[0];
        // Takes the id of the first Measurement instance, fetches that instance by id and upcasts
        // it to reach its value matrix.
        ValueMatrix matrix = measurement.getInstanceById(measurement.getInstances("*").nextOne().getId()).upcastMeasurement().getValueMatrix();
        Column[] columns = matrix.getColumns("*");
        Map<String, double[]> values = new HashMap<>();
        // Start row 0 and count 0 return all four rows of each column here.
        for (NameValueSeqUnit column : matrix.getValue(columns, 0, 0)) {
            // Keyed as name(unit), for example T_EXH1(DEG_C).
            values.put(column.valName + "(" + column.unit + ")", column.value.u.doubleVal());
        }
        // Closed before the assertions, so a failing assertion does not leave the session open.
        session.close();
        // Seven columns, one per item of sample/items.txt; on failure the keys found are shown.
        assertEquals(7, columns.length, values.keySet().toString());
        assertArrayEquals(new double[] { 512.4, 601.3, 455.0, 538.2 }, values.get("T_EXH1(DEG_C)"));
        // The calculated average, row by row, within 1e-9.
        assertArrayEquals(new double[] { 509.2, 599.45, 454.2, 536.35 }, values.get("T_EXH_AVG(DEG_C)"), 1e-9);
        // the proxy prints a call's timing line after the call has answered
        await(proxyOutput, "AoSession,close,");
        // (?s) lets .* match across lines; each timing line is class,method followed by two
        // numbers.
        assertTrue(proxyOutput.toString().matches("(?s).*\nAoFactory,newSession,\\d+,\\d+\n.*\nAoSession,close,\\d+,\\d+\n.*"), proxyOutput::toString);
    }

    @Test
    @Order(1)
    void aCalculatedColumnReadsTheRowsAsked() throws Exception {
        AoSession session = AoFactoryHelper.narrow(NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"))
                .resolve(new NameComponent[] { new NameComponent("MachODS", "ASAM-ODS") })).newSession("USER=sample,PASSWORD=sample");
        ApplicationElement measurement = session.getApplicationStructure().getElementsByBaseType("AoMeasurement")[0];
        // The same path as in clientReadsThroughTheProxy, down to the first Measurement's value
        // matrix.
        ValueMatrix matrix = measurement.getInstanceById(measurement.getInstances("*").nextOne().getId()).upcastMeasurement().getValueMatrix();
        // rows 1 and 2 of the four
        assertArrayEquals(new double[] { 599.45, 454.2 }, matrix.getValueVector(matrix.getColumns("T_EXH_AVG")[0], 1, 2).u.doubleVal(), 1e-9);
        session.close();
    }

    @Test
    @Order(1)
    void aRelationOfTheProxysOwnElementsGivesItsInverse() throws Exception {
        AoSession session = AoFactoryHelper.narrow(NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"))
                .resolve(new NameComponent[] { new NameComponent("MachODS", "ASAM-ODS") })).newSession("USER=sample,PASSWORD=sample");
        // The first relation of MachSubMatrix, which must lead to Measurement.
        ApplicationRelation toMeasurement = session.getApplicationStructure().getElementByName("MachSubMatrix").getAllRelations()[0];
        assertEquals("MachSubMatrix to Measurement", toMeasurement.getRelationName());
        // Seen from MachSubMatrix the relation is FATHER, and its inverse, seen from Measurement,
        // is CHILD.
        assertEquals(Relationship._FATHER, toMeasurement.getRelationship().value());
        assertEquals(Relationship._CHILD, toMeasurement.getInverseRelationship().value());
        session.close();
    }

    @Test
    @Order(1)
    void theBaseModelIsServedByTheSameObjectsEachTime() throws Exception {
        AoSession session = AoFactoryHelper.narrow(NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"))
                .resolve(new NameComponent[] { new NameComponent("MachODS", "ASAM-ODS") })).newSession("USER=sample,PASSWORD=sample");
        BaseStructure base = session.getBaseStructure();
        // _is_equivalent compares object references, so each repeated call must return the same
        // CORBA object, not a new one.
        assertTrue(base._is_equivalent(session.getBaseStructure()));
        BaseElement measurement = base.getElementByType("AoMeasurement");
        assertTrue(measurement._is_equivalent(base.getElementByType("AoMeasurement")));
        // Checked at index 1, and for attributes at index 1 too, as well as at index 0 below.
        assertTrue(measurement.getAllRelations()[1]._is_equivalent(measurement.getAllRelations()[1]));
        assertTrue(measurement.getAttributes("*")[1]._is_equivalent(measurement.getAttributes("*")[1]));
        // The id attribute's base element must also be a single object.
        BaseAttribute id = measurement.getAttributes("id")[0];
        assertTrue(id.getBaseElement()._is_equivalent(id.getBaseElement()));
        BaseRelation submatrices = measurement.getAllRelations()[0];
        assertTrue(submatrices.getElem2()._is_equivalent(submatrices.getElem2()));
        // The application element's base element must be the same object on each call.
        ApplicationElement element = session.getApplicationStructure().getElementsByBaseType("AoMeasurement")[0];
        assertTrue(element.getBaseElement()._is_equivalent(element.getBaseElement()));
        session.close();
    }

    @Test
    @Order(2)
    void consoleClosesTheProxy() throws Exception {
        // the end of the console's input ends it as 0 does
        SampleFixture.run(properties, "", 0, "com.britenor.mach.corba.util.MachODSServerAdministration",
                "-ORBInitialPort", PORT, "-ORBInitialHost", "127.0.0.1");
        // Taken before the second console run, whose requested delay must fall inside the measured
        // time.
        long start = System.nanoTime();
        // closed with a delay of 3 seconds, which the console waits through
        SampleFixture.run(properties, "1\n3\n0\n", 0, "com.britenor.mach.corba.util.MachODSServerAdministration",
                "-ORBInitialPort", PORT, "-ORBInitialHost", "127.0.0.1");
        // waitFor returns false if the proxy still runs after 30 s; the message shows its output.
        assertTrue(proxy.waitFor(30, TimeUnit.SECONDS), proxyOutput::toString);
        // At least 3e9 ns must pass, matching the 3 second delay given to the console.
        assertTrue(System.nanoTime() - start >= 3_000_000_000L, "took " + (System.nanoTime() - start) / 1_000_000 + " ms");
        // The proxy must end normally with status 0.
        assertEquals(0, proxy.exitValue());
    }
}
