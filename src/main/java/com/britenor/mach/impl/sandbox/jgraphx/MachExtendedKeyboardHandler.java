package com.britenor.mach.impl.sandbox.jgraphx;

import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.mxgraph.swing.handler.mxKeyboardHandler;
import com.mxgraph.swing.mxGraphComponent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Graph keyboard handler overrides for commands specific to Mach UUT graph
 */
public class MachExtendedKeyboardHandler extends mxKeyboardHandler
{
  private final MachJGraphXUutGraph uutGraph;

  public MachExtendedKeyboardHandler(mxGraphComponent component, MachJGraphXUutGraph uutGraph)
  {
    super(component);
    this.uutGraph = uutGraph;
    // The super constructor's call to installKeyboardActions runs before uutGraph is assigned and
    // is skipped by the override, so the install is repeated here once uutGraph is set.
    super.installKeyboardActions(component);
  }

  @Override
  protected InputMap getInputMap(int condition)
  {
    // Unbinds cut, copy and paste (both the control keys and the dedicated keys), together with
    // control G and control U.
    InputMap map = super.getInputMap(condition);

    //find the keystrokes we want to remove
    //then simply remove them from the input map
    KeyStroke keystroke = KeyStroke.getKeyStroke("control X");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("CUT");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("control C");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("COPY");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("control V");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("PASTE");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("control G");
    map.remove(keystroke);

    keystroke = KeyStroke.getKeyStroke("control U");
    map.remove(keystroke);

    return map;
  }

  /**
   * Delete action override for nodes and connectors
   */
  @Override
  protected ActionMap createActionMap()
  {
    ActionMap map = super.createActionMap();
    // Replaces the default delete so removals also go through the UUT graph.
    map.put("delete", new MachExtendedDeleteAction("delete", uutGraph));
    return map;
  }

  /**
   * Installs the keyboard actions only once the UUT graph is set; the call made
   * from the super constructor is skipped.
   */
  protected void installKeyboardActions(mxGraphComponent graphComponent)
  {
    if (uutGraph != null) {
      super.installKeyboardActions(graphComponent);
    }
  }
}
