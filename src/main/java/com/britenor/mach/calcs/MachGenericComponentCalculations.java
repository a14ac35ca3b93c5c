/*
 * Supplies the generic calculations shared by components: keyword lookups, analysis expressions,
 * and time-derived values such as elapsed seconds, ISO-8601 strings and spreadsheet serial dates.
 * Keyword resolution works in two directions. setInternalMappings stores the base mapping and
 * builds externalMappings as its inverse, which findInternalKeyword then consults for any keyword
 * that is not internal. Every time value is read from the "date_time" attribute of a coordinate.
 * Results are wrapped with generateKeywordValue, generateCalculationFailure or returnString, and
 * the static spreadsheet reference date is assigned by the constructor, so an instance must exist
 * before the static timeDateExcel is used.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachApplicationInformation;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Module for implementing MachComponentCalculations interface
 *
 *
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachGenericComponentCalculations
        extends MachBaseComponentCalculations {

    @I18NMessage("Looking up the value for {0} in {1}")
    public final static String NATURALLY_ASPIRATED = "MachGenericComponentCalculations.naturally_aspirated";
    @I18NMessage("Looking up the value for {0} in {1}")
    public final static String NUMBER_AFTERCOOLERS = "MachGenericComponentCalculations.number_aftercoolers";
    @I18NMessage("Provided date format was invalid: {0}")
    public static final String PROVIDED_DATE_FORMAT_INVALID = "MachGenericComponentCalculations.providedDateFormatInvalid";
    @I18NMessage("Required internal keyword {0} is unavailable")
    public final static String KEYWORD_UNAVAILABLE = "MachGenericComponentCalculations.keywordUnavailable";
    @I18NMessage("Current time is unavailable")
    public final static String CURRENT_TIME_UNAVAILABLE = "MachGenericComponentCalculations.currentTimeUnavailable";
    @I18NMessage("Previous time is unavailable")
    public final static String PREVIOUS_TIME_UNAVAILABLE = "MachGenericComponentCalculations.previousTimeUnavailable";

    protected Map<MachKeyword, MachInternalKeyword> externalMappings;
    protected Map<MachKeyword, MachAnalysisExpression> expressions;
    /**
     * Shared by all instances and reassigned to the same moment by each constructor; the static
     * timeDateExcel reads it, so it stays null until an instance has been built.
     */
    private static Date excelReferenceDate;
    protected final DateTimeFormatter isoTimeFormatter;
    protected final DateTimeFormatter isoDateFormatter;
    protected final DateTimeFormatter isoDateFormatterWithNano;

    public MachGenericComponentCalculations() {
        // The reference midnight is parsed in the default time zone, which is the zone the
        // Calendar helpers below also use, so the day arithmetic in getDateDifference compares
        // like with like.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            excelReferenceDate = dateFormat.parse("1899-12-30 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
            System.exit(7);
        }
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        this.isoTimeFormatter = builder.append(DateTimeFormatter.ISO_LOCAL_TIME).append(DateTimeFormatter.ofPattern(".SSS")).toFormatter();
        builder = new DateTimeFormatterBuilder();
        // ISO_LOCAL_DATE_TIME prints no fraction when nanoseconds are zero, so the appended ".SSS"
        // gives whole-second times an explicit ".000"; iso8601dateTime picks this formatter only
        // in that case.
        this.isoDateFormatter = builder.append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).append(DateTimeFormatter.ofPattern(".SSS")).toFormatter();
        builder = new DateTimeFormatterBuilder();
        // Plain ISO form for times with a fractional second, which ISO_LOCAL_DATE_TIME prints with
        // as many digits as needed, so 250 ms prints as ".25".
        this.isoDateFormatterWithNano = builder.append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).toFormatter();
    }

    @Override
    public void initialize(MachMediator mediator) {
        super.initialize(mediator);
        // Starts with an empty inverse map so findInternalKeyword can run before any mappings are
        // supplied.
        this.externalMappings = new HashMap<>();
    }

    @Override
    public MachKeywordValue tryExpressions(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // A null return means no expression exists for the keyword, which is kept distinct from
        // the failure value returned when an expression evaluates to null.
        if (expressions == null) {
            return null;
        }

        MachAnalysisExpression mae = expressions.get(keyword);
        if (mae == null) {
            return null;
        }

        // The expression's own value source is carried into the result instead of a fixed source.
        Double result = mae.evaluate(mcd, mediator);
        return result != null
                ? generateKeywordValue(keyword, result.doubleValue(), mae.getValueSource())
                : generateCalculationFailure(keyword);
    }

    @Override
    public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // Delegates entirely to the mediator; this class adds no logic of its own here.
        return mediator.getMse().calculate(keyword, mcd);
    }

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        // Performs no port setup and reports false.
        return false;
    }

    @Override
    public void setInternalMappings(Map<MachInternalKeyword, MachKeyword> internalMappings) {
        super.setInternalMappings(internalMappings);
        // The inverse is rebuilt from scratch on every call, so a null argument leaves it empty
        // rather than holding earlier entries.
        this.externalMappings = new HashMap<>();
        if (internalMappings == null) {
            return;
        }

        // Inverts the map; if two internal keywords map to the same external keyword, whichever is
        // visited later overwrites the earlier one.
        for (MachInternalKeyword mik : internalMappings.keySet()) {
            externalMappings.put(internalMappings.get(mik), mik);
        }
    }

    protected MachInternalKeyword findInternalKeyword(MachKeyword keyword) {
        // Internal keywords are accepted only when they belong to this component; one from another
        // component yields null rather than being translated.
        if (keyword instanceof MachInternalKeyword) {
            MachInternalKeyword mik = (MachInternalKeyword) keyword;
            return mik.getComponentName().equals(getComponentName())
                    ? mik : null;
        } else {
            // Any other keyword is translated through the inverse map, giving null when it has no
            // mapping.
            return externalMappings.get(keyword);
        }
    }

    @Override
    public MachAnalysisExpression getExpression(MachKeyword keyword) {
        if (expressions == null) {
            return null;
        }

        return expressions.get(keyword);
    }

    /**
     * Follows getFromPort links upstream from mp to the port with no predecessor, then displays
     * the ports in reverse, so output runs from the farthest source down to mp; for a chain C to B
     * to mp it prints C, B, then mp.
     */
    protected void displayPortTraceBack(MachPort mp, MachCoordinateData mcd) {
        List<MachPort> ports = new ArrayList<>();
        MachPort current = mp;
        ports.add(current);
        while (current.getFromPort() != null) {
            current = current.getFromPort();
            ports.add(current);
        }
        for (int i = ports.size() - 1; i >= 0; i--) {
            ports.get(i).displayAttributes(mcd);
        }
    }

    protected MachKeywordValue returnString(MachInternalKeyword mik, String s) {
        // Wraps a text result as a CALCULATED value in the keyword's coherent unit.
        return MachLib.createKeywordValue(mik, new MachValue.Builder()
                .setStringValue(s)
                .setValueSource(MachValueSources.CALCULATED)
                .setUnit(mik.getQuantityType().getCoherentUnit()).build());
    }

    public MachKeywordValue naturallyAspirated(MachInternalKeyword keyword, List<String> notes) {
        String naturallyAspiratedVar = "naturally_aspirated";
        MachApplicationInformation mai = mediator.getApplicationInformation();
        notes.add(MachLib.getMsg(NATURALLY_ASPIRATED, naturallyAspiratedVar, mai.getClass()));
        MachKeywordValue mkv = null;
        // Only the presence of the entry is tested: any non-null value, whatever its content,
        // yields 1.0, and a missing entry yields a failure.
        if (mai.getUUTInformation(naturallyAspiratedVar, notes) != null) {
            mkv = generateKeywordValue(keyword, 1.0);
        } else {
            mkv = generateCalculationFailure(keyword);
        }
        return mkv;
    }

    public MachKeywordValue numberAfterCoolers(MachInternalKeyword keyword, List<String> notes) {
        String numberAftercoolersVar = "number_aftercoolers";
        MachApplicationInformation mai = mediator.getApplicationInformation();
        notes.add(MachLib.getMsg(NUMBER_AFTERCOOLERS, numberAftercoolersVar, mai.getClass()));
        MachKeywordValue mkv = null;
        Object numberAftercoolers = mai.getUUTInformation(numberAftercoolersVar, notes);
        if (numberAftercoolers != null) {
            // The entry must be numeric; a non-Number object raises a ClassCastException here
            // instead of producing a failure value.
            mkv = generateKeywordValue(keyword, ((Number) numberAftercoolers).doubleValue());
        } else {
            mkv = generateCalculationFailure(keyword);
        }
        return mkv;
    }

    protected static String notesToString(List<String> notes) {
        StringBuilder sb = new StringBuilder();
        // A line separator is placed before each non-empty note, including the first, so the text
        // starts with a line break when the first note has content; empty notes add nothing.
        for (String s : notes) {
            if (s.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(s);
        }
        return sb.toString();
    }

    protected MachKeywordValue timeElapsed(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // Elapsed time is measured from the first coordinate held by the data store.
        MachDataSetCoordinate firstCoordinate = mediator.getDataStore().getFirstCoordinate();
        return getTimeDifference(keyword, mcd, firstCoordinate);
    }

    protected MachKeywordValue getTimeDifference(MachInternalKeyword keyword, MachCoordinateData mcd, MachDataSetCoordinate previousCoordinate) {
        // Without a reference coordinate there is nothing to subtract from, so a failure is
        // returned.
        if (previousCoordinate == null) {
            return generateCalculationFailure(keyword);
        }
        try {
            Date startDate = (Date) previousCoordinate.getAttributes().getAttribute("date_time");
            Date endDate = getDate(mcd);
            // Millisecond difference converted to seconds, so 90,500 ms gives 90.5; a reference
            // later than the current coordinate gives a negative value.
            return generateKeywordValue(keyword, (endDate.getTime() - startDate.getTime()) / 1000.0);
        } catch (Exception ex) {
            mediator.logMsg(Level.WARNING, PROVIDED_DATE_FORMAT_INVALID, ex.getMessage());
            return generateCalculationFailure(keyword);
        }
    }

    protected Date getDate(MachCoordinateData mcd) {
        return (Date) mcd.getCoordinate().getAttributes().getAttribute("date_time");
    }

    protected MachKeywordValue iso8601dateTime(MachInternalKeyword mik, MachCoordinateData mcd) {
        Date date = getDate(mcd);
        if (date != null) {
            // Converted to LocalDateTime so the java.time formatters can be used; the nanosecond
            // field decides which formatter applies.
            LocalDateTime localDate = MachLib.getLocalDateTime(date);
            return (localDate.getNano() == 0)
                    ? returnString(mik, isoDateFormatter.format(localDate))
                    : returnString(mik, isoDateFormatterWithNano.format(localDate));
        } else {
            return generateCalculationFailure(mik);
        }
    }

    protected MachKeywordValue timeDateExcel(MachInternalKeyword mik, MachCoordinateData mcd) {
        Date date = getDate(mcd);
        if (date == null) {
            return generateCalculationFailure(mik);
        } else {
            // Delegates to the static overload, which measures from the shared reference date.
            return generateKeywordValue(mik, timeDateExcel(date));
        }
    }

    public static double timeDateExcel(Date date) {
        return getDateDifference(date, excelReferenceDate);
    }

    private static double getDateDifference(Date d1, Date d2) {
        // Whole days between the two local midnights, rounded so that an hour gained or lost to a
        // daylight-saving change does not leave a fractional day; a 23-hour span gives 0.958,
        // which rounds to 1.
        double dayDifference = Math.round((getDaysWithoutHours(d1) - getDaysWithoutHours(d2)) / 24.0 / 60.0 / 60.0 / 1000.0);
        // The time-of-day difference as a fraction of a day; the reference is a midnight, so a
        // moment at 18:00 two days after it gives 2 + 0.75 = 2.75.
        double timeDifference = (getHoursInDay(d1) - getHoursInDay(d2)) / 24.0 / 60.0 / 60.0 / 1000.0;
        return dayDifference + timeDifference;
    }

    /**
     * Returns milliseconds elapsed since local midnight with the millisecond field cleared, so
     * sub-second parts are dropped; 06:00:00.750 gives 21,600,000.
     */
    private static long getHoursInDay(Date d) {
        Calendar dCalendar = Calendar.getInstance();
        dCalendar.setTime(d);
        dCalendar.set(Calendar.MILLISECOND, 0);
        Calendar beginningOfDay = Calendar.getInstance();
        beginningOfDay.setTime(d);
        beginningOfDay.set(Calendar.MILLISECOND, 0);
        beginningOfDay.set(Calendar.SECOND, 0);
        beginningOfDay.set(Calendar.MINUTE, 0);
        // Clearing HOUR and AM_PM together selects midnight on the twelve-hour fields, the same as
        // setting HOUR_OF_DAY to zero.
        beginningOfDay.set(Calendar.HOUR, 0);
        beginningOfDay.set(Calendar.AM_PM, 0);
        return dCalendar.getTimeInMillis() - beginningOfDay.getTimeInMillis();
    }

    private static long getDaysWithoutHours(Date d) {
        Calendar beginningOfDay = Calendar.getInstance();
        beginningOfDay.setTime(d);
        beginningOfDay.set(Calendar.MILLISECOND, 0);
        beginningOfDay.set(Calendar.SECOND, 0);
        beginningOfDay.set(Calendar.MINUTE, 0);
        beginningOfDay.set(Calendar.HOUR, 0);
        beginningOfDay.set(Calendar.AM_PM, 0);
        // The epoch milliseconds of local midnight for d, in the default time zone.
        return beginningOfDay.getTimeInMillis();
    }

    /**
     * @return the externalMappings
     */
    @Override
    public Map<MachKeyword, MachInternalKeyword> getExternalMappings() {
        return externalMappings;
    }

    /**
     * @param externalMappings the externalMappings to set
     */
    @Override
    public void setExternalMappings(Map<MachKeyword, MachInternalKeyword> externalMappings) {
        // Replaces the inverse map directly; it is not rebuilt from or checked against the
        // internal mappings.
        this.externalMappings = externalMappings;
    }

    /**
     * @return the expressions
     */
    @Override
    public Map<MachKeyword, MachAnalysisExpression> getExpressions() {
        return expressions;
    }

    /**
     * @param expressions the expressions to set
     */
    @Override
    public void setExpressions(Map<MachKeyword, MachAnalysisExpression> expressions) {
        this.expressions = expressions;
    }
}
