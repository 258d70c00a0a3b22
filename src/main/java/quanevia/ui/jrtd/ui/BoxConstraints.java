package quanevia.ui.jrtd.ui;

import java.awt.GridBagConstraints;

/**
 * Placement of a component in a folder that stacks its components top to bottom.
 * alignment 0..8 reads as a 3x3 grid (4 = centre); stretchType 2 fills the width,
 * 6 fills both ways and takes the spare height.
 */
public class BoxConstraints {

    private static final int[] ANCHORS = {
        GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST,
        GridBagConstraints.WEST, GridBagConstraints.CENTER, GridBagConstraints.EAST,
        GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST };

    public int alignment = 4;
    public int stretchType = 0;

    /** The GridBagLayout constraints of the next row of a folder. */
    public GridBagConstraints toGridBag() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = ANCHORS[alignment];
        c.weightx = 1.0;
        if (stretchType == 2) c.fill = GridBagConstraints.HORIZONTAL;
        if (stretchType == 6) {
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1.0;
        }
        return c;
    }
}
