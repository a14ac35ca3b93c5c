/*
 * Graph component for the UUT graph: handlers for edge cells are wrapped in MachJGraphEdgeHandler
 * so edge edits are validated and recorded in the UUT graph, while other cells keep the default
 * handlers. Its graph handler shows a wait cursor while the busy flag set through setBusy is true,
 * and skips native drag and drop installation when the headless property is the string "true".
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.mxgraph.swing.handler.mxCellHandler;
import com.mxgraph.swing.handler.mxEdgeHandler;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * jgraph component overrides for commands specific to Mach UUT graph
 */
public class MachJGraphComponent extends mxGraphComponent
{
  private boolean busy = false;
  private final MachJGraphXUutGraph machGraph;

  public MachJGraphComponent(mxGraph graph, MachJGraphXUutGraph machGraph)
  {
    super(graph);
    this.machGraph = machGraph;
  }

  public mxCellHandler createHandler(mxCellState state)
  {
    Object o = super.createHandler(state);
    // Only edges are wrapped; a null result from the superclass, meaning no handler for that
    // state, is returned unchanged.
    if (o != null && graph.getModel().isEdge(state.getCell())) {
      o = new MachJGraphEdgeHandler((mxEdgeHandler)o, machGraph);
    }
    return (mxCellHandler)o;
  }

  public mxGraphHandler createGraphHandler() {
    return new mxGraphHandler(this) {

      /**
       * Shows the wait cursor while the component is busy.
       */
      public Cursor getCursor(MouseEvent e) {
        return MachJGraphComponent.this.isBusy() ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : super.getCursor(e);
      }

      /**
       * Installs the handler for native drag and drop, except when running headless.
       */
      protected void installDragGestureHandler() {
        if (System.getProperty("java.awt.headless") == null || !System.getProperty("java.awt.headless").equals("true")) {
          super.installDragGestureHandler();
        }
      }
    };
  }

  public boolean isBusy() {
    return busy;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
  }
}
