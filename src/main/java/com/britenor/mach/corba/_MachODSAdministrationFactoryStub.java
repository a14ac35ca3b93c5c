/*
 * Client proxy that sends getAdministrationInterface with a user name and password and reads back
 * a MachODSAdministration reference. Its only mapped user exception is
 * MACH_ODS_ADMINISTRATION_EXCEPTION, which is decoded through its helper and rethrown. Other user
 * exception ids become MARSHAL, and a RemarshalException retries the call.
 */
package com.britenor.mach.corba;

// Client-side stub that marshals MachODSAdministrationFactory calls through the ORB
public class _MachODSAdministrationFactoryStub extends org.omg.CORBA.portable.ObjectImpl implements com.britenor.mach.corba.MachODSAdministrationFactory {
 public _MachODSAdministrationFactoryStub() {
}
 public com.britenor.mach.corba.MachODSAdministration getAdministrationInterface (java.lang.String username, java.lang.String password) throws com.britenor.mach.corba.MACH_ODS_ADMINISTRATION_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getAdministrationInterface", true);
      out$.write_string(username);
      out$.write_string(password);
      in$ = _invoke(out$);
      com.britenor.mach.corba.MachODSAdministration _result = com.britenor.mach.corba.MachODSAdministrationHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      // The id string must match the exception's repository id exactly, including the version
      // suffix, or the exception surfaces as MARSHAL.
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_ODS_ADMINISTRATION_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_ODS_ADMINISTRATION_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getAdministrationInterface(username,password);
    } finally {
      _releaseReply(in$);
    }
  }

 // Type-specific CORBA::Object operations
 private static String[] __ids = {
    "IDL:com/britenor/mach/corba/MachODSAdministrationFactory:1.0"};

 public String[] _ids() { return (String[])__ids.clone(); }
} // class _MachODSAdministrationFactoryStub
