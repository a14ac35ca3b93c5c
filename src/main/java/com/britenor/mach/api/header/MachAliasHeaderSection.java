package com.britenor.mach.api.header;

import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Provides a header section for any aliases included with a retrieval.
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachAliasHeaderSection implements MachHeaderSection {

    /**
     * Localized header portion for this section
     */
    @I18NMessage("ALIAS,EQUATION")
    public static final String HEADER = "Mach.ALIAS_HEADER_SECTION_HEADER";
	
    private Map<String,String> aliases;
    private MachMediator mediator;
	
    /**
     * Base constructor
     * @param aliases aliases sent in this retrieval
     * @param mediator delivers localization/etc. properties
     */
    public MachAliasHeaderSection(Map<String,String> aliases, MachMediator mediator) {
        // The map is kept by reference, not copied, so changes made to it before getSectionStrings
        // runs appear in the output.
        this.aliases = aliases;
        this.mediator = mediator;
    }
	
    @Override
    public List<String> getSectionStrings() {
        List<String> results = new ArrayList<String>();
		
        // A null map yields an empty list with no section name or header line at all, while an
        // empty map still yields those two lines.
        if(aliases != null) {
            results.add(MachDataSection.ALIASES.getName());
            results.add(mediator.findMsg(HEADER));
			
            // Entries come out in the map's own iteration order, one "alias,equation" line each;
            // neither part is escaped, so a comma inside either splits the line.
            for(String alias : aliases.keySet())
                results.add(alias + "," + aliases.get(alias));
        }
		
        return results;
    }


}
