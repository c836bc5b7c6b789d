/*
 * Lists the broker_store services announced over mDNS and turns each into a ServiceEntry with its
 * first address, port and coreId text property. The JmDNS instance is created on the first call,
 * bound to LocalHost's address, and reused on every later call.
 */
package app.lookup;

import app.LocalHost;
import app.model.ServiceEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/** Finds the store brokers announced on the LAN over mDNS. */
public class ServiceFinder {
    static final String TYPE = "_broker_store._tcp.local.";
    private JmDNS jmdns;

    public List<ServiceEntry> findServices() {
        List<ServiceEntry> found = new ArrayList<>();
        try {
            if (jmdns == null) jmdns = JmDNS.create(LocalHost.getAddress());
        } catch (IOException ex) {
            throw new IllegalStateException("mDNS not available", ex);
        }
        for (ServiceInfo info : jmdns.list(TYPE)) {
            ServiceEntry entry = new ServiceEntry();
            entry.type = "broker_store";
            entry.name = info.getName();
            // A service announced without any address yields a null address.
            entry.address = info.getInetAddresses().length > 0 ? info.getInetAddresses()[0] : null;
            entry.port = info.getPort();
            entry.coreId = info.getPropertyString("coreId");
            found.add(entry);
        }
        return found;
    }
}
