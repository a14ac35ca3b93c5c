package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;

/**
 * Represents a keyword-value pair. This object is the atomic element for collecting 
 * a set of attribute values for a unique measurement.
 * An uncertainty value may optionally be set.
 * <p>
 * 
 *
 */
public class MachKeywordValue {
  private boolean uncertaintySet;
  private MachValue uncertainty;
  private MachKeyword keyword;
  private MachValue value;

    /**
     * Constructs a MachKeywordValue object with the specified 
     * keyword and value elements.
     * @param keyword the keyword specified for the measurement.
     * @param value the value associated with the keyword - value comprised of type, units, etc.
     */
  public MachKeywordValue(MachKeyword keyword, MachValue value) {
    this.keyword = keyword;
    this.value = value;
    // The flag marks that setUncertainty was called, because a null uncertainty can still count as
    // set.
    this.uncertaintySet = false;
  }

    /**
     * Compares this MachKeywordValue to the provided object by keyword and value.
     *
     * @param o Provided object
     * @return true if the object is a MachKeywordValue with an equal keyword and value
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MachKeywordValue)) {
            return false;
        }
        MachKeywordValue mkv = (MachKeywordValue) o;
        // A null keyword on this side throws. Values are compared with MachLib.compareEqual, which
        // takes part in null handling for the value.
        if (!keyword.equals(mkv.keyword)){
            return false;
        }
        return MachLib.compareEqual(value, mkv.value);
    }
    /**
     * Creates a hash code based on the keyword and value
     *
     * @return The hash code for this Object
     */ 
    @Override
    public int hashCode() {
        int code = keyword.hashCode();
        if (value != null){
            // A null value adds nothing, so the hash equals the keyword's hash. Equal objects
            // therefore still hash alike.
            code = code + (value.hashCode() * 17);
        }
        return code;
    }

    /**
     * Sets the uncertainty 
     *
     * @param uncertainty of the keyword value
     */
  public void setUncertainty(MachValue uncertainty) {
    this.uncertainty = uncertainty;
    // Once set, the flag is never cleared, even when null is passed.
    this.uncertaintySet = true;
  }

@Override
  public String toString() {
    return "MachKeywordValue(uncertaintySet=" + this.isUncertaintySet() + ", uncertainty=" + this.getUncertainty() + ", keyword=" + this.getKeyword() + ", value=" + this.getValue() + ")";
  }

	/**
	 * Answers whether an uncertainty value is set
	 *
	 * @return Boolean indicating if an uncertainty value is set
	 */
	public boolean isUncertaintySet() {
		return uncertaintySet;
	}
	
	/**
	 * Gets the uncertainty value
	 *
	 * @return The uncertainty value
	 */
	public MachValue getUncertainty() {
		return uncertainty;
	}
	
	/**
	 * Gets the keyword of this object.
	 *
	 * @return Keyword of this object
	 */
	public MachKeyword getKeyword() {
		return keyword;
	}
	
	/**
	 * Gets the value of this object
	 *
	 * @return Value of this object
	 */
	public MachValue getValue() {
		return value;
	}

}
