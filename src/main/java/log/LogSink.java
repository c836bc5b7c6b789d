/*
 * Logging sink type with no methods; LogSinkImpl implements it.
 */
package log;

public interface LogSink {
}
