/*
 * Provides the data side of a desktop GUI that runs directly on a local Mach instance.
 * Construction reads configuration once: it settles the sorted list of numeric channel names, the
 * optional preferred keyword and the string unit, which later calls use to leave out non-numeric
 * units. Retrieval and diagnosis calls share one pattern: they clear inline and temporary
 * overrides, build a coordinate string from the inputs, apply any UUT choice, call Mach and clear
 * the overrides again. File-based data is handed to Mach through the mediator's general storage,
 * which generateFileIndexes fills before coordinates are listed.
 */
package com.britenor.mach.prog.data_gui;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDiagnosticLevel;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachResultsFormatting;
import com.britenor.mach.util.MachRuntimeException;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachDataGUILocalImpl extends DataGUIAbstract {
    @I18NMessage("I/O error inputting properties file: {0}")
    public static final String  IO_PROPERTIES_ERROR        = "MachDataGUILocalImpl.ioPropertiesError";
    @I18NMessage("Dataset Name")
    public static final String  DATA_SET_NAME              = "MachDataGUILocalImpl.dataSetName";
    @I18NMessage("The keyword {0} provided in com.britenor.mach.prog.data_gui.keywordList is not a valid keyword or is not a numeric channel.")
    public static final String  KEYWORD_LIST_ERROR         = "MachDataGUILocalImpl.keywordListError";
    @I18NMessage("The keyword {0} provided in com.britenor.mach.prog.data_gui.preferredKeyword is not a valid keyword or is not a numeric channel.")
    public static final String  INVALID_PREFERRED_KEYWORD  = "MachDataGUILocalImpl.invalidPrefferedKeyword";
    /**
     * Names of the keywords offered as numeric channels, sorted alphabetically; its size also
     * decides whether coordinates need a keyword prefix.
     */
    private List<String>        numericChannels;
    private MachMediator        mediator;
    /**
     * Unit object for "string", compared by identity to tell numeric keywords and units from text
     * ones.
     */
    private MachUnit            stringUnit;
    private Mach                mach;
    private String[]            datasetPropertyNames;
    /**
     * Rows of {coordinate range, data set name}, fixed in populateDataSetInformation.
     */
    private String              availableDataSets[][];
    /**
     * Stays null unless the preferredKeyword property names an acceptable keyword.
     */
    private String              preferredNumericKeyword;

    public MachDataGUILocalImpl() {
        // The properties file path comes from the mach_properties system property; a read failure
        // is rethrown unchecked with that path in the message.
        final Path path = Paths.get(System.getProperty("mach_properties"));
        final Properties properties = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(path, Charset.defaultCharset())) {
            properties.load(reader);
        } catch (final IOException e) {
            throw new MachRuntimeException(MachLib.getMsg(IO_PROPERTIES_ERROR,
                System.getProperty("mach_properties")), e);
        }
        mach = new Mach(properties);
        // The tag also comes from a system property; the assert only runs when assertions are
        // enabled.
        Object o = mach.setTag(System.getProperty("tag"));
        assert o == null;

        loadPropertiesFromMach();
    }
    /**
     * Reuses an already configured Mach instead of reading a properties file.
     */
    public MachDataGUILocalImpl(Mach mach){
        this.mach=mach;
        loadPropertiesFromMach();
    }
    
    /**
     * Order matters: the mediator and stringUnit must be set before either keyword property is
     * checked against them.
     */
    private void loadPropertiesFromMach(){
        mediator = mach.getMach().getMediator();
        final Properties properties = mediator.getProperties();
        final String keywordListString = properties.getProperty("com.britenor.mach.prog.data_gui.keywordList");
        stringUnit = mediator.getUnitsFactory().getUnitForInternal("string");
        final String preferredKeywordString = properties.getProperty("com.britenor.mach.prog.data_gui.preferredKeyword");
        if (preferredKeywordString != null) {
            MachKeyword pk = mediator.getKeyword(preferredKeywordString);
            // A preferred keyword is rejected only when it is unknown, or when it has the string
            // unit; a numeric parameter keyword is accepted.
            if (pk == null || pk.getDefaultUnit() == stringUnit)
                throw new MachRuntimeException(MachLib.getMsg(INVALID_PREFERRED_KEYWORD, preferredKeywordString));
            preferredNumericKeyword = pk.getName();
        }

        numericChannels = new ArrayList<String>();
        final List<MachChannelKeyword> channels = mediator.getChannelFactory().getAllKeywords();
        if (keywordListString != null && !keywordListString.isEmpty()) {
            // Whitespace is stripped before splitting, so " A, B ,C" becomes the names A, B and C.
            String keywordList[] = keywordListString.replaceAll("\\s+", "").split(",");
            for (String keywordString : keywordList) {
                MachKeyword mk = mediator.getKeyword(keywordString);
                // Unlike the preferred keyword, every listed keyword must be a channel and not use
                // the string unit. An unknown name, for which getKeyword returns null, is rejected
                // the same way.
                if (mk == null || mk.getDefaultUnit() == stringUnit || !(mk instanceof MachChannelKeyword)) 
                    throw new MachRuntimeException(MachLib.getMsg(KEYWORD_LIST_ERROR, keywordString));
                numericChannels.add(mk.getName());
            }
        } else { //default to every numeric channel keyword
            for (MachKeyword mk : channels) {
                if (mk.getDefaultUnit() != stringUnit)
                    numericChannels.add(mk.getName());
            }
        }
        // Sorting runs in both branches, so the listed order in the property is not kept.
        Collections.sort(numericChannels);
        populateDataSetInformation();
    }

    private void populateDataSetInformation() {
        // Two fixed rows of {range, name}; nothing here queries Mach for data sets.
        availableDataSets = new String[][] { { "0-1", "ENGINE/DEMO_SWAT/TEST/MODE/Measurement1" },
                { "0-2", "ENGINE/DEMO_SWAT/TEST/MODE/Measurement2" } };
        // The first column header is empty and the second is the localized data set label,
        // matching the two columns of availableDataSets.
        datasetPropertyNames = new String[] { "", MachLib.getMsg(DATA_SET_NAME) };
    }

    @Override
    public String[][] getAvailableDatasets() {
        return availableDataSets;
    }

    @Override
    public String[] getFileTypes() {
        // Parsed like the keyword list: whitespace removed, split on commas; an absent property
        // gives an empty array.
        final String fileTypeList = mediator.getProperties().getProperty("com.britenor.mach.impl.MachDataFileType");
        return fileTypeList != null ? fileTypeList.replaceAll("\\s+", "").split(",") : new String[0];
    }

    @Override
    public String[] getNumericKeywords() {
        return numericChannels.toArray(new String[numericChannels.size()]);
    }

    @Override
    public //double array of string!
    String[][] getPossibleUnits(String keywordName) {
        // Result row 0 holds the keyword's default unit name alone; row 1 holds the sorted names
        // of every unit of its quantity type except the string unit. An unknown keyword gives an
        // empty array.
        final List<String> units = new ArrayList<String>();
        final MachKeyword mk = mediator.getKeyword(keywordName);

        if (mk == null)
            return new String[0][0];
        for (final MachUnit mu : mediator.getUnitsFactory().getUnits(mk.getQuantityType())) {
            if (stringUnit != mu) {
                units.add(mu.getName());
            }
        }
        Collections.sort(units);

        return new String[][] {{mk.getDefaultUnit().getName()}, units.toArray(new String[units.size()]) };
    }

    @Override
    public String[] validateRetrievalItems(List<String> retrievalItems) {
        // Returns one message per validated item, in the same order: an empty string when the item
        // resolved, otherwise the mediator messages for that item joined by newlines.
        List<MachRetrievalItem> lmri = mach.getValues().validateRetrievalItems(retrievalItems, MachValidationLevel.FORGIVING);
        List<String> errorMessages = new ArrayList<String>(retrievalItems.size());
        for (int i = 0; i < lmri.size(); ++i) {
            // An item counts as failed when it is null or carries no keyword, expression or
            // script.
            if (lmri.get(i) == null || (lmri.get(i).getKeyword() == null && lmri.get(i).getExpression() == null && lmri.get(i).getScript() == null)) {
                // Messages are cleared and the item is validated again on its own, so the
                // collected messages belong only to that item and not to the batch run.
                mediator.clearMessages();
                List<String> problemString = new ArrayList<String>(1);
                problemString.add(retrievalItems.get(i));
                mach.getValues().validateRetrievalItems(problemString, MachValidationLevel.FORGIVING);
                List<String> messages = mediator.getMessages();
                StringBuilder sb = new StringBuilder();
                boolean firstTime = true;
                for (String s : messages) {
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        sb.append("\n");
                    }
                    sb.append(s);
                }
                errorMessages.add(sb.toString());
            } else {
                errorMessages.add("");
            }
        }

        return errorMessages.toArray(new String[errorMessages.size()]);
    }

    @Override
    public String[] getDatasetPropertyNames() {
        return datasetPropertyNames;
    }

    @Override
    public String getPreferredNumericKeyword() {
        return preferredNumericKeyword;
    }

    @Override
    public Object[] generateFileIndexes(String fileType, List<String> keywordFileContents) {
        List<Object> list = new ArrayList<Object>();
        // Both storage entries are removed first, so a call with a null fileType leaves no earlier
        // file behind for the data store to read.
        mediator.getGeneralStorage().remove("MachAbstractFileDataStore.dataFile");
        mediator.getGeneralStorage().remove("MachAbstractFileDataStore.dataFileType");
        if (fileType != null) {
            mediator.getGeneralStorage().put("MachAbstractFileDataStore.dataFile",
                    keywordFileContents.toArray(new String[0]));
            mediator.getGeneralStorage().put("MachAbstractFileDataStore.dataFileType", fileType);
            // A local file stands as the data set, named by its type.
            mach.createDataSetName(fileType);
            // Coordinates are read after the data set name is created, so they come from the file
            // just stored.
            final MachDataSetCoordinates mdsc = mach.getAllCoordinates();
            final Iterator<MachDataSetCoordinate> iter = mdsc.iterator();
            while (iter.hasNext()) {
                MachDataSetCoordinate c = iter.next();
                list.add(c.getObject());
            }
        }
        return list.toArray(new Object[0]);
    }

    @Override
    public String[][] getResults(RetrievalInputs ri) {
        final List<MachCheckSet> userChecks = null;
        final List<MachDataSection> options = null;
        final List<MachStandardizedCheckSets> standardizedChecks = null;
        final MachUncertaintyType type = null;

        // Overrides are cleared before and after the retrieval so values from one request do not
        // carry into the next.
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();

        final String coordinates;
        // Example: startingIndex "5" and endingIndex "9" give "5-9"; with several channels,
        // coordinatesKeyword "kw" and coordinates "12" give "kw:12"; with a single numeric channel
        // the bare value "12" is used.
        if (ri.startingIndex != null)
            coordinates = ri.startingIndex + "-" + ri.endingIndex;
        else if (numericChannels.size() == 1) {
            coordinates = ri.coordinates;
        } else {
            coordinates = ri.coordinatesKeyword + ":" + ri.coordinates;
        }

        //if a uut is set, we more or less want to treat it as if the uut is fixed for this use of the GUI
        setUUT(ri);

        // A file type, when given, is used as the data set name in place of ri.dataSetName,
        // matching the name created in generateFileIndexes.
        final MachRetrievalResults mrr = mach.getResults(ri.fileType != null ? ri.fileType : ri.dataSetName, coordinates, ri.retrievalItems,
                MachValidationLevel.FORGIVING, options, Double.valueOf(ri.coverage), type, ri.spcDataSet,
                ri.spcCoordinates, ri.overrides, userChecks, standardizedChecks);

        // A missing result or missing value list yields an empty 0 by 0 array rather than null.
        if (mrr == null || mrr.getRetrievalValues() == null) {
            return new String[0][0];
        }

        String[][] rr = new String[2][];
        // CSV output is chosen when any user or standardized checks are given, or when options ask
        // for sections other than the single DATA section.
        if ((userChecks != null && !userChecks.isEmpty()) || (standardizedChecks != null && !standardizedChecks.isEmpty())
                || (options != null && options.size() != 0 && (options.size() != 1 || options.get(0) != MachDataSection.DATA))) {
            List<String> csvLines = mrr.toCSV(ri.includeUnitsInKeywordRow, false);
            rr[0] = csvLines.toArray(new String[csvLines.size()]);

            if (type != null) {
                csvLines = mrr.toCSV(ri.includeUnitsInKeywordRow, true);
                rr[1] = csvLines.toArray(new String[csvLines.size()]);
            } else {
                rr[1] = new String[0];
            }
        } else {
            final List<List<MachRetrievalValue>> results = mrr.getRetrievalValues();
            // The flag is inverted because the formatter takes whether to leave units out of the
            // keyword row.
            MachResultsFormatting formatting = new MachResultsFormatting(!ri.includeUnitsInKeywordRow);
            List<String> strings = formatting.getResults(results, false, mrr.getRetrievalItems());
            rr[0] = strings.toArray(new String[0]);

            if (type != null) {
                strings = formatting.getResults(results, true, mrr.getRetrievalItems());
                rr[1] = strings.toArray(new String[0]);
            } else {
                rr[1] = new String[0];
            }
        }

        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
        return rr;
    }
    
    @Override
    public void doDiagnose(RetrievalInputs ri) {
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();

        String coordinates;
        // Coordinates are built as in getResults.
        if (ri.startingIndex != null)
            coordinates = ri.startingIndex + "-" + ri.endingIndex;
        else if (numericChannels.size() == 1) {
            coordinates = ri.coordinates;
        } else {
            coordinates = ri.coordinatesKeyword + ":" + ri.coordinates;
        }

        // Unlike getResults, the data set is selected here by creating its name on the Mach
        // instance before diagnosis.
        if (ri.dataSetName != null && !ri.dataSetName.isEmpty()) {
            mach.createDataSetName(ri.dataSetName);
        }

        //if a uut is set, we more or less want to treat it as if the uut is fixed for this use of the GUI
        setUUT(ri);        

        try {
            // Each call creates new files named with the prefix mach_diagnose_ and a .xml or .html
            // suffix.
            Path xmlPath = Files.createTempFile("mach_diagnose_","" + ".xml");
            Path htmlPath = Files.createTempFile("mach_diagnose_","" + ".html");

            // The coordinate is taken from startingIndex parsed as an integer, and only the first
            // retrieval item is diagnosed.
            MachDataSetCoordinate coordinate = mach.createDataSetCoordinate(Integer.parseInt(ri.startingIndex));
            MachKeyword keyword = mach.getKeywords().getKeyword(ri.retrievalItems.get(0));
            mach.getValues().getDiagnosticResults(coordinate, keyword, null,null, null, 2.0, MachDiagnosticLevel.STANDARD, 
                    xmlPath, htmlPath, (String)mach.getMach().getMediator().getProperties().get("com.britenor.mach.diagnose.uutImages"), ri.overrides);
            try {
                // Failing to open the browser is only logged; a failure creating the temp files
                // goes to the caller, which shows it.
                Desktop.getDesktop().open(htmlPath.toFile());
            }
            catch(Exception e) { e.printStackTrace(); }
        } catch(IOException e) { throw new MachRuntimeException(e.toString(), e); }
        

        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
    }


    /**
     * Applies a UUT only when one is supplied. With UUT changes enabled the UUT is set by name
     * through trigger handling; otherwise the UUT object is set on the configurator directly. If
     * changes are enabled but only a UUT object is given, or disabled but only a name is given,
     * nothing is set.
     */
    private void setUUT(RetrievalInputs ri) {
        if (ri.uutName != null || ri.uut != null) {
            MachConfigurator configurator = mach.getMach().getMediator().getConfigurator();
            if (ri.enableUutChanges && ri.uutName != null) {
                // Triggers are switched on just around the set and switched back off afterwards.
                configurator.toggleUutTriggers(true);
                configurator.getTriggerHandling().setUUT(ri.uutName);
                configurator.toggleUutTriggers(false);
            } else if (!ri.enableUutChanges && ri.uut != null) {
                configurator.toggleUutTriggers(true);
                configurator.setUUT(ri.uut);
                configurator.toggleUutTriggers(false);
            }
        }
    }

    @Override
    public String[][] getKeywords() {
        List<MachParameterKeyword> parameterList = mach.getKeywords().getAllParameterKeywords();
        String[] parameterArray = new String[parameterList.size()];
        for(int i = 0; i < parameterArray.length; i++){
            parameterArray[i]=parameterList.get(i).getName();
        }
        
        List<MachChannelKeyword> channelList = mach.getKeywords().getAllChannelKeywords();
        String[] channelArray = new String[channelList.size()];
        for(int i = 0; i < channelArray.length; i++){
            channelArray[i]=channelList.get(i).getName();
        }
        
        List<MachKeyword> calculatedList = mach.getCalculatedKeywords(mach.getMach().getMediator().getConfigurator().getUutName());
        String[] calcArray = new String[calculatedList.size()];
        for(int i = 0; i < calcArray.length; i++){
            calcArray[i]=calculatedList.get(i).getName();
        }
        
        String[][] keywords = new String[3][];
        keywords[0]=parameterArray;
        keywords[1]=channelArray;
        keywords[2]=calcArray;
        return keywords;
    }
}
