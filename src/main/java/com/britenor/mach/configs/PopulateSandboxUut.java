/*
 * Converts the configuration held by a MachConfigurator into the sandbox model: populateUUT builds
 * a MachUUT from the named Uut and fills in its header fields, components, topologies, aggregates
 * and expressions. Components come from two places: the Uut's own entries, and the tagged
 * module-component library built by getAllComponents. Each Uut component takes the keyword
 * mappings of the first library component that matches it. Every module lookup builds a fresh
 * MachModule, with parents resolved recursively through base module names, and ports are searched
 * up that parent chain. If no calculations are found for a Uut component, the whole build stops
 * with the mediator's messages.
 */
package com.britenor.mach.configs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.sandbox.MachAggregate;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachExpression;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachModuleItem;
import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.configs.module.Item;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module.Port;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.module_components.NameSet;
import com.britenor.mach.configs.uut.Aggregate;
import com.britenor.mach.configs.uut.Component;
import com.britenor.mach.configs.uut.Topology;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.configs.uut.UutExpression;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopulateSandboxUut {

	/**
	 * Source of the Uut definitions, the module list, the component calculations and the tag that
	 * selects the library components.
	 */
	private MachConfigurator configurator;
	/**
	 * This is a link back to the mediator which holds the messages reported when a component is unavailable.
	 */
	private MachMediator mediator;
	
	public PopulateSandboxUut(MachConfigurator configurator, MachMediator mediator)
	{
		this.configurator = configurator;
		this.mediator = mediator;
	}
	
	public MachUUT populateUUT(String name)
	{
		// The UUT must be selected before anything else, because getComponentByName later reads
		// the configurator's current UUT name when the topologies are built.
		configurator.setUUT(name);
		Uut uut = configurator.getUut(name);
		
		
		
		MachUUT machUUT = new MachUUT();
		machUUT.setName(uut.getName());
		machUUT.setUutDescription(uut.getDescription());
		machUUT.setRevisionDescription(uut.getRevisionDescription());
		machUUT.setSpace(uut.getSpace());
		machUUT.setRevision(uut.getRevision());
		machUUT.setReleaseStatus(uut.getReleaseStatus());
		machUUT.setBaseline(uut.getBaseline());
		
		
		ArrayList<MachComponent> components = new ArrayList<>();
		// The library is built once here and then scanned for each Uut component below.
		List<MachComponent> componentsList = getAllComponents();
		for(Component c : uut.getComponent())
		{
			MachComponent component = populateComponent(c);
			
			// Loop through all components.
			for(MachComponent mc : componentsList){
				
				// If the component is the same as the looping component, get the keyword mappings from the looping component.
				if(
					(component.getVirtualName().toUpperCase().equals(mc.getVirtualName().toUpperCase().replace("@X", "")) || 
					component.getName().toUpperCase().equals(mc.getVirtualName().toUpperCase().replace("@X", ""))) 
					&& component.getModule().getName().equals(mc.getModule().getName()) 
					&& component.getModule().getSpace().equals(mc.getModule().getSpace()) 
					&& component.getModule().getRevision().equals(mc.getModule().getRevision())
				){
					// This replaces the component's own mappings from its calculations outright
					// rather than merging into them. The break means only the first match counts.
					// For example, a Uut component named VALVE in module M matches a library entry
					// with virtual name valve@x in the same module name, space and revision,
					// because valve@x upper-cases to VALVE@X and then loses its @X.
					component.setKeywordMappings(mc.getKeywordMappings());
					
					break;
				}
			}
			components.add(component);
		}
		machUUT.setComponents(components);
		
		
		ArrayList<MachTopology> topologies = new ArrayList<>();
		for(Topology t : uut.getTopology())
		{
			// populateTopology builds fresh component objects for both ends. The loop below swaps
			// each end for the matching instance in components, so topologies share the objects
			// that hold the library keyword mappings. When several components match, the last one
			// wins; when none match, the fresh copy stays.
			MachTopology mt = populateTopology(t);
			for(MachComponent mc : components)
			{
				if(mt.getFromComponent().getVirtualName().equals(mc.getVirtualName())
						&& mt.getFromComponent().getName().equals(mc.getName())
						&& mt.getFromComponent().getModule().getName().equals(mc.getModule().getName()))
				{
					mt.setFromComponent(mc);
				}
				if(mt.getToComponent().getVirtualName().equals(mc.getVirtualName())
						&& mt.getToComponent().getName().equals(mc.getName())
						&& mt.getToComponent().getModule().getName().equals(mc.getModule().getName()))
				{
					mt.setToComponent(mc);
				}
			}
			topologies.add(mt);
			
		}
		machUUT.setTopologies(topologies);
		
		
		ArrayList<MachAggregate> aggregates = new ArrayList<>();
		for(Aggregate a : uut.getAggregate())
		{
			aggregates.add(populateAggregate(a));
		}
		machUUT.setAggregates(aggregates);
		
		
		ArrayList<MachExpression> expressions = new ArrayList<>();
		for(UutExpression e : uut.getUutExpression())
		{
			expressions.add(populateExpression(e));
		}
		machUUT.setExpressions(expressions);
		
		
		return machUUT;
		
	}
	
	/**
	 * Builds a component from a Uut entry, taking its keyword mappings from the component
	 * calculations that the configurator finds under the full component name.
	 */
	private MachComponent populateComponent(Component component)
	{
		MachComponent machComponent = new MachComponent();
		machComponent.setDescription(component.getDescription());
		
		// Remove everything after "@" to get the actual name.
		int index = component.getComponentName().indexOf("@");
		// Without an "@" the whole string is kept: "PUMP@2" gives index 4 and name "PUMP", while
		// "PUMP" gives index 4 from its length and stays "PUMP".
		if(index < 0) index = component.getComponentName().length();
		machComponent.setName(component.getComponentName().substring(0,index));
		
		machComponent.setModule(getModuleByName(component.getModuleName()));
		
		// The lookup uses the unstripped name, "@" suffix included.
		MachComponentCalculations mcc = configurator.findMCC(component.getComponentName());
		
		// The exception text is "Component unavailable " followed by every message the mediator
		// holds, each ending in a line separator.
		if (mcc == null) {
			StringBuilder errors = new StringBuilder();
			for (String message : mediator.getMessages()) {
				errors.append(message).append(System.lineSeparator());
			}
			throw new MachRuntimeException("Component unavailable " + errors.toString());
		}
		
		Map<MachInternalKeyword, MachKeyword> map = mcc.getInternalMappings();
		Map<String,String> stringMap = new HashMap<>();
		for(MachInternalKeyword mik : map.keySet())
		{
			MachKeyword mk = map.get(mik);
			// An internal keyword mapped to no keyword keeps its key with a null value, so the key
			// still appears in the map.
			stringMap.put(mik.getName(), mk != null ? mk.getName() : null);
		}
		machComponent.setKeywordMappings(stringMap);
		
		// The virtual name keeps the full component name, suffix included, and this is what
		// populateUUT compares against the library.
		machComponent.setVirtualName(component.getComponentName());
		
		return machComponent;
	}
	
	/**
	 * Builds a new component each time it is called, reading the Uut currently selected in the
	 * configurator; returns null if no component name matches exactly.
	 */
	private MachComponent getComponentByName(String name)
	{
		Uut uut = configurator.getUut(configurator.getUutName());
		for(Component c : uut.getComponent())
		{
			if(c.getComponentName().equals(name)) return populateComponent(c);
		}
		return null;
	}
	
	private MachTopology populateTopology(Topology topology)
	{
		MachTopology machTopology = new MachTopology();
		machTopology.setFromComponent(getComponentByName(topology.getFromComponent()));
		machTopology.setToComponent(getComponentByName(topology.getToComponent()));
		
		// Each port is looked up in the module of its own endpoint component, including that
		// module's ancestors.
		machTopology.setFromPort(getPortFromModuleByName(topology.getFromPortName(), machTopology.getFromComponent().getModule()));
		machTopology.setToPort(getPortFromModuleByName(topology.getToPortName(), machTopology.getToComponent().getModule()));
		
		machTopology.setDescription(topology.getDescription());
		
		return machTopology;
	}
	
	private MachPort getPortFromModuleByName(String name, MachModule m)
	{
		// Starts at the given module and walks up through its parents; the first port whose name
		// matches exactly wins, and the method returns null once the chain runs out.
		while(m != null)
		{
			for(MachPort p : m.getPorts())
			{
				if(p.getName().equals(name)) return p;
			}
			m = m.getParent();
		}
		return null;
	}
	
	private MachAggregate populateAggregate(Aggregate aggregate)
	{
		MachAggregate machAggregate = new MachAggregate();
		machAggregate.setOrder(aggregate.getOrdering());
		machAggregate.setName(aggregate.getName());
		machAggregate.setExpression(aggregate.getExpression());
		machAggregate.setDescription(aggregate.getDescription());
		
		return machAggregate;
	}
	
	private MachExpression populateExpression(UutExpression expression)
	{
		MachExpression machExpression = new MachExpression();
		machExpression.setExternalName(expression.getExternalName());
		machExpression.setExpression(expression.getExpression());
		machExpression.setDescription(expression.getDescription());
		machExpression.setQuantityType(expression.getQuantityType());
		machExpression.setUnit(expression.getUnit());
		
		return machExpression;
	}
	
	private MachModule getModuleByName(String name)
	{
		// A null name, such as a module that has no base module, yields no module instead of a
		// search.
		if (name == null) return null;
		
		for(Module m : configurator.getModules())
		{

			// Matching is by name alone, so the first module in the configurator's list with that
			// name is used whatever its space or revision.
			if(m.getName().equals(name)) return populateModule(m);
		}
		return null;
	}
	
	public List<MachModule> getAllModules()
	{
		List<MachModule> modules = new ArrayList<>();
		for(Module m : configurator.getModules())
		{
			
			modules.add(populateModule(m));
		}
		return modules;
	}
	
	/**
	 * Builds a new MachModule on every call; its parent chain is built recursively through
	 * getModuleByName, so each level is a separate copy.
	 */
	private MachModule populateModule(Module module)
	{
		MachModule machModule = new MachModule();
		
		machModule.setDescription(module.getDescription());
		machModule.setRevisionDescription(module.getRevisionDescription());
		machModule.setRevision(module.getRevision());
		machModule.setName(module.getName());
		machModule.setSpace(module.getSpace());
		machModule.setReleaseStatus(module.getReleaseStatus());
		machModule.setBaseline(module.getBaseline());
		// The parent is null when the base module name is absent or matches no module.
		machModule.setParent(getModuleByName(module.getBaseModuleName()));
		machModule.setPackageName(module.getPackageName());
		machModule.setImplementingClassName(module.getImplementingClassName());
		
		ArrayList<MachModuleItem> moduleItems = new ArrayList<>();
		for(Item i : module.getItem())
		{
			moduleItems.add(populateItem(i));
		}
		machModule.setItems(moduleItems);
		
		ArrayList<MachPort> ports = new ArrayList<>();
		for(Port p : module.getPort())
		{
			// The owning module is passed in so that populatePort can find the associated in-port
			// among its sibling ports.
			ports.add(populatePort(p, module));
		}
		machModule.setPorts(ports);
		
		return machModule;
	}
	
	/**
	 * Builds one component per library entry under the configurator's tag, then merges keyword
	 * mappings between entries that share a base name. Entries are compared in every pair, a
	 * component with itself included.
	 */
	public List<MachComponent> getAllComponents()
	{
		List<MachComponent> components = new ArrayList<>();
		for(ModuleComponents c : configurator.getConfigurationIO().getModuleComponentsByTag(configurator.getTag()))
		{
			components.add(populateComponent(c));
		}
		
		// Loop through each component looking for a component with the same virtual name.
		for(MachComponent component : components){
			// Loop through all components, comparing the component at the index of the outer loop to all other components.
			for(MachComponent mc : components){
				
				// If the component is the same as the looping component, get the keyword mappings from the looping component.
				if(component.getVirtualName().toUpperCase().equals(mc.getVirtualName().toUpperCase().replace("@X", "")) || 
					component.getName().toUpperCase().equals(mc.getVirtualName().toUpperCase().replace("@X", ""))){
					
					// Loop through the tree of modules that the component could come from. All of these keyword mappings should be added to the component we're trying to find.
					for(
						MachModule m = component.getModule(); 
						m != null; 
						m = m.getParent()
					){
						// A match anywhere in the component's module chain counts, so mappings
						// from a component of a parent module are merged into components of
						// derived modules. When keys clash, putAll overwrites them with the other
						// component's values.
						if(m.getName().equals(mc.getModule().getName()) && m.getSpace().equals(mc.getModule().getSpace()) && m.getRevision().equals(mc.getModule().getRevision())){
							component.getKeywordMappings().putAll(mc.getKeywordMappings());
							break;
						}
					}
				}
			}
		}
		
		return components;
	}
	
	private MachComponent populateComponent(ModuleComponents c)
	{
		// A null library entry yields a null component, which the caller adds to its list
		// unchanged.
		if(c == null) return null;
		
		MachComponent machComponent = new MachComponent();
		machComponent.setDescription(c.getDescription());
		// Both "@x" and "@X" are removed from the name, so "VALVE@x" becomes "VALVE"; the virtual
		// name set below keeps the suffix.
		machComponent.setName(c.getVirtualComponentName().replace("@x", "").replace("@X", ""));
		
		MachModule m = getModuleByName(c.getModuleName());
		machComponent.setModule(m);
		
		Map<String,String> stringMap = new HashMap<>();

		for(NameSet nameSet : c.getChannels()) {
			stringMap.put(nameSet.getInternalName(), nameSet.getExternalName());
		}
		
		// Parameters are added after channels, so if an internal name appears in both, the
		// parameter's external name is kept.
		for(NameSet nameSet : c.getParameters()) {
			stringMap.put(nameSet.getInternalName(), nameSet.getExternalName());
		}
		
		machComponent.setKeywordMappings(stringMap);
		
		machComponent.setVirtualName(c.getVirtualComponentName());
		
		return machComponent;
	}
	
	private MachModuleItem populateItem(Item item)
	{
		MachModuleItem moduleItem = new MachModuleItem();
		
		moduleItem.setInternalName(item.getInternalName());
		moduleItem.setExpression(item.getExpression());
		moduleItem.setPermission(item.getAccessPermission());
		moduleItem.setDescription(item.getDescription());
		moduleItem.setCalculatedFlag(item.getCalculationFlag());
		moduleItem.setQuantityType(item.getQuantityType());
		moduleItem.setUnit(item.getUnit());
		moduleItem.setType(item.getType());
		moduleItem.setScriptInterface(item.getScriptInterface());
		moduleItem.setScriptOid(item.getScriptOid());
		
		return moduleItem;
	}
	
	/**
	 * Copies the port's fields and, if a sibling port in the same module has the associated
	 * in-port name, attaches a separately built copy of that sibling as the linked in-port.
	 */
	private MachPort populatePort(Port port, Module module)
	{
		MachPort machPort = new MachPort();
		
		machPort.setName(port.getName());
		machPort.setPortType(port.getType());
		machPort.setDirection(port.getDirection());
		machPort.setDescription(port.getDescription());
		machPort.setInheritancePolicies(port.getInheritancePolicies());
		machPort.setSpace(port.getSpace());
		for(Port p : module.getPort())
		{
			if(p.getName().equals(port.getAssociatedInPortName()))
			{
				machPort.setLinkedInPort(populatePort(p, module));
				// Only the first sibling with that name is linked; if none matches, for example
				// when no associated name is set, no linked port is attached.
				break;
			}
		}
		
		return machPort;
	}
	
	
}
