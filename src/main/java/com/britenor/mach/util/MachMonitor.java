package com.britenor.mach.util;

/** 
 * Any routine that wishes to provide information or update as to its progress 
 * can take a monitor.
 */
public interface MachMonitor
    {
    /**
     * A simple logging routine.
     * 
     * @param text the event to record
     */
    public void monitor(String text);
    
    /**
     * This is a generic purpose monitoring routine.  The first argument is typically 
     * the type of events being monitored (e.g. "MachRetrieval").  The second argument 
     * may be the value for the type.  The third argument can be further qualifiers such 
     * as the type of the type.  Finally the body can be supplied after these qualifiers.  
     * These arguments are mostly intended for program usage allowing the monitor to 
     * display the data as needed.  However, it can be used 
     * to just dump text to the file since these arguments are "cat" together
     * in order.
     * 
     * @param args see routine description
     */
    public void genericMonitor(String... args);
    }
