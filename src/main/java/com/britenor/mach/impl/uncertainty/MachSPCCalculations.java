package com.britenor.mach.impl.uncertainty;

import com.britenor.mach.api.MachAttributes;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * Given a set of channels, we can offer some statistical calculations, based on
 * the point count.
 * 
 * The statistical calculations have been broken into a separate class since
 * they may be used in multiple places.
 * 
 */
public class MachSPCCalculations
{
	
	/**
	 * Takes in the coordinates and keywords and calculates statistical values
	 * for each keyword. If there are no values for a keyword, it is skipped.
	 * 
	 * @param mediator 
	 * 		The Mediator.
	 * @param coordinates
	 * 		The coordinates of the channel values which will be plotted.
	 * @param baseKeywords 
	 * 		The keywords for the channels.
	 * 
	 * @return
	 * 		For each coordinate, the statistical values per channel over all
	 * 		coordinates read up to and including it.
	 */
	public static List<List<MachChannelValue>> calculate(MachMediator mediator, 
			MachDataSetCoordinates coordinates, List<MachChannelKeyword> baseKeywords)
	{
		//	The raw values per coordinate, one entry per keyword.
		List<Double[]> rawData           = new ArrayList<Double[]>();
		List<List<MachChannelValue>> fullResults = new ArrayList<List<MachChannelValue>>();

		//	For each coordinate, place the coordinate's data into the rawData list and
		//	calculate the statistics over all data gathered so far.
		for ( Iterator<MachDataSetCoordinate> iter = coordinates.iterator(); iter.hasNext(); )
		{
			//	Pull the coordinate's data and place it in an array.
			MachDataSetCoordinate coordinate = iter.next();
			Map<MachKeyword, MachKeywordValue> channelValues = mediator.getDataStore().getAllChannelValues(coordinate);
			// Slot i belongs to the keyword at position i in baseKeywords. A keyword with no value
			// at this coordinate leaves its slot null, and the statistics loop skips nulls.
			Double[] coordinateValues = new Double[baseKeywords.size()];
			// This is added before the statistics are computed, so each coordinate's results cover
			// every coordinate read so far, including itself.
			rawData.add(coordinateValues);
			int i = 0;
			for ( MachChannelKeyword mck : baseKeywords )
			{
				MachChannelValue mcv = (MachChannelValue)channelValues.get(mck);
				if ( mcv != null )
				{
					//	Use the coherent units when working with this data!
					coordinateValues[i] = mcv.getValue().getValueInCoherentUnits();
				}
				i++;
			}

			//	Now loop over the keywords, and populate them.
			i = 0;
			List<MachChannelValue> results = new ArrayList<MachChannelValue>( baseKeywords.size() );
			// The list is added even if it ends up empty, so fullResults always has one entry per
			// coordinate.
			fullResults.add(results);
			for ( MachChannelKeyword mck: baseKeywords )
			{
				//	To calculate MAD, we need to use the median. To calculate
				//	the median, we need the sorted list. Therefore, copy this
				//	part of rawData.
				List<Double> sorted = new ArrayList<Double>();
				
				double          sumx = 0;
				double         sumx2 = 0;
				int     numDataPoints = 0;
				for( Double[] value: rawData )
				{
					if ( value[i] != null )
					{
						numDataPoints++;
						sumx += value[i];
						sumx2 += value[i]*value[i];
						sorted.add(value[i]);
					}
				}

				//	If there were no data points, then we better leave.
				if ( numDataPoints == 0 )
				{
					// The keyword is skipped without adding a value, so a results list can be
					// shorter than baseKeywords. Its positions then no longer match keyword
					// indexes.
					i++;
					continue;
				}
				
				//	Build the median, MAD value, and mean.
				Collections.sort(sorted);
				double        median = findMedian( sorted );
				// This is the sample standard deviation (n-1). It is 0 for a single point.
				double         stdev = findstdev( numDataPoints, sumx, sumx2 );
				
				//	Build the MachAttributes instance to pass to the value.
				MachAttributes attributes =  new MachAttributes(mediator.getValueAttributes());
				attributes.addAttribute("com.britenor.mach.spc_number_of_samples",
						new Integer(numDataPoints));
				attributes.addAttribute("com.britenor.mach.spc_standard_deviation",
						new Double(stdev));
				attributes.addAttribute("com.britenor.mach.spc_median",
						new Double(median));
				attributes.addAttribute("com.britenor.mach.spc_median_adjusted_deviation", new Double(mad(median, sorted)));
				attributes.addAttribute("com.britenor.mach.spc_95_pct_confidence",
						new Double(findx95(numDataPoints, stdev)));

				//	Build the mean value.
				MachValue mv = new MachValue.Builder().setValueSource(MachValueSources.SPC_RESULTS).
						setDoubleValue(sumx / numDataPoints).
						setUnit(mck.getQuantityType().getCoherentUnit()).setAttributes(attributes).build();
				
				//	Add the results to the list for this coordinate.
				results.add(new MachChannelValue(mck, mv));

				//	Incr the offset.
				i++;
			}
		}

		return fullResults;
	}

	/**
	 * Returns the calculated standard deviation for ndata.
	 * 
	 * @param ndata	
	 * 		The Number of data points.
	 * @param sumx	
	 * 		The sum of the data.
	 * @param sumx2	
	 * 		The sum of values, squared.
	 * @return 		
	 * 		The standard deviation
	 */
	private static double findstdev(int ndata,double sumx,double sumx2)
	{
		if(ndata <= 1)
		{
			return(0.0);
		}

		// For example, data 1, 2, 3 gives n=3, sumx=6, sumx2=14, so disc=42-36=6. Then 6/(3*2)=1
		// and the deviation is 1.
		double disc = ndata * sumx2 - sumx * sumx;
		// Rounding can push disc slightly below zero when all values are equal. Returning 0 avoids
		// taking sqrt of a negative, which gives NaN.
		if(disc <= 0.0)
		{
			return(0.0);
		}
		return( Math.sqrt(disc /(ndata*(ndata-1)) ) );
	}
	
	
	/**
	 * @param sorted
	 * 		The sorted list of y data.
	 * @return
	 * 		Median value.
	 */
	private static double findMedian(List<Double> sorted)
	{
		// Callers always pass at least one element, so k==0 only for a single value. For size 4,
		// k=2 and the median averages indexes 1 and 2. For size 5 it is index 2.
		int k = sorted.size()/2;
		
		if(k == 0)
			return sorted.get(0).doubleValue();
		
		if(sorted.size() % 2 == 0)
			return (sorted.get(k - 1).doubleValue() 
					+ sorted.get(k).doubleValue()) / 2;
		else
			return sorted.get(k).doubleValue();
	}
	
	
	/**
	 * @param xmedian
	 * 		Median value.
	 * @param sorted
	 * 		Sorted list of y data.
	 * @return
	 * 		MAD value.
	 */
	private static double mad(double xmedian, List<Double> sorted)
	{
		List<Double> mads = new ArrayList<Double>( sorted.size() );
		for ( Double d : sorted )
		{
			mads.add( Double.valueOf( Math.abs(d.doubleValue() - xmedian) ) );
		}
		// findMedian assumes sorted input, so the absolute deviations must be sorted first.
		Collections.sort(mads);
		return( findMedian(mads) );
	}
	

	/**
	 * 
	 * @param ndata
	 * 		The number of data points.
	 * @param stdev
	 * 		The standard deviation of the data.
	 * @return
	 * 		The 95% confidence interval for a 2-tailed distribution.
	 */
	private static double findx95(int ndata,double stdev)
	{
		if(ndata > 1)
		{
			TDistribution t = new TDistribution((new Integer(ndata - 1).doubleValue()));
			// The lower 2.5% quantile of Student's t with n-1 degrees of freedom is negative.
			// Negating it gives the positive half-width t*s/sqrt(n) of the two-tailed 95%
			// interval.
			double x        = t.inverseCumulativeProbability(0.025);
			return((stdev/Math.sqrt(new Integer(ndata).doubleValue()))*-x);
		}
		return( 0.0 );
	}

	
}
