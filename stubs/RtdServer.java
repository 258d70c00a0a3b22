/*
 * Stand-in for the rtd server, the array's data and command server, which cannot be had here.
 * It speaks the rtd protocol on 127.0.0.1 and does the data work for real: the log browser's
 * page is read from a system log file, and monitor-point searches query the monitor table.
 * The array itself is not rebuilt: each command is printed as one line "command: ...".
 * Control rights come from a plain list of logins, with no password.
 *
 * Settings, as key=value arguments:
 *   port=5660          the port it listens on
 *   log=rtd.log        the system log file ("time|program|priority|log name|NDC|message" lines)
 *   db=localhost       the MariaDB host of the rtd database
 *   control=observer   the logins granted control, separated by commas
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class RtdServer {

    /** 2000-01-01 00:00:00 UTC; frames are half seconds from then */
    private static final long EPOCH_2000_MS = 946684800000L;
    private static final int LOG_LINES = 1000;
    private static final int MONITOR_ROWS = 3000;

    private final Map<String, String> settings = new HashMap<String, String>();
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();

    /** One connection and what it registered. */
    private static class Client {
        final Socket socket;
        String page = "";
        Pattern filter;
        String pending = "";

        Client(Socket socket) { this.socket = socket; }
    }

    public static void main(String[] args) throws IOException {
        new RtdServer(args).run();
    }

    RtdServer(String[] args) {
        settings.put("port", "5660");
        settings.put("log", "rtd.log");
        settings.put("db", "localhost");
        settings.put("control", "observer");
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) settings.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
    }

    void run() throws IOException {
        int port = Integer.parseInt(settings.get("port"));
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("rtd server stand-in listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(new Client(socket)), "rtd client").start();
            }
        }
    }

    private void serve(Client client) {
        clients.add(client);
        try (DataInputStream in = new DataInputStream(client.socket.getInputStream());
             DataOutputStream out = new DataOutputStream(client.socket.getOutputStream())) {
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                byte[] reply = answer(client, new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    String answer(Client client, String request) {
        String tag = request.substring(0, Math.min(3, request.length()));
        String arg = request.length() > 4 ? request.substring(4) : "";
        switch (tag) {
            case "Ini":
                client.page = arg;
                return "Ini " + (arg.equals("logbrowser") ? "Realtime log|Database"
                    : arg.equals("mpbrowser") ? "Monitor points" : arg);
            case "Upd":
                return "Upd " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n" + page(client);
            case "Fil":
                client.filter = arg.isEmpty() ? null : like(arg);
                return "Fil OK";
            case "mpf":
                client.pending = monitor(request.substring(3));
                return "mpf OK";
            case "Aut":
                return Arrays.asList(settings.get("control").split(",")).contains(arg) ? "Aut OK" : "Aut NO";
            case "Cmd":
                System.out.println("command: " + arg);
                return "Cmd OK";
            default:
                return "Err unknown request " + tag;
        }
    }

    private String page(Client client) {
        if (client.page.equals("logbrowser")) return logPage(client.filter);
        if (client.page.equals("mpbrowser")) {
            String result = client.pending;
            client.pending = "";
            return result;
        }
        StringBuilder text = new StringBuilder();
        for (Client c : clients)
            text.append(c.page).append(' ').append(c.socket.getRemoteSocketAddress()).append('\n');
        return text.toString();
    }

    /** The last lines of the log file whose message matches the filter, oldest first. */
    private String logPage(Pattern filter) {
        List<String> lines = new ArrayList<String>();
        Path log = Paths.get(settings.get("log"));
        try {
            if (Files.exists(log)) lines = Files.readAllLines(log, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("reading " + log + ": " + e);
        }
        List<String> kept = new ArrayList<String>();
        for (String line : lines) {
            String[] fields = line.split("\\|", 6);
            if (fields.length == 6 && (filter == null || filter.matcher(fields[5]).matches())) kept.add(line);
        }
        return String.join("\n", kept.subList(Math.max(0, kept.size() - LOG_LINES), kept.size()));
    }

    /** A SQL LIKE pattern as a case-insensitive regular expression. */
    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') regex.append(".*");
            else if (ch == '_') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Runs a monitor-point filter " | name pattern | first frame | last frame | avg type |  |  | "
     * and returns the entries "name|date/time|value|blanking|validity|iSample" joined by '^'.
     */
    private String monitor(String filter) {
        String[] fields = filter.split("\\|");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> entries = new ArrayList<String>();
        String url = "jdbc:mariadb://" + settings.get("db") + ":3306/rtd?user=carmauser";
        try (Connection db = DriverManager.getConnection(url);
             PreparedStatement st = db.prepareStatement("SELECT name, frame, value, blanking, validity, isample"
                 + " FROM monitor WHERE avgtype = ? AND name LIKE ? AND frame BETWEEN ? AND ? ORDER BY frame, name LIMIT ?")) {
            st.setString(1, fields[4].trim());
            st.setString(2, fields[1].trim());
            st.setInt(3, Integer.parseInt(fields[2].trim()));
            st.setInt(4, Integer.parseInt(fields[3].trim()));
            st.setInt(5, MONITOR_ROWS);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    entries.add(rs.getString(1) + "|" + format.format(new Date(EPOCH_2000_MS + rs.getLong(2) * 500))
                        + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getInt(6));
            }
        } catch (SQLException | RuntimeException e) {
            System.out.println("monitor query " + filter + ": " + e);
        }
        return String.join("^", entries);
    }
}
