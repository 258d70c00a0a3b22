package quanevia.ui.jrtd.util;

import quanevia.ui.jrtd.auth.ServerAuthentication;

/** Small helpers shared by the windows. */
public class Util {

    /** True when the rtd server grants this login control of the array. */
    public static boolean canControl() {
        return ServerAuthentication.canControl();
    }

    /** Prints a diagnostic line. */
    public static void spew(String s) {
        System.err.println("rtd: " + s);
    }
}
