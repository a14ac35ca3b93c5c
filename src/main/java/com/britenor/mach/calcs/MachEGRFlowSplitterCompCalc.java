package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Applies to EGR flow splitter components. The outlet ports get the same
 * properties as the inlet ports, but the mass flows are updated: the exhaust
 * gas outlet carries the exhaust inlet mass flow minus the EGR mass flow.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachEGRFlowSplitterCompCalc extends MachGenericComponentCalculations {

    @I18NMessage("No EGR flow was detected. No values for the EGR gas out port will be provided.")
    public static final String NO_EGR_FLOW = "MachEGRFlowSplitterCompCalc.noEgrFlow";

    @Override
    public boolean initializePorts(final MachCoordinateData mcd, final List<String> notes) {

        // Inlet ports are initialized before any outlet is copied from them, so the copies see the
        // inlet states.
        final MachPort exhaustIn = findPort("ExhaustIn");
        initializeInPortCopy(exhaustIn, mcd, notes);

        final MachPort egrIn = findPort("EGRIn");
        initializeInPortCopy(egrIn, mcd, notes);

        final MachPort egrOut = findPort("EGRGasOut");
        copyPort(egrIn, egrOut, mcd, notes);

        final MachPort exhaustOut = findPort("ExhaustGasOut");
        copyPort(exhaustIn, exhaustOut, mcd, notes);
        // Registers the inputs each exhaust outlet value depends on, so diagnostics can trace an
        // outlet keyword back to the EGR and exhaust inlet mass flows.
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword("VF").getName(),
                                                      new String[] {egrIn.getInternalKeyword("MF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword("mole_co2").getName(),
                                                      new String[] {egrIn.getInternalKeyword("MF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword("MF").getName(),
                                                      new String[] {egrIn.getInternalKeyword("MF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(exhaustOut.getInternalKeyword("MF").getName(),
                                                      new String[] {exhaustIn.getInternalKeyword("MF").getName()});

        // Determine if there is an EGR flow before setting the mass flows.
        final Double egrMassFlow = egrIn.getPortState("MF", mcd, notes);

        // A null or exactly zero EGR mass flow takes the no-flow branch; any nonzero value,
        // negative included, is subtracted.
        if (egrMassFlow != null && egrMassFlow.doubleValue() != 0.) { // Some EGR flow.
            copyPort(egrIn, egrOut, mcd, notes);
            final Double exhaustMassFlow = exhaustIn.getPortState("MF", mcd, notes);
            // With exhaust inlet 2.0 and EGR 0.3, the exhaust outlet carries 1.7. A null exhaust
            // inlet mass flow leaves the outlet mass flow as copied from the inlet.
            if (exhaustMassFlow != null) {
                Double exhaustGasOutMassFlow = exhaustMassFlow - egrMassFlow;
                exhaustOut.setPropertyValue(exhaustGasOutMassFlow, "MF", mcd);
                notes.add("exhaustMassFlow = exhaustMassFlow - egrMassFlow");
                notes.add("exhaustMassFlow = " +
                          (exhaustMassFlow.doubleValue() - egrMassFlow.doubleValue()));
            }
            // Volume flow is cleared so calculateProperties derives it again from the reduced mass
            // flow, not from the copied inlet value.
            exhaustOut.setPropertyValue((Double) null, "VF", mcd);
            exhaustOut.calculateProperties(mcd, notes);
        } else {  // No EGR flow: the EGR outlet gets zero flows.
            // The EGR outlet is marked initialized before its zero flows are set, then completed
            // from those zeros.
            mcd.setPortInitialized(egrOut.getPortName());
            final MachPortType pt = egrOut.getPortType();
            pt.setPropertyValue(Double.valueOf(0.), "MF", mcd, egrOut);
            pt.setPropertyValue(Double.valueOf(0.), "VF", mcd, egrOut);
            pt.setPropertyValue(Double.valueOf(0.), "mole_co2", mcd, egrOut);
            initializePort(egrOut, mcd, notes);
            notes.add(MachLib.getMsg(NO_EGR_FLOW));
        }
        // Always returns false on both branches.
        return false;
    }
}
