/*
 * Tests Start's choice of window from the win parameter and the menus it builds, against two test
 * servers: one whose control login is "observer" and one whose control login is the current user.
 * The granting server is created in the second test and reused in the third, so the tests must run
 * in their declared order. The tests check the hidden control entries, the window opened for each
 * kind, a new window opened beside the current one, and morph, which replaces a window with
 * another that keeps the same bounds.
 */
package quanevia.ui.jrtd.rtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import quanevia.ui.jrtd.Gui;
import quanevia.ui.jrtd.control.OpticalPointing;
import quanevia.ui.jrtd.dbms.ObsLog;

import java.awt.Frame;
import java.awt.Rectangle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The login's control is asked once granted, so the refused case runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    /**
     * Both servers stay null until their tests create them.
     */
    static Gui.Server refusing, granting;

    @AfterEach
    void close() throws Exception {
        Gui.closeAll();
    }


    static ObsLog openLog(Gui.Server server) throws Exception {
        Gui.open(server.params("log"));
        return Gui.await(ObsLog.class, f -> true);
    }

    @Test
    @Order(1)
    void controlEntriesAreHiddenFromALoginWithoutControl() throws Exception {
        refusing = new Gui.Server("control=observer");
        ObsLog log = openLog(refusing);
        assertNotNull(Gui.item(log.getMenuBar(), "Errors, blanking & paging"));
        // Without control, the error entry stays, but Who and Control are missing.
        assertNull(Gui.item(log.getMenuBar(), "Who"));
        assertNull(Gui.item(log.getMenuBar(), "Control"));
    }

    @Test
    @Order(2)
    void startOpensTheWindowNamedByWin() throws Exception {
        granting = new Gui.Server("control=" + System.getProperty("user.name"));
        // Each win value is paired with the simple class name of the frame it should open.
        String[][] kinds = { { "log", "ObsLog" }, { "pointing", "OpticalPointing" },
            { "logbrowser", "LogBrowserDisplay" }, { "mpbrowser", "MpBrowserDisplay" }, { "who", "Display" } };
        for (String[] kind : kinds) {
            Gui.open(granting.params(kind[0]));
            Frame f = Gui.await(Frame.class, w -> w.getClass().getSimpleName().equals(kind[1]));
            assertTrue(f.isShowing(), kind[0]);
        }
        // After these opens, Start's parent is expected to be the ObsLog, the first kind in the
        // list.
        assertEquals(ObsLog.class, Start.getParent().getClass());
        assertNotNull(Gui.find(OpticalPointing.class, f -> true));
    }

    @Test
    @Order(3)
    void newWinOpensBesideAndMorphReplacesInPlace() throws Exception {
        ObsLog log = openLog(granting);
        Gui.menu(log, "NewWin>Who");
        Display who = Gui.await(Display.class, d -> d.getTitle().endsWith(": who"));
        Gui.waitFor("the new window beside the log",
            () -> who.getX() >= log.getX() + log.getWidth() || who.getX() + who.getWidth() <= log.getX());

        Gui.onEdt(() -> log.setBounds(40, 50, 700, 500));
        Gui.waitFor("the log's new bounds", () -> log.getBounds().equals(new Rectangle(40, 50, 700, 500)));
        // The pause lets later window events settle before the bounds to compare are recorded.
        Thread.sleep(500);
        Rectangle bounds = log.getBounds();
        Gui.menu(log, "Morph>Observing log");
        ObsLog log2 = Gui.await(ObsLog.class, l -> l != log);
        Gui.waitFor("the log closed", () -> !log.isDisplayable());
        // Morph closes the old log and opens the new one at exactly the old bounds.
        Gui.waitFor("the new log in the old one's place", () -> log2.getBounds().equals(bounds));
        Gui.menu(log2, "Morph>Array (composite)");
        Display array = Gui.await(Display.class, d -> d.getTitle().endsWith(": array"));
        Gui.waitFor("the second log closed", () -> !log2.isDisplayable());
        // Morphing across kinds, from a log to a Display, keeps the same bounds too.
        Gui.waitFor("the array in the log's place", () -> array.getBounds().equals(bounds));
    }
}
