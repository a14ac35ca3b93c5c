package com.britenor.mach.api.sandbox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

@Data
public class MachComponent implements Serializable {

	private MachModule module;
	
	private String name;
	
	private String description;

	private String virtualName;
	
	private Map<String,String> keywordMappings;
	
	
	/**
	 * A new component with the same module, names and description and its own copy of the
	 * keyword mappings.
	 */
	public MachComponent copy() {
		MachComponent c = new MachComponent();
		c.setModule(module);
		c.setName(name);
		c.setDescription(description);
		c.setVirtualName(virtualName);
		c.setKeywordMappings(keywordMappings == null ? null : new HashMap<String,String>(keywordMappings));
		return c;
	}

	/**
	 * hashCode uses name while equals uses virtualName: the sandbox edits the virtual name of a
	 * component that is a key of its maps, and the name stays.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MachComponent)) return false;
		return Objects.equals(this.virtualName, ((MachComponent)o).virtualName);
	}
	
	public int compareTo(Object o){

		return this.virtualName.compareTo(((MachComponent)o).virtualName);
	}
}
