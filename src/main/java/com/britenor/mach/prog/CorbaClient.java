/*
 * Command-line client that asks on standard input which retrieval to run and for its inputs,
 * connects to a MachRetrieval service over CORBA, and writes each result string to a chosen file,
 * one per line. The arguments must be exactly port, uri, username, encrypted password and name
 * service, and the password is decrypted only when connecting. The prompts run in a fixed order.
 * End of input at a menu or at the coverage prompt ends the program without connecting.
 */
package com.britenor.mach.prog;

import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.corba.util.MachCORBAUtils;
import com.britenor.mach.util.MachEncryption;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CorbaClient {

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.out.println("Required arguments: port uri username encrypted_password name_service");
			return;
		}
		try {
			// Checked up front so that a bad port fails before any prompting; the value is parsed
			// again when connecting.
			Integer.parseInt(args[0]);
		} catch (Exception ex) {
			System.out.println("First argument must be an integer.");
			return;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		boolean machData = false;
		// Repeats until 1 or 2 is entered. Any other input, including non-numbers, shows the menu
		// again.
		while (true) {
			System.out.println("What program should be run?");
			System.out.println("   [1] : Mach Data");
			System.out.println("   [2] : Mach Diagnose");
			String input = br.readLine();
			if (input == null) {
				return;
			}
			try {
				int i = Integer.parseInt(input);
				if (i==1) {
					machData = true;
					break;
				} else if (i==2) {
					machData = false;
					break;
				}
			} catch (Exception e) { }
		}

		System.out.print("Please provide the dataset to retrieve: ");
		String dataset = br.readLine();
		
		System.out.print("Please provide the coordinate" + (machData ? "(s)" : "") + "  to retrieve: ");
		String coordinates = br.readLine();
		
		System.out.println("Please provide the retrieval items to retrieve, <CR> when done:");
		List<String> items = new ArrayList<String>();
		// Diagnose takes exactly one line as its single item, while Data keeps reading until a
		// blank line or end of input.
		while (true) {
			String item = br.readLine();
			if (!machData) {
				items.add(item);
				break;
			} else if (item == null || item.isEmpty()) {
				break;
			} else {
				items.add(item);
			}
		}
		
		System.out.print("Please provide an output file: ");
		String outputfile = br.readLine();
		
		boolean uncertainty = false;
		while (true) {
			System.out.println("Include uncertainty?");
			System.out.println("   [1] : Yes");
			System.out.println("   [2] : No");
			String answer = br.readLine();
			if (answer == null) {
				return;
			}
			try {
				int i = Integer.parseInt(answer);
				if (i==1) {
					uncertainty = true;
					break;
				} else if (i==2) {
					uncertainty = false;
					break;
				}
			} catch (Exception e) { }
		}
		
		// The default coverage of 2 is kept when uncertainty is declined, because the coverage
		// prompt is then skipped.
		double coverage = 2;
		while (uncertainty) {
			System.out.println("Coverage value: ");
			String coverageInput = br.readLine();
			if (coverageInput == null) {
				return;
			}
			try {
				coverage = Double.parseDouble(coverageInput);
				break;
			} catch (Exception e) { }			
		}
		
		// Standard input is closed once all answers are read, before connecting.
		br.close();
		
		MachRetrieval machRetrieval = MachCORBAUtils.getMachRetrieval(Integer.parseInt(args[0]), args[1], args[2], MachEncryption.decrypt(args[3]), args[4]);
		
		//print output to file
		PrintWriter pw = new PrintWriter(new File(outputfile));
		
		if (machData) {
			// Uncertainty maps to MODEL or NONE. The item names are first resolved into retrieval
			// items, and the two-dimensional result is written row by row, one string per line.
			UNCERTAINTY_TYPE ut = (uncertainty ? UNCERTAINTY_TYPE.MODEL : UNCERTAINTY_TYPE.NONE);  
			RETRIEVAL_DATA rd = machRetrieval.getRetrievalItems(items.toArray(new String[] {}));
			REQUEST_OPTION[] options = new REQUEST_OPTION[1];
			options[0] = new REQUEST_OPTION("$DATA", "CorbaClient testing");
			String[][] output = machRetrieval.getCombinedStringResults(dataset, coordinates, rd.retrievalItems, "",
					ut, "", "", coverage, true, options);
			for (String[] ss : output) {
				for (String s : ss) {
					pw.println(s);
				}
			}
		} else {
			String[] output;
			if (uncertainty) {
				// Only the first item is used, or an empty string if none was read. Coverage is
				// passed only to the model variant.
				output = machRetrieval.getModelDiagnosticResults(dataset, coordinates, 
						(items.size() > 0 ? items.get(0) : ""), coverage);
			} else {
				output = machRetrieval.getDiagnosticResults(dataset, coordinates, 
						(items.size() > 0 ? items.get(0) : ""));
			}
			for (String s : output) {
				pw.println(s);
			}
		}
		
		pw.close();
	}
}
