/*
 * Stand-in for the store's broker node: a real embedded ActiveMQ broker on the given port,
 * announced over mDNS as broker_store with the given coreId.
 * Usage: StoreBroker <port> <coreId>
 */
package broker;

import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.activemq.broker.BrokerService;

import app.LocalHost;

public class StoreBroker {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://0.0.0.0:" + port);
        broker.start();
        JmDNS jmdns = JmDNS.create(LocalHost.getAddress());
        jmdns.registerService(ServiceInfo.create("_broker_store._tcp.local.", args[1], port, 0, 0, Map.of("coreId", args[1])));
        System.out.println("Store broker " + args[1] + " on port " + port + " announced on " + LocalHost.getAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            jmdns.unregisterAllServices();
            try {
                broker.stop();
            } catch (Exception ignored) {
            }
        }));
        broker.waitUntilStopped();
    }
}
