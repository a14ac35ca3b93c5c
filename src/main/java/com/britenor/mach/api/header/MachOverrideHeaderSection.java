/*
 * Writes the overrides section. When both lists are null it returns an empty list. Otherwise it
 * writes the section name, then for each non-null list a localized title, the column headers and
 * one row per override. A blank line separates the permanent and temporary groups when both are
 * present. The Lombok constructor takes the fields in declared order: permanent list, temporary
 * list, mediator.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@AllArgsConstructor
@I18NResourceBundle(baseName = "MachBundle")
public class MachOverrideHeaderSection implements MachHeaderSection {
    @I18NMessage(value = "Permanent overrides")
    public final static String PERMANENT_OVERRIDES = "Mach.OVERRIDE_HEADER_SECTION_PERMANENT_OVERRIDES";
    @I18NMessage(value = "Temporary overrides")
    public final static String TEMPORARY_OVERRIDES = "Mach.OVERRIDE_HEADER_SECTION_TEMPORARY_OVERRIDES";

    private List<MachOverride> permenantOverrides;
    private List<MachOverride> temporaryOverrides;
    private MachMediator mediator;
    
    @Override
    public List<String> getSectionStrings() {
        List<String> results = new ArrayList<String>();
        // Only null omits a group. An empty but non-null list still produces its title and column
        // header line with no rows beneath.
        if (permenantOverrides != null || temporaryOverrides != null) {
            results.add(MachDataSection.OVERRIDES.getName());
            if (permenantOverrides != null) {
                results.add(mediator.findMsg(PERMANENT_OVERRIDES));
                results.add(MachOverride.getColumnHeaders());
                for (MachOverride override : permenantOverrides) {
                    results.add(override.toString());
                }
            }
            if (temporaryOverrides != null) {
                // The blank separator is added only when a permanent group was written above, so a
                // lone temporary group has no leading empty line.
                if (permenantOverrides != null) {
                    results.add("");
                }
                results.add(mediator.findMsg(TEMPORARY_OVERRIDES));
                results.add(MachOverride.getColumnHeaders());
                for (MachOverride override : temporaryOverrides) {
                    results.add(override.toString());
                }
            }
        }
        
        return results;
    }

}
