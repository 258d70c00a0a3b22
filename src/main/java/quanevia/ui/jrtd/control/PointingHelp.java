/*
 * Supplies the optical pointing window's help: the constructor passes Help a title and a fixed
 * text about choosing the antenna, the arrow box and its modifier keys, the joystick modes, the
 * keyboard shortcuts and the buttons.
 */
package quanevia.ui.jrtd.control;

import quanevia.ui.jrtd.ui.Help;

/** The help of the optical pointing window. */
public class PointingHelp extends Help {

    public PointingHelp() {
        // Each entry aligns a key or button name in a left column with its description, using
        // spaces only. Continuation lines are indented to the description column, and blank lines
        // separate the sections, so keep that spacing when editing. Only the text changes the
        // window's help; any behaviour it describes lives in the pointing window's own code.
        super("Optical Pointing Help",
            "OPTICAL POINTING\n\n"
            + "Choose the antenna with the Tel # box or the keys 1 to 6, then move it:\n"
            + "  Arrow box      each arrow moves the antenna by the increment (diagonals\n"
            + "                 by increment / sqrt 2 on each axis); the centre shows or\n"
            + "                 hides the joystick.\n"
            + "  Shift          doubles the increment; Ctrl makes it 0.1; Ctrl+Shift 1.\n"
            + "  Arrow keys     the same as the arrows of the box.\n"
            + "  Joystick       relative mode: press and drag to move the antenna while\n"
            + "                 the button is held, faster with a higher sensitivity.\n"
            + "                 Absolute mode: the point clicked is the offset sent,\n"
            + "                 scaled by the field of view.\n"
            + "  T              switches between relative and absolute mode.\n"
            + "  Ctrl-S         reverses the sense of motion.\n"
            + "  Ctrl-0         sets the optical offsets to 0 0.\n"
            + "  Ctrl-N         shows or hides the antenna number.\n"
            + "  Ctrl-P         echoes each command (debugging).\n\n"
            + "Buttons:\n"
            + "  RECORD         records the point of this antenna and moves to the next\n"
            + "                 antenna still needed (key R).\n"
            + "  Repeat RECORD  records the point again.\n"
            + "  Continue Sched continues the schedule and starts over at antenna 1 (key C).\n"
            + "  Camera OFF/ON  switches the camera; pointing needs it on.\n"
            + "  Fidutial Pointing  shows LOFID, HIFID and Set AZIMUTH zero.\n"
            + "  Quit           ends optical pointing.\n");
    }
}
