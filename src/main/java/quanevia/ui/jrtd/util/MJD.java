package quanevia.ui.jrtd.util;

/** The current Modified Julian Date. */
public class MJD {

    /** MJD of 1970-01-01 */
    private static final double UNIX_EPOCH_MJD = 40587.0;

    public double mjd = UNIX_EPOCH_MJD + System.currentTimeMillis() / 86400000.0;
}
