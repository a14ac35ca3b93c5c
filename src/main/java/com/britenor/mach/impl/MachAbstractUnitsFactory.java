/*
 * Keeps the units of measure in a name-indexed table and the quantity types in a list, and maps
 * both to internal names taken from the configurator's global quantity type and unit
 * configuration. initialize only creates the empty units table; a subclass fills it and the
 * quantity type list. populateInternalUnits then needs the filled table to build the two-way
 * internal unit maps, and populateInternalQuantityTypes attaches internal quantity type
 * information, which getQuantityTypeForInternal later searches.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.module_components.NameSet;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Abstract superclass for unit factory that manages all units of measure
 */
@I18NResourceBundle (baseName="MachBundle")
public abstract class MachAbstractUnitsFactory
   implements MachUnitsFactory
{

   // Message key used by getUnit, with the unknown name as argument.
   @I18NMessage("Unit {0} not a valid unit of measure name")
   public static final String BAD_UNIT = 
      "MachAbstractUnitsFactory" + "." + "badUnit";
   
   protected String errorMessage;
   
   protected List<MachQuantityType> quantityTypes;

   /**
    * Units table indexed by unit name string
    */
   protected Map<String, MachUnit> unitsTable;
   
   /**
    * Internal units table
    */
   protected Map<String, MachUnit> internalUnits;

   /**
    * Creates the empty units table that the implementing factory fills.
    */
   @Override
   public void initialize(
         Properties properties, MachMediator mediator)
   {
      // Only the units table is created here; internalUnits and unitsToInternal stay unset until
      // populateInternalUnits runs, so getUnitForInternal and getInternalForUnit depend on that
      // call.
      unitsTable = new HashMap<String, MachUnit>();
   }

   /**
    * Gets the quantity type in the factory with the given name
    */
   @Override
   public MachQuantityType getQuantityType(String name) 
   {
      // Linear search by exact, case-sensitive name; null when no quantity type matches.
      for (MachQuantityType quantityType: quantityTypes) {
         if (quantityType.getName().equals(name)) {
            return quantityType;
         }

      }
      return null;
   }

   /**
    * Gets the units of specified type 
    */
   @Override
   public List<MachUnit> getUnits(MachQuantityType quantityType) 
   {
      List<MachUnit> unitList = new ArrayList<MachUnit>();
      // Types are compared by identity; the same unit object can sit under several keys of the
      // table, so repeats are skipped before the sort, which uses MachUnit's natural order.
      for (MachUnit u : unitsTable.values()) {
         if (u.getQuantityType() == quantityType) {
            if (! unitList.contains(u)) {
               unitList.add(u);
            }
         }
      }
      Collections.sort(unitList);
      return unitList;
   }

   /**
    * Gets the list of all available units
    */
   @Override
   public List<MachUnit> getAllUnits() 
   {
      // Unlike getUnits, repeats are kept here: a unit stored under two names appears twice.
      ArrayList<MachUnit> units = 
              new ArrayList<MachUnit>(unitsTable.values());
      Collections.sort(units);
      return units;
   }

   /**
    * Converts a unit name into a unit
    */
   @Override
   public MachUnit getUnit(String name) 
   {
      MachUnit u = unitsTable.get(name);
      // errorMessage is overwritten on every call, so it describes only the latest lookup: an
      // unknown name sets it, and a later successful lookup clears it back to null.
      errorMessage = (u != null) ? null :
         MachLib.getMsg(BAD_UNIT, name);
      return u;

   }

   protected Map<MachUnit, String> unitsToInternal;
   
   @Override
   public void populateInternalUnits(MachMediator mediator)
   {
         
      ModuleComponents moduleComponents = 
              mediator.getConfigurator().findGlobalQuantityTypeUnits();
      // Both maps are rebuilt on each call. The first external name missing from unitsTable aborts
      // with an exception, leaving the maps partly filled; if two internal names share one unit,
      // unitsToInternal keeps the last.
      internalUnits = new HashMap<String,MachUnit>();
      unitsToInternal = new HashMap<MachUnit,String>();
      for (NameSet nameSet : moduleComponents.getUnits()) {
         MachUnit mu = unitsTable.get(nameSet.getExternalName());
         if (mu == null) {
            throw new MachRuntimeException("Bad unit external name: "+
               nameSet.getInternalName()+" "+nameSet.getExternalName());
         }
         internalUnits.put(nameSet.getInternalName(),mu);
         unitsToInternal.put(mu,nameSet.getInternalName());
      }
   }
   
   @Override
   public void populateInternalQuantityTypes(MachMediator mediator)
   {
      ModuleComponents moduleComponents = 
              mediator.getConfigurator().findGlobalQuantityTypeUnits();

      // For each quantity type, every configured name set with the same external name is matched
      // against the mediator's quantity type information, and the last information containing the
      // internal name wins.
      for (MachQuantityType quantityType: quantityTypes) {
         for (NameSet nameSet : moduleComponents.getQuantityTypes()) {
            if (nameSet.getExternalName().equals(quantityType.getName())) {
               for (MachQuantityTypes.QuantityTypeInformation qtInformation :
                  mediator.getQuantityTypes().getQuantityTypes()) {
                  if (qtInformation.contains(nameSet.getInternalName())) {
                     quantityType.setQuantityTypeInformation(qtInformation);
                  }
               }
            }
         }
         // "Absolute Pressure" may have no internal quantity type
         if ((quantityType.getQuantityTypeInformation() == null) &&
             (!quantityType.getName().equals("Absolute Pressure"))) {
            // A missing match stops the whole process with exit status 7 after listing the
            // configured internal and external names on standard error.
            System.err.println("Did not locate internal quantity type for '"+
               quantityType.getName()+"'\nAvailable quantity types:");
            for (NameSet nameSet : moduleComponents.getQuantityTypes()) {
               System.err.println(nameSet.getInternalName()+" "+ 
                  nameSet.getExternalName());
            }
            System.exit(7);
         }
      }
   }

   @Override
   public MachQuantityType getQuantityTypeForInternal(String internalName)
   {
      // The name is lower-cased before matching, whereas getUnitForInternal looks up the name
      // exactly as given.
      internalName = internalName.toLowerCase();
      for (MachQuantityType type : quantityTypes) {
         if ((type.getQuantityTypeInformation()!=null) &&
             (type.getQuantityTypeInformation().contains(internalName))) {
            return type;
         }
      }
      // With no match, the exception text lists every external type with its internal names, to
      // show what could have matched.
      StringBuilder sb = new StringBuilder();
      sb.append("Available quantity types:\n");
      for (MachQuantityType type : quantityTypes) {
         sb.append("External type ").append(type.getName()).append("\n");
         if ((type.getQuantityTypeInformation() != null) &&
             (type.getQuantityTypeInformation().getInternalNames() != null)) {
            for (String s : type.getQuantityTypeInformation().getInternalNames()) 
            {
               sb.append("   ").append(s).append("\n");
            }
         }
      }
      throw new MachRuntimeException("Did not find external quantity type" +
         " for internal quantity type '"+internalName+"'\n" + sb.toString());
   }

   @Override
   public MachUnit getUnitForInternal(String internalName)
   {
      // Both reverse lookups throw rather than return null for an unknown name or unit.
      MachUnit mu = internalUnits.get(internalName);
      if (mu == null) throw new MachRuntimeException("Invalid internal unit name: "+
         internalName);
      return mu; 
   }

   @Override
   public String getInternalForUnit(MachUnit unit)
   {
      String internalName = unitsToInternal.get(unit);
      if (internalName == null) throw new MachRuntimeException("Invalid unit : "+
         unit);
      return internalName; 
   }
   
   
   @Override
   public String getErrorMessage() {
      return errorMessage;
   }
   
   @Override
   public List<MachQuantityType> getQuantityTypes() {
      return quantityTypes;
   }

   public Map<String, MachUnit> getUnitsTable() {
      return unitsTable;
   }
   
   public Map<String, MachUnit> getInternalUnits() {
      return internalUnits;
   }
}
