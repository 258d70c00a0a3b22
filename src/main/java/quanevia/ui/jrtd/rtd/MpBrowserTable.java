/*
 * Shows monitor point records in a Swing table whose rows live in an MpDataList that the inner
 * model creates and the inner tooltip renderer also reads. addEntry puts new entries in at row 0,
 * ignores exact duplicates and drops the bottom row once the row limit is reached, so the newest
 * entries are always at the top. The constructor sets column widths once by matching each field
 * name from the list.
 */
package quanevia.ui.jrtd.rtd;

import quanevia.util.TooltipExtenderTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * MpBrowserTable class -- UI table
 */
public class MpBrowserTable extends TooltipExtenderTable {
    public static final int MAXIMUM_ROWS = 3000;
    public static final Color  paleblue = new Color(181, 255, 255);    
    private int maxRows_;

    protected MpTableModel model_;
    protected MpTableCellRenderer cellRenderer_;
    /**
     * Stays null until the MpTableModel constructor runs, which assigns the list here; everything
     * that reads it depends on the model having been built first.
     */
    protected MpDataList          data_=null;
       
    public MpBrowserTable() {

       /**
        * Setup the table model
        */
        maxRows_ = MAXIMUM_ROWS;
	// Must come before anything below touches data_, because building the model is what creates
	// the list.
	model_=new MpTableModel();
	setModel(model_);

	// create the table columns and set its default properties
	TableColumn column = null;
 	int nCols = data_.numFields();

	for (int i = 0; i < nCols; i++) {

	    String colName = data_.getFieldName(i);

	    // Reference comparison works here because getFieldName returns the same String objects
	    // that the list stores for its field constants.
	    if (colName == data_.DATE) {
		column = getColumnModel().getColumn(i);
		column.setPreferredWidth(200);
		column.setMaxWidth(250);
	    }

	    else if (colName == data_.VALUE) {
		column = getColumnModel().getColumn(i);
		column.setPreferredWidth(50);
		column.setMaxWidth(100);
	    }
	    
	    else if (colName == data_.BLANKING) {
		column = getColumnModel().getColumn(i);
		column.setPreferredWidth(100);
		column.setMaxWidth(200);
	    }
	    
	    else if (colName == data_.VALIDITY) {
		column = getColumnModel().getColumn(i);
		column.setPreferredWidth(150);
		column.setMaxWidth(200);
	    }
	    
	    else if (colName == data_.ISAMPLE) {
		column = getColumnModel().getColumn(i);
		column.setPreferredWidth(50);
		column.setMaxWidth(100);
	    }

	    else if (colName == data_.NAME) {
		column = getColumnModel().getColumn(i);
		column.setPreferredWidth(200);
	    }
	}

        /**
         * Setup the tooltip renderer
         */
       
        cellRenderer_ = new MpTableCellRenderer();
        // Registered for Object, so every column, all of which hold strings, gets the tooltip
        // behaviour.
        setDefaultRenderer(Object.class, cellRenderer_);

	// set the table's preferred size
	setPreferredScrollableViewportSize(new Dimension(750, 200));

    }

    public final void clear() {
        // Skipping an empty list avoids firing a deletion for the range 0 to -1; lastRow is read
        // before clearing because size() is 0 afterwards.
        if(!data_.isEmpty()){
            int lastRow = data_.size()-1;
            data_.clear();
            model_.fireTableRowsDeleted(0, lastRow);
        }

    }

    public final void addEntry(String[] entry) {
        model_.addEntry(entry);
    }

    /**
     * Caps the limit at MAXIMUM_ROWS and returns the value actually kept; for example 5000 gives
     * 3000 and 100 gives 100.
     */
    protected final int setMaxRows(int maxRows) {
        maxRows_ = Math.min(maxRows, MAXIMUM_ROWS);
        return maxRows_;
    }

    protected final int getMaxRows() {
        return maxRows_;
    }

    /**
     * Returns the live list behind the model, so changes made through it fire no table events.
     */
    public MpDataList getEntries() {
        if (data_ != null)
	    return data_;
        else
            throw new RuntimeException("No data in table");
    }

    
    /*___________________________________________________________*/

 
	class MpTableCellRenderer extends DefaultTableCellRenderer  {

	    public  MpTableCellRenderer() {
		super();		
	    }

	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,  boolean hasFocus, int row, int col) {
		
		// Uses the row and column passed in directly as indices into the list, so the tooltip
		// shows the full stored text of the cell.
		String rowInfo[] = data_.get(row);
 		setToolTipText(rowInfo[col]);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col); 
		return this;
	    }
	}//end of class 

	class MpTableModel extends AbstractTableModel  {
	    
	    public MpTableModel() {
		
		data_ = new MpDataList();
	    }

	    /*___________________________________________________________*/

	    public String getColumnName(int col) {
		
		return data_.getFieldName(col);
	    }
 	
	    /*___________________________________________________________*/

	    public int getRowCount() {return data_.size(); }

	    /*___________________________________________________________*/
	    
	    public int getColumnCount() {return data_.numFields(); }

	    /*___________________________________________________________*/
	    
	    public Object getValueAt(int row, int col) {
		
		String entry[] = data_.get(row);

		// Rows are expected to hold one string per field, in the list's field order.
		return entry[col];
	    }

	    /*___________________________________________________________*/

	    public void addEntry(String[] entry) {

		// is entry already in the cache?
		if (data_.stream().anyMatch(e -> Arrays.equals(e, entry)))
		    return;

		int numRows=getRowCount();
		int lastRow=numRows-1;

		// With the default limit the list settles at 3000 rows. At 3000 the bottom row is dropped,
		// and the new entry brings it back to 3000.
		if (numRows >= getMaxRows()) {
		    // The deletion is made and announced before the insert, so listeners never see an
		    // index past the end.
		    data_.remove(lastRow);
		    fireTableRowsDeleted(lastRow, lastRow);
		}

		data_.add(0, entry);
		fireTableRowsInserted(0, 0);
	    }
	}//end of class 
}//end of class
