/*
 * Given the measured keywords for a UUT, works out which calculated keywords can be produced.
 * findAvailablePorts first turns the measured keywords into full port names using the port-mapping
 * files. findAvailableCalculations then keeps each calculated keyword whose UUT-map entry needs
 * only those ports and measured keywords. The fields hold per-call state and are reset at the
 * start of each process call, so findAvailablePorts must run before findAvailableCalculations
 * reads referencedPorts.
 */
package com.britenor.mach.impl.doc_map;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MachFindCalculated {
	private Mach mach;
	private Map<String, MachDocMapLib.MappingData> uutMap;

	private String[] measuredKeywords;
	private List<String> availableCalculatedKeywords;
	private List<String> messages;
	private List<String> referencedPorts;

	public MachFindCalculated(Mach mach) {
		this.mach = mach;
	}

	/**
	 * Any exception during processing is returned in the exceptionReturn form instead of
	 * propagating.
	 */
	public String[][] process(String uutName,
							  List<String> measuredKeywordsIn) {
		try {
			return processImpl(uutName, measuredKeywordsIn);
		} catch (Exception e) {
			return MachDocMapLib.exceptionReturn(e);
		}
	}

	private String[][] processImpl(String uutName, List<String> measuredKeywordsIn) throws Exception {
		messages = new ArrayList<>();
		measuredKeywords = measuredKeywordsIn.toArray(new String[0]);
		Arrays.sort(measuredKeywords);
		String mappingDirectory = MachLib.getRequiredProperty("com.britenor.mach.impl.doc_map.mapping_directory",
				mach.getMach().getMediator().getProperties());
		uutMap = MachDocMapLib.getUUTMap(uutName, mappingDirectory);
		if (uutMap == null) return MachDocMapLib.
				errorReturn("Error getting uutMap: " + uutName);
		findAvailablePorts();
		return findAvailableCalculations(uutName);
	}

	private String[][] findAvailableCalculations(String uutName) {
		Set<String> keywords = new HashSet<>(measuredKeywords.length);
		for(String s: measuredKeywords) {
			keywords.add(s);
		}

		availableCalculatedKeywords = new ArrayList<>();
		List<MachKeyword> calculatedKeywords =
				mach.getCalculatedKeywords(uutName);
		// A calculated keyword with no UUT-map entry is skipped. Otherwise every listed port must
		// appear exactly in referencedPorts and every listed keyword must be among the measured
		// ones; a null array counts as satisfied.
		for(MachKeyword mk: calculatedKeywords) {
			MachDocMapLib.MappingData md = uutMap.get(mk.getName());
			if (md == null)
				continue;
			if (md.getPorts() != null) {
				boolean allFound = true;
				for(String port: md.getPorts()) {
					boolean found = false;
					for(String availablePort: referencedPorts) {
						if (port.equals(availablePort)) {
							found = true;
							break;
						}
					}
					if (!found) {
						allFound = false;
						break;
					}
				}
				if (!allFound)
					continue; // Don't check keywords if port missing
			}
			boolean allFound = true;
			if (md.getKeywords() != null) {
				for(String keyword: md.getKeywords()) {
					if (!keywords.contains(keyword)) {
						allFound = false; break;
					}
				}
			}
			if (allFound)
				availableCalculatedKeywords.add(mk.getName());
		}
		return MachDocMapLib.listToArrays(mach, availableCalculatedKeywords, messages);
	}

	private void findAvailablePorts() {
		referencedPorts = new ArrayList<>();
		String baseDirectory = MachLib.getRequiredProperty("com.britenor.mach.impl.doc_map.mach_doc_map_directory",
				mach.getMach().getMediator().getProperties());
		File portMappingDirectory = new File(baseDirectory, "port_mapping");
		Map<String, List<String>> portMappingMap =
				MachDocMapLib.getPortMappingMap(portMappingDirectory);
		for(String p : portMappingMap.keySet()) {
			List<String> portKeywords = portMappingMap.get(p);
			// For each address suffix, mark which of the port's keywords were measured
			Map<String, Boolean[]> portChecks = new HashMap<>();
			for(int i = 0; i < portKeywords.size(); i++) {
				String keyword = portKeywords.get(i);
				for(String m: measuredKeywords) {
					String suffix = compareKeywords(keyword, m);
					if (suffix != null) {
						Boolean[] checks = portChecks.get(suffix);
						if (checks == null) {
							checks = new Boolean[portKeywords.size()];
							portChecks.put(suffix, checks);
						}
						checks[i] = true;
					}
				}
			}
			for(String suffix : portChecks.keySet()) {
				boolean found = true;
				Boolean[] checks = portChecks.get(suffix);
				for(Boolean c: checks) {
					if (c == null || !c) {
						found = false; break;
					}
				}
				if (found) {
					referencedPorts.add(p+suffix);
				}
			}

		}
	}

	private String compareKeywords(String k1, String k2) {
		int i1 = k1.indexOf("@");
		String k1Base = i1 >= 0 ? k1.substring(0, i1) : k1;
		int i2 = k2.indexOf("@");
		if (i2 < 0 && k1Base.equals(k2)) {
			return "";
		} else if (i2 >= 0 && k1Base.equals(k2.substring(0, i2))) {
			return k2.substring(i2);
		} else {
			return null;
		}
	}
}
