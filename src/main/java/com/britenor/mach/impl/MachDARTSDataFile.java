/*
 * Reads a MACH DARTS file as one flat list of keyword values that serves as the only coordinate's
 * data. parse walks the lines, enters a section at each recognised $ header, and turns each line
 * inside it into keyword values through parseString, which splits name=value pairs. Every
 * coordinate request is answered from the same list: getValues ignores its coordinate argument,
 * the neighbour methods return null and validCoordinate accepts anything. Keywords come from the
 * mediator, with the $ECM and $AuxUser sections drawing on its unknown-keyword factory instead of
 * standard keywords.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The data file version for MACH DARTS files. This file is treated to have only
 * one coordinate available, so the reference order of requested channels does
 * not matter.
 */
public class MachDARTSDataFile extends MachDataFile
{
    /**
     * Filled by parse and returned whole by getValues; each parse call appends to it.
     */
    private List<MachKeywordValue> data = new ArrayList<MachKeywordValue>();

    @Override
    protected void parse(String[] values)
    {
        List<MachKeyword> keywords = new ArrayList<MachKeyword>();

        for (int i = 0; i < values.length; i++)
        {
            // Only these five headers open a section. Lines under any other $ header are passed
            // over, because the outer loop acts only on headers.
            if (values[i].trim().equals("$FixedMetaData") || values[i].trim().equals("$MetaData") || values[i].trim().equals("$Measured") || values[i].trim().equals("$ECM") || values[i].trim().equals("$AuxUser"))
            {
                String sectionName = values[i].trim();

                // The inner loop consumes lines until the next line starting with $ or the end of
                // input.
                for (++i; i < values.length && !values[i].trim().startsWith("$"); i++)
                {
                    String[][] strings = parseString(values[i]);
                    // keywords is reused for every line, so it is cleared before that line's pairs
                    // are read.
                    keywords.clear();
                    MachKeywordValue keywordValue;
                    MachUnit mu = null;
                    String value = null;

                    // check through all of the keywords specified
                    for (String[] ss : strings)
                    {
                        // Pair names are matched ignoring case. A KEYWORD value may list several
                        // keywords separated by commas, and all of them share this line's value
                        // and unit.
                        if (ss[0].equalsIgnoreCase("KEYWORD"))
                        {
                            for (String splitString : ss[1].split(","))
                            {
                                MachKeyword mk = mediator.getKeyword(splitString);

                                // The first three sections accept only keywords the mediator
                                // knows. The last two accept only names it does not know, and
                                // those names are then fetched or created through the unknown
                                // keyword factory.
                                if ((sectionName.equals("$FixedMetaData") || sectionName.equals("$MetaData") || sectionName.equals("$Measured")) && (mk == null))
                                {
                                    throw new MachRuntimeException("Keyword " + splitString + " in section " + sectionName + " is not a standard keyword");
                                }
                                else if ((sectionName.equals("$ECM") || sectionName.equals("$AuxUser")) && mk != null)
                                {
                                    throw new MachRuntimeException("Keyword " + splitString + " in section " + sectionName + " is a standard keyword");
                                }

                                if (sectionName.equals("$ECM") || sectionName.equals("$AuxUser"))
                                {
                                    mk = mediator.getUnknownKeywordFactory().getKeywordOrCreate(splitString);
                                }
                                keywords.add(mk);
                            }
                        }
                        else if (ss[0].equalsIgnoreCase("UNITS"))
                        {
                            // A later UNITS pair on the same line replaces an earlier one, and the
                            // same holds for VALUE.
                            mu = mediator.getUnitsFactory().getUnit(ss[1]);
                        }
                        else if (ss[0].equalsIgnoreCase("VALUE"))
                        {
                            value = ss[1];
                        }
                    }

                    // Values without a unit or with CHARACTER units are stored as strings
                    MachValue.Builder builder = new MachValue.Builder();

                    // With a non-CHARACTER unit the value is parsed as a double. Example:
                    // KEYWORD=A,B UNITS=U VALUE=1.5 stores 1.5 in unit U for both A and B, while a
                    // line with no UNITS stores VALUE as a CHARACTER string.
                    if (mu == null || mu.getName().equals("CHARACTER"))
                    {
                        mu = mediator.getUnitsFactory().getUnit("CHARACTER");
                        builder.setStringValue(value);
                    }
                    else
                    {
                        try
                        {
                            builder.setDoubleValue(Double.parseDouble(value));
                        }
                        catch (Exception ex)
                        {
                            // A missing VALUE reaches parseDouble as null and is reported through
                            // this exception as well.
                            throw new MachRuntimeException(keywords.get(0).getName() + " is a double value but cannot be parsed as a double with units " + mu.getName(), ex);
                        }
                    }

                    MachValue mv = builder.setUnit(mu).setValueSource(MachValueSources.STORED_VALUE).build();

                    // This check runs only after the value has been built. The i in the message is
                    // the zero-based index into values, not a one-based line count.
                    if (keywords.isEmpty())
                    {
                        throw new MachRuntimeException("no keywords are provided on line " + i + " : " + values[i]);
                    }

                    for (MachKeyword mk : keywords)
                    {
                        // Parameter keywords get a MachParameterValue; every other keyword,
                        // including unknown ones, gets a plain MachKeywordValue.
                        if (mk instanceof MachParameterKeyword)
                        {
                            keywordValue = new MachParameterValue((MachParameterKeyword) mk, mv);
                        }
                        else
                        {
                            keywordValue = new MachKeywordValue(mk, mv);
                        }
                        data.add(keywordValue);
                    }
                }
                // Steps back onto the $ line that stopped the inner loop, so that the outer loop's
                // increment lands on it and it can open the next section.
                i--;
            }

        }
    }

    /**
     * Reasonably parses a line of input for keywords with values and specified
     * units.
     * 
     * @param s
     *            The string to parse of the form "string1=string2 string3=string4 etc=etc"
     * @return The list of name and value pairs found on the line.
     */
    private String[][] parseString(String s)
    {
        List<String[]> strings = new ArrayList<String[]>();
        StringBuilder sb = new StringBuilder();
        // j indexes the pair currently waiting for a value; each = outside quotes starts a new
        // pair whose name is the text collected so far.
        int j = 0;
        boolean inQuote = false;

        // Example: KEYWORD=A UNITS="DEG C" VALUE=2 gives the pairs (KEYWORD, A), (UNITS, DEG C)
        // and (VALUE, 2). Whitespace ends an unquoted value, while inside quotes every character,
        // spaces and = included, is kept until the closing quote.
        for (int i = 0; i < s.length(); i++)
        {
            if (!inQuote && !Character.isWhitespace(s.charAt(i)))
            {
                if (s.charAt(i) == '"')
                {
                    inQuote = !inQuote;
                }
                else if (s.charAt(i) == '=')
                {
                    j = strings.size();
                    strings.add(new String[2]);
                    strings.get(j)[0] = sb.toString();
                    sb.setLength(0);
                }
                else
                {
                    sb.append(s.charAt(i));
                }
            }
            else if (!inQuote && Character.isWhitespace(s.charAt(i)))
            {
                // Repeated whitespace does nothing, because sb is already empty after the first
                // one. A name followed by no value keeps null as its second entry.
                if (sb.length() > 0)
                {
                    strings.get(j)[1] = sb.toString();
                    sb.setLength(0);
                }
            }
            else
            {
                if (s.charAt(i) == '"')
                {
                    strings.get(j)[1] = sb.toString();
                    sb.setLength(0);
                    inQuote = !inQuote;
                }
                else
                {
                    sb.append(s.charAt(i));
                }
            }
        }

        // Text still collected at the end of the line becomes the value of the last pair, since
        // nothing after it ended it.
        if (sb.length() > 0)
        {
            strings.get(strings.size() - 1)[1] = sb.toString();
            sb.setLength(0);
        }


        return strings.toArray(new String[strings.size()][]);
    }

    @Override
    protected Collection<Object> getAllCoordinateObjects()
    {
        // An empty set: this format exposes no coordinate objects of its own.
        return new HashSet<Object>();
    }

    @Override
    public MachDataSetCoordinate createDataSetCoordinate(Object o)
    {
        return MachDataFileCoordinate.build(o, mediator, this);
    }

    @Override
    protected Collection<MachKeywordValue> getValues(MachDataSetCoordinate coordinate)
    {
        // The same list is returned for every coordinate, in line with the single-coordinate
        // model.
        return data;
    }

    @Override
    // Override to return the default
    public MachDataSetCoordinates getCoordinates(String groupList)
    {
        return super.getCoordinates(groupList);
    }

    @Override
    // Data files which require logical coordinates should override and throw an
    // exception here
    public MachDataSetCoordinates convertToRange(String start, String end)
    {
        // Example: start 1 and end 5 ask getCoordinates for the range 1-5, and a null answer
        // becomes an exception.
        String range = start + "-" + end;
        MachDataSetCoordinates mdsc = getCoordinates(range);
        if (mdsc == null)
        {
            throw new MachRuntimeException("Provided override range is unavailable or invalid: " + range);
        }
        return mdsc;
    }
    
    @Override
    // return a MachDataSetInfo constructed from the data set info attributes
    // provided by the mediator
    public MachDataSetInfo getDataSetInfo()
    {
        return MachDataSetInfo.buildMachDataSetInfo(mediator.getDataSetInfoAttributes());
    }

    @Override
    public List<String> getAvailableCoordinateNames()
    {
        // No named coordinates are offered, and callers receive null rather than an empty list.
        return null;
    }

    @Override
    public List<MachDataSetCoordinates> getAvailableCoordinates()
    {
        return null;
    }

    @Override
    public boolean validCoordinate(MachDataSetCoordinate coordinate)
    {
        // Any coordinate is accepted, since all of them share the one data list.
        return true;
    }

    @Override
    public MachDataSetCoordinate previousCoordinate(MachDataFileCoordinate begin)
    {
        // With a single coordinate there is no neighbour in either direction, so this method and
        // nextCoordinate both return null.
        return null;
    }

    @Override
    public MachDataSetCoordinate nextCoordinate(MachDataFileCoordinate begin)
    {
        return null;
    }
}
