/*
 * Holds the parameter keywords of a factory in a name-indexed table and looks them up by external
 * name, reporting unknown names through the mediator. initialize must run first: it stores the
 * mediator, loads the available attributes from the settings and creates the empty table and
 * classification list, which subclasses fill and search through their own search method.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachParameterClassification;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Base class for parameter factories
 */
@I18NResourceBundle (baseName="MachBundle")
public abstract class MachAbstractParameterFactory 
   implements MachParameterFactory
{

   // Message key whose annotated text getKeyword uses, with the requested name as argument, when
   // no keyword matches.
   @I18NMessage("MachKeywords.getKeyword: Invalid keyword name: {0}")
   public static final String INVALID_KEYWORD = 
      "MachAbstractParameterFactory" + "." + "invalidKeyword";
   
   private Map<String, MachAvailableAttribute> availableAttributes;
   protected List<MachParameterClassification> parameterClassifications;
   
   /**
    * Parameters in the factory indexed by name
    */
   protected Map<String, MachParameterKeyword> parametersTable;

   /**
    * Reference to MachMediator
    */
   protected MachMediator mediator;

   /**
    * Search for parameters in the factory by partial name.
    * 
    * @param partialName The partial name to search for
    * @return List of matched parameters
    */
   @Override
   abstract public List<MachParameterKeyword> 
   search(String partialName);

   /**
    * @return Parameter object with the given external name 
    */
   @Override
   public MachParameterKeyword getKeyword(String externalName) 
   {
      // An unknown name does not throw: the message is handed to the mediator and null is
      // returned, so callers must check the result.
      MachParameterKeyword keyword = parametersTable.get(externalName);
      if (keyword == null) {
         mediator.setErrorMessages(
            MachLib.getMsg
               (INVALID_KEYWORD, externalName));
      } else if (externalName.contains(mediator.getInternalNameSeparator())) {
         // Only names that were found are checked against the internal name separator; a stored
         // keyword whose name contains it makes every lookup of that name fail with a runtime
         // exception.
         throw new MachRuntimeException("Set of external parameter" +
            " keywords contain conflicts with internal naming convention : " +
             externalName + " cannot contain the sequence : " +
            mediator.getInternalNameSeparator());
      }
      
      return keyword;
   }

   /**
    * Error message of the factory
    */
   protected String errorMessage;

   /**
    * Initializes the parameter factory
    */
   @Override
   public void initialize(Properties settings, MachMediator m) 
   {
      this.mediator = m;
      availableAttributes = MachLib.getAvailableAttributes(
         settings, "com.britenor.mach.parameter_attributes");
      // Each call replaces the table and classification list with empty ones, so entries added
      // before a repeated initialize are dropped.
      parametersTable = new HashMap<String, MachParameterKeyword>();
      parameterClassifications = 
         new ArrayList<MachParameterClassification>();
   }

   /**
    * Debugging to string
    */
      @Override
      public String toString() {
      // Goes through the getters, so a subclass that overrides them changes this output.
      return "MachAbstractParameterFactory(" +
         "availableAttributes=" + getAvailableAttributes() + ", " +
         "parameterClassifications=" + getParameterClassifications() + ", " +
         "parametersTable=" + getParametersTable() + ", " +
         "mediator=" + mediator + ", " +
         "errorMessage=" + getErrorMessage() + ")";
   }

   /// Getter methods

      @Override
      public Map<String, MachAvailableAttribute> getAvailableAttributes() {
         return availableAttributes;
      }

      @Override
      public List<MachParameterClassification> getParameterClassifications() {
         return parameterClassifications;
      }

      public Map<String, MachParameterKeyword> getParametersTable() {
         return parametersTable;
      }

      @Override
      public String getErrorMessage() {
         return errorMessage;
      }
}
