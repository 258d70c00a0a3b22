/*
 * Tests the log browser's two views. One is a realtime table fed from a log file that the test
 * server appends to. The other is a database table filled by time-bounded searches of the logs
 * table. Both are searched by pattern through panels whose controls the test sets on the event
 * thread. Completion is detected through the progress dialog's messages, which Gui.progress
 * records. The tests also check row caps, cell export and the view that remains without a
 * database.
 */
package quanevia.ui.jrtd.rtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import quanevia.ui.jrtd.Gui;

import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogBrowserTest {

    static Gui.Server server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new Gui.Server();
        // File lines are pipe-separated: time, program, priority, logger, node and message.
        // Priorities 40 and 60 are expected to show as NOTICE and ERROR.
        server.appendLog("2026-01-02 03:04:05|antennaCtl|40|carma.ant|ndc1|Antenna 1 tracking");
        server.appendLog("2026-01-02 03:04:06|monitor|60|carma.mon|ndc2|Monitor error on ant 2");
        // Three database rows are stamped 10, 30 and 90 minutes before now with priority 50, which
        // is expected to read WARN.
        Gui.sql("DELETE FROM logs");
        for (int minutes : new int[] { 10, 30, 90 })
            Gui.sql("INSERT INTO logs VALUES (NOW() - INTERVAL ? MINUTE, 'dbprog', 50, 'carma.db', 'ndc', ?)",
                minutes, "database entry " + minutes);
    }


    @AfterEach
    void close() throws Exception {
        Gui.closeAll();
    }

    static LogBrowserDisplay open(String params) throws Exception {
        Gui.open(params);
        LogBrowserDisplay d = Gui.await(LogBrowserDisplay.class, f -> true);
        d.setSleeptime(300);
        return d;
    }

    /**
     * Each value is followed by ';', so an empty table gives "" and two rows give "a;b;".
     */
    static String column(JTable t, int col) {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < t.getRowCount(); row++) s.append(t.getValueAt(row, col)).append(';');
        return s.toString();
    }

    /** Searches the realtime log and waits for the progress dialog's outcome. */
    static void search(LogBrowserDisplay d, String option, String pattern) throws Exception {
        RtSearchPanel panel = Gui.find(d, RtSearchPanel.class, p -> true);
        Gui.onEdt(() -> {
            panel.searchOptionsCB_.setSelectedItem(option);
            panel.searchStringTF_.setText(pattern);
        });
        // The recorder is cleared so the wait sees only this search's messages.
        Gui.progress.clear();
        Gui.click(panel.searchButton_);
        Gui.waitFor("the search dialog", () -> Gui.progress.contains("Searching...please wait."));
    }

    @Test
    void realtimeLogShowsTheFileNewestOnTopAndSearches() throws Exception {
        LogBrowserDisplay d = open(server.params("logbrowser"));
        RealtimeLogTable table = Gui.find(d, RealtimeLogTable.class, t -> true);
        Gui.waitFor("the log lines", () -> table.getRowCount() == 2);
        // Newest is on top, so the later line, about ant 2, is in row 0.
        assertEquals("Monitor error on ant 2;Antenna 1 tracking;", column(table, 5));
        assertEquals("ERROR;NOTICE;", column(table, 2));
        // The renderer is queried on the event thread, and an ERROR priority cell is painted
        // orange.
        Gui.onEdt(() -> assertEquals(Color.orange, table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2).getBackground()));

        server.appendLog("2026-01-02 03:04:07|antennaCtl|30|carma.ant|ndc1|Antenna 3 tracking");
        // The newly appended line must become row 0.
        Gui.waitFor("the appended line", () -> column(table, 5).startsWith("Antenna 3 tracking;"));

        // Contains ignores case, since "TRACK" matches "tracking". In Begins with and Ends with,
        // '*' and '?' act as wildcards. Results stay newest first.
        String[][] searches = { { "Contains", "TRACK", "Antenna 3 tracking;Antenna 1 tracking;" },
            { "Begins with", "Mon*", "Monitor error on ant 2;" }, { "Ends with", "ant ?", "Monitor error on ant 2;" },
            { "Matches", "Antenna 1 tracking", "Antenna 1 tracking;" } };
        for (String[] s : searches) {
            search(d, s[0], s[1]);
            // The test waits until the progress bar is gone before reading the table, so it does
            // not see stale rows.
            Gui.waitFor("the dialog closed", () -> Gui.find(JProgressBar.class, p -> true) == null);
            Gui.waitFor(s[1], () -> column(table, 5).equals(s[2]));
        }
        search(d, "Contains", "nowhere");
        // A search with no hits leaves the progress bar painting "No entries found" with an OK
        // button, and the table empties.
        Gui.await(JProgressBar.class, p -> "No entries found".equals(p.getString()) && p.isStringPainted());
        Gui.click(Gui.await(JButton.class, b -> b.getText().equals("OK")));
        Gui.waitFor("an empty table", () -> table.getRowCount() == 0);
    }

    @Test
    void databaseLogIsSearchedByPatternAndTimeAndCellsDrag() throws Exception {
        LogBrowserDisplay d = open(server.params("logbrowser"));
        DbSearchPanel panel = Gui.find(d, DbSearchPanel.class, p -> true);
        DatabaseLogTable table = Gui.find(d, DatabaseLogTable.class, t -> true);
        // All times are relative to now. One hour before finds the 10- and 30-minute rows but not
        // the 90-minute one. Forty minutes within keeps only the 10-minute row. Nothing lies after
        // now.
        String[][] searches = { { "1", "hours", "before", "database entry 10;database entry 30;" },
            { "40", "minutes", "within", "database entry 10;" }, { "1", "hours", "after", "" } };
        for (String[] s : searches) {
            Gui.onEdt(() -> {
                panel.searchOptionsCB_.setSelectedItem("Begins with");
                panel.searchStringTF_.setText("database");
                panel.numberModel_.setValue(Integer.valueOf(s[0]));
                panel.timeOptionModel_.setValue(s[1]);
                panel.timeDirectionModel_.setValue(s[2]);
                panel.date_.setValue(new Date());
                panel.searchButton_.doClick();
            });
            // The assertion follows onEdt with no wait, so doClick must fill the table before it
            // returns.
            assertEquals(s[3], column(table, 5), s[0] + " " + s[1] + " " + s[2]);
        }
        Gui.onEdt(() -> panel.timeDirectionModel_.setValue("before"));
        Gui.onEdt(() -> panel.searchButton_.doClick());
        // Searching one hour before again puts the 10-minute row first, and its priority 50 reads
        // WARN.
        assertEquals("WARN", table.getValueAt(0, 2));

        // A private clipboard lets the table's transfer handler export without touching the system
        // clipboard.
        Clipboard clip = new Clipboard("drag");
        Gui.onEdt(() -> {
            table.changeSelection(1, 5, false, false);
            table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.COPY);
        });
        // Row 1 is the 30-minute entry, and only the one selected cell is exported.
        assertEquals("database entry 30", clip.getData(DataFlavor.stringFlavor));
    }

    @Test
    void withoutTheDatabaseTheRealtimeLogStillWorks() throws Exception {
        // Pointing db at an address with no database must not stop the window from opening.
        LogBrowserDisplay d = open(server.params("logbrowser") + " db=127.0.0.2");
        assertNotNull(Gui.find(d.getFolder(1), JLabel.class, l -> l.getText().equals("Could not connect to database!")));
        assertNull(Gui.find(d, DatabaseLogTable.class, t -> true));
        RealtimeLogTable table = Gui.find(d, RealtimeLogTable.class, t -> true);
        Gui.waitFor("the log lines", () -> table.getRowCount() >= 2);
        DbSearchPanel panel = Gui.find(d, DbSearchPanel.class, p -> true);
        // The database search button is still clicked and must return without breaking the window.
        Gui.onEdt(() -> panel.searchButton_.doClick());
    }

    @Test
    void tablesKeepAtMostTheirMaximumOfRows() throws Exception {
        RealtimeLogTable log = new RealtimeLogTable();
        MpBrowserTable mp = new MpBrowserTable();
        // The loop adds MpBrowserTable.MAXIMUM_ROWS + 1 rows to each table.
        for (int i = 0; i <= MpBrowserTable.MAXIMUM_ROWS; i++) {
            log.model_.addEntry(new String[] { "t", "p", "30", "l", "n", "m" + i });
            mp.addEntry(new String[] { "n", "t", "v" + i, "b", "v", "1" });
        }
        assertEquals(LogBrowserTable.MAXIMUM_ROWS, log.getRowCount());
        // The log table's newest row, m at the last index, sits on top.
        assertEquals("m" + MpBrowserTable.MAXIMUM_ROWS, log.getValueAt(0, 5));
        assertEquals(MpBrowserTable.MAXIMUM_ROWS, mp.getRowCount());
        // The monitor table drops v0, so its newest row is on top and v1 ends up last.
        assertEquals("v1", mp.getValueAt(MpBrowserTable.MAXIMUM_ROWS - 1, 2));
    }
}
