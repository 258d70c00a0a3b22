package quanevia.ui.jrtd.dbms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** JDBC connection to the rtd database on the db host, opened when first needed. */
public class DbmsConnection {

    private final String url;
    private Connection connection;
    private boolean closed = false;
    /** id of the newest observing log entry fetched */
    private long lastId = 0;

    public DbmsConnection(String host) {
        url = "jdbc:mariadb://" + host + ":3306/rtd?user=carmauser";
    }

    /**
     * Runs an obslog query that selects id, time and entry, and returns its rows as lines
     * "yyyy-MM-dd HH:mm:ss  entry".
     */
    synchronized List<String> entries(String sql, Object... args) throws SQLException {
        if (closed) throw new SQLException("the database connection is closed");
        if (connection == null) connection = DriverManager.getConnection(url);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> lines = new ArrayList<String>();
        try (PreparedStatement st = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    lastId = Math.max(lastId, rs.getLong(1));
                    lines.add(format.format(rs.getTimestamp(2)) + "  " + rs.getString(3));
                }
            }
        }
        return lines;
    }

    synchronized long getLastId() {
        return lastId;
    }

    public synchronized void close() {
        closed = true;
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            System.err.println("closing the database connection: " + e);
        }
        connection = null;
    }
}
