/*
 * Checks that SplitComponent stacks its children with handles between them, shares spare height by
 * weight, stops handle drags at each child's minimum and closes the gap when a child is removed.
 * The test builds the frame on the event thread and waits for layout, then resizes, drags and
 * removes in turn, checking heights and stacking after each step.
 */
package quanevia.ui.jrtd.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import quanevia.ui.jrtd.Gui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class SplitComponentTest {

    SplitComponent split = new SplitComponent();
    Canvas a = new Canvas(), b = new Canvas(), c = new Canvas();

    /** The children below the stand-in handle fill the height top to bottom without a gap. */
    void assertStacked(int height) {
        int y = split.vertMargin;
        // Index 0 is skipped; each later child must start where the one above ends, and the last
        // must end at the bottom margin.
        for (int i = 1; i < split.getComponentCount(); i++) {
            Component child = split.getComponent(i);
            assertEquals(y, child.getY(), "child " + i + " starts where the one above ends");
            y += child.getHeight();
        }
        assertEquals(height - split.vertMargin, y);
    }

    void drag(int handle, int by) throws Exception {
        Component h = split.getComponent(handle);
        Gui.onEdt(() -> {
            // Both events reach the handle within one task on the event thread; the release y
            // minus the press y gives the drag distance.
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5 + by, 1, false));
        });
    }

    @Test
    void handlesResizeNeighboursWithinMinimumsWindowSharesByWeightAndRemovalClosesTheGap() throws Exception {
        Frame f = new Frame("split");
        Gui.onEdt(() -> {
            split.add(a, 100, 30, 1.0);
            split.add(b, 100, 30, 2.0);
            split.add(c, 100, 30, 1.0);
            f.add(split);
            f.setSize(400, 400);
            f.setVisible(true);
        });
        Gui.waitFor("the layout", () -> split.getHeight() == 400 - f.getInsets().top - f.getInsets().bottom
            && c.getY() + c.getHeight() == split.getHeight() - split.vertMargin);
        int h = split.getHeight();
        // The weights 1, 2 and 1 sum to 4, so a gets a quarter of the spare height and b half, on
        // top of 100 each.
        int spare = h - 2 * split.vertMargin - 2 * SplitComponent.DEFAULT_HANDLE_WIDTH - 300;
        assertEquals(100 + spare / 4, a.getHeight(), "the spare height goes by weight");
        assertEquals(100 + spare / 2, b.getHeight());
        assertStacked(h);

        // The 200 extra pixels split the same way: 50 to a, 100 to b and 50 to c.
        Gui.onEdt(() -> f.setSize(400, 600));
        Gui.waitFor("the taller layout", () -> c.getY() + c.getHeight() == h + 200 - split.vertMargin);
        assertEquals(100 + spare / 4 + 50, a.getHeight());
        assertEquals(100 + spare / 2 + 100, b.getHeight());
        assertEquals(100 + spare / 4 + 50, c.getHeight());
        assertStacked(h + 200);

        int ab = a.getHeight() + b.getHeight();
        // Handle 2 sits between a and b; a 1000-pixel drag hits b's minimum of 30, so a takes the
        // rest and their sum stays.
        drag(2, 1000);
        assertEquals(30, b.getHeight(), "b keeps its minimum");
        assertEquals(ab - 30, a.getHeight());
        drag(2, -1000);
        assertEquals(30, a.getHeight(), "a keeps its minimum");
        assertEquals(ab - 30, b.getHeight());
        assertStacked(h + 200);

        int cHeight = c.getHeight();
        Gui.onEdt(() -> split.remove(b));
        assertEquals(4, split.getComponentCount(), "b and its handle are gone");
        // a and c share b's height plus its handle at equal weights; the tolerance of 1 allows for
        // an odd total.
        int freed = ab - 30 + SplitComponent.DEFAULT_HANDLE_WIDTH;
        assertEquals(30 + freed / 2, a.getHeight(), 1, "b's height goes by weight");
        assertEquals(30 + cHeight + freed, a.getHeight() + c.getHeight());
        assertStacked(h + 200);
        Gui.onEdt(() -> split.remove(a));
        assertStacked(h + 200);
        f.dispose();
    }
}
