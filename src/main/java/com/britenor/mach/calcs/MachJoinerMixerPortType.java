/*
 * Combines the gas streams of several inlet ports into one outlet port state. calculateProperties
 * sums mass and volume flow and averages temperature and absolute pressure over the inlets that
 * report them. It computes mole fractions weighted by each inlet's molar flow, then hands the
 * mixed state to the base class. The inlet list is supplied through setInletPorts; with none set,
 * the port gets zero flows, null temperature and pressure, and zero mole fractions.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.List;

public class MachJoinerMixerPortType extends MachGaseousPortType {

    private List<MachPort> inletPorts;

    @Override
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {

        double mf = 0;
        double vf = 0;
        double t = 0;
        int tCount = 0;
        double p = 0;
        int pCount = 0;
        int mwCount = 0;
        double mwTotal = 0;
        double[] molarFlowRate = new double[stateSpecies.length];

        for (int i = 0; i < molarFlowRate.length; i++) {
            molarFlowRate[i] = 0;
        }
        double totalMolarFlowRate = 0;

        if (inletPorts != null) {
            for (MachPort inletPort : inletPorts) {
                MachPortType pt = inletPort.getPortType();

                // Requesting the first property keyword of an uninitialized inlet forces its
                // properties to be calculated before they are read below.
                if (!mcd.isPortInitialized(inletPort.getPortName())) {
                    mcd.getValue(inletPort.getPortType().getPropertyInternalKeywords().get(0));
                }

                Double MW = pt.getPortState("MW", mcd, inletPort, notes);
                Double MF = inletPort.getMcc().getCoherentValue(inletPort.getInternalKeyword("MF"), mcd, port.getInternalKeyword("MF"), notes);

                // Inlets with no mass flow or zero mass flow are skipped entirely and contribute
                // to no sum or average.
                if (MF != null && MF != 0) {

                    mf += MF;

                    if (MW != null && MF != null) {
                        // Molar flow is mass flow divided by molecular weight, so 2 kg/s at 0.02
                        // kg/mol gives 100 mol/s.
                        double streamMolarFlowRate = MF / MW;

                        mwCount++;
                        mwTotal += MW;
                        totalMolarFlowRate += streamMolarFlowRate;

                        for (int i = 0; i < molarFlowRate.length; i++) {
                            String speciesName = stateSpecies[i];
                            Double Y = pt.getPortState("mole_" + speciesName, mcd, inletPort, notes);
                            if (Y != null && Y > 0) {
                                // Accumulates per-species molar flow; adding a second inlet of 25
                                // mol/s, O2 fractions of 0.1 and 0.2 give 10 + 5 = 15 of 125
                                // mol/s, which the division further down turns into 0.12.
                                molarFlowRate[i] += (Y * streamMolarFlowRate);
                            }
                        }
                    }

                    // Average-composition values are written straight to the outlet for each inlet
                    // that has them, so the last such inlet in the list decides the result.
                    if (pt.checkForInternalKeyword(MachAverageComposition.attributeNames[0]) != null) {
                        for (String attr : MachAverageComposition.attributeNames) {
                            Double averageComposition = pt.getPortState(attr, mcd, inletPort, notes);
                            setPropertyValue(averageComposition, attr, mcd, port);
                        }

                        Double averageComposition = pt.getPortState("fuel_hc_ratio", mcd, inletPort, notes);
                        setPropertyValue(averageComposition, "fuel_hc_ratio", mcd, port);
                    }

                    Double d = inletPort.getMcc().getCoherentValue(inletPort.getInternalKeyword("VF"), mcd, port.getInternalKeyword("VF"), notes);
                    vf += (d == null) ? 0 : d;

                    d = inletPort.getMcc().getCoherentValue(inletPort.getInternalKeyword("T"), mcd, port.getInternalKeyword("T"), notes);
                    // T and Pabs are plain means over the reporting inlets, not flow-weighted: 300
                    // K and 400 K give 350 K whatever the flows.
                    t += (d == null) ? 0 : d;
                    tCount += (d == null) ? 0 : 1;

                    d = inletPort.getMcc().getCoherentValue(inletPort.getInternalKeyword("Pabs"), mcd, port.getInternalKeyword("Pabs"), notes);
                    p += (d == null) ? 0 : d;
                    pCount += (d == null) ? 0 : 1;
                }
            }
        }

        setPropertyValue(mf, "MF", mcd, port);
        setPropertyValue(vf, "VF", mcd, port);
        setPropertyValue((tCount > 0 ? t / tCount : null), "T", mcd, port);
        setPropertyValue((pCount > 0 ? p / pCount : null), "Pabs", mcd, port);

        // Normalizes molar flows into mole fractions; when no inlet had both a molecular weight
        // and a flow, the zeros are left as they are and no division by zero occurs.
        if (mwCount > 0) {
            for (int i = 0; i < molarFlowRate.length; i++) {
                molarFlowRate[i] /= totalMolarFlowRate;
            }
        }

        setMoleSpecies(stateSpecies, molarFlowRate, mcd, port, notes);
        // The base calculation runs only after every mixed value above has been set on the port.
        super.calculateProperties(mcd, port, notes);
    }

    /**
     * @param inletPorts the inletPorts to set
     */
    public void setInletPorts(List<MachPort> inletPorts) {
        this.inletPorts = inletPorts;
    }

}
