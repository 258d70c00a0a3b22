package quanevia.ui.jrtd.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;

/** Window placement helpers. */
public class WindowUtils {

    /** Places w beside its parent (right, else left, else below) without overlap where the screen allows. */
    public static void avoidParent(Window w, Window parent) {
        Rectangle p = parent.getBounds();
        Dimension size = w.getSize();
        Dimension screen = w.getToolkit().getScreenSize();
        if (p.x + p.width + size.width <= screen.width) w.setLocation(p.x + p.width, p.y);
        else if (p.x - size.width >= 0) w.setLocation(p.x - size.width, p.y);
        else w.setLocation(p.x, Math.min(p.y + p.height, Math.max(0, screen.height - size.height)));
    }

    /** Centres w over the component c. */
    public static void centerWithin(Window w, Component c) {
        Rectangle r = c.getBounds();
        if (c.isShowing()) r.setLocation(c.getLocationOnScreen());
        w.setLocation(r.x + (r.width - w.getWidth()) / 2, r.y + (r.height - w.getHeight()) / 2);
    }
}
