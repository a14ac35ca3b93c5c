/*
 * Client proxy that obtains a MachRetrieval reference by sending getRetrievalInterface with the
 * user name and password strings, in that order. ACCESS_DENIED replies are decoded and rethrown,
 * other user exception ids are turned into MARSHAL, and a RemarshalException resends the call.
 */
package com.britenor.mach.corba;

// Client-side stub that marshals MachFactory calls through the ORB
public class _MachFactoryStub extends org.omg.CORBA.portable.ObjectImpl implements com.britenor.mach.corba.MachFactory {
 public _MachFactoryStub() {
}
 public com.britenor.mach.corba.MachRetrieval getRetrievalInterface (java.lang.String username, java.lang.String password) throws com.britenor.mach.corba.ACCESS_DENIED {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getRetrievalInterface", true);
      out$.write_string(username);
      out$.write_string(password);
      in$ = _invoke(out$);
      // The reference is decoded from the reply while in$ is still open; the finally block
      // releases it afterwards.
      com.britenor.mach.corba.MachRetrieval _result = com.britenor.mach.corba.MachRetrievalHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/ACCESS_DENIED:1.0")) throw com.britenor.mach.corba.ACCESS_DENIEDHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getRetrievalInterface(username,password);
    } finally {
      _releaseReply(in$);
    }
  }

 // Type-specific CORBA::Object operations
 private static String[] __ids = {
    "IDL:com/britenor/mach/corba/MachFactory:1.0"};

 /**
  * A copy is returned so that the static array stays unchanged.
  */
 public String[] _ids() { return (String[])__ids.clone(); }
} // class _MachFactoryStub
