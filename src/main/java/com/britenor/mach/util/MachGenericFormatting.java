/*
 * Turns a grid of retrieval results, with rows of coordinates and columns of items, into
 * comma-separated text lines; subclasses supply the grid through the abstract accessors.
 * generateResults drives the flow: a header line of column names, then, at the first non-missing
 * coordinate, one line of target units and one of value sources, then one value line per
 * non-missing coordinate. Every line goes through handleString, to the print writer when one is
 * set and otherwise to the outputs list. The missing value string is static and shared by all
 * instances, so setMissingValueString must run before missing cells are written.
 */
package com.britenor.mach.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/**
 * This abstract class implements the formatting of the retrieval results. It is meant to be independent
 * of the source of the retrieval results.
 */
public abstract class MachGenericFormatting
{
  
    /**
     * The string written in place of missing values in formatted retrieval result displays. It is set
     * via setMissingValueString and defaults to "1.e+31" when the property is not defined.
     */
    private static String missingValueString;
    
    /**
     * A collection of lines representing the formatted output of retrieval results. Lines are added here
     * by handleString when no print writer is set.
     */
    protected List<String> outputs;
  
    /** A print writer that receives the formatted lines when set. */
    protected PrintWriter pw;
  
    /** An indicator that the keyword names are preferred over the user entries when no alias is given. */
    private final boolean preferStandaloneKeyword;

    /**
     * A constructor with an explicit keyword preference.
     * @param preferStandaloneKeyword
     */
    protected MachGenericFormatting(boolean preferStandaloneKeyword)
    {
        this.preferStandaloneKeyword = preferStandaloneKeyword;
    }
  
    /**
     * Reads the keyword preference from the library properties instead of taking it as an
     * argument.
     */
    protected MachGenericFormatting()
    {
        String preferStandaloneKeyword = MachLib.getRequiredProperty("com.britenor.mach.util.preferStandaloneKeyword", MachLib.getProperties());
        // Only a case-insensitive match of TRUE turns the preference on; any other text, such as
        // "yes" or "1", leaves it false.
        this.preferStandaloneKeyword = preferStandaloneKeyword.equalsIgnoreCase("TRUE");
    }    
  
    /**
     * Writes the header, then the units and sources lines once, then one value line per
     * non-missing coordinate; with uncertainty true each numeric cell shows its uncertainty
     * instead of its value. Either pw or outputs must be set beforehand, since handleString writes
     * to one of them. A writer that is set is closed at the end, so it cannot be reused for a
     * second call.
     */
    protected void generateResults(boolean uncertainty)
    {
        displayHeader();
      
        boolean firstCoordinate = true;
        List<String> targetUnits = null;
      
        for (int icoordinate = 0; icoordinate < getNumberCoordinates(); icoordinate++)
        {
            // Missing coordinates produce no line and do not count as the first coordinate for the
            // units and sources lines.
            if (isMissingCoordinate(icoordinate)) continue;

            // The units and sources lines are written only when a coordinate is actually shown, so
            // a grid whose coordinates are all missing yields only the header line.
            if (firstCoordinate)
            {
                targetUnits = getTargetUnits();
                displayTargetUnits(targetUnits);
                displayCalculationSources();
                firstCoordinate = false;
            }

            StringBuilder sb = new StringBuilder();
            // Each value line starts with a space, like the header, units and sources lines; value
            // lines separate cells with ", " while the other three use a bare ",".
            sb.append(" ");

            boolean firstTime = true;
        
            for (int i = 0; i < getNumberItems(); i++)
            {
                RetrievalDisplayResult rdr = getRetrievalDisplayResult(icoordinate, i);
                
                RetrievalDisplayItem rdi = getRetrievalDisplayItem(i);
         
                // The separator is added before the item is examined, so a column whose item or
                // result is null still keeps its place as an empty cell.
                if (firstTime)
                {
                    firstTime = false;
                }
                else
                {
                    sb.append(", ");
                }
              
                // A null item falls back to 7 significant digits; the keyword name passed on may
                // itself be null.
                int digits = (rdi != null) ? getSignificantDigits(rdi.getKeywordName()) : 7;
         
                // The value kinds are tried in a fixed order: numeric, then string, then
                // expression, then none; the first one present decides the cell.
                if (rdi != null && rdr != null)
                {
                    if (rdr != null && rdr.getNumericValue() != null)
                    {
                        Double d = rdr.getNumericValue();
                        
                        if (uncertainty)
                        {
                            // In uncertainty mode the cell holds the uncertainty, or is empty when
                            // the result has none.
                            sb.append(uncertaintyDisplay(rdr.getUncertainty()));
                        }
                        else
                        {
                            sb.append((d != null) ? toSignificantDigits(d, digits) : "");
                        }
                    }
                    else if (rdr != null && rdr.getStringValue() != null)
                    {
                        // String values have no uncertainty, so the cell stays empty in
                        // uncertainty mode.
                        if (!uncertainty)
                        {
                            sb.append("\"").append(rdr.getStringValue()).append("\""); // double quotes
                        }
                    }
                    else if (rdr.getExpressionValue() != null)
                    {
                        // An expression value is shown like a numeric one, using the item's
                        // significant digits; the Double is unboxed here, which the null check
                        // above guards.
                        String valueDisplay = (uncertainty) ? uncertaintyDisplay(rdr.getUncertainty()) : toSignificantDigits(rdr.getExpressionValue(), digits);
                        sb.append(valueDisplay);
                    }
                    else
                    {
                        // No value: CHARACTER items get a quoted blank, everything else the missing value string.
                        if (!uncertainty)
                        {
                            // A blank string in quotes keeps a CHARACTER column textual, where the
                            // numeric missing value string would not fit. Example: an item with
                            // default units CHARACTER and no value writes " " in quotes; any other
                            // item writes the missing value string.
                            if (rdi != null && rdi.getKeywordName() != null && rdi.getDefaultUnits() != null && rdi.getDefaultUnits().equals("CHARACTER"))
                            {
                                sb.append("\" \""); // quoted blank string
                            }
                            else
                            {
                                // If setMissingValueString has not run, this field is null and
                                // StringBuilder appends the four characters null.
                                sb.append(missingValueString);
                            }
                        }
                    }
                }
            }
            handleString(sb.toString());
        }
      
        if (pw != null)
        {
            pw.close();
        }
    }
  
    /**
     * Formats an uncertainty with a fixed 7 significant digits, ignoring the per-keyword digit
     * setting; a null uncertainty gives an empty cell.
     */
    private String uncertaintyDisplay(Double uncertainty)
    {
        if (uncertainty == null)
        {
            return "";
        }
        // The number of significant digits is always 7 for uncertainties.
        return toSignificantDigits(uncertainty, 7);
    }
  
    /**
     * Chooses one unit per column in three passes: first the item's own unit, then the first unit
     * reported by a usable result in any non-missing coordinate, then the item's default units.
     * The list is indexed like the items, so position i is always column i.
     */
    private List<String> getTargetUnits()
    {
        List<String> targetUnits = new ArrayList<String>(getNumberItems());
        List<Integer> missingUnits = new ArrayList<Integer>(getNumberItems());
      
        for (int i = 0; i < getNumberItems(); i++)
        {
            RetrievalDisplayItem retrievalItem = getRetrievalDisplayItem(i);
         
            // A null item gets the literal NONE and is never searched for further.
            if (retrievalItem == null)
            {
                targetUnits.add("NONE");
            }
            else if (retrievalItem.getExpression() != null)
            {
                // An expression item takes its own unit even when that is null, and it is not
                // added to missingUnits, so a null here is later written as NONE instead of being
                // looked up in the results.
                targetUnits.add(retrievalItem.getUnit());
            }
            else if (retrievalItem.getUnit() != null)
            {
                targetUnits.add(retrievalItem.getUnit());
            }
            else
            {
                targetUnits.add(null);
                // missingUnits holds column indexes, in ascending order, whose unit must come from
                // the results or the defaults.
                missingUnits.add(i);
            }
        }
      
        // Search for missing units in the coordinates. Stop when no more units are missing or
        // when the coordinates have been exhausted.
        int icoordinate = -1;
      
        // The loop ends as soon as every unit is found, so later coordinates are not read once the
        // list is empty.
        while (missingUnits.size() > 0)
        {
            icoordinate++;

            if (icoordinate >= getNumberCoordinates())
            {
                break; // no more coordinates to search
            }

            if (isMissingCoordinate(icoordinate)) continue;

            // Walking backwards lets remove(j) delete the current entry without shifting entries
            // not yet visited.
            for (int j = missingUnits.size() - 1; j >= 0; j--)
            {
                RetrievalDisplayResult rdr = getRetrievalDisplayResult(icoordinate, missingUnits.get(j));

                // A result must be available and carry a unit to supply one. Example: columns [1,
                // 3] are missing; coordinate 0 gives column 3 the unit m, which fills slot 3 and
                // leaves [1] for coordinate 1.
                if (rdr != null && rdr.isValueAvailable() && rdr.getValueUnit() != null)
                {
                    targetUnits.set(missingUnits.get(j), rdr.getValueUnit());
                    // The argument is an int, so remove(int) deletes by position; passing an
                    // Integer would remove by value instead.
                    missingUnits.remove(j);
                }
            }
        }
      
        // Assign default units in the case where no units were found in the results.
        for (int i = 0; i < missingUnits.size(); i++)
        {
            // Every index left here came from a non-null item, so the item lookup cannot be null;
            // the default units may still be null, which displays as NONE.
            RetrievalDisplayItem retrievalItem = getRetrievalDisplayItem(missingUnits.get(i));
            targetUnits.set(missingUnits.get(i), retrievalItem.defaultUnits);
        }

        return targetUnits;
    }
  
    /**
     * Writes the chosen units as one line, using NONE for null units and quoting any unit that
     * contains a comma so it still reads as a single column.
     */
    private void displayTargetUnits(List<String> targetUnits)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        boolean firstTime = true;

        for (int i = 0; i < targetUnits.size(); i++)
        {
            if (firstTime)
            {
                firstTime = false;
            }
            else
            {
                sb.append(",");
            }

            if (targetUnits.get(i) == null)
            {
                sb.append("NONE");
            }
            else if (targetUnits.get(i).indexOf(",") >= 0)
            {
                sb.append("\"").append(targetUnits.get(i)).append("\""); // wraps units in quotes
            }
            else
            {
                sb.append(targetUnits.get(i));
            }
        }
        handleString(sb.toString());
    }
  
   /**
    * Collects, for each column, the distinct source labels seen across all non-missing coordinates
    * and writes them as one line, with the labels of a column sorted and joined by slashes.
    * Example: sources B, A, B and UNAVAILABLE in one column give A/B/UNAVAILABLE.
    */
   private void displayCalculationSources() {
        List<HashSet<String>> sources = new ArrayList<HashSet<String>>();

        for (int j = 0; j < getNumberCoordinates(); j++) {

            for (int i = 0; i < getNumberItems(); i++) {

                // The check sits inside the inner loop, so a missing coordinate skips every column
                // and creates no sets.
                if (isMissingCoordinate(j)) {
                    continue;
                }

                RetrievalDisplayResult rdr = getRetrievalDisplayResult(j, i);

                // Sets are created lazily, one per column in item order; because this method runs
                // only after a non-missing coordinate was found, every column gets a set.
                if (sources.size() <= i) {
                    sources.add(new HashSet<String>());
                }

                // The checks run in order and the first match labels the cell: null item, then
                // null result, then a units conflict, then a result with no usable value.
                if (getRetrievalDisplayItem(i) == null) {
                    sources.get(i).add("UNAVAILABLE");
                } else if (rdr == null) {
                    sources.get(i).add("INVALID");
                } else if (rdr.getValueSource() != null && rdr.getValueSource().equals("UNITS_CONFLICT")) {
                    sources.get(i).add("UNITS_CONFLICT");
                } else if (rdr != null && rdr.getExpressionValue() == null && (!rdr.isValueAvailable() || (rdr.getNumericValue() == null && rdr.getStringValue() == null))) {
                    sources.get(i).add("UNAVAILABLE");
                } else if (!rdr.isValueAvailable() && rdr.getExpressionValue() == null) {
                    sources.get(i).add("UNAVAILABLE");
                } else if (rdr.getValueSource() != null) {
                    // A null source is left out, so the set holds only strings and sorts on
                    // natural ordering.
                    sources.get(i).add(rdr.getValueSource());
                }

            }

        }

        // Now sort all the sources and display them in sort order.
        String[] array;

        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        boolean firstSet = true;

        // The sets follow item order, so the columns on this line line up with the header.
        for (HashSet<String> set : sources) {
            array = set.toArray(new String[0]);
            // Labels sort by String natural order, which is case-sensitive, so uppercase labels
            // come before lowercase ones.
            Arrays.sort(array);

            // A column whose set is empty, for example every result valid but without a source,
            // still gets its comma and shows as an empty field.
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
  
  /**
   * Writes the column names: the alias if set, else the keyword name when the keyword preference
   * is on, else the user entry, quoted when it contains a comma. An item with none of these leaves
   * an empty field.
   */
  private void displayHeader()
  {
      StringBuilder sb = new StringBuilder();
      boolean firstTime = true;
      sb.append(" ");
      // With no coordinates the method returns before writing anything, so the output does not
      // even get a header line.
      if (getNumberCoordinates() == 0) return;
      
      for (int i = 0; i < getNumberItems(); i++)
      {
          RetrievalDisplayItem item = getRetrievalDisplayItem(i);
         
          if (firstTime)
          {
              firstTime = false;
          }
          else
          {
              sb.append(",");
          }
          
          if (item != null && item.getAlias() != null)
          {
              sb.append(item.getAlias());
          }
          else if (preferStandaloneKeyword && item != null && item.getKeywordName() != null)
          {
              sb.append(item.getKeywordName());
          }
          else if (item != null && item.getUserEntry() != null)
          {
              if (item.getUserEntry().indexOf(",") >= 0)
              {
                  sb.append("\"").append(item.getUserEntry()).append("\"");
              }
              else
              {
                  sb.append(item.getUserEntry());
              }
          }
      }
      handleString(sb.toString());
  }
  
    /**
     * Routes each formatted line: a set writer takes priority, and the outputs list is used only
     * when pw is null.
     */
    private void handleString(String s)
    {
        if (pw != null)
        {
            pw.println(s);
        }
        else
        {
            outputs.add(s);
        }
    }
  
    /**
     * Returns the result for coordinate row and item column, or null; a null result leaves an
     * empty value cell and is reported as INVALID in the sources line.
     */
    public abstract RetrievalDisplayResult getRetrievalDisplayResult(int row, int column);

    /**
     * Returns the item for a column, or null; a null item yields an empty header cell, the unit
     * NONE and the source UNAVAILABLE.
     */
    public abstract RetrievalDisplayItem getRetrievalDisplayItem(int column);

    public abstract int getNumberItems();

    public abstract int getNumberCoordinates();

    /**
     * Rows reported missing are skipped by every pass: value lines, unit lookup and source
     * collection.
     */
    public abstract boolean isMissingCoordinate(int row);

    /**
     * Gives the significant digits used for a keyword's numeric and expression values; the
     * argument can be null when the item has no keyword name.
     */
    public abstract int getSignificantDigits(String keywordName);
  
    /**
     * Delegates the rounding to MachLib, so the displayed digits follow its rules.
     */
    public static String toSignificantDigits(double value, int digits)
    {
        return MachLib.toSignificantDigits(value, digits);
    }

    /**
     * Describes one output column; as a non-static inner class, each instance needs an enclosing
     * MachGenericFormatting instance to be created.
     */
    public class RetrievalDisplayItem {
        private String defaultUnits, keywordName, expression, unit, userEntry, alias;

        public String getDefaultUnits() {
            return defaultUnits;
        }

        public String getKeywordName() {
            return keywordName;
        }

        public String getExpression() {
            return expression;
        }

        public String getUnit() {
            return unit;
        }

        public String getUserEntry() {
            return userEntry;
        }

        public String getAlias() {
            return alias;
        }

        public void setDefaultUnits(String defaultUnits) {
            this.defaultUnits = defaultUnits;
        }

        public void setKeywordName(String keywordName) {
            this.keywordName = keywordName;
        }

        public void setExpression(String expression) {
            this.expression = expression;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUserEntry(String userEntry) {
            this.userEntry = userEntry;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when all six string fields match, with two nulls counting as a
            // match.
            if (o == this) {
                return true;
            }

            if (!(o instanceof RetrievalDisplayItem)) {
                return false;
            }

            final RetrievalDisplayItem other = (RetrievalDisplayItem) o;

            // canEqual lets a subclass refuse equality with a plain item, which keeps equals
            // symmetric in both directions.
            if (!other.canEqual(this)) {
                return false;
            }

            Object this$defaultUnits = this.getDefaultUnits();
            Object other$defaultUnits = other.getDefaultUnits();
            if (this$defaultUnits == null ? other$defaultUnits != null : !this$defaultUnits.equals(other$defaultUnits)) {
                return false;
            }

            Object this$keywordName = this.getKeywordName();
            Object other$keywordName = other.getKeywordName();
            if (this$keywordName == null ? other$keywordName != null : !this$keywordName.equals(other$keywordName)) {
                return false;
            }

            Object this$expression = this.getExpression();
            Object other$expression = other.getExpression();
            if (this$expression == null ? other$expression != null : !this$expression.equals(other$expression)) {
                return false;
            }

            Object this$unit = this.getUnit();
            Object other$unit = other.getUnit();
            if (this$unit == null ? other$unit != null : !this$unit.equals(other$unit)) {
                return false;
            }

            Object this$userEntry = this.getUserEntry();
            Object other$userEntry = other.getUserEntry();
            if (this$userEntry == null ? other$userEntry != null : !this$userEntry.equals(other$userEntry)) {
                return false;
            }

            Object this$alias = this.getAlias();
            Object other$alias = other.getAlias();
            if (this$alias == null ? other$alias != null : !this$alias.equals(other$alias)) {
                return false;
            }

            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof RetrievalDisplayItem;
        }

        @Override
        public int hashCode() {
            // Combines the same six fields as equals, each null contributing 43, so equal items
            // always get equal hash codes.
            final int PRIME = 59;
            int result = 1;

            Object $defaultUnits = this.getDefaultUnits();
            result = result * PRIME + ($defaultUnits == null ? 43 : $defaultUnits.hashCode());

            Object $keywordName = this.getKeywordName();
            result = result * PRIME + ($keywordName == null ? 43 : $keywordName.hashCode());

            Object $expression = this.getExpression();
            result = result * PRIME + ($expression == null ? 43 : $expression.hashCode());

            Object $unit = this.getUnit();
            result = result * PRIME + ($unit == null ? 43 : $unit.hashCode());

            Object $userEntry = this.getUserEntry();
            result = result * PRIME + ($userEntry == null ? 43 : $userEntry.hashCode());

            Object $alias = this.getAlias();
            result = result * PRIME + ($alias == null ? 43 : $alias.hashCode());

            return result;
        }
        
        @Override
        public String toString() {
            return "MachGenericFormatting.RetrievalDisplayItem(defaultUnits=" + this.getDefaultUnits() + ", keywordName=" + this.getKeywordName() + ", expression=" + this.getExpression() + ", unit=" + this.getUnit() + ", userEntry=" + this.getUserEntry() + ", alias=" + this.getAlias() + ")";
        }
    }

    /**
     * Holds one cell's outcome: whether a value is available, its unit and source, and a numeric,
     * string or expression value with an optional uncertainty. Like the item class, it is an inner
     * class bound to an enclosing instance.
     */
    public class RetrievalDisplayResult {
        private boolean valueAvailable;
        private String valueUnit;
        private Double numericValue;
        private String stringValue;
        /**
         * The UNITS_CONFLICT value is matched by the sources line and reported under that label;
         * any other non-null source is shown as given.
         */
        private String valueSource; // MACH Source value
        private Double uncertainty;
        private Double expressionValue;

        public boolean isValueAvailable() {
            return valueAvailable;
        }

        public String getValueUnit() {
            return valueUnit;
        }

        public Double getNumericValue() {
            return numericValue;
        }

        public String getStringValue() {
            return stringValue;
        }

        public String getValueSource() {
            return valueSource;
        }

        public Double getUncertainty() {
            return uncertainty;
        }

        public Double getExpressionValue() {
            return expressionValue;
        }

        public void setValueAvailable(boolean valueAvailable) {
            this.valueAvailable = valueAvailable;
        }

        public void setValueUnit(String valueUnit) {
            this.valueUnit = valueUnit;
        }

        public void setNumericValue(Double numericValue) {
            this.numericValue = numericValue;
        }

        public void setStringValue(String stringValue) {
            this.stringValue = stringValue;
        }

        public void setValueSource(String valueSource) {
            this.valueSource = valueSource;
        }

        public void setUncertainty(Double uncertainty) {
            this.uncertainty = uncertainty;
        }

        public void setExpressionValue(Double expressionValue) {
            this.expressionValue = expressionValue;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof RetrievalDisplayResult)) {
                return false;
            }

            final RetrievalDisplayResult other = (RetrievalDisplayResult) o;

            if (!other.canEqual(this)) {
                return false;
            }

            // All seven fields must match for equality, with the boolean compared first and the
            // other fields null-safe.
            if (this.isValueAvailable() != other.isValueAvailable()) {
                return false;
            }

            Object this$numericValue = this.getNumericValue();
            Object other$numericValue = other.getNumericValue();
            if (this$numericValue == null ? other$numericValue != null : !this$numericValue.equals(other$numericValue)) {
                return false;
            }

            Object this$uncertainty = this.getUncertainty();
            Object other$uncertainty = other.getUncertainty();
            if (this$uncertainty == null ? other$uncertainty != null : !this$uncertainty.equals(other$uncertainty)) {
                return false;
            }

            Object this$expressionValue = this.getExpressionValue();
            Object other$expressionValue = other.getExpressionValue();
            if (this$expressionValue == null ? other$expressionValue != null : !this$expressionValue.equals(other$expressionValue)) {
                return false;
            }

            Object this$valueUnit = this.getValueUnit();
            Object other$valueUnit = other.getValueUnit();
            if (this$valueUnit == null ? other$valueUnit != null : !this$valueUnit.equals(other$valueUnit)) {
                return false;
            }

            Object this$stringValue = this.getStringValue();
            Object other$stringValue = other.getStringValue();
            if (this$stringValue == null ? other$stringValue != null : !this$stringValue.equals(other$stringValue)) {
                return false;
            }

            Object this$valueSource = this.getValueSource();
            Object other$valueSource = other.getValueSource();
            if (this$valueSource == null ? other$valueSource != null : !this$valueSource.equals(other$valueSource)) {
                return false;
            }
            
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof RetrievalDisplayResult;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            
            // The availability flag adds 79 when true and 97 when false, then each object field
            // adds its hash or 43 for null, matching the fields compared in equals.
            result = result * PRIME + (this.isValueAvailable() ? 79 : 97);
            
            Object $numericValue = this.getNumericValue();
            result = result * PRIME + ($numericValue == null ? 43 : $numericValue.hashCode());
            
            Object $uncertainty = this.getUncertainty();
            result = result * PRIME + ($uncertainty == null ? 43 : $uncertainty.hashCode());
            
            Object $expressionValue = this.getExpressionValue();
            result = result * PRIME + ($expressionValue == null ? 43 : $expressionValue.hashCode());
            
            Object $valueUnit = this.getValueUnit();
            result = result * PRIME + ($valueUnit == null ? 43 : $valueUnit.hashCode());
            
            Object $stringValue = this.getStringValue();
            result = result * PRIME + ($stringValue == null ? 43 : $stringValue.hashCode());
            
            Object $valueSource = this.getValueSource();
            result = result * PRIME + ($valueSource == null ? 43 : $valueSource.hashCode());
            
            return result;
        }
        
        @Override
        public String toString() {
            return "MachGenericFormatting.RetrievalDisplayResult(valueAvailable=" + this.isValueAvailable() + ", valueUnit=" + this.getValueUnit() + ", numericValue=" + this.getNumericValue() + ", stringValue=" + this.getStringValue() + ", valueSource=" + this.getValueSource() + ", uncertainty=" + this.getUncertainty() + ", expressionValue=" + this.getExpressionValue() + ")";
        }
    }
    
    /**
     * Sets the missing value string shared by every instance from the given properties, falling
     * back to 1.e+31 when the property is absent.
     */
    public static void setMissingValueString(Properties properties)
    {
        // Properties.getProperty returns null when the key is absent, which the check below turns
        // into the fallback.
        missingValueString = properties.getProperty("com.britenor.mach.missing_value_string");
        
        if (missingValueString == null)
        {
            missingValueString = "1.e+31";
        }
    }
    
}
