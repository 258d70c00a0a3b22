/*
 * Lays text out on an AWT print job. The text is split at newlines, and each line is cut into
 * chunks as wide as the printable width. The chunks are drawn top to bottom, and a fresh page
 * graphics starts when the next baseline would pass the bottom inset. The outcome, either
 * cancellation or the page count, goes to the ResultLine.
 */
package quanevia.ui.jrtd.util;

import quanevia.ui.jrtd.dbms.ResultLine;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.util.ArrayList;
import java.util.List;

/** Printing of plain text through the AWT print job. */
public class PrintUtils {

    /**
     * Prints text in a monospaced font of the given size, wrapping lines wider than the page
     * less the inset, and reports the outcome on the result line.
     */
    public static void printMonospacedString(ResultLine resultLine, Frame frame, String title,
                                             String text, int pointSize, int wrapInset) {
        // A null job is what the toolkit returns when the print dialog is cancelled.
        PrintJob job = frame.getToolkit().getPrintJob(frame, title, null);
        if (job == null) {
            resultLine.set("Printing cancelled");
            return;
        }
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, pointSize);
        Dimension page = job.getPageDimension();
        Graphics g = job.getGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        // Width of 'm' times columns fills the page less both insets; e.g. width 612, inset 36,
        // 7-pixel glyphs give (612-72)/7 = 77. The floor of 1 keeps the cutting loop advancing on
        // narrow pages.
        int columns = Math.max(1, (page.width - 2 * wrapInset) / fm.charWidth('m'));
        List<String> lines = new ArrayList<String>();
        // Limit -1 keeps trailing empty lines, and the do-while adds one empty chunk per empty
        // line, so blank lines still take a row.
        for (String line : text.split("\n", -1)) {
            do {
                lines.add(line.substring(0, Math.min(columns, line.length())));
                line = line.substring(Math.min(columns, line.length()));
            } while (line.length() > 0);
        }
        int pages = 1;
        int y = wrapInset + fm.getAscent();
        g.setFont(font);
        for (String line : lines) {
            // Checked before drawing, so a new page starts only when a line is left to print and
            // no page ends up empty.
            if (y > page.height - wrapInset) {
                // Disposing the page graphics finishes that page before getGraphics begins the
                // next.
                g.dispose();
                g = job.getGraphics();
                g.setFont(font);
                pages++;
                y = wrapInset + fm.getAscent();
            }
            g.drawString(line, wrapInset, y);
            y += fm.getHeight();
        }
        g.dispose();
        job.end();
        resultLine.set("Printed " + pages + (pages == 1 ? " page" : " pages"));
    }
}
