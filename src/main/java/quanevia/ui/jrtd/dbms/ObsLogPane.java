package quanevia.ui.jrtd.dbms;

import java.awt.Font;
import java.awt.TextArea;

/** The text area of the observing log. */
public class ObsLogPane extends TextArea {

    /** About the most text that the old systems' text areas hold */
    static final int FIX_LIMIT = 30000;

    private boolean fixMode = false;

    public ObsLogPane() {
        super(30, 100);
        setEditable(false);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    }

    /** When on, the oldest lines are dropped so that the text stays within the limit. */
    public void setTextAreaFixMode(boolean on) {
        fixMode = on;
        fix();
    }

    public void setText(String text) {
        super.setText(text);
        fix();
    }

    public void append(String text) {
        super.append(text);
        fix();
    }

    private void fix() {
        String text = getText();
        if (!fixMode || text.length() <= FIX_LIMIT) return;
        int cut = text.indexOf('\n', text.length() - FIX_LIMIT);
        super.setText(cut < 0 ? "" : text.substring(cut + 1));
    }
}
