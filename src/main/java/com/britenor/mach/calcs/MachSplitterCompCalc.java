package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * 
 * Master implementation for splitters
 * 
 * @see MachGenericComponentCalculations
 * @see MachPort
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachSplitterCompCalc extends MachGenericComponentCalculations {

	@I18NMessage("Splitter has more than one inlet port encountered for component {0}:  Port: {1}, Port: {2}")
	public static final String MULTIPLE_INLETS = "splitter.multiple_inlets";

	@I18NMessage("Splitter has no inlet port for component {0}.")
	public static final String MISSING_INLET = "splitter.missing_inlet";
	/** Inport of splitter */
	protected MachPort inletPort;
	/** Outports of splitter */
	protected List<MachPort> outletPorts;

	/**
	 * {@inheritDoc}
	 * <b>Details:</b>
	 * <p>
	 * This class assumes that the Mass Flow is <i>evenly</i> split among all
	 * the outports.
	 */
	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
		/* Copy inport keywords into master port structure */
		initializeInPortCopy(inletPort, mcd, notes);
		/* Copy inport keywords into each outport (updating MF and VF) */
		Double value = inletPort.getPortState("MF", mcd, notes);
		// A missing inlet mass flow is treated as zero, so the outlets get zero flow rather than
		// null.
		double massFlow = value != null ? value.doubleValue() : 0.0;
		value = inletPort.getPortState("VF", mcd, notes);
		double volumeFlow = value != null ? value.doubleValue() : 0.0;
		// Even split across the connected outlets only: with 10.0 MF and 4 outlets, each outlet
		// gets 2.5. With no connected outlet the loop below does nothing.
		massFlow /= outletPorts.size();
		volumeFlow /= outletPorts.size();
		for (MachPort mp : outletPorts) {
			// The inlet state is copied first, so the MF and VF set next overwrite the copied
			// full-flow values.
			copyPort(inletPort, mp, mcd, notes);
			mp.setPropertyValue(massFlow, "MF", mcd);
			mp.setPropertyValue(volumeFlow, "VF", mcd);
			// Records for diagnostics that each outlet flow was derived from the inlet keyword of
			// the same name.
			mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("MF").getName(), new String[] { inletPort.getInternalKeyword("MF").getName() });
			mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("VF").getName(), new String[] { inletPort.getInternalKeyword("VF").getName() });
		}
		// Always reports false, whatever was set.
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <b>Details:</b>
	 * <p>
	 * This class sorts the ports into the master inport port, and a list of
	 * outports.
	 */
	@Override
	public void refreshPorts() {
		// Rebuilds inletPort and outletPorts from scratch, so they must not be used before this
		// has run.
		super.refreshPorts();
		inletPort = null;
		outletPorts = new ArrayList<MachPort>(ports.size());
		for (MachPort mp : ports) {

			if (mp.isInPort()) {// is inport
				// An inport with no source port is ignored, so it never counts as a second inlet.
				if (mp.getFromPort() == null) {
					// unconnected inport is skipped
				} else if (inletPort != null) {// already have a master
					// Only the first connected inport is kept; later ones are logged and left out.
					mediator.logMsg(Level.SEVERE, MULTIPLE_INLETS, getComponentName(), inletPort.getName(), mp.getName());
				} else {
					inletPort = mp;
				}
			} else {// is outport
				// Outports with no links get no share of the flow.
				if (mp.getToLinks() != null) {
					outletPorts.add(mp);
				}
			}
		}

		// Without an inlet the port types are left as they were; initializePorts would then fail
		// on inletPort.
		if (inletPort == null) {
			mediator.logMsg(Level.SEVERE, MISSING_INLET, getComponentName());
			return;
		}

		updatePortType(inletPort, inletPort);
		for (MachPort mp : outletPorts) {
			updatePortType(inletPort, mp);
		}
	}

}
