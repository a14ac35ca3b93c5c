/*
 * Builds lists of named check sets read from check-set tables: one global group, then, for each
 * UUT, a UUT group and module groups expanded once per matching component calculation. The
 * constructor reuses or builds two JDBC connections and prepares the global, UUT and module-list
 * statements. Each public getStandardizedChecks call runs the global query, then the UUT and
 * module queries per UUT name, and closes the prepared statements at its end, so one instance
 * serves one such call. Rows are grouped into check sets by watching for a change of key in
 * ordered results, and any exception is printed and turns the result into null.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.header.MachUUTChange;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.util.MachLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MachStandardizedChecksPopulator
{
  private MachMediator mediator;
  /**
   * Prepared on the override connection and closed inside getGlobalChecks right after its first
   * run.
   */
  private PreparedStatement globalStatement;
  /**
   * Prepared on the UUT connection; its three parameters are space, UUT name and integer revision
   * number.
   */
  private PreparedStatement uutStatement;
  private PreparedStatement moduleStatement;

  /**
   * Template for the module checks query; the '#' marks where an "and related_name in (...)"
   * filter is spliced in before the order by clause.
   */
  private String moduleChecksString;
  
  /**
   * Override connection, used for the global and module-list statements and for the plain
   * Statement that runs the module checks query.
   */
  private Connection connection;
      
  public MachStandardizedChecksPopulator(MachMediator mediator)
  {
    try
    {
      this.mediator= mediator;
      
      
      // Connections are taken from the mediator's general storage when present, otherwise built
      // through MachLib with the same storage key.
      connection = (Connection)mediator.getGeneralStorage().get("override_connection");
      if (connection == null)
      {
        connection = MachLib.constructGenericConnection(mediator, "override",3,"override_connection");
      }
      // The schema text is prefixed straight onto each table name, so any separator it needs must
      // already be part of it.
      String checkSchema = MachLib.getSchema(mediator.getProperties(),"com.britenor.mach.override_schema");
      
      Connection uutConnection =  (Connection)mediator.getGeneralStorage().get("uut_connection");
      if (uutConnection == null)
      {
        uutConnection = MachLib.constructGenericConnection(mediator, "uut",2,"uut_connection");
      }
      String uutCheckSchema = MachLib.getSchema(mediator.getProperties(),"com.britenor.mach.uut.schema");
      
      // One row per check set item expression for sets with assignment type 'G'; ordering by check
      // set oid keeps the items of one set adjacent for grouping.
      globalStatement = connection.prepareStatement("select cs.check_set_name, cs.description, csi.expression from "
          + checkSchema + "check_sets cs, "
          + checkSchema + "check_set_assignments csa, "
          + checkSchema + "check_set_items csi "
          + "where cs.check_set_oid = csa.check_set_oid "
          + "and csa.assignment_type = 'G' "
          + "and cs.check_set_oid = csi.check_set_oid "
          + "order by cs.check_set_oid"
      );
      
      // Selects items of sets assigned with type 'U' to one UUT revision, matched through the
      // revision and UUT tables on space, name and revision number.
      String uutString = "select cs.check_set_name, cs.description, csi.expression from "
      + uutCheckSchema + "check_sets cs, " 
      + uutCheckSchema + "check_set_assignments csa, " 
      + uutCheckSchema + "mach_uut_revs mur, " 
      + uutCheckSchema + "mach_uuts mu, " 
      + uutCheckSchema + "check_set_items csi "
      + "where cs.check_set_oid = csa.check_set_oid "
      + "and assignment_type = 'U' "
      + "and csa.related_oid = mur.uut_rev_oid "   
      + "and mur.uut_oid = mu.uut_oid "
      + "and mu.space = ? "
      + "and mu.uut_name = ? "
      + "and mur.rev_number = ? "
      + "and cs.check_set_oid = csi.check_set_oid "
      + "order by cs.check_set_oid";
      
  
      uutStatement = uutConnection.prepareStatement(uutString);
      
      // Sets assigned with type 'M'; ordering by related name, related oid, set name and item oid
      // keeps each module's rows and each set's items together for the two-level grouping below.
      moduleChecksString =  "select distinct csa.related_name, csa.related_oid,cs.check_set_name, cs.description, csi.expression,csi.check_set_item_oid from  "
        +checkSchema + "check_sets cs," 
        +checkSchema +"check_set_assignments csa," 
        +checkSchema + "check_set_items csi " 
        + "where cs.check_set_oid = csa.check_set_oid "
        + "and csa.assignment_type = 'M' " 
        + "and cs.check_set_oid = csi.check_set_oid " 
        + "# "
        + "order by csa.related_name, csa.related_oid, cs.check_set_name, csi.check_set_item_oid";
    
      // Lists the distinct module names of the components of one UUT revision.
      String queryString = "select distinct murc.module_name from "
      +checkSchema + "mach_uuts mu, " 
      +checkSchema + "mach_uut_revs mur, " 
      +checkSchema + "mach_uut_rev_components murc " 
      + "where mur.uut_oid = mu.uut_oid "
      + "and mur.uut_rev_oid = murc.uut_rev_oid "
      + "and mu.space = ? "
      + "and mu.uut_name = ? "
      + "and mur.rev_number = ? "
      +"order by 1";
  
      moduleStatement = connection.prepareStatement(queryString);
    }
    catch(Exception ex)
    {
      // On failure the exception is only printed and any unassigned fields stay null, so the later
      // query methods throw and the public methods return null.
      ex.printStackTrace();
    }
  }
  
  /**
   * Groups ordered rows by name, e.g. rows (A,d,x),(A,d,y),(B,e,z) give sets A with [x,y] and B
   * with [z]; each set's description comes from its first row.
   */
  private MachStandardizedCheckSets getGlobalChecks() throws SQLException
  {
    ResultSet rs = globalStatement.executeQuery();
    
    List<String> expressionList = new ArrayList<String>();
    List<MachCheckSet> checkSets = new ArrayList<MachCheckSet>();
    
    String savedName = "";
    String savedDescription = "";
    
    while (rs.next())
    {
      String name = rs.getString(1);
      String description = rs.getString(2);
      String expression = rs.getString(3);
      
      if (!savedName.equals(name))
      {
        // An empty saved name means no set has been started yet, so nothing is flushed on the
        // first row.
        if (!savedName.isEmpty())
        {
          checkSets.add(new MachCheckSet(savedName,expressionList,savedDescription));
          expressionList = new ArrayList<String>();
        }
        savedName = name;
        savedDescription = description;
      }
      expressionList.add(expression);
    }    
    rs.close();
    // Closing here means this method can run only once per instance.
    globalStatement.close();
    
    // Flushes the last set, which no following name change would otherwise add.
    if (!savedName.isEmpty())
    {
      checkSets.add(new MachCheckSet(savedName,expressionList,savedDescription));
    }
    
    return new MachStandardizedCheckSets(MachStandardizedCheckSets.StandardizedCheckType.GLOBAL,"Global checks",checkSets);
  }
  
  /**
   * Returns the global group first, then the groups of each UUT change in the mediator's order.
   */
  public List<MachStandardizedCheckSets> getStandardizedChecks()
  {
    try
    {
      List<MachStandardizedCheckSets> list = new ArrayList<MachStandardizedCheckSets>();
      
      list.add(getGlobalChecks());
      
      for (MachUUTChange uutChange : mediator.getUutChanges())
      {
        String uutName = uutChange.getUutName();
        getStandardizedChecksForUUT(uutName,list);
      }
      uutStatement.close();
      moduleStatement.close();
      
      return list;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      // Any exception discards the partial list.
      return null;
    }
    

  }
  
  /**
   * Same as the no-argument form but for one given UUT name instead of the mediator's UUT changes.
   */
  public List<MachStandardizedCheckSets> getStandardizedChecks(String uut)
  {
    try
    {
      List<MachStandardizedCheckSets> list = new ArrayList<MachStandardizedCheckSets>();
      
      list.add(getGlobalChecks());
      getStandardizedChecksForUUT(uut,list);
      uutStatement.close();
      moduleStatement.close();
      
      return list;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
  
  // doubles single quotes so the value can be embedded in a SQL string literal
  private static String escapeSqlLiteral(String value)
  {
    // Example: O'Neil becomes O''Neil; null is returned unchanged.
    return value == null ? null : value.replace("'", "''");
  }
  
  // replaces whole variable names in one pass, longest names first, so inserted text is not rewritten
  private static String replaceVariables(String expression, Map<String,String> replacements)
  {
    if (replacements.isEmpty()) return expression;
    List<String> names = new ArrayList<String>(replacements.keySet());
    // Longest names come first in the alternation so a longer name wins where a shorter one is its
    // prefix, e.g. with names A and A.B the text "A.B+A" matches A.B, then A.
    Collections.sort(names, new Comparator<String>()
    {
      public int compare(String a, String b) { return b.length() - a.length(); }
    });
    StringBuilder alternation = new StringBuilder();
    for (String name : names)
    {
      if (alternation.length() > 0) alternation.append('|');
      alternation.append(Pattern.quote(name));
    }
    // The lookarounds forbid a word character on either side, so P1 is not matched inside P10 or
    // XP1.
    Matcher m = Pattern.compile("(?<!\\w)(?:" + alternation + ")(?!\\w)").matcher(expression);
    StringBuffer sb = new StringBuffer();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(replacements.get(m.group())));
    m.appendTail(sb);
    return sb.toString();
  }
  
  /**
   * uutName must have three dot-separated parts, e.g. "demo.pump.3" gives space "demo", name
   * "pump" and revision 3; fewer parts or a non-numeric revision throw, and the caller then
   * returns null.
   */
  private void getStandardizedChecksForUUT(String uutName,List<MachStandardizedCheckSets> list) throws Exception
  {
    // The configurator is switched to this UUT before its modules and component calculations are
    // read below.
    mediator.getConfigurator().setUUT(uutName);
    String[] uutNameSplit = uutName.split("\\.");
    
    uutStatement.setString(1, uutNameSplit[0]);
    uutStatement.setString(2,uutNameSplit[1]);
    uutStatement.setInt(3,Integer.parseInt(uutNameSplit[2]));
    
    ResultSet rs = uutStatement.executeQuery();
    
    List<MachCheckSet> uutChecks = new ArrayList<MachCheckSet>();
    
    String savedUutName = "";
    String savedUutDescription = "";
    
    List<String> expressionList = new ArrayList<String>();

    
    while (rs.next())
    {
      String name = rs.getString(1);
      String description = rs.getString(2);
      String expression = rs.getString(3);
      
      if (!savedUutName.equals(name))
      {
        if (!savedUutName.isEmpty())
        {
          uutChecks.add(new MachCheckSet(savedUutName,expressionList,savedUutDescription));
          expressionList = new ArrayList<String>();
        }
        savedUutName = name;
        savedUutDescription = description;
      }
      expressionList.add(expression);
    }
    
    rs.close();
    
    // The UUT group is added only when the query returned at least one row.
    if (!expressionList.isEmpty())
    {
      uutChecks.add(new MachCheckSet(savedUutName,expressionList,savedUutDescription));
      list.add(new MachStandardizedCheckSets(MachStandardizedCheckSets.StandardizedCheckType.UUT,"UUT Checks for " + uutName,uutChecks));
    }
    
    String savedModuleName = "";
    Integer savedRevision = 0;
    String savedModuleDescription = "";
    String savedCheckName = "";
    // get all of the modules for this uut
    moduleStatement.setString(1, uutNameSplit[0]);
    moduleStatement.setString(2, uutNameSplit[1]);
    moduleStatement.setInt(3,Integer.parseInt(uutNameSplit[2]));
    rs = moduleStatement.executeQuery();
    // Stays true when the UUT has no modules; the '#' is then removed and no related_name filter
    // is applied to the module checks query.
    boolean firstTime = true;
    StringBuilder sb = new StringBuilder();
    sb.append(" and related_name in (");
    while (rs.next())
    {
      String module = rs.getString(1);
      if (!firstTime) sb.append(",");
      else firstTime = false;
      // Example: modules M1 with base module B1 and M2 give " and related_name in ('M1','B1','M2')
      // ".
      sb.append("'").append(escapeSqlLiteral(module)).append("'");
      // check for a base module
      for (Module m : mediator.getConfigurator().getModules())
      {
        if (m.getName().equals(module))
        {
          String temp = m.getBaseModuleName();
          if (temp != null && !temp.isEmpty()) sb.append(",'").append(escapeSqlLiteral(temp)).append("'");
          // Only the first configured module with a matching name is consulted.
          break;
        }
      }
    }
    sb.append(") ");
    rs.close();
    
    String stmt;
    
    if (firstTime)
    {
      stmt = moduleChecksString.replace("#","");
    }
    else
    {
      stmt = moduleChecksString.replace("#", sb.toString());
    }
    
    // A plain Statement is used because the IN list is built into the SQL text with a varying
    // number of values.
    Statement moduleChecksStatement = connection.createStatement();
    rs =  moduleChecksStatement.executeQuery(stmt);

    List<MachCheckSet> moduleChecks = new ArrayList<MachCheckSet>();
    expressionList = new ArrayList<String>();
    while (rs.next())
    {
      String moduleName = rs.getString(1);
      // The second column, related_oid, is what is held as the revision here and shown in the
      // group title.
      Integer revision = rs.getInt(2);
      String name = rs.getString(3);
      String description = rs.getString(4);
      String expression = rs.getString(5);
      
      // Rows (M,1,C1,x),(M,1,C1,y),(M,1,C2,z),(N,2,C1,w): at the last row C2 with [z] is flushed
      // into moduleChecks first, then the M/1 group with C1 and C2 is expanded, then w starts the
      // N/2 group; flushing the set before the module keeps the last set in its own module.
      boolean moduleChanged = !savedModuleName.equals(moduleName) || !(savedRevision.equals(revision));
      if (moduleChanged || !savedCheckName.equals(name))
      {
        if (!savedCheckName.isEmpty())
        {
          moduleChecks.add(new MachCheckSet(savedCheckName,expressionList,savedModuleDescription));
          expressionList = new ArrayList<String>();
        }
        savedCheckName = name; 
        savedModuleDescription = description;
      }
      
      // A new module group begins when either the name or the second column differs.
      if (moduleChanged)
      {
        if (!savedModuleName.isEmpty())
        {
          list.addAll(createStandardizedModuleCheckSets(savedModuleName,savedRevision,moduleChecks));
          moduleChecks = new ArrayList<MachCheckSet>();
        }
        savedModuleName = moduleName;
        savedRevision = revision;
      }
      expressionList.add(expression);
    } 
    rs.close();
    
    // Flushes the final set and module, which no later change of key would trigger.
    if (!expressionList.isEmpty())
    {
      moduleChecks.add(new MachCheckSet(savedCheckName,expressionList,savedModuleDescription));
      list.addAll(createStandardizedModuleCheckSets(savedModuleName,savedRevision,moduleChecks));
    }
    moduleChecksStatement.close();
  }
  
  /**
   * For each component calculation whose module equals moduleName, copies every check set with
   * expression variables rewritten to keyword(unit) text and the component name appended to the
   * set name; if no calculation matches, the module's checks produce nothing.
   */
  private List<MachStandardizedCheckSets> createStandardizedModuleCheckSets(String moduleName, Integer revision, List<MachCheckSet> moduleChecks)
  {
    List<MachStandardizedCheckSets> returnList = new ArrayList<MachStandardizedCheckSets>();
    for (MachComponentCalculations mcc : mediator.getConfigurator().getComponentCalculations())
    {
      List<MachCheckSet> newList = new ArrayList<MachCheckSet>();
      
      // get a list of internal mappings for the component calulation
      Map<MachInternalKeyword,MachKeyword> map = mcc.getInternalMappings();
      
      if (mcc.getModule().equals(moduleName))
      {
        for (MachCheckSet mcs : moduleChecks)
        {
          List<String> newExpressionList = new ArrayList<String>();
          for (String expression : mcs.getExpressions())
          {
            MachAnalysisExpression mae = new MachAnalysisExpression();     
            mae.setExpression(expression, null, null, mediator, mcc);

            String[] variables = mae.getExpression().getNames();
            
            MachAnalysisExpression.KeywordUnit[] ku = mae.getKeywordUnits();

            Map<String,String> replacements = new HashMap<String,String>();
            // Relies on the variable names and keyword units being in the same order and of equal
            // length; variables without both a keyword and a unit are left as written.
            for (int i = 0; i < variables.length;i++)
            {
              if (ku[i].getKeyword() != null && ku[i].getUnit() != null)
              {
                // we need to check and see if there is a valid mapping
                String keyword = ku[i].getKeyword().getName();
                if (map.containsKey(ku[i].getKeyword()))
                {
                  // When the keyword has an internal mapping for this component, the mapped
                  // keyword's name is used, e.g. variable p with keyword PRESS mapped to PT101 and
                  // unit psia becomes PT101(psia).
                  keyword = map.get(ku[i].getKeyword()).getName();
                }
                
                // Whole variable names are replaced in a single pass after all mappings are known.
                if (!replacements.containsKey(variables[i])) replacements.put(variables[i],keyword + "(" + ku[i].getUnit().getName() + ")");
              }
            }
            
            expression = replaceVariables(expression, replacements);
            newExpressionList.add(expression);
          }
          newList.add(new MachCheckSet(mcs.getCheckName() + " for component " + mcc.getComponentName(),newExpressionList,mcs.getDescription()));
        }
        // One MachStandardizedCheckSets is produced per matching component calculation.
        returnList.add(new MachStandardizedCheckSets(MachStandardizedCheckSets.StandardizedCheckType.MODULE,"Module checks for " + moduleName + " revision " + revision + " for component " + mcc.getComponentName(),newList));
       }
    }
    return returnList;
  }
  
}
