/*
 * Keeps, for each data-set coordinate, a copy of its keyword values together with the coordinate's
 * text and date, and replays them in the order they were added. While active, add() fills three
 * parallel in-memory lists. Once they hold BUFFER_SIZE entries, they are written as one batch to a
 * temporary object file and started afresh. Reading needs initializeGetCoordinateValues() first;
 * getNextCoordinateValues() then returns the file batches, then whatever is still in memory, and
 * finally null. cleanup() closes both streams and deletes the file.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.util.MachRuntimeException;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MachCoordinateValues
{
    /**
     * Batch size shared by writing and reading: every batch written to the file holds exactly this
     * many coordinates, and the reader loads the next batch after this many.
     */
    private static final int BUFFER_SIZE = 100;
    
    /**
     * Index i of savedValues, coordinates and coordinateDates describes the same coordinate; these
     * lists hold only the entries added since the last batch was written.
     */
    private List <List<MachKeywordValue>> savedValues;
    /**
     * Batch currently being read back from the file, parallel to bufferedCoordinates and
     * bufferedCoordinateDates.
     */
    private List <List<MachKeywordValue>> bufferedValues;
    private List <String> coordinates;
    private List <Date> coordinateDates;
    private MachMediator mediator;
    
    /**
     * When adding, this counts the entries in the current in-memory batch. When reading, it is the
     * position inside the file batch, or -1 when reading should come from the in-memory lists.
     */
    private int bufferIndex = -1;
    private ObjectInputStream ois;
    private ObjectOutputStream oos;
    private Path bufferPath;

    /**
     * Only add() takes this lock; the reading methods do not.
     */
    private Object synchObject = new Object(); 
    
    /**
     * When inactive, no lists are created and add() ignores every call.
     */
    public MachCoordinateValues(MachMediator mediator, boolean isActive)
    {
        this.isActive = isActive;
        if(isActive == true)
        {
            savedValues = new ArrayList<List<MachKeywordValue>>();
            coordinates = new ArrayList<String>();
            coordinateDates = new ArrayList<Date>();
            bufferIndex = 0;
            oos = null;
            this.mediator = mediator;
        }
    }
    
    private boolean isActive;

    
    public void add(List <? extends MachKeywordValue> values, MachDataSetCoordinate c)
    {
        if(isActive == false)
        {
            return;
        }
        synchronized(synchObject)
        {
            // Trace: calls 1 to 100 raise the count to 100 without writing, and call 101 sees 101
            // > 100. So each written batch has exactly 100 entries.
            bufferIndex++;
            if(bufferIndex > BUFFER_SIZE)
            {
                if(oos == null)
                {
                    try
                    {
                        bufferPath = Files.createTempFile("save_values_", ".obj");
                        oos = new ObjectOutputStream(new FileOutputStream(bufferPath.toFile()));
                    }
                    catch (IOException e)
                    {
                        throw new MachRuntimeException("Creating values cache",e);
                
                    }
                }
                
                try
                {
                    oos.writeObject(savedValues);
                    oos.writeObject(coordinates);
                    oos.writeObject(coordinateDates);
                    // reset() clears the stream's table of objects already written. Without it,
                    // later batches could be written as back-references to earlier objects, and
                    // the stream would keep every written object reachable.
                    oos.reset();
                }
                catch (IOException e)
                {
                    throw new MachRuntimeException("Saving values to cache",e);
                }
                savedValues = new ArrayList <List<MachKeywordValue>>();
                coordinates = new ArrayList<String>();
                coordinateDates = new ArrayList<Date>();
                
                // Set to 1 rather than 0 because the entry added just below is the first one of
                // the new batch.
                bufferIndex = 1;
            }
            // A null or empty values list is stored as a null entry.
            savedValues.add(deepCopyList(values, this.mediator));
            coordinates.add(c.toString());
            // The coordinate's date comes from its "date_time" attribute and is cast to Date.
            coordinateDates.add((Date)c.getAttributes().getAttribute("date_time"));
        }
    }
    
    // Deep copy the list of MachKeywordValue, taking the keywords from the mediator.
    private static List <MachKeywordValue> deepCopyList(List <? extends MachKeywordValue> input, MachMediator mediator)
    {
        // Returning null here is why readers of stored values, and updateBufferedValues, must
        // allow a null list.
        if(input == null || input.size() == 0)
        {
            return null;
        }
        List <MachKeywordValue> output = new ArrayList<MachKeywordValue>();
        for (MachKeywordValue mkv : input)
        {
            MachKeyword mk = null; 
            if(mkv.getKeyword() != null && mkv.getKeyword().getName() != null)
            {
                // Keywords are looked up by name in the mediator, so the copies refer to the
                // mediator's keyword objects. A keyword that is missing or has no name becomes
                // null.
                mk = mediator.getKeyword(mkv.getKeyword().getName());
            }
            
            MachValue mv = null;
            if(mkv.getValue() != null)
            {
                // The value is rebuilt field by field through the builder, so the stored
                // MachKeywordValue holds a new MachValue object.
                mv = new MachValue.Builder()
                    .setValueSource(mkv.getValue().getValueSource())
                    .setDoubleValue(mkv.getValue().getDoubleValue())
                    .setObjectValue(mkv.getValue().getObjectValue())
                    .setStringValue(mkv.getValue().getStringValue())
                    .setUnit(mkv.getValue().getUnit())
                    .setAttributes(mkv.getValue().getAttributes())
                    .build();  
            }
            
            output.add(new MachKeywordValue(mk, mv));
        }
        return output;
    }
    
    
    // Prepares reading back the stored values; called before getNextCoordinateValues.
    public void initializeGetCoordinateValues()
    {
        try
        {
            initializeGetCoordinateValuesImpl();
        }
        catch (Exception e)
        {
            throw new MachRuntimeException("Failure initializeGetCoordinateValues", e);
        }
    }
    private void initializeGetCoordinateValuesImpl() throws Exception
    {
        // Resets both read cursors; bufferIndex -1 means reading starts from the in-memory lists
        // unless a file exists.
        nextCoordinate = 0;
        bufferIndex = -1;
        
        // The output stream must be closed before reading, so that all written batches are flushed
        // to the file. A later call before cleanup closes the previous reader and reads the file again.
        if(oos != null)
        {
            // Clean up the stream object.
            oos.close();
            
            if(ois != null)
            {
                ois.close();
            }
            // Batches are read back in the order add() wrote them: values, then coordinates, then
            // dates.
            ois = new ObjectInputStream(new FileInputStream(bufferPath.toFile()));
            bufferedValues = (List <List<MachKeywordValue>>)ois.readObject();
            updateBufferedValues(bufferedValues);
            
            bufferedCoordinates = (List <String>)ois.readObject();
            bufferedCoordinateDates = (List <Date>)ois.readObject();
            
            // Tells getNextCoordinateValuesImpl to draw from the buffered files.
            bufferIndex = 0;
        }
    }
    
    // ValueSource objects read in from a separate object stream are not recognized as the same object.  We
    // have to update them after they're read in to use the ones contained in the Mediator (which is the
    // source of truth for ValueSources).
    private void updateBufferedValues(List <List<MachKeywordValue>> bufferedValues)
    {
        // Replace each value's ValueSource with the mediator's ValueSource of the same name.
        for (List<MachKeywordValue> list : bufferedValues)
        {
            // Null entries come from deepCopyList when an empty or null values list was added.
            if(list == null)
            {
                continue;
            }
            for (MachKeywordValue mkv : list)
            {
                if(mkv != null && mkv.getValue() != null && mkv.getValue().getValueSource() != null)
                {
                    String name = mkv.getValue().getValueSource().getName();
                    // The source is looked up by name; the name must still resolve in the
                    // mediator's value sources.
                    mkv.getValue().setValueSource(mediator.getValueSources().getValueSource(name));
                }
            }
        }
    }
    
    // Closes the streams, deletes the buffer file and drops the reference to it.
    public void cleanup()
    {
        try
        {
            if(ois != null)
            {
                ois.close();
                ois = null;
            }
            if(oos != null)
            {
                oos.close();
                oos = null;
            }
            if(bufferPath != null)
            {
                // Runs after both streams are closed, so the file is no longer open when it is
                // deleted.
                Files.deleteIfExists(bufferPath);
            }
        }
        catch (IOException e)
        {
            throw new MachRuntimeException("Cleaning up values cache", e);
        }
        bufferPath = null;
    }
    
    private int nextCoordinate = -1;
    private List <String> bufferedCoordinates;
    private List <Date> bufferedCoordinateDates;
    
    public ValuesCoordinate getNextCoordinateValues()
    {
        try
        {
            return getNextCoordinateValuesImpl();
        }
        catch (Exception e)
        {
            throw new MachRuntimeException("Failure getNextCoordinateValues", e);
        }
    }
    
    // Returns the next coordinate's values, or null if there are no more values.
    public ValuesCoordinate getNextCoordinateValuesImpl() throws Exception
    {
        // File batches are served before the in-memory lists. Because the file holds the oldest
        // entries, coordinates come back in the order they were added.
        if(bufferIndex >= 0)
        {
            ValuesCoordinate vc = new ValuesCoordinate(
                    bufferedValues.get(bufferIndex),
                    bufferedCoordinates.get(bufferIndex),
                    bufferedCoordinateDates.get(bufferIndex));
            bufferIndex++;
            // After the 100th entry of a batch, the next batch is loaded eagerly, in the same
            // three-object order as writing.
            if(bufferIndex >= BUFFER_SIZE)
            {
                try
                {
                    bufferedValues = (List <List<MachKeywordValue>>)ois.readObject();
                    updateBufferedValues(bufferedValues);
                    bufferedCoordinates = (List <String>)ois.readObject();
                    bufferedCoordinateDates = (List <Date>)ois.readObject();                    
                    bufferIndex = 0;
                }
                catch(OptionalDataException e)
                {
                    // An OptionalDataException with eof set means no objects are left to read; any
                    // other kind is treated as a failure.
                    if(e.eof == false)
                    {
                        throw new MachRuntimeException("Error getting cached data",e);
                    }
                    ois.close();
                    // Switches to the in-memory lists, whose cursor nextCoordinate is still 0 from
                    // initialization.
                    bufferIndex = -1;
                }
                catch(EOFException e)
                {
                    ois.close();
                    bufferIndex = -1;
                }
            }
            
            return vc;
        }
        else
        {
            if(nextCoordinate >= savedValues.size())
            {
                // A null return marks the end of all stored coordinates.
                return null;
            }
            ValuesCoordinate vc = new ValuesCoordinate(
                    savedValues.get(nextCoordinate),
                    coordinates.get(nextCoordinate),
                    coordinateDates.get(nextCoordinate));
            
            nextCoordinate ++;
            return vc;
        }
    }


    // The values, coordinate and date of one stored coordinate.
    public static class ValuesCoordinate
    {
        /**
         * May be null when the coordinate was added with an empty or null values list.
         */
        private List <MachKeywordValue> values;
        private String coordinate;
        private Date coordinateDate;
        
        /**
         * Private, so only the enclosing class creates instances.
         */
        private ValuesCoordinate(List <MachKeywordValue> values, String coordinate, Date coordinateDate)
        {
            this.values = values;
            this.coordinate = coordinate;
            this.coordinateDate = coordinateDate;
        }
        
        public List <MachKeywordValue> getValues() {return values;}
        public String getCoordinate() {return coordinate;}
        public Date getCoordinateDate() {return coordinateDate;}
    }
}
