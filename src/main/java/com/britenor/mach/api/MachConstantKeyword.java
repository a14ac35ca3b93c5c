package com.britenor.mach.api;

import java.util.List;

/**
 * A keyword intended for storing static, scalar data.
 */
public class MachConstantKeyword extends MachKeyword {
	/**
	 * Unlike the channel and parameter keywords, this constructor leaves keywordType unset, so it
	 * stays null.
	 */
	public MachConstantKeyword(String name, String description,
			MachQuantityType quantityType, List<String> aliases,
			MachAttributes attributes)
	{
		super(name, description, quantityType, aliases, attributes);
	} // MachConstantKeyword
} // MachConstantKeyword
