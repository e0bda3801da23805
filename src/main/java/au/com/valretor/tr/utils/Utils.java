package au.com.valretor.tr.utils;

/**
 * Small general helpers.
 */
public final class Utils {

    private Utils() { }

    /**
     * @return True if both are null, or if a equals b.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Sleeps the calling thread. An interrupt ends the sleep early and leaves the thread's
     * interrupt flag set.
     *
     * @param ms The milliseconds to sleep.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
