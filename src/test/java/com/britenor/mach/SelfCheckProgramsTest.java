/*
 * Runs four of the project's self-check main classes, each in a child JVM, and fails with the
 * child's merged output as the message unless it exits with status 0. Two run with sample/ as
 * their working folder through runInSample. The other two go through SampleFixture with properties
 * written to the per-test temp folder, so each test builds its own database.
 */
package com.britenor.mach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project's self-check programs run to their end and pass, with assertions on, as the README starts them. */
class SelfCheckProgramsTest {

    @TempDir
    Path dir;

    /** MachLibTest and IntegerListTest read their data from data/ of the working folder, sample/. */
    private static void runInSample(String mainClass) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                + File.pathSeparator + "resources";
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-ea", "-cp", cp, mainClass)
                .directory(new File("sample")).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a child that fills the pipe cannot
        // stall; standard error is merged into it.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), log);
    }

    @Test
    void machLibTest() throws Exception {
        runInSample("com.britenor.mach.util.MachLibTest");
    }

    @Test
    void integerListTest() throws Exception {
        runInSample("com.britenor.pam.extend.IntegerListTest");
    }

    @Test
    void machTypeBUncertaintyTestFindsTheBarometersUncertainty() throws Exception {
        // -Ea is passed as a JVM option so the program's assert statements run; only its exit
        // status is checked.
        Process p = SampleFixture.start(SampleFixture.properties(dir), new String[] {"-ea"}, "com.britenor.mach.impl.MachTypeBUncertaintyTest");
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), log);
    }

    @Test
    void pamCodeToKeywordTestFindsEveryCasesKeyword() throws Exception {
        String log = SampleFixture.run(SampleFixture.properties(dir), "", 0, "com.britenor.pam.PAMCodeToKeywordTest");
        // Exit status 0 is not enough here: any "Failure" in the output also fails the test.
        assertFalse(log.contains("Failure"), log);
    }
}
