package quanevia.ui.jrtd.ui;

import quanevia.ui.jrtd.util.Parameters;

import java.awt.Frame;

/** A window that can open other windows from its menus. */
public interface RtParentWindow {
    Frame toFrame();
    Parameters getParams();
    void bailOut();
}
