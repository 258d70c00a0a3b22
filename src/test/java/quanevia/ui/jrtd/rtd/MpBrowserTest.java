/*
 * Tests the monitor-point browser against monitor rows seeded relative to one fixed time, now, and
 * its frame count. Each test starts from a fresh browser window. Searches set the pattern, time
 * range and average through the panel on the event thread. Their progress is followed through the
 * "Retrieving i of n" dialog messages that Gui.progress records. The tests check matching,
 * splitting Frame-average searches into several queries, the confirmation asked before a long
 * range, and writing, plotting and exporting the table.
 */
package quanevia.ui.jrtd.rtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import quanevia.ui.jrtd.Gui;
import quanevia.util.Time;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MpBrowserTest {

    static Gui.Server server;
    /**
     * Time is fixed once, so the seeded frame numbers and every search date refer to the same
     * instant.
     */
    static Date now = new Date();
    static int frame = Time.getFrameCount(now);
    MpBrowserDisplay d;
    MpSearchPanel panel;
    MpBrowserTable table;

    @BeforeAll
    static void fillMonitor() throws Exception {
        server = new Gui.Server();
        Gui.sql("DELETE FROM monitor");
        // The Minute rows for ant1 and ant2 sit 60 and 30000 frames back. The SLCorrelator row
        // also sits 60 frames back and holds 9.
        Gui.sql("INSERT INTO monitor VALUES ('Minute', 'ant1.temp', ?, '12.5', 'OK', 'VALID', 1)", frame - 60);
        Gui.sql("INSERT INTO monitor VALUES ('Minute', 'ant2.temp', ?, '13.5', 'OK', 'VALID', 1)", frame - 30000);
        Gui.sql("INSERT INTO monitor VALUES ('SLCorrelator', 'ant1.temp', ?, '9', 'OK', 'VALID', 1)", frame - 60);
        // f runs from frame-290 to frame in steps of 10, which gives 30 Frame rows. Their names
        // alternate on f % 20, and their values are f % 7.
        for (int f = frame - 290; f <= frame; f += 10)
            Gui.sql("INSERT INTO monitor VALUES ('Frame', ?, ?, ?, 'OK', 'VALID', 2)", f % 20 == 0 ? "ant1.temp" : "ant2.temp", f, "" + f % 7);
    }


    @BeforeEach
    void open() throws Exception {
        // Closing first leaves exactly one MpBrowserDisplay to be found.
        Gui.closeAll();
        Gui.open(server.params("mpbrowser"));
        d = Gui.await(MpBrowserDisplay.class, f -> true);
        d.setSleeptime(300);
        panel = Gui.find(d, MpSearchPanel.class, p -> true);
        table = Gui.find(d, MpBrowserTable.class, t -> true);
    }

    void search(String option, String pattern, int amount, String unit, String direction, String average) throws Exception {
        Gui.onEdt(() -> {
            panel.searchOptionsCB_.setSelectedItem(option);
            panel.searchStringTF_.setText(pattern);
            panel.numberModel_.setValue(amount);
            panel.timeOptionModel_.setValue(unit);
            panel.timeDirectionModel_.setValue(direction);
            panel.date_.setValue(now);
            // The radio button whose label is the average name is selected, and this chooses the
            // table that is searched.
            Gui.find(panel, JRadioButton.class, b -> b.getText().equals(average)).setSelected(true);
        });
        Gui.progress.clear();
        Gui.click(panel.searchButton_);
    }

    /** Waits for the progress dialog "Retrieving i of n" to have come and gone. */
    static void retrieved(int i, int n) throws Exception {
        // The dialog must have shown this count and then closed before the caller reads the table.
        Gui.waitFor("Retrieving " + i + " of " + n, () -> Gui.progress.contains("Retrieving " + i + " of " + n));
        Gui.waitFor("the dialog closed", () -> Gui.find(JProgressBar.class, p -> true) == null);
    }

    @Test
    void searchFillsTheTableWithTheMatchingRowsOfThatAverage() throws Exception {
        // '?' is a wildcard. Only ant1's Minute row, 60 frames back, falls in the 2 minutes before
        // now. The older ant2 row and the correlator row are left out.
        search("Begins with", "ant?.te", 2, "minutes", "before", "Minute");
        retrieved(1, 1);
        Gui.waitFor("the one matching row", () -> table.getRowCount() == 1);
        assertEquals("ant1.temp", table.getValueAt(0, 0));
        assertEquals("12.5", table.getValueAt(0, 2));

        search("Contains", "temp", 10, "hours", "within", "SLCorrelator");
        retrieved(1, 1);
        Gui.waitFor("the correlator row", () -> "9".equals(table.getValueAt(0, 2)));

        // Nothing is recorded after now. This browser's message ends in "!", unlike the log
        // browser's.
        search("Matches", "ant2.temp", 1, "seconds", "after", "Minute");
        JProgressBar none = Gui.await(JProgressBar.class, p -> "No entries found!".equals(p.getString()));
        Gui.click(Gui.find(JButton.class, b -> b.getText().equals("OK")));
        Gui.waitFor("the dialog closed", () -> !none.isShowing());
    }

    @Test
    void frameAveragesAreFetchedIn200FrameQueriesAndLongRangesAskFirst() throws Exception {
        search("Ends with", "temp", 145, "seconds", "before", "Frame");
        // The 145-second range is fetched in two queries and yields all 30 Frame rows.
        retrieved(1, 2);
        retrieved(2, 2);
        Gui.waitFor("all the frame rows", () -> table.getRowCount() == 30);

        search("Ends with", "temp", 11, "minutes", "before", "Frame");
        // An 11-minute Frame range asks for confirmation before any query runs.
        JDialog confirm = Gui.await(JDialog.class, w -> w.getTitle().equals("Select an Option"));
        Gui.click(Gui.find(confirm, JButton.class, b -> b.getText().equals("No")));
        Gui.waitFor("the confirmation closed", () -> !confirm.isShowing());
        // The half-second pause gives a wrongly started search time to show its progress bar.
        Thread.sleep(500);
        assertNull(Gui.find(JProgressBar.class, p -> true), "no search after No");
        assertEquals(30, table.getRowCount());

        search("Ends with", "temp", 100, "seconds", "before", "Frame");
        retrieved(2, 2);
        // A 100-second range still needs two queries and is expected to return 21 rows.
        Gui.waitFor("the end frame's row too", () -> table.getRowCount() == 21);
    }

    @Test
    void tableIsWrittenToAFilePlottedAndDragged() throws Exception {
        search("Begins with", "ant1", 2, "minutes", "before", "Minute");
        retrieved(1, 1);
        File out = File.createTempFile("mptable", ".txt");
        Gui.menu(d, TableMenuBar.PRINT_TABLE_ACTION);
        Gui.choose(out);
        Gui.waitFor("the file written", () -> out.length() > 0);
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(1, lines.size());
        // Each row is written as one line, with fields separated by two spaces and a trailing
        // pair, and the time formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(lines.get(0).matches("ant1\\.temp  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  12\\.5  OK  VALID  1  "), lines.get(0));

        Clipboard clip = new Clipboard("drag");
        Gui.onEdt(() -> {
            table.changeSelection(0, 2, false, false);
            table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.COPY);
        });
        // Only the selected value cell is exported.
        assertEquals("12.5", clip.getData(DataFlavor.stringFlavor));

        Gui.menu(d, TableMenuBar.PLOT_TABLE_ACTION);
        Gui.await(JFrame.class, f -> f.getTitle().equals("Monitor point plot"));

        Gui.onEdt(() -> {
            table.clear();
            // A non-numeric value such as "on" is put in the table so that plotting it gets
            // refused.
            table.addEntry(new String[] { "ant1.state", "2026-01-01 00:00:00", "on", "OK", "VALID", "1" });
        });
        Gui.menu(d, TableMenuBar.PLOT_TABLE_ACTION);
        JDialog refused = Gui.await(JDialog.class, w -> w.getTitle().equals("Message"));
        Gui.click(Gui.find(refused, JButton.class, b -> b.getText().equals("OK")));
        Gui.waitFor("the message closed", () -> !refused.isShowing());
        // After the refusal the first plot window is still the only one showing.
        assertEquals(1, java.util.Arrays.stream(java.awt.Frame.getFrames())
            .filter(f -> f.isShowing() && f.getTitle().equals("Monitor point plot")).count());
    }
}
