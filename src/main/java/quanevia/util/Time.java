package quanevia.util;

import java.util.Date;

/** Array time: half-second frames since 2000-01-01 00:00:00 UTC. */
public class Time {

    /** 2000-01-01 00:00:00 UTC in milliseconds since 1970 */
    public static final long EPOCH_2000_MS = 946684800000L;
    public static final long MS_PER_FRAME = 500;

    public static int getFrameCount(Date date) {
        return (int) ((date.getTime() - EPOCH_2000_MS) / MS_PER_FRAME);
    }
}
