/*
 * Edge handler that wraps the default mxEdgeHandler, forwards mouse, painting and bounds calls to
 * it, and overrides refresh to check each connection against the UUT graph's ports.
 * validateConnection collects every failed rule as a localized message joined by line separators,
 * or returns null when the connection passes. On failure refresh shows a warning dialog and either
 * removes a never-valid connector or restores the terminals kept in savedState; on success it
 * records the edge with addEdge and saves a copy of the state for a later revert.
 */
package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.api.sandbox.MachPort;
import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.britenor.mach.util.MachLib;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxEdgeHandler;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Subclass of jgraphs edge handler.  This is used to override specific connector handler characteristics.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachJGraphEdgeHandler extends mxEdgeHandler
{
  /**
   * Each constant is a message key for MachLib.getMsg; the annotation holds the default text, and
   * the {0} and {1} placeholders take the extra arguments given to getMsg in validateConnection.
   */
  @I18NMessage("Invalid graph connection")
  public static final String VALIDATION_TITLE = "MachSandboxEdgeHandler.validationTitle";

  @I18NMessage("There is no valid source port")
  public static final String NO_SOURCE = "MachSandboxEdgeHandler.noSource";

  @I18NMessage("There is no valid target port")
  public static final String NO_TARGET = "MachSandboxEdgeHandler.noTarget";

  @I18NMessage("From direction is {0} but the required value is Out")
  public static final String REQUIRES_OUT = "MachSandboxEdgeHandler.requiresOut";

  @I18NMessage("To direction is {0} but the required value is In or InR")
  public static final String REQUIRES_IN = "MachSandboxEdgeHandler.requiresIn";

  @I18NMessage("Incompatible port types: from port is of type {0} but to port is of type {1}")
  public static final String INCOMPATIBLE = "MachSandboxEdgeHandler.incompatible";

  @I18NMessage("Port {0} already has an existing incoming connection. Only one incoming connection is allowed for inlet ports.")
  public static final String EXISTING_CONNECTION = "MachSandboxEdgeHandler.existingConnection";

  @I18NMessage("Port information related to the ports specified is incomplete. Unable to validate because required properties are unavailable.")
  public static final String PORT_INFORMATION_MALFORMED = "MachSandboxEdgeHandler.informationMalformed";

  private final mxEdgeHandler handler;
  private final MachJGraphXUutGraph machGraph;
  /**
   * Last edge state that passed validation, with its source and target terminal states; it stays
   * null until the first successful refresh, which is how refresh tells a new connector from an
   * edited one.
   */
  private mxCellState savedState;

  public MachJGraphEdgeHandler(mxEdgeHandler handler, MachJGraphXUutGraph machGraph)
  {
    // The superclass constructor runs before handler is assigned, so the null check in refresh
    // skips any refresh reached from there; the explicit call below performs the first validation,
    // which can show a dialog during construction.
    super(handler.getGraphComponent(), handler.getState());
    this.handler = handler;
    this.machGraph = machGraph;
    savedState = null;
    refresh(handler.getState());

    System.out.println("Adding handler: " + handler);
  }

  public void refresh(mxCellState state) {
    if (handler != null && state != null) {
      String validation = validateConnection(state.getVisibleTerminalState(true), state.getVisibleTerminalState(false));

      System.out.println("validation " + validation);
      if (validation != null) {
          JOptionPane.showMessageDialog(null, validation, MachLib.getMsg(VALIDATION_TITLE),
                                        JOptionPane.WARNING_MESSAGE);
          // A connector that never passed validation is removed entirely: from the UUT graph, from
          // its parent, and from the edge lists of any source and target cells.
          if (savedState == null) {
            //new connector
            mxCell cell = (mxCell) state.getCell();
            machGraph.removeEdge(cell);
            cell.removeFromParent();

            if (state.getVisibleTerminalState(true) != null) {
              mxCellState source = state.getVisibleTerminalState(true);
              ((mxCell) source.getCell()).removeEdge(cell, true);
            }
            if (state.getVisibleTerminalState(false) != null) {
              mxCellState target = state.getVisibleTerminalState(false);
              ((mxCell) target.getCell()).removeEdge(cell, false);
            }
          } else {
            //update connector revert to old one
            mxCell cell = (mxCell) state.getCell();
            // Restores the terminals from the last valid state; savedState must have both terminals.
            mxCellState sourceState = savedState.getVisibleTerminalState(true);
            mxCellState targetState = savedState.getVisibleTerminalState(false);
            // Restores the terminals of the last valid state, then refreshes with that state so
            // the connection is validated again and, if it passes, recorded through the normal
            // path.
            cell.setSource((mxCell) sourceState.getCell());
            cell.setTarget((mxCell) targetState.getCell());
            refresh(savedState);
          }

      } else {
        mxCellState source = state.getVisibleTerminalState(true);
        mxCellState target = state.getVisibleTerminalState(false);

        mxCell sourcePort = state != null ? (mxCell)source.getCell() : null;
        mxCell targetPort = state != null ? (mxCell)target.getCell() : null;
        machGraph.addEdge((mxCell) state.getCell(), sourcePort, targetPort);
        handler.refresh(state);
        // The copy is given the current terminal states explicitly so that a later failed edit can
        // read them back when reverting.
        savedState = (mxCellState) state.clone();
        savedState.setVisibleTerminalState(source, true);
        savedState.setVisibleTerminalState(target, false);
      }
    }
  }

  public void setCloneEnabled(boolean cloneEnabled) {
    handler.setCloneEnabled(cloneEnabled);
  }

  public boolean isCloneEnabled() {
    return handler.isCloneEnabled();
  }

  public String validateConnection(Object source, Object target) {
    // The wrapped handler's result is the starting point; null means no problem so far, and each
    // failed check below appends its message, prefixed by a line separator if text already exists.
    String result = handler.validateConnection(source, target);

    //validate source and target
    if (source == null || ((mxCellState) source).getCell() == null) {
      if (result != null) {
        result += System.lineSeparator();
      } else {
        result = "";
      }
      result += MachLib.getMsg(NO_SOURCE);
    }

    if (target == null || ((mxCellState) target).getCell() == null) {
      if (result != null) {
        result += System.lineSeparator();
      } else {
        result = "";
      }
      result += MachLib.getMsg(NO_TARGET);
    }

    // Port rules run only when both terminals have cells. For example, a from port with direction
    // In and type Air connected to an In port of type Liquid yields the REQUIRES_OUT and
    // INCOMPATIBLE messages on two lines, if the wrapped handler and edge count add none.
    if (source != null &&
        target != null &&
        ((mxCellState) source).getCell() != null &&
        ((mxCellState) target).getCell() != null) {

      MachPort from = machGraph.getPort((mxCell)((mxCellState)source).getCell());
      MachPort to = machGraph.getPort((mxCell)((mxCellState)target).getCell());
      // Both ports must have a name, direction and type; if any is missing the method returns only
      // the malformed-information message, dropping messages collected so far.
      if (from != null && from.getName() != null && from.getDirection() != null
        && from.getPortType() != null &&
        to != null && to.getName() != null && to.getDirection() != null && to.getPortType() != null) {

        System.out.println("" +((from != null) ? from.getName() :  " -> " + ((to != null) ? to.getName() : "") ));

        if (!from.getDirection().equalsIgnoreCase("Out")) {
          if (result != null) {
            result += System.lineSeparator();
          } else {
            result = "";
          }
          result += MachLib.getMsg(REQUIRES_OUT, from.getDirection());
        }

        // The to direction passes for In, In with one trailing space, or InR, ignoring case.
        if (!(to.getDirection().equalsIgnoreCase("In") || to.getDirection().equalsIgnoreCase("In ") ||  to.getDirection().equalsIgnoreCase("InR"))) {
          if (result != null) {
            result += System.lineSeparator();
          } else {
            result = "";
          }
          result += MachLib.getMsg(REQUIRES_IN, to.getDirection());
        }

        if (!areSameType(from.getPortType(), to.getPortType())) {
          if (result != null) {
            result += System.lineSeparator();
          } else {
            result = "";
          }
          result += MachLib.getMsg(INCOMPATIBLE, from.getPortType(), to.getPortType());
        }

        // A count above 1 means the new edge is not the target cell's only connection, so a target
        // may have only one edge.
        mxCell targetCell = (mxCell)((mxCellState)target).getCell();
        if (targetCell.getEdgeCount() > 1) {
          if (result != null) {
            result += System.lineSeparator();
          } else {
            result = "";
          }
          result += MachLib.getMsg(EXISTING_CONNECTION, to.getName());
        }

      } else {
        //port information is incomplete, e.g. while a new connection is being drawn
        return MachLib.getMsg(PORT_INFORMATION_MALFORMED);
      }
    }

    return result;
  }

  /**
   * The index, mouse, reset, selection style, paint and bounds methods all forward to the wrapped
   * handler, so dragging and drawing behave as in the default edge handler; only refresh and
   * validateConnection add checks.
   */
  public boolean isSource(int index) {
    return handler.isSource(index);
  }

  public boolean isTarget(int index) {
    return handler.isTarget(index);
  }

  public int getIndexAt(int x, int y) {
    return handler.getIndexAt(x, y);
  }

  public void mousePressed(MouseEvent e) {
    handler.mousePressed(e);
  }

  public void mouseDragged(MouseEvent e) {
    handler.mouseDragged(e);
  }

  public void mouseReleased(MouseEvent e) {
    handler.mouseReleased(e);
  }

  public void reset() {
    handler.reset();
  }

  public Color getSelectionColor() {
    return handler.getSelectionColor();
  }

  public Stroke getSelectionStroke() {
    return handler.getSelectionStroke();
  }

  public void paint(Graphics g) {
    handler.paint(g);
  }

  public Rectangle getBounds() {
    return handler.getBounds();
  }

  /**
   * Type compatibility is case-sensitive and not symmetric in every case: equal names match;
   * Coolant, LiquidFuel and Oil match Liquid in both directions; Air and Exhaust may feed Gas; Gas
   * or JoinerMixer may feed Air, Gas, Exhaust or JoinerMixer. So Air to Gas passes, but Air to
   * Exhaust and Air to JoinerMixer fail. Both arguments must be non-null, which the caller checks.
   */
  private boolean areSameType(String port1, String port2) {
    if (port1.equals(port2)) {
      //same
      return true;
    }

    if (port1.equals("Coolant") && port2.equals("Liquid")) {
      return true;
    }
    if (port1.equals("LiquidFuel") && port2.equals("Liquid")) {
      return true;
    }
    if (port1.equals("Oil") && port2.equals("Liquid")) {
      return true;
    }
    if (port1.equals("Liquid") && (port2.equals("Coolant") || port2.equals("LiquidFuel") || port2.equals("Oil"))) {
      return true;
    }
    if (port1.equals("Air") && port2.equals("Gas")) {
      return true;
    }
    if (port1.equals("Exhaust") && port2.equals("Gas")) {
      return true;
    }
    if ((port1.equals("Gas") || port1.equals("JoinerMixer") ) && (port2.equals("Air") || port2.equals("Gas")|| port2.equals("Exhaust")|| port2.equals("JoinerMixer") )) {
      return true;
    }
    return false;
  }


}
