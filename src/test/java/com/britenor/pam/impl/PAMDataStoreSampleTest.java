/*
 * Opens one Mach on a fixture copy of the sample in a static temporary folder before all tests and
 * closes it after them, so both tests share the store and its pam.db. row asks for one item at one
 * coordinate of DEMO!SWAT with strict validation and returns the first result row. The second test
 * writes to that pam.db directly, so its rows stay for any test that runs after it.
 */
package com.britenor.pam.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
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

    /**
     * The outer get(0) takes the first row; with one item, get(0) of that row is the item's value.
     */
    private static List<MachRetrievalValue> row(String coordinate, String item) {
        return mach.getResults("DEMO!SWAT", coordinate, List.of(item), null, MachValidationLevel.STRICT).get(0);
    }

    @Test
    void aNumberIsAnExpressionNotAKeyword() {
        // mach_diagnose probes a coordinate with "1"
        assertEquals(1.0, row("773", "1").get(0).getExpressionValue().getDoubleValue(), 1e-9);
    }

    @Test
    void theLatestChangeOfAParameterWinsBesideAnUndatedOne() throws Exception {
        // after the sample's N_CYL = 4 of 2024-03-05: an undated ENG_TYP, then an older N_CYL
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("pam.db")); Statement s = c.createStatement()) {
            s.executeUpdate("INSERT INTO pam_parameters VALUES (1, 771, 'I', 6010, '2', 2, 2001, NULL)");
            s.executeUpdate("INSERT INTO pam_parameters VALUES (1, 771, 'I', 50010, '8', 8, 2001, '2024-03-04 07:55:00.000')");
        }
        // The expected 4 is the sample's own N_CYL, so neither inserted row may replace it.
        assertEquals(4.0, row("772", "N_CYL").get(0).getKeywordValue().getDoubleValue(), 1e-9);
    }
}
