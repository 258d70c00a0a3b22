package quanevia.ui.jrtd.rtd;

import quanevia.util.TooltipExtenderTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * LogBrowserTable is a subclass of TooltipExtenderTable. It is an abstract model
 * table that displays log entries coming from the database as well as the
 * current logfile.
 */

public abstract class LogBrowserTable extends TooltipExtenderTable {
  /**
   * Upper bound for setMaxRows; larger requests are clamped to it.
   */
  public static final int MAXIMUM_ROWS = 1000;
  public static final Color paleblue = new Color(181, 255, 255);

  /**
   * The maximum number of rows that the real-time log will allow the table to display.
   */
  private int maxRows_ = MAXIMUM_ROWS;
  
  protected LogTableModel model_;

  protected LogTableCellRenderer cellRenderer_;

  /**
   * Rows of the table, one String array per entry.
   */
  protected ArrayList<String[]> gData_ = null;

  /**
   * Maps for the Priorities and the Priority Colors
   */
  protected Map<String,String> gPriorities_ = null;
  protected Map<String,Color> gPrioColors_ = null;

  /**
   * Column order fixes each field's index in a row array; index 2 is the priority that the
   * renderer reads.
   */
  protected String[] columnNames_ = { "Date/Time", "Program", "Priority", "Log Name", "NDC", "Message" };

  /**
   * Instantiates a new log browser
   */
  public LogBrowserTable() {
    // The model's constructor creates gData_, so gData_ is non-null from here on.
    model_ = new LogTableModel();
    setModel(model_);
   
    // Set max & preferred column sizes
    TableColumn column = null;
    int nCols = columnNames_.length;
    for (int i = 0; i < nCols; i++) {
      String colName = columnNames_[i];

      // == matches here only because both sides are string literals, which Java interns. A name
      // built at run time would match no branch and keep the default width.
      if (colName == "NDC") {
        column = getColumnModel().getColumn(i);
        column.setPreferredWidth(100);
        column.setMaxWidth(200);
      } else if (colName == "Priority") {
        column = getColumnModel().getColumn(i);
        column.setMaxWidth(100);
        column.setPreferredWidth(80);
      } else if (colName == "Date/Time") {
        column = getColumnModel().getColumn(i);
        column.setPreferredWidth(100);
        column.setMaxWidth(200);
      } else if (colName == "Program") {
        column = getColumnModel().getColumn(i);
        column.setPreferredWidth(150);
        column.setMaxWidth(200);
      } else if (colName == "Log Name") {
        column = getColumnModel().getColumn(i);
        column.setPreferredWidth(150);
        column.setMaxWidth(200);
      } else if (colName == "Message") {
        column = getColumnModel().getColumn(i);
        column.setPreferredWidth(400);
      }
    }

    cellRenderer_ = new LogTableCellRenderer();
    // AbstractTableModel reports Object as every column's class, so this renderer draws every
    // cell.
    setDefaultRenderer(Object.class, cellRenderer_);

    setPreferredScrollableViewportSize(new Dimension(400, 100));
    
    // Maps numeric priority codes to names; the colour map below is keyed by those names.
    gPriorities_ = new HashMap<String,String>();
    gPriorities_.put("10", "UNKNOWN");
    gPriorities_.put("20", "NOTSET");
    gPriorities_.put("25", "DEBUG");
    gPriorities_.put("30", "INFO");
    gPriorities_.put("40", "NOTICE");
    gPriorities_.put("50", "WARN");
    gPriorities_.put("60", "ERROR");
    gPriorities_.put("70", "CRIT");
    gPriorities_.put("80", "ALERT");
    gPriorities_.put("90", "FATAL");

    // INFO, NOTSET and UNKNOWN have no entry and stay white.
    gPrioColors_ = new HashMap<String,Color>();
    gPrioColors_.put("FATAL", Color.red);
    gPrioColors_.put("ALERT", Color.red);
    gPrioColors_.put("CRIT", Color.orange);
    gPrioColors_.put("ERROR", Color.orange);
    gPrioColors_.put("WARN", Color.yellow);
    gPrioColors_.put("NOTICE", Color.green);
    gPrioColors_.put("DEBUG", paleblue);
  }

  /**
   * Clears the entire table.
   */
  public final void clear() {
    // This is -1 when the table is empty, and then no deletion event is fired.
    int lastRow = gData_.size() - 1;

    // If there are rows to remove proceed with the purge
    if (lastRow >= 0) {
      gData_.clear();
      model_.fireTableRowsDeleted(0, lastRow);
    }
  }
  
  /**
   * Set the maximum number of rows that this table can display.
   * 
   * @param maxRows
   *          the number of rows to set
   * @return an int representing the actual number of rows that can be displayed
   */
  protected final int setMaxRows(int maxRows) {
    // 5000 gives 1000 and 200 stays 200; no lower bound is applied.
    maxRows_ = Math.min(maxRows, MAXIMUM_ROWS);
    return maxRows_;
  }
  
  /**
   * Get the maximum number of rows that this table can display.
   * 
   * @return an int representing the actual number of rows that can be displayed.
   */
  protected final int getMaxRows() {
    return maxRows_;
  }

  //  ---------------------------------------------------------------------- //
  //  Inner Classes                                                          //
  //  ---------------------------------------------------------------------- //

  /**
   * 
   * Supplies the log browser table with cell renderer property, in particular the gui table colorings
   */
  class LogTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Supplies the cell with color 
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col) {
      // The view row is used directly as the gData_ index, which holds only while the view is
      // neither sorted nor filtered.
      String[] rowInfo = gData_.get(row);
      String priority = rowInfo[2].trim(); //get rid of any surrounding spaces
      // Only the priority column is coloured, and only when its trimmed text matches a key
      // exactly.
      if (gPrioColors_.containsKey(priority) && col == 2)
        setBackground(gPrioColors_.get(priority));
      else
        setBackground(Color.white);
      
      // The tooltip shows the full cell text, which a narrow column may cut off.
      setToolTipText(rowInfo[col]);    
      // DefaultTableCellRenderer keeps the colour set above as its unselected background; selected
      // cells still use the table's selection colour.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      return this;
    }
  }

  /**
   * This class is a table model for retrieving info for the browser table and
   * overriding the JTable class getValueAt
   */
  class LogTableModel extends AbstractTableModel {

    public LogTableModel() {
      // ----- create ArrayList to hold data
      gData_ = new ArrayList<String[]>();
    }

    /**
     * Returns the name of the given column
     */
    public String getColumnName(int col) {
      return columnNames_[col];
    }

    /**
     * Returns the row count
     */
    public int getRowCount() {
      return gData_.size();
    }

    /**
     * Returns the column count
     */
    public int getColumnCount() {
      return columnNames_.length;
    }

    /**
     * Returns the value of the array obtained from an ArrayList gData_; procedure 
     * is used to get each row.
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
      String[] entry = gData_.get(row);
      return entry[col];
    }

    /**
     * Add an entry to the internal list of entries
     * 
     * @param entry the table entry to add
     */
    public void addEntry(String[] entry) {
      
      //check duplicate entries.     
      if (gData_.stream().anyMatch(e -> Arrays.equals(e, entry)))
        return;

      int numRows = getRowCount();      
      int lastRow = numRows -  1;
      boolean tableIsFull = (numRows >= getMaxRows());

      if (tableIsFull) {
        
        // This ensures that only one log entry is removed from the table.
        gData_.remove(lastRow);
        // The deletion is announced before the insertion, so listeners see indices that match
        // gData_ at each step.
        fireTableRowsDeleted(lastRow, lastRow);
      }

      // Prepare the table for a new... well... row
      gData_.add(0, entry);
      fireTableRowsInserted(0, 0);

    }// End addEntry
  }// End LogTableModel class

}// End LogBrowserTable
