/*
 * Holds one override: the coordinate where it takes effect, the keyword it applies to, an
 * expression and a unit. `toString` renders it as one CSV row whose five fields line up with
 * `getColumnHeaders`.
 */
package com.britenor.mach.api.header;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachUnit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MachOverride {

    private MachDataSetCoordinate effectiveCoordinate;
    private MachKeyword keyword;
    private String expression;
    private MachUnit unit;
    /**
     * This is static, so one formatter instance is shared by every override's `toString` call.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    public MachOverride(MachDataSetCoordinate effectiveCoordinate, MachKeyword keyword, String expression,
            MachUnit unit) {
        super();
        this.effectiveCoordinate = effectiveCoordinate;
        this.keyword = keyword;
        this.expression = expression;
        this.unit = unit;
    }
    
    /**
     * The five names match, in order, the five comma-separated fields that `toString` produces.
     */
    public static String getColumnHeaders() {
        return "Effective Point,Effective Time,Keyword,Expression,Units";
    }
    
    public String toString() {
        // The attribute is used only if it is a `Date`. When it is absent or of any other type,
        // the effective time field is left empty and no formatting is attempted.
        Object coordinateDateObject = effectiveCoordinate.getAttributes().getAttribute("date_time");
        Date coordinateDate = null;
        if (coordinateDateObject instanceof Date) {
            coordinateDate = (Date)coordinateDateObject;
        }
        String coordinateDateString = "";
        if (coordinateDate != null) { 
            coordinateDateString = formatter.format(coordinateDate);
        }
        return effectiveCoordinate.getObject().toString() + "," +
                coordinateDateString + "," +
                keyword.getName() + "," + expression + "," + unit.getName();
    }

    public MachDataSetCoordinate getEffectiveCoordinate() {
        return effectiveCoordinate;
    }

    public MachKeyword getKeyword() {
        return keyword;
    }

    public String getExpression() {
        return expression;
    }

    public MachUnit getUnit() {
        return unit;
    }

}
