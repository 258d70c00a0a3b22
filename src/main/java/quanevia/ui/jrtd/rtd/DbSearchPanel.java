package quanevia.ui.jrtd.rtd;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Search of the database log: a pattern on the message and a time range. */
public class DbSearchPanel extends SearchPanel {

    public DbSearchPanel() {
        createPatternPanel();
        add(createDatePanel());
        searchButton_.setActionCommand("DbSearch");
        searchStringTF_.setActionCommand("DbSearch");
    }

    /** " | pattern | first time | last time | " with times yyyy-MM-dd HH:mm:ss */
    public String returnSearchString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long[] range = timeRange();
        return " | " + super.returnSearchString() + " | " + format.format(new Date(range[0]))
            + " | " + format.format(new Date(range[1])) + " | ";
    }
}
