/*
 * Connects to the rtd database once, when constructed, and fills the inherited log table from the
 * logs table. retrieveEntries splits a bar-separated search string into a LIKE pattern and a time
 * range. It fetches up to getMaxRows rows, newest first, and translates each priority found in
 * gPriorities_, keeping unknown ones as they are. A failed query shows a message and leaves the
 * table as it was.
 */
package quanevia.ui.jrtd.rtd;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/** The system log kept in the database table logs, searched by message and time. */
public class DatabaseLogTable extends LogBrowserTable {

    private final Connection connection;

    /** Any failure to connect is a ConnectException. */
    public DatabaseLogTable(String host, String port, String user) throws ConnectException {
        try {
            connection = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/rtd?user=" + user);
        } catch (SQLException e) {
            throw new ConnectException(e.getMessage());
        }
    }

    /** Replaces the rows with the matches of " | pattern | first time | last time | ", newest on top. */
    public void retrieveEntries(String search) {
        // Field 0 is whatever precedes the first bar and is ignored. In " | pattern | t1 | t2 | ",
        // field 1 is the pattern, used as a LIKE pattern so % wildcards must be typed, and fields
        // 2 and 3 must follow Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form.
        String[] fields = search.split("\\|");
        List<String[]> rows = new ArrayList<String[]>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try (PreparedStatement st = connection.prepareStatement(
                "SELECT time, program, priority, logname, ndc, message FROM logs"
                + " WHERE message LIKE ? AND time BETWEEN ? AND ? ORDER BY time DESC LIMIT ?")) {
            st.setString(1, fields[1].trim());
            st.setTimestamp(2, Timestamp.valueOf(fields[2].trim()));
            st.setTimestamp(3, Timestamp.valueOf(fields[3].trim()));
            st.setInt(4, getMaxRows());
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    String priority = rs.getString(3);
                    rows.add(new String[] { format.format(rs.getTimestamp(1)), rs.getString(2),
                        gPriorities_.getOrDefault(priority, priority), rs.getString(4), rs.getString(5), rs.getString(6) });
                }
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, "Database search failed: " + e.getMessage());
            return;
        }
        // Rows are gathered before clearing, so a failed query returns above with the old rows
        // still shown.
        clear();
        // Rows go to the model oldest first, the reverse of the order in which they were fetched.
        for (int i = rows.size() - 1; i >= 0; i--) model_.addEntry(rows.get(i));
    }
}
