/*
 * Loads script records from the database for the items of the given modules, builds a MachScript
 * for each, and keeps them in a map keyed by script oid for later lookups. addScriptsForModules
 * has to run before the getters can find an oid. Every script of one type shares a single
 * ScriptEngine held in engines. setWriters redirects that shared engine's output, so it changes
 * where every script of that type writes. The connection is taken from general storage once, at
 * construction.
 */
package com.britenor.mach.calcs.scripting;

import com.britenor.mach.configs.module.Item;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This is a driver class that we can use to initialize and run all the scripting.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachScripts {
    
    @I18NMessage("Unable to read the mach scripting information from the mach database")
    public static final String DATABASE_FAILURE = "MachScripts.databaseFailure";
    
    // The list of all scripts, indexed by the script_oid
    private Map<Integer, MachScript> fileScriptMapping;
    
    // Our connection to the database.
    private Connection connection;

    /**
     * One ScriptEngine per type name, created on the first row of that type; since every row's
     * type is set to nashorn, loading leaves at most one entry here.
     */
    private final Map<String, ScriptEngine> engines;

    private final MachMediator mediator;


    public MachScripts(MachMediator mediator) {
        this.fileScriptMapping = new HashMap<>();
        // Fetched once under the "mach_connection" key; every later call to addScriptsForModules
        // reuses this connection.
        this.connection = (Connection) 
                mediator.getGeneralStorage().get("mach_connection");
        engines = new HashMap<>();
        this.mediator = mediator;
    }

    public void addScriptsForModules(Collection<com.britenor.mach.configs.module.Module> modules) {
        StringBuilder sb = new StringBuilder();
        String schema = MachLib.getSchema(mediator.getProperties(), "com.britenor.mach.schema");
        sb.append("SELECT script_oid, script_name, script, description,");
        sb.append(" script_version, script_type ");
        sb.append("FROM ");
        sb.append(schema);
        sb.append("mach_module_item_scripts ");
        sb.append("WHERE script_oid IN (");
        // Collects oids to fetch: null oids, oids already loaded and duplicates are skipped, so
        // repeated calls only query new scripts. For example, items with oids 7, 7 and 9, where 9
        // is already loaded, give "IN (7)".
        HashSet<Integer> hs = new HashSet<Integer>();
        for (com.britenor.mach.configs.module.Module m : modules) {
            // First make a list of all scripts to fetch.
            for (Item i : m.getItem()) {
                Integer scriptOid = (i.getScriptOid() == null) ? null : i.getScriptOid().intValue();
                if (scriptOid != null && !fileScriptMapping.containsKey(scriptOid)
                        && !hs.contains(scriptOid)) {
                    // hs is empty only before the first oid is appended, so each oid after the
                    // first gets a leading comma.
                    if (! hs.isEmpty()) {
                        sb.append(", ");
                    }
                    sb.append(scriptOid);
                    hs.add(scriptOid);
                }
            }
        }
        // When every oid is null or already loaded, the open "IN (" clause is never completed or
        // sent.
        if (!hs.isEmpty()) {
            // There are new scripts that we need to add.
            sb.append(")");

            try (PreparedStatement ps = connection.prepareStatement(sb.toString());
                    ResultSet rs = ps.executeQuery()) {
                ScriptEngineManager factory = new ScriptEngineManager();
                while (rs.next()) {
                    String type = rs.getString(6);  // The stored type is ignored; nashorn is always used
                    type = "nashorn";
                    // Reusing the cached engine lets all scripts of a type share one engine and
                    // its context.
                    if (!engines.containsKey(type)) {
                        engines.put(type, factory.getEngineByName(type));
                    }
                    MachScript ms = new MachScript(rs.getString(2), rs.getString(3), 
                            rs.getString(4), rs.getString(5), type, (Compilable) engines.get(type));
                    fileScriptMapping.put(rs.getInt(1), ms);
                }
                rs.close();
            } catch (Exception ex) {
                // Any failure while querying or building scripts surfaces as a
                // MachRuntimeException; rows handled before the failure stay in fileScriptMapping.
                throw new MachRuntimeException(
                        MachLib.getMsg(DATABASE_FAILURE), ex);
            }
        }
    }

    public CompiledScript getScript(Integer scriptID) {
        return fileScriptMapping.get(scriptID).getScript();
    }

    public String getScriptName(Integer scriptID) {
        return fileScriptMapping.get(scriptID).getName();
    }

    public String getScriptVersion(Integer scriptID) {
        return fileScriptMapping.get(scriptID).getVersion();
    }

    public String getScriptDescription(Integer scriptID) {
        return fileScriptMapping.get(scriptID).getDescription();
    }

    public String getScriptType(Integer scriptID) {
        return fileScriptMapping.get(scriptID).getType();
    }

    /**
     * The writers are set on the engine's shared context, so output from every script using this
     * engine goes to them until the next call.
     */
    public void setWriters(Writer out, Writer err, Integer scriptID) {
        MachScript ms = fileScriptMapping.get(scriptID);
        engines.get(ms.getType()).getContext().setWriter(out);
        engines.get(ms.getType()).getContext().setErrorWriter(err);
    }

    public MachScript getMachScript(Integer scriptID) {
        return fileScriptMapping.get(scriptID);
    }

    public ScriptEngine getEngine(String type) {
        return engines.get(type);
    }
    
    
}
