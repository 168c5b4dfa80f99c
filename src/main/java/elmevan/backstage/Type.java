/*
 * Maps three priorities to a wait in seconds and blocks the calling thread for that long.
 */
package elmevan.backstage;

import java.util.concurrent.TimeUnit;

public enum Type {
    HIGH(5),
    MEDIUM(60),
    LOW(300);

    public final int interval;

    Type(int interval) {
        this.interval = interval;
    }

    public void sleep () {
        // An interrupt ends the sleep early and sets the thread's interrupt flag again.
        try { TimeUnit.SECONDS.sleep(interval); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static Type getInstance (int value) {
        // 0 gives HIGH, 1 gives MEDIUM, and every other value gives LOW.
        return value == HIGH.ordinal() ? HIGH : value == MEDIUM.ordinal() ? MEDIUM : LOW;
    }
}
