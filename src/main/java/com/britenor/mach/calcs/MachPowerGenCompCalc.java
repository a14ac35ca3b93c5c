/*
 * Computes time-based internal keywords for a component: calculate routes four keyword names to
 * dedicated methods and passes every other keyword to the generic component calculations. Elapsed
 * time and interval both go through getTimeDifference, differing only in the reference coordinate
 * taken from the mediator's data store.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachPowerGenCompCalc extends MachGenericComponentCalculations {

    /**
     * Message keys for this class's notes; {0} in the first is the missing keyword's name and in
     * the last the rejected date text.
     */
    @I18NMessage("Required internal keyword {0} is unavailable")
    public final static String KEYWORD_UNAVAILABLE = "MachPowerGenCompCalc.keywordUnavailable";

    @I18NMessage("Current time is unavailable")
    public final static String CURRENT_TIME_UNAVAILABLE = "MachPowerGenCompCalc.currentTimeUnavailable";

    @I18NMessage("Previous time is unavailable")
    public final static String PREVIOUS_TIME_UNAVAILABLE = "MachPowerGenCompCalc.previousTimeUnavailable";

    @I18NMessage("Provided date format was invalid: {0}")
    public final static String PROVIDED_DATE_FORMAT_INVALID = "MachPowerGenCompCalc.providedDateFormatInvalid";

    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // Dispatch uses the keyword's last name only, so a keyword ending in one of these four
        // names is handled here whatever its component or port.
        switch (keyword.getLastName()) {
            case "timeInterval":
                return timeInterval(keyword, mcd);
            case "timeElapsed":
                return timeElapsed(keyword, mcd);
            case "timeDateExcel":
                return timeDateExcel(keyword, mcd);
            case "iso8601dateTime":
                return iso8601dateTime(keyword, mcd);
            default:
                // Any other name goes to the parent class's calculation.
                return super.calculate(keyword, mcd);
        }
    }

    /**
     * Return the time difference between the current coordinate and the
     * first coordinate of the data store.
     */
    @Override
    protected MachKeywordValue timeElapsed(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // The first coordinate is fetched from the mediator's data store on each call rather than
        // kept here.
        MachDataSetCoordinate firstCoordinate = mediator.getDataStore().getFirstCoordinate();
        return getTimeDifference(keyword, mcd, firstCoordinate);
    }

    /**
     * Return the time difference between the current coordinate and the
     * previous coordinate.
     */
    private MachKeywordValue timeInterval(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // The previous coordinate is found relative to this coordinate data's own coordinate, and
        // whatever the data store returns is handed straight to getTimeDifference.
        MachDataSetCoordinate previousCoordinate = mediator.getDataStore().getPreviousCoordinate(mcd.getCoordinate());
        return getTimeDifference(keyword, mcd, previousCoordinate);
    }

}
