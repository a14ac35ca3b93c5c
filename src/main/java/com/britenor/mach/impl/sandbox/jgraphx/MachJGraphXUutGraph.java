/*
 * Shows a unit under test as an editable JGraphX diagram and keeps it in step with the MachUUT
 * model behind it. The constructor registers stencil shapes, port placements and default sizes
 * from classpath resources, and builds palettes of component templates grouped by module space.
 * Nodes and edges enter in three ways: automatic placement from a UUT, drops and user-drawn
 * connections, or decoding a saved diagram and matching its cells back to the UUT by label. The
 * lookup maps between components, topologies, port cells and their cells must be updated together
 * with the UUT's component and topology lists on each add and remove. Saving and loading go
 * through a zip holding the encoded diagram and the JAXB form of the UUT, each checked against an
 * XSD. Mutations end in graphUpdated, which raises the modified flag and notifies the graph
 * listener.
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachComponentAndPort;
import com.britenor.mach.api.sandbox.MachDragListener;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.api.sandbox.MachUutGraph;
import com.britenor.mach.util.MachLib;
import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.io.mxCodec;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxEdgeLabelLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxOrganicLayout;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.layout.mxPartitionLayout;
import com.mxgraph.layout.mxStackLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.shape.mxStencilShape;
import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.mxGraphOutline;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.util.mxXmlUtils;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.xml.bind.JAXB;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An implementation of the UUT Graph that uses jgraphx
 *
 */
public class MachJGraphXUutGraph implements MachUutGraph{
	
	/**
	 * Classpath folder holding shapes.lst, icons.lst and the shape/ and icon/ subfolders that the
	 * constructor reads.
	 */
	private final static String BASE_PATH = "com/britenor/mach/sandbox/graphics";

	/**
	 * Named layouts; the keys are what getLayoutOptions returns and what setLayout accepts.
	 */
	private Map<String, mxGraphLayout> layouts;

	/**
	 * Swing component that owns the mxGraph; the methods here reach the graph through it.
	 */
	private MachJGraphComponent graphComponent;
	/**
	 * Component to its vertex cell, kept in step with cellToNode; only components that got a cell
	 * appear in getAllNodes.
	 */
	private Map<MachComponent, mxCell> nodes;
	//Cached mapping of cells back to components
	private Map<mxCell, MachComponent> cellToNode;
	/**
	 * Topology to its edge cell; getAllEdges reads these keys, so a topology whose port cells were
	 * not found never shows up there.
	 */
	private Map<MachTopology, mxCell> edges;
	//Cached mapping of cells back to topologies
	private Map<mxCell, MachTopology> cellToEdge;
	/**
	 * Port cells of each component; only ports with a placement in the shape file get a cell, so
	 * this list can be shorter than getAllPorts.
	 */
	private Map<MachComponent, List<mxCell>> ports;
	/**
	 * Port cell back to its owning component and port; addEdge and getPort resolve cells through
	 * it.
	 */
	private Map<mxCell, MachComponentAndPort> cellsToPorts;
	/**
	 * Format names passed to ImageIO.write by exportToImageFile.
	 */
	private List<String> availableFileTypes;
	/**
	 * UUT being edited; the constructor gives it empty lists, and drops, user-drawn edges and
	 * removals write into its component and topology collections.
	 */
	private MachUUT setUUT;
	
	/**
	 * One palette per module space; each becomes a tab in getPickList.
	 */
	private Map<String, MachJGraphPalette> palettes;
	
	//Port size in graph units
	final int PORT_DIAMETER = 20;
	final int PORT_RADIUS = PORT_DIAMETER / 2;
	
	//Cached copies of location scores for components
	private Map<MachComponent, Integer> cachedLocations;
	//Height keeper for drawing onto the graph
	//Map of scores to y coordinates
	private Map<Integer, Integer> scoreMap;
	//Map of scores to the number of times the score appears in the graph
	private Map<Integer, Integer> scoreCount;
	//Map of port locations used for vertices using images
	private Map<String, List<PortPlacement>> portPlacements;
	
	/**
	 * Modified flag: graphUpdated sets it, setGraphState clears it and getGraphState reads it.
	 */
	private boolean state;
	private MachDragListener dragListener = null;
	/**
	 * Notified by graphUpdated after each change.
	 */
	private MachUutGraph.GraphListener listener = null;

	//Map of known default dimensions of known modules
	Map<String, Dimension> baseDimensions;

	/**
	 * Port type to colour, matched by exact case; used as the stroke of edges leaving a port of
	 * that type and as the fill of port cells.
	 */
	Map<String, String> edgeColors;
	
	private Mach mach;
	
	/**
	 * Builds the graph, loads shapes and palettes and wires the mouse handling; paletteComponents
	 * is sorted in place by name.
	 */
	public MachJGraphXUutGraph(List<MachComponent> paletteComponents, MachDragListener dragListener, Mach mach) {
		//define graph
		mxGraph graph = new MachJGraphGraph(); 
		graphComponent = new MachJGraphComponent(graph, this);
		//Speed up vertical scrolling
		graphComponent.getVerticalScrollBar().setUnitIncrement(16);
		
		//Initialize the lookup maps
		layouts = new HashMap<>();
		nodes = new HashMap<>();
		ports = new HashMap<>();
		edges = new HashMap<>();
		cellToNode = new HashMap<>();
		cellToEdge = new HashMap<>();
		cachedLocations = new HashMap<>();
		scoreMap = new HashMap<>();
		scoreCount = new HashMap<>();
		cellsToPorts = new HashMap<>();
		portPlacements = new HashMap<>();
		baseDimensions = new HashMap<>();

		this.dragListener = dragListener;
		
		// Runs before any listener is set, so here it only raises the modified flag.
		graphUpdated();

		this.mach = mach;
		
		// Constructed for its effect on the graph and not kept; getStyle refers to the shape name
		// DefaultLiquidShape for Liquid ports.
		new DefaultLiquidShape(graph);
		
		edgeColors = new HashMap<>();
		edgeColors.put("Coolant", "#00FF00");
		edgeColors.put("LiquidFuel", "#FFFF00");
		edgeColors.put("Oil", "#654321");
		edgeColors.put("Liquid", "#FFA500");
		edgeColors.put("Air", "#0000FF");
		edgeColors.put("Exhaust", "#FF0000");
		edgeColors.put("Gas", "#551A8B");
		edgeColors.put("JoinerMixer", "#551A8B");
		edgeColors.put("Refrigerant", "#bdbdf9");
		
		// Clears everything and creates the empty UUT, so setUUT is non-null from here on and
		// drops can add to it.
		setUUT(null, null);
		
		// Edges route with right-angle elbows unless a cell's own style overrides it.
		graph.getStylesheet().getDefaultEdgeStyle().put(mxConstants.STYLE_EDGE, "elbowEdgeStyle");
		
		layouts.put("verticalHierarchical", new mxHierarchicalLayout(graph));
		layouts.put("horizontalHierarchical", new mxHierarchicalLayout(graph, SwingConstants.WEST));
		layouts.put("verticalTree", new mxCompactTreeLayout(graph, false));
		layouts.put("horizontalTree", new mxCompactTreeLayout(graph, true));
		layouts.put("parallelEdges", new mxParallelEdgeLayout(graph));
		layouts.put("placeEdgeLabels", new mxEdgeLabelLayout(graph));
		layouts.put("organicLayout", new mxOrganicLayout(graph));
		
		// Partition and stack layouts size themselves to the visible layout area of the component
		// instead of the graph bounds.
		layouts.put("verticalPartition", new mxPartitionLayout(graph, false) 
		{
			/**
			 * Uses the layout area of the graph control as the container size.
			 */
			public mxRectangle getContainerSize()
			{
				return graphComponent.getLayoutAreaSize();
			}
		});
		layouts.put("horizontalPartition", new mxPartitionLayout(graph, true) 
		{
			/**
			 * Uses the layout area of the graph control as the container size.
			 */
			public mxRectangle getContainerSize()
			{
				return graphComponent.getLayoutAreaSize();
			}
		});
		layouts.put("verticalStack", new mxStackLayout(graph, false) 
		{
			/**
			 * Uses the layout area of the graph control as the container size.
			 */
			public mxRectangle getContainerSize()
			{
				return graphComponent.getLayoutAreaSize();
			}
		});
		layouts.put("horizontalStack", new mxStackLayout(graph, true) 
		{
			/**
			 * Uses the layout area of the graph control as the container size.
			 */
			public mxRectangle getContainerSize()
			{
				return graphComponent.getLayoutAreaSize();
			}
		});
		layouts.put("circleLayout", new mxCircleLayout(graph));
		
		//Set up the available file types for export
		availableFileTypes = new ArrayList<>();
		availableFileTypes.add("JPEG");
		availableFileTypes.add("PNG");
		availableFileTypes.add("GIF");
		availableFileTypes.add("BMP");
		availableFileTypes.add("WBMP");
		
		mxGraphOutline outline = new mxGraphOutline(graphComponent);
		// Zooms on any wheel turn over the outline, or over the graph with Ctrl held; without Ctrl
		// the graph scrolls as usual. A negative rotation, the wheel moved away from the user,
		// zooms in.
		MouseWheelListener wheelTracker = new MouseWheelListener() {
			
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if(e.getSource() instanceof mxGraphOutline || e.isControlDown()) {
					if(e.getWheelRotation() < 0) {
						graphComponent.zoomIn();
					} else {
						graphComponent.zoomOut();
					}
				}
			}
		};

		outline.addMouseWheelListener(wheelTracker);
		graphComponent.addMouseWheelListener(wheelTracker);
		new MachExtendedKeyboardHandler(graphComponent, this);
		//Set up listeners for drag and drop
		graphComponent.setTransferHandler(new MachExtendedGraphTransferHandler((mxGraphTransferHandler)graphComponent.getTransferHandler(), this));
		
		//Load the stylesheet
		mxStylesheet stylesheet = graph.getStylesheet();
		
		palettes = new HashMap<>();
		
		//Load each shape
		try {
			// One try covers every shape and palette, so the first failure, such as a missing
			// resource or an unparsable port coordinate, stops all later loading and keeps only
			// what was registered so far.
			Map<String, String> icons = new HashMap<>();
			
			ClassLoader cl = this.getClass().getClassLoader();
			// shapes.lst lists one shape file name per line; the loop ends at the end of the
			// stream.
			BufferedReader br = new BufferedReader(new InputStreamReader(cl.getResourceAsStream(BASE_PATH + "/shapes.lst")));
			String fileName = br.readLine();
			
			while(fileName != null) {
				// Loads the raw shape XML
				String nodeXml = mxUtils.readInputStream(cl.getResourceAsStream(BASE_PATH + "/shape/" + fileName));
				
				//Parse the XML string into a document structure
				Document document = mxXmlUtils.parseXml(nodeXml);

				NodeList moduleList = document.getElementsByTagName("mach:module");
				// Only the first mach:module element is read; its space, name and rev attributes
				// form the key, so space A, name B and rev 1 give A.B.1, which must match the key
				// addNode builds from a component's module.
				Node moduleNode = moduleList.item(0);

				NamedNodeMap moduleNodeMap = moduleNode.getAttributes();
				Node spaceNode = moduleNodeMap.getNamedItem("space");
				String space = spaceNode.getTextContent();
				Node nameNode = moduleNodeMap.getNamedItem("name");
				String name = nameNode.getTextContent();
				Node revNode = moduleNodeMap.getNamedItem("rev");
				String rev = revNode.getTextContent();
				
				String shapeName = space + "." + name + "." + rev;

				// Each mach:port element gives a port name and x and y as fractions of the shape
				// size, used later to place port cells relative to the vertex.
				NodeList svgList = document.getElementsByTagName("mach:port");

				for(int i = 0; i < svgList.getLength(); i++) {
					Node n = svgList.item(i);
					String portName = ((Element) n).getAttribute("name");
					String portX = ((Element) n).getAttribute("x");
					String portY = ((Element) n).getAttribute("y");
					if(!portPlacements.containsKey(shapeName)) {
						portPlacements.put(shapeName, new ArrayList<>());
					}
					portPlacements.get(shapeName).add(new PortPlacement(portName, portX, portY));
				}

				NodeList baseDimensionsList = document.getElementsByTagName("mach:shape");
				for(int i = 0; i < baseDimensionsList.getLength(); i++) {
					Node n = baseDimensionsList.item(i);
					String x = ((Element) n).getAttribute("x_size");
					String y = ((Element) n).getAttribute("y_size");
					try {
						// Size attributes are in shape units scaled by 25 to graph units, so
						// x_size 4 and y_size 2.5 give 100 by 62; an unparsable value leaves no
						// entry and addNode falls back to 300 by 140.
						baseDimensions.put(shapeName, new Dimension((int)(Double.parseDouble(x) * 25.0), (int)(Double.parseDouble(y) * 25.0)));
					} catch (Exception e1) {
					}
				}
				
				// Adds the shape as a new shape in the shape registry
				mxStencilShape shape = new mxStencilShape(document);
				// Registers the stencil globally under the shape key so styles can name it.
				mxGraphics2DCanvas.putShape(shapeName, shape);
				
				Map<String, Object> imageStyle = new HashMap<>();
				
				// This style, named by the bare key, uses the module element's text as its shape
				// name; templates and nodes use the second style below instead.
				imageStyle.put(mxConstants.STYLE_SHAPE, moduleNode.getTextContent());
				
				stylesheet.putCellStyle(shapeName, imageStyle);
				
				
				Map<String, Object> style = new HashMap<>();
				style.put(mxConstants.STYLE_SHAPE, shapeName);
				style.put(mxConstants.STYLE_EDITABLE, false);
				// Cells using the key plus style draw the stencil and cannot be label-edited in
				// place.
				stylesheet.putCellStyle(shapeName+"style", style);

				NodeList iconList = document.getElementsByTagName("icon");
				Node iconNode = iconList.item(0);
				
				// Only the first icon element is read; a shape file without one throws here and
				// ends all loading.
				icons.put(shapeName, iconNode.getTextContent());
				
				fileName = br.readLine();
			}
			br.close();

			// Sorts the caller's list in place so templates appear by name within each palette.
			Collections.sort(paletteComponents, new Comparator<MachComponent>() {
				@Override
				public int compare(MachComponent c1, MachComponent c2) {
					return c1.getName().compareTo(c2.getName());
				}
			});
			
			for(MachComponent component : paletteComponents) {
				MachModule module = component.getModule();
				String iconName = module.getSpace() + "." + module.getName() + "." + module.getRevision();
				// The palette for a space is created before the icon check, so a space whose
				// components all lack icons still gets an empty tab.
				if(!palettes.containsKey(module.getSpace())) {
					palettes.put(module.getSpace(), new MachJGraphPalette(mach));
				}
				MachJGraphPalette palette = palettes.get(module.getSpace());
				String icon = icons.get(iconName);
				
				if(icon == null) {
					System.out.println(iconName + " is missing an image");
					continue;
				}
				// icons.lst is reopened for every component; the first listed path ending in the
				// shape's icon text is used and the rest are skipped.
				br = new BufferedReader(new InputStreamReader(cl.getResourceAsStream(BASE_PATH + "/icons.lst")));
				//Find the icon image for this module
				String imageName = br.readLine();
				
				while(imageName != null) {
					if(imageName.endsWith(icon)) {
						ImageIcon imageIcon = new ImageIcon(ImageIO.read(cl.getResourceAsStream(BASE_PATH + "/icon/" + imageName)));
						// Removes every literal @x from the virtual name before it goes into the
						// template label.
						component.setVirtualName(component.getVirtualName().replace("@x", ""));
						String cellText = getCellString(component.getName(), component.getModule().getName(), component.getDescription(), component.getVirtualName());
						// Templates carry the key plus style, so a dropped copy draws the
						// registered stencil.
						palette.addTemplate(component.getName(), imageIcon, iconName + "style", 80, 80, cellText, component, dragListener);
						break;
					}
					imageName = br.readLine();
				}
				br.close();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		//Opens the component editor on a right click or a double click
		graphComponent.getGraphControl().addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// AWT reports the right button as meta down, so this fires on a right press or on
				// the second press of a double click.
				if (e.isMetaDown() || e.getClickCount() == 2)
				{
					mxCell cell = (mxCell) graphComponent.getCellAt(e.getX(), e.getY());

					if (cell != null)
					{
						System.out.println(cell.getValue());
						MachComponent component = cellToNode.get(cell);
						
						// Cells without a component, such as ports, label children and edges, are
						// ignored.
						if(MachJGraphXUutGraph.this.dragListener != null && component != null) {
							// Starts non-null so the editor opens at least once; the loop repeats
							// until the edited component passes validate or the user cancels.
							String validationResults = "";
							
							while(validationResults != null) {
								System.out.println(validationResults);
								MachJGraphXUutGraph.this.dragListener.display(component, setUUT, mach);
								if(MachJGraphXUutGraph.this.dragListener.wasCancelled()) {
									System.out.println("Returning");
									// Cancelling leaves the component, its cell and its label
									// unchanged.
									return;
								}
								validationResults = validate(MachJGraphXUutGraph.this.dragListener.getModifiedComponent());
								if(validationResults == null) {
									MachComponent modifiedComponent = MachJGraphXUutGraph.this.dragListener.getModifiedComponent();
									// Topologies still point to the old component object, so they
									// are moved to the replacement before it takes its place. The
									// cell, port and UUT mappings are moved to it as well.
									for(MachTopology topology : getAllEdges()) {
										if(topology.getFromComponent().equals(component)) {
											topology.setFromComponent(modifiedComponent);
										}
										if(topology.getToComponent().equals(component)) {
											topology.setToComponent(modifiedComponent);
										}
									}
									// An editor that changes the component in place leaves
									// the mappings as they are.
									if(modifiedComponent != component) {
										nodes.remove(component);
										nodes.put(modifiedComponent, cell);
										cellToNode.put(cell, modifiedComponent);
										List<mxCell> cellPorts = ports.remove(component);
										ports.put(modifiedComponent, cellPorts);
										// Each port pair is rebuilt around the new component while
										// its port is kept.
										for(mxCell portCell : cellPorts) {
											cellsToPorts.put(portCell, new MachComponentAndPort(modifiedComponent, cellsToPorts.get(portCell).port));
										}
										setUUT.getComponents().remove(component);
										setUUT.getComponents().add(modifiedComponent);
									}
									component = modifiedComponent;
									graphUpdated();
								} else {
									MachJGraphXUutGraph.this.dragListener.failure(validationResults);
								}
							}
							System.out.println(validationResults);

							// Rebuilds the label from the final component so the cell shows the
							// edit and joinGraphAndUut can still match it after a save.
							String cellString = getCellString(component.getName(), component.getModule().getName(), component.getDescription(), component.getVirtualName());
							
							cell.setValue(cellString);
							graphComponent.getGraph().refresh();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the whole graph with uut. With a null layout, vertices are placed by upstream depth
	 * and edges drawn between matching port cells; otherwise layout is a diagram encoded as by
	 * getGraphAsString, checked against the graph schema, decoded, and its cells matched back to
	 * uut by label. A null uut gives an empty UUT.
	 */
	@Override
	public void setUUT(MachUUT uut, String layout) {
		//Clear graph
		clearGraph();
		//Clear old state
		nodes.clear();
		ports.clear();
		edges.clear();
		cellToNode.clear();
		cellToEdge.clear();
		// Scores and column positions from an earlier UUT must not leak into the new placement.
		cachedLocations.clear();
		scoreMap.clear();
		scoreCount.clear();
		cellsToPorts.clear();
		if(uut == null) {
			// Start with an empty UUT
			setUUT = new MachUUT();
			setUUT.setComponents(new ArrayList<>());
			setUUT.setTopologies(new ArrayList<>());
			setUUT.setAggregates(new ArrayList<>());
			setUUT.setExpressions(new ArrayList<>());
		} else {
			setUUT = null;
			List<MachComponent> sortedList = new ArrayList<>(uut.getComponents());
			// Sorting by virtual name fixes the order in which nodes of equal score are stacked in
			// their column.
			Collections.sort(sortedList, new Comparator<MachComponent>() {
				@Override
				public int compare(MachComponent c1, MachComponent c2) {
					return c1.getVirtualName().compareTo(c2.getVirtualName());
				}
			});
			if(layout == null) {
				for(MachComponent component : sortedList) {
					// Every component is placed before any edge, so both port cells exist when
					// addEdge looks them up.
					addNode(component, uut.getTopologies());
				}
	
				for(MachTopology topology : uut.getTopologies()) {
					addEdge(topology, true);
				}
			} else {
				Document document = mxXmlUtils.parseXml(layout);
				try {
					if(!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_graph.xsd"))) {
						System.out.println("Error verifying diagram information from repository");
						return;
					}
				} catch(Exception ex) {
					System.out.println("Error verifying diagram information from repository");
					ex.printStackTrace();
					return;
				}
				mxCodec codec = new mxCodec(document);
				codec.decode(document.getDocumentElement(), graphComponent.getGraph().getModel());
				joinGraphAndUut(uut, graphComponent);
			}
			// The passed UUT already lists its components and topologies, so the public addNode
			// and addEdge, which never write to setUUT, leave it complete.
			setUUT = uut;
		}
		graphUpdated();
	}

	@Override
	public JComponent getJComponent() {
		return graphComponent;
	}
	
	/**
	 * Scores a node by its longest chain of upstream components, following only In* ports, and
	 * memoises the result in cachedLocations. A node with no incoming topology scores 0. A node is
	 * cached with a provisional score of 0 before recursing, so a cycle among the topologies stops
	 * at the first repeated node.
	 */
	private int scoreGraphLocations(MachComponent node, Collection<MachTopology> topologies) {
		if(cachedLocations.containsKey(node)) {
			return cachedLocations.get(node);
		}
		cachedLocations.put(node, 0);
		
		int max = 0;
		
		for(MachPort port : getAllPorts(node)) {
			// Any direction starting with In counts, so In and InR ports both pull in upstream
			// components.
			if(port.getDirection().startsWith("In")) {
				for(MachTopology topology : topologies) {
					if(node.equals(topology.getToComponent()) && port.equals(topology.getToPort())) {
						// Example: with A feeding B and B feeding C, A scores 0, B 1 and C 2; if A
						// also fed C directly, C still scores 2, the longer path.
						max = Math.max(max, scoreGraphLocations(topology.getFromComponent(), topologies) + 1);
					}
				}
			}
		}

		cachedLocations.put(node, max);
		return max;
	}
	
	/**
	 * Returns the list of ports for a node including inherited ports
	 */
	public List<MachPort> getAllPorts(MachComponent node) {
		List<MachPort> allPorts = new ArrayList<>();
		MachModule module = node.getModule();
		
		// Ports of the component's own module first, then each parent's up to the root; duplicates
		// are kept.
		while(module != null) {
			allPorts.addAll(module.getPorts());
			module = module.getParent();
		}
		
		return allPorts;
	}
	
	@Override
	public void setDragListener(MachDragListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * Returns an error message, or null when no other component object in nodes shares this
	 * virtual name; comparing by identity lets a component already in the graph pass against
	 * itself.
	 */
	private String validate(MachComponent component) {
		for(MachComponent c: nodes.keySet()) {
			if(c.getVirtualName().equals(component.getVirtualName()) && c != component) { 
				//Virtual names have to be unique within the graph
				return "Another component with the same virtual name already exists";
			}
		}
		return null;
	}

	/**
	 * Adds a component dropped at screen position cellX, cellY; cell is the dropped template and
	 * supplies only its style and the value printed in the log. Unlike the public addNode, this
	 * also adds the component to setUUT.
	 */
	protected void addNode(mxCell cell, MachComponent component, double cellX, double cellY) {
		if(dragListener != null) {
			// A name clash opens the editor until the corrected component validates; cancelling
			// returns before any cell is created.
			String validationResults = validate(component);

			while(validationResults != null) {
				System.out.println(validationResults);
				dragListener.display(component, setUUT, mach);
				if(dragListener.wasCancelled()) {
					System.out.println("Returning");
					return;
				}
				validationResults = validate(dragListener.getModifiedComponent());
				if(validationResults == null) {
					//Use the corrected component
					component = dragListener.getModifiedComponent();
				} else {
					dragListener.failure(validationResults);
				}
			}
			System.out.println(validationResults);
		}
		mxGraph graph = graphComponent.getGraph();
		// Adds cells to the model in a single step
		graph.getModel().beginUpdate();
		// Created before the port loop so ports can be appended as they are inserted.
		ports.put(component, new ArrayList<mxCell>());
		
		Point origin = graphComponent.getLocationOnScreen();
		
		String cellString = getCellString(component.getName(), component.getModule().getName(), component.getDescription(), component.getVirtualName());
		String moduleName = component.getModule().getSpace() + "." + component.getModule().getName() + "." + component.getModule().getRevision();
		int width = baseDimensions.get(moduleName) != null ? baseDimensions.get(moduleName).width : 300;
		int height = baseDimensions.get(moduleName) != null ? baseDimensions.get(moduleName).height : 140;

		//Center the vertex on the drop location
		double scale = graph.getView().getScale();
		// Converts the screen point to graph units, then shifts by half the size to centre the
		// vertex; mouse x 500 with the component at screen x 100, scale 2 and width 300 gives 400
		// / 2 - 150 = 50.
		double xLoc = Math.abs((cellX- origin.getX()) / scale) - (width / 2);
		double yLoc = Math.abs((cellY - origin.getY()) / scale) - (height / 2);

		System.out.println("Adding " + cell.getValue() + " to graph at " + xLoc + ", " + yLoc + " with mouse at " + cellX + ", " + cellY);
		
		// From here cell is the inserted vertex, not the template.
		cell = (mxCell) graph.insertVertex(graph.getDefaultParent(), null, cellString, xLoc, yLoc, width, height, cell.getStyle());
		
		// Only port cells take connections, not the body.
		cell.setConnectable(false);
		
		//Insert an empty label for the component
		graph.insertVertex(cell, null, null, 0, 0, width, -1);
		//Insert ports on the vertex
		List<MachPort> allPorts = getAllPorts(component);
		
		for(MachPort p : allPorts) {
			Double x = null;
			Double y = null;
			double[] portDimensions = scalePortSize(p.getPortType(), PORT_DIAMETER);
			// A port without a placement for this module gets no cell and so cannot be connected;
			// if a name appears twice, the last placement wins.
			if(portPlacements.containsKey(moduleName)) {
				for(PortPlacement placement : portPlacements.get(moduleName)) {
					if(placement.portName.equals(p.getName())) {
						// Placement is a fraction of the vertex size; subtracting half the port
						// size over the vertex size centres the port on that point, so 0.5 for a
						// 20-wide port on a 300-wide vertex gives 0.5 - 20 / 2 / 300, about 0.467.
						x = placement.x - (portDimensions[0] / 2 / width);
						y = placement.y - (portDimensions[1] / 2 / height);
					}
				}
			}
			if(x != null && y != null) {
				String portString = p.getName();
				//Label port with enough newlines that it could appear over the port
				for(int i = (int) ((portDimensions[1] + PORT_DIAMETER) / PORT_DIAMETER); i > 0; i--) {
					portString += System.lineSeparator();
				}
				portString += " ";
				mxCell port = (mxCell) graph.insertVertex(cell, null, portString, x, y, portDimensions[0], portDimensions[1], getStyle(p.getPortType()));
				// Relative geometry makes x and y fractions of the parent vertex, so ports follow
				// it when it moves or resizes.
				port.getGeometry().setRelative(true);
				ports.get(component).add(port);
				cellsToPorts.put(port, new MachComponentAndPort(component, p));
			}
		}
		
		//Update objects to keep track of the component / edge
		cellToNode.put(cell, component);
		nodes.put(component, cell);
		setUUT.getComponents().add(component);
		//All done editing
		graph.getModel().endUpdate();
		graphUpdated();
	}
	
	@Override
	public void addNode(MachComponent node, Collection<MachTopology> topologies) {
		mxGraph graph = graphComponent.getGraph();
		// Adds cells to the model in a single step
		graph.getModel().beginUpdate();
		Object parent = graph.getDefaultParent();
		String s = getCellString(node.getName(), node.getModule().getName(), node.getDescription(), node.getVirtualName());

		List<MachPort> allPorts = getAllPorts(node);
		int score = scoreGraphLocations(node, topologies);
		// The first node of a score starts at y 23 with count 0; each later node of that score
		// raises the count.
		if(!scoreMap.containsKey(score)) {
			scoreMap.put(score, 23);
			scoreCount.put(score, 0);
		} else {
			scoreCount.put(score, scoreCount.get(score) + 1);
		}
		String style = node.getModule().getSpace() + "." + node.getModule().getName() + "." + node.getModule().getRevision() + "style";
		String moduleName = node.getModule().getSpace() + "." + node.getModule().getName() + "." + node.getModule().getRevision();
		int width = baseDimensions.get(moduleName) != null ? baseDimensions.get(moduleName).width : 300;
		int height = baseDimensions.get(moduleName) != null ? baseDimensions.get(moduleName).height : 140;

		// x is 20 * (1 + count) + 600 * score, so the first score-1 node sits at 620, 23 and the
		// second at 640, 333, since y advances 310 per node.
		Object vertex = graph.insertVertex(parent, null, s, 20 * (1 + scoreCount.get(score)) + 600 * score, scoreMap.get(score), width, height, style);
		scoreMap.put(score, scoreMap.get(score) + 310);
		mxCell mxcell = (mxCell) vertex;
		mxcell.setConnectable(false);
		// The valueless child inserted next never enters this list, and joinGraphAndUut skips it
		// because it treats only children with a value as ports.
		ports.put(node, new ArrayList<mxCell>());
		//Insert an empty label child on the vertex
		graph.insertVertex(vertex, null, null, 0, 0, width, -1);
		

		for(MachPort p : allPorts) {
			Double x = null;
			Double y = null;
			double[] portDimensions = scalePortSize(p.getPortType(), PORT_DIAMETER);
			if(portPlacements.containsKey(moduleName)) {
				for(PortPlacement placement : portPlacements.get(moduleName)) {
					if(placement.portName.equals(p.getName())) {
						x = placement.x - (portDimensions[0] / 2 / width);
						y = placement.y - (portDimensions[1] / 2 / height);
					}
				}
			}
			if(x != null && y != null) {
				String portString = p.getName();
				//Label port with enough newlines that it could appear over the port
				for(int i = (int) ((portDimensions[1] + PORT_DIAMETER) / PORT_DIAMETER); i > 0; i--) {
					portString += System.lineSeparator();
				}
				portString += " ";
				mxCell port = (mxCell) graph.insertVertex(vertex, null, portString, x, y, portDimensions[0], portDimensions[1], getStyle(p.getPortType()));
				port.getGeometry().setRelative(true);
				ports.get(node).add(port);
				cellsToPorts.put(port, new MachComponentAndPort(node, p));
			}
		}
		
		cellToNode.put(mxcell, node);
		nodes.put(node, mxcell);
		//All done editing
		graph.getModel().endUpdate();
		graphUpdated();
	}
	
	@Override
	public void removeNode(MachComponent node) {
		removeNode(node, true);
		graphUpdated();
	}

	@Override
	public void removeNode(MachComponent node, boolean removeFromGraph) {
		//Remove node itself
		mxCell cell = nodes.get(node);
		// Topologies are collected first, since removeEdge takes them out of the very collection
		// that would otherwise be looped over.
		List<MachTopology> removeList = new ArrayList<>();
		if(setUUT != null) {
			for(MachTopology topology : setUUT.getTopologies()) { 
				if(node.equals(topology.getFromComponent()) || node.equals(topology.getToComponent())) {
					removeList.add(topology);
				}
			}
		}
		for(MachTopology topology : removeList) { 
			removeEdge(topology);
		}
		System.out.println("removing " + node.getName());
		//Remove from the UUT object
		if(setUUT != null) {
			Collection<MachComponent> components = setUUT.getComponents();
			System.out.println(components.size());
			components.remove(node);
			// Collection.remove drops one occurrence, so this loop removes any duplicates as well.
			while(components.contains(node)) {
				components.remove(node);
			}
			System.out.println(components.size());
		}

		// With removeFromGraph false the cell stays on screen and only the mappings are dropped.
		if(removeFromGraph && cell != null) {
			removeChildrenFromCell(cell);
			cell.removeFromParent();
		}
		
		//Remove from cached copies
		nodes.remove(node);
		if(cell != null) {
			cellToNode.remove(cell);
		}
		graphUpdated();
	}

	@Override
	public void addEdge(MachTopology topology, boolean usePorts) {
		addEdge(topology, usePorts, null);
		graphUpdated();
	}
	
	/**
	 * Connects a topology's two port cells. With edge null, a new edge is inserted only when both
	 * port cells are found: between the ports if usePorts is set, otherwise between the component
	 * vertices with a from-to label. With an edge given, that existing cell is adopted and
	 * restyled. A topology whose port cells are not found is left unmapped.
	 */
	public void addEdge(MachTopology topology, boolean usePorts, mxCell edge) {
		mxGraph graph = graphComponent.getGraph();
		Object parent = graph.getDefaultParent();
		graph.getModel().beginUpdate();
		Object fromPort = null;
		Object toPort = null;
		
		// Port cells are matched by port name, not by object equality.
		if(ports.containsKey(topology.getFromComponent())) {
			for(mxCell port : ports.get(topology.getFromComponent())) {
				MachComponentAndPort machPort = cellsToPorts.get(port);
				if(machPort != null) {
					if(topology.getFromPort().getName().equals(machPort.port.getName())) {
						fromPort = port;
						break;
					}
				}
			}
			for(mxCell port : ports.get(topology.getToComponent())) {
				MachComponentAndPort machPort = cellsToPorts.get(port);
				if(machPort != null) {
					if(topology.getToPort().getName().equals(machPort.port.getName())) {
						toPort = port;
						break;
					}
				}
			}
		}
		if(edge == null) {
			//Only add edges if there are valid source and target ports to be used
			if(fromPort != null && toPort != null) {
				if(usePorts) {
					// The stroke colour comes from the source port's type, looked up by exact
					// case.
					edge = (mxCell) graph.insertEdge(parent, null, null, fromPort, toPort, "strokeWidth=4;strokeColor="+edgeColors.get(topology.getFromPort().getPortType()));
					edges.put(topology, edge);
					cellToEdge.put(edge, topology);
				} else {
					edge = (mxCell) graph.insertEdge(parent, null, topology.getFromPort().getName() + " to " + topology.getToPort().getName(),
							nodes.get(topology.getFromComponent()), nodes.get(topology.getToComponent()), "strokeWidth=4;strokeColor="+edgeColors.get(topology.getFromPort().getPortType()));
					edges.put(topology, edge);
					cellToEdge.put(edge, topology);
				}
			}
		} else {
			System.out.println(topology.getDescription() + " added");
			edges.put(topology, edge);
			cellToEdge.put(edge, topology);
			
			// Clearing the edge's cached view state before validate makes the new style take
			// effect on an edge that is already drawn.
			graph.getView().clear(edge, false, false);
			edge.setStyle("strokeWidth=4;strokeColor="+edgeColors.get(topology.getFromPort().getPortType()));
			graph.getView().validate();
		}
		
		//All done editing
		graph.getModel().endUpdate();
		graphUpdated();
	}
	
	@Override
	public void removeEdge(MachTopology edge) {
		removeEdge(edge, true);
		graphUpdated();
	}

	@Override
	public void removeEdge(MachTopology edge, boolean removeFromGraph) {
		// Removes the topology from setUUT and, if asked, deletes its cell and detaches it from
		// both terminals; the mappings are dropped either way.
		mxCell cell = edges.get(edge);
		Collection<MachTopology> topologies = setUUT.getTopologies();
		System.out.println("removing " + edge.getFromComponent().getName() + "->" + edge.getToComponent().getName());
		System.out.println(topologies.size());
		
		topologies.remove(edge);
		System.out.println(topologies.size());
		if(removeFromGraph && cell != null) {
			removeChildrenFromCell(cell);
			cell.removeFromParent();
			// Terminals keep their own edge lists, so the edge is unlinked from target and source
			// as well as from its parent.
			cell.getTarget().removeEdge(cell, false);
			cell.getSource().removeEdge(cell, true);
			
			graphComponent.getGraph().refresh();
		}
		
		edges.remove(edge);
		if(cell != null) {
			cellToEdge.remove(cell);
		}
		graphUpdated();
	}

	private void removeChildrenFromCell(mxCell cell) {
		// Removes from the last index down so each removal leaves the remaining indices unchanged.
		for(int i = cell.getChildCount() - 1; i >= 0; i--) {
			cell.remove(i);
		}
	}
	
	@Override
	public List<MachComponent> getAllNodes() {
		// A copy, so callers can iterate it while nodes are added or removed.
		return new ArrayList<>(nodes.keySet());
	}

	@Override
	public List<MachTopology> getAllEdges() {
		return new ArrayList<>(edges.keySet());
	}

	@Override
	public List<MachComponentAndPort> getConnectedPorts(MachComponent component, MachPort port) {
		// For each topology on this exact component and port, the other end is added once per
		// hierarchy port equal to the topology's port, so a port found at two levels yields two
		// entries and one outside the hierarchy yields none.
		List<MachComponentAndPort> list = new ArrayList<>();
		// Matches the given port anywhere in the component's module hierarchy.
		for(MachTopology topology : edges.keySet()) {
			if(component.equals(topology.getFromComponent()) && port.equals(topology.getFromPort())) {
				MachModule module = component.getModule();
				while(module != null) {
					for(MachPort mp : module.getPorts()) {
						if(mp.equals(topology.getFromPort())) {
							list.add(new MachComponentAndPort(topology.getToComponent(), topology.getToPort()));
						}
					}
					module = module.getParent();
				}
			} else if(component.equals(topology.getToComponent()) && port.equals(topology.getToPort())) {
				MachModule module = component.getModule();
				while(module != null) {
					for(MachPort mp : module.getPorts()) {
						if(mp.equals(topology.getToPort())) {
							list.add(new MachComponentAndPort(topology.getFromComponent(), topology.getFromPort()));
						}
					}
					module = module.getParent();
				}
			}
		}
		return list;
	}

	@Override
	public List<MachComponentAndPort> getAllCompatiblePorts(MachComponent component, MachPort port) {
		// An Out port collects every In or InR port of every mapped component, this one included;
		// any other direction collects every port that is neither In nor InR, so an InR port is
		// offered Out ports.
		List<MachComponentAndPort> list = new ArrayList<>();
		boolean isOutPort = port.getDirection().equalsIgnoreCase("Out");
		for(MachComponent c: nodes.keySet()) {
			MachModule module = c.getModule();
			while(module != null) {
				for(MachPort mp : module.getPorts()) {
					boolean isInPort = mp.getDirection().equalsIgnoreCase("InR") || 
							mp.getDirection().equalsIgnoreCase("In");
					if(isInPort == isOutPort) {
						list.add(new MachComponentAndPort(c, mp));
					}
				}
				module = module.getParent();
			}
		}
		return list;
	}

	@Override
	public boolean exportToImageFile(File file, String fileType) throws IOException {
		// Renders the whole graph at scale 1 on white with antialiasing, drawing through the
		// component's canvas.
		BufferedImage image = mxCellRenderer.createBufferedImage(graphComponent.getGraph(), null, 1, Color.WHITE, true, null, graphComponent.getCanvas());
		if (image == null)
		{
			System.out.println("Invalid Image");
			return false;
		} else {
			// ImageIO.write returns false when no writer exists for fileType, and that result is
			// passed back to the caller.
			boolean b = ImageIO.write(image, fileType, file);
			System.out.println("Image write " + b + " " + file.getName() + " " + fileType);
			return b;
		}
	}

	@Override
	public List<String> getAvailableFileTypes() {
		return availableFileTypes;
	}

	@Override
	public void saveGraphToFile(File file) throws IOException {
		// Writes a zip with diagram.xml, the graph model encoded by mxCodec, followed by uut.xml,
		// the JAXB form of setUUT; the schema checks only print a message and the data is written
		// either way.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
		out.setLevel(Deflater.BEST_COMPRESSION);
		ZipEntry e = new ZipEntry("diagram.xml");
		out.putNextEntry(e);
		mxCodec codec = new mxCodec();
		String diagramString = mxXmlUtils.getXml(codec.encode(graphComponent.getGraph().getModel()));
		Document document = mxXmlUtils.parseXml(diagramString);
		try {
			//Verify the diagram information based on the schema stored in the resources folder
			if(!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_graph.xsd"))) {
				System.out.println("Error verifying diagram information from file " + file.getAbsolutePath());
			}
		} catch(Exception ex) {
			System.out.println("Error verifying diagram information from file " + file.getAbsolutePath());
			ex.printStackTrace();
		}
		// getBytes uses the platform default charset.
		byte[] data = diagramString.getBytes();
		out.write(data, 0, data.length);
		out.closeEntry();

		ZipEntry x = new ZipEntry("uut.xml");
		out.putNextEntry(x);
		// When setUUT is null, uut.xml is left as an empty entry.
		if(setUUT != null) {
			StringWriter uutString = new StringWriter();
			// Marshalled once to a string for the schema check, then again straight into the zip
			// entry.
			JAXB.marshal(setUUT, uutString);
			document = mxXmlUtils.parseXml(uutString.toString());
			try {
				//Verify the UUT information based on the schema stored in the resources folder
				if(!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_uut.xsd"))) {
					System.out.println("Error verifying diagram information from file " + file.getAbsolutePath());
				}
			} catch(Exception ex) {
				System.out.println("Error verifying diagram information from file " + file.getAbsolutePath());
				ex.printStackTrace();
			}
			JAXB.marshal(setUUT, out);
		}
		
		out.closeEntry();

		
		} finally {
			out.close();
		}
	}

	@Override
	public void loadGraphFile(File file) throws IOException {
		ZipFile zipFile = new ZipFile(file);
		try {
		
		// Only the graph and the mapping maps are cleared; setUUT is replaced only when uut.xml
		// passes its check.
		clearGraph();
		nodes.clear();
		ports.clear();
		edges.clear();
		cellToNode.clear();
		cellToEdge.clear();
		cellsToPorts.clear();
		
		Enumeration e = zipFile.entries();
		
		while(e.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) e.nextElement();
			System.out.println(ze.getName());
			// joinGraphAndUut can only match cells that are already decoded, so diagram.xml must
			// precede uut.xml in the archive, which is the order saveGraphToFile writes.
			if(ze.getName().equals("diagram.xml")) {
				Document document = mxXmlUtils.parseXml(mxUtils.readInputStream(zipFile.getInputStream(ze)));
				try {
					//Verify the diagram information based on the schema stored in the resources folder
					if(!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_graph.xsd"))) {
						System.out.println("Error verifying diagram information from file " + file.getAbsolutePath());
						// An entry that fails its schema check is skipped and the rest of the
						// archive still loads.
						continue;
					}
				} catch(Exception ex) {
					System.out.println("Error verifying diagram information from file " + file.getAbsolutePath());
					ex.printStackTrace();
					continue;
				}
				mxCodec codec = new mxCodec(document);
				codec.decode(document.getDocumentElement(), graphComponent.getGraph().getModel());
			}
			if(ze.getName().equals("uut.xml")) {
				Document document = MachLib.parseXML(new InputSource(zipFile.getInputStream(ze)), null, null);
				try {
					//Verify the UUT information based on the schema stored in the resources folder
					if(!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_uut.xsd"))) {
						System.out.println("Error verifying uut information from file " + file.getAbsolutePath()); 
						continue;
					}
				} catch(Exception ex) {
					System.out.println("Error verifying uut information from file " + file.getAbsolutePath());
					ex.printStackTrace();
					continue;
				}
				// The entry is opened again because the first stream was consumed by the parse for
				// validation.
				MachUUT uut = JAXB.unmarshal(new BufferedInputStream(zipFile.getInputStream(ze)), MachUUT.class);
				// Modules are matched by name, space and revision; a differing item or port count
				// counts as a mismatch.
				List<MachModule> dbModules = mach.getMach().getMediator().getSandboxObjectGenerator().getAllModules();
				boolean setNewModules = false;
				//Ask once whether any module differs from the database version
				moduleCheck:
				for(MachComponent mc : uut.getComponents()) {
					MachModule mm = mc.getModule();
					for(MachModule dbModule : dbModules) {
						if(mm.getName().equals(dbModule.getName()) && mm.getSpace().equals(dbModule.getSpace()) && 
								mm.getRevision().equals(dbModule.getRevision())) {
							if(mm.getItems() == null || mm.getItems().size() != dbModule.getItems().size() || 
									mm.getPorts() == null || mm.getPorts().size() != dbModule.getPorts().size()) {
								// One question covers the whole file: the labelled loop stops at
								// the first mismatch.
								setNewModules = JOptionPane.showConfirmDialog(null, "Some modules in your file do not match the latest version in the database. Would you like to update your file?", 
										"File database mismatch", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
								break moduleCheck;
							}
						}
					}
				}
				if(setNewModules) {
					// Only components whose module fails the same count test take the database
					// module; the others keep the file's copy.
					for(MachComponent mc : uut.getComponents()) {
						MachModule mm = mc.getModule();
						for(MachModule dbModule : dbModules) {
							if(mm.getName().equals(dbModule.getName()) && mm.getSpace().equals(dbModule.getSpace()) && 
									mm.getRevision().equals(dbModule.getRevision())) {
								if(mm.getItems() == null || mm.getItems().size() != dbModule.getItems().size() || 
										mm.getPorts() == null || mm.getPorts().size() != dbModule.getPorts().size()) {
									mc.setModule(dbModule);
									break;
								}
							}
						}
					}
				}
				joinGraphAndUut(uut, graphComponent);
				System.out.println(uut.getRevisionDescription());
				setUUT = uut;
			}
		}
		} finally {
			zipFile.close();
		}
		graphUpdated();
	}
	
	/**
	 * Links the UUT object to the cells already decoded into the graph
	 * @param uut The UUT object without data from the diagram
	 */
	private void joinGraphAndUut(MachUUT uut, mxGraphComponent graphComponent) {
		mxCell parent = (mxCell) graphComponent.getGraph().getDefaultParent();

		// Lists absent from the file are replaced with empty ones so later adds and loops never
		// meet null.
		if(uut.getComponents() == null) {
			uut.setComponents(new ArrayList<>());
		}
		if(uut.getTopologies() == null) {
			uut.setTopologies(new ArrayList<>());
		}
		if(uut.getAggregates() == null) {
			uut.setAggregates(new ArrayList<>());
		}
		if(uut.getExpressions() == null) {
			uut.setExpressions(new ArrayList<>());
		}
		
		for(MachComponent component : uut.getComponents()) {
			System.out.println(component.getName() + " " + component.getModule().getName());
			boolean found = false;
			String searchString = getCellString(component.getName(), component.getModule().getName(), component.getDescription(), component.getVirtualName());
			List<MachPort> allPorts = new ArrayList<>();
			MachModule module = component.getModule();
			// Same walk as getAllPorts, but modules with a null port list are skipped.
			while(module != null) {
				if(module.getPorts() != null) {
					allPorts.addAll(module.getPorts());
				}
				module = module.getParent();
			}
			//Match the component to its cell by label
			for(int i = 0; i < parent.getChildCount(); i++) {
				mxCell cell = (mxCell) parent.getChildAt(i);
				// Labels are compared with all whitespace removed, so a different line separator
				// does not stop a match; the first top-level cell that matches wins.
				if(cell.getValue() != null && searchString.replaceAll("\\s+","").equals(((String) cell.getValue()).replaceAll("\\s+",""))) {
					//Map the component to the cell and collect its ports
					nodes.put(component, cell);
					cellToNode.put(cell, component);
	
					ports.put(component, new ArrayList<mxCell>());
					System.out.println("       ADDED");
					found = true;
					for(int j = 0; j < cell.getChildCount(); j++) {
						boolean portFound = false;
						mxCell port = (mxCell) cell.getChildAt(j);
						// The empty label child has no value and is not a port.
						if(port.getValue() == null) {
							continue;
						}
						for(MachPort p : allPorts) {
							// Stripping whitespace removes the newlines and trailing space that
							// addNode appended to the port label.
							if(((String) port.getValue()).replaceAll("\\s+","").equals(p.getName())) {
								ports.get(component).add(port);
								cellsToPorts.put(port, new MachComponentAndPort(component, p));
								System.out.println("    " + p.getName());
								portFound = true;
								break;
							}
						}
						if(!portFound) {
							System.out.println("       PORT NOT ADDED " + port.getValue());
						}
					}
					break;
				}
			}
			if(!found) {
				System.out.println("       " + component.getName() + " NOT ADDED");
			}
		}
		//Rebuild edges
		for(MachTopology topology : uut.getTopologies()) {
			mxCell fromPort = null;
			// A component that found no cell has no port list, leaving that end null.
			if(ports.get(topology.getFromComponent()) != null) {
				for(mxCell port : ports.get(topology.getFromComponent())) {
					MachComponentAndPort machPort = cellsToPorts.get(port);
					if(machPort != null) {
						if(topology.getFromPort().getName().equals(machPort.port.getName())) {
							fromPort = port;
							break;
						}
					}
				}
			}
			mxCell toPort = null;
			if(ports.get(topology.getToComponent()) != null) {
				for(mxCell port : ports.get(topology.getToComponent())) {
					MachComponentAndPort machPort = cellsToPorts.get(port);
					if(machPort != null) {
						if(topology.getToPort().getName().equals(machPort.port.getName())) {
							toPort = port;
							break;
						}
					}
				}
			}
			if(fromPort == null || toPort == null) {
				System.out.println("from or to port are null!");
			}
			Set<Object> edgeSet = new HashSet<>();
			Set<Object> foundSet = new HashSet<>();

			// Edges touching both port cells are the candidates; edges e1 and e2 at the source and
			// e2 at the target give {e2}.
			for(Object o : graphComponent.getGraph().getEdges(fromPort)) {
				edgeSet.add(o);
			}
			for(Object o : graphComponent.getGraph().getEdges(toPort)) {
				if(edgeSet.contains(o)) {
					foundSet.add(o);
				}
			}

			if(foundSet.size() == 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("topology missing: ");
				sb.append(topology.getFromComponent().getVirtualName());
				sb.append(".");
				sb.append(topology.getFromPort().getName());
				sb.append(" -> ");
				sb.append(topology.getToComponent().getVirtualName());
				sb.append(".");
				sb.append(topology.getToPort().getName());
				System.out.println(sb.toString());
			}
			if(foundSet.size() > 1) {
				System.out.println("too many topologies");
			}
			// Each found edge is mapped back to this topology, while edges keeps only the last
			// one.
			for(Object o : foundSet) {
				edges.put(topology, (mxCell) o);
				cellToEdge.put((mxCell) o, topology);
			}
		}
	}

	/**
	 * Four lines of label text; joinGraphAndUut finds a component's cell by comparing this text,
	 * so any change to the format stops saved diagrams from matching.
	 */
	private static String getCellString(String name, String moduleName, String description, String virtualName) {
		return "Component: " + name + System.lineSeparator() +
				"Module: " + moduleName + System.lineSeparator() +
				"Description: " + description + System.lineSeparator() +
				"Virtual Name: " + virtualName;
	}
	
	@Override
	public JComponent getPickList() {
		// A new tabbed pane each call, with one tab per module space in the map's iteration order.
		JTabbedPane tabbedPane = new JTabbedPane();
		for(String paletteName : palettes.keySet()) {
			MachJGraphPalette palette = palettes.get(paletteName);
			JScrollPane scrollPane = new JScrollPane(palette);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Keeps the palette's preferred width equal to the visible width beside the
					// always-shown vertical bar; the horizontal bar is never shown.
					int w = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
					palette.setPreferredWidth(w);
				}
			});
			tabbedPane.addTab(paletteName, scrollPane);
		}

		return tabbedPane;
	}
	
	@Override
	public void addListenerToNode(MachComponent node, EventListener listener) {
	}

	@Override
	public void addListenerToEdge(MachTopology edge, EventListener listener) {
	}

	@Override
	public MachUUT exportUUT() {
		// Returns the live object, not a copy.
		return setUUT;
	}

	@Override
	public List<String> getLayoutOptions() {
		return new ArrayList<>(layouts.keySet());
	}

	@Override
	public void setLayout(String layout) {
		// An unknown name changes nothing in the layout but still marks the graph modified.
		mxGraphLayout graphLayout = layouts.get(layout);
		if(graphLayout != null)
		{
			graphLayout.execute(graphComponent.getGraph().getDefaultParent());
		}
		graphUpdated();
	}
	
	private void clearGraph() {
		mxGraph graph = graphComponent.getGraph();
		// Removes all vertices in a single step
		graph.getModel().beginUpdate();
		
		// removeCells also removes edges connected to the removed vertices, so listing the default
		// parent's vertices is enough.
		graph.removeCells(graph.getChildVertices(graph.getDefaultParent()));

		graph.getModel().endUpdate();
		graphUpdated();
	}
	
	protected void removeNode(mxCell node, boolean removeFromGraph) {
		removeNode(cellToNode.get(node), removeFromGraph);
		graphUpdated();
	}
	
	protected void removeEdge(mxCell edge, boolean removeFromGraph) {
		removeEdge(cellToEdge.get(edge), removeFromGraph);
		graphUpdated();
	}

	private StreamSource getXsdFile(String xsdPath) { 
		try {
			// Returns null if creating the source throws.
			return new StreamSource(this.getClass().getClassLoader().getResourceAsStream(xsdPath));
		} catch(Exception e) {
			return null;
		}
	}

	public MachPort getPort(mxCell port) {
		MachComponentAndPort pair = cellsToPorts.get(port);
		return pair != null ? pair.port : null;
	}
	
	/**
	 * Turns a user-drawn edge between two port cells into a topology, adopting the existing cell
	 * rather than inserting a new one.
	 */
	public void addEdge(mxCell edge, mxCell sourcePort, mxCell targetPort) { 
		// If this cell already stood for a topology, that topology is removed first so a
		// reconnected edge is not counted twice; the cell itself stays in the graph.
		removeEdge(edge);
		MachComponentAndPort sourcePortPair = cellsToPorts.get(sourcePort);
		MachComponentAndPort targetPortPair = cellsToPorts.get(targetPort);
		MachTopology topology = new MachTopology();
		topology.setFromComponent(sourcePortPair.component);
		topology.setFromPort(sourcePortPair.port);
		topology.setToComponent(targetPortPair.component);
		topology.setToPort(targetPortPair.port);
		topology.setDescription("User added connection from " + sourcePortPair.component.getName() + "#" + sourcePortPair.port.getName() + " to " +
				targetPortPair.component.getName() + "#" + targetPortPair.port.getName());
		addEdge(topology, true, edge);
		// Added to setUUT here because the three-argument addEdge only maps cells.
		setUUT.getTopologies().add(topology);
		graphUpdated();
	}
	
	public void removeEdge(mxCell edge) {
		if(!cellToEdge.containsKey(edge)) {
			return;
		}
		// With removeFromGraph false, the topology and its mappings go while the cell is left in
		// place.
		removeEdge(edge, false);
		System.out.println("Topology removed");
		graphUpdated();
	}
	
	private static class PortPlacement {
		public final String portName;
		public final double x;
		public final double y;

		/**
		 * Coordinates are fractions of the shape size; a non-numeric value throws
		 * NumberFormatException out of the constructor's loading block.
		 */
		public PortPlacement(String portName, String x, String y) {
			this.portName = portName;
			this.x = Double.parseDouble(x);
			this.y = Double.parseDouble(y);
		}

	}

	@Override
	public void setGraphState() {
		state = false;
	}

	@Override
	public boolean getGraphState() {
		return state;
	}
	
	private void graphUpdated() {
		// Mutations end here; the flag stays true until setGraphState clears it.
		this.state = true;
		if(listener != null) {
			listener.graphModified();
		}
	}
	
	@Override
	public void setGraphListener(MachUutGraph.GraphListener listener) {
		this.listener = listener;
	}

	@Override
	public void setScale(double zoom) {
		// Multiplies the current scale, so zoom 1.5 at scale 2 gives 3 and zoom 1 leaves it
		// unchanged.
		graphComponent.getGraph().getView().setScale(zoom * graphComponent.getGraph().getView().getScale());
	}
	
	/** 
	 * Code for adding predefined port images to nodes based on type,
	 * can be modified to add additional images and properties.
	 * The shape is matched case-insensitively, the fill color by exact port type
	 * @param portType the type of the port
	 * @return null when there is no matching property, otherwise a style
	 * formatted string for jgraph
	 */
	private String getStyle(String portType) {
		String style = null;
		// Example: Liquid gives the liquid shape plus its fillColor; Refrigerant matches no shape
		// branch and gives only fillColor; coolant in lower case gets the ellipse but no fill,
		// because the colour lookup is exact.
		if(portType.toUpperCase().equals("COOLANT")) {
			style = "shape=ellipse;perimeter=ellipsePerimeter";
		} else if(portType.toUpperCase().equals("LIQUIDFUEL")) {
			style = "shape=ellipse;perimeter=ellipsePerimeter";
		} else if(portType.toUpperCase().equals("OIL")) {
			style = "shape=ellipse;perimeter=ellipsePerimeter";
		} else if(portType.toUpperCase().equals("LIQUID")) {
			style = "shape=DefaultLiquidShape;perimeter=ellipsePerimeter";
		} else if(portType.toUpperCase().equals("AIR")) {
			style = "shape=rectangle;perimeter=rectanglePerimeter";
		} else if(portType.toUpperCase().equals("EXHAUST")) {
			style = "shape=rectangle;perimeter=rectanglePerimeter";
		} else if(portType.toUpperCase().equals("GAS") || portType.toUpperCase().equals("JOINERMIXER")) {
			style = "shape=rectangle;perimeter=rectanglePerimeter";
		} 
		if(edgeColors.containsKey(portType)) {
			if(style == null) {
				style = "";
			} else {
				style += ";";
			}
			style += "fillColor=" + edgeColors.get(portType);
		} 
		// A null style leaves the port with the graph's default vertex style.
		return style;
	}

	/** 
	 * Used for scaling port sizes based on type. Liquid fuel, oil, air, exhaust ports are rectangular
	 * @param portType the type of the port
	 * @param input the number to scale
	 * @return the width and height of the port
	 */
	private double[] scalePortSize(String portType, double input) {
		// Example with input 20: LiquidFuel and Air give 20 wide by 40 high, Oil and Exhaust 40 by
		// 20, anything else 20 by 20; addNode uses these sizes for both the port cell and its
		// label offset.
		if(portType.toUpperCase().equals("LIQUIDFUEL")) {
			return new double[] {input, input * 2};
		} else if(portType.toUpperCase().equals("OIL")) {
			return new double[] {input * 2, input};
		} else if(portType.toUpperCase().equals("AIR")) {
			return new double[] {input, input * 2};
		} else if(portType.toUpperCase().equals("EXHAUST")) {
			return new double[] {input * 2, input};
		}
		return new double[] {input, input};
	}
	
	@Override
	public void setBusy(boolean busy) {
		graphComponent.setBusy(busy);
	}
	
	@Override
	public String getGraphAsString() {
		// Same encoding as diagram.xml, and the form setUUT accepts as its layout argument.
		mxCodec codec = new mxCodec();
		return mxXmlUtils.getXml(codec.encode(graphComponent.getGraph().getModel()));
	}

}
