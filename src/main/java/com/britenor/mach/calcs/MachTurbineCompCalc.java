package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.List;

/**
 * Turbine calculations. Mostly the same as generic mapper except for
 * copyAttribute of the phi keyword.
 *
 */
public class MachTurbineCompCalc extends MachGenericComponentCalculations {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
		MachPort mp = findPort("GasIn");
		initializeInPortFindOrCopy(mp, mcd, notes);
		// The inlet phi attribute follows the type of the upstream port, so GasIn must be
		// connected.
		copyAttribute("phi", mcd, mp, mp.getFromPort().getPortType());

		MachPort mp2 = findPort("GasOut");
		initializeOutPort(mp2, mp, mcd, notes);
		// The outlet phi follows the GasIn type, not the type of a downstream port.
		copyAttribute("phi", mcd, mp2, mp.getPortType());
		return false;
	}
}
