/*
 * Abstract base for checking a user, either with no arguments or against a given JFrame, each
 * returning a String.
 */
package com.britenor.mach.prog.sandbox;

import javax.swing.JFrame;

public abstract class MachSandboxAuthentication {

    
    private String failureMessage = null;
    
    public abstract String validateUser();
    public abstract String validateUserGUI(JFrame jf);

    public String getFailureMessage() {
        return failureMessage;
    }
}
