/*
 * Wraps a Mach parameter keyword with an optional @suffix so one base keyword can yield several
 * distinct keywords. The suffix text becomes an integer code through the PAMSuffixes object held
 * in the mediator's general storage. That code and the wrapped keyword drive both the precomputed
 * hash and the ordering, and equality means compareTo returns zero. Description, aliases,
 * attributes and quantity type all come from the wrapped keyword.
 */
package com.britenor.pam.extend;

import com.britenor.mach.api.MachAttributes;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachMediator;

import java.io.Serializable;
import java.util.List;

public class PAMParameterKeyword extends MachParameterKeyword implements Serializable {

  private int hashcode;
  private MachParameterKeyword keyword;
  private String suffix;
  private int suffixCode;
  private MachUnit defaultEnglishUnit;

  public PAMParameterKeyword(MachParameterKeyword keyword, String suffix, MachMediator mediator) {
    this.keyword = keyword;
    this.suffix = suffix;
    if (suffix == null || suffix.trim().isEmpty())
      suffixCode = 0;
    else {
      PAMSuffixes suffixes = (PAMSuffixes)mediator.getGeneralStorage().get("pam_suffixes");
      suffixCode = suffixes.getSuffix(suffix);
    }
    hashcode = 17;
    // Computed once here. For example, a keyword hash of 100 and suffix code 2 give 31*17 + 1700 +
    // 14 = 2241.
    hashcode = 31 * hashcode + (17 * keyword.hashCode() + 7 * suffixCode);
    
    // Prefers the "default_english_unit" attribute and otherwise falls back to the quantity type's
    // coherent unit.
    if (getAttributes() != null && getAttributes().getAttribute("default_english_unit") != null)
      this.defaultEnglishUnit = (MachUnit)getAttributes().getAttribute("default_english_unit");
    else 
      this.defaultEnglishUnit = getQuantityType().getCoherentUnit();
  }

  /**
   * Splits on @ into name and suffix. "N@A" gives {"N","A"}, "N" gives {"N", null}, and text after
   * a second @ is dropped. An input of just "@" yields no tokens, so the name becomes empty.
   */
  public static String[] parseName(String name) {
    String[] parts = new String[2];
    String[] tokens = name.split("@");
    if (tokens.length > 1)
      parts[1] = tokens[1];
    parts[0] = tokens.length == 0 ? "" : tokens[0];
    return parts;
  }

  public int hashCode() {
    return hashcode;
  }

  public boolean equals(Object o) {
    if (o instanceof MachKeyword)
      return compareTo((MachKeyword)o) == 0;
    else {
      System.err.println("PAMParameterKeyword equals: " + o.getClass().getName());
      return false;
    }
  }

  public String getName() {
    return keyword.getName() + (suffix ==  null ? "" : "@" + suffix);
  }

  public String getDescription() { return keyword.getDescription(); }
  
  public List<String> getAliases() { return keyword.getAliases(); }

  public MachAttributes getAttributes() { return keyword.getAttributes(); }

  public MachQuantityType getQuantityType() { return keyword.getQuantityType(); }
  
  public MachUnit getDefaultUnit() {
    return defaultEnglishUnit;
  }

  /**
   * Against other keyword types only full names are compared. Between PAM parameter keywords the
   * wrapped keyword decides first, then the suffix code, so different suffix texts with the same
   * code compare equal.
   */
  public int compareTo(MachKeyword o) {
    if (!(o instanceof PAMParameterKeyword))
      // Other keywords are ordered by name
      return getName().compareTo(o.getName());
    PAMParameterKeyword ppk = (PAMParameterKeyword)o;
    int result = keyword.compareTo(ppk.keyword);
    if (result != 0)
      return result;
    if (suffixCode == ppk.suffixCode)
      return 0;
    return suffixCode < ppk.suffixCode ? -1 : 1;
  }
}
