/*
 * Prefixes each command with "Cmd " and sends it over the one ServerStream opened at construction,
 * to the host and port in the start parameters. Only the exact reply "Cmd OK" counts as success. A
 * SecurityException raised while sending is caught and remembered for hasSecurityException.
 */
package quanevia.ui.jrtd.control;

import quanevia.ui.jrtd.rtd.ServerStream;
import quanevia.ui.jrtd.rtd.Start;
import quanevia.ui.jrtd.util.Parameters;
import quanevia.ui.jrtd.util.Util;

import java.nio.charset.StandardCharsets;

/** Sends array commands to the rtd server. */
public class CommandExecutor {

    private final ServerStream ss;
    private boolean securityException = false;
    private boolean debug = false;

    public CommandExecutor() {
        Parameters p = Start.getParameters();
        ss = new ServerStream(p.getHost(), p.getPort());
    }

    /** True when the server accepted the command. */
    public boolean sendCommand(String command) {
        // Cleared on every call, so the flag describes only the latest command.
        securityException = false;
        byte[] reply;
        try {
            reply = ss.sendRcv("Cmd " + command);
        } catch (SecurityException e) {
            securityException = true;
            reply = null;
        }
        String answer = reply == null ? null : new String(reply, StandardCharsets.UTF_8);
        if (debug) Util.spew("command: " + command + " reply: " + answer);
        // Comparing from the constant side makes a null reply simply false.
        return "Cmd OK".equals(answer);
    }

    /** True when the last failure was a SecurityException. */
    public boolean hasSecurityException() {
        return securityException;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
