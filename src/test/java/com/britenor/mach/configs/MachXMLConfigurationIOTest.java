package com.britenor.mach.configs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.britenor.mach.SampleFixture;
import com.britenor.mach.api.Mach;
import com.britenor.mach.configs.module_components.ModuleComponents;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML configuration files of the sample read as the configurator and the sandbox read them. */
class MachXMLConfigurationIOTest {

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

    @Test
    void latestReleasedUuts() {
        assertEquals(List.of("Mach.3.3"), mach.getMach().getMediator().getConfigurator().getMachReleasedLatestUUTs());
    }

    @Test
    void moduleComponentsOfTheTagsModules() {
        MachConfigurator configurator = mach.getMach().getMediator().getConfigurator();
        List<String> names = configurator.getConfigurationIO().getModuleComponentsByTag(configurator.getTag()).stream()
                .map(ModuleComponents::getVirtualComponentName).toList();
        assertEquals(List.of("global_quantity_type_units", "Engine"), names);
    }

    @Test
    void uutLayout() {
        assertTrue(mach.getMachUUTLayout("Mach.3.3").contains("Component: Engine"));
        assertNull(mach.getMachUUTLayout("Mach.3.4"));
    }
}
