/*
 * Starts one CORBA servant whose class is named on the command line and registers it with the
 * naming service under args[0]. The ORB serves requests on a separate thread, so the main thread
 * can block in waitUntilSignaled. Once signaled, the main thread shuts the ORB down and exits.
 */
package com.britenor.mach.prog;

import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.MachRetrievalHelper;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.mach.impl.corba.servlet.MachCORBAImplementation;
import com.britenor.mach.util.MachLib;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class MachCORBAServer {
  /**
   * The first four arguments belong to this program and the rest go to the ORB. For example, with
   * six arguments, orbArgs holds args[4] and args[5].
   */
  private static final int NON_ORB_ARGS = 4;
  
  public static void main(String args[]) {
    if (args.length < NON_ORB_ARGS) {
      System.out.println("No name specified for orb record");
      System.exit(7);
    }
    try {
      String[] orbArgs = new String[args.length-NON_ORB_ARGS];
      for (int i=0;i<orbArgs.length;i++) {
        orbArgs[i] = args[i+NON_ORB_ARGS];
      }
      // 1. Initialize ORB and RootPOA
      ORB orb = MachCORBAUtils.getORB(orbArgs);
      POA rootpoa =
          POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      rootpoa.the_POAManager().activate();
      // 2. Initialize the servlet implementation
      MachCORBAImplementation impl = (MachCORBAImplementation)MachLib.constructObject(args[1]);
      impl.initialize(rootpoa,args[2],args[8],args[9]);
      // get object reference
      org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      MachRetrieval href = MachRetrievalHelper.narrow(ref);
      // 3. Initialize NameService
      org.omg.CORBA.Object objRef =
          orb.resolve_initial_references("NameService");
      NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
      // 4. Bind object in the naming context
      NameComponent[] path = ncRef.to_name(args[0]);
      // rebind replaces any existing binding under the same name rather than failing.
      ncRef.rebind(path, href);
      System.out.println("Servlet ready and waiting ...");
      System.out.println("Servlet registered as " + args[0]);
      // 5. Wait for client requests
      new Thread(new Runnable() {

        @Override
        public void run() {
          // run blocks until the ORB is shut down.
          orb.run();   
        }  
      }).start();
      impl.waitUntilSignaled();
      // Passing true waits for requests already in progress to finish.
      orb.shutdown(true);
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("ERROR: " + e);
    }
    System.out.println("Servlet exiting ...");
    // Exits with status 0 even after an error was printed.
    System.exit(0);
  }
}
