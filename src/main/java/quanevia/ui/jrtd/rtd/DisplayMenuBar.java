package quanevia.ui.jrtd.rtd;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;

/** The menu bar of a Display: a File menu with Quit. */
public class DisplayMenuBar extends MenuBar {

    public DisplayMenuBar(Display display, int style) {
        Menu file = new Menu("File");
        MenuItem quit = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q));
        quit.setActionCommand("Quit");
        quit.addActionListener(display);
        file.add(quit);
        add(file);
    }
}
