/*
 * Customises mxGraph so that moving a selection moves only the cells that are not edges, and so
 * that no cell can be folded. The edges are left out of the move.
 */
package com.britenor.mach.prog.sandbox.jgraphx;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import java.awt.Point;
import java.util.ArrayList;

public class MachJGraphGraph extends mxGraph {

	@Override
	public Object[] moveCells(Object[] cells, double dx, double dy, boolean clone, Object target, Point location) {
		ArrayList<Object> cellList = new ArrayList<>();
		// Items that are not mxCell fail the cast and are still moved.
		for (Object o:cells) {
			try {
				mxCell cell = (mxCell)o;
				if (!cell.isEdge()) {
					cellList.add(o);
				}
			}catch (Exception ex){
				cellList.add(o);
			}
		}
		return super.moveCells(cellList.toArray(new Object[cellList.size()]), dx, dy, clone, target, location);
	}

	@Override
	public boolean isCellFoldable(Object cell, boolean collapse) {
		return false;
	}
}
