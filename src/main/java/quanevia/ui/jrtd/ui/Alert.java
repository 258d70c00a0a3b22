package quanevia.ui.jrtd.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A message with an OK button; not modal while its parent shows, since alerts also come from worker threads. */
public class Alert extends Dialog {

    public Alert(Frame parent, String message) {
        super(parent, "Alert", false);
        add(messagePanel(message), BorderLayout.CENTER);
        Button ok = new Button("OK");
        ok.addActionListener(e -> bailOut());
        Panel buttons = new Panel();
        buttons.add(ok);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { bailOut(); }
        });
        pack();
    }

    /** The message as centred labels, one a line. */
    static Panel messagePanel(String message) {
        String[] lines = message.split("\n");
        Panel text = new Panel(new GridLayout(lines.length, 1));
        for (String line : lines) text.add(new Label(line, Label.CENTER));
        return text;
    }

    /** Shows the alert centred on its parent. */
    public void popItUp() {
        centerOnParent();
    }

    /** With no parent showing, nothing stands behind the alert: it waits on the screen for OK. */
    public void centerOnParent() {
        boolean alone = getOwner() == null || !getOwner().isShowing();
        if (alone) setLocationRelativeTo(null);
        else WindowUtils.centerWithin(this, getOwner());
        setModal(alone);
        setVisible(true);
    }

    public void bailOut() {
        setVisible(false);
        dispose();
    }
}
