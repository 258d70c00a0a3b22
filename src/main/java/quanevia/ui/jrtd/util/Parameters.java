package quanevia.ui.jrtd.util;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * Start-up parameters, given as key=value words separated by spaces or commas:
 * win, host and port (rtd server), db (DBMS host), size (WxH) and position (X,Y).
 */
public class Parameters {

    private final Map<String, String> values = new HashMap<String, String>();

    public Parameters(String words) {
        this(words.trim().split("[\\s,]+"));
    }

    public Parameters(String[] words) {
        String lastKey = null;
        for (String word : words) {
            int eq = word.indexOf('=');
            if (eq > 0) {
                lastKey = word.substring(0, eq);
                values.put(lastKey, word.substring(eq + 1));
            } else if (lastKey != null && word.length() > 0) {
                // A word without '=' continues the last value, as the Y of "position=X,Y"
                values.put(lastKey, values.get(lastKey) + "," + word);
            }
        }
    }

    /** A copy of base with the given words on top; an empty value drops the key. */
    public Parameters(Parameters base, String words) {
        this(words.trim().split("\\s+"));
        for (Map.Entry<String, String> e : base.values.entrySet())
            if (!values.containsKey(e.getKey())) values.put(e.getKey(), e.getValue());
        values.values().removeIf(String::isEmpty);
    }

    public String get(String key, String defaultValue) {
        String v = values.get(key);
        return v == null ? defaultValue : v;
    }

    public String getWin() { return get("win", "log"); }

    public String getHost() { return get("host", "localhost"); }

    public int getPort() { return Integer.parseInt(get("port", "5660")); }

    public String getDbName() { return get("db", "localhost"); }

    /** The preset window size, or null when none is given. */
    public Dimension getSize() {
        String[] wh = get("size", "").split("x");
        return wh.length == 2 ? new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])) : null;
    }

    /** The preset window position, or null when none is given. */
    public Point getPosition() {
        String[] xy = get("position", "").split(",");
        return xy.length == 2 ? new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])) : null;
    }
}
