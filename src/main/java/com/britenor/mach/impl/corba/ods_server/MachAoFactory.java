/*
 * Serves AoFactory requests on a local POA by forwarding each one to a remote AoFactory found in a
 * CORBA naming service, so clients talk to this process instead of the remote server. The
 * constructor must run first: it creates an ORB from the given arguments, resolves the remote
 * factory and keeps it together with the root POA that later hosts session servants. Every method
 * times its forwarded call with System.nanoTime and the current thread's CPU clock, prints one
 * comma-separated record per successful call to standard output, and handles failures through the
 * same pair of catch blocks. The two session methods also wrap the remote session in a
 * MachAoSession and return a reference to that local servant instead of the remote one.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.AoFactory;
import org.asam.ods.AoFactoryHelper;
import org.asam.ods.AoFactoryPOA;
import org.asam.ods.AoSession;
import org.asam.ods.AoSessionHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.NameValue;
import org.asam.ods.SeverityFlag;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;

/**
 * Interface AoFactory provides for the creation of AoSession objects.
 * 
 * Uses the Decorator Pattern for AoFactory Object. Each call is delegated
 * to the remote factory found via the naming service, and its wall-clock
 * and CPU time are written to standard output. Created sessions are
 * wrapped in MachAoSession servants.
 */
public class MachAoFactory extends AoFactoryPOA {

    /**
     * Remote factory resolved in the constructor; every method delegates to it.
     */
    private AoFactory factory;
    /**
     * POA on which the session methods register MachAoSession servants; it is also passed into
     * each MachAoSession.
     */
    private POA rootpoa;
    
    /**
     * Uses properties both as ORB arguments and by position: index 4 names the naming service's
     * initial reference, and indexes 5 and 6 give the id and kind of the factory's entry. An array
     * with fewer than seven elements ends in ArrayIndexOutOfBoundsException, and any lookup
     * failure propagates, so no object is built.
     */
    public MachAoFactory(POA rootpoa, String[] properties) throws Exception {
        this.rootpoa = rootpoa;
        
        // A new ORB is created from the same array; ORB.init acts only on the options it
        // recognises, so the positional entries can sit beside them.
        ORB orb = ORB.init(properties, null);
        org.omg.CORBA.Object objRef = orb.resolve_initial_references(properties[4]);
        NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
        NameComponent nc = new NameComponent(properties[5], properties[6]);
        NameComponent[] path = {nc};
        // narrow checks that the resolved object is an AoFactory and throws a CORBA BAD_PARAM
        // exception if it is not, which aborts construction.
        factory = AoFactoryHelper.narrow(ncRef.resolve(path));
    }

    /**
     * Returns the description-string of the ODS-server.
     */
    public java.lang.String getDescription() throws AoException {
        String result = null;
        try {
            // The wall-clock reading is taken first and again after the call, so the wall figure
            // includes the remote round trip and the bean lookup.
            long t1 = System.nanoTime();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long before = threadMXBean.getCurrentThreadCpuTime();
            result = this.factory.getDescription();
            long t2 = System.nanoTime();
            long after = threadMXBean.getCurrentThreadCpuTime();
            // Only this thread's CPU time is counted, so time spent waiting on the remote server
            // shows in the wall figure but hardly here. If thread CPU timing is disabled, both
            // readings are -1 and the difference is 0.
            long cputime = after - before;
            // One record per call: interface, method, wall nanoseconds, CPU nanoseconds. For
            // example, a call taking 2000000 ns wall and 150000 ns CPU prints
            // "AoFactory,getDescription,2000000,150000". A failed call prints no record.
            System.out.println("AoFactory,getDescription," + (t2 - t1) + "," + cputime);
            return result;
        } catch (AoException aoEx) {
            System.err.println("Exception errCode: " + aoEx.errCode);
            System.err.println("Exception sevFlag: " + aoEx.sevFlag);
            System.err.println("Exception minorCode: " + aoEx.minorCode);
            System.err.println("Exception reason: " + aoEx.reason);
            aoEx.printStackTrace();
            System.err.println();
            throw aoEx;
        } catch (Exception e) {
            e.printStackTrace();
            AoException exception = new AoException();
            exception.errCode = ErrorCode.AO_IMPLEMENTATION_PROBLEM;
            exception.sevFlag = SeverityFlag.ERROR;
            // With minorCode 0 and a fixed reason, the client cannot tell different internal
            // failures apart.
            exception.minorCode = 0;
            exception.reason = "Unknown exception occurred in AoFactory implementation";
            throw exception;
        }
    }

    /**
     * Returns the ods interface version.
     */
    public java.lang.String getInterfaceVersion() throws AoException {
        // Same timing, logging and error handling as getDescription; only the delegated call and
        // the method name in the record differ.
        try {
            long t1 = System.nanoTime();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long before = threadMXBean.getCurrentThreadCpuTime();
            String result = this.factory.getInterfaceVersion();
            long t2 = System.nanoTime();
            long after = threadMXBean.getCurrentThreadCpuTime();
            long cputime = after - before;
            System.out.println("AoFactory,getInterfaceVersion," + (t2 - t1) + "," + cputime);
            return result;
        } catch (AoException aoEx) {
            System.err.println("Exception errCode: " + aoEx.errCode);
            System.err.println("Exception sevFlag: " + aoEx.sevFlag);
            System.err.println("Exception minorCode: " + aoEx.minorCode);
            System.err.println("Exception reason: " + aoEx.reason);
            aoEx.printStackTrace();
            System.err.println();
            throw aoEx;
        } catch (Exception e) {
            e.printStackTrace();
            AoException exception = new AoException();
            exception.errCode = ErrorCode.AO_IMPLEMENTATION_PROBLEM;
            exception.sevFlag = SeverityFlag.ERROR;
            exception.minorCode = 0;
            exception.reason = "Unknown exception occurred in AoFactory implementation";
            throw exception;
        }
    }

    /**
     * Returns the name of the ODS-server.
     */
    public java.lang.String getName() throws AoException {
        // Follows the getDescription pattern, recording its time under the name getName.
        String result = null;
        try {
            long t1 = System.nanoTime();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long before = threadMXBean.getCurrentThreadCpuTime();
            result = this.factory.getName();
            long t2 = System.nanoTime();
            long after = threadMXBean.getCurrentThreadCpuTime();
            long cputime = after - before;
            System.out.println("AoFactory,getName," + (t2 - t1) + "," + cputime);
            return result;
        } catch (AoException aoEx) {
            System.err.println("Exception errCode: " + aoEx.errCode);
            System.err.println("Exception sevFlag: " + aoEx.sevFlag);
            System.err.println("Exception minorCode: " + aoEx.minorCode);
            System.err.println("Exception reason: " + aoEx.reason);
            aoEx.printStackTrace();
            System.err.println();
            throw aoEx;
        } catch (Exception e) {
            e.printStackTrace();
            AoException exception = new AoException();
            exception.errCode = ErrorCode.AO_IMPLEMENTATION_PROBLEM;
            exception.sevFlag = SeverityFlag.ERROR;
            exception.minorCode = 0;
            exception.reason = "Unknown exception occurred in AoFactory implementation";
            throw exception;
        }
    }

    /**
     * Returns the type of the ODS-server.
     */
    public java.lang.String getType() throws AoException {
        // Follows the getDescription pattern, recording its time under the name getType.
        String result = null;
        try {
            long t1 = System.nanoTime();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long before = threadMXBean.getCurrentThreadCpuTime();
            result = this.factory.getType();
            long t2 = System.nanoTime();
            long after = threadMXBean.getCurrentThreadCpuTime();
            long cputime = after - before;
            System.out.println("AoFactory,getType," + (t2 - t1) + "," + cputime);
            return result;
        } catch (AoException aoEx) {
            System.err.println("Exception errCode: " + aoEx.errCode);
            System.err.println("Exception sevFlag: " + aoEx.sevFlag);
            System.err.println("Exception minorCode: " + aoEx.minorCode);
            System.err.println("Exception reason: " + aoEx.reason);
            aoEx.printStackTrace();
            System.err.println();
            throw aoEx;
        } catch (Exception e) {
            e.printStackTrace();
            AoException exception = new AoException();
            exception.errCode = ErrorCode.AO_IMPLEMENTATION_PROBLEM;
            exception.sevFlag = SeverityFlag.ERROR;
            exception.minorCode = 0;
            exception.reason = "Unknown exception occurred in AoFactory implementation";
            throw exception;
        }
    }

    /**
     * Creates a new AoSession object on the server from the given
     * authentication string and returns a reference to a MachAoSession
     * servant wrapping it.
     */
    public AoSession newSession(String auth) throws AoException {
        try {
            long t1 = System.nanoTime();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long before = threadMXBean.getCurrentThreadCpuTime();
            // The remote session is created first and then wrapped; the POA is handed to the
            // wrapper as well.
            MachAoSession impl = new MachAoSession(this.factory.newSession(auth),rootpoa);
            // servant_to_reference yields a reference to the local servant. POA exceptions raised
            // here fall into the generic catch and reach the client as AO_IMPLEMENTATION_PROBLEM.
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
            // The typed reference returned to the client points at this process, so later session
            // calls pass through the wrapper rather than going straight to the remote server.
            org.asam.ods.AoSession href = AoSessionHelper.narrow(ref);
            long t2 = System.nanoTime();
            long after = threadMXBean.getCurrentThreadCpuTime();
            long cputime = after - before;
            // The measured interval covers remote creation, wrapping and activation, so it exceeds
            // the bare remote call.
            System.out.println("AoFactory,newSession," + (t2 - t1) + "," + cputime);
            return href;
        } catch (AoException aoEx) {
            System.err.println("Exception errCode: " + aoEx.errCode);
            System.err.println("Exception sevFlag: " + aoEx.sevFlag);
            System.err.println("Exception minorCode: " + aoEx.minorCode);
            System.err.println("Exception reason: " + aoEx.reason);
            aoEx.printStackTrace();
            System.err.println();
            throw aoEx;
        } catch (Exception e) {
            e.printStackTrace();
            AoException exception = new AoException();
            exception.errCode = ErrorCode.AO_IMPLEMENTATION_PROBLEM;
            exception.sevFlag = SeverityFlag.ERROR;
            exception.minorCode = 0;
            exception.reason = "Unknown exception occurred in AoFactory implementation";
            throw exception;
        }
    }

    /**
     * Creates a new AoSession object on the server from the given
     * parameters of type NameValue and returns a reference to a
     * MachAoSession servant wrapping it.
     */
    public AoSession newSessionNameValue(NameValue[] auth) throws AoException {
        try {
            long t1 = System.nanoTime();
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long before = threadMXBean.getCurrentThreadCpuTime();
            // Same flow as newSession, except that the credentials arrive as a NameValue array and
            // are forwarded unchanged to the remote factory.
            MachAoSession impl = new MachAoSession(this.factory.newSessionNameValue(auth),rootpoa);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
            org.asam.ods.AoSession href = AoSessionHelper.narrow(ref);
            long t2 = System.nanoTime();
            long after = threadMXBean.getCurrentThreadCpuTime();
            long cputime = after - before;
            System.out.println("AoFactory,newSessionNameValue," + (t2 - t1) + "," + cputime);
            return href;
        } catch (AoException aoEx) {
            System.err.println("Exception errCode: " + aoEx.errCode);
            System.err.println("Exception sevFlag: " + aoEx.sevFlag);
            System.err.println("Exception minorCode: " + aoEx.minorCode);
            System.err.println("Exception reason: " + aoEx.reason);
            aoEx.printStackTrace();
            System.err.println();
            throw aoEx;
        } catch (Exception e) {
            // As in newSession, this generic catch also receives POA failures from creating the
            // servant's reference.
            e.printStackTrace();
            AoException exception = new AoException();
            exception.errCode = ErrorCode.AO_IMPLEMENTATION_PROBLEM;
            exception.sevFlag = SeverityFlag.ERROR;
            exception.minorCode = 0;
            exception.reason = "Unknown exception occurred in AoFactory implementation";
            throw exception;
        }
    }// newSessionNameValue
    
}
