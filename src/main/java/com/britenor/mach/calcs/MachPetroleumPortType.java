/*
 * Computes petroleum property values for a port from its temperature and a code that selects the
 * petroleum type, then stores them in the coordinate data. It reads T, requests each calculated
 * keyword through the component's calculations, asks PetroleumTypeProp for the properties, and
 * writes each one with its unit.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.PetroleumTypeProp;
import com.britenor.mach.util.MachLib;

import java.util.List;

public class MachPetroleumPortType extends MachBasePortType {
	protected int iCode;
	protected String[] calculatedKeywords = new String[] { "H", "Rho", "AVisc",
			"Cp", "K", "KVisc", "fuel_average_composition_C",
			"fuel_average_composition_H", "fuel_average_composition_N",
			"fuel_average_composition_O" };

	@Override
	public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
		PetroleumTypeProp.LCode lCode = handleIcode(iCode);
		Double temp = getPortState("T",mcd,port,notes);
		// A missing temperature falls back to 1.0, so the property lookup still gets a number.
		if (temp == null)
			temp = 1.0;
		for (String currKeyword : calculatedKeywords) {
			port.getMcc().getCoherentValue(
					getInternalKeyword("T"), mcd,
					getInternalKeyword(currKeyword), notes); // trigger a call across
		}

		PetroleumTypeProp pProp = new PetroleumTypeProp();
		PetroleumTypeProp.PetroleumTypeProperties pLmProp = pProp.ptrlmProp(lCode, temp,
				mediator);

		// A null result marks every property unavailable for this coordinate.
		if (pLmProp == null)
			setPropertiesUnavailable(mcd);
		else {
			if (pLmProp.getIer() == 0.) { // no error
				setPropertyValue(pLmProp.getH(), "H",
						enthalpy, mcd, port);
				Double rho = MachLib.getCoherentValue(mcd.getInternalKeywordValue(this.getInternalKeyword("Rho")));
				// A density that already has a coherent value is kept, not overwritten.
				if (rho == null){
				setPropertyValue(pLmProp.getRho(), "Rho",
						density, mcd, port);
				}

				setPropertyValue(pLmProp.getAVisc(), "AVisc",
						poise, mcd, port);
				setPropertyValue(pLmProp.getCp(), "Cp",
						specificHeat, mcd, port);
				setPropertyValue(pLmProp.getK(), "K",
						thermalCond, mcd, port);
				setPropertyValue(pLmProp.getKVisc(), "KVisc",
						stoke, mcd, port);
			}
			// The composition values are written even when getIer reports an error.
			setPropertyValue(pLmProp.getAverageC(),
					"fuel_average_composition_C", noUnit, mcd,
					port);
			setPropertyValue(pLmProp.getAverageH(),
					"fuel_average_composition_H", noUnit, mcd,
					port);
			setPropertyValue(pLmProp.getAverageN(),
					"fuel_average_composition_N", noUnit, mcd,
					port);
			setPropertyValue(pLmProp.getAverageO(),
					"fuel_average_composition_O", noUnit, mcd,
					port);
		}
	}

	private PetroleumTypeProp.LCode handleIcode(int i) {
		// iCode is 1-based, so 1 maps to the first constant; 0 or a value above the count throws
		// ArrayIndexOutOfBoundsException.
		return PetroleumTypeProp.LCode.values()[i - 1];
	}
}
