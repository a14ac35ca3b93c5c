/*
 * Converts an in-memory MachUUT into configuration objects: a Uut holding components, aggregates,
 * expressions and topologies, and a Module record for every module reachable from a component
 * through its parents. Every converter is a stateless static helper. The only shared state is the
 * MachUUT given to the constructor, which is read again on each call, so changes made to it later
 * show up in later results. populateModuleComponents fills a caller-owned map from module name to
 * ModuleComponents. It uses the mediator's datastore to sort each keyword into a channel or a
 * parameter, and it adds renamed copies for aggregates.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.sandbox.MachAggregate;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachExpression;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachModuleItem;
import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.configs.module.Item;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MachSandboxUutToUut {

	
	private final MachUUT machUut;
	
	public MachSandboxUutToUut(MachUUT machUut) {
		this.machUut = machUut;
	}
	
	
	/**
	 * Each component's module is emitted first, then its parent chain. closedSet stops the climb
	 * at the first module already emitted, so every module appears once. Example: components on M
	 * (parent P) and on N (parent P) give M, P, N. This relies on MachModule equality and hashing.
	 */
	public List<com.britenor.mach.configs.module.Module> getAllModules(){
		List<com.britenor.mach.configs.module.Module> modules = new ArrayList<com.britenor.mach.configs.module.Module>();
		if(machUut.getComponents()!=null) {
			Set<MachModule> closedSet = new HashSet<MachModule>();
			for(MachComponent c : machUut.getComponents()) {
				MachModule module = c.getModule();
				while(module != null && !closedSet.contains(module)) {
					modules.add(convert(module));
					closedSet.add(module);
					module = module.getParent();
				}
			}
		}
		return modules;
	}
	
	/**
	 * One Component per MachComponent, in the collection's iteration order; virtual names are not
	 * checked for duplicates here.
	 */
	public List<Component> getAllComponents(){
		List<Component> components = new ArrayList<Component>();
		if(machUut.getComponents()!=null) {
			for(MachComponent c : machUut.getComponents()) {
				components.add(convert(c));
			}
		}
		return components;
	}
	
	public List<Aggregate> getAllAggregates(){
		List<Aggregate> aggregates = new ArrayList<Aggregate>();
		if(machUut.getAggregates() != null) {
			for(MachAggregate a : machUut.getAggregates()) {
				aggregates.add(convert(a));
			}
		}
		return aggregates;
	}
	
	public List<UutExpression> getAllExpressions(){
		List<UutExpression> expressions = new ArrayList<UutExpression>();
		if(machUut.getExpressions() != null) {
			for(MachExpression e : machUut.getExpressions()) {
				expressions.add(convert(e));
			}
		}
		return expressions;
	}
	
	public Uut getUut() {
		Uut uut = new Uut();
		uut.setDescription(machUut.getUutDescription());
		uut.setRevisionDescription(machUut.getRevisionDescription());
		uut.setSpace(machUut.getSpace());
		uut.setName(machUut.getName());
		// A null revision is written as 1; any set value, including 0, is copied unchanged.
		if(machUut.getRevision()==null) {
			uut.setRevision(1);
		} else {
			uut.setRevision(machUut.getRevision());
		}
		uut.setReleaseStatus(machUut.getReleaseStatus());
		uut.setBaseline(machUut.getBaseline());
		// These reuse the public list builders, so a null collection in the MachUUT contributes
		// nothing.
		uut.getComponent().addAll(this.getAllComponents());
		uut.getAggregate().addAll(this.getAllAggregates());
		uut.getUutExpression().addAll(this.getAllExpressions());
		if(machUut.getTopologies()!=null) {
			for(MachTopology t : machUut.getTopologies()) {
				uut.getTopology().add(convert(t));
			}  
		}
		return uut;
	}
	
	
	/**
	 * Mutates the given map in place and returns either an empty list, meaning success, or error
	 * lines. A null map or null component collection returns an empty list at once. Each
	 * component's converted entry is filed under its module name and under every ancestor module's
	 * name. Aggregates are then added as renamed copies of a matching component's entry. A keyword
	 * unknown to the datastore throws MachRuntimeException.
	 */
	public List<String> populateModuleComponents(Map<String, List<ModuleComponents>> moduleComponents, MachMediator mediator){
		if (moduleComponents == null) return Collections.emptyList();
		Set<String> virtualNames = new HashSet<String>();
		List<String> duplicates = new ArrayList<String>();
		// Like the other methods, a null component collection yields an empty result.
		if (machUut.getComponents() == null) return Collections.emptyList();
		for (MachComponent c : machUut.getComponents()) {
			// Converted before the duplicate check, so a keyword missing from the datastore throws
			// even when duplicate names would otherwise be reported.
			ModuleComponents mc = convertToModuleComponents(c, mediator);
			// Set.add returns false for every repeat, so a name used three times is listed twice.
			if(virtualNames.add(c.getVirtualName())==false) {
				duplicates.add(c.getVirtualName());
			}
			MachModule module = c.getModule();
			// The same ModuleComponents instance goes into the list of the component's own module
			// and of each ancestor.
			while(module != null) {
				if (!moduleComponents.containsKey(module.getName())) {
					moduleComponents.put(module.getName(), new ArrayList<ModuleComponents>());
				}
				moduleComponents.get(module.getName()).add(mc);
				module = module.getParent();
			}
		}
		// By this point the map already holds every component's entries but no aggregate entries.
		// The first error line is the heading; each later line is a duplicate name indented by
		// three spaces.
		if(duplicates.size()>0) {
			List<String> errors = new ArrayList<String>(duplicates.size()+1);
			errors.add("Duplicate component virtual names not permitted");
			for(String d : duplicates) {
				errors.add("   "+d);
			}
			return errors;
		}
		// incorporate aggregates
		if(machUut.getAggregates() != null) {
			for(MachAggregate a : machUut.getAggregates()) {
				ModuleComponents mc = null;
				MachComponent component = null;
				for(MachComponent c : machUut.getComponents()) {
					// The first matching component in iteration order wins. If the aggregate name
					// contains "@", any virtual name starting with the whole aggregate name
					// matches; otherwise the virtual name must start with the aggregate name plus
					// "@". Example: "PUMP" matches "PUMP@1" but not "PUMPX", and "PUMP@A" matches
					// "PUMP@A1".
					if ((a.getName().contains("@") && c.getVirtualName().startsWith(a.getName())) || 
							c.getVirtualName().startsWith(a.getName()+"@")) {
						// A fresh conversion, so the renaming below leaves the component's own map
						// entry untouched.
						mc = convertToModuleComponents(c, mediator);
						component = c;
						break;
					}
				}
				// An aggregate that matches no component is skipped without an error.
				if(mc != null) {
					// index marks where the aggregate's suffix begins. "PUMP@2" gives 4, so the
					// suffix is "@2"; "PUMP" gives its full length, so the suffix is empty.
					int index = a.getName().length();
					if (a.getName().contains("@")) {
						index = a.getName().indexOf("@");
					}

					// Each external name with an "@" has its text from the first "@" onward
					// replaced by the aggregate suffix. For example, "FLOW@1" becomes "FLOW@2"
					// under aggregate "PUMP@2", and becomes "FLOW" under "PUMP".
					for(NameSet ns : mc.getChannels()) {
						if (ns.getExternalName().contains("@")) {
							ns.setExternalName(ns.getExternalName().replace(ns.getExternalName().
									substring(ns.getExternalName().indexOf("@")), a.getName().substring(index) ));
						}
					}
					for(NameSet ns : mc.getParameters()) {
						if (ns.getExternalName().contains("@")) {
							ns.setExternalName(ns.getExternalName().replace(ns.getExternalName().
									substring(ns.getExternalName().indexOf("@")), a.getName().substring(index) ));
						}
					}
					mc.setName(a.getName());
					mc.setVirtualComponentName(a.getName());
					// The copy is filed under the matched component's module chain, just as a
					// component's own entry is.
					MachModule module = component.getModule();
					while(module != null) {
						if (!moduleComponents.containsKey(module.getName())) {
							moduleComponents.put(module.getName(), new ArrayList<ModuleComponents>());
						}
						moduleComponents.get(module.getName()).add(mc);
						module = module.getParent();
					}
				}
			}
		}

		return Collections.emptyList();
	}
	
	/**
	 * Requires c.getModule() to be non-null. Each keyword mapping whose value is non-null becomes
	 * a NameSet, which is filed as a channel or a parameter by looking up its external name in the
	 * mediator's datastore factories.
	 */
	private static ModuleComponents convertToModuleComponents(MachComponent c, MachMediator mediator) {
		ModuleComponents mc = new ModuleComponents();
		mc.setDescription(c.getDescription());
		mc.setSpace(c.getModule().getSpace());
		mc.setName(c.getVirtualName());
		mc.setRevision(c.getModule().getRevision());
		mc.setModuleName(c.getModule().getName());
		mc.setVirtualComponentName(c.getVirtualName());
		if(c.getKeywordMappings()!= null) {
			 
			for(String s : c.getKeywordMappings().keySet()) {
			    if(c.getKeywordMappings().get(s) == null) {continue;}
				String keyword = c.getKeywordMappings().get(s);
				NameSet ns = new NameSet();
				// The internal name is the text after the first "#", so "ctrl#SPEED" gives
				// "SPEED"; a key with no "#" is kept whole, since indexOf returns -1.
				ns.setInternalName(s.substring(s.indexOf("#")+1, s.length()));
				// When the virtual name carries "@", the keyword's tail from its first "@" is
				// replaced by the virtual name's tail, and case is kept. Example: virtual "PUMP@2"
				// and keyword "flow@x" give "flow@2".
				if(c.getVirtualName().contains("@")) {
				    if (keyword.contains("@")) {
				        int index;
                        index = c.getVirtualName().indexOf("@");
                        keyword = keyword.replace(keyword.substring(keyword.indexOf("@")), c.getVirtualName().substring(index) );
				    }
				 	ns.setExternalName(keyword);
				} else {
				 	// Without "@" in the virtual name, the keyword is upper-cased and every "@X"
				 	// removed, so "flow@x" becomes "FLOW".
				 	ns.setExternalName(keyword.toUpperCase().replace("@X", ""));
				}
				// The channel lookup comes first, so a keyword known to both factories is filed as
				// a channel.
				if(mediator.getDataStore().getChannelFactory().getKeyword(ns.getExternalName()) != null) {
				    mc.getChannels().add(ns);
				} else if(mediator.getDataStore().getParameterFactory().getKeyword(ns.getExternalName()) != null) {
				    mc.getParameters().add(ns);
				} else {
				    throw new MachRuntimeException("Keyword "+ns.getExternalName()+ " was included in the component "+mc.getName()+ " but is not listed as a keyword in the datastore.");
				}
				
			}
		}
		return mc;
	}
	
	
	/**
	 * The parent is recorded only by space and name; getAllModules converts the parent itself as
	 * it climbs the chain.
	 */
	private static com.britenor.mach.configs.module.Module convert(MachModule m) {
		com.britenor.mach.configs.module.Module tm = new com.britenor.mach.configs.module.Module();
		tm.setDescription(m.getDescription());
		tm.setRevisionDescription(m.getRevisionDescription());
		tm.setName(m.getName());
		tm.setSpace(m.getSpace());
		tm.setRevision(m.getRevision());
		tm.setPackageName(m.getPackageName());
		tm.setImplementingClassName(m.getImplementingClassName());
		tm.setReleaseStatus(m.getReleaseStatus());
		tm.setBaseline(m.getBaseline());
		if(m.getParent()!=null) {
			tm.setBaseModuleSpace(m.getParent().getSpace());
			tm.setBaseModuleName(m.getParent().getName());
		}
		if(m.getPorts()!=null) {
			for(MachPort p : m.getPorts()) {
				tm.getPort().add(convert(p));
			}
		}
		if(m.getItems()!=null) {
			for(MachModuleItem i : m.getItems()) {
				tm.getItem().add(convert(i));
			}
		}
		return tm;
	}
	
	private static Port convert(MachPort p) {
		Port tp = new Port();
		tp.setName(p.getName());
		tp.setDescription(p.getDescription());
		tp.setSpace(p.getSpace());
		tp.setType(p.getPortType());
		tp.setDirection(p.getDirection());
		tp.setInheritancePolicies(p.getInheritancePolicies());
		// The linked in-port is kept by name only.
		if(p.getLinkedInPort()!=null) {
			tp.setAssociatedInPortName(p.getLinkedInPort().getName());
		}
		return tp;
	}
	
	private static Item convert(MachModuleItem i) {
		Item ti = new Item();
		ti.setDescription(i.getDescription());
		ti.setExpression(i.getExpression());
		ti.setScriptInterface(i.getScriptInterface());
		ti.setInternalName(i.getInternalName());
		ti.setQuantityType(i.getQuantityType());
		ti.setUnit(i.getUnit());
		ti.setCalculationFlag(i.getCalculatedFlag());
		ti.setType(i.getType());
		ti.setAccessPermission(i.getPermission());
		// A null script oid stays null.
		if(i.getScriptOid()==null) {
			ti.setScriptOid(null);
		}else {
			ti.setScriptOid(i.getScriptOid());
		}
		return ti;
	}
	
	/**
	 * The module is referenced by name only, and getModule() must be non-null.
	 */
	private static Component convert(MachComponent c) {
		Component t_c = new Component();
		t_c.setDescription(c.getDescription());
		t_c.setComponentName(c.getVirtualName());
		t_c.setModuleName(c.getModule().getName());
		return t_c;
	}
	
	private static Aggregate convert(MachAggregate a) {
		Aggregate t_a = new Aggregate();
		t_a.setDescription(a.getDescription());
		t_a.setExpression(a.getExpression());
		t_a.setName(a.getName());
		t_a.setOrdering(a.getOrder());
		return t_a;
	}
	
	private static UutExpression convert(MachExpression e) {
		UutExpression t_e = new UutExpression();
		t_e.setDescription(e.getDescription());
		t_e.setExpression(e.getExpression());
		t_e.setExternalName(e.getExternalName());
		t_e.setQuantityType(e.getQuantityType());
		t_e.setUnit(e.getUnit());
		return t_e;
	}
	
	/**
	 * Endpoints are stored as component virtual names and port names; all four references must be
	 * non-null.
	 */
	private static Topology convert(MachTopology t) {
		Topology t_t = new Topology();
		t_t.setDescription(t.getDescription());
		
		t_t.setFromComponent(t.getFromComponent().getVirtualName());
		t_t.setToComponent(t.getToComponent().getVirtualName());
		t_t.setFromPortName(t.getFromPort().getName());
		t_t.setToPortName(t.getToPort().getName());
		return t_t;
	}
	
}
