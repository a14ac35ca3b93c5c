/*
 * Builds the info header section as a list of text lines, each made by appending a value to a
 * label that `mediator.findMsg` looks up from a bundle key. Each label's default message ends in a
 * comma, so every line reads as a "label,value" CSV pair. Lombok's `@Data` generates setters, and
 * callers use them and `addStaticParameterValue` to fill the fields before calling
 * `getSectionStrings`. The mediator is supplied only through the constructor. `coordinates` must
 * be set before `getSectionStrings` runs, because its iterator is used without a null check.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachMediator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@Data
@I18NResourceBundle(baseName = "MachBundle")
public class MachInfoHeaderSection implements MachHeaderSection {
    /**
     * Each constant is a bundle key, and the annotation gives its default text. The trailing comma
     * in that text separates the label from the value appended in `getSectionStrings`.
     */
    @I18NMessage(value = "Software Version,")
    public final static String SOFTWARE_VERSION = "Mach.INFO_HEADER_SECTION_SOFTWARE_VERSION";
    @I18NMessage(value = "Datastore Version,")
    public final static String DATASTORE_VERSION = "Mach.INFO_HEADER_SECTION_DATASTORE_VERSION";
    @I18NMessage(value = "Configuration,")
    public final static String CONFIGURATION = "Mach.INFO_HEADER_SECTION_CONFIGURATION";
    @I18NMessage(value = "Date Retrieved,")
    public final static String DATE_RETRIEVED = "Mach.INFO_HEADER_SECTION_DATE_RETRIEVED";
    @I18NMessage(value = "Coordinates requested,")
    public final static String COORDINATES_REQUESTED = "Mach.INFO_HEADER_SECTION_COORDINATES_REQUESTED";
    @I18NMessage(value = "Starting Coordinate,")
    public final static String STARTING_COORDINATE = "Mach.INFO_HEADER_SECTION_STARTING_COORDINATE";
    @I18NMessage(value = "Ending Coordinate,")
    public final static String ENDING_COORDINATE = "Mach.INFO_HEADER_SECTION_ENDING_COORDINATE";
    @I18NMessage(value = "Number of coordinates,")
    public final static String NUM_COORDINATES = "Mach.INFO_HEADER_SECTION_NUM_COORDINATES";
    @I18NMessage(value = "Starting Coordinate Time,")
    public final static String STARTING_COORDINATE_TIME = "Mach.INFO_HEADER_SECTION_STARTING_COORDINATE_TIME";
    @I18NMessage(value = "Ending Coordinate Time,")
    public final static String ENDING_COORDINATE_TIME = "Mach.INFO_HEADER_SECTION_ENDING_COORDINATE_TIME";
    @I18NMessage(value = "Total Time,")
    public final static String TOTAL_TIME = "Mach.INFO_HEADER_SECTION_TOTAL_TIME";
    @I18NMessage(value = "Time spent extracting from storage,")
    public final static String TIME_EXTRACTING = "Mach.INFO_HEADER_SECTION_TIME_EXTRACTING";
    @I18NMessage(value = "Time spent executing calculations,")
    public final static String TIME_CALCULATING = "Mach.INFO_HEADER_SECTION_TIME_CALCULATING";
    @I18NMessage(value = "Uncertainty Coverage Factor,")
    public final static String COVERAGE_FACTOR = "Mach.INFO_HEADER_SECTION_COVERAGE_FACTOR";

    private String revision;
    private Date retrievalDate;
    private MachDataSetName dataSetName;
    private MachDataSetCoordinates coordinates;
    /**
     * The value is multiplied by 10^-9 and printed with "s", so it is read as nanoseconds:
     * 2,500,000,000 prints as about 2.5 seconds.
     */
    private long totalTime;
    private long extractionTime;
    private long calculationTime;
    private String configuration;
    /**
     * The list starts empty, so additions never need a null check and the parameter loop emits no
     * lines until something is added.
     */
    private List<MachKeywordValue> staticParameterValues = new ArrayList<MachKeywordValue>();
    private String datastoreDescription;
    private double coverage;
    private String requestedCoordinateString;
    /**
     * Supplies the localized label text for every line except the section name and the static
     * parameter lines.
     */
    private MachMediator mediator;
    
    public MachInfoHeaderSection(MachMediator mediator) {
        this.mediator = mediator;
    }
    
    public List<String> getSectionStrings() {
        List<String> results = new ArrayList<String>();
        results.add(MachDataSection.HEADER.getName());
        results.add(mediator.findMsg(SOFTWARE_VERSION) + revision);
        results.add(mediator.findMsg(DATASTORE_VERSION) + datastoreDescription);
        results.add(mediator.findMsg(CONFIGURATION) + configuration);
        // `SimpleDateFormat` built this way uses the default locale, so the month abbreviation in
        // the "MMM" field follows that locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        // The date printed is the retrievalDate field, or the current date if it was never set.
        results.add(mediator.findMsg(DATE_RETRIEVED) + formatter.format(retrievalDate != null ? retrievalDate : new Date()));
        // Each value is rendered as its double if present, else its string, else its object's
        // `toString()`. If the value or all three of its forms are null, `valueString` stays null
        // and the line ends in the text "null".
        for (MachKeywordValue parameter : staticParameterValues) {
            String valueString = null;
            if (parameter.getValue() != null) {
                java.lang.Double d = parameter.getValue().getDoubleValue();
                String s = parameter.getValue().getStringValue();
                Object o = parameter.getValue().getObjectValue();
                if (d != null) {
                    valueString = d.toString();
                } else if (s != null) {
                    valueString = s;
                } else if (o != null) {
                    valueString = o.toString();
                }
            }
            results.add(parameter.getKeyword().getName() + "," + valueString);
        }
        results.add(mediator.findMsg(COORDINATES_REQUESTED) + requestedCoordinateString);
        // A single pass records the first coordinate, the last coordinate and the count. For A, B,
        // C this gives start A, end C and count 3. A single coordinate is both start and end with
        // count 1. An empty set yields empty start and end fields and a count of 0.
        Iterator<MachDataSetCoordinate> coordinateIter = coordinates.iterator();
        MachDataSetCoordinate startingCoordinate = coordinateIter.hasNext() ? coordinateIter.next() : null;
        MachDataSetCoordinate endingCoordinate = startingCoordinate;
        int numCoordinates = startingCoordinate != null ? 1 : 0;
        while (coordinateIter.hasNext()) {
            endingCoordinate = coordinateIter.next();
            numCoordinates++;
        }
        results.add(mediator.findMsg(STARTING_COORDINATE) + (startingCoordinate != null ? startingCoordinate.getObject().toString() : ""));
        results.add(mediator.findMsg(ENDING_COORDINATE) + (endingCoordinate != null ? endingCoordinate.getObject().toString() : ""));
        results.add(mediator.findMsg(NUM_COORDINATES) + numCoordinates);
        SimpleDateFormat coordinateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        // `format(Object)` accepts only a `Date` or a `Number`, so the "date_time" attribute must
        // be one of these. In this pattern "S" prints milliseconds without zero padding.
        results.add(mediator.findMsg(STARTING_COORDINATE_TIME) + (startingCoordinate != null ? coordinateTimeFormatter.format(startingCoordinate.getAttributes().getAttribute("date_time")) : ""));
        results.add(mediator.findMsg(ENDING_COORDINATE_TIME) + (endingCoordinate != null ? coordinateTimeFormatter.format(endingCoordinate.getAttributes().getAttribute("date_time")) : ""));
        // Multiplying by 10^-9 gives a double. `Double`'s string form switches to scientific
        // notation below 0.001, so 500,000 ns prints as "5.0E-4s".
        results.add(mediator.findMsg(TOTAL_TIME) + totalTime * Math.pow(10,-9) + "s");
        results.add(mediator.findMsg(TIME_EXTRACTING) + extractionTime * Math.pow(10,-9) + "s");
        results.add(mediator.findMsg(TIME_CALCULATING) + calculationTime * Math.pow(10,-9) + "s");
        results.add(mediator.findMsg(COVERAGE_FACTOR)+ coverage);

        return results;
    }

    /**
     * Entries are appended in call order, and that order is the order of their output lines;
     * duplicates are kept.
     */
    public void addStaticParameterValue(MachKeywordValue mkv){
        staticParameterValues.add(mkv);
    }

}
