package quanevia.ui.jrtd.rtd;

import quanevia.ui.jrtd.ui.RtParentWindow;
import quanevia.ui.jrtd.util.Parameters;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens a window from a menu: beside the parent, or with morph in the parent's place and size,
 * closing the parent.
 */
public class RtMenuListener implements ActionListener {

    private final RtParentWindow parent;
    private final String win;
    private final boolean morph;

    public RtMenuListener(RtParentWindow parent, String win, boolean morph) {
        this.parent = parent;
        this.win = win;
        this.morph = morph;
    }

    public void actionPerformed(ActionEvent e) {
        String words = "win=" + win + " size= position=";
        if (morph) {
            Frame f = parent.toFrame();
            words = "win=" + win + " size=" + f.getWidth() + "x" + f.getHeight()
                + " position=" + f.getX() + "," + f.getY();
        }
        new Start(new Parameters(parent.getParams(), words), Start.progs);
        if (morph) parent.bailOut();
    }
}
