package quanevia.ui.jrtd.event;

import java.awt.event.ActionEvent;

/** Told which button of a YesNoDialog was clicked; the event's source is the dialog. */
public interface YesNoListener {
    void yesClicked(ActionEvent e);
    void noClicked(ActionEvent e);
}
