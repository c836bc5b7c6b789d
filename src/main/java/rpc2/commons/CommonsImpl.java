/*
 * Implements CommonsApi; having nothing to fulfil, it adds no members.
 */
package rpc2.commons;

public class CommonsImpl implements CommonsApi {
}
