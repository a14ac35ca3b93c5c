/*
 * Writes, for each keyword in the owning document's mapping map, the terminal keywords it resolves
 * to, followed by its port information. process walks each keyword with drillDown, which follows
 * MappingData keyword lists recursively and records each keyword that has no entry of its own.
 * baseKeywords and checkedKeywords are rebuilt for every keyword, so results do not carry over
 * between entries. process closes the stream at the end.
 */
package com.britenor.mach.impl.doc_map;

import com.britenor.mach.impl.MachMediator;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class MachCalcMap
{
  //--------------------------------------------------------------------------------
  // DATA MEMBERS
 //--------------------------------------------------------------------------------
  private MachMediator mediator;
  
  private Map<String,MachCalcDoc.MappingData> mappingMap;
  private Set<String> baseKeywords;
  /**
   * Keywords already visited in the current walk, so that cyclic references end instead of
   * recursing forever.
   */
  private Set<String> checkedKeywords;
  //--------------------------------------------------------------------------------
  //  CONSTRUCTOR METHODS
  //--------------------------------------------------------------------------------
  MachCalcMap(MachCalcDoc mainProgram)
  {
    this.mappingMap = mainProgram.mappingMap;
    this.mediator = mainProgram.mediator;
  }
  
  //--------------------------------------------------------------------------------
  //  PACKAGE METHODS
  //--------------------------------------------------------------------------------
  void process(PrintStream ps) throws IOException
  {
    for (String name : mappingMap.keySet())
    {
      baseKeywords = new HashSet<String>();
      checkedKeywords = new HashSet<String>();
      drillDown(name);
      // The keyword itself is excluded from its own list of terminal keywords.
      if (baseKeywords.contains(name))
        baseKeywords.remove(name);
      // Keywords that resolve to nothing but themselves are not reported.
      if (baseKeywords.size() == 0)
        continue;
      StringBuilder sb = new StringBuilder();
      // Output looks like "Keyword: A", "Keywords: C,D", "Ports: ..." on three lines; the order of
      // the keywords follows HashSet iteration.
      sb.append("Keyword: ").append(name).append("\nKeywords: ");
      boolean firstTime = true;
      for (String s : baseKeywords)
      {
        if (firstTime)
          firstTime = false;
        else
          sb.append(",");
        sb.append(s);
      }
      sb.append("\nPorts: ");
      firstTime = true;
      MachCalcDoc.MappingData md = mappingMap.get(name);
      for (String s : md.getPortInformation().toArray(new String[0]))
      {
        if (firstTime)
          firstTime = false;
        else
          sb.append(",");
        sb.append(s);
      }
      ps.println(sb.toString());
    }
    ps.close();
  }
  
  private void drillDown(String name)
  {
    if (checkedKeywords.contains(name))
      return;
    MachCalcDoc.MappingData md = mappingMap.get(name);
    checkedKeywords.add(name);
    // Terminal point, so just record name
    if (md == null)
    {
      baseKeywords.add(name);
      return;
    }
    else
    {
      // With A -> {B, C}, B -> {D}, and C and D unmapped, drillDown(A) leaves baseKeywords as {C,
      // D}.
      for (String k : md.getKeywords().toArray(new String[0]))
      {
        MachCalcDoc.MappingData mdLoop = mappingMap.get(k);
        if (mdLoop == null)
          baseKeywords.add(k);
        else
          drillDown(k);
      }
    }
  }
}
