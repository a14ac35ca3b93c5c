/*
 * A reusable ActionListener that selects one fixed component in one graph each time any control it
 * is added to fires an action event.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.sandbox.MachComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FindComponentListener implements ActionListener{
	  private final MachComponent component;
	  private final MachUutGraph graph;

	  public FindComponentListener(MachComponent component, MachUutGraph graph){
	    this.component = component;
	    this.graph = graph;
	  }
	  
	  @Override
	  public void actionPerformed(ActionEvent ae) {
	    graph.setSelected(component);
	  }

}
