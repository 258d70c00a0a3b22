/*
 * Runs the OpticalPointing window end to end against a separate server process started with
 * control=observer. Each test opens the window and drives it with mouse, key and button events on
 * the event thread. It then checks the commands the server printed, the window's state and its
 * dialogs. The tests share one server and rely on their order. Every window is closed after each
 * test, and the last test stops and restarts the server.
 */
package quanevia.ui.jrtd.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import quanevia.ui.jrtd.Gui;
import quanevia.ui.jrtd.ui.Alert;
import quanevia.ui.jrtd.ui.YesNoDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The login is asked once, so the login test runs first; the others reuse the granted login. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OpticalPointingTest {

    /**
     * One process for the whole class; the connection test stops and restarts it on the same port.
     */
    static Gui.Server server;
    /**
     * Set by open() and by the login test, and read by the helpers below.
     */
    OpticalPointing op;

    @BeforeAll
    static void startServer() throws Exception {
        server = new Gui.Server("control=observer");
    }


    @AfterEach
    void close() throws Exception {
        // Gui.find scans every showing window, so leftovers from one test would be found by the
        // next.
        Gui.closeAll();
    }

    OpticalPointing open() throws Exception {
        Gui.open(server.params("pointing"));
        op = Gui.await(OpticalPointing.class, f -> true);
        // Cleared once the window shows, so commands sent while opening never satisfy expect().
        server.commands.clear();
        return op;
    }

    /** Waits for these commands, in order, as the last ones the server printed. */
    void expect(String... commands) throws Exception {
        List<String> wanted = Arrays.asList(commands);
        try {
            Gui.waitFor(wanted.toString(), () -> {
                List<String> got = server.commands;
                // Only the tail must match, so unrelated earlier commands are allowed; e.g. got
                // [A, B, C] and wanted [B, C] passes.
                return got.size() >= wanted.size() && got.subList(got.size() - wanted.size(), got.size()).equals(wanted);
            });
        } catch (AssertionError e) {
            // The timeout message gains the commands actually seen.
            throw new AssertionError(e.getMessage() + ", got " + server.commands);
        }
        // After clearing, a repeat of the same command must arrive fresh to match the next call.
        server.commands.clear();
    }

    void press(Component c, int x, int y, int modifiers) throws Exception {
        // invokeAndWait means the window's handlers have run when press returns.
        Gui.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y, 1, false)));
    }

    void release(Component c, int x, int y) throws Exception {
        Gui.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false)));
    }

    void key(int code, int modifiers) throws Exception {
        Component canvas = op.controlMouse.controlMouse;
        Gui.onEdt(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    void arrow(int n, int modifiers) throws Exception {
        ArrowBox box = op.arrowBox;
        double a = Math.toRadians(n * 45);
        double r = Math.min(box.getWidth(), box.getHeight()) * 0.35;
        // Arrow n lies n times 45 degrees clockwise from up, at 35% of the smaller side from the
        // centre, with y growing downward. E.g. n=2 on a 100 by 100 box gives (85, 50).
        press(box, box.getWidth() / 2 + (int) (Math.sin(a) * r), box.getHeight() / 2 - (int) (Math.cos(a) * r), modifiers);
    }

    static YesNoDialog dialog(String line) throws Exception {
        // Several dialogs can be open, so one is picked by the start of one of its labels.
        return Gui.await(YesNoDialog.class, d -> Gui.find(d, Label.class, l -> l.getText().startsWith(line)) != null);
    }

    static void answer(YesNoDialog d, String button) throws Exception {
        // Gui.click fires the listeners and waits, so the answer is handled when this returns.
        Gui.click(Gui.find(d, Button.class, b -> b.getLabel().equals(button)));
    }

    @Test
    @Order(1)
    void openingNeedsALoginTheServerGrants() throws Exception {
        // Set only on the refused pass and checked once both names are done.
        boolean waitedForOk = false;
        for (String name : new String[] { "intruder", "observer" }) {
            // The test expects the open to stay blocked until the refusal alert is answered, so it
            // runs on its own thread.
            Thread opening = new Thread(() -> Gui.open(server.params("pointing")));
            opening.start();
            Dialog login = Gui.await(Dialog.class, d -> d.getTitle().equals("Control login"));
            Gui.find(login, TextField.class, t -> true).setText(name);
            Gui.click(Gui.find(login, Button.class, b -> b.getLabel().equals("OK")));
            Gui.waitFor("the login closed", () -> !login.isShowing());
            // The granted name goes straight through to the window; only the refused one checks
            // the alert.
            if (!name.equals("intruder")) continue;
            Alert refused = Gui.await(Alert.class, a -> Gui.find(a, Label.class, l -> l.getText().startsWith("You have insufficient rights")) != null);
            Thread.sleep(300);
            // After a pause the alert must still wait for OK with the opening thread alive, and it
            // must sit at on-screen coordinates.
            waitedForOk = opening.isAlive() && refused.getX() >= 0 && refused.getY() >= 0;
            Gui.click(Gui.find(refused, Button.class, b -> b.getLabel().equals("OK")));
            opening.join(5000);
            // Once OK is clicked, the refused open must return within 5 s.
            waitedForOk &= !opening.isAlive();
        }
        assertTrue(waitedForOk, "the alert waits on the screen for OK, then the window closes");
        op = Gui.await(OpticalPointing.class, f -> true);
        // The refused attempt must leave no window behind.
        assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof OpticalPointing && w.isShowing()).count());
    }

    @Test
    @Order(2)
    void arrowsAndKeysMoveByTheIncrement() throws Exception {
        open();
        // With the default 0.2 increment, shift doubles a step, control halves it, and both
        // together multiply it by 5. Up and down move elevation, and right and left move azimuth,
        // each with the signs shown.
        arrow(0, 0);
        expect("GUI_OPT1 EL_INC=-0.2");
        arrow(2, InputEvent.SHIFT_DOWN_MASK);
        expect("GUI_OPT1 AZ_INC=-0.4");
        arrow(4, InputEvent.CTRL_DOWN_MASK);
        expect("GUI_OPT1 EL_INC=0.1");
        arrow(6, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        expect("GUI_OPT1 AZ_INC=1");
        arrow(3, 0);
        // A diagonal sends both axes, each 0.2/sqrt(2) = 0.1414, written with three decimals.
        expect("GUI_OPT1 AZ_INC=-0.141", "GUI_OPT1 EL_INC=0.141");

        key(KeyEvent.VK_UP, 0);
        expect("GUI_OPT1 EL_INC=-0.2");
        // After Ctrl+S the same up key is expected to send the opposite elevation sign.
        key(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        key(KeyEvent.VK_UP, 0);
        expect("GUI_OPT1 EL_INC=0.2");
        key(KeyEvent.VK_4, 0);
        // Digit 4 picks antenna 4, which the next command names in GUI_OPT4.
        key(KeyEvent.VK_RIGHT, 0);
        expect("GUI_OPT4 AZ_INC=0.2");

        // A press on the box centre toggles the joystick, hiding it here and showing it again
        // below.
        press(op.arrowBox, op.arrowBox.getWidth() / 2, op.arrowBox.getHeight() / 2, 0);
        Gui.waitFor("the joystick hidden", () -> op.controlMouse.getParent() == null);
        Gui.click(op.record);
        expect("GUI_OPT4 RECORD=Y");
        // Recording still advances the antenna while the joystick is hidden, and the joystick
        // takes up the new number when shown.
        assertEquals(5, op.getTelescopeNumber(), "on to the next antenna with the joystick hidden");
        press(op.arrowBox, op.arrowBox.getWidth() / 2, op.arrowBox.getHeight() / 2, 0);
        Gui.waitFor("the joystick back", () -> op.controlMouse.getParent() == op);
        assertEquals(5, op.controlMouse.controlMouse.telescopeNum);
    }

    @Test
    @Order(3)
    void joystickSendsRelativeMovesWhileHeldAndAbsoluteOffsets() throws Exception {
        open();
        ControlMouse.ControlMouseCanvas stick = op.controlMouse.controlMouse;
        int cx = stick.getWidth() / 2, cy = stick.getHeight() / 2;
        press(stick, cx + 20, cy, 0);
        Gui.onEdt(() -> stick.dispatchEvent(new MouseEvent(stick, MouseEvent.MOUSE_DRAGGED, 0, 0, cx + 120, cy, 1, false)));
        // A press held and dragged 100 pixels right must keep sending relative azimuth moves with
        // a negative sign.
        Gui.waitFor("a move while held", () -> server.commands.stream().anyMatch(c -> c.startsWith("GUI_OPT1 AZ_INC=-")));
        release(stick, cx + 120, cy);
        Thread.sleep(400);
        server.commands.clear();
        // Waiting, clearing, then waiting again lets in-flight commands land first, so only moves
        // after release would count.
        Thread.sleep(400);
        assertTrue(server.commands.isEmpty(), "no moves after release");
        // Ten short press and release pairs, then a move with no button held, must start no
        // lasting repeat.
        for (int i = 0; i < 10; i++)
            Gui.onEdt(() -> {
                stick.dispatchEvent(new MouseEvent(stick, MouseEvent.MOUSE_PRESSED, 0, 0, cx + 20, cy, 1, false));
                stick.dispatchEvent(new MouseEvent(stick, MouseEvent.MOUSE_RELEASED, 0, 0, cx + 20, cy, 1, false));
            });
        Thread.sleep(400);
        server.commands.clear();
        Gui.onEdt(() -> stick.dispatchEvent(new MouseEvent(stick, MouseEvent.MOUSE_MOVED, 0, 0, cx + 120, cy, 0, false)));
        Thread.sleep(400);
        assertTrue(server.commands.isEmpty(), "no moves after short clicks");

        // After T, a click 100 pixels above centre is expected to send one absolute offset with
        // zero azimuth and negative elevation.
        key(KeyEvent.VK_T, 0);
        press(stick, cx, cy - 100, 0);
        release(stick, cx, cy - 100);
        Thread first = stick.repeatThread;
        press(stick, cx, cy - 100, 0);
        Thread.sleep(800);
        // A second held press must end the repeat thread of the first within 800 ms.
        assertFalse(first.isAlive(), "the repeat of the earlier press ends when the next press holds");
        release(stick, cx, cy - 100);
        // The first command since the last clear is the one from the first click.
        String medium = server.commands.get(0);
        assertTrue(medium.matches("GUI_OPTICAL1 AZ_ABSOLUTE=0 EL_ABSOLUTE=-[0-9.]+"), medium);
        String el = medium.substring(medium.indexOf("EL_ABSOLUTE=") + 12);
        // The label text after its first four characters must equal the sent elevation to within
        // 0.001.
        assertEquals(Double.parseDouble(el), Double.parseDouble(stick.oldString2.substring(4)), 0.001, "the el label shows what is sent");

        server.commands.clear();
        // The large field of view must scale the same click by 15/8; e.g. -0.8 would become -1.5.
        Gui.onEdt(() -> op.controlMouse.itemStateChanged(new ItemEvent(op.controlMouse.rangeChoice,
            ItemEvent.ITEM_STATE_CHANGED, "Large field of view", ItemEvent.SELECTED)));
        press(stick, cx, cy - 100, 0);
        release(stick, cx, cy - 100);
        Gui.waitFor("a larger offset", () -> !server.commands.isEmpty());
        String large = server.commands.get(0);
        assertEquals(Double.parseDouble(el) * 15 / 8, Double.parseDouble(large.substring(large.indexOf("EL_ABSOLUTE=") + 12)), 0.002);

        key(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK);
        // Ctrl+0 must send zero offsets for antenna 1.
        expect("OPTICAL_OFFSETS1 0 0");
    }

    @Test
    @Order(4)
    void telescopeAndIncrementBoxesStepWithinTheirLimits() throws Exception {
        open();
        Button up = Gui.find(op.telescopeNum, Button.class, b -> b.getLabel().equals("^"));
        Button down = Gui.find(op.telescopeNum, Button.class, b -> b.getLabel().equals("v"));
        Gui.click(down);
        assertEquals(6, op.getTelescopeNumber(), "1 loops around to 6");
        Gui.click(up);
        assertEquals(1, op.getTelescopeNumber(), "6 loops around to 1");
        Gui.click(up);
        assertEquals(2, op.getTelescopeNumber());
        // A digit key jumps straight to its antenna without the step buttons.
        key(KeyEvent.VK_5, 0);
        assertEquals(5, op.getTelescopeNumber());

        TextField inc = Gui.find(op.increment, TextField.class, t -> true);
        // Each pair holds the typed text and the text after validation. A non-number keeps the
        // last good value, and 50 and 0.001 are clamped to 10 and 0.01.
        String[][] typed = { { "0.2", "0.2" }, { "abc", "0.2" }, { "50", "10" }, { "0.001", "0.01" } };
        for (String[] t : typed) {
            inc.setText(t[0]);
            op.increment.validateNumber();
            assertEquals(t[1], inc.getText(), t[0]);
        }
        Gui.click(Gui.find(op.increment, Button.class, b -> b.getLabel().equals("v")));
        assertEquals(0.01, op.getIncrement(), 1e-9, "the increment stops at its minimum");
        Gui.click(Gui.find(op.increment, Button.class, b -> b.getLabel().equals("^")));
        // At the floor the down step changes nothing; up then adds 0.05, giving 0.06.
        assertEquals(0.06, op.getIncrement(), 1e-9);
    }

    @Test
    @Order(5)
    void recordMarksAntennasAndContinueStartsOver() throws Exception {
        open();
        assertEquals(1, op.controlMouse.controlMouse.telescopeNum, "the joystick shows antenna 1 from the start");
        assertEquals("New source : Hit R to record a point for the current antenna (1) ", op.controlMouse.statusBar.getText());
        Gui.click(op.record);
        expect("GUI_OPT1 RECORD=Y");
        assertEquals(2, op.getTelescopeNumber());
        // The status lists only the antennas still lacking a point.
        assertEquals("Data points still needed from antennas 2, 3, 4, 5, 6", op.controlMouse.statusBar.getText());

        key(KeyEvent.VK_1, 0);
        // On recorded antenna 1 Record is disabled, and R warns instead of sending.
        assertFalse(op.record.isEnabled());
        key(KeyEvent.VK_R, 0);
        // That button vetoes later warnings, and the window still moves on to the next antenna
        // needed.
        answer(dialog("Point already recorded for telescope #1"), "Don't show this message again");
        assertEquals(2, op.getTelescopeNumber(), "on to the next antenna still needed");
        key(KeyEvent.VK_1, 0);
        key(KeyEvent.VK_R, 0);
        Thread.sleep(300);
        // Once vetoed, R on a recorded antenna shows nothing and sends nothing.
        assertNull(Gui.find(YesNoDialog.class, d -> true), "no warning once vetoed");
        assertTrue(server.commands.isEmpty());
        key(KeyEvent.VK_1, 0);
        Gui.click(op.recordAgain);
        // Record Again sends even for an antenna already recorded.
        expect("GUI_OPT1 RECORD=Y");

        Gui.click(op.continueSched);
        answer(dialog("Are you sure you want"), "Yes");
        expect("CONTINUE");
        assertEquals(1, op.getTelescopeNumber());
        assertTrue(op.record.isEnabled());
        // Continue must start over: antenna 1, Record enabled and nothing recorded.
        assertFalse(op.getRecorder().anyRecorded());
    }

    @Test
    @Order(6)
    void fiducialButtonsConfirmBeforeSending() throws Exception {
        open();
        Gui.click(op.fidutialCheck);
        // The fiducial check swaps the scheduling buttons for the fiducial ones and retitles the
        // window.
        Gui.waitFor("the fiducial buttons", () -> op.lofid.isShowing() && !op.record.isShowing());
        assertEquals("Fiducial Pointing", op.getTitle());
        // Each row gives the button label, the start of its confirmation text and the command sent
        // after Yes.
        String[][] buttons = { { "LOFID", "move the array to the", "OBS LOFID" },
            { "HIFID", "move the array to the", "OBS HIFID" }, { "Set AZIMUTH zero", "set the AZIMUTH", "SET_AZIMUTH_ZERO1" } };
        for (String[] b : buttons) {
            Gui.click(Gui.find(op, Button.class, x -> x.getLabel().equals(b[0])));
            YesNoDialog confirm = dialog(b[1]);
            // Nothing may reach the server while the confirmation waits.
            assertTrue(server.commands.isEmpty(), b[0] + " waits for the answer");
            answer(confirm, "Yes");
            expect(b[2]);
        }
        Gui.click(op.fidutialCheck);
        Gui.waitFor("the scheduling buttons", () -> op.record.isShowing() && !op.lofid.isShowing());
    }

    @Test
    @Order(7)
    void cameraOffDisablesTheControlsAndOnEnablesThem() throws Exception {
        open();
        Gui.click(op.camera);
        // The label names the next action, so "Camera ON" shows the camera is now off.
        assertEquals("Camera ON", op.camera.getLabel());
        assertEquals("You must turn the camera back on to continue", op.controlMouse.statusBar.getText());
        assertFalse(op.increment.isEnabled() || op.record.isEnabled() || op.fidutialCheck.isEnabled());
        arrow(0, 0);
        Thread.sleep(300);
        // With the camera off an arrow must send nothing.
        assertTrue(server.commands.isEmpty());
        Gui.click(op.camera);
        assertEquals("Camera OFF", op.camera.getLabel());
        assertTrue(op.increment.isEnabled() && op.record.isEnabled());
        assertTrue(op.controlMouse.statusBar.getText().startsWith("New source"));
    }

    @Test
    @Order(8)
    void aLostConnectionIsShownOnceAndClearedByTheNextGoodCommand() throws Exception {
        open();
        server.stop();
        arrow(0, 0);
        Gui.click(op.record);
        // With the server down, the failed Record must not count the point or advance the antenna.
        assertTrue(op.record.isEnabled() && op.getTelescopeNumber() == 1, "a point the server never got is not recorded");
        assertEquals("Optical Pointing <Connection Lost>", op.getTitle());
        // Two failed commands must still raise exactly one alert.
        Gui.waitFor("one alert", () -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof Alert && w.isShowing()).count() == 1);
        server.start();
        arrow(0, 0);
        expect("GUI_OPT1 EL_INC=-0.2");
        // The first good command after the restart must clear both the title marker and the alert.
        assertEquals("Optical Pointing", op.getTitle());
        assertNull(Gui.find(Alert.class, a -> true));

        Gui.click(op.help);
        Gui.await(PointingHelp.class, h -> true);
        Gui.click(op.quit);
        answer(dialog("Are you sure you want to"), "Yes");
        // Quit asks first, and Yes must leave the window no longer displayable.
        Gui.waitFor("closed", () -> !op.isDisplayable());
    }
}
