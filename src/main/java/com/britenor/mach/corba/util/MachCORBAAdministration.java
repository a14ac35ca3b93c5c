/*
 * Interactive console tool that administers a running server over CORBA. The constructor resolves
 * the administration factory through the naming service and obtains an administration interface,
 * exiting with status 1 on any failure. process then loops forever: it prints a menu, reads a
 * choice through getInt and forwards it to the matching remote call, with displayStatus printing
 * the status fields. Both methods read from the one shared standard-input reader. The program ends
 * through System.exit: status 0 on the exit choice or end of input, 3 on a wrong argument count or
 * a read error.
 */
package com.britenor.mach.corba.util;

import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.MachAdministration;
import com.britenor.mach.corba.MachAdministrationFactory;
import com.britenor.mach.corba.MachAdministrationFactoryHelper;
import com.britenor.mach.corba.STATUS_DATA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/** This class demonstrates the administration functions in the MachAdministration CORBA interface. It can be used
 * to configure and administer the server remotely. You must supply the following
 * four Java command line arguments:
 * -ORBInitialPort PORT_NUM
 * -ORBInitialHost HOST
 * where PORT_NUM is the CORBA port number and HOST is the name of of the host running the server.
 * The naming service name is read from the system property "com.britenor.mach.corba.name_service".
 */
public class MachCORBAAdministration
{
    /**
     * A single reader is shared across prompts so that input it has already buffered is not lost
     * between getInt calls.
     */
    private BufferedReader br = new BufferedReader( new InputStreamReader( System.in));
    /**
     * Set only by the constructor; if the lookup fails the process exits, so process never runs
     * with it unset.
     */
    private MachAdministration admin;

    private MachCORBAAdministration( String[] args)
    {
        // Demonstrate a client connection to the server MACH
        try {
            // The four command line arguments are passed through unchanged to build the ORB.
            ORB orb = MachCORBAUtils.getORB( args);
            org.omg.CORBA.Object objRef =orb.resolve_initial_references("NameService");
            NamingContextExt ncRef = NamingContextExtHelper.narrow( objRef);
            // The server's name in the naming service comes from a -D system property rather than
            // from the arguments.
            String name = System.getProperty( "com.britenor.mach.corba.name_service");
            MachAdministrationFactory factory = MachAdministrationFactoryHelper.narrow( ncRef.resolve_str( name));

            // Requests the interface under a fixed user name and password.
            admin = factory.getAdministrationInterface( "admin", "ADMIN_PASSWORD_PLACEHOLDER");
        } catch( Exception e) {
            System.out.println( "CORBA does not appear to be running.");
            // Any failure here, including a bad name or a refused login, is reported with the same
            // message.
            System.exit( 1);
        }
    }

    /**
     * Reads lines until one parses as an integer within the inclusive bounds. For bounds 0 and 5,
     * " 7 " trims to 7 and is rejected as out of range, "x" is rejected as invalid, and "3" is
     * returned.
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

    private void process() throws MACH_EXCEPTION
    {
        while( true) {
            System.out.println( "Administration interface:");
            System.out.println( "  0 - Exit");
            System.out.println( "  1 - Close server");
            System.out.println( "  2 - Set number of servlets");
            System.out.println( "  3 - Restart servlets");
            System.out.println( "  4 - Get status data");
            System.out.println( "  5 - Flush log files");

            // The range 0 to 5 matches the menu, so every returned value selects exactly one
            // branch.
            int input = getInt( 0, 5);
            if( input == 0)
                System.exit( 0);
            else if( input == 1) {
                System.out.println( "Enter delay time (sec):");
                // Delays from 0 to 12000 seconds are accepted.
                int i = getInt( 0, 12000);
                try {
                    // After the call the loop shows the menu again; a later command can fail once
                    // the server has gone.
                    admin.shutdown( i);
                } catch( COMM_FAILURE e) {
                    // Don't do anything. We expect that admin will go away and thus throw this error.
                }
            } else if( input == 2) {
                System.out.println( "Enter desired number:");
                // Only 1 to 16 servlets can be requested.
                int i = getInt( 1, 16);
                admin.setNumberServlets( i);
            } else if( input == 3) {
                admin.restartAllServlets();
            } else if( input == 4) {
                STATUS_DATA sd = admin.getStatusData();
                displayStatus( sd);
            } else if( input == 5) {
                admin.flushLogFiles();
            }
        }
    }

    /**
     * Prints the queue length and servlet counts, then timing figures for the overall total,
     * getResults, getModelUncertaintyResults and getRetrievalItems, with a blank line before and
     * after.
     */
    private void displayStatus( STATUS_DATA sd)
    {
        System.out.println();
        System.out.println( "sd.requestsInQueue : " + sd.requestsInQueue);
        System.out.println( "sd.numRunningServlets : " + sd.numRunningServlets);
        System.out.println( "sd.idealNumServlets : " + sd.idealNumServlets);

        System.out.println( "sd.overall.currentCount : " + sd.overall.currentCount);
        System.out.println( "sd.overall.runningTime : " + sd.overall.runningTime);
        System.out.println( "sd.overall.averageTimeSpent : " + sd.overall.averageTimeSpent);
        System.out.println( "sd.overall.averageRequestsPerSecond : " + sd.overall.averageRequestsPerSecond);

        System.out.println( "sd.getResults.currentCount : " + sd.getResults.currentCount);
        System.out.println( "sd.getResults.runningTime : " + sd.getResults.runningTime);
        System.out.println( "sd.getResults.averageTimeSpent : " + sd.getResults.averageTimeSpent);
        System.out.println( "sd.getResults.averageRequestsPerSecond : " + sd.getResults.averageRequestsPerSecond);
        System.out.println( "sd.getResults.timePerKeyword : " + sd.getResults.timePerKeyword);
        System.out.println( "sd.getResults.timePerCoordinate : " + sd.getResults.timePerCoordinate);
        System.out.println( "sd.getResults.timePerKeywordCoordinatePair : " + sd.getResults.timePerKeywordCoordinatePair);

        System.out.println( "sd.getModelUncertaintyResults.currentCount : " + sd.getModelUncertaintyResults.currentCount);
        System.out.println( "sd.getModelUncertaintyResults.runningTime : " + sd.getModelUncertaintyResults.runningTime);
        System.out.println( "sd.getModelUncertaintyResults.averageTimeSpent : " + sd.getModelUncertaintyResults.averageTimeSpent);
        System.out.println( "sd.getModelUncertaintyResults.averageRequestsPerSecond : " + sd.getModelUncertaintyResults.averageRequestsPerSecond);
        System.out.println( "sd.getModelUncertaintyResults.timePerKeyword : " + sd.getModelUncertaintyResults.timePerKeyword);
        System.out.println( "sd.getModelUncertaintyResults.timePerCoordinate : " + sd.getModelUncertaintyResults.timePerCoordinate);
        System.out.println( "sd.getModelUncertaintyResults.timePerKeywordCoordinatePair : " + sd.getModelUncertaintyResults.timePerKeywordCoordinatePair);

        System.out.println( "sd.getRetrievalItems.currentCount : " + sd.getRetrievalItems.currentCount);
        System.out.println( "sd.getRetrievalItems.runningTime : " + sd.getRetrievalItems.runningTime);
        System.out.println( "sd.getRetrievalItems.averageTimeSpent : " + sd.getRetrievalItems.averageTimeSpent);
        System.out.println( "sd.getRetrievalItems.averageRequestsPerSecond : " + sd.getRetrievalItems.averageRequestsPerSecond);
        System.out.println();
    }

    public static void main( String args[]) throws Exception
    {
        // Only the argument count is checked, not the content, e.g. "-ORBInitialPort 1050
        // -ORBInitialHost server".
        if( args.length != 4) {
            System.err.println( "4 ORB command line arguments required.");
            System.exit( 3);
        }

        MachCORBAAdministration mca = new MachCORBAAdministration( args);
        // Never returns normally; a MACH_EXCEPTION from an administration call propagates out of
        // main and ends the program.
        mca.process();
    }
}
