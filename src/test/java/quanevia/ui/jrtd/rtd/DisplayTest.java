/*
 * Tests the generic rtd Display windows, opened by name against one shared test server. It checks
 * the who page's live list of connected windows. It checks that the "Show control window" item
 * appears only beside an open control page and brings that window forward. It also checks that
 * quitting the last window exits the program, which is done under a security manager that traps
 * System.exit.
 */
package quanevia.ui.jrtd.rtd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import quanevia.ui.jrtd.Gui;
import quanevia.ui.jrtd.control.ControlMenu;
import quanevia.ui.jrtd.util.Parameters;

import java.awt.Frame;
import java.awt.TextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DisplayTest {

    static Gui.Server server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new Gui.Server();
    }


    /**
     * Several displays can be open at once, so the window is matched by the ": win" ending of its
     * title.
     */
    static Display open(String win) throws Exception {
        Gui.open(server.params(win));
        return Gui.await(Display.class, d -> d.getTitle().endsWith(": " + win));
    }

    @Test
    void plainPageShowsTheServerLinesRefreshedAndQuits() throws Exception {
        Display who = open("who");
        TextArea page = Gui.find(who, TextArea.class, t -> true);
        // The who page lists each connected window with its address, so opening array adds a line
        // and quitting it removes that line.
        Gui.waitFor("the who line", () -> page.getText().contains("who /127.0.0.1:"));
        Display array = open("array");
        Gui.waitFor("the array line on the who page", () -> page.getText().contains("array /127.0.0.1:"));

        Gui.menu(array, "Quit");
        Gui.waitFor("array closed", () -> !array.isDisplayable());
        Gui.waitFor("the array line gone", () -> !page.getText().contains("array"));
        Gui.menu(who, "Quit");
    }

    @Test
    void aDisplayOpenedBesideAControlPageHasAControlMenu() throws Exception {
        Display err = open("err");
        // With no control page open, the err window has no control item.
        assertNull(Gui.item(err.getMenuBar(), "Show control window"));
        Display control = open("control");
        Display array = open("array");
        assertNotNull(Gui.item(array.getMenuBar(), "Quit"));
        boolean[] inFront = { false };
        // The spy records toFront. The ControlMenu is built around the spy and hung on a throwaway
        // frame, so invoking the item proves that it brings the control frame forward.
        Frame spy = new Frame() {
            public void toFront() { inFront[0] = true; }
        };
        Gui.menu(new Frame() {{ setMenuBar(new ControlMenu(spy, array, new DisplayMenuBar(array, 0))); }}, "Show control window");
        Gui.waitFor("control window in front", () -> inFront[0]);

        Gui.menu(control, "Quit");
        Gui.waitFor("control closed", () -> !control.isDisplayable());
        // Once the control page has quit, a newly opened window no longer offers the item.
        assertNull(Gui.item(open("who").getMenuBar(), "Show control window"));
        Gui.closeAll();
    }

    @Test
    void closingTheLastWindowEndsTheProgram() throws Exception {
        int[] status = { -1 };
        // The manager permits everything but turns an exit into an exception after noting its
        // status. This keeps the test JVM alive.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            new Start(new Parameters(server.params("who")), 0);
            Frame who = Gui.await(Display.class, d -> d.getTitle().endsWith(": who"));
            Gui.menu(who, "Quit");
            Gui.waitFor("exit", () -> status[0] == 0);
            assertFalse(who.isDisplayable());
        } finally {
            System.setSecurityManager(null);
        }
        // The program counter must have dropped to zero or below once its only window closed.
        assertTrue(Start.progs <= 0);
    }
}
