/*
 * Collects a search as two parts: a LIKE pattern built from the text field and the match option,
 * and a time range in milliseconds built from the spinners. A subclass builds only the rows it
 * needs with createPatternPanel and createDatePanel, and sets the action command.
 * addActionListener sends both Search clicks and Enter in the text field to one listener, which
 * then reads returnSearchString and timeRange. The models are fields, so they keep their values
 * across searches.
 */
package quanevia.ui.jrtd.rtd;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the search panels: a pattern with a match option, a Search button, and a time range
 * of N seconds, minutes or hours before, within or after a date.
 */
public class SearchPanel extends JPanel {

    /** Frames are half a second. */
    protected final int framesPerSecond_ = 2;
    /**
     * These are 60 and 3600 times framesPerSecond_.
     */
    protected final int framesPerMinute_ = 120;
    protected final int framesPerHour_ = 7200;

    protected JButton searchButton_ = new JButton("Search");
    protected JTextField searchStringTF_ = new JTextField(20);
    protected JComboBox<String> searchOptionsCB_ =
        new JComboBox<String>(new String[] { "Begins with", "Ends with", "Contains", "Matches" });
    /**
     * Starts at the time the panel is made, has no bounds, and steps by one second.
     */
    protected SpinnerDateModel date_ = new SpinnerDateModel(new Date(), null, null, Calendar.SECOND);
    /**
     * The count starts at 10 and has a minimum of 1 and no maximum.
     */
    protected SpinnerNumberModel numberModel_ = new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1));
    protected SpinnerListModel timeOptionModel_ = new SpinnerListModel(Arrays.asList("seconds", "minutes", "hours"));
    protected SpinnerListModel timeDirectionModel_ = new SpinnerListModel(Arrays.asList("before", "within", "after"));

    public SearchPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // With the count at 10 and the direction list on its first item, "before", the default
        // range is the ten minutes before the panel was made.
        timeOptionModel_.setValue("minutes");
    }

    /** The row that picks the time range. */
    protected JPanel createDatePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JSpinner(numberModel_));
        panel.add(new JSpinner(timeOptionModel_));
        panel.add(new JSpinner(timeDirectionModel_));
        JSpinner date = new JSpinner(date_);
        date.setEditor(new JSpinner.DateEditor(date, "yyyy-MM-dd HH:mm:ss"));
        panel.add(date);
        // Capping the height at the preferred height keeps the vertical BoxLayout from stretching
        // this row to fill spare space.
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, panel.getPreferredSize().height));
        return panel;
    }

    /** The pattern row and the Search button. */
    protected void createPatternPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("Message "));
        panel.add(searchOptionsCB_);
        panel.add(searchStringTF_);
        panel.add(searchButton_);
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, panel.getPreferredSize().height));
        add(panel);
    }

    /**
     * Both sources fire with the action command the subclass set on them.
     */
    public void addActionListener(ActionListener l) {
        searchButton_.addActionListener(l);
        searchStringTF_.addActionListener(l);
    }

    /** The LIKE pattern: '*' and '?' are wildcards, and the option adds '%'; empty matches all. */
    public String returnSearchString() {
        // For example, "ab*c?" becomes "ab%c_". A '%' or '_' typed by the user passes through and
        // also acts as a wildcard.
        String pattern = searchStringTF_.getText().replace("*", "%").replace("?", "_");
        // An empty field gives "%" whatever option is selected.
        if (pattern.length() == 0) return "%";
        String option = (String) searchOptionsCB_.getSelectedItem();
        if (option.equals("Begins with")) return pattern + "%";
        if (option.equals("Ends with")) return "%" + pattern;
        if (option.equals("Contains")) return "%" + pattern + "%";
        // "Matches" returns the pattern unchanged; for comparison, "Contains" with "err" gives
        // "%err%".
        return pattern;
    }

    /** The first and last milliseconds of the time range. */
    protected long[] timeRange() {
        // 1000L makes the product long, so a large count cannot overflow int; 10 minutes gives 10
        // * 1000 * 60 = 600000 ms.
        long interval = (Integer) numberModel_.getValue() * 1000L;
        String unit = (String) timeOptionModel_.getValue();
        if (unit.equals("minutes")) interval *= 60;
        if (unit.equals("hours")) interval *= 3600;
        long begin = date_.getDate().getTime();
        long end = begin;
        String direction = (String) timeDirectionModel_.getValue();
        // For example, with the date at 12:00:00 and 10 minutes: "before" gives 11:50–12:00,
        // "within" gives 11:55–12:05, and "after" gives 12:00–12:10. Halving is exact because the
        // interval is always a multiple of 1000 ms.
        if (direction.equals("before")) begin -= interval;
        else if (direction.equals("within")) {
            begin -= interval / 2;
            end += interval / 2;
        } else end += interval;
        return new long[] { begin, end };
    }
}
