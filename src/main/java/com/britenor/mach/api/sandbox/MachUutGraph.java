package com.britenor.mach.api.sandbox;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;

/** 
 * Interface to the GUI-rendered UUT graphic.
 *
 */
public interface MachUutGraph {
	
	/** 
	 * Initialize the Mach graphic using the MachUUT object.  Clears the previous graph and displays the new one.
	 * @param uut the source of the updated data.
	 * @param graphLayout the graph layout to use
	 */
	public void 
	setUUT(MachUUT uut, String graphLayout);
	
	/**
	 * Write out the graphic to an open JFrame & JPanel
	 * @return JComponent which can be imbedded in a JPanel
	 */
	public JComponent 
	getJComponent();

	/**
	 * Add a single node to the existing graph.
	 * @param component the ME module and port number
	 * @param topologies the list of associated topologies (eases graph layout and placement of the new node)
	 */
	public void 
	addNode(MachComponent component, Collection<MachTopology> topologies);

	/**
	 * Remove a single node from the graphic.
	 * @param component the component to remove.  All associated edges will be removed automatically.
	 */
	public void 
	removeNode(MachComponent component);
	
	/**
	 * Add a single edge to the graphic from the MachTopology object.
	 * @param topology the topology to add.
	 * @param hasError if True, format the edge with the error marker.
	 */
	public void 
	addEdge(MachTopology topology, boolean hasError);
	
	/**
	 * Remove a single edge from the graphic.
	 * @param topology the edge to remove.
	 */
	public void 
	removeEdge(MachTopology topology);
	
	/**
	 * @return all MachComponent nodes currently in the graph
	 */
	public List<MachComponent>
	getAllNodes();
	
	/**
	 * @return all MachTopology edges currently in the graph
	 */
	public List<MachTopology> 
	getAllEdges();
	
	/**
	 * @param component ME whose port and number you are searching
	 * @param port specific port and number
	 * @return all ME/port combinations that have been already wired.
	 */
	public List<MachComponentAndPort> 
	getConnectedPorts(MachComponent component, MachPort port);	
		
	/**
	 * @param port input or output defines if the result should be input or output components
	 * @return all ME/port combinations that could be valid connections.
	 */
	public List<MachComponentAndPort> 
	getAllCompatiblePorts(MachComponent component, MachPort port);
	
	/**
	 * Exports the graph to the File system as a local image file.
	 * @param outputFile Full path specification to a file that does not yet exist.
	 * @param format the image format name.
	 * @return true if the export succeeded, false otherwise.
	 * @throws IOException 
	 */
	public boolean exportToImageFile(File outputFile, String format) throws IOException;

	/**
	 * @return list of formats that the exportToImageFile method can save to.
	 */
	public List<String> getAvailableFileTypes();
	
	/**
	 * Save the graph's current layout and object references to a local disk.
	 * @param destination target file
	 * @throws IOException failure code
	 */
	public void saveGraphToFile(File destination) throws IOException;

	/**
	 * Clear any existing graphs and load specified graph object file from local disk.
	 * @param graphFile Graph object file
	 * @throws IOException failure code
	 */
	public void loadGraphFile(File graphFile) throws IOException;

	/**
	 * Get UUT pick list GUI.
	 * @return picklist.
	 */
	public JComponent getPickList();

	/**
	 * Add listener to one specific node.
	 * @param component
	 * @param listener
	 */
	public void addListenerToNode(MachComponent component, EventListener listener);
	
	/**
	 * Add listener to one specific Edge.
	 * @param topology
	 * @param listener
	 */
	public void addListenerToEdge(MachTopology topology, EventListener listener);
	
	/**
	 * Exports the Graph to the MachUUT format.
	 * @return the graph as a MachUUT
	 */
	public MachUUT exportUUT();

	/**
	 * @return a list of layout option values 
	 */
	public List<String> getLayoutOptions();

	/**
	 * Set the Layout implementation that should be used.
	 * @param method the string value returned from getLayoutOptions
	 */
	public void setLayout(String method);

	
	/**
	 * Remove a single component with the option for force selection.
	 * @param component
	 * @param force value.  If True, remove regardless of any dependency validation.
	 */
	public void removeNode(MachComponent component, boolean force);
	
	/**
	 * Remove a single edge with the option for force selection.
	 * @param edge
	 * @param force value.  If True, remove regardless of any dependency validation.
	 */
	public void removeEdge(MachTopology edge, boolean force);

	/**
	 * Takes no argument, so the state it records is decided by the implementation.
	 */
	public void setGraphState();

	/**
	 * Reads back the flag recorded by setGraphState.
	 */
	public boolean getGraphState();

	/**
	 * Takes a single listener, so a later call may replace an earlier one rather than add to it.
	 */
	public void setGraphListener(GraphListener listener);

	/**
	 * Supplies the dialog callbacks used when a component is created or edited in the graph.
	 */
	public void setDragListener(MachDragListener dragListener);

	/**
	 * Scale factor for the rendered graph; for example 1.0 is natural size and 0.5 is half.
	 */
	public void setScale(double d);

	/**
	 * Marks the graph as busy, for example while a long load or layout runs.
	 */
	public void setBusy(boolean busy);

	/**
	 * Text form of the current graph, as opposed to the file written by saveGraphToFile.
	 */
	public String getGraphAsString();
	

	/**
	 * Single-method callback, so a lambda can serve as the listener.
	 */
	public interface GraphListener {
		
		/**
		 * Fired after the graph content changes, such as a node or edge being added or removed.
		 */
		public void graphModified();
	} 
}
