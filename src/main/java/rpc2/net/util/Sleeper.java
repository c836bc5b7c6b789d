/*
 * Sleeps for the given milliseconds through ThreadUtil, never throwing InterruptedException.
 */
package rpc2.net.util;

import util.ThreadUtil;

public class Sleeper {
	public static void sleep(long millis) {
		ThreadUtil.sleep(millis);
	}
}
