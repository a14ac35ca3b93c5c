package com.britenor.mach.api;

/**
 * A concrete name object for use with MachDataSet objects.
 *
 * The {@code getOverrideName()} method returns the same value as {@code getName()}.
 */
public class MachDataSetName extends MachName {
	
	/**
	 * Returns a MachDataSetName object with the given name.
	 */
	public MachDataSetName(String aName) {
		// getOverrideName below adds no behaviour of its own beyond getName.
		super(aName);
	}
	
    /**
     * @return The override name for the data set, which is the same as the {@code MachDataSetName.getName()} method.
     */
    public String getOverrideName() {
        return this.getName();
    }
}
