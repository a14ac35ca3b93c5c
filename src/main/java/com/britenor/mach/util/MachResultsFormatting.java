/*
 * Turns retrieval results into display rows for MachGenericFormatting. The results form a grid of
 * coordinates (the outer list) by retrieval items (the inner index). getResults and outputResults
 * store the grid, the items and one output target, either the outputs list or the writer, in
 * instance fields, and work out a shared logger suffix. Only then do they call the inherited
 * generateResults, which reads them back through the overridden accessors. Because each call
 * overwrites these fields, an instance can format only one result set at a time.
 */
package com.britenor.mach.util;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachRetrievalResults;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class MachResultsFormatting extends MachGenericFormatting {
	public MachResultsFormatting() {
		super();
	}

	public MachResultsFormatting(boolean preferStandaloneKeyword) {
		super(preferStandaloneKeyword);
	}

	/**
	 * The DATA section name leads the lines. When getRetrievalValues is null the list comes back
	 * empty, with no header either.
	 */
	public List<String> getExtendedResults(MachRetrievalResults results, boolean uncertainty) {
		List<String> outputs = new ArrayList<>();
		if (results.getRetrievalValues() != null) {
			outputs.add(MachDataSection.DATA.getName());
			outputs.addAll(getResults(results.getRetrievalValues(), uncertainty, results.getRetrievalItems()));
		}
		return outputs;
	}

	/**
	 * Formats results and returns them as a list of lines.
	 */
	public List<String> getResults(List<List<MachRetrievalValue>> results, boolean uncertainty, List<MachRetrievalItem> items) {
		this.results = results;
		this.items = items;
		// The list and the writer are mutually exclusive targets: this method sets the list and
		// nulls pw, while outputResults does the reverse.
		outputs = new ArrayList<>(results.size() + 3);
		pw = null;
		// The logger must be settled before generation starts, because getRetrievalDisplayItem
		// strips it from names.
		determineLogger(items);
		generateResults(uncertainty);
		return outputs;
	}

	/**
	 * Formats results and writes them to the given writer.
	 */
	public void outputResults(List<List<MachRetrievalValue>> results, List<MachRetrievalItem> items, boolean uncertainty, PrintWriter pw) {
		this.results = results;
		this.items = items;
		this.pw = pw;
		outputs = null;
		determineLogger(items);
		generateResults(uncertainty);
	}

	@Override
	public int getNumberCoordinates() {
		return results.size();
	}

	@Override
	public int getNumberItems() {
		return items.size();
	}

	/**
	 * DATE_TIME_EXCEL gets 12 significant digits and every other keyword 7, as in the CORBA
	 * results formatting.
	 */
	@Override
	public int getSignificantDigits(String keywordName) {
		return "DATE_TIME_EXCEL".equals(keywordName) ? 12 : 7;
	}

	@Override
	public RetrievalDisplayItem getRetrievalDisplayItem(int index) {
		MachRetrievalItem item = items.get(index);
		if (item == null) {
			return null;
		}
		RetrievalDisplayItem rdi = new RetrievalDisplayItem();
		if (item.getKeyword() != null) {
			if (item.getKeyword().getAttributes() != null) {
				// A keyword's own default unit wins. The coherent unit of its quantity type is
				// used only when there are no attributes or no default unit.
				MachUnit mu = item.getKeyword().getDefaultUnit();
				if (mu != null) {
					rdi.setDefaultUnits(mu.getName());
				}
			}
			if (rdi.getDefaultUnits() == null && item.getKeyword().getQuantityType() != null) {
				rdi.setDefaultUnits(item.getKeyword().getQuantityType().getCoherentUnit().getName());
			}
		}

		String keywordName = item.getKeyword() == null ? null : item.getKeyword().getName();
		// An empty expression string counts as no expression, so the item then takes its unit from
		// the item rather than from the result values.
		String expressionString = (item.getExpression() == null || item.getExpression().getExpressionString().isEmpty()) ? null : item.getExpression()
				.getExpressionString();
		String userEntry = item.getUserEntry();

		if (logger != null) {
			if (keywordName != null) {
				// This removes every occurrence of the shared suffix. For example, with logger
				// "~L1" the name "TEMP~L1" becomes "TEMP".
				keywordName = keywordName.replace(logger, "");
			}
			if (expressionString != null) {
				expressionString = expressionString.replace(logger, "");
			}
			userEntry = userEntry.replace(logger, "");
		}
		rdi.setKeywordName(keywordName);
		rdi.setExpression(expressionString);
		if (expressionString != null) {
			rdi.setUnit(getExpressionUnit(index));
		} else {
			rdi.setUnit(item.getUnit() == null ? null : item.getUnit().getName());
		}
		rdi.setUserEntry(userEntry);
		rdi.setAlias(item.getAlias() == null ? null : item.getAlias());
		return rdi;
	}

	private String getExpressionUnit(int index) {
		/*
		 * take the unit from the first coordinate that has an expression value for this item; there may be many
		 * coordinates and any returned value is fine. a missing value gives "NONE"
		 */
		for (List<MachRetrievalValue> values : results) {
			if (values == null) {
				continue;
			}
			// Skips any coordinate with a missing list, a short list or a null value, and
			// looks at later coordinates.
			if (index >= values.size()) {
				continue;
			}
			MachRetrievalValue value = values.get(index);
			if (value == null) {
				continue;
			}
			// The first value found that carries an expression value decides the result, even when
			// its unit is null and gives "NONE"; later coordinates are not searched.
			if (value.getExpressionValue() != null) {
				return value.getExpressionValue().getUnit() == null ? "NONE" : value.getExpressionValue().getUnit().getName();
			}
		}
		return "NONE";
	}

	@Override
	public RetrievalDisplayResult getRetrievalDisplayResult(int i, int j) {
		if (results.get(i) == null) {
			return null;
		}
		MachRetrievalValue retrievalValue = results.get(i).get(j);
		if (retrievalValue == null) {
			return null;
		}

		RetrievalDisplayResult rdr = new RetrievalDisplayResult();

		rdr.setValueAvailable(retrievalValue.getKeywordValue() != null);
		rdr.setExpressionValue(retrievalValue.getExpressionValue() == null ? null : retrievalValue.getExpressionValue().getDoubleValue());
		rdr.setUncertainty(retrievalValue.getUncertainty() == null ? null : retrievalValue.getUncertainty().getDoubleValue());

		MachValue value = retrievalValue.getKeywordValue();
		// With no keyword value, only the availability flag, expression value, uncertainty and
		// source are filled in. The source is RECALC_DRIVEN when the item's expression is a recalc
		// and COMPUTED otherwise.
		if (value == null) {
			if (items.get(j) != null && items.get(j).getExpression() != null && items.get(j).getExpression().isRecalc()) {
				rdr.setValueSource("RECALC_DRIVEN");
			} else {
				rdr.setValueSource("COMPUTED");
			}
			return rdr;
		} else {
			rdr.setStringValue(value.getStringValue());
		}

		MachRetrievalItem mri = items.get(j);
		// The unit falls back in order: the value's own unit, then the item's unit, then the
		// keyword default unit, and finally an empty string.
		if (value.getUnit() != null) {
			rdr.setValueUnit(value.getUnit().getName());
		} else {
			if (mri != null && mri.getUnit() != null) {
				rdr.setValueUnit(mri.getUnit().getName());
			} else if (mri != null && mri.getKeyword() != null && mri.getKeyword().getDefaultUnit() != null) {
				rdr.setValueUnit(mri.getKeyword().getDefaultUnit().getName());
			} else {
				rdr.setValueUnit("");
			}
		}
		rdr.setNumericValue(value.getDoubleValue());
		rdr.setValueSource(value.getValueSource().getName());

		return rdr;
	}

	@Override
	public boolean isMissingCoordinate(int icoordinate) {
		// A null row marks a coordinate that returned no values at all.
		return results.get(icoordinate) == null;
	}

	/**
	 * This routine determines what the logger can be from the logger simplification property. It uses the result to be
	 * able to simplify the output of logger names in various places.
	 * 
	 * @param items a list of MachRetrievalItems that may contain loggers which need to be simplified
	 */
	private void determineLogger(List<MachRetrievalItem> items) {
		// Simplification is on only when the property equals TRUE in any letter case; any other
		// value, or a missing property, leaves logger null.
		String loggerSimplification = MachLib.getProperties().getProperty("com.britenor.mach.loggerSimplification");
		if (loggerSimplification != null && loggerSimplification.equalsIgnoreCase("TRUE")) {
			logger = "";
			for (MachRetrievalItem item : items) {
				List<MachKeyword> keywords = new ArrayList<>();
				if (item.getKeyword() != null) {
					keywords.add(item.getKeyword());
				} else if (item.getExpression() != null) {
					for (int i = 0; i < item.getExpression().getKeywordUnits().length; i++) {
						if (item.getExpression().getKeywordUnits()[i].getKeyword() != null) {
							keywords.add(item.getExpression().getKeywordUnits()[i].getKeyword());
						}
					}
				}
				for (MachKeyword mk : keywords) {
					String name = mk.getName();
					if (name.contains("~")) {
						if (logger.isEmpty()) {
							// The suffix runs from the first tilde to the end, so "FLOW~A" gives
							// "~A" and "P~X~Y" gives "~X~Y".
							logger = name.substring(name.indexOf("~"), name.length());
						} else if (!name.endsWith(logger)) {
							logger = null;
							return;
						}
					}
				}
			}

			// If no name carried a tilde, the empty string becomes null so that no replacement is
			// done.
			if (logger.isEmpty()) {
				logger = null;
			}
		} else {
			logger = null;
			return;
		}
	}

	private List<List<MachRetrievalValue>> results;
	private List<MachRetrievalItem> items;
	/**
	 * This holds null when there is nothing to strip, and otherwise the tilde suffix shared by
	 * every keyword name that has one.
	 */
	private String logger = null;
}
