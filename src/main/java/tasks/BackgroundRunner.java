/*
 * Starts a task on a new named thread and returns that thread.
 */
package tasks;

public class BackgroundRunner {
    public Thread start(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.start();
        return thread;
    }
}
