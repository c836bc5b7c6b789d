/*
 * Sleeps without throwing; an interrupt ends the sleep early and restores the thread's interrupt
 * flag.
 */
package util;

public class ThreadUtil {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
