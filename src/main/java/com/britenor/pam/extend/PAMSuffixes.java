/*
 * Maps keyword suffix texts to integer indexes and back, and checks whether a suffix text is
 * acceptable. The list comes from the caller or from a bundled XML resource, and either way it is
 * installed by initialize. initialize or initializeFromFile must run before any lookup, because
 * the lookups iterate the list and log through the stored mediator. Where no listed entry matches,
 * both lookups fall back to plain numbers from 0 to 99.
 */
package com.britenor.pam.extend;

import com.britenor.mach.calcs.MachAggregateComponentCalculations;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.prog.PAMLib;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * List of suffixes for keywords.
 */
@lombok.ToString
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMSuffixes {
    /**
     * Both lookups add " range" to this message when the text is a number but falls outside 0..99.
     */
    @I18NMessage("Bad numeric suffix: {0}")
    public static final String BAD_NUMERIC_SUFFIX = "PAMSuffixes.badNumericSuffix";

    /**
     * One entry of the list. Lombok generates the getters. The index is -1 when the XML entry has
     * no index attribute.
     */
    @lombok.Getter
    @lombok.ToString
    public static class PAMSuffix {
        /**
         * Text of this suffix.
         */
        private String suffix;

        /**
         * Index for this suffix.
         */
        private int index;

        /**
         * Description of this suffix.
         */
        private String description;

        public PAMSuffix(String suffix, int index, String description) {
            // The text is trimmed here, so the lookups compare against trimmed text. A null text
            // throws at this point.
            this.suffix = suffix.trim();
            this.index = index;
            this.description = description;
        }
    }

    @lombok.Getter
    private List<PAMSuffix> suffixes;

    private MachMediator mediator;

    /**
     * Construct a new set of suffixes from specified list.
     */
    public void initialize(List<PAMSuffix> suffixes, MachMediator mediator) {
        // The list reference is kept as given, so later changes the caller makes to it show
        // through in every lookup.
        this.mediator = mediator;
        this.suffixes = suffixes;
    }

    /**
     * Construct a new set of suffixes from a file.
     */
    public void initializeFromFile(MachMediator mediator) {
        List<PAMSuffix> suffixList = new ArrayList<PAMSuffix>();

        // Class.getResourceAsStream resolves this name relative to this class's package.
        InputSource is = new InputSource(this.getClass().getResourceAsStream("pam_suffixes.xml"));

        Document document = MachLib.parseXML(is, null, null);
        // A null result means the parse failed. The message comes from the errors MachLib has
        // collected.
        if (document == null) {
            throw new MachRuntimeException(MachLib.getErrors());
        }

        NodeList nl = document.getElementsByTagName("suffix");
        for (int i = 0; i < nl.getLength(); ++i) {
            Element element = (Element)nl.item(i);

            String name = element.getAttribute("name");
            String indexString = element.getAttribute("index");
            // DOM getAttribute returns "" for a missing attribute, and that case becomes -1. A
            // non-numeric value throws NumberFormatException.
            int index = indexString != null && !indexString.isEmpty() ? Integer.parseInt(element.getAttribute("index")) : -1;
            String description = element.getTextContent();

            suffixList.add(new PAMSuffix(name, index, description));
        }

        // Entries keep document order. PAMCodeToKeyword.numberToSuffix picks entries by position
        // in this list.
        initialize(suffixList, mediator);
    }

    /**
     * Return the suffix matching a keyword index value, or stringize the index value if no suffix matches.
     */
    public String getSuffix(int code) {
        // Code 0 means "no suffix", so it maps to empty text.
        if (code == 0) {
            return "";
        }

        // The first entry with an equal index wins.
        for (PAMSuffix ps : suffixes) {
            if (ps.getIndex() == code) {
                return ps.getSuffix();
            }
        }

        // Code 0 has already returned, so only negative codes or codes above 99 are logged. The
        // number text is still returned, for example 150 gives "150".
        if (code < 0 || code > 99) {
            mediator.logMsg(Level.SEVERE, PAMLib.getMsg(BAD_NUMERIC_SUFFIX, Integer.toString(code)) + " range");
        }
        return Integer.toString(code);
    }

    /**
     * Return the index of the suffix matching the keyword value, or 0.
     */
    public int getSuffix(String suffixIn) {
        // Blank input gives 0, the same code that getSuffix(int) turns back into "".
        if (suffixIn == null || suffixIn.trim().isEmpty()) {
            return 0;
        }

        String suffix = suffixIn.trim().toUpperCase();
        // When the upper-cased text ends in AGGREGATE, AGGREGATE_APPENDED_NAME_LENGTH trailing
        // characters are cut before matching.
        if (suffix.endsWith("Aggregate".toUpperCase())) {
            suffix = suffix.substring(0, suffix.length() - MachAggregateComponentCalculations.AGGREGATE_APPENDED_NAME_LENGTH);
        }

        for (PAMSuffix ps : suffixes) {
            // The input is upper-cased but stored texts are only trimmed, so only entries stored
            // in upper case can match.
            if (ps.getSuffix().equals(suffix)) {
                return ps.getIndex();
            }
        }

        // Numeric fallback: "07" gives 7, while "150" is logged as out of range and gives 0.
        // Unlisted non-numeric text such as "QQ" is logged and gives 0.
        try {
            int code = Integer.parseInt(suffix.trim());
            if (code >= 0 && code <= 99) {
                return code;
            } else {
                mediator.logMsg(Level.SEVERE, PAMLib.getMsg(BAD_NUMERIC_SUFFIX, suffix.trim()) + " range");
                return 0;
            }
        } catch (NumberFormatException e) {
            mediator.logMsg(Level.SEVERE, PAMLib.getMsg(BAD_NUMERIC_SUFFIX, suffix.trim()));
            return 0;
        }
    }

    /**
     * Is a keyword suffix valid?
     */
    public boolean isSuffixValid(String suffix) {
        if (suffix == null) {
            return false;
        }

        suffix = suffix.trim().toUpperCase();
        // Blank means "no suffix" and counts as valid.
        if (suffix.trim().isEmpty()) {
            return true;
        }

        // Any text ending in "@X" is accepted, whatever comes before it.
        if (suffix.endsWith("@X")) {
            /* allow anything */
            return true;
        }

        for (PAMSuffix ps : suffixes) {
            if (ps.getSuffix().equals(suffix)) {
                return true;
            }
        }
        // This is the same 0..99 numeric rule as getSuffix(String), but without logging and
        // without removing the aggregate ending.
        try {
            int code = Integer.parseInt(suffix);
            if (code >= 0 && code <= 99) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
