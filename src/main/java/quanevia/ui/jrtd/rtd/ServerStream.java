package quanevia.ui.jrtd.rtd;

import quanevia.ui.jrtd.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Connection to the rtd server. Each request and each reply is a 4-byte big-endian length
 * followed by that many bytes of UTF-8 text. The connection is opened on the first request and
 * opened again after a failure.
 */
public class ServerStream {

    private final String host;
    private final int port;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public ServerStream(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Sends a request and returns the reply, or null when the server cannot be reached. */
    public synchronized byte[] sendRcv(String request) {
        try {
            if (socket == null) {
                socket = new Socket(host, port);
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
            }
            byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return reply;
        } catch (IOException e) {
            Util.spew("rtd server " + host + ":" + port + ": " + e);
            close();
            return null;
        }
    }

    public synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Util.spew("closing the rtd server connection: " + e);
        }
        socket = null;
    }
}
