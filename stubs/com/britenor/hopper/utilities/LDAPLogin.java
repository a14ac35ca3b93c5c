// Stand-in for com.britenor.hopper.utilities.LDAPLogin, the company's LDAP sign-in service (not
// served by any registry here). There is no directory to check a user against, so it signs in no
// one: validateUser refuses every user and getUserName stays null (callers then report an
// authentication failure). It holds no key or password.
package com.britenor.hopper.utilities;

import javax.swing.JFrame;

public class LDAPLogin {
    private static String userName = null;

    /** Signs in a user of the application; always refused here. */
    public static boolean validateUser(JFrame parent, String application, String user) {
        userName = null;
        return false;
    }

    /** The signed-in user, or null when no one is signed in. */
    public static String getUserName() {
        return userName;
    }
}
