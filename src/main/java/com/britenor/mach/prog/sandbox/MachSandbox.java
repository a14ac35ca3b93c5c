/*
 * Launches the sandbox desktop program. It may set the mach_properties system property from a
 * fourth argument, then builds a UutWindow from the full argument array and the MachLib properties
 * and shows it. With fewer than three arguments it prints a requirements message but still goes
 * on. Any exception thrown while the window is built or shown is printed and reported in an error
 * dialog, which uses the localized unknown-error text as its title and heading.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.util.MachLib;
import com.mxgraph.swing.util.mxGraphTransferable;

import javax.swing.JOptionPane;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName="MachBundle")
public class MachSandbox {

   @I18NMessage("This program requires 2 command line arguments: a Mach tag name, uut database list file, QA directory.")
   public static final String PROGRAM_REQUIREMENTS = "MachSandbox.programRequirements";

   @I18NMessage("An Unknown Error Occurred")
   public static final String UNKNOWN_ERROR        = "MachSandbox.unknownError";


   public static void main(String[] args) {
      if (args.length >= 4) {
         // Set outside the try block and before MachLib.getProperties() is called.
         System.setProperty("mach_properties", args[3]);
      }
      try {
         if (args.length < 3) {
            // Only a warning: no return follows, so the window is still built with the short
            // array.
            System.err.println(MachLib.getMsg(PROGRAM_REQUIREMENTS));
         }
         // In headless mode the graph transferable's image support is disabled.
         if (System.getProperty("java.awt.headless") != null &&  System.getProperty("java.awt.headless").equals("true")) {
            mxGraphTransferable.enableImageSupport = false;
         }

         UutWindow uutWindow = new UutWindow(args, MachLib.getProperties());
         uutWindow.setVisible(true);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(null, MachLib.getMsg(UNKNOWN_ERROR) + System.lineSeparator() + ex.getMessage(), MachLib.getMsg(UNKNOWN_ERROR), JOptionPane.ERROR_MESSAGE);
      }
       
   }
}
