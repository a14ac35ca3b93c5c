package com.britenor.mach.prog.sandbox.jgraphx;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.api.sandbox.MachComponentAndPort;
import com.britenor.mach.api.sandbox.MachDragListener;
import com.britenor.mach.api.sandbox.MachModule;
import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.api.sandbox.MachTopology;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.configs.module.Port;
import com.britenor.mach.impl.sandbox.jgraphx.DefaultLiquidShape;
import com.britenor.mach.impl.sandbox.jgraphx.MachExtendedGraphTransferHandler;
import com.britenor.mach.impl.sandbox.jgraphx.MachExtendedKeyboardHandler;
import com.britenor.mach.impl.sandbox.jgraphx.MachJGraphComponent;
import com.britenor.mach.prog.mach_overrides.ShowText;
import com.britenor.mach.prog.sandbox.MachUutGraph;
import com.britenor.mach.prog.sandbox.UutWindow;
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
import com.mxgraph.model.mxGeometry;
import com.mxgraph.shape.mxStencilShape;
import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphOutline;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.util.mxXmlUtils;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;

import jakarta.xml.bind.JAXB;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The MachGraph Implementation for JGraphX
 *
 *
 */
public class MachJGraphXUutGraph implements MachUutGraph
{
    /**
     * Classpath root for shapes.lst and the per-module shape XML files under its "shape" folder.
     */
    private static final String BASE_PATH = "com/britenor/mach/sandbox/graphics";
    private final Map<String, mxGraphLayout> layouts;
    private final MachJGraphComponent graphComponent;
    /**
     * Filled in by addNode and by joinGraphAndUut after a layout is decoded; not final because
     * callers get this same map through getNodes.
     */
    private Map<MachComponent, mxCell> nodes;           // Maps the MachComponent to the mxCell
    private final Map<mxCell, MachComponent> cellToNode;      // Maps the mxCell to the MachComponent
    private final Map<MachTopology, mxCell> edges;            // Maps the MachTopology to the Edge mxCell
    private final Map<mxCell, MachTopology> cellToEdge;      // Maps the Edge mxCell to the MachTopology
    private final Map<MachComponent, List<mxCell>> ports;           // Maps the MachComponent to a list of mxCells that are the ports
    /**
     * Links each port cell to its owning component and MachPort; addEdge(mxCell, mxCell, mxCell)
     * depends on it to turn a drawn edge into a topology.
     */
    private final Map<mxCell, MachComponentAndPort> cellsToPorts;
    private final List<String> availableFileTypes;       // Available file types for JPEG and the like
    private MachUUT currentlySetUut;

    /**
     * Base port size in pixels. scalePortSize doubles one side of it for some port types.
     */
    static final int PORT_DIAMETER = 20;
    static final int PORT_RADIUS = PORT_DIAMETER / 2;
    /**
     * Memo for scoreGraphLocations. It is cleared on every setUUT so scores from an earlier UUT
     * are never reused.
     */
    private final Map<MachComponent, Integer> cachedLocations;
    /**
     * Next free y coordinate for each score column. A column starts at 23 and moves down 310 for
     * each node placed in it.
     */
    private final Map<Integer, Integer> scoreMap;
    /**
     * Number of nodes already placed in each score column, counted from 0. It moves the x offset
     * slightly for each one.
     */
    private final Map<Integer, Integer> scoreCount;
    /**
     * Port positions read from the shape XML, keyed by "space.name.rev". The values are fractions
     * of the component's width and height.
     */
    private final Map<String, List<PortPlacement>> portPlacements;

    /**
     * True if anything has been changed on the graph since it was last saved.
     */
    private boolean state;
    private MachDragListener dragListener;
    private GraphListener listener;

    Map<String, Dimension> baseDimensions;

    Map<String, String> edgeColors;

    private Map<MachComponent, mxCell> availableComponentsAndCells = new HashMap<>();
    private final Mach mach;
    private final UutWindow uutWindow;

    /**
     * These three maps are replaced on every parseLayout and hold the DOM mxCell elements of the
     * last parsed layout, keyed by cell id.
     */
    private Map<String, Element> componentList = new HashMap<>();
    private Map<String, Element> portList = new HashMap<>();
    private Map<String, Element> edgeList = new HashMap<>();

    /**
     * Default constructor for the JGraphX implementation of the MachUUTGraph
     *
     */
    public MachJGraphXUutGraph(final List<MachComponent> paletteComponents, final MachDragListener dragListener,
                               final Mach mach, final UutWindow uutWindow) {
        super();
        final mxGraph graph = new MachJGraphGraph();
        this.graphComponent = new MachJGraphComponent(graph, this);
        this.graphComponent.getVerticalScrollBar().setUnitIncrement(16);

        this.layouts = new HashMap<>();

        this.nodes = new HashMap<>();
        this.ports = new HashMap<>();
        this.edges = new HashMap<>();
        this.cellToNode = new HashMap<>();
        this.cellToEdge = new HashMap<>();
        this.cachedLocations = new HashMap<>();
        this.scoreMap = new HashMap<>();
        this.scoreCount = new HashMap<>();
        this.cellsToPorts = new HashMap<>();
        this.portPlacements = new HashMap<>();

        this.baseDimensions = new HashMap<>();

        this.dragListener = dragListener;
        // The model starts out marked as modified. The listener is still null at this point, so no
        // one is told.
        this.graphUpdated();

        this.mach = mach;
        this.uutWindow = uutWindow;

        // Constructed for its side effect; "DefaultLiquidShape" is the name getStyle uses for
        // liquid ports.
        new DefaultLiquidShape(graph);
        // Keys are port type names and are matched by exact case. Both edge stroke colours and
        // port fill colours come from this map.
        this.edgeColors = new HashMap<>();
        this.edgeColors.put("Coolant", "#00FF00");
        this.edgeColors.put("LiquidFuel", "#FFFF00");
        this.edgeColors.put("Oil", "#654321");
        this.edgeColors.put("Liquid", "#FFA500");
        this.edgeColors.put("Air", "#0000FF");
        this.edgeColors.put("Exhaust", "#FF0000");
        this.edgeColors.put("Gas", "#551A8B");
        this.edgeColors.put("JoinerMixer", "#551A8B");
        this.edgeColors.put("Refrigerant", "#bdbdf9");

        // Runs with a null UUT so the graph starts empty and currentlySetUut is never null after
        // construction.
        this.setUUT(null, null);
        // Every edge that does not set its own style is drawn with elbow routing.
        graph.getStylesheet().getDefaultEdgeStyle()
            .put(mxConstants.STYLE_EDGE, "elbowEdgeStyle");

        // Load all the available layouts
        layouts.put("verticalHierarchical", new mxHierarchicalLayout(graph));
        layouts.put("horizontalHierarchical", new mxHierarchicalLayout(graph, SwingConstants.WEST));
        layouts.put("verticalTree", new mxCompactTreeLayout(graph, false));
        layouts.put("horizontalTree", new mxCompactTreeLayout(graph, true));
        layouts.put("parallelEdges", new mxParallelEdgeLayout(graph));
        layouts.put("placeEdgeLabels", new mxEdgeLabelLayout(graph));
        layouts.put("organicLayout", new mxOrganicLayout(graph));
        // Partition and stack layouts fill the visible layout area of the component instead of the
        // library's default container size.
        layouts.put("verticalPartition", new mxPartitionLayout(graph, false) {
            @Override
            public mxRectangle getContainerSize() {
                return MachJGraphXUutGraph.this.graphComponent.getLayoutAreaSize();
            }
        });
         layouts.put("horizontalPartition", new mxPartitionLayout(graph, true) {
            @Override
            public mxRectangle getContainerSize() {
                return MachJGraphXUutGraph.this.graphComponent.getLayoutAreaSize();
            }
        });
        layouts.put("verticalStack", new mxStackLayout(graph, false) {
            @Override
            public mxRectangle getContainerSize() {
                return MachJGraphXUutGraph.this.graphComponent.getLayoutAreaSize();
            }
         });
        layouts.put("horizontalStack", new mxStackLayout(graph, true) {
            @Override
            public mxRectangle getContainerSize() {
                return MachJGraphXUutGraph.this.graphComponent.getLayoutAreaSize();
            }
         });
        layouts.put("circleLayout", new mxCircleLayout(graph));

        availableFileTypes = new ArrayList<>();
        availableFileTypes.add("JPEG");
        availableFileTypes.add("PNG");
        availableFileTypes.add("GIF");
        availableFileTypes.add("BMP");
        availableFileTypes.add("WBMP");

        final mxGraphOutline graphOutline = new mxGraphOutline(graphComponent);

        // Adds the zoom behavior to the graphComponent
        final MouseWheelListener wheelTracker = new MouseWheelListener()
        {
            /**
             * Detects if the mousewheel was used and if ctrl was down, zooms the graph accordingly. If the event was
             * from the graphOutline it zooms regardless of button pressed.
             */
             @Override
             public void mouseWheelMoved(final MouseWheelEvent e)
             {
                 // The outline zooms on any wheel movement. The main canvas zooms only while Ctrl
                 // is held, so a plain wheel still scrolls.
                 if ((eventIsFromOutline(e)) || (e.isControlDown()))
                 {
                     // Rolling the wheel away from the user gives a negative rotation and zooms
                     // in.
                     if (e.getWheelRotation() < 0) {
                         MachJGraphXUutGraph.this.graphComponent.zoomIn();
                     } else {
                         MachJGraphXUutGraph.this.graphComponent.zoomOut();
                     }
                 }
             }

             /**
              * Determines if the given event originated from the mxGraphOutline object.
              *
              * @param evt The event that is being checked
              * @return Returns true if the source of the given event is the mxGraphOutline.
              */
             protected boolean eventIsFromOutline(final MouseWheelEvent evt)
             {
                 final Object object = evt.getSource();
                 return (object instanceof mxGraphOutline);
             }
         };
         graphOutline.addMouseWheelListener(wheelTracker);
         graphComponent.addMouseWheelListener(wheelTracker);

         new MachExtendedKeyboardHandler(graphComponent, this);

         graphComponent.setTransferHandler(new MachExtendedGraphTransferHandler(
         (mxGraphTransferHandler) graphComponent.getTransferHandler(), this));

         // Loads shapes from various XML files to create mxStencilShape Objects.
         final mxStylesheet stylesheet = graph.getStylesheet();
         final ClassLoader cl = this.getClass().getClassLoader();

         // One shape file name per line. A missing shapes.lst makes getResourceAsStream return
         // null, so the reader fails and no shapes or palette cells are loaded.
         try (BufferedReader br = new BufferedReader(new InputStreamReader(
             cl.getResourceAsStream(BASE_PATH + "/shapes.lst"))))
         {
             String fileName = br.readLine();
             while (fileName != null)
             {
                 final String nodeXml = mxUtils.readInputStream(cl.getResourceAsStream(BASE_PATH + "/shape/"
                     + fileName));
                 final Document document = mxXmlUtils.parseXml(nodeXml);
                 // Gets all the ports and where they should be drawn on the
                 // component
                 final NodeList moduleList = document.getElementsByTagName("mach:module");
                 // Only the first mach:module element is used to name the shape.
                 final Node moduleNode = moduleList.item(0);
                 // The NamedNodeMap stuff is to format the shapeName in
                 // the correct format (space.name.revision)
                 // Once we have all the moduleNodeMap information we then
                 // grab the node as string, which is its Style, and set it
                 // to the shape portion of the shapeName
                 final NamedNodeMap moduleNodeMap = moduleNode.getAttributes();
                 final Node spaceNode = moduleNodeMap.getNamedItem("space");
                 final String space = spaceNode.getTextContent();
                 final Node nameNode = moduleNodeMap.getNamedItem("name");
                 final String name = nameNode.getTextContent();
                 final Node revNode = moduleNodeMap.getNamedItem("rev");
                 final String rev = revNode.getTextContent();
                 // The key has the form "space.name.rev". addNode and addEdge rebuild this same
                 // string from MachModule to look up sizes and port placements.
                 final String shapeName = space + "." + name + "." + rev;
                 final NodeList svgList = document.getElementsByTagName("mach:port");
                 for (int i = 0; i < svgList.getLength(); i++)
                 {
                     final Node n = svgList.item(i);
                     final String portName = ((Element) n).getAttribute("name");
                     final String portX = ((Element) n).getAttribute("x");
                     final String portY = ((Element) n).getAttribute("y");
                     if (!this.portPlacements.containsKey(shapeName)) {
                         this.portPlacements.put(shapeName, new ArrayList<>());
                     }
                     // A PortPlacement whose coordinates are not numbers throws
                     // NumberFormatException. That is an IllegalArgumentException, so the outer
                     // catch ends loading of this file and of every file after it.
                     this.portPlacements.get(shapeName).add(new PortPlacement(portName, portX, portY));
                 }
                 // Gets the Basic dimensions for the path of the
                 // component.
                 final NodeList baseDimensionsList = document.getElementsByTagName("mach:shape");
                 for (int i = 0; i < baseDimensionsList.getLength(); i++)
                 {
                     final Node n = baseDimensionsList.item(i);
                     final String x = ((Element) n).getAttribute("x_size");
                     final String y = ((Element) n).getAttribute("y_size");
                     try {
                         // Shape sizes are in units of 25 px. For example, x_size 4.0 and y_size
                         // 2.4 give 100 x 60 px. If there are several mach:shape elements, the
                         // last one wins.
                         this.baseDimensions.put(shapeName,
                            new Dimension((int) (Double.parseDouble(x) * 25.0),
                                (int) (Double.parseDouble(y) * 25.0)));
                     } catch (final UnsupportedOperationException
                            | IllegalArgumentException | ClassCastException ex) {
                         ex.printStackTrace();
                     }
                 }
                 final mxStencilShape shape = new mxStencilShape(document);
                 // Registers the stencil in the canvas's static shape registry under the same key,
                 // so the style below can refer to it by name.
                 mxGraphics2DCanvas.putShape(shapeName, shape);
                 final Map<String, Object> imageStyle = new HashMap<>();
                 imageStyle.put(mxConstants.STYLE_SHAPE, moduleNode.getTextContent());
                 stylesheet.putCellStyle(shapeName, imageStyle);
                 final Map<String, Object> style = new HashMap<>();
                 style.put(mxConstants.STYLE_SHAPE, shapeName);
                 style.put(mxConstants.STYLE_EDITABLE, false);
                 // The "style" suffix must match the style name that the palette loop and addNode
                 // build from the module.
                 stylesheet.putCellStyle(shapeName + "style", style);
                 fileName = br.readLine();
            }
            // The palette components are sorted by name in place, which also reorders the caller's
            // list.
            Collections.sort(paletteComponents, new Comparator<MachComponent>()
            {
                @Override
                public int compare(final MachComponent c1, final MachComponent c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });
            for (final MachComponent component : paletteComponents)
            {
                final MachModule module = component.getModule();
                final StringBuilder sb = new StringBuilder();
                sb.append(module.getSpace()).append('.').append(module.getName()).append('.')
                    .append(module.getRevision()).append("style");

                final String shapeName = sb.toString();
                // Drops any "@x" marker from the virtual name before it appears on the cell label.
                component.setVirtualName(component.getVirtualName().replace("@x", ""));
                // Components whose module has no loaded shape style are left out of the palette.
                if (stylesheet.getStyles().get(shapeName) == null) {
                    continue;
                }
                final String cellText = getCellString(component.getName(), component.getModule().getName(),
                    component.getDescription(), component.getVirtualName());
                // Palette cells are 80 x 80. The real size is applied when the cell is dropped,
                // through baseDimensions.
                final mxCell cell = new mxCell(cellText, new mxGeometry(0, 0, 80, 80), shapeName);
                cell.setVertex(true);
                this.availableComponentsAndCells.put(component, cell);
            }
         }
         catch (IOException | ClassCastException | UnsupportedOperationException | IllegalArgumentException ex)
         {
             ex.printStackTrace();
         }

         // Add double click/right click listener to each node in the
         // graphControl
         graphComponent.getGraphControl().addMouseListener(new MouseAdapter()
         {
             @Override
             public void mousePressed(final MouseEvent e)
             {
                 // Edit Component Properties
                 if ((e.isMetaDown()) || (e.getClickCount() == 2))
                 {
                     final mxCell cell = (mxCell) graphComponent.getCellAt(e.getX(), e.getY());
                     if (cell != null)
                     {
                         System.out.println(cell.getValue());
                         MachComponent component = MachJGraphXUutGraph.this.cellToNode.get(cell);
                         if ((MachJGraphXUutGraph.this.dragListener != null) && (component != null))
                         {
                             String validationResults = "";
                             // The loop starts with a non-null value so the dialog shows at least
                             // once. It repeats until the edit passes validation or the user
                             // cancels.
                             while (validationResults != null)
                             {
                                 System.out.println(validationResults);
                                 MachJGraphXUutGraph.this.dragListener.display(component,
                                     MachJGraphXUutGraph.this.currentlySetUut, mach);
                                 if (MachJGraphXUutGraph.this.dragListener.wasCancelled()) {
                                     System.out.println("Returning");
                                     return;
                                 }
                                 validationResults = MachJGraphXUutGraph.this
                                    .validate(MachJGraphXUutGraph.this.dragListener.getModifiedComponent());
                                 if (validationResults == null)
                                 {
                                     final MachComponent modifiedComponent = MachJGraphXUutGraph.this.dragListener
                                        .getModifiedComponent();
                                     // Topologies point at component objects, so every edge
                                     // touching the old component is moved to the edited copy.
                                     for (final MachTopology topology : MachJGraphXUutGraph.this.getAllEdges())
                                     {
                                         if (topology.getFromComponent().equals(component)) {
                                             topology.setFromComponent(modifiedComponent);
                                         }
                                         if (topology.getToComponent().equals(component)) {
                                             topology.setToComponent(modifiedComponent);
                                         }
                                     }
                                     // An edited copy also takes over the node, the port cells
                                     // and the component's place in the UUT.
                                     if (modifiedComponent != component)
                                     {
                                         MachJGraphXUutGraph.this.nodes.remove(component);
                                         final List<mxCell> cellPorts = MachJGraphXUutGraph.this.ports.remove(component);
                                         MachJGraphXUutGraph.this.ports.put(modifiedComponent, cellPorts);
                                         for (final mxCell portCell : cellPorts) {
                                             MachJGraphXUutGraph.this.cellsToPorts.put(portCell, new MachComponentAndPort(
                                                 modifiedComponent, MachJGraphXUutGraph.this.cellsToPorts.get(portCell).port));
                                         }
                                         MachJGraphXUutGraph.this.currentlySetUut.getComponents().remove(component);
                                         MachJGraphXUutGraph.this.currentlySetUut.getComponents().add(modifiedComponent);
                                     }
                                     component = modifiedComponent;
                                     MachJGraphXUutGraph.this.graphUpdated();
                                 }
                                 else {
                                     MachJGraphXUutGraph.this.dragListener.failure(validationResults);
                                 }
                             }
                             // The label is rebuilt from the edited component, so the
                             // getCellString format stays the same. findCellsAndPorts and
                             // validComponent depend on that format.
                             final String cellString = getCellString(component.getName(), component.getModule()
                                 .getName(), component.getDescription(), component.getVirtualName());
                             MachJGraphXUutGraph.this.cellToNode.remove(cell);
                             final MachComponent savedComponentForRemoval = component;
                             // Entries are removed by equals rather than by identity. This clears
                             // every key equal to the edited component before the new mapping is
                             // added.
                             MachJGraphXUutGraph.this.nodes.entrySet()
                                 .removeIf(entry -> entry.getKey().equals(savedComponentForRemoval));
                             cell.setValue(cellString);
                             MachJGraphXUutGraph.this.nodes.put(component, cell);
                             MachJGraphXUutGraph.this.cellToNode.put(cell, component);
                             MachJGraphXUutGraph.this.graphComponent.getGraph().refresh();
                         }
                     }
                 }
            }
         });
    }

    @Override
    public void setUUT(final MachUUT uut, final String layout)
    {
        // Clear out the old graph before continuing
        this.clearGraph();

        this.nodes.clear();
        this.ports.clear();
        this.edges.clear();
        this.cellToNode.clear();
        this.cellToEdge.clear();
        this.cachedLocations.clear();
        this.scoreMap.clear();
        this.scoreCount.clear();
        this.cellsToPorts.clear();

        // A fresh empty UUT is used when no UUT is given, which is the case for the constructor
        // call.
        if (uut == null)
        {
            this.currentlySetUut = new MachUUT();
            this.currentlySetUut.setComponents(new ArrayList<>());
            this.currentlySetUut.setTopologies(new ArrayList<>());
            this.currentlySetUut.setAggregates(new ArrayList<>());
            this.currentlySetUut.setExpressions(new ArrayList<>());
        }
        else
        {
            // Stays null while loading. It is set at the end only if validation succeeds, so an
            // early return leaves no UUT set.
            this.currentlySetUut = null;
            final List<MachComponent> sortedList = new ArrayList<>(uut.getComponents());
            // A null comparator sorts by natural order, so MachComponent must be Comparable or
            // this throws ClassCastException.
            Collections.sort(sortedList, null);
            // With no saved layout, nodes are placed by score and edges go port to port.
            // Components are added before topologies so the port cells exist first.
            if (layout == null)
            {
                sortedList.forEach(component -> this.addNode(component, uut.getTopologies()));
                uut.getTopologies().forEach(topology -> this.addEdge(topology, true));
            }
            else
            {
                final Document document = mxXmlUtils.parseXml(layout);
                try {
                    if (!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_graph.xsd")))
                    {
                        System.out.println("Error verifying diagram information from repository");
                        // On failure the graph stays cleared and currentlySetUut stays null.
                        return;
                    }
                } catch (SAXException | IOException ex) {
                    System.out.println("Error verifying diagram information from repository");
                    ex.printStackTrace();
                    return;
                }

                // Edits the DOM (renames, removals, port renames) before decoding, so the fixed-up
                // layout is what gets loaded.
                validateLayout(document, uut);

                final mxCodec codec = new mxCodec(document);

                // First, decode the XML into the Graph.
                codec.decode(document.getDocumentElement(), this.graphComponent.getGraph().getModel());

                // Now that the nodes added and the XML was decoded, link the MachTopology objects to the Edge objects
                joinGraphAndUut(uut, this.graphComponent);
            }

            this.currentlySetUut = uut;
        }

        this.graphUpdated();
    }

    private void validateLayout(final Document document, final MachUUT newUut)
    {
        // Refills componentList, portList and edgeList from this document. The later checks in
        // this method depend on those maps.
        parseLayout(document);

        final List<String> layoutMessages = new ArrayList<>();

        /////////////////////////////////////
        // Check Component Virtual Names
        /////////////////////////////////////
        final Set<MachComponent> components = this.availableComponentsAndCells.keySet();
        final Set<String> allComponents = new HashSet<>(components.size());
        for (final MachComponent mc : components) {
            allComponents.add(mc.getName());
        }

        final Element root = document.getDocumentElement();

        final List<String> invalidComponentIds = new ArrayList<>();

        for (final Element e : this.componentList.values())
        {
            // validComponent returns true for any value it cannot parse, so only well-formed
            // labels naming an unknown component reach the rename.
            if (!validComponent(e, allComponents))
            {
                final String oldName = getVirtualName(e);
                // An unknown component whose virtual name starts with "GSEB" takes the virtual
                // name of the first GasSystemEnergyBalance component in the new UUT.
                if (oldName.startsWith("GSEB"))
                {
                    String newName = null;
                    for (final MachComponent mc : newUut.getComponents())
                    {
                        if ("GasSystemEnergyBalance".equals(mc.getModule().getName()))
                        {
                            newName = mc.getVirtualName();
                            break;
                        }
                    }
                    if (newName == null) {
                        System.err.println("Did not find new name");
                    } else {
                        setVirtualName(e, oldName, newName);
                        layoutMessages.add("Renamed component " + oldName + " to " + newName);
                    }
                }
                else {
                    invalidComponentIds.add(e.getAttribute("id"));
                }
            }
        }

        /////////////////////////////////////
        // Check Port Names
        /////////////////////////////////////
        final List<String> portsForInvalidIds = new ArrayList<>();
        // Port cells whose parent is one of the invalid component ids are collected for removal.
        for (final Element e : this.portList.values())
        {
            final String parent = e.getAttribute("parent");
            if (invalidComponentIds.contains(parent)) {
                portsForInvalidIds.add(e.getAttribute("id"));
            }
        }

        final List<String> edgesToRemove = new ArrayList<>();
        // An edge is dropped if either end attaches to a port being removed. The target is checked
        // first so no edge is added twice.
        for (final Element e : this.edgeList.values())
        {
            final String target = e.getAttribute("target");
            if (portsForInvalidIds.contains(target))
            {
                edgesToRemove.add(e.getAttribute("id"));
            }
            else
            {
                final String source = e.getAttribute("source");
                if (portsForInvalidIds.contains(source)) {
                    edgesToRemove.add(e.getAttribute("id"));
                }
            }
        }

        // Edges come first, then ports, then components, so children and edges leave the DOM
        // before the cells they refer to.
        final List<String> removeAll = new ArrayList<>();
        removeAll.addAll(edgesToRemove);
        removeAll.addAll(portsForInvalidIds);
        removeAll.addAll(invalidComponentIds);

        for (final String id : edgesToRemove) {
            this.edgeList.remove(id);
        }

        for (final String id : portsForInvalidIds) {
            this.portList.remove(id);
        }

        for (final String id : invalidComponentIds) {
            this.componentList.remove(id);
        }

        for (final String id : removeAll)
        {
            // The list is queried again for each id, so every search sees the DOM after the
            // earlier removals.
            final NodeList nl = document.getElementsByTagName("mxCell");
            for (int i = 0; i < nl.getLength(); i++)
            {
                final Node n = nl.item(i);
                if (n instanceof Element e)
                {
                    if (id.equals(e.getAttribute("id")))
                    {
                        final Node parent = e.getParentNode();
                        parent.removeChild(e);
                        break;
                    }
                }
            }
        }

        // A blank line is inserted once to separate earlier messages from the port messages.
        boolean firstTime = true;

        for (final Element e : this.componentList.values())
        {
            final List<String> layoutPorts = new ArrayList<>();
            for (final Element e2 : this.portList.values())
            {
                // Gathers the trimmed labels of this component's port cells. Port labels carry
                // trailing line breaks, so strip is needed to recover the name.
                if (e2.getAttribute("parent").equals(e.getAttribute("id")))
                {
                    final String value = e2.getAttribute("value");
                    if (!value.isEmpty()) {
                        layoutPorts.add(e2.getAttribute("value").strip());
                    }
                }
            }

            // Port names come from the configurator's module definition, including base modules,
            // not from the MachModule of the UUT.
            final List<String> portNames = getModulePorts(e, layoutMessages);

            // badLayouts lists layout ports the module lacks. badPorts lists module ports the
            // layout lacks.
            final List<String> badLayouts = findBadPorts(layoutPorts, portNames);
            final List<String> badPorts = findBadPorts(portNames, layoutPorts);

            if ((badLayouts.size() > 0) || (badPorts.size() > 0))
            {
                if (firstTime && (layoutMessages.size() > 0))
                {
                    layoutMessages.add(" ");
                    firstTime = false;
                }
                fixPorts(badLayouts, badPorts, e, layoutMessages);
            }
        }
        if (layoutMessages.size() > 0)
        {
            final StringBuffer sb = new StringBuffer();
            for (final String lm : layoutMessages) {
                sb.append(lm).append("\n");
            }
            // Without a window, the messages go to standard output instead of a dialog.
            if (this.uutWindow == null)
            {
                System.out.println("Layout Validation");
                System.out.println(sb.toString());
            }
            else {
                new ShowText(this.uutWindow, "Layout Validation", sb.toString(), mach.getMach().getMediator());
            }
        }
    }

    private void fixPorts(final List<String> badLayouts, final List<String> badPorts, final Element e,
            final List<String> layoutMessages)
    {
        // Only a single one-for-one mismatch is fixed automatically: FuelIn or FuelDirectIn
        // becomes TotalFuelIn, and FuelOut becomes TotalFuelOut. Every other mismatch is only
        // reported.
        if ((badLayouts.size() == 1) && (badPorts.size() == 1) &&
                ((("TotalFuelIn".equals(badPorts.get(0))) && (("FuelIn".equals(badLayouts.get(0)))
                || ("FuelDirectIn".equals(badLayouts.get(0))))) ||
                (("TotalFuelOut".equals((badPorts.get(0)))) &&
                ("FuelOut".equals(badLayouts.get(0))))))
        {
            for (final Element child : this.portList.values())
            {
                if ((e.getAttribute("id").equals(child.getAttribute("parent")))
                        && (child.getAttribute("value").startsWith(badLayouts.get(0))))
                {
                    final String value = child.getAttribute("value");
                    // Only the name part of the label changes. The trailing line breaks and space
                    // added by newNodeConnectCellsAndPorts are kept, so the cell keeps its height.
                    final String newValue = value.replace(badLayouts.get(0), badPorts.get(0));
                    final Attr attr = child.getAttributeNode("value");
                    attr.setValue(newValue);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Rename ").append(getVirtualName(e)).append("#")
                        .append(badLayouts.get(0)).append(" to ")
                        .append(getVirtualName(e)).append("#").append(badPorts.get(0));
                    layoutMessages.add(sb.toString());
                    // At most one port cell is renamed.
                    break;
                }
            }
        }
        else if ((badLayouts.size() > 0) || (badPorts.size() > 0))
        {
            layoutMessages.add("Port issues for " + getVirtualName(e));
            if (badLayouts.size() > 0)
            {
                layoutMessages.add("   Layout ports not recognized:");
                for (final String p : badLayouts) {
                    layoutMessages.add("      " + p);
                }
            }
            if (badPorts.size() > 0)
            {
                layoutMessages.add("   Module ports not in layout");
                for (final String p : badPorts) {
                    layoutMessages.add("      " + p);
                }
            }
        }
    }

    /**
     * Returns the entries of source that are not in others. removeAll drops every duplicate, and
     * both input lists stay unchanged.
     */
    private List<String> findBadPorts(final List<String> source, final List<String> others)
    {
        final List<String> copy = new ArrayList<>(source.size());
        for (final String c : source) {
            copy.add(c);
        }
        copy.removeAll(others);
        return copy;
    }

    private String getVirtualName(final Element e)
    {
        final String value = e.getAttribute("value");
        final int index = value.indexOf("Virtual Name: ");
        if (index < 0) {
            return "NO VIRTUAL NAME";
        }
        // 14 is the length of "Virtual Name: ". The name is everything after that marker, trimmed.
        return value.substring(index + 14).strip();
    }

    private void setVirtualName(final Element e, final String oldName, final String newName)
    {
        String value = e.getAttribute("value");
        // oldName is used as a regular expression and replaced everywhere in the label, not only
        // on the virtual name line.
        value = value.replaceAll(oldName, newName);
        e.setAttribute("value", value);
    }

    /**
     * Returns false only for a four-line getCellString label whose component name is not in
     * allComponents. An empty, unlabelled or differently shaped label counts as valid.
     */
    private boolean validComponent(final Element e, final Set<String> allComponents)
    {
        final String value = e.getAttribute("value");
        if (value.isEmpty()) {
            return true;
        }

        // Component: MiddleCompressor (0.0.0)
        // Module: Compressor (null.Compressor.0.6.0)
        // Description: A component that has been auto-generated.
        // Virtual Name: MCPR
        if (!value.contains("Component: ")) {
            return true;
        }
        // The split uses the platform line separator, so a label saved on a platform with a
        // different separator is not split into 4 parts and counts as valid.
        final String[] parts = value.split(System.lineSeparator());
        if (parts.length != 4) {
            return true;
        }

        // 11 is the length of "Component: ".
        final String component = parts[0].substring(11).strip();
        return allComponents.contains(component);
    }

    /**
     * Get the view component
     *
     * @return JComponent
     */
    @Override
    public JComponent getJComponent()
    {
        return this.graphComponent;
    }

    /**
     * This method gathers the shortest path distance for a component. It starts with only the given Component and works
     * backwards to determine a score. The smaller the score, the closer to the beginning of the process the component
     * is.
     *
     * @param node This is the component that is being used to determine a score
     * @param topologies This is the Collection of all topologies that have already been added to the UUT
     * @return an int value representation of the shortest path score for the given component
     */
    private int scoreGraphLocations(final MachComponent node, final Collection<MachTopology> topologies)
    {
        if (this.cachedLocations.containsKey(node)) {
            return this.cachedLocations.get(node);
        }
        // A provisional score ends the recursion when topologies form a cycle.
        this.cachedLocations.put(node, 0);
        // Only ports whose direction starts with "In" count, so both In and InR ports add to the
        // score.
        int max = 0;
        for (final MachPort port : getAllPorts(node)) {
            if (port.getDirection().startsWith("In")) {
                for (final MachTopology topology : topologies) {
                    if (node.equals(topology.getToComponent()) && (port.equals(topology.getToPort()))) {
                        max = Math.max(max,
                            scoreGraphLocations(topology.getFromComponent(), topologies) + 1);
                    }
                }
            }
        }
        // put the new value into the cache
        this.cachedLocations.put(node, max);

        return max;
    }

    /**
     * Creates a list of all Ports from all MachModule associated with the MachComponent. Does not include virtual ports.
     *
     * @param node This is the MachComponent that is being checked for available ports
     *
     * @return a list of all ports
     */
    public List<MachPort> getAllPorts(final MachComponent node)
    {
        final List<MachPort> allPorts = new ArrayList<>();
        MachModule module = node.getModule();
        while (module != null) {
            allPorts.addAll(module.getPorts());
            module = module.getParent();
        }
        return allPorts;
    }

    /**
     * Sets the drag listener for this object to use. When the user drops a component into the UUT, or performs certain
     * actions, this object will notify the drag listener objects.
     *
     * @param dragListener This is the listener that is being added to this object
     */
    @Override
    public void setDragListener(final MachDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Returns null when no other component object has the same virtual name, and an error message
     * when one does. The component is compared by identity, so an edit of an existing node does
     * not clash with itself.
     */
    private String validate(final MachComponent comp)
    {
        for (final MachComponent c : this.nodes.keySet())
        {
            if (c.getVirtualName().equals(comp.getVirtualName()))
            {
                if (c != comp) {
                    return "Another component with the same virtual name already exists";
                }
            }
        }
        return null;
    }

    /**
     * This method adds a new component to the UUT. A specific location is provided as the cell is dropped on the canvas.
     *
     * @param cell This is the cell that represents the new MachComponent
     * @param component The MachComponent that is being added through this action
     * @param cellX The x-coord of where the cell was dropped in the canvas
     * @param cellY The y-coord of where the cell was dropped in the canvas
     */
    public void addNode(final mxCell cell, final MachComponent component, final double cellX, final double cellY)
    {
        MachComponent newComponent = component;
        if (this.dragListener != null)
        {
            String validationResults = validate(newComponent);
            // Repeats the edit dialog until the name is unique or the user cancels. Cancelling
            // adds nothing to the graph.
            while (validationResults != null)
            {
                System.out.println(validationResults);
                this.dragListener.display(newComponent, this.currentlySetUut, this.mach);
                if (this.dragListener.wasCancelled()) {
                    System.out.println("Returning");
                    return;
                }
                validationResults = validate(this.dragListener.getModifiedComponent());
                if (validationResults == null)
                {
                    newComponent = this.dragListener.getModifiedComponent();
                }
                else {
                    this.dragListener.failure(validationResults);
                }
            }
            System.out.println(validationResults);
        }
        final mxGraph graph = this.graphComponent.getGraph();
        graph.getModel().beginUpdate();
        this.ports.put(newComponent, new ArrayList<>());

        // Drop coordinates arrive in screen space. Subtracting the component's screen origin and
        // dividing by the zoom gives graph coordinates.
        final Point origin = this.graphComponent.getLocationOnScreen();

        final String cellString = getCellString(newComponent.getName(), newComponent.getModule().getName(),
            newComponent.getDescription(), newComponent.getVirtualName());
        final String moduleName = newComponent.getModule().getSpace() + '.' + newComponent.getModule().getName() + '.'
            + newComponent.getModule().getRevision();
        // If the module is in the baseDimensions directory than use the scale
        // from the directory otherwise it will default to 300 px wide to
        // prevent NullPointerException
        final int width = this.baseDimensions.get(moduleName) != null ? this.baseDimensions.get(moduleName).width : 300;
        final int height = this.baseDimensions.get(moduleName) != null ? this.baseDimensions.get(moduleName).height
            : 140;
        final double scale = graph.getView().getScale();
        // Centres the new cell on the drop point. For example, a drop 500 px right of the origin
        // at scale 2 with width 300 gives x = 250 - 150 = 100.
        final double xLoc = Math.abs((cellX - origin.getX()) / scale) - (width / 2);
        final double yLoc = Math.abs((cellY - origin.getY()) / scale) - (height / 2);
        System.out.println("Adding " + cell.getValue() + " to graph at " + xLoc + ", " + yLoc
            + " with mouse at " + cellX + ", " + cellY);
        final mxCell newCell = (mxCell) graph.insertVertex(graph.getDefaultParent(), null, cellString, xLoc, yLoc,
            width, height, cell.getStyle());
        // Edges attach to the port children, not to the component body.
        newCell.setConnectable(false);
        // A child as wide as the node with height -1 goes on top as a border for the label.
        graph.insertVertex(newCell, null, null, 0, 0, width, -1); // border for Label
        // Port cells go in before the node is mapped. All of these steps are inside one model
        // update, so the view refreshes once.
        newNodeConnectCellsAndPorts(newComponent, moduleName, width, height, graph, newCell);
        this.cellToNode.put(newCell, newComponent);
        this.nodes.put(newComponent, newCell);
        // Drops go into the current UUT here. The other addNode leaves UUT membership to the
        // caller.
        this.currentlySetUut.getComponents().add(newComponent);
        graph.getModel().endUpdate();

        this.graphUpdated();
    }

    /**
     * Adds the MachComponent to the UUT. This method looks for the module's image style, uses said image and adds it to
     * the UUT.
     *
     * @param node The Component to be added to the UUT
     * @param topologies This is the Collection of all topologies current already added to the UUT
     */
    @Override
    public void addNode(final MachComponent node, final Collection<MachTopology> topologies)
    {
        // Create the Node in the Graph
        final mxGraph graph = this.graphComponent.getGraph();
        graph.getModel().beginUpdate();
        final Object parent = graph.getDefaultParent();
        // Builds the label text of the node
        final String s = getCellString(node.getName(), node.getModule().getName(), node.getDescription(),
            node.getVirtualName());

        // Nodes with the same score share a column and are stacked below each other
        final int score = scoreGraphLocations(node, topologies);
        // A column's first node starts at y = 23 with count 0. Each later node raises the count,
        // which shifts x by 20.
        if (this.scoreMap.containsKey(score)) {
            this.scoreCount.put(score, this.scoreCount.get(score) + 1);
        } else {
            this.scoreMap.put(score, 23);
            this.scoreCount.put(score, 0);
        }

        // Gathers the information about node's module to find the SVG file
        final String style = node.getModule().getSpace() + '.' + node.getModule().getName() + '.' + node.getModule()
            .getRevision() + "style";
        final String moduleName = node.getModule().getSpace() + '.' + node.getModule().getName() + '.'
            + node.getModule().getRevision();
        final int width = this.baseDimensions.get(moduleName) != null ? this.baseDimensions.get(moduleName).width : 300;
        final int height = this.baseDimensions.get(moduleName) != null ? this.baseDimensions.get(moduleName).height
            : 140;
        // x = 20 * (1 + count) + 600 * score. For example, the second node of score 1 lands at x =
        // 640, y = 333.
        final Object vertex = graph.insertVertex(parent, null, s,
            20 * (1 + this.scoreCount.get(score)) + (600 * score),
            this.scoreMap.get(score), width, height, style);
        this.scoreMap.put(score, this.scoreMap.get(score) + 310);
        final mxCell mxcell = (mxCell) vertex;

        mxcell.setConnectable(false);
        this.ports.put(node, new ArrayList<>());
        graph.insertVertex(vertex, null, null, 0, 0, width, -1); // border for Label
        newNodeConnectCellsAndPorts(node, moduleName, width, height, graph, vertex);
        this.cellToNode.put(mxcell, node);
        this.nodes.put(node, mxcell);
        graph.getModel().endUpdate();

        this.graphUpdated();
    }

    /**
     * Only ports with a placement entry for this module get a cell. Ports of modules without shape
     * data are drawn with no port cells.
     */
    private void newNodeConnectCellsAndPorts(final MachComponent node, final String moduleName, final int width,
            final int height, final mxGraph graph, final Object vertex)
    {
        for (final MachPort p : getAllPorts(node))
        {
            Double x = null;
            Double y = null;
            final double[] portDimensions = scalePortSize(p.getPortType(), PORT_DIAMETER);
            if (this.portPlacements.containsKey(moduleName))
            {
                for (final PortPlacement placement : this.portPlacements.get(moduleName)) {
                    if (placement.portName.equals(p.getName()))
                    {
                        // The placement is a fraction of the node size. Half the port size, as a
                        // fraction, is subtracted so the port centres on the point. For example,
                        // posX 0.5 with a 20 px port on a 300 px node gives 0.5 - 10/300 ≈ 0.467.
                        x = placement.posX - ((portDimensions[0] / 2.0) / width);
                        y = placement.posY - ((portDimensions[1] / 2.0) / height);
                    }
                }
            }
            if ((x != null) && (y != null))
            {
                final StringBuilder portString = new StringBuilder(p.getName());
                // Line breaks push the name below a tall port. A 40 px-high port gets (40 + 20) /
                // 20 - 1 = 2 breaks and a 20 px port gets 1. The trailing space keeps the label
                // from ending in a break.
                portString.append(System.lineSeparator().repeat(
                    (int) ((portDimensions[1] + PORT_DIAMETER) / PORT_DIAMETER) - 1)).append(' ');
                final mxCell port = (mxCell) graph.insertVertex(vertex, null, portString.toString(),
                    x, y, portDimensions[0], portDimensions[1],
                    getStyle(p.getPortType()));
                // Relative geometry keeps ports at their fractional positions when the parent node
                // is moved or resized.
                port.getGeometry().setRelative(true);
                this.ports.get(node).add(port);
                this.cellsToPorts.put(port, new MachComponentAndPort(node, p));
            }
        }
    }

    /**
     * Removes the component and its edges from the UUT.
     *
     * @param node The node to be removed from the UUT
     */
    @Override
    public void removeNode(final MachComponent node)
    {
        this.removeNode(node, true);
        this.graphUpdated();
    }

    /**
     * Removes the component and its edges from the UUT. Will not remove the component from the graph if removeFromGraph
     * is false.
     *
     * @param node The node to be removed from the UUT
     * @param removeFromGraph If false, this removal is only from the UUT not the graph
     */
    @Override
    public void removeNode(final MachComponent node, final boolean removeFromGraph)
    {
        // Topologies are collected first and removed afterwards, because removeEdge changes the
        // topology collection while it is being walked.
        final List<MachTopology> removeList = new ArrayList<>();
        if (this.currentlySetUut != null)
        {
            for (final MachTopology topology : this.currentlySetUut.getTopologies()) {
                if (node.equals(topology.getFromComponent()) || node.equals(topology.getToComponent())) {
                    removeList.add(topology);
                }
            }
        }
        for (final MachTopology topology : removeList) {
            this.removeEdge(topology);
        }
        System.out.println("removing " + node.getName());
        if (this.currentlySetUut != null)
        {
            final Collection<MachComponent> components = this.currentlySetUut.getComponents();
            System.out.println(components.size());
            components.remove(node);
            // Removes any duplicate entries of the node as well
            while (components.contains(node)) {
                components.remove(node);
            }
            System.out.println(components.size());
        }
        final mxCell cell = this.nodes.get(node);
        if (removeFromGraph && cell != null)
        {
            // The children (ports and the label border) are detached first, then the node cell
            // itself.
            removeChildrenFromCell(cell);
            cell.removeFromParent();
        }
        // With no cell mapped, every key equal to the node is removed; with a cell, both
        // directions of the mapping are removed.
        if (cell == null) {
            // Removes every entry whose key equals the node
            this.nodes.entrySet().removeIf(entry -> entry.getKey().equals(node));
        }
        else {
            this.nodes.remove(node);
            this.cellToNode.remove(cell);
        }
        this.graphUpdated();
    }

    /**
     * Removes the edges and component from the UUT. This is done via the edges of the given node utilizing the
     * cellToNode map. If removeFromGraph is set to false than the component is only removed from the UUT and not from
     * the graph
     *
     * @param node The cell of the node to be removed from the UUT/graph
     * @param removeFromGraph If this is false than this node is only removed from the UUT and not the graph
     */
    public void removeNode(final mxCell node, final boolean removeFromGraph)
    {
        // A cell not in cellToNode yields a null component and makes the called overload throw
        // NullPointerException.
        this.removeNode(this.cellToNode.get(node), removeFromGraph);
        this.graphUpdated();
    }

    /**
     * Adds the given topology to the UUT. The usePorts boolean will allow a topology to be either put in via an edge
     * between two components or just through pure two-node link.
     *
     * @param topology MachTopology that is being added to the UUT
     * @param usePorts This indicates if a topology is edge from port to port or node to node
     */
    @Override
    public void addEdge(final MachTopology topology, final boolean usePorts)
    {
        this.addEdge(topology, usePorts, null);
        this.graphUpdated();
    }

    /**
     * Adds the given topology to the UUT. The usePorts boolean will allow a topology to be either put in via an edge
     * between two components or just through pure two-node link.
     *
     * @param topology MachTopology that is being added to the UUT
     * @param usePorts This indicates if a topology is edge from port to port or node to node
     * @param edge the Edge to add to the graph
     */
    public void addEdge(final MachTopology topology, final boolean usePorts, final mxCell edge)
    {
        final mxGraph graph = this.graphComponent.getGraph();
        final Object parent = graph.getDefaultParent();
        graph.getModel().beginUpdate();
        Object fromPort = null;
        Object toPort = null;
        // Only looks up the port cells if the source component has ports in the graph
        if (this.ports.containsKey(topology.getFromComponent()))
        {
            // Gets mxCell equivalent of the From and To from the topology object
            fromPort = getPortFromTopology(topology, true);
            toPort = getPortFromTopology(topology, false);
        }

        // With no existing edge cell, an edge is made only when both port cells were found.
        // Otherwise the topology goes unmapped.
        if (edge == null)
        {
            // If both mxCells are NOT null, then we have 2 ports that can be connected via an edge
            if ((fromPort != null) && (toPort != null))
            {
                if (usePorts)
                {
                    final mxCell newEdge = (mxCell) graph.insertEdge(parent, null, null, fromPort,
                        toPort, "strokeWidth=4;strokeColor="
                            + this.edgeColors.get(topology.getFromPort().getPortType()));
                    this.edges.put(topology, newEdge);
                    this.cellToEdge.put(newEdge, topology);
                }
                else
                {
                    // Without ports, the edge joins the two node cells and is labelled with the
                    // two port names.
                    final mxCell newEdge = (mxCell) graph.insertEdge(parent, null,
                        topology.getFromPort().getName() + " to " + topology.getToPort().getName(),
                        this.nodes.get(topology.getFromComponent()), this.nodes.get(topology.getToComponent()),
                        "strokeWidth=4;strokeColor="
                            + this.edgeColors.get(topology.getFromPort().getPortType()));

                    this.edges.put(topology, newEdge);
                    this.cellToEdge.put(newEdge, topology);
                }
            }
        }
        else // This is from the user manually dragging and dropping port(A) to
             // port(B)
        {
            System.out.println(topology.getDescription() + " added");
            this.edges.put(topology, edge);
            this.cellToEdge.put(edge, topology);
            // The cached view state is cleared so the new style takes effect when the view is
            // validated.
            graph.getView().clear(edge, false, false);
            edge.setStyle("strokeWidth=4;strokeColor="
                    + this.edgeColors.get(topology.getFromPort().getPortType()));
            graph.getView().validate();

        }
        graph.getModel().endUpdate();
        this.graphUpdated();
    }

    /**
     * Adds the given edge and clears the previous topology if there is one.
     *
     * @param edge the cell that is being added
     * @param sourcecell the source port of the topology
     * @param targetcell the target port of the topology
     */
    public void addEdge(final mxCell edge, final mxCell sourcecell, final mxCell targetcell)
    {
        final MachComponentAndPort sourcePortPair = this.cellsToPorts.get(sourcecell);
        final MachComponentAndPort targetPortPair = this.cellsToPorts.get(targetcell);

        // Create the resulting Topology based on the connected edge
        final MachTopology topology = new MachTopology();
        topology.setFromComponent(sourcePortPair.component);
        topology.setFromPort(sourcePortPair.port);
        topology.setToComponent(targetPortPair.component);
        topology.setToPort(targetPortPair.port);
        topology.setDescription("User added connection from " + sourcePortPair.component.getName() + "#"
            + sourcePortPair.port.getName() + " to " + targetPortPair.component.getName() + "#"
            + targetPortPair.port.getName());

        // If topology already exists, don't continue
        if (this.currentlySetUut.getTopologies().contains(topology)) {
            return;
        }

        // Drops any old topology mapped to this cell from the UUT and the maps but leaves the cell
        // in the graph, because the same cell is reused for the new topology.
        this.removeEdge(edge);
        // Add the edge to the newly drawn topology
        this.addEdge(topology, true, edge);
        // Add to the current UUT graph
        this.currentlySetUut.getTopologies().add(topology);
        this.graphUpdated();
    }

    private Object getPortFromTopology(final MachTopology topology, final boolean forFrom)
    {
        if (forFrom)
        {
            // ports and cellsToPorts must both be filled for the component (by addNode or by
            // joinGraphAndUut), or no cell is found. Ports match by name, not by MachPort
            // identity.
            final List<mxCell> fromComponentPorts = this.ports.get(topology.getFromComponent());
            if ((fromComponentPorts == null) || (fromComponentPorts.isEmpty())) {
                return null;
            }

            for (final mxCell port : fromComponentPorts)
            {
                final MachComponentAndPort machPort = this.cellsToPorts.get(port);
                if ((machPort != null)
                        && (topology.getFromPort().getName().equals(machPort.port.getName()))) {
                    return port;
                }
            }
        }
        else
        {
            final List<mxCell> toComponentPorts = this.ports.get(topology.getToComponent());
            if ((toComponentPorts == null) || (toComponentPorts.isEmpty())) {
                return null;
            }

            for (final mxCell port : toComponentPorts)
            {
                final MachComponentAndPort machPort = this.cellsToPorts.get(port);
                if ((machPort != null)
                        && (topology.getToPort().getName().equals(machPort.port.getName()))) {
                    return port;
                }
            }
        }
        return null;
    }

    /**
     * Removes the given edge from the UUT as well as from the graph.
     *
     * @param edge the MachTopology edge that has been removed from the UUT
     */
    @Override
    public void removeEdge(final MachTopology edge)
    {
        this.removeEdge(edge, true);
        this.graphUpdated();
    }

    /**
     * Removes the given edge from the UUT as well as from the graph. This method removes the edges cell from the UUT
     * Topologies. If the removedFromGraph is not set to false then the edge is also removed from the graph.
     *
     * @param edge the MachTopology edge that has been removed from the UUT
     * @param removeFromGraph If this is set to false than the edge will only be removed from the UUT and not the graph
     */
    @Override
    public void removeEdge(final MachTopology edge, final boolean removeFromGraph)
    {
        if (edge == null) {
            return;
        }
        // currentlySetUut must not be null here. Removal uses MachTopology.equals.
        final Collection<MachTopology> topologies = this.currentlySetUut.getTopologies();
        System.out.println("removing " + edge.getFromComponent().getName() + "->" + edge.getToComponent().getName());
        System.out.println(topologies.size());
        topologies.remove(edge);
        System.out.println(topologies.size());
        final mxCell cell = this.edges.get(edge);
        if (removeFromGraph && cell != null)
        {
            removeChildrenFromCell(cell);
            cell.removeFromParent();
            // The edge is also detached from both terminals so the port cells no longer list it.
            cell.getTarget().removeEdge(cell, false);
            cell.getSource().removeEdge(cell, true);
            this.graphComponent.getGraph().refresh();
        }
        this.edges.remove(edge);
        if (cell != null) {
            this.cellToEdge.remove(cell);
        }
        this.graphUpdated();
    }

    /**
     * Removes the given edge from the UUT. If remove from graph is set to true then it removes this given edge from the
     * graph.
     *
     * @param edge the cell of the edge that is being removed from the graph/UUT
     * @param removeFromGraph If set to false, this edge will only be removed from the UUT and not the graph
     */
    public void removeEdge(final mxCell edge, final boolean removeFromGraph)
    {
        this.removeEdge(this.cellToEdge.get(edge), removeFromGraph);
        this.graphUpdated();
    }

    /**
     * Removes the given edge from the UUT.
     *
     * @param edge the cell of the edge that is being removed from the graph/UUT
     */
    public void removeEdge(final mxCell edge)
    {
        // Cells unknown to the map are ignored. A known one is unmapped but stays drawn, because
        // removeFromGraph is false.
        if (!this.cellToEdge.containsKey(edge)) {
            return;
        }
        this.removeEdge(edge, false);
        System.out.println("Topology removed");
        this.graphUpdated();
    }

    private void removeChildrenFromCell(final mxCell cell)
    {
        // Children are removed from the last index down so the remaining indices stay valid.
        for (int i = cell.getChildCount() - 1; i >= 0; i--) {
            cell.remove(i);
        }
    }

    /**
     * Get all the nodes in the graph.
     *
     * @return List<MachComponent>
     */
    @Override
    public List<MachComponent> getAllNodes() {
        // Returns copies, so changes to the returned lists do not affect the graph.
        return new ArrayList<>(this.nodes.keySet());
    }

    /**
     * Get all the edges in the graph.
     *
     * @return List<MachTopology>
     */
    @Override
    public List<MachTopology> getAllEdges() {
        return new ArrayList<>(this.edges.keySet());
    }

    /**
     * Return a list with all of the available ports for a particular MachComponent. This method is used to ensure that
     * compatible ports are used for creating edges.
     *
     * @param component This could either be a MachComponent or the MachPort's associated component
     * @param port The port provided to test against
     * @return contains a list of MachComponentAndPort objects that are compatible with the given component and port
     */
    @Override
    public List<MachComponentAndPort> getConnectedPorts(final MachComponent component, final MachPort port)
    {
        final List<MachComponentAndPort> list = new ArrayList<>();
        for (final MachTopology topology : this.edges.keySet())
        {
            boolean topologyForSpecifiedComponent = false;
            // Only topologies that touch the component at the given port add anything. For each
            // matching port, the port at the other end is added.
            if (component.equals(topology.getFromComponent()) && port.equals(topology.getFromPort())
                    || component.equals(topology.getToComponent()) && port.equals(topology.getToPort())) {
                topologyForSpecifiedComponent = true;
            }
            addConnectedPorts(component, topology, list, topologyForSpecifiedComponent);
        }

        return list;
    }

    /**
     * Helper method to add all connected ports to the list.
     *
     * @param component The component that is being tested against.
     * @param topology The current topology being checked
     * @param list The list of components and ports currently in the Graph
     * @param topologyForSpecifiedComponent This is true if the component is either connected in or out of the current
     *        topology.
     */
    private void addConnectedPorts(final MachComponent component, final MachTopology topology,
            final List<MachComponentAndPort> list, final boolean topologyForSpecifiedComponent)
    {
        if (!topologyForSpecifiedComponent) {
            return;
        }
        MachModule module = component.getModule();
        while (module != null) {
            for (final MachPort mp : module.getPorts()) {
                if (mp.equals(topology.getFromPort())) {
                    list.add(new MachComponentAndPort(topology.getToComponent(), topology.getToPort()));
                }
                else if (mp.equals(topology.getToPort())) {
                    list.add(new MachComponentAndPort(topology.getFromComponent(), topology.getFromPort()));
                }
            }
            module = module.getParent();
        }
    }

    /**
     * This method will return a list with all of the compatible ports that reside on all of the other nodes in the
     * current graph. If connections have already been made, this method will return that connection as it is self
     * compatible with itself.
     *
     * @param component The MachComponent to check against the currently implemented UUT graph
     * @param port The MachPort of the component that is needed for the compatibility information
     * @return contains a list of all the MachComponentAndPort objects that are compatible with the given component and
     *         port
     */
    @Override
    public List<MachComponentAndPort> getAllCompatiblePorts(final MachComponent component, final MachPort port)
    {
        final List<MachComponentAndPort> list = new ArrayList<>();
        // A port counts as Out only if its direction is exactly "Out", ignoring case. Any other
        // direction is paired with In ports.
        final boolean isOutPort = "Out".equalsIgnoreCase(port.getDirection());
        for (final MachComponent c : this.nodes.keySet())
        {
            MachModule module = c.getModule();
            while (module != null)
            {
                for (final MachPort mp : module.getPorts())
                {
                    // The result holds the In/InR ports of every node when the given port is Out,
                    // and every non-In port otherwise. This includes the given component's own
                    // ports.
                    final boolean isInPort = "InR".equalsIgnoreCase(mp.getDirection())
                            || "In".equalsIgnoreCase(mp.getDirection());
                    if (isInPort == isOutPort) {
                        list.add(new MachComponentAndPort(c, mp));
                    }
                }
                module = module.getParent();
            }
        }
        return list;
    }

    /**
     * This method renders the graph from the graphComponent as a BufferedImage and then writes that out to a file.
     *
     * @param file the file the image is to be written to
     * @param fileType the format the image file is written to (JPEG, GIF, PNG, WBMP)
     * @return true when finished exporting, false if failed to export
     */
    @Override
    public boolean exportToImageFile(final File file, final String fileType) throws IOException
    {
        // Renders at scale 1 on a white background. It returns null for an empty graph, which is
        // reported as failure.
        final BufferedImage image = mxCellRenderer.createBufferedImage(this.graphComponent.getGraph(), null, 1,
            Color.WHITE, true, null, this.graphComponent.getCanvas());

        if (image == null)
        {
            System.out.println("Invalid Image");
            return false;
        }

        // ImageIO returns false when it has no writer for fileType, and no file is written in that
        // case.
        final boolean b = ImageIO.write(image, fileType, file);
        System.out.println("Image write " + b + " " + file.getName() + " " + fileType);

        return b;
    }

    /**
     * Gets a list of the available file types to save the image as.
     *
     * @return List<String> this is the list of all the valid file formats that the image can be saved as
     */
    @Override
    public List<String> getAvailableFileTypes() {
        return this.availableFileTypes;
    }

    @Override
    public void saveGraphToFile(final File file) throws IOException
    {
        // The archive holds two entries, diagram.xml (the layout) and uut.xml (the UUT).
        // loadGraphFile reads these same names.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
            Files.newOutputStream(Paths.get(file.getAbsolutePath()))));)
        {
            out.setLevel(Deflater.BEST_COMPRESSION);

            final ZipEntry e = new ZipEntry("diagram.xml");
            out.putNextEntry(e);

            final mxCodec codec = new mxCodec();
            final String diagramString = mxXmlUtils.getXml(codec.encode(this.graphComponent.getGraph().getModel()));
            Document document = mxXmlUtils.parseXml(diagramString);

            final String errorMessage = "Error verifying diagram information from file ";
            try {
                // A failed schema check is only logged, and the entry is written anyway.
                if (!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_graph.xsd"))) {
                    System.out.println(errorMessage + file.getAbsolutePath());
                }
            } catch (SecurityException | SAXException | IOException ex) {
                System.out.println(errorMessage + file.getAbsolutePath());
                ex.printStackTrace();
            }

            // Uses the platform default charset.
            final byte[] data = diagramString.getBytes();
            out.write(data, 0, data.length);
            out.closeEntry();

            final ZipEntry x = new ZipEntry("uut.xml");
            out.putNextEntry(x);

            // With no UUT set, uut.xml is written as an empty entry.
            if (this.currentlySetUut != null)
            {
                // generates the data from the MachUUT
                final StringWriter uutString = new StringWriter();
                // Marshalled once to a string for validation, then again into the archive.
                JAXB.marshal(this.currentlySetUut, uutString);
                document = mxXmlUtils.parseXml(uutString.toString());
                try {
                    if (!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_uut.xsd"))) {
                        System.out.println(errorMessage + file.getAbsolutePath());
                    }
                } catch (SecurityException | SAXException | IOException ex) {
                    System.out.println(errorMessage + file.getAbsolutePath());
                    ex.printStackTrace();
                }
                JAXB.marshal(this.currentlySetUut, out);
            }
            out.closeEntry();
        }
        catch (IOException | InvalidPathException e)
        {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    @Override
    public void loadGraphFile(final File file) throws IOException
    {
        // Only the graph and the link maps are cleared. The placement and score maps keep their
        // contents.
        this.clearGraph();
        this.nodes.clear();
        this.ports.clear();
        this.edges.clear();
        this.cellToNode.clear();
        this.cellToEdge.clear();
        this.cellsToPorts.clear();
        Document layoutDocument = null;
        try (ZipFile zipFile = new ZipFile(file))
        {
            final Enumeration<?> e = zipFile.entries();
            while (e.hasMoreElements())
            {
                final ZipEntry ze = (ZipEntry) e.nextElement();
                System.out.println(ze.getName());

                if ("diagram.xml".equals(ze.getName()))
                {
                    layoutDocument = mxXmlUtils.parseXml(mxUtils.readInputStream(zipFile.getInputStream(ze)));
                    try {
                        if (!MachLib.validate(layoutDocument, getXsdFile("com/britenor/mach/sandbox/verify_graph.xsd")))
                        {
                            System.out.println("Error verifying diagram information from file "
                                + file.getAbsolutePath());
                            // An invalid diagram.xml is kept in layoutDocument but is never
                            // decoded.
                            continue;
                        }
                    } catch (IOException | SAXException ex) {
                        System.out.println("Error verifying diagram information from file "
                            + file.getAbsolutePath());
                        ex.printStackTrace();
                        continue;
                    }
                }
                if ("uut.xml".equals(ze.getName()))
                {
                    final Document document = MachLib.parseXML(new InputSource(zipFile.getInputStream(ze)), null,
                        null);
                    try {
                        if (!MachLib.validate(document, getXsdFile("com/britenor/mach/sandbox/verify_uut.xsd")))
                        {
                            System.out.println("Error verifying uut information from file "
                                + file.getAbsolutePath());
                            continue;
                        }
                    } catch (IOException | SAXException ex) {
                        System.out.println("Error verifying uut information from file "
                            + file.getAbsolutePath());
                        ex.printStackTrace();
                        continue;
                    }
                    // The entry is opened a second time because the first stream was consumed by
                    // the validation parse.
                    final MachUUT uut = JAXB.unmarshal(new BufferedInputStream(zipFile.getInputStream(ze)),
                        MachUUT.class);
                    this.mach.getMach().getMediator().getSandboxObjectGenerator().getAllModules();
                    uut.getComponents();
                    boolean setNewModules = false;

                    // Only finds cells already present in the graph, which were decoded from an
                    // earlier diagram.xml entry.
                    joinGraphAndUut(uut, this.graphComponent);
                    System.out.println(uut.getRevisionDescription());
                    this.currentlySetUut = uut;
                }
                // Runs only after a diagram.xml entry that passed validation, so diagram.xml must
                // come before uut.xml for the UUT to be linked to the decoded cells.
                if ("diagram.xml".equals(ze.getName()))
                {
                    validateLayout(layoutDocument, this.currentlySetUut);
                    final mxCodec codec = new mxCodec(layoutDocument);

                    // Decode the layout XML into the graph
                    codec.decode(layoutDocument.getDocumentElement(), this.graphComponent.getGraph().getModel());
                }
            }

            this.graphUpdated();

        }
        catch (NoSuchElementException | IOException | IllegalStateException
                | HeadlessException | SecurityException e)
        {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
    * This method ensures that the graph and MachUUT have all the same information. It ensures that the UUT has created
    * edges to link MachComponents and vice versa.
    *
    * @param uut This is the MachUUT object to be checked against graph
    * @param graphComponent This is the graph representation of the UUT
    */
    private void joinGraphAndUut(final MachUUT uut, final MachJGraphComponent graphComponent)
    {
        // A UUT read from XML may have null collections. Empty lists are put in their place so
        // later code can add and iterate.
        if (uut.getComponents() == null) {
            uut.setComponents(new ArrayList<>());
        }
        if (uut.getTopologies() == null) {
            uut.setTopologies(new ArrayList<>());
        }
        if (uut.getAggregates() == null) {
            uut.setAggregates(new ArrayList<>());
        }
        if (uut.getExpressions() == null) {
            uut.setExpressions(new ArrayList<>());
        }

        final mxCell parent = (mxCell) graphComponent.getGraph().getDefaultParent();

        // Nodes and ports must be mapped before edges, because edges are found through the port
        // cells.
        findCellsAndPorts(uut, parent);

        findTopologyToEdges(uut);
    }

    private void findTopologyToEdges(final MachUUT uut)
    {
        // Add Edges for all of the topologies
        final List<MachTopology> removals = new ArrayList<>();
        for (final MachTopology topology : uut.getTopologies())
        {
            final mxCell fromPort = findFromPort(topology);
            final mxCell toPort = findToPort(topology);
            // Topologies whose port cells are not in the graph are removed from the UUT
            // afterwards, not during the loop.
            if ((toPort == null) || (fromPort == null)) {
                removals.add(topology);
            }
            else
            {
                final List<List<Object>> portEdges = new LinkedList<>();
                portEdges.add(Arrays.asList(this.graphComponent.getGraph().getEdges(fromPort)));
                portEdges.add(Arrays.asList(this.graphComponent.getGraph().getEdges(toPort)));
                final Set<Object> foundSet = new HashSet<>();

                // The edge for a topology is any edge attached to both of its port cells.
                for (final Object o : portEdges.get(0)) {
                    if (portEdges.get(1).contains(o)) {
                        foundSet.add(o);
                    }
                }
                if (foundSet.isEmpty())
                {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("topology missing: ").append(topology.getFromComponent().getVirtualName())
                        .append('.').append(topology.getFromPort().getName())
                        .append(" -> ").append(topology.getToComponent().getVirtualName())
                        .append('.').append(topology.getToPort().getName());
                    System.out.println(sb.toString());
                }
                else if (foundSet.size() > 1) {
                    System.out.println("too many topologies");
                }

                // When more than one edge matches, each is mapped to the topology and the last one
                // wins in edges.
                for (final Object o : foundSet)
                {
                    final mxCell cell = (mxCell) o;
                    this.edges.put(topology, cell);
                    this.cellToEdge.put(cell, topology);
                }
            }
        }
        uut.getTopologies().removeAll(removals);
    }

    private mxCell findFromPort(final MachTopology topology)
    {
        if (this.ports.get(topology.getFromComponent()) != null)
        {
            for (final mxCell port : this.ports.get(topology.getFromComponent()))
            {
                final MachComponentAndPort machPort = this.cellsToPorts.get(port);
                if ((machPort != null)
                        && (topology.getFromPort().getName().equals(machPort.port.getName()))) {
                    return port;
                }
            }
        }
        return null;
    }

    private mxCell findToPort(final MachTopology topology)
    {
        if (this.ports.get(topology.getToComponent()) != null)
        {
            for (final mxCell port : this.ports.get(topology.getToComponent()))
            {
                final MachComponentAndPort machPort = this.cellsToPorts.get(port);
                if ((machPort != null) && (topology.getToPort().getName().equals(machPort.port.getName()))) {
                    return port;
                }
            }
        }
        return null;
    }

    private void findCellsAndPorts(final MachUUT uut, final mxCell parent)
    {
        // Parse through the graph and generate the nodes for the uut
        for (final MachComponent component : uut.getComponents())
        {
            final String searchString = getCellString(component.getName(), component.getModule()
                .getName(), component.getDescription(), component.getVirtualName());
            final List<MachPort> allPorts = new ArrayList<>();
            MachModule module = component.getModule();
            while (module != null)
            {
                if (module.getPorts() != null) {
                    allPorts.addAll(module.getPorts());
                }
                module = module.getParent();
            }

            // Only the children of the parent cell are searched for the cell to node linkage
            if (!findCellToNode(parent, searchString, component, allPorts))
            {
                // We don't have a mxCell associated with the node
            }
        }
    }

    private boolean findCellToNode(final mxCell parent, final String searchString, final MachComponent component,
        final List<MachPort> allPorts)
    {
        boolean found = false;
        int i = 0;
        while (i < parent.getChildCount())
        {
            final mxCell cell = (mxCell) parent.getChildAt(i);
            if (nodeAndCellValueEqual(searchString, cell))
            {
                this.nodes.put(component, cell);
                this.cellToNode.put(cell, component);
                this.ports.put(component, new ArrayList<>());

                found = true;
                findCellToPort(cell, allPorts, component);
                break;
            }
            i++;
        }
        return found;
    }

    private boolean nodeAndCellValueEqual(final  String searchString, final mxCell cell)
    {
        // Whitespace is ignored because the label line separator depends on the platform it was
        // saved on.
        return (cell.getValue() != null)
            && (searchString.replaceAll("\\s+", "").equals(((String) cell.getValue()).replaceAll("\\s+", "")));
    }

    private void findCellToPort(final mxCell cell, final List<MachPort> allPorts, final MachComponent component)
    {
        for (int j = 0; j < cell.getChildCount(); j++)
        {
            boolean portFound = false;
            final mxCell port = (mxCell) cell.getChildAt(j);
            if (port.getValue() != null)
            {
                for (final MachPort p : allPorts)
                {
                    // Removing all whitespace takes off the line breaks and trailing space added
                    // after the port name. A port name that contains whitespace never matches.
                    if (((String) port.getValue()).replaceAll("\\s+", "").equals(p.getName()))
                    {
                        this.ports.get(component).add(port);
                        this.cellsToPorts.put(port, new MachComponentAndPort(component, p));
                        portFound = true;
                        break;
                    }
                }
                if (!portFound)
                {
                    final String value = ((String) port.getValue()).strip();
                    System.out.println("       PORT NOT ADDED " + value);
                }
            }
        }
    }

    /**
     * This four-line label is the only link between a component and its cell. validComponent,
     * getVirtualName and getModulePorts all parse it by these prefixes.
     */
    private static String getCellString(final String name, final String moduleName, final String description,
        final String virtualName)
    {
        return "Component: " + name + System.lineSeparator()
            + "Module: " + moduleName + System.lineSeparator()
            + "Description: " + description + System.lineSeparator()
            + "Virtual Name: " + virtualName;
    }

    /**
     * Gets the graph feature that allows for easy palette management.
     *
     * @return JComponent that contains the palette information.
     */
    @Override
    public JComponent getPickList() {
        return null;
    }

    /**
     * Adds a listener to a specific component in the JGraphX mxGraph
     *
     * @param listener EventListener listener to be added
     * @param node MachComponent to listen to
     */
    @Override
    public void addListenerToNode(final MachComponent node, final EventListener listener) {
    }

    @Override
    public void addListenerToEdge(final MachTopology edge, final EventListener listener) {
    }

    /**
     * Exports the nodes and edges to a MachUUT object.
     *
     * @return a MachUUT object containing the information currently in the graph
     */
    @Override
    public MachUUT exportUUT() {
        return this.currentlySetUut;
    }

    /**
     * This method gathers all of the available layout options for the JGraphX based user interface
     *
     * @return a List<String> of available options
     */
    @Override
    public List<String> getLayoutOptions() {
        return new ArrayList<>(this.layouts.keySet());
    }

    /**
     * Sets the layout for JGraphX
     *
     * @param layout String representation of how the UUT should be drawn on screen
     */
    @Override
    public void setLayout(final String layout)
    {
        final mxGraphLayout graphLayout = this.layouts.get(layout);
        if (graphLayout != null) {
            graphLayout.execute(this.graphComponent.getGraph().getDefaultParent());
        }

        this.graphUpdated();
    }

    /**
     * Clears the graph from any nodes or edges
     */
    private void clearGraph()
    {
        final mxGraph graph = this.graphComponent.getGraph();
        graph.getModel().beginUpdate();
        // Removing the vertices also removes the edges attached to them.
        graph.removeCells(graph.getChildVertices(graph.getDefaultParent()));
        graph.getModel().endUpdate();
        this.graphUpdated();
    }

    private StreamSource getXsdFile(final String xsdPath)
    {
        try {
            if (xsdPath == null) {
                return null;
            }
            // A missing resource gives a StreamSource with a null stream.
            return new StreamSource(this.getClass().getClassLoader().getResourceAsStream(xsdPath));
        } catch (final SecurityException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the MachPort object that is associated with the given Port mxCell.
     *
     * @param port the port to get the MachPort of
     * @return Returns the MachPort object that is associated with the given mxCell, if there is no port then it returns
     *         null.
     */
    public MachPort getPort(final mxCell port)
    {
        final MachComponentAndPort pair = this.cellsToPorts.get(port);
        return (pair != null) ? pair.port : null;
    }

    /**
     * This method is used by Mach during a save or check action to set the graph state as unmodified
     */
    @Override
    public void setGraphState() {
        this.state = false;
    }

    /**
     * Gets the current state of the graph.
     *
     * @return if the graph's state returns true, then the graph is in a modified state. Returns false if it is
     *         unmodified
     */
    @Override
    public boolean getGraphState() {
        return this.state;
    }

    private void graphUpdated()
    {
        this.state = true;
        if (this.listener != null) {
            this.listener.graphModified();
        }
    }

    /**
     * Sets a graph listener for the UUT graph. This is primarily used to notify Mach
     * when there has been an update to the MachUUTGraph
     *
     * @param listener is the object that will listen for any updates to the graph
     */
    @Override
    public void setGraphListener(final GraphListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the scale for the graph. This is used to help adjust the screen from the mouse wheel controls and such.
     *
     * @param zoom is the double value to either decrease or increase the scale of the graph
     */
    @Override
    public void setScale(final double zoom) {
        // The zoom multiplies the current scale. For example, 1.1 at scale 2 gives 2.2.
        this.graphComponent.getGraph().getView().setScale(
            zoom * this.graphComponent.getGraph().getView().getScale());
    }

    /**
     * This method gathers the string representation of the style for a particular port
     *
     * @param portType String version of the port type to get the style for
     * @return a string representation of the style for a particular port
     */

    private String getStyle(final String portType)
    {
        String style = null;
        // Shape is matched without regard to case, but the fill colour below uses the exact-case
        // key, so "coolant" gets a shape and no fill.
        final String compareString = portType.toUpperCase();
        if ("COOLANT".equals(compareString))
        {
            style = "shape=ellipse;perimeter=ellipsePerimeter";
        }
        else if ("LIQUIDFUEL".equals(compareString))
        {
            style = "shape=ellipse;perimeter=ellipsePerimeter";
        }
        else if ("OIL".equals(compareString))
        {
            style = "shape=ellipse;perimeter=ellipsePerimeter";
        }
        else if ("LIQUID".equals(compareString))
        {
            style = "shape=DefaultLiquidShape;perimeter=ellipsePerimeter";
        }
        else if ("AIR".equals(compareString))
        {
            style = "shape=rectangle;perimeter=rectanglePerimeter";
        }
        else if ("EXHAUST".equals(compareString))
        {
            style = "shape=rectangle;perimeter=rectanglePerimeter";
        }
        else if ("GAS".equals(compareString) || "JOINERMIXER".equals(compareString))
        {
            style = "shape=rectangle;perimeter=rectanglePerimeter";
        }

        // An unknown port type with no colour returns null, which means the graph's default style.
        if (this.edgeColors.containsKey(portType))
        {
            if (style == null) {
                style = "";
            }
            else {
                style += ';';
            }

            final StringBuilder sb = new StringBuilder();
            sb.append(style).append("fillColor=").append(this.edgeColors.get(portType));
            style = sb.toString();
        }

        return style;
    }

    /**
     * Returns width and height. LiquidFuel and Air ports are twice as tall; Oil and Exhaust ports
     * are twice as wide. For example, Air with input 20 gives 20 x 40.
     */
    private double[] scalePortSize(final String portType, final double input)
    {
        final String compareString = portType.toUpperCase();
        if ("LIQUIDFUEL".equals(compareString)) {
            return new double[] { input, input * 2 };
        }else if ("OIL".equals(compareString)) {
            return new double[] { input * 2, input };
        }else if ("AIR".equals(compareString)) {
            return new double[] { input, input * 2 };
        }else if ("EXHAUST".equals(compareString)) {
            return new double[] { input * 2, input };
        }
        return new double[] { input, input };
    }

    @Override
    public void setBusy(final boolean busy) {
        this.graphComponent.setBusy(busy);
    }

    /**
     * Converts the current graph into its String/XML representation.
     *
     * @return a String version of the current graph status
     */
    @Override
    public String getGraphAsString()
    {
        final mxCodec codec = new mxCodec();
        return mxXmlUtils.getXml(codec.encode(this.graphComponent.getGraph().getModel()));
    }

    /**
     * This method will select the MachComponent and scroll the window until it is visible on screen.
     *
     * @param component the component to be visibly on screen
     */
    @Override
    public void setSelected(final MachComponent component)
    {
        this.graphComponent.getGraph().clearSelection();
        final mxCell cell = this.nodes.get(component);
        // A component with no cell adds a null selection and scrolls nowhere.
        this.graphComponent.getGraph().addSelectionCell(cell);
        this.graphComponent.scrollCellToVisible(cell, true);
    }

    /**
     * Method to ensure that all of the topologies are valid and removes non-usable ones
     */
    public void topologyCleaner()
    {
        final Set<MachComponent> currentlyUsedComponents = this.nodes.keySet();
        final Collection<MachTopology> topologyCollection = this.currentlySetUut.getTopologies();
        // Works on an array snapshot, so removing from the live collection does not disturb the
        // loop.
        final List<MachTopology> topologies = Arrays
            .asList(topologyCollection.toArray(new MachTopology[0]));
        for (int i = topologies.size() - 1; i >= 0; i--)
        {
            final MachTopology cur = topologies.get(i);
            // Drops every topology whose ends are not both current nodes. Membership uses the
            // components' equals and hashCode.
            if (!currentlyUsedComponents.contains(cur.getFromComponent())
                    || !currentlyUsedComponents.contains(cur.getToComponent())) {
                topologyCollection.remove(cur);
            }
        }
    }

    /**
     * Method to find a module in Database record from modules in old version. Following criteria for same module is
     * used:
     *
     * 1. Space 2. Name 3. Revision
     *
     * Assumption: If these three match, we assume the modules are the same.
     *
     * @param mm Old module from which the new module is needed
     * @param dbModules All Modules within DB
     * @return the matching module, or null if not found
     */
    private MachModule findModule(final MachModule mm, final List<MachModule> dbModules)
    {
        // Returns the first module with the same space, name and revision.
        for (final MachModule mTest : dbModules)
        {
            if ((mm.getSpace().equals(mTest.getSpace())) && (mm.getName().equals(mTest.getName()))
                    && (mm.getRevision().equals(mTest.getRevision()))) {
                return mTest;
            }
        }
        return null;
    }

    /**
     * Compares only whether items and ports are null and how many there are. Contents are not
     * compared.
     */
    private boolean isModuleSame(final MachModule mm, final MachModule db)
    {
        if ((mm.getItems() == null) && (db.getItems() != null)) {
            return false;
        }
        if ((mm.getItems() != null) && (db.getItems() == null)) {
            return false;
        }
        if ((mm.getItems() != null) && (db.getItems() != null)
                && (mm.getItems().size() != db.getItems().size())) {
            return false;
        }
        if ((mm.getPorts() == null) && (db.getPorts() != null)) {
            return false;
        }
        if ((mm.getPorts() != null) && (db.getPorts() == null)) {
            return false;
        }
        if ((mm.getPorts() != null) && (db.getPorts() != null)
                && (mm.getPorts().size() != db.getPorts().size())) {
            return false;
        }

        return true;
    }

    /**
     * This method parses all of the components, edges and ports of the layout and stores them in the componentList,
     * portList and edgeList maps, keyed by cell id.
     *
     * @param document contains the layout document
     */
    private void parseLayout(final Document document)
    {
        this.edgeList = new HashMap<>();
        this.portList = new HashMap<>();
        this.componentList = new HashMap<>();

        // Finds every mxCell at any depth. Edges are cells with edge="1", components have labels
        // starting with "Component: ", and everything else counts as a port, including unlabelled
        // cells.
        final NodeList nl = document.getDocumentElement().getElementsByTagName("mxCell");

        for (int i = 0; i < nl.getLength(); i++)
        {
            final Element e = (Element) nl.item(i);
            if ("1".equals(e.getAttribute("edge")))
            {
                this.edgeList.put(e.getAttribute("id"), e);
            }
            else
            {
                final String value = e.getAttribute("value");
                if (value.startsWith("Component: ")) {
                    this.componentList.put(e.getAttribute("id"), e);
                }
                else {
                    this.portList.put(e.getAttribute("id"), e);
                }
            }
        }
    }

    /**
     * This method gathers all of the ports for a particular module, including those of its base modules. This will not
     * include any virtual ports.
     *
     * @param e the Element containing component information
     * @param layoutMessages the messages that report problems found during layout validation
     * @return the names of the ports found on the module
     */
    private List<String> getModulePorts(final Element e, final List<String> layoutMessages)
    {
        final List<String> portNames = new ArrayList<>();
        // The label's second line holds the module name, after "Module: " (8 characters). A label
        // with fewer than two lines throws here.
        final String[] parts = e.getAttribute("value").split("\\R");
        final String moduleName = parts[1].substring(8).strip();
        // Looks in the "Mach" space first, then in "CMI-EBU".
        com.britenor.mach.configs.module.Module module = this.mach.getMach().getMediator().getConfigurator()
            .findModule("Mach", moduleName);
        if (module == null) {
            module = this.mach.getMach().getMediator().getConfigurator().findModule("CMI-EBU", moduleName);
        }
        if (module == null)
        {
            layoutMessages.add("Bad module encountered: " + moduleName);
        }
        else
        {
            for (final Port p : module.getPort()) {
                portNames.add(p.getName().strip());
            }
            // Follows the base module chain, adding each base module's ports. A base module that
            // cannot be found throws NullPointerException.
            while ((module.getBaseModuleSpace() != null) && (module.getBaseModuleName() != null))
            {
                final com.britenor.mach.configs.module.Module baseModule = this.mach.getMach().getMediator()
                    .getConfigurator().findModule(module.getBaseModuleSpace(), module.getBaseModuleName());
                for (final Port p : baseModule.getPort()) {
                    portNames.add(p.getName().strip());
                }
                module = baseModule;
            }
        }
        return portNames;
    }

    /**
     * For the list of items and components in the graph, this method returns a Map containing {@link MachComponent}
     * to the JGraphX {@link mxCell} mapping.
     *
     * @return a Map containing {@link MachComponent} to the JGraphX {@link mxCell} mapping
     */
    public Map<MachComponent, mxCell> getNodes() {
        // Returns the live map, so changes made by callers change this graph's mappings.
        return this.nodes;
    }

    /**
     * Returns the cell names of all available Components
     *
     * @return returns the cell names of all available Components
     */
    public Map<MachComponent, mxCell> getAvailableComponentsAndCells() {
        return this.availableComponentsAndCells;
    }

    /**
     * This private static class helps to display the ports on the svg objects provided by the shapes.lst file
     */
    private static class PortPlacement
    {
        public final String portName;
        public final double posX;
        public final double posY;

        /**
         * Coordinates come as strings from the shape XML. A non-numeric value throws
         * NumberFormatException.
         */
        public PortPlacement(final String portName, final String posX, final String posY)
        {
            this.portName = portName;
            this.posX = Double.parseDouble(posX);
            this.posY = Double.parseDouble(posY);
        }
    }
}
