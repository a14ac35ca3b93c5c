package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachDataSetName;

import java.util.List;

/**
 * Base class for the MachDataStore implemented using an external parser class
 * MachDataFile
 * 
 */
public abstract class MachAbstractFileDataStore extends MachAbstractDataStore 
{
   /**
    * Key of the data file in the general storage
    */
   public static final String dataFileKey 
      = "MachAbstractFileDataStore.dataFile";

   /**
    * Key of the data file type in the general storage
    */
   public static final String dataFileTypeKey 
      =  "MachAbstractFileDataStore.dataFileType";

   /**
    * File parser
    */
   private MachDataFile savedDataFileParser = null;

   /**
    * The data file the parser was built from
    */
   private Object savedDataFile = null;

   /**
    * Rebuilds the file parser when a different data file is stored in the
    * general storage, or drops the parser when no data file is stored
    */  
   private void resetDataFile() 
   {
      // Runs before every delegating call, so a data file put into or taken out of the general
      // storage takes effect on the next call. When the key is present but holds no String array,
      // the previous parser is kept.
      if (mediator.getGeneralStorage().containsKey(dataFileKey)) {
         Object fileStringArray 
            = mediator.getGeneralStorage().get(dataFileKey);
         Object fileType = mediator.getGeneralStorage().get(dataFileTypeKey);

         // Reference comparison: the parser is rebuilt only when a different array object is
         // stored. Changing elements of the same array in place does not trigger a rebuild.
         if (fileStringArray instanceof String [] 
             && fileStringArray != savedDataFile)
         {
            String [] file = (String[]) fileStringArray;
            // Cast without a check; a non-String value under dataFileTypeKey throws
            // ClassCastException here.
            String fileTypeString = (String)fileType; 
            savedDataFileParser = 
               MachDataFile.getDataFile(file, mediator, fileTypeString);
            // Recorded only after the parser is built, so a failing getDataFile leaves the old
            // file and parser in place and the next call tries again.
            savedDataFile = fileStringArray;
         }
      } else {
            // The parser and the recorded file are both cleared, so storing any array again,
            // including the same one, rebuilds the parser.
            savedDataFileParser = null;
            savedDataFile = null;
      }
   }


   /**
    * Each public query follows one pattern: the file parser answers when a data file is stored,
    * otherwise the subclass Impl method does. These overrides are final so subclasses cannot skip
    * the file check.
    */
   @Override
   public final MachDataSetCoordinate createDataSetCoordinate(Object values) 
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.createDataSetCoordinate(values);
      } 

      return createDataSetCoordinateImpl(values);
   }

   @Override
   public final List<MachDataSetCoordinates> getAvailableCoordinates()  
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.getAvailableCoordinates();
      } 
      return getAvailableCoordinatesImpl();
   }

   @Override
   public final MachDataSetCoordinates getCoordinates(
         String coordinateSetName) 
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.getCoordinates(coordinateSetName);
      }
      return  getCoordinatesImpl(coordinateSetName);   
   }

   @Override
   public final MachDataSetCoordinates getAllCoordinates() 
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.getAllCoordinates();
      } 
      return getAllCoordinatesImpl();
   }

   @Override
   public final MachCoordinateData getCoordinateData(
         MachDataSetCoordinate coordinates) 
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.getCoordinateData(coordinates);
      }
      return getCoordinateDataImpl(coordinates);
   }

   @Override
   public final MachDataSetCoordinates convertToRange(
         String coordinateSetName, String coordinateName) 
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.convertToRange(
               coordinateSetName, coordinateName);
      }
      return convertToRangeImpl(coordinateSetName, coordinateName);  
   }

   @Override
   public final MachDataSetInfo getDataSetInfo(MachDataSetName dataSetName)
   {
       resetDataFile();
       if (savedDataFileParser != null) {
          // The parser is asked without the data set name, so with a file loaded the name has no
          // effect on the result.
          return savedDataFileParser.getDataSetInfo();
       }
       return getDataSetInfoImpl(dataSetName);
   }

   @Override
    public final List<String> getAvailableCoordinateNames() 
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         return savedDataFileParser.getAvailableCoordinateNames();
      } else { 
         return getAvailableCoordinateNamesImpl();
      }
   }

   @Override
   public String setDataSet(MachDataSetName dataSetName)
   {
      resetDataFile();
      if (savedDataFileParser != null) {
         // With a data file loaded, selecting a data set is a no-op and returns null;
         // setDataSetImpl is not called.
         return null;
      } else {
         return setDataSetImpl(dataSetName);
      }
   }

   /**
    * Implementation of the member function
    * createDataSetCoordinate
    */
   public abstract MachDataSetCoordinate 
      createDataSetCoordinateImpl (Object values);

   /**
    * Implementation of the member function
    * getAvailableCoordinates
    */
   public abstract List<MachDataSetCoordinates> 
      getAvailableCoordinatesImpl();

   /**
    * Implementation of the member function
    * getCoordinates
    */
   public abstract MachDataSetCoordinates 
      getCoordinatesImpl(String coordinateSetName);

   /**
    * Implementation of the member function
    * getAllCoordinates
    */
   public abstract  MachDataSetCoordinates 
      getAllCoordinatesImpl();

   /**
    * Implementation of the member function
    * getCoordinateData
    */
   public abstract MachCoordinateData 
      getCoordinateDataImpl(MachDataSetCoordinate dataSetCoordinate);

   /**
    * Implementation of the member function
    * convertToRange
    */
    public abstract MachDataSetCoordinates 
       convertToRangeImpl(String coordinateSetName,
                          String coordinateName);

    /**
     * Implementation of the member function
     * getDataSetInfo
     */
     public abstract MachDataSetInfo 
        getDataSetInfoImpl(MachDataSetName dataSetName);

    /**
     * Implementation of the member function
     * getAvailableCoordinateNames
     */
     public abstract List<String> 
        getAvailableCoordinateNamesImpl();

     /**
      * Implementation of the member function
      * setDataSet
      */
      public String setDataSetImpl(
            MachDataSetName dataSetName) 
      {
         return super.setDataSet(dataSetName);
      }

       /**
        * Checks if the file specified in the MachMediator is available
        * @param mediator MachMediator
        * @return <tt> True </tt> if the data file in specified in the 
        * mediator. <tt> False </tt> otherwise.
       */
          public static boolean fileAvailable(MachMediator mediator)
          {
             // True only reports that the key is present; the stored value may still not be a
             // String array.
             return mediator.getGeneralStorage(). 
                containsKey(dataFileKey);
          }
} //end MachAbstractFileDataStore
