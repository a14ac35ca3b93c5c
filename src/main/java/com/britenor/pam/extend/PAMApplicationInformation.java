/*
 * Answers named questions about the unit under test and appends a localized line of reasoning to
 * the caller's list at each step. getUUTInformation maps each request string to a check. A name
 * comparison answers the naturally aspirated question. A scan of the configurator's component
 * calculations counts cylinder modules. A name-prefix count over the Uut's components covers air
 * meters, intercoolers and aftercoolers. The return value carries the answer: a non-null marker or
 * null for the yes/no case, an Integer for counts, and null for an unknown request.
 */
package com.britenor.pam.extend;

import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachCylindersCompCalc;
import com.britenor.mach.configs.uut.Component;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.impl.MachApplicationInformation;
import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="PAMBundle")
public class PAMApplicationInformation implements MachApplicationInformation {
  
  @I18NMessage("Is the set uut Mach.1.1?")
  public static final String IS_NATURALLY_ASPIRATED = "PAMApplicationInformation.is_naturally_aspirated";
  
  @I18NMessage("Yes, so it is naturally aspirated")
  public static final String YES_NATURALLY_ASPIRATED = "PAMApplicationInformation.yes_naturally_aspirated";
  
  @I18NMessage("No, so it is not naturally aspirated")
  public static final String NO_NATURALLY_ASPIRATED = "PAMApplicationInformation.no_naturally_aspirated";

  @I18NMessage("Found instance {0}")
  public static final String FOUND_INSTANCE = "PAMApplicationInformation.found_instance";
  
  @I18NMessage("Found {0} {1} component(s)")
  public static final String FOUND_NUM_COMPONENT_COMPONENT = "PAMApplicationInformation.found_num_component_component";
  
  @I18NMessage("The set uut configuration is invalid")
  public static final String INVALID_UUT = "PAMApplicationInformation.invalid_uut";
  
  @I18NMessage("Finding the number of {0} components for the current uut.")
  public static final String FINDING_NUM_COMPONENTS = "PAMApplicationInformation.finding_num_components";
  
  
  private MachMediator mediator;

  public PAMApplicationInformation(MachMediator mediator) {
    this.mediator = mediator;
  }
  
  public Object getUUTInformation(String requestInformation, 
      java.util.List<String> defaultReasons) {
    // An unrecognised request string falls through to null and adds no reason.
    switch (requestInformation) {
    case "naturally_aspirated":
      defaultReasons.add(PAMLib.getMsg(IS_NATURALLY_ASPIRATED));
      // Only an exact match of the configured uut name counts. A fresh Object means yes and null
      // means no, so callers test for null rather than read the value.
      if (mediator.getConfigurator().getUutName().equals("Mach.1.1")) {
        defaultReasons.add(PAMLib.getMsg(YES_NATURALLY_ASPIRATED));
        return new Object();
      }
      defaultReasons.add(PAMLib.getMsg(NO_NATURALLY_ASPIRATED));
      return null;
    case "number_cylinder_modules":
      return numberCylinderModules(defaultReasons);
    case "number_air_meters":
      return numberAirMeters(defaultReasons);
    case "number_intercoolers":
      return numberIntercoolers(defaultReasons);
    case "number_aftercoolers":
      return numberAftercoolers(defaultReasons);
    }
    return null;
  }

  private Object numberAirMeters(java.util.List<String> defaultReasons) {
    return count("AirSupply", defaultReasons);
  }

  
  /**
   * Unlike count, this returns 0 rather than null when no cylinder calculation is found.
   */
  private Object numberCylinderModules(java.util.List<String> defaultReasons) {
    int count = 0;
    // instanceof also accepts subclasses of MachCylindersCompCalc.
    for (MachComponentCalculations mcc : mediator.getConfigurator().getComponentCalculations()) {
      if (mcc instanceof MachCylindersCompCalc) {
        defaultReasons.add(PAMLib.getMsg(FOUND_INSTANCE, mcc.getComponentName()));
        count++;
      }
    }
    defaultReasons.add(PAMLib.getMsg(FOUND_NUM_COMPONENT_COMPONENT, count, "cylinder"));
    return count;
  }
  
  private Object numberIntercoolers(java.util.List<String> defaultReasons) {
    return count("IC", defaultReasons);
  }
  
  /**
   * Matches components named exactly componentBase or starting with componentBase plus @. For base
   * "IC", "IC" and "IC@2" match but "ICX" does not.
   */
  private Integer count(String componentBase, java.util.List<String> defaultReasons) {
    defaultReasons.add(PAMLib.getMsg(FINDING_NUM_COMPONENTS, componentBase));
    Uut uutConfig = mediator.getConfigurator().getUut();
    int count = 0;
    // A missing Uut is reported as invalid and answered with 0, unlike the null returned when a
    // valid Uut has no matches.
    if (uutConfig == null) {
      defaultReasons.add(PAMLib.getMsg(INVALID_UUT));
      return 0;
    } else {
      for (Component c : uutConfig.getComponent()) {
        if (c.getComponentName().equals(componentBase) || 
            c.getComponentName().startsWith(componentBase + "@")) {
          count++;
          defaultReasons.add(PAMLib.getMsg(FOUND_INSTANCE, c.getComponentName()));
        }
      }
      defaultReasons.add(PAMLib.getMsg(FOUND_NUM_COMPONENT_COMPONENT, count, componentBase));
    }
    // Zero matches become null, so callers see null rather than 0 for none found.
    return count == 0 ? null  : count;
  }
  
  private Object numberAftercoolers(java.util.List<String> defaultReasons) {
    return count("AC", defaultReasons);
  }
}
