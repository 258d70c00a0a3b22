/*
 * Shows a modeless message dialog with two buttons. Either button hides and disposes the dialog,
 * then calls every registered listener's yesClicked or noClicked with one shared ActionEvent. The
 * event's command is always "Yes" or "No", even after setYesNoText relabels the buttons. Listeners
 * added after a click are never told of that answer.
 */
package quanevia.ui.jrtd.ui;

import quanevia.ui.jrtd.event.YesNoListener;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/** A question with two buttons; each button hides the dialog and tells the listeners. */
public class YesNoDialog extends Dialog {

    private final List<YesNoListener> listeners = new ArrayList<YesNoListener>();
    private final Button yes = new Button("Yes");
    private final Button no = new Button("No");

    public YesNoDialog(Frame parent, String title, String message) {
        // Modal is false, so setVisible returns at once and the answer reaches the caller only
        // through the listeners.
        super(parent, title, false);
        add(Alert.messagePanel(message), BorderLayout.CENTER);
        Panel buttons = new Panel();
        buttons.add(yes);
        buttons.add(no);
        add(buttons, BorderLayout.SOUTH);
        yes.addActionListener(e -> answer(true));
        no.addActionListener(e -> answer(false));
        pack();
    }

    public void addYesNoListener(YesNoListener l) {
        listeners.add(l);
    }

    public void setYesNoText(String yesText, String noText) {
        yes.setLabel(yesText);
        no.setLabel(noText);
        // Repacking gives the new labels room; longer texts would otherwise be cut.
        pack();
    }

    public void centerOnParent() {
        if (getOwner() != null) WindowUtils.centerWithin(this, getOwner());
        setVisible(true);
    }

    public void popItUp() {
        setVisible(true);
    }

    private void answer(boolean yesClicked) {
        setVisible(false);
        // The dialog is gone before any listener runs, so a listener cannot find it showing.
        dispose();
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, yesClicked ? "Yes" : "No");
        for (YesNoListener l : listeners) {
            if (yesClicked) l.yesClicked(e);
            else l.noClicked(e);
        }
    }
}
