// Replacement of JIDE Grids' com.jidesoft.combobox.DefaultDateModel (commercial, not served by any
// registry here; jide-oss has no com.jidesoft.combobox package): holds the format in which a
// DateChooserPanel shows the chosen date.
package com.jidesoft.combobox;

import java.text.DateFormat;

public class DefaultDateModel {

    private DateFormat dateFormat = DateFormat.getDateTimeInstance();

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }
}
