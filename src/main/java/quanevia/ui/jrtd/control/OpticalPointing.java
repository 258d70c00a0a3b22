/*
 * Operator window for steering telescopes during optical pointing. It first checks control rights,
 * then builds a telescope selector, an increment box, an arrow pad, a mouse-control panel and rows
 * of buttons. Arrow clicks and mouse moves become azimuth and elevation increment commands.
 * Buttons act through CommandListener objects whose option bits decide whether to confirm, send,
 * record and step to another telescope. A RecordListener keeps one recorded flag per telescope,
 * which drives the RECORD button, the continue confirmation and the stepping logic. Every outgoing
 * command has each '#' replaced by the selected telescope number, and a failed send changes the
 * title and raises at most one alert.
 */
package quanevia.ui.jrtd.control;

import quanevia.ui.jrtd.auth.RtdLogin;
import quanevia.ui.jrtd.auth.ServerAuthentication;
import quanevia.ui.jrtd.event.YesNoListener;
import quanevia.ui.jrtd.rtd.Start;
import quanevia.ui.jrtd.ui.Alert;
import quanevia.ui.jrtd.ui.WindowUtils;
import quanevia.ui.jrtd.ui.YesNoDialog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class OpticalPointing extends Frame implements ArrowBox.ArrowClickedListener {

  /**
   * Upper bound for the telescope selector and the length of the recorded array, so telescopes are
   * numbered 1 to 6.
   */
  final int        MAX_TELESCOPE_NUM    = 6;
  final double     DEFAULT_INCREMENT    = .05;
  final int        DEFAULT_TELESCOPE    = 1;
  final double     DEFAULT_AMIN         = 0.2;

  // Command options for CommandListener's
  final static int INC_ACCURACY                    = 1<<1;
  /**
   * Option bits for CommandListener, combined by addition or OR into one int; each distinct bit
   * selects one independent step in performCommand.
   */
  final static int CONFIRM                         = 1<<0;
  final static int SEND_GUI_COMMAND                = 1<<1;
  final static int SET_TELE_ZERO                   = 1<<2;
  final static int BUMP_UP                         = 1<<3;
  final static int RESET                           = 1<<4;
  final static int RECORD                          = 1<<5;
  final static int QUIT                            = 1<<6;
  final static int CAMERA_OFF                      = 1<<7;
  final static int RECORD_ONCE                     = 1<<8;
  final static int CONFIRM_IF_NOT_ALL_RECORDED     = 1<<9;
  Start                               rtps;
  BumperBox                           telescopeNum,
                                      increment;
  ArrowBox                            arrowBox;
  ControlMouse                        controlMouse;
  CommandExecutor                     control;
  CommandListener                     continueCommand,
                                      recordCommand;
  RecordListener                      recorder;
  Button                              lofid,
                                      hifid,
                                      AZero,
                                      record,
                                      recordAgain,
                                      continueSched,
                                      camera,
                                      help,
                                      quit,
                                      fidutialCheck; 

  boolean                             fidutialCheckShowing,
                                      cameraOn,
                                      stalled;
  /**
   * Holds at most one failure alert at a time; sendCommand reuses it while it is visible and
   * closes it on the next successful send.
   */
  Alert                               stalledWarning;
  PointingHelp                        pointingHelp;
  boolean                             arrowBoxInFrame,
                                      useControlMouse;
  Frame                               arrowBoxFrame;
  String title = "Optical Pointing";
  String title2 = "Fiducial Pointing";

  public OpticalPointing(Start rtps, Dimension size, Point position) {
    this.rtps = rtps;
    setTitle(title);
    stalled = false;
    setLayout(new GridBagLayout());

    setBackground(Color.white);

    // Without control rights the window disposes itself and deregisters from the launcher before
    // any controls are built; the early return keeps the rest of the constructor from running on a
    // disposed frame.
    if (!ServerAuthentication.canControl() && !RtdLogin.controlLoginCheck()) {
	new Alert(new Frame(), "You have insufficient rights to use\noptical pointing! Check your login again")
	.popItUp();
	bailOut();
	return;
    }

    control = new CommandExecutor();
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(10,10,10,10);
    c.fill = GridBagConstraints.BOTH;
    telescopeNum = new BumperBox("Tel #", 1);
    increment = new BumperBox("Increment", "amin", DEFAULT_AMIN, DEFAULT_INCREMENT);
    arrowBox = new ArrowBox(this, true);
    controlMouse = new ControlMouse(this);
    // The selector wraps from 6 back to 1, so stepping forward through telescopes never stops at
    // the end.
    telescopeNum.setMinMax(1, MAX_TELESCOPE_NUM);
    telescopeNum.setLoopAround(true);
    increment.setMinMax(.01, 10);
    increment.setEditable(true);

    // Telescope number possy added here
    c.weightx = 0;
    c.weighty = 0;
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    add(telescopeNum, c);

    // The mouse-control panel is added at start-up; its constraints (rows 3 to 5, full width) come
    // from showControlMouse rather than from the shared constraints object c.
    useControlMouse = true;

    showControlMouse(useControlMouse);
    c.gridx = 1;
    c.gridy = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.gridheight = 1;

    // Increment possy added here
    add(increment, c);


    Panel buttonpanel = new Panel(),
          buttonpanelScheduling = new Panel(),
          buttonpanelFidutial = new Panel(),
          buttonpanelMisc = new Panel();

    buttonpanel.setLayout(new GridLayout(0,1,0,0));
    buttonpanelScheduling.setLayout(new GridBagLayout());
    buttonpanelFidutial.setLayout(new GridBagLayout());
    buttonpanelMisc.setLayout(new GridBagLayout());

    lofid = new Button("LOFID");
    hifid = new Button("HIFID");
    AZero = new Button("Set AZIMUTH zero");
    record = new Button("RECORD");
    recordAgain = new Button("Repeat RECORD");
    fidutialCheck = new Button("Fidutial Pointing");
    help = new Button("Help");
    // The listener must be created after the record button exists, because its constructor calls
    // reset, which enables that button; it also keeps the button in step whenever the telescope
    // number changes.
    telescopeNum.addBumperBoxChangedListener(recorder = new RecordListener());


    continueSched = new Button("Continue Sched");
    camera = new Button("Camera Off");
    quit = new Button("Quit");
    // Called after recorder is assigned, since setCamera asks the recorder whether the current
    // telescope is already recorded.
    setCamera(true);

    CommandListener AZListener = new CommandListener("SET_AZIMUTH_ZERO#",
						     CONFIRM);
    AZListener.setConfirmString("Are you sure you want to\nset the AZIMUTH to zero\nfor this telescope?");
    AZListener.setStatusActionString("AZIMUTH has been set to zero for Antenna #");
    AZero.addActionListener(AZListener);

    // Plain RECORD sends once per telescope and then moves to the next unrecorded one. Repeat
    // RECORD sends the same text with no once-only check and no stepping, so it can overwrite a
    // point that is already recorded.
    recordCommand = new CommandListener("RECORD=Y", RECORD+SEND_GUI_COMMAND+RECORD_ONCE+BUMP_UP);
    record.addActionListener(recordCommand);
    recordAgain.addActionListener(new CommandListener("RECORD=Y", RECORD+SEND_GUI_COMMAND));

    CommandListener lofidListener = new CommandListener("OBS LOFID", CONFIRM);

    lofidListener.setConfirmString("Are you sure you want to\nmove the array to the\nlow fiducial marker?");
    lofidListener.setStatusActionString("LOW fidutial marker selected");
    lofid.addActionListener(lofidListener);

    CommandListener hifidListener = new CommandListener("OBS HIFID", CONFIRM);
    hifidListener.setConfirmString("Are you sure you want to\nmove the array to the\nhigh fiducial marker?");
    hifidListener.setStatusActionString("HIGH fidutial marker selected");
    hifid.addActionListener(hifidListener);

    // A null command means only the confirmation and the QUIT step run; nothing is sent to the
    // server.
    CommandListener quitListener = new CommandListener(CONFIRM+QUIT);
    quitListener.setConfirmString("Are you sure you want to\nstop optical pointing?");
    quit.addActionListener(quitListener);

    // Asks for confirmation only when some telescope is still unrecorded. After sending, it clears
    // all recorded flags and goes back to telescope 1, even if the send failed.
    continueCommand = new CommandListener("CONTINUE", CONFIRM_IF_NOT_ALL_RECORDED+RESET+SET_TELE_ZERO);
    continueCommand.setConfirmString("Are you sure you want\nto continue the schedule?\nYou have not recorded a point\nfor every antenna");
    continueSched.addActionListener(continueCommand);

    camera.addActionListener(new CameraListener());

    // Now put these in the buttonpanel in the correct placees
    c.insets = new Insets(2,2,2,2);
    // Scheduling
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 0;
    buttonpanelScheduling.add(record, c);
    c.gridx++;
    buttonpanelScheduling.add(recordAgain, c);
    c.gridx++;
    buttonpanelScheduling.add(continueSched, c);
    c.gridx = 0;
    c.gridy = 0;
    buttonpanelFidutial.add(lofid, c);
    c.gridx++;
    buttonpanelFidutial.add(hifid, c);
    c.gridx++;
    buttonpanelFidutial.add(AZero, c);
    // Misc
    c.gridx = 0;
    c.gridy = 1;
    buttonpanelMisc.add(camera, c);
    c.gridx++;
    buttonpanelMisc.add(fidutialCheck, c);
    c.gridx++;
    buttonpanelMisc.add(help, c);
    c.gridx++;
    buttonpanelMisc.add(quit, c);

    c.gridx++;

    // Add these two to the main panel
    buttonpanel.add(buttonpanelMisc);
    buttonpanel.add(buttonpanelScheduling);


    help.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	   if (pointingHelp != null) {
		pointingHelp.dispose();
	    }
	    pointingHelp = new PointingHelp();
            WindowUtils.avoidParent(pointingHelp, OpticalPointing.this);
	    pointingHelp.setVisible(true);
	}
    });

    fidutialCheck.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    // The swap reinserts at index 1 so the misc row stays on top. Leaving fiducial mode also
	    // pushes the telescope number to the mouse panel again, and pack resizes the frame to the
	    // new row.
	    if (fidutialCheckShowing) {
		buttonpanel.remove(buttonpanelFidutial);
		buttonpanel.add(buttonpanelScheduling, 1);
		fidutialCheck.setLabel("Fidutial Pointing");
		setTelescopeNumber(getTelescopeNumber());
		controlMouse.setStatusBar("Optical Pointing active");
		setTitle(title);
		pack();
	    } else {
		buttonpanel.remove(buttonpanelScheduling);
		buttonpanel.add(buttonpanelFidutial, 1);
		fidutialCheck.setLabel("Optical Pointing");
		controlMouse.setStatusBar("Fidutial Pointing active");
		setTitle(title2);
		pack();
	    }
	    fidutialCheckShowing = !fidutialCheckShowing;
	}
    });

    c.gridx = 0;
    c.gridy = 2;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 2;
    c.gridheight = 1;
    // This is where we add the buttonpanel
    c.insets = new Insets(10,10,0,10);
    add(buttonpanel, c);


    // The arrow pad sits to the right of the selector and increment boxes (column 2) and spans
    // rows 1 and 2, next to the button panel.
    c.gridx = 2;
    c.gridy = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.gridheight = 2;
    c.gridwidth = 1;
    c.insets = new Insets(10,10,10,10);
    add(arrowBox, c);
    addWindowListener(new WinEvent());
    pack();
    show();
    setTelescopeNumber(DEFAULT_TELESCOPE);

    // If there were position and size parameters then apply them when
    // showing the frame
    if (size != null) setSize(size);
    if (position != null) setLocation(position);
  }
  public boolean isInFidutialMode() {
    return fidutialCheckShowing;
  }
  public int getTelescopeNumber() {
    return telescopeNum.getValueAsInt();
  }
  public double getIncrement() {
    return increment.getValueAsDouble();
  }
  public RecordListener getRecorder() {
    return recorder;
  }
  public CommandListener getRecordCommand() {
    return recordCommand;
  }
  public CommandListener getContinueCommand() {
    return continueCommand;
  }
  public CommandExecutor getController() {
    return control;
  }
  /**
   * Sets the selector and the mouse panel together so both show the same telescope.
   */
  public void setTelescopeNumber(int num) {
    telescopeNum.setValue(num);
    controlMouse.setTelescopeNumber(num);
  }
  public static void main(String[] argv) {
    // Delegates to the launcher with a window argument instead of building the frame directly.
    Start.main(new String[] { "win=pointing" } );
  }
  public void bailOut() {
    this.dispose();
    rtps.removeProg();
  }
  /**
   * The increment is validated first so a value typed but not yet committed is used. Shift doubles
   * it, Ctrl alone forces 0.1, and Ctrl+Shift forces 1; the later checks override the earlier
   * ones.
   */
  public void arrowClicked(int num, ModifierWatcher watcher) {
    // Incase not leaving the number box will set the increment then
    // set numbers
    increment.validateNumber();
    double inc = getIncrement();
    if (watcher.wasShiftPressed()) {
      inc *= 2;
    }
    if (watcher.wasCtrlPressed()) {
      inc = .1;
    }
    if (watcher.wasCtrlPressed() && watcher.wasShiftPressed()) {
      inc = 1;
    }
    // A diagonal step splits the increment over both axes so the combined step keeps the same
    // length; for example, an increment of 0.05 gives about 0.0354 on each of azimuth and
    // elevation.
    double diagonalInc = inc / Math.sqrt(2);

    // Reversed sense flips the sign of every step, so each arrow moves the other way.
    if (controlMouse.isSenseReversed()) {
      diagonalInc = -diagonalInc;
      inc = -inc;
    }
    String diagIncString = BumperBox.convertToString(diagonalInc, 3);
    String diagDecString = BumperBox.convertToString(-diagonalInc, 3);
    String incString = BumperBox.convertToString(inc , 2);
    String decString = BumperBox.convertToString(-inc, 2);
 
    // Numbers 0 to 7 walk round the directions: 0 is +EL, 1 is +EL+AZ, 2 is +AZ, 3 is +AZ-EL, 4 is
    // -EL, 5 is -EL-AZ, 6 is -AZ and 7 is -AZ+EL. Any other number sends nothing.
    switch(num) {
      // Send the proper directional command depending on which arrow
      // was pressed
      case 0:
        sendGUICommand("EL_INC="+ incString);
	break;

      case 1:
        sendGUICommand( "EL_INC="+diagIncString);
        sendGUICommand( "AZ_INC="+diagIncString);
	break;

      case 2:
	sendGUICommand( "AZ_INC="+ incString);
	break;

      case 3:
	sendGUICommand("AZ_INC="+diagIncString);
	sendGUICommand("EL_INC="+diagDecString);
	break;

      case 4:
	sendGUICommand( "EL_INC="+decString);
	break;

      case 5:
	sendGUICommand( "EL_INC="+diagDecString);
	sendGUICommand( "AZ_INC="+diagDecString);
	break;

      case 6:
	sendGUICommand( "AZ_INC="+decString);
	break;

      case 7:
	sendGUICommand( "AZ_INC="+diagDecString);
	sendGUICommand( "EL_INC="+diagIncString);
	break;

      default:
	break;
    }
  } 
  /**
   * Each axis is formatted with 3 digits; an axis whose formatted text is "0" or "-0" is skipped,
   * so a purely horizontal move sends only AZ_INC.
   */
  public void moveTelescope(double az, double el) {
    String azS = BumperBox.convertToString(az, 3);
    String elS = BumperBox.convertToString(el, 3);
    // Don't send AZ or EL commands if they are zero or negative zero
    if (!azS.equals("0") && !azS.equals("-0"))
      sendGUICommand("AZ_INC="+ azS);
    if (!elS.equals("0") && !elS.equals("-0"))
      sendGUICommand("EL_INC="+ elS);
  }

  public void centerClicked(MouseEvent e) {
    // A click on the centre of the arrow pad toggles the mouse-control panel on or off.
    showControlMouse(!useControlMouse);
  }
  public void setCamera(boolean cameraOn) {
    this.cameraOn = cameraOn;
    // The label names the action a click will take, so it reads "Camera OFF" while the camera is
    // on.
    if (cameraOn) {
     camera.setLabel("Camera OFF");
    } else {
      camera.setLabel("Camera ON");
    }

    increment.setEnabled(cameraOn);
    arrowBox.setEnabled(cameraOn);
    controlMouse.setEnabled(cameraOn);
    fidutialCheck.setEnabled(cameraOn);
    // RECORD stays disabled for a telescope that is already recorded, even with the camera on;
    // every other control simply follows the camera state.
    record.setEnabled(cameraOn && !recorder.isRecorded(getTelescopeNumber()));
    recordAgain.setEnabled(cameraOn);
    continueSched.setEnabled(cameraOn);
    AZero.setEnabled(cameraOn);
    telescopeNum.setEnabled(cameraOn);
  }
  public boolean isCameraOn() {
    return cameraOn;
  }

  public void showControlMouse(boolean newState) {
    useControlMouse = newState;
    if (!useControlMouse) {
      // The panel is removed and re-added, not hidden, so pack recomputes the frame size in both
      // directions.
      remove(controlMouse);
      pack();
    } else {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 3;
      c.weightx = 1;
      c.weighty = 1;
      c.gridheight = 3;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(10,10,10,10);
      add(controlMouse, c);
      pack();
    }
  }
  public boolean sendGUICommand(String cmd) {
    // The '#' in the prefix is later replaced by the telescope number, so "EL_INC=x" for telescope
    // 3 goes out as "GUI_OPT3 EL_INC=x".
    return sendCommand("GUI_OPT# " + cmd);
  }

  /** any occurance of '#' is replaced by the telescope number */

  public String parseForPoundSign(String input) {
    // Replaces the first '#' on each pass until none is left; "SET_AZIMUTH_ZERO#" with telescope 4
    // becomes "SET_AZIMUTH_ZERO4". The loop ends because the inserted digits contain no '#'.
    while( input.indexOf("#") != -1) {
	    input = input.substring(0, input.indexOf("#")) + 
	    getTelescopeNumber() +
	    input.substring(input.indexOf("#")+1, input.length());
    }
    return input;
  }

  public boolean sendCommand(String cmd) {
    cmd = parseForPoundSign(cmd);
    // Catch any failure here and display the alerts
    boolean success = control.sendCommand(cmd);
    // On success the title loses any failure suffix and any open failure alert is closed.
    if (success) {
      setTitle(title);
      if (stalledWarning != null) stalledWarning.bailOut();
      stalledWarning = null;
      return true;
    } else {
      // A failed send is reported as either an access problem or a lost connection. A new alert is
      // created only when none is showing, so repeated failures do not stack dialogs.
      if (control.hasSecurityException()) {
	setTitle(title+" <Access Denied>");
	if (stalledWarning == null || !stalledWarning.isVisible()) {
	  stalledWarning = new Alert(this,
"You do not have sufficient rights\nto control. If you running this\nprogram as an applet you\nshould try it as an application");
	  stalledWarning.centerOnParent();
	}
      } else {
        setTitle(title+" <Connection Lost>");
        if (stalledWarning == null || !stalledWarning.isVisible()) {
          stalledWarning = new Alert(this, "Connection to CMA server lost\nYour previous command\nhas been ignored\nPlease try again");
          stalledWarning.centerOnParent();
        }
      }
      return false;
    }
  }

  /**
   * recorded is indexed by telescope number minus one, so valid telescopes are 1 to
   * MAX_TELESCOPE_NUM.
   */
  class RecordListener implements BumperBox.BumperBoxChangedListener {
    /**
     * Index is the telescope number minus one; a number outside 1 to 6 would throw
     * ArrayIndexOutOfBoundsException.
     */
    boolean recorded[];
    RecordListener() {
      reset();
    }
    public void reset() {
      // A fresh array starts all false, so after a reset every telescope counts as unrecorded and
      // RECORD is enabled again.
      recorded = new boolean[MAX_TELESCOPE_NUM];
      record.setEnabled(true);
    }
    public void record(int telescope) {
      recorded[telescope-1] = true;
      record.setEnabled(false);
    }
    public boolean isRecorded(int telescope) {
      return recorded[telescope-1];
    }
    public boolean allRecorded() {
      for (int i=0; i<MAX_TELESCOPE_NUM; i++) {
        if (recorded[i] == false) return false;
      }
      return true;
    }
    public boolean anyRecorded() {
      for (int i=0; i<MAX_TELESCOPE_NUM; i++) {
	if (recorded[i] == true) return true;
      }
      return false;
    }
    /**
     * Lists unrecorded telescopes, one-based and comma-separated; with 1 and 3 recorded it returns
     * "2, 4, 5, 6", and with all recorded it returns "".
     */
    public String pointsLeft() {
      String pointsLeft = "";
      for (int i=0; i<MAX_TELESCOPE_NUM; i++) {
        if (recorded[i] == false) {
	  if (!pointsLeft.equals("")) pointsLeft += ", ";
	  pointsLeft += (1+i);
	}
      }
      return pointsLeft;
    }
    public int numberOfPointsLeft() {
      int pointsLeft = 0;
      for (int i=0; i<MAX_TELESCOPE_NUM; i++) {
        if (recorded[i] == false) pointsLeft++;
      }
      return pointsLeft;
    }
    public void upArrowPressed(BumperBox b) {}
    public void downArrowPressed(BumperBox b) {}
    /**
     * When the selector changes, RECORD is enabled only if the newly selected telescope has no
     * point yet, and the mouse panel is told the new number.
     */
    public void valueChanged(BumperBox b) {
      record.setEnabled(!recorded[getTelescopeNumber()-1]);
      controlMouse.setTelescopeNumber(getTelescopeNumber());
    }
  }

  public class WinEvent extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
       bailOut();
    }
  }
  public  class ControlWidgetCloser extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
    }
  }
  class CommandListener implements ActionListener, YesNoListener,
                                  Cloneable {
    /**
     * Raw command text, possibly with '#' placeholders, or null for a listener that only acts
     * locally.
     */
    String command;
    String statusActionString;
    /**
     * Non-null while the already-recorded warning is open, which keeps a second copy from being
     * shown.
     */
    YesNoDialog alreadyRecordedAlert;
    /**
     * Set once the operator picks "Don't show this message again"; from then on the warning is
     * suppressed for this listener.
     */
    boolean vetoRecordedAlert = false;
    String confirmString = "Are you sure";
    int options;
    CommandListener(String command) {
      this(command, 0);
    }
    CommandListener(String command, int options) {
      this.command = command;
      this.options = options;
    }
    CommandListener(int options) {
      this(null, options);
    }
    /**
     * A shallow copy, so a copy shares the command and strings but has its own options, which
     * addAction can change independently.
     */
    public Object clone () {
     try {
       return super.clone();
     } catch (CloneNotSupportedException e) {
        throw new InternalError();
     }
    }
    public CommandListener copy() {
      return (CommandListener)clone();
    }
    public void addAction(int optionMask) {
      options |= optionMask;
    }
    public void setConfirmString(String confirmString) {
      this.confirmString = confirmString;
    }
    public void setStatusActionString(String statusActionString) {
      this.statusActionString = statusActionString;
    }
    public void actionPerformed(ActionEvent e) {
      doCommand();
    }
    public void doCommand() {
      // CONFIRM always asks; CONFIRM_IF_NOT_ALL_RECORDED asks only while some telescope is
      // unrecorded. A Yes answer reaches performCommand through yesClicked.
      boolean confirm = (options & CONFIRM) != 0;
      if ((options & CONFIRM_IF_NOT_ALL_RECORDED) != 0) {
        if (!recorder.allRecorded()) confirm = true;
      }
      if (confirm) {
        YesNoDialog yn = new YesNoDialog(OpticalPointing.this, "Confirm?", confirmString);
        yn.addYesNoListener(this);
        yn.centerOnParent();
      } else performCommand();
    }
    private void performCommand() {
      String cmd = command;
      boolean doCommand = true;
      if (cmd == null) doCommand = false;
      // With RECORD_ONCE and the current telescope already recorded, the send is skipped and a
      // beep is given. The warning names either the CONTINUE route, when all are recorded, or
      // REPEAT RECORD.
      if ((options & RECORD_ONCE) != 0 &&
           recorder.isRecorded(getTelescopeNumber())) {
        doCommand = false;
        getToolkit().beep();
        if (!vetoRecordedAlert && alreadyRecordedAlert == null) {
	  if (recorder.allRecorded())
	     alreadyRecordedAlert = new YesNoDialog(OpticalPointing.this, "Warning", "All points have been recorded\nUse CONTINUE SCHEDULE for next source");
	  else
	    alreadyRecordedAlert = new YesNoDialog(OpticalPointing.this, "Warning", "Point already recorded for telescope #"+getTelescopeNumber()+"\nYou must use REPEAT RECORD to\nrecord the point again during\na wobble adjustment");
	  alreadyRecordedAlert.setYesNoText("OK", "Don't show this message again");
          WindowUtils.centerWithin(alreadyRecordedAlert, OpticalPointing.this);
          alreadyRecordedAlert.addYesNoListener(this);
          alreadyRecordedAlert.popItUp();
        }
      }
      if (doCommand) {
        if (statusActionString != null) {
	  controlMouse.setStatusBar(
	    parseForPoundSign(statusActionString));
	}
        // doCommand now carries the send result, so the RECORD step below marks a telescope only
        // when the server accepted the command.
        if ((options & SEND_GUI_COMMAND) != 0) doCommand = sendGUICommand(cmd);
        else doCommand = sendCommand(cmd);
      }
      // RESET and SET_TELE_ZERO run whether or not anything was sent.
      if ((options & RESET) != 0) {
	recorder.reset();
      }
      if ((options & SET_TELE_ZERO) != 0) {
        setTelescopeNumber(1);
      }
      if ((options & RECORD) != 0 && doCommand) {
	recorder.record(getTelescopeNumber());
	// Pushes the current number to the mouse panel again after recording.
	setTelescopeNumber(getTelescopeNumber());
      }
      if ((options & BUMP_UP) != 0) {
	// Steps forward until an unrecorded telescope is selected. The allRecorded guard is needed
	// because with every flag set the loop would never find one and would not end. For example,
	// with 2 just recorded and 3 unrecorded it stops at 3.
	if (!recorder.allRecorded()) {
	while (recorder.isRecorded(getTelescopeNumber())) {
	  telescopeNum.bumpUp();
	}}
      }
      if ((options & CAMERA_OFF) != 0) {
        sendCommand("CAMERA OFF");
      }
      if ((options & QUIT) != 0) bailOut();
    }

    public void noClicked(ActionEvent e) {
      // The same listener serves both the confirm dialog and the already-recorded warning, so the
      // event source tells them apart. No on the warning mutes it for good, while No on a confirm
      // does nothing.
      if (e.getSource() == alreadyRecordedAlert) {
        vetoRecordedAlert = true;
	alreadyRecordedAlert = null;
      }
    }
    public void yesClicked(ActionEvent e) {
      // Yes on a confirm runs the command. OK on the warning only clears the reference so the
      // warning can appear again next time.
      if (e.getSource() != alreadyRecordedAlert) {
        performCommand();
      } else {
        alreadyRecordedAlert = null;
      }
    }
  }

  class CameraListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Toggles the camera state and the controls that depend on it. Turning the camera back on
      // pushes the telescope number to the mouse panel again; turning it off shows a hint in the
      // status bar.
      setCamera(!cameraOn);
      if (!cameraOn) {
        controlMouse.setStatusBar("You must turn the camera back on to continue");
      } else {
	setTelescopeNumber(getTelescopeNumber());
      }
    }
  }
}
