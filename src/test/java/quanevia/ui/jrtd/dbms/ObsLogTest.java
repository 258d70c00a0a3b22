/*
 * Tests the observing-log window end to end through the Gui helper, against one test server that
 * is started once for the class. Before each test the obslog table is reset to five seeded rows,
 * the window is opened, and the test waits for the realtime feed that starts on its own. After
 * each test every window is closed. The tests cover realtime and archive retrieval, the find and
 * filter dialogs, clipboard, save and print, and then help, the text-size limit and quit. The
 * submit button toggles between "Submit" and "Stop", so every test first stops the feed before it
 * submits.
 */
package quanevia.ui.jrtd.dbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import quanevia.ui.jrtd.Gui;
import quanevia.ui.jrtd.ui.Alert;
import quanevia.ui.jrtd.ui.Help;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ObsLogTest {

    static Gui.Server server;
    /**
     * A fresh window is opened for each test by openLog.
     */
    ObsLog log;

    @BeforeAll
    static void startServer() throws Exception {
        server = new Gui.Server();
    }


    @BeforeEach
    void openLog() throws Exception {
        Gui.sql("DELETE FROM obslog");
        // The day is 3 + i % 3 and the second is i. So i=1 gives 2005-10-04 12:00:01, i=2 gives
        // the 5th, i=3 gives the 3rd, i=4 gives the 4th and i=5 gives the 5th. Entries 1 and 4
        // therefore fall on 4 Oct, entries 2 and 5 on 5 Oct, and entry 3 on 3 Oct. The later
        // assertions rely on this.
        for (int i = 1; i <= 5; i++)
            Gui.sql("INSERT INTO obslog (time, entry) VALUES (?, ?)", "2005-10-0" + (3 + i % 3) + " 12:00:0" + i, "entry " + i);
        Gui.open(server.params("log"));
        log = Gui.await(ObsLog.class, f -> true);
        // A "Stop" label means the feed is running, so the first click in each test is known to
        // stop it rather than submit.
        Gui.waitFor("the realtime feed", () -> log.submitButton.getLabel().equals("Stop"));
    }

    @AfterEach
    void close() throws Exception {
        Gui.closeAll();
    }

    /**
     * The status text, such as "2 lines retrieved", is the only sign that a retrieval has
     * finished.
     */
    String result() {
        return log.results.getText();
    }

    /**
     * Callers must be in the "Submit" state, because the same click stops a running feed.
     */
    void submit(String amount) throws Exception {
        log.amtPanel.amount.setText(amount);
        Gui.click(log.submitButton);
    }

    @Test
    void realtimeShowsTheLastLinesThenNewOnesUntilStopped() throws Exception {
        assertTrue(log.pane.getText().contains("entry 1"));
        Gui.click(log.submitButton);
        // The test waits for the label to flip back so that the next click submits instead of
        // stopping again.
        Gui.waitFor("Submit again", () -> log.submitButton.getLabel().equals("Submit"));

        submit("2");
        Gui.waitFor("the last two", () -> result().equals("2 lines retrieved"));
        // Asking for 2 lines yields entries 4 and 5, the last two rows inserted.
        assertEquals("2005-10-04 12:00:04  entry 4\n2005-10-05 12:00:05  entry 5\n", log.pane.getText());
        Gui.waitFor("the feed", () -> log.submitButton.getLabel().equals("Stop"));
        // After the lines arrive the window resumes the feed and locks the amount field while it
        // runs.
        assertFalse(log.amtPanel.amount.isEnabled());

        // A row added with NOW() must show up at the end of the pane through the feed alone.
        Gui.sql("INSERT INTO obslog (time, entry) VALUES (NOW(), 'entry 6')");
        Gui.waitFor("the new entry", () -> log.pane.getText().endsWith("entry 6\n"));
        Gui.click(log.submitButton);
        // Stopping the feed drops the buffer's feed reference and unlocks the amount field again.
        Gui.waitFor("the feed stopped", () -> log.buff.getRealtimeFeed() == null && log.amtPanel.amount.isEnabled());
    }

    @Test
    void archiveShowsTheDaysChosenAndRefusesBadInput() throws Exception {
        Gui.click(log.submitButton);
        Gui.waitFor("Submit again", () -> log.submitButton.getLabel().equals("Submit"));
        // Choice selections are made on the event thread. The test calls update after switching to
        // archive mode.
        Gui.onEdt(() -> {
            log.rtSelect.select("archive");
            log.rtSelect.update();
            log.datePanel.dayPick.select("4");
            log.datePanel.monthPick.select("Oct");
            log.datePanel.yearPick.select("2005");
        });
        submit("1");
        Gui.waitFor("one day", () -> result().equals("2 lines retrieved"));
        // One day from 4 Oct 2005 holds only entries 1 and 4, according to the seeding arithmetic.
        assertEquals("2005-10-04 12:00:01  entry 1\n2005-10-04 12:00:04  entry 4\n", log.pane.getText());
        submit("2");
        // Two days cover 4 and 5 Oct, which gives entries 1, 4, 2 and 5.
        Gui.waitFor("two days", () -> result().equals("4 lines retrieved"));

        // Each row holds the day, month, year, amount and the exact status expected. 2005 is not a
        // leap year. The amount is checked for empty, non-integer and zero values.
        String[][] refused = {
            { "31", "Apr", "2005", "1", "Error: there aren't 31 days in Apr" },
            { "29", "Feb", "2005", "1", "Error: there aren't 29 days in Feb 2005" },
            { "4", "Oct", "2005", "", "Number of days, cannot be empty!!" },
            { "4", "Oct", "2005", "x1", "Number of days, (x1) is not a valid integer!!" },
            { "4", "Oct", "2005", "0", "Number of days, must be > 0!" },
        };
        for (String[] r : refused) {
            Gui.onEdt(() -> {
                log.datePanel.dayPick.select(r[0]);
                log.datePanel.monthPick.select(r[1]);
                log.datePanel.yearPick.select(r[2]);
            });
            submit(r[3]);
            Gui.waitFor(r[4], () -> result().equals(r[4]));
        }
        // The date is now 4 Oct 2005 again. A 64-day range still finds the same four lines, which
        // shows that the refused amounts left nothing behind.
        submit("64");
        Gui.waitFor("64 days after a refused amount", () -> result().equals("4 lines retrieved"));
        Gui.onEdt(() -> log.datePanel.yearPick.select("2004"));
        submit("1");
        // With only the year moved to 2004, no seeded row falls in the range, so the retrieval
        // succeeds with zero lines.
        Gui.waitFor("29 Feb 2004", () -> result().equals("0 lines retrieved"));
    }

    @Test
    void findAndFilterTheText() throws Exception {
        Gui.menu(log, "Find");
        FindButton.FindDialog find = Gui.await(FindButton.FindDialog.class, d -> true);
        // Searching for "ENTRY 2" must match "entry 2", which shows that find ignores case.
        Gui.find(find, TextField.class, t -> true).setText("ENTRY 2");
        Gui.click(Gui.find(find, Button.class, b -> b.getLabel().equals("Find Next")));
        int at = log.pane.getText().indexOf("entry 2");
        assertEquals(at, log.pane.getSelectionStart());
        Gui.menu(log, "Find Next");
        // With a single match, Find Next wraps back to the same offset.
        Gui.waitFor("wrapped to the same match", () -> log.pane.getSelectionStart() == at);
        Gui.find(find, TextField.class, t -> true).setText("nowhere");
        Gui.click(Gui.find(find, Button.class, b -> b.getLabel().equals("Find Next")));
        Label notFound = Gui.find(find, Label.class, l -> l.getText().length() > 0);
        assertEquals("\"nowhere\" not found", notFound.getText());
        // The not-found label must be at least as wide as it wants, so the message is not cut off.
        assertTrue(notFound.getWidth() >= notFound.getPreferredSize().width, "the whole message shows");

        Gui.menu(log, "Filter output");
        FilterDialog filter = Gui.await(FilterDialog.class, d -> true);
        Gui.waitFor("the filter centred on the log", () -> log.getBounds().contains(filter.getBounds()));
        Button go = Gui.find(filter, Button.class, b -> b.getLabel().equals("Filter"));
        Gui.click(go);
        // A blank filter text is refused, and the dialog stays open.
        assertTrue(filter.isShowing(), "an empty text is refused");
        Gui.find(filter, TextField.class, t -> true).setText("Entry 3");
        Gui.click(go);
        // "Entry 3" keeps only the line with the lowercase "entry 3".
        Gui.waitFor("the filtered text", () -> log.pane.getText().equals("2005-10-03 12:00:03  entry 3\n"));
    }

    @Test
    void editSaveAndPrintTheText() throws Exception {
        String all = log.pane.getText();
        Gui.menu(log, "Select All");
        Gui.waitFor("all selected", () -> log.pane.getSelectedText().equals(all));
        Gui.menu(log, "Copy");
        // The array lets the event-thread lambda hand back the clipboard contents. Any exception
        // is stored there too, so the assertion shows it.
        Object[] copied = { null };
        Gui.onEdt(() -> {
            try {
                copied[0] = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                copied[0] = e;
            }
        });
        assertEquals(all, copied[0]);
        File saved = File.createTempFile("obslog", ".txt");
        Gui.menu(log, "Save Selection");
        Gui.choose(saved);
        // Comparing the file length with the character count holds because the seeded text is all
        // ASCII.
        Gui.waitFor("the selection saved", () -> saved.length() == all.length());
        assertEquals(all, Files.readString(saved.toPath()));

        File pdfs = new File(System.getProperty("user.home"), "PDF");
        // The start time is moved back one second so that a file time rounded down to the second
        // still counts as new.
        long printStart = System.currentTimeMillis() - 1000;
        Gui.menu(log, "12 point");
        Gui.menu(log, "Print All");
        // The print dialog's own Print button is clicked. The PDF printer is expected to write an
        // Observing_Log file under the user's home PDF folder.
        Gui.click(Gui.await(JButton.class, b -> b.getText().equals("Print")));
        Gui.waitFor("printed", () -> result().equals("Printed 1 page"));
        Gui.waitFor("the PDF printer's file", () -> {
            File[] printed = pdfs.listFiles((d, name) -> name.startsWith("Observing_Log"));
            return printed != null && java.util.Arrays.stream(printed).anyMatch(f -> f.lastModified() >= printStart);
        });

        Gui.menu(log, "Select None");
        Gui.menu(log, "Save Selection");
        // With nothing selected, Save raises the "Nothing selected!" alert, which is dismissed
        // through bailOut.
        Gui.await(Alert.class, a -> Gui.find(a, Label.class, l -> l.getText().equals("Nothing selected!")) != null).bailOut();
        Gui.menu(log, "Clear Window");
        Gui.waitFor("cleared", () -> log.pane.getText().isEmpty());
        Gui.menu(log, "Print All");
        // Once the pane is cleared, printing is refused with its own alert.
        Gui.await(Alert.class, a -> Gui.find(a, Label.class, l -> l.getText().equals("Nothing to print!")) != null);
    }

    @Test
    void helpPrefsAndQuit() throws Exception {
        Gui.menu(log, "Help");
        Gui.await(Help.class, h -> h.getTitle().equals("Observing Log Help"));

        CheckboxMenuItem limit = (CheckboxMenuItem) Gui.item(log.getMenuBar(), "Limit text area size");
        // The listeners are called directly because setting an AWT CheckboxMenuItem's state in
        // code fires no item event.
        for (ItemListener l : limit.getItemListeners())
            l.itemStateChanged(new ItemEvent(limit, ItemEvent.ITEM_STATE_CHANGED, limit, ItemEvent.SELECTED));
        Gui.onEdt(() -> log.pane.setText("old line\n" + "x".repeat(ObsLogPane.FIX_LIMIT) + "\nnew line\n"));
        assertTrue(log.pane.getText().length() <= ObsLogPane.FIX_LIMIT);
        // Text longer than FIX_LIMIT is cut down to the limit, and the newest end is kept.
        assertTrue(log.pane.getText().endsWith("new line\n"));

        Gui.menu(log, "Quit");
        Gui.waitFor("closed", () -> !log.isDisplayable());
        Gui.waitFor("the feed ended with the database connection", () -> log.buff.getRealtimeFeed() == null);
        // Quitting must end both the realtime feed and the UpdateResults thread, not just hide the
        // window.
        Gui.waitFor("the results thread ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ObsLog.UpdateResults));
    }
}
