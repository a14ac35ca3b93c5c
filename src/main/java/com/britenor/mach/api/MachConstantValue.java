package com.britenor.mach.api;

/**
 * The KeywordValue for a constant keyword.
 */
public class MachConstantValue extends MachKeywordValue {
	
	/**
	 * The keyword must be a constant keyword; any value is passed to the base class unchanged.
	 */
	public MachConstantValue(MachConstantKeyword keyword, MachValue value)
	{
		super(keyword, value);
	} // MachConstantValue
} // MachConstantValue
