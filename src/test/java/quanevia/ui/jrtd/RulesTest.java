/*
 * Tests the rules under the windows directly, with no server and no showing window. They cover
 * Parameters parsing and overriding, BumperBox rounding, ArrowBox hit areas and the blocking read
 * of ResultLine. The arrow helper builds an unshown box and calls its mouse listeners by hand. It
 * records each arrow number reported, with -1 for a centre click.
 */
package quanevia.ui.jrtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import quanevia.ui.jrtd.control.ArrowBox;
import quanevia.ui.jrtd.control.BumperBox;
import quanevia.ui.jrtd.control.ModifierWatcher;
import quanevia.ui.jrtd.dbms.ResultLine;
import quanevia.ui.jrtd.util.Parameters;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules under the windows: parameters, number formats, arrows and the result line. */
class RulesTest {

    @Test
    void parametersReadWordsOverrideAndDrop() {
        // The comma after mpbrowser is only a separator, and "position=10,20" splits into
        // "position=10" and "20", which the continuation rule joins back into "10,20".
        Parameters p = new Parameters("win=mpbrowser, host=rtdhost port=5700 size=640x480 position=10,20");
        assertEquals("mpbrowser", p.getWin());
        assertEquals("rtdhost", p.getHost());
        assertEquals(5700, p.getPort());
        assertEquals("localhost", p.getDbName());
        assertEquals(new Dimension(640, 480), p.getSize());
        assertEquals(new Point(10, 20), p.getPosition());
        // This form splits only on whitespace. The empty size and position values are dropped, so
        // both getters return null, while port 5700 and host come from the base.
        Parameters q = new Parameters(p, "win=who db=dbhost size= position=");
        assertEquals("who", q.getWin());
        assertEquals("dbhost", q.getDbName());
        assertEquals(5700, q.getPort());
        assertNull(q.getSize());
        assertNull(q.getPosition());
        // With no words every key is unset and each getter falls back to its default.
        assertEquals("log", new Parameters(new String[0]).getWin());
    }

    @Test
    void numbersKeepAtMostTheirDecimalsWithoutTrailingZeros() {
        // Expected: round to the given decimals, then strip trailing zeros. 0.05 at 3 stays
        // "0.05", 2.0 at 2 becomes "2", and a tiny negative keeps its sign as "-0".
        assertEquals("0.283", BumperBox.convertToString(0.28284, 3));
        assertEquals("0.05", BumperBox.convertToString(0.05, 3));
        assertEquals("2", BumperBox.convertToString(2.0, 2));
        assertEquals("-0.14", BumperBox.convertToString(-0.1414, 2));
        assertEquals("-0", BumperBox.convertToString(-0.0001, 3));
        assertEquals("0", BumperBox.convertToString(0.0001, 3));
    }

    static List<Integer> click(boolean diagonals, int[][] points) {
        List<Integer> clicked = new ArrayList<Integer>();
        ArrowBox box = new ArrowBox(new ArrowBox.ArrowClickedListener() {
            public void arrowClicked(int num, ModifierWatcher w) { clicked.add(num); }
            public void centerClicked(MouseEvent e) { clicked.add(-1); }
        }, diagonals);
        // The points below are laid out for a 100 by 100 box.
        box.setSize(100, 100);
        for (int[] xy : points)
            for (java.awt.event.MouseListener m : box.getMouseListeners())
                m.mousePressed(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, xy[0], xy[1], 1, false));
        return clicked;
    }

    @Test
    void arrowsAreNumberedClockwiseFromUpAndFourArrowsSkipDiagonals() {
        // The centre comes first, then one point in each direction clockwise from straight up, so
        // the expected numbers are -1 and then 0 to 7.
        int[][] around = { { 50, 50 }, { 50, 5 }, { 90, 10 }, { 95, 50 }, { 85, 85 }, { 50, 95 }, { 15, 85 }, { 5, 50 }, { 10, 10 } };
        assertEquals(List.of(-1, 0, 1, 2, 3, 4, 5, 6, 7), click(true, around));
        // Each point leans off an axis; with diagonals off it must still land on the axis arrow,
        // numbered 0, 2, 4 or 6.
        int[][] nearAxes = { { 60, 5 }, { 95, 62 }, { 40, 95 }, { 5, 40 } };
        assertEquals(List.of(0, 2, 4, 6), click(false, nearAxes));
    }

    @Test
    void resultLineWaitsForANewerMessage() throws Exception {
        ResultLine line = new ResultLine();
        line.set("first");
        assertEquals("first", line.get());
        List<String> got = new ArrayList<String>();
        // The reader calls get after "first" was already read. Being alive after 300 ms shows get
        // blocks until a newer message, and "second" then releases it.
        Thread reader = new Thread(() -> got.add(line.get()));
        reader.start();
        reader.join(300);
        assertTrue(reader.isAlive() && got.isEmpty(), "no new message yet");
        line.set("second");
        reader.join(2000);
        assertEquals(List.of("second"), got);
    }
}
