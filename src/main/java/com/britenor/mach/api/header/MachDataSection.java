/*
 * Lists the sections a retrieval's output can contain, and gives each one a localized name and
 * description. Each constant stores two message keys from the nested MachDataSectionVars class.
 * getName and getDescription look those keys up through a mediator, which must first be set with
 * setMediator on that same constant; until then both calls throw NullPointerException. The header
 * sections in this package write getName() as their first output line.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.impl.MachMediator;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Enumeration of data section available for output
 */
public enum MachDataSection {
	
    /**
     * Each constant pairs a name key with a description key. Both keys are compile-time String
     * constants, so they can be used here even though MachDataSectionVars is declared further
     * down.
     */
    HEADER(MachDataSectionVars.HEADER_NAME,MachDataSectionVars.HEADER_DESCRIPTION),
    UUTS( MachDataSectionVars.UUTS_NAME,MachDataSectionVars.UUTS_DESCRIPTION),
    PARAMETERS(MachDataSectionVars.PARAMETERS_NAME,MachDataSectionVars.PARAMETERS_DESCRIPTION),
    OVERRIDES(MachDataSectionVars.OVERRIDES_NAME,MachDataSectionVars.OVERRIDES_DESCRIPTION),
    UNCERTAINTY(MachDataSectionVars.UNCERTAINTY_NAME,MachDataSectionVars.UNCERTAINTY_DESCRIPTION),
    ALIASES(MachDataSectionVars.ALIASES_NAME,MachDataSectionVars.ALIASES_DESCRIPTION),
    DATA(MachDataSectionVars.DATA_NAME,MachDataSectionVars.DATA_DESCRIPTION),
    MEASURED_VALUES(MachDataSectionVars.MEASURED_VALUES_NAME,MachDataSectionVars.MEASURED_VALUES_DESCRIPTION), 
    AVAILABLE_COORDINATES(MachDataSectionVars.AVAILABLE_COORDINATES_NAME,MachDataSectionVars.AVAILABLE_COORDINATES_DESCRIPTION),
    MUA_INSTANCES(MachDataSectionVars.MUA_INSTANCES_NAME,MachDataSectionVars.MUA_INSTANCES_DESCRIPTION);
	
    private String name;
    private String description;
    /**
     * An enum constant exists only once per class loader, so this mediator is shared by every
     * caller that uses the constant. A later setMediator call replaces it for all of them.
     */
    private MachMediator mediator;

    MachDataSection(String name, String description) {
        this.name = name;
        this.description = description;
    }
	
    public String getName() {
        // Returns the text the mediator finds for the stored key, not the key itself. For ALIASES
        // this is the message for Mach.DATA_SECTION_ALIASES_NAME, whose default text is $ALIASES.
        return mediator.findMsg(name);
    }
	
    public String getDescription() {
        return mediator.findMsg(description);		
    }	
	
    /**
     * This sets the mediator on one constant only; each constant that will be read needs its own
     * call.
     */
    public void setMediator(MachMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Each annotated constant is a lookup key in the MachBundle resource bundle. The annotation
     * value is the message text tied to that key.
     */
    @I18NResourceBundle(baseName = "MachBundle")
    public static class MachDataSectionVars
    {
        /**
         * The name messages start with "$", just as MachCheckSection starts its first line with
         * "$" plus the check name.
         */
        @I18NMessage("$HEADER")
        public final static String HEADER_NAME = "Mach.DATA_SECTION_HEADER_NAME";

        @I18NMessage("$UUTS")
        public final static String UUTS_NAME = "Mach.DATA_SECTION_UUTS_NAME";

        @I18NMessage("$PARAMETERS")
        public final static String PARAMETERS_NAME = "Mach.DATA_SECTION_PARAMETERS_NAME";

        @I18NMessage("$OVERRIDES")
        public final static String OVERRIDES_NAME = "Mach.DATA_SECTION_OVERRIDES_NAME";

        @I18NMessage("$UNCERTAINTY")
        public final static String UNCERTAINTY_NAME = "Mach.DATA_SECTION_UNCERTAINTY_NAME";

        @I18NMessage("$ALIASES")
        public final static String ALIASES_NAME = "Mach.DATA_SECTION_ALIASES_NAME";

        @I18NMessage("$DATA")
        public final static String DATA_NAME = "Mach.DATA_SECTION_DATA_NAME";

        /**
         * The description messages are plain sentences, and getDescription returns them rather
         * than writing them as section content.
         */
        @I18NMessage("Displays general information about this retrieval")
        public final static String HEADER_DESCRIPTION = "Mach.DATA_SECTION_HEADER_DESCRIPTION";

        @I18NMessage("Displays all uut changes that occurred in this retrieval")
        public final static String UUTS_DESCRIPTION = "Mach.DATA_SECTION_UUTS_DESCRIPTION";

        @I18NMessage("Displays all parameter changes that occurred in this retrieval")
        public final static String PARAMETERS_DESCRIPTION = "Mach.DATA_SECTION_PARAMETERS_DESCRIPTION";

        @I18NMessage("Displays all overrides that are in effect for this retrieval")
        public final static String OVERRIDES_DESCRIPTION = "Mach.DATA_SECTION_OVERRIDES_DESCRIPTION";

        @I18NMessage("Displays all uncertainty model information used in this retrieval")
        public final static String UNCERTAINTY_DESCRIPTION = "Mach.DATA_SECTION_UNCERTAINTY_DESCRIPTION";

        @I18NMessage("Displays all aliases included in this retrieval")
        public final static String ALIASES_DESCRIPTION = "Mach.DATA_SECTION_ALIASES_DESCRIPTION";

        @I18NMessage("Displays data retrieval information for each of the requested keywords for each requested coordinate")
        public final static String DATA_DESCRIPTION = "Mach.DATA_SECTION_DATA_DESCRIPTION";

        /**
         * Name and description keys alternate for the last three sections, unlike the grouped keys
         * above; the order of these declarations has no effect on the lookups.
         */
        @I18NMessage("$AVAILABLE_COORDINATES")
        public final static String AVAILABLE_COORDINATES_NAME = "Mach.DATA_SECTION_AVAILABLE_COORDINATES_NAME";

        @I18NMessage("Displays all coordinates available for this data set")
        public final static String AVAILABLE_COORDINATES_DESCRIPTION = "Mach.DATA_SECTION_AVAILABLE_COORDINATES_DESCRIPTION";

        @I18NMessage("$MEASURED_VALUES")
        public final static String MEASURED_VALUES_NAME = "Mach.DATA_SECTION_MEASURED_VALUES_NAME";

        @I18NMessage("Displays all values sent as measured")
        public final static String MEASURED_VALUES_DESCRIPTION = "Mach.DATA_SECTION_MEASURED_VALUES_DESCRIPTION";

        @I18NMessage("$MUA_INSTANCES")
        public final static String MUA_INSTANCES_NAME = "Mach.DATA_SECTION_MUA_INSTANCES_NAME";

        @I18NMessage("Displays the MUA instances used in this retrieval")
        public final static String MUA_INSTANCES_DESCRIPTION = "Mach.DATA_SECTION_MUA_INSTANCES_DESCRIPTION";

    }


	
}
