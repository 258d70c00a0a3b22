/*
 * Shows a text read-only, with a vertical scrollbar and a Close button below it. The button and
 * the window's close box both dispose the window. The constructor shows the window itself.
 */
package quanevia.ui.jrtd.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A window showing a help text read-only, with a Close button. */
public class Help extends Frame {

    public Help(String title, String text) {
        super(title);
        TextArea area = new TextArea(text, 24, 72, TextArea.SCROLLBARS_VERTICAL_ONLY);
        area.setEditable(false);
        add(area, BorderLayout.CENTER);
        Button close = new Button("Close");
        close.addActionListener(e -> dispose());
        Panel buttons = new Panel();
        buttons.add(close);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { dispose(); }
        });
        // Packing sizes the window to 24 rows by 72 columns plus the button row.
        pack();
        setVisible(true);
    }
}
