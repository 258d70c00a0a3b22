/*
 * Returns the fixed help text of the observing log window, covering realtime and archive modes,
 * Submit, the Results line and each menu.
 */
package quanevia.ui.jrtd.dbms;

/** The help text of the observing log window. */
public class ObsLogHelp {

    public static String getHelpString() {
        // Lines end in explicit newlines, and continuation lines are indented to line up under the
        // text after each menu name. A blank line separates the title from the body, so keep that
        // layout when adding entries.
        return "OBSERVING LOG\n\n"
            + "Realtime mode shows the last N lines of the observing log, then adds new\n"
            + "entries as they arrive; the Submit button reads Stop meanwhile and ends the feed.\n"
            + "Archive mode shows N days of the log, beginning at the date chosen.\n"
            + "Enter the number of lines or days and press Submit (or Return).\n"
            + "The Results line tells how many lines came, or what went wrong.\n\n"
            + "File:    Save All / Save Selection write the text to a file;\n"
            + "         Print All / Print Selection print it.\n"
            + "NewWin:  opens another window beside this one.\n"
            + "Morph:   replaces this window with another in the same place.\n"
            + "Edit:    Copy, Select All, Select None, Clear Window.\n"
            + "Search:  Filter output keeps only the lines holding a text;\n"
            + "         Find and Find Next select the next match.\n"
            + "Prefs:   the print font size, and a limit on the text area size.\n";
    }
}
