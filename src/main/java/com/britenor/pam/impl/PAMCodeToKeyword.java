/*
 * Turns integer datacodes into keyword strings by querying the channel table first and the
 * parameter table second, using statements prepared once in the constructor. Datacode digits are
 * split into a table code, a statistical extension (channels only) and a suffix number. The suffix
 * number is rendered through the PAMSuffixes object that must already sit in the mediator's
 * general storage. A null result means failure, and getErrorMessage holds the reason until the
 * next conversion.
 */
package com.britenor.pam.impl;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.extend.PAMSuffixes;
import com.britenor.pam.prog.PAMLib;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Convert from old-style PAM datacode to current keyword format.
 */
@I18NResourceBundle(baseName = "PAMBundle")
public class PAMCodeToKeyword {

    /**
     * Reported when neither the channel lookup nor the parameter lookup finds a row.
     */
    @I18NMessage("Unrecognized datacode: {0}")
    public static final String BAD_DATACODE = "PAMCodeToKeyword.badDatacode";

    private PAMSuffixes suffixes;

    /**
     * Pairs a fixed datacode with a literal keyword that is returned without any query.
     */
    private static class SpecialParameter {
        int code;
        String keyword;

        SpecialParameter(int code, String keyword) {
            this.code = code;
            this.keyword = keyword;
        }
    }

    /* Datacodes that map directly to a fixed keyword. */
    private static final SpecialParameter[] specialParameters = { new SpecialParameter(7181, "N_TE_PTUR_G"),
            new SpecialParameter(8001, "TESTCELL"), new SpecialParameter(8002, "ENGINEER"), new SpecialParameter(8003, "TECHNICIAN"),
            new SpecialParameter(8011, "NAME"), new SpecialParameter(8012, "PASSWORD"), new SpecialParameter(8021, "MODEL"),
            new SpecialParameter(8022, "SERIAL"), new SpecialParameter(8023, "CAL_DATE"), new SpecialParameter(8024, "CPL"), };

    /**
     * Both statements are prepared once and reused. Their single parameter is set again on every
     * call.
     */
    private PreparedStatement findChannel;
    private PreparedStatement findParameter;
    private String errorMessage;

    /**
     * Construct an object to convert channels and parameters from datacode to keywords.
     */
    public PAMCodeToKeyword(MachMediator mediator) {
        String schema = PAMLib.getSchema(mediator.getProperties());

        Connection connection = (Connection)mediator.getGeneralStorage().get("datastore_connection");

        // numberToSuffix uses this object, so "pam_suffixes" must be stored before construction.
        suffixes = (PAMSuffixes)mediator.getGeneralStorage().get("pam_suffixes");

        try {
            findChannel = connection.prepareStatement(
                    "SELECT keyword, suffix_format FROM " + schema + "pam_channel WHERE datacode = ? and preference = 1");
            findParameter = connection.prepareStatement(
                    "SELECT keyword, suffix_format FROM " + schema + "pam_param WHERE datacode = ? and preference = 1");
        } catch (SQLException e) {
            throw new MachRuntimeException("PAMCodeToKeyword.init", e);
        }
    }

    /**
     * Convert a datacode to a keyword and channel suffix.
     * 
     * @return null if there is an error; the caller must check getErrorMessage()
     */
    public String codeToKeyword(int datacode) {
        // The message is cleared so that a successful call leaves no stale error behind.
        errorMessage = null;

        // Channels are tried first, so a code that exists in both tables resolves as a channel.
        String keyword = channelCodeToKeyword(datacode);
        if (keyword != null) {
            return keyword;
        }

        keyword = parameterCodeToKeyword(datacode);
        if (keyword != null) {
            return keyword;
        }

        errorMessage = PAMLib.getMsg(BAD_DATACODE, datacode);

        return null;
    }

    private String numberToSuffix(int suffix, String suffixFormat) {
        if (suffix <= 0) {
            return "";
        } else {
            return "@"
                    + ((suffixFormat != null && suffixFormat.equals("N")) || suffix > 18 ? Integer.toString(suffix)
                            : suffixes.getSuffixes().get(suffix - 1).getSuffix());
        }
    }

    private String channelCodeToKeyword(int datacode) {
        // The digits above the lowest eight give the extension, and integer division truncates
        // toward zero.
        int extension = datacode / 100000000;

        // Example: -150000123 gives -1 here and -2 after the adjustment. A value such as -50000123
        // gives 0 and is left alone.
        if (extension < 0) {
            /* adjust for negative values */
            extension -= 1;
        }

        // The low eight digits hold the channel code and the two-digit suffix.
        int code = Math.abs(datacode) % 100000000;

        /* find channel name itself */

        int temp = 100 * (code / 100);

        String keyword = null;
        String suffixFormat = null;
        try {
            // The suffix digits are cleared for the lookup, so code 12345607 queries 12345600.
            findChannel.setInt(1, temp);
            ResultSet rs = findChannel.executeQuery();
            if (!rs.next()) {
                rs.close();
                return null;
            }

            keyword = rs.getString(1);
            suffixFormat = rs.getString(2);
            rs.close();
        } catch (SQLException e) {
            throw new MachRuntimeException("PAMCodeToKeyword.channelCodeToKeyword", e);
        }

        // Negative extensions map past the twelfth row. Tracing -150000123: the extension -2
        // becomes 14, so row 13 "FV" is appended, and the suffix is 23.
        if (extension != 0) {
            if (extension < 0) {
                extension = 12 - extension;
            }
            keyword += "." + PAMChannelFactory.getStatisticalExtensions()[extension - 1][0];
        }

        // Example: 312345607 gives keyword + ".MX" + numberToSuffix(7).
        int suffix = code % 100;
        return keyword + (suffix == 0 ? "" : numberToSuffix(suffix, suffixFormat));
    }

    private String parameterCodeToKeyword(int datacode) {
        errorMessage = null;

        // Special codes are checked before any decoding or query.
        for (SpecialParameter sp : specialParameters) {
            if (datacode == sp.code) {
                return sp.keyword;
            }
        }

        int itemp;
        int suffix;

        // Example: -1234 gives -1300 and then -1200 with suffix 34, while -1200 stays -1200 with
        // suffix 0.
        if (datacode < 0) {
            itemp = 100 * (datacode / 100);
            if (itemp != datacode) {
                itemp -= 100;
            }
            suffix = Math.abs(datacode) % 100;
            if (suffix > 0) {
                itemp += 100;
            }
        } else if (datacode > 99999) {
            // Example: 345678 queries 45678 with suffix 3 + 9 = 12.
            itemp = datacode % 100000;
            suffix = datacode / 100000 + 9;
        } else {
            // Example: 4567 queries 4560 with suffix 7.
            itemp = 10 * (datacode / 10);
            suffix = datacode % 10;
        }

        String keyword = null;
        String suffixFormat = null;
        try {
            findParameter.setInt(1, itemp);
            ResultSet rs = findParameter.executeQuery();
            if (!rs.next()) {
                rs.close();
                return null;
            }

            keyword = rs.getString(1);
            suffixFormat = rs.getString(2);
            rs.close();
        } catch (SQLException e) {
            throw new MachRuntimeException("PAMCodeToKeyword.parameterCodeToKeyword", e);
        }

        // A suffix of 0 adds nothing, and any other suffix goes through numberToSuffix with this
        // row's format.
        return keyword + (suffix == 0 ? "" : numberToSuffix(suffix, suffixFormat));
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
