/*
 * Builds the channel keyword table from the datastore at initialization and later resolves
 * decorated channel names to cached keyword objects. initialize runs the superclass setup, then
 * reads section classifications and channel rows through the connection held in the mediator's
 * general storage. Rows that share a datacode are collapsed into one keyword whose aliases map to
 * the same object in channelsTable. getKeyword parses a full name, resolves its base through the
 * superclass, and wraps the result in a PAMChannelKeyword that is cached per exact name. The
 * statistical extension table fixes the meaning of the extension digits that PAMCodeToKeyword
 * decodes.
 */
package com.britenor.pam.impl;

import com.britenor.mach.api.MachAttributes;
import com.britenor.mach.api.MachChannelClassification;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachAbstractChannelFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.extend.PAMChannelKeyword;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "PAMBundle")
public class PAMChannelFactory extends MachAbstractChannelFactory {

    @I18NMessage("Can't initialize channels.")
    public static final String INITIALIZATION_FAILURE = "PAMChannelFactory.initializationFailure";

    /**
     * Thrown from generateKeyword when the units factory does not know a row's default unit, and
     * this aborts initialization.
     */
    @I18NMessage("PAMChannelFactory.initialize: Bad unit of measure name: {0}")
    public static final String BAD_UNITS = "PAMChannelFactory.badUnits";

    /**
     * Used as the error message when getKeyword cannot resolve a base name. It is also passed to
     * logMsg for stored names that contain '@' or '.'.
     */
    @I18NMessage("Invalid channel keyword {0}")
    public static final String BAD_KEYWORD = "PAMChannelFactory.badKeyword";

    @I18NMessage("Unable to locate keyword: {0}")
    public static final String KEYWORD_NOT_FOUND = "PAMChannelFactory.keywordNotFound";

    @I18NMessage("Bad base keyword, contains '@' or '.': {0}")
    public static final String BAD_BASE_KEYWORD = "PAMChannelFactory.badBaseKeyword";

    /*
     * The following code and strings encode the order and meaning of the statistical calculations.
     */
    private static final String[][] statisticalExtensions = {
            { "AV", "mean" },
            { "MN", "minimum" },
            { "MX", "maximum" },
            { "RN", "range" },
            { "SD", "sigma" },
            { "CV", "coeff of variance" },
            { "ST", "start time" },
            { "EN", "end time" },
            { "TN", "time of min" },
            { "TX", "time of max" },
            { "C1", "slope" },
            { "C0", "intercept" },
            { "IV", "initial value" },
            { "FV", "final value" },
            { "DL", "delta" },
            { "IN", "newton integral" },
            { "IT", "trapezoid integral" },
            { "RS", "rsquared" },
            { "E0", "std error" },
            { "E1", "std error of slope" },
            { "RA", "sample rate" },
            { "NM", "number of samples" },

            { "XE", "unknown 1" },
            { "RX", "unknown 2" },
            { "SE", "student t" },
            { "RC", "requested confidence" },

            { "CI", "confidence interval" },
            { "I0", "90%confidence intvl" },
            { "I5", "95%confidence intvl" },
            { "I9", "99%confidence intvl" },

            { "ME", "median of data set" },
            { "MD", "mean abs deviation" },
            { "RM", "root mean squared" },

            { "QF", "quality factor" },
            { "NR", "numsamples rejected" },
    };

    /*
     * Cache of keyword objects by full channel name.
     */
    private Map<String, PAMChannelKeyword> savedChannelKeywords;

    /**
     * The order matters: the cache is reset, then the superclass sets up shared state such as
     * mediator and unitsFactory, and only then are the tables loaded.
     */
    @Override
    public void initialize(Properties properties, MachMediator mediator) {
        // A new cache on each initialize drops wrappers built against a previous load. getKeyword
        // also locks on this map, so it must exist before any lookup.
        savedChannelKeywords = new HashMap<String, PAMChannelKeyword>();

        super.initialize(properties, mediator);

        try {
            // A SQLException is wrapped so that callers see only MachRuntimeException. A
            // MachRuntimeException from generateKeyword passes through unwrapped.
            initializeImpl(properties, mediator);
        } catch (SQLException e) {
            throw new MachRuntimeException(PAMLib.getMsg(INITIALIZATION_FAILURE), e);
        }
    }

    private void initializeImpl(Properties properties, MachMediator mediator) throws SQLException {
        // Something else must place the connection under this key in general storage first. It is
        // used here but not closed.
        Connection connection = (Connection)mediator.getGeneralStorage().get("datastore_connection");

        Map<Integer, String> classificationCodes = new HashMap<Integer, String>();
        String schema = PAMLib.getSchema(properties);
        Statement stmt = connection.createStatement();
        // The schema string is concatenated directly in front of the table names.
        ResultSet rs = stmt.executeQuery("SELECT section_name, section_num FROM " + schema + "pam_channel_sections ORDER BY section_name");

        channelClassifications = new ArrayList<MachChannelClassification>();

        while (rs.next()) {
            // The section name serves as both constructor arguments.
            channelClassifications.add(new MachChannelClassification(rs.getString(1), rs.getString(1)));
            // This maps section number to section name so that allHandling can classify each
            // channel by its section_num column.
            classificationCodes.put(rs.getInt(2), rs.getString(1));
        }
        rs.close();
        stmt.close();

        // The table is replaced rather than cleared, so keywords from an earlier initialize do not
        // remain.
        channelsTable = new HashMap<String, MachChannelKeyword>();

        allHandling(connection, schema, classificationCodes);
    }

    /**
     * Relies on rows arriving sorted by datacode and then preference. The first row of each
     * datacode supplies the primary name, description, unit, section and suffix format, and each
     * later row adds only its name as an alias. A group is written out when the datacode changes
     * and once more after the last row.
     */
    private void allHandling(Connection connection, String schema, Map<Integer, String> classificationCodes) throws SQLException {
        Statement stmt = connection.createStatement();
        try {
        // Only the unit keyword with preference 1 is joined, so each channel row appears once per
        // matching unit row.
        ResultSet rs = stmt
                .executeQuery(
                        "SELECT c.keyword, c.description, u.keyword, section_num, c.preference, c.datacode, suffix_format FROM "
                                + schema + "pam_channel c, " + schema
                                + "pam_unit_keywords u WHERE c.default_english_unit = u.datacode "
                                + " and u.preference = 1 ORDER BY c.datacode, c.preference"); // put aliases in consecutive lines
        String previousName = "";
        int previousDataCode = -1;
        String description = "";
        String defaultEnglishUnitName = "";
        int sectionNum = -1;
        String suffixFormat = "";
        List<String> aliases = null;

        while (rs.next()) {
            String name = rs.getString(1);
            int dataCode = rs.getInt(6);

            // Example: rows (A,10), (B,10), (C,11) build keyword A with alias B when C arrives,
            // and C itself is built after the loop.
            if (dataCode == previousDataCode) {
                /*
                 * Generating an alias entry.
                 */
                if (aliases == null) {
                    aliases = new ArrayList<String>();
                }
                aliases.add(name);
            } else {
                // On the first row nothing has been collected yet, so there is nothing to write.
                if (!previousName.isEmpty()) {
                    // A section number that is absent from the map passes null to
                    // getClassification.
                    MachChannelClassification classification = getClassification(classificationCodes.get(sectionNum));
                    generateKeyword(defaultEnglishUnitName, suffixFormat, previousName, description, aliases,
                            classification);
                }

                // A null alias list stands for "no aliases" in generateKeyword.
                aliases = null;
                description = rs.getString(2);
                defaultEnglishUnitName = rs.getString(3);
                sectionNum = rs.getInt(4);
                suffixFormat = rs.getString(7);
                previousName = name;
                previousDataCode = dataCode;
            }
        }
        // The loop writes a group only when the datacode changes, so the final group is written
        // here.
        if (!previousName.isEmpty()) {
            MachChannelClassification classification = getClassification(classificationCodes.get(sectionNum));
            generateKeyword(defaultEnglishUnitName, suffixFormat, previousName, description, aliases, classification);
        }

        rs.close();
        } finally {
            // Closing the statement also closes any ResultSet it produced, under JDBC rules, which
            // covers the exception path.
            stmt.close();
        }
    }

    /**
     * Search the channel table for keywords. Not implemented.
     * 
     * @return always null
     */
    public List<MachChannelKeyword> search(String searchString) {
        return null;
    }

    /**
     * Return the keyword object that matches the specified keyword.
     * 
     * @return null if keyword is not found
     */
    @Override
    public MachChannelKeyword getKeyword(String channelName) {
        // The cache key is the name exactly as passed, so "abc" and "ABC " are cached as separate
        // entries even though they resolve the same base.
        synchronized (savedChannelKeywords) {
            if (savedChannelKeywords.containsKey(channelName)) {
                return savedChannelKeywords.get(channelName);
            }
        }

        // The name is trimmed and upper-cased before parsing. parts[0] is the base looked up
        // below, and parts[1] and parts[2] go to the PAMChannelKeyword constructor unchanged.
        String[] parts = PAMChannelKeyword.parseName(channelName.trim().toUpperCase());

        // Only the base is rewritten, with backslash becoming slash and tilde becoming hyphen, so
        // "A\B~C" is looked up as "A/B-C".
        parts[0] = parts[0].replace("\\", "/");
        parts[0] = parts[0].replace("~", "-");

        MachChannelKeyword keyword = super.getKeyword(parts[0]);
        if (keyword == null) {
            // Failures are not cached, so a later call with the same name repeats the lookup.
            errorMessage = PAMLib.getMsg(BAD_KEYWORD, channelName);
            return null;
        }

        /* need unique object for each channel*extension */
        PAMChannelKeyword pKeyword = new PAMChannelKeyword(keyword, parts[1], parts[2], mediator);

        // The lock covers only map access. Parsing and construction run outside it.
        synchronized (savedChannelKeywords) {
            savedChannelKeywords.put(channelName, pKeyword);
        }

        return pKeyword;
    }

    /**
     * channelsTable holds one entry per primary name and per alias, all pointing at the same
     * object.
     */
    public List<MachChannelKeyword> getAllKeywords() {

        Collection<MachChannelKeyword> channels = channelsTable.values();
        List<MachChannelKeyword> keywords = new ArrayList<MachChannelKeyword>(channels.size());
        // An identity set removes repeats by object rather than by equals, so a keyword with two
        // aliases appears once instead of three times.
        Set<MachChannelKeyword> seen = Collections.newSetFromMap(new IdentityHashMap<MachChannelKeyword, Boolean>());

        for (MachChannelKeyword mck : channels) {
            if (seen.add(mck)) {
                keywords.add(mck);
            }
        }

        // The order follows MachChannelKeyword's natural ordering.
        Collections.sort(keywords);

        return keywords;
    }

    private MachChannelKeyword generateKeyword(String unitString, String suffixFormat, String previousName, String description,
            List<String> aliases, MachChannelClassification classification) {
        MachAttributes attributes = new MachAttributes(getAvailableAttributes());
        // Only format "N" is recorded as an attribute. This is the same column value that
        // PAMCodeToKeyword reads to force numeric suffixes.
        if (suffixFormat != null && suffixFormat.equals("N")) {
            attributes.addAttribute("suffix_format", suffixFormat);
        }

        // An unknown unit aborts the whole load with MachRuntimeException.
        MachUnit defaultEnglishUnit = unitsFactory.getUnit(unitString);
        if (defaultEnglishUnit == null) {
            throw new MachRuntimeException(PAMLib.getMsg(BAD_UNITS, unitString));
        }
        attributes.addAttribute("default_english_unit", defaultEnglishUnit);

        MachChannelKeyword channelKeyword = new MachChannelKeyword.Builder().setName(previousName).setDescription(description)
                .setAliases(aliases).setClassification(classification)
                .setQuantityType(defaultEnglishUnit.getQuantityType()).setAttributes(attributes).build();

        // Names containing '@' or '.' are logged but still stored. PAMCodeToKeyword uses those
        // characters to append suffixes and extensions.
        if (previousName.contains("@") || previousName.contains(".")) {
            mediator.logMsg(Level.SEVERE, BAD_KEYWORD, previousName);
        }
        // A later put under the same name replaces the earlier keyword.
        channelsTable.put(previousName, channelKeyword);
        if (aliases != null && aliases.size() > 0) {
            for (String s : aliases) {
                if (s.contains("@") || s.contains(".")) {
                    mediator.logMsg(Level.SEVERE, BAD_KEYWORD, s);
                }

                // Every alias maps to the same object as the primary name.
                channelsTable.put(s, channelKeyword);
            }
        }

        return channelKeyword;
    }

    /**
     * Returns the array itself. Extension value n decoded by PAMCodeToKeyword selects row n-1, so
     * 1 gives "AV" and 3 gives "MX".
     */
    public static String[][] getStatisticalExtensions() {
        return statisticalExtensions;
    }
}
