package com.britenor.mach.corba.util;

import com.britenor.mach.corba.ACCESS_DENIED;
import com.britenor.mach.corba.MachFactory;
import com.britenor.mach.corba.MachFactoryHelper;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;

import java.util.List;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/** This class provides some static helper functions for using Mach over CORBA, such as obtaining formatted CSV output.
 *
 */
public class MachCORBAUtils
{
    /** Password encryption is not yet implemented.
     *
     * @param unencryptedPassword The password to be encrypted.
     * @return Never returns normally.
     * @throws ACCESS_DENIED Always, since this is not yet implemented.
     */
    public static String encryptPassword( String unencryptedPassword) throws ACCESS_DENIED
    {
        // The two arguments fill the fields of the ACCESS_DENIED exception.
        throw new ACCESS_DENIED( "Not yet implemented", "Not yet implemented");
    }

    /** This gets the comma separated variable, CSV) output for the given results. This is equivalent to
     * calling getCSVLines(results, items, false, false);
     *
     * @param results The returned results.
     * @param items The returned items.
     * @return The CSV based output lines for the given data.
     */
    public static String[] getCSVLines( RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines( results, items, false, false);
    }

    /** This gets the comma separated variable, CSV) output for the given results. This is equivalent to
     * calling getCSVLines(results, items, false, true);
     *
     * @param results The returned results.
     * @param items The returned items.
     * @return The CSV based output lines for the given data.
     */
    public static String[] getCSVLinesWithoutHeaderUnits( RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines( results, items, false, true);
    }

    /** This gets the comma separated variable, CSV) output for the given results. This is equivalent to
     * calling getCSVLines(results, items, true, false);
     *
     * @param results The returned results.
     * @param items The returned items.
     * @return The CSV based output lines for the given data.
     */
    public static String[] getUncertaintyCSVLines( RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines( results, items, true, false);
    }

    /** This gets the comma separated variable, CSV) output for the given results. This is equivalent to
     * calling getCSVLines(results, items, true, true);
     *
     * @param results The returned results.
     * @param items The returned items.
     * @return The CSV based output lines for the given data.
     */
    public static String[] getUncertaintyCSVLinesWithoutHeaderUnits( RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines( results, items, true, true);
    }

    /** This gets the comma separated variable, CSV) output for the given results.
     *
     * @param results The returned results.
     * @param items The returned items.
     * @param uncertainty If true, then the uncertainty data is included in the output. If false,
     *      the uncertainty data is not included.
     * @param preferStandaloneKeyword If true, then prefer to use the standalone keyword in constructing the headers of
     *      the output lines rather than falling back to the expression.
     * @return The CSV based output lines for the given data, or an empty array if there are no results.
     */
    private static String[] getCSVLines( RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items, boolean uncertainty,
        boolean preferStandaloneKeyword)
    {
        // A null or empty results array yields an empty array without building a formatter, so
        // callers never receive null.
        if( results == null || results.length == 0)
            return new String[0]; // We can't really output anything.

        MachResultsFormatting formatting = new MachResultsFormatting( preferStandaloneKeyword);
        // Note the argument order: this call takes uncertainty before items, unlike this method.
        List<String> list = formatting.getResults( results, uncertainty, items);
        return list.toArray( new String[0]);
    }

    /** This method provides the ability to get access to the Mach CORBA retrieval interface from a client.
     *
     * @param orbPort As for the Java -ORBInitialPort command line parameter. This specifies the port number.
     * @param orbHost As for the Java -ORBInitialHost command line parameter. This specifies the server host name.
     * @param username The username to access the Mach server.
     * @param password The password to access the Mach server.
     * @param name The name of the Mach server in the naming service.
     * @return An active MachRetrieval interface.
     * @throws Exception If something goes wrong here. The error and its stack trace are printed before rethrowing.
     */
    public static MachRetrieval getMachRetrieval( int orbPort, String orbHost, String username, String password, String name)
    throws Exception
    {
        // Builds its own ORB arguments from the port and host, so the caller does not need ORB
        // settings on the command line. Each call initialises a new ORB.
        MachRetrieval retrieval = null;
        org.omg.CORBA.ORB orb = null;

        try {
            String[] orbargs = new String[]{ "-ORBInitialPort", Integer.toString( orbPort), "-ORBInitialHost", orbHost};
            orb = org.omg.CORBA.ORB.init( orbargs, null);
            org.omg.CORBA.Object objRef =orb.resolve_initial_references("NameService");
            NamingContextExt ncRef = NamingContextExtHelper.narrow( objRef);
            MachFactory factory = MachFactoryHelper.narrow( ncRef.resolve_str( name));

            // The username and password are passed to the factory as given.
            retrieval = factory.getRetrievalInterface( username, password);
        } catch( Exception e) {
            // Any failure is logged to standard error and then rethrown unchanged, so callers see
            // the original exception type.
            System.err.println( "ERROR : " + e);
            e.printStackTrace( System.err);
            if( orb != null) {
                try {
                    orb.destroy();
                } catch( Exception ignored) {
                    // The original exception is the one reported to the caller.
                }
            }
            throw e;
        }

        return retrieval;
    }

    /** This retrieves the Java command line property "ORBInitialPort" as an integer.
     *
     * @return The value, or 1050 if the property is not set or empty.
     * @throws IllegalArgumentException If the value is not an integer.
     */
    public static int getORBPortProperty()
    {
        // Reads a JVM system property, set with -DORBInitialPort, not the -ORBInitialPort program
        // argument used by the administration tools.
        String port = System.getProperty( "ORBInitialPort");
        if( port == null || port.isEmpty())
            port = "1050"; //default
        
        try {
            return Integer.parseInt( port);
        } catch( NumberFormatException e) {
            // A value such as "abc" is reported as IllegalArgumentException with the bad text
            // included, not as NumberFormatException.
            throw new IllegalArgumentException( "Bad ORBInitialPort: " + port);
        }
    }

    /** This retrieves the Java command line property "ORBInitialHost".
     *
     * @return The value if available, otherwise "localHost".
     */
    public static String getORBHostProperty()
    {
        // An unset or empty property falls back to "localHost".
        String host = System.getProperty( "ORBInitialHost");
        if( host != null && !host.isEmpty())
            return host;
        else
            return "localHost"; // As default.
    }
}
