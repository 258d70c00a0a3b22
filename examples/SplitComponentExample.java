import quanevia.ui.jrtd.ui.SplitComponent;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * SplitComponent example: three components stacked in a window. Drag the grey handles to
 * share the height between neighbours, resize the window to share it by weight, and press
 * the button to remove the middle component.
 */
public class SplitComponentExample {

    public static void main(String[] args) {
        Frame frame = new Frame("SplitComponent example");
        SplitComponent split = new SplitComponent();
        TextArea notes = new TextArea("A text area: weight 1, at least 40 high");
        List list = new List();
        for (int i = 1; i <= 20; i++) list.add("List item " + i + ": weight 2, at least 60 high");
        Panel buttons = new Panel();
        Button remove = new Button("Remove the list");
        remove.addActionListener(e -> {
            split.remove(list);
            remove.setEnabled(false);
        });
        buttons.add(remove);
        split.add(notes, 120, 40, 1.0);
        split.add(list, 160, 60, 2.0);
        split.add(buttons, 50, 40, 0.5);
        frame.add(split);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        frame.setSize(420, 480);
        frame.setVisible(true);
    }
}
