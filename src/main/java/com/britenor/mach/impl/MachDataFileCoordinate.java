package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.util.MachRuntimeException;

/**
 * A MachDataSetCoordinate implementation that only contains an Integer object as its implementation object. Next and
 * previous coordinates are resolved through the data file the coordinate belongs to.
 */
public class MachDataFileCoordinate extends MachDataSetCoordinate
    {

    private MachDataFile dataFile; // The data file whose coordinate this is.

    private MachDataFileCoordinate(Object object, MachMediator mediator, MachDataFile dataFile)
        {
        super(object, mediator);
        this.dataFile = dataFile;
        }

    /**
     * Builds this object and returns it. A null will be returned if the passed in object could not be made into an
     * integer. The MachDataFile object must not be null.
     *
     * @param object
     *        Must be Integer or String object
     * @return The new built coordinate object or null.
     */
    public static MachDataFileCoordinate build(Object object, MachMediator mediator, MachDataFile dataFile)
        {
        // A String is accepted only if Integer.parseInt accepts it completely. For example, "42"
        // becomes 42, while "4x" and " 42" stay Strings and cause null to be returned.
        if (object instanceof String)
            try
                {
                object = Integer.parseInt((String)object);
                }
            catch (Exception e)
                {
                // Not a number; rejected by the Integer check below.
                }

        // Anything that is not an Integer, including null, yields null rather than an exception.
        if (!(object instanceof Integer)) return null;
        return new MachDataFileCoordinate(object, mediator, dataFile);
        }

    @Override
    public MachDataSetCoordinate nextCoordinate()
        {
        return dataFile.nextCoordinate(this);
        }

    @Override
    public MachDataSetCoordinate previousCoordinate()
        {
        return dataFile.previousCoordinate(this);
        }

    @Override
    public int compareTo(MachDataSetCoordinate coordinate)
        {
        // Both objects are cast to Integer, so comparing against a coordinate whose object is not
        // an Integer throws ClassCastException.
        Integer i = ((Integer)getObject()).intValue();
        Integer j = ((Integer)coordinate.getObject()).intValue();
        if (i == null || j == null) throw new MachRuntimeException(
                "Attempting to compare two coordinates that do not have valid datapoints associated with them.");
        // The result is the plain difference, for example 3 and 10 give -7. Values far apart with
        // opposite signs can overflow int and give the wrong sign.
        if (i.intValue() != j.intValue()) return i - j;
        return 0;

        }
    }
