package quanevia.ui.jrtd.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
   A Split pane but without the split pane.  Any number of Components can be added, and they will share their vertical space.
*/
public class SplitComponent extends Container implements LayoutManager2, ComponentListener {

    /** The maximum number of components allowed in the Split */
    final static int MAX_COMPONENTS = 100;

    /** The default height of the spiltModule */
    final static int DEFAULT_HEIGHT = 50;

    /**
     * This is used as the height of the handles placed between components.
     */
    final static int DEFAULT_HANDLE_WIDTH = 10;

    /** Space to left and right of main Component*/
    final static int DEFAULT_HORIZONTAL_MARGIN = 4;

    /** Space between components */
    final static int DEFAULT_VERTICAL_MARGIN = 2;

    /** Default min space between components */
    final static int DEFAULT_MIN_SPACING = 20;

    /** The minimum width */
    static final int MINIMUM_WIDTH = 100;

    /** The preferred width */
    final static int PREFERRED_WIDTH = 350;

    public static int instanceCount = 0;

    /** How many components there are in total */
    public int components = 0;

    /** Space to left and right of component1 */
    public int horizMargin = DEFAULT_HORIZONTAL_MARGIN;

    /** Space between components */
    public int vertMargin = DEFAULT_VERTICAL_MARGIN;

    /** Min space between components */
    public int minSpacing = DEFAULT_MIN_SPACING;

    public int minYpos = 22;

    /** Array of Components and their respective bars */
    SandwichComponent[] sandwichComponent = new SandwichComponent[MAX_COMPONENTS];

    /** This instance is used to represent the bar being moved while it isn't actually being moved.  Whatever handle is being moved is just made invisible and this moveableHandle is made visible instead and set to the same position as the handle being dragged. */
    public DraggableHandle moveableHandle;

    boolean hasBeenLayedOut = false;

    /** This is the DraggableHandle whose handle is currently being dragged */
    public DraggableHandle handleToMove;

    /** If true, the drag is shown while it happens by moving a stand-in handle, rather than only laying out the container when the mouse is released. */
    public boolean realtimeDrag = useRealtimeDrag();

    public SplitComponent(int margin)
    {
        this();
        vertMargin = margin;
        horizMargin = margin;
    }

    public SplitComponent()
    {
        this.setName("splitComponent");
        this.setBackground(Color.white);

        //Make a moveableHandle to deal with dragging the handles
        moveableHandle  = new DraggableHandle(6);

        super.add(moveableHandle);
        moveableHandle.setBounds(0, 0, 0, 0);
        moveableHandle.disableMargin();

        addComponentListener(this);

        //we're the layout manager
        this.setLayout(this);

    }

    public void remove(Component c)
    {
        super.remove(c);

        // removeSandwich calls remove() on handles, so returning here stops a handle removal from
        // being looked up as a sandwich and from re-entering removeALayoutComponent.
        if(c instanceof DraggableHandle)
            return;

        //removeALayoutComponent removes the sandwich that wraps this component
        removeALayoutComponent(c);

        doLayout();
    }

    public Component add(Component c)
    {
        return add(c, DEFAULT_MIN_SPACING, DEFAULT_MIN_SPACING, 1.0);
    }

    public Component add(int compNum, Component c)
    {
        return add(compNum, c, DEFAULT_MIN_SPACING, DEFAULT_MIN_SPACING, 1.0);
    }

    public Component add(Component c, int height)
    {
        return add(c, height, DEFAULT_MIN_SPACING, 1.0);
    }

    public Component add(Component c, int preferred_height, double weight)
    {
        return add(c, preferred_height, DEFAULT_MIN_SPACING, weight);
    }

    public Component add(Component c, int preferred_height, int min_height, double weight)
    {
        //Add after the last component
        return add(components, c, preferred_height, min_height, weight);
    }

    //compNum is 0 indexed
    public Component add(int compNum, Component c, int preferred_height, int min_height, double weight)
    {
        DraggableHandle dh = null;

        // -1 means append after the last component.
        if(compNum == -1)
            compNum = components;

        //if there are already components, add an Handle in the appropriate position and create another 'sandwich'
        if(compNum > 0)
        {
            dh = new DraggableHandle(DEFAULT_HANDLE_WIDTH);

            // Child 0 is always moveableHandle and sandwich i's component sits at child (i-1)*2+1,
            // so the handle following sandwich compNum goes at compNum*2. For example, with
            // compNum 2, component 2 is child 3 and the new handle becomes child 4.
            super.add(dh, compNum * 2);

            //If this component has been set up - arrange the existing components to make space for this one
            //Note that resize works down to the min height, and this only expands to the min height of the component being added (so we won't see the complete expansion of the component being added)
            if(hasBeenLayedOut)
                 resizeSandwiches(-preferred_height-dh.getHeight(), true);

            //the handle on the bottom of this component pushes everything else beneath it
            if(sandwichComponent[compNum].getNextDH() != null)
                sandwichComponent[compNum].getNextDH().moveAll(preferred_height + dh.getHeight());

            //put the handle in the correct position before the component is actually created
            dh.setPos(sandwichComponent[compNum].getBottom());
        }
        //Inserting at the start of existing components: the new handle goes below the new first component, and everything beneath it is moved down to make space
        else if(components > 0 && compNum == 0)
        {
            dh = new DraggableHandle(DEFAULT_HANDLE_WIDTH);
            // Child 1 sits in front of the old first component. The new component is then also
            // added at 1, which pushes this handle to child 2.
            super.add(dh, 1);

            //the handle sits directly below the new first component
            dh.setPos(preferred_height);

            //If this component has been set up - arrange the existing components to make space for this one
            if(hasBeenLayedOut)
                resizeSandwiches(-preferred_height-dh.getHeight(), true);

            //the handle on the bottom of this component pushes everything else beneath it
            if(sandwichComponent[1].getNextDH() != null)
                sandwichComponent[1].getNextDH().moveAll(preferred_height + dh.getHeight());
        }

        components++;

        // The number passed is the new total count, not the insert position. It is only used by
        // toString.
        SandwichComponent sc = new SandwichComponent(c, components, preferred_height, min_height, weight);

        //Copy all components after the 'inserted' component down by one position
        for(int i = components; i >= compNum+1; i--)
            sandwichComponent[i + 1] = sandwichComponent[i];

        //Insert the SandwichComponent into the position after the component that the user wants to 'go after'
        sandwichComponent[compNum + 1] = sc;

        //For each component
        for(int i = 1; i <= components; i++)
        {
            if(dh != null)
            {
                //When inserting at the start, the new handle lies below the new sandwich; otherwise it lies above it
                if(compNum == 0)
                {
                    dh.setPreviousSC(sc);
                    sc.setNextDH(dh);
                }
                else
                {
                    dh.setNextSC(sc);
                    sc.setPreviousDH(dh);
                }
            }
        }

        //Knit together next DH's and previous SC's - note that SC's can be null
        //If this is the start of a chain with more than one component, link the new handle to the component after this first one - and to that component's handle, if it has one
        if(compNum == 0 && components > 1)
        {
            // After the shift, the old first sandwich is at index 2 of the 1-based array.
            dh.setNextSC(sandwichComponent[2]);
            sandwichComponent[2].setPreviousDH(dh);

            if(sandwichComponent[2].getNextDH() != null)
            {
                dh.setNextDH(sandwichComponent[2].getNextDH());
                sandwichComponent[2].getNextDH().setPreviousDH(dh);
            }
        }

        //If this is not the start component, the new handle lies between the previous sandwich and this one
        if(compNum != 0)
        {
            dh.setPreviousSC(sandwichComponent[compNum]);
            sandwichComponent[compNum].setNextDH(dh);

            if(sandwichComponent[compNum].getPreviousDH() != null)
            {
                dh.setPreviousDH(sandwichComponent[compNum].getPreviousDH());
                sandwichComponent[compNum].getPreviousDH().setNextDH(dh);
            }

            //If there is a sandwich after this one, patch this component and its handle into the handle list before it
            if(sandwichComponent[compNum + 2] != null)
            {
                sc.setNextDH(sandwichComponent[compNum + 2].getPreviousDH());
                dh.setNextDH(sandwichComponent[compNum + 2].getPreviousDH());
                sandwichComponent[compNum + 2].getPreviousDH().setPreviousDH(dh);
                sandwichComponent[compNum + 2].getPreviousDH().setPreviousSC(sc);
            }
        }

        if(compNum == 0)
            super.add(c, 1);
        else
            super.add(c, compNum*2 + 1);

        //Before the first layout the container has no height to snap against, so the new sandwich keeps its preferred height
        if(dh != null && hasBeenLayedOut)
            dh.snap();

        if(hasBeenLayedOut)
            doLayout();

        return c;
    }

    public boolean useRealtimeDrag() {
	//detect OS
	String os = System.getProperty("os.name");
	if(os.startsWith("Solaris") || os.startsWith("SunOS") || os.startsWith("Windows"))
	    return true;
	else
	    return false;
    }

    /**
     * Container.remove reports removals here, but the sandwich bookkeeping is done in
     * remove(Component) instead, so this stays empty.
     */
    public void removeLayoutComponent(Component c) {
    }

    //When a layout has a component removed from it
    public void removeALayoutComponent(Component c) {
	for(int i = 1; i <= components; i++)
	    if(sandwichComponent[i].getComponent() == c) {
		removeSandwich(i);
		return;
	    }
    }

    /** Remove sandwich of the specified order.  The first one is #1 */
    public void removeSandwich(int i) {

	// The array is 1-based and slot 0 is never used.
	SandwichComponent sc = sandwichComponent[i];

	//these could be null if there's only one component
	DraggableHandle nextDH = sc.getNextDH();
	DraggableHandle previousDH = sc.getPreviousDH();

	//knit together after we're gone
	DraggableHandle nextNextDH = null;
	SandwichComponent nextSC = null;
	DraggableHandle previousPreviousDH = null;
	SandwichComponent previousSC = null;

	if(previousDH != null)
	    previousPreviousDH = previousDH.getPreviousDH();
	if(nextDH != null)
	    nextSC = nextDH.getNextSC();
	if(nextDH != null)
	    nextNextDH = nextDH.getNextDH();
	if(previousDH != null)
	    previousSC = previousDH.getPreviousSC();

	//Remove the handle below this sandwich and link its neighbours together
	if(nextDH != null)
	{
	    remove(nextDH);

	    //if there's nothing before, there won't be a previous dh
	    if(previousDH != null)
	    {
		previousDH.setNextSC(nextSC);  //this may be null
		previousDH.setNextDH(nextNextDH);       //this may be null
	    }

	    // A handle always lies between two sandwiches, so nextSC is non-null whenever nextDH is.
	    nextSC.setPreviousDH(previousDH);

	    if(nextNextDH != null)
	    {
		nextNextDH.setPreviousDH(previousDH);
		nextNextDH.snap();
	    }
	}

	//This is for the case of removing the last component - just knit together the last dh and sc in the backwards chain using previousPrevious
	if(i == components)
	{
	    if(previousDH != null)
	    {
		remove(previousDH);

		if(previousPreviousDH != null)
		{
		    previousPreviousDH.setNextDH(null);
		}

		previousSC.setNextDH(null);
	    }
	}

	//Move all following sandwiches up one place in the array
	for(int j = i; j <= components; j++)
	    sandwichComponent[j] = sandwichComponent[j + 1];

	sandwichComponent[components] = null;

	components--;
    }

    public void addLayoutComponent(Component c, Object constraints) {
	addLayoutComponent("BAD CALL", c);
    }

    public float getLayoutAlignmentX(Container target) {
	return Component.LEFT_ALIGNMENT;
    }

    public float getLayoutAlignmentY(Container target) {
	return Component.TOP_ALIGNMENT;
    }

    //When a layout has a component added to it
    public void addLayoutComponent(String name, Component c) {

    }

    public Dimension minimumLayoutSize(Container p) {
	return getMinimumSize();
    }
    public Dimension preferredLayoutSize(Container p) {
	return null;
    }

    public Dimension getMinimumSize() {
	// The sum is the minimum heights plus each handle below a sandwich plus both margins. For
	// example, two sandwiches of minimum 20, a 10 px handle and vertMargin 2 give 54. Width is at
	// least 100 plus both horizontal margins.
	int height = 0;
	int width = MINIMUM_WIDTH;

	for(int i = 1; i <= components; i++) {
	    SandwichComponent sc = sandwichComponent[i];
	    height += sc.getMinHeight();
	    if(sc.getMinWidth() > width)
		width = sc.getMinWidth();

	    if(sc.getNextDH() != null)
		height += sc.getNextDH().getHeight();
	}

	height += vertMargin * 2;
	width += horizMargin * 2;

	return new Dimension(width, height);
    }

    public void setPreferredSize() {
	for(int i = 1; i <= components; i++)
	    sandwichComponent[i].setPreferredSize();

	doLayout();
    }

    void spew(String s) {
	System.out.println(s);
    }

    //How big it would like to be
    public Dimension getPreferredSize() {
	// This is computed as in getMinimumSize but with preferred sizes, starting from a width of
	// 350.
	int height = 0;
	int width = PREFERRED_WIDTH;

	for(int i = 1; i <= components; i++) {
	    SandwichComponent sc = sandwichComponent[i];
	    height += sc.getPreferredHeight();
	    if(sc.getPreferredWidth() > width)
		width = sc.getPreferredWidth();

	    if(sc.getNextDH() != null)
		height += sc.getNextDH().getHeight();
	}

	height += vertMargin * 2;
	width += horizMargin * 2;

	return new Dimension(width, height);
    }

    public void invalidateLayout(Container target) {
    }

    public Dimension maximumLayoutSize(Container target) {
	return null;
    }

    public void setSize(Dimension d) {
	super.setSize(d);
    }

    /**
     * The result is in container pixels: positive is unallocated height and negative is overflow.
     * For example, height 300, last bottom 250 and vertMargin 2 gives 46. It needs at least one
     * sandwich.
     */
    private int getSpaceLeft() {
	SandwichComponent previousSC = sandwichComponent[components];
	return this.getBounds().height - previousSC.getBottom() - 2 * vertMargin;
    }

    public void layoutContainer(Container parent) {
	//nothing to layout, don't bother
	if(components == 0)
	    return;

	// AWT layouts hold the tree lock while moving children.
	synchronized(parent.getTreeLock()) {

	    //If there is only one component, expand it to fill the space and don't bother calling resizeSandwiches
	    if(components == 1)
	    {
		// The single sandwich's height is set to fill everything inside the vertical margins. Its
		// bounds are still set in the loop below.
		sandwichComponent[1].setHeight(parent.getBounds().height - 2 * vertMargin);
	    }
	    else
		resizeSandwiches(getSpaceLeft(), false);

	    //In case the parent was resized, we need to move the handles and resize all the components
	    int top = vertMargin;   //updated as we find handles
	    int bottom = vertMargin;

	    Dimension size = parent.getSize();

	    //For each sandwich component
	    for(int i = 1; i <= components; i++) {

		//Get the component
		SandwichComponent sc = sandwichComponent[i];

		//Layout the draggable handle which is under the component - the last component has no handle below it
		if(i < components) {

		    //Get the handle which is controlling this component
		    DraggableHandle dh = (DraggableHandle)getComponent(i * 2);

		    //Position and stretch the handle
		    top = vertMargin + dh.getPos();

		    dh.setBounds(0, top, size.width, dh.getHeight());

		    bottom = top + dh.getHeight();
		}

		// For the last sandwich this block is skipped, so bottom still holds the bottom of the
		// last handle, which is where that sandwich starts.
		if(i == 1) {
		    top = vertMargin;
		} else if(i != components) {
		    //The top is determined by the handle below this sandwich and its height
		    DraggableHandle dh = (DraggableHandle)getComponent(i * 2);

		    // A middle sandwich sits directly above the handle below it.
		    top = vertMargin + dh.getPos() - sc.getHeight();
		} else if(i == components) {
		    top = bottom;
		}

		//Position and stretch the component (at intervals of 2, because there is a handle inbetween each)
		getComponent((i - 1) * 2 + 1).setBounds(horizMargin, top, size.width - horizMargin * 2, sc.getHeight());
		getComponent((i - 1) * 2 + 1).validate();
	    }

	    //Component 0 is the moveableHandle
	    getComponent(0).setVisible(false);
	    getComponent(0).validate();

	    // Once this is set, later adds shrink existing sandwiches to make room and re-lay the
	    // container out.
	    hasBeenLayedOut = true;
	}
    }

    /**
       Resizes the sandwiches, sharing the space between them by weight.
     @param resizeBy The amount of vertical space to add to the sandwiches.  Negative (to be taken away from the sandwiches) or positive
     @param leaveSpace Don't "give" the remainder of the space to the largest component - leave the space so that you can add a new component without loosing space
    **/
    public void resizeSandwiches(int resizeBy, boolean leaveSpace) {

	//While there is space left to allocate to the sandwiches
	do {

	    //Work out the total weight of the components that can take part in this resize
	    double totalweight = 0.0;

	    // grow(0) raises any sandwich below its minimum before the weights are summed.
	    for(int i = 1; i <= components; i++) {
		SandwichComponent sc = sandwichComponent[i];
		sc.checkIsMinimumSize();

		//If this is a grow
		if(resizeBy >= 0)
		    totalweight += sc.getWeight();
		else {
		    //if this is a shrink, components at minimum size have no space to give
		    if(!sc.isMinimumSize())
		    totalweight += sc.getWeight();
		}
	    }

	    //Allocate the resizing to the sandwiches in proportion to their weight, and find the sandwich with the highest weight to allocate any remainder to after everything is done
	    SandwichComponent maxweightSC = null;

	    //If there is at least one component with weight
	    if(totalweight != 0.0) {
		for(int i = 1; i <= components; i++) {
		    SandwichComponent sc = sandwichComponent[i];
		    //divide the amount to resize by between all components, weighted by their proportion of the total weight
		    sc.grow((int)(resizeBy * (sc.getWeight() / totalweight)));

		    //Keep maxweightSC as the highest weight component that can still be resized in this direction
		    if((maxweightSC == null) || (sc.getWeight() > maxweightSC.getWeight()))
		    {
			if(!sc.isMinimumSize() || resizeBy >= 0)
			    maxweightSC = sc;
		    }
		}
	    } else {
		//if there is no weight then all components are resized equally
		for(int i = 1; i <= components; i++) {
		    SandwichComponent sc = sandwichComponent[i];
		    // Integer division here too. For example, -25 over 2 sandwiches gives -12 each.
		    sc.grow(resizeBy / components);

		    if((maxweightSC == null) || (sc.getWeight() > maxweightSC.getWeight()))
		    {
			if(!sc.isMinimumSize() || resizeBy >= 0)
			    maxweightSC = sc;
		    }
		}
	    }

	    //nothing can be resized any more
	    if(maxweightSC == null)
		break;

	    //attach any remaining resizing to the greatest weight sandwichComponent
	    if(!leaveSpace)
		maxweightSC.grow(getSpaceLeft());

	    //grow limits shrinking to the minimum height, so recalculate what is still left to allocate
	    resizeBy = getSpaceLeft();

	    //If there is no resize left or we don't want to apply any more resize, then we exit
	} while(resizeBy != 0 && !leaveSpace);
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    //Called when the splitComp is resized
    public void componentResized(ComponentEvent e) {
    }

    /*
      A SandwichComponent encapsulates a single Component together with its height settings and weight.

      It knows the DraggableHandle above it and the one below it, either of which may be null for the first or last Component.
    */
    class SandwichComponent {

	/** The component embedded in this SandwichComponent */
	Component comp;

	/** The number of this SandwichComponent as it was added */
	int number;

	/** Height and weight as specified addition */
	int minHeight, minWidth, preferredHeight, preferredWidth, height;
	double weight;

	/** The bar on top of the component which separates it from whatever is above */
	DraggableHandle previousDH;

	/** The bar on the bottom of the component, which separates it from whatever is below */
	DraggableHandle nextDH;

	SandwichComponent(Component c, int number, int preferredHeight, int minHeight, double weight) {
	    this.comp = c;
	    this.number = number;
	    // The minimum height is never negative. height keeps the requested preferred height even
	    // if it is below the minimum, until the next grow clamps it.
	    this.minHeight = 0;

	    this.minWidth = c.getMinimumSize().width;
	    this.preferredWidth = c.getPreferredSize().width;

	    this.preferredHeight = preferredHeight;
	    this.height = preferredHeight;
	    this.weight = weight;

	    if(minHeight > this.minHeight)
		this.minHeight = minHeight;

	    // The preferred height is raised to at least the minimum, and the preferred width to at
	    // least the minimum width.
	    if(minHeight > this.preferredHeight)
		this.preferredHeight = minHeight;

	    if(minWidth > preferredWidth)
		preferredWidth = minWidth;
	}

	public String toString() {
	    return "SandwichComponent [id=" + number + ", currentHeight=" + height + ", minHeight=" + minHeight + ", weight=" + weight + "]";
	}

	public void setPreviousDH(DraggableHandle dh) {
	    previousDH = dh;
	}

	public void setNextDH(DraggableHandle dh) {
	    nextDH = dh;
	}

	public DraggableHandle getPreviousDH() {
	    return previousDH;
	}

	public DraggableHandle getNextDH() {
	    return nextDH;
	}

	public Component getComponent() {
	    return comp;
	}

	public int getBottom() {
	    // This is in handle coordinates, below the top margin. The first sandwich has no handle
	    // above it, so its bottom is just its height.
	    int a = height;

	    if(previousDH != null)
		a = previousDH.getPos() + previousDH.getHeight() + height;

	    return a;
	}

	/** Minimum height that this SandwichComponent can sink to */
	public int getMinHeight() {
	    return minHeight;
	}

	public int getMinWidth() {
	    return minWidth;
	}

	public int getNumber() {
	    return number;
	}

	public double getWeight() {
	    return weight;
	}

	public int getHeight() {
	    return this.height;
	}

	public int getPreferredWidth() {
	    return this.preferredWidth;
	}

	public boolean isMinimumSize() {
	    // This is an exact match, which holds because grow clamps the height to exactly minHeight.
	    return height == minHeight;
	}

	public void checkIsMinimumSize() {
	    //clamps the height to the minimum height
	    grow(0);
	}

	/** Ammt is how much to grow (negative shrink).  The height never goes below the minimum height; it returns the amount actually applied */
	public int grow(int ammt) {

	    // Only the applied amount moves the handles below. For example, height 30, minimum 20 and
	    // grow(-15) give height 20, return -10, and every lower handle moves up 10.
	    height += ammt;
	    if(height < minHeight) {
		ammt -= height - minHeight;
		height = minHeight;
	    }

	    //Move all Handles under this by the amount this grew or shrank
	    DraggableHandle nDH = nextDH;
	    // Each handle is moved once along the nextDH chain, so every handle below this sandwich
	    // shifts by the same amount.
	    while(nDH != null) {
		nDH.move(ammt);
		nDH = nDH.getNextDH();
	    }

	    return ammt;
	}

	public void setPreferredSize() {
	    grow(preferredHeight-height);
	}

	public void setHeight(int height) {
	    this.height = height;
	}

	public void setBounds(int x, int y, int width, int height) {
	    comp.setBounds(x, y, width, height);
	    this.height = height;
	}

	public int getPreferredHeight() {
	    return preferredHeight;
	}
    }					//END OF THE SandwichComponent CLASS

    /*
      The java.awt.Canvas which is displayed between components in a SplitComponent

      There is one between every two neighbouring components.
    */
    class DraggableHandle extends Canvas implements MouseMotionListener, MouseListener {

	/**
	 * This is only the initial width; layoutContainer stretches handles to the container width.
	 */
	int width = 200;

	/** vposition of the top, relative to outside edge */
	int vpos;

	/** The height of this handle */
	int height;

	/** The postion which the mouse was in before the drag */
	int mouseStartPos = 0;

	int vMargin = DEFAULT_VERTICAL_MARGIN;

	/** Whether to leave a margin which is always white (bgcolor) or whether to paint a color on the whole handle. */
	private boolean margin = true;

	/** Whether to paint it or not - the handle being dragged is hidden while the moveableHandle is shown in its place */
	public boolean drawable = true;

	/* The SandwichComponent below this handle */
	SandwichComponent nextSC = null;

	/* The SandwichComponent above this handle */
	SandwichComponent previousSC = null;

	/** The DraggableHandle immediately above this one, or null */
	DraggableHandle previousDH = null;

	/** The DraggableHandle immediately below this one, or null */
	DraggableHandle nextDH = null;

	int instanceIndex;

	/** Create a default width, DEFAULT_HANDLE_WIDTH high DraggableHandle */
	DraggableHandle() {
	    this(DEFAULT_HANDLE_WIDTH);
	}

	/** Create a default width, specified height Handle */
	DraggableHandle(int height) {
	    this.height = height;
	    setSize(width, height);

	    addMouseMotionListener(this);
	    addMouseListener(this);

	    //For identifying instances
	    instanceIndex = ++instanceCount;
	}

	/** Disable the margin, so paint() fills the whole height of the Handle */
	public void disableMargin() {
	    margin = false;
	}

	/** Set whether the Canvas should draw */
	public void setDrawable(boolean bool) {
	    drawable = bool;

	    // A hidden handle must repaint to disappear. Turning drawing back on relies on a later
	    // repaint.
	    if(bool == false)
		repaint();
	}

	public void setWidth(int newWidth) {
	    width = newWidth;

	    this.setSize(width, height);
	}

	/** Return the height of this Handle */
	public int getHeight() {
	    // This is the fixed handle height, not the current bounds, so layout arithmetic is
	    // unaffected by how the handle was last sized.
	    return height;
	}

	public void setPreviousSC(SandwichComponent sc) {
	    previousSC = sc;
	}

	public void setNextSC(SandwichComponent sc) {
	    nextSC = sc;
	}

	public SandwichComponent getPreviousSC() {
	    return previousSC;
	}

	public SandwichComponent getNextSC() {
	    return nextSC;
	}

	public void setPreviousDH(DraggableHandle dh) {
	    previousDH = dh;
	}

	public void setNextDH(DraggableHandle dh) {
	    nextDH = dh;
	}

	public DraggableHandle getPreviousDH() {
	    return previousDH;
	}

	public DraggableHandle getNextDH() {
	    return nextDH;
	}

	public void paint(Graphics g) {

	    if(drawable) {
		Rectangle r = this.getBounds();

		g.setColor(Color.gray);

		//The stand-in handle shown while dragging is drawn in a different colour
		if(this == SplitComponent.this.moveableHandle)
		    g.setColor(Color.green);

		//Draw rectangle within the 2D space of this Canvas
		if(margin)
		    g.fillRect(1, vMargin, r.width - 2, r.height - vMargin * 2);
		else
		    g.fillRect(1, 0, r.width - 2, r.height);
	    }
	}

	public int getPos() {
	    return vpos;
	}

	/** Set the position and repaint */
	public void setPos(int pos) {
	    this.vpos = pos;

	    repaint();
	}

	/**
	 * Only this handle moves; moveAll also shifts every handle below it.
	 */
	public void move(int ammount) {
	    vpos += ammount;
	}

	/** Recursively move this handle and all of the handles under it */
	public void moveAll(int ammount) {
	    move(ammount);
	    if(nextDH != null)
		nextDH.moveAll(ammount);
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {
	    Cursor c = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	    setCursor(c);
	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
	    //return if we're already doing a drag
	    if(this == SplitComponent.this.moveableHandle)
		return;

	    if(this == SplitComponent.this.handleToMove)
		return;

	    //Start dragging this bar
	    SplitComponent.this.handleToMove = this;

	    //Move the dummy handle over the position of the hidden controlled handle
	    SplitComponent.this.moveableHandle.setDrawable(true);

	    int diff = this.getHeight() - SplitComponent.this.moveableHandle.getHeight();

	    if(realtimeDrag) {
		SplitComponent.this.moveableHandle.setBounds(-horizMargin, vpos + vertMargin + diff / 2, SplitComponent.this.handleToMove.getBounds().width + horizMargin * 2, SplitComponent.this.moveableHandle.getHeight());
		SplitComponent.this.moveableHandle.setVisible(true);

		//Stop drawing this handle
		setDrawable(false);
	    }

	    // The real handle does not move during a drag, so later event y values minus this give the
	    // drag distance.
	    mouseStartPos = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
	    //Don't do anything if this isn't the Canvas we've pressed on
	    if(e.getComponent() != SplitComponent.this.handleToMove)
		return;

	    if(realtimeDrag) {
		//Start drawing this handle again
		setDrawable(true);

		//Remove the stand-in that was dragged around
		SplitComponent.this.moveableHandle.setVisible(false);
		SplitComponent.this.moveableHandle.setBounds(0, 0, 0, 0);

		SplitComponent.this.handleToMove.repaint();
	    }

	    //Get the new position within the container based on the drag start and new position
	    int newVpos = vpos + e.getY() - mouseStartPos;

	    //Check valid
	    newVpos = checkVpos(newVpos);

	    setVpos(newVpos);

	    SplitComponent.this.doLayout();

	    //Let go of the drag
	    SplitComponent.this.handleToMove = null;
	}

	/**
	 * Both neighbouring sandwiches must be set. Their heights are recomputed so they exactly fill
	 * the space up to the handle or margin on either side.
	 */
	public void setVpos(int newVpos) {
	    Dimension windowSize = SplitComponent.this.getSize();

	    //Set the heights of the associated sandwiches to fill the space between the top of the window/bottom of the handle above this one and the new top position of this handle
	    if(previousDH == null)
		previousSC.setHeight(newVpos);
	    else
	    {
		previousSC.setHeight(newVpos - previousDH.getPos() - previousDH.getHeight());
	    }

	    //Set the heights of the associated sandwiche to fill the space between the bottom of this handle and the top position of the next handle, or the bottom of the view if there isn't a next handle
	    if(nextDH == null)
		nextSC.setHeight(windowSize.height - newVpos - 2 * vertMargin - (getHeight()));
	    else
		nextSC.setHeight(nextDH.getPos() - newVpos - getHeight());

	    //update the position that was stored when the handle was dragged
	    vpos = newVpos;
	}

	/** Snap to the position that it is stored to be at, resizing the neighbouring sandwiches to fit */
	public void snap() {
	    // This re-applies the stored position, sizing both neighbours to fit around it after
	    // handles have been moved.
	    setVpos(vpos);
	}

	/** Determines if the position is valid.  If not, returns an amended value so the position is valid */
	public int checkVpos(int newVpos) {
	    Dimension windowSize = SplitComponent.this.getSize();

	    //without sandwiches on both sides the handle can't move
	    if(previousSC == null || nextSC == null)
		return vpos;

	    if(newVpos < vpos) {
		// When there is no handle above, the limit is the top of the content area.
		int top = 0;	//pos of top divider, if exists

		if(previousDH != null)
		    top = previousDH.getPos() + previousDH.getHeight();

		// The handle is clamped so the sandwich above keeps at least its minimum height. Exactly
		// the minimum also takes this branch and leaves the value unchanged.
		if(newVpos - top - previousSC.getMinHeight() <= 0) {
		    //not enough room for previous
		    newVpos = top + previousSC.getMinHeight();
		}
	    } else if(newVpos > vpos) {
		// vpos coordinates exclude the top margin, so the lowest edge is the container height
		// minus both margins.
		int bottom = windowSize.height - vertMargin * 2;	//pos of bottom divider, if exists

		if(nextDH != null)
		    bottom = nextDH.getPos();

		// In the same way, the sandwich below keeps at least its minimum height.
		if(bottom - newVpos - (getHeight()) - nextSC.getMinHeight() <= 0) {
		    //not enough room for next
		    newVpos = bottom - (getHeight()) - nextSC.getMinHeight();
		}
	    }

	    return newVpos;
	}

	public void mouseDragged(MouseEvent e) {
	    //Don't do anything if this isn't the Canvas we've pressed on
	    if(e.getComponent() != SplitComponent.this.handleToMove)
		return;

	    //Get the new position within the container based on the drag start and new position
	    int handlePos = e.getY() - mouseStartPos;
	    handlePos += vpos;
	    handlePos = checkVpos(handlePos);

	    int diff = this.getHeight() - SplitComponent.this.moveableHandle.getHeight();

	    if(realtimeDrag) {
		SplitComponent.this.moveableHandle.setBounds(-horizMargin, handlePos + vertMargin + diff / 2, e.getComponent().getBounds().width + horizMargin * 2, SplitComponent.this.moveableHandle.getHeight());
		SplitComponent.this.moveableHandle.setVisible(true);

		SplitComponent.this.moveableHandle.repaint();
	    }
	}

	public void mouseMoved(MouseEvent e) {

	}
    }				//END OF THE DraggableHandle CLASS

}				//END OF SplitComponent CLASS
