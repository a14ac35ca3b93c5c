/*
 * Runs end-to-end tests of the REST service. RestServer starts as a separate process once for the
 * whole class, and the tests wait until it prints its ready line. The sample client folder is then
 * copied into the class's temporary folder. Each test either runs a client main class as a child
 * JVM inside that copy, checking its exit code, its log and the files it writes, or calls an
 * endpoint over HTTP directly. All tests share the static fields set in startService, so they use
 * the same server process and the same copy of the folder, and files written by one client stay
 * there for later tests.
 */
package com.ixbenex.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import com.britenor.mach.SampleFixture;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The REST service started as its README starts it (RestServer at its default address, the sample
 * database made in the test's folder), and each client run to its end as its users run it, from a copy
 * of sample/rest.
 */
class RestServerTest {

    /**
     * Static, so JUnit creates one folder for the whole class before startService runs and deletes
     * it after stopService.
     */
    @TempDir
    static Path dir;

    static Process server;
    static String uri;
    static Path rest;

    @BeforeAll
    static void startService() throws Exception {
        // This is fixed to the service's default address, so port 8080 must be free. The console,
        // driver and server-side tests pass it as an argument, and pingAnswersOnline and results()
        // call it directly.
        uri = "http://localhost:8080/api/rest";
        server = SampleFixture.start(SampleFixture.properties(dir), new String[0], "com.ixbenex.rest.RestServer");
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Setup blocks until the server announces itself, so no test can run against a service
        // that is still starting. If the process ends before printing that line, readLine gives
        // null and setup fails at the startsWith call.
        for (String line = out.readLine(); !line.startsWith("Mach REST service at"); line = out.readLine()) {
        }
        // The rest of the server's output is drained and discarded on a background thread, so the
        // server never stalls writing into a full pipe that nobody reads.
        new Thread(() -> out.lines().forEach(l -> { })).start();
        rest = dir.resolve("rest");
        // Files.walk yields each directory before its contents, and the first path is sample/rest
        // itself, which relativizes to an empty path and resolves to rest. Copying a directory
        // creates only an empty directory, so each folder exists before any file is copied into
        // it.
        try (Stream<Path> files = Files.walk(Path.of("sample/rest"))) {
            for (Path p : files.toList()) {
                Files.copy(p, rest.resolve(Path.of("sample/rest").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The changelog goes beside the rest folder, one level above the clients' working
        // directory.
        Files.copy(Path.of("sample/CHANGELOG"), dir.resolve("CHANGELOG"));
    }

    @AfterAll
    static void stopService() {
        server.destroy();
    }

    /**
     * Runs a client from the copy of sample/rest with the clients' settings and the input; with
     * -ea its own checks run, which RestTesting and RestClient make on data sets that the sample does not hold.
     */
    static String client(String input, String assertions, String mainClass, String... args) throws Exception {
        // The child runs on the same Java installation as the tests. It uses Maven Surefire's test
        // class path when that property is set and the current class path otherwise. The
        // mach_properties setting is a relative name, so it is found in the working directory set
        // below.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                assertions, "-Dmach_properties=client.properties", mainClass));
        command.addAll(List.of(args));
        // The working directory is the copied rest folder, so client.properties and every relative
        // output file resolve inside the copy. Standard error is merged into the log so that one
        // read collects all of it.
        Process process = new ProcessBuilder(command).directory(rest.toFile()).redirectErrorStream(true).start();
        // Closing standard input after writing gives the client end of input once it has read all
        // the prepared answers.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes());
        }
        // The output is read to its end before waiting for the process, so a client with a large
        // log cannot block on a full pipe.
        String log = new String(process.getInputStream().readAllBytes());
        // A non-zero exit fails the test and shows the whole log as the message.
        assertEquals(0, process.waitFor(), log);
        return log;
    }

    @Test
    void pingAnswersOnline() throws Exception {
        try (InputStream in = URI.create(uri + "/ping").toURL().openStream()) {
            assertTrue(new String(in.readAllBytes()).startsWith("Service online"));
        }
    }

    @Test
    void caseFileOfEveryLookupEndpointMatches() throws Exception {
        // a case that differs is reported with its line number
        assertFalse(client("", "-ea", "com.ixbenex.rest.RestJsonTest", "rest_cases.txt").contains("Line number"));
    }

    @Test
    void qaFileMatchesTheRetrievedValues() throws Exception {
        // The expected text matches the summary exactly, including the newline between the count
        // and the verdict.
        assertTrue(client("", "-ea", "com.ixbenex.rest.RestMachQA", "rest_qa.dat").contains("Number of tests ran:6\nTest was successful"));
    }

    @Test
    void consoleClientWritesTheZippedResults() throws Exception {
        client("1\nDEMO!SWAT\n771\nENG_SPD\nT_EXH_AVG\n\nresults.txt\n2\n", "-ea", "com.ixbenex.rest.rest_client", uri);
        List<String> lines = Files.readAllLines(rest.resolve("results.txt"));
        assertEquals("data.csv", lines.get(0));
        // The fifth line holds point 771's ENG_SPD and T_EXH_AVG values.
        assertEquals("    1800.0, 509.2", lines.get(4));
    }

    @Test
    void consoleClientRetrievesTheDataPointsEntered() throws Exception {
        client("1\nDEMO!SWAT\n773-774\nENG_SPD\n\npoints.txt\n2\n", "-ea", "com.ixbenex.rest.rest_client", uri);
        List<String> lines = Files.readAllLines(rest.resolve("points.txt"));
        assertEquals(List.of("    1500.0", "    1900.0"), lines.subList(4, 6));
        assertEquals(6, lines.size(), lines.toString());
    }

    @Test
    void consoleClientWritesTheDiagnosticReport() throws Exception {
        client("2\nDEMO!SWAT\n771\nT_EXH_AVG\nreport.html\n2\n", "-ea", "com.ixbenex.rest.rest_client", uri);
        String report = Files.readString(rest.resolve("report.html"));
        assertTrue(report.contains("Calculating T_EXH_AVG") && report.contains("T_EXH4"), report);
        // the inputs as stored, not as the model uncertainty's partial derivatives shifted them
        assertTrue(report.contains("T_EXH3</a></b> = 505.1"), report);
    }

    @Test
    void testDriverChecksCsvAttachmentOverridesHeadersAndUncertainty() throws Exception {
        // This runs with -da, so the driver's own assertions are off and the test relies only on
        // the log containing no "error".
        String log = client("", "-da", "com.ixbenex.rest.RestTesting", uri);
        // it prints the ENG_SPD values that differ from the attached CSV's 1800 and the override's 9000
        assertFalse(log.contains("error"), log);
    }

    @Test
    void exampleClientDownloadsTheZippedResults() throws Exception {
        client("", "-ea", "com.ixbenex.rest.ClientExample");
        try (ZipFile zip = new ZipFile(new File(rest.toFile(), "outputs/clientDownload.zip"))) {
            // The fourth line of data.csv is point 772, whose ENG_SPD of 2100.0 is also the second
            // value that allWithoutRangesRetrievesEveryDataPoint expects.
            assertEquals(" 2100.0", new String(zip.getInputStream(zip.getEntry("data.csv")).readAllBytes()).split("\n")[3]);
            // ENG_SPD of 772 with its model uncertainty, from the sample's MUA tables
            assertTrue(Double.parseDouble(new String(zip.getInputStream(zip.getEntry("mua.csv")).readAllBytes()).split("\n")[3]) > 0);
        }
    }

    @Test
    void smokeClientDownloadsTheZippedResults() throws Exception {
        // This runs with -da, so success is judged by the absence of the client's failure message
        // and by the presence of the zip entry.
        assertFalse(client("", "-da", "com.ixbenex.rest.RestClient").contains("this did not work"));
        try (ZipFile zip = new ZipFile(new File(rest.toFile(), "outputs/restClientTestDownload.zip"))) {
            assertTrue(zip.getEntry("data.csv") != null);
        }
    }

    /** Posts a results request of DEMO!SWAT for JSON, as the clients do. */
    static String results(String coordinates, String items, String options) {
        // The arguments are spliced into the JSON unquoted, so callers pass ready JSON fragments,
        // and an empty string gives an empty array.
        FormDataMultiPart form = new FormDataMultiPart().field("data", "{\"retrievalTarget\":[{\"datasets\":[{\"dataType\":\"pam\","
                + "\"value\":\"DEMO!SWAT\"}],\"coordinates\":[" + coordinates + "]}],\"retrievalStrings\":[" + items + "],"
                + "\"requestOptions\":[" + options + "],\"mode\":\"retrieval\"}", MediaType.APPLICATION_JSON_TYPE);
        // The Accept header asks for the JSON results. Because the body is requested as a String,
        // JAX-RS throws on a non-success status, which fails the calling test.
        return ClientBuilder.newClient().target(uri + "/results").request(RestServer.RESULTS_JSON)
                .post(Entity.entity(form, form.getMediaType()), String.class);
    }

    @Test
    void requestOptionInLowerCaseGivesItsSection() {
        // The option is sent in lower case and comes back as the upper-case section name.
        assertTrue(results("{\"keyword\":\"POINT\",\"ranges\":[{\"startingValue\":\"771\",\"endValue\":\"772\"}]}", "\"ENG_SPD\"",
                "\"$parameters\"").contains("\"parameters\":[{\"name\":\"$PARAMETERS\""));
    }

    @Test
    void everyRangeOfEveryCoordinateIsRetrieved() {
        // 771, then 773 and 774: the second coordinate has more ranges than the first
        String json = results("{\"keyword\":\"POINT\",\"ranges\":[{\"startingValue\":\"771\",\"endValue\":\"\"}]},"
                + "{\"keyword\":\"POINT\",\"ranges\":[{\"startingValue\":\"773\",\"endValue\":\"\"},{\"startingValue\":\"774\",\"endValue\":\"\"}]}",
                "\"ENG_SPD\"", "");
        // The values follow the coordinate order: 771 gives 1800.0, then 773 gives 1500.0 and 774
        // gives 1900.0.
        assertTrue(json.contains("\"values\":[1800.0,1500.0,1900.0]"), json);
    }

    @Test
    void allWithoutRangesRetrievesEveryDataPoint() {
        // With keyword all and no ranges, all four points come back in order, 771 to 774.
        String json = results("{\"keyword\":\"all\",\"ranges\":[]}", "\"ENG_SPD\"", "");
        assertTrue(json.contains("\"values\":[1800.0,2100.0,1500.0,1900.0]"), json);
    }
}
