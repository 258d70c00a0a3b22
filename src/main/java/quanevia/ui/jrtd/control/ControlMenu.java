package quanevia.ui.jrtd.control;

import quanevia.ui.jrtd.rtd.Display;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

/** A menu bar holding the menus of another plus a Control menu that brings the control window to the front. */
public class ControlMenu extends MenuBar {

    public ControlMenu(Frame controlWindow, Display display, MenuBar bar) {
        while (bar.getMenuCount() > 0) add(bar.getMenu(0));
        Menu control = new Menu("Control");
        MenuItem show = new MenuItem("Show control window");
        show.addActionListener(e -> controlWindow.toFront());
        control.add(show);
        add(control);
    }
}
