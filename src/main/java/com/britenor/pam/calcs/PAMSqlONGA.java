/*
 * Reads ONGA gas compositions from SQL for the findData flow in PAMOnga. initialize prepares a
 * default-device query and a concentrations query once per concrete class and caches them in a
 * static map. getDatabaseDevice looks up a site's default device. getDatabaseData fetches the
 * latest composition at or before the data point, accepts it only within the latency threshold,
 * stores the formatted sample time and hands the positioned row to populateSpecies. initialize
 * must run before either query method.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Implementation of {@link PAMOnga} performing ONGA data collection using the
 * PAM implementation of ONGA data.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMSqlONGA extends PAMOnga {
  /**
   * The key resolves through the resource bundle to the date pattern in the annotation, which
   * getDatabaseData uses to format the ONGA sample time.
   */
  @I18NMessage("MM/dd/yy HH:mm:ss.SSSS")
  public static final String DATE_FORMAT = "PAMSqlONGAss.dateFormat";

  @I18NMessage("Missing site value when querying ONGA default device.")
  public static final String MISSING_SITE_FOR_ONGA = "PAMSqlONGA.missingSite";

  /**
   * The statements are shared by every instance of the same class, which uses the ones prepared
   * by the first initialize call of that class.
   */
  private static final Map<Class<?>, PreparedStatement[]> statementsByClass = new HashMap<>();
  /**
   * findData calls both query methods inside its block synchronized on the shared lock object,
   * which keeps parameter binding and execution of these shared statements together.
   */
  private PreparedStatement concentrationsQuery;
  private PreparedStatement defaultDeviceQuery;
  /**
   * Subclasses may replace this and the concentrations string in their constructor, before
   * initialize prepares them; the site is its single parameter.
   */
  protected String defaultDeviceQueryString = "SELECT device FROM SCHEMA_STRINGonga_default_devices "
          + "WHERE site = ? AND defaultValue = 'Y'";
  /**
   * Parameters bind as timestamp, site, device, site, device; the subquery finds the latest
   * sample_date at or before the timestamp, and the outer query returns sample_date in column 1
   * followed by the species columns read from column 2 on.
   */
  protected String concentrationsQueryString =
          "SELECT sample_date, oxygen, nitrogen, methane, co2, ethane, h2s, propane, i_butane, n_butane, "
                  + "i_pentane, n_pentane, hexanes, heptanes, octanes FROM SCHEMA_STRINGonga_composition WHERE "
                  + "sample_date = (SElECT max(sample_date) FROM SCHEMA_STRINGonga_composition WHERE sample_date <= ? AND "
                  + "site = ? AND device = ?) AND site = ? AND device = ?";

  // Placeholder in the query strings that is replaced by the configured schema.
  protected final String schemaReplace = "SCHEMA_STRING";
  
  @Override
  public void initialize(MachMediator mediator, MachComponentCalculations savedComponent) {
    this.mediator = mediator;
    this.savedComponent = savedComponent;
    // Keyed by the runtime class, so a subclass with different SQL gets its own pair of
    // statements.
    PreparedStatement[] statements = statementsByClass.get(getClass());
    if (statements == null) {
      Connection connection = null;
      if (mediator.getGeneralStorage().containsKey("onga_connection")) {
        connection = (Connection) mediator.getGeneralStorage().get("onga_connection");
        
      } else {
        // Any failure here, from a missing required property to a failed connection, drops to the
        // catch and uses the datastore connection.
        try {
          String driverClassName = MachLib.getRequiredProperty("com.britenor.pam.onga.driver_class", mediator.getProperties());
          String databaseURL = MachLib.getRequiredProperty("com.britenor.pam.onga.url", mediator.getProperties());
          String login = MachLib.getRequiredProperty("com.britenor.pam.onga.login", mediator.getProperties());
          String password = MachLib.getRequiredProperty("com.britenor.pam.onga.password", mediator.getProperties());
          connection = MachLib.constructConnection(driverClassName, databaseURL, login, password);
          mediator.getGeneralStorage().put("onga_connection", connection);
          MachLib.addKeepAlive(mediator, "com.britenor.pam.onga.keep_alive_minutes", "onga_connection", 1);

        } catch (Exception ex) {
          // No connection made, just use datastore default.
          connection = (Connection) mediator.getGeneralStorage().get("datastore_connection");
          mediator.getGeneralStorage().put("onga_connection", connection);
        }
      }
      
      try {
        String schema = PAMLib.getSchema(mediator.getProperties(), "com.britenor.pam.onga.schema");
        statements = new PreparedStatement[] {
            connection.prepareStatement(defaultDeviceQueryString.replace(schemaReplace, schema)),
            connection.prepareStatement(concentrationsQueryString.replace(schemaReplace, schema))};
        statementsByClass.put(getClass(), statements);
        
      } catch (SQLException e) {
        throw new MachRuntimeException("Database error creating ONGA defaultDeviceQuery.", e);
      }
    }
    defaultDeviceQuery = statements[0];
    concentrationsQuery = statements[1];
  }

  @Override
  public void getDatabaseData(MachCoordinateData mcd, Double ongaThreshold, String[] ongaSpecies, MachDataSetInfo info, String[] device) {
    try {
      // Retrieve the latest ONGA record at or before the data point.
      Date datapointDate = (Date) mcd.getCoordinate().getAttributes().getAttribute("date_time");
      concentrationsQuery.setTimestamp(1, new Timestamp(datapointDate.getTime()));
      // Site and device are trimmed and upper-cased, and each is bound twice, once for the
      // subquery and once for the outer query.
      concentrationsQuery.setString(2, device[0].trim().toUpperCase());
      concentrationsQuery.setString(3, device[1].trim().toUpperCase());
      concentrationsQuery.setString(4, device[0].trim().toUpperCase());
      concentrationsQuery.setString(5, device[1].trim().toUpperCase());
      ResultSet rs = concentrationsQuery.executeQuery();

      // Determine whether to use this record. If it's within the threshold, then
      // we're good to use it.
      if (rs.next()) {
        // Column 1 is the sample time; the cursor stays on this row for populateSpecies.
        Timestamp ongaTimestamp = rs.getTimestamp(1);
        Date ongaTime = new Date(ongaTimestamp.getTime());
        
        // Latency is in milliseconds: a data point at 10:00:05 with a sample at 10:00:00 gives
        // 5000, accepted only if the threshold is above 5000.
        double ongaLatency = datapointDate.getTime() - ongaTime.getTime();
        // A null threshold accepts any sample; at or past the threshold, this call stores no ONGA
        // time or species.
        if (ongaThreshold == null || ongaLatency < ongaThreshold) {
          DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(PAMLib.getMsg(DATE_FORMAT));
          ((PAMCoordinateData) mcd).setOngaDate(ongaTime);
          LocalDateTime ldt = MachLib.getLocalDateTime(ongaTime);
          MachValue ongaTimeValue = new MachValue.Builder().setValueSource(MachValueSources.STORED_VALUE)
              .setStringValue(dateFormat.format(ldt)).setUnit(mediator.getUnitsFactory().getUnit("character")).build();
          setDefaultValue("ongaTime", ongaTimeValue, mcd);
          populateSpecies(ongaSpecies, rs, mcd);
        }
      }
      rs.close();
    } catch (SQLException e) {
      throw new MachRuntimeException("Database error retrieving ONGA concentrations.", e);
    }
  }

  @Override
  public void populateSpecies(String[] ongaSpecies, ResultSet rs, MachCoordinateData mcd) throws SQLException {
    for (int i=0; i<ongaSpecies.length; i++) {
      // Species i is read from column i+2 because column 1 holds the sample time; getDouble
      // returns 0 for an SQL NULL, and setONGAValue divides by 100, so 85 becomes a mole ratio of
      // 0.85.
      setONGAValue(rs.getDouble(i+2), ongaSpecies[i], mcd);
    }
  }
  
  @Override
  public String[] getDatabaseDevice(String site) {
    if (site == null) {
      mediator.logMsg(Level.WARNING, MISSING_SITE_FOR_ONGA);
      String[] s = new String[2];
      s[0] = ""; s[1] = "";
      return s;
    }
    
    try {
      defaultDeviceQuery.setString(1, site);
      ResultSet rs = defaultDeviceQuery.executeQuery();
  
      String device = null;
      // Only the first row is used; with no row the device stays null, which findData treats as no
      // device and stores null species.
      if (rs.next()) {
        device = rs.getString(1);
      }
      rs.close();
      String[] s = new String[2];
      s[0] = site;
      s[1] = device;
      return s;
    } catch (SQLException e) {
      throw new MachRuntimeException("Database error querying for ONGA default device.", e);
    }
  }
}
