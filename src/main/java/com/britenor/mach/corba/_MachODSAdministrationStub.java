/*
 * Client proxy with a single shutdown operation that sends an int argument and waits for the
 * reply. It declares no user exceptions, so any returned exception id is reported as MARSHAL, and
 * a RemarshalException sends the request again.
 */
package com.britenor.mach.corba;

// Client-side stub that marshals MachODSAdministration calls through the ORB
public class _MachODSAdministrationStub extends org.omg.CORBA.portable.ObjectImpl implements com.britenor.mach.corba.MachODSAdministration {
 public _MachODSAdministrationStub() {
}
 public void shutdown (int exit) {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("shutdown", true);
      // The argument goes out as a 32-bit CORBA long.
      out$.write_long(exit);
      in$ = _invoke(out$);
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      throw new org.omg.CORBA.MARSHAL(e$.getId());
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      shutdown(exit);
    } finally {
      _releaseReply(in$);
    }
  }

 // Type-specific CORBA::Object operations
 private static String[] __ids = {
    "IDL:com/britenor/mach/corba/MachODSAdministration:1.0"};

 public String[] _ids() { return (String[])__ids.clone(); }
} // class _MachODSAdministrationStub
