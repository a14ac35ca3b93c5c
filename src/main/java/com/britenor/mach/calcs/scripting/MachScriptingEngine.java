package com.britenor.mach.calcs.scripting;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Adds the option of calculating keywords with scripts.
 * <p>
 * This allows a JavaScript to be added for calculating keywords.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachScriptingEngine {
    
    @I18NMessage("Elapsed time expired calculating {0}")
    public static final String ELAPSED_TIME_EXPIRED = "MachScriptingEngine.ElapsedTime";
    @I18NMessage("CPU time expired calculating {0}")
    public static final String CPU_TIME_EXPIRED = "MachScriptingEngine.CPUTime";
    @I18NMessage("A configurated script value, {0}, had a bad integer value: {1}")
    public static final String BAD_PROPERTY_VALUE = "MachScriptingEngine.BadProperty";
    @I18NMessage("The scripted calculation for {0} threw an exception")
    public static final String EXCEPTION_IN_SCRIPT = "MachScriptingEngine.scriptException";
    @I18NMessage("The scripted calculation for {0} has exceeded the allowable runtime of {1}ms")
    public static final String TIME_LIMIT_EXCEEDED = "MachScriptingEngine.timeLimitExceeded";
    @I18NMessage("A threaded calculation failed to join properly for {0}")
    public static final String FAILED_TO_JOIN = "MachScriptingEngine.failedToJoin";
    @I18NMessage("The supplied unit, {0}, is not a valid internal unit")
    public static final String INVALID_UNIT = "MachJavaScriptCalculations.invalidUnit";
    @I18NMessage("The provided unit, {0}, is incompatible with the quantity type, {1}, associated " +
    		"with this internal keyword, {2}")
    public static final String INVALID_CONVERSION = "MachJavaScriptCalculations.invalidConversion";
    
    @I18NMessage("An exception occurred in the script {0} version {1}")
    public static final String EXCEPTION_IN_SCRIPT_NOTES = "MachScriptingEngine.exceptionInScript";
    @I18NMessage("No further results will be available for this calculation.")
    public static final String NO_FURTHER_RESULTS = "MachScriptingEngine.noFurtherResults";
    @I18NMessage("This keyword was calculated in the script {0} version {1}")
    public static final String CALCULATED_IN_SCRIPT = "MachScriptingEngine.calculatedInScript";
    @I18NMessage("Output from this script is as follows:")
    public static final String OUTPUT_FROM_SCRIPT = "MachScriptingEngine.outputFromScript";
    
    @I18NMessage("Errors from this script is as follows:")
    public static final String ERRORS_FROM_SCRIPT = "MachScriptingEngine.errorsFromScript";
    // Every TIMEOUT we check the script thread.  If at any point its CPU time
    // exceeds MAX_CPU, or the elapsed time exceeds MAX_WALL_CLOCK, we flag an
    // error and stop the thread.

    private static long MAX_WALL_CLOCK = 5 * 1000;
    /**
     * Thread CPU time is measured in nanoseconds, so this default is 500,000,000 ns, or 0.5 s of
     * CPU.
     */
    private static long MAX_CPU = 5 * 100 * 1000 * 1000;
    /**
     * This is the join interval in milliseconds between checks on the script thread.
     */
    private static long TIMEOUT = 100;

    private long maxWallClock;
    private static final String MAX_WALL_CLOCK_PROPERTY = "com.britenor.mach.script_max_wall_clock";
    private long maxCpu;
    private static final String MAX_CPU_PROPERTY = "com.britenor.mach.script_max_cpu";
    private long timeout;
    private static final String TIMEOUT_PROPERTY = "com.britenor.mach.script_timeout";

    private MachMediator mediator;

    // A list of all keywords that have scripts, indexed by internal keyword name()
    private Map<String, Integer> scripts;

    // A list of all keywords that have inputed expressions, indexed by internal keyword name()
    private Map<String, MachScriptInput> scriptInputs;

    private MachScripts ms;

    private Object synchObject = new Object();

    public MachScriptingEngine(MachMediator mediator) {
        this.mediator = mediator;
        scripts = new HashMap<String, Integer>();
        scriptInputs = new HashMap<String, MachScriptInput>();
        ms = new MachScripts(mediator);
        // Each configured value is multiplied by its factor before use. For example, a max CPU
        // property of 250 becomes 250,000,000 ns, while a wall clock property of 3000 stays 3000
        // ms.
        this.timeout = getLongProperty(TIMEOUT_PROPERTY, 1, TIMEOUT);
        this.maxWallClock = getLongProperty(MAX_WALL_CLOCK_PROPERTY, 1, MAX_WALL_CLOCK);
        this.maxCpu = getLongProperty(MAX_CPU_PROPERTY, 1000000, MAX_CPU);
    }

    /**
     * Marks all script inputs as unparsed so that they can be used again.
     */
    public void reset() {
        // Reset any values so that they return the correct value
        for (MachScriptInput msi : scriptInputs.values()) {
            // Clearing the parsed flag makes each input be read again on the next calculation
            // instead of reusing a stale value.
            msi.setParsed(false);
        }
    }

    /**
     * This returns defaultValue when the property is absent or blank. A non-numeric value is
     * logged as SEVERE, and the default is used too. The result is the parsed value times factor.
     */
    private long getLongProperty(String propertyName, long factor, long defaultValue) {
        String propertyString = mediator.getProperties().getProperty(propertyName);
        if (propertyString == null || propertyString.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(propertyString) * factor;
        } catch (NumberFormatException e) {
            // If we have a non-blank string that won't parse, something is wrong,
            // warn about it and return the default
            mediator.logMsg(Level.SEVERE, BAD_PROPERTY_VALUE, propertyName, propertyString);
            return defaultValue;
        }
        
    }

    /**
     * Add a JavaScript that was read from the database to this component.
     * @param keyword the name of the keyword whose calculation is provided by the script.
     * @param scriptOid the scriptOid which we should be able to turn into a script.
     */
    public void addScript(String keyword, Integer scriptOid, String scriptInterface) {
        // A second call for the same keyword replaces both the script oid and its input
        // expression.
        scripts.put(keyword, scriptOid);
        setExpression(keyword, scriptInterface);
    }

    /**
     * Do the actual calculation.
     */
    public MachKeywordValue calculate(MachInternalKeyword mik, MachCoordinateData mcd) {
        String keyword = mik.getName();
        if (!scripts.containsKey(keyword)) {
            // There is no script associated with this keyword
            return null;
        }

        // The oid must already have been loaded through addScriptsForModules, or script is null
        // here.
        MachScript script = ms.getMachScript(scripts.get(keyword));

        MachScriptSandbox sb = 
                new MachScriptSandbox(mik, mcd, mediator, script, ms.getEngine(script.getType()), scriptInputs.get(keyword));
        StringWriter out = new StringWriter();
        StringWriter err = new StringWriter();
        // The writers are attached to the engine before the thread starts, so any output the
        // script writes is captured in out and err.
        ms.setWriters(out, err, scripts.get(keyword));
        boolean error = false;
        Thread t = null;
        // Only one script thread at a time is started and watched while holding synchObject.
        synchronized (synchObject) {
            t = new Thread(sb);
            t.start();
            try {
                // Check and see that the thread is alive, if it is not alive then the script
                // has finished running and the while loop can be broken out of
                ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
                long startTime = System.currentTimeMillis();
                // The thread is checked every timeout ms. Wall time is tested before CPU time, so
                // a script that breaks both limits is reported as elapsed time expired.
                while (t.isAlive()) {
                    // Wait here until the timeout time
                    t.join(timeout);
                    // If the thread finished during the join, that is a normal completion and must
                    // not fall through to the limit checks.
                    if (!t.isAlive()) {
                        break;
                    }
                    // Otherwise, check and see if we are over the maximum allowed time for a script to run
                    if (System.currentTimeMillis() - startTime > this.maxWallClock) {
                        error = true;
                        mediator.logMsg(Level.SEVERE, ELAPSED_TIME_EXPIRED, keyword);
                        break;
                    }
                    // getThreadCpuTime returns -1 when the thread has ended or CPU timing is
                    // unavailable, and -1 never exceeds maxCpu.
                    if (threadMXBean.getThreadCpuTime(t.getId()) > this.maxCpu) {
                        error = true;
                        mediator.logMsg(Level.SEVERE, CPU_TIME_EXPIRED, keyword);
                        break;
                    }
                }
            } catch (InterruptedException ex) {
                mediator.logMsg(Level.SEVERE, FAILED_TO_JOIN, mik.getName(), ex);
                error = true;
            } catch (Exception ex) {
                mediator.logMsg(Level.SEVERE, EXCEPTION_IN_SCRIPT, mik.getName(), ex);
                error = true;
            }
        }
        StringBuilder notes = new StringBuilder();
        if (error) {
            // The thread is only stopped if it is still running. A thread that already finished,
            // but whose watcher hit an exception, needs no stopping.
            if (t != null && t.isAlive()) {
                // Kill this thread which apparently seems impossible in java anymore
                try {
                    t.stop();
                } catch (MachRuntimeException ex) {
                    // There seems to be no way to actually stop a thread
                    // that is exceeding its time.  This way I can at least
                    // flag and go on, closing out the creation of the file,
                    // and allowing garbage collection on the side if it
                    // ever does complete.
                }
            }
            // On error, no script output is recorded. The notes only name the script and version
            // and say that no results follow.
            notes.append(MachLib.getMsg(EXCEPTION_IN_SCRIPT_NOTES, 
                    script.getName(), script.getVersion()));
            notes.append(System.lineSeparator());
            notes.append(MachLib.getMsg(NO_FURTHER_RESULTS));
            mediator.getMachDiagnose().addCodedKeywordInformation(mik, notes.toString());
            return MachLib.createKeywordValue(mik, null);
        } else {
            // Output and errors are recorded twice: once as script output and once inside the
            // keyword notes below.
            mediator.getMachDiagnose().addScriptOutput(mik.getName(), 
                    out.toString(), err.toString());
            notes.append(MachLib.getMsg(CALCULATED_IN_SCRIPT, 
                    script.getName(), script.getVersion()));
            notes.append(System.lineSeparator());
            notes.append(MachLib.getMsg(OUTPUT_FROM_SCRIPT));
            notes.append(System.lineSeparator());
            notes.append(out.toString());
            notes.append(System.lineSeparator());
            notes.append(MachLib.getMsg(ERRORS_FROM_SCRIPT));
            notes.append(System.lineSeparator());
            notes.append(err.toString());
            mediator.getMachDiagnose().addCodedKeywordInformation(mik, notes.toString());
            // The result comes from the sandbox after the thread has finished.
            return sb.getMkv();
        }
    }

    /**
     * Get the name of the module that this calculation is performed for.
     * @param component The component associated with this keyword.
     * @return the module name which is assumed to be the same as the parent component.
     */
    public String getModuleName(String component) {
        // findMCC is expected to find the component; its module is returned as this keyword's
        // module.
        MachComponentCalculations mcc = mediator.getConfigurator().findMCC(component);
        return mcc.getModule();
    }

    /**
     * If this is a scripted calculation, then get the language that was used for the script.
     * @param mik The internal keyword that we are checking.
     * @return a string indicating the language used to make the script.
     */
    public String getScriptLanguage(MachInternalKeyword mik) {
        // The getScript* lookups below assume the keyword was registered with addScript. For an
        // unknown keyword the oid is null, and the lookup finds no script.
        String s = mik.getName();
        return ms.getScriptType(scripts.get(s));
    }

 
    /**
     * If this is a scripted calculation, then get the name of the script that was used for the script.
     * @param mik The internal keyword that we are checking.
     * @return a human readable name of the script.
     */
    public String getScriptName(MachInternalKeyword mik) {
        String s = mik.getName();
        return ms.getScriptName(scripts.get(s));
    }

    /**
     * If this is a scripted calculation, then get the version of the script that was used for the script.
     * @param mik The internal keyword that we are checking.
     * @return the version of the script.
     */
    public String getScriptVersion(MachInternalKeyword mik) {
        String s = mik.getName();
        return ms.getScriptVersion(scripts.get(s));
    }

    /**
     * If this is a scripted calculation, then get the description of the script that was used for the script.
     * @param mik The internal keyword that we are checking.
     * @return the description of the script.
     */
    public String getScriptDescription(MachInternalKeyword mik) {
        String s = mik.getName();
        return ms.getScriptDescription(scripts.get(s));
    }

    
    /**
     * Set the expression that is present for the indicated keyword.
     */
    public void setExpression(String keyword, String s) {
        // This always replaces any earlier input for the keyword, and its parsed state starts
        // fresh.
        scriptInputs.put(keyword, new MachScriptInput(s, mediator, keyword));
    }

    /**
     * Return the expression for a keyword that was equated to a single value or
     * defined with a code block.
     * @param keyword Internal keyword to be computed.
     * @return a string representing either a value or a code fragment that
     * works with the nashorn JavaScript engine.
     */
    public String getExpression(String keyword) {
        // This returns null, not an empty string, for a keyword with no input.
        if (!scriptInputs.containsKey(keyword)) {
            return null;
        }
        return scriptInputs.get(keyword).getExpression();
    }

    public Map<String, Integer> getScripts() {
        // This is the live map, so changes made by callers affect later calculations.
        return scripts;
    }

    public MachScripts getMs() {
        return ms;
    }
}
