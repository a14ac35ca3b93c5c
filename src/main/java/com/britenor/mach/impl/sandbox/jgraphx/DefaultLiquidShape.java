/*
 * Registers itself in the constructor as a canvas shape and as a stylesheet cell style, both named
 * "DefaultLiquidShape", so a cell given that style is drawn by paintShape. Painting draws the base
 * shape first, then two crossed ellipses filled with the style's fill color and outlined with its
 * font color.
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.shape.mxBasicShape;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Default shape container and renderer
 */
public class DefaultLiquidShape extends mxBasicShape
{
  public DefaultLiquidShape(mxGraph graph)
  {
    mxStylesheet stylesheet = graph.getStylesheet();

    //expose the shape and add a style
    mxGraphics2DCanvas.putShape("DefaultLiquidShape", this);
    Map<String, Object> style = new HashMap<>();
    style.put(mxConstants.STYLE_SHAPE, "DefaultLiquidShape");

    stylesheet.putCellStyle("DefaultLiquidShape", style);
  }

  @Override
  public void paintShape(mxGraphics2DCanvas canvas, mxCellState state)
  {
    super.paintShape(canvas, state);

    Rectangle temp = state.getRectangle();

    Graphics2D g = canvas.getGraphics();

    // Both ellipses are centred in the cell bounds: for bounds at (0,0) sized 40 by 20, the first
    // spans (0,5) at 40 by 10 and the second spans (10,0) at 20 by 20.
    Ellipse2D.Float ellipse1 = new Ellipse2D.Float(temp.x, temp.y + (temp.height / 4.0f), temp.width,
                                                   temp.height / 2.0f);
    Ellipse2D.Float ellipse2 = new Ellipse2D.Float(temp.x + (temp.width / 4.0f), temp.y, temp.width / 2.0f,
                                                   temp.height);

    g.setColor(Color.decode((String) state.getStyle().get(mxConstants.STYLE_FILLCOLOR)));
    g.fill(ellipse1);
    g.fill(ellipse2);

    g.setColor(Color.decode((String) state.getStyle().get(mxConstants.STYLE_FONTCOLOR)));
    g.draw(ellipse1);
    g.draw(ellipse2);

    g.setFont(mxUtils.getFont(state.getStyle()));

  }
}
