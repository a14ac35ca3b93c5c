/*
 * Resolves a coolant meter's inputs for one port: the meter number, coolant type and
 * concentration, each through a chain of fallbacks, then gauge pressure and temperature, and from
 * these the coolant properties and flows. initializePorts drives the whole sequence. It calls
 * getDefaultMeter when no meter number is stored, findExternalMeterValue to read per-meter
 * parameters and channels, and getFlows for volume and mass flow. Each resolved value is written
 * to the port through setPropertyValue. Keyword dependencies are registered with the mediator's
 * diagnose object so each result can be traced to its inputs. Every fallback taken appends a
 * localized message to the caller's notes list.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.calcs.MachGenericComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortType;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.props.CoolantBuilder;
import com.britenor.mach.util.MachLib;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Calculates meter coolant values based on values read from the computer, calculates the coolant properties based on this, and calculates
 * the coolant flow rate.  The flow is based on the meter type.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMCoolantMeterCompCalc extends MachGenericComponentCalculations {

   /**
    * Each constant is a resource key into PAMBundle, and the annotation carries the message text;
    * a {0} placeholder takes the extra argument given to PAMLib.getMsg, as with the default
    * coolant code or the default meter number.
    */
   @I18NMessage("No value found for the meter number. Trying to retrieve a default meter number.")
   public static final String NO_METER_NUMBER = "PAMCoolantMeterCompCalc.noValuesFound";

   @I18NMessage("Meter specific coolant is unavailable. Trying component specific coolant.")
   public static final String METER_COOLANT_UNAVAILABLE = "PAMCoolantMeterCompCalc.meterCoolantUnavailable";

   @I18NMessage("Component specific coolant is unavailable. Trying global coolant.")
   public static final String COMPONENT_COOLANT_UNAVAILABLE = "PAMCoolantMeterCompCalc.componentCoolantUnavailable";

   @I18NMessage("Global coolant is unavailable. Use default value of {0}.")
   public static final String GLOBAL_COOLANT_UNAVAILABLE = "PAMCoolantMeterCompCalc.globalCoolantUnavailable";

   @I18NMessage("Volume fraction failed. Try mass fraction.")
   public static final String VOLUME_FRAC_FAILED = "PAMCoolantMeterCompCalc.volumeFracFailed";

   @I18NMessage("Mass fraction failed. Try component specific volume concentration.")
   public static final String MASS_FRAC_FAILED = "PAMCoolantMeterCompCalc.massFracFailed";

   @I18NMessage("Component specific volume concentration failed. Try component specific mass concentration.")
   public static final String COMPONENT_VOL_CONC_FAILED = "PAMCoolantMeterCompCalc.componentVolConcFailed";

   @I18NMessage("Component specific mass concentration failed. Try engine specified volume concentration.")
   public static final String COMPONENT_MASS_CONC_FAILED = "PAMCoolantMeterCompCalc.componentMassConcFailed";

   @I18NMessage("Engine specified volume concentration failed. Try engine specified mass concentration.")
   public static final String ENGINE_VOL_CONC_FAILED = "PAMCoolantMeterCompCalc.engineVolConcFailed";

   @I18NMessage("Coolant meter temperature is unavailable. No further coolant meter calculations can be completed.")
   public static final String CLNT_MTR_T_UNAVAILABLE = "PAMCoolantMeterCompCalc.clntMtrTUnavailable";

   @I18NMessage("Coolant concentration is unavailable. No further coolant meter calculations can be completed.")
   public static final String CLNT_CONC_UNAVAILABLE = "PAMCoolantMeterCompCalc.clntConcUnavailable";

   @I18NMessage("Coolant properties routine failed. No further coolant meter calculations can be completed.")
   public static final String CLNT_PROPERTIES_FAILED = "PAMCoolantMeterCompCalc.clntPropertiesFailed";

   @I18NMessage("The serial number or operating value unavailable. Cannot use meter libraries to calculate flow values.")
   public static final String SERIAL_OPER_VAL_UNAVAILABLE = "PAMCoolantMeterCompCalc.serialOperValUnavailable";

   @I18NMessage("The provided coolant meter information could not be used to determine coolant flows.")
   public static final String METER_TYPE_FAILURE = "PAMCoolantMeterCompCalc.meterTypeFailure";

   @I18NMessage("Meter number is unspecified. Assuming meter 0.")
   public static final String METER_UNSPECIFIED = "PAMCoolantMeterCompCalc.meterUnspecified";

   @I18NMessage("Using default meter value of {0}")
   public static final String DEFAULT_METER = "PAMCoolantMeterCompCalc.defaultMeter";

   @I18NMessage("Calibration failed: Missing value for serial number")
   public static final String METER_FLOW_FAILURE_SN = "PAMCoolantMeterCompCalc.meterSN";

   @I18NMessage("Calibration failed: Missing value for operating value")
   public static final String METER_FLOW_FAILURE_OV = "PAMCoolantMeterCompCalc.meterOV";

   @I18NMessage("Calibration failed: Missing value for temperature")
   public static final String METER_FLOW_FAILURE_T = "PAMCoolantMeterCompCalc.meterT";

   @I18NMessage("Calibration failed: Missing value for meter type")
   public static final String METER_FLOW_FAILURE_TYPE = "PAMCoolantMeterCompCalc.meterTYPE";

   @I18NMessage("Calibration failed: Missing value for concentration")
   public static final String METER_FLOW_FAILURE_CONC = "PAMCoolantMeterCompCalc.meterCONC";

   @I18NMessage("No meter number available. Assuming default meter 0.")
   public static final String NO_DEFAULT_METER = "PAMCoolantMeterCompCalc.noDefaultMeter";

   @I18NMessage("Trying meter specific coolant type from CL_TYP_MTRx")
   public static final String METER_COOLANT_TYPE = "PAMCoolantMeterCompCalc.meterCoolantType";

   @I18NMessage("Coolant type is water. Setting concentration to zero.")
   public static final String COOLANT_WATER = "PAMCoolantMeterCompCalc.coolantWater";

   @I18NMessage("Coolant type is not water. Trying meter specific concentration from VOFR_CL_MTRx")
   public static final String COOLANT_NOT_WATER = "PAMCoolantMeterCompCalc.coolantNotWater";

   @I18NMessage("Setting cvol to the determined coolant volume concentration.")
   public static final String CVOL_VOLUME = "PAMCoolantMeterCompCalc.cvolVolume";

   @I18NMessage("Setting cmass to the determined coolant mass concentration.")
   public static final String CMASS_MASS = "PAMCoolantMeterCompCalc.cmassMass";

   /**
    * VF and MF index the two-element array that getFlows returns: slot 0 holds volume flow and
    * slot 1 holds mass flow.
    */
   protected static final int VF = 0;
   protected static final int MF = 1;

   /**
    * Every path through this method returns true, even when temperature or concentration is
    * missing; a caller can only learn about gaps from the notes list and from which port
    * properties were set.
    */
   public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {

      // Only the first port is handled. It is marked initialized before any value is found, so a
      // port with partial results still counts as initialized.
      MachPort p = getPorts().get(0);
      MachPortType pt = p.getPortType();

      mcd.setPortInitialized(p.getPortName());

      MachKeywordValue mkv;
      Double d;

      // Get the meter number
      mkv = mcd.getValue(getInternalKeyword("componentMeterNumber"));
      // A missing stored meter number falls back to getDefaultMeter, which derives one from the
      // prefix of the mapped keyword name.
      d = MachLib.getCoherentValue(mkv);
      if (d == null) {
         notes.add(PAMLib.getMsg(NO_METER_NUMBER));
         d = getDefaultMeter(notes);
      }
      if (d == null) {
         notes.add(PAMLib.getMsg(NO_DEFAULT_METER));
      }
      // The meter number is truncated to an int, so a stored 2.7 selects meter 2; it is then
      // spliced into every external keyword name read below.
      int meterNumber = d == null ? 0 : d.intValue();

      // Coolant type variables
      Double type;
      // The coolant_code keyword name is passed as the calling keyword, so the meter lookups below
      // are recorded as inputs of the coolant code.
      MachInternalKeyword coolantCodeKeyword = pt.checkForInternalKeyword("coolant_code");

      // Get the coolant from the machine variable
      type = findExternalMeterValue(meterNumber, "CL_TYP_MTRx", "P", mcd, coolantCodeKeyword.getName(), notes);
      notes.add(PAMLib.getMsg(METER_COOLANT_TYPE));
      if (type == null) {
         // If not available, try other approaches
         mkv = mcd.getValue(getInternalKeyword("componentCoolantType"));
         type = MachLib.getCoherentValue(mkv);
         notes.add(PAMLib.getMsg(METER_COOLANT_UNAVAILABLE));
      }
      if (type == null) {
         mkv = mcd.getValue(getInternalKeyword("coolantType"));
         type = MachLib.getCoherentValue(mkv);
         notes.add(PAMLib.getMsg(COMPONENT_COOLANT_UNAVAILABLE));
      }

      if (type == null) {
         // If we come clear to here, use the default coolant type
         type = 1.0;
         notes.add(PAMLib.getMsg(GLOBAL_COOLANT_UNAVAILABLE, type));
      }
      // Push the values to the app
      getCoherentValue("componentMeterNumber", mcd, coolantCodeKeyword);
      getCoherentValue("componentCoolantType", mcd, coolantCodeKeyword);
      getCoherentValue("coolantType", mcd, coolantCodeKeyword);
      // Set the property
      pt.setPropertyValue(type, "coolant_code", mcd, p);

      // Volume VOFR_CL_MTRx
      Double concentration;
      // Records which kind of fraction was found. It becomes false only when a mass-based source
      // supplies the value, so if every source fails the volume keyword is still the one used.
      boolean volumeConcentration = true;  // Otherwise, mass concentration

      // Find the meter concentration
      concentration = (type.doubleValue() == 0) ? Double.valueOf(0.0) : findExternalMeterValue(meterNumber, "VOFR_CL_MTRx", "P", mcd, null, notes);
      if (type.doubleValue() == 0) {
         notes.add(PAMLib.getMsg(COOLANT_WATER));
      }
      else {
         notes.add(PAMLib.getMsg(COOLANT_NOT_WATER));
      }
      // Try the mass concentration MAFR_CL_MTRx
      if (concentration == null) {
         notes.add(PAMLib.getMsg(VOLUME_FRAC_FAILED));
         concentration = findExternalMeterValue(meterNumber, "MAFR_CL_MTRx", "P", mcd, null, notes);
         if (concentration != null) {
            volumeConcentration = false;
         }
      }
      // Check the volume concentration from the component
      if (concentration == null) {
         mkv = mcd.getValue(getInternalKeyword("componentVolumeConcentration"));
         concentration = MachLib.getCoherentValue(mkv);
         notes.add(PAMLib.getMsg(MASS_FRAC_FAILED));
      }
      // Check the mass concentration from the component
      if (concentration == null) {
         mkv = mcd.getValue(getInternalKeyword("componentMassConcentration"));
         concentration = MachLib.getCoherentValue(mkv);
         notes.add(PAMLib.getMsg(COMPONENT_VOL_CONC_FAILED));
         if (concentration != null) {
            volumeConcentration = false;
         }
      }
      // Check the volume concentration from the engine
      if (concentration == null) {
         mkv = mcd.getValue(getInternalKeyword("coolantVolumeConcentration"));
         concentration = MachLib.getCoherentValue(mkv);
         notes.add(PAMLib.getMsg(COMPONENT_MASS_CONC_FAILED));
      }
      // Check the mass concentration from the engine
      if (concentration == null) {
         mkv = mcd.getValue(getInternalKeyword("coolantMassConcentration"));
         concentration = MachLib.getCoherentValue(mkv);
         notes.add(PAMLib.getMsg(ENGINE_VOL_CONC_FAILED));
         if (concentration != null) {
            volumeConcentration = false;
         }
      }
      // If concentration is still null at this point, we're beat
      // Push the value to the application
      MachKeyword concentrationKeyword = pt.checkForInternalKeyword(volumeConcentration ? "coolant_volume_ratio" : "coolant_mass_ratio");
      getCoherentValue("componentMeterNumber", mcd, concentrationKeyword);
      getCoherentValue("componentVolumeConcentration", mcd, concentrationKeyword);
      getCoherentValue("componentMassConcentration", mcd, concentrationKeyword);
      getCoherentValue("coolantVolumeConcentration", mcd, concentrationKeyword);
      getCoherentValue("coolantMassConcentration", mcd, concentrationKeyword);
      // Both meter fraction lookups are repeated with the chosen keyword as caller, only so they
      // are recorded as its inputs. Their return values are discarded because the concentration is
      // already resolved.
      findExternalMeterValue(meterNumber, "VOFR_CL_MTRx", "P", mcd, concentrationKeyword.getName(), notes);
      findExternalMeterValue(meterNumber, "MAFR_CL_MTRx", "P", mcd, concentrationKeyword.getName(), notes);
      // A fresh list is passed, so anything this call appends stays out of the caller's notes.
      getCoherentValue(coolantCodeKeyword, mcd, concentrationKeyword, new ArrayList<String>());
      // Set the property
      pt.setPropertyValue(concentration, volumeConcentration ? "coolant_volume_ratio" : "coolant_mass_ratio", mcd, p);

      // Coolant pressure
      MachKeyword pgageKeyword = pt.checkForInternalKeyword("Pgage");
      // Pressure is read from a channel (type "C") and stored even if null; no later step depends
      // on it.
      Double pressure = findExternalMeterValue(meterNumber, "CLNT_MTRx_P", "C", mcd, pgageKeyword.getName(), notes);
      getCoherentValue("componentMeterNumber", mcd, pgageKeyword);
      pt.setPropertyValue(pressure, "Pgage", mcd, p);

      // Coolant temperature
      MachKeyword tKeyword = pt.checkForInternalKeyword("T");
      Double temperature = findExternalMeterValue(meterNumber, "CLNT_MTRx_T", "C", mcd, tKeyword.getName(), notes);
      // Without temperature, neither properties nor flows can be built. The method stops here,
      // leaving them unset, but still returns true.
      if (temperature == null) {
         notes.add(PAMLib.getMsg(CLNT_MTR_T_UNAVAILABLE));
         return true;
      }
      // Push the temperature to the application
      getCoherentValue("componentMeterNumber", mcd, tKeyword);
      // Set the property
      pt.setPropertyValue(temperature, "T", mcd, p);

      // Check for remaining broken assumptions
      if (concentration == null) {
         notes.add(PAMLib.getMsg(CLNT_CONC_UNAVAILABLE));
         return true;
      }
      if (volumeConcentration) {
         notes.add(PAMLib.getMsg(CVOL_VOLUME));
      }
      else {
         notes.add(PAMLib.getMsg(CMASS_MASS));
      }
      // Get the coolant
      Coolant.CoolantType cType = (type.doubleValue() == 1.0) ? Coolant.CoolantType.EG : Coolant.CoolantType.PG;
      Coolant.ConcentrationType concType = volumeConcentration ? Coolant.ConcentrationType.VOLUME : Coolant.ConcentrationType.MASS;
      Coolant coolant = CoolantBuilder.buildCoolant(mediator, cType, temperature.doubleValue(),
         concentration.doubleValue(), concType);
      Coolant.CoolantProperties properties = coolant.getProperties();
      // Check if the properties worked
      if (properties == null) {
         pt.setPropertiesUnavailable(mcd);
         notes.add(PAMLib.getMsg(CLNT_PROPERTIES_FAILED));
      }
      else {
         // Store Rho
         MachKeyword rhoKeyword = pt.checkForInternalKeyword("Rho");
         mediator.getMachDiagnose().addCodeUsedKeyword(rhoKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(rhoKeyword.getName(), new String[]{concentrationKeyword.getName()});
         getCoherentValue("componentMeterNumber", mcd, rhoKeyword);
         pt.setPropertyValue(properties.getRho(), "Rho", mcd, p);
         // Store Cp
         MachKeyword cpKeyword = pt.checkForInternalKeyword("Cp");
         mediator.getMachDiagnose().addCodeUsedKeyword(cpKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(cpKeyword.getName(), new String[]{concentrationKeyword.getName()});
         getCoherentValue("componentMeterNumber", mcd, cpKeyword);
         pt.setPropertyValue(properties.getCp(), "Cp", mcd, p);
         // Store H
         MachKeyword hKeyword = pt.checkForInternalKeyword("H");
         mediator.getMachDiagnose().addCodeUsedKeyword(hKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(hKeyword.getName(), new String[]{concentrationKeyword.getName()});
         getCoherentValue("componentMeterNumber", mcd, hKeyword);
         pt.setPropertyValue(properties.getH(), "H", mcd, p);
         // Store AVisc
         MachKeyword aViscKeyword = pt.checkForInternalKeyword("AVisc");
         mediator.getMachDiagnose().addCodeUsedKeyword(aViscKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(aViscKeyword.getName(), new String[]{concentrationKeyword.getName()});
         getCoherentValue("componentMeterNumber", mcd, aViscKeyword);
         pt.setPropertyValue(properties.getAvisc(), "AVisc", mcd, p);
         // Store KVisc
         MachKeyword kViscKeyword = pt.checkForInternalKeyword("KVisc");
         mediator.getMachDiagnose().addCodeUsedKeyword(kViscKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(kViscKeyword.getName(), new String[]{concentrationKeyword.getName()});
         getCoherentValue("componentMeterNumber", mcd, kViscKeyword);
         pt.setPropertyValue(properties.getKvisc(), "KVisc", mcd, p);
         // Store K
         MachKeyword kKeyword = pt.checkForInternalKeyword("K");
         mediator.getMachDiagnose().addCodeUsedKeyword(kKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(kKeyword.getName(), new String[]{concentrationKeyword.getName()});
         getCoherentValue("componentMeterNumber", mcd, kKeyword);
         pt.setPropertyValue(properties.getK(), "K", mcd, p);

         // Calculate the flow
         MachKeyword volumeFlowKeyword = pt.checkForInternalKeyword("VF");
         MachKeyword massFlowKeyword = pt.checkForInternalKeyword("MF");
         List<MachKeyword> flowKeywords = new ArrayList<MachKeyword>();
         flowKeywords.add(volumeFlowKeyword);
         flowKeywords.add(massFlowKeyword);
         // Either entry of the returned array may be null, for example when meter lookup and
         // calibration inputs are both missing. Null entries are passed to setPropertyValue as
         // they are.
         Double[] flows = getFlows(meterNumber, temperature, type, concentration, volumeConcentration, properties.getRho(),
            mcd, notes, flowKeywords);
         // Record rho as used by the flows
         mediator.getMachDiagnose().addCodeUsedKeyword(volumeFlowKeyword.getName(), new String[]{rhoKeyword.getName()});
         mediator.getMachDiagnose().addCodeUsedKeyword(massFlowKeyword.getName(), new String[]{rhoKeyword.getName()});
         // Set the properties
         pt.setPropertyValue(flows[VF], "VF", mcd, p);
         pt.setPropertyValue(flows[MF], "MF", mcd, p);

         // Set the other concentration (mass to volume, and vice-versa)
         if (volumeConcentration) {
            MachKeyword otherConcentrationKeyword = pt.checkForInternalKeyword("coolant_mass_ratio");
            mediator.getMachDiagnose().addCodeUsedKeyword(otherConcentrationKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(otherConcentrationKeyword.getName(), new String[]{concentrationKeyword.getName()});
            // Store the value
            getCoherentValue("componentMeterNumber", mcd, otherConcentrationKeyword);
            pt.setPropertyValue(coolant.getMassConcentration(), "coolant_mass_ratio", mcd, p);
         }
         else {
            MachKeyword otherConcentrationKeyword = pt.checkForInternalKeyword("coolant_volume_ratio");
            mediator.getMachDiagnose().addCodeUsedKeyword(otherConcentrationKeyword.getName(), new String[]{coolantCodeKeyword.getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(otherConcentrationKeyword.getName(), new String[]{concentrationKeyword.getName()});
            // Store the value
            getCoherentValue("componentMeterNumber", mcd, otherConcentrationKeyword);
            pt.setPropertyValue(coolant.getVolumeConcentration(), "coolant_volume_ratio", mcd, p);
         }
      }
      return true;
   }

   /**
    * Returns {volume, mass} flow. Measured meter flows are preferred, and any missing one is
    * derived through rho; only if neither is measured does it compute flow from the meter library.
    * An entry stays null when it cannot be found or derived.
    */
   protected Double[] getFlows(int meterNumber,
      Double temperature,
      Double type,
      Double concentration,
      boolean volumeConcentration,
      Double rho,
      MachCoordinateData mcd,
      List<String> notes,
      List<MachKeyword> flowKeywords) {
      Double[] flows = new Double[2];
      // See if there's a meter value
      for (MachKeyword mk : flowKeywords) {
         flows[MF] = findExternalMeterValue(meterNumber, "CLNT_MTRx_MF", "C", mcd, mk.getName(), notes);
         flows[VF] = findExternalMeterValue(meterNumber, "CLNT_MTRx_VF", "C", mcd, mk.getName(), notes);
      }
      // With one flow present, the other is derived through rho: a VF of 0.002 and a rho of 1050
      // give an MF of 2.1, and an MF of 2.1 gives back a VF of 0.002. If both are present, both
      // are kept as read; if rho is null, the missing one stays null.
      if (flows[MF] != null || flows[VF] != null) {
         // See what's there
         if (flows[MF] == null) {
            flows[VF] = flows[VF];
            flows[MF] = rho != null ? flows[VF] * rho : null;
         }
         else if (flows[VF] == null) {
            flows[VF] = rho != null ? flows[MF] / rho : null;
            flows[MF] = flows[MF];
         }
         // Just keep the non-null value, and calculate the other
         return flows;
      }

      // OK - now need to calculate the flows ourselves
      synchronized (PAMLib.getSynchObject(mediator)) {
         Double serialNumber = null;
         Double operatingValue = null;
         for (MachKeyword mk : flowKeywords) {
            // Get the serial number and operating value of the meter for the meter library
            serialNumber = findExternalMeterValue(meterNumber, "CLNT_MTRx_SN", "P", mcd, mk.getName(), notes);
            operatingValue = findExternalMeterValue(meterNumber, "CLNT_MTRx_OP", "C", mcd, mk.getName(), notes);
         }
         // Reaching here means no measured flow was found, so an early return leaves both entries
         // null.
         if (serialNumber == null || operatingValue == null) {
            notes.add(PAMLib.getMsg(SERIAL_OPER_VAL_UNAVAILABLE));
            return flows;
         }
         // If we've gotten this far, the operating value and serial number are valid, so call up the meter library routine
         Double volumeFlow = null;
         // If any required input is missing, proceed becomes false and the method returns with
         // both flow entries still null.
         boolean proceed = true;

         if (serialNumber == null) {
            notes.add(PAMLib.getMsg(METER_FLOW_FAILURE_SN));
            proceed = false;
         }
         if (serialNumber == null) {
            notes.add(PAMLib.getMsg(METER_FLOW_FAILURE_OV));
            proceed = false;
         }
         if (operatingValue == null) {
            notes.add(PAMLib.getMsg(METER_FLOW_FAILURE_T));
            proceed = false;
         }
         if (temperature == null) {
            notes.add(PAMLib.getMsg(METER_FLOW_FAILURE_TYPE));
            proceed = false;
         }
         if (type == null) {
            notes.add(PAMLib.getMsg(METER_FLOW_FAILURE_CONC));
            proceed = false;
         }
         if (concentration == null) {
            notes.add(PAMLib.getMsg(METER_FLOW_FAILURE_SN));
            proceed = false;
         }

         if (!proceed) {
            // Inputs are missing, so we can leave the method
            return flows;
         }

         // The serial number is truncated to an int. The store connection comes from the
         // mediator's general storage and the date from the coordinate's date_time attribute. The
         // coolant code is shifted down by one, so the default 1.0 is passed as 0 and 2.0 as 1.
         PAMMeterType pmt = PAMMeterType.createPAMMeterTypeFluid(serialNumber.intValue(), operatingValue, temperature,
            (Connection) mediator.getGeneralStorage().get("datastore_connection"),
            mediator, 2, type.intValue() - 1, concentration, volumeConcentration,
            (Date) mcd.getCoordinate().getAttributes().getAttribute("date_time"));

         // If a meter type was built, its calculated flow is taken as volume flow. Mass flow is
         // that times rho, or null when rho is null.
         if (pmt != null) {
            volumeFlow = pmt.calculateFlow();
            Double massFlow = rho != null ? (volumeFlow * rho.doubleValue()) : null;
            flows[MF] = massFlow;
            flows[VF] = volumeFlow;
            return flows;
         }
         // Error - alert the user to this fact
         notes.add(PAMLib.getMsg(METER_TYPE_FAILURE));
         return flows;
      }
   }

   /**
    * Gets the default meter number based on the prefix of the component's meter number keyword.
    *
    * @return the default meter number
    */
   private double getDefaultMeter(List<String> notes) {
      // The return type is a primitive double, so this never yields null. A component with no
      // mapped meter-number keyword uses meter 0.
      MachKeyword mk = internalMappings.get(getInternalKeywords().get("componentMeterNumber"));
      if (mk == null) {
         notes.add(PAMLib.getMsg(METER_UNSPECIFIED));
         return 0;
      }
      // Only the text before the first underscore is matched. A mapped name starting with IC_
      // gives meter 2, and a name with no underscore is matched as a whole.
      String[] tokens = mk.getName().split("_");
      // ENG and HTHX give meter 0, IC gives 2, and the cooler-style prefixes in the third group
      // give 1. Any prefix not listed also falls back to 0, and every branch logs the number
      // chosen.
      switch (tokens[0]) {
         case "ENG":
         case "HTHX":
            notes.add(PAMLib.getMsg(DEFAULT_METER, 0));
            return 0;
         case "IC":
            notes.add(PAMLib.getMsg(DEFAULT_METER, 2));
            return 2;
         case "AC":
         case "OC":
         case "HD":
         case "EGRCLNT":
         case "HTA":
         case "LTA":
         case "LTHX":
            notes.add(PAMLib.getMsg(DEFAULT_METER, 1));
            return 1;
         default:
            notes.add(PAMLib.getMsg(DEFAULT_METER, 0));
            return 0;
      }
   }

   /**
    * Builds a per-meter keyword name from a pattern and records it against the calling keyword. It
    * then reads it as a parameter ("P") or a channel (any other type) and returns its coherent
    * value. Any exception is reported as null, exactly like a missing value.
    */
   protected Double findExternalMeterValue(int meterNumber,
      String externalPattern,
      String type,
      MachCoordinateData mcd,
      String callingKeyword,
      List<String> notes) {
      // Only the first 'x' is replaced: CLNT_MTRx_T with meter 0 becomes CLNT_MTR0_T. Patterns
      // that contain a lowercase x before the placeholder would be altered in the wrong place.
      String keyword = externalPattern.replaceFirst("x", Integer.toString(meterNumber));
      // Append the component suffix starting at '@'
      int index = getComponentName().indexOf("@");
      // The suffix is appended only when '@' appears after the first character. A component named
      // HTHX@2 turns CLNT_MTR0_T into CLNT_MTR0_T@2, while a name starting with '@' adds nothing.
      if (index > 0) {
         keyword = keyword + getComponentName().substring(index);
      }
      // Tell the user what it tried, even  if it failed
      if (callingKeyword != null) {
         mediator.getMachDiagnose().addCodeUsedKeyword(callingKeyword, new String[]{keyword});
      }
      try {
         MachKeywordValue mkv;
         // A parameter lookup always registers either the found value or a generated failure
         // value, whether or not a calling keyword was given.
         if (type.equals("P")) {
            MachParameterKeyword mpk = mediator.getParameterFactory().getKeyword(keyword);
            mkv = mcd.getValue(mpk);
            if (mkv != null) {
               // If we can find it, record it as an input variable
               mediator.getMachDiagnose().addKeyword(mkv);
            }
            else {
               // If it's not found, put it in the list as a calculation error.
               // Otherwise, there is an ArrayOutofBounds error in the Comparison
               // Combination Calculations when there is a variable that has no value.
               MachKeywordValue mkvNew = generateCalculationFailure(mpk);
               mediator.getMachDiagnose().addKeyword(mkvNew);
            }
            return MachLib.getCoherentValue(mkv);
         }
         else {
            MachChannelKeyword mck = mediator.getChannelFactory().getKeyword(keyword);
            mkv = mcd.getValue(mck);
            // A channel lookup registers its value or a generated failure only when a calling
            // keyword is given. Lookups made with a null caller leave no trace in the diagnose
            // list.
            if (mkv != null && callingKeyword != null) {
               // If we can find it, record it as an input variable
               mediator.getMachDiagnose().addKeyword(mkv);
            }
            else if (callingKeyword != null) {
               // If it's not found, put it in the list as a calculation error.
               // Otherwise, there is an ArrayOutofBounds error in the Comparison
               // Combination Calculations when there is a variable that has no value.
               MachKeywordValue mkvNew = generateCalculationFailure(mck);
               mediator.getMachDiagnose().addKeyword(mkvNew);
            }
            return MachLib.getCoherentValue(mkv);
         }
      }
      catch (Exception ex) {
         // Absorb, nothing serious
      }
      // Reached only after an exception. The caller then sees null and moves on to its next
      // fallback, with nothing added to the notes.
      return null;
   }
}
