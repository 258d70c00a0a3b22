/*
 * A Find button owns one non-modal FindDialog and, on each press, shows it with the caret in its
 * field. The dialog searches a lowercased copy of the pane text from the end of the current
 * selection, falls back once to the start, and selects the match. Return in the field and Find
 * Next both run that search. The same dialog lives between uses, so the typed text is kept.
 */
package quanevia.ui.jrtd.dbms;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Opens the dialog that finds a text in the pane. */
public class FindButton extends Button implements ActionListener {

    private final FindDialog dialog;

    public FindButton(Frame parent, ObsLogPane pane) {
        super("Find");
        dialog = new FindDialog(parent, pane);
        addActionListener(this);
    }

    /**
     * Exposes the single dialog so that other controls can show it or run the same search.
     */
    public FindDialog getDialog() { return dialog; }

    public void actionPerformed(ActionEvent e) {
        dialog.setVisible(true);
        // The private field of the nested class is reachable from the outer class.
        dialog.text.requestFocus();
    }

    /** Find Next selects the next match after the selection, case-insensitive, wrapping once. */
    public static class FindDialog extends Dialog implements ActionListener {

        private final ObsLogPane pane;
        private final TextField text = new TextField(24);
        private final Label status = new Label("", Label.CENTER);

        public FindDialog(Frame parent, ObsLogPane pane) {
            super(parent, "Find", false);
            this.pane = pane;
            setLayout(new FlowLayout());
            Button next = new Button("Find Next");
            Button close = new Button("Close");
            add(text);
            add(next);
            add(close);
            add(status);
            text.addActionListener(this);
            next.addActionListener(this);
            close.addActionListener(e -> setVisible(false));
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { setVisible(false); }
            });
            setSize(360, 110);
        }

        public void actionPerformed(ActionEvent e) {
            String wanted = text.getText().toLowerCase();
            // Without a text there is nothing to search, so the dialog is only shown again.
            if (wanted.isEmpty()) {
                setVisible(true);
                return;
            }
            String all = pane.getText().toLowerCase();
            // Starting at the end of the selection lets repeated presses step through the matches.
            // For example, with a match selected at 10 to 12, the next search begins at 12.
            int at = all.indexOf(wanted, pane.getSelectionEnd());
            // When nothing lies after the selection, the search runs again from the top and may
            // find the same match.
            if (at < 0) at = all.indexOf(wanted);
            if (at < 0) {
                status.setText("\"" + text.getText() + "\" not found");
                validate();
                return;
            }
            status.setText("");
            // The selection moves its end past this match, which is where the next search starts.
            pane.select(at, at + wanted.length());
        }
    }
}
