/*
 * Runs the command-line programs mach_spc and mach_diagnose through SampleFixture.run on the
 * sample's properties, feeding mach_diagnose its answers as input text, and checks the statistics
 * file, the HTML report and the printed output.
 */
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
 * mach_spc and mach_diagnose on the sample, each started as its users start it.
 */
class MachSpcDiagnoseTest {

    @TempDir
    Path dir;

    @Test
    void spcStatisticsAreWrittenInTheKeywordsUnitsWithSpreadsAsDifferences() throws Exception {
        // Three keywords, one per line: the calculated one first, then two stored ones.
        Path keywords = Files.writeString(dir.resolve("keywords.txt"), "T_EXH_AVG\nT_EXH1\nENG_SPD\n");
        Path out = dir.resolve("spc.txt");
        SampleFixture.run(SampleFixture.properties(dir), "", 0, "com.britenor.mach.prog.mach_spc",
                "-t", "DEMO!SWAT", "-o", out.toString(), "-g", "STEADY", "-tag", "Mach.BasePAM", "-f", keywords.toString());
        List<String> lines = Files.readAllLines(out);
        // The second line, index 1, carries the test ID given after -t.
        assertEquals("TESTID=DEMO!SWAT", lines.get(1));
        // datapoint 773: over 512.4, 601.3, 455.0 DEGC and 1800, 2100, 1500 RPM; the calculated
        // T_EXH_AVG has its value but, not stored, no statistics
        String[] row = lines.get(lines.size() - 2).split(", ");
        assertEquals("773", row[0]);
        assertEquals(454.2, Double.parseDouble(row[2]), 1e-9);
        assertEquals("", row[3]);
        // Mean of the three T_EXH1 values: (512.4 + 601.3 + 455.0) / 3 = 1568.7 / 3 = 522.9.
        assertEquals(522.9, Double.parseDouble(row[9]), 1e-9);
        // Sample standard deviation: squared deviations 110.25 + 6146.56 + 4610.41 = 10867.22,
        // divided by 2 gives 5433.61, whose square root is about 73.71302.
        assertEquals(73.71302, Double.parseDouble(row[10]), 1e-5);
        // The middle of the sorted values 455.0, 512.4 and 601.3.
        assertEquals(512.4, Double.parseDouble(row[11]), 1e-9);
        assertEquals(300, Double.parseDouble(row[16]), 1e-9);
    }

    @Test
    void diagnoseReportShowsHowTheAverageWasCalculated() throws Exception {
        Path html = dir.resolve("diagnose.html");
        Path images = Files.createDirectories(dir.resolve("images"));
        // One answer per line: test ID, datapoint 772, keyword, then menu choices, the report path
        // and further choices.
        String input = "DEMO!SWAT\n772\nT_EXH_AVG\n7\n1\n" + html + "\n1\n0\n";
        SampleFixture.run(SampleFixture.properties(dir), input, 0, "com.britenor.mach.prog.mach_diagnose", "Mach.BasePAM",
                images + "/");
        String page = Files.readString(html);
        // (601.3 + 588.9 + 596.2 + 611.4) / 4 DEGC = 872.6 K, above its four inputs and N_CYL
        assertTrue(page.contains("T_EXH_AVG</a></b> = 872.6 <a href=\"docs/units.html#K\">K</a>"), page);
        // Each input of the calculation is shown with its own value, N_CYL as 4.0.
        for (String input1 : new String[] { "T_EXH1</a></b> = 601.3", "T_EXH4</a></b> = 611.4", "N_CYL</a></b> = 4.0" }) {
            assertTrue(page.contains(input1), input1);
        }
        assertTrue(page.contains("<td>ENG_SPD</td><td>2100.0 RPM</td>"), page);
    }

    @Test
    void aKeywordIsNeededBeforeTheFirstEmptyLineCancels() throws Exception {
        // An unknown keyword and an empty line come before T_EXH_AVG, and the run must still go on
        // to print T_EXH_AVG's value.
        String input = "DEMO!SWAT\n772\nNO_SUCH_KEYWORD\n\nT_EXH_AVG\n8\n1\n0\n";
        String log = SampleFixture.run(SampleFixture.properties(dir), input, 0, "com.britenor.mach.prog.mach_diagnose", "Mach.BasePAM",
                dir + "/");
        // (601.3 + 588.9 + 596.2 + 611.4) / 4 DEGC
        assertEquals(599.45, Double.parseDouble(log.replaceAll("(?s).*Value for T_EXH_AVG = ([0-9.]+).*", "$1")), 1e-9);
    }
}
