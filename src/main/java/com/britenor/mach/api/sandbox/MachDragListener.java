package com.britenor.mach.api.sandbox;

import com.britenor.mach.api.Mach;

/**
 * Calls follow the order display, then wasCancelled, then getModifiedComponent; failure reports a
 * parameter read error instead.
 */
public interface MachDragListener {

	/**
	 * Show the component parameter dialog for a new component which was just created. 
	 * 
	 * @param component machComponent to
	 * @param uut UUT associated with component
	 * @param mach Mach api
	 */
	void
	display(MachComponent component, MachUUT uut, Mach mach);
	
	/**
     * Show the component parameter dialog editing all existing components with the same name.
     * 	
	 * @param component machComponent to
	 * @param readOnly if True, view with no updates otherwise, allow updates.
	 * @param uut UUT associated with component
	 * @param mach Mach api
	 */
	void
	display(MachComponent component, boolean readOnly, MachUUT uut, Mach mach);
	
    /**
     * Determines if the last operation was cancelled.
     * 
     * @return true if last operation was canceled.
     */
	boolean
	wasCancelled();
	
	
	/**
	 * If not cancelled:	
     * Returns MachComponent with its modified MESession handle.  
     * This method should be called following a display(...) method call.
     * 	
	 * @return machComponent with the updated handle
	 */
	MachComponent
	getModifiedComponent();
	
    /**
     * Called if reading MESession parameters fails.
     * 
     * @param errorMessage Error message contents.
     */
	void
	failure(String errorMessage);
}
