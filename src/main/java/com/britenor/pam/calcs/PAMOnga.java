package com.britenor.pam.calcs;

import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides an abstract interface to ONGA. Implementing classes are responsible
 * for:
 * <ul>
 * <li>Implementing {@link #initialize(MachMediator, MachComponentCalculations)}
 * to perform one-time data store or connection initialization</li>
 * <li>Implementing {@link #getDatabaseDevice(String)} to retrieve the default
 * device for the given site from the database</li>
 * <li>Implementing
 * {@link #getDatabaseData(MachCoordinateData, Double, String[], MachDataSetInfo, String[])}
 * to retrieve ONGA conentrations from the database</li>
 * <li>Implementing
 * {@link #populateSpecies(String[], ResultSet, MachCoordinateData)} to store
 * the ONGA species values into the coordinate data</li>
 * </ul>
 * Note that {@link #findData(MachCoordinateData, Double, MachKeyword, String[])} 
 * is the intended entry method to gather ONGA data.
 */
public abstract class PAMOnga {
  protected MachMediator mediator;
  protected MachComponentCalculations savedComponent;

  /**
   * Initialize individual implementations with custom parameters.
   * 
   * @param mediator Mediator providing calculation context.
   * @param savedComponent The calculation component providing initialization
   *          values.
   */
  public abstract void initialize(MachMediator mediator, MachComponentCalculations savedComponent);

  /**
   * Fields stay unset until initialize runs, so every other method depends on initialize having
   * been called first.
   */
  protected PAMOnga() {
  }

  /**
   * Sets this species' value into the coordinate data. Any values passed in
   * should be percents and will be converted to mole ratios. If the value to set
   * is null, a mole ratio of null is stored.
   * 
   * @param value The input value to store.
   * @param attribute The gas species being set.
   * @param mcd The current coordiante data.
   */
  protected void setONGAValue(Double value, String attribute, MachCoordinateData mcd) {
    MachValue mv = null;
    if (value == null) {
      mv = PAMLib.createMoleRatioValue(null, mediator);
    } else {
      // Percent to mole ratio: 21.0 becomes 0.21.
      mv = PAMLib.createMoleRatioValue(value / 100, mediator);
    }

    setDefaultValue("channelMoleFraction" + attribute, mv, mcd);
  }

  /**
   * The keyword goes through the component's internal mapping; an unmapped name gives a null key
   * in the channel map.
   */
  protected void setDefaultValue(String keyword, MachValue value, MachCoordinateData mcd) {
    MachInternalKeyword mik = savedComponent.getInternalKeyword(keyword);
    MachKeyword mk = savedComponent.getInternalMappings().get(mik);
    mcd.getAllChannelValues().put(mk, new MachChannelValue(mk, value));
  }

  /**
   * Attempts to find the ONGA device.
   * 
   * @param site The test site.
   * @param ongaDeviceKeyword The ONGA Device keyword.
   * @param mcd The current coordinate data.
   * @return an array containing the site and the device name. 
   *         If no device is found, the device name is null.
   */
  protected String[] findDevice(String site, MachKeyword ongaDeviceKeyword, MachCoordinateData mcd) {
    // These sites share the CTC devices.
    if ("OLY".equals(site) || "BAK".equals(site)) {
      // OLY and BAK are looked up as CTC, so both the returned site and any database query use
      // CTC.
      site = "CTC";
    }

    // Look first to see if there is a device automatically configured. If so,
    // use that.
    if (ongaDeviceKeyword == null) {
      // A null keyword falls back to the component's "ongaDevice" mapping.
      MachInternalKeyword mik = savedComponent.getInternalKeyword("ongaDevice");
      ongaDeviceKeyword = savedComponent.getInternalMappings().get(mik);
    }
    MachKeywordValue mkv = mcd.getValue(ongaDeviceKeyword);
    // A configured device wins over the database default only when its string value is non-null.
    if (mkv != null && mkv.getValue() != null && mkv.getValue().getStringValue() != null) {
      String[] s = new String[2];
      s[0] = site;
      s[1] = mkv.getValue().getStringValue();
      return s;
    }

    // Get the default device from the database and return that.
    return getDatabaseDevice(site);
  }

  /**
   * Queries the database for the default device.
   * 
   * @param site The test site.
   * @return An array consisting of the site and the device. If no device was
   *         found, the device entry is null.
   */
  public abstract String[] getDatabaseDevice(String site);

  /**
   * Queries the database for the ONGA timestamp and gas component concentrations.
   * 
   * @param mcd The current coordinate data.
   * @param ongaThreshold The current onga threshold.
   * @param ongaSpecies An array of the species, in the order desired.
   * @param info The dataset information.
   * @param device An array containing the site and device, as returned from
   *          {@link #findDevice(String, MachKeyword, MachCoordinateData)}.
   */
  public abstract void getDatabaseData(MachCoordinateData mcd, Double ongaThreshold, String[] ongaSpecies, MachDataSetInfo info,
          String[] device);

  /**
   * Combined entry for gathering ONGA data. This method is responsible for:
   * <ul>
   * <li>Synchronizing on the shared lock object</li>
   * <li>Finding the ONGA device</li>
   * <li>Setting default values if no device was found</li>
   * <li>Retrieving data from the database and populating the gas component
   * values.</li></ul>
   * 
   * @param mcd The current coordinate data.
   * @param ongaThreshold The current ONGA timeout threshold.
   * @param ongaDeviceKeyword The current ONGA device keyword.
   * @param ongaSpecies The current set of ONGA species.
   */
  public void findData(MachCoordinateData mcd, Double ongaThreshold, MachKeyword ongaDeviceKeyword, String[] ongaSpecies) {
    // The lookup and the database read run under one shared lock because implementations share
    // prepared statements.
    synchronized (PAMLib.getSynchObject(mediator)) {
      // Find the test site.
      MachDataSetInfo info = mediator.getDataStore().getDataSetInfo(mediator.getDataStore().getDataSetName());
      String site = (String) info.getAttributes().getAttribute("test_site");
      String[] device = findDevice(site, ongaDeviceKeyword, mcd);
      // Without both a site and a device, every species is set to a null mole ratio and no query
      // runs.
      if (device == null || device[0] == null || device[1] == null) {
        for (int i = 0; i < ongaSpecies.length; i++) {
          setONGAValue(null, ongaSpecies[i], mcd);
        }

        return;
      }

      getDatabaseData(mcd, ongaThreshold, ongaSpecies, info, device);
    }
  }

  /**
   * Stores the species values from the result set into the coordinate data.
   * 
   * @param ongaSpecies The list of species.
   * @param rs The resultset of species concentrations.
   * @param mcd The current coordiante data.
   * @throws SQLException if any database error occurs retrieving concentrations. 
   */
  public abstract void populateSpecies(String[] ongaSpecies, ResultSet rs, MachCoordinateData mcd) throws SQLException;
}
