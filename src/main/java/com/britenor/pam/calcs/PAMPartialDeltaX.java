package com.britenor.pam.calcs;

import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.uncertainty.MachPartialDeltaX;

/**
 * PAM implementation of a {@link com.britenor.mach.impl.uncertainty.MachPartialDeltaX}
 * delta value provider, providing uncertainties for PAM data values.
 */
public class PAMPartialDeltaX implements MachPartialDeltaX {
  
  @Override
  public void setMediator(MachMediator mediator) {
  }

  @Override
  public Double findDeltaX(MachKeywordValue mcv) {
    Double value = mcv.getValue().getDoubleValue();
    if (value != null && value != 0) {
      // The uncertainty is 0.1% of the value, so 250.0 gives 0.25.
      return 0.001 * value;
    }
    
    // Zero or null values under a CMOFR_ keyword get a delta of 0; any other such value gets null.
    if (mcv.getKeyword().getName().startsWith("CMOFR_")) {
      return 0.0d;
    }
    
    return null;
  }
}
