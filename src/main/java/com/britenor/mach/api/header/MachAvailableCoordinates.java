package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.impl.MachMediator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Creates a section that details the available coordinates
 * from a particular data source
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public class MachAvailableCoordinates implements MachHeaderSection {

    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every object of the
     * class, so concurrent calls can corrupt output.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    private MachMediator mediator;
    private MachDataSetCoordinates coordinates;
	
    /**
     * Base constructor
     * @param coordinates the actual coordinates encountered in this set
     * @param mediator mediator to help determine output configuration and localization
     */
    public MachAvailableCoordinates(MachDataSetCoordinates coordinates, MachMediator mediator) {
        this.coordinates = coordinates;
        this.mediator = mediator;
    }

    /**
     * Localized header for the section
     */
    @I18NMessage("Time,Value")
    public static final String HEADER = "Mach.AVAILABLE_COORDINATES_HEADER";
	
    @Override
    public List<String> getSectionStrings() {
        List<String> sectionStrings = new ArrayList<String>();
		
        sectionStrings.add(MachDataSection.AVAILABLE_COORDINATES.getName());
        sectionStrings.add(mediator.findMsg(HEADER));
		
        // Null coordinates are skipped, but the iterator itself must be non-null; a null
        // coordinates set throws here.
        for(Iterator<MachDataSetCoordinate> iter = coordinates.iterator(); iter.hasNext();) {
            MachDataSetCoordinate coordinate = iter.next();			
            // Each line is "timestamp,value", where the "date_time" attribute must be something
            // the formatter accepts (a Date or Number), e.g. "2020-01-02 03:04:05.6,12.5"; the "S"
            // pattern prints milliseconds unpadded.
            if(coordinate != null)
                sectionStrings.add(formatter.format(coordinate.getAttributes().getAttribute("date_time")) + "," + coordinate.getObject() );
        }
		
        return sectionStrings;
    }

}
