/*
 * Runs mach_data in its own JVM through SampleFixture.run and checks the CSV it writes, its exit
 * status and its log text. Other tests drive the Mach API in-process: units, aliased expressions,
 * validation levels, a cached UUT after another is added, and stepping between CSV rows. Each
 * output file starts with three lines (names, units, sources), so the row of the k-th datapoint
 * asked for is at index 3 + k. Every test works in its own temporary folder through the private
 * run helper or SampleFixture.
 */
package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.britenor.mach.SampleFixture;
import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.impl.MachDataFile;
import com.britenor.mach.impl.csv.MachCSVDataFile;
import com.britenor.mach.impl.csv.MachCSVDataSetCoordinate;
import com.britenor.mach.util.MachLib;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * mach_data run as its users run it (batch mode, own JVM), and the retrieval it rests on, on the
 * sample of sample/: a database made from sample/sql, the sample properties pointed at it.
 */
class MachDataSampleTest {

    /**
     * JUnit injects a new empty folder for each test method, so properties, databases and output
     * files of one test never meet another's.
     */
    @TempDir
    Path dir;

    @Test
    void averageExhaustTemperatureIsCalculatedFromTheMeasuredOnes() throws Exception {
        Path out = dir.resolve("out.txt");
        // The last argument is the exit status handed to SampleFixture.run: 0 here, 2 in the tests
        // of invalid names.
        String log = run("DEMO!SWAT", "-coordinates_list", "771-774", out, 0);
        assertTrue(log.contains("Data retrieved."), log);
        List<String> lines = Files.readAllLines(out);
        // header, units, sources, then datapoints 771-774: T_EXH1..T_EXH4, ENG_SPD, N_CYL, T_EXH_AVG
        assertEquals("CALCULATED", lines.get(2).split(",")[6].trim());
        // Row index 3 is datapoint 771 and column 0 is T_EXH1, compared as text, so the printed
        // form 512.4 is checked as well as the value.
        assertEquals("512.4", lines.get(3).split(",")[0].trim());
        // Column 4 is ENG_SPD, parsed and compared as a number within 1e-9 instead of as text.
        assertEquals(1800, Double.parseDouble(lines.get(3).split(",")[4]), 1e-9);
        // by hand: (512.4 + 498.7 + 505.1 + 520.6) / 4 and (601.3 + 588.9 + 596.2 + 611.4) / 4
        assertEquals(509.2, Double.parseDouble(lines.get(3).split(",")[6]), 1e-9);
        // Row index 4 is datapoint 772.
        assertEquals(599.45, Double.parseDouble(lines.get(4).split(",")[6]), 1e-9);
    }

    @Test
    void aSteppedRangeOfOneDatapointGivesThatDatapoint() throws Exception {
        Path out = dir.resolve("one.txt");
        // The stepped form start:end:step with start equal to end must still select 771.
        run("DEMO!SWAT", "-coordinates_list", "771:771:1", out, 0);
        List<String> lines = Files.readAllLines(out);
        // Four lines: the three header lines and the single row of 771.
        assertEquals(4, lines.size());
        assertEquals("512.4", lines.get(3).split(",")[0].trim());
    }

    @Test
    void unknownDataSetEndsWithStatus2() throws Exception {
        assertTrue(run("NO_SUCH_TEST", "-coordinates_list", "771-774", dir.resolve("none.txt"), 2).contains("Invalid data set name: NO_SUCH_TEST"));
    }

    @Test
    void unknownCoordinatesNameEndsWithStatus2() throws Exception {
        // The expected message shows the group name with a g: prefix, not as it was given on the
        // command line.
        assertTrue(run("DEMO!SWAT", "-coordinates_name", "NO_SUCH_GROUP", dir.resolve("none.txt"), 2).contains("Invalid coordinates: g:NO_SUCH_GROUP"));
    }

    @Test
    void coordinatesNameSelectsTheDatapointsOfItsGroup() throws Exception {
        Path out = dir.resolve("group.txt");
        run("DEMO!SWAT", "-coordinates_name", "STEADY", out, 0);
        // Seven lines: three header lines and four datapoint rows, so the STEADY group selects
        // four datapoints.
        assertEquals(7, Files.readAllLines(out).size());
    }

    @Test
    void itemsWithUnitsAndAliasedExpressionsAndTheValidationLevels() throws Exception {
        Mach mach = SampleFixture.mach(dir);
        try {
            List<String> items = List.of("T_EXH1(DEGF)", "X=T_EXH1+T_EXH2", "X*2", "NO_SUCH_KEYWORD", "ATAN2(T_EXH1, 0-T_EXH2)");
            // With STRICT the whole result is null, because the list holds the unknown
            // NO_SUCH_KEYWORD.
            assertNull(mach.getResults("DEMO!SWAT", "771", items, null, MachValidationLevel.STRICT));
            // FORGIVING gives one row per datapoint; get(0) is 771, with one value per item in
            // list order.
            List<MachRetrievalValue> row = mach.getResults("DEMO!SWAT", "771", items, null, MachValidationLevel.FORGIVING).get(0);
            // 512.4 degC in degF; the expression in the coherent unit K: 785.55 + 771.85
            assertEquals(954.32, row.get(0).getKeywordValue().getDoubleValue(), 1e-9);
            // Item 1 defines the alias X as 1557.4, and item 2, X*2, reuses it: 1557.4 x 2 =
            // 3114.8.
            assertEquals(1557.4, row.get(1).getExpressionValue().getDoubleValue(), 1e-9);
            assertEquals(3114.8, row.get(2).getExpressionValue().getDoubleValue(), 1e-9);
            // The unknown keyword leaves a null slot at its place while the other items of the row
            // are still filled.
            assertNull(row.get(3));
            // the angle of (-771.85, 785.55) lies in the second quadrant
            assertEquals(Math.atan2(785.55, -771.85), row.get(4).getExpressionValue().getDoubleValue(), 1e-9);
        } finally {
            // Closed in finally so that a failed assertion still releases the Mach instance.
            mach.close();
        }
    }

    @Test
    void anAddedUutLeavesTheCachedCalculationsOfTheBaseUut() throws Exception {
        // UUT caching is turned on in this test's properties, and their path is set as the
        // mach_properties system property before MachLib.getProperties is called.
        System.setProperty("mach_properties", SampleFixture.properties(dir, Map.of("com.britenor.mach.cache_uuts", "true")).toString());
        Mach mach = new Mach(MachLib.getProperties());
        try {
            mach.setTag("Mach.BasePAM");
            MachConfigurator configurator = mach.getMach().getMediator().getConfigurator();
            // Mach.3.3 is selected once before the second UUT is added, so the selection after
            // addUUT is its second one.
            configurator.setUUT("Mach.3.3");
            // a second engine, its component renamed as an added aftertreatment's is
            Uut added = configurator.getUut("Mach.1.2");
            // The component is renamed so that the added engine does not share the base engine's
            // component name.
            added.getComponent().get(0).setComponentName("Engine@2");
            configurator.addUUT(added);
            // the cached Mach.3.3 again: T_EXH_AVG calculated by its own engine alone
            configurator.setUUT("Mach.3.3");
            // Exactly one calculation of T_EXH_AVG: that of Mach.3.3's own engine, none added by
            // the second engine.
            assertEquals(1, configurator.getExternalCalculations().getCalculations(mach.getMach().getMediator().getKeyword("T_EXH_AVG")).size());
        } finally {
            mach.close();
        }
    }

    @Test
    void rowsOfACsvFileStepToTheirNeighbours() throws Exception {
        Mach mach = SampleFixture.mach(dir);
        try {
            // The data file holds two values, 1800 and 2100, so its rows are indexes 0 and 1;
            // "csv" selects the CSV kind, hence the cast.
            MachCSVDataFile file = (MachCSVDataFile) MachDataFile.getDataFile(new String[] { "ENG_SPD", "RPM", "STORED_VALUE", "1800", "2100" },
                    mach.getMach().getMediator(), "csv");
            // Index 1 is the second and last row.
            MachCSVDataSetCoordinate second = new MachCSVDataSetCoordinate(1, mach.getMach().getMediator(), file);
            assertEquals(0, second.previousCoordinate().getObject());
            assertEquals(1, second.previousCoordinate().nextCoordinate().getObject());
            // There is no row after the last one, so nextCoordinate gives null.
            assertNull(second.nextCoordinate());
        } finally {
            mach.close();
        }
    }

    @Test
    void sampleSettingsPassTheirValidator() throws Exception {
        // Validates the shipped sample/mach.properties itself, not a temporary copy; the same file
        // is both the settings and the argument.
        SampleFixture.run(Path.of("sample/mach.properties"), "", 0, "com.britenor.mach.prog.property_file_validate", "sample/mach.properties");
    }

    /**
     * Every call uses tag Mach.BasePAM and the items of sample/items.txt; status is the expected
     * exit status handed on to SampleFixture.run, and the log it returns is given back.
     */
    private String run(String dataSet, String coordinatesOption, String coordinates, Path out, int status) throws Exception {
        return SampleFixture.run(SampleFixture.properties(dir), "", status, "com.britenor.mach.prog.mach_data", "-tag", "Mach.BasePAM",
                "-data_set", dataSet, coordinatesOption, coordinates, "-file", "sample/items.txt", "-output", out.toString(), "-1");
    }
}
