/*
 * Server-side skeleton for the administration factory interface. The ORB passes each incoming
 * request to _invoke, which maps the operation name to an index and reads the arguments. It then
 * calls the abstract getAdministrationInterface that a subclass supplies and writes back either
 * the returned reference or the declared exception. The static name table and id array are shared
 * by all instances and are only read after class initialisation.
 */
package com.britenor.mach.corba;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class MachODSAdministrationFactoryPOA extends Servant implements MachODSAdministrationFactoryOperations, InvokeHandler
{

    private static java.util.Hashtable<String, Integer> _methods = new java.util.Hashtable<String, Integer>();
    static
    {
        _methods.put("getAdministrationInterface", new Integer(0));
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
    {
        OutputStream out = null;
        Integer __method = (Integer)_methods.get(method);
        // An operation name absent from the table is rejected before any argument is read from the
        // stream.
        if (__method == null) throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

        switch ( __method.intValue() )
        {
            case 0:
                try
                {
                    // Arguments must be read in the order the caller wrote them: username first,
                    // then password.
                    String username = in.read_string();
                    String password = in.read_string();
                    MachODSAdministration $result = null;
                    $result = this.getAdministrationInterface(username, password);
                    out = handler.createReply();
                    MachODSAdministrationHelper.write(out, $result);
                } catch (MACH_ODS_ADMINISTRATION_EXCEPTION ex) {
                    out = handler.createExceptionReply();
                    MACH_ODS_ADMINISTRATION_EXCEPTIONHelper.write(out, ex);
                }
            break;

            default:
                throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        }

        return out;
    } // _invoke

    // Type-specific CORBA::Object operations
    private static String[] __ids = new String[]
    {
        "IDL:com/britenor/mach/corba/MachODSAdministrationFactory:1.0"
    };

    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
        // Returns a copy so a caller cannot change the shared id array.
        return (String[])__ids.clone();
    }

    public MachODSAdministrationFactory _this()
    {
        return MachODSAdministrationFactoryHelper.narrow(super._this_object());
    }

    public MachODSAdministrationFactory _this(ORB orb)
    {
        return MachODSAdministrationFactoryHelper.narrow(super._this_object(orb));
    }

}
