/*
 * Entry point that gets a Mach instance through PAMLib and runs one full page generation over its
 * mediator.
 */
package com.britenor.mach.docs;

import com.britenor.mach.api.Mach;
import com.britenor.pam.prog.PAMLib;

public class PAMCalcsTest {

	public static void main(String[] args) {
		Mach mach = PAMLib.getMach();
		MACHTempRetr tester = new MACHTempRetr(mach.getMach().getMediator());
		tester.process();
	}

}
