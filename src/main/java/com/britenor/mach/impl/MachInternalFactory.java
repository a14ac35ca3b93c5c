/*
 * Caches internal keywords in a map keyed by full name: the mediator's prefix, then the component,
 * sub and optional sub-sub names joined by the mediator's separator. The six-argument getKeyword
 * creates and stores a keyword on first request. The one-argument getKeyword only looks up, trying
 * an exact match, then a case-insensitive match, then a short dotted or separated form. initialize
 * must run before either lookup, since both use the mediator and the map it sets.
 */
package com.britenor.mach.impl;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachQuantityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MachInternalFactory implements MachFactory {
    
    private MachMediator                mediator;
    private Map<String, MachInternalKeyword> keywords;
    /**
     * Holds the error from the latest one-argument lookup; each call resets it to null first.
     */
    private String                      message = null;
    
    public String getErrorMessage() {
        return message;
    }

    @Override
    public void initialize(Properties properties, MachMediator mediator) {
        this.mediator = mediator;
        keywords = new HashMap<String, MachInternalKeyword>();
    }

    public MachInternalKeyword getKeyword(String keywordName) {
        message = null;
        MachInternalKeyword mik = keywords.get(keywordName);
        if (mik != null) return mik;

        String upperName = keywordName.toUpperCase();
        // Linear case-insensitive scan; if several keys differ only by case, the first in HashMap
        // order wins.
        for (String s : keywords.keySet()) 
            if (upperName.equals(s.toUpperCase())) return keywords.get(s);
        
        String[] tokens = null;
        // A name with a dot is split on dots, otherwise on the separator; with prefix "P" and
        // separator "_", "pump.speed" is looked up as "Ppump_speed".
        if (keywordName.indexOf(".") >= 0) {
            tokens = keywordName.split("\\Q.\\E");
        } else {
            tokens = keywordName.split("\\Q" + mediator.getInternalNameSeparator() + "\\E");
        }
        if (tokens != null) {
            // Only two or three tokens make a full name, so "a.b.c.d" sets the message and returns
            // null.
            if ((tokens.length != 2) && (tokens.length != 3)) {
                message = "Bad internal keyword: " + keywordName;
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(mediator.getInternalNamePrefix()).append(tokens[0]).append(
                    mediator.getInternalNameSeparator()).append(tokens[1]);
            if (tokens.length == 3) sb.append(mediator.getInternalNameSeparator()).append(tokens[2]);
            // An unknown but well-formed name returns null with the message left null.
            return keywords.get(sb.toString());
        } else {
            message = "Bad internal name: " + keywordName;
            return null;
        }
        
    }
    
    public List<MachInternalKeyword> getAllKeywords() {
        // Returns a copy, so callers cannot change the map through it.
        return new ArrayList<MachInternalKeyword>(keywords.values());
    }
    
    public MachInternalKeyword getKeyword(String componentName, String subName, String subSubName, 
            String description, MachQuantityType quantityType, MachInternalKeyword.InternalKeywordAccess access) {
        String keywordName = 
            mediator.getInternalNamePrefix() + 
            componentName + 
            mediator.getInternalNameSeparator() + 
            subName +
            (subSubName == null ? "" : mediator.getInternalNameSeparator() + subSubName);
        MachInternalKeyword mik = keywords.get(keywordName);
        if (mik != null) return mik;
        
        mik = new MachInternalKeyword(
                    componentName, 
                    subName, 
                    subSubName, 
                    description, 
                    quantityType, 
                    mediator, access);
        keywords.put(keywordName, mik);
        
        return mik;
        
    }
    
    /**
     * Replaces the map itself, so later creations are stored in the caller's map.
     */
    public void resetKeywords(Map<String, MachInternalKeyword> keywords) {
        this.keywords = keywords;
    }
    
    public Map<String, MachInternalKeyword> getKeywords() {
        return keywords;
    }

}
