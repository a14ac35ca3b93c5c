package com.britenor.mach.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The IDL types travel through JacORB's IIOP: the stub, the POA skeleton, structs and a user exception. */
class MachAdministrationIiopTest {
    private static ORB orb;
    private static MachAdministration admin;

    @BeforeAll
    static void serve() throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        props.setProperty("OAIAddr", "127.0.0.1");
        orb = ORB.init(new String[0], props);
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        MachAdministrationPOA servant = new MachAdministrationPOA() {
            private int servlets;
            public void setNumberServlets(int desired) throws MACH_EXCEPTION {
                if (desired < 1) throw new MACH_EXCEPTION("at least one servlet");
                servlets = desired;
            }
            public void restartAllServlets() { }
            public void flushLogFiles() { }
            public void shutdown(int delay) { }
            public STATUS_DATA getStatusData() {
                METHOD_PERFORMANCE p = new METHOD_PERFORMANCE(5, 6000000000L, 1.5, 2.5, 3.5, 4.5, 5.5);
                return new STATUS_DATA(1, servlets, 3, p, p, p, p, p, p, p, p, p, p);
            }
        };
        String ior = orb.object_to_string(root.servant_to_reference(servant));
        admin = MachAdministrationHelper.narrow(orb.string_to_object(ior));
    }

    @AfterAll
    static void stop() {
        orb.shutdown(false);
    }

    @Test
    void structsAndExceptionCrossTheWire() throws Exception {
        admin.setNumberServlets(4);
        STATUS_DATA status = admin.getStatusData();
        assertEquals(4, status.numRunningServlets);
        assertEquals(6000000000L, status.getUUTs.runningTime);
        assertEquals(5.5, status.overall.timePerKeywordCoordinatePair);
        MACH_EXCEPTION ex = assertThrows(MACH_EXCEPTION.class, () -> admin.setNumberServlets(0));
        assertEquals("at least one servlet", ex.errorMessage);
    }
}
