/*
 * Graph transferable that also carries the dragged cell and its MachComponent, so a drop handler
 * can read both back through getCell and getComponent.
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.api.sandbox.MachComponent;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.util.mxRectangle;

/**
 * Extended mxGraphTransferable class to allow passing of additional data.
 */
public class MachExtendedGraphTransferable extends mxGraphTransferable
{
  private final MachComponent component;
  private final mxCell cell;



  public MachExtendedGraphTransferable(mxCell cell, mxRectangle bounds, MachComponent component)
  {
    // The superclass receives the cell as a one-element array together with the bounds.
    super(new Object[]{cell}, bounds);
    this.component = component;
    this.cell = cell;
  }

  public MachComponent getComponent()
  {
    return component;
  }

  public mxCell getCell()
  {
    return cell;
  }
}
