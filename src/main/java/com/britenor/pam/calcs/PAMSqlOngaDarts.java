/*
 * Adapts PAMSqlONGA to a table holding one row per species parameter, swapping both query strings
 * in the constructor and reading every returned row in populateSpecies.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PAMSqlOngaDarts extends PAMSqlONGA {
  private static final String[] channelNames = {"ONGA_OXYGEN", "ONGA_NITROGEN", "ONGA_METHANE", 
          "ONGA_CO2", "ONGA_ETHANE", "ONGA_H2S", "ONGA_PROPANE", "ONGA_I-BUTANE", "ONGA_N-BUTANE", 
          "ONGA_I-PENTANE", "ONGA_N-PENTANE", "ONGA_HEXANES", "ONGA_HEPTANES", "ONGA_OCTANES"};
  
  public PAMSqlOngaDarts() {
    defaultDeviceQueryString = "SELECT name472 FROM SCHEMA_STRINGongadefaultdevices47 WHERE site473 = ? AND defaultdevice474 = '1'";
    concentrationsQueryString = "SELECT datetime, parameter, value FROM SCHEMA_STRINGonga_mach WHERE datetime = " +
      "(SElECT max(datetime) FROM SCHEMA_STRINGonga_mach WHERE datetime <= ? AND site = ? AND devicename = ?) AND " +
      "site = ? AND devicename = ?";
  }
  
  @Override
  public void populateSpecies(String[] ongaSpecies, ResultSet rs, MachCoordinateData mcd) throws SQLException {
    // A do-while is needed because getDatabaseData has already advanced to the first row; rows
    // whose parameter matches no channel name are skipped.
    do {
      String channel = rs.getString(2);
      for (int i=0; i<channelNames.length; i++) {
        if (channel.equals(channelNames[i])) {
          // The match index picks ongaSpecies[i], so species must follow channelNames order; for
          // example, ONGA_METHANE goes to ongaSpecies[2].
          setONGAValue(rs.getDouble(3), ongaSpecies[i], mcd);
          break;
        }
      }
    } while (rs.next());
  }
}
