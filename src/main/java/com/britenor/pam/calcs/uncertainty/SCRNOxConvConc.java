/*
 * Computes the uncertainty of one output channel from two NOx inputs, the engine and exhaust dry
 * NOx readings, taken from the channel's external calculation whose component name ends in
 * "_EMISSIONS". It maps both internal keywords to their channels and values in the coordinate
 * data, then asks the coordinate data for their measured uncertainties and for partial derivatives
 * of the output's expression. It combines the two terms with a correlation rho and writes the
 * result onto the output channel value.
 */
package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachGenericCoordinateData;
import com.britenor.mach.impl.MachMediator;

import java.util.List;

/**
 * Calculate uncertainty from SCR NOx Conv. Conc. Channel
 *
 */
class SCRNOxConvConc
{

	/**
	 * Writes its result into mcv and returns without changing it whenever the calculation, an
	 * input value, the expression or a partial derivative is missing.
	 */
	static void getUncertainty(MachChannelValue mcv,MachCoordinateData mcd,
		MachMediator mediator)
	{
		List<MachComponentCalculations> mccs = mediator.getConfigurator().
			getExternalCalculations().getCalculations(mcv.getKeyword());
		MachComponentCalculations mcc = null;

		// There is no break, so if several calculations end in "_EMISSIONS", the last one in the
		// list is used.
		for(MachComponentCalculations mccFor:mccs)
		{
			if(mccFor.getComponentName().endsWith("_EMISSIONS"))
			{
				mcc = mccFor;
			}
		}

		if(mcc == null)
		{
			return;
		}

		MachUnit toUnit = mcv.getValue().getUnit();

		MachInternalKeyword mik = mcc.getInternalKeyword("measuredExhaustDryNOx");
		MachKeywordValue kv = mcd.getValue(mik);
		MachChannelKeyword mck = (MachChannelKeyword)mcc.getInternalMappings().
			get(kv.getKeyword());
		MachChannelValue noxOut = new MachChannelValue(mck, kv.getValue());

		mik = mcc.getInternalKeyword("measuredEngineDryNOx");
		kv = mcd.getValue(mik);
		mck = (MachChannelKeyword)mcc.getInternalMappings().get(kv.getKeyword());

		MachChannelValue noxIn = new MachChannelValue(mck, kv.getValue());

		if((noxIn == null) || (noxIn.getValue() == null) ||
			(noxIn.getValue().getDoubleValue() == null))
		{
			return;
		}

		if((noxOut == null) || (noxOut.getValue() == null) ||
			(noxOut.getValue().getDoubleValue() == null))
		{
			return;
		}

		MachGenericCoordinateData mgcd = (MachGenericCoordinateData)mcd;
		mgcd.findMeasuredUncertainty(noxIn);
		mgcd.findMeasuredUncertainty(noxOut);

		// If a measured uncertainty is missing, it is set to 1% of its value. For example, a
		// reading of 250 gives 2.5.
		if((noxIn.getUncertainty() == null) || (noxIn.getUncertainty().
			getDoubleValue() == null))
		{
			// fall back to 1% of the measured value
			noxIn.setUncertainty(new MachValue.Builder().setValueSource
				(MachValueSources.UNCERTAINTY).setDoubleValue(0.01 * Math.
					abs(noxIn.getValue().getDoubleValue())).setUnit(noxIn.getValue().
						getUnit()).build());
		}
		// Uncertainty in the input's own unit, so a reading of -40 also gets 0.4.
		if((noxOut.getUncertainty() == null) ||
			(noxOut.getUncertainty().getDoubleValue() == null))
		{
			// fall back to 1% of the measured value
			noxOut.setUncertainty(new MachValue.Builder().setValueSource
				(MachValueSources.UNCERTAINTY).setDoubleValue(0.01 * Math.
					abs(noxOut.getValue().getDoubleValue())).setUnit(noxOut.getValue().
						getUnit()).build());
		}

		double noxInUncertainty = noxIn.getUncertainty().getDoubleValue();
		double noxOutUncertainty = noxOut.getUncertainty().getDoubleValue();

		// The external mapping turns the output channel into the internal keyword whose expression
		// the partial derivatives are taken from.
		mik = mcc.getExternalMappings().get(mcv.getKeyword());

		if(mik == null)
		{
			return;
		}

		MachAnalysisExpression mae = mcc.
			getExpressions().get(mik);

		if(mae == null)
		{
			return;
		}

		Double noxInPartial;
		Double noxOutPartial;
		double yValue = mcv.getValue().getDoubleValue();
		// Both derivatives are evaluated at the output's current value yValue.
		noxInPartial = mgcd.findPartialDerivative(mae,yValue,noxIn);
		noxOutPartial = mgcd.findPartialDerivative(mae,yValue,noxOut);

		if((noxInPartial == null) || (noxOutPartial == null))
		{
			return;
		}

		// Correlated propagation: u² = (a·uIn)² + (b·uOut)² + 2·rho·(a·uIn)(b·uOut). For example,
		// tempIn 3, tempOut 4 and rho 0.5 give 9 + 16 + 12 = 37, so u ≈ 6.08.
		double tempIn = noxInPartial * noxInUncertainty;
		double tempOut = noxOutPartial * noxOutUncertainty;
		double totalUncertainty = tempIn * tempIn + tempOut * tempOut;
		double rho = rho(noxIn.getValue().getDoubleValue(),mcv.getValue().
			getDoubleValue());
		totalUncertainty += 2 * rho * tempIn * tempOut;

		// The result keeps the output's original unit, read before any inputs were examined.
		mcv.setUncertainty(new MachValue.Builder().setValueSource(MachValueSources.
			UNCERTAINTY).setDoubleValue(Math.sqrt(Math.abs(totalUncertainty))).setUnit(
				toUnit).build());
	}

	/**
	 * Fits rho as a polynomial in CE (the output value) and NOX_IN (the engine NOx value). With
	 * both at 0, only rho[0] remains: 1.311, which is clamped to 1.0.
	 */
	private static double rho(double NOX_IN,double CE)
	{
		double[] rho = 
		{
			1.311, -1.562, -0.001685, 1.035,
			1.0295e-06, 0.002406, -0.743, -1.0893e-06
		};

		// polynomial fit of the correlation coefficient rho,
		// limited to [-1,1] with max(min()) functions
		return Math.min(1.0,Math.max(-1.0,
			(rho[0] + rho[1] * CE + rho[2] * NOX_IN + rho[3] * CE * CE +
				rho[4] * NOX_IN * NOX_IN + rho[5] * CE * NOX_IN + rho[6] * CE * CE
					* CE + rho[7] * CE * NOX_IN * NOX_IN)));
	}
}
