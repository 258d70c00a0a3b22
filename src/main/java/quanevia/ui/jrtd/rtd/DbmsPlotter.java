/*
 * Turns monitor-point entries into per-name lists of time and value pairs, and draws them as
 * coloured lines in a window. setData parses each entry and skips any whose value is not a number
 * or whose date does not parse. It groups the entries by name and records the overall time and
 * value bounds. The Plot panel reads those shared fields each time it paints, so it draws whatever
 * setData last stored, including after the window is open.
 */
package quanevia.ui.jrtd.rtd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Plots monitor-point values against time, one line per monitor point. */
public class DbmsPlotter {

    /**
     * Series take colours by their order, cycling: the eighth series (n = 7, 7 % 7 = 0) is blue
     * again.
     */
    private static final Color[] COLORS = { Color.blue, Color.red, Color.green.darker(), Color.magenta,
        Color.orange, Color.cyan.darker(), Color.black };
    /**
     * Pixels between each panel edge and the plot box; the value and time labels are drawn in this
     * band.
     */
    private static final int MARGIN = 60;

    /** Points (time in ms, value) per monitor-point name */
    private final Map<String, List<double[]>> series = new LinkedHashMap<String, List<double[]>>();
    /**
     * Bounds over every series together, so all lines share one pair of axes.
     */
    private double minTime, maxTime, minValue, maxValue;

    /** Keeps the entries whose value is a number; false, and the user told, when there are none. */
    public boolean setData(MpDataList data) {
        series.clear();
        // Starting at the opposite extremes lets the first kept point set both the minimum and the
        // maximum.
        minTime = minValue = Double.MAX_VALUE;
        maxTime = maxValue = -Double.MAX_VALUE;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < data.size(); i++) {
            double time, value;
            try {
                // A value that is not a number throws NumberFormatException, and a date not in the
                // pattern throws ParseException; either way only that entry is dropped.
                value = Double.parseDouble(data.getValue(i).trim());
                time = format.parse(data.getDate(i).trim()).getTime();
            } catch (NumberFormatException | ParseException e) {
                continue;
            }
            // The LinkedHashMap keeps names in order of first appearance, which fixes each series'
            // colour and legend row.
            series.computeIfAbsent(data.getName(i), k -> new ArrayList<double[]>()).add(new double[] { time, value });
            minTime = Math.min(minTime, time);
            maxTime = Math.max(maxTime, time);
            minValue = Math.min(minValue, value);
            maxValue = Math.max(maxValue, value);
        }
        // Entries may arrive in any order, and each line must join its points left to right in
        // time.
        for (List<double[]> points : series.values()) points.sort((a, b) -> Double.compare(a[0], b[0]));
        if (series.isEmpty()) {
            JOptionPane.showMessageDialog(null, "There are no numeric values to plot.");
            return false;
        }
        return true;
    }

    /** Opens a window with the plot. */
    public void createPlot() {
        JFrame frame = new JFrame("Monitor point plot");
        frame.add(new Plot());
        frame.pack();
        frame.setVisible(true);
    }

    private class Plot extends JPanel {

        Plot() {
            setBackground(Color.white);
            setPreferredSize(new Dimension(700, 450));
        }

        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g = (Graphics2D) graphics;
            int w = getWidth() - 2 * MARGIN;
            int h = getHeight() - 2 * MARGIN;
            // The floors stop a division by zero: with a single point, timeSpan is 1 and valueSpan
            // is 1e-9, so the point lands at the left edge and the bottom of the box.
            double timeSpan = Math.max(maxTime - minTime, 1);
            double valueSpan = Math.max(maxValue - minValue, 1e-9);
            g.setColor(Color.black);
            g.drawRect(MARGIN, MARGIN, w, h);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The largest value is labelled at the top of the box and the smallest at the bottom;
            // the first time sits under the left corner and the last is right-aligned under the
            // right corner.
            g.drawString(String.format("%.4g", maxValue), 2, MARGIN + 4);
            g.drawString(String.format("%.4g", minValue), 2, MARGIN + h + 4);
            g.drawString(format.format(minTime), MARGIN, MARGIN + h + 20);
            String last = format.format(maxTime);
            g.drawString(last, MARGIN + w - g.getFontMetrics().stringWidth(last), MARGIN + h + 20);
            int n = 0;
            for (Map.Entry<String, List<double[]>> s : series.entrySet()) {
                g.setColor(COLORS[n % COLORS.length]);
                Path2D.Double line = new Path2D.Double();
                for (double[] p : s.getValue()) {
                    // For example, with a 700 px wide panel, w = 580, so a time halfway between
                    // minTime and maxTime maps to x = 60 + 290 = 350. y is subtracted from the
                    // bottom because screen y grows downward.
                    double x = MARGIN + (p[0] - minTime) / timeSpan * w;
                    double y = MARGIN + h - (p[1] - minValue) / valueSpan * h;
                    // A path with no current point is the start of a series, so it needs moveTo
                    // before lineTo can draw.
                    if (line.getCurrentPoint() == null) line.moveTo(x, y);
                    else line.lineTo(x, y);
                    // A 5 by 5 square centred on the point, so points show even where the line is
                    // short.
                    g.fillRect((int) x - 2, (int) y - 2, 5, 5);
                }
                g.draw(line);
                // Each legend name is drawn in its series colour, one row 14 px lower per series.
                g.drawString(s.getKey(), MARGIN + 5, MARGIN + 14 * (n + 1));
                n++;
            }
        }
    }
}
