/*
 * Wraps an existing mxGraphTransferHandler and forwards the shown calls to it, so settings such as
 * import count and transfer image live in the wrapped handler rather than in this object's
 * inherited fields. Only importData differs: a drop that is not a local drag is read as a
 * MachExtendedGraphTransferable and turned into a new node through the UUT graph's addNode at the
 * pointer position, while local drags go to the wrapped handler.
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.util.mxRectangle;

import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Produces a reference implementation of the transfer handler which delegates to the existing handler.
 */
public class MachExtendedGraphTransferHandler extends mxGraphTransferHandler
{
  private final mxGraphTransferHandler handler;
  private final MachJGraphXUutGraph graph;

  public MachExtendedGraphTransferHandler(mxGraphTransferHandler handler, MachJGraphXUutGraph graph) {
    this.handler = handler;
    this.graph = graph;
  }

  public int getImportCount() {
    return handler.getImportCount();
  }

  public void setImportCount(int value) {
    handler.setImportCount(value);
  }

  public void setTransferImageEnabled(boolean transferImageEnabled) {
    handler.setTransferImageEnabled(transferImageEnabled);
  }

  public boolean isTransferImageEnabled() {
    return handler.isTransferImageEnabled();
  }

  public void setTransferImageBackground(Color transferImageBackground) {
    handler.setTransferImageBackground(transferImageBackground);
  }

  public Color getTransferImageBackground() {
    return handler.getTransferImageBackground();
  }

  public boolean isLocalDrag() {
    return handler.isLocalDrag();
  }

  public void setLocation(Point value) {
    handler.setLocation(value);
  }

  public void setOffset(Point value) {
    handler.setOffset(value);
  }

  public boolean canImport(JComponent comp, DataFlavor[] flavors) {
    return handler.canImport(comp, flavors);
  }

  public Transferable createTransferable(JComponent c) {
    return handler.createTransferable(c);
  }

  public mxGraphTransferable createGraphTransferable(mxGraphComponent graphComponent, Object[] cells, ImageIcon icon) {
    return handler.createGraphTransferable(graphComponent, cells, icon);
  }

  public mxGraphTransferable createGraphTransferable(mxGraphComponent graphComponent, Object[] cells, mxRectangle bounds, ImageIcon icon) {
    return handler.createGraphTransferable(graphComponent, cells, bounds, icon);
  }

  public ImageIcon createTransferableImage(mxGraphComponent graphComponent, Object[] cells) {
    return handler.createTransferableImage(graphComponent, cells);
  }

  public void exportDone(JComponent c, Transferable data, int action) {
    handler.exportDone(c, data, action);
  }

  public int getSourceActions(JComponent c) {
    return handler.getSourceActions(c);
  }

  /**
   * When no local drag is in progress, adds the dropped component as a node
   * at the pointer location; otherwise delegates to the wrapped handler.
   */
  public boolean importData(JComponent c, Transferable t) {
    // A local drag moves cells already in this graph, and the wrapped handler performs it; any
    // other drop is handled as a new component from outside.
    if (!handler.isLocalDrag()) {
      try {
        // The data for the graph flavor must be a MachExtendedGraphTransferable; any other type
        // throws here and ends in the catch block.
        MachExtendedGraphTransferable mxt = (MachExtendedGraphTransferable) t.getTransferData(mxGraphTransferable.dataFlavor);

        // MouseInfo reports the pointer in screen coordinates, not relative to c, and these are
        // passed unchanged as the node position.
        Point point = MouseInfo.getPointerInfo().getLocation();

        graph.addNode(mxt.getCell(), mxt.getComponent(), point.getX(), point.getY());
        // The node is created by addNode rather than by the standard import, and false is returned
        // on this path as well as on failure.
        return false;
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    } else {
      return handler.importData(c, t);
    }
  }
}
