package com.britenor.mach.corba.util;

import com.britenor.mach.corba.MachODSAdministration;
import com.britenor.mach.corba.MachODSAdministrationFactory;
import com.britenor.mach.corba.MachODSAdministrationFactoryHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/** This class demonstrates the administration functions in the MachODSAdministration CORBA interface. It can be used
 * to shut down the server remotely. You must supply the following
 * four Java command line arguments:
 * -ORBInitialPort PORT_NUM
 * -ORBInitialHost HOST
 * where PORT_NUM is the CORBA port number and HOST is the name of of the host running the server.
 */
public class MachODSServerAdministration
{
    private BufferedReader br = new BufferedReader( new InputStreamReader( System.in));
    private MachODSAdministration admin;

    /**
     * Unlike the general administration tool, the naming-service name here is fixed as
     * "MachODSAdministration" and is not read from a property. Any connection failure exits with
     * code 1.
     */
    private MachODSServerAdministration( String[] args)
    {
        // Demonstrate a client connection to the server MACH
        try {
            ORB orb = MachCORBAUtils.getORB( args);
            org.omg.CORBA.Object objRef =orb.resolve_initial_references("NameService");
            NamingContextExt ncRef = NamingContextExtHelper.narrow( objRef);
            String name = "MachODSAdministration";
            MachODSAdministrationFactory factory = MachODSAdministrationFactoryHelper.narrow( ncRef.resolve_str( name));

            admin = factory.getAdministrationInterface( "admin", "ADMIN_PASSWORD_PLACEHOLDER");
        } catch( Exception e) {
            System.out.println( "CORBA does not appear to be running.");
            System.exit( 1);
        }
    }

    /**
     * Reads lines until one parses as an integer within the inclusive range. Out-of-range and
     * non-numeric input trigger a re-prompt, and an I/O error exits with code 3.
     */
    private int getInt( int minValue, int maxValue)
    {
        try {
            String line = br.readLine();
            while( line != null) {
                try {
                    int value = Integer.parseInt( line.trim());
                    if( value >= minValue && value <= maxValue)
                        return value;
                    System.err.println( "Value outside allowed range, " + minValue + ", " + maxValue + ".\nPlease re-enter.");
                } catch( NumberFormatException e) {
                    System.out.println( "Invalid integer value. Please try again.");
                }
                line = br.readLine();
            }
        } catch( IOException e) {
            e.printStackTrace();
            System.exit( 3);
        }
        // Reached only at the end of standard input, which ends the process as if the user chose
        // to exit.
        System.exit( 0);
        return -1;
    }

    private void process()
    {
        while( true) {
            System.out.println( "Administration interface:");
            System.out.println( "  0 - Exit");
            System.out.println( "  1 - Close server");

            // Only options 0 and 1 exist, so the accepted range is 0 to 1.
            int input = getInt( 0, 1);
            if( input == 0)
                System.exit( 0);
            else if( input == 1) {
                System.out.println( "Enter delay time (sec):");
                // The shutdown delay is in seconds and is limited to 0 to 12000.
                int i = getInt( 0, 12000);
                try {
                    // COMM_FAILURE is expected when the server goes away during shutdown, so it is
                    // ignored and the menu is shown again.
                    admin.shutdown( i);
                } catch( COMM_FAILURE e) {
                    // Don't do anything. We expect that admin will go away and thus throw this error.
                }
            }
        }
    }

    public static void main( String args[]) throws Exception
    {
        // Exactly four tokens are required, the two ORB option/value pairs.
        if( args.length != 4) {
            System.err.println( "4 ORB command line arguments required.");
            System.exit( 3);
        }

        MachODSServerAdministration mca = new MachODSServerAdministration( args);
        mca.process();
    }
}
