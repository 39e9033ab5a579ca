package app.time;

import java.util.Date;

/**
 * A point in time as seconds and nanoseconds since the epoch, as local writes record it.
 */
public final class LocalTimestamp {
    public final long seconds;
    public final int nanos;

    public LocalTimestamp(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    public LocalTimestamp(Date date) {
        this(Math.floorDiv(date.getTime(), 1000L), (int) Math.floorMod(date.getTime(), 1000L) * 1_000_000);
    }
}
