/*
 * Plain mutable record of one discovered service; toString prints type, name, address:port and
 * coreId for logging.
 */
package app.model;

import java.net.InetAddress;

public class ServiceEntry {
    public String type;
    public String name;
    public InetAddress address;
    public int port;
    public String coreId;

    @Override
    public String toString() {
        return type + " " + name + " " + address + ":" + port + " coreId=" + coreId;
    }
}
