/*
 * Picks the UUT configuration for each coordinate from trigger keywords and attaches extra
 * aftertreatment UUTs to it. initialize looks up the TEST_ARTICLE_CONFIG, AIR_CONF and
 * N_AIR_METERS keywords and registers them as triggers; it must run first, since the other methods
 * read those fields. fireUutChange resolves the base UUT name, from the test article config or
 * else from the air configuration code. It then adds each AFT_ARTICLE_CONFIG UUT, renaming its
 * parts with any "@" suffix, and passes them to linkUUTS, which connects the
 * SYSTEM_EXHAUST_OUT_PORT ports to each AftertreatmentInlet. isSupplementalUUTChange keeps the
 * last keyword set in fields to detect changes, and clear resets it.
 */
package com.britenor.pam.calcs;

import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachGasJoinerMixerCompCalc;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.configs.MachTriggerHandling;
import com.britenor.mach.configs.uut.Component;
import com.britenor.mach.configs.uut.Topology;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class PAMTriggerHandling extends MachTriggerHandling {

    /**
     * Each constant is a bundle key; the annotation holds the default text, with {0} filled by the
     * offending UUT name, component name or port label.
     */
    @I18NMessage("Aftertreatment UUT {0} not located.")
    public static final String UUT_NOT_LOCATED = "PAMTriggerHandling.uutNotLocated";
    @I18NMessage("AftertreatementInlet component {0} not located.")
    public static final String NO_AFTERTREATMENT_COMPONENT = "PAMTriggerHandling.noAftertreatementComponent";
    @I18NMessage("Bad port label, {0}. Should be COMPONENT#PORT")
    public static final String BAD_PORT_ID = "PAMTriggerHandling.badPortLabel";
    @I18NMessage("Bad component in label, {0}.")
    public static final String BAD_COMPONENT = "PAMTriggerHandling.badComponent";
    @I18NMessage("Bad port in label, {0}.")
    public static final String BAD_PORT = "PAMTriggerHandling.badPort";
    /**
     * Keyword handles resolved once in initialize and read later by the UUT name lookups.
     */
    private MachParameterKeyword airConf;
    private MachParameterKeyword testArticleConfig;
    private MachParameterKeyword nAirMeters;
    /**
     * Last AFT_ARTICLE_CONFIG and SYSTEM_EXHAUST_OUT_PORT keywords and their values seen by
     * isSupplementalUUTChange, kept parallel by index; null when none have been stored or after
     * clear.
     */
    private List<MachParameterKeyword> keywords;
    private List<MachParameterValue> values;

    /**
     * This methods is called to give the trigger the mediator class, which is
     * used to call back to the algorithm layer
     *
     * @param mediator the mediator
     */
    @Override
    public void initialize(MachMediator mediator) {
        super.initialize(mediator);
        //Create the list of keywords for this project. The keywords are
        //looked up in the keyword database.
        List<MachParameterKeyword> keywords = new ArrayList<>(2);
        // Any of the three lookups may return null; all are fetched before the single check so one
        // exception covers them together.
        testArticleConfig = mediator.getDataStore().getParameterFactory().getKeyword("TEST_ARTICLE_CONFIG");
        keywords.add(testArticleConfig);
        airConf = mediator.getDataStore().getParameterFactory().getKeyword("AIR_CONF");
        keywords.add(airConf);
        nAirMeters = mediator.getDataStore().getParameterFactory().getKeyword("N_AIR_METERS");
        keywords.add(nAirMeters);
        if (testArticleConfig == null || airConf == null || nAirMeters == null) {
            throw new MachRuntimeException("TEST_ARTICLE_CONFIG, AIR_CONF, and N_AIR_METERS are not all available in the keyword database");
        }
        // Calls the base method directly because this class's own setTriggers override ignores its
        // argument.
        super.setTriggers(keywords);
    }

    /**
     * Triggers are set in initialize; supplied trigger keywords are ignored.
     *
     * @param triggerKeywords ignored
     */
    @Override
    public void setTriggers(List<MachParameterKeyword> triggerKeywords) {
    }
    /**
     * Fire a trigger based on UUT change keywords.
     * @param data the coordinate data
     */
    public void fireUutChange(MachCoordinateData data) {
        // Any exception below, including the SQLException declared by the name lookups, is
        // rethrown wrapped in a MachRuntimeException.
        try {
            // TEST_ARTICLE_CONFIG takes priority; only when it is missing or empty is the UUT
            // derived from AIR_CONF and N_AIR_METERS.
            String uutName = getUUTName(data, testArticleConfig);
            if (uutName == null) {
                uutName = getAirConfUUT(data);
            }
            // The base UUT is set both for this coordinate and in the configurator before any
            // aftertreatment UUT is added.
            mediator.setUUT(data.getCoordinate(), uutName);
            mediator.getConfigurator().setUUT(uutName);
            // Only keywords starting with AFT_ARTICLE_CONFIG or SYSTEM_EXHAUST_OUT_PORT come back,
            // with each value at the same index as its keyword.
            ValuesKeywords vk = populateKeywordsValues(data);
            List<MachParameterKeyword> keywords = vk.getKeywordsIn();
            List<MachParameterValue> values = vk.getValuesIn();
            // With no such keywords the base UUT stands alone and no linking is done.
            if (keywords.size() == 0) {
                return;
            }
            // Add any Aftertreatment configurations.
            List<String> addedUUTS = new ArrayList<>(keywords.size());
            for (int i = 0; i < keywords.size(); i++) {
                // A prefix match, so AFT_ARTICLE_CONFIG and any numbered or suffixed variants are
                // all handled.
                if (keywords.get(i).getName().startsWith("AFT_ARTICLE_CONFIG")) {
                    MachKeywordValue mpv = values.get(i);
                    // Missing, null or blank values are skipped.
                    if (mpv != null && mpv.getValue() != null && mpv.getValue().getStringValue() != null
                            && !mpv.getValue().getStringValue().trim().isEmpty()) {
                        String inputUUTName = mpv.getValue().getStringValue();
                        // Recorded before the name is resolved, so it is passed to linkUUTS even
                        // when the lookup below fails.
                        addedUUTS.add(inputUUTName);
                        uutName = inputUUTName;
                        String suffix = "";
                        // Example: "DOC.2@B" splits into the name "DOC.2" and the suffix "@B".
                        if (inputUUTName.contains("@")) {
                            int position = inputUUTName.indexOf("@");
                            uutName = uutName.substring(0, position);
                            suffix = inputUUTName.substring(position);
                        }
                        // One- and two-part names resolve to the highest revision found;
                        // three-part names are kept as given.
                        uutName = getUUTName(uutName);
                        if (uutName == null) {
                            mediator.logMsg(Level.SEVERE, UUT_NOT_LOCATED, new Object[]{inputUUTName});
                        }
                        else {
                            Uut uut = mediator.getConfigurator().getUut(uutName);
                            if (uut == null) {
                                mediator.logMsg(Level.SEVERE, UUT_NOT_LOCATED, new Object[]{inputUUTName});
                            }
                            else {
                                // With suffix "@B", a component AftertreatmentInlet becomes
                                // AftertreatmentInlet@B and topology ends change to match, which
                                // is the name linkUUTS searches for.
                                if (!suffix.isEmpty()) {
                                    //If the aftertreatment name has a suffix, we need to
                                    // alter all of the internal names of the components
                                    // and the topology so they all have the correct
                                    // suffix.
                                    for (Component c : uut.getComponent()) {
                                        c.setComponentName(c.getComponentName() + suffix);
                                    }
                                    for (Topology t : uut.getTopology()) {
                                        t.setFromComponent(t.getFromComponent() + suffix);
                                        t.setToComponent(t.getToComponent() + suffix);
                                    }
                                }
                                // The coordinate's UUT is set to this aftertreatment UUT's name
                                // before the UUT is added to the configurator.
                                mediator.setUUT(data.getCoordinate(), uut.getName());
                                mediator.getConfigurator().addUUT(uut);
                            }
                        }
                    }
                }
            }
            // Runs only after every aftertreatment UUT is added, because it looks their components
            // up by their suffixed names.
            linkUUTS(addedUUTS, keywords, values);
        }
        catch (Exception e) {
            throw new MachRuntimeException("Database error querying for UUT revision number", e);
        }
    }
    /**
     * This method is called after a trigger changes the UUT. The supplied
     * aftertreatment UUTs are all associated with the aftertreatment inlet
     * Component and the other exhaust ports in that component are not connected
     * to anything. This method will connect up the system exhaust port to that
     * component.
     */
    private void linkUUTS(List<String> addedUUTS, List<MachParameterKeyword> keywords, List<MachParameterValue> values) {
        // Each added name's "@" suffix, or none, selects both the SYSTEM_EXHAUST_OUT_PORT keyword
        // and the AftertreatmentInlet component to connect.
        for (String uut : addedUUTS) {
            String suffix = "";
            if (uut.contains("@")) {
                suffix = uut.substring(uut.indexOf("@"));
            }
            String keywordValue = null;
            for (int i = 0; i < keywords.size(); i++) {
                MachParameterKeyword mpk = keywords.get(i);
                // Exact name match: suffix "@B" needs "SYSTEM_EXHAUST_OUT_PORT@B", no suffix needs
                // the plain name; the first match wins.
                if (mpk.getName().equals("SYSTEM_EXHAUST_OUT_PORT" + suffix)
                        && values.get(i) != null && values.get(i).getValue() != null) {
                    keywordValue = values.get(i).getValue().getStringValue();
                    break;
                }
            }
            // Without a port label the aftertreatment UUT is left unconnected.
            if (keywordValue == null || keywordValue.isEmpty()) {
                continue;
            }
            // Several labels, such as "Turbo1#GasOut, Turbo2#GasOut", are merged through a gas
            // joiner whose GasOut feeds the inlet's ExhaustIn.
            if (keywordValue.contains(",")) {
                MachComponentCalculations toMCC = mediator.getConfigurator().findMCC("AftertreatmentInlet" + suffix);
                if (toMCC == null) {
                    mediator.logMsg(Level.SEVERE, NO_AFTERTREATMENT_COMPONENT, new Object[]{"AftertreatmentInlet" + suffix});
                    continue;
                }
                MachGasJoinerMixerCompCalc joiner = new MachGasJoinerMixerCompCalc();
                MachPort fromPort = joiner.findPort("GasOut");
                MachPort toPort = toMCC.findPort("ExhaustIn");
                mediator.getConfigurator().setLinks(toPort, fromPort);
                String[] portLabels = keywordValue.split(",");
                // j counts only labels that linked, so joiner inputs fill GasIn1, GasIn2 and on
                // without gaps; if the first of two labels is bad, the second goes to GasIn1.
                for (int i = 0, j = 0; i < portLabels.length; i++) {
                    // Each label must be exactly COMPONENT#PORT; a bad label is logged and skipped
                    // without stopping the rest.
                    String[] tokens = portLabels[i].trim().split("#");
                    if (tokens.length != 2) {
                        mediator.logMsg(Level.SEVERE, BAD_PORT_ID, new Object[]{portLabels[i]});
                        continue;
                    }
                    MachComponentCalculations fromMCC = mediator.getConfigurator().findMCC(tokens[0]);
                    if (fromMCC == null) {
                        mediator.logMsg(Level.SEVERE, BAD_COMPONENT, new Object[]{portLabels[i]});
                        continue;
                    }
                    fromPort = fromMCC.findPort(tokens[1]);
                    if (fromPort == null) {
                        mediator.logMsg(Level.SEVERE, BAD_PORT, new Object[]{portLabels[i]});
                        continue;
                    }
                    toPort = joiner.findPort("GasIn" + (j + 1));
                    mediator.getConfigurator().setLinks(toPort, fromPort);
                    j++;
                }
            }
            else {
                // A single label is linked straight to the inlet's ExhaustIn with no joiner.
                String[] tokens = keywordValue.split("#");
                if (tokens.length != 2) {
                    mediator.logMsg(Level.SEVERE, BAD_PORT_ID, new Object[]{keywordValue});
                    continue;
                }
                MachComponentCalculations fromMCC = mediator.getConfigurator().findMCC(tokens[0]);
                if (fromMCC == null) {
                    mediator.logMsg(Level.SEVERE, BAD_COMPONENT, new Object[]{keywordValue});
                    continue;
                }
                MachComponentCalculations toMCC = mediator.getConfigurator().findMCC("AftertreatmentInlet" + suffix);
                if (toMCC == null) {
                    mediator.logMsg(Level.SEVERE, NO_AFTERTREATMENT_COMPONENT, new Object[]{"AftertreatmentInlet" + suffix});
                    continue;
                }
                MachPort fromPort = fromMCC.findPort(tokens[1]);
                if (fromPort == null) {
                    mediator.logMsg(Level.SEVERE, BAD_PORT, new Object[]{keywordValue});
                    continue;
                }
                MachPort toPort = toMCC.findPort("ExhaustIn");
                mediator.getConfigurator().setLinks(toPort, fromPort);
            }
        }
    }
    /**
     * Query for the TEST_ARTICLE_CONFIG name. The name could be either a valid
     * UUT config name, or the fully qualified name (SPACE.NAME.REV).
     */
    private String getUUTName(MachCoordinateData data, MachParameterKeyword mpk) throws SQLException {
        // Reads the TEST_ARTICLE_CONFIG value; null or empty gives null, and any "@" suffix is
        // dropped before the name is resolved.
        MachKeywordValue mpv = data.getValue(testArticleConfig);
        if (mpv.getValue() == null || mpv.getValue().getStringValue() == null) {
            return null;
        }
        String inputUUTName = mpv.getValue().getStringValue();
        if (inputUUTName == null || inputUUTName.isEmpty()) {
            return null;
        }
        if (inputUUTName.contains("@")) {
            inputUUTName = inputUUTName.substring(0, inputUUTName.indexOf("@"));
        }
        return getUUTName(inputUUTName);
    }

    /**
     * Three dot parts (SPACE.NAME.REV) return as given, one part is searched in space Mach, two
     * are SPACE.NAME, and any other count returns unchanged; "Lab.DOC" searches for the highest
     * "Lab.DOC.<rev>".
     */
    private String getUUTName(String uutName) throws SQLException {
        if (uutName.contains("@")) {
            int position = uutName.indexOf("@");
            uutName = uutName.substring(0, position);
        }
        // The dot is escaped because split takes a regular expression.
        String[] tokens = uutName.split("\\.");
        if (tokens.length == 3) {
            return uutName;
        }
        else if (tokens.length == 1) {
            return queryForUUT("Mach", tokens[0]);
        }
        else if (tokens.length != 2) {
            return uutName;
        }
        else {
            return queryForUUT(tokens[0], tokens[1]);
        }
    }
    /**
     * Search for the UUT with the highest revision number.
     */
    private String queryForUUT(String space, String uutName) {
        List<String> uutNames = mediator.getConfigurator().getUUTNames();
        //Start with a bogus revision number and loop through looking
        //for UUT names that start with SPACE.NAME.
        int rev = -1;
        // The trailing dot keeps "Mach.DOC" from matching "Mach.DOC2.1".
        String test = space + "." + uutName + ".";
        for (String uut : uutNames) {
            if (!uut.startsWith(test)) {
                continue;
            }
            try {
                // Example: with Mach.DOC.1, Mach.DOC.3 and Mach.DOC.2 present, rev ends at 3 and
                // "Mach.DOC.3" is returned.
                int revTest = Integer.parseInt(uut.substring(test.length()));
                if (revTest > rev) {
                    rev = revTest;
                }
            }
            catch (NumberFormatException e) {
                System.err.println(uut.substring(test.length()));
                System.err.println("Bad rev number");
                continue;
            }
        }
        // Null when no name in that space and name has an integer revision.
        return rev == -1 ? null : test + Integer.toString(rev);
    }
    /**
     * Get the UUT name based on AIR_CONF and N_AIR_METERS
     */
    private String getAirConfUUT(MachCoordinateData data) {
        // AIR_CONF is truncated to an integer code; codes 14 and 15 also need the meter count.
        Double value = MachLib.getCoherentValue(data.getValue(airConf));
        if (value != null) {
            int airCode = value.intValue();
            String uutName = null;
            if (airCode != 14 && airCode != 15) {
                uutName = Integer.toString(airCode);
            }
            else {
                value = MachLib.getCoherentValue(data.getValue(nAirMeters));
                // Only a meter count of exactly 4 gives 4; missing or any other value gives 2, so
                // code 14 with 3 meters searches Mach.14_2.
                int meterValue = (value != null && value.intValue() == 4) ? 4 : 2;
                uutName = airCode + "_" + meterValue;
            }
            return queryForUUT("Mach", uutName);
        }
        // Null when AIR_CONF has no coherent value.
        return null;
    }
    /**
     * Verify if keyword values have been changed. If so then trigger a change.
     */
    public boolean isSupplementalUUTChange(MachCoordinateData data) {
        // Compares the current aftertreatment keyword set with the one stored by the previous
        // call, storing the new set each time it reports a change.
        ValuesKeywords vk = populateKeywordsValues(data);
        List<MachParameterKeyword> keywordsIn = vk.getKeywordsIn();
        List<MachParameterValue> valuesIn = vk.getValuesIn();
        // First call with none present is no change; first call with some present is a change.
        if (keywords == null && keywordsIn.size() == 0) {
            return false;
        }
        else if (keywords == null && keywordsIn.size() > 0) {
            keywords = keywordsIn;
            values = valuesIn;
            return true;
        }
        else if (keywords.size() != keywordsIn.size()) {
            if (keywordsIn.size() == 0) {
                keywords = null;
                values = null;
            }
            else {
                keywords = keywordsIn;
                values = valuesIn;
            }
            return true;
        }
        else {
            // Same count: each stored keyword is searched in the new list by equals, so order may
            // differ; a missing keyword or an unequal value is a change.
            for (int i = 0; i < keywords.size(); i++) {
                boolean matched = false;
                for (int j = 0; j < keywordsIn.size(); j++) {
                    if ((keywords.get(i)).equals(keywordsIn.get(j))) {
                        matched = true;
                        if (!MachLib.compareEqual(values.get(i), valuesIn.get(j))) {
                            keywords = keywordsIn;
                            values = valuesIn;
                            return true;
                        }
                    }
                }
                if (!matched) {
                    keywords = keywordsIn;
                    values = valuesIn;
                    return true;
                }
            }
            // Every stored keyword was found with an equal value.
            return false;
        }
    }

    @Override
    public void clear() {
        // Forgets the stored set, so the next isSupplementalUUTChange call with any aftertreatment
        // keywords reports a change.
        super.clear();
        keywords = null;
        values = null;
    }

    /**
     * Scans every parameter of the coordinate and keeps those with either prefix, in the map's key
     * order, adding the keyword and value at the same index.
     */
    private ValuesKeywords populateKeywordsValues(MachCoordinateData data) {
        List<MachParameterKeyword> keywordsIn = new ArrayList<>();
        List<MachParameterValue> valuesIn = new ArrayList<>();
        for (MachParameterKeyword mpk : data.getAllParameterValues().keySet()) {
            if (mpk.getName().startsWith("AFT_ARTICLE_CONFIG") || mpk.getName().startsWith("SYSTEM_EXHAUST_OUT_PORT")) {
                keywordsIn.add(mpk);
                valuesIn.add(data.getAllParameterValues().get(mpk));
            }
        }
        return new ValuesKeywords(keywordsIn, valuesIn);
    }

    /**
     * Pair of parallel lists returned by populateKeywordsValues; Lombok generates the getters and
     * the package-level constructor.
     */
    @Data
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    private static class ValuesKeywords {

        private List<MachParameterKeyword> keywordsIn;
        private List<MachParameterValue> valuesIn;
    }
}
