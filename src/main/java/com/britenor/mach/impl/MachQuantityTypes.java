package com.britenor.mach.impl;

import com.britenor.mach.configs.MachConfigurationIO;
import com.britenor.mach.configs.quantity_types.QuantityType;
import com.britenor.mach.configs.quantity_types.QuantityTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Quantity types hold the quantity type information.
 * <P>
 * This information consists of:
 * <UL><LI>A set of user defined internal names (used to initially set the
 * information)</LI>
 * <LI>A user defined description (used to initially set the information)</LI>
 * <LI>The mass power</LI>
 * <LI>The length power</LI>
 * <LI>The time power</LI>
 * <LI>The current power</LI>
 * <LI>The temperature power</LI>
 * <LI>The substance (mole) power</LI>
 * <LI>The luminous power</LI></UL>
 * The mass, length, time, current, temperature, substance and luminous powers
 * are used to define a dimensional representation of the quantity type.
 */
public class MachQuantityTypes
{
  /**
   * Filled only by initialize; stays null until that runs, so getQuantityTypes returns null before
   * then.
   */
  private List<QuantityTypeInformation> quantityTypes;
  
  public void initialize(MachMediator machMediator,MachConfigurationIO machConfigurationIO)
  {
    QuantityTypes qts = machConfigurationIO.getQuantityTypes("Mach");
    // Sized to the configured count, so one entry is built per configured quantity type, in
    // configuration order.
    quantityTypes = new ArrayList<QuantityTypeInformation>(qts.getQuantityType().size());
    for (QuantityType qt : qts.getQuantityType())
      quantityTypes.add(new QuantityTypeInformation(qt));
  }
  
  public List<QuantityTypeInformation> getQuantityTypes()
  {
    // Returns the live list rather than a copy, so callers that modify it change the shared
    // quantity type table.
    return quantityTypes;
  }
  
  /**
   * The quantity type information.
   */
  public static class QuantityTypeInformation
  {
    private List<String> internalNames;
    private String internalDescription;
    private double lengthPower;
    private double massPower;
    private double timePower;
    private double currentPower;
    private double temperaturePower;
    private double substancePower;
    private double lumnousPower;
    
    /**
     * Each power string must parse as a double; a null value or non-numeric text throws and aborts
     * initialize partway through.
     */
    public QuantityTypeInformation(QuantityType qt)
    {
      internalDescription = qt.getDescription();
      // Starts with only the configured name; addInternalName can add aliases later, and capacity
      // 2 leaves room for one alias.
      internalNames = new ArrayList<String>(2);
      internalNames.add(qt.getName());
      lengthPower = Double.parseDouble(qt.getLengthPower());
      massPower = Double.parseDouble(qt.getMassPower());
      timePower = Double.parseDouble(qt.getTimePower());
      currentPower = Double.parseDouble(qt.getCurrentPower());
      temperaturePower = Double.parseDouble(qt.getTemperaturePower());
      substancePower = Double.parseDouble(qt.getSubstancePower());
      lumnousPower = Double.parseDouble(qt.getLuminousPower());
    }
    
    /**
     * Builds a dimensionless type (all powers zero) with no names, so contains returns false until
     * a name is added.
     */
    public QuantityTypeInformation()
    {
      internalNames = new ArrayList<String>(1);
      internalDescription = "";
      lengthPower = 0.0;
      massPower = 0.0;
      timePower = 0.0;
      currentPower = 0.0;
      temperaturePower = 0.0;
      substancePower = 0.0;
      lumnousPower = 0.0;
    }
    
    /**
     * This method determines if a quantity type includes there specified
     * internal name as one of its names.
     *
     * @param internalName the internal name to check against
     * @return true if the internal name is found, else false
     */
    public boolean contains(String internalName)
    {
      // Linear scan with exact, case-sensitive matching; a null internalName never matches but a
      // null stored name would throw.
      for (String s : internalNames)
        if (s.equals(internalName))
          return true;
      return false;
    }
    
    /**
     * This method adds a internal name to the quantity type.
     * 
     * @param internalName the new internal name to be added
     */
    public void addInternalName(String internalName)
    {
      // Duplicate names are ignored, so each name appears at most once in the list.
      for (String s : internalNames)
        if (s.equals(internalName))
          return;
      internalNames.add(internalName);
    }
    
    /**
     * This method overrides the standard toString method.
     *
     * @return a string representation of the instance
     */
    @Override
    public String toString()
    {
      return "MachQuantityTypes.QuantityTypeInformation(internalNames=" + this.getInternalNames() + ", internalDescription=" + this.getInternalDescription() + ", lengthPower=" + this.getLengthPower() + ", massPower=" + this.getMassPower() + ", timePower=" + this.getTimePower() + ", currentPower=" + this.getCurrentPower() + ", temperaturePower=" + this.getTemperaturePower() + ", substancePower=" + this.getSubstancePower() + ", lumnousPower=" + this.getLumnousPower() + ")";
    }
    
    /**
     * This method returns the internal names of the quantity type.
     * 
     * @return the internal names
     */
    public List<String> getInternalNames()
    {
      return internalNames;
    }
    
    /**
     * This method returns the user defined description of the quantity type.
     * 
     * @return the internal description
     */
    public String getInternalDescription()
    {
      return internalDescription;
    }
    
    /**
     * This method returns the power of length for the quantity type.
     *
     * @return the length power
     */
    public double getLengthPower()
    {
      return lengthPower;
    }
    
    /**
     * This method returns the power of mass for the quantity type.
     *
     * @return the mass power
     */
    public double getMassPower()
    {
      return massPower;
    }
    
    /**
     * This method returns the power of time for the quantity type.
     *
     * @return the time power
     */
    public double getTimePower()
    {
      return timePower;
    }
    
    /**
     * This method returns the power of current for the quantity type.
     *
     * @return the current power
     */
    public double getCurrentPower()
    {
      return currentPower;
    }
    
    /**
     * This method returns the power of temperature for the quantity type.
     *
     * @return the temperature power
     */
    public double getTemperaturePower()
    {
      return temperaturePower;
    }
    
    /**
     * This method returns the power of molar substance (moles) for the quantity
     * type.
     *
     * @return the substance power
     */
    public double getSubstancePower()
    {
      return substancePower;
    }
    
    /**
     * This method returns the power of luminous for the quantity type.
     *
     * @return the luminous power
     */
    public double getLumnousPower()
    {
      return lumnousPower;
    }
  }
}
