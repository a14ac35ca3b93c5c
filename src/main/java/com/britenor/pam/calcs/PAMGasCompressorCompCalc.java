/*
 * Adds a surgePoint keyword to the gas compressor calculations and passes every other name to the
 * parent. surgePoint reads a pressure ratio, a corrected flow parameter and a map file name for
 * the coordinate, loads the map through readMapFile, and interpolates flow linearly against ratio.
 * readMapFile resolves the asset directory and the optional SAE directory from properties once per
 * instance. It looks in the asset directory first, and where the file is found decides whether
 * readAsset or readSAE parses it. Parsed asset maps go into a static cache shared by all
 * instances, and problems are logged and stored as message keywords through setValue.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.calcs.MachGasCompressorCompCalc;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.exception.OutOfRangeException;

/**
 * Compressor calculations for the PAM Gas Compressor
 * virtual component.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMGasCompressorCompCalc
				extends MachGasCompressorCompCalc {


	/**
	 * Each constant is a bundle key whose annotation gives the message text; PAMLib.getMsg fills
	 * in {0} and {1}.
	 */
	@I18NMessage("Asset compressor map directory not specified.")
	public static final
			String NOT_SPECIFIED_ASSET_CMAP_DIR = "PAMGasCompressor.NotSpecifiedAssetCmapDir";

	@I18NMessage("Bad asset compressor map directory - not specified or not readable: {0}")
	public static final
			String BAD_ASSET_CMAP_DIR = "PAMGasCompressor.BadAssetCmapDir";

	@I18NMessage("Bad compressor map file - not readable or not a file: {0}")
	public static final
			String BAD_CMAP_FILE = "PAMGasCompressor.BadAssetCmapFile";

	@I18NMessage("Error reading a compressor map file: {0}  Message: {1}")
	public static final
			String ERR_CMAP_FILE = "PAMGasCompressor.ErrAssetCmapFile";

	@I18NMessage("Bad value on line of asset compressor map file: {0}")
	public static final
			String BAD_VALUE_ASSET_CMAP_FILE = "PAMGasCompressor.BadValueAssetCmapFile";

	@I18NMessage("Bad asset compressor map directory - not specified or not readable: {0}")
	public static final
			String BAD_SAE_CMAP_DIR = "PAMGasCompressor.BadSaeCmapDir";

	@I18NMessage("Bad value on line of sae compressor map file: {0}")
	public static final
			String BAD_VALUE_SAE_CMAP_FILE = "PAMGasCompressor.BadValueSaeCmapFile";

	@I18NMessage("Pressure ratio outside range of compressor map: {0}")
	public static final
			String BAD_PRESSURE_RATIO = "PAMGasCompressor.BadPressureRatio";

	@I18NMessage("Data beyond the declared map size: {0}")
	public static final
			String DATA_OFF_MAP = "PAMGasCompressor.DataOffMap";

	/** {@inheritDoc} */
	@Override
	public MachKeywordValue calculate(
			MachInternalKeyword keyword, MachCoordinateData mcd
	) {
		MachKeywordValue value = null;
		String lastName = keyword.getLastName();
		switch (lastName) {
			case "surgePoint": value = surgePoint(keyword, mcd); break;
			default: value = super.calculate(keyword, mcd);
		}
		return value;
	}

	private MachKeywordValue surgePoint(
			MachInternalKeyword keyword, MachCoordinateData mcd
	) {
		Double pressureRatio = getCoherentValue("pressureRatio", mcd, keyword);
		Double flowParameter = getCoherentValue("corporateCorrectedFlowParameter", mcd, keyword);

		// The map file name is read as a string from the value stored in mcd under the instance
		// form of compressorMapFile; if any level is missing, mapFile stays null.
		getCoherentValue("compressorMapFile", mcd, keyword);
		MachInternalKeyword mik = getInternalKeyword(
			mediator.convertInternalToInstance("compressorMapFile"));
		MachKeywordValue mkv = mcd.getInternalValue(mik);
		String mapFile = mkv != null && mkv.getValue() != null &&
			mkv.getValue().getStringValue() != null ?
				mkv.getValue().getStringValue() : null;
		double[][] values = null;
		if (mapFile != null) {
			values = readMapFile(mapFile,mcd,keyword);
		}
		// Any missing input, including a map that could not be read, gives a calculation failure.
		if (pressureRatio == null || flowParameter == null || values == null) {
			return generateCalculationFailure(keyword);
		} else {
			Double y = null;
			try {
				// values[0] holds ratios as x and values[1] holds flows as y. The interpolator
				// needs x strictly increasing, and a ratio outside the first and last x throws
				// OutOfRangeException.
				y = new LinearInterpolator().interpolate(values[0],values[1]).value(pressureRatio);
			} catch (OutOfRangeException e) {
				// The out-of-range ratio is recorded as a message in badPressureRatio, and y stays
				// null, so the result is a calculation failure.
				setValue("badPressureRatio", mcd, PAMLib.getMsg(BAD_PRESSURE_RATIO , pressureRatio));
				getCoherentValue("badPressureRatio", mcd, keyword);
			}
			return y == null ? generateCalculationFailure(keyword) :
			generateKeywordValue(keyword, y.doubleValue());
		}
	}

	/**
	 * A non-null assetDirectoryName marks the directories as resolved for this instance.
	 */
	private String assetDirectoryName;
	private String saeDirectoryName;

	/**
	 * Because the field is static, the cache is shared by every instance and keyed by map file
	 * name alone, not by directory.
	 */
	private static Map<String, double[][]> mapBuffer;

	private double[][] readMapFile(
			String mapFile, MachCoordinateData mcd, MachInternalKeyword keyword
	) {
		if (mapBuffer == null) {
			mapBuffer = Collections.synchronizedMap(new HashMap<String, double[][]>());
		}
		double[][] results = mapBuffer.get(mapFile);
		// A cached map is returned at once, without checking directories or files again.
		if (results != null) { return results; }

		if (assetDirectoryName == null) {
			String assetDirectory = MachLib.getRequiredProperty(
					"com.britenor.pam.compressor_maps_asset", mediator.getProperties());
			Path p = Paths.get(assetDirectory);
			// The asset directory must exist and be a directory, or MachRuntimeException is
			// thrown.
			if (!Files.exists(p) || !Files.isDirectory(p)) {
				throw new MachRuntimeException(PAMLib.getMsg(BAD_ASSET_CMAP_DIR ,
						assetDirectory));
			}
			// The SAE map directory is optional.
			saeDirectoryName = mediator.getProperties().getProperty("com.britenor.pam.compressor_maps_sae");
			// An empty property counts as unset, so saeDirectoryName stays null and SAE lookup is
			// off.
			if (saeDirectoryName == null || saeDirectoryName.isEmpty()) {
				saeDirectoryName = null;
			} else {
				p = Paths.get(saeDirectoryName);
				if (!Files.exists(p) || !Files.isDirectory(p)) {
					throw new MachRuntimeException(PAMLib.getMsg(BAD_SAE_CMAP_DIR ,
							saeDirectoryName));
				}
			}
			// This is set only after both checks pass, so a thrown check leaves it null and the
			// next call resolves the directories again.
			assetDirectoryName = assetDirectory;
		}
		boolean assetFormat = true;
		Path mapFilePath = Paths.get(assetDirectoryName, mapFile);
		if (!Files.isReadable(mapFilePath)) {
			// With no SAE directory, an unreadable asset file returns null with no log entry and
			// no message keyword.
			if (saeDirectoryName == null) {
				return null;
			} else {
				assetFormat = false;
				if (saeDirectoryName == null) { return null; }
				mapFilePath = Paths.get(saeDirectoryName, mapFile);
				if (!Files.isReadable(mapFilePath)) {
					// A file readable in neither directory is logged and also stored as the
					// badCmapFile message for this coordinate.
					mediator.logMsg(Level.SEVERE, BAD_CMAP_FILE, new Object[] { mapFile });
					setValue("badCmapFile", mcd, PAMLib.getMsg(BAD_CMAP_FILE,mapFile));
					getCoherentValue("badCmapFile", mcd, keyword);
					return null;
				}
			}
		}
		List<String> lines = null;
		try {
			// The file is read with the platform default charset.
			lines = Files.readAllLines(mapFilePath, Charset.defaultCharset());
		} catch (IOException e) {
			mediator.logMsg(Level.SEVERE, ERR_CMAP_FILE, new Object[] { mapFile, e.getMessage() });
			setValue("errorCmapFile", mcd,
				PAMLib.getMsg(ERR_CMAP_FILE,mapFile,e.getMessage()));
			getCoherentValue("errorCmapFile", mcd, keyword);
			return null;
		}
		if (assetFormat) {
			int i;
			// Skips leading comment lines and blank lines. If every line is skipped, i equals
			// lines.size() and readAsset returns null.
			for (i = 0; i < lines.size(); i++) {
				if (!lines.get(i).startsWith("#") && !lines.get(i).trim().isEmpty()) { break; }
			}
			return readAsset(lines, i, mapFile);
		} else {
			// SAE files are read from index 5 on, so their first five lines are never parsed.
			return readSAE(lines, 5);
		}
	}

	/**
	 * Builds the x and y rows from SAE lines, starting at index i and seeded with the point (0,0).
	 * Any bad or short line is logged and sets failure, which makes the whole map null. SAE
	 * results are never put into the cache.
	 */
	private double[][] readSAE(List<String> lines, int i) {
		List<double[]> values = new ArrayList<double[]>();
		String currentSpeed = "";
		boolean failure = false;
		double[] data = new double[2];
		data[0] = 0;
		data[1] = 0;
		values.add(data);
		while (i < lines.size()) {
			String[] tokens = lines.get(i).trim().split(" +");
			// A change of first token starts a new point. Its third token becomes x and its second
			// y, and later lines with the same first token are skipped even if their values
			// differ.
			if (!tokens[0].equals(currentSpeed)) {
				currentSpeed = tokens[0];
				data = new double[2];
				try {
					// A line with fewer than three tokens is logged as a bad value.
					data[0] = Double.parseDouble(tokens[2]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					mediator.logMsg(Level.SEVERE, BAD_VALUE_SAE_CMAP_FILE, new Object[] { lines.get(i) });
					failure = true;
				}
				try {
					data[1] = Double.parseDouble(tokens[1]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					mediator.logMsg(Level.SEVERE, BAD_VALUE_SAE_CMAP_FILE, new Object[] { lines.get(i) });
					failure = true;
				}
				values.add(data);
			}
			i++;
		}
		if (failure) { return null; }
		double[][] results = new double[2][values.size()];
		for (int j = 0; j < values.size(); j++) {
			data = values.get(j);
			results[0][j] = data[0];
			// Flow is scaled by sqrt(298)*10, so the line "100 0.5 1.8" gives x=1.8 and y of about
			// 0.5*172.63=86.31.
			results[1][j] = data[1] * Math.sqrt(298) * 10;
		}
		return results;
	}

	/**
	 * Line i holds the record count N as its first token, and a count that is not an integer
	 * returns null.
	 */
	private double[][] readAsset(List<String> lines, int i, String mapFile) {
		if (i >= lines.size()) { return null; }
		String[] tokens = lines.get(i).trim().split(" +");
		int numberOfValues;
		try {
			numberOfValues = Integer.parseInt(tokens[0]);
		} catch (NumberFormatException e) {
			mediator.logMsg(Level.SEVERE, BAD_VALUE_ASSET_CMAP_FILE, new Object[] { lines.get(i) });
			return null;
		}
		// The result has N+1 columns, with column 0 as the point ratio 1, flow 0; columns past the
		// records actually found stay 0.
		double[][] results = new double[2][numberOfValues + 1];
		results[0][0] = 1;
		// This is overwritten by the first record at j=1.
		results[0][1] = 0;
		i++;
		boolean error = false;
		int j = 1;
		// Records are 4 lines long, with the ratio on line i+1 and the flow on line i+2. A
		// last record without its flow line is not read.
		while (i + 2 < lines.size()) {
			// More records than N are reported as data beyond the map.
			if (j >= (numberOfValues + 1)) {
				mediator.logMsg(Level.SEVERE, DATA_OFF_MAP, new Object[] { lines.get(i + 1) });
				error = true;
				break;
			}
			try {
				tokens = lines.get(i + 1).trim().split(" +");
				results[0][j] = Double.parseDouble(tokens[0]);
			} catch (NumberFormatException e) {
				mediator.logMsg(Level.SEVERE, BAD_VALUE_ASSET_CMAP_FILE, new Object[] { lines.get(i + 1) });
				// Parse errors are logged and the loop continues, so every bad line is reported
				// before null is returned.
				error = true;
			}
			try {
				tokens = lines.get(i + 2).trim().split(" +");
				results[1][j] = Double.parseDouble(tokens[0]);
			} catch (NumberFormatException e) {
				mediator.logMsg(Level.SEVERE, BAD_VALUE_ASSET_CMAP_FILE, new Object[] { lines.get(i + 2) });
				error = true;
			}
			i = i + 4;
			j++;
		}
		if (!error) {
			// The cache is emptied once it holds more than 20 maps, so it keeps at most 21, and
			// only maps without errors are stored.
			if (mapBuffer.size() > 20) { mapBuffer.clear(); } // Free memory if too big.
			mapBuffer.put(mapFile,results);
		}
		return error ? null : results;
	}
		
	/**
	 * Stores value in mcd as a CALCULATED value under keywordName, using the coherent unit of the
	 * keyword's quantity type. Strings and Doubles use their typed setters, and any other object
	 * uses the object setter.
	 */
	public void setValue(
			String keywordName, MachCoordinateData mcd, Object value
	) {
		MachInternalKeyword mik = getInternalKeyword(keywordName);
		// An unknown keyword, or one without a quantity type, is reported on standard error and
		// nothing is stored.
		if (mik == null) {
			System.err.println(
				"Unrecognized keywordName: " +	keywordName
			);
			return;
		}
		if (mik.getQuantityType() == null) {
			System.err.println(
				"Missing quantity type: " +	mik.getName()
			);
			return;
		}
		MachValue.Builder mvBuilder = new MachValue.Builder()
				.setValueSource(MachValueSources.CALCULATED)
				.setUnit(mik.getQuantityType().getCoherentUnit());
		if (value instanceof String) {
			mvBuilder.setStringValue((String)value);
		} else if (value instanceof Double) {
			mvBuilder.setDoubleValue((Double)value);
		} else {
			mvBuilder.setObjectValue(value);
		}
		MachKeywordValue mkv = 
				new MachKeywordValue(mik, mvBuilder.build()); 
		mcd.setInternalKeywordValue(mik, mkv);
	}
}
