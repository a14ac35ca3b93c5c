package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import com.britenor.mach.SampleFixture;
import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachValidationLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * mach_data's uncertainty (-spc_group, -model) and extended headers on the sample, run in its own
 * JVM. The uncertainty file has a row per datapoint: T_EXH1..T_EXH4, ENG_SPD, N_CYL, T_EXH_AVG,
 * each expanded by the coverage factor 2.
 */
class MachDataUncertaintyTest {

    @TempDir
    Path dir;

    private List<String> uncertainty(String suffix, String... options) throws Exception {
        Path out = dir.resolve("out.txt");
        String[] args = new String[10 + options.length];
        System.arraycopy(new String[] { "-tag", "Mach.BasePAM", "-data_set", "DEMO!SWAT", "-coordinates_list", "771-774",
                "-file", "sample/items.txt", "-output", out.toString() }, 0, args, 0, 10);
        System.arraycopy(options, 0, args, 10, options.length);
        assertTrue(SampleFixture.run(SampleFixture.properties(dir), "", 0, "com.britenor.mach.prog.mach_data", args)
                .contains("Data retrieved."));
        return Files.readAllLines(dir.resolve("out.txt" + suffix));
    }

    private static double column(String line, int i) {
        return Double.parseDouble(line.split(",")[i]);
    }

    @Test
    void spcGroupGivesTheSpreadOfUngradedChannelsAndTheCalculatedAverage() throws Exception {
        List<String> lines = uncertainty(".or", "-spc_group", "STEADY", "-1");
        // ENG_SPD has no type B: 2 x the standard deviation of 1800, 2100, 1500, 1900 RPM (250)
        assertEquals(500, column(lines.get(3), 4), 1e-6);
        // the thermocouples' type B 1.1 DTC each; T_EXH_AVG = 2 x sqrt(4 x (1.1 / 4)^2)
        assertEquals(2.2, column(lines.get(3), 0), 1e-9);
        assertEquals("CALCULATED", lines.get(2).split(",")[6].trim());
        assertEquals(1.1, column(lines.get(6), 6), 1e-6);
    }

    @Test
    void modelGivesTheModelledUncertaintiesAndThoseCalculatedFromThem() throws Exception {
        List<String> lines = uncertainty(".tu", "-model", "-1");
        // pulse count +/-1 RPM rectangular and time base 0.0005 x speed: 2 x sqrt(1/3 + 0.9^2) at 1800 RPM
        assertEquals(2 * Math.sqrt(1 / 3d + 0.81), column(lines.get(3), 4), 1e-5);
        // the averaging model, +/-0.2 % of 782.35 K rectangular, and the four type-B inputs of 1.1 K
        double averaging = 782.35 * 0.002 / Math.sqrt(3);
        assertEquals(2 * Math.sqrt(averaging * averaging + 4 * 0.275 * 0.275), column(lines.get(3), 6), 1e-5);
    }

    @Test
    void retrievalWithoutACoverageFactorExpandsByTheDefault2() throws Exception {
        Mach mach = SampleFixture.mach(dir);
        try {
            // ENG_SPD at 771 as with -model: 2 x sqrt(1/3 + 0.9^2)
            assertEquals(2 * Math.sqrt(1 / 3d + 0.81), mach.getResults("DEMO!SWAT", "771", List.of("ENG_SPD"), MachValidationLevel.FORGIVING,
                    null, null, MachUncertaintyType.MODEL, null, null).getRetrievalValues().get(0).get(0).getUncertainty().getDoubleValue(), 1e-5);
        } finally {
            mach.close();
        }
    }

    /** Changes the sample database of the test's folder before a run. */
    private void update(String sql) throws Exception {
        SampleFixture.properties(dir);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("pam.db"));
                Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }

    @Test
    void modelInputGivenAsTheOperatingValueTakesItInItsOwnUnit() throws Exception {
        update("UPDATE mua_instance_inputs SET input_type = 'Variable', default_value = 'operating_value', keyword = NULL,"
                + " units = 'DEG_F' WHERE inputs_id = 2");
        List<String> lines = uncertainty(".tu", "-model", "-1");
        // the averaging model on the average 509.2 C taken in F (948.56)
        double averaging = 948.56 * 0.002 / Math.sqrt(3);
        assertEquals(2 * Math.sqrt(averaging * averaging + 4 * 0.275 * 0.275), column(lines.get(3), 6), 1e-5);
    }

    @Test
    void measuredConditionOutsideItsRangeGivesNoModelUncertainty() throws Exception {
        update("UPDATE mua_instance_inputs SET maximum = 2000 WHERE inputs_id = 1");
        List<String> lines = uncertainty(".tu", "-model", "-1");
        // 2100 RPM at 772 lies above the speed input's maximum, 1800 RPM at 771 does not
        assertEquals("", lines.get(4).split(",")[4].trim());
        assertEquals(2 * Math.sqrt(1 / 3d + 0.81), column(lines.get(3), 4), 1e-5);
    }

    @Test
    void unknownSpcGroupIsNamedAndEndsWithStatus2() throws Exception {
        String log = SampleFixture.run(SampleFixture.properties(dir), "", 2, "com.britenor.mach.prog.mach_data", "-tag", "Mach.BasePAM",
                "-data_set", "DEMO!SWAT", "-coordinates_list", "771", "-file", "sample/items.txt", "-output",
                dir.resolve("out.txt").toString(), "-spc_group", "NOPE", "-1");
        assertTrue(log.contains("Invalid SPC coordinates name: NOPE"), log);
    }

    @Test
    void extendedHeadersShowTheStaticParameters() throws Exception {
        Path out = dir.resolve("out.txt");
        SampleFixture.run(SampleFixture.properties(dir), "9\n1\n\n1\n0\n", 0, "com.britenor.mach.prog.mach_data",
                "-tag", "Mach.BasePAM", "-data_set", "DEMO!SWAT", "-coordinates_list", "771-772", "-file", "sample/items.txt",
                "-output", out.toString());
        List<String> lines = Files.readAllLines(out);
        assertEquals("$HEADER", lines.get(0));
        assertTrue(lines.contains("N_CYL,4.0"), lines.toString());
    }
}
