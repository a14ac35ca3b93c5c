package com.britenor.mach.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The documentation generators run as their users run them, on the sample. */
class DocumentationProgramsTest {

    @TempDir
    static Path dir;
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
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.document_uuts", "Mach.BasePAM", "../images/",
                out.resolve("uuts") + "/", "LATEST");
        assertTrue(Files.readString(out.resolve("uuts.html")).contains("<td>Mach.3.3</td><td>Sample engine: four cylinders inline</td>"));
        String page = Files.readString(out.resolve("uuts/Mach.3.3.html"));
        assertTrue(page.contains("<img src=\"../images/Mach.3.3.png\"") && page.contains("<td>T_EXH_AVG</td>"), page);
    }

    @Test
    void documentUutsWritesNoPageForAnIgnoredUut() throws Exception {
        Path out = Files.createDirectories(dir.resolve("ignored"));
        SampleFixture.run(properties, "", 0, "com.britenor.mach.prog.document_uuts", "Mach.BasePAM", "../images/",
                out.resolve("uuts") + "/", "ALL", "Mach.3.3");
        assertTrue(Files.notExists(out.resolve("uuts/Mach.3.3.html")) && Files.notExists(out.resolve("uuts/Mach.3.3.xml")));
    }

    @Test
    void generateUutImagesDrawsTheUutThatHasALayout() throws Exception {
        Path out = dir.resolve("images");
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
        assertTrue(page.contains("T_EXH_AVG =\n   (T_EXH1 + T_EXH2 + T_EXH3 + T_EXH4) / N_CYL"), page);
        assertTrue(Files.readString(dir.resolve("map/Mach.3.3.map")).startsWith("Keyword: T_EXH_AVG"));
    }
}
