package com.britenor.mach.api;

import java.util.logging.Level;

/**
 * Maps the Mach message levels onto the java.util.logging.Level hierarchy.
 *
 */
public enum MachMessageLevel {
    /**
     * OFF maps to Level.OFF so a logger set to it records no Mach messages.
     */
    OFF( Level.OFF ),
    ERROR( Level.SEVERE ),
    WARNING( Level.WARNING ),
    DIAGNOSTIC( Level.INFO ),
    /**
     * DIAGNOSTIC maps to INFO and DEBUG to FINE, so a FINE logger shows both.
     */
    DEBUG( Level.FINE );
    
    private final Level level;
    
    MachMessageLevel( Level level ) { this.level = level; }
    
    /**
     * Get the java.util.logging level.
     * @return The java.util.logging Level.
     */
    public Level getLevel() {
        return level;
    }
}
