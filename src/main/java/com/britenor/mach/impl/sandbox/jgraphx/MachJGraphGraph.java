package com.britenor.mach.impl.sandbox.jgraphx;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Graph that disallows folding and keeps edges from being moved along with the selection.
 */
public class MachJGraphGraph extends mxGraph
{
  /**
   * Disables folding for every cell.
   */
  public boolean isCellFoldable(Object cell, boolean collapse)
  {
    return false;
  }

  /**
   * Edges are dropped from the moved set, so only vertices move and their edges follow; cells that
   * are not mxCells are still moved.
   */
  public Object[] moveCells(Object[] cells, double dx, double dy,
                            boolean clone, Object target, Point location)
  {
    //filter out all edges
    //we don't want them moved around!

    ArrayList<Object> cellList = new ArrayList<>();
    for (Object o : cells) {
      try {
        mxCell cell = (mxCell) o;
        if (!cell.isEdge()) {
          cellList.add(o);
        }
      } catch (Exception ex) {
        //not an mxCell, move it anyway
        cellList.add(o);
      }
    }

    Object[] cells1 = super.moveCells(cellList.toArray(new Object[cellList.size()]), dx, dy, clone, target, location);
    return cells1;
  }



}
