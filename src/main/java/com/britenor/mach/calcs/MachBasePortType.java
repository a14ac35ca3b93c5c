/*
 * Derives the flow properties of a port. initialize fetches a set of units from the units factory
 * once, and calculateProperties fills whichever of volume flow and mass flow is missing using
 * density, then sets molar flow from mass flow and molecular weight. Values are read through the
 * port's component calculations, which also record dependencies for the diagnostics.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachBasePortType extends MachPortType {

    @I18NMessage("VF and MF are both unavailable for {0}")
    public static final String VF_MF_UNAVAILABLE = "MachBasePortType.vfMfUnavailable";
    protected MachUnit poise;
    protected MachUnit stoke;
    protected MachUnit density;
    protected MachUnit enthalpy;
    protected MachUnit rho;
    protected MachUnit specificHeat;
    protected MachUnit thermalCond;
    protected MachUnit kgMol;
    protected MachUnit noUnit;

    public MachBasePortType() {
    }

    @Override
    public void initialize(MachMediator mediator) {
        super.initialize(mediator);
        // The units are fetched only while poise is unset, so later initialize calls reuse them.
        if (poise == null) {
            poise = mediator.getDataStore().getUnitsFactory().getUnitForInternal("P");
            stoke = mediator.getDataStore().getUnitsFactory().getUnitForInternal("St");
            density = mediator.getDataStore().getUnitsFactory().getUnitForInternal("kg/m^3");
            enthalpy = mediator.getDataStore().getUnitsFactory().getUnitForInternal("J/kg");
            specificHeat = mediator.getDataStore().getUnitsFactory().getUnitForInternal("J/(kg*K)");
            thermalCond = mediator.getDataStore().getUnitsFactory().getUnitForInternal("W/(m*K)");
            kgMol = mediator.getDataStore().getUnitsFactory().getUnitForInternal("kg/mol");
            noUnit = mediator.getDataStore().getUnitsFactory().getUnitForInternal("none");
        }
    }

    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
        handleFlows(mcd, port, notes);
    }

    protected void handleFlows(MachCoordinateData mcd, MachPort port, List<String> notes) {
        Double vf = getPortState("VF", mcd, port, notes);
        Double mf = getPortState("MF", mcd, port, notes);
        // Record the dependencies between the flows and the density
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("MF").getName(), new String[]{getInternalKeyword("VF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("VF").getName(), new String[]{getInternalKeyword("MF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Rho").getName(), new String[]{getInternalKeyword("VF").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Rho").getName(), new String[]{getInternalKeyword("MF").getName()});
        // Only one missing flow is derived, as MF = VF * Rho or VF = MF / Rho; for example, VF 0.5
        // m^3/s and Rho 1000 kg/m^3 give MF 500 kg/s. When both flows are present nothing is
        // recomputed, and when Rho is missing nothing is set.
        if (vf == null && mf == null) {
            // can't do anything.
            notes.add(MachLib.getMsg(VF_MF_UNAVAILABLE, port.getName()));
        } else if (mf == null) {
            // Rho is fetched with the missing flow as caller, so the density may come from an
            // associated upstream port when it is unset here.
            Double rho = port.getMcc().getCoherentValue(this.getInternalKeyword("Rho"), mcd, this.getInternalKeyword("MF"),notes);
            if (rho != null) {
                setPropertyValue(vf * rho, "MF", mcd, port);
            }
        } else if (vf == null) {
            Double rho = port.getMcc().getCoherentValue(getInternalKeyword("Rho"), mcd, this.getInternalKeyword("VF"),notes);
            if (rho != null) {
                setPropertyValue(mf / rho, "VF", mcd, port);
            }
        }
        molarFlow(mcd, port, notes);
    }
    
   /**
    * Sets molar flow to MF / MW in coherent units only when both exist and MW is nonzero; for
    * example, 2 kg/s over 0.02 kg/mol gives 100 mol/s. It runs after the flow step above, even
    * when both flows were unavailable.
    */
   private static void molarFlow(MachCoordinateData mcd, MachPort port, List<String> notes) {
       
        // Populate molar flow from mass flow and molecular weight
        Double mf = port.getMcc().getCoherentValue(port.getInternalKeyword("MF"),mcd, port.getInternalKeyword("molar_flow"),notes);
        Double mw = port.getMcc().getCoherentValue(port.getInternalKeyword("MW"),mcd,port.getInternalKeyword("molar_flow"),notes);
        if (mf != null && mw != null && mw != 0.0) {
            port.setPropertyValue(mf/mw, "molar_flow", mcd);
        }
        
    }
}
