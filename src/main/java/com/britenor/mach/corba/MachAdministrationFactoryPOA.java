/*
 * Server-side dispatcher for the administration factory. The ORB calls _invoke with an operation
 * name, a static table turns that name into a case number, and the arguments are read from the
 * request stream. The subclass's getAdministrationInterface then does the work. Its result, or an
 * ACCESS_DENIED user exception, is written into the reply stream.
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

public abstract class MachAdministrationFactoryPOA extends Servant
        implements MachAdministrationFactoryOperations, InvokeHandler {
    /**
     * Maps each operation name to its switch case; a name not in the table is rejected with
     * BAD_OPERATION before the switch is reached.
     */
    private static Hashtable<String, Integer> _methods = new Hashtable<String, Integer>();

    static {
        _methods.put("getAdministrationInterface", new Integer(0));
    }

    public OutputStream _invoke(String $method, InputStream in, ResponseHandler $rh) {
        OutputStream out = null;
        Integer __method = (Integer) _methods.get($method);
        if (__method == null) {
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        }
        switch (__method.intValue()) {
            // getAdministrationInterface
            case 0: {
                try {
                    String username = in.read_string();
                    // Arguments must be read in the order the caller wrote them: username first,
                    // then password.
                    String password = in.read_string();
                    MachAdministration $result = null;
                    $result = this.getAdministrationInterface(username, password);
                    out = $rh.createReply();
                    MachAdministrationHelper.write(out, $result);
                }
                catch (ACCESS_DENIED $ex) {
                    // Only ACCESS_DENIED becomes a user-exception reply; any other exception
                    // leaves _invoke and goes to the ORB.
                    out = $rh.createExceptionReply();
                    ACCESS_DENIEDHelper.write(out, $ex);
                }
                break;
            }
            default: {
                throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
            }
        }
        return out;
    }

    private static String[] __ids = {"IDL:com/britenor/mach/corba/MachAdministrationFactory:1.0"};

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        // Returns a copy so callers cannot alter the shared id array.
        return (String[]) __ids.clone();
    }

    public MachAdministrationFactory _this() {
        return MachAdministrationFactoryHelper.narrow(super._this_object());
    }

    public MachAdministrationFactory _this(ORB orb) {
        return MachAdministrationFactoryHelper.narrow(super._this_object(orb));
    }
} // class MachAdministrationFactoryPOA
