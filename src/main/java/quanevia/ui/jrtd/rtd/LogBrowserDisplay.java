package quanevia.ui.jrtd.rtd;

import quanevia.ui.jrtd.ui.BoxConstraints;
import quanevia.ui.jrtd.util.MJD;
import quanevia.ui.jrtd.util.Parameters;
import quanevia.ui.jrtd.util.Util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Implements the functionality of the Log Viewer GUI. Includes a tapped-in view
 * of the real-time log along with an interface to search the database for
 * log entries.
 * 
 * @see DatabaseLogTable
 * @see RealtimeLogTable
 * @see RtSearchPanel
 * @see DbSearchPanel
 */
public class LogBrowserDisplay extends Display {

  private static final String DBMS_PORT = "3306";
  private static final String DBMS_USER = "carmauser";

  private DatabaseLogTable dbmsTable_;

  // ----- Table widgets needed to display info
  private RealtimeLogTable logTable_;

  // ----- Search interfaces
  private RtSearchPanel rtSearchPanel_;
  private DbSearchPanel dbSearchPanel_;

  // ----- Progress bar and dialog used when searching for log entries
  private JDialog progressBarDialog_;
  private SearchButtonListener buttonListener_;
  private JProgressBar progressBar_;
  private JOptionPane progressPane_;

  /**
   * Constructor: simply pass appropriate arguments to the superclass constructor.
   */
  public LogBrowserDisplay(Start rtps, Parameters p, Dimension size, Point position) {
    super(rtps, p, size, position);
    setSleeptime(10000);
  }

  /**
   * Constructs and adds the graphics interface items.
   */
  protected void postInitialize() {
    BoxConstraints boxcSpring = new BoxConstraints();
    boxcSpring.alignment = 4;
    boxcSpring.stretchType = 6;

    BoxConstraints boxcFixed = new BoxConstraints();
    boxcFixed.alignment = 4;
    boxcFixed.stretchType = 2;

    // --- Create the action interface for search fields
    buttonListener_ = new SearchButtonListener();

    // ----- Real-time log folder
    rtSearchPanel_ = new RtSearchPanel();
    rtSearchPanel_.addActionListener(buttonListener_);
    getFolder(0).add(rtSearchPanel_, boxcFixed);
    logTable_ = new RealtimeLogTable();
    getFolder(0).add(new JScrollPane(logTable_), boxcSpring);

    // ----- DBMS Folder
    dbSearchPanel_ = new DbSearchPanel();
    dbSearchPanel_.addActionListener(buttonListener_);
    getFolder(1).add(dbSearchPanel_, boxcFixed);

    // Folder 0 always holds the real-time log; folder 1 gets either the database table or, when
    // the connection fails, an error label.
    try {
      String host = getParams().getDbName();
      dbmsTable_ = new DatabaseLogTable(host, DBMS_PORT, DBMS_USER);
      // essentially allow dragging of the contents of the database logs table
      dbmsTable_.setDragEnabled(true);
      // Exports only the single selected cell as plain text; see DbmsTableTransferHandler.
      dbmsTable_.setTransferHandler(new DbmsTableTransferHandler());
    } catch (ConnectException jnce) {
      jnce.printStackTrace();
      Util.spew("Could not connect to database on server " + getParams().getDbName()
          + ": LogBrowser will not have Database folder!");
      JLabel errorLabel = new JLabel("Could not connect to database!");
      getFolder(1).add(errorLabel, boxcSpring);
    }
    if (dbmsTable_ != null) {
      getFolder(1).add(new JScrollPane(dbmsTable_), boxcSpring);
    }

    // ----- Set up the initial, default real-time filter.
    String filter = rtSearchPanel_.returnSearchString();
    // The panel's initial search string is sent as the starting filter; a failed send is ignored
    // here.
    sendFilter(filter);
  }

  /**
   * Update the graphics to show the last values in the master history.
   * 
   * @param reply the reply string received from server
   * @param compressed a Boolean describing whether the data were compressed or
   *          not
   */
  protected boolean processUpd(byte[] reply, boolean compressed) {
    System.out.println("Processing realtime update, reply size is " + reply.length);

    // Compressed replies are rejected outright, without calling indicateBadReply.
    if (compressed) {
      Util.spew("Oy! Log browser data are compressed!");
      return false;
    }

    boolean retVal = super.processUpd(reply, false);

    // if not updated
    if (!retVal) {
      indicateBadReply();
      return retVal;
    }


    // Take out and append the log entries.
    String masterText = new String(getMaster());
    // The master text begins with the first datum and one separator character, and both are
    // skipped. For example, a 5-character first datum means the log text starts at index 6.
    String logText = masterText.substring(datum[0].length() + 1);

    // An empty remainder leaves the table unchanged.
    if (logText.length() != 0)
      logTable_.setText(logText);

    // progressBar_ stays null until the first search, so updates before any search skip this
    // block.
    if ((progressBar_ != null) && progressBar_.isIndeterminate()) {
      // This done from the EDT because it pops up the JOptionPane
      // (which processes a local message loop) to disappear, as
      // well as handle update events.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (logText.length() != 0) {
            closeProgressBar();
          } else {
            closeProgressBarWithError("No entries found");
          }
        }
      });
    }

    return true;
  }

  /**
   * Handles the server's reply to a filter request.
   * 
   * @return true if the tag is "Fil" and the reply was "OK"
   */
  public boolean processSpecial(String tag, byte[] msg) {
    System.out.print("Process special tag: " + tag);

    // Only the "Fil" tag is handled here; any other tag returns false.
    if (!tag.equals("Fil"))
      return false;

    String reply = new String(msg);
    System.out.println(" reply was: " + reply);

    // Exact match only: any other reply text, such as "ok" or " OK", returns false.
    if (reply.equals("OK"))
      return true;

    return false;
  }

  /**
   * Send the filter string to the server. This method also reads the reply
   * and sets the last update time.
   */
  private boolean sendFilter(String filter) {
    System.out.println("Sending filter: " + filter);
    // The "Fil " prefix is the tag that processSpecial answers to.
    byte reply[] = ss.sendRcv("Fil " + filter);
    // On a null or empty reply, lastUpdate and the history are left untouched.
    if ((reply == null) || (reply.length == 0))
      return false;

    // Set before processReply, so lastUpdate moves even when processing then fails.
    lastUpdate = (new MJD()).mjd;
    if (!processReply(reply))
      return false;

    masterHist.updateComplete();
    return true;
  }

  /**
   * Starts the progress bar display.
   */
  private void popupProgressBar() {
    progressBar_ = new JProgressBar();
    progressBar_.setIndeterminate(true);
    progressBar_.setStringPainted(true);
    progressBar_.setString("Searching...please wait.");

    progressPane_ = new JOptionPane(progressBar_, JOptionPane.INFORMATION_MESSAGE);
    // createDialog returns a modal dialog, so setVisible(true) blocks the calling thread until the
    // dialog is hidden.
    progressBarDialog_ = progressPane_.createDialog(this, "Searching Realtime Logs");
    progressBarDialog_.setVisible(true);
  }

  /**
   * Closes the progress bar display.
   */
  private void closeProgressBar() {
    progressBarDialog_.setVisible(false);
    progressBarDialog_.dispose();
  }

  /**
   * Leaves the dialog open showing the message, for the user to dismiss.
   */
  private void closeProgressBarWithError(String message) {
    progressPane_.setMessageType(JOptionPane.ERROR_MESSAGE);
    progressBar_.setString(message);
    progressBar_.setValue(progressBar_.getMaximum());
    progressBar_.setIndeterminate(false);
  }

  /**
   * Generates a message to system console on bad received message.
   */
  private void indicateBadReply() {
    Util.spew("Bad reply from LogBrowserDisplay update");
  }

  // -------------------- // Inner classes
  // --------------------//
  // This class listens for any of the actions from the search panels and
  // dispatches the appropriate method
  class SearchButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      System.out.println("ACTION PERFORMED " + e.getSource());
      // Only buttons are dispatched, and the button's action command selects which search runs.
      if (!(e.getSource() instanceof JButton))
        return;

      JButton actionButton = (JButton) e.getSource();
      String action = actionButton.getActionCommand();
      if (action.equals("RtSearch")) {
        String filter = rtSearchPanel_.returnSearchString();
        boolean value = sendFilter(filter);
        if (value) {
          // The table is cleared before the modal dialog, which blocks here until the update
          // thread has shown the results and closed it.
          logTable_.clear();
          popupProgressBar();
          value = update();
        } else {
          System.out.println("INTERNAL ERROR: BAD FILTER!");
        }
      } else if (action.equals("DbSearch") && dbmsTable_ != null) {
        System.out.println(dbSearchPanel_.returnSearchString());

        // retrieve the matching entries and populate the display page
        dbmsTable_.retrieveEntries(dbSearchPanel_.returnSearchString());
      }
    }
  }

  private class DbmsTableTransferHandler extends TransferHandler {
    private String exportString(JComponent component) {

      String returnString = "";
      JTable table = (JTable) component;
      // Each call gives the first selected index or -1, so at most one cell is exported.
      int rowIndex = table.getSelectedRow();
      int colIndex = table.getSelectedColumn();


      if (rowIndex >= 0 && colIndex >= 0) {
        Object val = table.getValueAt(rowIndex, colIndex);
        returnString = val.toString();
      }

      // With nothing selected the transfer carries an empty string.
      return returnString;
    }

    protected Transferable createTransferable(JComponent component) {
      return new StringSelection(exportString(component));
    }

    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
      return true;
    }

    public int getSourceActions(JComponent component) {
      return TransferHandler.COPY;
    }
  }
}// End of LogBrowserDisplay.java
