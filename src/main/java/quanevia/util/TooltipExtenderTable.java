package quanevia.util;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** A table that shows a cell's tooltip over the cell itself, so a cut value can be read whole. */
public class TooltipExtenderTable extends JTable {

    public Point getToolTipLocation(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        if (row < 0 || col < 0) return null;
        return getCellRect(row, col, false).getLocation();
    }
}
