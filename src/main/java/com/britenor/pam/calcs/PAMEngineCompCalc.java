/*
 * Computes PAM engine keywords for one coordinate. calculate picks a helper by the keyword's last
 * name and hands every name it does not list to the parent calculator. Most helpers turn the
 * coordinate's date into a LocalDateTime through getLocalDateTime, then format it as text or pack
 * its fields into integers. Others read the data store, the data set name or its attributes, or
 * the configurator. The four formatters are built once per instance and reused by every call.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachEngineCompCalc;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachDataStore;
import com.britenor.mach.util.MachLib;
import com.britenor.ods.ODSDataStore;
import com.britenor.pam.prog.PAMLib;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class PAMEngineCompCalc extends MachEngineCompCalc {

	/**
	 * Each *_FORMAT constant is a bundle key, not a pattern; the annotation above it holds the
	 * message text that PAMLib.getMsg returns for that key.
	 */
	@I18NMessage("MM/dd/yy")
	public static final String DATE_FORMAT = "PAMEngineCompCalc.dateFormat";
	@I18NMessage("kk:mm:ss")
	public static final String TIME_FORMAT = "PAMEngineCompCalc.timeFormat";
	@I18NMessage("dd-MMM-yyyy")
	public static final String CDATE_FORMAT = "PAMEngineCompCalc.cdateFormat";

	@I18NMessage("kk:mm:ss.SSS")
	public static final String CTIME_FORMAT = "PAMEngineCompCalc.ctimeFormat";

	/**
	 * Pattern letters follow DateTimeFormatter, so the default text prints month, day and a
	 * two-digit year separated by slashes.
	 */
	private DateTimeFormatter dateFormat =
		DateTimeFormatter.ofPattern(PAMLib.getMsg(DATE_FORMAT));

	/**
	 * 'kk' is clock hour 1 to 24, so five seconds after midnight prints as 24:00:05, not 00:00:05.
	 */
	private DateTimeFormatter timeFormat =
		DateTimeFormatter.ofPattern(PAMLib.getMsg(TIME_FORMAT));

	private DateTimeFormatter cdateFormat =
		DateTimeFormatter.ofPattern(PAMLib.getMsg(CDATE_FORMAT));

	/**
	 * Uses the same clock-hour rule as timeFormat, plus three fraction digits for milliseconds.
	 */
	private DateTimeFormatter ctimeFormat =
		DateTimeFormatter.ofPattern(PAMLib.getMsg(CTIME_FORMAT));

	/** {@inheritDoc} */
	@Override
	public MachKeywordValue calculate(
			MachInternalKeyword keyword, MachCoordinateData mcd
	) {
		MachKeywordValue value = null;
		String lastName = keyword.getLastName();
		// Only the last name is switched on, so keywords that share a last name under different
		// prefixes take the same branch.
		switch (lastName) {
			case "coordinate":value = coordinate(keyword, mcd); break;
			case "coordinateInteger":
				value = coordinateInteger(keyword, mcd);
				break;
			case "coordinateDateString":
				value = coordinateDateString(keyword, mcd);
				break;
			case "coordinateTimeString":
				value = coordinateTimeString(keyword, mcd);
				break;
			case "coordinateDateNumber":
				value = coordinateDateNumber(keyword, mcd);
				break;
			case "coordinateDayNumber":
				value = doDateField(keyword, mcd, ChronoField.DAY_OF_MONTH);
				break;
			case "coordinateHourNumber":
				value = doDateField(keyword, mcd, ChronoField.HOUR_OF_DAY);
				break;
			case "coordinateMinuteNumber":
				value = doDateField(keyword, mcd, ChronoField.MINUTE_OF_HOUR);
				break;
			case "coordinateSecondNumber":
				value = doDateField(keyword, mcd, ChronoField.SECOND_OF_MINUTE);
				break;
			case "coordinateMonthNumber":
				// The month is read inline rather than through doDateField, and a missing date
				// gives a calculation failure here instead of null.
				LocalDateTime ldt = getLocalDateTime(mcd);
				value = ldt != null ? returnInteger(keyword,
						ldt.getMonthValue()) : generateCalculationFailure(keyword);
				break;
			case "coordinateTimeNumber":
				value = coordinateTimeNumber(keyword, mcd);
				break;
			case "coordinateYearNumber":
				value = doDateField(keyword, mcd, ChronoField.YEAR);
				break;
			case "naturallyAspirated":
				// A new empty list is passed on each call, so nothing carries over between
				// coordinates.
				value = naturallyAspirated(keyword,
						new ArrayList<>());
				break;
			case "numberAfterCoolers":
				value = numberAfterCoolers(keyword,
						new ArrayList<>());
				break;
			// These five names share getPathValue, which selects the part of the test id by
			// keyword.
			case "testid":
			case "program":
			case "mode":
			case "test":
			case "group":
				value = getPathValue(keyword);
				break;
			case "odsMeasurementId": value = odsMeasurementId(keyword); break;
			case "odsValueMatrixIndex":
				value = odsValueMatrixIndex(keyword);
				break;
			case "testSite": value = testSite(keyword); break;
			case "iso8601dateTime":
				value = iso8601dateTime(keyword, mcd);
				break;
			case "cdate": value = cdate(keyword, mcd); break;
			case "ctime": value = ctime(keyword, mcd); break;
			case "timeElapsed": value = timeElapsed(keyword, mcd); break;
			case "timeDateExcel": value = timeDateExcel(keyword, mcd); break;
			// Each of these gives 1 when the named configuration value equals 1, and a keyword
			// value without a value otherwise.
			case "airConfiguration1":
				value = equals(keyword, mcd, "airConfiguration", 1);
				break;
			case "coolantConfiguration1":
				value = equals(keyword, mcd, "coolantConfiguration", 1);
				break;
			case "injectionConfigurationCode1":
				value = equals(keyword, mcd,"injectionConfigurationCode", 1);
				break;
			case "setUut": value = setUut(keyword, mcd); break;
			default: value = super.calculate(keyword, mcd); break;
		}
		return value;
	}

	private MachKeywordValue coordinate(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		return returnString(mik, mcd.getCoordinate().toString());
	}

	private MachKeywordValue coordinateInteger(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		String s = mcd.getCoordinate().toString();
		// Throws NumberFormatException unless the coordinate text is a plain integer: "12" parses,
		// but "12.0" does not.
		return returnInteger(mik, Integer.parseInt(s));
	}

	private MachKeywordValue coordinateDateString(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		return ldt != null ? returnString(mik, dateFormat.format(ldt)) :
				generateCalculationFailure(mik);
	}

	private MachKeywordValue coordinateTimeString(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		return ldt != null ? returnString(mik,
				timeFormat.format(ldt)) : generateCalculationFailure(mik);
	}

	/** Encodes the coordinate date as YYMMDD. */
	private MachKeywordValue coordinateDateNumber(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		if (ldt == null) { return generateCalculationFailure(mik); }
		// Two-digit year times 10000, plus month times 100, plus day. A year ending 05, month 11
		// and day 2 give 50000+1100+2=51102, so a leading zero drops out and the result can have
		// fewer than six digits.
		int i = ((ldt.getYear() % 100) * 10000) + (ldt.getMonthValue() * 100) +
			ldt.getDayOfMonth();
		return returnInteger(mik, i);
	}

	private MachKeywordValue doDateField(
			MachInternalKeyword mik, MachCoordinateData mcd, ChronoField field
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		// With no date, the day, hour, minute, second and year keywords get null rather than a
		// calculation failure.
		if (ldt == null) { return null; }
		// YEAR gives the full year, not the two-digit form that coordinateDateNumber packs.
		int result = ldt.get(field);
		return returnInteger(mik, result);
	}

	/** Encodes the coordinate time as HHMMSS. */
	private MachKeywordValue coordinateTimeNumber(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		if (ldt == null) {
			return generateCalculationFailure(mik);
		}
		// Packs the time the same way: 9:05:30 gives 90000+500+30=90530.
		int i = (ldt.getHour() * 10000) + (ldt.getMinute() * 100) +
				ldt.getSecond();
		return returnInteger(mik, i);
	}

	MachKeywordValue returnInteger(MachInternalKeyword mik, int value) {
		return generateKeywordValue(mik, value);
	}

	private MachKeywordValue getPathValue(MachInternalKeyword mik) {
		MachDataSetName mdsn = mediator.getDataStore().getDataSetName();
		String s = null;
		// Only a PAMTestId name yields a path part; for any other name, null is passed on as the
		// string value.
		if (mdsn instanceof PAMTestId) {
			s = ((PAMTestId)mdsn).getPathValue(mik);
		}
		return returnString(mik, s);
	}

	private MachKeywordValue odsMeasurementId(MachInternalKeyword mik) {
		MachDataStore mds = mediator.getDataStore();
		String s = null;
		// A store that is not an ODSDataStore gives a null string rather than a failure.
		if (mds instanceof ODSDataStore) {
			s = ((ODSDataStore)mds).getMeasurementId();
		}
		return returnString(mik, s);
	}

	private MachKeywordValue odsValueMatrixIndex(MachInternalKeyword mik) {
		MachDataStore mds = mediator.getDataStore();
		// Unlike odsMeasurementId, a store that is not an ODSDataStore gives a calculation
		// failure.
		if (mds instanceof ODSDataStore) {
			return returnInteger(mik, ((ODSDataStore)mds).getIndex());
		} else {
			return generateCalculationFailure(mik);
		}
	}

	private MachKeywordValue testSite(MachInternalKeyword mik) {
		MachDataSetInfo info = mediator.getDataStore().getDataSetInfo(
				mediator.getDataStore().getDataSetName());
		// The attribute is cast to String, so a test_site value of another type throws
		// ClassCastException.
		String s = (String)info.getAttributes().getAttribute("test_site");
		return returnString(mik, s);
	}

	private MachKeywordValue cdate(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		return ldt != null ? returnString(mik,
				cdateFormat.format(ldt)) : generateCalculationFailure(mik);
	}

	private MachKeywordValue ctime(
			MachInternalKeyword mik, MachCoordinateData mcd
	) {
		LocalDateTime ldt = getLocalDateTime(mcd);
		// Formats with the ctimeFormat field.
		return ldt != null ? returnString(mik,
				ctimeFormat.format(ldt)) : generateCalculationFailure(mik);
	}

	private MachKeywordValue setUut(
		MachInternalKeyword mik, MachCoordinateData mcd
	) {
		String uutName = mediator.getConfigurator().getUutName();
		return returnString(mik, uutName);
	}

	private LocalDateTime getLocalDateTime(MachCoordinateData mcd) {
		// Every date keyword goes through this method, and each caller treats a null result as no
		// usable date.
		return MachLib.getLocalDateTime(getDate(mcd));
	}

	private MachKeywordValue equals(
		MachInternalKeyword keyword,MachCoordinateData mcd,
		String name,int desired
	) {
		getInternalKeyword(
			"alternatorMeasurementConfiguration");
		// The Double is unboxed and compared numerically with desired, so 1.0 matches 1 and 1.5
		// does not.
		Double value = getCoherentValue(name, mcd, keyword);
		// A match yields 1 with unit none and source CALCULATED. A null or different value yields
		// a keyword value holding null, not a calculation failure.
		return value != null && (value == desired) ?
			MachLib.createKeywordValue(keyword,
				new MachValue.Builder().setDoubleValue(1d)
					.setValueSource(MachValueSources.CALCULATED)
                        		.setUnit(mediator.getUnitsFactory().getUnitForInternal("none"))
					.build())
			:
			MachLib.createKeywordValue(keyword, null);
	}

}
