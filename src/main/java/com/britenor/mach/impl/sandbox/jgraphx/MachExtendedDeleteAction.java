/*
 * Replaces the default delete so that each selected cell is first removed from the UUT graph
 * before the JGraphX delete of the selection runs: edges through removeEdge and all other cells
 * through removeNode. Each selection cell must be an mxCell, or the cast fails.
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.util.mxGraphActions;
import com.mxgraph.view.mxGraph;

import java.awt.event.ActionEvent;

public class MachExtendedDeleteAction extends mxGraphActions.DeleteAction
{
  private  final MachJGraphXUutGraph uutGraph;

  public MachExtendedDeleteAction(String key, MachJGraphXUutGraph uutGraph)
  {
    super(key);
    this.uutGraph = uutGraph;
  }

  public void actionPerformed(ActionEvent e) {
    mxGraph graph = mxGraphActions.getGraph(e);

    if (graph != null) {
      for (Object o : graph.getSelectionCells()) {
        mxCell cell = (mxCell) o;
        if (cell.isEdge()) {
          uutGraph.removeEdge(cell, false);
        } else {
          uutGraph.removeNode(cell, false);
        }
      }
    }
    super.actionPerformed(e);
  }

}
