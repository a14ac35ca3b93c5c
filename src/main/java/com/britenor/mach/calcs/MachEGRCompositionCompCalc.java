/*
 * Sets the EGR outlet state from air flow, fuel flow, EGR fraction, phi and humidity. The air and
 * total-fuel inlets are copied in first. The EGR outlet is then marked initialized and its MF
 * dependencies are registered. When the inputs resolve, the outlet gets a flow derived from the
 * EGR percentage and combustion-product species; otherwise its MF is set to zero and a note
 * explains why.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.props.CombustionProp;
import com.britenor.mach.util.MachLib;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle( baseName = "MachBundle" )
public class MachEGRCompositionCompCalc extends MachGenericComponentCalculations {
    @I18NMessage( "No EGR or air mass flow was available." )
    public static final String NO_EGR_FLOW = "MachEGRCompositionCompCalc.noEgrFlow";
    @I18NMessage( "No EGR temperature value was available." )
    public static final String NO_EGR_TEMP = "MachEGRCompositionCompCalc.noEgrTemp";
    @I18NMessage( "phi or humidity was unavailable. No other EGR properties may be calculated." )
    public static final String PHI_HUM_UNAVAILABLE = "MachEGRCompositionCompCalc.phiHumUnavailable";

   public MachEGRCompositionCompCalc() {
   }
   
   @Override
   public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {

      //
      // Get pointers to ports and generate some initial data.
      //
      MachPort airIn  = this.findPort("AirIn");
      // Both inlets are copied through initializeInPortCopy before their MF states are read below.
      initializeInPortCopy(airIn,mcd,notes);
      
      MachPort totalFuelIn = this.findPort("TotalFuelIn");
      initializeInPortCopy(totalFuelIn,mcd,notes);
      
      MachPort egrOut = this.findPort("EGROut");
      // EGROut is marked initialized up front, so every branch below leaves it initialized.
      mcd.setPortInitialized(egrOut.getPortName());

      String mf = "MF";
      // Registers with MachDiagnose that the EGR MF uses egrFraction, the air and fuel MF, phi and
      // humidity.
      mediator.getMachDiagnose().addCodeUsedKeyword(egrOut.getInternalKeyword(mf).getName(), this.getInternalKeyword("egrFraction").getName());
      mediator.getMachDiagnose().addCodeUsedKeyword(egrOut.getInternalKeyword(mf).getName(), airIn.getInternalKeyword(mf).getName());
      mediator.getMachDiagnose().addCodeUsedKeyword(egrOut.getInternalKeyword(mf).getName(), totalFuelIn.getInternalKeyword(mf).getName());
      mediator.getMachDiagnose().addCodeUsedKeyword(egrOut.getInternalKeyword(mf).getName(), this.getInternalKeyword("phi").getName());
      mediator.getMachDiagnose().addCodeUsedKeyword(egrOut.getInternalKeyword(mf).getName(), this.getInternalKeyword("humidity").getName());
      Double egrFraction = this.getCoherentValue("egrFraction", mcd);
      Double massFlow = airIn.getPortState(mf, mcd, notes);
      Double fuelMf = totalFuelIn.getPortState(mf, mcd, notes);
      
      // Flow and species are computed only with an EGR fraction and nonzero air and fuel flows; a
      // missing or zero fuel flow takes the zero-flow branch.
      if(egrFraction != null && massFlow != null && massFlow != 0. && fuelMf != null && fuelMf != 0.0){
         MachGaseousPortType egrOutType = (MachGaseousPortType)egrOut.getPortType();
         egrOutType.handlePressureStates(mcd, egrOut, notes);
         // phi and humidity are read straight from the coordinate data for this component's
         // keywords.
         Double phi =  MachLib.getCoherentValue(mcd.getValue(this.getInternalKeyword("phi")));
         Double hum = MachLib.getCoherentValue(mcd.getValue(this.getInternalKeyword("humidity")));
         
         if (phi != null && hum != null) {
            // egrFraction is a percentage of the combined flow. For example, air 10 and
            // egrFraction 20 give 10 × 20 / 80 = 2.5.
            egrOut.setPropertyValue(massFlow * egrFraction/(100. - egrFraction), mf, mcd);
            notes.add("MF = massFlow*egrFraction/(100. - egrFraction)");
            notes.add("MF = " + massFlow * egrFraction/(100. - egrFraction));
            
            CombustionProp prodProps = new CombustionProp();
            // A phi below 1 picks 1500, otherwise 2200. The pressure argument 1000*100 equals the
            // 1.e5 used in the cylinder calculation.
            double tCombust = phi < 1.0 ? 1500 : 2200;
            prodProps.CombustionProperties( tCombust, 1000*100, phi, hum,
                    totalFuelIn.getPortType().getAverageComposition(mcd, totalFuelIn, notes), mediator, notes );
            // The CombustionProp mole fractions become the EGR species, and the outlet properties
            // are then recomputed from them.
            egrOutType.setMoleSpecies(CombustionProp.getGAS(),prodProps.getX(),mcd,egrOut,notes);
            egrOut.calculateProperties(mcd, notes);
         } else {
            // A missing phi or humidity still leaves a defined zero EGR flow.
            egrOut.setPropertyValue(0., mf, mcd);
            notes.add(MachLib.getMsg(PHI_HUM_UNAVAILABLE) );
         }
      } else {
         // The same zero flow is set when the fraction or either flow is missing or zero.
         egrOut.setPropertyValue(0., mf, mcd);
         notes.add(MachLib.getMsg(NO_EGR_FLOW));
      }
      // Returns false on every path.
      return false;
   }
}
