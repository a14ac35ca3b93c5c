/*
 * Sets naming rules for instances that use an "@" suffix, where "@x" marks a non-global name that
 * takes on the component's own suffix. Keyword validation looks a name up first among channel
 * keywords and then among parameter keywords, through the mediator stored by initialize, so
 * initialize must run first.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.configs.MachInstanceConfigure;
import com.britenor.mach.impl.MachMediator;

public class PAMInstanceConfigure implements MachInstanceConfigure {

	private MachMediator mediator;
	
	@Override
	public void initialize(MachMediator mediator) {
		this.mediator = mediator;
	}

	@Override
	public String validateComponentName(String componentName) {
		return null;
	}
	
	@Override
	public String validateKeywordName(String keywordName) {
		MachKeyword keyword = mediator.getDataStore().getChannelFactory().getKeyword(keywordName);
		if(keyword != null)
			return null;
		keyword = mediator.getDataStore().getParameterFactory().getKeyword(keywordName);
		if(keyword != null)
			return null;

		return "Invalid keyword: " + keywordName;
	}
	
	@Override
	public String convertExternalNameToKeyword(String componentName,
			String externalName) {
		// For example, component "Pump@2" with "T@x" gives "T@2", a plain "T" stays "T", and "T@5"
		// is returned unchanged.
		String[] componentTokens = componentName.split("@");
		String[] nameTokens = externalName.split("@");
		if(nameTokens.length < 2)
			return nameTokens[0];
		if(nameTokens[1].equalsIgnoreCase("x"))
			return componentTokens.length == 2 ? nameTokens[0] + "@" + componentTokens[1] : nameTokens[0];
		if(componentTokens.length < 2)
			return externalName;
		if(nameTokens[1].equalsIgnoreCase("x"))
			return nameTokens[0] + "@" + componentTokens[1];
		
		return externalName;
	}

	@Override
	public boolean isComponentNamesCompatible(String mappingName, String uutName) {
		String[] mappingTokens = mappingName.split("@");
		String[] uutTokens = uutName.split("@");
		
		// Only the part before the first "@" is compared, so "Pump@1" and "Pump@2" are compatible.
		if(!mappingTokens[0].equals(uutTokens[0]))
			return false;
		
		return true;
	}

	public boolean isGlobalName(String name) {
		return !name.endsWith("@x");
	}

	@Override
	public String createNonGlobalName(String name) {
		return name + "@x";
	}
}
