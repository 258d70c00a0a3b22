/*
 * A text field shows a number that the up and down buttons change by a fixed step. Typed text is
 * parsed on Return or when the field loses focus. Every change passes through setValue, which
 * clamps the value to the limits, rewrites the field, and tells the listeners only when the value
 * actually moved. The arrow listeners are told after the bump, so they already see the new value.
 */
package quanevia.ui.jrtd.control;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/** A number field with up and down arrows that step the value within limits. */
public class BumperBox extends Panel {

    /**
     * upArrowPressed and downArrowPressed fire on every press, even when clamping leaves the value
     * unchanged; valueChanged fires only on a real change.
     */
    public interface BumperBoxChangedListener {
        void upArrowPressed(BumperBox b);
        void downArrowPressed(BumperBox b);
        void valueChanged(BumperBox b);
    }

    private final TextField field = new TextField(5);
    private final Button up = new Button("^");
    private final Button down = new Button("v");
    private final List<BumperBoxChangedListener> listeners = new ArrayList<BumperBoxChangedListener>();
    private final double step;
    private final int decimals;
    /**
     * Within min and max after every setValue.
     */
    private double value;
    private double min = -Double.MAX_VALUE;
    private double max = Double.MAX_VALUE;
    private boolean loopAround = false;

    /**
     * An integer box: step 1 and no decimals shown.
     */
    public BumperBox(String label, int value) {
        this(label, null, value, 1, 0);
    }

    public BumperBox(String label, String units, double value, double step) {
        // Shows three decimals.
        this(label, units, value, step, 3);
    }

    private BumperBox(String label, String units, double value, double step, int decimals) {
        this.value = value;
        this.step = step;
        this.decimals = decimals;
        field.setEditable(false);
        field.setText(convertToString(value, decimals));
        Panel arrows = new Panel(new GridLayout(2, 1));
        arrows.add(up);
        arrows.add(down);
        add(new Label(label));
        add(field);
        add(arrows);
        if (units != null) add(new Label(units));
        up.addActionListener(e -> {
            bumpUp();
            for (BumperBoxChangedListener l : listeners) l.upArrowPressed(this);
        });
        down.addActionListener(e -> {
            bump(-step);
            for (BumperBoxChangedListener l : listeners) l.downArrowPressed(this);
        });
        field.addActionListener(e -> validateNumber());
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) { validateNumber(); }
        });
    }

    public void addBumperBoxChangedListener(BumperBoxChangedListener l) {
        listeners.add(l);
    }

    public void setMinMax(double min, double max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current value to the new limits, which can notify the listeners.
        setValue(value);
    }

    /** Past the maximum goes to the minimum and back. */
    public void setLoopAround(boolean loopAround) {
        this.loopAround = loopAround;
    }

    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        up.setEnabled(enabled);
        down.setEnabled(enabled);
    }

    public int getValueAsInt() {
        return (int) Math.round(value);
    }

    public double getValueAsDouble() {
        return value;
    }

    /** Sets the value, clamped to the limits; the listeners hear of a change. */
    public void setValue(double newValue) {
        double old = value;
        value = Math.max(min, Math.min(max, newValue));
        field.setText(convertToString(value, decimals));
        if (value != old)
            for (BumperBoxChangedListener l : listeners) l.valueChanged(this);
    }

    /** Reads the typed text; bad text brings back the last good value. */
    public void validateNumber() {
        try {
            setValue(Double.parseDouble(field.getText().trim()));
        } catch (NumberFormatException e) {
            field.setText(convertToString(value, decimals));
        }
    }

    public void bumpUp() {
        bump(step);
    }

    private void bump(double by) {
        double next = value + by;
        // Wrapping starts only more than half a step past a limit, so a value that reaches a limit
        // with some rounding error stays there. Example: min 0, max 10, step 1 and value 10; up
        // gives 11, which is above 10.5, so the value becomes 0.
        if (loopAround && next > max + step / 2) next = min;
        else if (loopAround && next < min - step / 2) next = max;
        // new BigDecimal takes the exact binary value. Rounding to two more decimals than are
        // shown trims accumulated error, such as that of 0.1 + 0.2, before clamping.
        setValue(new BigDecimal(next).setScale(decimals + 2, RoundingMode.HALF_UP).doubleValue());
    }

    /** At most that many decimals and no trailing zeros; a tiny negative gives "-0". */
    public static String convertToString(double value, int decimals) {
        // stripTrailingZeros turns 2.500 into 2.5 but also turns 100 into 1E+2, so toPlainString
        // is needed to get "100" back.
        String s = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP)
            .stripTrailingZeros().toPlainString();
        return value < 0 && !s.startsWith("-") ? "-" + s : s;
    }
}
