package quanevia.ui.jrtd.rtd;

import quanevia.ui.jrtd.control.ControlMenu;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Display that sends search filters to the server and shows the returned
 * entries in a table, which can be written to a file or plotted.
 * 
 * @see MpBrowserTable
 */
public class MpBrowserDisplay extends Display
{

/// The resource identifier that the server looks for:
	private String tagName_ = "mpf";
	
/** The master table */
	private MpBrowserTable table_;

/** Search interfaces for each folder. */
	private MpSearchPanel searchPanel_;

/** Progress bar and dialog used when searching for entries */
	private JDialog progressBarDialog_;
	private JProgressBar progressBar_;
	private JOptionPane progressPane_;

/** Parental listener for all searching actions. */
	private SearchListener searchListener_;
	
//	----------------------------------------------------------------------------
/**
 * Constructor:  just pass information to superclass constructor.
 */
	public MpBrowserDisplay(Start rtps, Parameters p, Dimension size, Point position)
	{
		super(rtps,p,size,position);
		setSleeptime(10000);
	}

//	----------------------------------------------------------------------------
/** 
 * Create the TableMenuBar.  This basically calls the Display superclass method,
 * but uses the subclass TableMenuBar constructor.
 */
	protected void createMenuBar()
	{
		// TableMenuBar supplies the print and plot commands handled in actionPerformed. menuBar
		// holds it even when a ControlMenu wraps it.
		TableMenuBar tableMenuBar = new TableMenuBar(this, menuBarStyle);
		menuBar = tableMenuBar;
		if (controlWindow == null)
		   setMenuBar(menuBar);
		else {
		   ControlMenu controlMenu = new ControlMenu(controlWindow, this, tableMenuBar);
		   setMenuBar(controlMenu);
		}
	}

//	----------------------------------------------------------------------------
/**
 * Constructs and adds the graphics interface items.
 */
	protected void postInitialize()
	{
	  BoxConstraints boxcSpring = new BoxConstraints();
	  boxcSpring.alignment      = 4;
	  boxcSpring.stretchType    = 6;

	  BoxConstraints boxcFixed = new BoxConstraints();
	  boxcFixed.alignment      = 4;
	  boxcFixed.stretchType    = 2;

// --- Create the action interface for search fields
		searchListener_ = new SearchListener() ;

// ----- Search folder
		searchPanel_ = new MpSearchPanel() ;
		searchPanel_.addActionListener(searchListener_) ;
		getFolder(0).add(searchPanel_,boxcFixed) ;

		table_ = new MpBrowserTable();
		// Row and column selection together let a single cell be selected, which is what
		// MpTransferHandler exports.
		table_.setRowSelectionAllowed(true);
		table_.setColumnSelectionAllowed(true);
// essentially allow dragging of the contents of the table
		table_.setDragEnabled(true);
		table_.setTransferHandler(new MpTransferHandler());
// add handler for mouse actions in the table
		final MouseListener mouseListener = new DragMouseAdapter();
		// Every mouse press starts a copy drag through the table's transfer handler.
		table_.addMouseListener(mouseListener);
		getFolder(0).add(new JScrollPane(table_), boxcSpring) ;

		// Created non-indeterminate so the first search can open a dialog, and updates before any
		// search do not try to close one.
		progressBar_ = new JProgressBar() ;
		progressBar_.setIndeterminate(false) ;
	}

//	----------------------------------------------------------------------------
/**
 * Update the graphics to show the last values in the master history.
 * 
 * @param reply        the reply string received from server
 * @param compressed   a Boolean describing whether the data were compressed or
 *                     not
 */
	protected boolean processUpd(byte [] reply, boolean compressed)
	{
	  System.out.println("Processing realtime update, reply size is "
		  + reply.length) ;

	  if (compressed) {
		  Util.spew("Data is compressed ... exiting");
		  return false;
	  }

	  boolean retVal = super.processUpd(reply,false) ;

// if not updated
	  if(!retVal) {
	    indicateBadReply() ;
	    return retVal ;
	  }

// Take out and append the entries.
	  String masterText = new String(getMaster()) ;
	  // Skips the first datum and its one separator character.
	  String resultsText = masterText.substring(datum[0].length()+1) ;		//  drop the first datum
	  // '^' separates entries and '|' separates fields. Both are regex metacharacters, hence the
	  // escapes. For example, "a|b^c|d" gives rows {a,b} and {c,d}.
	  String [] entries = resultsText.split("\\^") ;
	  // Empty text splits into a single empty piece, which is no entry: "No entries found!".
	  int nEntries = resultsText.isEmpty() ? 0 : entries.length;
	  if (nEntries>0) {
		  for (int i=0; i<nEntries; i++)
		     table_.addEntry(entries[i].split("\\|")) ;
	  }

	  // Non-null after postInitialize, and indeterminate only while a search dialog is up.
	  if((progressBar_!=null) && progressBar_.isIndeterminate()) {
// This done from the EDT because it pops up the JOptionPane
// (which processes a local message loop) to disappear, as
// well as handle update events.
		  SwingUtilities.invokeLater(new Runnable(){
			  public void run(){
 				  // Runs later on the EDT; nEntries is effectively final, so the anonymous class
 				  // may read it.
 				  if (nEntries>0)
						closeProgressBar() ;
					else
						closeProgressBarWithError("No entries found!");
		    }}) ;
	  }

	  return retVal ;
	}

//	----------------------------------------------------------------------------
/**
 * Handle the server's reply to a filter request tagged with tagName_.
 */
	public boolean processSpecial(String tag, byte[] msg)
	{
    System.out.print("Process special tag: " + tag) ;

		if (!tag.equals(tagName_))
			return false;

		String reply = new String(msg);
    System.out.println(" reply was: " + reply) ;

		if(reply.equals("OK"))
			return true ;

		return false ;
	}

//	----------------------------------------------------------------------------
/**
 * Send the filter string to the server.
 * 
 * This method also reads the reply and sets the last update time.
 */
	private boolean sendFilter(String filter)
	{
	  System.out.println("Sending filter: " + filter) ;
	  // The tag is joined to the filter with no separator; processSpecial answers to the same tag.
	  byte reply[] = ss.sendRcv(tagName_+filter) ;
	  if ( (reply == null) || (reply.length == 0))
	    return false ;

	  // Set before processReply, so lastUpdate moves even when processing then fails.
	  lastUpdate = (new MJD()).mjd ;
	  if (!processReply(reply))
	    return false ;

	  masterHist.updateComplete() ;
	  return true ;
	}

//	----------------------------------------------------------------------------
/**
 * Starts the progress bar display.
 */
	private void popupProgressBar()
	{
		// While a dialog is up the bar is still indeterminate, so this does nothing and only one
		// search dialog shows at a time.
		if (!progressBar_.isIndeterminate()) {

		progressBar_ = new JProgressBar() ;
		progressBar_.setIndeterminate(true) ;
		progressBar_.setStringPainted(true) ;
		progressBar_.setString("Searching...please wait.") ;

		progressPane_ = new JOptionPane(progressBar_,
			JOptionPane.INFORMATION_MESSAGE) ;
		progressBarDialog_ = progressPane_.createDialog(this, "Searching DBMS") ;
		progressBarDialog_.setVisible(true) ;

		}
	}

//	----------------------------------------------------------------------------
/**
 * Starts the progress bar display for an aggregate search.
 */
	private void popupProgressBar(int index, int total)
	{
		if (!progressBar_.isIndeterminate()) {
			// The first filter of an aggregate search clears the table, so results of the later
			// filters accumulate.
			if (index==1)
      		table_.clear() ;

			progressBar_ = new JProgressBar() ;
			progressBar_.setIndeterminate(true) ;
			progressBar_.setStringPainted(true) ;
			progressBar_.setString("Retrieving "+index+" of "+total) ;
			progressPane_ = new JOptionPane(progressBar_,
				JOptionPane.INFORMATION_MESSAGE) ;
			progressBarDialog_ = progressPane_.createDialog(this, "Searching DBMS") ;
			// The dialog is modal, so this blocks until closeProgressBar hides it; the filters are
			// therefore sent one after another.
			progressBarDialog_.setVisible(true) ;

		}
	}

	private void closeProgressBar()
	{
		progressBar_.setString("Done") ;
		progressBar_.setValue(progressBar_.getMaximum()) ;
		// Resetting indeterminate lets the next search open a new dialog.
		progressBar_.setIndeterminate(false) ;
	
		progressBarDialog_.setVisible(false) ;
		progressBarDialog_.dispose() ;
	}

	/**
	 * Also resets indeterminate, but leaves the dialog open with the error for the user to
	 * dismiss.
	 */
	private void closeProgressBarWithError(String message)
	{
		progressPane_.setMessageType(JOptionPane.ERROR_MESSAGE);
		progressBar_.setString(message) ;
		progressBar_.setValue(progressBar_.getMaximum()) ;
		progressBar_.setIndeterminate(false) ;
	}

//	----------------------------------------------------------------------------
/**
 * Generates a message to system console on bad received message.
 */
	private void indicateBadReply()
	{
	  Util.spew("Bad reply from MpBrowserDisplay update");
	}

//	----------------------------------------------------------------------------
/**
 * Open a JFileChooser and write the data in the contained string to the
 * selected file.
 */
	private void writeToFile(MpDataList data)
	{
		try {
			JFileChooser chooser=new JFileChooser();
			// An open dialog chooses the output file; FileWriter replaces any existing content.
			int chooserReturn=chooser.showOpenDialog(this);
		
			if (chooserReturn==JFileChooser.APPROVE_OPTION) {
				try (FileWriter dataFileWriter=
					new FileWriter(chooser.getSelectedFile())) {

				int nElements = data.size();
				for (int i=0; i<nElements; i++) {
					String [] elementArray = data.get(i);
					String element = new String() ;
					int nFields = elementArray.length;
					for (int j=0; j<nFields; j++) {
						// Every field, the last one included, is followed by two spaces: {"a","b"}
						// is written as "a  b  \n".
						element += elementArray[j];
						element += "  ";
					}
					element += "\n";
					dataFileWriter.write(element);
				}
				}
			}
		}	catch (IOException ex) {
			ex.printStackTrace() ;
			JOptionPane.showMessageDialog(this, "Could not write the table:\n" + ex.getMessage());
		}
	}

//	----------------------------------------------------------------------------
/**
 * Handle menu actions:  pull data from table and write to a file on a PRINT
 * operation, or plot the table's contents on a PLOT operation.
 */
	public void actionPerformed(ActionEvent e)
	{

		// keep superclass functionality
   		super.actionPerformed(e) ;


		// The superclass handles its own commands first; only print and plot are handled here.
		String cmd = e.getActionCommand();

		if (cmd.equals(TableMenuBar.PRINT_TABLE_ACTION)) {

			MpDataList data;
			try {
				// A failure to read the entries aborts the print with a console message, and an
				// empty list opens no file dialog.
				data = table_.getEntries();
			} catch (RuntimeException ex) {
				System.out.println(ex.toString());
			    return;
			}

			if (!data.isEmpty()) {
	              writeToFile(data);
			}

		} else if (cmd.equals(TableMenuBar.PLOT_TABLE_ACTION)) {

			DbmsPlotter plotter = new DbmsPlotter();
			// Plots only when the plotter accepts the data.
			if (plotter.setData(table_.getEntries()))
				plotter.createPlot();
		}
	}

//	============================================================================
/**
 * Inner Class: SearchListener
 * 
 * description:   This class listens for any of the actions from the search
 * panels and dispatches the appropriate method.
 */
	class SearchListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String action = e.getActionCommand();

			if (action.equals("MpSearch")) {
				Vector<String> filters = searchPanel_.returnSearchStrings();

				// No filters means no request and no dialog.
				if (filters.isEmpty())
					return;

				int nFilters = filters.size();
				for (int i=0; i<nFilters; i++) {
					// Each filter gets its own request and a numbered dialog, "Retrieving i of n".
					boolean value = sendFilter(filters.get(i));
					if (value)
						popupProgressBar(i+1, nFilters);
					else
						System.out.println("INTERNAL ERROR: BAD FILTER!");
				}
			}
		}

	}

// --------------------------------------------------------------------------------
/**
 * Inner class which listens for Mouse Press commands and handles the Drag
 * event and related things
 */
	private class DragMouseAdapter extends MouseAdapter
	{
		public void mousePressed(final MouseEvent e)
		{
			final JComponent c = (JComponent)e.getSource();
			final TransferHandler handler = c.getTransferHandler();
			// Relies on the source having a transfer handler; only table_ carries this listener.
			handler.exportAsDrag(c, e, TransferHandler.COPY);
		}
	}

//	----------------------------------------------------------------------------
/**
 * Inner class to define the transfer operation on an MpBrowser table.
 */
	private class MpTransferHandler extends TransferHandler
	{
		private String exportString(JComponent component)
		{
			String returnString = "";
			JTable table = (JTable)component;
			int rowIndex = table.getSelectedRow();
			int colIndex = table.getSelectedColumn();
		
			// Exports only the first selected cell, or an empty string when nothing is selected.
			if (rowIndex >= 0 && colIndex >= 0) {
				Object val = table.getValueAt(rowIndex, colIndex);
				returnString = val.toString();
			}
		
			return returnString;
		}
		
		protected Transferable createTransferable(JComponent component)
		{
			return new StringSelection(exportString(component));
		}
		
		public boolean canImport(JComponent comp, DataFlavor [] transferFlavors)
		{
			// Accepts any flavor.
			return true;
		}
		
		public int getSourceActions(JComponent component)
		{
			return TransferHandler.COPY;
		}
	}

}
