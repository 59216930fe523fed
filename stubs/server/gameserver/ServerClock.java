/*
 * Stand-in game server: its clock. Every "now" of the server reads it: the real time plus the time
 * that a script let pass (the start host's step `time`, which moves the device's clock with it).
 */
package gameserver;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.util.Date;

public final class ServerClock {
    private static volatile long passed;

    private ServerClock() {
    }

    public static long now() {
        return System.currentTimeMillis() + passed;
    }

    public static Date date() {
        return new Date(now());
    }

    /** The clock in {@code zone}, for java.time's {@code now(...)}. */
    public static Clock in(ZoneId zone) {
        return Clock.offset(Clock.system(zone), Duration.ofMillis(passed));
    }

    /** Moves the clock on by {@code millis}. */
    public static void pass(long millis) {
        passed += millis;
    }

    /** Back on the real time. */
    public static void reset() {
        passed = 0;
    }
}
