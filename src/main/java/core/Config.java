/*
 * Typed property lookup with defaults; CoreConfig implements it over core.properties.
 */
package core;

public interface Config {
    String getString(String key, String def);

    boolean getBoolean(String key, boolean def);
}
