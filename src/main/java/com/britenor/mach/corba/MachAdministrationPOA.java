/*
 * Server-side dispatcher for the administration interface. _invoke looks up the operation name in
 * a static table to get a case number; for example, "flushLogFiles" maps to 2 and runs case 2. It
 * then reads any argument, calls the matching abstract operation and builds the reply. Operations
 * that declare MACH_EXCEPTION return it as a user-exception reply. Shutdown and status have no
 * such handler, so their failures propagate to the ORB. Unknown names raise BAD_OPERATION.
 */
package com.britenor.mach.corba;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class MachAdministrationPOA extends Servant implements MachAdministrationOperations, InvokeHandler {
    /**
     * Each name must map to the case number that handles it in the switch below; adding an
     * operation needs both an entry here and a case.
     */
    private static Hashtable<String, Integer> _methods = new Hashtable<String, Integer>();

    static {
        _methods.put("setNumberServlets", new Integer(0));
        _methods.put("restartAllServlets", new Integer(1));
        _methods.put("flushLogFiles", new Integer(2));
        _methods.put("shutdown", new Integer(3));
        _methods.put("getStatusData", new Integer(4));
    }

    public OutputStream _invoke(String $method, InputStream in, ResponseHandler $rh) {
        OutputStream out = null;
        Integer __method = (Integer) _methods.get($method);
        if (__method == null) {
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        }
        switch (__method.intValue()) {
            // setNumberServlets
            case 0: {
                try {
                    // The IDL long argument arrives as a 32-bit Java int.
                    int desiredNumber = in.read_long();
                    this.setNumberServlets(desiredNumber);
                    out = $rh.createReply();
                }
                catch (MACH_EXCEPTION $ex) {
                    out = $rh.createExceptionReply();
                    MACH_EXCEPTIONHelper.write(out, $ex);
                }
                break;
            }

            // restartAllServlets
            case 1: {
                try {
                    this.restartAllServlets();
                    out = $rh.createReply();
                }
                catch (MACH_EXCEPTION $ex) {
                    out = $rh.createExceptionReply();
                    MACH_EXCEPTIONHelper.write(out, $ex);
                }
                break;
            }

            // flushLogFiles
            case 2: {
                try {
                    this.flushLogFiles();
                    out = $rh.createReply();
                }
                catch (MACH_EXCEPTION $ex) {
                    out = $rh.createExceptionReply();
                    MACH_EXCEPTIONHelper.write(out, $ex);
                }
                break;
            }

            // shutdown
            case 3: {
                // No try block here: shutdown declares no user exception, so anything it throws
                // leaves _invoke unconverted.
                int delay = in.read_long();
                this.shutdown(delay);
                out = $rh.createReply();
                break;
            }

            // getStatusData
            case 4: {
                STATUS_DATA $result = null;
                $result = this.getStatusData();
                out = $rh.createReply();
                // The reply header is created first, then the status structure is written after
                // it.
                STATUS_DATAHelper.write(out, $result);
                break;
            }

            default: {
                throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
            }
        }
        return out;
    }

    private static String[] __ids = {"IDL:com/britenor/mach/corba/MachAdministration:1.0"};

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        // Returns a copy so the shared id array stays unchanged.
        return (String[]) __ids.clone();
    }

    public MachAdministration _this() {
        return MachAdministrationHelper.narrow(super._this_object());
    }

    public MachAdministration _this(ORB orb) {
        return MachAdministrationHelper.narrow(super._this_object(orb));
    }
} // class MachAdministrationPOA
