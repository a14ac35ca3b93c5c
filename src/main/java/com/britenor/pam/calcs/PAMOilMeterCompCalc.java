package com.britenor.pam.calcs;

import com.britenor.mach.calcs.MachOilSourceCompCalc;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachPortType;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * PAM-specific implementation of the oil meter calculation
 * component.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMOilMeterCompCalc extends MachOilSourceCompCalc {
  @I18NMessage("No oil code specified. Using default oil code value of {0}")
  public static final String NO_OIL_CODE = "PAMOilMeterCompCalc.noOilCode";

  @I18NMessage("No flows available. Attempting to retrieve flows using meter lib.")
  public static final String NO_FLOWS_AVAILABLE = "PAMOilMeterCompCalc.noFlowsAvailable";

  @I18NMessage("Meter lib routine could not find the information to establish oil flows.")
  public static final String METER_LIB_FAILURE = "PAMOilMeterCompCalc.meterLibFailure";

  /**
   * Initializes the oil flow using the meter lib, if no measured flow is
   * available.
   */
  @Override
  public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
    // Get the port to initialize and mark it as initialized.
    MachPort port = getPorts().get(0);
    MachPortType pt = port.getPortType();
    // The port is marked initialized before any early return, so the meter-lib failure path below
    // still leaves it marked.
    mcd.setPortInitialized(port.getPortName());

    // Find the oil code. Default to 3.
    Double type = getCoherentValue("OilOut.oil_code", mcd);
    // A missing oil code falls back to 3.0, and that value is both written to the port and passed
    // to the meter lib.
    if (type == null) {
      type = 3.0;
      notes.add(PAMLib.getMsg(NO_OIL_CODE, type));
    }
    pt.setPropertyValue(type, "oil_code", mcd, port);

    // If there is a flow to be had, we're done.
    Double flow = getChannelMeasuredValue("OilOut.VF", mcd);
    // Volume flow takes precedence; mass flow is read only when no volume flow was measured.
    if (flow == null) {
      flow = getChannelMeasuredValue("OilOut.MF", mcd);
    }

    // No flows? Attempt to calculate using meter library.
    if (flow == null) {
      notes.add(PAMLib.getMsg(NO_FLOWS_AVAILABLE));

      // Find the terms needed for this calculation.
      Double serialNumber = getCoherentValue("serialNumber", mcd);
      Double operatingValue = getCoherentValue("operatingValue", mcd);
      Double temperature = getCoherentValue("OilOut.T", mcd);

      // If all are present, initialize the PAM meter type.
      if (serialNumber != null && operatingValue != null && temperature != null) {
        Double volumeFlow = null;
        // The serial number and oil code are truncated to int, so a coherent value of 3.9 becomes
        // 3.
        PAMMeterType pmt = PAMMeterType.createPAMMeterTypeFluid(serialNumber.intValue(), operatingValue, temperature,
                (Connection) mediator.getGeneralStorage().get("datastore_connection"), mediator,
                1, type.intValue(), 0d, false, (Date) mcd.getCoordinate().getAttributes().getAttribute("date_time"));
        // A null meter type marks all port properties unavailable and skips calculateProperties,
        // yet still reports success.
        if (pmt == null) {
          pt.setPropertiesUnavailable(mcd);
          notes.add(PAMLib.getMsg(METER_LIB_FAILURE));
          return true;
        }

        volumeFlow = pmt.calculateFlow();
        pt.setPropertyValue(volumeFlow, "VF", mcd, port);
      }
    }

    // Calculate the configured properties and return.
    pt.calculateProperties(mcd, port, notes);
    return true;
  }
}
