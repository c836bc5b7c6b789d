/*
 * Class with no members; only the type is defined.
 */
package services;

public class ServiceRegistry {
}
