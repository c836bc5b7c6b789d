/*
 * Implements RequestRouter, which requires no methods, and declares none.
 */
package rpc2.infra;

import rpc2.dispatch.RequestRouter;

public class ServiceLocator implements RequestRouter {
}
