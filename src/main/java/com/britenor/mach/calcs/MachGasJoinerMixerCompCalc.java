/*
 * Combines several gas inlets into one outlet. refreshPorts sorts the component's ports into
 * inlets and a single outlet and keeps only inlets that have an upstream port. initializePorts
 * then derives the outlet's mixed properties in three passes over those inlets. The first pass
 * gives phi and fuel composition, the second gives humidity and gauge pressure, and the third
 * gives the stoichiometric ratio. The two fields are shared state that refreshPorts must fill
 * before initializePorts runs.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachGasJoinerMixerCompCalc extends MachGenericComponentCalculations {
    
    @I18NMessage("Joiner mixer has more than one outlet port encountered for component {0}:  Port: {1}, Port: {2}")
    public static final String MULTIPLE_OUTLETS = "gas_joiner_mixer.multiple_outlets";
    @I18NMessage("Joiner mixer has no outlet port for component {0}.")
    public static final String MISSING_OUTLET = "gas_joiner_mixer.missing_outlet";
    @I18NMessage("Phi value is unavailable for {0}")
    public static final String PHI_UNAVAILABLE = "gas_joiner_mixer.phiUnavailable";

    /**
     * Inlets that have an upstream port, sorted by name, rebuilt on every refreshPorts call.
     */
    private List<MachPort> inletPorts;
    private MachPort outletPort = null;
    
    @Override
    public void refreshPorts() {
        super.refreshPorts(); 
        outletPort = null;
        inletPorts = new ArrayList<>();
        for (MachPort mp : ports) {
            if (mp.isInPort()) {
                inletPorts.add(mp);
            } else {
                // Only one outlet is expected. If there are several, a severe message is logged
                // for each extra one and the last outlet found is kept.
                if (outletPort != null) {
                    mediator.logMsg(Level.SEVERE, MULTIPLE_OUTLETS,
                            getComponentName(), outletPort.getName(), mp.getName());
                }
                outletPort = mp;
            }
        }
        if (outletPort == null) {
            mediator.logMsg(Level.SEVERE, MISSING_OUTLET, getComponentName());
        }
        // The list is walked backwards so removing an element does not shift the indexes still to
        // be visited.
        for (int i = inletPorts.size() - 1; i >= 0; i--) {
            if (inletPorts.get(i).getFromPort() == null) {
                inletPorts.remove(i);
            }
        }
        if (outletPort != null) {
            ((MachJoinerMixerPortType) outletPort.getPortType()).setInletPorts(inletPorts);
        }
        // The list is sorted in place after being handed to the outlet port type.
        Collections.sort(inletPorts, new Comparator<MachPort>() {
            public int compare(MachPort mp1, MachPort mp2) {
                return mp1.getName().compareTo(mp2.getName());
            }
        });
    }

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        // Phi starts at zero and becomes null permanently once any inlet lacks a value, so the
        // outlet then gets no phi.
        Double phi = 0.0;
        double carbon = 0.0;
        double oxygen = 0.0;
        double nitrogen = 0.0;
        double hydrogen = 0.0;
        double totalMolarFlow = 0.0;
        double hcRatio = 0.0;
        for (MachPort mp : inletPorts) {
            initializeInPortCopy(mp, mcd, notes);
            Double d = getCoherentValue(mp.getInternalKeyword("phi"), mcd,
                    outletPort.getInternalKeyword("phi"), notes);
            if (d != null && phi != null) {
                phi += d;
            } else {
                phi = null;
                notes.add(MachLib.getMsg(PHI_UNAVAILABLE, mp.getName()));
            }
            Double massFlow = getCoherentValue(mp.getName() + ".MF", mcd);
            Double mw = getCoherentValue(mp.getName() + ".MW", mcd);
            // Molar flow is mass flow divided by molecular weight. Inlets with a missing or zero
            // MW, or no positive molar flow, add nothing to the molar-weighted averages.
            Double molarFlow = (massFlow != null && mw != null && mw != 0.0)
                    ? massFlow / mw : null;
            if (molarFlow != null && molarFlow > 0.0) {
                // Missing composition values read as 0.0 through getAverageFuel, yet the inlet's
                // molar flow still counts in the total. This pulls the average toward zero. For
                // example, molar flows 2 and 3 with carbon fractions 0.8 and 0.6 give (1.6 + 1.8)
                // / 5 = 0.68.
                Double portCarbon = getAverageFuel(mp.getName() + ".fuel_average_composition_C", mcd);
                if (portCarbon != null) {
                    carbon += molarFlow * portCarbon;
                }
                Double portHydrogen = getAverageFuel(mp.getName() + ".fuel_average_composition_H", mcd);
                if (portHydrogen != null) {
                    hydrogen += molarFlow * portHydrogen;
                }
                Double portNitrogen = getAverageFuel(mp.getName() + ".fuel_average_composition_N", mcd);
                if (portNitrogen != null) {
                    nitrogen += molarFlow * portNitrogen;
                }
                Double portOxygen = getAverageFuel(mp.getName() + ".fuel_average_composition_O", mcd);
                if (portOxygen != null) {
                    oxygen += molarFlow * portOxygen;
                }
                Double portHcRatio = getAverageFuel(mp.getName() + ".fuel_hc_ratio", mcd);
                if (portHcRatio != null) {
                    hcRatio += molarFlow * portHcRatio;
                }
                totalMolarFlow += molarFlow;
            }
        }
        // The outlet is marked initialized and its type computes its properties before the mixed
        // values below are written over them.
        mcd.setPortInitialized(outletPort.getPortName());
        outletPort.getPortType().calculateProperties(mcd, outletPort, notes);
        if (phi != null && !inletPorts.isEmpty()) {
            // Phi is a plain mean over the inlet count, not weighted by flow.
            outletPort.setPropertyValue( phi / inletPorts.size(),"phi", mcd);
        }
        if (totalMolarFlow > 0.0) {
            outletPort.setPropertyValue(carbon / totalMolarFlow, 
                    "fuel_average_composition_C", mcd);
            outletPort.setPropertyValue(oxygen / totalMolarFlow, 
                    "fuel_average_composition_O", mcd);
            outletPort.setPropertyValue(hydrogen / totalMolarFlow, 
                    "fuel_average_composition_H", mcd);
            outletPort.setPropertyValue(nitrogen / totalMolarFlow, 
                    "fuel_average_composition_N", mcd);
            outletPort.setPropertyValue(hcRatio / totalMolarFlow, 
                    "fuel_hc_ratio", mcd);
        }
        
        // The second pass gives a mass-weighted mean. Inlets with null or zero mass flow are
        // skipped. A flowing inlet without humidity nulls both totals, which suppresses both the
        // Hum and the Pgage results. For example, MF 1 with humidity 0.01 and MF 3 with humidity
        // 0.02 give 0.07 / 4 = 0.0175.
        Double humidMassFlow =0.0, totalMassFlow = 0.0, pgageMassFlow = 0.0;
        for (MachPort mp : inletPorts) {
            initializeInPortCopy(mp, mcd, notes);
            Double humidity = getCoherentValue(mp.getInternalKeyword("Hum"), mcd, 
                    outletPort.getInternalKeyword("Hum"), notes);
            Double massFlow = getCoherentValue(mp.getInternalKeyword("MF"), mcd,
                    outletPort.getInternalKeyword("Hum"), notes);
            Double pgage = getCoherentValue(mp.getInternalKeyword("Pgage"), mcd, 
                    outletPort.getInternalKeyword("Pgage"), notes);
            if (massFlow == null || massFlow == 0.0) {
                continue;
            }
            if (massFlow == null || humidity == null) {
                humidMassFlow = totalMassFlow = null;
            } else {
                if (totalMassFlow != null && humidMassFlow != null) {
                    totalMassFlow += massFlow;
                    humidMassFlow += massFlow * humidity;
                    // An inlet without Pgage still adds to totalMassFlow, which lowers the
                    // pressure average.
                    if(pgage != null){
                        pgageMassFlow += massFlow * pgage;
                    }
                }
            }
        }
        if (totalMassFlow != null && humidMassFlow != null) {
            outletPort.setPropertyValue(humidMassFlow / totalMassFlow, "Hum",mcd);
        }
        if (totalMassFlow != null && pgageMassFlow != null) {
            outletPort.setPropertyValue(pgageMassFlow / totalMassFlow, "Pgage",mcd);
        }
        
        Map<MachPort, Double> fuelFlows = new HashMap<>();

        double totalFuelMoleFlow = 0.0;
        for (MachPort mp : inletPorts) {
            initializeInPortCopy(mp, mcd, notes);
            Double stoichmetricRatio = getCoherentValue(
                    mp.getInternalKeyword("stoichmetricRatio"), 
                    mcd, outletPort.getInternalKeyword("stoichmetricRatio"), notes);
            Double molecularWeight = getCoherentValue(mp.getInternalKeyword("MW"),
                    mcd, outletPort.getInternalKeyword("stoichmetricRatio"), notes);
            Double massFlowIn = getCoherentValue(mp.getInternalKeyword("MF"),
                    mcd, outletPort.getInternalKeyword("stoichmetricRatio"), notes);
            // Only inlets with a stoichiometric ratio become keys of fuelFlows. These keys are the
            // inlets used in the weighting below.
            if (stoichmetricRatio == null) {
                continue;
            }
            double moleFlowIn = 0.0;
            if (molecularWeight != null && massFlowIn != null) {
                moleFlowIn = molecularWeight / massFlowIn;
            }
            fuelFlows.put(mp, moleFlowIn);
            totalFuelMoleFlow += moleFlowIn;
        }
        double stoich = 0.0;
        Double molarFlow = getCoherentValue(outletPort.getInternalKeyword("molar_flow"), mcd, 
                    outletPort.getInternalKeyword("stoichmetricRatio"), notes);
        // The ratio is a molar-flow-weighted sum taken against the outlet's molar flow. For
        // example, an outlet flow of 10 with inlets of 4 at ratio 15 and 6 at ratio 17 gives 0.4 ×
        // 15 + 0.6 × 17 = 16.2. If no inlet qualifies, the ratio is written as 0.
        if (molarFlow != null && molarFlow != 0.0) {
            for (MachPort mp : fuelFlows.keySet()) {
                Double inPortMolarFlow = getCoherentValue(mp.getInternalKeyword("molar_flow"),
                    mcd, outletPort.getInternalKeyword("stoichmetricRatio"), notes);
                Double stoichmetricRatio = getCoherentValue(mp.getInternalKeyword("stoichmetricRatio"), 
                    mcd, outletPort.getInternalKeyword("stoichmetricRatio"), notes);
                if (inPortMolarFlow != null && inPortMolarFlow != 0.0 && stoichmetricRatio != null) {
                    stoich += (inPortMolarFlow/molarFlow) * stoichmetricRatio;
                }
            }
            outletPort.setPropertyValue( stoich,"stoichmetricRatio",mcd);
        }
        return false;
    }

    /**
     * Maps a missing value to 0.0 so the weighted sums above can add it without null checks.
     */
    private double getAverageFuel(String internalName, MachCoordinateData mcd) {
        Double d = getCoherentValue(internalName, mcd);
        return d == null ? 0.0 : d.doubleValue();
    }

}
