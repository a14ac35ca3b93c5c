/*
 * Runs script programs in separate JVMs against the sample in a fresh folder. test_script is fed
 * its answers on standard input. mach_data reads item files written into the folder. One test
 * first replaces a stored module script with an endless loop under a 100 ms timeout. Results are
 * checked by the printed values or, on failure, by the log text.
 */
package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scripts on the nashorn engine: test_script, and a retrieval of the sample's module item that a
 * script in mach_module_item_scripts calculates.
 */
class MachScriptsTest {

    /**
     * A new folder per test for the sample database copy, the properties, the script, the item
     * files and the output.
     */
    @TempDir
    Path dir;

    @Test
    void testScriptRunsAScriptWithTheVariablesGiven() throws Exception {
        Path script = Files.writeString(dir.resolve("s.js"), "y = x * 2 + 1;\n");
        // The input gives the engine, the script path, x with value 20, a blank line, then y; 20 x
        // 2 + 1 = 41, printed as 41.0.
        String log = SampleFixture.run(SampleFixture.properties(dir), "JavaScript\n" + script + "\nx\n20\n\ny\n", 0,
                "com.britenor.mach.prog.test_script");
        assertTrue(log.trim().endsWith("41.0"), log);
    }

    @Test
    void moduleItemIsCalculatedByItsScript() throws Exception {
        Path items = Files.writeString(dir.resolve("items.txt"), "Engine#exhaustTemperatureSpread\n");
        Path out = dir.resolve("out.txt");
        SampleFixture.run(SampleFixture.properties(dir), "", 0, "com.britenor.mach.prog.mach_data", "-tag", "Mach.BasePAM",
                "-data_set", "DEMO!SWAT", "-coordinates_list", "771-772", "-file", items.toString(), "-output", out.toString(), "-1");
        List<String> lines = Files.readAllLines(out);
        // With one item the output has one column, and line index 2 is its source line.
        assertEquals("CALCULATED", lines.get(2).trim());
        // 520.6 - 498.7 and 611.4 - 588.9 DEGC
        assertEquals(21.9, Double.parseDouble(lines.get(3)), 1e-9);
        assertEquals(22.5, Double.parseDouble(lines.get(4)), 1e-9);
    }

    @Test
    void crossCoordinateScriptThatFailsEndsTheRetrievalWithItsName() throws Exception {
        Path items = Files.writeString(dir.resolve("items.txt"), "T_EXH1\nNO_SUCH_SCRIPT::mean_values(T_EXH1)\n");
        // Expects exit status 1, not the 2 of invalid names.
        String log = SampleFixture.run(SampleFixture.properties(dir), "", 1, "com.britenor.mach.prog.mach_data", "-tag", "Mach.BasePAM",
                "-data_set", "DEMO!SWAT", "-coordinates_list", "771-772", "-file", items.toString(), "-output", dir.resolve("out.txt").toString(), "-1");
        assertTrue(log.contains("Cross coordinate script NO_SUCH_SCRIPT::mean_values failed"), log);
    }

    @Test
    void runawayScriptIsStoppedWithATimeoutInMilliseconds() throws Exception {
        // Script timeout of 100 ms, set in the properties before the database is changed.
        Path properties = SampleFixture.properties(dir, Map.of("com.britenor.mach.script_timeout", "100"));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("pam.db")); Statement s = c.createStatement()) {
            // Replaces the module item script with an endless loop.
            s.executeUpdate("UPDATE mach_module_item_scripts SET script = 'while (true) {}' WHERE script_oid = 1");
        }
        Path items = Files.writeString(dir.resolve("items.txt"), "Engine#exhaustTemperatureSpread\n");
        Path out = dir.resolve("out.txt");
        // Started rather than run, so the test can limit the wait and end the process itself.
        Process p = SampleFixture.start(properties, new String[0], "com.britenor.mach.prog.mach_data", "-tag", "Mach.BasePAM",
                "-data_set", "DEMO!SWAT", "-coordinates_list", "771", "-file", items.toString(), "-output", out.toString(), "-1");
        // Closing its standard input keeps the program from waiting for console input.
        p.getOutputStream().close();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            // Kills the process so a hung JVM does not outlive the test.
            p.destroyForcibly();
        }
        assertTrue(ended, "mach_data still runs after 60 s");
        // Read after the process has ended, so the whole output is available.
        String log = new String(p.getInputStream().readAllBytes());
        // stopped by its CPU or wall-clock limit, checked every 100 ms
        assertTrue(log.contains("time expired calculating Engine#exhaustTemperatureSpread"), log);
    }
}
