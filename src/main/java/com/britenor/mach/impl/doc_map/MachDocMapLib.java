/*
 * Shared helpers for the doc_map classes. They read and cache per-UUT mapping files and
 * port-mapping files, sort keywords into parameter and channel groups, and build the three-row
 * String[][] result those classes return. Row 0 holds parameter keywords, row 1 holds channel
 * keywords and row 2 holds messages; errorReturn and exceptionReturn fill only row 2. Both caches
 * are static fields that are filled on first use and never cleared, so later calls see the data
 * loaded first.
 */
package com.britenor.mach.impl.doc_map;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import lombok.Data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MachDocMapLib {
	/**
	 * One entry of a UUT map file holds the keyword it describes, the keywords it depends on and
	 * the ports it refers to. Either array stays null when the file lists none. Lombok generates
	 * the getters and setters.
	 */
	@Data
	public static class MappingData {
		private String keyword;
		private String [] keywords;
		private String [] ports;
	}
	
	/**
	 * Keyed by UUT name alone, so a later call that passes another mapping directory still gets
	 * the map first read for that name.
	 */
	private static Map<String, Map<String,MappingData>> uutMapCache = 
			new HashMap<String, Map<String,MappingData>>();

	private static Map<String, List<String>> portMappingMap = null;

	public static Mach getMach(String tagName) {
		Properties properties = MachLib.getProperties();
		Mach mach = new Mach(properties);
		mach.setTag(tagName);
		return mach;
	}

	/**
	 * Reads all lines, then drops blank ones and those starting with '#'. The loop runs backwards
	 * so that removing a line does not shift the indices still to be visited. A read failure
	 * prints the error and ends the whole process with exit status 7.
	 */
	public static List<String> getCleanFile(Path fileName) {
		List<String> lines = null;
		try {
			lines = Files.readAllLines(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Failed to read file: " + fileName);
			System.exit(7);
		}
		// Clean up file contents
		for(int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).trim().isEmpty() ||
					lines.get(i).startsWith("#")) lines.remove(i);
		}
		return lines;
	}
	public static Map<String, MappingData> getUUTMap(String uut, String mappingDirectory) {

		Map<String, MappingData> uutMap = uutMapCache.get(uut);
		if (uutMap != null)
			return uutMap;
		try {
			uutMap = getUUTMapFromFile(uut, mappingDirectory);
		} catch (IOException e) {
			throw new MachRuntimeException("Error reading UUT map file: " + uut, e);
		}
		// getUUTMapFromFile returns a new map or throws, so this check never fires.
		if (uutMap == null)
			throw new MachRuntimeException("Failed to find UUT map file: " + uut);
		return uutMap;
	}

	/**
	 * Each entry takes three consecutive lines. For example, 'Keyword: PWR', 'Keywords: V,I' and
	 * 'Ports: P1' give keyword PWR with keywords [V, I] and ports [P1]. A label with nothing after
	 * it leaves that array null. The asserts check the labels only when Java assertions are
	 * enabled, and a later entry with the same keyword replaces an earlier one.
	 */
	private static Map<String, MappingData> getUUTMapFromFile(String uut, String mappingDirectory) throws IOException {
		final File mapFilesDirectory = new File(mappingDirectory);
		File mapFile = new File(mapFilesDirectory, uut + ".map");
		BufferedReader br = new BufferedReader(new FileReader(mapFile));
		try {
			Map<String, MappingData> uutMap = new HashMap<String, MappingData>();
			// The map is cached only after it is completely filled, so a parse failure leaves
			// nothing cached.
			String s = br.readLine();
			while (s != null) {
				MappingData md = new MappingData();
				String parts[] = s.split(" ");
				assert parts[0].equals("Keyword:");
				String keyword = parts[1];
				md.setKeyword(keyword);
				s = br.readLine();
				parts = s.split(" ");
				assert parts[0].equals("Keywords:");
				if (parts.length > 1) md.setKeywords(parts[1].split(","));
				s = br.readLine();
				parts = s.split(" ");
				assert parts[0].equals("Ports:");
				if (parts.length > 1) md.setPorts(parts[1].split(","));
				uutMap.put(keyword, md);
				s = br.readLine();
			}
			uutMapCache.put(uut, uutMap);
			return uutMap;
		} finally {
			br.close();
		}
	}

	/**
	 * Sorts keywords into row 0 (parameters) and row 1 (channels), each sorted alphabetically, and
	 * copies messages into row 2. The loop pairs the i-th validated item with keywords.get(i), so
	 * it relies on the validated list matching the input in size and order. Items whose keyword
	 * did not resolve are printed and left out.
	 */
	static String[][] listToArrays(Mach mach, List<String> keywords,
								   List<String> messages) {
		List<MachRetrievalItem> retrievalItems =
				mach.getValues().validateRetrievalItems(keywords,
						MachValidationLevel.FORGIVING);
		List<String> parameters = new ArrayList<>();
		List<String> channels = new ArrayList<>();
		for(int i = 0; i < retrievalItems.size(); i++) {
			MachRetrievalItem item = retrievalItems.get(i);
			if (item.getKeyword() == null) {
				System.out.println("Bad keyword: " + keywords.get(i));
				continue;
			}
			if (item.getKeyword() instanceof MachChannelKeyword ||
					item.getKeyword() instanceof MachNonValidatedKeyword) {
				channels.add(keywords.get(i));
			} else if (item.getKeyword() instanceof MachParameterKeyword) {
				parameters.add(keywords.get(i));
			} else if (item.getKeyword() instanceof MachNonValidatedKeyword) {
				channels.add(keywords.get(i));
			} else {
				System.out.println("Unrecognized keyword: " + keywords.get(i) +
						" " + item.getKeyword().getClass().getName());
			}
		}
		String[][] results = new String[3][];
		String[] keywordArray = parameters.toArray(new String[0]);
		Arrays.sort(keywordArray);
		results[0] = keywordArray;
		keywordArray = channels.toArray(new String[0]);
		Arrays.sort(keywordArray);
		results[1] = keywordArray;
		results[2] = messages.toArray(new String[0]);
		return results;
	}

	public static String[][] exceptionReturn(Throwable e) {
		String[][] results = new String[3][];
		results[0] = new String[0];
		results[1] = results[0];
		List<String> messages = new ArrayList<>();
		messages.add("Exception thrown: " + e.getMessage());
		for(StackTraceElement ste : e.getStackTrace()) {
			messages.add(ste.toString());
		}
		results[2] = messages.toArray(results[0]);
		return results;
	}

	public static String [][] errorReturn(String message) {
		String[][] results = new String[3][];
		results[0] = new String[0];
		results[1] = results[0];
		results[2] = new String[1];
		results[2][0] = message;
		return results;
	}

	/**
	 * Only the first call reads a directory; later calls return the same map whatever directory
	 * they pass. Each file's name is its key, and the file's cleaned lines are that port's
	 * keywords.
	 */
	public static Map<String, List<String>> getPortMappingMap(File portMappingDirectory) {
		if (portMappingMap == null) {
			Map<String, List<String>> newMap = new HashMap<String, List<String>>();
			File[] portMappingFiles = portMappingDirectory.listFiles();
			for (File f: portMappingFiles) {
				List<String> portKeywords = getCleanFile(f.toPath());
				newMap.put(f.getName(), portKeywords);
			}
			portMappingMap = newMap;
		}
		return portMappingMap;
	}

	/**
	 * Flattens the retrieval list into keyword names. A plain keyword gives its own name, an
	 * expression gives the name of each keyword unit it holds, and items that resolve to neither
	 * add nothing.
	 */
	public static List<String> getKeywords(Mach mach, List<String> retrievalList) {
		List<MachRetrievalItem> retrievalItems =
				mach.getValues().validateRetrievalItems(retrievalList,
						MachValidationLevel.FORGIVING);
		List<String> keywords = new ArrayList<>();
		for(MachRetrievalItem mri : retrievalItems) {
			if (mri == null) continue;
			if (mri.getKeyword() != null) {
				keywords.add(mri.getKeyword().getName());
			} else if (mri.getExpression() != null) {
				for(MachAnalysisExpression.KeywordUnit ku : mri.getExpression().getKeywordUnits()) {
					if (ku != null && ku.getKeyword() != null) {
						keywords.add(ku.getKeyword().getName());
					}
				}
			}
		}
		return keywords;
	}
}
