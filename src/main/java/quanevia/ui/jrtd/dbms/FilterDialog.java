/*
 * A non-modal dialog takes a text, and Filter keeps only the pane's lines that contain it,
 * ignoring case. The dialog then hides itself and either passes the result to the FilterOutput or,
 * when none was given, replaces the pane's text with it. An empty text only shows a prompt in the
 * status label. Cancel and the close box hide the dialog rather than dispose it, so it can be
 * shown again with its text kept.
 */
package quanevia.ui.jrtd.dbms;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Keeps the lines of the pane that hold a text (case-insensitive). */
public class FilterDialog extends Dialog {

    /** Takes the filtered text instead of the pane. */
    public interface FilterOutput {
        void filterOutput(String text);
    }

    private final TextField text = new TextField(24);
    private final Label status = new Label("", Label.CENTER);

    public FilterDialog(Frame parent, FilterOutput output, ObsLogPane pane, String initial) {
        super(parent, "Filter output", false);
        setLayout(new FlowLayout());
        if (initial != null) text.setText(initial);
        Button filter = new Button("Filter");
        Button cancel = new Button("Cancel");
        add(new Label("Keep lines holding:"));
        add(text);
        add(filter);
        add(cancel);
        add(status);
        filter.addActionListener(e -> {
            String wanted = text.getText().toLowerCase();
            // An empty text would match every line.
            if (wanted.isEmpty()) {
                status.setText("Enter a text to filter on");
                // Lays the dialog out again so the status label fits its new text.
                validate();
                return;
            }
            StringBuilder kept = new StringBuilder();
            for (String line : pane.getText().split("\n"))
                if (line.toLowerCase().contains(wanted)) kept.append(line).append('\n');
            setVisible(false);
            if (output != null) output.filterOutput(kept.toString());
            else pane.setText(kept.toString());
        });
        cancel.addActionListener(e -> setVisible(false));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { setVisible(false); }
        });
        setSize(420, 120);
    }

    /**
     * Puts the caret in the text field, for callers that show the dialog.
     */
    public void getFocus() {
        text.requestFocus();
    }
}
