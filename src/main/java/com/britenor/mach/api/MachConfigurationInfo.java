package com.britenor.mach.api;

import lombok.Data;

/**
 * An object that describes the fundamental configuration information of the data store <b>access layer</b>:
 * a revision number, a datastore version and an optional tag.
 */
@Data
public class MachConfigurationInfo {
	private String revisionNumber;
	private String datastoreVersion; 
	private String tag;
	
	@Override
	public String toString() {
	    return "MachConfigurationInfo(revisionNumber=" + this.getRevisionNumber() + ", datastoreVersion=" + this.getDatastoreVersion() + ", tag=" + this.getTag() + ")";
	}

    
}
