/*
 * Copies the first java code block of README.md into the temp folder and runs it as a single-file
 * program in a child JVM on the sample. It then checks the printed values and the CSV file the
 * example leaves behind.
 */
package com.britenor.mach.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.britenor.mach.SampleFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's library example, saved and run as the README says, on the sample. */
class LibraryExampleTest {

    @TempDir
    Path dir;

    @Test
    void readmeExampleRetrievesCalculatesAndSizes() throws Exception {
        String readme = Files.readString(Path.of("README.md"));
        int start = readme.indexOf("```java\n") + "```java\n".length();
        Path example = Files.writeString(dir.resolve("LibraryExample.java"), readme.substring(start, readme.indexOf("```", start)));
        // The example writes this CSV to the working folder, not the temp folder, so the finally
        // block deletes it even when an assertion fails.
        Path csv = Path.of("library-results.csv");
        try {
            String log = SampleFixture.run(SampleFixture.properties(dir), "", 0, example.toString());
            assertTrue(log.contains("T_EXH1 512.4  ENG_SPD 188.50  T_EXH_AVG 509.20"), log);
            assertTrue(log.contains("written: true\n2, 7, 14\n"), log);
            List<String> lines = Files.readAllLines(csv);
            // Index 4 is the fifth line of the file.
            assertEquals(" 601.3, 219.9115, 599.45", lines.get(4));
        } finally {
            Files.deleteIfExists(csv);
        }
    }
}
