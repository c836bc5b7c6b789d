/*
 * Exercises ServiceDiscovery two ways. End to end, it announces a store broker over mDNS on the
 * loopback interface and waits for core.properties to change. In isolation, it swaps the private
 * finder for a fixed list and calls discoverBrokers reflectively.
 */
package app.discovery;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.lookup.ServiceFinder;
import app.model.ServiceEntry;
import core.CoreConfig;

class ServiceDiscoveryTest {
    @TempDir
    Path dir;

    /**
     * Each test gets a fresh device config in its own temporary directory, holding only a core id.
     */
    private CoreConfig device() throws Exception {
        Path file = dir.resolve("core.properties");
        Files.writeString(file, "core.id=device-1\n");
        return new CoreConfig(file.toFile());
    }

    @Test
    void announcedStoreBrokerIsWrittenToCoreProperties() throws Exception {
        // LocalHost reads lan.address, so ServiceFinder's JmDNS binds the same interface the
        // announcer below uses.
        System.setProperty("lan.address", "127.0.0.1");
        CoreConfig core = device();
        try (JmDNS jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"))) {
            jmdns.registerService(ServiceInfo.create("_broker_store._tcp.local.", "store-9", 61999, 0, 0, Map.of("coreId", "store-9")));
            new ServiceDiscovery(core).start();
            // Polls every 100 ms for up to 300 rounds, about 30 seconds, and stops as soon as
            // broker.url appears.
            for (int i = 0; i < 300 && core.getBrokerUrl() == null; i++) Thread.sleep(100);
        }
        // Besides broker.url, discovery is expected to fill core.updater.broker.url, the parent
        // broker's core id from the announced coreId, remote.host, and a store url on port 4000 of
        // the same host.
        assertEquals("tcp://127.0.0.1:61999", core.getBrokerUrl());
        assertEquals("tcp://127.0.0.1:61999", core.getProperty("core.updater.broker.url"));
        assertEquals("store-9", core.getProperty("parent.broker.core.id"));
        assertEquals("127.0.0.1", core.getProperty("remote.host"));
        assertEquals("http://127.0.0.1:4000", core.getProperty("core.store.url"));
    }

    @Test
    void entriesOfAnotherTypeOrWithoutPortAreDropped() throws Exception {
        CoreConfig core = device();
        ServiceDiscovery discovery = new ServiceDiscovery(core);
        List<ServiceEntry> entries = new ArrayList<>();
        entries.add(entry("printer", 5000));
        entries.add(entry("broker_store", 0));
        Field finder = ServiceDiscovery.class.getDeclaredField("finder");
        finder.setAccessible(true);
        finder.set(discovery, new ServiceFinder() {
            public List<ServiceEntry> findServices() {
                return new ArrayList<>(entries);
            }
        });
        Method discover = ServiceDiscovery.class.getDeclaredMethod("discoverBrokers");
        discover.setAccessible(true);
        // Neither a foreign type nor port 0 counts as a broker, so the call reports false. Adding
        // a valid broker_store entry flips the result to true and writes that entry's tcp url.
        assertEquals(false, discover.invoke(discovery));
        entries.add(entry("broker_store", 61616));
        assertEquals(true, discover.invoke(discovery));
        assertEquals("tcp://10.1.2.3:61616", core.getBrokerUrl());
    }

    private static ServiceEntry entry(String type, int port) throws Exception {
        ServiceEntry entry = new ServiceEntry();
        entry.type = type;
        entry.name = "s";
        entry.coreId = "store-1";
        entry.address = InetAddress.getByName("10.1.2.3");
        entry.port = port;
        return entry;
    }
}
