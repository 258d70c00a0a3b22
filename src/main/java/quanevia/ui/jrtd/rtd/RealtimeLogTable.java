package quanevia.ui.jrtd.rtd;

import javax.swing.SwingUtilities;

/** The realtime system log, newest on top. */
public class RealtimeLogTable extends LogBrowserTable {

    /**
     * Replaces the rows with the log lines of the text, oldest first, each
     * "time|program|priority code|log name|NDC|message".
     */
    public void setText(String text) {
        SwingUtilities.invokeLater(() -> {
            clear();
            for (String line : text.split("\n")) {
                String[] entry = line.split("\\|", columnNames_.length);
                if (entry.length < columnNames_.length) continue;
                entry[2] = gPriorities_.getOrDefault(entry[2].trim(), entry[2]);
                model_.addEntry(entry);
            }
        });
    }
}
