/*
 * Draws a round pad of arrows around a centre disc and turns each mouse press into either a centre
 * click or an arrow number for the listener. The press is kept so that the ModifierWatcher methods
 * report the keys and button of that press. The listener receives this box as its watcher.
 * Disabling greys the drawing and makes presses be ignored.
 */
package quanevia.ui.jrtd.control;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Arrows around a centre button: 8 arrows, or 4 without diagonals. Arrow n points
 * n * 45 degrees clockwise from up.
 */
public class ArrowBox extends Canvas implements ModifierWatcher {

    /**
     * Receives arrow numbers 0 to 7, or only the even ones when there are no diagonals, together
     * with this box for reading modifiers.
     */
    public interface ArrowClickedListener {
        void arrowClicked(int num, ModifierWatcher watcher);
        void centerClicked(MouseEvent e);
    }

    private final ArrowClickedListener listener;
    private final boolean diagonals;
    private boolean enabled = true;
    /**
     * The last accepted press; it stays null until the first one, and meanwhile every modifier
     * query answers false.
     */
    private MouseEvent lastPress;

    public ArrowBox(ArrowClickedListener listener, boolean diagonals) {
        this.listener = listener;
        this.diagonals = diagonals;
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { clicked(e); }
        });
    }

    public Dimension getPreferredSize() {
        return new Dimension(150, 150);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint();
    }

    /**
     * Half the shorter side, so the arrows and the centre fit a canvas that is not square.
     */
    private double radius() {
        return Math.min(getWidth(), getHeight()) / 2.0;
    }

    private void clicked(MouseEvent e) {
        if (!enabled) return;
        lastPress = e;
        double dx = e.getX() - getWidth() / 2.0;
        double dy = e.getY() - getHeight() / 2.0;
        // A press within a third of the radius falls on the drawn centre disc and goes to
        // centerClicked.
        if (Math.hypot(dx, dy) < radius() / 3) {
            listener.centerClicked(e);
            return;
        }
        // Degrees clockwise from up, rounded to the nearest arrow
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        int step = diagonals ? 45 : 90;
        // Adding 360 keeps the angle positive before rounding, the modulo folds a full turn back
        // to 0, and the scaling turns steps into arrow numbers. Example without diagonals: a press
        // at 100 degrees gives round(460 / 90) = 5, then 5 % 4 = 1, then 1 * 90 / 45 = 2, the
        // right arrow.
        int num = (int) Math.round((degrees + 360) / step) % (360 / step) * step / 45;
        listener.arrowClicked(num, this);
    }

    public void paint(Graphics g) {
        double r = radius();
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        g.setColor(enabled ? Color.blue : Color.lightGray);
        for (int n = 0; n < 8; n += diagonals ? 1 : 2) {
            double a = Math.toRadians(n * 45);
            Polygon arrow = new Polygon();
            // The tip lies at 0.95 of the radius in direction a; the two base corners lie at half
            // the radius, 0.3 radians to either side.
            arrow.addPoint(cx + (int) (Math.sin(a) * r * 0.95), cy - (int) (Math.cos(a) * r * 0.95));
            arrow.addPoint(cx + (int) (Math.sin(a - 0.3) * r * 0.5), cy - (int) (Math.cos(a - 0.3) * r * 0.5));
            arrow.addPoint(cx + (int) (Math.sin(a + 0.3) * r * 0.5), cy - (int) (Math.cos(a + 0.3) * r * 0.5));
            g.fillPolygon(arrow);
        }
        // A disc of radius r / 3, the same area the click test treats as the centre.
        int c = (int) (r / 3);
        g.fillOval(cx - c, cy - c, 2 * c, 2 * c);
    }

    private boolean pressed(int mask) {
        // The extended modifiers of the stored press also carry the mouse buttons held at that
        // moment.
        return lastPress != null && (lastPress.getModifiersEx() & mask) != 0;
    }

    public boolean wasShiftPressed() { return pressed(InputEvent.SHIFT_DOWN_MASK); }

    public boolean wasCtrlPressed() { return pressed(InputEvent.CTRL_DOWN_MASK); }

    public boolean wasAltPressed() { return pressed(InputEvent.ALT_DOWN_MASK); }

    public boolean wasRightButtonPressed() { return pressed(InputEvent.BUTTON3_DOWN_MASK); }
}
