// Stand-in for org.renjin.sexp.Vector of the Renjin R engine (not served by any registry here):
// only the type MachCrossCoordinateScript passes to a script function. Evaluates no R.
package org.renjin.sexp;

public interface Vector {
}
