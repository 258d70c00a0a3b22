package quanevia.ui.jrtd.control;

/** Tells which modifiers went with the last key or mouse press. */
public interface ModifierWatcher {
    boolean wasShiftPressed();
    boolean wasCtrlPressed();
    boolean wasAltPressed();
    boolean wasRightButtonPressed();
}
