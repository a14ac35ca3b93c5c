/*
 * Works out fuel properties for an engine component that takes in gas and liquid fuel and passes
 * them on through its outlet ports. initializePorts passes LiquidFuelIn straight to LiquidFuelOut
 * and sends GasIn to one destination port chosen by distributionCode. It then fills TotalFuelOut
 * in one of two ways: a fuelType of 5.0 blends the two inlets, and any other value copies
 * properties from the single source port returned by handleFuel. The blend must run in order,
 * because addValues first writes the summed flows and the weighted averages then divide by that
 * summed MF. calculate works out channelLowerHeatingValue and channelHCRatio itself and reads
 * every other keyword from the coordinate data.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Engine component calculator for MACH outlet fuel port
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachFuelDistributionCompCalc extends MachFuelBaseCompCalc {

    @I18NMessage("Liquid port lowerHeatingValue is available so use it for this value")
    public static final String LIQUID_PORT_AVAILABLE = "MachFuelDistributionCompCalc.liquid_port_available";

    /**
     * Message keys passed to MachLib.getMsg that mark where the per-species loop in the
     * heating-value sum begins and ends in the notes.
     */
    @I18NMessage("Begin iteration")
    public static final String BEGIN_ITERATION = "MachFuelDistributionCompCalc.begin_iteration";

    @I18NMessage("End iteration")
    public static final String END_ITERATION = "MachFuelDistributionCompCalc.end_iteration";

    /**
     * Takes the species name as its argument and heads each species block in the notes.
     */
    @I18NMessage("For species ")
    public static final String FOR_SPECIES = "MachFuelDistributionCompCalc.for_species";

    /**
     * The first argument is the name of the coherent unit of the Btu/lb quantity type, the second
     * the name of the Btu/lb unit.
     */
    @I18NMessage("Converting to {0} from {1}")
    public static final String CONVERT_TO_FROM = "MachFuelDistributionCompCalc.convert_to_from";

    /**
     * Calculate keyword value for fuel distribution
     * @param mik keyword
     * @param mcd coordinate data
     * @return keyword value
     */
    @Override
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        // The private overload fills this list with a readable trace of its steps; the keyword
        // value returned here comes only from that overload.
        List<String> notes = new ArrayList<String>();
        MachKeywordValue mkv = calculate(mik, mcd, notes);
        StringBuilder sb = new StringBuilder();
        boolean notFirst = false;
        for (String s : notes) {
            if (notFirst) {
                sb.append(System.lineSeparator());
            } else {
                notFirst = true;
            }
            sb.append(s);
        }
        return mkv;
    }

    /**
     * Chooses the work by the keyword's last name; any keyword other than the two handled here
     * gets its stored value from mcd.
     */
    private MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd, List<String> notes) {
        if ("channelLowerHeatingValue".equals(mik.getLastName())) {
            // Use the liquid port lowerHeatingValue when it is positive
            Double liquidPort = getCoherentValue("LiquidFuelIn.lowerHeatingValue", mcd, mik);
            // The negated comparison also sends NaN, zero and negative values to the summation, so
            // only a strictly positive liquid-port value is used as is.
            if (liquidPort == null || !(liquidPort > 0.0)) {
                // add up the mass fraction weighted contribution of each species
                StringBuilder sb = new StringBuilder(20);
                double lowerHeatingValue = 0;
                notes.add("lowerHeatingValue = 0");
                notes.add(MachLib.getMsg(BEGIN_ITERATION));
                // Only mapped keywords whose last name starts with channelMassFraction and whose
                // coherent value is non-null add to the sum; if none match, the sum stays 0.
                for (MachInternalKeyword machInternalKeyword : internalMappings.keySet()) {
                    if (machInternalKeyword.getLastName().startsWith("channelMassFraction")) {
                        Double speciesMassFrac = getCoherentValue(machInternalKeyword.getLastName(), mcd, mik);
                        if (speciesMassFrac != null) {
                            // Strips the prefix, so channelMassFractionCH4 gives CH4, which is
                            // lower-cased to ch4 to look up the molecule.
                            String species = machInternalKeyword.getLastName().replaceAll("channelMassFraction", "");
                            notes.add("");
                            notes.add(MachLib.getMsg(FOR_SPECIES, species));

                            notes.add("lowerHeatingValue = lowerHeatingValue + " + species);
                            notes.add("_mass_frac * " + species);
                            sb.append("_lower_heating_value");

                            notes.add(System.lineSeparator());

                            // Records the running sum before it is updated, e.g. running 0.0, mass
                            // fraction 0.9 and molecule value 50000.0 give "0.0 + 0.9 * 50000.0"
                            // and then 45000.0.
                            notes.add("lowerHeatingValue = " + lowerHeatingValue + " + " + speciesMassFrac + " * "
                                    + MachLib.getMolecule(species.toLowerCase()).getLowerHeatingValue());
                            lowerHeatingValue += speciesMassFrac * MachLib.getMolecule(species.toLowerCase())
                                    .getLowerHeatingValue();
                            notes.add("lowerHeatingValue = " + lowerHeatingValue);
                        }
                    }
                }
                notes.add(MachLib.getMsg(END_ITERATION));
                notes.add("");

                // The summed value is converted between the coherent unit of the Btu/lb quantity
                // type and the Btu/lb unit before it is returned.
                MachUnit btuPerLb =
                        mediator.getDataStore().getUnitsFactory().getUnitForInternal("Btu/lb");
                lowerHeatingValue = MachLib.convert(btuPerLb.getQuantityType().getCoherentUnit(), btuPerLb,
                        lowerHeatingValue);
                notes.add(MachLib.getMsg(CONVERT_TO_FROM, btuPerLb.getQuantityType().getCoherentUnit().getName(),
                        btuPerLb.getName()));
                notes.add("lowerHeatingValue = ");
                return generateKeywordValue(mik, lowerHeatingValue);
            }
            // A positive liquid-port value is returned without the unit conversion applied to the
            // summed value.
            return generateKeywordValue(mik, liquidPort);
        } else if ("channelHCRatio".equals(mik.getLastName())) {
            // handleFuel picks the source port from the two inlets for TotalFuelOut, and
            // handleHCRatio uses that port; the result is then read back from mcd instead of being
            // computed here.
            String outPort = "TotalFuelOut";
            MachPort fuelSource = handleFuel("GasIn", "LiquidFuelIn", outPort, mcd, notes);
            MachPort resultPort = findPort(outPort);
            handleHCRatio(mcd, resultPort, fuelSource, notes);
            return mcd.getValue(mik);
        }
        return mcd.getValue(mik);
    }

    /**
     * Sums one property of the two inlets into the result port; a missing side counts as 0, so gas
     * MF 2.0 with no liquid MF writes 2.0.
     */
    private void addValues(MachCoordinateData mcd, List<String> notes, MachPort gasIn, MachPort liquidIn,
            MachPort result, String internalKeyword) {
        Double gasMF = getCoherentValue(gasIn.getInternalKeyword(internalKeyword), mcd,
                result.getInternalKeyword(internalKeyword), null);
        if (gasMF == null) {
            gasMF = 0.0;
        }

        Double liquidMF = getCoherentValue(liquidIn.getInternalKeyword(internalKeyword), mcd,
                result.getInternalKeyword(internalKeyword), null);
        if (liquidMF == null) {
            liquidMF = 0.0;
        }

        result.setPropertyValue(gasMF + liquidMF, internalKeyword, mcd);
    }

    /**
     * Initialize MACH fuel distribution ports
     * @param mcd coordinate data
     * @param notes this is populated with notes on how the method did its calculations
     */
    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        // LiquidFuelIn->LiquidFuelOut
        String liquidFuelIn = "LiquidFuelIn";
        // The liquid inlet is copied first and then serves as the source for LiquidFuelOut.
        MachPort from = findPort(liquidFuelIn);
        initializeInPortCopy(from, mcd, notes);
        initializeOutPort(findPort("LiquidFuelOut"), from, mcd, notes);
     // GasIn->port selected by the distribution code
        String fromPortName = "GasIn";
        from = findPort(fromPortName);
        // Gas is routed only when GasIn exists and has an upstream port; the upstream port is
        // initialized and copied into GasIn before GasIn is copied onward.
        if (from != null && from.getFromPort() != null) {
            initializePort(from.getFromPort(), mcd, notes);
            copyPort(from.getFromPort(), from, mcd, notes);
            // With no measured distributionCode the code defaults to 1, which routes gas to
            // GasToCompressor.
            Double code = getParameterMeasuredValue("distributionCode", mcd);
            if (code == null) {
                code = 1.0;
            }
            String vendDist = null;
            // intValue truncates toward zero, so 2.9 becomes 2 (GasToCAC) and 0.5 becomes 0, which
            // matches no destination.
            int distCode = code.intValue();

            // if code 1,5 GasToCompressor
            if (distCode == 1 || distCode == 5) {
                vendDist = "GasToCompressor";
            } else
                // if code 2,7 GasToCAC
                if (distCode == 2 || distCode == 7) {
                    vendDist = "GasToCAC";
                } else
                    // if code 3 GasToIntakeMan
                    if (distCode == 3) {
                        vendDist = "GasToIntakeMan";
                    } else
                        // if code 4 GasToCylinder
                        if (distCode == 4) {
                            vendDist = "GasToCylinder";
                        }

            // Codes other than 1 to 5 and 7, such as 0, 6 or 8, leave vendDist null, so no
            // destination port receives the gas properties.
            if (vendDist != null) {
                MachPort resultPort = findPort(vendDist);
                // copy the properties from the in port to the out port
                copyPort(from, resultPort, mcd, notes);
            }
        }
        // GasIn/LiquidFuelIn->TotalFuelOut
        String outPort = "TotalFuelOut";
        MachPort resultPort = findPort(outPort);

        // If fuel type = MIXED
        String mf = "MF";
        Double fuelType = getCoherentValue(getInternalKeyword("fuelType"), mcd,
                 resultPort.getInternalKeyword(mf), null);
        // Only a fuelType of exactly 5.0 takes the blending branch; null or any other value uses
        // the single-source branch.
        if (fuelType != null && fuelType == 5.0) {

            // The order matters: MF, VF and molar_flow are summed into TotalFuelOut first, because
            // the density and the weighted averages below read the summed MF back from the port.
            MachPort gasIn = findPort("GasIn");
            MachPort liquidIn = findPort(liquidFuelIn);

            // sum MF, VF, molar_flow
            addValues(mcd, notes, gasIn, liquidIn, resultPort, mf);
            addValues(mcd, notes, gasIn, liquidIn, resultPort, "VF");
            addValues(mcd, notes, gasIn, liquidIn, resultPort, "molar_flow");

            // Calc Rho_out = MF_out/ VF_out
            Double mfOut = getCoherentValue(resultPort.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword("Rho"), null);
            Double vfOut = getCoherentValue(resultPort.getInternalKeyword("VF"), mcd,
                    resultPort.getInternalKeyword("Rho"), null);

            // Because mfOut is read after addValues, it is the summed MF; e.g. MF 3.0 and VF 0.004
            // give Rho 750.0, and a zero or missing VF leaves Rho unset.
            if (mfOut != null && vfOut != null) {
                if (vfOut != 0.0) {
                    resultPort.setPropertyValue(mfOut / vfOut, "Rho", mcd);
                }
            }

            // calc api out = 141.5/(Rho / 997) - 131.5
            Double rho = getCoherentValue(resultPort.getInternalKeyword("Rho"), mcd,
                    resultPort.getInternalKeyword("api"), null);
            // Reads Rho back from the port, so the value may be one the port already held; Rho 997
            // gives 141.5 / 1 - 131.5 = 10.0, and Rho 850 gives about 34.47.
            if (rho != null) {
                if (rho != 0.0) {
                    resultPort.setPropertyValue(141.5 / (rho / 997) - 131.5, "api", mcd);
                }
            }

            // MW is a molar weighted average
            // only use MW if MW_gas AND MW_liquid both are available and MF_out is available
            Double MF_GAS = getCoherentValue(gasIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword("MW"), null);
            Double MF_LIQUID = getCoherentValue(liquidIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword("MW"), null);

            getCoherentValue(gasIn.getInternalKeyword("molar_flow"), mcd,
                    resultPort.getInternalKeyword("MW"), null);
            getCoherentValue(liquidIn.getInternalKeyword("molar_flow"), mcd,
                    resultPort.getInternalKeyword("MW"), null);

            // The blended MW is the total mass flow over the total molar flow; gas MF 1 with MW 16
            // and liquid MF 2 with MW 200 give 0.0625 + 0.01 = 0.0725 mol, so MW = 3 / 0.0725 ≈
            // 41.38.
            if (mfOut != null && MF_GAS != null && MF_LIQUID != null) {

                Double mwGas = getCoherentValue(gasIn.getInternalKeyword("MW"), mcd,
                        resultPort.getInternalKeyword("MW"), null);
                Double mwLiquid = getCoherentValue(liquidIn.getInternalKeyword("MW"), mcd,
                        resultPort.getInternalKeyword("MW"), null);

                // A zero or missing MW on either side would leave that side's molar flow
                // undefined, so MW is left unwritten.
                if (mwGas != null && mwGas != 0.0 && mwLiquid != null && mwLiquid != 0.0) {
                    double molarFlowGas = MF_GAS / mwGas;
                    double molarFlowLiquid = MF_LIQUID / mwLiquid;
                    double molarFlowOut = molarFlowGas + molarFlowLiquid;

                    if (molarFlowOut != 0.0) {
                        resultPort.setPropertyValue(mfOut / molarFlowOut, "MW", mcd);
                    }
                }
            }

            // weighted averages based on mass flow
            String ps = "Pabs";
             // Each call weights the inlet values by inlet MF over the summed outlet MF written
             // above; see weightedAverage for the missing-value rules.
             weightedAverage(mcd, notes, gasIn, liquidIn, resultPort, ps, mf);

            ps = "Pgage";
             weightedAverage(mcd, notes, gasIn, liquidIn, resultPort, ps, mf);

            ps = "T";
             weightedAverage(mcd, notes, gasIn, liquidIn, resultPort, ps, mf);

            ps = "liquid_fuel_code";
            // In the blending branch the outlet's liquid_fuel_code is always set to 5.0, whatever
            // codes the inlets carry.
            resultPort.setPropertyValue(5.0, ps, mcd);

            ps = "lowerHeatingValue";
            weightedAverage(mcd, notes, gasIn, liquidIn, resultPort, ps, mf);

            // These four inputs are read through getPortState, not getCoherentValue, and only
            // their availability decides which case below applies.
            Double gasStoich = gasIn.getPortState("MF", mcd, notes);
            Double liquidStoich = liquidIn.getPortState("MF", mcd, notes);
            Double keywordValueGasStoich = gasIn.getPortState("stoichmetricRatio", mcd, notes);
            Double keywordValueLiquidStoich = liquidIn.getPortState("stoichmetricRatio", mcd, notes);

            Double stoichmetricRatio = null;

            // Gas only or liquid only passes that side's ratio straight through; with both sides,
            // the blend is the mass-weighted harmonic mean.
            if (isAvailable(gasStoich) && isAvailable(keywordValueGasStoich) && !isAvailable(liquidStoich)
                    && !isAvailable(keywordValueLiquidStoich)) {
                stoichmetricRatio = keywordValueGasStoich;
            } else if (!isAvailable(gasStoich) && !isAvailable(keywordValueGasStoich) && isAvailable(liquidStoich)
                    && isAvailable(keywordValueLiquidStoich)) {
                stoichmetricRatio = keywordValueLiquidStoich;

            } else if (isAvailable(gasStoich) && isAvailable(keywordValueGasStoich) && isAvailable(liquidStoich)
                    && isAvailable(keywordValueLiquidStoich)) {
                // With gas MF 1, ratio 17 and liquid MF 1, ratio 14.5, the sum 1/17 + 1/14.5 ≈
                // 0.12779 is divided by 2 and inverted, giving ≈ 15.65.
                stoichmetricRatio = ((gasStoich * 1.0) / keywordValueGasStoich)
                        + ((liquidStoich * 1.0) / keywordValueLiquidStoich);
                stoichmetricRatio = stoichmetricRatio / (gasStoich + liquidStoich);
                stoichmetricRatio = 1.0 / stoichmetricRatio;
            }

            // Any other mix, such as a gas MF without a gas ratio, matches no case, so the
            // outlet's stoichmetricRatio is left as it was.
            if (stoichmetricRatio != null) {
                ps = "stoichmetricRatio";
                resultPort.setPropertyValue(stoichmetricRatio, ps, mcd);
            }

            // weighted averages based on mass flow
             ps = "Cp";
             // Cp and H are weighted by mass flow in the same way as pressure and temperature.
             weightedAverage(mcd, notes, gasIn, liquidIn, resultPort, ps, mf);

             ps = "H";
             weightedAverage(mcd, notes, gasIn, liquidIn, resultPort, ps, mf);

            // molar weighted
            String mw = "MW";

          // weighted averages based on mole flow
            String fuel_average_composition_c = "fuel_average_composition_C";
            String fuel_average_composition_h = "fuel_average_composition_H";
            String fuel_average_composition_n = "fuel_average_composition_N";
            String fuel_average_composition_o = "fuel_average_composition_O";

            Double MW_C_OUT = getCoherentValue(resultPort.getInternalKeyword(fuel_average_composition_c), mcd,
                    resultPort.getInternalKeyword(mw), null);
            Double MW_H_OUT = getCoherentValue(resultPort.getInternalKeyword(fuel_average_composition_h), mcd,
                    resultPort.getInternalKeyword(mw), null);
            Double MW_N_OUT = getCoherentValue(resultPort.getInternalKeyword(fuel_average_composition_n), mcd,
                    resultPort.getInternalKeyword(mw), null);
            Double MW_O_OUT = getCoherentValue(resultPort.getInternalKeyword(fuel_average_composition_o), mcd,
                    resultPort.getInternalKeyword(mw), null);

            getCoherentValue(mediator.getKeyword("global.c.mw"), mcd,
                    resultPort.getInternalKeyword(mw), null);
            getCoherentValue(mediator.getKeyword("global.h.mw"), mcd,
                    resultPort.getInternalKeyword(mw), null);
            getCoherentValue(mediator.getKeyword("global.natom.mw"), mcd,
                    resultPort.getInternalKeyword(mw), null);
            getCoherentValue(mediator.getKeyword("global.o.mw"), mcd,
                    resultPort.getInternalKeyword(mw), null);

            // MW_C_GAS and MW_C_LIQ hold each inlet's MW value; below they turn MF into a molar
            // flow.
            Double MW_C_GAS = getCoherentValue(gasIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_c), null);
            Double MW_C_LIQ = getCoherentValue(liquidIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_c), null);

            getCoherentValue(gasIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_h), null);
            getCoherentValue(gasIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_n), null);
            getCoherentValue(gasIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_o), null);

            getCoherentValue(liquidIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_h), null);
            getCoherentValue(liquidIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_n), null);
            getCoherentValue(liquidIn.getInternalKeyword(mw), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_o), null);

            getCoherentValue(gasIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_c), null);
            getCoherentValue(gasIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_h), null);
            getCoherentValue(gasIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_n), null);
            getCoherentValue(gasIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_o), null);

            getCoherentValue(liquidIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_c), null);
            getCoherentValue(liquidIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_h), null);
            getCoherentValue(liquidIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_n), null);
            getCoherentValue(liquidIn.getInternalKeyword(mf), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_o), null);

            // An inlet with no value for an element counts as 0 for it, so the blend for that
            // element rests only on the other inlet's share.
            Double FAC_C_GAS = getCoherentValue(gasIn.getInternalKeyword(fuel_average_composition_c), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_c), null);
            if (FAC_C_GAS == null) {
                FAC_C_GAS = 0.0;
            }
            Double FAC_H_GAS = getCoherentValue(gasIn.getInternalKeyword(fuel_average_composition_h), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_h), null);
            if (FAC_H_GAS == null) {
                FAC_H_GAS = 0.0;
            }
            Double FAC_N_GAS = getCoherentValue(gasIn.getInternalKeyword(fuel_average_composition_n), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_n), null);
            if (FAC_N_GAS == null) {
                FAC_N_GAS = 0.0;
            }
            Double FAC_O_GAS = getCoherentValue(gasIn.getInternalKeyword(fuel_average_composition_o), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_o), null);
            if (FAC_O_GAS == null) {
                FAC_O_GAS = 0.0;
            }

            Double FAC_C_LIQ = getCoherentValue(liquidIn.getInternalKeyword(fuel_average_composition_c), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_c), null);
            if (FAC_C_LIQ == null) {
                FAC_C_LIQ = 0.0;
            }
            Double FAC_H_LIQ = getCoherentValue(liquidIn.getInternalKeyword(fuel_average_composition_h), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_h), null);
            if (FAC_H_LIQ == null) {
                FAC_H_LIQ = 0.0;
            }
            Double FAC_N_LIQ = getCoherentValue(liquidIn.getInternalKeyword(fuel_average_composition_n), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_n), null);
            if (FAC_N_LIQ == null) {
                FAC_N_LIQ = 0.0;
            }
            Double FAC_O_LIQ = getCoherentValue(liquidIn.getInternalKeyword(fuel_average_composition_o), mcd,
                    resultPort.getInternalKeyword(fuel_average_composition_o), null);
            if (FAC_O_LIQ == null) {
                FAC_O_LIQ = 0.0;
            }

            // A side's molar flow stays 0 when its MF or MW is missing or its MW is zero; gas 1/16
            // = 0.0625 with liquid 2/200 = 0.01 gives ratios ≈ 0.862 and ≈ 0.138.
            Double molarFlowGAS = 0.0;
            if(MF_GAS != null && MW_C_GAS !=null && MW_C_GAS !=0.0) {
                molarFlowGAS = MF_GAS / MW_C_GAS;
            }
            Double molarFlowLiquid = 0.0;
            if(MF_LIQUID != null && MW_C_LIQ!= null && MW_C_LIQ!=0.0) {
                molarFlowLiquid = MF_LIQUID / MW_C_LIQ;
            }

            Double molarFlowTotal = molarFlowGAS + molarFlowLiquid;
            // With both molar flows zero (no MF or no usable MW on either side), molarFlowTotal is
            // 0.0 and both ratios become NaN, so every composition and fuel_hc_ratio value
            // below is skipped.
            double MFRATIO_LIQUID =  molarFlowLiquid/molarFlowTotal;
            double MFRATIO_GAS =  molarFlowGAS/molarFlowTotal;
            if (molarFlowTotal != 0.0) {
                // Composition values are mole-weighted; with the ratios above, gas C 1 and liquid
                // C 12 give 0.862 + 1.655 ≈ 2.517.
                resultPort.setPropertyValue(
                        (MFRATIO_GAS * FAC_C_GAS) + (MFRATIO_LIQUID * FAC_C_LIQ), fuel_average_composition_c, mcd);

                resultPort.setPropertyValue(
                        (MFRATIO_GAS * FAC_H_GAS) + (MFRATIO_LIQUID * FAC_H_LIQ), fuel_average_composition_h, mcd);

                resultPort.setPropertyValue(
                        (MFRATIO_GAS * FAC_N_GAS) + (MFRATIO_LIQUID * FAC_N_LIQ), fuel_average_composition_n, mcd);

                resultPort.setPropertyValue(
                        (MFRATIO_GAS * FAC_O_GAS) + (MFRATIO_LIQUID * FAC_O_LIQ), fuel_average_composition_o, mcd);
            }

            String fuel_hc_ratio = "fuel_hc_ratio";
            // A missing inlet fuel_hc_ratio counts as 0 in the mole-weighted blend below.
            Double FHCR_GAS = getCoherentValue(gasIn.getInternalKeyword(fuel_hc_ratio), mcd,
                        resultPort.getInternalKeyword(fuel_hc_ratio), null);
            if (FHCR_GAS == null) {
                FHCR_GAS = 0.0;
            }
            Double FHCR_LIQUID = getCoherentValue(liquidIn.getInternalKeyword(fuel_hc_ratio), mcd,
            resultPort.getInternalKeyword(fuel_hc_ratio), null);
            if (FHCR_LIQUID == null) {
                FHCR_LIQUID = 0.0;
            }

            // Four calls pair the outlet fuel_hc_ratio keyword name with each inlet's MW and MF
            // keyword names, one source name per call.
            mediator.getMachDiagnose().addCodeUsedKeyword(resultPort.getInternalKeyword(fuel_hc_ratio).getName(),
                    new String[]{gasIn.getInternalKeyword(mw).getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(resultPort.getInternalKeyword(fuel_hc_ratio).getName(),
                    new String[]{gasIn.getInternalKeyword(mf).getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(resultPort.getInternalKeyword(fuel_hc_ratio).getName(),
                    new String[]{liquidIn.getInternalKeyword(mw).getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(resultPort.getInternalKeyword(fuel_hc_ratio).getName(),
                    new String[]{liquidIn.getInternalKeyword(mf).getName()});

            // fuel_hc_ratio uses the same mole-flow ratios as the composition averages, so it
            // is also skipped when both molar flows are zero.
            if (molarFlowTotal != 0.0) {
                resultPort.setPropertyValue((FHCR_GAS*MFRATIO_GAS)+ (FHCR_LIQUID*MFRATIO_LIQUID), fuel_hc_ratio, mcd);
            }


        } else {
            // Single-source case: handleFuel receives both inlet names and the outlet name and
            // returns the port whose values the rest of this branch copies.
            MachPort fuelSource = handleFuel(fromPortName, liquidFuelIn, outPort, mcd, notes);
            resultPort = findPort(outPort);
             MachPortType pt = fuelSource.getPortType();
             // Each name in MachAverageComposition.attributeNames is copied from the source port's
             // type to the outlet.
             for (String attr : MachAverageComposition.attributeNames) {
                 copyAttribute(attr, mcd, resultPort, pt);
             }
            handleHCRatio(mcd, resultPort, fuelSource, notes);
            // The stoichmetricRatio keyword of the source port is reported as used for the
            // outlet's stoichmetricRatio before the value is copied across.
            mediator.getMachDiagnose().addCodeUsedKeyword(resultPort.getInternalKeyword("stoichmetricRatio").getName(),
                    new String[]{fuelSource.getInternalKeyword("stoichmetricRatio").getName()});
          copyAttribute("stoichmetricRatio", mcd, resultPort, fuelSource.getPortType());
           handleLowerHeatingValue(mcd, fuelSource, resultPort, notes);
        }
        // Every path returns false, whichever branch ran.
        return false;
    }

    /**
     * Sets att on the result port to the average of the inlet values, weighted by
     * weightMeasurement and divided by the outlet's own total of that weight.
     */
    private void weightedAverage(MachCoordinateData mcd, List<String> notes, MachPort gasIn, MachPort liquidIn, MachPort resultPort,
            String att, String weightMeasurement) {
        Double GAS_MF = getCoherentValue(gasIn.getInternalKeyword(weightMeasurement), mcd,
                resultPort.getInternalKeyword(att), null);

        // A missing inlet weight counts as 0, and so does a missing attribute below, so a side
        // with a weight but no value pulls the average toward zero.
        if (GAS_MF == null) {
            GAS_MF = 0.0;
        }

        Double GAS_LIQUID = getCoherentValue(liquidIn.getInternalKeyword(weightMeasurement), mcd,
                resultPort.getInternalKeyword(att), null);
        if (GAS_LIQUID == null) {
            GAS_LIQUID = 0.0;
        }

        Double totalResultPort = getCoherentValue(resultPort.getInternalKeyword(weightMeasurement), mcd,
                resultPort.getInternalKeyword(att), null);

        // Nothing is written when the outlet total is missing or zero, which avoids dividing by
        // zero.
        if (totalResultPort != null) {

            if (totalResultPort != 0.0) {
                // With gas MF 1, liquid MF 3 and total 4, T of 300 and 350 give 0.25 * 300 + 0.75
                // * 350 = 337.5; if the total is not the inlet sum, the weights do not add up to
                // 1.
                Double GAS_RATIO = GAS_MF / totalResultPort;

                Double LIQUID_RATIO = GAS_LIQUID / totalResultPort;

                Double GAS_VF = getCoherentValue(gasIn.getInternalKeyword(att), mcd,
                        resultPort.getInternalKeyword(att), null);
                if (GAS_VF == null) {
                    GAS_VF = 0.0;
                }
                Double LIQUID_vF = getCoherentValue(liquidIn.getInternalKeyword(att), mcd,
                        resultPort.getInternalKeyword(att), null);
                if (LIQUID_vF == null) {
                    LIQUID_vF = 0.0;
                }
                resultPort.setPropertyValue((GAS_RATIO * GAS_VF) + (LIQUID_RATIO * LIQUID_vF), att, mcd);

            }

        }

    }

    /**
     * Sets lowerHeatingValue on the result port, falling back to the fuel source port, and fills
     * parameterLowerHeatingValue when it has no measured value.
     *
     * @param mcd coordinate data
     * @param fuelSource fuel source port
     * @param resultPort result port
     * @param notes calculation notes
     */
    private void handleLowerHeatingValue(MachCoordinateData mcd, MachPort fuelSource, MachPort resultPort,
            List<String> notes) {
        String name = "lowerHeatingValue";
        // The result port's own value takes precedence; the source port's value is used only when
        // the result port has none.
        Double result = resultPort.getPortState(name, mcd, notes);
        if (result == null) {
            result = fuelSource.getPortState(name, mcd, notes);
        }
        // Written even when both lookups gave null.
        resultPort.setPropertyValue(result, name, mcd);
        Double parameterLowerHeatingValue = getParameterMeasuredValue("parameterLowerHeatingValue", mcd);
        // A measured parameterLowerHeatingValue is left untouched; otherwise the parameter gets
        // the result, or a calculation failure when the result is null.
        if (parameterLowerHeatingValue == null) {
            MachInternalKeyword internalKeyword = getInternalKeyword("parameterLowerHeatingValue");
            mcd.setInternalKeywordValue(internalKeyword, (result == null)
                    ? generateCalculationFailure(internalKeyword) : generateKeywordValue(internalKeyword, result));
        }
    }
}
