/*
 * Server-side dispatcher for the retrieval factory. _invoke maps the operation name through a
 * static table to a case and reads username then password from the request. It calls the
 * subclass's getRetrievalInterface and writes either the returned MachRetrieval reference or an
 * ACCESS_DENIED user exception into the reply. Names not in the table raise BAD_OPERATION.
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

public abstract class MachFactoryPOA extends Servant implements MachFactoryOperations, InvokeHandler {
    /**
     * The one entry maps getRetrievalInterface to case 0; any other name never reaches the switch.
     */
    private static Hashtable<String, Integer> _methods = new Hashtable<String, Integer>();

    static {
        _methods.put("getRetrievalInterface", new Integer(0));
    }

    public OutputStream _invoke(String $method, InputStream in, ResponseHandler $rh) {
        OutputStream out = null;
        Integer __method = (Integer) _methods.get($method);
        if (__method == null) {
            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        }
        switch (__method.intValue()) {
            // getRetrievalInterface
            case 0: {
                try {
                    String username = in.read_string();
                    // Read order must match the client's write order: username, then password.
                    String password = in.read_string();
                    MachRetrieval $result = null;
                    $result = this.getRetrievalInterface(username, password);
                    out = $rh.createReply();
                    MachRetrievalHelper.write(out, $result);
                }
                catch (ACCESS_DENIED $ex) {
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

    private static String[] __ids = {"IDL:com/britenor/mach/corba/MachFactory:1.0"};

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        // Returns a copy so the shared id array stays unchanged.
        return (String[]) __ids.clone();
    }

    public MachFactory _this() {
        return MachFactoryHelper.narrow(super._this_object());
    }

    public MachFactory _this(ORB orb) {
        return MachFactoryHelper.narrow(super._this_object(orb));
    }
} // class MachFactoryPOA
