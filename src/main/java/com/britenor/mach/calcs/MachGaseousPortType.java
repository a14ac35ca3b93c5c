package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.props.GaseousProp;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Message texts for this class are looked up from the MachBundle resource bundle by the keys
 * below.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachGaseousPortType extends MachBasePortType {

  @I18NMessage("{0} fraction cannot be set for {1} because mass and mole fractions cannot both be saved.")
  public static final String FRACTION_NOT_SET = "MachGaseousPortType.fractionNotSet";

  @I18NMessage("Normalized mole/mass fraction sum is too far out of line")
  public static final String NORMALIZED_TOO_FAR = "MachGaseousPortType.normalizedTooFar";
  @I18NMessage("Allowed error is > 1%")
  public static final String ONE_PERCENT_ALLOWED = "MachGaseousPortType.onePercentAllowed";

  @I18NMessage("Normalized mole/mass fraction sum is out of line but not out of 1% tolerance")
  public static final String NORMALIZED_ONE_PERCENT = "MachGaseousPortType.normalizedOnePercent";

  @I18NMessage("No mass/volume flow was available for {0}")
  public static final String NO_MASS_FLOW = "MachGaseousPortType.noMassFlow";

  @I18NMessage("The GaseousProperties routine failed with an error. No properties will be available for {0}")
  public static final String GASEOUS_PROPERTIES_ERROR = "MachGaseousPortType.gaseousPropertiesError";

  @I18NMessage("No temperature value is available for {0}. No values can be calculated for H, R, Cp, Gamma")
  public static final String NO_TEMP_AVAILABLE = "MachGaseousPortType.noTempAvailable";
  
  @I18NMessage("Mass fractions did not map to fuels available.")
  public static final String MASS_FRACTIONS_AND_FUELS_DIFFER = "MachGaseousPortType.massFractionsAndFuelsDiffer";

  private static MachUnit btuPerLb;

  /**
   * Species root names taken from the mass fraction state keywords
   */
  public static String[] stateSpecies;

  /**
   * Non-hydrocarbon species, excluded from hc ratio
   */
  private static final Set<String> hcRatioExclude = new HashSet<String>();

  static
  {
    // Inorganic species and ions that carry no hydrocarbon fuel and so are kept out of the C/H
    // sums.
    hcRatioExclude.addAll(Arrays.asList(new String[] { "ar", "co", "co2", "h2", "h2o", "h2s", "hplus", "n2", "natom", "no", "o", "o2", "ohmin" }));
  }

  protected void populateStateSpecies() {
    List<String> list = new ArrayList<String>();
    for(MachInternalKeyword mik : stateInternalKeywords) {
      if (mik.getLastName().startsWith("mass_")) {
        // Strips the five-character "mass_" prefix, so stateSpecies holds the bare species names
        // used to build both "mass_" and "mole_" keywords.
        list.add(mik.getLastName().substring(5));
      }
    }
    stateSpecies = list.toArray(new String[list.size()]);
  }

  /**
   * This code will take material species mole fractions normalize them, convert to mass fractions
   * and save both values.
   *
   * @param species - (external) Species list of names
   * @param mole - Mole Species fraction values
   * @return 0 on success, 1 if the fractions are not valid, 2 if mass fractions are already set
   */
  public int setMoleSpecies(String[] species, double[] mole, MachCoordinateData mcd, MachPort port, List<String> notes) {
    // Refuses to write mole fractions while any mass fraction is already stored, so the two sets
    // cannot disagree; the note names the first species found.
    if(fracExist("mass_", mcd, port, notes)) {
      return 2;
    }
    double[] moleFrac = normalize(mole);
    if (moleFrac == null) {
      return 1;
    }
    // The weight sum uses the normalized mole values, the same ones as the ratio below, so the
    // mass fractions sum to one.
    double totalWeight = 0.0;
    for (int i = 0; i < moleFrac.length; i++) {
      totalWeight += this.getMW(species[i]) * moleFrac[i];
    }
    for (int i = 0; i < moleFrac.length; i++) {
      // Mass fraction is mole fraction times molecular weight over the mixture weight; for two
      // species at 0.5 each with MW 2 and 32, the mixture weight is 17 and the results are 2/34
      // and 32/34.
      double massFrac = moleFrac[i] * this.getMW(species[i]) / totalWeight;
      String attributeName = "mole_" + species[i];
      this.setPropertyValue(moleFrac[i], attributeName, mcd, port);
      attributeName = this.swapFracType(attributeName);
      this.setPropertyValue(massFrac, attributeName, mcd, port);
    }
    return 0;
  }

  /**
   * This code will take material species mass fractions normalize them, convert to mole fractions
   * and save both values.
   *
   * @param species - (external) Species list of names
   * @param mass - Mass Species fraction values
   * @return 0 on success, 1 if the fractions are not valid, 2 if mole fractions are already set
   */
  public int setMassSpecies(String[] species, double[] mass, MachCoordinateData mcd, MachPort port, List<String> notes) {
    if(fracExist("mole_", mcd, port, notes)) {
      return 2;
    }
    double[] massFrac = normalize(mass);
    if (massFrac == null) {
      return 1;
    }
    double totalWeight = 0.0;
    for (int i = 0; i < species.length; i++) {
      // Sums mass over molecular weight for each species, which gives moles per unit mass of the
      // normalized input; dividing by it in the loop below turns each mass fraction into a mole
      // fraction.
      totalWeight += massFrac[i] / this.getMW(species[i]);
    }
    for (int i = 0; i < massFrac.length; i++) {
      double moleFrac = massFrac[i] / this.getMW(species[i]) / totalWeight;
      String attributeName = "mass_" + species[i];
      this.setPropertyValue(massFrac[i], attributeName, mcd, port);
      attributeName = swapFracType(attributeName);
      this.setPropertyValue(moleFrac, attributeName, mcd, port);
    }
    return 0;
  }

  // Swap prefix on fraction type
  public String swapFracType(String attributeName) {
    // Assumes a five-character "mass_" or "mole_" prefix; any other prefix is treated as mole and
    // becomes "mass_".
    return ((attributeName.substring(0, 5).equals("mass_")) ? "mole_" : "mass_") + attributeName.substring(5);
  }

  public boolean fracExist(String prefix, MachCoordinateData mcd, MachPort port, List<String> notes) {
    for(int i = 0; i < stateSpecies.length; i++) {
      Double temp = getPortState(prefix + stateSpecies[i], mcd, port, notes);
      if(temp != null) {
        notes.add(MachLib.getMsg(FRACTION_NOT_SET, prefix, stateSpecies[i]));
        return true;
      }
    }
    return false;
  }

  public double getMW(String species) {
    return MachLib.getMW(species);
  }

  /**
   * Tests that the mXfrac values are valid and normalized them.  NOTE: No tests are made that the number of elements
   * in the array correlates with the external labels array.
   *
   * @param mXfrac Fraction Values (mass or mole)
   * @return null if values are not valid, normalized values otherwise
   */
  public static double[] normalize(double[] mXfrac) {
    double sum = 0;
    for (int i = 0; i < mXfrac.length; i++) {
      sum += mXfrac[i];
    }
    // Sums outside 0.99..1.01 are rejected outright; for example 0.98 returns null and the caller
    // reports 1 without saving anything.
    if (sum < 0.99 || sum > 1.01) {
      return null;
    }

    // Sums within 0.999..1.001 are kept as given; between that band and the outer limit each value
    // is scaled by 1/sum, e.g. a sum of 1.005 turns 0.5 into about 0.4975.
    if (sum < 0.999 || sum > 1.001) {
      for (int i = 0; i < mXfrac.length; i++) {
        // Scales the caller's array in place, so the returned array is the same object that was
        // passed in.
        mXfrac[i] = mXfrac[i] * (1 / sum);
      }
    }
    return mXfrac;
  }

  /**
   * Get list of Fuels used (moleFraction non-zero)
   */
  public List<String> getFuels(MachCoordinateData mcd, MachPort port, List<String> notes) {
    List<String> list = new ArrayList<String>();
    for(int i = 0; i < stateSpecies.length; i++) {
      Double temp = getPortState("mole_" + stateSpecies[i], mcd, port, notes);
      // A species counts as a fuel only when its mole fraction is set, non-zero and not NaN, which
      // matches the filter in getFracs so the two lists stay index-aligned.
      if(temp != null && temp != 0 && !temp.isNaN()) {
        list.add(stateSpecies[i]);
      }
    }
    return list;
  }

  public List<Double> getMassFracs(MachCoordinateData mcd, MachPort port, MachInternalKeyword mik, List<String> notes) {
    return getFracs(mcd, port, "mass_", mik, notes);
  }

  public List<Double> getMoleFracs(MachCoordinateData mcd, MachPort port, MachInternalKeyword mik, List<String> notes) {
    return getFracs(mcd, port, "mole_", mik, notes);
  }
  
  /**
   * Get list of fraction values corresponding to non-zero state species. Unset, zero and NaN values are skipped
   */
  private List<Double> getFracs(MachCoordinateData mcd, MachPort port, String fraction, MachInternalKeyword mik, List<String> notes) {
    List<Double> list = new ArrayList<Double>();
    for (int i = 0; i < stateSpecies.length; i++) {
      Double temp = port.getMcc().getCoherentValue(port.getInternalKeyword(fraction + stateSpecies[i]), mcd, mik, notes);
      if (temp != null && temp != 0 && !temp.isNaN()) {
        list.add(temp);
      }
    }
    return list;
  }

  @Override
  public void initialize(MachMediator mediator) {
    super.initialize(mediator);
    // stateSpecies and btuPerLb are static and filled only on the first initialize; later
    // instances reuse them.
    if (stateSpecies == null) {
      populateStateSpecies();
      btuPerLb = mediator.getDataStore().getUnitsFactory().getUnitForInternal("Btu/lb");
    }
  }

  /**
   * This code gets the current mole and mass fraction properties from the Port
   */
  private void setFractions(MachCoordinateData mcd, MachPort port, List<String> notes) {
    List<String> names = new ArrayList<String>();
    List<MachKeywordValue> mole = new ArrayList<MachKeywordValue>();
    List<MachKeywordValue> mass = new ArrayList<MachKeywordValue>();
    for(MachInternalKeyword mik : stateInternalKeywords) {
      if(mik.getLastName().startsWith("mass_") || mik.getLastName().startsWith("mole_")) {
        MachKeywordValue mkv = mcd.getInternalKeywordValue(mik);
        if(mkv != null && mkv.getValue() != null && mkv.getValue().getDoubleValue() != null) {
          names.add(mik.getLastName().substring(5));
          if(mik.getLastName().startsWith("mass_")) {
            mass.add(mkv);
          } else {
            mole.add(mkv);
          }
        }
      }
    }
    // Mass fractions take priority; mole fractions are used only when no mass fraction is present.
    List<MachKeywordValue> list = mass;
    if(mole.size() > 0 && mass.size() == 0) {
      list = mole;
    }
    if(list.size() == 0) {
      return;
    }
    // names gathers species from both prefixes, so it lines up with fractions only when one kind
    // is present; if both exist it is longer than the mass list.
    String[] species = names.toArray(new String[0]);
    double[] fractions = new double[list.size()];
    for(int i = 0; i < list.size(); i++) {
      fractions[i] = list.get(i).getValue().getDoubleValue();
    }
    if (list == mole) {
      setMoleSpecies(species, fractions, mcd, port, notes);
    } else {
      setMassSpecies(species, fractions, mcd, port, notes);
    }
  }


  @Override
  public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
    Double tempValue = getPortState("T", mcd, port, notes);
    Double gcValue;
    handlePressureStates(mcd, port, notes);
    Double mfValue = getPortState("MF", mcd, port, notes);
    Double vfValue = getPortState("VF", mcd, port, notes);
    // no data: neither flow is given, or the mass flow is zero
    if ((mfValue == null && vfValue == null) || (mfValue != null && mfValue == 0)) {
      notes.add(MachLib.getMsg(NO_MASS_FLOW, port.getName()));
      setPropertiesUnavailable(mcd);
      if(mfValue != null && mfValue == 0) {
        // Zero flow gives a zero heating value
        setPropertyValue(0.0, "lowerHeatingValue", btuPerLb, mcd, port);
      }
      return;
    }

    // Gaseous properties

    setFractions(mcd, port, notes);

    gcValue = null;
    List<Double> ymolefrac = getMoleFracs(mcd, port, port.getInternalKeyword("H"), notes);
    // These calls discard their results; they are made for the coherent-value lookup against each
    // target keyword.
    getMoleFracs(mcd, port, port.getInternalKeyword("R"), notes);
    getMoleFracs(mcd, port, port.getInternalKeyword("Cp"), notes);
    getMoleFracs(mcd, port, port.getInternalKeyword("Gamma"), notes);
    List<String> fuel = getFuels(mcd, port, notes);

    gaseousPropertiesBlock:
    {
      // Passes 297 as the temperature when T is unset so the properties call still yields R and
      // MW; H, Cp and Gamma are only stored when a real temperature exists.
      GaseousProp.GaseousProperties props = GaseousProp.GaseousProperties(fuel, ymolefrac, tempValue == null ? 297 : tempValue, mediator, new ArrayList<>());
      String tempKeyword = port.getInternalKeyword("T").getName();
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("H").getName(), new String[] { tempKeyword });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("R").getName(), new String[] { tempKeyword });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("Cp").getName(), new String[] { tempKeyword });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("Gamma").getName(), new String[] { tempKeyword });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("MW").getName(), new String[] { tempKeyword });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("Rho").getName(), new String[] { port.getInternalKeyword("Pabs").getName() });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("Rho").getName(), new String[] { port.getInternalKeyword("T").getName() });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("Rho").getName(), new String[] { port.getInternalKeyword("R").getName() });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("VF").getName(), new String[] { port.getInternalKeyword("MF").getName() });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("VF").getName(), new String[] { port.getInternalKeyword("Rho").getName() });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("MF").getName(), new String[] { port.getInternalKeyword("VF").getName() });
      mediator.getMachDiagnose().addCodeUsedKeyword(port.getInternalKeyword("MF").getName(), new String[] { port.getInternalKeyword("Rho").getName() });
      if(props == null) {
        this.setPropertiesUnavailable(mcd);
        notes.add(MachLib.getMsg(GASEOUS_PROPERTIES_ERROR, port.getName()));
        break gaseousPropertiesBlock;
      }
      // R and Cp are divided by 1000 to go from J to kJ units; H is scaled the same way.
      gcValue = (props.getR() == null) ? null : props.getR() / 1000.0;  // Change units to kj from j
      this.setPropertyValue(gcValue, "R", this.specificHeat, mcd, port);
      if(tempValue != null) {
        this.setPropertyValue((props.getH() != null) ? props.getH() / 1000.0 : null, "H", this.enthalpy, mcd, port);
        this.setPropertyValue((props.getCp() != null) ? props.getCp() / 1000.0 : null, "Cp", this.specificHeat, mcd, port);
        this.setPropertyValue(props.getGamma(), "Gamma", this.noUnit, mcd, port);
      } else {
        notes.add(MachLib.getMsg(NO_TEMP_AVAILABLE, port.getName()));
      }
      this.setPropertyValue((props.getWeight() != null) ? props.getWeight() : null, "MW", this.kgMol, mcd, port);
    }

    /* The stream LHV is the sum of the default LHV of each species
       multiplied by its mass fraction.
    */
    List<Double> ymassfrac = getMassFracs(mcd, port, port.getInternalKeyword("lowerHeatingValue"), notes);
    // Fuels are read again after the properties block, which may have changed stored fractions;
    // the LHV sum needs both lists to pair by index.
    fuel = getFuels(mcd, port, notes);
    // A length mismatch means fractions and species cannot be paired, so no heating value is
    // written.
    if (ymassfrac.size() != fuel.size()) {
      mediator.logMsg(Level.SEVERE, MASS_FRACTIONS_AND_FUELS_DIFFER);
      notes.add(MachLib.getMsg(MASS_FRACTIONS_AND_FUELS_DIFFER));
    } else {
      double lowerHeatingValue = 0.0;
      for (int i = 0; i < ymassfrac.size(); i++) {
        if (ymassfrac.get(i) == null || fuel.get(i) == null) {
          continue;
        }
        lowerHeatingValue = lowerHeatingValue + (ymassfrac.get(i) * MachLib.getMolecule(fuel.get(i)).getLowerHeatingValue());
      }
      this.setPropertyValue(lowerHeatingValue, "lowerHeatingValue", btuPerLb, mcd, port);
    }

    Double rho = null;
    Double pabsValue = getPortState("Pabs", mcd, port, notes);
    // Ideal gas density rho = P / (R T); skipped when any input is missing or zero to avoid
    // dividing by zero.
    if (pabsValue != null && gcValue != null && gcValue != 0 && tempValue != null && tempValue != 0) {
      rho = pabsValue / gcValue / tempValue;    // kg/m3
    }
    this.setPropertyValue(rho, "Rho", mcd, port);

    MachKeywordValue currentMfValue = mcd.getValue(port.getInternalKeyword("MF"));
    MachValueSources.MachValueSource mfValueSource = MachLib.getValueSource(currentMfValue);
    MachKeywordValue currentVfValue = mcd.getValue(port.getInternalKeyword("VF"));
    MachValueSources.MachValueSource vfValueSource = MachLib.getValueSource(currentVfValue);
    // When only one of mass flow or volume flow is known, the other comes from rho and is marked
    // as calculated; when both or neither are known they are saved unchanged.
    if((vfValue == null || mfValue == null) && rho != null && rho != 0) {
      // Need to calculate one or the other
      if(vfValue == null && mfValue != null) {
        vfValue = mfValue / rho;
        vfValueSource = MachValueSources.CALCULATED;
      } else if(vfValue != null && mfValue == null) {
        mfValue = vfValue * rho;
        mfValueSource = MachValueSources.CALCULATED;
      }
    }
    // Re-Save MF and VF
    setPropertyValue(mfValue, "MF", mcd, port, mfValueSource);
    setPropertyValue(vfValue, "VF", mcd, port, vfValueSource);
    for(MachInternalKeyword mik : getStateInternalKeywords()) {
      MachKeywordValue mkv = mcd.getValue(mik);
      mediator.getMachDiagnose().addKeyword(mkv);
    }

    hcratio(port, mcd, notes);
    super.calculateProperties(mcd, port, notes);
  }

  /**
   * Calculations for hydrocarbon ratio and stoichiometric ratio.
   * @param port
   * @param mcd
   * @param notes
   */
  public void hcratio(MachPort port, MachCoordinateData mcd, List<String> notes) {
    double sumC = 0;
    double sumO = 0;
    double sumN = 0;
    double sumH = 0;
    for(String s : stateSpecies) {
      MachInternalKeyword mik = getInternalKeyword("mole_" + s);
      MachKeywordValue mkv = mcd.getValue(mik);
      Double moles = MachLib.getCoherentValue(mkv);
      if(moles == null || moles == 0) {
        continue;
      }
      MachLib.Molecule m = MachLib.getMolecule(s);
      // Species without molecule data and non-hydrocarbon species are left out of the H/C ratio.
      if(m == null || hcRatioExclude.contains(s)) {
        continue;
      }
      sumC += moles * m.getC();
      sumH += moles * m.getH();
      sumN += moles * m.getN();
      sumO += moles * m.getO();
    }
    // Writes 0 when no carbon was counted instead of dividing by zero.
    setPropertyValue((sumC != 0)? sumH / sumC : 0, "fuel_hc_ratio", mcd, port);

    Double avgC = port.getMcc().getCoherentValue(port.getInternalKeyword("fuel_average_composition_C"), mcd, port.getInternalKeyword("stoichmetricRatio"), notes);
    if(avgC == null) {
      avgC = 0.0;
    }
    Double avgH = port.getMcc().getCoherentValue(port.getInternalKeyword("fuel_average_composition_H"), mcd, port.getInternalKeyword("stoichmetricRatio"), notes);
    if(avgH == null) {
      avgH = 0.0;
    }
    Double avgN = port.getMcc().getCoherentValue(port.getInternalKeyword("fuel_average_composition_N"), mcd, port.getInternalKeyword("stoichmetricRatio"), notes);
    if(avgN == null) {
      avgN = 0.0;
    }
    Double avgO = port.getMcc().getCoherentValue(port.getInternalKeyword("fuel_average_composition_O"), mcd, port.getInternalKeyword("stoichmetricRatio"), notes);
    if(avgO == null) {
      avgO = 0.0;
    }

    // Make sure some values; a fuel without oxygen still has its ratio
    if(avgC == 0 || avgH == 0) return;

    // Molar ratio of fuel to air: O2 mole fraction of air over the moles of O2 needed per mole of fuel
    double e = 0.2096 / (avgC - avgO / 2 + avgH / 4);

    // Convert the molar ratio to a mass ratio with the fuel and air molecular weights
    double stoich = e * (12.01 * avgC + 1.008 * avgH + 16.0 * avgO + 14.01 * avgN) / 28.965;
    setPropertyValue(stoich, "stoichmetricRatio", mcd, port);
  }
}
