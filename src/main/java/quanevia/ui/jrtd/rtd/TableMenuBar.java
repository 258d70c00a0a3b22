package quanevia.ui.jrtd.rtd;

import java.awt.Menu;
import java.awt.MenuItem;

/** The Display's menu bar plus a Table menu: write the table to a file, or plot it. */
public class TableMenuBar extends DisplayMenuBar {

    public static final String PRINT_TABLE_ACTION = "write table to file";
    public static final String PLOT_TABLE_ACTION = "plot table";

    public TableMenuBar(Display display, int style) {
        super(display, style);
        Menu table = new Menu("Table");
        for (String action : new String[] { PRINT_TABLE_ACTION, PLOT_TABLE_ACTION }) {
            MenuItem item = new MenuItem(action);
            item.setActionCommand(action);
            item.addActionListener(display);
            table.add(item);
        }
        add(table);
    }
}
