/*
 * Base for channel keyword factories. initialize stores the mediator and its units factory, loads
 * available attributes from the channel attribute properties, and creates an empty channel table
 * and classification list. initialize must run before the lookup methods, which read that table
 * and list. Unknown keywords are reported through the mediator's error messages rather than by
 * throwing, while search is left to subclasses.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachChannelClassification;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class MachAbstractChannelFactory implements MachChannelFactory {
	private Map<String, MachAvailableAttribute> availableAttributes;

	protected List<MachChannelClassification> channelClassifications;
	/**
	 * Maps each channel name to its keyword; getKeyword and getAllKeywords read it.
	 */
	protected Map<String, MachChannelKeyword> channelsTable;
	protected MachMediator mediator;
	protected MachUnitsFactory unitsFactory;
	protected String errorMessage;

	@Override
	public  void initialize(Properties properties, MachMediator mediator) {
		this.mediator  = mediator;
		unitsFactory = mediator.getUnitsFactory();
		availableAttributes = MachLib.getAvailableAttributes(properties, "com.britenor.mach.channel_attributes");
		channelsTable = new HashMap<>();
		channelClassifications = new ArrayList<>();
	}

	@Override
	public abstract List<MachChannelKeyword> search(String substring); 

	@Override
	public MachChannelKeyword getKeyword(String channelName) {
		MachChannelKeyword keyword = channelsTable.get(channelName);
		// Unknown name: an error message naming the channel is set on the mediator, and null is
		// returned.
		if (keyword == null) {
			mediator.setErrorMessages(MachLib.getMsg("MachAbstractParameterFactory.invalidKeyword", channelName));
		} else {
			// A known name that contains the mediator's internal name separator is a naming
			// conflict and throws; if the separator were "::", a keyword stored as "a::b" would
			// fail here.
			if (channelName.contains(mediator.getInternalNameSeparator())) {
				throw new MachRuntimeException("Set of external channel keywords contain conflicts with internal naming convention : "
						+channelName + " cannot contain the sequence : " + mediator.getInternalNameSeparator());
			}
		}
		return keyword;
	}
	 
	
	@Override
	public MachChannelClassification  getClassification(String classificationName) {
		// Linear scan returning the first classification whose name matches exactly, or null if
		// none does.
		for (MachChannelClassification mcc: channelClassifications) {
			if (mcc.getName().equals(classificationName)) {
				return mcc;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * Method gets all the mach keywords as an array list.
	 * 
	 * Note : the map's values are not a list, so we copy.
	 * 
	 * @return the keywords, sorted
	 */
	@Override
	public List<MachChannelKeyword> getAllKeywords() {
		Collection<MachChannelKeyword> channels =  channelsTable.values();
		List<MachChannelKeyword> keywords = new ArrayList<MachChannelKeyword>(channels.size());
		for (MachChannelKeyword mck : channels) {
			keywords.add(mck);
		}
		
		// Sorts by the keywords' natural ordering, so callers get a fresh sorted list and the map
		// is left unchanged.
		Collections.sort(keywords);

		return keywords;
	}
	
	@Override
	public String toString() {
		return "MachAbstractChannelFactory(availableAttributes=" + this.getAvailableAttributes() + ", channelClassifications=" + this.getChannelClassifications() + ", channelsTable=" + this.getChannelsTable() + ", mediator=" + this.mediator + ", unitsFactory=" + this.unitsFactory + ", errorMessage=" + this.getErrorMessage() + ")";
	}


	@Override
	public Map<String, MachAvailableAttribute> getAvailableAttributes() {
		return this.availableAttributes;
	}

	public void setAvailableAttributes(Map<String, MachAvailableAttribute> availableAttributes) {
		this.availableAttributes = availableAttributes;
	}

	@Override
	public List<MachChannelClassification> getChannelClassifications() { 
		return this.channelClassifications;
	}

	public Map<String, MachChannelKeyword> getChannelsTable() { 
		return this.channelsTable;
	}

	@Override
	public String getErrorMessage() { 
		return this.errorMessage;
	}


}
