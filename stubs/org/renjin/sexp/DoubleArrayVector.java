// Stand-in for org.renjin.sexp.DoubleArrayVector of the Renjin R engine (not served by any
// registry here): a numeric vector held in an array, built element by element. Evaluates no R.
package org.renjin.sexp;

import java.util.Arrays;
import java.util.Iterator;

public class DoubleArrayVector extends DoubleVector {
    private final double[] values;

    DoubleArrayVector(double[] values) {
        this.values = values;
    }

    @Override
    public Iterator<Double> iterator() {
        return Arrays.stream(values).boxed().iterator();
    }

    public static class Builder {
        private double[] values = new double[8];
        private int size;

        /** Appends a missing value (NA, kept as NaN). */
        public void addNA() {
            add(Double.NaN);
        }

        public void add(double value) {
            if (size == values.length) values = Arrays.copyOf(values, size * 2);
            values[size++] = value;
        }

        public DoubleArrayVector build() {
            return new DoubleArrayVector(Arrays.copyOf(values, size));
        }
    }
}
