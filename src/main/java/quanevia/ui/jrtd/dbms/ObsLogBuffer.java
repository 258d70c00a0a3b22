package quanevia.ui.jrtd.dbms;

import quanevia.ui.jrtd.util.Parameters;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the observing log into the pane: the last lines followed by a realtime feed, or the
 * entries of a range of days. Fetches run off the event thread with Submit and Find disabled.
 */
public class ObsLogBuffer {

    /** The window that the buffer serves. */
    public interface UI {
        void setEnabled(boolean tf);
        void submitSetEnabled(boolean tf);
        void findSetEnabled(boolean tf);
        Parameters getParams();
    }

    private interface Query {
        List<String> run() throws SQLException;
    }

    private final UI ui;
    private final ObsLogPane pane;
    private final ResultLine resultLine = new ResultLine();
    private final DbmsConnection dbc;
    private RealtimeFeed feed;

    public ObsLogBuffer(UI ui, ObsLogPane pane) {
        this.ui = ui;
        this.pane = pane;
        dbc = new DbmsConnection(ui.getParams().getDbName());
    }

    public ResultLine getResultLine() { return resultLine; }

    public DbmsConnection getDbmsConnection() { return dbc; }

    /** The running realtime feed, or null when none runs. */
    public synchronized RealtimeFeed getRealtimeFeed() {
        return feed != null && feed.isAlive() ? feed : null;
    }

    /** The last lines entries, then the new ones as they come. */
    public void newRange(int lines) {
        fetch(() -> dbc.entries("SELECT * FROM (SELECT id, time, entry FROM obslog ORDER BY id DESC LIMIT ?) t"
            + " ORDER BY id", lines), true);
    }

    /** The entries of days days from the date "d-Mon-yyyy". */
    public void newRange(String date, int days) {
        long begin;
        try {
            begin = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            resultLine.set("Error: bad date " + date);
            return;
        }
        Timestamp from = new Timestamp(begin);
        Timestamp to = new Timestamp(begin + days * 86400000L);
        fetch(() -> dbc.entries("SELECT id, time, entry FROM obslog WHERE time >= ? AND time < ? ORDER BY time, id",
            from, to), false);
    }

    private void fetch(Query query, boolean realtime) {
        RealtimeFeed running = getRealtimeFeed();
        if (running != null) running.close();
        ui.submitSetEnabled(false);
        ui.findSetEnabled(false);
        resultLine.set("Retrieving...");
        new Thread(() -> {
            try {
                List<String> lines = query.run();
                pane.setText(lines.isEmpty() ? "" : String.join("\n", lines) + "\n");
                resultLine.set(lines.size() + " lines retrieved");
                if (realtime) {
                    ui.setEnabled(false);
                    synchronized (this) {
                        feed = new RealtimeFeed(ui, dbc, pane, resultLine);
                        feed.start();
                    }
                }
            } catch (SQLException e) {
                resultLine.set("Error: " + e.getMessage());
            } finally {
                ui.submitSetEnabled(true);
                ui.findSetEnabled(true);
            }
        }, "observing log fetch").start();
    }
}
