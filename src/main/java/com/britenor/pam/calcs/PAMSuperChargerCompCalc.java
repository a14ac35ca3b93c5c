/*
 * Extends the gas compressor calculations by routing the superChargerEfficiencyWithGearTrain
 * keyword to scEfficiency and passing every other keyword to the parent's calculate.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachCoordinateData;

public class PAMSuperChargerCompCalc extends PAMGasCompressorCompCalc {

   @Override
   public MachKeywordValue calculate(MachInternalKeyword keyword, MachCoordinateData mcd) {
      if (keyword.getName().equals("superChargerEfficiencyWithGearTrain")) {
         return scEfficiency(mcd);
      }

      return super.calculate(keyword, mcd);
   }

   private MachKeywordValue scEfficiency(MachCoordinateData mcd) {
      return null;
   }

}
