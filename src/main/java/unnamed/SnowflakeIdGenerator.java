/*
 * Generates 64-bit ids from a millisecond clock, a 5-bit data-center id, a 5-bit worker id and a
 * 12-bit per-millisecond sequence. next holds the lock while it reads the clock and updates
 * lastTimestamp and sequence. It calls waitNextMillis once 4096 ids have been used in one
 * millisecond.
 */
package unnamed;

import com.bramenia.android.frog.utils.FrogDebugLogger;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SnowflakeIdGenerator
        implements IdGenerator {
    public long sequence;
    public final Clock clock;
    public final long workerId;
    public final long dataCenterId;
    public long lastTimestamp;

    public SnowflakeIdGenerator(@NotNull Clock clock, long workerId, long dataCenterId) {
        Intrinsics.checkNotNullParameter(clock, "clock");
        this.clock = clock;
        this.workerId = workerId;
        this.dataCenterId = dataCenterId;
        // -1 never matches a clock reading of zero or more, so the first call takes the reset
        // branch with sequence 0.
        this.lastTimestamp = -1L;
        if (workerId >= 0L && workerId <= 31L) {
            if (dataCenterId < 0L || dataCenterId > 31L) {
                throw new IllegalArgumentException("The value of dataCenterId is out of range!");
            }
            return;
        }
        throw new IllegalArgumentException("The value of workerId is out of range!");
    }

    /**
     * If the clock is behind lastTimestamp it returns that earlier time at once; otherwise it
     * busy-waits until the clock passes lastTimestamp.
     */
    public final long waitNextMillis(long lastTimestamp) {
        long current = this.clock.now();
        if (current < lastTimestamp) {
            FrogDebugLogger.INSTANCE.info("Snowflake: clock time is still behind last records when sequence saturated, reset it. last: " + lastTimestamp + ", current: " + current, null);
            return current;
        }
        while (current <= lastTimestamp) {
            current = this.clock.now();
        }
        return current;
    }

    @Override
    public synchronized long next() {
        long timestamp = this.clock.now();
        // A backward clock is clamped to lastTimestamp, so it falls into the same-millisecond
        // branch and keeps counting the sequence.
        if (timestamp < this.lastTimestamp) {
            FrogDebugLogger.INSTANCE.info("Snowflake: clock time leap backward. last: " + this.lastTimestamp + ", current: " + timestamp, null);
            timestamp = this.lastTimestamp;
        }
        long last = this.lastTimestamp;
        if (last == timestamp) {
            // Example: last is 1000, the clock reads 1000 and sequence is 4095; the sequence wraps
            // to 0, waitNextMillis returns say 1001, and the id becomes 1001 << 22 with sequence
            // 0.
            this.sequence = this.sequence + 1L & 0xFFFL;
            if (this.sequence == 0L) {
                timestamp = this.waitNextMillis(last);
            }
        } else {
            this.sequence = 0L;
        }
        this.lastTimestamp = timestamp;
        // timestamp | data center id | worker id | 12-bit sequence
        return timestamp << 22 | this.dataCenterId << 17 | this.workerId << 12 | this.sequence;
    }

    public SnowflakeIdGenerator(Clock clock, long workerId, long dataCenterId, int mask, DefaultConstructorMarker marker) {
        // Mask bits 1, 2 and 4 substitute DefaultClock.INSTANCE, worker 0 and data center 0.
        this((mask & 1) != 0 ? DefaultClock.INSTANCE : clock, (mask & 2) != 0 ? 0L : workerId, (mask & 4) != 0 ? 0L : dataCenterId);
    }
}
