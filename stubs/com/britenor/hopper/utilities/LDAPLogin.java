// Stand-in for com.britenor.hopper.utilities.LDAPLogin, the company's LDAP sign-in service (not
// served by any registry here, and a sign-in service is not rebuilt). It checks no directory and
// asks for no password: it signs in the user of the operating-system account (the Java property
// user.name), so that the project's own code runs. It holds no key or password.
package com.britenor.hopper.utilities;

import javax.swing.JFrame;

public class LDAPLogin {
    private static String userName = null;

    /** Signs in the operating-system user for the application. */
    public static boolean validateUser(JFrame parent, String application, String user) {
        userName = System.getProperty("user.name");
        return userName != null;
    }

    /** The signed-in user, or null when no one is signed in. */
    public static String getUserName() {
        return userName;
    }
}
