/*
 * One-call startup hook; Main binds it to ServiceDiscovery and invokes start().
 */
package app.discovery;

public interface DiscoveryStarter {
    void start();
}
