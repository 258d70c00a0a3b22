package quanevia.ui.jrtd.rtd;

import quanevia.ui.jrtd.control.OpticalPointing;
import quanevia.ui.jrtd.dbms.ObsLog;
import quanevia.ui.jrtd.ui.WindowUtils;
import quanevia.ui.jrtd.util.Parameters;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the window named by the win parameter and counts the open programs; the program ends
 * when the last one is closed.
 */
public class Start {

    /** How many programs are open. */
    static int progs = 0;
    private static final List<Frame> windows = new ArrayList<Frame>();
    private static Parameters parameters = new Parameters("");
    /** Set while a window is made at a preset position: it has no parent to keep out of the way of. */
    private static boolean placing;

    public static void main(String[] args) {
        new Start(new Parameters(args), 0);
    }

    /** progs is how many programs the caller already has open; this one counts on top. */
    public Start(Parameters p, int progs) {
        synchronized (Start.class) {
            Start.progs = progs + 1;
            parameters = p;
            placing = p.getPosition() != null;
        }
        Frame parent = getParent();
        Dimension size = p.getSize();
        Point position = p.getPosition();
        String win = p.getWin();
        Frame window;
        if (win.equals("log")) window = new ObsLog(this, p, size, position);
        else if (win.equals("pointing")) window = new OpticalPointing(this, size, position);
        else if (win.equals("logbrowser")) window = new LogBrowserDisplay(this, p, size, position);
        else if (win.equals("mpbrowser")) window = new MpBrowserDisplay(this, p, size, position);
        else window = new Display(this, p, size, position);
        synchronized (Start.class) {
            windows.add(window);
            placing = false;
        }
        if (parent != null && position == null && window.isShowing()) WindowUtils.avoidParent(window, parent);
        // A window packed before its preset size may get the packed size back once shown: set it again
        if (size != null) window.setSize(size);
    }

    /** One program fewer; at none the program ends. */
    public void removeProg() {
        synchronized (Start.class) {
            if (--progs > 0) return;
        }
        System.exit(0);
    }

    /** The first window opened that is still showing, or null (also while a window is placed). */
    public static synchronized Frame getParent() {
        if (placing) return null;
        for (Frame f : windows)
            if (f.isShowing()) return f;
        return null;
    }

    /** The latest parameters, for the connections to the rtd server. */
    public static synchronized Parameters getParameters() {
        return parameters;
    }
}
