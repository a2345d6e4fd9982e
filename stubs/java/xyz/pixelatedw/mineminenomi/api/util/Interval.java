// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.util.Interval: a counter that lets one call in every N through.
package xyz.pixelatedw.mineminenomi.api.util;

public class Interval {
    private final int interval;
    private int left;

    public Interval(int interval) {
        this.interval = Math.max(1, interval);
        this.left = this.interval;
    }

    // True on every interval-th call.
    public boolean canTick() {
        if (--this.left <= 0) {
            this.left = this.interval;
            return true;
        }
        return false;
    }
}
