package com.britenor.mach.calcs;

import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * 
 * Implementation for variable splitter, based on specific keyword
 * <ul>
 * <li><strong>channelFractionOut#</strong> {channelFractionOut1,
 * channelFractionOut2, channelFractionOut3, channelFractionOut4,
 * channelFractionOut5, channelFractionOut6, channelFractionOut7,
 * channelFractionOut8, channelFractionOut9, channelFractionOut10,
 * channelFractionOut11, channelFractionOut12}</li>
 * <li><strong>parameterFractionOut#</strong> {parameterFractionOut1,
 * parameterFractionOut2, parameterFractionOut3, parameterFractionOut4,
 * parameterFractionOut5, parameterFractionOut6, parameterFractionOut7,
 * parameterFractionOut8, parameterFractionOut9, parameterFractionOut10,
 * parameterFractionOut11, parameterFractionOut12}</li>
 * </ul>
 * The actual split is based on the following algorithm:
 * <ul>
 * <li>For each port, a stored value of the channel keyword takes priority
 * over a stored value of the parameter keyword</li>
 * <li>An error is reported if both channel and parameter keywords have
 * stored values</li>
 * <li>If no stored values exist, any values of the channel keywords are
 * used</li>
 * <li>If no channel keyword has a value then evenly split to first
 * 'n'-outgoing ports</li>
 * <li>A warning or error message will be generated if sum of split values
 * are outside an accepted range</li>
 * </ul>
 * 
 * @see MachGenericComponentCalculations
 * @see MachPort
 * 
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachVariableSplitterCompCalc extends MachSplitterCompCalc {

	@I18NMessage("Port {0} has a type of {1}, but requires type {2}")
	public static final String PORT_TYPE_DIFFER = "variableSplitter.port_type_differ";
	@I18NMessage("Both channel and parameter fractions have values for {0}")
	public static final String CHANNEL_PARAMETER_VALUES = "variableSplitter.channel_parameter_values";
	@I18NMessage("Sum of fractions for {0} are out of tolerance. Expected sum of 1. Calculated sum of {1}")
	public static final String SUM_OUT_OF_TOLERANCE = "variableSplitter.sum_out_of_tolerance";
	/**
	 * Fixed upper bound on outlet numbers; fraction keywords 1 to 12 are read and the fraction
	 * list always holds 12 entries.
	 */
	public static final int MAX_PORTS = 12;

	/**
	 * {@inheritDoc}
	 * <b>Details:</b>
	 * <p>
	 * This calculation is complex since this model can handle the case that not
	 * all ports within the max number have to be used.
	 * 
	 */
	@Override
	public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
		// Copy input values
		initializeInPortCopy(inletPort, mcd, notes);
		// A missing inlet flow is taken as zero.
		Double value = inletPort.getPortState("MF", mcd, notes);
		double massFlow = value != null ? value.doubleValue() : 0.0;
		value = inletPort.getPortState("VF", mcd, notes);
		double volumeFlow = value != null ? value.doubleValue() : 0.0;

		// Step 1 - Fetch out values for all fractions
		double sum = 0.0;
		List<Double> fractions = new ArrayList<Double>();
		boolean channelSet = false;
		boolean parameterSet = false;
		for (int i = 1; i <= MAX_PORTS; i++) {
			Double channel;
			MachKeywordValue mkv = mcd.getValue(getInternalKeyword("channelFractionOut" + i));
			MachValue mv = mkv == null ? null : mkv.getValue();
			channel = mv == null ? null : mv.getValueInCoherentUnits();
			// A channel value counts here only if stored; otherwise the parameter keyword for the
			// same port is tried.
			if (channel == null || mv.getValueSource() != MachValueSources.STORED_VALUE) {
				mkv = mcd.getValue(getInternalKeyword("parameterFractionOut" + i));
				mv = mkv == null ? null : mkv.getValue();
				Double parameter = mv == null ? null : mv.getValueInCoherentUnits();
				if (parameter == null || mv.getValueSource() != MachValueSources.STORED_VALUE) {
					// A port with neither stored value keeps a 0.0 placeholder so list index i-1
					// still matches port i.
					fractions.add(0.0);
				} else {
					parameterSet = true;
					sum += parameter.doubleValue();
					fractions.add(parameter);
				}
			} else {
				channelSet = true;
				fractions.add(channel);
				sum += channel.doubleValue();
			}
		}
		// Both sources stored somewhere is reported, but the mixed fractions are still used.
		if (channelSet && parameterSet) {
			mediator.logMsg(Level.SEVERE, CHANNEL_PARAMETER_VALUES, getComponentName());
			notes.add(MachLib.getMsg(CHANNEL_PARAMETER_VALUES, getComponentName()));
		} else if (!channelSet && !parameterSet) {
			// No stored values at all: start again from any channel values, whatever their source.
			fractions.clear();
			for (int i = 1; i <= MAX_PORTS; i++) {
				Double channel = getCoherentValue("channelFractionOut" + i, mcd);
				if (channel != null) {
					channelSet = true;
					fractions.add(channel);
					sum += channel.doubleValue();
				} else {
					fractions.add(0.0);
				}
			}
			if (!channelSet) {
				// Get defaults based on actual connected ports
				int count = 0;
				// Counts every outport, connected or not, so the even default goes to the first
				// count port numbers. For 3 outports that is 1/3 each for ports 1 to 3 and 0 for
				// the rest.
				for (MachPort mp : ports) {
					if (mp.getDirection().equals("Out")) {
						count++;
					}
				}
				fractions.clear();
				for (int i = 1; i <= MAX_PORTS; i++) {
					if (i <= count) {
						fractions.add(1.0 / count);
					} else {
						fractions.add(0.0);
					}
				}
				// The default split already adds up to one, so no tolerance message is raised.
				sum = 1.0;
			}
		}

		// Step 2 - Determine if sum is close, if not warn user
		if (Math.abs(1.0 - sum) > 0.05) {
			mediator.logMsg(Level.SEVERE, SUM_OUT_OF_TOLERANCE, getComponentName(), sum);
			notes.add(MachLib.getMsg(SUM_OUT_OF_TOLERANCE, getComponentName(), sum));
		} else if (Math.abs(1.0 - sum) > 0.01) {
			mediator.logMsg(Level.WARNING, SUM_OUT_OF_TOLERANCE, getComponentName(), sum);
			notes.add(MachLib.getMsg(SUM_OUT_OF_TOLERANCE, getComponentName(), sum));
		}

		// Step 2.5 - normalize fractions and replace nulls with 0
		for (int i = 0; i < fractions.size(); i++) {
			if (fractions.get(i) == null) {
				fractions.set(i, 0.0);
			} else {
				// Dividing by the sum makes the fractions add up to one: 0.6 and 0.5 (sum 1.1)
				// become about 0.545 and 0.455. A sum of zero gives NaN or infinite fractions.
				fractions.set(i, fractions.get(i) / sum);
			}
		}

		// Step 3- copy values
		for (MachPort mp : ports) {
			if (mp.getDirection().equals("Out")) {
				copyPort(inletPort, mp, mcd, notes);
				// The port number comes from the digits in the port name, so "Out3" reads fraction
				// index 2. A name with no digits throws NumberFormatException, and a number above
				// 12 is out of the list range.
				int portNumber = Integer.parseInt(mp.getName().replaceAll("[^\\d]", ""));
				int portNumberZeroIndexed = portNumber - 1;
				Double multiplier = fractions.get(portNumberZeroIndexed);
				mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("MF").getName(), new String[] { inletPort.getInternalKeyword("MF").getName() });
				// Diagnostics list both fraction keywords as sources, whichever of them was
				// actually used.
				mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("MF").getName(), new String[] { getInternalKeyword("parameterFractionOut" + portNumber).getName() });
				mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("MF").getName(), new String[] { getInternalKeyword("channelFractionOut" + portNumber).getName() });
				mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("VF").getName(), new String[] { inletPort.getInternalKeyword("VF").getName() });
				mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("VF").getName(), new String[] { getInternalKeyword("parameterFractionOut" + portNumber).getName() });
				mediator.getMachDiagnose().addCodeUsedKeyword(mp.getInternalKeyword("VF").getName(), new String[] { getInternalKeyword("channelFractionOut" + portNumber).getName() });
				if (multiplier != null) {
					mp.setPropertyValue(massFlow * multiplier, "MF", mcd);
					mp.setPropertyValue(volumeFlow * multiplier, "VF", mcd);
				}
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <b>Details:</b>
	 * <p>
	 * Updates the inport and all outports to make sure their types are
	 * connected consistently.
	 */
	@Override
	public void refreshPorts() {
		// The parent sets inletPort and outletPorts before the upstream walk below.
		super.refreshPorts();
		MachPort targetPort = inletPort;
		// Walks upstream through the links and stops at the last port that still has an incoming
		// link, so types come from the furthest connected source.
		while (targetPort != null && targetPort.getFromLink() != null ) {
			MachPort testPort = targetPort.getFromLink().getTargetPort();
			if(testPort.getFromLink() == null){
				break; //disconnect link
			}
			targetPort = testPort;
		}
		// targetPort is null when there is no inlet.
		updatePortType(targetPort, inletPort);
		for (MachPort mp : outletPorts) {
			updatePortType(targetPort, mp);
		}
	}

}
