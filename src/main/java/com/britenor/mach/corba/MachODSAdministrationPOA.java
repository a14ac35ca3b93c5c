/*
 * Server-side skeleton for the administration interface. _invoke maps the operation name to an
 * index, reads the argument, calls the abstract shutdown a subclass implements, and returns a
 * reply stream.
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

public abstract class MachODSAdministrationPOA extends Servant implements MachODSAdministrationOperations, InvokeHandler
{

    private static java.util.Hashtable<String, Integer> _methods = new java.util.Hashtable<String, Integer>();
    static
    {
        _methods.put("shutdown", new Integer(0));
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
    {
        OutputStream out = null;
        Integer __method = (Integer)_methods.get(method);
        // Unknown operation names fail with BAD_OPERATION before any argument is read.
        if (__method == null) throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

        switch ( __method.intValue() )
        {
            case 0:
                    // The IDL long is a 32-bit value and maps to a Java int.
                    int exit = in.read_long();
                    this.shutdown(exit);
                    // The empty reply is only created after shutdown returns; an exception thrown
                    // by shutdown propagates out of _invoke without a reply stream.
                    out = handler.createReply();
            break;

            default:
                throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
        }

        return out;
    } // _invoke

    // Type-specific CORBA::Object operations
    private static String[] __ids = new String[]
    {
        "IDL:com/britenor/mach/corba/MachODSAdministration:1.0"
    };

    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
        // A copy keeps the shared id array unchanged.
        return (String[])__ids.clone();
    }

    public MachODSAdministration _this()
    {
        // Narrows this servant's object reference to the typed interface through the helper.
        return MachODSAdministrationHelper.narrow(super._this_object());
    }

    public MachODSAdministration _this(ORB orb)
    {
        return MachODSAdministrationHelper.narrow(super._this_object(orb));
    }

}
