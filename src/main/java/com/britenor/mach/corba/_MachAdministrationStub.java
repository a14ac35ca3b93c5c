/*
 * Client proxy for five administration operations: setting the servlet count, restarting servlets,
 * flushing logs, shutting down after a delay and fetching STATUS_DATA. Each method opens a request
 * that expects a reply, writes its int argument if it has one, and invokes it; getStatusData also
 * decodes its result through STATUS_DATAHelper. Replies with a user exception are matched by
 * repository id. Only the first three operations map MACH_EXCEPTION, and every unmatched id
 * becomes MARSHAL.
 */
package com.britenor.mach.corba;

// Client-side stub that marshals MachAdministration calls through the ORB
public class _MachAdministrationStub extends org.omg.CORBA.portable.ObjectImpl implements com.britenor.mach.corba.MachAdministration {
 public _MachAdministrationStub() {
}
 public void setNumberServlets (int desiredNumber) throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      // The true flag asks for a reply, so _invoke returns only once the server answers or raises
      // an exception.
      org.omg.CORBA.portable.OutputStream out$ = _request("setNumberServlets", true);
      // The count travels as a 32-bit CORBA long.
      out$.write_long(desiredNumber);
      in$ = _invoke(out$);
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      // On RemarshalException the request is rebuilt and sent again by calling the same method, so
      // repeated remarshals recurse once per retry.
      setNumberServlets(desiredNumber);
    } finally {
      _releaseReply(in$);
    }
  }

 public void restartAllServlets () throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("restartAllServlets", true);
      in$ = _invoke(out$);
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      restartAllServlets();
    } finally {
      _releaseReply(in$);
    }
  }

 public void flushLogFiles () throws com.britenor.mach.corba.MACH_EXCEPTION {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("flushLogFiles", true);
      in$ = _invoke(out$);
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      if (_id.equals("IDL:com/britenor/mach/corba/MACH_EXCEPTION:1.0")) throw com.britenor.mach.corba.MACH_EXCEPTIONHelper.read(in$);
      else throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      flushLogFiles();
    } finally {
      _releaseReply(in$);
    }
  }

 public void shutdown (int delay) {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("shutdown", true);
      out$.write_long(delay);
      in$ = _invoke(out$);
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      // shutdown declares no user exceptions, so any exception id returned by the server is
      // reported as MARSHAL.
      throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      shutdown(delay);
    } finally {
      _releaseReply(in$);
    }
  }

 public com.britenor.mach.corba.STATUS_DATA getStatusData () {
    org.omg.CORBA.portable.InputStream in$ = null;
    try {
      org.omg.CORBA.portable.OutputStream out$ = _request("getStatusData", true);
      in$ = _invoke(out$);
      // The result is decoded inside the try, before the finally block releases the reply stream
      // it is read from.
      com.britenor.mach.corba.STATUS_DATA _result = com.britenor.mach.corba.STATUS_DATAHelper.read(in$);
      return _result;
    } catch (org.omg.CORBA.portable.ApplicationException e$) {
      in$ = e$.getInputStream();
      java.lang.String _id = e$.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    } catch (org.omg.CORBA.portable.RemarshalException rm$) {
      return getStatusData();
    } finally {
      _releaseReply(in$);
    }
  }

 // Type-specific CORBA::Object operations
 private static String[] __ids = {
    "IDL:com/britenor/mach/corba/MachAdministration:1.0"};

 /**
  * Returns a copy so that callers cannot change the shared id list.
  */
 public String[] _ids() { return (String[])__ids.clone(); }
} // class _MachAdministrationStub
