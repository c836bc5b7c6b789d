/*
 * Runs the given loop on a new named thread through BackgroundRunner.
 */
package rpc2.net.util;

import tasks.BackgroundRunner;

public class LoopThread {
	public void start(String name, Runnable loop) {
		new BackgroundRunner().start(name, loop);
	}
}
