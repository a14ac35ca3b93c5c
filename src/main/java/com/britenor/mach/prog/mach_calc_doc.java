/*
 * Entry point that gets a Mach from args[0], runs MachCalcDoc with the full argument list and
 * closes the Mach, reporting unexpected exceptions through itself.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.impl.doc_map.MachCalcDoc;
import com.britenor.mach.impl.doc_map.MachDocMapLib;
import com.britenor.mach.util.UnexpectedException;

/**
 * mach_calc_doc - Calculate a value for one "keyword-value" in the UUT
 * Documentation for a UUT.
 */
public class mach_calc_doc extends mach_interactive implements UnexpectedException.UnexpectedExceptionListener {

    /**
     * Static so the listener can name the UUT and keyword being worked on when it exits with code
     * 7.
     */
    private static MachCalcDoc program;

    @Override
    public void unexpectedException(Throwable e) {
        System.err.println("Unexpected Exception");
        System.err.println("UUT: " + program.uut + "  Keyword: " + program.keywordName);
        e.printStackTrace();
        System.exit(7);
    }

    /**
     * @param args command-line arguments
     */
    public static void main(String[] args) throws Exception {
        mach_calc_doc mcd = new mach_calc_doc();
        Mach mach = MachDocMapLib.getMach(args[0]);
        program = new MachCalcDoc(mach, args);
        UnexpectedException.installHandler(mcd);
        // More than five arguments select test mode; with exactly five, args[4] is processed.
        if (args.length > 5) {
            program.test(args);
        } else {
            program.process(args[4]);
        }
        mach.close();
    }
}
