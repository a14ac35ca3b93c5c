/*
 * Statistical and series operations over one keyword's values across coordinates, given in
 * coordinate order as y, with an optional x such as time. Most methods reduce the whole series to
 * one number and return an array of y's length filled with that number, so each coordinate gets
 * the same result. coordinateShift, movingAverage, studentT and cumulativeSum instead produce one
 * value per position. An empty y gives an empty array (cumulativeSum gives null). Methods that
 * take x fill the result with NaN when the lengths differ. No state is kept between calls.
 */
package com.britenor.mach.impl;

import com.britenor.mach.util.MachRuntimeException;

import java.util.Arrays;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.regression.RegressionResults;
import org.apache.commons.math3.stat.regression.SimpleRegression;

public class MachCrossCoordinateCalcs
{

    /**
     * Null entries count as zero here, but they still count toward the length in callers that
     * divide by y.length.
     */
    private static Double sum(Double[] y)
    {
        double sum = 0;
        
        for (Double x : y)
        {
            sum += x == null ? 0 : x;
        }
        
        return sum;
    }
    /**
     * Example: [2, null, 4] gives 6 / 3 = 2 in every slot.
     */
    public static Double[] average(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            Arrays.fill(results, sum(y)/y.length);
        }
        
        return results;
    }

    public static Double[] standardDeviation(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length == 1)
        {
            // One value would make the n-1 divisor below zero, so its deviation is set to 0.0
            // directly.
            results[0] = 0.0;
        }
        else if(y.length > 1)
        {
            Arrays.fill(results, standardDeviationInternal(y));
        }
        
        return results;
    }
    
    /**
     * Sample standard deviation by sqrt((Σx² − (Σx)²/n)/(n−1)), with nulls as zero. Example:
     * [1,2,3] gives Σx²=14 and Σx=6, so (14 − 36/3)/2 = 1, and the result is 1. With one value the
     * divisor is zero, so callers handle that case themselves.
     */
    public static Double standardDeviationInternal(Double[] y)
    {
        double sumx2 = 0.0;
        
        for ( Double x : y)
        {
            Double xx = x == null ? 0.0 : x;
            sumx2 += xx*xx;
        }
        
        double sumx = sum(y);
        
        return Math.sqrt((sumx2 - sumx*sumx/y.length)/(y.length-1));
    }
    
    public static Double[] minimum(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            Arrays.fill(results, findMinimum(y));
        }
        
        return results;
    }
    
    public static Double[] maximum(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            Arrays.fill(results, findMaximum(y));
        }
        
        return results;
    }
    
    private static Double findMinimum(Double[] y)
    {
        // Starts at the largest double so that any value replaces it; a NaN entry makes the result
        // NaN through Math.min.
        double min = Double.MAX_VALUE;
        for(Double x : y)
        {
            min = Math.min(min, x);
        }
        return min;
    }
    private static Double findMaximum(Double[] y)
    {
        // Uses -Double.MAX_VALUE, the most negative finite double, because Double.MIN_VALUE is the
        // smallest positive value and would wrongly win over negative data.
        double max = -Double.MAX_VALUE;
        for (Double x : y)
        {
            max = Math.max(max, x);
        }
        return max;
    }
    
    public static Double[] range(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            // Example: [3,7,5] gives 7 − 3 = 4.
            Arrays.fill(results, findMaximum(y) - findMinimum(y));
        }
        return results;
    }
    
    public static Double[] initialValue(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            Arrays.fill(results, y[0]);
        }
        
        return results;
    }
    
    public static Double[] finalValue(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            Arrays.fill(results, y[y.length-1]);
        }
        
        return results;
    }
    
    public static Double[] delta(Double[] y)
    {
        Double results[] = new Double[y.length];
        
        if(y.length > 0)
        {
            // Last value minus first, regardless of the values in between.
            Arrays.fill(results, y[y.length-1] - y[0]);
        }
        return results;
    }
    
    public static Double[] leftRiemannSum(Double[] y, Double[] x)
    {
        return riemannSum(y, x,true);
    }
    
    public static Double[] rightRiemannSum(Double[] y, Double[] x)
    {
        return riemannSum(y, x, false);
    }
    

    
    /**
     * For n points this sums n−1 rectangles with width x[i]−x[i-1]; the height is the left or the
     * right endpoint. Example: x=[0,1,3], y=[2,4,6] gives 1·2+2·4=10 for the left sum and
     * 1·4+2·6=16 for the right sum. With fewer than two points, the entries stay null.
     */
    private static Double[] riemannSum(Double[] y, Double[] x, boolean leftSum)
    {
        Double results[] = new Double[y.length];
        
        if(y.length != x.length)
        {
            Arrays.fill(results, Double.NaN);
        }
        else
        {
            if(y.length > 1)
            {
                double sum = 0;
                
                for(int i = 1; i < y.length; i++)
                {
                    double yValue = leftSum ? y[i-1] : y[i];
                    sum += (x[i]-x[i-1]) * yValue;
                }
                
                Arrays.fill(results, sum);
            }
        }
        
        return results;
    }
    
    // Trapezoidal Integration is very similar to Riemann Sum, except that instead of the (x,y) forming the rectangle,
    // The (x,y) and the average of the next y value is used for average height.
    public static Double[] trapezoidalIntegration(Double[] y, Double[] x)
    {
        Double[] results = new Double[y.length];
        
        if (y.length != x.length)
        {
            Arrays.fill(results, Double.NaN);
        }
        else if (y.length > 1)
        {
            double sum = 0;
            for(int i = 0; i < y.length-1; i++)
            {
                // Same example as riemannSum: 1·(2+4)/2 + 2·(4+6)/2 = 3 + 10 = 13, which is the
                // mean of the left and right sums.
                sum += ((x[i+1]-x[i]) * (y[i+1] + y[i]))/2;
            }
            Arrays.fill(results, sum);
        }
        
        return results;
    }
    


    /**
     * Selects which single figure getRegressionResults takes from the fitted line.
     */
    private enum RegressionValue { R_SQUARED, STANDARD_ERROR_OF_SLOPE, SLOPE, INTERCEPT};


    public static Double[] rSquared(Double[] y, Double[] x)
    {
        return getRegressionResults(y, x, RegressionValue.R_SQUARED);
    }
    

    /**
     * Fits y = intercept + slope·x by least squares. Any pair where either x or y is null is left
     * out of the fit, but the result still fills all y.length slots.
     */
    private static Double[] getRegressionResults(Double[] y, Double[] x, RegressionValue valueType)
    {
        Double[] results = new Double[y.length];

        if (y.length != x.length)
        {
            Arrays.fill(results, Double.NaN);
        }
        else if (y.length > 0)
        {
            SimpleRegression sr = new SimpleRegression(true);
            for(int i = 0; i < y.length; i++)
            {
                if(x[i] != null && y[i] != null)
                {
                    sr.addData(x[i], y[i]);
                }
            }
            RegressionResults rr = sr.regress();
            Double value = Double.NaN;
            // With an intercept, estimate 0 is the intercept and estimate 1 the slope.
            if(valueType == RegressionValue.R_SQUARED)
            {
                value = rr.getRSquared();
            }
            else if(valueType == RegressionValue.STANDARD_ERROR_OF_SLOPE)
            {
                // Index 1 is the slope's standard error, matching the estimate order noted above.
                value = rr.getStdErrorOfEstimates()[1];
            }
            else if(valueType == RegressionValue.SLOPE)
            {
                value = rr.getParameterEstimate(1);
            }
            else if(valueType == RegressionValue.INTERCEPT)
            {
                value = rr.getParameterEstimate(0);
            }
            else
            {
                throw new MachRuntimeException("Unrecognized value type: " + valueType);
            }
            
            Arrays.fill(results, value);
        }
        return results;
    }
    
    /**
     * Standard deviation divided by sqrt(n). With one value, standardDeviationInternal divides 0
     * by 0, so the result is NaN.
     */
    public static Double[] standardError(Double[] y)
    {
        Double[] results = new Double[y.length];
        
        if(y.length > 0)
        {
            Double value = standardDeviationInternal(y);
            Arrays.fill(results, 
                    value/Math.sqrt(y.length));
        }
        return results;
        
    }
    
    public static Double[] standardErrorOfSlope(Double[] y, Double[] x)
    {
        return getRegressionResults(y, x, RegressionValue.STANDARD_ERROR_OF_SLOPE);
    }

    public static Double[] linearSlope(Double[] y, Double[] x)
    {
        return getRegressionResults(y, x, RegressionValue.SLOPE);
    }
    public static Double[] linearIntercept(Double[] y, Double[] x)
    {
        return getRegressionResults(y, x, RegressionValue.INTERCEPT);
    }
    
    /**
     * Half-width z·s/sqrt(n), where z is the standard normal quantile at interval itself. Example:
     * 0.95 gives z ≈ 1.645, and y=[1,2,3] (s=1, n=3) gives about 0.95.
     */
    public static Double[] confidenceInterval(Double[] y, Double interval)
    {
        Double[] results = new Double[y.length];
        
        if(y.length == 1)
        {
            // One value has no spread, so the width is 0.0; an empty y returns an empty array.
            results[0] = 0.0;
        }
        
        if(y.length > 1)
        {
            NormalDistribution nd = new NormalDistribution();
            Double value = nd.inverseCumulativeProbability(interval);
            
            Arrays.fill(results, (value*standardDeviationInternal(y))/Math.sqrt(y.length));
        }
        
        return results;
    }

    public static Double[] confidenceInterval90(Double[] y)
    {
        return confidenceInterval(y, 0.90);
    }
    
    public static Double[] confidenceInterval95(Double[] y)
    {
        return confidenceInterval(y, 0.95);
    }

    public static Double[] confidenceInterval99(Double[] y)
    {
        return confidenceInterval(y,0.99);
    }
    
    public static Double[] median(Double[] y)
    {
        Double[] results = new Double[y.length];
        if(y.length == 1)
        {
            results[0] = y[0];
        }
        
        if(y.length > 1)
        {
            // Sorts a copy so the caller's array keeps its order.
            Double[] x = Arrays.copyOf(y, y.length);
            Arrays.sort(x);
            int middle = y.length/2;
            // Odd length takes the middle element, even length averages the two middle ones.
            // Example: [5,1,3,2] sorts to [1,2,3,5], and middle=2 gives (2+3)/2 = 2.5.
            Double value = y.length % 2 == 1 ? x[middle] : (x[middle-1] + x[middle]) / 2.0;
            Arrays.fill(results,value);
        }
        
        return results;
    }
    
    /**
     * Median of the absolute deviations from the median, multiplied by 1.4826. Example:
     * [1,2,3,4,100] has median 3 and deviations [2,1,0,1,97], whose median is 1, giving 1.4826.
     */
    public static Double[] meanAbsoluteDeviation(Double[] y)
    {
        Double[] results = new Double[y.length];
        
        if(y.length > 0)
        {
            Double median[] = median(y);
            Double x[] = new Double[y.length];
            for(int i = 0; i< y.length; i++)
            {
                x[i] = Math.abs(y[i]-median[0]);
            }
            Arrays.sort(x);
            Double value[] = median(x);
            Arrays.fill(results, 1.4826*value[0]);
        }
        
        return results;
    }
    
    public static Double[] rootMeanSquared(Double[] y)
    {
        Double[] results = new Double[y.length];
        
        if (y.length > 0)
        {
            Double sum = 0.0;
            for(Double x : y)
            {
                sum = sum+(x*x);
            }
            
            // Example: [3,4] gives sqrt((9+16)/2) ≈ 3.54.
            Arrays.fill(results, Math.sqrt(sum/y.length));
        }
        return results;
    }
    
    public static Double[] coefficientOfVariation(Double[] y)
    {
        Double[] results = new Double[y.length];
        if(y.length > 1)
        {
            // Standard deviation over the mean; a zero mean gives an infinite or NaN result
            // through double division rather than an exception.
            Arrays.fill(results, standardDeviationInternal(y) / (sum(y)/y.length));
        }
        
        return results;
    }
    
    /**
     * Each y[i] with i ≥ 1 is weighted by the interval x[i]−x[i-1] that ends at it, so y[0]
     * carries no weight. Example: x=[0,1,3], y=[2,4,6] gives (4·1 + 6·2)/3 ≈ 5.33.
     */
    public static Double[] averageTimeWeighted(Double[] y, Double[] x)
    {
        Double[] results = new Double[y.length];
        
        if(y.length == x.length && y.length >= 2)
        {
            Double sum = 0.0;
            Double wSum = 0.0;
            
            for(int i = 1; i < y.length; i++)
            {
                sum = sum + y[i] * (x[i] - x[i-1]);
                wSum = wSum + (x[i] - x[i-1]);
            }
            
            Arrays.fill(results, sum/wSum);
        }
        else
        {
            Arrays.fill(results, Double.NaN);
        }
        
        return results;
    }
    
    public static Double[] interpolate(Double[] y, Double[] x, double value)
    {
        Double[] results = new Double[y.length];
        
        // The range check compares only with x[0] and the last x, so it assumes x ascends. The
        // interpolator itself requires strictly increasing x, and values outside the range give
        // NaN instead of an extrapolation.
        if(y.length == x.length && y.length >= 2 && !(value < x[0] || value > x[y.length-1]))
        {
            LinearInterpolator li = new LinearInterpolator();
            double[] xArray = new double[y.length];
            double[] yArray = new double[y.length];
            for(int i = 0; i < y.length; i++)
            {
                xArray[i] = x[i];
                yArray[i] = y[i];
            }
            
            // Example: x=[0,2], y=[10,20] and value 1 give 15 in every slot.
            Arrays.fill(results, li.interpolate(xArray, yArray).value(value));
        }
        else
        {
            Arrays.fill(results, Double.NaN);
        }
        return results;
    }


    // A positive k moves the values k positions toward the end, a negative k moves them toward the start.
    // Positions left without a value are NaN.
    public static Double[] coordinateShift(Double[] y, int k)
    {
        if( k == 0)
        {
            // Returns a copy even for a zero shift, so the result never shares the caller's array.
            return Arrays.copyOf(y, y.length);
        }
        
        Double[] results = new Double[y.length];
        // A shift of at least the length leaves no original value in range. Examples for
        // [a,b,c,d]: k=1 gives [NaN,a,b,c], k=-2 gives [c,d,NaN,NaN], and k=4 gives all NaN.
        if( (k > 0 && k >= y.length) || (k < 0 && -k >= y.length))
        {
            Arrays.fill(results, Double.NaN);
        }
        else if( k > 0)
        {
            Arrays.fill(results, 0, k, Double.NaN);
            for (int i = 0; i < y.length - k; i++)
            {
                results[k + i] = y[i];
            }
        }
        else
        {
            int plusK = -k;
            for (int i = 0; i < y.length - plusK; i++)
            {
                results[i] = y[i + plusK];
            }
            for (int i = y.length - plusK; i < y.length; i++)
            {
                results[i] = Double.NaN;
            }
        }
        return results;
    }

    // If windowSize is not less than the length of y, the results are all NaN.
    public static Double[] movingAverage(Double[] y, int windowSize)
    {
        // Trailing average over windowSize values, kept in a ring buffer; the first windowSize−1
        // positions are NaN. Example: [1,2,3,4] with window 2 gives [NaN,1.5,2.5,3.5].
        Double[] results = new Double[y.length];
        if( windowSize >= y.length)
        {
            Arrays.fill(results, Double.NaN);
        }
        else
        {
            Double[] values = new Double[windowSize];
            for (int i = 0; i < windowSize; i++)
            {
                values[i] = y[i];
                results[i] = Double.NaN;
            }
            // nextValue advances and wraps to the oldest slot in the ring, which is then
            // overwritten with the next y. In the example above, the window goes [1,2], then
            // [3,2], then [3,4]. Null entries count as zero in the average.
            int nextValue = windowSize - 1;
            for (int i = windowSize-1; i < y.length; i++)
            {
                results[i] = sum(values)/(double)values.length;
                nextValue++;
                if(nextValue >= values.length)
                {
                    nextValue = 0;
                }
                // The last position has no following value to load.
                if(i < y.length - 1)
                {
                    values[nextValue] = y[i+1];
                }
            }
        }
        return results;
    }

    public static Double[] keywordInToleranceRangeAbs(Double[] y, Double tolerance)
    {
        Double[] results = new Double[y.length];
        if( y.length > 0)
        {
            Double max = maximum(y)[0];
            Double min = minimum(y)[0];
            // Gives 1.0 when the spread is strictly below tolerance, else 0.0. A spread equal to
            // tolerance fails.
            Arrays.fill(results, (max-min) < tolerance ? 1.0 : 0.0);
        }
        return results;
    }

    public static Double[] keywordInToleranceRangeRel(Double[] y, Double tolerance)
    {
        Double[] results = new Double[y.length];
        if( y.length > 0)
        {
            Double max = maximum(y)[0];
            Double min = minimum(y)[0];
            Double mean = Math.abs(average(y)[0]);
            
            // Tolerance is a percentage of the absolute mean. Example: [98,102] has spread 4 and
            // mean 100, and 4/100 = 0.04 < 5/100, so tolerance 5 gives 1.0.
            Arrays.fill(results, (max-min)/mean < tolerance/100 ? 1.0 : 0.0);
        }
        return results;
    }
    
    public static Double[] keywordInToleranceTargetAbs(Double[] y, Double target, Double tolerance)
    {
        Double[] results = new Double[y.length];
        if( y.length > 0)
        {
            Double max = maximum(y)[0];
            Double min = minimum(y)[0];
            // Larger distance from target to either extreme. Example: target 100 and y=[97,101]
            // give max(3,1) = 3, so tolerance 5 gives 1.0.
            Double localMax = (target-min) > (max-target) ? (target - min) : (max-target);
            Arrays.fill(results, localMax < tolerance ? 1.0 : 0.0);
        }
        return results;
    }
    
    public static Double[] keywordInToleranceTargetRel(Double[] y, Double target, Double tolerance)
    {
        Double[] results = new Double[y.length];
        if( y.length > 0)
        {
            Double max = maximum(y)[0];
            Double min = minimum(y)[0];
            Double mean = Math.abs(average(y)[0]);
            Double localMax = (target-min) > (max-target) ? (target - min) : (max-target);

            
            // As in keywordInToleranceRangeRel, the worst distance is compared against a
            // percentage of the absolute mean.
            Arrays.fill(results, localMax/mean < tolerance/100 ? 1.0 : 0.0);
        }
        return results;
    }

    public static Double[] studentT(Double[] y, int degreesOfFreedom)
    {
        Double [] results = new Double[y.length];
        
        // Degrees of freedom must be positive, or the distribution constructor throws.
        TDistribution td = new TDistribution(degreesOfFreedom);
        
        for(int i = 0; i < y.length; i++)
        {
            // Maps each probability to the t quantile. Entries outside the open interval (0,1)
            // have no finite quantile and become null.
            results[i] = y[i] <= 0 || y[i] >= 1 ? null : td.inverseCumulativeProbability(y[i]);
        }
        
        return results;
    }

    // Sums the values and returns a new array.  If any input value is null, return null.
    public static Double[] cumulativeSum(Double[] y)
    {
        if (y == null || y.length == 0)
            
        {
            // Unlike the other methods, null or empty input returns null rather than an empty
            // array. Example: [1,2,3] gives [1,3,6].
            return null;
        }
        
        double sum = 0;
        Double[] result = new Double[y.length];
        for(int i = 0; i < y.length; i++)
        {
            Double d = y[i];
            if( d == null)
            {
                // Partial sums already computed are discarded.
                return null;
            }
            sum += d;
            result[i] = sum;
        }
        
        return result;
    }

}
