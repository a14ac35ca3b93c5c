/*
 * Loads a configuration tag, its packages and their modules, then builds a unit under test (UUT)
 * into a list of component calculations wired together through port links. initialize must run
 * first: it sets the mediator, the configuration IO, the port types and the caching flag. setTag
 * fills the module list, which getUut and the by-name setUUT need. Both setUUT variants reset the
 * state, build through the private setUut and then check required inlet ports in
 * postProcessComponentCalculations; addUUT builds a further UUT into the current lists. Each
 * configuration IO call is timed and added to the mediator's extraction time.
 */
package com.britenor.mach.configs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.calcs.MachAggregateComponentCalculations;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortLink;
import com.britenor.mach.calcs.MachPortType;
import com.britenor.mach.calcs.MachUUTComponentCalculations;
import com.britenor.mach.configs.module.Item;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.configs.tag.Tag;
import com.britenor.mach.configs.uut.Aggregate;
import com.britenor.mach.configs.uut.Component;
import com.britenor.mach.configs.uut.Topology;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.configs.uut.UutExpression;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Responsible for gathering up all of the data for a given UUT configuration
 * and then doing the top level configuration.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachConfigurator {
  /**
   * Each constant is a message key; the annotation gives the default bundle text, and its {n}
   * placeholders are filled from the extra arguments passed to logMsg.
   */
  @I18NMessage("Cannot set UUT. No tag specified yet.")
  public static final String NO_TAG = "MachConfigurator.no_tag_yet";
  @I18NMessage("Cannot set UUT. Duplicate from link located: UUT: {0}, Port: {1}, From port: {2}.")
  public static final String DUPLICATE_FROM_LINK = "MachConfigurator.duplicate_link";
  @I18NMessage("No data for tag located: {0}")
  public static final String MISSING_TAG = "MachConfigurator.missing_tag";
  @I18NMessage("Bad UUT name specified: {0}. UUTs are of the form Space.UUT.revision")
  public static final String BAD_UUT = "Mach.setUUT.bad";
  @I18NMessage("No data for uut located: {0}")
  public static final String MISSING_UUT = "MachConfigurator.missing_uut";
  @I18NMessage("Mach.setUUT.uutName is null")
  public static final String NULL_UUT = "Mach.setUUT.null";
  @I18NMessage("Mach.setUUT.findPortType missing port type {0}.{1}")
  public static final String MISSING_PORT = "Mach.setUUT.findPortType";
  @I18NMessage("Bad UUT revision number specified: {0}. Revision number must be a valid integer.")
  public static final String BAD_UUT_REVISION = "Mach.setUUT.revision";
  @I18NMessage("A component, {0}, is not a valid component for this UUT.")
  public static final String NO_MCC = "setUUT.no_mcc";
  @I18NMessage("Wrong direction, In, on from port {0}  for component {1}")
  public static final String BAD_DIRECTIONS = "setUUT.bad_in_directions";
  @I18NMessage("Wrong direction, {0} , on to port {1} for component {2}")
  public static final String BAD_DIRECTION_2 = "setUUT.bad_out_directions";
  @I18NMessage("Incompatible ports: From {0}.{1}  To: {2}.{3}")
  public static final String PORTS_INCOMPATIBLE = "setUUT.port_mismatch";
  @I18NMessage("Invalid external name, {0}, in UUT expression.")
  public static final String BAD_EXPRESSION_EXTERNAL_NAME = "configurator.bad_expression_external_name";
  @I18NMessage("Setting UUT {0}")
  public static final String SET_UUT = "configurator.set_uut";
  @I18NMessage("Inlet port missing required from link, component: {0} + port name: {1}")
  public static final String MISSING_REQUIRED_PORT = "set_uut.missing_port";
  /**
   * When true, findMCC logs only the short message on a miss. configureUutTopology clears it so
   * the full list of components is logged once per topology pass.
   */
  private boolean componentsListed;
  private String uutName = "No UUT specified yet.";
  private List<PortType> portTypes;
  protected MachConfigurationIO configurationIO;
  private MachTriggerHandling triggerHandling;
  private List<MachComponentCalculations> componentCalculations;
  /**
   * Stays null until setTag succeeds; getUut uses null to detect that no tag has been set. The
   * sandbox setUUT swaps it temporarily.
   */
  protected List<Module> modules = null;
  private List<Module> savedModules = null;
  private MachInstanceConfigure instanceConfigure;
  protected MachMediator mediator;
  private MachModuleComponentConfiguration generator;
  private MachExternalCalculations externalCalculations;
  private Tag tag = null;
  private Uut uut = null;
  /**
   * These three caches are keyed by the full space.name.revision string and are filled only when
   * cacheUuts is true.
   */
  private Map<String, List<MachComponentCalculations>> uutComponentCalculations = new HashMap<String, List<MachComponentCalculations>>();
  private Map<String, MachExternalCalculations> uutExternalCalculations = new HashMap<String, MachExternalCalculations>();
  private Map<String, Map<String, MachInternalKeyword>> uutInternalKeywords = new HashMap<String, Map<String, MachInternalKeyword>>();
  private boolean cacheUuts;
  /**
   * When false, both setUUT variants return true at once and keep the current UUT and
   * calculations.
   */
  private boolean resetUuts = true;
  /**
   * Non-null only while the sandbox setUUT is building; it makes findModuleComponents answer from
   * this map instead of the configuration IO.
   */
  private Map<String, List<ModuleComponents>> moduleComponents = null;

  /**
   * Configures the MachConfigurator.
   * This instantiates the instance configure and trigger handling classes, and gets the port types.
   * It also reads whether UUTs are to be cached.
   *
   * @param mediator           - The standard mediator.
   * @param configurationIO - The configuration IO to be used.
   */
  public void initialize(MachMediator mediator, MachConfigurationIO configurationIO) {
    this.mediator = mediator;
    this.configurationIO = configurationIO;
    componentCalculations = new ArrayList<MachComponentCalculations>(0);
    // The property names a class that MachLib builds by name, so the implementation can be swapped
    // through configuration alone.
    instanceConfigure = (MachInstanceConfigure) MachLib.constructObject(mediator.getProperties().getProperty("com.britenor.mach.instance_configuration"));
    instanceConfigure.initialize(mediator);
    triggerHandling = (MachTriggerHandling) MachLib.constructObject(mediator.getProperties().getProperty("com.britenor.mach.trigger_handling"));
    triggerHandling.initialize(mediator);
    // The same timing pattern recurs throughout: nanoTime before and after an IO call, with the
    // difference added to the mediator's running extraction time.
    long start = System.nanoTime();
    portTypes = configurationIO.getPortTypes();
    mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
    // Case is ignored, so "TRUE" and "False" are accepted; any other value, such as "yes", stops
    // initialization with an exception.
    String cacheUutsString = MachLib.getRequiredProperty("com.britenor.mach.cache_uuts", mediator.getProperties());
    if (cacheUutsString.equalsIgnoreCase("true")) {
      cacheUuts = true;
    } else if (cacheUutsString.equalsIgnoreCase("false")) {
      cacheUuts = false;
    } else {
      throw new MachRuntimeException("Property com.britenor.mach.cache_uuts must have the value true/false");
    }
  }

  /**
   * Sets the tag. This will also load in both the modules list as well as
   * the scripts for every module.
   *
   * @param tagName - The name of the tag
   * @return Whether or not the tag was successfully set
   */
  public boolean setTag(String tagName) {
    // The name must have at least two dot-separated parts, space then tag; with fewer, tokens[1]
    // throws. Any parts after the second are ignored.
    String[] tokens = tagName.split("\\.");
    long start = System.nanoTime();
    Tag tag = configurationIO.getTag(tokens[0], tokens[1]);
    mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
    // On a missing tag the earlier tag and modules stay in place, so a failed call does not clear
    // a previous configuration.
    if (tag == null) {
      mediator.logMsg(Level.SEVERE, MISSING_TAG, tagName);
      return false;
    }
    this.tag = tag;
    List<com.britenor.mach.configs.tag.Package> tagPackages = tag.getPackage();
    List<com.britenor.mach.configs.packages.Package> packages = new ArrayList<com.britenor.mach.configs.packages.Package>(tagPackages.size());
    int moduleCount = 0;
    for (com.britenor.mach.configs.tag.Package p : tagPackages) {
      start = System.nanoTime();
      packages.add(configurationIO.getPackage(p.getSpace(), p.getName(), p.getRevision().intValue()));
      mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
      // Counts the modules of every package so the module list below can be sized before it is
      // filled.
      moduleCount += packages.get(packages.size() - 1).getModule().size();
    }
    modules = new ArrayList<Module>(moduleCount);
    for (com.britenor.mach.configs.packages.Package p : packages) {
      for (com.britenor.mach.configs.packages.Module m : p.getModule()) {
        start = System.nanoTime();
        modules.add(configurationIO.getModule(m.getSpace(), m.getName(), m.getRevision().intValue()));
        mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
      }
    }
    String[] moduleNames = new String[modules.size()];
    for (int i = 0; i < modules.size(); i++) {
      moduleNames[i] = modules.get(i).getName();
    }
    // Registers the scripts for every loaded module with the mediator's script service once the
    // full module list is known.
    mediator.getMse().getMs().addScriptsForModules(modules);
    return true;
  }

  /**
   * Gets the specified UUT.
   *
   * @param uutName - The uut name.
   * @return The uut, or null if it isn't available.
   */
  public Uut getUut(String uutName) {
    // Fetches a UUT without making it current; setUUT and the cache-hit path use this lookup.
    if (uutName == null) {
      return null;
    }
    // A null module list means no tag has been set, so no UUT can be resolved.
    if (modules == null) {
      mediator.logMsg(Level.SEVERE, NO_TAG);
      return null;
    }
    String[] tokens = uutName.split("\\.");
    // Needs exactly three non-empty parts. For example "Eng.Base.3" gives space "Eng", name
    // "Base", revision 3, while "Eng.Base" and "Eng..3" are rejected.
    if (tokens.length != 3 || tokens[0].isEmpty() || tokens[1].isEmpty() || tokens[2].isEmpty()) {
      mediator.logMsg(Level.SEVERE, BAD_UUT, uutName);
      return null;
    }
    int revision = -1;
    try {
      // "Eng.Base.x" passes the shape check above but fails here and is logged as a bad revision.
      revision = Integer.parseInt(tokens[2]);
    } catch (NumberFormatException e) {
      mediator.logMsg(Level.SEVERE, BAD_UUT_REVISION, uutName);
      return null;
    }
    long start = System.nanoTime();
    Uut uut = configurationIO.getUut(tokens[0], tokens[1], revision);
    mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
    if (uut == null) {
      mediator.logMsg(Level.SEVERE, MISSING_UUT, uutName);
      return null;
    }
    return uut;
  }

  /**
   * Sets the UUT.
   *
   * @param uutName - The new UUT name. This will be in the form space.name.revision.
   * @return Whether or not it was set correctly. The UUT itself is retrieved by a call to getUut().
   */
  public boolean setUUT(String uutName) {
    // Set to false through toggleUutTriggers(false).
    if (!resetUuts) {
      return true;
    }
    // State is cleared before any lookup, so a failed call leaves no UUT and empty calculation
    // lists rather than the previous ones.
    uut = null;
    componentCalculations = new ArrayList<MachComponentCalculations>();
    externalCalculations = new MachExternalCalculations(mediator);
    // A null name is a valid request to clear the UUT and counts as success.
    if (uutName == null) {
      this.uutName = "no UUT specified";
      mediator.logMsg(Level.INFO, SET_UUT, this.uutName);
      return true;
    }
    boolean result = false;
    boolean error = false;
    // A cache hit reuses the stored lists and restores the internal keyword state, without
    // rebuilding or checking topology. result is set true however the cached build went, and
    // SET_UUT is not logged.
    if (cacheUuts && uutComponentCalculations.containsKey(uutName)) {
      componentCalculations = uutComponentCalculations.get(uutName);
      externalCalculations = uutExternalCalculations.get(uutName);
      mediator.getInternalKeywordFactory().resetKeywords(uutInternalKeywords.get(uutName));
      String[] tokens = uutName.split("\\.");
      // The name was already parsed successfully when it was cached, so it has three parts with an
      // integer revision.
      int revision = Integer.parseInt(tokens[2]);
      long start = System.nanoTime();
      uut = configurationIO.getUut(tokens[0], tokens[1], revision);
      mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
      this.uutName = uutName;
      result = true;
    } else {
      // A fresh build resets the internal keywords and globals first, so keywords from a previous
      // UUT do not carry over.
      mediator.getInternalKeywordFactory().initialize(mediator.getProperties(), mediator);
      mediator.getGlobals().initialize(mediator);
      uut = getUut(uutName);
      if (uut == null) {
        return false;
      }
      this.uutName = uutName;
      mediator.logMsg(Level.INFO, SET_UUT, this.uutName);
      boolean[] errorArray = setUut(uut, cacheUuts);
      result = errorArray[0];
      error = errorArray[1];
    }
    // The required-inlet check runs on both paths, so a cached UUT is checked again after
    // refreshPorts.
    if (postProcessComponentCalculations(result)) {
      error = true;
    }
    // Success needs the topology to be wired (result) and no component, link or required-port
    // error.
    return !error && result;
  }

  /**
   * Set up the UUT expressions
   *
   * @param uut                 - The UUT
   * @param componentList       - The list of component calculations
   * @return Map - map of keywords to expressions
   */
  private Map<MachKeyword, MachAnalysisExpression> configureUutExpressions(Uut uut, List<MachComponentCalculations> componentList) {
    // With no expressions an empty map is returned and no synthetic component is added, so setUut
    // never reaches componentList.get(0) in that case.
    Map<MachKeyword, MachAnalysisExpression> expressions = new HashMap<MachKeyword, MachAnalysisExpression>();
    if (uut.getUutExpression().size() == 0) {
      return expressions;
    }
    Set<MachKeyword> allKeywords = new HashSet<MachKeyword>();
    for (UutExpression uutExpression : uut.getUutExpression()) {
      String externalName = uutExpression.getExternalName();
      // For example "Speed(rpm)" gives base name "Speed" and unit "rpm"; "Speed" alone gives a
      // null unit.
      String[] tokens = parseNameUnits(externalName);
      // Channels are searched before parameters, so a name found in both resolves to the channel.
      MachKeyword baseKeyword = mediator.getDataStore().getChannelFactory().getKeyword(tokens[0]);
      if (baseKeyword == null) {
        baseKeyword = mediator.getDataStore().getParameterFactory().getKeyword(tokens[0]);
      }
      // An unknown external name is logged and skipped; the other expressions are still built.
      if (baseKeyword == null) {
        mediator.logMsg(Level.SEVERE, BAD_EXPRESSION_EXTERNAL_NAME, externalName);
        continue;
      }
      allKeywords.add(baseKeyword);
      MachAnalysisExpression mae = new MachAnalysisExpression();
      expressions.put(baseKeyword, mae);
      String quantityType = null;
      // With an explicit unit the quantity type stays null, so findUnit looks the unit up by its
      // external name. Without one, the keyword's own quantity type is used, giving its coherent
      // unit.
      String unitString = tokens.length > 1 ? tokens[1] : null;
      if (unitString == null) {
        quantityType = baseKeyword.getQuantityType().getName();
      }
      mae.setExpression(uutExpression.getExpression(), findUnit(quantityType, unitString, "External"), baseKeyword.getName(), mediator, (String) null);
      // Naming errors only print the keyword name to standard output; the expression stays in the
      // map.
      boolean errors = mediator.setExpressionNames(mae, true);
      if (errors) {
        System.out.println(baseKeyword.getName());
      }
    }
    // A single synthetic component, named "UUTExpressions", holds every UUT expression so that it
    // can take part like any other component.
    MachComponentCalculations calculations = new MachUUTComponentCalculations();
    calculations.initialize(mediator);
    calculations.setExpressions(expressions);
    calculations.setComponentName("UUTExpressions");
    calculations.setModule("UutExpressions");
    Map<MachInternalKeyword, MachKeyword> internalMappings = new HashMap<MachInternalKeyword, MachKeyword>();
    Map<MachKeyword, MachInternalKeyword> externalMappings = new HashMap<MachKeyword, MachInternalKeyword>();
    // Each keyword gets a private internal keyword under that component, mapped in both
    // directions.
    for (MachKeyword mk : allKeywords) {
      MachInternalKeyword mik = mediator.getInternalKeywordFactory().getKeyword("UUTExpressions", mk.getName(), null,
              "UUT calculation for " + mk.getName(), mk.getQuantityType(),
              MachInternalKeyword.InternalKeywordAccess.PRIVATE);
      internalMappings.put(mik, mk);
      externalMappings.put(mk, mik);
    }
    calculations.setInternalMappings(internalMappings);
    calculations.setExternalMappings(externalMappings);
    // Inserted at index 0 so that setUut can find this component with get(0) right after this
    // call.
    componentList.add(0, calculations);
    return expressions;
  }

  /**
   * Find the named module.
   *
   * @param space - Name of the space
   * @param name  - Name of the module
   * @return Module or null
   */
  public Module findModule(String space, String name) {
    // Null arguments return null. Otherwise modules must already be set, and the first module
    // matching both space and name wins.
    if (space == null || name == null) {
      return null;
    }
    for (Module m : modules) {
      if (m.getSpace().equals(space) && m.getName().equals(name)) {
        return m;
      }
    }
    return null;
  }

  /**
   * Find the global quantity types and units
   *
   * @return ModuleComponents
   */
  public ModuleComponents findGlobalQuantityTypeUnits() {
    // Looks for module Mach.global_quantity_types, then its component
    // "global_quantity_type_units". It throws instead of returning null, since units cannot be set
    // up without them.
    Module module = null;
    for (Module m : modules) {
      if (m.getSpace().equals("Mach") && m.getName().equals("global_quantity_types")) {
        module = m;
        break;
      }
    }
    if (module == null) {
      throw new MachRuntimeException("Unable to locate the Mach global module.");
    }
    long start = System.nanoTime();
    // Calls the configuration IO directly, so the sandbox module component map is not consulted
    // here.
    ModuleComponents mc = configurationIO.findModuleComponents("global_quantity_type_units", module);
    mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
    if (mc == null) {
      throw new MachRuntimeException("Unable to locate the Mach global module components.");
    }
    return mc;
  }

  /**
   * @param componentName - Name of the component
   * @return MachComponentCalculations or null
   */
  public MachComponentCalculations findMCC(String componentName) {
    // Linear search; the first component with that name wins.
    for (MachComponentCalculations mcc : componentCalculations) {
      if (mcc.getComponentName().equals(componentName)) {
        return mcc;
      }
    }
    // After the first miss in a topology pass, later misses log only the short message, so the
    // long list is not repeated for every bad link.
    if (componentsListed) {
      mediator.logMsg(Level.SEVERE, NO_MCC, componentName);
      return null;
    }
    // For components "b" and "a" the log holds "Available components:" followed by "   a" and "
    // b", each on its own line.
    componentsListed = true;
    List<String> names = new ArrayList<String>(componentCalculations.size());
    for (MachComponentCalculations mcc : componentCalculations) {
      names.add(mcc.getComponentName());
    }
    Collections.sort(names);
    StringBuilder sb = new StringBuilder();
    sb.append("\nAvailable components:\n");
    for (String s : names) {
      sb.append("   ").append(s).append("\n");
    }
    mediator.log(Level.SEVERE, MachLib.getMsg(NO_MCC, componentName) + sb.toString());
    return null;
  }

  /**
   * Returns true only if every topology entry was linked without error.
   */
  private boolean configureUutTopology(Uut uut) {
    boolean anyError = false;
    componentsListed = false;
    // On an error the loop moves on to the next entry instead of stopping, so every bad link in
    // the UUT is logged in one pass.
    for (Topology t : uut.getTopology()) {
      MachComponentCalculations fromComponent = findMCC(t.getFromComponent());
      MachComponentCalculations toComponent = findMCC(t.getToComponent());
      if (fromComponent == null || toComponent == null) {
        anyError = true;
        continue;
      }
      MachPort fromPort = fromComponent.findPort(t.getFromPortName());
      MachPort toPort = toComponent.findPort(t.getToPortName());
      // Links between states are not handled here; the assertion is checked only when assertions
      // are enabled.
      assert t.getFromStateName() == null && t.getToStateName() == null;
      if (fromPort == null || toPort == null) {
        anyError = true;
        continue;
      }
      boolean error = false;
      // A link must run from a port that is not an inlet into a port that is an inlet; both
      // directions are checked before skipping, so both faults get logged.
      if (fromPort.isInPort()) {
        mediator.logMsg(Level.SEVERE, BAD_DIRECTIONS, fromPort.getName(), fromComponent.getComponentName());
        error = true;
      }
      if (!toPort.isInPort()) {
        mediator.logMsg(Level.SEVERE, BAD_DIRECTION_2, toPort.getDirection(), toPort.getName(),
                toComponent.getComponentName());
        error = true;
      }
      if (error) {
        anyError = true;
        continue;
      }
      MachPortType fromPortType = fromPort.getPortType();
      MachPortType toPortType = toPort.getPortType();
      // Ports are rejected only when both name and category differ. For example two port types
      // with different names but the same category may be linked.
      if (!fromPortType.getName().equals(toPortType.getName()) &&
              !fromPortType.getCategory().equals(toPortType.getCategory())) {
        mediator.logMsg(Level.SEVERE, PORTS_INCOMPATIBLE, fromComponent.getComponentName(),
                fromPort.getName(), toComponent.getComponentName(), toPort.getName());
        anyError = true;
        continue;
      }
      // setLinks returns true when the target inlet already had a source.
      if (setLinks(toPort, fromPort)) {
        anyError = true;
      }
    }
    return !anyError;
  }

  /**
   * Set the from and to links on the ports from the topology
   *
   * @param toPort   - To port.
   * @param fromPort - From port.
   * @return true if the to port already had a from link.
   */
  public boolean setLinks(MachPort toPort, MachPort fromPort) {
    // The fan-out side is recorded first: a source port may feed any number of targets, so links
    // are appended to its list.
    MachPortLink link = new MachPortLink();
    // The link points at the other end of the connection, its owning component and port; the third
    // argument is left null.
    link.populate(toPort.getMcc(), toPort, null);
    if (fromPort.getToLinks() == null) {
      fromPort.setToLinks(new ArrayList<MachPortLink>());
      fromPort.getToLinks().add(link);
    } else {
      fromPort.getToLinks().add(link);
    }
    link = new MachPortLink();
    link.populate(fromPort.getMcc(), fromPort, null);
    // A target inlet accepts only one source. On a duplicate the link appended to fromPort above
    // stays in place, and the first source is kept.
    if (toPort.getFromLink() != null) {
      mediator.logMsg(Level.SEVERE, DUPLICATE_FROM_LINK, uutName, toPort.getPortName(),
              toPort.getFromLink().getTargetPort().getPortName());
      return true;
    }
    toPort.setFromLink(link);
    return false;
  }

  /**
   * Finds the specified port type
   *
   * @param space    - Space for the port type
   * @param portType - Name of the port type
   * @return The specified port type, or null if it can't be found
   */
  public PortType findPortType(String space, String portType) {
    // The first port type matching both space and name wins; a miss logs every available
    // space.name.
    for (PortType pt : portTypes) {
      if (pt.getSpace().equals(space) && pt.getName().equals(portType)) {
        return pt;
      }
    }
    StringBuilder sb = new StringBuilder();
    sb.append("\nAvailable port types:\n");
    for (PortType pt : portTypes) {
      sb.append("   ").append(pt.getSpace()).append(".").append(pt.getName());
    }
    mediator.logMsg(Level.SEVERE, MISSING_PORT, space, portType + sb.toString());
    return null;
  }

  /**
   * Get the quantity type for the item
   *
   * @param item - The item that has the underlying name.
   * @return The quantity type, or null if it isn't specified.
   */
  protected MachQuantityType getQuantityType(Item item) {
    // An explicit quantity type takes precedence over the unit; both are resolved through the
    // internal-name lookup. Null if neither is set.
    if (item.getQuantityType() != null) {
      return mediator.getDataStore().getUnitsFactory().getQuantityTypeForInternal(item.getQuantityType());
    } else if (item.getUnit() != null) {
      return mediator.getDataStore().getUnitsFactory().getQuantityTypeForInternal(item.getUnit());
    }
    return null;
  }

  /**
   * Find the units for the quantity type
   *
   * @param quantityType - Quantity type internal name
   * @param unit         - Unit to be found
   * @param type         - We can either have internal or external units.
   * @return The units.
   */
  protected MachUnit findUnit(String quantityType, String unit, String type) {
    // "Internal" uses the internal-name lookups; any other value, such as "External" from
    // configureUutExpressions, uses the external ones. A non-empty quantity type wins and yields
    // its coherent unit; otherwise the unit is looked up by name.
    if (type.equals("Internal")) {
      return quantityType != null && !quantityType.isEmpty() ?
              mediator.getDataStore().getUnitsFactory().getQuantityTypeForInternal(quantityType).getCoherentUnit() :
              mediator.getDataStore().getUnitsFactory().getUnitForInternal(unit);
    } else {
      return quantityType != null && !quantityType.isEmpty() ?
              mediator.getDataStore().getUnitsFactory().getQuantityType(quantityType).getCoherentUnit() :
              mediator.getDataStore().getUnitsFactory().getUnit(unit);
    }
  }

  /**
   * Search for a keyword
   *
   * @param externalName - The name of the keyword
   * @return MachKeyword
   */
  public MachKeyword findKeyword(String externalName) {
    // Searched in order channel, parameter, internal; the first non-null match wins.
    MachKeyword baseKeyword = mediator.getChannelFactory().getKeyword(externalName);
    if (baseKeyword != null) {
      return baseKeyword;
    }
    baseKeyword = mediator.getParameterFactory().getKeyword(externalName);
    if (baseKeyword != null) {
      return baseKeyword;
    }
    return mediator.getInternalKeywordFactory().getKeyword(externalName);
  }

  /**
   * Takes a name in the format of xxx(uuu) and splits it into its two parts.
   *
   * @param nameUnit - Composite name unit string.
   * @return the two parts of the name.
   */
  public static String[] parseNameUnits(String nameUnit) {
    // Only the first '(' counts, and the last character is always dropped as the closing bracket.
    // "Torque(N.m)" gives "Torque" and "N.m"; "a(b" gives "a" and an empty unit.
    String[] tokens = new String[2];
    int position = nameUnit.indexOf("(");
    if (position >= 0) {
      tokens[0] = nameUnit.substring(0, position);
      tokens[1] = nameUnit.substring(position + 1, nameUnit.length() - 1);
    } else {
      tokens[0] = nameUnit;
      tokens[1] = null;
    }
    return tokens;
  }

  /**
   * Gets a full list of UUT names from the current tag.
   *
   * @return A list of UUT names.
   */
  public List<String> getUUTNames() {
    // Needs a tag set by setTag; each name has the space.name.revision form that getUut parses.
    List<String> list = new ArrayList<String>();
    for (com.britenor.mach.configs.tag.Uut uut : tag.getUut()) {
      list.add(uut.getSpace() + "." + uut.getName() + "." + uut.getRevision());
    }
    return list;
  }

  /**
   * Get the list of Mach released UUTs.
   *
   * @return List of UUT name (space.uut.rev).
   */
  public List<String> getMachReleasedLatestUUTs() {
    return configurationIO.getMachLatestReleasedUUTs();
  }

  /**
   * Builds a UUT held in a sandbox object instead of loading it by name. Its result is never
   * cached, and the cache lookup is skipped.
   */
  public boolean setUUT(MachUUT sandboxUUT) {
    if (!resetUuts) {
      return true;
    }
    uut = null;
    componentCalculations = new ArrayList<MachComponentCalculations>();
    externalCalculations = new MachExternalCalculations(mediator);
    if (sandboxUUT == null) {
      uutName = "no UUT specified";
      mediator.logMsg(Level.INFO, SET_UUT, uutName);
      return true;
    }
    mediator.getInternalKeywordFactory().initialize(mediator.getProperties(), mediator);
    mediator.getGlobals().initialize(mediator);
    MachSandboxUutToUut converter = new MachSandboxUutToUut(sandboxUUT);
    uut = converter.getUut();
    // The sandbox's own modules replace the tag's modules for the duration of the build, so module
    // lookups made during generation see them.
    savedModules = modules;
    modules = converter.getAllModules();
    moduleComponents = new HashMap<String, List<ModuleComponents>>();
    // Filling this map switches findModuleComponents over to the sandbox components until it is
    // cleared again below.
    converter.populateModuleComponents(moduleComponents, mediator);
    // When conversion fails, the tag's modules are restored and false is returned.
    if (uut == null) {
      modules = savedModules;
      return false;
    }
    uutName = sandboxUUT.getSpace() + "." + sandboxUUT.getName() + "." + sandboxUUT.getRevision();
    mediator.logMsg(Level.INFO, SET_UUT, uutName);
    // The second argument is false, so setUut does not store the sandbox build in the cache.
    boolean[] errorArray = setUut(uut, false);
    boolean result = errorArray[0];
    boolean error = errorArray[1];
    if (postProcessComponentCalculations(result)) {
      error = true;
    }
    // Restores the tag-based lookups after the build, so later setUUT calls by name see the tag's
    // modules again.
    moduleComponents = null;
    modules = savedModules;
    return !error && result;
  }

  /**
   * Adds the components, aggregates, expressions and topology of a further UUT (e.g. an
   * aftertreatment) to the UUT currently set.
   *
   * @param addedUut - The UUT to add.
   * @return Whether or not it was added correctly.
   */
  public boolean addUUT(Uut addedUut) {
    // The list and the external calculations may be cached ones of the current UUT, which must not grow.
    componentCalculations = new ArrayList<MachComponentCalculations>(componentCalculations);
    // Each list is copied so that registering the added UUT's calculations leaves the lists of the
    // base UUT untouched.
    MachExternalCalculations baseCalculations = externalCalculations;
    externalCalculations = new MachExternalCalculations(mediator);
    for (Map.Entry<MachKeyword, List<MachComponentCalculations>> e : baseCalculations.getExternalCalculations().entrySet()) {
      externalCalculations.getExternalCalculations().put(e.getKey(), new ArrayList<MachComponentCalculations>(e.getValue()));
    }
    // The added UUT is built into the current lists without caching, and uutName keeps the base
    // UUT's name. If the added UUT has expressions, its expression component goes to index 0.
    boolean[] errorArray = setUut(addedUut, false);
    // Required inlets are checked across the base and added components together, so a link from
    // the added UUT can satisfy a base inlet.
    boolean error = postProcessComponentCalculations(errorArray[0]) || errorArray[1];
    return !error && errorArray[0];
  }

  /**
   * Returns true on error, the opposite sense to setUut's result flag; nothing is checked when the
   * build result is false.
   */
  private boolean postProcessComponentCalculations(boolean result) {
    boolean error = false;

    if (result) {
      for (MachComponentCalculations mcc : componentCalculations) {
        // Ports are refreshed before the check so that the links set by the topology pass are
        // seen.
        mcc.refreshPorts();
        if (mcc.getPorts() != null) {
          for (MachPort mp : mcc.getPorts()) {
            // A port with direction "InR" must have a source link; every such port without one is
            // logged and counted as an error.
            if (mp.getDirection().equals("InR") && mp.getFromLink() == null) {
              mediator.logMsg(Level.SEVERE, MISSING_REQUIRED_PORT, mcc.getComponentName(),
                      mp.getPortName());
              error = true;
            }
          }
        }

      }
    }
    return error;
  }

  /**
   * Returns two flags: [0] is true when the topology was wired correctly, and [1] is true when any
   * component failed to generate.
   */
  private boolean[] setUut(Uut uut, boolean cacheUut) {
    boolean result = false;
    boolean error = false;

    List<ModuleComponents> uutModuleComponents = new ArrayList<ModuleComponents>(uut.getComponent().size());
    // A new generator is made for each build and kept for getGenerator; uutModuleComponents is
    // shared by the generator and the aggregates through the whole build.
    generator = new MachModuleComponentConfiguration();
    generator.initialize(mediator, instanceConfigure, this);
    for (Component c : uut.getComponent()) {
      String moduleName = c.getModuleName();
      MachComponentCalculations mcc = generator.generateComponentCalculations(c.getComponentName(), moduleName,
              uutModuleComponents, externalCalculations);
      // A component that cannot be generated is left out of the list, so later topology links to
      // it fail in findMCC.
      if (mcc == null) {
        error = true;
      } else {
        componentCalculations.add(mcc);
      }
    }

    List<Aggregate> aggregates = uut.getAggregate();

    // Aggregates are built after all plain components, since they are handed the component list.
    for (Aggregate a : aggregates) {
      MachAggregateComponentCalculations macc = new MachAggregateComponentCalculations();
      // An aggregate is added only when build succeeds.
      if (macc.build(a, mediator, instanceConfigure, modules, uutModuleComponents, componentCalculations, this)) {
        componentCalculations.add(macc);
      }
    }

    Map<MachKeyword, MachAnalysisExpression> expressions = configureUutExpressions(uut, componentCalculations);
    // Add the calculations to the external calc for UUT expressions, use the UUT MCC.
    for (MachKeyword mk : expressions.keySet()) {
      // Each expression keyword is registered against the synthetic UUTExpressions component that
      // configureUutExpressions placed at index 0.
      externalCalculations.addCalculation(mk, componentCalculations.get(0));
    }
    // Topology runs last so that links may refer to any component or aggregate built above.
    result = configureUutTopology(uut);
    // The build is cached even when it had errors, under the uutName set before this call.
    if (cacheUut) {
      uutComponentCalculations.put(uutName, componentCalculations);
      uutExternalCalculations.put(uutName, externalCalculations);
      uutInternalKeywords.put(uutName, mediator.getInternalKeywordFactory().getKeywords());
    }

    return new boolean[]{result, error};
  }

  /**
   * Find the module components for the component within the module
   *
   * @param componentName - Component name
   * @param module        - The module.
   * @return ModuleComponents or null.
   */
  public ModuleComponents findModuleComponents(String componentName, Module module) {
    // In sandbox mode, lookup is by module name alone (not space); a missing module or component
    // gives null without a call to the configuration IO.
    if (moduleComponents != null) {
      List<ModuleComponents> list = moduleComponents.get(module.getName());
      if (list != null) {
        for (ModuleComponents m : list) {
          if (m.getName().equals(componentName)) {
            return m;
          }
        }
      }
      return null;
    } else {
      long start = System.nanoTime();
      ModuleComponents mc = configurationIO.findModuleComponents(componentName, module);
      mediator.setExtractionTime(mediator.getExtractionTime() + System.nanoTime() - start);
      return mc;
    }
  }

  /**
   * This turns off/on the UUT triggers.
   *
   * @param b - Whether or not to turn them on.
   */
  public void toggleUutTriggers(boolean b) {
    // Passing false freezes the current UUT: both setUUT variants then return true without doing
    // anything.
    resetUuts = b;
  }

  /**
   * Gets the UUT name.
   */
  public String getUutName() {
    return uutName;
  }

  public List<PortType> getPortTypes() {
    return portTypes;
  }

  public MachConfigurationIO getConfigurationIO() {
    return configurationIO;
  }

  public MachTriggerHandling getTriggerHandling() {
    return triggerHandling;
  }

  /**
   * Returns the live list, so changes made by callers affect later lookups in findMCC.
   */
  public List<MachComponentCalculations> getComponentCalculations() {
    return componentCalculations;
  }

  public List<Module> getModules() {
    return modules;
  }

  public MachInstanceConfigure getInstanceConfigure() {
    return instanceConfigure;
  }

  /**
   * Null until the first setUut build.
   */
  public MachModuleComponentConfiguration getGenerator() {
    return generator;
  }

  /**
   * Null until a setUUT call, since initialize does not create it.
   */
  public MachExternalCalculations getExternalCalculations() {
    return externalCalculations;
  }

  public Tag getTag() {
    return tag;
  }

  /**
   * Returns the current UUT; unlike getUut(String), it does no lookup.
   */
  public Uut getUut() {
    return uut;
  }
}
