/*
 * Fills the first port of a gas source component at one coordinate with flows, pressures, species
 * fractions and derived gas properties. Flows and pressures come from the gaseous keywords, or
 * from the fuel-meter keywords when a gaseous value is missing. Species fractions come from
 * channels first and parameters second, with mass used when both mole and mass fractions are
 * present. From these it derives average C/H/N/O composition, absolute pressure, gas constant,
 * density and mass flow, but only for port values that are still null. updateInternalKeywords must
 * run first, because it builds the four keyword lists that doCalculations reads; initializePorts
 * marks the port initialized and then runs the same calculation.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.GaseousProp;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(
        baseName="MachBundle"
)
public class MachGasSourceCompCalc extends MachGenericComponentCalculations 
{
    /**
     * Added to notes and logged as SEVERE whenever both bases are found at the same stage; the
     * mole values are then discarded and the mass values are kept.
     */
    @I18NMessage(value="Gas source {0} has both mass and mole concentrations. Defaulting to mass.")
    public static final String MASS_AND_MOLE = "gas_source.both";

    /**
     * Logged at INFO once for each channel or parameter keyword that yields a non-null double
     * value, with the keyword name and that value as arguments.
     */
    @I18NMessage(value="Gas source keyword {0} with value {1} has been used for gas source property calculations")
    public static final String FOUND_VALUES = "GasSource.FOUND_VALUES";

    /**
     * The four lists stay null until updateInternalKeywords runs; doCalculations iterates over
     * them, so calling it earlier fails.
     */
    private List<MachChannelKeyword> channelMole;
    private List<MachChannelKeyword> channelMass;

    private List<MachParameterKeyword> parameterMole;
    private List<MachParameterKeyword> parameterMass;

    @Override
    public void updateInternalKeywords(Set<MachInternalKeyword> internalKeywords) {
        // New lists are created on each call, so mappings from an earlier keyword set do not
        // accumulate.
        super.updateInternalKeywords(internalKeywords);
                
        channelMole = new ArrayList<>();
        channelMass = new ArrayList<>();
        
        parameterMole = new ArrayList<>();
        parameterMass = new ArrayList<>();
        
        // Each keyword is sorted by its last-name prefix, testing channelMass, channelMole,
        // parameterMass and parameterMole in that order, and names matching none of these are
        // ignored. The casts assume the mapped keyword matches the prefix's kind; a mismatch
        // throws ClassCastException.
        for (MachInternalKeyword mik : internalKeywords) {
            if (mik.getLastName().startsWith("channelMass")) {
                channelMass.add((MachChannelKeyword) getInternalMappings().get(mik));
            } else if (mik.getLastName().startsWith("channelMole")) {
                channelMole.add((MachChannelKeyword) getInternalMappings().get(mik));
            } else if (mik.getLastName().startsWith("parameterMass")) {
                parameterMass.add((MachParameterKeyword) getInternalMappings().get(mik));
            } else if (mik.getLastName().startsWith("parameterMole")) {
                parameterMole.add((MachParameterKeyword) getInternalMappings().get(mik));
            }
        }
    }

    /**
     * The mik argument is never read and the method always returns null; all results are written
     * into mcd through the port type.
     */
    protected MachKeywordValue doCalculations(MachInternalKeyword mik, MachCoordinateData mcd, List<String> notes) {
        MachPort port = getPorts().get(0);
        MachPortType pt = port.getPortType();
        
        // The same pattern is used for MF, VF, Pabs and Pgage: the gaseous value wins, and the
        // fuel-meter value is used otherwise even when it is itself null.
        Double gaseousMassFlow = getCoherentValue(getInternalKeyword("gaseousMassFlow"), mcd, pt.getInternalKeyword("MF"), notes);
        Double fuelMeterMassFlow = getCoherentValue(getInternalKeyword("fuelMeterMassFlow"), mcd, pt.getInternalKeyword("MF"), notes);
        if ( gaseousMassFlow != null ) {
            pt.setPropertyValue(gaseousMassFlow, "MF", mcd, port);
        } else {
            pt.setPropertyValue(fuelMeterMassFlow, "MF", mcd, port);
        }
        
        Double gaseousVolumeFlow = getCoherentValue(getInternalKeyword("gaseousVolumeFlow"), mcd, pt.getInternalKeyword("VF"), notes);
        Double fuelMeterVolumeFlow = getCoherentValue(getInternalKeyword("fuelMeterVolumeFlow"), mcd, pt.getInternalKeyword("VF"), notes);
        if ( gaseousVolumeFlow != null ) {
            pt.setPropertyValue(gaseousVolumeFlow, "VF", mcd, port);
        } else {
            pt.setPropertyValue(fuelMeterVolumeFlow, "VF", mcd, port);
        }

        Double gaseousFuelPressureAbsolute = getCoherentValue(getInternalKeyword("gaseousFuelPressureAbsolute"), mcd, pt.getInternalKeyword("Pabs"), notes);
        Double fuelMeterPressureAbsolute = getCoherentValue(getInternalKeyword("fuelMeterPressureAbsolute"), mcd, pt.getInternalKeyword("Pabs"), notes);
        if ( gaseousFuelPressureAbsolute != null ) {
            pt.setPropertyValue(gaseousFuelPressureAbsolute, "Pabs", mcd, port);
        } else {
            pt.setPropertyValue(fuelMeterPressureAbsolute, "Pabs", mcd, port);
        }
        
        Double gaseousFuelPressureGauge = getCoherentValue(getInternalKeyword("gaseousFuelPressureGauge"), mcd, pt.getInternalKeyword("Pgage"), notes);
        Double fuelMeterPressureGauge = getCoherentValue(getInternalKeyword("fuelMeterPressureGauge"), mcd, pt.getInternalKeyword("Pgage"), notes);
        if ( gaseousFuelPressureGauge != null ) {
            pt.setPropertyValue(gaseousFuelPressureGauge, "Pgage", mcd, port);
        } else {
            pt.setPropertyValue(fuelMeterPressureGauge, "Pgage", mcd, port);
        }

        // Channel values take precedence: parameters are consulted only when neither channel list
        // produced a value. Examples: channels with only mole values use moles; channels with both
        // keep mass and add a note; empty channels plus mass parameters use mass.
        List<MachKeywordValue> moleValues = findChannelValues(channelMole, mcd);
        List<MachKeywordValue> massValues = findChannelValues(channelMass, mcd);
        
        if ( moleValues.size() > 0 && massValues.size() > 0 ) {
            notes.add(MachLib.getMsg(MASS_AND_MOLE, getComponentName()));
            mediator.logMsg(Level.SEVERE, MASS_AND_MOLE, getComponentName());
            moleValues.clear();
        }
        
        if ( moleValues.size() == 0 && massValues.size() == 0 ) {
            moleValues = findParameterValues(parameterMole, mcd);
            massValues = findParameterValues(parameterMass, mcd);
            
            if ( moleValues.size() > 0 && massValues.size() > 0 ) {
                notes.add(MachLib.getMsg(MASS_AND_MOLE, getComponentName()));
                mediator.logMsg(Level.SEVERE, MASS_AND_MOLE, getComponentName());
                moleValues.clear();
            }
        }
        
        // useMoles is true only if mole values survived the clearing above. The order matters:
        // setPortValues seeds the port, calculateProperties fills the other basis on the port, and
        // setInternalFromPort then reads those other-basis values back.
        if ( moleValues.size() != 0 || massValues.size() != 0 ) {
            boolean useMoles = moleValues.size() != 0;
            setPortValues(mcd, useMoles ? "mole_" : "mass_", useMoles ? moleValues : massValues);

            getPorts().get(0).getPortType().calculateProperties(mcd, getPorts().get(0), notes);

            setInternalFromPort(mcd, useMoles ? "mole_" : "mass_", useMoles ? moleValues : massValues);
        }
        
        // - compute average gaseous fuel composition
        double avgC = 0;
        // Each accumulator sums mole value times atom count over the state species, skipping
        // species whose mole value is null or zero or whose molecule is unknown. For example, 0.9
        // moles with a C count of 1 plus 0.1 moles with a C count of 2 give avgC = 1.1.
        double avgO = 0;
        double avgN = 0;
        double avgH = 0;
        for ( String s : MachGaseousPortType.stateSpecies) { 
            MachKeywordValue mkv = mcd.getValue(pt.getInternalKeyword("mole_" + s));
            Double moles = MachLib.getCoherentValue(mkv);
            if ( moles != null && moles.doubleValue() != 0 ) {
                MachLib.Molecule m = MachLib.getMolecule(s);
                if ( m != null ) {
                    avgC = avgC + moles * m.getC();
                    avgH = avgH + moles * m.getH();
                    avgN = avgN + moles * m.getN();
                    avgO = avgO + moles * m.getO();
                }
            }
            getCoherentValue(pt.getInternalKeyword("mole_" + s), mcd, pt.getInternalKeyword("fuel_average_composition_C"), notes);
            getCoherentValue(pt.getInternalKeyword("mole_" + s), mcd, pt.getInternalKeyword("fuel_average_composition_H"), notes);
            getCoherentValue(pt.getInternalKeyword("mole_" + s), mcd, pt.getInternalKeyword("fuel_average_composition_N"), notes);
            getCoherentValue(pt.getInternalKeyword("mole_" + s), mcd, pt.getInternalKeyword("fuel_average_composition_O"), notes);
        }
        // The sums are written even when no species contributed, in which case all four are set to
        // 0.0.
        pt.setPropertyValue(avgC, "fuel_average_composition_C", mcd, port);
        pt.setPropertyValue(avgH, "fuel_average_composition_H", mcd, port);
        pt.setPropertyValue(avgN, "fuel_average_composition_N", mcd, port);
        pt.setPropertyValue(avgO, "fuel_average_composition_O", mcd, port);
            
        // - compute gaseous fuel Pabs from Pgage
        if ( port.getPortState("Pabs", mcd, notes) == null ) {
            getCoherentValue(getInternalKeyword("barometer"), mcd, pt.getInternalKeyword("Pabs"), notes);
            getCoherentValue(pt.getInternalKeyword("Pgage"), mcd, pt.getInternalKeyword("Pabs"), notes);
            if ( port.getPortState("Pgage", mcd, notes) != null && getCoherentValue("barometer", mcd) != null ) {
                pt.setPropertyValue(port.getPortState("Pgage", mcd, notes) + getCoherentValue("barometer", mcd), "Pabs", mcd, port);
            }
        }
        
        // - compute gaseous fuel R
        MachGaseousPortType gp = (MachGaseousPortType) pt;
        // R is computed by GaseousProp from the port's fuels, mole fractions and T, and only when
        // R is missing and T is known.
        if ( port.getPortState("R", mcd, notes) == null ) {
            getCoherentValue(pt.getInternalKeyword("T"), mcd, pt.getInternalKeyword("R"), notes);
            
            if ( port.getPortState("T", mcd, notes) != null ) {
                GaseousProp gprop = new GaseousProp();
                GaseousProp.GaseousProperties gaseousProperties = gprop.GaseousProperties(gp.getFuels(mcd, port, notes), 
                                                                                          gp.getMoleFracs(mcd, port, port.getInternalKeyword("R"), notes),
                                                                                          port.getPortState("T", mcd, notes),
                                                                                          mediator, notes);
                pt.setPropertyValue(gaseousProperties.getR(), "R", mcd, port);
            }
        }
        
        // - compute gaseous fuel Rho
        if ( port.getPortState("Rho", mcd, notes) == null ) {
            getCoherentValue(pt.getInternalKeyword("Pabs"), mcd, pt.getInternalKeyword("Rho"), notes);
            getCoherentValue(pt.getInternalKeyword("R"), mcd, pt.getInternalKeyword("Rho"), notes);
            getCoherentValue(pt.getInternalKeyword("T"), mcd, pt.getInternalKeyword("Rho"), notes);
            if ( port.getPortState("Pabs", mcd, notes) != null && port.getPortState("R", mcd, notes) != null && port.getPortState("T", mcd, notes) != null ) {
                pt.setPropertyValue(1000 * port.getPortState("Pabs", mcd, notes)/(port.getPortState("R", mcd, notes) * port.getPortState("T", mcd, notes)), "Rho", mcd, port);
            }
        }
        
        // - compute gaseous fuel MF
        if ( port.getPortState("MF", mcd, notes) == null ) {
            getCoherentValue(pt.getInternalKeyword("VF"), mcd, pt.getInternalKeyword("MF"), notes); 
            getCoherentValue(pt.getInternalKeyword("Rho"), mcd, pt.getInternalKeyword("MF"), notes);           
            if ( port.getPortState("VF", mcd, notes) != null && port.getPortState("Rho", mcd, notes) != null ) {
                pt.setPropertyValue(port.getPortState("VF", mcd, notes) * port.getPortState("Rho", mcd, notes), "MF", mcd, port);
            } else {
                pt.setPropertyValue(0.0, "MF", mcd, port);
            }
        }
        
        // - compute gaseous fuel Hum in port context
        pt.setPropertyValue(0.0, "Hum", mcd, port);
        
        // - update port properties
        pt.calculateProperties(mcd, port, notes);
        
        return null;
    }
    
    /** 
     * Performs calculations on components implicitly so that results can be found 
     * without an observable keyword to calculate.
     * @param mcd The coordinate to calculate with.
     * @param notes Notes to display when initializing.
     * @return always false
     */
    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        mcd.setPortInitialized(getPorts().get(0).getPortName());
        // doCalculations ignores its keyword argument, so null is passed; the return value is
        // always false.
        doCalculations(null, mcd, notes);
        return false;
    }
    
    /**
     * Sets all the internal keyword values from the port values.
     * 
     * @param mcd The coordinate to calculate with.
     * @param prefix The prefix used on the port keywords. Either mole_ or mass_.
     * @param values The values for all port keywords.
     */
    private void setInternalFromPort(MachCoordinateData mcd, String prefix, List<MachKeywordValue> values) {
        // For each value, the species is the text after the first underscore of the external
        // keyword name. The internal keyword's last name has its prefix swapped, for example
        // parameterMassFractionCO2 to parameterMoleFractionCO2 when the prefix is mass_. That
        // swapped keyword receives the port's value read from "<port><separator>mole_co2".
        for ( MachKeywordValue mkv : values ) {
            String keywordName = mkv.getKeyword().getName();
            int index = keywordName.indexOf("_");
            String species = keywordName.substring(index + 1);

            // Set the opposite (mole <-> mass) internal keyword from the port value

            MachInternalKeyword mik = getExternalMappings().get(mkv.getKeyword());
            // String.replace changes every occurrence, so a last name that contains Mass or Mole
            // more than once is changed in every place.
            String newName = mik.getLastName().replace(prefix.equals("mole_") ? "Mole" : "Mass", prefix.equals("mole_") ? "Mass" : "Mole");
            MachInternalKeyword newInternalKeyword = getInternalKeywords().get(newName);

            // Assertions run only when enabled with -ea; otherwise a null keyword passes on to
            // getInternalKeywords lookups and setInternalKeywordValue.
            assert newInternalKeyword != null;

            // Get the value in the opposite port to transform as internal keyword
            String oppositePortName = getPorts().get(0).getName() + mediator.getInternalNameSeparator() + (prefix.equals("mole_") ? "mass_" : "mole_") + species.toLowerCase();
            MachInternalKeyword oppositeInternalKeyword = getInternalKeywords().get(oppositePortName);
            MachKeywordValue oppositeValue = mcd.getInternalKeywordValue(oppositeInternalKeyword);

            // No internal value is written when the port has no value on the opposite basis.
            if ( oppositeValue != null ) {
                mcd.setInternalKeywordValue(newInternalKeyword, MachLib.createKeywordValue(newInternalKeyword, oppositeValue.getValue()));
            }
        }
    }
    
    /**
     * Sets the port values from the external keyword values.
     * 
     * @param mcd The coordinate to calculate with.
     * @param prefix mole_ or mass_ for the port keywords.
     * @param values The values for all keywords.
     */
    private void setPortValues(MachCoordinateData mcd, String prefix, List<MachKeywordValue> values) {
        // The species is the text after "Fraction" (8 characters), lowercased; for example,
        // channelMoleFractionCH4 with prefix mole_ targets the port keyword mole_ch4.
        MachPortType pt = getPorts().get(0).getPortType();
        
        for ( MachKeywordValue mkv : values ) {
            MachInternalKeyword mik = getExternalMappings().get(mkv.getKeyword());
            String lastName = mik.getLastName();
            
            int index = lastName.indexOf("Fraction");
            // Names without "Fraction", or beginning with it, are skipped, as are species the port
            // type does not define (checkForInternalKeyword returns null).
            if ( index > 0 ) {
                String species = lastName.substring(index + 8).toLowerCase();
                mik = pt.checkForInternalKeyword(prefix + species);
                if ( mik != null ) {
                    mcd.setInternalKeywordValue(mik, mkv);
                }
            }
        }
    }

    /**
     * Finds all channel values that are not an internal observable.
     * 
     * @param keywords List of all channel keywords for molar or mass.
     * @param mcd  The coordinate to calculate at.
     * @return List of all external channel keywords that have values.
     */
    private List<MachKeywordValue> findChannelValues(List<MachChannelKeyword> keywords, MachCoordinateData mcd) {
        // Always returns a new, possibly empty list, so callers can test its size and clear it.
        // Entries whose value or double value is null are skipped.
        List<MachKeywordValue> results = new ArrayList<>();
        
        MachKeywordValue mkv;

        for ( MachChannelKeyword mck : keywords ) {
            mkv = mcd.getAllChannelValues().get(mck);
            if ( mkv != null && mkv.getValue() != null && mkv.getValue().getDoubleValue() != null ) {
                results.add(mkv);
                mediator.logMsg(Level.INFO, FOUND_VALUES, mck.getName(), mkv.getValue().getDoubleValue());
            }
        }
        
        return results;
    }

    /**
     * Finds all parameter values that are not an internal observable.
     * 
     * @param keywords List of all parameter keywords for molar or mass.
     * @param mcd   The coordinate to calculate at.
     * @return List of all external parameter keywords that have values.
     */
    private List<MachKeywordValue> findParameterValues(List<MachParameterKeyword> keywords, MachCoordinateData mcd) {
        // Same filtering as findChannelValues, but applied to the coordinate's parameter values.
        List<MachKeywordValue> results = new ArrayList<>();

        MachKeywordValue mkv;

        for ( MachParameterKeyword mpk : keywords ) {
            mkv = mcd.getAllParameterValues().get(mpk);
            if ( mkv != null && mkv.getValue() != null && mkv.getValue().getDoubleValue() != null ) {
                results.add(mkv);
                mediator.logMsg(Level.INFO, FOUND_VALUES, mpk.getName(), mkv.getValue().getDoubleValue());
            }
        }

        return results;
    }
}
