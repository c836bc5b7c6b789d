/*
 * Supplies a collection on each call; ClientConnector exposes its listener list through one.
 */
package rpc2.net;

import java.util.Collection;

public interface Source<T> {
    Collection<T> get();
}
