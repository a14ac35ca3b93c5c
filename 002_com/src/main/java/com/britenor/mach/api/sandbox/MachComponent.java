package com.britenor.mach.api.sandbox;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class MachComponent implements Serializable {

	private MachModule module;
	
	private String name;
	
	private String description;

	private String virtualName;
	
	private Map<String,String> keywordMappings;
	
	
	/**
	 * hashCode uses name while equals uses virtualName, so two components equal by virtualName
	 * hash alike only when their names also match.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		return this.virtualName.equals(((MachComponent)o).virtualName);
	}
	
	public int compareTo(Object o){

		return this.virtualName.compareTo(((MachComponent)o).virtualName);
	}
}
