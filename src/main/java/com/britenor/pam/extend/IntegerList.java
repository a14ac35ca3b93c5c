package com.britenor.pam.extend;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes a string with a list of integers separated by commas and/or 
 * ranges. Accepted delimiters are comma, semi-colon, hyphen, colon and space.
 * <p>
 * Some acceptable integer list strings follow:
 * <pre>
 * Number                 Meaning
 * ------                 -------
 *   1                    A single number
 *  1,3,5                 List of numbers
 *  5 3 1 2               List of numbers
 *   1:5                  Range from 1 through 5
 *   1-5                  Same 
 *   1:10:2               List of numbers 1 through 10 incrementing by 2
 *   4--2                 List of numbers 4 through -2 (incrementing by -1)
 * </pre>
 */
public class IntegerList {

  private int currentRange;
  private List<int[]> ranges;
  private StringBuilder sb;
  
  public IntegerList() {
  }
  
  /**
   * Parses the list, replacing any previously parsed one.
   * Returns the problems found, or null if there were none.
   */
  public String populate(String listIn) {
    currentRange = 0;
    // Runs of spaces collapse to one so that stray blanks cannot produce empty tokens beyond those
    // the isEmpty check skips.
    String string = listIn.replaceAll("  *", " ");
    // Hyphen becomes the range separator, so "4--2" turns into "4::2", and an explicit minus sign
    // on a start value is lost as well.
    string = string.replaceAll("-", ":");
    string = string.replaceAll(";", ",");
    string = string.replaceAll(" *: *", ":");
    string = string.replaceAll(" *, *", ",");
    string = string.replaceAll(" ", ",");
    String[] tokens = string.split(",");
    ranges = new ArrayList<int[]>(tokens.length);
    sb = new StringBuilder();
    for (String s : tokens) {
      if (!s.isEmpty())
        parseItem(s);
    }
    return sb.length() == 0 ? null : sb.toString();
  }
  
  private void parseItem(String item) {
    String[] tokens = item.split(":");
    if (tokens.length > 3) {
      sb.append("Too many parts to range: ").append(item).append("\n");
      return;
    }
    Integer start = parseInt(tokens[0]);
    Integer end = tokens.length > 1 ? parseInt(tokens[1]) : null;
    Integer inc = tokens.length > 2 ? parseInt(tokens[2]) : null;
    // A negative end ("4--2") arrives as an empty end followed by its magnitude
    if (end == null && inc != null) {
      end = -inc;
      inc = start < end ? null : -1;
      // Two empty tokens make the validity check below treat the item as a three-part range whose
      // parts are all present.
      tokens = new String[] {"", ""};
    }
    if (start == null || (tokens.length > 1 && end == null) || (tokens.length > 2 && inc == null))
      return;
    if (inc != null) {
      // A zero step would loop forever, so it is forced to 1.
      if (inc == 0) inc = 1;
      // The sign of the step follows the direction from start to end; "1:10:-2" still counts
      // upward by 2.
      if ((start < end && inc < 0) || (start > end && inc > 0))
        inc = -inc;
      // Stepped ranges expand into single-item entries, so getNextItem and not getNextRange
      // returns them; "15:21:3" gives 15, 18, 21.
      if (inc > 0) {
        for (int i = start; i <= end; i += inc) {
          int[] range = new int[1];
          range[0] = i;
          ranges.add(range);
        }
      } else {
        for (int i = start; i >= end; i += inc) {
          int[] range = new int[1];
          range[0] = i;
          ranges.add(range);
        }
      }
    } else if (end == null) {
      int[] range = new int[1];
      range[0] = start;
      ranges.add(range);
    } else {
      // A plain start:end range is kept as a two-element entry, and isNextARange reports it by
      // that length.
      int[] range = new int[2];
      range[0] = start;
      range[1] = end;
      ranges.add(range);
    }
  }

  
  private Integer parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      // Blank text is treated as an absent part and adds no error message.
      if (s.trim().isEmpty())
        // a blank value is simply absent
        return null;
      sb.append("Invalid integer value: " + s + "\n");
      return null;
    }
  }

  public boolean isFinished() {
    return currentRange >= ranges.size();
  }

  public int[] getNextRange() {
    // The cursor moves before the read; calling past the end throws from the list.
    currentRange++;
    return ranges.get(currentRange-1);
  }
  
  public int getNextItem() {
    currentRange++;
    return ranges.get(currentRange-1)[0];
  }

  public boolean isNextARange() {
    // This peeks at the next entry without advancing; call it only while isFinished is false.
    return ranges.get(currentRange).length == 2;
  }

  public boolean isEmpty() {
    return ranges.isEmpty();
  }
}
