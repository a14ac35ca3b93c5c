// Replacement of the jcmdline library (not served by any registry here): a command-line usage error.
package jcmdline;

public class CmdLineException extends Exception {
    public CmdLineException(String message) {
        super(message);
    }
}
