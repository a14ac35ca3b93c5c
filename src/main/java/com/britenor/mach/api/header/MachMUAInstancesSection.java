/*
 * Builds one header section's lines: the MUA_INSTANCES section name, then every MUA instance entry
 * held in the mediator's data store.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

public class MachMUAInstancesSection extends MachResultsHeaderSection {

  public MachMUAInstancesSection( MachMediator mediator ) {
    super( mediator );
  }

  /* (non-Javadoc)
   * @see com.britenor.mach.api.header.MachResultsHeaderSection#getSectionStrings()
   */
  @Override
  public List<String> getSectionStrings() {
    List<String> results = new ArrayList<String>();
    // The section name goes in first so it leads the entries; if the store's list is empty, the
    // result holds just this name.
    results.add(MachDataSection.MUA_INSTANCES.getName());
    results.addAll(mediator.getDataStore().getMuaInstanceData());
    return results;
  }

}
