/*
 * A daemon thread that, every POLL_MS milliseconds, asks the database for obslog rows with an id
 * above the newest seen, appends them to the pane and reports how many came. The id comes from the
 * DbmsConnection, which entries() advances as rows arrive, so each row is appended once. close()
 * stops the loop, wakes a sleeping poll and enables the window's inputs again. A database error
 * ends the feed the same way.
 */
package quanevia.ui.jrtd.dbms;

import java.sql.SQLException;
import java.util.List;

/** Appends the observing log entries newer than the last shown, polling every few seconds. */
public class RealtimeFeed extends Thread {

    static final int POLL_MS = 2000;

    private final ObsLogBuffer.UI ui;
    private final DbmsConnection dbc;
    private final ObsLogPane pane;
    private final ResultLine resultLine;
    /**
     * Volatile, so the loop sees a close made on another thread.
     */
    private volatile boolean running = true;

    RealtimeFeed(ObsLogBuffer.UI ui, DbmsConnection dbc, ObsLogPane pane, ResultLine resultLine) {
        super("realtime observing log");
        this.ui = ui;
        this.dbc = dbc;
        this.pane = pane;
        this.resultLine = resultLine;
        setDaemon(true);
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(POLL_MS);
                List<String> lines = dbc.entries(
                    "SELECT id, time, entry FROM obslog WHERE id > ? ORDER BY id", dbc.getLastId());
                // Checking running again drops rows that were fetched while the feed was being
                // closed.
                if (running && !lines.isEmpty()) {
                    pane.append(String.join("\n", lines) + "\n");
                    resultLine.set(lines.size() + " new lines");
                }
            } catch (InterruptedException e) {
                // close() interrupts the sleep, so this is the normal way out after a close.
                return;
            } catch (SQLException e) {
                if (running) resultLine.set("Realtime feed stopped: " + e.getMessage());
                close();
            }
        }
    }

    /** Stops the feed and enables the inputs again. */
    public void close() {
        running = false;
        interrupt();
        ui.setEnabled(true);
    }
}
