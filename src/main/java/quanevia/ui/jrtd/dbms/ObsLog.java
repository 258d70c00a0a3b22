/*
 * Builds an AWT window that shows observing log text, either as the last N lines in realtime mode
 * or as N days from a chosen begin date in archive mode, and hands each validated request to an
 * ObsLogBuffer that owns the DBMS connection and fills the shared ObsLogPane. The constructor lays
 * out a control row, a results row and the pane with small GridBag helper panels, wires menus and
 * key handlers, starts a thread that copies ResultLine text into the results field, and issues a
 * first request. submit reads the mode, amount and date panels, validates them, and calls one of
 * the buffer's two newRange forms. Menu actions copy, save, print, filter or search the pane's
 * text or selection, and bailOut closes the connection, stops the thread and disposes the frame.
 */
package quanevia.ui.jrtd.dbms;

import quanevia.ui.jrtd.rtd.RtMenuListener;
import quanevia.ui.jrtd.rtd.Start;
import quanevia.ui.jrtd.ui.Alert;
import quanevia.ui.jrtd.ui.Help;
import quanevia.ui.jrtd.ui.RtParentWindow;
import quanevia.ui.jrtd.ui.WindowUtils;
import quanevia.ui.jrtd.util.Parameters;
import quanevia.ui.jrtd.util.PrintUtils;
import quanevia.ui.jrtd.util.Util;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

//
// Observing log window: shows realtime or archived observing log data
// fetched through the DBMS connection of an ObsLogBuffer.
//
public class ObsLog extends Frame implements ActionListener, ObsLogBuffer.UI, RtParentWindow {

    /**
     * Null when built through the three-argument constructor; bailOut only notifies it when set.
     */
    Start rtps = null;
    boolean rtMode = false;
    /**
     * Starts from textAreaSizeLimit() and is flipped by the Prefs checkbox; the pane is told of
     * every change.
     */
    boolean textAreaFixMode;                        // Choice reflects whether we have to fix TextArea size
    /**
     * Replaced by the last valid amount entered in realtime mode; submit passes this field, not
     * the raw text, to the buffer.
     */
    int numLines = 400;                             // Default # lines when in realtime mode
    /**
     * Replaced by the last valid amount entered in archive mode and used as the archive range
     * length.
     */
    int numDays = 1;                                // Default # days when in archive mode
    static final int WRAP_INSET = 17;               // Wrap inset used when printing
    /**
     * Point size used only by the print actions; a FontSizeListener changes it.
     */
    int textSize = 8;

    String beginDate = "01-Oct-2005";

    /**
     * Declared before amtPanel because the AmountPanel constructor reads rtSelect.isRealtime(); at
     * that moment rt is still false, so the amount field first shows the day count.
     */
    RtSelect rtSelect = new RtSelect();             // Object containing selection choice for the two modes
    AmountPanel amtPanel = new AmountPanel();       // Object containing 'amount' entry panel (spans both modes)
    DatePanel datePanel = new DatePanel();          // Object containing 'date-begin' entry panel
    Button submitButton = new Button("Submit");     // Button
    /**
     * Written from the UpdateResults thread, never by the user.
     */
    TextField results = new TextField(32);          // Results display area

    ObsLogPane pane;                                // THE pane
    ObsLogBuffer buff;                              // The text buffer backing up the pane

    FindButton findButton;
    FindButton.FindDialog findDialog;               // And from the Button, get its FindDialog
    FilterDialog filterDialog;                      // FilterDialog as well
    ResultLine resultLine;
    UpdateResults updateResults;                    // Shows each new result until bailOut
    DbmsConnection dbc;
    HBox line1;
    Parameters params;

    public ObsLog(Start rtps, Parameters p, Dimension size, Point position) {

        this.rtps = rtps;
        this.params = p;

        VBox screen = new VBox();                    // For HBoxes (~rows)

        // The pane must exist before the buffer, which is given it to fill.
        pane = new ObsLogPane();
        textAreaFixMode = textAreaSizeLimit();
        pane.setTextAreaFixMode(textAreaFixMode);
    
        // Generate the dbms connection
        buff = new ObsLogBuffer(this, pane);
        // resultLine must be set before any input is validated, since processInput and submit
        // report their errors through it.
        resultLine = buff.getResultLine();
        dbc = buff.getDbmsConnection();
        // The Find dialog belongs to the button, so the Search menu can route Find and Find Next
        // to the two separately.
        findButton = new FindButton(this, pane);
        findDialog = findButton.getDialog();
    
        // Generate the filter dialog
        filterDialog = new FilterDialog(this, null, pane, null);
    
        // Default: do _not_ expand
        int DONT_EXPAND = 0;
        
        // Main window title
    
        setTitle("cma Observing Log");
    
        // Add menu bar
    
        addMenuBar();
        // A Button with no action command reports its label, so this listener sees "Submit", or
        // "Stop" after setEnabled(false) relabels it.
        submitButton.addActionListener(this);

        // <return> in the amount field submits
        
        amtPanel.getTextField().addKeyListener(new KeyAdapter() {
            // Enter in the amount field runs the same submit path as the button.
            public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_ENTER) submit(); }
        });

        // Line 1: mode selection, amount, begin date, submit
        // Line 2: results
        // Then the pane

        line1 = new HBox();
        
        // Each HBox add puts the component one column to the right of the last one.
        line1.add(rtSelect, GridBagConstraints.WEST);       // Menu for archive/realtime selection
        line1.add(amtPanel, GridBagConstraints.EAST);       // Textfield for # of lines or days
        line1.add(datePanel, GridBagConstraints.WEST);
        line1.add(submitButton, GridBagConstraints.EAST);   // Submit for above
        screen.add(line1);
        //
        HBox line2 = new HBox();
        results.setEditable(false);
        // DONT_EXPAND widens to a weightx of 0.0, so the label keeps its width while the field
        // beside it takes the spare space.
        line2.add(new Label("Results"), GridBagConstraints.WEST, DONT_EXPAND);
        line2.add(results, GridBagConstraints.WEST, 1.0, GridBagConstraints.HORIZONTAL);
        screen.add(line2);
        //
        screen.add(pane, GridBagConstraints.CENTER, 1.0, GridBagConstraints.BOTH);
        
        // Pack it all up
        
        add(screen);
        // Size and position are applied after pack so a preset overrides the packed preferred
        // size.
        pack();

        // Size/position may have been preset
        
        if (size != null) setSize(size);
        if (position != null) setLocation(position);

        // Keep out of the way of the parent window
        
        if (Start.getParent() != null) WindowUtils.avoidParent(this, Start.getParent());
    
        // Shown before rtSelect.update(), which reads the amount still in the field as days,
        // switches the cached mode to realtime, shows the line count and hides the date panel;
        // line1 must already exist because update lays it out.
        show();
    
        // Do any startup initialization
        
        rtSelect.update();

        // Closing the window goes through bailOut, the same as the Quit item.
        addWindowListener(new WinEvent());

        // Fire off 'update result' thread
        
        (updateResults = new UpdateResults(resultLine)).start();

        // The first request runs in realtime mode, so it asks for numLines lines (400 unless
        // changed).
        submit();
    }

    public ObsLog(Parameters params, Dimension size, Point position) { this(null, params, size, position); }

    public Parameters getParams() { return params; }

    /**
     * The connection is closed and the result thread interrupted before the frame is disposed, so
     * nothing keeps writing to a disposed window; the launcher is only told when one exists.
     */
    public void bailOut() {
        dbc.close();
        updateResults.interrupt();
        setVisible(false);
        dispose();
        if (rtps != null) rtps.removeProg();
    }

    // True on systems whose text areas need a size limit
    
    public boolean textAreaSizeLimit() {
        // Only exact os.name matches count; any other name, including later versions of these
        // systems, gives false.
        String os = System.getProperty("os.name");
        if (os.equals("Windows 95")) return true;
        if (os.equals("Windows 98")) return true;
        if (os.equals("Mac OS")) return true;
        return false;
    }

    // Create main menu bar
    
    public void addMenuBar() {
    
        // Set up top level menu
    
        MenuBar menubar = new MenuBar();
        Menu file = new Menu("File");
        Menu newWin = new Menu("NewWin");
        Menu morphWin = new Menu("Morph");
        // Each row is {menu label, window name}; the prefix rules are those read by
        // createWindowMenu, so "~" rows appear only when Util.canControl() is true.
        String[][] windowChoices = {
            { "Array (composite)",             "array" },
            { "Errors, blanking & paging",     "err" },
            { "~Observing log",                "log" },
            { "~Control",                      "control" },
            { "~Who",                          "who" },
        };
        // The same table builds both menus; the last argument decides whether each RtMenuListener
        // is created with its morph flag set.
        createWindowMenu(windowChoices, 0, newWin, false, false);
        createWindowMenu(windowChoices, 0, morphWin, false, true);
        Menu edit = new Menu("Edit");
        Menu search = new Menu("Search");
        Menu prefs = new Menu("Prefs");
        Menu help = new Menu("Help");
        Menu fontSize = new Menu("Print font (" + textSize + ")");
        menubar.add(file);
        menubar.add(newWin);
        menubar.add(morphWin);
        menubar.add(edit);
        menubar.add(search);
        menubar.add(prefs);
        menubar.add(help);
        menubar.setHelpMenu(help);
    
        // Set up file menu
    
        MenuItem saveAll = new MenuItem("Save All", new MenuShortcut(KeyEvent.VK_S, true));
        // Shortcuts built with true also need Shift, so Save All and Save Selection share S, and
        // Print All and Print Selection share P.
        MenuItem saveSelection = new MenuItem("Save Selection", new MenuShortcut(KeyEvent.VK_S));
        MenuItem printAll = new MenuItem("Print All", new MenuShortcut(KeyEvent.VK_P, true));
        MenuItem printSelection = new MenuItem("Print Selection", new MenuShortcut(KeyEvent.VK_P));
        MenuItem quit = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q));
        file.add(saveAll);
        file.add(saveSelection);
        file.add(printAll);
        file.add(printSelection);
        file.add(quit);
        // Each action command here must match a string tested in actionPerformed, or the event
        // falls through to the "Unexpected action" message.
        saveAll.setActionCommand("SaveAll");
        saveAll.addActionListener(this);
        saveSelection.setActionCommand("SaveSelection");
        saveSelection.addActionListener(this);
        printAll.setActionCommand("PrintAll");
        printAll.addActionListener(this);
        printSelection.setActionCommand("PrintSelection");
        printSelection.addActionListener(this);
        quit.setActionCommand("Quit");
        quit.addActionListener(this);
    
        // Set up edit menu
        
        MenuItem copy = new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C));
        MenuItem selectAll = new MenuItem("Select All", new MenuShortcut(KeyEvent.VK_A));
        MenuItem selectNone = new MenuItem("Select None", new MenuShortcut(KeyEvent.VK_Z));
        MenuItem clearWindow = new MenuItem("Clear Window", new MenuShortcut(KeyEvent.VK_X, true));
        edit.add(copy);
        edit.add(selectAll);
        edit.add(selectNone);
        edit.add(clearWindow);
        selectAll.setActionCommand("SelectAll");
        selectAll.addActionListener(this);
        selectNone.setActionCommand("SelectNone");
        selectNone.addActionListener(this);
        copy.setActionCommand("Copy");
        copy.addActionListener(this);
        clearWindow.setActionCommand("ClearWindow");
        clearWindow.addActionListener(this);
        
        // Set up search menu
    
        MenuItem filter = new MenuItem("Filter output", new MenuShortcut(KeyEvent.VK_F, true));
        MenuItem find = new MenuItem("Find", new MenuShortcut(KeyEvent.VK_F));
        MenuItem findNext = new MenuItem("Find Next", new MenuShortcut(KeyEvent.VK_G));
        search.add(filter);
        search.add(find);
        search.add(findNext);
        filter.setActionCommand("Filter");
        filter.addActionListener(this);
        find.setActionCommand("Find");
        // Find and Find Next go to the find button and its dialog, not to this frame's
        // actionPerformed.
        find.addActionListener(findButton);
        findNext.setActionCommand("FindNext");
        findNext.addActionListener(findDialog);

        // Set up prefs menu

        CheckboxMenuItem textFix = new CheckboxMenuItem("Limit text area size", textAreaFixMode);
        prefs.add(fontSize);
        prefs.add(textFix);
        // Flips the stored flag instead of reading the checkbox state; the two stay in step
        // because the checkbox starts from textAreaFixMode.
        textFix.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                textAreaFixMode = !textAreaFixMode;
                pane.setTextAreaFixMode(textAreaFixMode);
            }
        });

        // Indexed by point size, so the 24 slots cover the largest size of 18; the loop adds 8
        // items, from 4 to 18 in steps of 2.
        MenuItem[] fontSizes = new MenuItem[24];
        for (int n = 4; n <= 18; n += 2) {
            fontSizes[n] = new MenuItem(n + " point");
            fontSize.add(fontSizes[n]);
            fontSizes[n].addActionListener(new FontSizeListener(fontSize, n));
        }

        // Both this item and the Prefs menu are kept on the menu bar; setHelpMenu only places the
        // Help menu.
        MenuItem helpThis = new MenuItem("Help", new MenuShortcut(KeyEvent.VK_H));
        help.add(helpThis);
        helpThis.setActionCommand("Help");
        helpThis.addActionListener(this);
        
        // Set the menu bar on the frame
        
        setMenuBar(menubar);
    }

    // Builds menu entries from 'choices' ({label, window name} pairs) starting at 'index'.
    // Label prefixes: '~' control only, '*' disabled, '+' nested menu, '-' end of nested menu.
    // Returns the index of the next element to process.
    
    private int createWindowMenu(String[][] choices, int index, Menu menu, boolean suppress, boolean morphRequested) {
    
        int i;
    
        // One call walks the rows of a single menu level; a nested level is handled by a recursive
        // call that returns where the outer loop should resume.
        for (i = index;  i < choices.length;  i++) {
    
            String winName = choices[i][0];
            boolean disabled = false;
            boolean suppressItem = suppress;
    
            // Preprocess ==> look for disabled entries or suppressed ones
    
            if (winName.startsWith("~")) {
                winName = winName.substring(1);
                // Suppression is inherited, so a suppressed nested menu also hides every entry
                // inside it.
                suppressItem = suppress || !Util.canControl();
            }
            // "*" is checked after "~", so a row written "~*" is both control-only and disabled.
            if (winName.startsWith("*")) { winName = winName.substring(1); disabled = true; }
            // A "-" row closes the current nested level; returning its index lets the caller's i++
            // step past it.
            if (winName.startsWith("-")) return i;
        
            // A "+" row starts a nested menu whose entries begin on the next row. For rows {"+A"},
            // {"x"}, {"-"}, {"y"}, the recursive call starts at 1, adds x, returns 2, and the
            // outer loop continues at y.
            if (winName.startsWith("+")) {
                Menu nestedMenu;
                i++;
                nestedMenu = new Menu(winName.substring(1));
                if (disabled) nestedMenu.setEnabled(false);
                if (!suppressItem) menu.add(nestedMenu);
                i = createWindowMenu(choices, i, nestedMenu, suppressItem, morphRequested);
            } else if (!suppressItem) {
                MenuItem newItem = new MenuItem(winName);
                // The second column is the window name handed to the listener; the label text is
                // never used for that.
                if (morphRequested) newItem.addActionListener(new RtMenuListener(this, choices[i][1], true));
                else newItem.addActionListener(new RtMenuListener(this, choices[i][1], false));
                if (disabled) newItem.setEnabled(false);
                menu.add(newItem);
            }
    
            // If this entry ends with ' ', add a separator
    
            if (!suppressItem && winName.endsWith(" ")) menu.addSeparator();

        }
        // Reached only when the rows run out, giving choices.length + 1; a caller that resumes
        // from this simply ends its own loop too.
        return i + 1;                        // Return 'index of next one to process'
    }

    // RtParentWindow interface

    public Frame toFrame() { return this; }

    // Keep the native top inset, use fixed margins elsewhere
    
    public Insets getInsets() { int t = super.getInsets().top;  return new Insets(t, 8, 8, 8);  }

    // Called whenever 'submit' button pushed
    // if rt, request the last # lines, else # days from the selected begin date

    protected boolean submit() {

        int day = datePanel.getDay();
        int mon = datePanel.getMonth();
        String monString = datePanel.getMonthString();
        int yr = datePanel.getYear();
        // getAmount also saves the parsed value into numLines or numDays for the current mode,
        // which newRange then uses.
        int amount = amtPanel.getAmount();       // n of days or numLines

        // ERROR is negative, so this test must come before the <= 0 check to avoid a second
        // message overwriting the first.
        if (amount == ERROR) return false;       // Error already reported

        if (amount <= 0) {
            resultLine.set("Number of " + amtPanel.getUnits() + " must be >= 0");
            return false;
        }
    
        // Realtime asks for the last numLines lines; the date panel is ignored.
        if (rtSelect.isRealtime()) {
            buff.newRange(numLines);
        } else {
            // If it's a leap year, Feb has 29 days
            int[] daysInMonth = { 31,28,31,30,31,30,31,31,30,31,30,31 };
            // Any year divisible by 4 gets a 29-day February; every year the year list offers
            // follows that rule.
            if (yr % 4 == 0) daysInMonth[1]++;
            // Month is a 0-based index, day 1-based. Day 31 with April (index 3, 30 days) is
            // rejected with "there aren't 31 days in Apr".
            if (day > daysInMonth[mon]) {
                String yrstring = "";
                // Only Feb 29 adds the year to the message, since that date depends on the year.
                if (mon == 1 && day == 29) yrstring = " " + yr;
                String s = "Error: there aren't " + day + " days in " + monString + yrstring;
                resultLine.set(s);
                return false;
            }
            // The begin date is sent as day-month-year, for example "5-Mar-" followed by the year.
            buff.newRange(day + "-" + monString + "-" + yr, numDays);
        }
        return true;
    }

    private String uiText(int amount, int day, int mon, int yr) {
        return day + "-" + datePanel.getMonthString() + "-" + mon + "-" + yr +
            (rtSelect.isRealtime() ? " Rt " : " Archive ") +
            amount + (rtSelect.isRealtime() ? "lines" : "days");
    }
    
    // Returned when input is rejected; the reason is shown on the result line
    
    static final int ERROR = -10000;

    // Parses a single positive integer, ignoring non-ASCII bytes
    
    int processInput(String raw, String label) {
        // An empty field is reported by the label given, for example "Number of lines cannot be
        // empty!!".
        if (raw.length() <= 0) {
            resultLine.set(label + " cannot be empty!!");
            return ERROR;
        }
        byte[] b;
        StringBuffer sb = new StringBuffer();
        StringTokenizer st;
        String s;
        int i;
        b = raw.getBytes();                     // Get raw bytes
        // getBytes uses the platform default charset; bytes that are negative or 0x7F are dropped,
        // so only characters below 0x7F survive.
        for (i = 0;  i < b.length;  i++) if (b[i] >= 0 && b[i] < 0x7F) sb.append((char)b[i]);
        raw = sb.toString();
        st = new StringTokenizer(raw);          // tokenize it
        // Default tokenizing splits on whitespace, so " 12 " passes as "12" while "1 2" gives two
        // tokens and is rejected.
        if (st.countTokens() != 1) {
            resultLine.set(label + " (" + raw + ") is not a valid integer!");
            return ERROR;
        }
        s = st.nextToken();
        // Any parse failure, including values beyond int range, is reported the same way.
        try { i = Integer.parseInt(s); } catch (Exception ex) {
            resultLine.set(label + " (" + raw + ") is not a valid integer!!");
            return ERROR;
        }
        // Zero and negative numbers are refused, so every value returned is at least 1 and can
        // never equal ERROR.
        if (i <= 0) {
            resultLine.set(label + " must be > 0!");
            return ERROR;
        }
        return i;
    }

    // Enables/disables the input controls; the submit button becomes 'Stop' while disabled

    public void setEnabled(boolean tf) {
        // Overrides Frame.setEnabled but only touches these controls; the frame, menus and pane
        // keep their state.
        rtSelect.setEnabled(tf);
        amtPanel.amount.setEnabled(tf);
        datePanel.dayPick.setEnabled(tf);
        datePanel.monthPick.setEnabled(tf);
        datePanel.yearPick.setEnabled(tf);
        // The relabeled button sends "Stop" while a request is running, which actionPerformed
        // turns into closing the realtime feed.
        submitButton.setLabel(tf ? "Submit" : "Stop");
    }

    // Watch for specific buttons or menu selections

    public void actionPerformed(ActionEvent e) {
    
        // Menu items and the button both arrive here; the command string alone selects the branch.
        String buttonName = e.getActionCommand();
        StringSelection ss;
    
        if (buttonName.equals("Submit")) {
            submit();
            
        } else if (buttonName.equals("Filter")) {

            // Complain if we run out of memory while filtering

            try { filterDialog.show();  filterDialog.getFocus();  WindowUtils.centerWithin(filterDialog, this); }
            catch (OutOfMemoryError er) { new Alert(this, "Out of Memory filtering. Try again with less data").popItUp(); }

        } else if (buttonName.equals("Copy")) {
            // The same StringSelection is passed as contents and owner, as it implements both
            // roles.
            ss = new StringSelection(pane.getSelectedText());
            getToolkit().getSystemClipboard().setContents(ss, ss);
        } else if (buttonName.equals("SelectAll")) pane.selectAll();
        else if (buttonName.equals("SelectNone")) pane.select(0, 0);
        else if (buttonName.equals("ClearWindow")) pane.setText("");
        else if (buttonName.equals("PrintAll")) {
            if (pane.getText().length() == 0) {
                new Alert(this, "Nothing to print!").popItUp();
                return;
            }
            PrintUtils.printMonospacedString(resultLine, this, "Observing Log", pane.getText(), textSize,  WRAP_INSET);
        } else if (buttonName.equals("PrintSelection")) {
            // An empty selection has equal start and end, so nothing is printed and an alert is
            // shown instead.
            if (pane.getSelectionEnd() == pane.getSelectionStart()) {
                new Alert(this, "Nothing selected to print!").popItUp();
                return;
            }
            PrintUtils.printMonospacedString(resultLine, this, "Observing Log (Selection only)", pane.getSelectedText(), textSize,  WRAP_INSET);
        } else if (buttonName.equals("SaveAll")) {
            if (pane.getText().length() == 0) {
                new Alert(this, "Nothing to save!").popItUp();
                return;
            }
            // Save and print both refuse empty text before calling the helper.
            FileUtils.writeFile(pane.getText(), "Save All Data");
        } else if (buttonName.equals("SaveSelection")) {
            if (pane.getSelectionEnd() == pane.getSelectionStart()) {
                new Alert(this, "Nothing selected!").popItUp();
                return;
            }
            FileUtils.writeFile(pane.getSelectedText(), "Save Selection");
        } else if (buttonName.equals("Help")) new Help("Observing Log Help", ObsLogHelp.getHelpString());
        else if (buttonName.equals("Quit")) bailOut();
        else if (buttonName.equals("Stop")) {
            // Stop only acts when the buffer has a realtime feed; otherwise the button does
            // nothing.
            RealtimeFeed rtf = buff.getRealtimeFeed();
            if (rtf != null) {
                resultLine.set("");
                rtf.close();
            }
        } else Util.spew("Unexpected action event on " + buttonName);
    }

    /**
     * The null check covers calls made before the field is assigned.
     */
    public void submitSetEnabled(boolean tf) {
        if (submitButton == null) return;
        submitButton.setEnabled(tf);
    }

    /**
     * findButton is only assigned after the ObsLogBuffer constructor returns, so calls arriving
     * earlier are ignored.
     */
    public void findSetEnabled(boolean tf) {
        if (findButton == null) return;
        findButton.setEnabled(tf);
    }

    public static void main(String[] argv) {
        // Starts the program through Start with a parameter string that selects this window.
        new Start(new Parameters("win=log"), 0);
    }

    //
    // Archive/realtime mode selection
    //
    class RtSelect extends Choice implements ItemListener {
        /**
         * Cached mode; it changes only when update() runs, not on every selection read.
         */
        private boolean rt;
        
        RtSelect() {
            super();
            add("archive");
            add("realtime");
            addItemListener(this);
            // A programmatic select does not fire an item event, so rt stays false until the
            // constructor calls update().
            select(1);
        }
        boolean isRealtime() { return rt; }
        void setRealtime() { rt = getSelectedIndex() == 1; }
        public void update() {
            // Store the amount for the old mode, then show the one for the new mode
            // and hide the date panel in realtime mode
            if (amtPanel != null) amtPanel.getAmount();
            // The amount was read under the old mode just before this, so its value went to the
            // old mode's field.
            setRealtime();
            if (amtPanel != null) amtPanel.setAmount(rt);
            if (datePanel != null) datePanel.setVisible(!isRealtime());
            line1.doLayout();
        }
        public void itemStateChanged(ItemEvent e) { update(); }
    }

    //
    // Entry for the number of lines (realtime) or days (archive)
    //
    class AmountPanel extends Panel {

        Label linesOrDays = new Label("lines");
        /**
         * Initial text is replaced in the constructor body once the mode is known.
         */
        TextField amount = new TextField("" + numLines, 5);

        AmountPanel() {
            super();
            amount.setBackground(Color.white);
            add(amount);
            add(linesOrDays);
            // rtSelect.isRealtime() is false during construction, so the panel first shows "days,"
            // and numDays.
            linesOrDays.setText(getUnits());
            amount.setText("" + (rtSelect.isRealtime() ? numLines : numDays));
        }

        String getUnits() { return rtSelect.isRealtime() ? "lines" : "days,"; }

        // Parses the field and stores the value for the current mode

        int getAmount() {
            // On invalid text, ERROR is returned and the field and stored amounts are left
            // unchanged.
            String s = amount.getText();
            int i = processInput(s, "Number of " + getUnits());
            if (i == ObsLog.ERROR) return i;
            if (rtSelect.isRealtime()) numLines = i;
            else numDays = i;
            // Rewrites the field with the stored value, so " 12 " is shown back as "12".
            setAmount(rtSelect.isRealtime());
            linesOrDays.setText("" + (rtSelect.isRealtime() ? "lines" : "days,"));
            return i;
        }
        
        // Called to change contents of TextField

        void setAmount(boolean isRealtime) {
            // Shows the stored amount for the requested mode, so switching modes restores that
            // mode's last valid entry.
            amount.setText("" + (isRealtime ? numLines : numDays));
            linesOrDays.setText("" + (isRealtime ? "lines" : "days,"));
        }
        
        TextField getTextField() { return amount; }
    }

    //
    // Begin date selection for archive mode
    //
    class DatePanel extends Panel {
        Choice dayPick = new Choice();
        Choice monthPick = new Choice();
        Choice yearPick = new Choice();
        DatePanel() {
            super();
            for (int d = 1;  d <= 31;  d++) dayPick.add("" + d);
            monthPick.add("Jan");  monthPick.add("Feb");  monthPick.add("Mar");
            monthPick.add("Apr");  monthPick.add("May");  monthPick.add("Jun");
            monthPick.add("Jul");  monthPick.add("Aug");  monthPick.add("Sep");
            monthPick.add("Oct");  monthPick.add("Nov");  monthPick.add("Dec");
            yearPick.add("1996"); yearPick.add("1997"); yearPick.add("1998");
            yearPick.add("1999"); yearPick.add("2000"); yearPick.add("2001");
            yearPick.add("2002"); yearPick.add("2003"); yearPick.add("2004");
            yearPick.add("2005"); yearPick.add("2006");
            // Selects the tenth year entry as the default begin year.
            yearPick.select(9);
            add(new Label("beginning"));
            add(dayPick);
            add(monthPick);
            add(yearPick);
        }
        
        /**
         * Choice indices are 0-based, so the day is index + 1 and the month stays 0-based for the
         * daysInMonth lookup.
         */
        int getDay() { return (dayPick.getSelectedIndex() + 1); }
        int getMonth() { return monthPick.getSelectedIndex(); }
        String getMonthString() { return monthPick.getSelectedItem(); }
        /**
         * Years are listed consecutively from 1996, so the index plus 1996 is the year shown.
         */
        int getYear() { return (yearPick.getSelectedIndex() + 1996); }
    }

    /**
     * A label and a 50-column field in one panel; set replaces the field text.
     */
    class ResultsPanel extends Panel {
        
        TextField tf = new TextField(50);

        ResultsPanel() {
            super();
            add(new Label("Results"));
            add(tf);
        }
        
        void set(String s) {
            tf.setText(s);
        }
    }

    /**
     * A fixed-width, one-pixel-high canvas used as horizontal padding.
     */
    class Space extends Canvas {
        Space(int width) {
            super();
            setSize(width, 1);
        }
    }

    //
    // Panel placing each added component in the next GridBag cell
    // 
    class GBox extends Panel {

        GridBagConstraints gbc;
        private int gridx = 0;
        private int gridy = 0;

        GBox() {
            super();
            setLayout(new GridBagLayout());
        }
        
        /**
         * The counter is incremented before use, so the first component lands at column or row 1;
         * only the moving coordinate changes, the other stays 0.
         */
        Component add(Component c, int anchor, boolean horiz, double weightx, double weighty, int fill)  {
            gbc = new GridBagConstraints();
            if (horiz) gridx++;
            else gridy++;
            gbc.gridx = gridx;
            gbc.gridy = gridy;
            gbc.anchor = anchor;
            gbc.weightx = weightx;
            gbc.weighty = weighty;
            gbc.fill = fill;
            add(c, gbc);
            return c;
        }
    }

    //
    // GBox laying components out in a row
    // 
    class HBox extends GBox {

        HBox() {
            super();
        }
        Component add(Component c, int anchor, double weightx, int fill)  {
            return super.add(c, anchor, true, weightx, 0, fill);
        }
        Component add(Component c, int anchor, double weightx)  {
            return add(c, anchor, weightx, GridBagConstraints.NONE);
        }
        Component add(Component c, double weightx)  {
            return add(c, GridBagConstraints.CENTER, weightx, GridBagConstraints.NONE);
        }
        /**
         * This signature overrides Container.add(Component, int), so an int passed here is taken
         * as an anchor, not an insertion index.
         */
        public Component add(Component c, int anchor)  {
            return add(c, anchor, 1.0, GridBagConstraints.NONE);
        }
    }

    //
    // GBox laying components out in a column
    // 
    class VBox extends GBox {

        VBox() {
            super();
        }
        Component add(Component c, int anchor, double weighty, int fill)  {
            return super.add(c, anchor, false, 1.0, weighty, fill);
        }
        Component add(Component c, int anchor, double weighty)  {
            return add(c, anchor, weighty, GridBagConstraints.HORIZONTAL);
        }
        Component add(Component c, double weighty)  {
            return add(c, GridBagConstraints.CENTER, weighty, GridBagConstraints.HORIZONTAL);
        }
        /**
         * Like the HBox form, this overrides Container.add(Component, int); every component gets
         * weightx 1.0 and fills horizontally.
         */
        public Component add(Component c, int anchor)  {
            return add(c, anchor, 0.0, GridBagConstraints.HORIZONTAL);
        }
        /**
         * Also overrides Container.add(Component), so plain add calls on a VBox go through the
         * GridBag placement with zero vertical weight.
         */
        public Component add(Component c)  {
            return add(c, GridBagConstraints.CENTER, 0.0, GridBagConstraints.HORIZONTAL);
        }
    }

    class WinEvent extends WindowAdapter {
        /**
         * Window close and Quit share bailOut, so both release the connection and thread.
         */
        public void windowClosing(WindowEvent e) {
            bailOut();
        }
    }

    class UpdateResults extends Thread {

        private ResultLine resultLine;

        UpdateResults(ResultLine resultLine) { this.resultLine = resultLine; }

        public void run() {
            // The loop ends only when bailOut interrupts this thread.
            while (!isInterrupted()) {
                // This runs on its own thread until bailOut interrupts it. The caret is reset to 0
                // so the beginning of a long message stays visible.
                results.setText(resultLine.get());
                results.setCaretPosition(0);
            }
        }
    }

    class FontSizeListener implements ActionListener {
        int size;
        MenuItem parent;

        /**
         * Holds the menu to relabel and the size this item applies.
         */
        FontSizeListener(MenuItem parent, int size) {
            this.parent = parent;
            this.size = size;
        }
        public void actionPerformed(ActionEvent e) {
            // Only later prints use the new size; text already on screen is unchanged.
            textSize = size;
            parent.setLabel("Font Size (" + size + " points)");
        }
    }
}
