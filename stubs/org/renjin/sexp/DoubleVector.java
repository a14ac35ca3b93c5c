// Stand-in for org.renjin.sexp.DoubleVector of the Renjin R engine (not served by any registry
// here): an R numeric vector read as Doubles, NA and NaN both read as NaN. Evaluates no R.
package org.renjin.sexp;

public abstract class DoubleVector implements Vector, Iterable<Double> {
}
