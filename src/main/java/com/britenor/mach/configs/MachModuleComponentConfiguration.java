/*
 * Builds one MachComponentCalculations for a named component by walking from the given module
 * through each base module until none is named, collecting every level's module, its
 * module-components entry and its items. The most derived module's implementing class is
 * instantiated. processPorts then creates the ports and their state and property internal
 * keywords, and getInternalMap maps name-set internal names to external channel or parameter
 * keywords while registering the component in MachExternalCalculations. Finally each item becomes
 * a private internal keyword, with an analysis expression or a script where it defines one.
 * Problems are logged through the mediator with the message keys declared here, and most of them
 * make the build return null. initialize must run first, because every step uses the mediator,
 * configurator and instance configure it stores.
 */
package com.britenor.mach.configs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.calcs.MachAggregateComponentCalculations;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortType;
import com.britenor.mach.configs.module.Item;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module.Port;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.module_components.NameSet;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachDiagnose;
import com.britenor.mach.impl.MachFactory;
import com.britenor.mach.impl.MachInternalFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * MachModuleComponentConfiguration creates instances of MachComponentCalculations from the module and
 * module components configuration data.
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachModuleComponentConfiguration {
    
    @I18NMessage("Failed to find module component for component {0}, module {1}")
    public static final String NO_MODULE_COMPONENT_FOR_MODULE = "configurator.no_module_component_module";
    
    @I18NMessage("Component {0} has a calculation for {1} but so does component {2}")
    public static final String DUPLICATE_CALCULATIONS = "configurator.duplication_calculation";
    
    @I18NMessage("Internal name references unknown port: Component: {0}  Internal name: {1}  External name: {2}")
    public static final String MISSING_PORT_REFERENCE = "configurator.missing_port";
    
    @I18NMessage("Internal name references an incorrect port attribute: Component: {0}  Internal name: {1}  External name: {2}")
    public static final String BAD_ATTRIBUTE_REFERENCE = "configurator.bad_attribute";
    
    @I18NMessage("Failed to find external keyword: Component: {0} External name: {1}")
    public static final String MISSING_EXTERNAL_KEYWORD = "configurator.missing_external_name";
        
    @I18NMessage("Quantity types disagree: {0} {1}")
    public static final String QUANTITY_TYPES_DISAGREE = "setUUT.quantity_type_mismatch";
    
    @I18NMessage("Failed to find an internal name for: Module: {0}  Internal name: {1}  External name: {2}")
    public static final String MISSING_INTERNAL_NAME = "configurator.missing_internal_name";
        
    @I18NMessage("Mismatch between internal name type and external name type: Component: {0}, Internal name: {1}, External name: {2}")
    public static final String MISMATCHED_ITEM_AND_NAME = "configurator.mismatched_item_and_name";
    
    @I18NMessage("Module not located: {0}  for component: {1}")
    public static final String NO_MODULE = "setUUT.no_module";
    
    @I18NMessage("Module components not located for: Component: {0}  Module: {1}")
    public static final String NO_MODULE_COMPONENT = "setUUT.no_module_component";
        
    @I18NMessage("Did not find internal name: {0}")
    public static final String NO_INTERNAL_NAME = "setUUT.no_internal_name";
    
    @I18NMessage("Failed to find associated in port: Component: {0} Module: {1} Port: {2} Associated port: {3}")
    public static final String MISSING_IN_PORT = "configurator.missing_in_port";
    
    private MachConfigurator configurator;
    private MachInstanceConfigure instanceConfigure;
    private MachMediator mediator;
    
    /**
     * Initializes the configuration with the mediator.
     */
    public void initialize(MachMediator iMediator, MachInstanceConfigure mic, MachConfigurator iConfigurator) {
        mediator = iMediator;
        instanceConfigure = mic;
        configurator = iConfigurator;
    }
    
    /**
     * Generate a calculation from the module components configuration, reporting errors.
     */
    public MachComponentCalculations generateComponentCalculations(String componentName, String moduleName, List<ModuleComponents> uutModuleComponents, MachExternalCalculations externalCalculations) {
        // Delegates with reportErrors true, so a module lacking module components for this
        // component aborts with null.
        return generateComponentCalculations(componentName, moduleName, uutModuleComponents, externalCalculations, true);
    }
    
    /**
     * Generate a calculation from the module components configuration.  Returns null if an error occurs.
     */
    public MachComponentCalculations generateComponentCalculations(String componentName, String moduleName, List<ModuleComponents> uutModuleComponents, MachExternalCalculations externalCalculations, boolean reportErrors) {
        // The three lists fill in step, from the most derived module to the most base one;
        // components and localModules share indexes.
        List<Item> items = new ArrayList<Item>();
        List<Module> localModules = new ArrayList<Module>();
        List<ModuleComponents> components = new ArrayList<ModuleComponents>();
        
        // Get diagnostics
        MachDiagnose machDiagnose = mediator.getMachDiagnose();
        
        // For a chain Derived -> Base, the loop runs twice, leaving localModules [Derived, Base],
        // and ends when Base names no base module.
        String currentModule = moduleName;
        while (currentModule != null) {
            // Find the module
            Module module = null;
            for (Module m : configurator.getModules()) {
                if (m.getName().equals(currentModule)) {
                    module = m;
                    break;
                }
            }
            // If the module is not found, there is nothing else to do.
            if (module == null) {
                mediator.logMsg(Level.SEVERE, NO_MODULE, currentModule, componentName);
                return null;
            }
            
            String searchName;
            // A name ending in Aggregate loses AGGREGATE_APPENDED_NAME_LENGTH characters, so an
            // aggregate component finds the module components entry of its plain component.
            if (componentName.endsWith("Aggregate")) {
                searchName = componentName.substring(0, componentName.length() - MachAggregateComponentCalculations.AGGREGATE_APPENDED_NAME_LENGTH);
            } else {
                searchName = componentName;
            }
            ModuleComponents mc = configurator.findModuleComponents(searchName, module);
            if (mc != null) {
                boolean found = false;
                // Adds mc to the caller's list only when no entry already matches on space, name,
                // module name, revision and virtual component name, so repeated builds do not
                // duplicate it.
                for (ModuleComponents mmcc : uutModuleComponents) {
                    if (
                            mmcc.getSpace().equals(mc.getSpace()) &&
                            mmcc.getName().equals(mc.getName()) &&
                            MachLib.compareEqual(mmcc.getModuleName(), mc.getModuleName()) && 
                            MachLib.compareEqual(mmcc.getRevision(), mc.getRevision()) && 
                            MachLib.compareEqual(mmcc.getVirtualComponentName(), mc.getVirtualComponentName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    uutModuleComponents.add(mc);
                }
                machDiagnose.addModuleAndComponent(mc, module);
            } else if (reportErrors) {
                mediator.logMsg(Level.SEVERE, NO_MODULE_COMPONENT_FOR_MODULE, componentName, moduleName);
                return null;
            }

            // Keep a list in the order of the sub-module to the most base module.
            components.add(mc);
            localModules.add(module);
            for (Item item : module.getItem()) {
                for (Item i : items) {
                    if (i.getInternalName().equals(item.getInternalName())) {
                        
                    }
                }
                // Items of every level are appended in derived-to-base order. findItem returns the
                // first match, so a derived item shadows a base item with the same internal name.
                items.add(item);
            }
            
            currentModule = module.getBaseModuleName();
        }

        // Index 0 is the module named by moduleName, the most derived level, and its class
        // implements the calculations.
        MachComponentCalculations calculations = (MachComponentCalculations)MachLib.constructObject(localModules.get(0).getImplementingClassName());
        calculations.initialize(mediator);
        calculations.setComponentName(componentName);
        // Set the instance module name to the derived module of the component
        calculations.setModule(localModules.get(0).getName());

        Set<MachInternalKeyword> internalKeywords = new HashSet<MachInternalKeyword>();
        
        // Port keywords must be in internalKeywords before name sets are processed, so a dotted
        // internal name such as port.attribute can be matched to them.
        processPorts(calculations, localModules, componentName, internalKeywords);
        
        // Handle name sets (channels and parameters).
        Map<MachInternalKeyword, MachKeyword> internalMap = getInternalMap(localModules, components, componentName, internalKeywords, calculations, externalCalculations, items);
        // Null means at least one name set failed; those failures were already logged.
        if (internalMap == null) {
            return null;
        }
        calculations.setInternalMappings(internalMap);
        internalKeywords.addAll(internalMap.keySet());
        
        // Create new internal keywords for the items
        boolean anyError = false;
        Map<MachKeyword, MachAnalysisExpression> internalExpressions = new HashMap<MachKeyword, MachAnalysisExpression>();
        MachInternalFactory factory = mediator.getInternalKeywordFactory();
        for (Module localModule : localModules) {
            for (Item item : localModule.getItem()) {
                if (!items.contains(item)) {
                    continue;
                }
                MachQuantityType itemQuantityType = getQuantityType(item);
                // Each item becomes a PRIVATE internal keyword of this component, typed by
                // getQuantityType.
                MachInternalKeyword internalKeyword = factory.getKeyword(componentName, item.getInternalName(), null, item.getDescription(), itemQuantityType, MachInternalKeyword.InternalKeywordAccess.PRIVATE);
                internalKeywords.add(internalKeyword);
            }
        }
        calculations.updateInternalKeywords(internalKeywords);

        // Create expressions for items
        for (int j = 0; j < localModules.size(); j++) {
            Module localModule = localModules.get(j);
            ModuleComponents moduleComponents = components.get(j);
            // Skip modules that have no module components.
            if (moduleComponents == null) {
               continue;
            }
            for (Item item : localModule.getItem()) {   
                if (!items.contains(item)) {
                    // Do not represent items not in the components
                    continue;
                }
                if (item.getExpression() != null && !item.getExpression().isEmpty()) {
                    // The component-qualified name is converted to instance form so it can be
                    // compared with internal keyword names.
                    String internalName = componentName + "." + item.getInternalName();
                    internalName = mediator.convertInternalToInstance(internalName);
                    boolean found = false;
                    for (MachInternalKeyword mik : internalKeywords) {
                        if (mik.getName().equals(internalName)) {
                            MachAnalysisExpression mae = new MachAnalysisExpression();
                            try {
                                // The Internal lookup gives the quantity type's coherent unit when
                                // a quantity type is given, otherwise the unit named by the item.
                                mae.setExpression(item.getExpression(), findUnit(item.getQuantityType(), item.getUnit(), "Internal"), mik.getName(), mediator, calculations);
                            } catch (MachRuntimeException ex) {
                                System.err.println("Bad expression: " + item.getExpression());
                                System.err.println("   for internal name: " + item.getInternalName());
                                System.err.println(ex.getMessage());
                                anyError = true;
                                continue;
                            } catch (NullPointerException ex) {
                                continue;
                            }
                            // Levels are visited derived first, so a derived module's expression
                            // is kept over a base module's for the same keyword.
                            if (internalExpressions.get(mik) == null) {
                                internalExpressions.put(mik, mae);
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mediator.logMsg(Level.SEVERE, NO_INTERNAL_NAME, internalName);
                   }
                } else if (item.getScriptInterface() != null) {
                    // Add this script for further processing
                    mediator.getMse().addScript(mediator.getInternalNamePrefix() + componentName + mediator.getInternalNameSeparator() + item.getInternalName(), item.getScriptOid(), item.getScriptInterface());
                }
            }
        }
        calculations.setExpressions(internalExpressions);
        // Expressions are set even on error, but the caller receives null.
        return anyError ? null : calculations;
    }

    /**
     * Ports are gathered derived first; a later port with an already used name is skipped, so the
     * derived port overrides the base one. associatedPorts stays index-aligned with ports.
     */
    private void processPorts(MachComponentCalculations calculations, List<Module> localModules, String componentName, Set<MachInternalKeyword> internalKeywords) {
        // Handle ports
        List<MachPort> ports = new ArrayList<MachPort>();
        List<String> associatedPorts = new ArrayList<String>();
        for (Module module : localModules) {
            for (Port port : module.getPort()) {
                boolean found = false;
                for (MachPort mp : ports) {
                    if (mp.getName().equals(port.getName())) {
                        // Found duplicate
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    MachPort machPort = createPort(port.getSpace(), port.getType(), port.getName(), port.getDirection(), calculations, port.getInheritancePolicies());
                    ports.add(machPort);
                    associatedPorts.add(port.getAssociatedInPortName());
                    // Add port state keywords
                    for (MachInternalKeyword mik : machPort.getPortType().getStateInternalKeywords()) {
                        internalKeywords.add(mik);
                    }
                    // Add port property keywords
                    for (MachInternalKeyword mik : machPort.getPortType().getPropertyInternalKeywords()) {
                        internalKeywords.add(mik);
                    }
                }
            }
        }
        // Linking runs after every port exists, so an associated in-port may be declared at any
        // level of the chain. A missing one is logged but does not fail the build.
        for (int i = 0; i < ports.size(); i++) {
            MachPort mp = ports.get(i);
            String associatedPort = associatedPorts.get(i);
            if (associatedPort != null) {
                boolean found = false;
                for (MachPort mpa : ports) {
                    if (mpa.getName().equals(associatedPort)) {
                        // Found in port;
                        mpa.setAssociatedOutPort(mp);
                        mp.setAssociatedInPort(mpa);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mediator.logMsg(Level.SEVERE, MISSING_IN_PORT, componentName, localModules.get(0).getName(), mp.getName(), associatedPort);
                }
            }
        } 
        calculations.setPorts(ports);
    }

    /**
     * The quantity type name takes precedence over the unit name; with neither set, the keyword
     * gets a null quantity type.
     */
    private MachQuantityType getQuantityType(Item item) {
        if (item.getQuantityType() != null) {
            return mediator.getUnitsFactory().getQuantityTypeForInternal(item.getQuantityType());
        } else if (item.getUnit() != null) {
            return mediator.getUnitsFactory().getQuantityTypeForInternal(item.getUnit());
        } else {
            return null;
        }
    }

    /**
     * "Internal" uses the internal-name lookups of the units factory; any other type uses the
     * plain ones.
     */
    private MachUnit findUnit(String quantityType, String unit, String type) {
        if (type.equals("Internal")) {
            return quantityType == null || quantityType.isEmpty() ? mediator.getUnitsFactory().getUnitForInternal(unit) : mediator.getUnitsFactory().getQuantityTypeForInternal(quantityType).getCoherentUnit();
        } else {
            return quantityType == null || quantityType.isEmpty() ? mediator.getUnitsFactory().getUnit(unit) : mediator.getUnitsFactory().getQuantityType(quantityType).getCoherentUnit();
        }
    }

    /**
     * Each port gets its own MachPortType instance, populated with this component's name and the
     * port name.
     */
    private MachPort createPort(String spaceName, String portTypeName, String portName, String direction, MachComponentCalculations calculations, String inheritancePolicies) {
        PortType pt = configurator.findPortType(spaceName, portTypeName);
        MachPortType mpt = (MachPortType)MachLib.constructObject(pt.getImplementingClassName());
        mpt.initialize(mediator);
        mpt.populate(pt, calculations.getComponentName(), portName, mediator);
        MachPort machPort = new MachPort();
        machPort.initialize(mediator);
        machPort.populate(portName, direction, mpt, calculations, inheritancePolicies);
        return machPort;
    }
    
    /**
     * Channels are resolved with the channel factory and checked against the parameter factory,
     * and parameters the other way round. anyError is threaded through both calls so that one
     * failure anywhere yields null.
     */
    private Map<MachInternalKeyword, MachKeyword> getInternalMap(List<Module> localModules, List<ModuleComponents> components, String componentName, Set<MachInternalKeyword> internalKeywords, MachComponentCalculations mcc, MachExternalCalculations externalCalculations, List<Item> items) {
        boolean anyError = false;
        Map<MachInternalKeyword, MachKeyword> internalMap = new HashMap<MachInternalKeyword, MachKeyword>();
        for (int i = 0; i < components.size(); i++) {
            ModuleComponents mc = components.get(i);
            if (mc == null) {
                continue;
            } else {
                Module module = localModules.get(i);
                // Channels
                anyError = processNameSets(mc.getChannels(), anyError, componentName, internalKeywords, internalMap, externalCalculations, mcc, module, mediator.getChannelFactory(), mediator.getParameterFactory(), items);
                // Parameters
                anyError = processNameSets(mc.getParameters(), anyError, componentName, internalKeywords, internalMap, externalCalculations, mcc, module, mediator.getParameterFactory(), mediator.getChannelFactory(), items);
            }
        }
        return anyError ? null : internalMap;
    }

    /**
     * Returns the first item with this internal name. A miss is logged only when reportError is
     * set.
     */
    private Item findItem(List<Item> items, String internalName, String externalName, Module module, boolean reportError) {
        for (Item item : items) {
            if (item.getInternalName().equals(internalName)) {
                // Found the match
                return item;
            }
        }
        if (reportError) {
            mediator.logMsg(Level.SEVERE, MISSING_INTERNAL_NAME, module.getName(), internalName, externalName);
        }
        return null;
    }

    private boolean processNameSets(List<NameSet> nameSets, boolean anyError, String componentName, Set<MachInternalKeyword> internalKeywords, Map<MachInternalKeyword, MachKeyword> internalMap, MachExternalCalculations externalCalculations, MachComponentCalculations mcc, Module module, MachFactory factory, MachFactory otherFactory, List<Item> items) {
        for (NameSet nameSet : nameSets) {
            // The aggregate suffix is stripped so an aggregate component converts external names
            // the same way as its plain component.
            String baseComponentName = componentName.endsWith("Aggregate") ? componentName.substring(0, componentName.length() - MachAggregateComponentCalculations.AGGREGATE_APPENDED_NAME_LENGTH) : componentName;
            String externalName = instanceConfigure.convertExternalNameToKeyword(baseComponentName, nameSet.getExternalName());
            MachKeyword externalKeyword = factory.getKeyword(externalName);
            // A name found only in the other factory means a channel name set points to a
            // parameter, or the reverse.
            if (externalKeyword == null && otherFactory.getKeyword(externalName) != null) {
                anyError = true;
                mediator.logMsg(Level.SEVERE, MISMATCHED_ITEM_AND_NAME, componentName, nameSet.getInternalName(), nameSet.getExternalName());
                continue;
            }
            if (externalKeyword == null) {
                anyError = true;
                mediator.logMsg(Level.SEVERE, MISSING_EXTERNAL_KEYWORD, componentName, nameSet.getExternalName());
                continue;
            }
            // Find the matching internal keyword
            String internalName = mediator.getInternalNamePrefix() + componentName + mediator.getInternalNameSeparator() + nameSet.getInternalName().replaceAll("\\.", mediator.getInternalNameSeparator());
            MachInternalKeyword internalKeyword = null;
            if (internalKeywords != null) {
                for (MachInternalKeyword mik : internalKeywords) {
                    if (mik.getName().equals(internalName)) {
                        internalKeyword = mik;
                        break;
                    }
                }
            }
            // Create the internal keyword for this name set
            if (internalKeyword == null) {
                // A dotted name that matched no keyword is a port attribute reference. The message
                // tells a missing port apart from a missing attribute on an existing port.
                if (nameSet.getInternalName().indexOf(".") >= 0) {
                    // Port attribute reference
                    String tokens[] = nameSet.getInternalName().split("\\.");
                    if (!(mcc.findPort(tokens[0]) != null)) {
                        mediator.logMsg(Level.SEVERE, MISSING_PORT_REFERENCE, componentName, nameSet.getInternalName(), nameSet.getExternalName());
                        anyError = true;
                    } else {
                        // The port exists but the attribute does not
                        mediator.logMsg(Level.SEVERE, BAD_ATTRIBUTE_REFERENCE, componentName, nameSet.getInternalName(), nameSet.getExternalName());
                        anyError = true;
                    }
                    continue;
                }
                Item item = findItem(items, nameSet.getInternalName(), nameSet.getExternalName(), module, true);
                if (item != null) {
                    // The keyword created here is not put into internalKeywords. The caller adds
                    // it from the map's keys after getInternalMap returns.
                    internalKeyword = mediator.getInternalKeywordFactory().getKeyword(componentName, nameSet.getInternalName(), null, item.getDescription(), getQuantityType(item), MachInternalKeyword.InternalKeywordAccess.PRIVATE);

                    // Add to known calculations
                    if (addCalculation(item, externalCalculations, externalKeyword, mcc)) {
                        anyError = true;
                    }
                     
                } else {
                    anyError = true;
                    continue;
                }
            } else {
                // Add to known calculations
                Item item = findItem(items, nameSet.getInternalName(), nameSet.getExternalName(), module, false);
                if (item != null) {
                    if (addCalculation(item, externalCalculations, externalKeyword, mcc)) {
                        anyError = true;
                    }
                }
            }

            // Only the first external keyword mapped to an internal keyword is kept. Quantity
            // types are compared by reference, so distinct objects count as a disagreement.
            if (internalMap.get(internalKeyword) == null) {
                internalMap.put(internalKeyword, externalKeyword);
                if (internalKeyword.getQuantityType() != externalKeyword.getQuantityType()) {
                    mediator.logMsg(Level.SEVERE, QUANTITY_TYPES_DISAGREE, internalKeyword, externalKeyword);
                    anyError = true;
                }
            }
        }
        return anyError;
    }

    private boolean addCalculation(Item item, MachExternalCalculations externalCalculations, MachKeyword externalKeyword, MachComponentCalculations mcc) {
        // && binds tighter than ||, so the calculation is registered for a non-blank expression,
        // or for calculation flag Y or S.
        if (item.getExpression() != null && !item.getExpression().trim().isEmpty() || item.getCalculationFlag().equals("Y") || item.getCalculationFlag().equals("S")) {
            externalCalculations.addCalculation(externalKeyword, mcc);
        }
        return false;
    }
    
    public MachInstanceConfigure getInstanceConfigure()
    {
        return instanceConfigure;
    }
}
