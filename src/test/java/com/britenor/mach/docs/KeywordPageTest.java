/*
 * Runs the PAMCalcsTest main class on the sample properties and checks the keyword page it writes
 * to outputs/index.html, relative to the project root. The page must hold an anchor link, a
 * keyword div that carries its component and quantity type, and the note for a keyword calculated
 * in code.
 */
package com.britenor.mach.docs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PAMCalcsTest run from the project root, as MACHTempRetr's paths ask: outputs/index.html from the mach_* tables. */
class KeywordPageTest {

    @TempDir
    Path dir;

    @Test
    void keywordPageListsTheSampleKeywordsWithTheirComponentAndQuantityType() throws Exception {
        Path outputs = Path.of("outputs");
        // Records whether outputs already existed, so the finally block deletes the folder only
        // when this test made it and never removes one the project had.
        boolean made = !Files.isDirectory(outputs);
        Files.createDirectories(outputs);
        Path page = outputs.resolve("index.html");
        try {
            SampleFixture.run(SampleFixture.properties(dir), "", 0, "com.britenor.mach.docs.PAMCalcsTest");
            String html = Files.readString(page);
            assertTrue(html.contains("<a id=\"link-T_EXH_AVG\" href=\"#T_EXH_AVG\">T_EXH_AVG</a>"), html);
            assertTrue(html.contains("<div class=\"keyword\" id=\"ENG_SPD\" data-class=\"engine rotational_speed\">"), html);
            assertTrue(html.contains("Calculated in code (MachDefaultInlineCompCalc)"), html);
        } finally {
            Files.deleteIfExists(page);
            if (made) {
                Files.delete(outputs);
            }
        }
    }
}
