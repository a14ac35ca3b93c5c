// Replacement of the jcmdline library (not served by any registry here): parses a command line
// into its parameters.
package jcmdline;

public interface CmdLineHandler {

    /** Parses the arguments; on a usage error prints the usage and exits. */
    void parse(String[] args);

    /** Prints the error and the usage, and exits with a non-zero code. */
    void exitUsageError(String message);
}
