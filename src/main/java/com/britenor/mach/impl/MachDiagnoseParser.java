/*
 * Turns a parsed diagnostic XML document into a second DOM, which a bundled XSL stylesheet renders
 * as a report. The constructor does all the work. It writes localized labels and fixed captions,
 * copies the run details, and builds lookup maps from the input's keyword, unit conversion and
 * note elements. It then walks the keyword dependency tree from the root keyword through
 * exploreKeywordNode, which recurses by way of getRelatedKeywords, and adds the model uncertainty
 * section, logger messages and failed keywords. The result is held in the output field, so
 * validate, transform and outputXMLFile can only be called usefully after construction, and each
 * of them reads that same document.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@I18NResourceBundle(baseName = "MachBundle")
public class MachDiagnoseParser {
  /**
   * Each constant is a resource bundle key, and its annotation gives the default message text for
   * that key; the constructor writes each resolved text into a matching Label element.
   */
  @I18NMessage(value = "System:")
  public static final String SYSTEM_LABEL = "MachDiagnoseParser.systemLabel";
  @I18NMessage(value = "Dataset:")
  public static final String DATASET_LABEL = "MachDiagnoseParser.datasetLabel";
  @I18NMessage(value = "Coordinate:")
  public static final String COORDINATE_LABEL = "MachDiagnoseParser.coordinateLabel";
  @I18NMessage(value = "UUT:")
  public static final String UUT_LABEL = "MachDiagnoseParser.uutLabel";
  @I18NMessage(value = "Units of measure:")
  public static final String UNITS_LABEL = "MachDiagnoseParser.unitsLabel";
  @I18NMessage(value = "Component:")
  public static final String COMPONENT_LABEL = "MachDiagnoseParser.componentLabel";
  @I18NMessage(value = "Equation:")
  public static final String EQUATION_LABEL = "MachDiagnoseParser.equationLabel";
  @I18NMessage(value = "Logger Messages")
  public static final String LOGGER_LABEL = "MachDiagnoseParser.loggerLabel";
  @I18NMessage(value = "Failed Calculated Keywords")
  public static final String FAILED_KEYWORDS_LABEL = "MachDiagnoseParser.failedKeywordsLabel";
  @I18NMessage(value = "Failed Measured Keywords")
  public static final String FAILED_KEYWORDS_MEASURED_LABEL = "MachDiagnoseParser.failedKeywordsMeasuredLabel";
  @I18NMessage(value = "Contact Information")
  public static final String CONTACT_INFORMATION_LABEL = "MachDiagnoseParser.contactInformationLabel";
  @I18NMessage(value = "Mach technical assistance")
  public static final String CONTACT_SUB_LABEL = "MachDiagnoseParser.contactSubLabel";
  @I18NMessage(value = "Mach version:")
  public static final String VERSION_LABEL = "MachDiagnoseParser.versionLabel";
  @I18NMessage(value = "Calculating ")
  public static final String CALCULATING_LABEL = "MachDiagnoseParser.calculatingLabel";
  @I18NMessage(value = "Keyword")
  public static final String KEYWORD_LABEL = "MachDiagnoseParser.keywordLabel";
  /**
   * The {0} placeholder receives the contact e-mail property, which the constructor passes as the
   * message argument.
   */
  @I18NMessage(value = "mailto:{0}?subject=Mach Diagnose for ")
  public static final String CONTACT_LINK = "MachDiagnoseParser.contactLink";
  @I18NMessage(value = "Value:")
  public static final String RESULTS_LABEL = "MachDiagnoseParser.resultsLabel";

  /**
   * Result document, built entirely by the constructor and only read by validate, transform and
   * outputXMLFile.
   */
  private Document output = null;
  
  /**
   * Checks the built document against the schema bundled on the classpath and returns what
   * MachLib.validate reports; any exception is printed and yields false.
   */
  public boolean validate() {
	  // try-with-resources closes the schema stream when the block ends, so MachLib.validate has
	  // to finish reading it before it returns.
	  try (InputStream xsdStream = getClass().getClassLoader().getResourceAsStream("com/britenor/mach/diagnostic_transformation.xsd")) {
		  Source xsdSource = new StreamSource(xsdStream);
		  return MachLib.validate(output, xsdSource);
	  } catch (Exception ex) {
		ex.printStackTrace(); 
	  }
	  return false;
  }
  
  /**
   * Renders the built document through the bundled XSL stylesheet into outputFileName using
   * MachLib.write; failures are only printed, so the caller gets no signal that the file was not
   * written.
   */
  public void transform(final String outputFileName) {
	  try (InputStream xslStream = getClass().getClassLoader().getResourceAsStream("com/britenor/mach/diagnostic_transformation.xsl")) {
		  StreamSource xslSource = new StreamSource(xslStream);
		  MachLib.write(outputFileName, xslSource, output);
	  } catch (Exception ex) {
		ex.printStackTrace();
	  }
  }

  /**
   * Parses inputFileName into the DOM that the constructor expects; on any failure it prints the
   * stack trace and returns null, so callers have to check the result before constructing.
   */
  public static Document getInputDocument(final String inputFileName) {
	  try {
		  return MachLib.parseXML(new InputSource(new FileReader(inputFileName)), null, null);
 	  } catch (Exception ex) {
		ex.printStackTrace();
	 }
	 return null;
  }
  
  /**
   * dom is the parsed diagnostic input, and mediator supplies the properties for link locations,
   * the contact address and the missing value string; each required property is read again every
   * time a link is written.
   */
  public MachDiagnoseParser(final Document dom, final MachMediator mediator) {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	try {
		DocumentBuilder db = dbf.newDocumentBuilder();
		output = db.newDocument();
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	// A null parent yields a standalone element, which is then attached as the document root.
	// Every later section hangs under it in the order written here, and that is the order the
	// stylesheet sees.
	Element outputRoot = MachLib.append(null, "Diagnose", null, output);
	output.appendChild(outputRoot);
    // Localized captions come first, one element per bundle key, so the stylesheet can print
    // headings without knowing the language.
    MachLib.append(outputRoot, "SystemLabel", MachLib.getMsg(SYSTEM_LABEL), output);
    MachLib.append(outputRoot, "ResultsLabel", MachLib.getMsg(RESULTS_LABEL), output);
    MachLib.append(outputRoot, "DatasetLabel", MachLib.getMsg(DATASET_LABEL), output);
    MachLib.append(outputRoot, "CoordinateLabel", MachLib.getMsg(COORDINATE_LABEL), output);
    MachLib.append(outputRoot, "UUTLabel", MachLib.getMsg(UUT_LABEL), output);
    MachLib.append(outputRoot, "UnitsLabel", MachLib.getMsg(UNITS_LABEL), output);
    MachLib.append(outputRoot, "ComponentLabel", MachLib.getMsg(COMPONENT_LABEL), output);
    MachLib.append(outputRoot, "EquationLabel", MachLib.getMsg(EQUATION_LABEL), output);
    MachLib.append(outputRoot, "LoggerLabel", MachLib.getMsg(LOGGER_LABEL), output);
    MachLib.append(outputRoot, "FailedKeywordsLabel", MachLib.getMsg(FAILED_KEYWORDS_LABEL), output);
    MachLib.append(outputRoot, "FailedKeywordsMeasuredLabel", MachLib.getMsg(FAILED_KEYWORDS_MEASURED_LABEL), output);
    MachLib.append(outputRoot, "ContactInformation", MachLib.getMsg(CONTACT_INFORMATION_LABEL), output);
    MachLib.append(outputRoot, "ContactSubHeading", MachLib.getMsg(CONTACT_SUB_LABEL), output);
    MachLib.append(outputRoot, "VersionLabel", MachLib.getMsg(VERSION_LABEL), output);
    MachLib.append(outputRoot, "CalculatingLabel", MachLib.getMsg(CALCULATING_LABEL), output);
    // The required contact e-mail property fills the {0} placeholder of the mailto message.
    MachLib.append(outputRoot, "ContactLink", MachLib.getMsg(CONTACT_LINK, MachLib.getRequiredProperty("com.britenor.mach.contact_email", mediator.getProperties())), output);
    MachLib.append(outputRoot, "KeywordLabel", MachLib.getMsg(KEYWORD_LABEL), output);

    // Fixed captions that are not taken from the bundle.
    MachLib.append(outputRoot, "Branding", "Example Instruments", output);
    MachLib.append(outputRoot, "Program", "Mach Diagnostic", output);
    // Uses the configured missing value text, or the default from getMissingValueString when the
    // property is absent.
    MachLib.append(outputRoot, "MissingValueString", getMissingValueString(mediator.getProperties()), output);

    Element docEle = dom.getDocumentElement();
    // getElementsByTagName searches all descendants, so every Diagnose element at any depth adds
    // its own Version, System, Dataset, Coordinate and UUT entries.
    NodeList diagnoseList = docEle.getElementsByTagName("Diagnose");
    if (diagnoseList != null && diagnoseList.getLength() > 0) {
      for(int i = 0 ; i < diagnoseList.getLength();i++) {
        Element el = (Element)diagnoseList.item(i);
        MachLib.append(outputRoot, "Version", getTextOfChild(el, "Version"), output);
        MachLib.append(outputRoot, "System", getTextOfChild(el, "System"), output);
        MachLib.append(outputRoot, "Dataset", getTextOfChild(el, "Dataset"), output);
        MachLib.append(outputRoot, "Coordinate", getTextOfChild(el, "Coordinate"), output);
        String uutName = getTextOfChild(el, "UUT");
    	MachLib.append(outputRoot, "UUT", uutName, output);
//add in the html link
        if (!uutName.isEmpty()) {
        	// The link is the UUT location property followed by the name and .html; for location
        	// uut/ and name Probe it is uut/Probe.html. It is skipped for an empty UUT, because
        	// getTextOfChild returns an empty string when the element is missing.
        	MachLib.append(outputRoot, "UUTLink", MachLib.getRequiredProperty("com.britenor.mach.uut_html_location", mediator.getProperties()) + uutName + ".html", output);
        }
      }
    }
    NodeList optionalList = docEle.getElementsByTagName("SpecifiedKeywordValue");
    if (optionalList != null && optionalList.getLength() > 0) {
      for(int i = 0 ; i < optionalList.getLength();i++) {
        Element el = (Element)optionalList.item(i);
        // Each SpecifiedKeywordValue gets its own output element, with empty Name, Value or Unit
        // text when a part is absent.
        Element optionalOutput = MachLib.append(outputRoot, "SpecifiedKeywordValue", null, output);
        MachLib.append(optionalOutput, "Name", getTextOfChild(el, "Name"), output);
        MachLib.append(optionalOutput, "Value", getTextOfChild(el, "Value"), output);
        MachLib.append(optionalOutput, "Unit", getTextOfChild(el, "Unit"), output);
      }
    }

    // When several RootKeyword elements exist, the loop keeps the text of the last one; when there
    // are none, the empty string is the lookup key used below.
    String rootKeyword = "";
    NodeList nl = docEle.getElementsByTagName("RootKeyword");
    if (nl != null && nl.getLength() > 0) {
      for(int i = 0 ; i < nl.getLength();i++) {
        Element el = (Element)nl.item(i);
        rootKeyword = el.getFirstChild().getNodeValue();
      }
    }

    // Index of keyword definitions by internal name; a later keyword with the same internal name
    // replaces an earlier one.
    Map<String, Keyword> internalToKeyword = new HashMap<String, Keyword>();
    nl = docEle.getElementsByTagName("Keyword");
    if (nl != null && nl.getLength() > 0) {
      for(int i = 0 ; i < nl.getLength();i++) {
        Element el = (Element)nl.item(i);
        // The Keyword tag also occurs as a child of UnitConversion, CodedKeywordInformation,
        // SPC_Calculation, MUAInstance and Required, so only elements directly under Keywords are
        // parsed as keyword definitions.
        if (((Element)el.getParentNode()).getTagName().equals("Keywords")) {
	        Keyword keyword = getKeyword(el);
	        internalToKeyword.put(keyword.internal, keyword);
        }
      }
    }
    
    // Conversions are keyed by the text of their Keyword child, which exploreKeywordNode matches
    // against a keyword's internal name; a later conversion for the same keyword replaces an
    // earlier one.
    Map<String, Element> unitConversions = new HashMap<String, Element>();
    NodeList conversions = dom.getDocumentElement().getElementsByTagName("UnitConversion");
    if (conversions != null && conversions.getLength() > 0) {
    	for (int i = 0; i < conversions.getLength(); i++) {
    		Element conv = (Element)conversions.item(i);
    		unitConversions.put(getTextOfChild(conv, "Keyword"), conv);
    	}
    }
    
    // One map serves two lookups: plain keys are keyword names, and keys prefixed with port= are
    // port names. exploreKeywordNode queries both for each keyword.
    Map<String, Element> notesMap = new HashMap<String, Element>();
    NodeList notes = dom.getDocumentElement().getElementsByTagName("CodedKeywordInformation");
    if (notes != null && notes.getLength() > 0) {
    	for (int i = 0; i < notes.getLength(); i++) {
    		Element keywordInfo = (Element)notes.item(i);
    		String keyword = getTextOfChild(keywordInfo, "Keyword");
    		String portName = getTextOfChild(keywordInfo, "PortName");
    		// Empty names are skipped, so an element may register under its keyword, its port,
    		// both, or neither.
    		if (!keyword.isEmpty()) {
    			notesMap.put(keyword, keywordInfo);
    		}
    		if (!portName.isEmpty()) {
    			notesMap.put("port=" + portName, keywordInfo);
    		}
    	}
    }

    // The tree starts from the root keyword with an empty visited set; exploreKeywordNode reads
    // k.internal at once, so the root keyword must be present in the index.
    outputRoot.appendChild(exploreKeywordNode(internalToKeyword.get(rootKeyword), output, dom, internalToKeyword, new HashSet<String>(), mediator, unitConversions, notesMap));
    // Only the first SPC_Calculation whose Keyword equals the root keyword's external name
    // produces a ModelUncertainty section; the break below ends the scan.
    NodeList uncertaintyList = docEle.getElementsByTagName("SPC_Calculation");
    if (uncertaintyList != null && uncertaintyList.getLength() > 0) {
      for(int i = 0 ; i < uncertaintyList.getLength();i++) {
        Element el = (Element)uncertaintyList.item(i);
        String rootKeywordExternal = internalToKeyword.get(rootKeyword).external;
        if (rootKeywordExternal.equals(getTextOfChild(el, "Keyword"))) {
    			Element modelUncertainty = MachLib.append(outputRoot, "ModelUncertainty", null, output);

          // Only the Keyword descendants of the first Required element are listed. Without a
          // Required element, or with one that holds no keywords, the length is zero and no
          // RequiredKeywords section is written.
          NodeList requiredKeywords = docEle.getElementsByTagName("Required");
          if (requiredKeywords != null && requiredKeywords.getLength() > 0) {
        	  requiredKeywords = ((Element)requiredKeywords.item(0)).getElementsByTagName("Keyword");
          }
        
          if (requiredKeywords != null && requiredKeywords.getLength() > 0) {
        	  Element requiredKeywordsOut = MachLib.append(modelUncertainty, "RequiredKeywords", null, output);
        	  // Each required keyword gets one entry with its contribution, sensitivity,
        	  // uncertainty and units, along with the captions the stylesheet prints beside them.
        	  for (int j = 0; j < requiredKeywords.getLength(); j++) {
        		  Element requiredKeywordOut = MachLib.append(requiredKeywordsOut, "ModelUncertainty", null, output);
        		  Element requiredKeyword = (Element)requiredKeywords.item(j);
        		  String requiredName = getTextOfChild(requiredKeyword, "Name");
        		  MachLib.append(requiredKeywordOut, "Keyword", requiredName, output);
        		  // Links point into the component page by anchor; for example, location comp.html
        		  // and name Gain give comp.html#Gain.
        		  MachLib.append(requiredKeywordOut, "KeywordLink", MachLib.getRequiredProperty("com.britenor.mach.component_html_location", mediator.getProperties()) + "#" + requiredName, output);
        		  MachLib.append(requiredKeywordOut, "SqrtContributionLabel", "Sqrt(Contribution)", output);
        		  MachLib.append(requiredKeywordOut, "SqrtContribution", getTextOfChild(requiredKeyword, "SQRT_Contribution"), output);
        		  MachLib.append(requiredKeywordOut, "SensitivityLabel1", "Calculation Result", output);
        		  MachLib.append(requiredKeywordOut, "SensitivityLabel2", "SENSITIVITY", output);
        		  MachLib.append(requiredKeywordOut, "Sensitivity", getTextOfChild(requiredKeyword, "Sensitivity"), output);
        		  MachLib.append(requiredKeywordOut, "UncertaintyLabel", "Uncertainty MODEL", output);
        		  MachLib.append(requiredKeywordOut, "Uncertainty", getTextOfChild(requiredKeyword, "Uncertainty"), output);
        		  MachLib.append(requiredKeywordOut, "Units", getTextOfChild(requiredKeyword, "Units"), output);
        		  MachLib.append(requiredKeywordOut, "UnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + getTextOfChild(requiredKeyword, "Units"), output);
        		  MachLib.append(requiredKeywordOut, "CalculatingContribution1", "Calculating ", output);
        		  MachLib.append(requiredKeywordOut, "CalculatingContribution2", " contribution", output);
        		  // The first SPCPartial whose X equals the required keyword's name supplies the
        		  // plus and minus deltax rows and triggers addInstanceInformation. When none
        		  // matches, the entry has neither partial values nor model details.
        		  NodeList partials = docEle.getElementsByTagName("SPCPartial");
        		  if (partials != null && partials.getLength() > 0) {
        			  for (int k = 0; k < partials.getLength(); k++) {
        				  Element partial = (Element)partials.item(k);
        				  if (requiredName.equals(getTextOfChild(partial, "X"))) {
        					  MachLib.append(requiredKeywordOut, "X_Plus_DeltaX", getTextOfChild(partial, "X_PLUS_DeltaX"), output);
            				  MachLib.append(requiredKeywordOut, "PlusDeltaXLabel", "+ deltax", output);
        					  MachLib.append(requiredKeywordOut, "Y_Plus_DeltaX", getTextOfChild(partial, "Y_PLUS_DeltaX"), output);
            				  MachLib.append(requiredKeywordOut, "YPlusDeltaXLabel", "Calculation Result", output);
        					  MachLib.append(requiredKeywordOut, "X_Minus_DeltaX", getTextOfChild(partial, "X_MINUS_DeltaX"), output);
            				  MachLib.append(requiredKeywordOut, "MinusDeltaXLabel", "- deltax", output);
        					  MachLib.append(requiredKeywordOut, "Y_Minus_DeltaX", getTextOfChild(partial, "Y_MINUS_DeltaX"), output);
            				  MachLib.append(requiredKeywordOut, "YMinusDeltaXLabel", "Calculation Result", output);
        					  MachLib.append(requiredKeywordOut, "X_Units", getTextOfChild(partial, "XUnits"), output);
        					  MachLib.append(requiredKeywordOut, "X_UnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + getTextOfChild(partial, "XUnits"), output);
        					  MachLib.append(requiredKeywordOut, "Y_Units", getTextOfChild(partial, "YUnits"), output);
        					  MachLib.append(requiredKeywordOut, "Y_UnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + getTextOfChild(partial, "YUnits"), output);
        					  // Model details are looked up by the same required keyword name and
        					  // appended to this entry.
        					  addInstanceInformation(docEle, requiredKeywordOut, requiredName, output, mediator);
                			  break;
        				  }
        			  }
        		  }
        	  }
          }
    	  MachLib.append(modelUncertainty, "Keyword", rootKeywordExternal, output);
    	  MachLib.append(modelUncertainty, "CombinedStandardLabel", "Combined Standard Uncertainty", output);
    	  // CombinedStandard comes from the matching SPC_Calculation, whereas Coverage and
    	  // ExpandedUncertainty below are read from the first such element anywhere in the input
    	  // document.
    	  MachLib.append(modelUncertainty, "CombinedStandard", getTextOfChild(el, "CombinedStandard"), output);
    	  MachLib.append(modelUncertainty, "CoverageFactorLabel", "Coverage factor", output);
    	  MachLib.append(modelUncertainty, "CoverageFactor", getTextOfChild(docEle, "Coverage"), output);
    	  MachLib.append(modelUncertainty, "ExpandedUncertaintyLabel", "Expanded Uncertainty", output);
    	  MachLib.append(modelUncertainty, "ExpandedUncertainty", getTextOfChild(docEle, "ExpandedUncertainty"), output);
    	  MachLib.append(modelUncertainty, "UncertaintyHeader1", "Calculating uncertainty contributions ...", output);
    	  MachLib.append(modelUncertainty, "UncertaintyHeader2", "Performing MODEL uncertainty", output);
          
          break;//if there was more that one keyword that matched this one, lets display the first one.
        }
      }
    }
    
    // Each LoggerMessages element yields one line of the form Level: Message, for example WARN:
    // Out of range; missing parts become empty strings around the colon.
    NodeList loggingList = docEle.getElementsByTagName("LoggerMessages");
    if (loggingList != null && loggingList.getLength() > 0) {
    	Element messagesOutput = output.createElement("LoggerMessages");
    	outputRoot.appendChild(messagesOutput);
    	for (int i = 0; i < loggingList.getLength(); i++) {
    		Element el = (Element)loggingList.item(i);
            MachLib.append(messagesOutput, "LoggerMessage", getTextOfChild(el, "Level") + ": " + getTextOfChild(el, "Message"), output);
    	}
    }

    NodeList failedKeywordList = docEle.getElementsByTagName("FailedKeyword");
    if (failedKeywordList != null && failedKeywordList.getLength() > 0) {
      // Both containers are created as soon as any FailedKeyword exists, even if one of them stays
      // empty.
      Element failedKeywordsOutput = MachLib.append(outputRoot, "FailedKeywords", null, output);
      Element failedKeywordsOutputMeasured = MachLib.append(outputRoot, "FailedKeywordsMeasured", null, output);

      for(int i = 0 ; i < failedKeywordList.getLength();i++) {
        Element el = (Element)failedKeywordList.item(i);
        // The failed keyword text is an internal name; unknown names and keywords without an
        // external name are left out of both lists.
        String failedKeyword = el.getFirstChild().getNodeValue();
        Keyword k = internalToKeyword.get(failedKeyword);
        // Because && binds tighter than ||, a keyword counts as calculated when it has a value
        // source other than empty or unavailable, or when getRelatedKeywords finds inputs for it;
        // otherwise it is listed as measured.
        if (k != null && k.external != null && !k.external.isEmpty()) {
          if (!k.valueSource.isEmpty() && !k.valueSource.equals(MachValueSources.UNAVAILABLE.getName())
            || !getRelatedKeywords(k, internalToKeyword).isEmpty()) {
            MachLib.append(failedKeywordsOutput, "FailedKeyword", k.external, output);
          } else {
            MachLib.append(failedKeywordsOutputMeasured, "FailedKeyword", k.external, output);
          }
        }
      }
    }
  }
  
  /**
   * Writes the built document unchanged as XML through an identity Transformer, unlike transform,
   * which applies the report stylesheet; errors are only printed.
   */
  public void outputXMLFile(final String outputFileName) {
	try {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(output);
        StreamResult result = new StreamResult(new File(outputFileName));
        transformer.transform(source, result);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
  }

  /**
   * Returns the node value of the first child of the first matching descendant, searched at any
   * depth in document order, so a nested element with the same tag can be found ahead of a direct
   * child. Missing or childless elements give an empty string; when the first child is a text
   * node, the result is that text.
   */
  private static String getTextOfChild(final Element e, final String tag) {
    NodeList list = e.getElementsByTagName(tag);
    if (list != null && list.getLength() > 0) {
      Element child = (Element)list.item(0);
      if (child != null && child.getFirstChild() != null) {
        return child.getFirstChild().getNodeValue();
      }
    }
    return "";
  }

  /**
   * Copies a keyword definition element into a Keyword value. Absent fields become empty strings,
   * which the rest of the class tests with isEmpty.
   */
  private static Keyword getKeyword(final Element e) {
    Keyword keyword = new Keyword();
    keyword.internal = getTextOfChild(e, "InternalName");
    keyword.external = getTextOfChild(e, "ExternalName");
    keyword.component = getTextOfChild(e, "ModuleComponent");
    keyword.description = getTextOfChild(e, "Description");
    keyword.value = getTextOfChild(e, "Value");
    keyword.units = getTextOfChild(e, "Units");
    keyword.valueSource = getTextOfChild(e, "ValueSource");
    keyword.status = getTextOfChild(e, "Status");
    keyword.equation = getTextOfChild(e, "Equation");
    
    keyword.expressionKeywords = new ArrayList<>();
    // ExpressionKeyword entries name the keywords the equation depends on; getRelatedKeywords
    // resolves each one as an internal name first and then as an external name.
    NodeList expressionKeywordList = e.getElementsByTagName("ExpressionKeyword");
    if (expressionKeywordList != null) {
    	for (int i = 0; i < expressionKeywordList.getLength(); i++) {
    		Element expressionKeyword = (Element)expressionKeywordList.item(i);
    		keyword.expressionKeywords.add(expressionKeyword.getFirstChild().getNodeValue());
    	}
    }
    
    return keyword;
  }
  
  /**
   * The display name is the external name, falling back to the internal name when the external one
   * is empty; both the equation ordering and the wrapping search for this name.
   */
  private static String getKeywordName(final Keyword k) {
	  if (k.external.isEmpty()) {
		  return k.internal;
	  }
	  return k.external;
  }

  /**
   * Surrounds each occurrence of each name in equation with a span that carries that name's
   * status. Example: A with status OK and AB with status Failure sort to AB, A, giving the pattern
   * AB|A, so AB+A becomes <span status="Failure">AB</span>+<span status="OK">A</span>. Putting
   * longer names first makes the alternation prefer AB over its prefix A.
   */
  private static String wrapKeywordNames(final String equation, final Map<String, String> nameToStatus) {
	  List<String> names = new ArrayList<String>(nameToStatus.keySet());
	  // An empty name would match at every position, so it is dropped; when no names are left, the
	  // equation is returned unchanged.
	  names.remove("");
	  if (names.isEmpty()) {
		  return equation;
	  }
	  Collections.sort(names, new Comparator<String>() {
		  @Override
		  public int compare(final String a, final String b) {
			  return b.length() - a.length();
		  }
	  });
	  StringBuilder regex = new StringBuilder();
	  for (String name : names) {
		  if (regex.length() > 0) {
			  regex.append('|');
		  }
		  // Pattern.quote makes operators and dots in names match literally.
		  regex.append(Pattern.quote(name));
	  }
	  Matcher m = Pattern.compile(regex.toString()).matcher(equation);
	  StringBuffer sb = new StringBuffer();
	  while (m.find()) {
		  // quoteReplacement stops a $ or a backslash in the inserted text from being read as a
		  // group reference.
		  m.appendReplacement(sb, Matcher.quoteReplacement("<span status=\"" + nameToStatus.get(m.group()) + "\">" + m.group() + "</span>"));
	  }
	  m.appendTail(sb);
	  return sb.toString();
  }
  
  /**
   * Builds the Keyword element for k and, for calculated keywords, recurses into the keywords it
   * depends on. closedList holds the internal names on the current path, and each child gets its
   * own copy, so a keyword shared by two branches appears under both, while a cycle stops once a
   * name recurs on the path.
   */
  private static Element exploreKeywordNode(final Keyword k, final Document doc, final Document fromDocument,
		  Map<String, Keyword> internalToKeyword, Set<String> closedList, final MachMediator mediator, Map<String, Element> unitConversions, Map<String, Element> notesMap) {
    // Marking k before its children are explored is what stops a keyword from recursing into
    // itself.
    closedList.add(k.internal);
    Element el = MachLib.append(null, "Keyword", null, doc);
    MachLib.append(el, "Name", getKeywordName(k), doc);
    MachLib.append(el, "NameLink", MachLib.getRequiredProperty("com.britenor.mach.component_html_location", mediator.getProperties()) + "#" + k.internal, doc);
    MachLib.append(el, "Value", k.value, doc);
    MachLib.append(el, "Units", k.units, doc);
    MachLib.append(el, "UnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + k.units, doc);
    MachLib.append(el, "ValueSource", getValueSource(k.valueSource), doc);
    // The description is written as given.
    MachLib.append(el, "Description", k.description, doc);
    MachLib.append(el, "Status", k.status, doc);
    // Component is written only when present, so the stylesheet never sees an empty one.
    if (!k.component.isEmpty()) {
    	MachLib.append(el, "Component", k.component, doc);
    }

    // Stored, constant and override keywords are shown as leaves, with no RelatedKeywords section.
    if (!k.valueSource.equals(MachValueSources.STORED_VALUE.getName())
    		&& !k.valueSource.equals(MachValueSources.CONSTANT.getName())
    		&& !k.valueSource.equals(MachValueSources.TEMP_OVERRIDE.getName())
    		&& !k.valueSource.equals(MachValueSources.PERM_OVERRIDE.getName())) {

    List<Keyword> keywords = getRelatedKeywords(k, internalToKeyword);
    // RelatedKeywords is written when there are related keywords, an equation or expression
    // keywords, and also for any status other than Failure, so it may end up empty.
    if (!keywords.isEmpty() || !k.equation.isEmpty() || !k.expressionKeywords.isEmpty() || !k.status.equals("Failure")) {
    	Element relatedKeywords = MachLib.append(el, "RelatedKeywords", null, doc);
    	if (k.equation != null && !k.equation.isEmpty()) {
    		final String equation = k.equation;
    		final Map<Keyword, Integer> keywordToEquationIndex = new HashMap<Keyword, Integer>();
    		// order related keywords by where they first appear in the equation
    		Collections.sort(keywords, new Comparator<Keyword>() {
    			@Override
    			public int compare(final Keyword k1, final Keyword k2) {
    				return getIndex(k1) - getIndex(k2);
    			}
    			// Names absent from the equation get index -1 and so sort ahead of the names
    			// found. For equation X*Y+Z with related keywords Z and X, the indices 4 and 0 put
    			// X first. Each index is cached so indexOf runs once per keyword.
    			private int getIndex(final Keyword k) {
    				if (!keywordToEquationIndex.containsKey(k)) {
    					int index = equation.indexOf(getKeywordName(k));
    					keywordToEquationIndex.put(k, index);
    				}
    				return keywordToEquationIndex.get(k);
    			}
    		});
    	}
    	for (Keyword related : keywords) {
        	// A related keyword is skipped when it is already on the path. It is also skipped when
        	// it only shares k's external name and has no equation or expression keywords of its
        	// own, which is the alias case that getRelatedKeywords' fallback returns.
        	if (!closedList.contains(related.internal)
        			&& (k.external.isEmpty() || !k.external.equals(related.external)
        					|| !related.equation.isEmpty() || !related.expressionKeywords.isEmpty())) {
        		relatedKeywords.appendChild(exploreKeywordNode(related, doc, fromDocument, internalToKeyword, new HashSet<String>(closedList), mediator, unitConversions, notesMap));
        	}
        }
    }
    }
    // The equation is written whenever one exists; for calculated keywords, the names of related
    // keywords are first wrapped with their status.
    if (!k.equation.isEmpty()) {

    String equation = k.equation;
    
    if (!k.valueSource.equals(MachValueSources.STORED_VALUE.getName())
    		&& !k.valueSource.equals(MachValueSources.CONSTANT.getName())
    		&& !k.valueSource.equals(MachValueSources.TEMP_OVERRIDE.getName())
    		&& !k.valueSource.equals(MachValueSources.PERM_OVERRIDE.getName())) {
        // This repeats the selection made for RelatedKeywords above against the same closedList,
        // so the keywords shown as children are the ones that get status markup in the equation.
        List<Keyword> keywords = getRelatedKeywords(k, internalToKeyword);
        if (!keywords.isEmpty() || !k.equation.isEmpty() || !k.expressionKeywords.isEmpty() || !k.status.equals("Failure")) {
	        Map<String, String> nameToStatus = new HashMap<String, String>();
	        for (Keyword related : keywords) {
	        	if (!closedList.contains(related.internal)
	        			&& (k.external.isEmpty() || !k.external.equals(related.external)
	        					|| !related.equation.isEmpty() || !related.expressionKeywords.isEmpty())) {
	        		// Names are collected first and wrapped in one pass, longest first, so a name
	        		// inside a longer name or inside inserted markup is not wrapped again.
	        		if (!nameToStatus.containsKey(getKeywordName(related))) {
	        			// When several related keywords share a display name, the status of the
	        			// first one is used.
	        			nameToStatus.put(getKeywordName(related), related.status);
	        		}
	        	}
	        }
	        equation = wrapKeywordNames(equation, nameToStatus);
        }
    }
  	MachLib.append(el, "Equation", equation, doc);
    }
    
    // Notes registered under k's internal name become a CodedKeywordInformation element.
    Element keywordInfo = notesMap.get(k.internal);
    if (keywordInfo != null) {
    	String info = getTextOfChild(keywordInfo, "Info");
        Element codedKeywordInformation = MachLib.append(el, "CodedKeywordInformation", null, doc);
        boolean comma = false;
        // Info is split on line feeds, each with an optional carriage return. The lines are joined
        // with br elements rather than newlines.
        for (String s : info.split("\\r?\\n")) {
        	if (comma) {
        		codedKeywordInformation.appendChild(doc.createElement("br"));
        	}
        	codedKeywordInformation.appendChild(doc.createTextNode(s));
        	comma = true;
        }
    }

    // Keywords whose internal name contains # also get the notes for their port, keyed by the text
    // before the last #; internal name P1#Volts looks up port=P1. A keyword can therefore carry
    // two CodedKeywordInformation elements.
    if (k.internal.contains("#")) {
    	keywordInfo = notesMap.get("port=" + k.internal.substring(0, k.internal.lastIndexOf("#")));
	    if (keywordInfo != null) {
	    	String info = getTextOfChild(keywordInfo, "Info");
	        Element codedKeywordInformation = MachLib.append(el, "CodedKeywordInformation", null, doc);
	        boolean comma = false;
	        for (String s : info.split("\\r?\\n")) {
	        	if (comma) {
	        		codedKeywordInformation.appendChild(doc.createElement("br"));
	        	}
	        	codedKeywordInformation.appendChild(doc.createTextNode(s));
        		comma = true;
	        }
	    }
    }
    
    // A conversion registered for k's internal name adds the from and to units, the values, and
    // the unit links.
    Element conv = unitConversions.get(k.internal);
    if (conv != null) {
    	MachLib.append(el, "UnitConversionLabel1", "Converting from ", doc);
    	MachLib.append(el, "UnitConversionLabel2", " to ", doc);
    	Element unitConversion = MachLib.append(el, "UnitConversion", null, doc);
    	MachLib.append(unitConversion, "FromUnit", getTextOfChild(conv, "FromUnit"), doc);
    	MachLib.append(unitConversion, "ToUnit", getTextOfChild(conv, "ToUnit"), doc);
    	MachLib.append(unitConversion, "FromValue", getTextOfChild(conv, "FromValue"), doc);
    	MachLib.append(unitConversion, "ToValue", getTextOfChild(conv, "ToValue"), doc);
    	MachLib.append(unitConversion, "FromUnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + getTextOfChild(conv, "FromUnit"), doc);
    	MachLib.append(unitConversion, "ToUnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + getTextOfChild(conv, "ToUnit"), doc);
    }

    return el;
  }
  
  /**
   * Finds the keywords k depends on; keywords whose value source is averaged, constant or stored
   * return an empty list. Each expression keyword is matched by internal name, or else every other
   * keyword with that external name is added. The list can hold the same keyword twice when two
   * expression names resolve to it.
   */
  private static List<Keyword> getRelatedKeywords(Keyword k, Map<String, Keyword> internalToKeyword) {
	  List<Keyword> list = new ArrayList<Keyword>();
	  if (k.valueSource.equals("AVERAGED") || k.valueSource.equals("CONSTANT") || k.valueSource.equals("STORED_VALUE")) {
		  return list;
	  }
	  for (String s : k.expressionKeywords) {
		  if (internalToKeyword.containsKey(s)) {
			  list.add(internalToKeyword.get(s));
		  } else {
			  for (Keyword kk : internalToKeyword.values()) {
				  if (kk.external != null && !kk.external.isEmpty()) {
					  if (kk.external.equals(s) && !k.internal.equals(kk.internal)) {
						  list.add(kk);
					  }
				  }
			  }
		  }
	  }
	  // Fallback when nothing was found: for k with internal A1 and external Temp, another keyword
	  // with internal A2 and external Temp yields the list [A2].
	  if (list.isEmpty() && k.external != null && !k.external.isEmpty()) {
		  for (Keyword kk : internalToKeyword.values()) {
			  if (kk.external != null && !kk.external.isEmpty()) {
				  if (k.external.equals(kk.external) && !k.internal.equals(kk.internal)) {
					  list.add(kk);
				  }
			  }
		  }
	  }
	  return list;
  }
  
  /**
   * Maps a value source name to the caption shown for the keyword. An empty or unavailable source
   * reads as unavailable, and any source not listed, including AVERAGED, reads as a calculation
   * result.
   */
  private static String getValueSource(String valueSource) {
	  if (valueSource.equals(MachValueSources.STORED_VALUE.getName())) {
		  return "Using stored value";
	  } else if (valueSource.equals(MachValueSources.CONSTANT.getName())) {
		  return "Using stored constant value";
	  } else if (valueSource.equals(MachValueSources.TEMP_OVERRIDE.getName())) {
		  return "Using stored temporary override value";
	  } else if (valueSource.equals(MachValueSources.PERM_OVERRIDE.getName())) {
		  return "Using stored permenant override value";
	  } else if (valueSource.equals(MachValueSources.DERIVED_FROM_TEMP_OVERRIDE.getName())) {
		  return "Calculating using a temporary override value";
	  } else if (valueSource.equals(MachValueSources.DERIVED_FROM_PERM_OVERRIDE.getName())) {
		  return "Calculating using a permenant override value";
	  } else if (valueSource.isEmpty() || valueSource.equals(MachValueSources.UNAVAILABLE.getName())) {
		  return "Value is unavailable";
	  } else {
		  return "Calculation result";
	  }
  }

  /**
   * Adds the model details for keyword from the first MUAInstance in the input element whose
   * Keyword matches, then returns; when none matches, a single ModelError entry is written
   * instead.
   */
  public static void addInstanceInformation(final Element in, final Element out, String keyword, final Document doc, final MachMediator mediator) {
	  NodeList muaInstances = in.getElementsByTagName("MUAInstance");
	  if (muaInstances != null && muaInstances.getLength() > 0) {
		  for (int i = 0; i < muaInstances.getLength(); i++) {
			  Element el = (Element)muaInstances.item(i);
			  if (keyword.equals(getTextOfChild(el, "Keyword"))) {
				  MachLib.append(out, "ModelNameLabel", "Uncertainty model name:", doc);
				  MachLib.append(out, "ModelName", getTextOfChild(el, "Name"), doc);
				  MachLib.append(out, "ModelUnitLabel", "Model is in units:", doc);
				  MachLib.append(out, "ModelUnit", getTextOfChild(el, "Unit"), doc);
				  // The presence of any InconsistentUnits element is enough; its content is not
				  // read.
				  NodeList inconsistantUnits = el.getElementsByTagName("InconsistentUnits");
				  if (inconsistantUnits != null && inconsistantUnits.getLength() > 0) {
					  MachLib.append(out, "InconsistentUnitsLabel", "Model units and keyword units are incompatible", doc);
				  }
				  // Each Input becomes an entry with type, name, default value, units and a units
				  // link.
				  NodeList inputs = el.getElementsByTagName("Input");
				  if (inputs != null && inputs.getLength() > 0) {
					  MachLib.append(out, "InputLabel", "Input evaluation results:", doc);
					  for (int j = 0; j < inputs.getLength(); j++) {
						  Element outputInfo = MachLib.append(out, "Input", null, doc);
						  Element input = (Element)inputs.item(j);
						  MachLib.append(outputInfo, "Type", getTextOfChild(input, "InputType"), doc);
						  MachLib.append(outputInfo, "Name", getTextOfChild(input, "Name"), doc);
						  MachLib.append(outputInfo, "DefaultValue", getTextOfChild(input, "DefaultValue"), doc);
						  MachLib.append(outputInfo, "Units", getTextOfChild(input, "Units"), doc);
						  MachLib.append(outputInfo, "UnitsLink", MachLib.getRequiredProperty("com.britenor.mach.units_html_location", mediator.getProperties()) + "#" + getTextOfChild(input, "Units"), doc);
					  }
				  }
				  // Each contributor's percentage is the value squared times the sensitivity
				  // squared, divided by the MUAInstance Value and multiplied by 100. For value
				  // 0.2, sensitivity 3 and instance value 0.72: 0.04 × 9 = 0.36, divided by 0.72
				  // gives 0.5, times 100 gives 50.
				  NodeList contributors = el.getElementsByTagName("Contributor");
				  if (contributors != null && contributors.getLength() > 0) {
					  MachLib.append(out, "ContributorLabel", "Evaluating contributors Standard Uncertainty,  Sensitivity ...", doc);
					  MachLib.append(out, "ContributorPercentageLabel", "Contributors: % contributor", doc);
					  for (int j = 0; j < contributors.getLength(); j++) {
						  Element outputContributor = MachLib.append(out, "Contributor", null, doc);
						  Element contributor = (Element)contributors.item(j);
						  MachLib.append(outputContributor, "Value", getTextOfChild(contributor, "Value"), doc);
						  MachLib.append(outputContributor, "Sensitivity", getTextOfChild(contributor, "Sensitivity"), doc);
						  MachLib.append(outputContributor, "Name", getTextOfChild(contributor, "Name"), doc);
						  
						  String valueString = getTextOfChild(contributor, "Value");
						  String sensitivityString = getTextOfChild(contributor, "Sensitivity");
						  String parentValueString = getTextOfChild(el, "Value");
						  
						  String outputString = null;
						  // Empty or non-numeric text makes parseDouble throw
						  // NumberFormatException, which propagates out of this method and out of
						  // the constructor.
						  double value = Double.parseDouble(valueString);
						  double sensitivity = Double.parseDouble(sensitivityString);
						  double parentValue = Double.parseDouble(parentValueString);
						  double output = Math.pow(value, 2) * Math.pow(sensitivity, 2) / parentValue * 100d;
						  
						  // #.## keeps at most two decimals and drops trailing zeros, so 33.3333
						  // gives 33.33 and 50.0 gives 50.
						  outputString = new DecimalFormat("#.##").format(output);
						  
						  MachLib.append(outputContributor, "Percentage", outputString, doc);
					  }
				  }
				  return;
			  }
		  }
	  }
	  MachLib.append(out, "ModelError", "No model found for this keyword", doc);
  }
  
  /**
   * Returns the missing value property, or the literal default when it is not set; an empty
   * property value is returned as it is.
   */
  public static String getMissingValueString(final Properties properties) {
	  String missingValueString = properties.getProperty("com.britenor.mach.missing_value_string");
	  if (missingValueString == null) {
		  missingValueString = "1.e+31";
	  }
	  return missingValueString;
  }
}
