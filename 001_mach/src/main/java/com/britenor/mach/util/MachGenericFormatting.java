/*
 * Formats a grid of retrieval results, one row per coordinate and one column per item, as lines of
 * comma-separated text. Each line goes to pw when it is set, otherwise into outputs. Subclasses
 * supply the grid through the abstract count and lookup methods, and generateResults drives the
 * output. It writes a header of column names, then a units line and a sources line just before the
 * first non-missing coordinate's row, then one value row per non-missing coordinate. Numbers are
 * shown to seven significant digits with trailing zeros cut, and empty slots print the static
 * marker that setMissingValueString sets.
 */
package com.britenor.mach.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

abstract public class MachGenericFormatting {
  /**
   * Matches plain decimals only; the lazy digits keep one digit after the point, so group 1 holds
   * the trailing zeros that can be cut, while exponent forms such as 1.234568E+10 never match.
   */
  private static Pattern trailingZerosPattern = Pattern.compile("^-?\\d*\\.\\d\\d*?(0+)$");
  private static String missingValueString;

  /**
   * Chooses whether a column header falls back to the keyword name before the user's raw entry
   * when no alias is set.
   */
  final private boolean preferStandaloneKeyword;

  protected PrintWriter pw;
  protected List<String> outputs;

  abstract public int getNumberCoordinates();
  abstract public int getNumberItems();
  
  abstract public boolean isMissingCoordinate(int icoordinate);

  abstract public RetrievalDisplayItem getRetrievalDisplayItem(int i);
  abstract public RetrievalDisplayResult getRetrievalDisplayResult(int icoordinate, int i);
  
  protected MachGenericFormatting(boolean preferStandaloneKeyword) {
    this.preferStandaloneKeyword = preferStandaloneKeyword;
  }

  /**
   * Reads a required property; any value other than TRUE, ignoring case, leaves the keyword
   * preference off.
   */
  protected MachGenericFormatting() {
    String preference = MachLib.getRequiredProperty("com.britenor.mach.util.preferStandaloneKeyword", MachLib.getProperties());

    this.preferStandaloneKeyword = preference.equalsIgnoreCase("TRUE");
  }

  /**
   * With uncertainty set, numeric and expression cells show the uncertainty instead of the value,
   * and text cells and missing markers are left blank.
   */
  protected void generateResults(boolean uncertainty) {
    displayHeader();

    boolean firstCoordinate = true;

    List<String> targetUnits = null;
    for (int icoordinate = 0; icoordinate < getNumberCoordinates(); icoordinate++) {
      if (isMissingCoordinate(icoordinate)) continue;

      // The units and sources lines are written only once, and only if at least one coordinate is
      // present, so a grid whose coordinates are all missing gets just the header.
      if (firstCoordinate) {
        targetUnits = getTargetUnits();
        displayTargetUnits(targetUnits);
        displayCalculationSources();
	firstCoordinate = false;
      }

      StringBuilder sb = new StringBuilder();

      sb.append(" ");
	    
      boolean firstTime = true;
      for (int i = 0; i < getNumberItems(); i++) {
        RetrievalDisplayResult rdr = getRetrievalDisplayResult(icoordinate, i);
        RetrievalDisplayItem rdi = getRetrievalDisplayItem(i);

	// The separator is added before the null check, so a null item or result still leaves an empty
	// cell and later columns stay aligned with the header.
	if (firstTime) {
	  firstTime = false;
	} else {
	  sb.append(", ");
	}

	if (rdi == null || rdr == null) continue;
	
	String valueDisplay;

	Double d;
	
	if (rdr != null && rdr.getNumericValue() != null) {
	  d = rdr.getNumericValue();
	  if (uncertainty)
	    sb.append(uncertaintyDisplay(rdr.getUncertainty()));
	  else 
	    sb.append((d != null) ? toSignificantDigits(d, 7) : "");
	} else if (rdr != null && rdr.getStringValue() != null) {
	  if (!uncertainty)
	    sb.append("\"").append(rdr.getStringValue()).append("\"");
	} else {
	  if (rdr.getExpressionValue() != null) {
	    valueDisplay = uncertainty ? 
	      uncertaintyDisplay(rdr.getUncertainty()) :
	      toSignificantDigits(rdr.getExpressionValue(), 7);
	    sb.append(valueDisplay);
	  } else {             // Assume a missing value
	    if (!uncertainty) {
	      // Missing character-typed items print a quoted blank instead of the numeric missing
	      // marker.
	      if (rdi != null && rdi.getKeywordName() != null && rdi.getDefaultUnits() != null && rdi.getDefaultUnits().equals("CHARACTER")) {
	        sb.append("\" \"");
	      } else {
	        // Prints missingValueString, which is set only by setMissingValueString, so that
	        // method must run before any output with missing cells.
	        sb.append(missingValueString);
	      }
	    }
	  }
	}
      }
      handleString(sb.toString());
    }

    // The writer is closed after one run, so a second call writing to the same pw cannot print
    // anything.
    if (pw != null) pw.close();
  }

  private String uncertaintyDisplay(Double uncertainty) {
    if (uncertainty == null)
      return "";
    else 
      return toSignificantDigits(uncertainty, 7);
  }

  /**
   * Unit resolution has three stages: the item's own unit, then the value unit of the first
   * coordinate whose result is available, then the item's default units.
   */
  private List<String> getTargetUnits() {
    List<String> targetUnits = new ArrayList<String>(getNumberItems());
    List<Integer> missingUnits = new ArrayList<Integer>(getNumberItems());
    for (int i = 0; i < getNumberItems(); i++) {
      RetrievalDisplayItem retrievalItem = getRetrievalDisplayItem(i);
      if (retrievalItem == null) {
        targetUnits.add("NONE");
      } else if (retrievalItem.getExpression() != null) {
        targetUnits.add(retrievalItem.getUnit());
      } else if (retrievalItem.getUnit() != null) {
	targetUnits.add(retrievalItem.getUnit());            // User units
      } else {
	targetUnits.add(null);
	missingUnits.add(i);
      }
    }

    int icoordinate = -1;
    while (missingUnits.size() > 0
        && ++icoordinate < getNumberCoordinates()) {

      if (isMissingCoordinate(icoordinate)) continue;

      // Walks backwards so that removing entry j does not shift the entries not yet checked.
      for (int j = missingUnits.size()-1; j >= 0; j--) {
        RetrievalDisplayResult rdr = getRetrievalDisplayResult(icoordinate, missingUnits.get(j));
        if (rdr != null && rdr.isValueAvailable() && rdr.getValueUnit() != null) {
          targetUnits.set(missingUnits.get(j), rdr.getValueUnit());
          missingUnits.remove(j);
	}
      }
    }
  
    // These items are never null, because null items were given NONE in the first pass.
    for (int i = 0; i < missingUnits.size();i++) {
      RetrievalDisplayItem retrievalItem = getRetrievalDisplayItem(missingUnits.get(i));
      // No coordinate supplied a unit, so fall back to the item's default units
      targetUnits.set(missingUnits.get(i), retrievalItem.defaultUnits);
    }

    return targetUnits;

  }

  private void displayTargetUnits(List<String> targetUnits) {
    StringBuilder sb = new StringBuilder();

    sb.append(" ");

    boolean firstTime = true;
    for (int i = 0; i < targetUnits.size(); i++) {
      if (firstTime) {
        firstTime = false;
      } else {
        sb.append(",");
      }
      if (targetUnits.get(i) == null) {
        sb.append("NONE");
      } else if (targetUnits.get(i).indexOf(",") >= 0) {
        sb.append("\"").append(targetUnits.get(i)).append("\"");
      } else {
        sb.append(targetUnits.get(i));
      }
    }
    handleString(sb.toString());
  }

  /**
   * Collects each item's distinct source labels across all non-missing coordinates and prints them
   * sorted and joined by a slash, for example DB and UNAVAILABLE giving DB/UNAVAILABLE.
   */
  private void displayCalculationSources() {
    List<HashSet<String>> sources = new ArrayList<HashSet<String>>();

    for (int j = 0; j < getNumberCoordinates(); j++) {
      for (int i = 0; i < getNumberItems(); i++) {
        if (!isMissingCoordinate(j)) { 
	  RetrievalDisplayResult rdr = getRetrievalDisplayResult(j, i);
	  // Sets are added as items are first visited, so the list only fills once a non-missing
	  // coordinate is seen.
	  if (sources.size() <= i) {
	    sources.add(new HashSet<String>());
          }
          if (getRetrievalDisplayItem(i) == null) {
	    sources.get(i).add("UNAVAILABLE");
          } else if (rdr == null) {
            sources.get(i).add("INVALID");
          } else if (rdr.getValueSource() != null && rdr.getValueSource().equals("UNITS_CONFLICT")) {
            sources.get(i).add("UNITS_CONFLICT");
          } else if (rdr != null && rdr.getExpressionValue() == null && (!rdr.isValueAvailable() ||
	      (rdr.getNumericValue() == null && rdr.getStringValue() == null))) {
            sources.get(i).add("UNAVAILABLE");
	  } else if (!rdr.isValueAvailable() && rdr.getExpressionValue() == null) {
            sources.get(i).add("UNAVAILABLE");
	  } else if (rdr.getValueSource() != null) {
            sources.get(i).add(rdr.getValueSource());
	  }
        }
      }
    }

    StringBuilder sb = new StringBuilder();
    sb.append(" ");

    boolean firstSet = true;
    // Sorting makes the joined labels the same on every run, whatever order the HashSet keeps.
    for (HashSet<String> set : sources) {
      String[] array = set.toArray(new String[0]);
      Arrays.sort(array);
      if (firstSet) {
        firstSet = false;
      } else {
        sb.append(",");
      }
      boolean firstString = true;
      for (String s : array) {
        if (firstString) {
	  firstString = false;
        } else {
          sb.append("/");
        } 
        sb.append(s);
      }
    }
    handleString(sb.toString());
  }

  private void displayHeader() {
    StringBuilder sb = new StringBuilder();
    boolean firstTime = true;

    sb.append(" ");

    // With no coordinates, nothing is written, not even the header.
    if (getNumberCoordinates() == 0) return;

    for (int i = 0; i < getNumberItems(); i++) {
      RetrievalDisplayItem item = getRetrievalDisplayItem(i);

      if (firstTime) {
        firstTime = false;
      }
      else
        sb.append(",");
      // Precedence is alias, then keyword name if preferred, then user entry; an item with none of
      // these gives an empty header cell.
      if (item != null && item.getAlias() != null) {
        sb.append(item.getAlias());
      } else if (preferStandaloneKeyword && item != null && item.getKeywordName() != null) {
        sb.append(item.getKeywordName());
      } else if (item != null && item.getUserEntry() != null) {
        if (item.getUserEntry().indexOf(",") >= 0) {
	  sb.append("\"").append(item.getUserEntry()).append("\"");
	} else {
          sb.append(item.getUserEntry());
        }
      }
    }
    handleString(sb.toString());
  }

  /**
   * Sends each line to pw when it is set, otherwise appends it to outputs.
   */
  private void handleString(String s) {
    if (pw != null)  pw.println(s);
    else outputs.add(s);
  }

  /**
   * Locale.ROOT keeps a dot as the decimal sign. For 1.5, %.7G gives 1.500000 and the five
   * trailing zeros are cut to give 1.5, while 2.0 becomes 2.0, since one digit after the point is
   * kept.
   */
  private String toSignificantDigits(double value, int digits) {
    String result = String.format(Locale.ROOT, "%." + digits + "G", value);
    Matcher matcher = trailingZerosPattern.matcher(result);

    if (!matcher.matches()) return result;
    String trailingZeros = matcher.group(1);

    return result.substring(0, result.length()-trailingZeros.length());
  }

  /**
   * Both data classes are inner classes, so creating one needs an instance of the formatter;
   * Lombok adds their accessors.
   */
  @Data
  public class RetrievalDisplayItem {
    private String defaultUnits;
    private String keywordName;
    private String expression;
    private String unit;
    private String userEntry;
    private String alias;

  }

  @Data
  public class RetrievalDisplayResult {
    private boolean valueAvailable;
    private String valueUnit;
    private Double numericValue;
    private String stringValue;
    private String valueSource;
    private Double uncertainty;
    private Double expressionValue;
  }

  /**
   * Falls back to 1.e+31 when the property is absent.
   */
  public static void setMissingValueString(Properties properties) {
      missingValueString = properties.getProperty("com.britenor.mach.missing_value_string");
      if (missingValueString == null)
	missingValueString = "1.e+31";
  }
}
