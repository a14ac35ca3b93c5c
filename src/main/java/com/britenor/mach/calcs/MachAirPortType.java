/*
 * Computes the air-side properties of a single port from its humidity, temperature and pressure
 * states, then derives density and fills in a missing mass or volume flow. Humidity and
 * temperature feed AirProp.airprop, whose H, R, Cp, Gamma, molecular weight and species
 * concentrations are stored on the port. Density comes from absolute pressure, the ambient air gas
 * constant and temperature. Throughout, dependency pairs are recorded with the mediator's
 * diagnostics so each computed keyword lists the inputs it was derived from.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.AirProp;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachAirPortType extends MachGaseousPortType {
    /**
     * Message key added to the notes when humidity or temperature is null, after which the
     * dependent properties are marked unavailable.
     */
    @I18NMessage("Humidity value or temperature value is unavailable. Both of these values are required to calculate "
            + "values for H, R, Cp, Gamma, MW, and concentrations.")
    public static final String HUM_TEMP_UNAVAILABLE = "MachPort.humTempUnavailable";
    /**
     * Message key added to the notes when airprop returns null or its warning code is 8.
     */
    @I18NMessage("AirProperties are unavailable. These values are required to calculate "
            + "values for H, R, Cp, Gamma, MW, and concentrations.")
    public static final String AIR_PROP_UNAVAILABLE = "MachPort.airPropUnavailable";

    /**
     * Run calculations for a single port.
     *
     * @param mcd  the mach coordinate information (units, etc)
     * @param port the port for which we're doing calculations
     * @param notes notes generated from the calculations
     */
    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
        //local values for calculations
        Double rho = null;
        // Humidity and temperature are read and written back to the port before anything else,
        // since both the airprop call and the density use them.
        Double humValue = getPortState("Hum", mcd, port, notes);
        setPropertyValue(humValue, "Hum", mcd, port);

        Double tempValue = getPortState("T", mcd, port, notes);
        setPropertyValue(tempValue, "T", mcd, port);

        // Pressure handling runs before the Pabs state is read for the density step further down.
        handlePressureStates(mcd, port, notes);

        Double mfValue = getPortState("MF", mcd, port, notes);
        Double vfValue = getPortState("VF", mcd, port, notes);
        MachKeywordValue mfMkv = mcd.getValue(port.getInternalKeyword("MF"));
        // A flow's value source stays whatever is stored on its keyword; with no stored value it
        // defaults to CALCULATED.
        MachValueSources.MachValueSource mfValueSource = mfMkv != null && mfMkv.getValue() != null
                ? mfMkv.getValue().getValueSource() : MachValueSources.CALCULATED;
        MachKeywordValue vfMkv = mcd.getValue(port.getInternalKeyword("VF"));
        MachValueSources.MachValueSource vfValueSource = vfMkv != null && vfMkv.getValue() != null
                ? vfMkv.getValue().getValueSource() : MachValueSources.CALCULATED;
        Double gcValue = null;

        // set Rho
        MachKeywordValue mkv = mcd.getInternalKeywordValue(
                port.getMcc().getInternalKeyword("ambientAirGasConstant"));
        mediator.getMachDiagnose().addKeyword(mkv);

        // gcValue stays null unless a double is stored, and a null gcValue leaves the density
        // null.
        if (mkv != null && mkv.getValue() != null && mkv.getValue().getDoubleValue() != null) {
            gcValue = mkv.getValue().getDoubleValue();
        }

        // add code used keywords
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("H").getName(),
                new String[] {getInternalKeyword("Hum").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("H").getName(),
                new String[] {getInternalKeyword("T").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("R").getName(),
                new String[] {getInternalKeyword("T").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("R").getName(),
                new String[] {getInternalKeyword("Hum").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Cp").getName(),
                new String[] {getInternalKeyword("T").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Cp").getName(),
                new String[] {getInternalKeyword("Hum").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Gamma").getName(),
                new String[] {getInternalKeyword("T").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Gamma").getName(),
                new String[] {getInternalKeyword("Hum").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("MW").getName(),
                new String[] {getInternalKeyword("T").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("MW").getName(),
                new String[] {getInternalKeyword("Hum").getName()});

        // The airprop call needs both inputs, so one missing value sends the port to the
        // unavailable branch.
        if (humValue != null && tempValue != null) {
            List<String> localNotes = new ArrayList<>();
            AirProp.AirProperties props = AirProp.airprop(tempValue, humValue, mediator, localNotes);
            // Warning code 8 counts as failure; code 6 skips H, R and Cp but still stores Gamma,
            // MW and the concentrations.
            if (props != null && props.getIwarn() != 8) {
                if (props.getIwarn() != 6) {
                    // H, R and Cp are divided by 1000 before storing, so an H of 300000 is stored
                    // as 300.
                    setPropertyValue(props.getH() / 1000, "H", enthalpy, mcd, port);
                    setPropertyValue(props.getR() / 1000, "R", specificHeat, mcd, port);
                    setPropertyValue(props.getCp() / 1000, "Cp", specificHeat, mcd, port);
                }
                setPropertyValue(props.getGamma(), "Gamma", noUnit, mcd, port);
                setPropertyValue(props.getWeight(), "MW", kgMol, mcd, port);
                // Species names and concentrations are paired by index, and a null concentration
                // is stored as 0.0 moles rather than dropped, keeping both arrays the same length.
                String[] species = props.getComponents().toArray(new String[props.getComponents().size()]);
                List<Double> concentrations = props.getConcentrations();
                double[] moles = new double[concentrations.size()];
                int place = 0;
                for (Double d : concentrations) {
                    moles[place] = d != null ? d : 0.0;
                    place++;
                }
                setMoleSpecies(species, moles, mcd, port, notes);
            } else {
                notes.add(MachLib.getMsg(AIR_PROP_UNAVAILABLE));
                setPropertiesUnavailable(mcd);
            }
        } else {
            notes.add(MachLib.getMsg(HUM_TEMP_UNAVAILABLE));
            setPropertiesUnavailable(mcd);
        }

        //having set weight and gc, set the density
        Double pabsValue = getPortState("Pabs", mcd, port, notes);
        // Density is Pabs / gc / T, with zero or null inputs leaving it null; for example 101325 /
        // 287 / 300 gives about 1.177.
        if (pabsValue != null && gcValue != null && gcValue != 0 && tempValue != null && tempValue != 0) {
            rho = pabsValue / gcValue / tempValue;
        }

        // The gas-constant keyword may be absent, so the Rho dependencies are recorded only when
        // it exists.
        if (port.getMcc().getInternalKeyword("ambientAirGasConstant") != null) {
            mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Rho").getName(),
                    new String[] {port.getMcc().getInternalKeyword("ambientAirGasConstant").getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Rho").getName(),
                    new String[] {getInternalKeyword("Pabs").getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Rho").getName(),
                    new String[] {getInternalKeyword("T").getName()});
        }

        // Rho is stored even when null, so a port without a usable density records no value
        // instead of keeping an old one.
        setPropertyValue(rho, "Rho", mcd, port);

        // Only a single missing flow is filled in; with both present or both null, and whenever
        // rho is null or zero, the flows pass through unchanged.
        if ((vfValue == null || mfValue == null)
                && (rho != null && rho != 0)) {
            if (vfValue == null && mfValue != null) {
                // With MF 2.0 and rho 1.25, VF becomes 1.6 and its source is switched to
                // CALCULATED.
                vfValue = mfValue / rho;
                vfValueSource = MachValueSources.CALCULATED;
            } else if (vfValue != null && mfValue == null) {
                mfValue = vfValue * rho;
                mfValueSource = MachValueSources.CALCULATED;
            }
        }

        // add code used keywords
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("MF").getName(),
                new String[] {getInternalKeyword("VF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("MF").getName(),
                new String[] {getInternalKeyword("Rho").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("VF").getName(),
                new String[] {getInternalKeyword("MF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("VF").getName(),
                new String[] {getInternalKeyword("Rho").getName()});

        // Each flow keeps its stored source unless it was just derived from the other flow.
        setPropertyValue(mfValue, "MF", mcd, port, mfValueSource);
        setPropertyValue(vfValue, "VF", mcd, port, vfValueSource);

        // Attributes are displayed last so they reflect every value set above.
        displayAttributes(port, mcd);
    }

}
