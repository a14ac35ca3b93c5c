package com.britenor.mach.prog;

import com.britenor.mach.corba.MachODSAdministrationFactory;
import com.britenor.mach.corba.MachODSAdministrationFactoryHelper;
import com.britenor.mach.impl.corba.ods_server.MachAoFactory;
import com.britenor.mach.impl.corba.ods_server.MachODSServerAdministrationFactory;
import com.britenor.mach.impl.corba.ods_server.MachValueMatrix;
import com.britenor.mach.util.MachLib;

import java.util.Properties;

import org.asam.ods.AoFactory;
import org.asam.ods.AoFactoryHelper;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * This is the main server process for Mach data ODS corba server.
 */
public class MachODSServer {
	/**
	 * main server processing
	 * @param args command line arguments (unused)
	 * @throws Exception on error
	 */
	public static void main(String[] args) throws Exception {
		// get the properties
		Properties properties = MachLib.getProperties();

		// get property values
		String[] orbargs = MachLib.getRequiredProperty("com.britenor.mach.corba.orb_args", properties).split(",");
		// Each property is read up front, so a missing key stops startup before the ORB starts.
		String nameService = MachLib.getRequiredProperty("com.britenor.mach.corba.name_service", properties);
		String nameAdmin = MachLib.getRequiredProperty("com.britenor.mach.corba.admin_service", properties);
		String applicationModel = MachLib.getRequiredProperty("com.britenor.mach.corba.application_model", properties);
		String serverType = MachLib.getRequiredProperty("com.britenor.mach.corba.server_type", properties);
		String[] factoryArgs = MachLib.getRequiredProperty("com.britenor.mach.ods.database_args", properties).split(",");
		String machORBHostname = MachLib.getRequiredProperty("com.britenor.mach.corba.orb_hostname", properties);
		String machORBPortNum = MachLib.getRequiredProperty("com.britenor.mach.corba.orb_port_num", properties);

		// store port number on Mach server matrix
		MachValueMatrix.portNum = Integer.parseInt(machORBPortNum);
		MachValueMatrix.hostname = machORBHostname;

		// set up ORB
		ORB orb = ORB.init(orbargs, null);
		// resolve the name service
		org.omg.CORBA.Object objRef = orb.resolve_initial_references(nameService);

		// activate the Portable Object Adapter
		POA rootpoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		// The POA manager has to be active before servants can serve requests.
		rootpoa.the_POAManager().activate();

		// provide a MachAoFactory object
		MachAoFactory impl = new MachAoFactory(rootpoa, factoryArgs);
		// get object reference from the servant
		org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
		// narrowing to the specific reference
		AoFactory href = AoFactoryHelper.narrow(ref);

		// bind the MachAoFactory object in the Naming Service
		NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
		// bind path
		NameComponent nameComponent = new NameComponent(applicationModel, serverType);
		NameComponent[] path = { nameComponent };
		// rebind replaces any existing binding under this single-component name, so a restart
		// takes over the old entry.
		ncRef.rebind(path, href);

		// get a  Mach AdministrationFactory object
		MachODSServerAdministrationFactory admin = new MachODSServerAdministrationFactory(rootpoa);
		// get object reference from the servant
		org.omg.CORBA.Object refAdmin = rootpoa.servant_to_reference(admin);
		// narrowing to the specific reference
		MachODSAdministrationFactory hrefAdmin = MachODSAdministrationFactoryHelper.narrow(refAdmin);

		// resolve the administration object, bind it and wait for requests
		org.omg.CORBA.Object objRefAdmin = orb.resolve_initial_references(nameService);
		NamingContextExt ncRefAdmin = NamingContextExtHelper.narrow(objRefAdmin);
		// to_name parses the admin name in the stringified naming syntax, so it may contain
		// several components.
		NameComponent[] pathAdmin = ncRefAdmin.to_name(nameAdmin);
		// This binds through ncRef, so the admin context resolved above is used only to parse the
		// name.
		ncRef.rebind(pathAdmin, hrefAdmin);

		// wait for requests
		System.out.println("Mach ODS server ready and waiting ...");
		// run blocks until the ORB shuts down.
		orb.run();
	}
}
