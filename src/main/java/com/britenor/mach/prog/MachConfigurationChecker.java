package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import jcmdline.CmdLineHandler;
import jcmdline.FileParam;
import jcmdline.HelpCmdLineHandler;
import jcmdline.Parameter;
import jcmdline.StringParam;

/**
 * MachConfigurationChecker sets tags and UUT names to verify them.  This is accomplished
 * by processing a command line, setting the tag, setting the UUT, and then verifying the
 * results.<p>
 * 
 * The results are written to the standard error stream if there were problems.  If there were
 * problems, System.exit(7) is used to kill the program.
 */
public class MachConfigurationChecker {
	private Mach mach;
	private MachMediator mediator;
	private String tag;
	private String uut;

	/**
	 * Creates a MachConfigurationChecker object with a specified mach, a specified mediator,
	 * a specified tag name and specified UUT.<p>
	 *
	 * @param uut a uut to set
	 * @param mach a mach object
	 * @param mediator a mach mediator
	 * @param tag a tag to set
	 */
	public MachConfigurationChecker(String uut, Mach mach, MachMediator mediator, String tag) {
		this.uut = uut;
		this.mach = mach;
		this.mediator = mediator;
		this.tag = tag;
	}

	/**
	 * ConfigurationChecker constructor.
	 * <p>
	 * 
	 * @param args configuration arguments passed in from a command line
	 */
	public MachConfigurationChecker(String[] args) {
		StringParam tagParam = new StringParam("tag", "Mach tag name", false);
		StringParam uutParam = new StringParam("uut", "Mach UUT name", false);

		// 65515 is passed straight through as jcmdline file options.
		FileParam propertiesFileParam = new FileParam("properties", "Mach instance properties file", 65515, false);

		CmdLineHandler clh = new HelpCmdLineHandler("Check mach configurations.", "configuration_checker", "Check Mach configurations", null, new Parameter[] { propertiesFileParam, tagParam, uutParam });
		clh.parse(args);

		// get the tag
		tag = tagParam.getValue();

		// get the UUT
		uut = uutParam.getValue();

		// get the properties file
		File propertiesFile = propertiesFileParam.getValue();
		Properties properties = new Properties();
		try (BufferedReader reader = Files.newBufferedReader(propertiesFile.toPath(), Charset.defaultCharset())) {
			// The file is read with the platform default charset, not the ISO-8859-1 that
			// Properties.load uses on streams.
			properties.load(reader);
		} catch (IOException e1) {
			throw new MachRuntimeException("I/O error inputting properties file: " + propertiesFile.getAbsolutePath(), e1);
		}
		mach = new Mach(properties);
		mediator = mach.getMach().getMediator();
	}

	/**
	 * Check the configuration of this UUT and tag.  This is done by setting the tag then setting the
	 * UUT on that tag.  Errors are written to the standard error stream.
	 * <p>
	 * 
	 * @throws java.lang.Exception
	 */
	public void check() throws Exception {
		// set the tag
		List<String> list = mach.setTag(tag);
		// A non-null list means the tag failed, even if the list is empty.
		if (list != null) {
			for (String s : list) {
				System.err.println(s);
			}
			mediator.writeMessages("Tag check failed");
			// Exit code 7 is the single failure code for the tag, UUT and message checks.
			System.exit(7);
		}

		// set the UUT
		MachConfigurator configurator = mediator.getConfigurator();
		if (!configurator.setUUT(uut)) {
			mediator.writeMessages("UUT check failed");
			System.exit(7);
		}
		// Messages gathered while setting the UUT also count as a failure, even when setUUT
		// returned true.
		list = mach.getMessages();
		if ((list != null) && (list.size() > 0)) {
			for (String s : list) {
				System.err.println(s);
			}
			System.exit(7);
		}
	}

	/**
	 * Programmatic entry.  The command-line arguments are the properties file
	 * for the Mach instance, the tag and the UUT.
	 * <p>
	 * 
	 * @param args command line arguments
	 * @throws java.lang.Exception
	 */
	public static void main(String[] args) throws Exception {
		MachConfigurationChecker checker = new MachConfigurationChecker(args);
		checker.check();
	}
}
