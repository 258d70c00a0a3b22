/*
 * A virtual joystick: a canvas turns the pointer's angle and distance from a reference point into
 * azimuth and elevation offsets, scaled by a sensitivity in relative mode or a field of view in
 * absolute mode. The outer container holds the canvas, a status label and a button panel, and its
 * choice handler writes the fields absolute, sensitivity and fieldOfView that the inner canvas
 * reads. A mouse press sends one move at once and starts a thread that repeats moveAction until
 * release clears alive. All pointer feedback is drawn in XOR mode, so drawing the same shapes
 * again erases them.
 */
package quanevia.ui.jrtd.control;

import quanevia.ui.jrtd.ui.Alert;

import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;

/** 
  * The virtual joystick.
  */

class ControlMouse extends Container implements ItemListener
{
    /** The joystick drawing canvas. */
    ControlMouseCanvas controlMouse;
    /** Status bar. */
    public Label statusBar;
    /** Whether or not we are in absolute or relative mode. */
    boolean absolute;
    /** User selected option button to be absolute or relative. */
    Choice relativeAbsolute;
    /** Sensitivity choice boxes. */
    Choice sensitivityChoice;
    /** Choice for field of view of joystick. */
    Choice rangeChoice;
    /** Button panel component. */
    Panel buttonPanel;
    /** Sensitivity range. */
    static final int LOW_SENSITIVITY = 2, 
        MEDIUM_SENSITIVITY = 8, HIGH_SENSITIVITY = 15;
    /** Set to true while the repeat thread runs; setting it to false
        stops the repeated moves. */
    boolean alive;
    /** Currently set sensitivity. */
    int sensitivity;
    /** Field of view choice. */
    int fieldOfView;
    
    /**
     * Lays out three rows: the canvas in row 0 takes all spare space (weighty 1), while the status
     * label and button panel keep their natural height with a 10 pixel gap above each.
     */
    ControlMouse( OpticalPointing parent )
    {
        // Built before the choices; the inner canvas reads this outer object's absolute,
        // sensitivity and fieldOfView fields.
        controlMouse = new ControlMouseCanvas( parent );

        absolute = false;
        // Status Bar
        statusBar = new Label("", Label.CENTER );
        statusBar.setForeground( Color.white );
        statusBar.setBackground( Color.blue );
        statusBar.setFont( new Font("Helvetica",Font.PLAIN,14));        
        relativeAbsolute = new Choice();
        relativeAbsolute.add("Relative Motion");
        relativeAbsolute.add("Absolute Motion");
        // absolute was just set to false, so at construction the choice stays on its first item,
        // "Relative Motion".
        if( absolute )
            relativeAbsolute.select("Absolute Motion");
        relativeAbsolute.addItemListener( this );
        sensitivity = MEDIUM_SENSITIVITY;
        sensitivityChoice = new Choice();
        sensitivityChoice.add("Low Sensitivity");
        sensitivityChoice.add("Medium Sensitivity");
        sensitivityChoice.add("High Sensitivity");
        // Picks the label matching the starting value; with sensitivity at MEDIUM_SENSITIVITY (8)
        // "Medium Sensitivity" is selected. A value other than 2, 8 or 15 would leave the first
        // item shown.
        switch( sensitivity )
            {
            case LOW_SENSITIVITY :
                sensitivityChoice.select("Low Sensitivity");
                break;
                case MEDIUM_SENSITIVITY :
                    sensitivityChoice.select("Medium Sensitivity");
                    break;
                    case HIGH_SENSITIVITY :
                        sensitivityChoice.select("High Sensitivity");
                        break;
            default:
                break;
            }
        sensitivityChoice.addItemListener( this );
        
        // The field of view reuses the sensitivity constants 2, 8 and 15 for small, medium and
        // large; in absolute mode it is the amin value reached at fractionOfCircle 1.
        fieldOfView = MEDIUM_SENSITIVITY;
        rangeChoice = new Choice();
        rangeChoice.add("Small field of view");
        rangeChoice.add("Medium field of view");
        rangeChoice.add("Large field of view");
        switch( fieldOfView )
            {
            case LOW_SENSITIVITY :
                rangeChoice.select("Small field of view");
                break;
                case MEDIUM_SENSITIVITY :
                    rangeChoice.select("Medium field of view");
                    break;
                    case HIGH_SENSITIVITY :
                        rangeChoice.select("Large field of view");
                        break;
            default:
                break;
            }
        rangeChoice.addItemListener( this );
        buttonPanel = new Panel();
        buttonPanel.add(relativeAbsolute);
        // Only one scale choice sits in the panel at a time; itemStateChanged swaps them when the
        // mode changes.
        if( absolute )            
            buttonPanel.add( rangeChoice );
        else
            buttonPanel.add( sensitivityChoice );
        
        setLayout( new GridBagLayout() );
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        add( controlMouse, gc );
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.insets = new Insets( 10, 0, 0, 0 );
        add( statusBar, gc );
        gc.gridy++;
        gc.insets = new Insets( 10, 0, 0, 0);
        add( buttonPanel, gc );

    }
    
    /** Respond to Choices. */
    public void itemStateChanged(ItemEvent e)
    {
        // AWT Choice events carry the item label as a String, and the event posted by the T key
        // passes a label too, so the cast holds for every source handled here.
        String selection;
        selection = (String)e.getItem();
        // Availability
        if(e.getSource() == relativeAbsolute )
            {
                // For the event posted by the T key, keyPressed has already flipped absolute by
                // the time this runs, so this assignment sets the same value.
                absolute = selection.equals( "Absolute Motion" );
                if( !absolute )
                    {
                        // relative
                        buttonPanel.remove(rangeChoice);
                        buttonPanel.add(sensitivityChoice);
                        // Adding and removing do not reposition children, so the panel is laid out
                        // again to show the swapped choice.
                        buttonPanel.doLayout();
                    }
                else
                    {
                        buttonPanel.remove(sensitivityChoice);
                        buttonPanel.add(rangeChoice);
                        buttonPanel.doLayout();
                    }
            }
        // Sensitivity
        if( e.getSource() == sensitivityChoice )
            {
                // The labels must match the strings added in the constructor exactly; an unmatched
                // label leaves the value unchanged.
                if( selection.equals("Low Sensitivity") ) sensitivity = LOW_SENSITIVITY;
                if( selection.equals("Medium Sensitivity") ) sensitivity = MEDIUM_SENSITIVITY;
                if( selection.equals("High Sensitivity") ) sensitivity = HIGH_SENSITIVITY;
            }
        // Field of view
        if( e.getSource() == rangeChoice )
            {
                if( selection.equals("Small field of view") ) fieldOfView = LOW_SENSITIVITY;
                if( selection.equals("Medium field of view") ) fieldOfView = MEDIUM_SENSITIVITY;
                if( selection.equals("Large field of view") ) fieldOfView = HIGH_SENSITIVITY;
            }
    }
    
    public void setTelescopeNumber( int num )
    {
        controlMouse.setTelescopeNumber( num );
    }
    
    public boolean isSenseReversed()
    { 
        return controlMouse.isSenseReversed();
    }
    
    public void setStatusBar( String status )
    {
      statusBar.setText( status );
    }    
    
  /**
   * Disables every choice, including the one not currently in the panel, so it stays in step when
   * the mode is swapped.
   */
  public void setEnabled( boolean enabled )
  {
    controlMouse.setEnabled( enabled );
    relativeAbsolute.setEnabled( enabled );
    sensitivityChoice.setEnabled( enabled );
    rangeChoice.setEnabled( enabled );
  }
    
    // ---------------------------------------------------------------------------
    /** Panel that contains central disk. */
    class CenterPanel extends Panel
    {
        /** Stores margins from master panel. */
        Insets i;
        
        CenterPanel( int borderWidth )
        {
            i = new Insets( borderWidth, borderWidth, borderWidth, borderWidth);
        }
        /**
         * Reports the same border width on all four sides, so a layout keeps children that far
         * from each edge.
         */
        public Insets getInsets() { return i; }
        
    }
    
    // ---------------------------------------------------------------------------
    
    /**
  ControlMouse drawing canvas.
  */
    class ControlMouseCanvas extends Canvas implements MouseListener, MouseMotionListener, KeyListener, ModifierWatcher, Runnable
    {
        int minDimension; // 90 percent of the smaller dimension (width or height) in pixels
        int maxDimension; // 90 percent of the larger dimension (width or height) in pixels
        Color NORMAL = Color.blue;
        Color NORMAL_BARS = Color.gray.brighter();
        Color HIGHLIGHTED = Color.red;
        Color DISABLED = Color.gray.brighter();
        /**
         * Top-left of the centred square area, moved inward by 5% of minDimension in setBounds;
         * drawNewStuff places its label relative to its y.
         */
        Point origin; 
        Point center; // center of the canvas
        Point pointFirstClicked; // position of mouse press
        Point oldPointFirstClicked; // used to erase last line
        boolean showTelNumber = true;
        int telescopeNum;
        int oldTelescopeNum;
        boolean enabled;
        Polygon[] arrow;
        OpticalPointing parent;
        public boolean oldAbsolute;
        /**
         * The old* fields record what was last drawn in XOR mode so that drawing it again erases
         * it.
         */
        public Point oldPoint;
        public String oldString;
        public String oldString2;
        Font helvetica;
        Font helveticaBig;        
        FontMetrics helveticaMetrics;
        FontMetrics helveticaBigMetrics;
        
        double amin; // the number of arcminutes
        double angle; // the angle of the point measured in radians
        double fractionOfCircle;
        Polygon toggleButton;
        boolean toggleHighlighted;
        /**
         * True by default; it adds PI to the angle in mouseMoved, so the offsets point opposite to
         * the pointer's direction.
         */
        boolean reverseSense= true; // reverse the direction of sensing
        int windowHeight;
        int windowWidth;
        /** The most recently started move thread. */
        public Thread repeatThread;
        /** How long to wait after button is pressed before repeat move. */
        final int INITIAL_DELAY = 300;
        /** How long to wait before the next repeated move. */
        final int REPEAT_DELAY = 100;
        /**
         * Holds the last key or press event; the was*Pressed methods read its modifier mask.
         */
        InputEvent previousMouseEvent;
        MouseEvent previousMouseMoveEvent;
        /** The actual values that the user has selected */
        double xOffset;
        double yOffset;
        /**
         * Amount already sent during the current press in relative mode; mousePressed resets it to
         * zero.
         */
        double cumXOffset;
        double cumYOffset;
        
        ControlMouseCanvas( OpticalPointing parent )
        {
            this.parent = parent;
            enabled = true;
            setBackground( Color.white );
            addMouseMotionListener(this);
            addMouseListener(this);
            addKeyListener(this);
            helvetica = new Font("Helvetica",Font.PLAIN,14);
            helveticaMetrics = getFontMetrics( helvetica );
            origin = new Point();
            center = new Point();
            // Created but not started; mousePressed replaces it with a fresh thread on each press.
            repeatThread = new Thread(this);
        }
        
        /** Return whether or not the direction of the mouse will be reversed */
        public boolean isSenseReversed() { return reverseSense; }
        
        /** Set the telescope being operated on */
        public void setTelescopeNumber( int num ) 
        {
            // Later checks overwrite earlier ones, so a camera that is off beats fiducial mode,
            // which beats the recorder state.
            telescopeNum = num;
            // is there still points left to be recorded
            String statusString = "";
            // With one point left the text reads "Data point still needed from antenna "; with two
            // it reads "Data points still needed from antennas ".
            String pluralChar = (parent.getRecorder().numberOfPointsLeft()==1 ? " " : "s ");
            if( parent.getRecorder().allRecorded() )
                statusString = "All points recorded. Press C to continue";
            else if( !parent.getRecorder().anyRecorded() )
                statusString = "New source : Hit R to record a point for the current antenna ("+
                    telescopeNum + ") ";
            else
                statusString += "Data point" + pluralChar + "still needed from antenna" + 
                    pluralChar + parent.getRecorder().pointsLeft();
            if( parent.isInFidutialMode() )
                statusString = "Antenna " + telescopeNum + " selected";
            if( !parent.isCameraOn() )
                statusString = "Turn the camera on to begin pointing. Click HELP for commands";
            
            setStatusBar( statusString );
            // A hidden joystick has no graphics; paint shows the number when it is back
            if( isDisplayable() ) updateTelescopeNum( getGraphics(), true );
        }
        
        /**
         * The event is stored before the enabled check, so modifier queries reflect the latest key
         * even while disabled. Arrows pass codes up 0, right 2, down 4, left 6 to the parent, with
         * this canvas as the watcher.
         */
        public void keyPressed( KeyEvent e )
        {
            previousMouseEvent = e;
            boolean ctrl_held = (e.getModifiers()&InputEvent.CTRL_MASK)!=0;
            
            if( enabled == false ) return;
            switch( e.getKeyCode() )
            {
            case KeyEvent.VK_LEFT : parent.arrowClicked(6, this); break;
            case KeyEvent.VK_RIGHT : parent.arrowClicked(2, this); break;
            case KeyEvent.VK_UP : parent.arrowClicked(0, this); break;
            case KeyEvent.VK_DOWN : parent.arrowClicked(4, this);  break;
            case KeyEvent.VK_R : parent.getRecordCommand().doCommand(); break;
            case KeyEvent.VK_C : parent.getContinueCommand().doCommand(); break;
        case KeyEvent.VK_P : if( ctrl_held ) { parent.getController().setDebug(true); new Alert(parent, "Debugging on").popItUp(); } break;
            case KeyEvent.VK_1 : parent.setTelescopeNumber( 1 ); break;
            case KeyEvent.VK_2 : parent.setTelescopeNumber( 2 ); break;
            case KeyEvent.VK_3 : parent.setTelescopeNumber( 3 ); break;
            case KeyEvent.VK_4 : parent.setTelescopeNumber( 4 ); break;
            case KeyEvent.VK_5 : parent.setTelescopeNumber( 5 ); break;
            case KeyEvent.VK_6 : parent.setTelescopeNumber( 6 ); break;
        // The new sense applies from the next mouseMoved call.
        case KeyEvent.VK_S : if( ctrl_held ) { reverseSense = !reverseSense; setStatusBar("The sense of motion has been reversed"); } break;
            // Choice.select does not fire an ItemEvent, so one is posted to make itemStateChanged
            // swap the scale choice. The mode flag, cursor and drawing are then updated at once,
            // using the last pointer position in the new mode.
            case KeyEvent.VK_T :
            String motion;
            relativeAbsolute.select(motion = !absolute ? "Absolute Motion" : "Relative Motion");
                        getToolkit().getSystemEventQueue().postEvent( new ItemEvent( relativeAbsolute, ItemEvent.ITEM_STATE_CHANGED, motion, absolute ? ItemEvent.SELECTED : ItemEvent.DESELECTED ) );  
                        absolute = !absolute; 
                        checkCursor(); 
                        mouseMoved(previousMouseMoveEvent);
                        break;
            // updateTelescopeNum erases the shown number by XOR and draws it again only when
            // showTelNumber is now true.
            case KeyEvent.VK_N : if( ctrl_held ) { showTelNumber = !showTelNumber; updateTelescopeNum(getGraphics(), true); } break;
            case KeyEvent.VK_0 : if( ctrl_held ) { parent.sendCommand("OPTICAL_OFFSETS# 0 0"); } break;
            default : break;
            }
        }
        public void keyReleased( KeyEvent e )
        {
        }
        public void keyTyped( KeyEvent e ) { }
        
        public void mouseClicked( MouseEvent e )
        { }
        /**
         * Stops repeated moves and drops the reference point, so later moves measure from the
         * centre and the relative label is empty.
         */
        public void mouseReleased( MouseEvent e )
        {
            killRepeatThread();
            pointFirstClicked = null;
        }
        
        /**
         * While the button is held, dragging recomputes the offsets that the repeat thread keeps
         * sending.
         */
        public void mouseDragged( MouseEvent e )
        {
            if( enabled == false ) return;
            mouseMoved( e );
        }
        
        /**
         * Takes keyboard focus so the key commands reach this canvas while the pointer is over it.
         */
        public void mouseEntered( MouseEvent e )
        {
            checkCursor();
            
            mouseMoved( e );
            requestFocus();
        }
        
        /** 
         * set the cursor to be either crosshair or move for absolute 
         * or relative respectively
         */
        private void checkCursor()
        {
            if (absolute)
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            else 
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            
        }
        
        /**
         * Draws the feedback at the exit position, where it stays until the next move or repaint.
         */
        public void mouseExited( MouseEvent e )
        {
            mouseMoved( e );
        }
        /**
         * Order matters: the reference point is stored and the cumulative offsets are cleared
         * before mouseMoved computes the offsets and moveAction sends the first one.
         */
        public void mousePressed( MouseEvent e )
        {
            if( enabled == false ) return;
            previousMouseEvent = e;
            pointFirstClicked = new Point( e.getX(), e.getY() );
            if( repeatThread != null )
                killRepeatThread();
            cumXOffset = 0d;
            cumYOffset = 0d;
            mouseMoved(e);
            // In relative mode the pointer sits on the reference point at the press, so this first
            // move is zero; in absolute mode it sends the offset of the press from the centre.
            moveAction(); // guarantee the first move will occur
            repeatThread = new Thread( this );
            // Set before the start, so a release before the thread runs still stops it
            alive = true;
            repeatThread.start();
        }
        
        /**
         * Absolute mode sends the full az/el offsets with three decimals. Relative mode sends only
         * the change since the last send, e.g. offsets 1.0 then 1.5 send 1.0 then 0.5, and repeats
         * send 0 while the pointer is still.
         */
        void moveAction()
        {
            if( absolute )
                parent.sendCommand( "GUI_OPTICAL# " +
                                    "AZ_ABSOLUTE=" + BumperBox.convertToString(xOffset, 3 ) +
                                    " EL_ABSOLUTE=" + BumperBox.convertToString( yOffset, 3) );
            else {
                double dxOffset = xOffset - cumXOffset;
                double dyOffset = yOffset - cumYOffset;
                cumXOffset += dxOffset;
                cumYOffset += dyOffset;
                parent.moveTelescope( dxOffset, dyOffset );
            }
        }
        
        
        /**
         * The event is stored before the enabled check so the T key can redraw from it. The
         * previous feedback is erased by drawing it again in XOR mode before the new values are
         * computed.
         */
        public void mouseMoved( MouseEvent e )
        {
            previousMouseMoveEvent = e;
            if( enabled == false ) return;
            Graphics g = getGraphics();
            g.setFont( helvetica );
            // at the very least, erase what's there
            g.setColor( Color.white );
            if( enabled )
                g.setXORMode( Color.blue );
            else
                g.setXORMode( Color.gray );
            
            // undraw the old stuff
            if( oldPoint != null )
            {
                drawNewStuff( g );
                oldPoint = null;
                oldString = null;
                oldPointFirstClicked = null;
            }
            
            Point refPoint;
            if (absolute)
                refPoint = center; // in absolute, we want and need the center point
            else
                refPoint = pointFirstClicked; // relative movement
            
            if( refPoint == null ) // usually occurs at startup
                refPoint = center;
            try {
                // Pointer exactly on the reference point gives 0/0, which is NaN; the check below
                // turns that into angle 0.
                angle = Math.atan((e.getY()-refPoint.y)/((double)(e.getX()-refPoint.x)));
            }
            catch( ArithmeticException ex )
            {
                if( e.getY() > refPoint.y )
                    angle = Math.PI/2f; 
                else
                    angle = -Math.PI/2f;
            }

            // atan only spans -PI/2..PI/2, so points left of the reference are moved to the other
            // half-circle. Pointer 10 px left gives PI, and with reverseSense 2PI, so xOffset is
            // positive.
            if( e.getX() - refPoint.x < 0 ) angle += Math.PI;
            if (reverseSense) angle += Math.PI;

            if (Double.isNaN(angle)) angle = 0.0;
            
            // distance from the reference point relative to half the larger dimension
            fractionOfCircle = Math.sqrt( Math.pow(e.getY()-refPoint.y,2) + Math.pow(e.getX()-refPoint.x,2) )/(maxDimension / 2);
            oldPoint = new Point( e.getX(), e.getY() );
            oldPointFirstClicked = pointFirstClicked;
            if( absolute )
                amin = fieldOfView*fractionOfCircle;
            else
                amin = sensitivity*fractionOfCircle;
            
            xOffset = amin * Math.cos(angle);
            // Screen y grows downward, so the sine is negated; without reverseSense, moving up
            // gives a positive yOffset.
            yOffset = -amin * Math.sin(angle);
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(3);
            nf.setMinimumFractionDigits(3);
            // In relative mode the amin label shows only while a button is held; absolute mode
            // replaces it with two az and el lines.
            if( pointFirstClicked != null )
                oldString = "amin= "+nf.format(amin);
            else
                oldString = "";
            oldAbsolute = absolute;
            if( oldAbsolute )
            {
                oldString = "az= "+nf.format( amin * Math.cos(angle) );
                oldString2 = "el= "+nf.format( yOffset );
            }
                
            drawNewStuff( g );
            // Graphics from getGraphics is created for this call and must be disposed.
            g.dispose();
            
        }
        /**
         * undraw and redraw label and line
         */
        public void drawNewStuff(Graphics g)
        {
            if( oldPoint == null ) return;
            if(enabled) g.setXORMode( Color.blue ); 
            else g.setXORMode( Color.gray );
            g.setColor( Color.white );
            g.setFont( helvetica );
            if( oldAbsolute )
            {
                g.fillOval( oldPoint.x-5, oldPoint.y-5, 10, 10 );
            }
            else
            {
                if( oldPointFirstClicked != null )
                    g.drawLine( oldPointFirstClicked.x, oldPointFirstClicked.y, oldPoint.x, oldPoint.y);
            }
            int x = center.x-helveticaMetrics.stringWidth(oldString)/2;
            int y = (int)(origin.y+minDimension*0.8);
            
            g.drawString( oldString, x, y);
            if( oldAbsolute )
                g.drawString( oldString2, x, y+helveticaMetrics.getHeight());
        }
        /**
         * The number is drawn 3/8 of minDimension above the centre, corrected by half the font
         * height, in the large font set by setBounds. paint passes false because it has already
         * cleared the background.
         */
        public void updateTelescopeNum(Graphics g, boolean removePrevious)
        {
            if( enabled )
                g.setXORMode( Color.red); 
            else 
                g.setXORMode( Color.gray.brighter() );
            g.setColor(Color.white);
            g.setFont( helveticaBig );
            if( oldTelescopeNum != 0 && removePrevious )
                g.drawString( ""+oldTelescopeNum, center.x-helveticaBigMetrics.stringWidth(""+oldTelescopeNum)/2, 
                              center.y-minDimension/4+helveticaBigMetrics.getHeight()/2-minDimension/8);
            
            // Cleared before the early return so a hidden number is not drawn again later by an
            // erase.
            oldTelescopeNum = 0;
            if( !showTelNumber ) return;
            
            g.drawString( ""+telescopeNum, center.x-helveticaBigMetrics.stringWidth(""+telescopeNum)/2, 
                          center.y-minDimension/4+helveticaBigMetrics.getHeight()/2-minDimension/8);
            
            oldTelescopeNum = telescopeNum;
        }
        
        /**
         * Only the field changes, not the AWT enabled state; the handlers check the field, and
         * repaint redraws in the disabled colours.
         */
        public void setEnabled( boolean enabled )
        {
            this.enabled = enabled;
            repaint();
        }
        
        /**
         * For 500x400: origin (50,0) then (68,18), minDimension 360, maxDimension 450, centre
         * (250,200), big font size 120. Old XOR state is dropped because the resized canvas is
         * repainted and old shapes would no longer match.
         */
        public void setBounds( int x, int y, int w, int h )
        {
            if( w>h ) {
                origin = new Point( (w-h)/2, 0);
                minDimension = (int) (h*0.9);
                maxDimension = (int) (w*0.9);
            }
            else {
                origin = new Point( 0, (h-w)/2);
                minDimension = (int) (w*0.9);
                maxDimension = (int) (h*0.9);
            }
            
            windowHeight = h;
            windowWidth = w;
            origin.translate( (int) (minDimension*0.05), (int) (minDimension*0.05));
            center = new Point( w/2, h/2 );
            helveticaBig = new Font("Helvetica",Font.PLAIN,minDimension/3);
            helveticaBigMetrics = getFontMetrics( helveticaBig );
            oldPoint=null;
            oldString=null;
            super.setBounds(x,y,w,h);
        }
        
        // ----------------------------------------------------------------------
        /**
         * Repeats the move while the button is held, after an initial delay.
         */
        public void run()
        {
            try
            {
                Thread.sleep(INITIAL_DELAY);
                // Only the thread of the latest press repeats; one of an earlier press ends here
                while(alive == true && repeatThread == Thread.currentThread()) 
                {
                    moveAction();
                    
                    Thread.sleep(REPEAT_DELAY);   // delay for task
                }
            } catch (InterruptedException e)
            {
                // Terminate thread on exception
                alive = false;
            }            
        }
        
        /**
         * Only clears the flag; the thread stops at its next loop check, so a sleep in progress
         * finishes first.
         */
        public void killRepeatThread()
        {
            alive = false;
        }
        
        // ---------------------------------------------------------------------------
        
        /** Paint the panel and its subcomponents. */
        public void paint(Graphics g) 
        {
            if( enabled )
                g.setColor(NORMAL);
            else
                g.setColor(DISABLED);
            // outline
            g.fillRect(0,0,windowWidth,windowHeight);
            g.setColor(Color.white);
            g.fillRect(3,3,windowWidth-6,windowHeight-6);
            // draw the crosshairs
            if( enabled )
                g.setColor(NORMAL_BARS);
            else
                g.setColor(DISABLED);
            g.fillRect( center.x-minDimension/8, center.y, minDimension/4, 1);
            g.fillRect( center.x, center.y-minDimension/8, 1, minDimension/4);
            
            if( enabled )
                g.setColor(NORMAL);
            else
                g.setColor(DISABLED);
            drawNewStuff( g );
                updateTelescopeNum( g, false);
        }
        
        // ------------------------------------------------------------------------
        public Dimension getPreferredSize()
        {        
            return new Dimension( 400,400);
        }
        
        /**
         * Each was*Pressed method reads the last key or press event's modifiers and returns false
         * before any such event.
         */
        public boolean wasShiftPressed()
        {
            if( previousMouseEvent == null ) return false;
            if( 0 != (previousMouseEvent.getModifiers() & InputEvent.SHIFT_MASK) )
                return true;
            return false;
        }
        public boolean wasCtrlPressed()
        {
            if( previousMouseEvent == null ) return false;
            if( 0 != (previousMouseEvent.getModifiers() & InputEvent.CTRL_MASK) )
                return true;
            return false;
        }
        public boolean wasAltPressed()
        {
            if( previousMouseEvent == null ) return false;
            if( 0 != (previousMouseEvent.getModifiers() & InputEvent.ALT_MASK) )
                return true;
            return false;
        }
        public boolean wasRightButtonPressed()
        {
            if( previousMouseEvent == null ) return false;
            if( 0 != (previousMouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) )
                return true;
            return false;
        }
    }
}
