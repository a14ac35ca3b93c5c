package com.britenor.mach.corba.util;

import com.britenor.mach.corba.ACCESS_DENIED;
import com.britenor.mach.corba.MachFactory;
import com.britenor.mach.corba.MachFactoryHelper;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.util.MachRuntimeException;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * General utilities to assist with dealing with MACH CORBA services.
 */
public class MachCORBAUtils
{
    /**
     * Encrypt a password for CORBA applications.
     * 
     * @param unencryptedPassword
     *   the unencrypted password.
     * @return
     *   the encrypted password.
     * @throws ACCESS_DENIED
     *   if unable to encrypt the password.
     */
    public static String encryptPassword(String unencryptedPassword) throws ACCESS_DENIED
    {
        throw new ACCESS_DENIED("Not yet implemented", "Not yet implemented");
    }

    /**
     * Get an array of all available station data in details CSV format.
     * 
     * @param results
     *   results returned as a list of stations and items.
     * @param items
     *   the items from the retrieval service.  These correspond to the items in <code>results</code>.
     * @return
     *   an array of all available retrieval results in full CSV format, including a header.
     */
    public static String[] getCSVLines(RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines(results, items, false, false);
    }

    /**
     * Same as getCSVLines, but passes preferStandaloneKeyword as true.
     */
    public static String[] getCSVLinesWithoutHeaderUnits(RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines(results, items, false, true);
    }

    /**
     * Get an array of all available station data in uncertainty CSV format.
     * 
     * @param results
     *   results returned as a list of stations and items.
     * @param items
     *   the items from the retrieval service.  These correspond to the items in <code>results</code>.
     * @return
     *   an array of all available retrieval results in uncertainty CSV format, including a header.
     */
    public static String[] getUncertaintyCSVLines(RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines(results, items, true, false);
    }

    /**
     * Same as getUncertaintyCSVLines, but passes preferStandaloneKeyword as true.
     */
    public static String[] getUncertaintyCSVLinesWithoutHeaderUnits(RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items)
    {
        return getCSVLines(results, items, true, true);
    }

    /**
     * The public methods map onto the two flags: uncertainty selects the uncertainty format, and
     * preferStandaloneKeyword goes straight to the formatter.
     */
    private static String[] getCSVLines(RETRIEVAL_RESULT[][] results, RETRIEVAL_ITEM[] items, boolean uncertainty, boolean preferStandaloneKeyword)
    {
        // A null or empty result set gives zero lines, not even a header line.
        if (results == null || results.length == 0)
            return new String[0];

        MachResultsFormatting formatting = new MachResultsFormatting(preferStandaloneKeyword);

        List<String> list = formatting.getResults(results, uncertainty, items);

        return list.toArray(new String[0]);
    }

    /**
     * Get the MACH retrieval service using the given CORBA parameters.
     * 
     * @param orbPort
     *   the corba orb port to listen to.
     * @param orbHost
     *   the corba orb host to listen to.
     * @param username
     *   username to access the corba service with.
     * @param password
     *   password to access the corba service with.
     * @param registrationName
     *   name the MACH service is registered under.
     *   
     * @return
     *   the MACH retrieval service.
     * @throws Exception
     *   if the MACH retrieval service could not be obtained.
     */
    public static MachRetrieval getMachRetrieval(int orbPort, String orbHost, String username, String password, String registrationName) throws Exception
    {
        MachRetrieval retrieval = null;
        ORB orb = null;

        org.omg.CORBA.Object objRef;

        // getORB reads these flag/value pairs; they set the name service location, not ORB.init
        // arguments.
        String[] orbargs = { "-ORBInitialPort", Integer.toString(orbPort), "-ORBInitialHost",  orbHost };

        try
        {
            // Locate the CORBA orb and the MACH factory service.

            orb = getORB(orbargs);
            // This resolves through the ORBInitRef.NameService property set in getORB.
            objRef = orb.resolve_initial_references("NameService");
            NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
            MachFactory factory = MachFactoryHelper.narrow(ncRef.resolve_str(registrationName));

            // Request a new retrieval instance.

            retrieval = factory.getRetrievalInterface(username, password);
        }
        catch (COMM_FAILURE e)
        {
            // Any communication failure not caused by ConnectException is wrapped, using the
            // cause's message if there is a cause, otherwise the failure's own message.
            if (e.getCause() == null || !(e.getCause() instanceof ConnectException))
            {
                String message = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
                throw new MachRuntimeException("CORBA Error: " + message, e);
            }
            if ("Connection refused".equals(e.getCause().getMessage()))
            {
                throw new MachRuntimeException("ORB or CORBA server is not running");
            }
            throw new MachRuntimeException("CORBA Error: " + e.getCause().getMessage(), e);
        }
        catch (Exception e)
        {
            // Naming lookups, narrowing and factory errors all end up here, wrapped with the
            // original as the cause.
            throw new MachRuntimeException("CORBA Error", e);
        }
        finally
        {
            // An ORB that gave no retrieval interface is destroyed with its threads and
            // connections.
            if (retrieval == null && orb != null)
            {
                orb.destroy();
            }
        }

        return retrieval;
    }


    /**
     * Get the ORB port specification from the JVM property.
     * @return
     *   the port specification, as an integer.
     */
    public static int getORBPortProperty()
    {
        String property = "ORBInitialPort";

        String port = System.getProperty(property);
        // An unset or empty property falls back to 1050. A non-numeric value throws
        // IllegalArgumentException naming both the property and its value.
        if(port==null || port.isEmpty())
            port = "1050";

        int  iport;
        try
        {
            iport = Integer.parseInt(port);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Bad " + property + ": " + port);
        }

        return iport;
    }

    /**
     * Get the ORB host specification from the JVM property.
     * @return
     *   the host specification if set, otherwise "localHost"
     */
    public static String getORBHostProperty()
    {
        String property = "ORBInitialHost";

        String host = System.getProperty(property);

        // An unset or empty property falls back to "localHost".
        if(host==null || host.isEmpty())
            host = "localHost";

        return host;
    }

    public static ORB getORB(String[] orbargs)
    {
        String jacorbHome = null;
        String property = "java.class.path";
        String classpath = System.getProperty(property);
        
        String[] paths = classpath.split(File.pathSeparator);

        // Lookup order is a classpath entry ending in jacorb-3.9.jar, then one ending in
        // mach_corba.jar, then the JACORB_HOME environment variable, then the jacorb_home system
        // property. The first hit wins, and a hit that fails its directory check throws instead of
        // falling through to the next source.
        for(String p : paths)
        {
            if (p.endsWith("jacorb-3.9.jar"))
            {
                jacorbHome = p;
                break;
            }
        }

        if (jacorbHome == null)
        {
            for(String p : paths)
            {
                if (p.endsWith("mach_corba.jar"))
                {
                    jacorbHome = p;
                    break;
                }
            }
        }

        // A classpath hit names a jar file, so it is the jar's parent directory that must exist.
        if (jacorbHome != null)
        {
            // check that the directory containing the jar exists

            File jacorbPath = new File(jacorbHome);
            jacorbPath = jacorbPath.getAbsoluteFile().getParentFile();

            if (!jacorbPath.exists() || !jacorbPath.isDirectory())
            {
                throw new MachRuntimeException("Jacorb home either does not exist or is not a directory: " + jacorbHome);
            }
        }

        if (jacorbHome == null)
        {
            jacorbHome = System.getenv("JACORB_HOME");
            if (jacorbHome != null)
            {
                Path jacorbPath = Paths.get(jacorbHome);
                if (!Files.exists(jacorbPath) || !Files.isDirectory(jacorbPath))
                {
                    throw new MachRuntimeException("JACORB_HOME either does not exist or is not a directory: " + jacorbHome);
                }
            }
        }

        if (jacorbHome == null)
        {
            jacorbHome = System.getProperty("jacorb_home");
            if (jacorbHome != null)
            {
                Path jacorbPath = Paths.get(jacorbHome);
                if (!Files.exists(jacorbPath) || !Files.isDirectory(jacorbPath))
                {
                    throw new MachRuntimeException("jacorb_home either does not exist or is not a directory: " + jacorbHome);
                }
            }
        }

        if (jacorbHome == null)
        {
            throw new MachRuntimeException("jacorb home could not be determined from the various options.");
        }

        String port = null;
        String host = null;

        // Get the port and host as strings

        for (int i=0; i<orbargs.length; i++)
        {
            // orbargs is read as flag/value pairs: the element after a matching flag is its value.
            // endsWith lets "-ORBInitialPort" match.
            if (orbargs[i].endsWith("ORBInitialPort"))
            {
                port = orbargs[i+1];
            }
            else if (orbargs[i].endsWith("ORBInitialHost"))
            {
                host = orbargs[i+1];
            }
        }

        // With host "localHost" and port "1050" this yields
        // "corbaloc::localHost:1050/NameService". A missing flag leaves "null" in its place.
        String corbaorb = "corbaloc::" + host + ":" + port + "/NameService";

        System.setProperty("ORBInitRef.NameService", corbaorb);

        System.setProperty("java.endorsed_dirs", jacorbHome);
        System.setProperty("jacorb.home", jacorbHome);
        System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        // These settings are JVM-wide system properties, so each call overwrites them for every
        // ORB created later in the same process, not just this one.
        System.setProperty("jacorb.naming.db_dir", "/tmp");
        System.setProperty("jacorb.log.default.verbosity", "1");

        // ORB.init with null properties reads org.omg.CORBA.ORBClass and the other settings from
        // the system properties, so they must be set before this call. The host and port reach the
        // ORB only through ORBInitRef.NameService, not as arguments.
        return ORB.init(new String[] {}, null);
    }
}
