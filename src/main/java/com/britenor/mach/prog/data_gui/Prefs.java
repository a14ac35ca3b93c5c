/*
 * Reads and writes string settings in the user-level java.util.prefs root, adding one shared
 * static prefix to the front of every key. This way get, getFile and put all reach the same stored
 * entry for a given key name; for example, dataFile becomes com.trp.data_gui.dataFile.
 */
package com.britenor.mach.prog.data_gui;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * A wrapper around Preferences. This handles the details of interacting
 * with the user preferences, prefixing every key with a common prefix.
 */
class Prefs
{
    static final String DATA_FILE_FORMAT = "dataFileFormat";
    static final String DATA_FILE = "dataFile";
    static final String DATA_FILE_DIRECTORY = "dataFileDirectory";
    static final String DATA_RADIO = "dataRadio";
    static final String RETRIEVAL_FILE = "retrievalFile";
    static final String RETRIEVAL_DIRECTORY = "retrievalDirectory";
    static final String UNITS_IN_KEYWORDS_ROW = "unitsInKeywordRow";
    static final String USE_UUT_IN_DATA = "useUutInData";
    static final String DIAGNOSE_KEYWORD = "diagnoseKeyword";

    /**
     * This prefix is shared by all calls. setPrefix changes it for every later get and put, so
     * values written under the old prefix are no longer found. A combined key longer than 80
     * characters makes Preferences throw IllegalArgumentException.
     */
    private static String prefix = "com.trp.data_gui.";

    static String get(String key, String defaultValue)
    {
        Preferences preferences = Preferences.userRoot();

        return preferences.get(prefix + key, defaultValue);
    }

    static String getFile(String key, String defaultValue)
    {
        Preferences preferences = Preferences.userRoot();
        String fileName = preferences.get(prefix + key, defaultValue);
        // A value equal to the default, including the result for a missing key, is returned
        // without touching the file system. Only a stored path is checked: for example, a saved
        // /tmp/a.csv that has since been deleted yields the default.
        if (fileName.equals(defaultValue))
        {
            return defaultValue;
        }

        // Fall back to the default if the stored file no longer exists.
        File file = new File(fileName);
        if (file.exists())
        {
            return fileName;
        }
        else
        {
            return defaultValue;
        }
    }

    static void put(String key, String value)
    {
        Preferences preferences = Preferences.userRoot();

        preferences.put(prefix + key, value);
    }

    public static void setPrefix(String prefix)
    {
        Prefs.prefix = prefix;
    }
}
