/*
 * Interface with no methods, implemented by CommonsImpl.
 */
package rpc2.commons;

public interface CommonsApi {
}
