/*
 * Implements LogSink, which declares no methods, and adds none.
 */
package log;

public class LogSinkImpl implements LogSink {
}
