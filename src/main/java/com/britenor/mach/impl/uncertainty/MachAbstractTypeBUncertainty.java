package com.britenor.mach.impl.uncertainty;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.HashMap;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle( baseName="MachBundle" )
public abstract class MachAbstractTypeBUncertainty implements MachTypeBUncertainty
{
	@I18NMessage( "MachTypeBUncertainty.getUncertainty.keyword is null" )
	public static final String NULL_KEYWORD = "MachAbstractTypeBUncertainty.nullKeyword";
	
	/**
	 * The underlying store of Type B uncertainty data. The key is always the
	 * Keyword, but we track the Keyword and the Uncertainty amount, as well.
	 */
	public Map<MachChannelKeyword,MachChannelValue> typeBUncertaintyValues;

	/**
	 * The Mediator.
	 */
	protected MachMediator mediator;
	
	
	/**
	 * Initializes the object with a pointer back to the Mediator.
	 * 
	 * @param mediator
	 * 		The Mediator.
	 */
	@Override
	public void initialize(MachMediator mediator)
	{
		this.mediator = mediator;
		// A fresh map replaces any earlier one, so entries filled by a previous refresh are
		// dropped; refresh must run after initialize, never before.
		this.typeBUncertaintyValues = new HashMap<MachChannelKeyword, MachChannelValue>();
	}
	
	
	/**
	 * Subclasses fill the uncertainty Map here.
	 */
	@Override
	public abstract void refresh();
	
	
	/**
	 * Returns the Type B uncertainty of the provided Keyword. We assume the
	 * Map is already built, so all we need to do is lookup the uncertainty.
	 * If the Keyword is not known or is null, a NullPointerException is thrown.
	 * 
	 * @param keyword
	 * 		The Keyword whose uncertainty is desired.
	 * 
	 * @return
	 * 		The double value.
	 */
	@Override
	public Double getUncertainty(MachChannelKeyword keyword)
	{
		//	If null is passed in, throw a NullPointerException
		if ( keyword == null )
		{
			// The message text comes from the MachBundle entry bound to NULL_KEYWORD above.
			throw new NullPointerException( MachLib.getMsg( NULL_KEYWORD ) );
		}
		
		// A keyword with no map entry gives null from get, so the chained call throws
		// NullPointerException instead of returning null. Callers must only ask for keywords that
		// refresh has stored.
		return this.typeBUncertaintyValues.get(keyword).getValue().getDoubleValue();
	}


}
