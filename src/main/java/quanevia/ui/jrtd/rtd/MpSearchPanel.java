/*
 * Builds the monitor point search form and turns its settings into query strings. A frame range is
 * computed from the chosen date, a count whose unit is converted to frames, and a before, within
 * or after direction. createSearchString then joins the wildcard-expanded search text, the range
 * and the selected average type into a pipe-separated string. returnSearchString gives one string
 * for the whole range, while returnSearchStrings splits frame-averaged ranges into 200-frame
 * pieces; both confirm large frame-averaged requests through timeRangeAcceptable and return an
 * empty result when the user declines or no average type is selected.
 */
package quanevia.ui.jrtd.rtd;

import quanevia.util.Time;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Search panel for monitor point data
 *
 */
public class MpSearchPanel extends SearchPanel{
   /**
    * Frame-averaged requests longer than this many frames trigger a confirmation dialog.
    */
   final private int maxFramesForFrameAvg_ = 1200;
    /**
     * The piece size in frames that returnSearchStrings uses.
     */
    final private int QUERY_TIME_INTERVAL = 200;     //frames
    /**
     * Each of these strings is both a radio button label and the average-type field written into
     * the query, so changing a label changes the query.
     */
    final private String frameAvgString_ = "Frame";
    final private String minuteAvgString_ = "Minute";
    final private String slAvgString_ = "SLCorrelator";
    final private String wbAvgString_ = "WBCorrelator";
   private JRadioButton frameAvgButton_;
    private JRadioButton minuteAvgButton_;
    private JRadioButton slAvgButton_;
    private JRadioButton wbAvgButton_;

    public MpSearchPanel() {
        createDisplay();
        // Set after createDisplay because createDisplay replaces searchButton_ with a new button;
        // afterwards the button and Enter in the text field report the same command.
        searchButton_.setActionCommand("MpSearch");
        searchStringTF_.setActionCommand("MpSearch");
    }//end of constructor

    /*____________________________________________________________*/

    public void createDisplay(){

        JPanel searchStringPanel = new JPanel();
        searchStringPanel.setLayout(new BoxLayout(searchStringPanel, BoxLayout.X_AXIS));

        searchStringPanel.add(searchOptionsCB_);
        searchStringPanel.add(searchStringTF_);
        Dimension size = searchStringPanel.getPreferredSize();
        // Caps the row at 100 pixels high so the parent layout cannot stretch it vertically, while
        // the width stays at its preferred value.
        size.height = 100;
	searchStringPanel.setMaximumSize(size);

        add(searchStringPanel);
        add(Box.createRigidArea(new Dimension(0,10)));
        add(createDatePanel());
        
        
        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.X_AXIS));

        frameAvgButton_ = new JRadioButton(frameAvgString_);
        minuteAvgButton_ = new JRadioButton(minuteAvgString_);
        slAvgButton_ = new JRadioButton(slAvgString_);
        wbAvgButton_ = new JRadioButton(wbAvgString_);

        // The group keeps at most one average type selected, and none is selected until the user
        // picks one.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(frameAvgButton_);
        buttonGroup.add(minuteAvgButton_);
        buttonGroup.add(slAvgButton_);
        buttonGroup.add(wbAvgButton_);

        radioButtonPanel.add(new JLabel("Monitor Average Type"));
        radioButtonPanel.add(Box.createRigidArea(new Dimension(2,0)));
        radioButtonPanel.add(frameAvgButton_);
        radioButtonPanel.add(minuteAvgButton_);
        radioButtonPanel.add(slAvgButton_);
        radioButtonPanel.add(wbAvgButton_);
	add(radioButtonPanel);
	add(Box.createRigidArea(new Dimension(0, 15)));


	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

	searchButton_ = new JButton ("Search");
	searchButton_.setMaximumSize(new Dimension (75, 60));
	buttonPanel.add(searchButton_);
	add(buttonPanel);

    }//end method

    /*____________________________________________________________*/

    public String returnSearchString(){
	
        String returnString = new String();

        //get current date time in frame count
        int frameCountInterval = getFrameCountInterval(); 
        int beginFrameCount= Time.getFrameCount(date_.getDate());
        int endFrameCount = beginFrameCount;
        String beforeWithinAfter = (String)timeDirectionModel_.getValue();
        if(beforeWithinAfter.equals("before"))
            beginFrameCount -= frameCountInterval;
        else if (beforeWithinAfter.equals("within")){
            int halfFrameCountInterval = frameCountInterval/2;
            beginFrameCount -= halfFrameCountInterval;
            endFrameCount += halfFrameCountInterval;
        }else if (beforeWithinAfter.equals("after"))
            endFrameCount += frameCountInterval;
	
	//warn user about requesting too many frames for frame averaged data query
	if (!timeRangeAcceptable(frameCountInterval)){
	    // An empty string tells the caller that the user declined.
	    return new String();
	}

        if (frameAvgButton_.isSelected())
            returnString = createSearchString(beginFrameCount, endFrameCount, frameAvgString_);
        else if (minuteAvgButton_.isSelected())
            returnString = createSearchString(beginFrameCount, endFrameCount, minuteAvgString_);
        else if (slAvgButton_.isSelected())
            returnString = createSearchString(beginFrameCount, endFrameCount, slAvgString_);
        else if (wbAvgButton_.isSelected())
            returnString = createSearchString(beginFrameCount, endFrameCount, wbAvgString_);
     
        return returnString;

    }//end method

    /*____________________________________________________________*/
    //divides the request into QUERY_TIME_INTERVAL frame intervals (frameAvg) and returns appropriate search strings

    public Vector<String> returnSearchStrings(){

        //get current date time in frame count
        int frameCountInterval = getFrameCountInterval(); 
        int beginFrameCount= Time.getFrameCount(date_.getDate());
        int endFrameCount = beginFrameCount;
        String beforeWithinAfter = (String)timeDirectionModel_.getValue();
        // Same range computation as in returnSearchString.
        if(beforeWithinAfter.equals("before"))
            beginFrameCount -= frameCountInterval;
        else if (beforeWithinAfter.equals("within")){
            int halfFrameCountInterval = frameCountInterval/2;
            beginFrameCount -= halfFrameCountInterval;
            endFrameCount += halfFrameCountInterval;
        }else if (beforeWithinAfter.equals("after"))
            endFrameCount += frameCountInterval;
	
	//warn user about requesting too many frames for frame averaged data query
	if (!timeRangeAcceptable(frameCountInterval)){
	    return new Vector<String>();
	}

        // Frame averaging splits the range into 200-frame pieces with inclusive ends. For 450
        // frames starting at B the pieces are [B, B+199] and [B+200, B+399], followed by the
        // remainder [B+400, end]; after a whole multiple of 200 the remainder is the end frame.
        int nTimeIntervals = frameCountInterval/QUERY_TIME_INTERVAL;
	// The capacity covers the full pieces plus one remainder.
	Vector<String> returnStrings = new Vector<String>(nTimeIntervals + 1);
        if (frameAvgButton_.isSelected()){
	    // Below 200 frames there are no full pieces, so the whole range goes out as one query.
	    if (nTimeIntervals > 0){
		int intervalBegin = beginFrameCount;
		int intervalEnd;
		for (int i = 0; i < nTimeIntervals; ++i){
		    intervalEnd = intervalBegin + QUERY_TIME_INTERVAL - 1;
		    returnStrings.add(createSearchString(intervalBegin, intervalEnd, 
							 frameAvgString_));
		    // The next piece starts right after the inclusive end of the previous one.
		    intervalBegin = intervalEnd + 1;
		}//end for
		// Skipped only when the pieces already run past the end frame.
		if(intervalBegin <= endFrameCount)
		    returnStrings.add(createSearchString(intervalBegin, endFrameCount, 
							 frameAvgString_));
	    }else{
		returnStrings.add(createSearchString(beginFrameCount, endFrameCount, 
						     frameAvgString_));
	    }
	}else if (minuteAvgButton_.isSelected())
	    returnStrings.add(createSearchString(beginFrameCount, endFrameCount, minuteAvgString_));
        else if (wbAvgButton_.isSelected())
	    returnStrings.add(createSearchString(beginFrameCount, endFrameCount, wbAvgString_));
	else if (slAvgButton_.isSelected())
	    returnStrings.add(createSearchString(beginFrameCount, endFrameCount, slAvgString_));
     
        return returnStrings;
    }

/*____________________________________________________________*/

    private String createSearchString(int beginFrameCount, int endFrameCount, String avgType){

        // The result is a pipe-separated record of search text, begin frame, end frame and average
        // type, followed by three more separators that leave the trailing fields empty; for text
        // "ant?" with Contains, frames 1000 to 1199 and Frame averaging it is " | %ant_% | 1000 |
        // 1199 | Frame |  |  | ".
        String returnString = " | ";
        
        //set search string
        String searchParameter = searchStringTF_.getText();
        //allow wildcards
        searchParameter = searchParameter.replace("*","%");
        // Maps the user's * and ? to % and _, the wildcards used in SQL LIKE patterns.
        searchParameter = searchParameter.replace("?","_");
        // Empty text gets no wildcards added, which leaves the search field blank.
        if (searchParameter.length() > 0){
            // Options other than these three leave the text as typed.
            String searchOption = (String)searchOptionsCB_.getSelectedItem();
            if (searchOption.equals("Begins with"))
                searchParameter += "%";
            else if (searchOption.equals("Ends with"))
                searchParameter = "%" + searchParameter;
            else if (searchOption.equals("Contains"))
                searchParameter = "%" + searchParameter + "%";
        }//end if
        returnString += searchParameter;
	    
        returnString += " | ";
        returnString += Integer.toString(beginFrameCount);

        returnString += " | ";
        returnString += Integer.toString(endFrameCount);

        returnString += " | ";
        returnString += avgType;

        returnString += " | ";
        returnString += " | ";
        returnString += " | ";

        return returnString;
	
    }

/*____________________________________________________________*/

    private int getFrameCountInterval(){
	// The number model must hold an Integer, since the cast fails on any other type.
	int frameCountInterval = (Integer)numberModel_.getValue();
	String secMinHr = (String)timeOptionModel_.getValue();
	// Singular and plural unit names are both accepted, and an unrecognised unit leaves the count
	// as raw frames; for example, 2 minutes becomes 2 * framesPerMinute_.
	if (secMinHr.equals("seconds") || secMinHr.equals("second"))
            frameCountInterval *= framesPerSecond_;
	else if (secMinHr.equals("minutes") || secMinHr.equals("minute"))
            frameCountInterval *= framesPerMinute_;
	else if(secMinHr.equals("hours") || secMinHr.equals("hour"))
            frameCountInterval *= framesPerHour_;
	return frameCountInterval;
    }
/*____________________________________________________________*/
    //warn user about requesting too many frames for frame-averaged data query

    private boolean timeRangeAcceptable(int nFrameCounts){
	//if searching too many frames, ask if they want to use minute-averaged data instead
	if (nFrameCounts > maxFramesForFrameAvg_ && frameAvgButton_.isSelected()){
	    String confirmString = "The result will search for " + nFrameCounts + " entries PER MONITOR POINT.  " +
		"Are you sure you want to continue instead of using Minute averages?";
	    // Any answer other than Yes, including No, Cancel or closing the dialog, rejects the
	    // request.
	    int confirm = JOptionPane.showConfirmDialog(this, confirmString);
	    if (confirm != JOptionPane.YES_OPTION)
		return false;
	}
	return true;
    }
    

}//end of class
