package com.britenor.mach.impl.doc_map;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.configs.MachInstanceConfigure;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
   Algorithm used by this class: This class starts with the retrievalItems
   for all of the test item curves. It breaks that down to a list of
   keywords, which is expanded with the UUT map files; this also collects
   the referenced ports. The ports are then converted to keywords with the
   port_mapping files. Duplicates are filtered out, and the final list is
   returned.
 */

public class MachFindMeasured {
	/**
	 * Built once per instance from the required base directory property.
	 */
	private File portMappingDirectory;
	private List<String> messages;
	private Mach mach;
	private MachInstanceConfigure instanceConfigure;
	private Map<String, MachDocMapLib.MappingData> uutMap;

	/**
	 * Holds the final keywords; processedKeywords separately stops revisits and cycles in the UUT
	 * map.
	 */
	private Set<String> measuredKeywords;
	private Set<String> processedKeywords;
	private Set<String> referencedPorts;

	public MachFindMeasured(Mach mach) {
		this.mach = mach;
		instanceConfigure = mach.getMach().getMediator().
				getConfigurator().getInstanceConfigure();
		String baseDirectory = MachLib.getRequiredProperty("com.britenor.mach.impl.doc_map.mach_doc_map_directory",
				mach.getMach().getMediator().getProperties());
		portMappingDirectory = new File(baseDirectory, "port_mapping");
	}

	public String[][] process(String uut,
							  List<String> retrievalList) {
		messages = new ArrayList<>();
		String mappingDirectory = MachLib.getRequiredProperty("com.britenor.mach.impl.doc_map.mapping_directory",
				mach.getMach().getMediator().getProperties());
		uutMap = MachDocMapLib.getUUTMap(uut, mappingDirectory);
		if (uutMap == null) return MachDocMapLib.
				errorReturn("Null uutMap for " + uut);
		List<MachRetrievalItem> retrievalItems =
				mach.getValues().validateRetrievalItems(retrievalList,
						MachValidationLevel.FORGIVING);
		measuredKeywords = new HashSet<>();
		return processItems(retrievalItems);
	}

	private String[][] processItems(List<MachRetrievalItem> retrievalItems) {
		referencedPorts = new HashSet<String>();
		processedKeywords = new HashSet<String>();
		for(MachRetrievalItem mri: retrievalItems) {
			if (mri.getKeyword() != null) {
				processKeyword(mri.getKeyword().getName());
			} else if (mri.getExpression() != null) {
				processExpression(mri.getExpression());
			}
		}
		// Ports are handled in sorted order so the conversions run in a fixed sequence.
		String [] ports = referencedPorts.toArray(new String[0]);
		Arrays.sort(ports);
		for (String port: ports) {
			processPort(port);
		}
		List<String> keywords = new ArrayList<String>(measuredKeywords.size());
		for (String k : measuredKeywords.toArray(new String[0])) {
			keywords.add(k);
		}
		return MachDocMapLib.listToArrays(mach, keywords, messages);
	}

	private void processPort(String port) {
		// The mapping file is looked up by the bare port name, but the full port with its "@"
		// suffix is passed to the name conversion.
		String basePort = port.contains("@") ? port.substring(0, port.indexOf("@")) : port;
		// A port with no mapping file gives null here; it is noted in the messages and skipped.
		List<String> portKeywords = MachDocMapLib.getPortMappingMap(portMappingDirectory).get(basePort);
		if (portKeywords == null) {
			messages.add("No port mapping for " + basePort);
			return;
		}
		for(String keyword: portKeywords) {
			String realKeyword = instanceConfigure.convertExternalNameToKeyword(port, keyword);
			if (!measuredKeywords.contains(realKeyword)) {
				measuredKeywords.add(realKeyword);
			}
		}
	}

	/**
	 * Expands a keyword through the UUT map until keywords with no entry remain; those count as
	 * measured. Ports found along the way are collected for processPort.
	 */
	private void processKeyword(String name) {
		if (measuredKeywords.contains(name))
			return;  // Already noted it
		if (processedKeywords.contains(name))
			return;  // Already processed it
		processedKeywords.add(name);
		MachDocMapLib.MappingData mappingData = uutMap.get(name);
		if (mappingData == null) {
			measuredKeywords.add(name);
			return;
		}
		if (mappingData.getKeywords() != null) {
			for (String mk: mappingData.getKeywords()) {
				processKeyword(mk);
			}
		}
		if (mappingData.getPorts() != null) {
			for (String p: mappingData.getPorts()) {
				referencedPorts.add(p);
			}
		}
	}

	private void processExpression(MachAnalysisExpression mae) {
		for(MachAnalysisExpression.KeywordUnit ku: mae.getKeywordUnits()) {
			if (ku != null && ku.getKeyword() != null)
				processKeyword(ku.getKeyword().getName());
		}
	}

}
