package com.britenor.pam.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import com.britenor.mach.SampleFixture;
import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachValidationLevel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PAM data store as the services and programs call it, on the sample's DEMO!SWAT. */
class PAMDataStoreSampleTest {

    @TempDir
    static Path dir;
    static Mach mach;

    @BeforeAll
    static void open() throws Exception {
        mach = SampleFixture.mach(dir);
    }

    @AfterAll
    static void close() {
        mach.close();
    }

    private static List<MachRetrievalValue> row(String coordinate, String item) {
        return mach.getResults("DEMO!SWAT", coordinate, List.of(item), null, MachValidationLevel.STRICT).get(0);
    }

    @Test
    void aNumberIsAnExpressionNotAKeyword() {
        // mach_diagnose probes a coordinate with "1"
        assertEquals(1.0, row("773", "1").get(0).getExpressionValue().getDoubleValue(), 1e-9);
    }
}
