package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;

import java.util.List;

/**
 * This class represents a port connection that may be input, output, or a
 * bidirectionalStream port
 */

public class MachPort {
	/** the reference to component calculations that contains this port */
	private MachComponentCalculations mcc;

	/** the reference to the calculation mediator */
	private MachMediator mediator;

	/**
	 * the inbound link for bidirectional ports that have
	 * input/output/bidirectional ports
	 */
	private MachPort associatedInPort;

	/**
	 * the reference to the outbound link for bidirectional ports that
	 * have input/output/bidirectional
	 */
	private MachPort associatedOutPort;

	/** the definition of the ports inheritance policy */
	private String inheritancePolicies;

	/**
	 * the reference to a collection of components and port that this
	 * port splits to
	 */
	private List<MachPortLink> toLinks;

	/**
	 * the reference to a component and port that is the source of this
	 * port
	 */
	private MachPortLink fromLink;

	/** the port type of the port */
	private MachPortType portType;

	/** the port direction */
	private String direction;

	/** the port name */
	private String name;

	private String internalKeywordPrefix;
	private String portName;

	/**
	 * Must be called before populate, which reads the name prefix and separator from the mediator.
	 */
	public void initialize(MachMediator mediator) {
		this.mediator = mediator;
	}

	public void populate(String name, String direction, MachPortType portType,
			MachComponentCalculations mcc, String inheritancePolicies) {
		this.portType = portType;
		this.direction = direction;
		this.name = name;
		this.mcc = mcc;
		this.inheritancePolicies = inheritancePolicies;

		// For prefix "P", component "Pump" and separator ":", port "out" becomes "PPump:out", and
		// the keyword prefix becomes "PPump:out:".
		portName = mediator.getInternalNamePrefix() + mcc.getComponentName()
				+ mediator.getInternalNameSeparator() + name;
		internalKeywordPrefix = portName
				+ mediator.getInternalNameSeparator();
	}

	public MachValue getValue(MachInternalKeyword keyword,
			MachCoordinateData mcd, List<String> notes) {
		// A keyword is accepted only if it names this port; any other port's keyword is rejected
		// with a runtime exception.
		if (!name.equals(keyword.getPortName()))
			throw new MachRuntimeException(
					"MachPort.getValue internal name not valid for this port: "
							+ keyword.getName());

		// Each port runs its property calculation at most once per coordinate; a repeat or
		// re-entrant request returns null instead of recursing.
		if (mcd.isPortInitialized(portName))
			return null;
		// The flag is set before calculating so that a call reaching this port again during
		// calculateProperties stops at the check above.
		mcd.setPortInitialized(portName);
		portType.calculateProperties(mcd, this, notes);

		// The value is read back from the coordinate data, where calculateProperties stores
		// results, so null here means the port type produced nothing for this keyword.
		MachKeywordValue mkv = mcd.getInternalKeywordValue(keyword);
		return (mkv == null) ? null : mkv.getValue();
	}

	public void displayAttributes(MachCoordinateData mcd) {
		portType.displayAttributes(this, mcd, true);
	}

	/**
	 * This method calculates the properties for a port at the current
	 * MachCoordinateData using the property calculations for port type.
	 * 
	 * @param mcd
	 *            the current MachCoordinateData
	 * @param notes
	 *            the current notes to capture messages to write to the
	 *            simulation log
	 */
	public void calculateProperties(MachCoordinateData mcd, List<String> notes) {
		// Unlike getValue, this recalculates without checking or setting the per-coordinate
		// initialized flag.
		portType.calculateProperties(mcd, this, notes);
	}

	/**
	 * This method sets the specified property value for a port.
	 * 
	 * @param value
	 *            the value to set
	 * @param propertyName
	 *            the name of the property to set
	 * @param mcd
	 *            the method's coordinate data
	 */
	public void setPropertyValue(Double value, String propertyName,
			MachCoordinateData mcd) {
		portType.setPropertyValue(value, propertyName, mcd, this);
	}

	/**
	 * This method sets the specified property value for a port.
	 * 
	 * @param value
	 *            the value to set
	 * @param propertyName
	 *            the name of the property to set
	 * @param mcd
	 *            the method's coordinate data
	 * @param source
	 *            the value source of the ports property
	 */
	public void setPropertyValue(Double value, String propertyName,
			MachCoordinateData mcd, MachValueSources.MachValueSource source) {
		portType.setPropertyValue(value, propertyName, mcd, this, source);
	}

	public MachInternalKeyword getInternalKeyword(String attribute) {
		return portType.getInternalKeyword(attribute);
	}

	/**
	 * This method returns a specified port property value for the port type.
	 * 
	 * @param portStateName
	 *            the name of the port state to retrieve
	 * @param mcd
	 *            the current MachCoordinateData
	 * @param notes
	 *            the current notes to capture calculation feedback to write to
	 *            the simulation log
	 * @return specified port state value
	 */
	public Double getPortState(String portStateName, MachCoordinateData mcd,
			List<String> notes) {
		return portType.getPortState(portStateName, mcd, this, notes);
	}

	/**
	 * This method returns the input component port of the link associated with
	 * the port.
	 * 
	 * @return the component port of the link
	 */
	public MachPort getFromPort() {
		// Returns null when the port has no source link.
		return (fromLink == null) ? null : fromLink.getTargetPort();
	}

	/**
	 * This method returns whether the port is an inbound port for a component.
	 * 
	 * @return true if the port is an inbound port; otherwise false
	 */
	public boolean isInPort() {
		// The match is case-sensitive and only checks the prefix, so any direction beginning with
		// "In" counts as inbound; a null direction throws NullPointerException.
		return direction.startsWith("In");
	}

	@Override
	public String toString() {
		// Printing associated ports or links can recurse if those objects print this port back.
		return "MachPort(" + "mcc=" + getMcc() + ", mediator=" + getMediator()
				+ ", associatedInPort=" + getAssociatedInPort()
				+ ", associatedOutPort=" + getAssociatedOutPort()
				+ ", inheritancePolicies=" + getInheritancePolicies()
				+ ", toLinks=" + getToLinks() + ", fromLink=" + getFromLink()
				+ ", portType=" + getPortType() + ", direction="
				+ getDirection() + ", name=" + getName()
				+ ", internalKeywordPrefix=" + getInternalKeywordPrefix()
				+ ", portName=" + getPortName() + ")";
	}

	public MachComponentCalculations getMcc() {
		return mcc;
	}

	public MachMediator getMediator() {
		return mediator;
	}

	public MachPort getAssociatedInPort() {
		return associatedInPort;
	}

	public void setAssociatedInPort(MachPort associatedInPort) {
		this.associatedInPort = associatedInPort;
	}

	public MachPort getAssociatedOutPort() {
		return associatedOutPort;
	}

	public void setAssociatedOutPort(MachPort associatedOutPort) {
		this.associatedOutPort = associatedOutPort;
	}

	public String getInheritancePolicies() {
		return inheritancePolicies;
	}

	public List<MachPortLink> getToLinks() {
		return toLinks;
	}

	public void setToLinks(List<MachPortLink> toLinks) {
		this.toLinks = toLinks;
	}

	public MachPortLink getFromLink() {
		return fromLink;
	}

	public void setFromLink(MachPortLink fromLink) {
		this.fromLink = fromLink;
	}

	public MachPortType getPortType() {
		return portType;
	}

	public void setPortType(MachPortType portType) {
		this.portType = portType;
	}

	public String getDirection() {
		return direction;
	}

	public String getName() {
		return name;
	}

	public String getInternalKeywordPrefix() {
		return internalKeywordPrefix;
	}

	public String getPortName() {
		return portName;
	}

}
