/*
 * Shows a modal login dialog over the application's parent frame. When the user confirms with OK
 * or Return, it hands the trimmed name to ServerAuthentication and returns that class's control
 * answer. Cancel or the close box returns false without contacting the server.
 */
package quanevia.ui.jrtd.auth;

import quanevia.ui.jrtd.rtd.Start;
import quanevia.ui.jrtd.ui.WindowUtils;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Asks for the login name of someone who may control the array. */
public class RtdLogin {

    /** A modal dialog asks for a login; OK returns whether the server grants it control. */
    public static boolean controlLoginCheck() {
        Frame parent = Start.getParent();
        // A dialog needs an owner frame, so a new, never-shown Frame stands in when there is no
        // parent.
        Dialog dialog = new Dialog(parent != null ? parent : new Frame(), "Control login", true);
        dialog.setLayout(new FlowLayout());
        TextField name = new TextField(16);
        Button ok = new Button("OK");
        Button cancel = new Button("Cancel");
        // A one-element array lets the listener lambdas, which can capture only effectively final
        // locals, record that the user accepted.
        boolean[] accepted = { false };
        ok.addActionListener(e -> { accepted[0] = true; dialog.dispose(); });
        name.addActionListener(e -> { accepted[0] = true; dialog.dispose(); });
        cancel.addActionListener(e -> dialog.dispose());
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { dialog.dispose(); }
        });
        dialog.add(new Label("Login:"));
        dialog.add(name);
        dialog.add(ok);
        dialog.add(cancel);
        dialog.pack();
        if (parent != null) WindowUtils.centerWithin(dialog, parent);
        // Because the dialog is modal, this call blocks until one of the listeners disposes it.
        dialog.setVisible(true);
        if (!accepted[0]) return false;
        // Setting the login clears any earlier grant, so canControl asks the server again.
        ServerAuthentication.setLogin(name.getText().trim());
        return ServerAuthentication.canControl();
    }
}
