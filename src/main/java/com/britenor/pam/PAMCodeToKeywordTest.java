/*
 * Checks PAMCodeToKeyword.codeToKeyword against a fixed list of code and keyword pairs and prints
 * one stderr line for each mismatch. main builds the converter once from the mediator of the PAM
 * Mach, then sends every pair through parameters; channels only reorders its arguments into the
 * same check.
 */
package com.britenor.pam;

import com.britenor.mach.api.Mach;
import com.britenor.pam.impl.PAMCodeToKeyword;
import com.britenor.pam.prog.PAMLib;

public class PAMCodeToKeywordTest {
	/**
	 * Set once in main before any check runs; parameters dereferences it, so calling parameters or
	 * channels before that would throw a NullPointerException.
	 */
	private static PAMCodeToKeyword codeToKeyword;

	private static void parameters(int code, String keyword)
	{
		String newKeyword = codeToKeyword.codeToKeyword(code);
		// The comparison ignores case, so "int_mnf_t@LF" and "int_mnf_t@lf" both pass for
		// 20700005. A null result also counts as a mismatch, because equalsIgnoreCase returns
		// false for null.
		if (!keyword.equalsIgnoreCase(newKeyword)) {
			System.err.println("Failure: " + code + " " + keyword + " " + newKeyword);
		}
	}
	
	/**
	 * Takes the keyword first, to match the order of the channel lists below, and otherwise runs
	 * exactly the same check as parameters.
	 */
	private static void channels(String keyword, int code)
	{
		parameters(code, keyword);
	}
	
	public static void main(String[] args) throws Exception {
		
		//mach configuration
		Mach pamMach = PAMLib.getMach();
		
		codeToKeyword = new PAMCodeToKeyword(pamMach.getMach().getMediator());

		parameters(7181, "N_TE_PTUR_G");
		parameters(8001, "TESTCELL");
		parameters(8024, "CPL");

		parameters(9409, "EGR_FRAC_VE_COEF@9");
		parameters(-499, "TMLT_THRES_T@99");
		parameters(6010, "ENG_TYP");
		parameters(6180, "AEG");
		parameters(7181, "N_TE_PTUR_G");
		parameters(8001, "TESTCELL");
		parameters(8002, "ENGINEER");
		parameters(8003, "TECHNICIAN");
		parameters(8011, "NAME");
		parameters(8012, "PASSWORD");
		parameters(8021, "MODEL");
		parameters(8022, "SERIAL");
		parameters(8023, "CAL_DATE");
		parameters(8024, "CPL");
		parameters(-100, "LCMP_MAP_FIL");
		parameters(-200, "HCMP_MAP_FIL");
		parameters(-202, "HCMP_MAP_FIL@R");
		
		//Cylinders should match
		parameters(6200, "CMP_IN_DIA");
		parameters(6201, "CMP_IN_DIA@L");
		// The expected keywords pair 6200 with plain CMP_IN_DIA, and each code n06200, for n from
		// 1 to 9, with the suffix @In.
		parameters(106200, "CMP_IN_DIA@I1");
		parameters(206200, "CMP_IN_DIA@I2");
		parameters(306200, "CMP_IN_DIA@I3");
		parameters(406200, "CMP_IN_DIA@I4");
		parameters(506200, "CMP_IN_DIA@I5");
		parameters(606200, "CMP_IN_DIA@I6");
		parameters(706200, "CMP_IN_DIA@I7");
		parameters(806200, "CMP_IN_DIA@I8");
		parameters(906200, "CMP_IN_DIA@I9");
		
		channels("SP_HUM", 10000);
		channels("TOT_AIR_MF", 1800100);
		channels("int_mnf_t", 20700000); //TODO: confirm right code
		channels("int_mnf_t@l", 20700001);
		channels("int_mnf_t@r", 20700002);
		channels("int_mnf_t@LF", 20700005);
		channels("int_mnf_t@rf", 20700003);
		channels("int_mnf_t@rr", 20700004);
		channels("int_mnf_t@lf", 20700005);
		channels("int_mnf_t@lr", 20700006);
		channels("int_mnf_t@f", 20700009);
		channels("int_mnf_t@rm", 20700007);
		channels("int_mnf_t@lm", 20700008);
		channels("int_mnf_t@f", 20700009);
		channels("int_mnf_t@i1", 20700010);
		channels("int_mnf_t@i2", 20700011);
		channels("int_mnf_t@i3", 20700012);
		channels("int_mnf_t@i4", 20700013);
		channels("int_mnf_t@i5", 20700014);
		channels("int_mnf_t@i6", 20700015);
		channels("int_mnf_t@i7", 20700016);
		channels("int_mnf_t@i8", 20700017);
		channels("int_mnf_t@i9", 20700018);
		
		// These use the same base code 1800100 as TOT_AIR_MF above. Only the .mn, .mx, .ra, .nm or
		// .RC part of the expected keyword changes as the leading digits and sign of the code
		// change.
		channels("TOT_AIR_MF.mn", 201800100);
		channels("TOT_AIR_MF.mx", 301800100);
		channels("TOT_AIR_MF.ra", -801800100);
		channels("TOT_AIR_MF.nm", -901800100);
		channels("TOT_AIR_MF.RC", -1301800100);

		channels("TOT_AIR_MF.mn@l", 201800101);
		channels("TOT_AIR_MF.mx@f", 301800109);
		channels("TOT_AIR_MF.ra@lm", -801800108);
		channels("TOT_AIR_MF.nm@RF", -901800103);
		channels("TOT_AIR_MF.RC@LM", -1301800108);
		
		channels("SERIAL", 8022);
		channels("CAL_DATE", 8023);
		channels("CPL", 8024);

		channels("LCMP_MAP_FIL", -100);
		channels("HCMP_MAP_FIL", -200);
		channels("HCMP_MAP_FIL@R", -202);

		channels("SP_HUM", 10000);
		channels("TOT_AIR_MF", 1800100);
		channels("int_mnf_t", 20700000); //TODO: confirm right code
		channels("int_mnf_t@l", 20700001);
		channels("int_mnf_t@r", 20700002);
		// Exits with status 0 however many failures were printed, so results can be read only from
		// stderr.
		System.exit(0);
	}

}
