package com.britenor.mach.impl;

import com.britenor.mach.api.MachNonValidatedKeyword;

import java.util.ArrayList;
import java.util.List;

/**
 * Datastore that can track unvalidated keyword usage for a given session
 *
 */
public class MachUnknownKeywordFactory {

    private List<MachNonValidatedKeyword> list;

    /**
     * constructor
     */
    public MachUnknownKeywordFactory() {
        // Keywords are kept in insertion order; lookup is a linear scan, so cost grows with the
        // number of unknown keywords seen in a session.
        list = new ArrayList<MachNonValidatedKeyword>();
    }

    /**
     * Retrieve keyword for given name.
     *
     * @param name keyword name
     * @return keyword, or null if none found.
     */
    public MachNonValidatedKeyword getKeyword(String name) {
        for (MachNonValidatedKeyword muk : list) {
            // Matching is exact and case-sensitive; the first keyword with an equal name wins.
            if (muk.getName().equals(name)) {
                return muk;
            }
        }
        return null;
    }

    /**
     * clear the list of all keywords.
     */
    public void clearList() {
        list.clear();
    }

    /**
     * Retrieve or create keyword for the given name
     *
     * @param name keyword name.
     * @return keyword, never null
     */
    public MachNonValidatedKeyword getKeywordOrCreate(String name) {
        // Because creation goes through the lookup first, each name is added to the list at most
        // once.
        MachNonValidatedKeyword muk = getKeyword(name);
        if (muk == null) {
            muk = new MachNonValidatedKeyword(name);
            list.add(muk);
        }
        return muk;
    }
}
