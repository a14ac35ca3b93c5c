/*
 * Declares what a graph view of a MachUUT offers. It loads a MachUUT under a named layout, adds
 * and removes component nodes and topology edges, and lists nodes, edges and connected or
 * compatible ports. It exports to image files, saves and loads graph files, and turns the graph
 * back into a MachUUT. It hands out Swing components for the view and a pick list, and accepts
 * listeners for nodes, edges, graph changes and drags.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachComponentAndPort;
import com.britenor.mach.api.sandbox.MachDragListener;
import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;

public interface MachUutGraph {
	public void setUUT(MachUUT uut, String layout);
	public JComponent getJComponent();
	public void addNode(MachComponent c, Collection<MachTopology> topologies);
	public void removeNode(MachComponent c);
	public void addEdge(MachTopology t, boolean v);
	public void removeEdge(MachTopology t);
	public List<MachComponent> getAllNodes();
	public List<MachTopology> getAllEdges();
	public List<MachComponentAndPort> getConnectedPorts(MachComponent component, MachPort port);
	public List<MachComponentAndPort> getAllCompatiblePorts(MachComponent component, MachPort port);
	public boolean exportToImageFile(File file, String extension) throws IOException;
	public List<String> getAvailableFileTypes();
	public void saveGraphToFile(File file) throws IOException;
	public void loadGraphFile(File file) throws IOException;
	public JComponent getPickList();
	public void addListenerToNode(MachComponent component, EventListener listener);
	public void addListenerToEdge(MachTopology topology, EventListener listener);
	public MachUUT exportUUT();
	public List<String> getLayoutOptions();
	public void setLayout(String layoutName);
	/**
	 * Overloads of removeNode and removeEdge take an extra boolean whose meaning is left to
	 * implementations.
	 */
	public void removeNode(MachComponent c , boolean checkIfEdge);
	public void removeEdge(MachTopology t, boolean checkIfNode);
	public void setGraphState();
	public boolean getGraphState();
	public void setGraphListener(GraphListener listener);
	public void setDragListener(MachDragListener listener);
	public void setScale(double scale);
	// Puts the designer UI into a busy state so that draw events are not processed
	public void setBusy(boolean state);
	public String getGraphAsString();
	public void setSelected(MachComponent component);
	
	/**
	 * A single no-argument callback registered through setGraphListener. It carries no detail of
	 * what changed, so a listener must query the graph itself.
	 */
	interface GraphListener {
	    
	    void graphModified();
	    
	}
	

	
}
