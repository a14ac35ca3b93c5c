/*
 * Builds HTML fragments that trace a port attribute back through linked upstream components to the
 * keyword that supplies it. processPort looks up what the attribute depends on in a table chosen
 * by port type. findKeyword then either returns a mapped keyword or moves to the upstream port and
 * calls processPort again, so the two methods recurse up the network. handleJoiner spreads this
 * over each linked input of a gas joiner. Along the way, the anchors, keywords and output mapping
 * ports that are used are added to collections on the owning MachCalcDoc.
 */
package com.britenor.mach.impl.doc_map;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachGasJoinerMixerCompCalc;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortLink;
import com.britenor.mach.calcs.MachSplitterCompCalc;
import com.britenor.mach.calcs.MachVariableSplitterCompCalc;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachCalcDocPorts
{
  /**
   * Message key that processPort resolves through MachLib.getMsg when an attribute has no source
   * to trace.
   */
  @I18NMessage("no_value")
  public final static String NO_VALUE = "MachCalcDoc.noValue";
  
  /**
   * Message key for the label of the gas joiner anchor written by handleJoiner.
   */
  @I18NMessage("gas_joiner")
  public final static String GAS_JOINER = "MachCalcDoc.gasJoiner";
  
  //--------------------------------------------------------------------------------
  // CLASS MEMBERS
  //--------------------------------------------------------------------------------
  private static final String[][] GAS_PORT_TYPE = new String[][]{
    {"H", "T"},
    {"R", "T"},
    {"Cp", "T"},
    {"Gamma", "T"},
    {"Rho", "Pabs"},
    {"Rho", "T"},
    {"stoichmetricRatio", "T"},
    {"stoichmetricRatio", "Pgage"},
    {"stoichmetricRatio", "MF"},
    {"fuel_average_composition_C", "Composition"},
    {"fuel_average_composition_H", "Composition"},
    {"fuel_average_composition_N", "Composition"},
    {"fuel_average_composition_O", "Composition"},
    {"mole_ar", "Composition"},
    {"mole_c2h6", "Composition"},
    {"mole_c3h8", "Composition"},
    {"mole_c6h14", "Composition"},
    {"mole_c7h16", "Composition"},
    {"mole_c8h18", "Composition"},
    {"mole_c9h20", "Composition"},
    {"mole_ch4", "Composition"},
    {"mole_co", "Composition"},
    {"mole_co2", "Composition"},
    {"mole_h2", "Composition"},
    {"mole_h2o", "Composition"},
    {"mole_h2s", "Composition"},
    {"mole_hplus", "Composition"},
    {"mole_ic4h10", "Composition"},
    {"mole_ic5h12", "Composition"},
    {"mole_n2", "Composition"},
    {"mole_natom", "Composition"},
    {"mole_nc4h10", "Composition"},
    {"mole_nc5h12", "Composition"},
    {"mole_nc6h14", "Composition"},
    {"mole_no", "Composition"},
    {"mole_o", "Composition"},
    {"mole_o2", "Composition"},
    {"mole_ohmin", "Composition"},
    {"Composition", "T"},
    {"Composition", "fuelType"},
    {"Composition", "fuelDefinition"},
    {"MF", "##gas_properties##"},
    {"VF", "##gas_properties##"},
    {"T", "##gas_properties##"},
    {"Pgage", "##gas_properties##"},
    {"Pabs", "##gas_properties##"},
    {"Hum", "##gas_properties##"},
    {"Composition", "##gas_properties##"},
    {"phi", "##gas_properties##"},
    {"MW", "##gas_properties##"},
    {"lowerHeatingValue", "##gas_properties##"}
  };

  /**
   * As in every table here, each row is {attribute, dependency}. findDependencies collects every
   * row for one attribute, so an attribute can have several upstream dependencies; in the gas
   * table, stoichmetricRatio yields T, Pgage and MF. A ##...## dependency marks a state attribute,
   * which links to the port type's properties section instead of being traced.
   */
  private static final String[][] REFRIGERANT_PORT_TYPE = new String[][]{
    {"H", "T"},
    {"HBySP", "T"},
    {"MF", "##refrigerant_properties##"},
    {"Pabs", "##refrigerant_properties##"},
    {"Pgage", "##refrigerant_properties##"},
    {"Psat", "##refrigerant_properties##"},
    {"Rho", "##refrigerant_properties##"},
    {"T", "##refrigerant_properties##"},
    {"Tsat", "##refrigerant_properties##"},
    {"VF", "##refrigerant_properties##"},
  };
  
  private static final String[][] OIL_PORT_TYPE = new String[][]{
    {"H", "T"},
    {"MF", "##oil_mass_flow##"},
    {"VF", "##oil_mass_flow##"},
    {"T", "##oil_mass_flow##"},
    {"oil_code", "##oil_mass_flow##"},
    {"api", "##oil_mass_flow##"},
    {"Pgage", "##oil_mass_flow##"}
  };
  
  /**
   * Used for type name Coolant; only H traces upstream, to T.
   */
  private static final String[][] COOLANT_PORT_TYPE = new String[][]{
    {"H", "T"},
    {"T", "##coolant_properties##"},
    {"MF", "##coolant_properties##"},
    {"coolant_code", "##coolant_properties##"},
    {"coolant_volume_ratio", "##coolant_properties##"},
    {"coolant_mass_ratio", "##coolant_properties##"},
    {"Pgage", "##coolant_properties##"}
  };
  
  /**
   * Used only when the type name is Air and the category is not Gas, because
   * findDependencies(MachPort) tests the Gas category first; H here needs both T and Hum.
   */
  private static final String[][] AIR_PORT_TYPE = new String[][]{
    {"H", "T"},
    {"H", "Hum"},
    {"T", "##coolant_properties##"},
    {"MF", "##coolant_properties##"},
    {"VF", "##coolant_properties##"},
    {"Pgage", "##coolant_properties##"},
    {"Pabs", "##coolant_properties##"},
    {"Hum", "##coolant_properties##"},
  };

  /**
   * Used for type name LiquidFuel; H, Rho, R and stoichmetricRatio trace upstream, and every other
   * attribute is a state attribute.
   */
  private static final String[][] LIQUID_FUEL_PORT_TYPE = new String[][]{
    {"H", "T"},
    {"Rho", "T"},
    {"R", "T"},
    {"stoichmetricRatio", "T"},
    {"stoichmetricRatio", "MF"},
    {"fuel_average_composition_C", "##liquid_fuel_properties##"},
    {"fuel_average_composition_H", "##liquid_fuel_properties##"},
    {"fuel_average_composition_N", "##liquid_fuel_properties##"},
    {"fuel_average_composition_O", "##liquid_fuel_properties##"},
    {"fuel_hc_ratio", "##liquid_fuel_properties##"},
    {"liquid_fuel_code", "##liquid_fuel_properties##"},
    {"MF", "##liquid_fuel_properties##"},
    {"VF", "##liquid_fuel_properties##"},
    {"T", "##liquid_fuel_properties##"},
    {"fuelType", "##liquid_fuel_properties##"},
    {"lowerHeatingValue", "##liquid_fuel_properties##"},
    {"Pgage", "##liquid_fuel_properties##"},
    {"Pabs", "##liquid_fuel_properties##"},
    {"MW", "##liquid_fuel_properties##"},
    {"KVisc", "##liquid_fuel_properties##"},
    {"api", "##liquid_fuel_properties##"}
  };
  
  //--------------------------------------------------------------------------------
  // DATA MEMBERS
  //--------------------------------------------------------------------------------
  private MachCalcDoc mainProgram;
 
  /**
   * Supplies the name separator and the configurator that turns port types into component
   * keywords.
   */
  private MachMediator mediator;
  
  private final String SEPARATOR;
  
  //--------------------------------------------------------------------------------
  //  CONSTRUCTOR METHODS
  //--------------------------------------------------------------------------------
  MachCalcDocPorts(MachCalcDoc mainProgram, MachMediator mediator)
  {
    // The owner whose genericLinksNeeded, mappingPorts and mappingKeywords collections this class
    // adds to.
    this.mainProgram = mainProgram;
    this.mediator = mediator;
    // Read once here and then used both to split incoming names and to build upstream names, so
    // the two stay consistent; String.split treats it as a regular expression.
    this.SEPARATOR = mediator.getInternalNameSeparator();
  }
  
  //--------------------------------------------------------------------------------
  //  PUBLIC METHODS
  //--------------------------------------------------------------------------------
  String processPort(MachComponentCalculations mcc, String name)
  {
    // Look for dependencies
    String[] names = name.split(SEPARATOR);
    // A three-part name is reduced to its last two parts so that names[0] is the port and names[1]
    // the attribute, as every helper expects; {x, p, T} becomes {p, T}.
    if (names.length == 3)
    {
      String[] newNames = new String[2];
      newNames[0] = names[1];
      newNames[1] = names[2];
      names = newNames;
    }
    List<String> dependencies = findDependencies(mcc, names);
    // Null means an unlinked input port or an inconsistent or incomplete dependency table, so
    // there is nothing to trace.
    if (dependencies == null)
      return MachLib.getMsg(NO_VALUE);
    
    // Handling state attributes.  No way to trace back because these
    // are at dead ends (i.e. no other component uses these.)  Show
    // linkage to first occurance of this state attribute somewhere
    // downstream which defines it.
    if (dependencies.get(0).startsWith("##"))
    {
      // Look up the keyword first; if none can be found, link to the
      // generic port type properties instead.
      String result = findKeyword(mcc, names);
      // A keyword found upstream or mapped on this port is used directly, instead of the generic
      // properties link.
      if (result != null)
        return result;

      // Fallback: an anchor to the port type's properties section, labelled with the qualified
      // port type and the attribute, such as Q_MF for a qualified type Q.
      MachPort mp = mcc.findPort(names[0]);
      String portType = mp.getPortType().getName();
      mainProgram.genericLinksNeeded.add(portType+"_properties");
      StringBuilder sb = new StringBuilder();
      sb.append("<a href='#").append(portType).append("_properties").append("'>").append(createQualifiedPortType(mcc, mp)).append("_").append(names[1]).append("</a>");

      return sb.toString();
    }
    
    // Handle types that are port specific.         
    MachPort mp = mcc.findPort(names[0]);
    // Reached only when the first dependency is an ordinary attribute, so the label is followed by
    // the traced source of each dependency in parentheses.
    String portType = mp.getPortType().getName();
    mainProgram.genericLinksNeeded.add(portType+"_properties");
    StringBuilder sb = new StringBuilder();
    sb.append("<a href='#").append(portType).append("_properties").append("'>").append(createQualifiedPortType(mcc, mp)).append("_").append(names[1]).append("</a>");
    if ((dependencies.size() == 1) && dependencies.get(0).startsWith("##"))
      return sb.toString();

    // For all other types, determine upstream values
    sb.append("(");
    boolean firstTime = true;
    for (String dependency : dependencies)
    {
      if (firstTime)
        firstTime = false;
      else
        sb.append(", ");
      // Each dependency is traced on the same port; Rho on a gas port becomes label(source of
      // Pabs, source of T).
      String[] newNames = new String[2];
      newNames[0] = names[0];
      newNames[1] = dependency;
      sb.append(findKeyword(mcc, newNames));
    }
    sb.append(")");

    return sb.toString();
  }
  //--------------------------------------------------------------------------------
  //  PRIVATE METHODS
  //--------------------------------------------------------------------------------
  String createQualifiedPortType(MachComponentCalculations mcc, MachPort mp)
  {
    // Converts the port's type name to its non-global form, then to the keyword the configurator
    // uses for this component.
    String portType = mp.getPortType().getPortType().getName();
    String genericPortType = mediator.getConfigurator().getInstanceConfigure().createNonGlobalName(portType);
    String result = mediator.getConfigurator().getInstanceConfigure().convertExternalNameToKeyword(mcc.getComponentName(), genericPortType);
    
    // Accumulate the items that should be viewed as output.
    if (mp.getDirection().equals("Out"))
    {
      // Check to see if it is an outside (mapping) port
      boolean add = true;
      // An output port is recorded as a mapping port only if the component that owns it has no
      // input port at all; one input port is enough to clear the flag.
      for (MachPort mp2 : mp.getMcc().getPorts())
      {
        if (mp2.isInPort())
        {
          add = false;
          break;
        }
      }
      if (add)
        mainProgram.mappingPorts.add(result);
      return result;
    }
    else
    {
      return result;
    }
  }
  
  /**
   * Returns the keyword mapped for this port attribute, or else the traced upstream description,
   * or null when nothing is linked upstream.
   */
  private String findKeyword(MachComponentCalculations mcc, String[] names)
  {
    MachPort mp = mcc.findPort(names[0]);
    // The attribute is first resolved to the port type's internal keyword, then looked up in this
    // component's internal mappings.
    MachInternalKeyword mik = mp.getPortType().checkForInternalKeyword(names[1]);
    MachKeyword k = mcc.getInternalMappings().get(mik);
    if (k != null)
    {
      mainProgram.mappingKeywords.add(k.getName());
      // Called only so that the port is recorded as a mapping port when it qualifies; the returned
      // name is not used.
      createQualifiedPortType(mcc, mp);
      return k.getName();
    }

    // Get the port which is supplying the incoming gas stream.  If there is no
    // link to it, then no upstream calculation can be made.
    MachPort localMp = findUpstreamPort(mcc, mp, names);
    // Without an upstream port there is nothing to recurse into.
    if (localMp == null)
      return null;

    // If the port is on a gas joiner, then the displayed values must be
    // handled special.
    if (localMp.getMcc() instanceof MachGasJoinerMixerCompCalc)
      return handleJoiner(localMp.getMcc(), names);

    // If the current component is a splitter, then append the data
    // name with an additional appendix.  However, we do not want to do this if the
    // current port is an INPUT port, only OUTPUT.  Collect that count here.
    String splitterAppend = null;
    // On a splitter output, the number of output ports with at least one outgoing link becomes the
    // divisor in the label; three outputs with two linked give splitter(...)/2.
    if (mp.getDirection().equals("Out") && (mcc instanceof MachSplitterCompCalc || mcc instanceof MachVariableSplitterCompCalc))
    {
      int count = 0;
      for (MachPort local : mcc.getPorts())
      {
        if (local.getDirection().equals("Out"))
        {
          if ((local.getToLinks() != null) && (local.getToLinks().size() > 0))
            count++;
        }
      }
      splitterAppend = Integer.toString(count);
    }

    // For all other types, determine upstream values
    MachComponentCalculations localMcc = localMp.getMcc();
    // The upstream port name and the same attribute form a two-part name, so processPort continues
    // the trace on the upstream component. This mutual recursion stops when a keyword is mapped,
    // findUpstreamPort returns null, or findDependencies returns null.
    String newName = localMp.getName()+SEPARATOR+names[1];
    if (splitterAppend != null)
    {
      mainProgram.genericLinksNeeded.add("splitter");
      StringBuilder sb = new StringBuilder();
      sb.append("<a href='#splitter'>splitter(").append(processPort(localMcc, newName)).append(")/").append(splitterAppend).append("</a>");
      return sb.toString();
    }
    else
    {
      return processPort(localMcc, newName);
    }
  }

  /**
   * Produces gas_joiner(a, b, ...) with one entry per joiner input that has a from-link.
   */
  private String handleJoiner(MachComponentCalculations mcc, String[] names)
  {
    StringBuilder sb = new StringBuilder();
    
    // Generate a link which does nothing, but documents what this stuff is
    mainProgram.genericLinksNeeded.add("gas_joiner");
    sb.append("<a href='#gas_joiner'>").append(MachLib.getMsg(GAS_JOINER)).append("</a>(");
    boolean firstTime = true;
    for (MachPort mp : mcc.getPorts())
    {
      // Output ports and unlinked inputs are skipped and add no separator.
      if (mp.getDirection().equals("Out"))
        continue;
      MachPortLink fromLink = mp.getFromLink();
      if (fromLink == null)
        continue;
      if (firstTime)
        firstTime = false;
      else
        sb.append(", ");
      String[] newNames = new String[2];
      // The port at the far end of the link, on the feeding component, is traced for the same
      // attribute.
      newNames[0] = fromLink.getTargetPort().getName();
      newNames[1] = names[1];
      sb.append(findKeyword(fromLink.getTargetComponent(), newNames));
    }
    sb.append(")");
    
    return sb.toString();
  }
  
//--------------------------------------------------------------------------------  
  // THIS METHOD SORTS OUT WHAT IS REQUIRED FROM UPSTREAM.  FOR EXAMPLE, GIVEN
  // THE H, WE NEED T.  GIVEN A STATE ATTRIBUTE, THE PORT TYPE PROPERTIES
  // MARKER (##...##) IS RETURNED.
  private List<String> findDependencies(MachComponentCalculations mcc, String[] names)
  {
    MachPort mp = mcc.findPort(names[0]);
    // An input port with no link, or whose link has no component, has no source, so null tells
    // processPort to show the no-value message.
    if (mp.isInPort() && ((mp.getFromLink() == null) || (mp.getFromLink().getTargetComponent() == null)))
      return null;
    String[][] typeDependencies = findDependencies(mp);
    List<String> dependenciesList = new ArrayList<String>();
    for (String[] dependencies : typeDependencies)
    {
      if (dependencies[0].equals(names[1]))
        dependenciesList.add(dependencies[1]);
    }
    // A ##...## marker that is missing from the table is returned as its own single dependency.
    if (dependenciesList.isEmpty() && names[1].startsWith("##"))
    {
      dependenciesList.add(names[1]);
      return dependenciesList;
    }
    if (dependenciesList.isEmpty())
    {
      System.err.println("No dependency located: "+names[0]+"."+names[1]);
      // Nothing can be traced for an attribute that is missing from the table.
      return null;
    }
    
    // Check for partial global field/global field inconsistency.
    boolean stateAttribute = dependenciesList.get(0).startsWith("##");
    // A state marker must be the only dependency; a mix of marker and ordinary names, or several
    // markers, makes the result null.
    for (int i = 1; i < dependenciesList.size(); i++)
    {
      if (stateAttribute && !dependenciesList.get(i).startsWith("##"))
      {
        System.out.println("Inconsistent dependiencies: "+mp.getPortType().getName()+" "+names[0]+SEPARATOR+names[1]);
        return null;
      }
    }
    if (dependenciesList.get(0).startsWith("##") && (dependenciesList.size() > 1))
    {
      System.out.println("State attribute has multiple dependencies: "+mp.getPortType().getName()+" "+names[0]+SEPARATOR+names[1]);
      return null;
    }
    return dependenciesList;
  }
  
  private String[][] findDependencies(MachPort mp)
  {
    // Type names are checked before the Gas category, and Air after it; null is returned when
    // nothing matches.
    String portType = mp.getPortType().getPortType().getName();
    String[][] typeDependencies = null;
    if (portType.equals("Coolant"))
    {
      typeDependencies = COOLANT_PORT_TYPE;
    }
    else if (portType.equals("Refrigerant"))
    {
      typeDependencies = REFRIGERANT_PORT_TYPE;
    }
    else if (portType.equals("LiquidFuel"))
    {
      typeDependencies = LIQUID_FUEL_PORT_TYPE;
    }
    else if (portType.equals("Oil"))
    {
      typeDependencies = OIL_PORT_TYPE;
    }
    else if (mp.getPortType().getPortType().getCategory().equals("Gas"))
    {
      typeDependencies = GAS_PORT_TYPE;
    }
    else if (portType.equals("Air"))
    {
      typeDependencies = AIR_PORT_TYPE;
    }
    return typeDependencies;
  }

  // Identify the upstream port.  Only a mapping or sink port will report having
  // no entities upstream.
  private MachPort findUpstreamPort(MachComponentCalculations mcc, MachPort mp, String[] names)
  {
    // SPLITTER EXCEPTION: Use the linked in port of the splitter
    if (((mcc instanceof MachSplitterCompCalc) || (mcc instanceof MachVariableSplitterCompCalc)) && mp.getDirection().equals("Out"))
    {
      // A splitter output has no associated input of its own, so the splitter's first input port
      // that has a from-link is used in its place.
      for (MachPort localMp : mcc.getPorts())
      {
        if (localMp.isInPort() && (localMp.getFromLink() != null))
        {
          mp = localMp;
          break;
        }
      }
    }
    // An input port's upstream is the port at the far end of its from-link.
    if (mp.isInPort())
    {
      if (mp.getFromLink() == null)
        return null;
      return mp.getFromLink().getTargetPort();
    }
    else
    {
      // An output port leads back through its associated input port, which findKeyword then uses
      // to continue upstream.
      if (mp.getAssociatedInPort() != null)
      {
        return mp.getAssociatedInPort();
      }
      return null;
    }
  }
}
