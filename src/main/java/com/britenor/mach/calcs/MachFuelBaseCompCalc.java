/*
 * Shared fuel-handling steps for components that merge a fuel stream into a gas stream. handleFuel
 * copies the upstream ports into the gas and fuel inlets and writes the sum of their mass flows to
 * the fuel outlet. It records both inlet flows as diagnostic inputs of the outlet flow, then sets
 * the outlet's hydrogen-to-carbon ratio through handleHCRatio. The fuel inlet acts as the ratio
 * source only when it has a positive flow; otherwise the gas inlet does.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachFuelBaseCompCalc extends MachGenericComponentCalculations {

    @I18NMessage("Invalid fuel flow for {0}. Fuel properties for {1} will be unavailable.")
    public static final String INVALID_FUEL_FLOW = "MachFuelBaseCompCalc.invalidFuelFlow";
    @I18NMessage("Default to the parameter value")
    public static final String DEFAULT_TO_PARAM = "MachFuelBaseCompCalc.defaultToParam";
    @I18NMessage("Parameter value is unavailable. Try the channel value.")
    public static final String PARAM_UNAVAILABLE = "MachFuelBaseCompCalc.paramUnavailable";
    @I18NMessage("Channel value is unavailable. Use the port value.")
    public static final String CHANNEL_UNAVAILABLE = "MachFuelBaseCompCalc.channelUnavailable";
    

    /**
     * Returns the port that handleHCRatio used as the fallback source of the HC ratio. Callers can
     * use it to know which inlet carries the fuel.
     */
    protected MachPort handleFuel(String gasInPortName, String fuelInPortName, String fuelOutPortName, 
            MachCoordinateData mcd, List<String> notes) {
        double totalMF;
        Double mf;
        MachKeywordValue mkv;
        MachPort mpGasIn = findPort(gasInPortName);
        // An inlet with no upstream port keeps whatever values it already has in mcd.
        if (mpGasIn.getFromPort() != null) {
            initializePort(mpGasIn.getFromPort(), mcd, notes);
            copyPort(mpGasIn.getFromPort(), mpGasIn, mcd, notes);
        }
        MachPort mpFuelIn = findPort(fuelInPortName);
        if (mpFuelIn.getFromPort() != null) {
            initializePort(mpFuelIn.getFromPort(), mcd, notes);
            copyPort(mpFuelIn.getFromPort(), mpFuelIn, mcd, notes);
        }
        totalMF = 0.0;
        MachPort fuelSource = mpGasIn;
        mkv = mcd.getValue(mpFuelIn.getPortType().getInternalKeyword("MF"));
        mf = MachLib.getCoherentValue(mkv);
        // Fuel flow counts only when it is strictly positive, and only then does the fuel inlet
        // become the source. For example, fuel 0.1 and gas 5.0 give a total of 5.1 from the fuel
        // inlet, while fuel 0.0 gives 5.0 with the gas inlet as source.
        if (mf != null && mf > 0.0) {
            totalMF += mf;
            fuelSource = mpFuelIn;
        } else {
            notes.add(MachLib.getMsg(INVALID_FUEL_FLOW, mpFuelIn.getName(), mpFuelIn.getName()));
        }
        mkv = mcd.getValue(mpGasIn.getPortType().getInternalKeyword("MF"));
        mf = MachLib.getCoherentValue(mkv);
        // Unlike the fuel flow, any non-null gas flow is added, including zero or negative values.
        if (mf != null) {
            totalMF += mf;
        } else {
            notes.add(MachLib.getMsg(INVALID_FUEL_FLOW, mpGasIn.getName(), mpGasIn.getName()));
        }
        MachPort fuelOutPort = findPort(fuelOutPortName);
        // The outlet is marked initialized before its MF is written. A missing flow on either
        // inlet still leaves a total built only from the flows that were found.
        mcd.setPortInitialized(fuelOutPort.getPortName());
        fuelOutPort.getPortType().setPropertyValue(totalMF, "MF", mcd, fuelOutPort);
        mediator.getMachDiagnose().addCodeUsedKeyword(fuelOutPort.getInternalKeyword("MF").getName(),
                new String[]{mpFuelIn.getInternalKeyword("MF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(fuelOutPort.getInternalKeyword("MF").getName(),
                new String[]{mpGasIn.getInternalKeyword("MF").getName()});

        handleHCRatio(mcd, fuelOutPort, fuelSource, notes);
        return fuelSource;
    }

    /**
     * For a fuel, check, in order of precedence, parameter hc ratio, channel hc
     * ratio and port hc ratio.
     *
     * @param mcd
     * @param fuelOutPort
     * @param fuelInPort
     * @param notes diagnostic comments
     */
    protected void handleHCRatio(MachCoordinateData mcd, MachPort fuelOutPort, MachPort fuelInPort,
            List<String> notes) {
        // The parameter value is tried first, then the channel value, then the source port's
        // "fuel_hc_ratio" state. Each fallback adds a note explaining the step.
        Double value = getParameterMeasuredValue("parameterHCRatio", mcd);
        notes.add(MachLib.getMsg(DEFAULT_TO_PARAM));
        MachInternalKeyword channelHCRatio = getInternalKeyword("channelHCRatio");
        if (value == null) {
            notes.add(MachLib.getMsg(PARAM_UNAVAILABLE));
            value = getChannelMeasuredValue("channelHCRatio", mcd);
        }
        if (value == null) {
            notes.add(MachLib.getMsg(CHANNEL_UNAVAILABLE));
            value = fuelInPort.getPortType().getPortState("fuel_hc_ratio", mcd, fuelInPort, notes);
        }

        MachInternalKeyword mik = fuelOutPort.getPortType().getInternalKeyword("fuel_hc_ratio");
        // All three possible sources are recorded as inputs of the outlet ratio, whichever one
        // actually supplied the value.
        mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[]{getInternalKeyword("parameterHCRatio").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[]{getInternalKeyword("channelHCRatio").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[]{
            fuelInPort.getInternalKeyword("fuel_hc_ratio").getName()});

        // When no source has a value, the outlet keyword is set to null rather than left
        // unchanged.
        mcd.setInternalKeywordValue(mik, value == null ? null 
                : generateKeywordValue(mik, value));
        // If channelHCRatio is mapped to an external keyword, the chosen value is written back to
        // it as a calculated value in that quantity's coherent unit. A null value clears the
        // keyword.
        MachKeyword mk = getInternalMappings().get(channelHCRatio);
        if (mk != null) {
            MachValue mv = new MachValue.Builder().setDoubleValue(value)
                    .setValueSource(MachValueSources.CALCULATED)
                    .setUnit(mk.getQuantityType().getCoherentUnit()).build();
            mcd.setKeywordValue(mk, value == null ? null : MachLib.createKeywordValue(mk, mv));
        }

    }
}
