package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scripts on the nashorn engine: test_script, and a retrieval of the sample's module item that a
 * script in mach_module_item_scripts calculates.
 */
class MachScriptsTest {

    @TempDir
    Path dir;

    @Test
    void testScriptRunsAScriptWithTheVariablesGiven() throws Exception {
        Path script = Files.writeString(dir.resolve("s.js"), "y = x * 2 + 1;\n");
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
        assertEquals("CALCULATED", lines.get(2).trim());
        // 520.6 - 498.7 and 611.4 - 588.9 DEGC
        assertEquals(21.9, Double.parseDouble(lines.get(3)), 1e-9);
        assertEquals(22.5, Double.parseDouble(lines.get(4)), 1e-9);
    }
}
