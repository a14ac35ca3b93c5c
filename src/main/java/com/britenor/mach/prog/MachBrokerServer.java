package com.britenor.mach.prog;

import com.britenor.mach.corba.MachAdministrationFactory;
import com.britenor.mach.corba.MachAdministrationFactoryHelper;
import com.britenor.mach.corba.MachFactory;
import com.britenor.mach.corba.MachFactoryHelper;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.mach.impl.corba.broker.MachBrokerAdministrationFactory;
import com.britenor.mach.impl.corba.broker.MachBrokerFactory;
import com.britenor.mach.util.MachLib;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * This class starts a single MACH server by way of a MachBrokerFactory. The
 * factory and its administration interface are both registered with the
 * naming service.
 *
 */
public class MachBrokerServer {
  public static void main(String args[]) {
    try {
      if (args.length != 2) {
        System.err.println("Usage: serverName log_file_directory");
        return;
      }
      // From here on all output, including the final exit message and errors, goes to this log
      // file, not the console.
      Path logPath = Paths.get(args[1], "broker." + MachLib.getLogNameSegment());
      PrintStream ps = new PrintStream(logPath.toFile());
      System.setOut(ps);
      System.setErr(ps);
      Properties properties = MachLib.getProperties();
      // ORB arguments come as one comma-separated property value.
      String[] orbargs = MachLib.getRequiredProperty("com.britenor.mach.corba.servlet_args", properties).split(",");
      String name = MachLib.getRequiredProperty("com.britenor.mach.corba.retrieval_service", properties);
      String nameAdmin = MachLib.getRequiredProperty("com.britenor.mach.corba.admin_service", properties);
      // 1. Initialize ORB and RootPOA
      ORB orb = MachCORBAUtils.getORB(orbargs);
      org.omg.CORBA.Object objRef =
          orb.resolve_initial_references("NameService");
      POA rootpoa =
          POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      // The POA manager must be active before servants are turned into references that clients can
      // call.
      rootpoa.the_POAManager().activate();
      // 2. Initialize the broker factory implementation
      MachBrokerFactory impl = new MachBrokerFactory(rootpoa,args[0]);
      // get object reference
      org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      MachFactory href = MachFactoryHelper.narrow(ref);
      // 3. Initialize NameService
      NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
      // 4. Bind object in the naming context
      NameComponent[] path = ncRef.to_name(name);
      // rebind replaces any existing binding under this name, so a restarted broker takes over its
      // name.
      ncRef.rebind(path, href);
      // Create and register administration interface.
      MachBrokerAdministrationFactory admin = new MachBrokerAdministrationFactory(rootpoa,impl);
      // get object reference
      org.omg.CORBA.Object refAdmin = rootpoa.servant_to_reference(admin);
      MachAdministrationFactory hrefAdmin = MachAdministrationFactoryHelper.narrow(refAdmin);
      // 3. Initialize NameService
      org.omg.CORBA.Object objRefAdmin = orb.resolve_initial_references("NameService");
      NamingContextExt ncRefAdmin = NamingContextExtHelper.narrow(objRefAdmin);
      // 4. Bind object in the naming context
      NameComponent[] pathAdmin = ncRefAdmin.to_name(nameAdmin);
      // The admin factory is bound under its own property-named service alongside the retrieval
      // factory.
      ncRef.rebind(pathAdmin, hrefAdmin);
      System.out.println("MachCORBAServer ready and waiting ...");
      // 5. Wait for client requests
      orb.run();
    } catch (Exception e) {
      System.err.println("ERROR: " + e);
    }
    System.out.println("MachCORBAServer Exiting ...");
  }
}
