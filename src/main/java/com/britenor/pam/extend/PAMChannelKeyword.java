package com.britenor.pam.extend;

import com.britenor.mach.api.MachAttributes;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachMediator;
import com.britenor.pam.prog.PAMLib;

import java.io.Serializable;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class enables one keyword name to provide many.  It wraps a channel
 * keyword and adds an optional extension (Keyword.ST) and an optional
 * suffix (Keyword@suffix).  Some extensions change the quantity type of the
 * keyword; for example ST, EN, TN and TX give times, and RA a frequency.
 */
 @I18NResourceBundle(baseName="PAMBundle")
public class PAMChannelKeyword extends MachChannelKeyword implements Serializable {

   @I18NMessage("PAMChannelKeyword.init.keyword is null")
   public static final String NULL_KEYWORD = "PAMChannelKeyword.nullKeyword";
   
  private int hashcode;
  private MachChannelKeyword keyword;
  private String suffix;
  private int suffixCode;
  private MachQuantityType extensionQuantityType = null;
  private MachKeyword extensionKeyword = null;
  private String extension;
  private MachUnit defaultEnglishUnit;

  /**
   * @param keyword The main keyword provided by the underlying, main program
   * @param extension The extension of the keyword, or null
   * @param suffix The suffix of the keyword, or null
   * @param mediator The mediator supplying the suffixes and units
   */
  public PAMChannelKeyword(MachChannelKeyword keyword, String extension, String suffix, MachMediator mediator) {
    this.keyword = keyword;
    // The field is set before the check, but the exception stops the object from being used.
    if (keyword == null)
      throw new NullPointerException(PAMLib.getMsg(NULL_KEYWORD));
    this.suffix = suffix;
    if (suffix == null || suffix.trim().isEmpty())
      suffixCode = 0;
    else {
      // The suffix table must already be stored under "pam_suffixes"; a missing entry fails when
      // getSuffix is called.
      PAMSuffixes suffixes = (PAMSuffixes)mediator.getGeneralStorage().get("pam_suffixes");
      suffixCode = suffixes.getSuffix(suffix);
    }
    // The stored extension keeps the caller's case, while the comparisons below use an upper-cased
    // copy.
    this.extension = extension;
    if (extension != null && !extension.isEmpty()) {
      extension = extension.toUpperCase();
      if (extension.equals("CV") || extension.equals("RS") || extension.equals("NM") || extension.equals("SE") || extension.equals("RC")) {
        extensionQuantityType = mediator.getUnitsFactory().getQuantityTypeForInternal("miscellaneous");
      } else if (extension.equals("ST") || extension.equals("EN") || (extension.equals("TN") || extension.equals("TX"))) {
        extensionQuantityType = mediator.getUnitsFactory().getQuantityTypeForInternal("time");
      } else if (extension.equals("RA")) {
        extensionQuantityType = mediator.getUnitsFactory().getQuantityTypeForInternal("frequency");
      } else if ((extension.equals("RN") || extension.equals("SD") || extension.equals("DL"))) {
        // RN, SD and DL change the type only on temperature keywords, where they become a
        // temperature difference; on other keywords they keep the base quantity type.
        if (keyword.getQuantityType() == mediator.getUnitsFactory().getQuantityTypeForInternal("temperature")) {
          extensionQuantityType = mediator.getUnitsFactory().getQuantityTypeForInternal("temperature_differential");
        }
      }
      if (extensionQuantityType != null) {
        MachAttributes ma = new MachAttributes(keyword.getAttributes());
        // The default unit becomes the coherent unit of the new quantity type, so a time extension
        // is not shown in the base keyword's unit.
        ma.addAttribute("default_english_unit", extensionQuantityType.getCoherentUnit());
        extensionKeyword = new MachChannelKeyword.Builder()
            .setName(keyword.getName())
            .setAttributes(ma)
            .setQuantityType(extensionQuantityType)
            .setClassification(keyword.getClassification())
            .setAliases(keyword.getAliases())
            .setDescription(keyword.getDescription())
            .build();
      }
    }
    hashcode = 17;
    // The hash combines the wrapped keyword and suffix code, with the extension added below,
    // matching the fields compareTo uses so that equal keywords hash alike. The extension is
    // hashed in the case it was given, while compareTo is case-sensitive too.
    hashcode = 31 * hashcode + (17 * keyword.hashCode() + 7 * suffixCode);
    if (extension != null)
      hashcode = 31 * hashcode + extension.hashCode();
    // This runs after the extension is set up, so getAttributes and getQuantityType already
    // reflect it.
    if (getAttributes() != null && getAttributes().getAttribute("default_english_unit") != null)
      this.defaultEnglishUnit = (MachUnit)getAttributes().getAttribute("default_english_unit");
    else 
      this.defaultEnglishUnit = getQuantityType().getCoherentUnit();
  }

  /**
   * Parses a keyword's name into the following:
   * <ul>
   * <li>Name not including Cv, Ra, etc. or @</li>
   * <li>Extension string</li>
   * <li>suffix string</li>
   * </ul>
   * which are stored into the returned array in the order specified.
   * Anything from a ~ onwards is ignored.  The extension and suffix are
   * null when absent; the name is never null.
   */
  public static String[] parseName(String name) {
    int position = name.indexOf("~");
    if (position >= 0)
      name = name.substring(0, position);
    String[] parts = new String[3];
    // "TEMP.RA@2~x" gives {"TEMP", "RA", "2"}; any part after a second @ or dot is dropped.
    String[] tokens = name.split("@");
    String name2 = tokens.length == 0 ? "" : tokens[0];
    if (tokens.length > 1)
      parts[2] = tokens[1];
    tokens = name2.split("\\.");
    if (tokens.length > 1)
      parts[1] = tokens[1];
    parts[0] = tokens.length == 0 ? "" : tokens[0];
    return parts;
  }

  public int hashCode() {
    return hashcode;
  }

  public boolean equals(Object o) {
    // Equality is decided by compareTo, so a keyword of another class with the same name counts as
    // equal.
    if (o instanceof MachKeyword)
      return compareTo((MachKeyword)o) == 0;
    else {
      System.err.println("PAMChannelKeyword equals: " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }

  public String getName() {
    StringBuilder sb = new StringBuilder();
    sb.append(keyword.getName());
    if (extension != null && !extension.isEmpty())
      sb.append(".").append(extension);
    // An empty but non-null suffix still produces a trailing "@".
    sb.append(suffix ==  null ? "" : "@" + suffix);
    return sb.toString();
  }

  public String getDescription() { return keyword.getDescription(); }
  
  public List<String> getAliases() { return keyword.getAliases(); }

  public MachAttributes getAttributes() { 
    return extensionKeyword == null ? keyword.getAttributes() : extensionKeyword.getAttributes();
  }

  public MachQuantityType getQuantityType() {
    return extensionQuantityType == null ? keyword.getQuantityType() : extensionQuantityType;  
  }
  
  /**
   * Keywords whose names begin with USER accept any unit.
   */
  @Override
  public boolean isCompatible(MachUnit unit) { 
    // The check uses the base name, while getDefaultUnit checks the full name; both begin with the
    // base name.
    if (keyword.getName().startsWith("USER"))
      return true;
    return super.isCompatible(unit);
  }
  
  public MachUnit getDefaultUnit() {
    if (getName().startsWith("USER"))
      return null;
    return defaultEnglishUnit;
  }

  public int compareTo(MachKeyword o) {
    if (!(o instanceof PAMChannelKeyword))
      // Other keywords are ordered by name
      return getName().compareTo(o.getName());
    PAMChannelKeyword pck = (PAMChannelKeyword)o;
    // The order is the base keyword, then the extension with absent first, then the numeric suffix
    // code, not the suffix text.
    int result = keyword.compareTo(pck.keyword);
    if (result != 0)
      return result;
    if (extension == null && pck.extension == null) {
      // equal so far, compare the suffixes
    } else if (extension == null && pck.extension != null)
      return -1;
    else if (extension != null && pck.extension == null)
      return 1;
    else {
      result = extension.compareTo(pck.extension);
      if (result != 0)
        return result;
    }
    if (suffixCode == pck.suffixCode)
      return 0;
    return suffixCode < pck.suffixCode ? -1 : 1;
  }

  public String toString() {
    return "PAMChannelKeyword(hashcode=" + this.hashcode + ", keyword=" + this.getKeyword() + ", suffix=" + this.getSuffix() + ", suffixCode=" + this.suffixCode + ", extensionQuantityType=" + this.extensionQuantityType + ", extensionKeyword=" + this.extensionKeyword + ", extension=" + this.getExtension() + ", defaultEnglishUnit=" + this.defaultEnglishUnit + ")";
  }

  public MachChannelKeyword getKeyword() {
    return this.keyword;
  }

  public String getSuffix() {
    return this.suffix;
  }

  public String getExtension() {
    return this.extension;
  }

}
