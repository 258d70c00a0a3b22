package quanevia.ui.jrtd.auth;

import quanevia.ui.jrtd.rtd.ServerStream;
import quanevia.ui.jrtd.rtd.Start;
import quanevia.ui.jrtd.util.Parameters;

import java.nio.charset.StandardCharsets;

/** Asks the rtd server whether the login may control the array, and keeps a granted answer. */
public class ServerAuthentication {

    private static String login = System.getProperty("user.name");
    private static boolean granted = false;

    public static synchronized boolean canControl() {
        if (!granted) {
            Parameters p = Start.getParameters();
            ServerStream ss = new ServerStream(p.getHost(), p.getPort());
            byte[] reply = ss.sendRcv("Aut " + login);
            ss.close();
            granted = reply != null && new String(reply, StandardCharsets.UTF_8).equals("Aut OK");
        }
        return granted;
    }

    /** A new login; control is asked anew. */
    static synchronized void setLogin(String name) {
        login = name;
        granted = false;
    }
}
