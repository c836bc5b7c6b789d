/*
 * Class with no members; it only gives the type a name.
 */
package rpc2.infra.mercury.factory;

public class MercuryFactory {
}
