/*
 * Computes a measurement uncertainty for one channel value at one coordinate. It loads that
 * channel's uncertainty model instance, resolves the instance's inputs and combines its
 * contributors as a root sum of squares. calculateUncertainty finds the instance through
 * getInstanceId and getMUAInstance. calculations then fills the per-call input map, evaluates
 * every contributor to a sensitivity and a standard uncertainty, and adds up sensitivity squared
 * times standard uncertainty squared. uncertaintyToFavoriteUnits takes the square root and
 * converts it into the channel's unit before it is stored on the channel value. calcInputVals,
 * inputUnits, operatingValue and operatingUnits are overwritten by every calculation and read by
 * the expression helpers, so those helpers only give meaningful results inside a calculations
 * call.
 */
package com.britenor.pam.calcs.uncertainty;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachChannelValue;
import com.britenor.mach.api.MachDataSetInfo;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.header.MachUncertaintyEntry;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachDataStore;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.uncertainty.MachChannelModelData;
import com.britenor.mach.impl.uncertainty.MachModelUncertainty;
import com.britenor.mach.util.MachExpression;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.ods.ODSDataSetName;
import com.britenor.pam.prog.PAMLib;
import com.elmelix.ods_http.OdsHttpDataSetName;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Implements MachModelUncertainty. The message keys below are logged through the mediator, and the
 * arguments passed fill {0}, {1} and so on in order.
 */
@I18NResourceBundle(baseName="MachBundle") 
public class PAMModelUncertainty implements MachModelUncertainty 
{

    private static final boolean DEBUG = false;
    @I18NMessage("Input type {0} was not valid Input type for " + " Input: {1}")
    public static final String INPUT_ERROR="PAMModelUncertainty.INPUT_ERROR.failure";
    @I18NMessage("Distribution type {0} not recongnized for " + " Contributor: {1}")
    public static final String CONTRIBUTOR_ERROR="PAMModelUncertainty.CONTRIBUTOR_ERROR.failure";
    @I18NMessage("Unable to calculate uncertainty due to previous displayed error from {0}")
    public static final String UNCERTAINTY_ERROR="PAMModelUncertainty.UNCERTAINTY_ERROR.failure";
    /**
     * Filled by checkAgainstRange with the input name, the input type, "lower" or "upper", the
     * bound and the offending value.
     */
    @I18NMessage("Uncertainty input {0}, type {1}, is outside the {2} limit of {3} having a value of {4}")
    public static final String OUT_RANGE="PAMModelUncertainty.OUT_RANGE.failure";
    @I18NMessage("Contributor {0} is missing lower and/or upper ranges. They are required for distribution {1}")
    public static final String MISSING_RANGES="PAMModelUncertainty.MISSING_RANGES.failure";
    @I18NMessage("NULL or Blank expression for Input: {0}")
    public static final String EXPRESSION_ERROR="PAMModelUncertainty.EXPRESSION_ERROR.failure";
    @I18NMessage("Limits not available to calculate uncertainty for Contributor: {0}")
    public static final String LIMIT_UNABLE="PAMModelUncertainty.LIMIT_UNABLE.failure";
    @I18NMessage("Unable to find expression or PAM value for Input: {0}")
    public static final String PAM_VALUE_ERROR="PAMModelUncertainty.PAM_VALUE_ERROR.failure";
    @I18NMessage("Unable to convert units of measure {0}, {1}")
    public static final String CONVERSION_ERROR="PAMModelUncertainty.CONVERSION_ERROR";
    @I18NMessage("Correlated Uncertainty is NULL for Contributor: {0}")
    public static final String CORRELATED_UNCERTAINTY_NULL="PAMModelUncertainty.CORRELATED_UNCERTAINTY_NULL.failure";
    @I18NMessage("Unable to find Inputs object with given keyword: {0}")
    public static final String INPUT_NOT_FOUND="PAMModelUncertainty.INPUT_NOT_FOUND.failure";
	/**
	 * The placeholders are swapped here: uncertaintyToFavoriteUnits passes the channel unit as {0}
	 * and the model's resultant unit as {1}, so the text reads from the model unit to the channel
	 * unit.
	 */
	@I18NMessage("Following units are not convertible: {1} to {0}")
	public static final String NOT_CONVERTIBLE="PAMModelUncertainty.NOT_CONVERTIBLE.failure";
    @I18NMessage("No inputs are associated with this uncertainty model")
    public static final String NO_INPUTS="PAMModelUncertainty.NOT_INPUTS";
    @I18NMessage("Keyword was provided with units of quantity {0} but model indicates units should have quantity of {1}")
    public static final String KEYWORD_MODEL_MISMATCH="PAMModelUncertainty.KEYWORD_MODEL_MISMATCH";
   

    
    private Connection conn;           // MUA connection must be available to all the methods
    /**
     * Numeric value of the channel being processed. It is set at the start of calculations and
     * used wherever an input expression is exactly operating_value.
     */
    private Double operatingValue;
    /**
     * Unit of operatingValue; evaluateExpressionInputs compares it by reference with an input's
     * unit to decide whether a conversion is needed.
     */
    private MachUnit operatingUnits;
	private MachMediator mediator;
	/**
	 * Per-calculation map from input name to resolved value. Every input name is present, with
	 * null until handleInputValue stores the first non-null result for it.
	 */
	private Map<String,Double> calcInputVals;
    /**
     * Per-calculation map from input name to the unit the model declares for it. It is used as the
     * source unit when an expression asks for a value in another unit.
     */
    private Map<String,MachUnit> inputUnits;
    /**
     * Holds null results too, so an id whose lookup failed once is not queried again until
     * initialize runs again.
     */
    private Map<Integer, MUAInstance> cachedMUAInstances; // keep all MUAInstance for later
    /**
     * Filled by getInstanceId, including non-positive error ids, and emptied by clear.
     */
    private Map<String,Integer> cachedNameToId;  //store instance id's on by case name instead of 
                                                // InstanceNameId
	
    
	public  void initialize(MachMediator mediator) 
	{
		// Must run before any calculation because both caches are created here; calling it again
		// also drops every cached instance.
		this.mediator = mediator;
		cachedMUAInstances = new HashMap<Integer, MUAInstance>(); // keep all MUAInstance for later
        cachedNameToId = new HashMap<String,Integer>();  //store instance id's on by case name instead of 
        										// InstanceNameId
	}

    /**
     * Resolves the model instance for a channel value. The id comes from getInstanceId and a
     * cached entry is returned directly; otherwise InstanceInput loads the instance and the result
     * is cached.
     */
    private MUAInstance getMUAInstance (MachChannelValue mcv, MachCoordinateData mcd)
    {
        // retrieve MUA Connection
        conn = PAMLib.getMUAConnection(mediator);

        // first retrieve instance field
        Integer instanceId = getInstanceId(mcv, mcd);
        if (instanceId == null && !mcv.getKeyword().getName().equals("C_LWR_HT_VAL") )
        {
            mcv.setUncertainty(null);
            return null;
        }
        else if (instanceId == null) 
        {
            System.err.println("TODO - C_LWR_HT_VAL uncertainty");
            mcv.setUncertainty(null);
            return null;
        }

        MUAInstance muai;
        // A cache hit returns here, so the mediator's uncertainty entry is added only the first
        // time an id is resolved.
        if (instanceId!= null && cachedMUAInstances.containsKey(instanceId))
        {
                muai = cachedMUAInstances.get(instanceId);
                return muai;
        }
        
        
        // First, attempt to find model instance by id
        muai = InstanceInput.instanceInput(instanceId, conn, mediator);
        
        // The result is cached even when null, so later calls with the same id return null
        // straight from the map.
        cachedMUAInstances.put(instanceId, muai);
        
        // Only a loaded instance registers an uncertainty entry, and the entry uses the channel
        // value's current unit.
        if (muai != null)
        {
            mediator.addUncertaintyEntry(new MachUncertaintyEntry(mcd.getCoordinate(), 
                                                                  mcv.getKeyword(),
                                                                  muai.getName(),
                                                                  null,
                                                                  mcv.getValue().getUnit()));
        }
        
        return muai;
    }

	/**
	 * Per-channel entry point. It clears the uncertainty when there is no instance, no sum or no
	 * unit conversion; otherwise it stores the converted result as an UNCERTAINTY value.
	 */
	public void calculateUncertainty(MachChannelValue mcv, MachCoordinateData mcd)
	{
        MUAInstance muaI = getMUAInstance(mcv, mcd);
        if (muaI == null) {
            mcv.setUncertainty(null);
            return;
        }

		// SCR converter efficiency instances are handled by SCRNOxConvConc
        if ( !muaI.getName().equals("EXH_SCR_Converter_Eff") &&
            (!muaI.getName().equals("AT_SCR_Converter_Eff")) &&
         (!muaI.getName().equals("MP_SCR_Converter_Eff")))
        {
		// Sum of the squared contributor terms, not yet square-rooted.
		Double sum = calculations(muaI, mcv, mcd);
		if (sum == null) 
		{
			mcv.setUncertainty(null);
			return;
		}

		// Takes the square root and converts it from the model's resultant unit into the channel's
		// unit; null means the two units have different quantities.
		sum = uncertaintyToFavoriteUnits (sum, mcv, muaI);
		if (sum == null) 
		{
			mcv.setUncertainty(null);
		}
		else
		{
            // An uncertainty is a difference, so for a temperature channel the stored value gets
            // the matching delta unit instead of the absolute unit.
            MachUnit toUnit = mcv.getValue().getUnit();
            if(toUnit.getQuantityType() == this.mediator.getUnitsFactory().getQuantityTypeForInternal("Temperature")){
                toUnit = this.mediator.getUnitsFactory().getUnit(PAMLib.temperatureToDelta(toUnit.getName()));
            }
            mcv.setUncertainty(new MachValue.Builder().setValueSource(MachValueSources.UNCERTAINTY)
            															.setDoubleValue(sum)
            															.setUnit(toUnit)
            															.build());
		} 
	}
	else
    {
        // The three converter-efficiency instances named above are handed over whole, including
        // setting the uncertainty on mcv.
        SCRNOxConvConc.getUncertainty(mcv, mcd, mediator);
    }
  }
	
	/**
	 * Order matters: generateMap must seed calcInputVals and inputUnits, and operatingValue and
	 * operatingUnits must be set, before handleInputValues, because input and contributor
	 * expressions read all four. Returns null when any input fails or any contributor has no
	 * squared term.
	 */
	private Double calculations(MUAInstance muaI,
    							MachChannelValue mcv,
    							MachCoordinateData mcd)
	{
		calcInputVals = generateMap(muaI.getInputs());  // Stores values for all the inputs
		operatingValue = mcv.getValue().getDoubleValue(); 
		operatingUnits = mcv.getValue().getUnit();
        // true means at least one input resolved to null; every input is still tried, so each
        // failure is logged.
        boolean failure = handleInputValues(muaI, mcv, mcd);
		if (failure) 
		{
			mediator.logMsg(Level.SEVERE, UNCERTAINTY_ERROR, "Inputs");
			return null;
		}
        
        // Only a warning: contributors may still evaluate from constant expressions.
        if (muaI.getInputs().isEmpty() && muaI.getCorrelations().isEmpty())
        {
            mediator.logMsg(Level.WARNING, NO_INPUTS);
        }

	    MUAContributorValues[] muaValues = evaluateContributors(muaI);
        
        // Example: contributors with sensitivity 2 and standard uncertainty 0.1, and with
        // sensitivity 1 and 0.3, give 0.04 + 0.09 = 0.13.
        double sum = 0.0;
        
        // Once set, no further terms are added, but the loop keeps running so every contributor
        // with a null term is logged.
        boolean stopCalc = false;
        for (int i = 0; i < muaI.getContributors().size(); i++) 
        {
            if (muaValues[i].getCorrelatedUncertainty() == null)
            {
                mediator.logMsg(Level.SEVERE, CORRELATED_UNCERTAINTY_NULL, 
                                 muaI.getContributors().get(i).getContributorName());
                stopCalc = true;
            }
            
            if (!stopCalc) 
            {
                sum += muaValues[i].getCorrelatedUncertainty();
            }
        }
        
        if(stopCalc) 
        {
        	return null;
        }
        
        // One value per input, in the model's input order, so the diagnostics record lines up with
        // the instance's input list.
        List<Double> inputValues = new ArrayList<Double>();
        List<Inputs> inputs = muaI.getInputs();
        for (int i = 0; i<inputs.size(); i++)
        {
            inputValues.add(calcInputVals.get(inputs.get(i).getName()));
        }
        
        mediator.getMachDiagnose().addMuaInstance(muaI, sum, inputValues, mcv.getKeyword());
        
        return sum;
	}

	/**
	 * Builds the per-calculation maps: each distinct input name maps to null and to the unit the
	 * factory returns for its declared unit string. With duplicate names, the first occurrence's
	 * unit is kept. It also replaces inputUnits as a side effect.
	 */
	private Map<String,Double> generateMap(List<Inputs> inputs) 
	{
		Map<String,Double> map =  new HashMap<String,Double>();
        Map<String, MachUnit> units =  new HashMap<String,MachUnit>();
		for (int i = 0; i < inputs.size(); i++) 
		{
			String keyword = inputs.get(i).getName();
            String unit = inputs.get(i).getUnits();
            
            if (!map.containsKey(keyword)) 
			{
                map.put(keyword, null); 
				units.put(keyword, mediator.getUnitsFactory().getUnit(unit));
			}
		}
		inputUnits = units;
		return map;
	}
	
	/**
	 * Resolves inputs in list order. An input referenced by an earlier input's expression is
	 * resolved early through evaluateExpressionInputs; when its own turn comes it is evaluated
	 * again, but the first stored value stays in calcInputVals.
	 */
	private boolean handleInputValues(MUAInstance muaI,
			MachChannelValue mcv, MachCoordinateData mcd) 
	{
		boolean failure = false;
        for (int i = 0; i < muaI.getInputs().size(); i++) 
        {
           if (handleInputValue(muaI.getInputs().get(i),
                   muaI.getInputs(), mcv, mcd)==null) 
           {
               failure = true;
           }
        }
		return failure;
	}
	

	/**
	 * Handles Inputs based on their Input Types
	 * @param currentInput : Inputs object to be evaluated
	 * @param list : All of the other Input objects 
	 * @return null for a failure, Double value for success
	 */
	 
    public Double handleInputValue(Inputs currentInput, 
    		List<Inputs> list, MachChannelValue mcv, MachCoordinateData mcd) 
    {
    	Double returnValue;
        // Condition inputs: a measured value from the data wins if it passes the range check.
        // Otherwise the default expression is tried first as a plain number and then as an
        // expression.
        if (currentInput.getInputType().equals ("Condition")) 
        {
            // returns PAM value or default expression if PAM values not found. returns null otherwise
            Double pamValue = findPAMValue (currentInput, mcv, mcd);
            if (pamValue != null) 
            {
            	// A measured value outside the input's minimum or maximum fails the input without
            	// trying the default.
            	if (checkAgainstRange (currentInput, pamValue) == null) return null;
            }
            else // check default expression
            {
                try
                {
                    // Only a purely numeric default such as " 12.5 " parses here; anything else
                    // throws and falls through to expression evaluation below.
                    pamValue = (currentInput != null && 
                                    currentInput.getDefaultExpression() != null) ?
                                    Double.parseDouble(currentInput.getDefaultExpression().trim()) : null;
                }
                catch (NumberFormatException nfe)
                {
                    pamValue = null;
                }
            }
            
            if (pamValue != null) 
            {
                returnValue = pamValue;
            }
            else if (currentInput.getDefaultExpression() != null &&
            		!currentInput.getDefaultExpression().trim().equals("")) 
            {
                returnValue = evaluateExpressionInputs (currentInput, list, mcv, mcd);
            }
            else 
            {	
                // either there are no PAM values in input or as in the case of Uncertainty is null
            	mediator.logMsg(Level.SEVERE, PAM_VALUE_ERROR, currentInput.getName());
            	returnValue = null;
            }
        }
        // Returns given constant
        else if(currentInput.getInputType().equals ("Constant")) 
        {
        	// Constant inputs use the stored default value with no range check.
        	returnValue = currentInput.getDefaultValue ().doubleValue();
        }
        // Returns evaluated expression if one is provided or manually entered
        else if (currentInput.getInputType().equals ("Assumption")) 
        {
        	// Assumption inputs are evaluated from their expression and then range checked; a null
        	// result from the expression stays null.
        	returnValue = checkAgainstRange(currentInput,
                evaluateExpressionInputs (currentInput, list, mcv, mcd));
        }
        else if (currentInput.getInputType().equals ("Variable")) 
        {
        	// Variable inputs are evaluated with no range check.
        	returnValue = evaluateExpressionInputs (currentInput, list, mcv, mcd);
        }
        else 
        {
        	mediator.logMsg (Level.SEVERE, INPUT_ERROR, 
        			currentInput.getInputType(), currentInput.getName());
        	returnValue = null; 
        }   
        
        if (returnValue == null) 
        {
        	return null;
        }
        else if (this.calcInputVals.get(currentInput.getName()) == null)
    	{
    		calcInputVals.put(currentInput.getName(), returnValue);
    	}
        
        return returnValue;
    }

	/**
	 * Turns each contributor into a standard uncertainty and a squared term, logging diagnostics
	 * for each one. Results keep the order of muaI.getContributors(), which calculations relies on
	 * when indexing.
	 */
	private MUAContributorValues[] evaluateContributors(MUAInstance muaI)
	{
		MUAContributorValues[] muaVals = new MUAContributorValues
										[muaI.getContributors().size()];
		for (int i = 0; i < muaI.getContributors().size(); i++) 
        {
        	muaVals[i] = new MUAContributorValues();
        	Contributors contributor = muaI.getContributors().get(i);
        	// Evaluates the raw sensitivity, limit and standard-deviation expressions against the
        	// current calcInputVals.
        	MUAContributorValues value = evaluateContributor (contributor);
        	muaVals[i].setSensitivity (value.getSensitivity());
        	// With only a lower limit given, it is treated as a half-width: a lower limit of 0.5
        	// becomes the range -0.5 to 0.5.
        	if (contributor.getUpperLimit () == null && value.getLowLim() != null) 
        	{
        		muaVals[i].setLowLim (-value.getLowLim ());
        		muaVals[i].setUpLim (value.lowLim);
        	}
        	else 
        	{	
        		muaVals[i].setLowLim (value.lowLim);
                muaVals[i].setUpLim (value.upLim);
        	}
        	// NORMAL takes the evaluated standard-deviation expression directly, without the
        	// limits. Type names are matched case-sensitively, so any other spelling ends in one
        	// of the error branches below.
        	if (contributor.getDistType().equals ("NORMAL")) 
        	{
        		muaVals[i].setLowLim (value.standardUncertainty);
                muaVals[i].setStandardUncertainty (value.standardUncertainty);                   
        	}
        	else if (muaVals[i].getLowLim() != null && muaVals[i].upLim != null) 
        	{
        		// Half-width of the range; limits of -0.5 and 0.5 give 0.5.
        		double halfVal = (muaVals[i].upLim - muaVals[i].lowLim) / 2d;
        		if (contributor.getDistType().equals ("RECTANGULAR")) 
        		{
                  // Rectangular: 0.5 / sqrt(3) ≈ 0.2887.
                  muaVals[i].setStandardUncertainty ((halfVal / Math.sqrt (3d)));
    			}
                else if (contributor.getDistType().equals ("TRIANGULAR")) 
                {
                    // Triangular: 0.5 / sqrt(6) ≈ 0.2041.
                    muaVals[i].setStandardUncertainty ((halfVal / Math.sqrt (6d)));
                }
                else if (contributor.getDistType().equals ("U")) 
                {
                    // U-shaped: 0.5 / sqrt(2) ≈ 0.3536.
                    muaVals[i].setStandardUncertainty ((halfVal / Math.sqrt (2d)));
                }
                else if (contributor.getDistType().equals ("Digital")) 
                {
                    // Digital: 0.5 / (2·sqrt(3)) ≈ 0.1443.
                    muaVals[i].setStandardUncertainty ((halfVal / (2d * Math.sqrt (3d))));
                }
                else 
                {
                	// unrecognized distribution type
                    mediator.logMsg (Level.SEVERE, CONTRIBUTOR_ERROR,contributor.getDistType(), contributor.getContributorName());
                    muaVals[i].setStandardUncertainty(null);
                }
        	}
        	else
        	{
                // Non-NORMAL types need both limits after the half-width rule above. Without them
                // the standard uncertainty is null, and calculations stops.
                mediator.logMsg (Level.SEVERE, MISSING_RANGES, contributor.getContributorName(), contributor.getDistType());
                muaVals[i].setStandardUncertainty (null);
        	}

        	// Squared term s²·u²: sensitivity 2 and standard uncertainty 0.2887 give 4 × 0.0833 ≈
        	// 0.3333. A null in either leaves the term null, which calculations reports as
        	// CORRELATED_UNCERTAINTY_NULL.
        	if (muaVals[i].getStandardUncertainty() != null && muaVals[i].getSensitivity() != null) 
        	{
                muaVals[i].correlatedUncertainty = muaVals[i].sensitivity * 
                    muaVals[i].sensitivity * muaVals[i].standardUncertainty * 
                    muaVals[i].standardUncertainty;
            }
            else
            {
            	muaVals[i].correlatedUncertainty = null;
            }
        	
        	mediator.getMachDiagnose().addMuaContributor(contributor.getContributorName(), muaVals[i].getStandardUncertainty(), muaVals[i].getSensitivity());
        }
        return muaVals;
	}

	/**
	 * Mutable holder for one contributor's evaluated numbers; the enclosing class reads the fields
	 * both directly and through the accessors.
	 */
	private class MUAContributorValues 
	{
		private Double sensitivity = null;
		private Double lowLim = null;
		private Double upLim = null;
		private Double standardUncertainty = null;
		private Double correlatedUncertainty = null;
		
		public MUAContributorValues()
		{
			
		}
		
		public Double getSensitivity() 
		{
			return this.sensitivity;
		}
		
		public Double getLowLim() 
		{
			return this.lowLim;
		}
		
		public Double getUpLim() 
		{
			return this.upLim;
		}
		
		public Double getStandardUncertainty() 
		{
			return this.standardUncertainty;
		}
		
		public Double getCorrelatedUncertainty() 
		{
			return this.correlatedUncertainty;
		}
		
		public void setSensitivity(Double sensitivity) 
		{
			this.sensitivity = sensitivity; 
		}
		
		public void setLowLim(Double lowLim) 
		{
			this.lowLim = lowLim;
		}
		
		public void setUpLim(Double upLim) 
		{
			this.upLim = upLim;
		}
		
		public void setStandardUncertainty(Double standardUncertainty) 
		{
			this.standardUncertainty = standardUncertainty;
		}
		
		public void setCorrelatedUncertainty(Double correlatedUncertainty) 
		{
			this.correlatedUncertainty = correlatedUncertainty;
		}
		  
    /**
     * Value equality over all five fields, where null equals only null; canEqual keeps equality
     * symmetric for subclasses.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof MUAContributorValues)) return false;
      final MUAContributorValues other = (MUAContributorValues)o;
      if (!other.canEqual((Object)this)) return false;
      Object this$sensitivity = this.getSensitivity();
      Object other$sensitivity = other.getSensitivity();
      if (this$sensitivity == null ? other$sensitivity != null : !this$sensitivity.equals(other$sensitivity)) return false;
      Object this$lowLim = this.getLowLim();
      Object other$lowLim = other.getLowLim();
      if (this$lowLim == null ? other$lowLim != null : !this$lowLim.equals(other$lowLim)) return false;
      Object this$upLim = this.getUpLim();
      Object other$upLim = other.getUpLim();
      if (this$upLim == null ? other$upLim != null : !this$upLim.equals(other$upLim)) return false;
      Object this$standardUncertainty = this.getStandardUncertainty();
      Object other$standardUncertainty = other.getStandardUncertainty();
      if (this$standardUncertainty == null ? other$standardUncertainty != null : !this$standardUncertainty.equals(other$standardUncertainty)) return false;
      Object this$correlatedUncertainty = this.getCorrelatedUncertainty();
      Object other$correlatedUncertainty = other.getCorrelatedUncertainty();
      if (this$correlatedUncertainty == null ? other$correlatedUncertainty != null : !this$correlatedUncertainty.equals(other$correlatedUncertainty)) return false;
      return true;
    }
    protected boolean canEqual(Object other) { return other instanceof MUAContributorValues; }
    /**
     * Combines the five fields with multiplier 59, using 43 for a null field, consistent with
     * equals.
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      Object $sensitivity = this.getSensitivity();
      result = result * PRIME + ($sensitivity == null ? 43 : $sensitivity.hashCode());
      Object $lowLim = this.getLowLim();
      result = result * PRIME + ($lowLim == null ? 43 : $lowLim.hashCode());
      Object $upLim = this.getUpLim();
      result = result * PRIME + ($upLim == null ? 43 : $upLim.hashCode());
      Object $standardUncertainty = this.getStandardUncertainty();
      result = result * PRIME + ($standardUncertainty == null ? 43 : $standardUncertainty.hashCode());
      Object $correlatedUncertainty = this.getCorrelatedUncertainty();
      result = result * PRIME + ($correlatedUncertainty == null ? 43 : $correlatedUncertainty.hashCode());
      return result;
    }
    @Override
    public String toString() {
      return "PAMModelUncertainty.MUAContributorValues(sensitivity=" + this.getSensitivity() + ", lowLim=" + this.getLowLim() + ", upLim=" + this.getUpLim() + ", standardUncertainty=" + this.getStandardUncertainty() + ", correlatedUncertainty=" + this.getCorrelatedUncertainty() + ")";
    }
	}
	
	/**
	 * Each of the four expressions is evaluated on its own; a null or blank expression gives null
	 * for that field instead of an error.
	 */
	private MUAContributorValues evaluateContributor(Contributors contributor) 
	{
		MUAContributorValues value = new MUAContributorValues(); 
		value.setSensitivity (evaluateExpressionContributors (
				contributor.getContributorName(),contributor.getSensitivity()));
	    value.setLowLim (evaluateExpressionContributors (
  			contributor.getContributorName(),contributor.getLowerLimit()));
	    value.setUpLim (evaluateExpressionContributors (
  			contributor.getContributorName(),contributor.getUpperLimit()));
	    value.setStandardUncertainty (evaluateExpressionContributors (
  			contributor.getContributorName(),contributor.getStDev()));
        return value;
	}
	
	/**
	 * Evaluates a contributor expression whose names are input names or operating_value, each
	 * optionally followed by a bracketed unit. Returns null for a null or blank expression.
	 */
	private Double evaluateExpressionContributors (String contributorName, String expression) 
	{
		if (expression != null && !expression.trim().equals("")) 
		{
			// Square brackets become parentheses. When a name returned by MachExpression contains
			// '(', the text before it is the keyword and the text inside is the requested unit.
			expression = expression.replaceAll("\\[", "(").replaceAll("\\]", ")"); 
			MachExpression me = new MachExpression (expression);
			String[] names = me.getNames ();
			Double[] values = new Double[names.length];
			for (int i = 0; i < names.length; i++) 
			{
				String keyword;
				String unit = null;
				if (names[i].contains("(")) 
				{
					int indexBreak = names[i].indexOf("(");
					keyword = names[i].substring(0, indexBreak);
					unit = names[i].substring(indexBreak + 1, names[i].length() - 1);
				}
				else
				{
					keyword = names[i];
				}
				// A name that is neither operating_value nor a known input comes back null from
				// the map and is passed to the evaluator as null.
				values[i] = (keyword.equals("operating_value")) ? operatingValue
                            : calcInputVals.get(keyword);
				// Converts from the input's declared unit into the requested unit, with the target
				// unit passed first. operating_value is converted only when an input of that name
				// declares a unit.
				if (unit != null && values[i] != null && inputUnits.get(keyword) != null)
				{
					values[i] = MachLib.convert(mediator.getUnitsFactory().getUnit(unit),
												 inputUnits.get(keyword), 
												 values[i]);
				}
			}
			Double[][] inputs = new Double[1][];
			inputs[0] = values; 

			// A single row of values is evaluated and its only result returned.
			return me.evaluate(inputs, mediator)[0];
		}
		return null;
	}

    /**
     * Looks up the measured value for a Condition input in the unit the model declares for it.
     * Returns null when the keyword, the value or either unit is missing.
     */
    private Double findPAMValue(Inputs currentInput, MachChannelValue mcv, MachCoordinateData mcd) 
    {
		// operating_value means the channel being calculated rather than another keyword in the
		// coordinate data.
		if (currentInput.getKeyWord().equals("operating_value")) 
        {
            Double value = mcv.getValue().getDoubleValue();
            if (value != null) {
                // unit the model expects for this input
                MachUnit mu = this.mediator.getUnitsFactory().getUnit(currentInput.getUnits()); 
                // Units are compared by reference. A different unit of the same quantity is
                // converted into the model's unit; a different quantity is logged and gives null.
                if(mu != mcv.getValue().getUnit()){
                    //if same quantity type then convert
                    if(mu.getQuantityType() == mcv.getValue().getUnit().getQuantityType()){
                        value = MachLib.convert(mu, mcv.getValue().getUnit(), mcv.getValue().getDoubleValue());
                    }
                    else { //difference quantity types
                        value = null;
                        // The warning names the quantity of the channel's unit and the quantity of
                        // the unit held in inputUnits for this input.
                        mediator.logMsg(Level.WARNING, KEYWORD_MODEL_MISMATCH, 
                                            mcv.getValue().getUnit().getQuantityType().getName(), 
                                            this.inputUnits.get(currentInput.getName()).getQuantityType().getName());
                    }
                }
            }
            return value;
        }
        MachKeyword mk = mediator.getChannelFactory().getKeyword(currentInput.getKeyWord());
		MachValue mv = mcd.getValue(mk).getValue();
        if( mk == null || mv == null) 
        {
            return null;
        }
        
        MachUnit toUnits = this.mediator.getUnitsFactory().getUnit(currentInput.getUnits());
        MachUnit fromUnits = mv.getUnit();
        if (toUnits == null || fromUnits == null || mv.getDoubleValue() == null) {
            return null;
        }
        
        // Converts from the data's own unit into the unit the model declares for the input.
        return MachLib.convert(toUnits, 
                                            fromUnits, 
                                            mv.getDoubleValue());
    }

	/**
	 * 
	 * @param input. An input object which gives the keyword
     * 				to find and limitations on it for later comparison.
	 * @param value is input to be checked against the set range  		 
	 * @return returns given Double if it is within range and null if not
	 */
	private Double checkAgainstRange (Inputs input, Double value) 
	{
		// A NaN minimum or maximum leaves that side unbounded. Bounds are inclusive, so a value
		// equal to a limit passes; the lower bound is checked first.
		if (value != null)
		{
			if (!Double.isNaN (input.getMinimum()) && value < input.getMinimum()) 
			{
				mediator.logMsg (Level.SEVERE, OUT_RANGE, 
						input.getName(), 
						input.getInputType(), "lower", 
						input.getMinimum (), 
						value.doubleValue());
				return null;
			}
			else if (!Double.isNaN (input.getMaximum()) && value > input.getMaximum()) 
			{
				mediator.logMsg (Level.SEVERE, OUT_RANGE, 
						input.getName(), 
						input.getInputType(), "upper", 
						input.getMaximum (), 
						value.doubleValue());
				return null;
			}
			return value;
		}
		// A null value passes through as null without a log, leaving failure handling to the
		// caller.
		return null;
	}

	/**
	 * 
	 * @param currentInput
	 * @param list of inputs necessary to evaluate brackets inside an expression
	 * @return
	 */
	private Double evaluateExpressionInputs (Inputs currentInput, List<Inputs> list,
			MachChannelValue mcv, MachCoordinateData mcd) 
	{
		// Resolves an input's default expression. Each name is looked up among the model's inputs,
		// resolved recursively if not yet known, and converted into any bracketed unit before
		// evaluation. Returns null for a blank expression, an unknown name or a quantity mismatch
		// on operating_value.
		if (currentInput.getDefaultExpression() != null &&
				!currentInput.getDefaultExpression().trim().equals ("")) 
		{	
            // An input with an empty name turns on the System.err trace lines below.
            boolean emptyName = currentInput.getName().equals("");
			String expression = currentInput.getDefaultExpression().replaceAll("\\[", "(").replaceAll("\\]", ")"); 
            // An expression that is exactly operating_value returns the channel value, converted
            // into the input's unit when the quantities match.
            if (expression.equals("operating_value"))
            {
                MachUnit targetUnit = mediator.getUnitsFactory().getUnit(currentInput.getUnits()); 
                // Reference comparison: the same unit object means no conversion is needed.
                if (targetUnit == operatingUnits) 
                {
                    return operatingValue;
                }
                else if (targetUnit.isSameQuantityType(operatingUnits))
                {
                    return MachLib.convert(targetUnit, operatingUnits, operatingValue);
                }
                else {
                    mediator.logMsg(Level.SEVERE, CONVERSION_ERROR, 
                                    targetUnit.getName(), operatingUnits.getName());
                    return null;
                }
            }
            
            
			MachExpression me = new MachExpression (expression);
            if(emptyName) System.err.println(currentInput.toString()); 			

			String[] names = me.getNames ();
			Double[] values = new Double[names.length];
			for (int i = 0; i < names.length; i++) 
			{
				String keyword = "";
				String unit = null;
				if (names[i].contains("(")) 
				{
					int indexBreak = names[i].indexOf("(");
					keyword = names[i].substring(0, indexBreak);
					unit = names[i].substring(indexBreak + 1, names[i].length() - 1);
				}
				else
				{
					keyword = names[i];
				}
				// Every name must match an input name of the model; any other name fails the whole
				// expression.
				Inputs input = findValue (list, keyword);
				if (input == null){
					mediator.logMsg (Level.SEVERE, INPUT_NOT_FOUND, keyword);
					return null;
				}
				
				Double result;
				// Values already resolved are reused; otherwise the referenced input is resolved
				// now, which also stores its value for later names.
				if (calcInputVals.get(keyword) != null)
				{
					result = calcInputVals.get(keyword);
				}
		    	else 
				{
					result = handleInputValue(input, list, mcv, mcd);
				}
				
				// If the referenced input cannot be resolved, its stored default value is used
				// instead.
				if (result == null) 
				{
					result = input.getDefaultValue();
				}
                
                if(emptyName){
				    System.err.println("Name: " + keyword + " Units:" + unit 
                                       + " From Units: " + inputUnits.get(keyword).getName());
                }
				// The bracketed unit is the target and the input's declared unit the source, as in
				// evaluateExpressionContributors.
				if (unit != null) 
				{
					values[i] = MachLib.convert(mediator.getUnitsFactory().
							getUnit(unit),inputUnits.get(keyword), result);
                    if(emptyName) System.err.println("Start value: " + result + " Convert Value: " + values[i]);
				}
				else 
				{
					values[i] = result;
				}	
			}
			Double[][] inputs = new Double[1][];
			inputs[0] = values; 
			return me.evaluate(inputs, mediator)[0];
	    }
		return null;
	}
	
	/**
	 * Linear search by exact name; the first input with that name wins.
	 */
	private Inputs findValue(List<Inputs> list, String keyword) 
	{
		for (int i = 0; i < list.size(); i++) 
		{
			if (list.get(i).getName().equals(keyword)) 
			{
				return list.get(i);
			}
		}
		return null;
	}

    /**
     * Same calculation as calculateUncertainty, but it returns the converted value instead of
     * storing it. It loads the instance directly, bypassing the cache and the uncertainty entry,
     * and has no special handling for the converter-efficiency instances.
     */
    public Double calculationUncertainty(MachChannelValue mcv, MachCoordinateData mcd) 
    {
        Integer instanceId = getInstanceId(mcv, mcd); 
        MUAInstance muaI = InstanceInput.instanceInput(instanceId, PAMLib.getMUAConnection(mediator), mediator);
        if (muaI == null) 
        {
            return null;	
        }
        
        // Overwrites the shared per-calculation fields, just as calculateUncertainty does.
        Double sum = calculations(muaI, mcv, mcd);
        if (sum == null) 
        {
            return null;
        }
        
        sum = uncertaintyToFavoriteUnits (sum, mcv, muaI);
        if (sum == null) 
        {
            return null;
        }
        MachUnit toUnit = mcv.getValue().getUnit();
        if(toUnit.getQuantityType() == this.mediator.getUnitsFactory().getQuantityTypeForInternal("Temperature")){
            toUnit = this.mediator.getUnitsFactory().getUnit(PAMLib.temperatureToDelta(toUnit.getName()));
        }
        return sum;
    }

    /**
     * Returns the model instance id attached to this channel at this coordinate. It returns 0 when
     * the keyword is not a channel keyword, when there is no model data, or when the stored object
     * is neither an Integer nor a String.
     */
    private int getInstanceId (MachChannelValue mcv, MachCoordinateData mcd) 
    {
        MachDataStore dataStore = mediator.getDataStore();

        if (!(mcv.getKeyword() instanceof MachChannelKeyword)) return 0;
        MachChannelModelData mcmd = dataStore.getModelData((MachChannelKeyword)mcv.getKeyword(), mcd.getCoordinate());
        if (mcmd == null)
        {
            return 0;
        }
        Object o = mcmd.getObject();
        int instanceId = 0;
        // An Integer is used as the instance id as it is.
        if(o != null && o instanceof java.lang.Integer) 
        {
            instanceId = ((Integer)o).intValue();
        }
        else if(o != null && o instanceof java.lang.String)
        {
            //need to convert Object to get the instance_name_id from the database
            try
            {
                // A String is an instance name. It is turned into a name id, then searched for
                // using the data set's test_site and current_test_cell attributes, and the outcome
                // is cached per name.
                if (!this.cachedNameToId.containsKey(o))
				{
                    int instanceNameId = InstanceToInstanceNameId.getInstanceNameId((String)o,mediator);
					MachDataSetInfo dataSetInfo = dataStore.getDataSetInfo(dataStore.getDataSetName());
                    instanceId = SearchInstances.searchInstances(instanceNameId, (String)dataSetInfo.getAttributes().getAttribute("test_site"),
                                                                 (String)dataSetInfo.getAttributes().getAttribute("current_test_cell"), mediator );
                    // Non-positive results are cached too, so a failing name is not searched again
                    // until clear is called.
                    this.cachedNameToId.put((String)o, instanceId);
                    // The error line is printed only when the data set name is neither an
                    // ODSDataSetName nor an OdsHttpDataSetName.
                    if (instanceId <= 0
                         && !(mediator.getDataStore().getDataSetName() instanceof ODSDataSetName)
                         && !(mediator.getDataStore().getDataSetName() instanceof OdsHttpDataSetName)) 
                        System.err.println("Instance for " + mcv.getKeyword().getName() + " " + o 
                        				   + " for site " + dataSetInfo.getAttributes().getAttribute("test_site") 
                        				   + " for location " + dataSetInfo.getAttributes().getAttribute("current_test_cell")
                        				   + " returned with error " + instanceId);

         		}
                else
                {
                    instanceId = this.cachedNameToId.get(o).intValue();
                }
        	}
          catch(Exception ex)
          {
              // Any exception from the name lookup, the search or the data set attributes is
              // wrapped in a MachRuntimeException with the cause attached.
              throw new MachRuntimeException("Failed to retrieve instance name id",ex);
          }
        }
        else if(o != null)
        {
            System.err.println("Instance for " + mcv.getKeyword().getName() + " " + o 
                               + " " + o.getClass() + " was not an integer or string");
            return 0;
        }
        return instanceId;
    }
	
    /**
     * Finds the Correlations and applies the covariance equation to them. If a correlation coefficient is null, then it will not add it to the
     * final value
     * @param  mk   The keyword that will have the uncertainties
     * @param  mcd  The coordinate data for which the uncertainties are calculated
     * @param  measuredResults  Values per keyword used in the covariance terms
     * @return      The Double value for the covariance summation of uncertainties
     */
    public double findCorrelatedUncertainties(MachKeyword mk, MachCoordinateData mcd, Map<MachKeyword, Double[]> measuredResults) 
    {
        // getMUAInstance needs a MachChannelValue, so one is built from the keyword with value -1
        // in unit NONE. On the first lookup of an id, the uncertainty entry registered there
        // carries this NONE unit.
        MachValue dummyValue = new MachValue.Builder()
            .setDoubleValue(-1.0)
            .setUnit(this.mediator.getUnitsFactory().getUnit("NONE"))
            .setValueSource(MachValueSources.CONSTANT)
            .build();
        
        MachChannelValue mcv = new MachChannelValue(mk, dummyValue);
        
        MUAInstance instance = getMUAInstance(mcv, mcd);
        
        // Models without correlations add nothing to the covariance sum.
        if (instance == null || instance.getCorrelations() == null ||
            instance.getCorrelations().size() == 0) return 0.0;
        
        boolean valid = true;
        double sum = 0.0;
        Double[] results1;
        Double[] results2;
        MachKeyword correlationKeyword;
        // Each correlation multiplies the first two entries of both keywords' result arrays by the
        // coefficient; [2, 0.1] and [3, 0.2] with coefficient 0.5 give 0.2 × 0.6 × 0.5 = 0.06.
        for(Correlation corr: instance.getCorrelations()){
            correlationKeyword = this.mediator.getKeyword(corr.getCorrelationKeyword1());
            results1 = measuredResults.get(correlationKeyword);
            correlationKeyword = this.mediator.getKeyword(corr.getCorrelationKeyword2());
            results2 = measuredResults.get(correlationKeyword);
            MachAnalysisExpression mae = new MachAnalysisExpression();
            mae.setExpression(corr.getCorrelationExpression(), null, corr.getCorrelationExpression(), this.mediator, (String)null);
            this.mediator.setExpressionNames(mae, false);
            // The coefficient expression is evaluated at this coordinate; a null coefficient skips
            // that term.
            Double correlationCoefficient = mae.evaluate(mcd, mediator); 
            if (correlationCoefficient == null) valid = false;
            else sum +=  results1[0] * results1[1] * results2[0] * results2[1] * correlationCoefficient;
        }
        // Each covariance term appears twice in the combined variance, so the example above
        // returns 0.12.
        return sum * 2.0;
    }

	/**
	 * Turns a variance sum into an uncertainty in the channel's unit: square root first, then
	 * conversion from the model's resultant unit, so 0.3333 becomes about 0.5774 before
	 * conversion. Returns null, with a log, when the quantities differ.
	 */
	private Double uncertaintyToFavoriteUnits(Double sumIn, MachChannelValue mcv, MUAInstance muaI) 
	{
		Double sum = Math.sqrt (sumIn);
		MachUnit toUnit = mcv.getValue().getUnit();
		MachUnit fromUnit = this.mediator.getUnitsFactory().getUnit(muaI.getResultantUnits());
		if(toUnit.isSameQuantityType(fromUnit)){
            // Temperatures are converted through their delta units, so the uncertainty is only
            // rescaled and no offset is added.
            if(fromUnit.getQuantityType() == this.mediator.getUnitsFactory().getQuantityTypeForInternal("Temperature")){
                toUnit = this.mediator.getUnitsFactory().getUnit(PAMLib.temperatureToDelta(toUnit.getName()));
                fromUnit = this.mediator.getUnitsFactory().getUnit(PAMLib.temperatureToDelta(fromUnit.getName()));
            }
			sum = MachLib.convert(toUnit, fromUnit, sum); 
        } 
		else
		{
            mediator.logMsg (Level.SEVERE, NOT_CONVERTIBLE, toUnit.getName(), 
            		fromUnit.getName());
			sum = null;
		}
		return sum;
	}

    /**
     * Clears the cached instance name to instance id lookups.
     */
    public void clear()
    {
        // Only the name-to-id cache is emptied; cached model instances stay until initialize runs
        // again.
        this.cachedNameToId.clear();
    }
}
