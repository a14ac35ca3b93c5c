/*
 * Declares how configuration data is read: an implementation receives the mediator through
 * initialize, then returns UUTs, modules, module components, packages, package sets, port types,
 * quantity types, tags and units, many looked up by name and space and versioned ones also by
 * revision number.
 */
package com.britenor.mach.configs;

import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.package_set.PackageSet;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.configs.quantity_types.QuantityTypes;
import com.britenor.mach.configs.tag.Tag;
import com.britenor.mach.configs.units.Units;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.impl.MachMediator;

import java.util.List;

public interface MachConfigurationIO {
	
	public void initialize(MachMediator returnTo);
	
	public List<String> getMachLatestReleasedUUTs();
	
	public String getMachUUTLayout(String name);

	public ModuleComponents getModuleComponents(String name, String space, int revNumber);

	public List<ModuleComponents> getModuleComponentsByTag(Tag tag);

	public Module getModule(String name, String space, int revNumber);

	public PackageSet getPackageSet(String name, String space);

	/**
	 * Written with its full package name because the simple name Package would otherwise resolve
	 * to java.lang.Package.
	 */
	public com.britenor.mach.configs.packages.Package getPackage(String name, String space, int revNumber);

	public List<PortType> getPortTypes();

	public QuantityTypes getQuantityTypes(String space);

	public Tag getTag(String name, String space);

	public Units getUnits(String space);

	public Uut getUut(String name, String space, int revNumber);

	public ModuleComponents findModuleComponents(String moduleName, Module module);
	
}
