/*
 * Runs each documentation program as its own main class on the sample, which @BeforeAll prepares
 * once in a static temporary folder that every test shares. Each test then checks fragments of the
 * HTML, map or image files the program wrote. Because the folder is shared, tests write into
 * separate subfolders or file names. The last test builds an edited copy of the sample
 * configuration under "two", with its own properties and database.
 */
package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The documentation generators run as their users run them, on the sample. */
class DocumentationProgramsTest {

    @TempDir
    static Path dir;
    /**
     * Set once by sample() and used by every test except the last, which makes its own properties
     * for the edited configuration.
     */
    static Path properties;

    @BeforeAll
    static void sample() throws Exception {
        properties = SampleFixture.properties(dir);
    }

    @Test
    void unitDocumentListsTheQuantityTypesAndTheirUnits() throws Exception {
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.unit_document", "Mach.BasePAM", dir.toString());
        String html = Files.readString(dir.resolve("units.html"));
        assertTrue(html.contains("<h2>Rotational Speed</h2>") && html.contains("<tr id=\"RPM\">"), html);
    }

    @Test
    void componentDocumentListsTheLatestUutsComponents() throws Exception {
        Path out = Files.createDirectories(dir.resolve("components"));
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.component_document", "Mach.BasePAM", out.toString(), "LATEST");
        String html = Files.readString(out.resolve("components.html"));
        assertTrue(html.contains("<td>Engine</td><td>engine</td><td>The engine</td><td>Mach.3.3"), html);
    }

    @Test
    void documentUutsWritesTheUutListAndAPageForEachUut() throws Exception {
        Path out = Files.createDirectories(dir.resolve("doc"));
        // The image prefix ../images/ is written into each page verbatim, which is why the page's
        // img src reads ../images/Mach.3.3.png.
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.document_uuts", "Mach.BasePAM", "../images/",
                out.resolve("uuts") + "/", "LATEST");
        assertTrue(Files.readString(out.resolve("uuts.html")).contains("<td>Mach.3.3</td><td>Sample engine: four cylinders inline</td>"));
        String page = Files.readString(out.resolve("uuts/Mach.3.3.html"));
        assertTrue(page.contains("<img src=\"../images/Mach.3.3.png\"") && page.contains("<td>T_EXH_AVG</td>"), page);
    }

    @Test
    void documentUutsWritesNoPageForAnIgnoredUut() throws Exception {
        Path out = Files.createDirectories(dir.resolve("ignored"));
        // The extra argument Mach.3.3 names a UUT to leave out, so even with ALL neither its HTML
        // page nor its XML page may be written.
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.document_uuts", "Mach.BasePAM", "../images/",
                out.resolve("uuts") + "/", "ALL", "Mach.3.3");
        assertTrue(Files.notExists(out.resolve("uuts/Mach.3.3.html")) && Files.notExists(out.resolve("uuts/Mach.3.3.xml")));
    }

    @Test
    void generateUutImagesDrawsTheUutThatHasALayout() throws Exception {
        Path out = dir.resolve("images");
        // Started with headless AWT so the images can be drawn without a display; the output is
        // read to its end before waitFor, so a full pipe cannot stall the child.
        Process p = SampleFixture.start(properties, new String[] {"-Djava.awt.headless=true"},
                "com.britenor.mach.prog.GenerateUUTImages", "Mach.BasePAM", out.toString(), "ALL");
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), log);
        BufferedImage image = ImageIO.read(out.resolve("Mach.3.3.png").toFile());
        // the engine's shape: 8 x 4 steps of 25 pixels
        assertTrue(image.getWidth() >= 200 && image.getHeight() >= 100, log);
    }

    @Test
    void machCalcDocDocumentsTheFirstUutWithItsDocFiles() throws Exception {
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.mach_calc_doc", "Mach.BasePAM", dir.resolve("calc").toString(),
                dir.resolve("map").toString(), "sample/calc_doc", "ALL");
        String page = Files.readString(dir.resolve("calc/Mach.3.3.html"));
        assertTrue(page.contains("Measured by the test cell's speed pickup"), page);
        // The calculation is shown with internal names replaced by keyword names, on an indented
        // line below "KEYWORD =".
        assertTrue(page.contains("T_EXH_AVG =\n   (T_EXH1 + T_EXH2 + T_EXH3 + T_EXH4) / N_CYL"), page);
        assertTrue(Files.readString(dir.resolve("map/Mach.3.3.map")).startsWith("Keyword: T_EXH_AVG"));
    }

    @Test
    void machCalcDocDocumentsEachUutOfTheTagByItsOwnCalculations() throws Exception {
        // the sample's configuration with a second UUT, Mach.2.1, whose engine maps only the speed,
        // and an engine item SPD_RATIO = engineSpeed / engineSpeedRated
        Path configs = Files.createDirectories(dir.resolve("two")).resolve("xml_configs");
        // Files.walk lists each directory before its contents, and the first path is the root
        // itself, so every folder is created by Files.copy before the files inside it are copied.
        try (Stream<Path> files = Files.walk(Path.of("sample/xml_configs"))) {
            for (Path f : files.toList()) {
                Files.copy(f, configs.resolve(Path.of("sample/xml_configs").relativize(f).toString()));
            }
        }
        // Adds Mach.2.1 to the tag's UUT list, right after the existing entry's revision
        // attribute.
        edit(configs.resolve("tags/Mach.BasePAM"), "revision=\"3\"/>", "revision=\"3\"/><uut space=\"Mach\" name=\"2\" revision=\"1\"/>");
        Files.writeString(configs.resolve("uuts/Mach.2"), "<uut space=\"Mach\" name=\"2\" revision=\"1\" release_status=\"Released\" baseline=\"Y\">"
                + "<description>Idle engine</description><component component_name=\"Idle\" module_name=\"engine\"/></uut>");
        // The idle component maps only engineSpeed, to ENG_SPD, so Mach.2.1 has no calculated
        // keyword.
        Files.writeString(configs.resolve("module_components/Mach.idle.1"), "<module_components space=\"Mach\" name=\"idle\" revision=\"1\" "
                + "module_name=\"engine\" virtual_component_name=\"Idle\"><channels internal_name=\"engineSpeed\" external_name=\"ENG_SPD\"/></module_components>");
        // The engine module gains the plain parameter engineSpeedRated (flag N) and the calculated
        // speedRatio (flag Y); only speedRatio gets an external name, SPD_RATIO, in the next edit.
        edit(configs.resolve("modules/Mach.engine.1"), "</module>", "<item internal_name=\"engineSpeedRated\" quantity_type=\"rotational_speed\" "
                + "calculation_flag=\"N\" type=\"P\" access_permission=\"Public\"/><item internal_name=\"speedRatio\" quantity_type=\"dimensionless\" "
                + "calculation_flag=\"Y\" type=\"C\" access_permission=\"Public\"><expression>engineSpeed / engineSpeedRated</expression></item></module>");
        edit(configs.resolve("module_components/Mach.engine.1"), "</module_components>",
                "<channels internal_name=\"speedRatio\" external_name=\"SPD_RATIO\"/></module_components>");
        // These properties point the configuration base at the edited copy, and the database for
        // this run lives under "two".
        Path two = SampleFixture.properties(dir.resolve("two"), Map.of("com.britenor.mach.configs.configuration_file_base", configs.toString()));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("two/pam.db"))) {
            // Registers SPD_RATIO in the copy's pam_channel table alongside the sample's channels.
            c.createStatement().executeUpdate("INSERT INTO pam_channel VALUES ('SPD_RATIO', 'Speed ratio', 2000200, 1, 2, 2001, NULL)");
        }
        SampleFixture.run(two, "", 0, "com.britenor.mach.prog.mach_calc_doc", "Mach.BasePAM", dir.resolve("two/calc").toString(),
                dir.resolve("two/map").toString(), "sample/calc_doc", "ALL");
        // Mach.2.1 calculates no keyword: its doc file (the speed) writes no mapping record
        assertTrue(Files.readString(dir.resolve("two/calc/Mach.2.1.html")).contains("Measured by the test cell's speed pickup"));
        // A UUT with nothing calculated still gets a map file; it is empty, not missing.
        assertEquals("", Files.readString(dir.resolve("two/map/Mach.2.1.map")));
        // engineSpeed is named where it stands, not inside engineSpeedRated
        String page = Files.readString(dir.resolve("two/calc/Mach.3.3.html"));
        // engineSpeedRated has no external name and stays as written; a plain text substitution of
        // engineSpeed would have produced ENG_SPDRated instead.
        assertTrue(page.contains("SPD_RATIO =\n   ENG_SPD / engineSpeedRated"), page);
    }

    static void edit(Path file, String text, String replacement) throws Exception {
        // Replaces every occurrence; when text is absent, the file is written back unchanged.
        Files.writeString(file, Files.readString(file).replace(text, replacement));
    }
}
