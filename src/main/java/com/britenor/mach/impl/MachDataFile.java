package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.extend.IntegerList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation for a MACH data file provider. A MachDataFile implementation provides access to parameter and
 * channel values and can be queried for general information about the data file. In the MACH api each MachDataFile
 * represents one data file.
 * <p>
 * Some MachDataFile implementations will want to extend MachDataFileCoordinate while others may not.
 * <p>
 * All MachDataFile subclasses must provide an empty constructor; the files and the MachMediator are handed over
 * afterwards through initialize(). In most implementations the String array will be an array of size one, while for
 * other providers such as columnar text data providers it may be larger. The implementation to use is chosen through
 * the property com.britenor.mach.impl.MachDataFile, a comma delimited list of implementation class names whose length must
 * match the comma delimited list of file types in the property com.britenor.mach.impl.MachDataFileType.
 */
@SuppressWarnings({"rawtypes"})
public abstract class MachDataFile
    {

    /*
     * All implementations are supposed to have an empty constructor. All the initial work is done via the parse method.
     */

    protected MachMediator mediator;

    /**
     * Stores the mediator and parses all the files with an implementation specific parsing method. The user must
     * query this object for all further information either using methods in this api or using methods supporting the
     * implementation being used.
     *
     * @param file
     *        The list of data files to be processed.
     * @param mediator
     *        The MachMediator to use.
     */
    protected void initialize(String[] file, MachMediator mediator)
        {
        // The mediator is stored before parse runs so that a subclass's parse can already use it,
        // for example to read properties or build keywords.
        this.mediator = mediator;
        parse(file);
        }

    // Called once from initialize with the same array that was passed to getDataFile. All per-file
    // state must be built here, because subclasses are created through an empty constructor.
    protected abstract void parse(String[] file);

    /**
     * Gets a complete list of symbolic names for valid data set coordinates in the data set file. The order that the
     * results are returned in is the same order that they appear in the data set.
     *
     * @return A list of MachDataSetCoordinate objects, never null.
     */
    public MachDataSetCoordinates getAllCoordinates()
        {
        // Each coordinate object becomes a single-point range with a null end, in the order
        // getAllCoordinateObjects returns them. Three objects give three ranges.
        MachDataSetCoordinates mdsc = new MachDataSetCoordinates();
        for (Object o : getAllCoordinateObjects())
            {
            mdsc.addRange(createDataSetCoordinate(o), null);
            }
        return mdsc;
        }

    /**
     * Must be implemented by subclasses as it is highly implementation dependent.
     *
     * @return A collection of Object instances that are some type of representation of the data points for this file.
     */
    protected abstract Collection<Object> getAllCoordinateObjects();

    /**
     * Given an implementation specific object this method must return an implementation specific representation of a
     * single data point. If getAllCoordinates() had been called this would be one value out of the returned collection.
     *
     * @param object
     *        Some implementation specific object.
     *
     * @return A MachDataSetCoordinate based on the implementation specific object passed in, never null.
     */
    public abstract MachDataSetCoordinate createDataSetCoordinate(Object object);

    /**
     * Gets a list of data set coordinates given by groupList. This method is highly implementation dependent, but
     * generally the input is a comma delimited list of integer ranges to represent what points out of the full
     * repetoire of points in getAllCoordinates are desired. An implementation could overwrite this method as a no-op if
     * this feature is going to be unused.
     *
     * @param groupList
     *        A string list of coordinate ranges, such as 1-100, 200-555, 600-1420.
     *
     * @return A list of MachDataSetCoordinate objects whose content is derived from the passed in groupList, or null
     *         if groupList could not be parsed.
     */
    public MachDataSetCoordinates getCoordinates(String groupList)
        {
        IntegerList list = new IntegerList();
        // A non-null result is the parse error text. In that case the method returns null instead
        // of a partial result.
        String messages = list.populate(groupList);

        if (messages != null)
            {
            System.out.println("Coordinates could not be parsed with error : " + messages);
            return null;
            }
        MachDataSetCoordinates coordinates = new MachDataSetCoordinates();

        while (!list.isFinished())
            {
            // A new pair is allocated on every pass because the array itself is stored in the
            // ranges list. Reusing one array would make every entry alias the last range.
            MachDataSetCoordinate[] coordinatePair = new MachDataSetCoordinate[2];
            if (list.isNextARange())
                {
                int[] range = list.getNextRange();
                // Both ends of a range such as 200-555 go through createDataSetCoordinate as
                // Integers, here 200 and 555. Whether either is valid is left to the subclass.
                coordinatePair[0] = createDataSetCoordinate(new Integer(range[0]));
                coordinatePair[1] = createDataSetCoordinate(new Integer(range[1]));
                // Ranges are added straight to getRanges(), unlike getAllCoordinates, which goes
                // through addRange with a null end.
                coordinates.getRanges().add(coordinatePair);
                }
            else
                {
                coordinatePair[0] = createDataSetCoordinate(new Integer(list.getNextItem()));
                // With only one coordinate passed in we just use the same ones for the
                // start/end.
                coordinatePair[1] = coordinatePair[0];
                coordinates.getRanges().add(coordinatePair);
                }
            }

        return coordinates;
        }

    /**
     * Returns the data point at a specific coordinate. If the coordinate is null or not valid for this data set this
     * method will return null.
     *
     * @param coordinate
     *        The coordinate in the data set file to retrieve data for.
     *
     * @return A data object filled with parameter and channel values that represents the point in the data set at the
     *         coordinate.
     */
    public MachCoordinateData getCoordinateData(MachDataSetCoordinate coordinate)
        {
        // The null test runs first so that validCoordinate is never given null, even though
        // implementations are required to return false for it.
        if (coordinate != null && validCoordinate(coordinate))
            {
            Map<MachNonValidatedKeyword, MachKeywordValue> unknownKeywordValues = new HashMap<MachNonValidatedKeyword, MachKeywordValue>();
            Map<MachKeyword, MachKeywordValue> channels = new HashMap<MachKeyword, MachKeywordValue>();
            Map<MachParameterKeyword, MachParameterValue> parameters = new HashMap<MachParameterKeyword, MachParameterValue>();

            // Each value is sorted by its keyword type. Parameter keywords are checked first, so a
            // keyword that is both a parameter and non-validated ends up as a parameter. Anything
            // else is treated as a channel. A second value with the same keyword replaces the
            // first.
            for (MachKeywordValue mkv : getValues(coordinate))
                {
                if (mkv.getKeyword() instanceof MachParameterKeyword)
                    parameters.put((MachParameterKeyword)mkv.getKeyword(),
                            new MachParameterValue((MachParameterKeyword)mkv.getKeyword(), mkv.getValue()));
                else if (mkv.getKeyword() instanceof MachNonValidatedKeyword)
                    unknownKeywordValues.put((MachNonValidatedKeyword)mkv.getKeyword(), mkv);
                else
                    channels.put(mkv.getKeyword(), mkv);
                }

            // Creating the coordinate data with all the parameters and channels.
            MachGenericCoordinateData mcd = new MachGenericCoordinateData(coordinate, channels, parameters, mediator);
            // See if the UUT needs to be updated and update it if so.
            mediator.getConfigurator().getTriggerHandling().checkForUutUpdateNeeded(mcd);

            // Attach the values whose keywords could not be validated.
            mcd.setUnknownKeywordValues(unknownKeywordValues);

            return mcd;
            }
        return null;
        }

    protected abstract Collection<MachKeywordValue> getValues(MachDataSetCoordinate coordinate);

    /**
     * Converts the underlying data file coordinates to a MachDataSetCoordinates that is a comma delimited list.
     * 
     * @return
     *        MachDataSetCoordinates a comma delimited list of the underlying data file coordinates. Should never return null.
     */
    public abstract MachDataSetCoordinates convertToRange(String stringStart, String stringEnd);

    /**
     * Gets information about the data set.
     *
     * @return a MachDataSetInfo object.
     */
    public abstract MachDataSetInfo getDataSetInfo();

    /**
     * Returns the preferred coordinate orders, such as ID, Pass/Lot, etc. When calling a getCoordinates with a String,
     * use one of the names on this list in the String. Note that there is no guarantee any given data set will have
     * valid data for these coordinates.
     *
     * @return A List of String coordinate order names.
     */
    public abstract List<String> getAvailableCoordinateNames();

    /**
     * Gets a list of valid coordinates, if any exist. The coordinate names should match what is returned by
     * getAvailableCoordinateNames.
     *
     * @return A List of MachDataSetCoordinates objects where the coordinate name matches, maybe empty but never null.
     */
    public abstract List<MachDataSetCoordinates> getAvailableCoordinates();

    /**
     * Tests a MachDataSetCoordinate object for validity according to this data file. A null parameter must return
     * false.
     *
     * @param coordinate
     *        a MachDataSetCoordinate object.
     * @return true if the coordinate passes validation, false otherwise.
     */
    public abstract boolean validCoordinate(MachDataSetCoordinate coordinate);

    /**
     * Creates and initializes the MachDataFile implementation configured for the given file type. The implementation
     * class is looked up in the property com.britenor.mach.impl.MachDataFile at the position where fileType appears in the
     * property com.britenor.mach.impl.MachDataFileType. A MachRuntimeException is thrown if the properties are missing or
     * of different length, or if no implementation is configured for the file type.
     *
     * @param file
     *        The list of data files to be processed.
     * @param mediator
     *        The MachMediator providing the properties.
     * @param fileType
     *        The file type as passed in by the caller.
     * @return The initialized MachDataFile, never null.
     */
    public static MachDataFile getDataFile(String[] file, MachMediator mediator, String fileType)
        {
        String className = mediator.getProperties().getProperty("com.britenor.mach.impl.MachDataFile");
        String fileTypeList = mediator.getProperties().getProperty("com.britenor.mach.impl.MachDataFileType");

        if (className != null && fileTypeList != null && fileType != null)
            {
            // All whitespace is removed before splitting, so "A, B" and "A,B" are treated the
            // same. An empty property yields one empty entry, not zero.
            String[] classNames = className.replaceAll("\\s+", "").split(",");
            String[] fileTypes = fileTypeList.replaceAll("\\s+", "").split(",");
            // Class and type lists are paired by position. For example, with types "csv,bin" and
            // classes "X,Y", the type bin selects Y.
            if (classNames.length != fileTypes.length)
                throw new MachRuntimeException(
                        "Properties com.britenor.mach.impl.MachDataFile and com.britenor.mach.impl.MachDataFileType must be the same length");

            for (int i = 0; i < classNames.length; i++)
                {
                // Matching ignores case. If a type appears more than once, the first class listed
                // for it wins.
                if (fileType.equalsIgnoreCase(fileTypes[i]))
                    {
                    // The class is created with its empty constructor and must be a MachDataFile
                    // subclass, otherwise the cast fails. initialize then parses the files before
                    // the object is returned.
                    MachDataFile mdf = (MachDataFile)MachLib.constructObject(classNames[i]);
                    mdf.initialize(file, mediator);
                    return mdf;
                    }

                }
            throw new MachRuntimeException("A data file was provided but no implementation was found for file type " + fileType);

            }
        // This is reached when either property or fileType is null. No implementation is tried in
        // that case.
        throw new MachRuntimeException(
                "A data file was provided but com.britenor.mach.impl.MachDataFile or com.britenor.mach.impl.MachDataFileType has an invalid value");
        }

    // Called by MachDataFileCoordinate.previousCoordinate with itself, so stepping between
    // coordinates is defined entirely by the data file.
    public abstract MachDataSetCoordinate previousCoordinate(MachDataFileCoordinate coordinate);

    public abstract MachDataSetCoordinate nextCoordinate(MachDataFileCoordinate coordinate);

    }
