/*
 * Manual check that gets a Mach from PAMLib, tags it, creates a data set name, populates type B
 * uncertainties and looks one up for channel BAROMETER.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.Mach;
import com.britenor.pam.prog.PAMLib;

public class MachTypeBUncertaintyTest
{
  private Mach mach;

  private MachTypeBUncertaintyTest()
  {
    mach = PAMLib.getMach();
    mach.setTag("Mach.BasePAM");
    mach.createDataSetName("demo!swat");
  }
  
  private void test()
  {
    mach.getMach().getMediator().populateTypeBUncertainty();
    Double d = mach.getMach().getMediator().typeBUncertainty.getUncertainty(mach.getKeywords().getChannelKeyword("BAROMETER"));
    // Evaluated only when the JVM runs with assertions enabled (-ea).
    assert(d != null);
  }
  
  public static void main(String[] args)
  {
    MachTypeBUncertaintyTest test = new MachTypeBUncertaintyTest();
    test.test();
  }
}
