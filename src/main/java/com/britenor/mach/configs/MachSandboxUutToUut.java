/*
 * Converts one sandbox UUT, read through the MachUUT API, into the configuration types used for
 * UUT, module and module-component files. Each public method walks the wrapped UUT again and
 * builds new objects through the private convert overloads, so nothing is cached between calls.
 * getUut puts components, aggregates, expressions and topologies into one Uut, while getAllModules
 * separately gathers each module reached from a component, together with its ancestors.
 * populateModuleComponents fills a caller's map from module name to ModuleComponents, giving each
 * component and each fitting aggregate an entry under a module and all its ancestors; every mapped
 * keyword must be known to the mediator's datastore.
 */
package com.britenor.mach.configs;

import com.britenor.mach.api.sandbox.MachAggregate;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachExpression;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachModuleItem;
import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MachSandboxUutToUut {
    /**
     * The source UUT; it is only read, and every method goes back to it rather than keeping
     * converted results.
     */
    private final MachUUT machUut;

    public MachSandboxUutToUut(MachUUT machUut) {
        this.machUut = machUut;
    }

    /**
     * Each component's module is converted, then its parent chain is climbed until a module
     * already in the set is reached, so a module shared by several components or ancestors appears
     * once. For components on modules A and C that both have parent B, the result is A, B, C. The
     * set compares MachModule by its own equals and hashCode.
     */
    public List<Module> getAllModules() {
        List<Module> modules = new ArrayList<>();
        if (machUut.getComponents() != null) {
            Set<MachModule> closedSet = new HashSet<>();
            for (MachComponent c : machUut.getComponents()) {
                MachModule module = c.getModule();
                // A module found in the set had its ancestors climbed when it was added, so the
                // climb can stop there.
                while (module != null && !closedSet.contains(module)) {
                    modules.add(convert(module));
                    closedSet.add(module);
                    module = module.getParent();
                }
            }
        }
        return modules;
    }

    public List<Component> getAllComponents() {
        List<Component> components = new ArrayList<>();
        if (machUut.getComponents() != null) {
            for (MachComponent c : machUut.getComponents()) {
                components.add(convert(c));
            }
        }
        return components;
    }

    public List<Aggregate> getAllAggregates() {
        List<Aggregate> aggregates = new ArrayList<>();
        if (machUut.getAggregates() != null) {
            for (MachAggregate a : machUut.getAggregates()) {
                aggregates.add(convert(a));
            }
        }
        return aggregates;
    }

    public List<UutExpression> getAllExpressions() {
        List<UutExpression> expressions = new ArrayList<>();
        if (machUut.getExpressions() != null) {
            for (MachExpression e : machUut.getExpressions()) {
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
        uut.setRevision(machUut.getRevision());
        uut.setReleaseStatus(machUut.getReleaseStatus());
        uut.setBaseline(machUut.getBaseline());
        uut.getComponent().addAll(getAllComponents());
        uut.getAggregate().addAll(getAllAggregates());
        uut.getUutExpression().addAll(getAllExpressions());
        // Topologies have no getter of their own, so a null topology list is checked here and
        // leaves the Uut's list empty.
        if (machUut.getTopologies() != null) {
            for (MachTopology t : machUut.getTopologies()) {
                uut.getTopology().add(convert(t));
            }
        }
        return uut;
    }

    /**
     * Adds to the map rather than replacing it: each list is created on the first use of a module
     * name and then appended to. One ModuleComponents object per component is shared by the lists
     * of its module and of every ancestor, so a change made through one list shows in all of them.
     * Calling twice adds every entry twice.
     */
    public void populateModuleComponents(Map<String, List<ModuleComponents>> moduleComponents,
            MachMediator mediator) {
        // Like the other methods, a null component list yields nothing.
        if (moduleComponents == null || machUut.getComponents() == null) {
            return;
        }
        // Conversion happens before the climb, so a keyword missing from the datastore throws
        // before anything of this component is added to the map.
        for (MachComponent c : machUut.getComponents()) {
            ModuleComponents mc = convertToModuleComponents(c, mediator);
            MachModule module = c.getModule();
            while (module != null) {
                if (!moduleComponents.containsKey(module.getName())) {
                    moduleComponents.put(module.getName(), new ArrayList<>());
                }
                moduleComponents.get(module.getName()).add(mc);
                module = module.getParent();
            }
        }

        // Each aggregate borrows the keyword mapping of the first component whose virtual name
        // fits it, converted again so that the component's own entry is not changed.
        if (machUut.getAggregates() != null) {
            for (MachAggregate a : machUut.getAggregates()) {
                ModuleComponents mc = null;
                MachComponent component = null;
                for (MachComponent c : machUut.getComponents()) {
                    // && binds tighter than ||, so the test is (the name has '@' and the virtual
                    // name starts with it) or (the virtual name starts with the name plus '@').
                    // Aggregate "Pump" fits "Pump@1"; aggregate "Pump@2" fits "Pump@2" and also
                    // "Pump@20".
                    if (a.getName().contains("@") && c.getVirtualName().startsWith(a.getName())
                            || c.getVirtualName().startsWith(a.getName() + "@")) {
                        mc = convertToModuleComponents(c, mediator);
                        component = c;
                        break;
                    }
                }
                // An aggregate that fits no component adds nothing and raises no error.
                if (mc != null) {
                    // The suffix copied onto external names is the aggregate name from its '@' on,
                    // or empty when it has none: "Pump@2" gives "@2", and "Pump" gives "".
                    int index = a.getName().length();
                    if (a.getName().contains("@")) {
                        index = a.getName().indexOf("@");
                    }

                    // The part of an external name from its first '@' on is replaced by that
                    // suffix, so with aggregate "Pump@2", "FLOW@1" becomes "FLOW@2", and with
                    // "Pump" it becomes "FLOW". Names without '@' are kept.
                    for (NameSet ns : mc.getChannels()) {
                        if (ns.getExternalName().contains("@")) {
                            ns.setExternalName(ns.getExternalName().replace(
                                    ns.getExternalName().substring(ns.getExternalName().indexOf("@")),
                                    a.getName().substring(index)));
                        }
                    }
                    for (NameSet ns : mc.getParameters()) {
                        if (ns.getExternalName().contains("@")) {
                            ns.setExternalName(ns.getExternalName().replace(
                                    ns.getExternalName().substring(ns.getExternalName().indexOf("@")),
                                    a.getName().substring(index)));
                        }
                    }
                    // The copy carries the aggregate's name in both fields, so its map entries
                    // name the aggregate, although they sit under the matched component's module
                    // chain.
                    mc.setName(a.getName());
                    mc.setVirtualComponentName(a.getName());
                    MachModule module = component.getModule();
                    while (module != null) {
                        if (!moduleComponents.containsKey(module.getName())) {
                            moduleComponents.put(module.getName(), new ArrayList<>());
                        }
                        moduleComponents.get(module.getName()).add(mc);
                        module = module.getParent();
                    }
                }
            }
        }
    }

    /**
     * Builds one ModuleComponents from a component's module and keyword mappings; the component
     * must have a module. Each non-null mapping becomes a NameSet whose internal name is the key
     * after its first '#', and whose external name is the mapped keyword adjusted to the
     * component's '@' suffix. Each NameSet then goes to channels or parameters, depending on which
     * datastore factory knows its external name.
     */
    private static ModuleComponents convertToModuleComponents(MachComponent c, MachMediator mediator) {
        ModuleComponents mc = new ModuleComponents();
        mc.setDescription(c.getDescription());
        mc.setSpace(c.getModule().getSpace());
        mc.setName(c.getVirtualName());
        mc.setRevision(c.getModule().getRevision());
        mc.setModuleName(c.getModule().getName());
        mc.setVirtualComponentName(c.getVirtualName());
        if (c.getKeywordMappings() != null) {
            for (String s : c.getKeywordMappings().keySet()) {
                if (c.getKeywordMappings().get(s) == null) {
                    continue;
                }
                String keyword = c.getKeywordMappings().get(s);
                NameSet ns = new NameSet();
                // indexOf gives -1 when there is no '#', so the substring then starts at 0 and the
                // whole key is used.
                ns.setInternalName(s.substring(s.indexOf("#") + 1, s.length()));
                // With a suffixed virtual name, the keyword keeps its case and takes the
                // component's suffix: component "Pump@2" maps "flow@x" to "flow@2". Otherwise the
                // name is upper-cased and "@X" is removed, so "flow@x" becomes "FLOW".
                if (c.getVirtualName().contains("@")) {
                    if (keyword.contains("@")) {
                        int index;
                        index = c.getVirtualName().indexOf("@");
                        keyword = keyword.replace(keyword.substring(keyword.indexOf("@")), c.getVirtualName().substring(index));
                    }
                    ns.setExternalName(keyword);
                } else {
                    ns.setExternalName(keyword.toUpperCase().replace("@X", ""));
                }

                // The channel factory is asked first, so a name known to both factories is filed
                // as a channel; a name known to neither stops the whole conversion with
                // MachRuntimeException.
                if (mediator.getDataStore().getChannelFactory().getKeyword(ns.getExternalName()) != null) {
                    mc.getChannels().add(ns);
                } else if (mediator.getDataStore().getParameterFactory().getKeyword(ns.getExternalName()) != null) {
                    mc.getParameters().add(ns);
                } else {
                    throw new MachRuntimeException("Keyword " + ns.getExternalName() + " was included in the component "
                            + mc.getName() + " but is not listed as a keyword in the datastore.");
                }
            }
        }
        return mc;
    }

    /**
     * The parent's space and name are recorded as the base module, and they stay unset for a
     * module without a parent. Ports and items are converted in list order, and null lists leave
     * them empty.
     */
    private static Module convert(MachModule module) {
        Module m = new Module();
        m.setDescription(module.getDescription());
        m.setRevisionDescription(module.getRevisionDescription());
        m.setName(module.getName());
        m.setSpace(module.getSpace());
        m.setRevision(module.getRevision());
        m.setPackageName(module.getPackageName());
        m.setImplementingClassName(module.getImplementingClassName());
        m.setReleaseStatus(module.getReleaseStatus());
        m.setBaseline(module.getBaseline());
        if (module.getParent() != null) {
            m.setBaseModuleSpace(module.getParent().getSpace());
            m.setBaseModuleName(module.getParent().getName());
        }
        if (module.getPorts() != null) {
            for (MachPort p : module.getPorts()) {
                m.getPort().add(convert(p));
            }
        }
        if (module.getItems() != null) {
            for (MachModuleItem i : module.getItems()) {
                m.getItem().add(convert(i));
            }
        }
        return m;
    }

    private static Port convert(MachPort port) {
        Port p = new Port();
        p.setName(port.getName());
        p.setDescription(port.getDescription());
        p.setSpace(port.getSpace());
        p.setType(port.getPortType());
        p.setDirection(port.getDirection());
        p.setInheritancePolicies(port.getInheritancePolicies());
        // Only the linked port's name is kept; without a linked port the associated name stays
        // unset.
        if (port.getLinkedInPort() != null) {
            p.setAssociatedInPortName(port.getLinkedInPort().getName());
        }
        return p;
    }

    private static Item convert(MachModuleItem item) {
        Item i = new Item();
        i.setDescription(item.getDescription());
        i.setExpression(item.getExpression());
        i.setScriptInterface(item.getScriptInterface());
        i.setInternalName(item.getInternalName());
        i.setQuantityType(item.getQuantityType());
        i.setUnit(item.getUnit());
        i.setCalculationFlag(item.getCalculatedFlag());
        i.setType(item.getType());
        i.setAccessPermission(item.getPermission());
        i.setScriptOid(item.getScriptOid());
        return i;
    }

    private static Component convert(MachComponent component) {
        Component c = new Component();
        c.setDescription(component.getDescription());
        c.setComponentName(component.getVirtualName());
        c.setModuleName(component.getModule().getName());
        return c;
    }

    private static Aggregate convert(MachAggregate aggregate) {
        Aggregate a = new Aggregate();
        a.setDescription(aggregate.getDescription());
        a.setExpression(aggregate.getExpression());
        a.setName(aggregate.getName());
        a.setOrdering(aggregate.getOrder());
        return a;
    }

    private static UutExpression convert(MachExpression expression) {
        UutExpression e = new UutExpression();
        e.setDescription(expression.getDescription());
        e.setExpression(expression.getExpression());
        e.setExternalName(expression.getExternalName());
        e.setQuantityType(expression.getQuantityType());
        e.setUnit(expression.getUnit());
        return e;
    }

    /**
     * Components are referred to by virtual name and ports by name, so all four ends must be
     * non-null.
     */
    private static Topology convert(MachTopology topology) {
        Topology t = new Topology();
        t.setDescription(topology.getDescription());
        t.setFromComponent(topology.getFromComponent().getVirtualName());
        t.setToComponent(topology.getToComponent().getVirtualName());
        t.setFromPortName(topology.getFromPort().getName());
        t.setToPortName(topology.getToPort().getName());
        return t;
    }
}
