/*
 * Supplies the application name; Main binds it from app.name.
 */
package core;

public interface AppInfo {
    String getAppName();
}
