package com.britenor.mach.api;

import java.util.List;

/**
 * An abstract base class for MACH keywords. 
 * <b>Functional Description</b>
 * <p>
 * Subclasses such as MachChannelKeyword and MachInternalKeyword extend
 * this abstract class to specialize the information held for their own objects.
 * 
 *
 */
public abstract class MachKeyword implements Comparable<MachKeyword>{
	/**
	 * The hash is taken once from the name. It is consistent with equals and compareTo, which also
	 * use only the name.
	 */
	private int hashcode;
	
    protected KeywordType keywordType;
	private String name;
    private String description;
    protected MachQuantityType quantityType;
    private List<String> aliases;
    private MachAttributes attributes;
   
  /**
   * This constructor leaves name null, so equals, compareTo and hashCode fail or give 0 for such
   * instances.
   */
  protected MachKeyword(){    
  }

  protected MachKeyword(String name, String description,
      MachQuantityType quantityType, List<String> aliases, MachAttributes attributes) {
    this.name = name;
    this.description = description;
    this.quantityType = quantityType;
    this.aliases = aliases;
    this.attributes = attributes;
   
    // A null name throws NullPointerException here.
    hashcode = name.hashCode();
  }

  /**
   * Compare this keyword to another.
   *
   * @param o The keyword to be compared to this keyword. 
   * @return  A negative integer, zero, or a positive integer as this object
   *          is less than, equal to, or greater than the specified object.
   */
@Override
  public int compareTo(MachKeyword o) {
    return getName().compareTo(o.getName());
  }

@Override
  public int hashCode() {
    return hashcode;
  }

@Override
 public boolean equals(Object o) {
    return (o instanceof MachKeyword) ? name.equals(((MachKeyword) o).getName()) : false;
  }

  /**
   * Gets the name of this object
   *
   * @return The name of this object
   */
  public String getName() {
    return name;
  }

  /**
   * Checks whether this name and the supplied units have the same quantity type
   *
   * @param unit A unit to be checked for compatibility with this keyword.
   * @return true if this keyword can be measured with the specified units, and otherwise false.
   */
  public boolean isCompatible(MachUnit unit) {
    // Quantity types are compared by identity. A null unit throws NullPointerException.
    return unit.getQuantityType() == getQuantityType();
  }

  /**
   * Get the default unit type for this keyword, which is the coherent unit of the
   * keyword's quantity type.
   *
   * @return The coherent unit for this keyword's quantity type.
   */
  public MachUnit getDefaultUnit() {
    // Without a quantity type there is no default unit, so this returns null.
    return (quantityType != null) ? quantityType.getCoherentUnit() : null;
  }

@Override
  public String toString() {
    return "MachKeyword(hashcode=" + this.hashcode + ", keywordType=" + this.getKeywordType() + ", name=" + this.getName() + ", description=" + this.getDescription() + ", quantityType=" + this.getQuantityType() + ", aliases=" + this.getAliases() + ", attributes=" + this.getAttributes() + ")";
  }

	/**
	 * Get the keyword type for this keyword
	 * 
	 * @return the {@code KeywordType} for objects of this type.
	 */
	public KeywordType getKeywordType() {
		return keywordType;
	}

	/**
	 * Get the description of the Keyword
	 * 
	 * @return The description of the Keyword
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the QuantityType of this keyword
	 *
	 * @return The MachQuantityType of the keyword
	 */
	public MachQuantityType getQuantityType() {
    return quantityType;
  }

	/**
	 * Get additional names associated with this keyword
	 * 
	 * @return A list of additional names associated with this keyword
	 */
	public List<String> getAliases() {
		return aliases;
	}

	/**
	 * Get the MachAttributes associated with this keyword.
	 *
	 * @return The MachAttributes associated with this keyword.
	 */
	public MachAttributes getAttributes() {
		return attributes;
	}

	/**
	 * KeywordType
	 *
	 */
	public static enum KeywordType {
    EXTERNAL,
    INTERNAL;
  }
}
