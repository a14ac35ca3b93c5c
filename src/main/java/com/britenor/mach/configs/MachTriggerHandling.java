package com.britenor.mach.configs;

import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks trigger keyword values. This class enables a change of uut when
 * trigger keyword values change.
 */
public abstract class MachTriggerHandling {

    private List<MachParameterKeyword> triggerKeywords;

    private List<MachParameterValue> triggerValues;

    protected MachMediator mediator;

    /**
     * Initializes the trigger handling
     * 
     * @param mediator The mediator
     */
    public void initialize(MachMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Sets triggering configuration keywords
     * 
     * @param triggerKeywords
     *            the parameter keywords to get values that cue off of change
     */
    public void setTriggers(List<MachParameterKeyword> triggerKeywords) {
        // Sorts the caller's list in place; sorted order lets the element-wise comparison below
        // treat the same set in any order as unchanged.
        Collections.sort(triggerKeywords); // makes easier to analyze matching later
        // Cached values are dropped whenever the keyword list differs, because they are stored by
        // position and would otherwise be compared against the wrong keyword.
        if (this.triggerKeywords == null) {
            clear();
        } else if (this.triggerKeywords.size() == triggerKeywords.size()) {
            boolean same = true;
            for (int i = 0; i < triggerKeywords.size(); i++) {
                same = this.triggerKeywords.get(i).equals(
                        triggerKeywords.get(i));
                if (!same) {
                    break;
                }
            }
            if (!same) {
                clear();
            }
        } else {
            clear();
        }
        this.triggerKeywords = triggerKeywords;
    }

    /**
     * Sets the UUT directly, by name, and forgets the cached trigger values.
     *
     * @param uutName
     *            the UUT name, in the form space.name.revision
     * @return whether the UUT was set
     */
    public boolean setUUT(String uutName) {
        clear();
        return mediator.getConfigurator().setUUT(uutName);
    }

    /**
     * Clears the cached trigger values
     */
    public void clear() {
        triggerValues = null;
    }

    /**
     * Compares coordinate data with the values of the trigger keywords. If
     * these do not match, calls the fireUutChange method to potentially update
     * the Uut.
     * 
     * @param data
     *            the tupled keyword values
     */
    public void checkForUutUpdateNeeded(MachCoordinateData data) {
        if (triggerKeywords == null || triggerKeywords.size() == 0) {
            return;
        }
        List<MachParameterValue> values = new ArrayList<MachParameterValue>(
                triggerKeywords.size());
        for (MachParameterKeyword keyword : triggerKeywords) {
            // Values are kept in the sorted keyword order, matching the indices of triggerValues.
            values.add((MachParameterValue) data.getValue(keyword));
        }
        boolean updateUUT = false;
        // The first check after a clear always fires a change; afterwards only a differing
        // non-null pair fires, so a value turning null or appearing from null does not.
        if (triggerValues != null) {
            for (int i = 0; i < values.size(); i++) {
                MachParameterValue previousValue = triggerValues.get(i);
                MachParameterValue currentValue = values.get(i);
                if (currentValue != null && previousValue != null && !currentValue.equals(previousValue)) {
                    updateUUT = true;
                    break;
                }
            }
        } else {
            updateUUT = true;
            triggerValues = values;
        }

        if (updateUUT) {
            fireUutChange(data);
        }
        // The cache is refreshed even when no change fired, so each call compares against the
        // last non-null value seen for each keyword.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                values.set(i, triggerValues.get(i));
            }
        }
        triggerValues = values;

    }

    /**
     * Abstract method that must be defined to take actions when the trigger
     * keyword value diverges from the cached trigger value.
     * 
     * @param data
     *            the tupled keyword value
     */
    public abstract void fireUutChange(MachCoordinateData data);
}
