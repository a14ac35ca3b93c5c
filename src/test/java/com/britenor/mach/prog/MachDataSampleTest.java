package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.util.MachLib;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * mach_data run as its users run it (batch mode, own JVM), and the retrieval it rests on, on the
 * sample of sample/: a database made from sample/sql, the sample properties pointed at it.
 */
class MachDataSampleTest {

    @TempDir
    Path dir;

    @Test
    void averageExhaustTemperatureIsCalculatedFromTheMeasuredOnes() throws Exception {
        Path out = dir.resolve("out.txt");
        String log = run("SAMPLE1", "-coordinates_list", "1-3", out, 0);
        assertTrue(log.contains("Data retrieved."), log);
        List<String> lines = Files.readAllLines(out);
        // header, units, sources, then datapoints 1-3: T_EXH1..T_EXH4, N_CYL, T_EXH_AVG
        assertEquals("CALCULATED", lines.get(2).split(",")[5].trim());
        assertEquals("512.4", lines.get(3).split(",")[0].trim());
        // by hand: (512.4 + 498.7 + 505.1 + 520.6) / 4 and (601.3 + 588.9 + 596.2 + 611.4) / 4
        assertEquals(509.2, Double.parseDouble(lines.get(3).split(",")[5]), 1e-9);
        assertEquals(599.45, Double.parseDouble(lines.get(4).split(",")[5]), 1e-9);
    }

    @Test
    void unknownDataSetEndsWithStatus2() throws Exception {
        assertTrue(run("NO_SUCH_TEST", "-coordinates_list", "1-3", dir.resolve("none.txt"), 2).contains("Invalid data set name: NO_SUCH_TEST"));
    }

    @Test
    void coordinatesNameSelectsTheDatapointsOfItsGroup() throws Exception {
        Path out = dir.resolve("group.txt");
        run("SAMPLE1", "-coordinates_name", "STEADY", out, 0);
        assertEquals(6, Files.readAllLines(out).size());
    }

    @Test
    void itemsWithUnitsAndAliasedExpressionsAndTheValidationLevels() throws Exception {
        System.setProperty("mach_properties", properties().toString());
        Mach mach = new Mach(MachLib.getProperties());
        try {
            mach.setTag("Sample.Demo");
            List<String> items = List.of("T_EXH1(DEGF)", "X=T_EXH1+T_EXH2", "X*2", "NO_SUCH_KEYWORD");
            assertNull(mach.getResults("SAMPLE1", "1", items, null, MachValidationLevel.STRICT));
            List<MachRetrievalValue> row = mach.getResults("SAMPLE1", "1", items, null, MachValidationLevel.FORGIVING).get(0);
            // 512.4 degC in degF; the expression in the coherent unit K: 785.55 + 771.85
            assertEquals(954.32, row.get(0).getKeywordValue().getDoubleValue(), 1e-9);
            assertEquals(1557.4, row.get(1).getExpressionValue().getDoubleValue(), 1e-9);
            assertEquals(3114.8, row.get(2).getExpressionValue().getDoubleValue(), 1e-9);
            assertNull(row.get(3));
        } finally {
            mach.close();
        }
    }

    /** The sample properties pointed at a database made from sample/sql in the test's folder. */
    private Path properties() throws Exception {
        Path db = dir.resolve("pam.db");
        if (!Files.exists(db)) {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement();
                    Stream<Path> sql = Files.list(Path.of("sample/sql"))) {
                for (Path p : sql.sorted().toList()) {
                    s.executeUpdate(Files.readString(p));
                }
            }
        }
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("sample/mach.properties"))) {
            p.load(r);
        }
        p.setProperty("com.britenor.mach.datastore_url", "jdbc:sqlite:" + db);
        p.setProperty("com.britenor.mach.override_url", "jdbc:sqlite:" + db);
        Path properties = dir.resolve("mach.properties");
        try (Writer w = Files.newBufferedWriter(properties)) {
            p.store(w, null);
        }
        return properties;
    }

    private String run(String dataSet, String coordinatesOption, String coordinates, Path out, int status) throws Exception {
        Path properties = properties();
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                + File.pathSeparator + "sample/resources";
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "-Dmach_properties=" + properties, "com.britenor.mach.prog.mach_data", "-tag", "Sample.Demo", "-data_set", dataSet,
                coordinatesOption, coordinates, "-file", "sample/items.txt", "-output", out.toString(), "-1")
                .redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        assertEquals(status, process.waitFor(), log);
        return log;
    }
}
