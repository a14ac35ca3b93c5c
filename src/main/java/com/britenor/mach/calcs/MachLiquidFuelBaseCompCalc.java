package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class MachLiquidFuelBaseCompCalc extends MachGenericComponentCalculations {

	@I18NMessage("Multiple out ports located")
	public static final String MULTIPLE_OUT_PORTS_LOCATED = "MachLiquidFuelBaseCompCalc.multiple_out_ports_located";

	@I18NMessage("Out port {0} located")
	public static final String OUT_PORT_LOCATED = "MachLiquidFuelBaseCompCalc.out_port_located";

	@I18NMessage("Out port not found")
	public static final String OUT_PORT_NOT_FOUND = "MachLiquidFuelBaseCompCalc.out_port_not_found";

	@I18NMessage("Retrieving value from out port molecular weight")
	public static final String FROM_MOLECULAR_WEIGHT = "MachLiquidFuelBaseCompCalc.from_molecular_weight";

	@Override
	public MachKeywordValue calculate(final MachInternalKeyword mik, final MachCoordinateData mcd) {

		// collect the calculation notes
		final List<String> notes = new ArrayList<>();

		// default value to start with
		MachKeywordValue mkv = null;

		// select moethod to calculate value
		switch (mik.getLastName()) {
		case "fuelMolecularWeight":
			mkv = molecularWeight(mik, mcd, notes);
			break;
		default:
			// Keywords other than fuelMolecularWeight go to the generic component calculation,
			// which adds no notes here.
			mkv = super.calculate(mik, mcd);
			break;
		}

		// combine the notes
		if (!notes.isEmpty()) {
			// The joined text is built with one line separator between notes and no trailing
			// separator, so three notes give two separators.
			final StringBuilder sb = new StringBuilder();
			boolean notFirst = false;
			for (final String s : notes) {
				if (notFirst) {
					sb.append(System.lineSeparator());
				} else {
					notFirst = true;
				}
				sb.append(s);
			}
		}

		// return the keyword value
		return mkv;
	}

	/**
	 * Returns the fuel molecular weight of the component
	 * 
	 * @param keyword
	 *            the fuel molecular weight keyword
	 * @param mcd
	 *            the coordinate data
	 * @param notes
	 *            the calculation notes
	 * @return the molecular weight value
	 */
	private MachKeywordValue molecularWeight(final MachInternalKeyword keyword, final MachCoordinateData mcd,
			final List<String> notes) {

		// get the out port
		MachPort mp = null;
		// Every port whose direction is "Out" is visited; when more than one matches, a note is
		// added and the last one found wins.
		for (final MachPort m : getPorts()) {
			if (m.getDirection().equals("Out")) {
				if (mp != null) {
					notes.add(MachLib.getMsg(MULTIPLE_OUT_PORTS_LOCATED));
				}
				mp = m;
				notes.add(MachLib.getMsg(OUT_PORT_LOCATED, m.getName()));
			}
		}

		// unable to find out port
		if (mp == null) {
			notes.add(MachLib.getMsg(OUT_PORT_NOT_FOUND));
			// Without an out port there is no molecular weight to read, so null is returned and
			// the caller gets no keyword value.
			return null;
		}

		// get out port molecular weight
		final MachInternalKeyword mik = mp.getInternalKeyword("MW");
		// The value is read from the out port's own "MW" keyword; the notes list is passed down so
		// that the port can add its own notes.
		final MachValue mv = mp.getValue(mik, mcd, notes);

		// add the calculation note
		notes.add(MachLib.getMsg(FROM_MOLECULAR_WEIGHT));

		// set the keyword value
		getCoherentValue(mik, mcd, keyword, notes);

		// create the notes
		final StringBuilder sb = new StringBuilder();
		for (final String s : notes) {
			if (sb.length() > 0) {
				sb.append(System.lineSeparator());
			}
			sb.append(s);
		}

		// return the value
		return MachLib.createKeywordValue(keyword, mv);
	}

	/**
	 * Calculates the molecular weight of the fuel for the specified port. The
	 * internal value is used first, then the mapped channel value; otherwise
	 * the molecular weight is computed from the average fuel composition.
	 * 
	 * @param mcd
	 *            the coordinate data
	 * @param mp
	 *            the port
	 * @param notes
	 *            the calculation notes
	 */
	protected void calculateMolecularWeight(final MachCoordinateData mcd, final MachPort mp, final List<String> notes) {
		MachInternalKeyword mik = mp.getInternalKeyword("MW");
		MachKeywordValue mkv = mcd.getInternalValues().get(mik);
		// An internal value is used first; it counts only when its value in coherent units is
		// present, not just the keyword value.
		if (mkv == null || mkv.getValue() == null || mkv.getValue().getValueInCoherentUnits() == null) {
			final MachKeyword mk = getInternalMappings().get(mik);
			if (mk != null) {
				// A mapped channel value is tried next, with the same null checks as the internal
				// value.
				mkv = mcd.getAllChannelValues().get(mk);
				if (mkv == null || mkv.getValue() == null || mkv.getValue().getValueInCoherentUnits() == null) {
					// continue on below
				} else {
					mp.setPropertyValue(mkv.getValue().getValueInCoherentUnits(), "MW", mcd,
							MachLib.getValueSource(mkv));
					return;
				}
			}
		} else {
			mp.setPropertyValue(mkv.getValue().getValueInCoherentUnits(), "MW", mcd, MachLib.getValueSource(mkv));
			return;
		}
		// The weight is computed as the sum of composition times atomic weight; for example C=1 at
		// 12 plus H=2 at 1 gives 14.
		double fuelMolecularWeight = 0.0d;
		Double comp = getCoherentValue(mp.getInternalKeyword("fuel_average_composition_C"), mcd,
				mp.getInternalKeyword("MW"), null);
		Double mW = getCoherentValue(mediator.getKeyword("global.c.mw"), mcd, mp.getInternalKeyword("MW"), null);
		// An element whose composition or global weight is missing adds nothing, so missing data
		// gives a lower total, down to 0.0 when all are missing.
		if (comp != null && mW != null) {
			fuelMolecularWeight += comp * mW;
		}
		comp = getCoherentValue(mp.getInternalKeyword("fuel_average_composition_N"), mcd, mp.getInternalKeyword("MW"),
				null);
		mW = getCoherentValue(mediator.getKeyword("global.n.mw"), mcd, mp.getInternalKeyword("MW"), null);
		if (comp != null && mW != null) {
			fuelMolecularWeight += comp * mW;
		}
		comp = getCoherentValue(mp.getInternalKeyword("fuel_average_composition_H"), mcd, mp.getInternalKeyword("MW"),
				null);
		mW = getCoherentValue(mediator.getKeyword("global.h.mw"), mcd, mp.getInternalKeyword("MW"), null);
		if (comp != null && mW != null) {
			fuelMolecularWeight += comp * mW;
		}
		comp = getCoherentValue(mp.getInternalKeyword("fuel_average_composition_O"), mcd, mp.getInternalKeyword("MW"),
				null);
		mW = getCoherentValue(mediator.getKeyword("global.o.mw"), mcd, mp.getInternalKeyword("MW"), null);
		if (comp != null && mW != null) {
			fuelMolecularWeight += comp * mW;
		}
		mp.setPropertyValue(fuelMolecularWeight, "MW", mcd);
	}
}
