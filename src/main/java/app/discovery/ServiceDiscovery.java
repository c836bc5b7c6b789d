/*
 * Runs a background poll that, on device-group nodes, looks up store brokers on the network and
 * points the core configuration at one of them. start launches pollLoop once. Each pass waits
 * while discovery is switched off, then discoverBrokers filters and sorts the services it found.
 * It keeps the current broker if that broker is still listed; otherwise it rewrites the broker
 * URL, remote host, parent core id and store URL in CoreConfig. The poll interval drops from ten
 * seconds to one while no suitable broker is found.
 */
package app.discovery;

import tasks.BackgroundRunner;

import app.model.ServiceEntry;
import app.lookup.ServiceFinder;
import app.LocalHost;

import util.ThreadUtil;

import core.CoreConfig;
import core.NodeGroup;
import core.NodeGroups;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDiscovery implements DiscoveryStarter {
    final Logger log = LoggerFactory.getLogger(getClass());
    private final CoreConfig core;
    /**
     * Set on the first start call, so later calls return without launching a second poll thread.
     */
    boolean started;
    /**
     * Created on the first discovery pass and reused by every later pass.
     */
    private ServiceFinder finder;

    @Inject
    public ServiceDiscovery(CoreConfig core) {
        this.core = core;
    }

    @Override
    public void start() {
        if (started) return;
        started = true;
        // Only nodes whose core id maps to the DEVICE group run discovery; other groups still set
        // started but spawn no thread.
        NodeGroup group = NodeGroups.fromCoreId(core.getCoreId());
        if (group == NodeGroup.DEVICE) {
            log.info("Starting store service discovery");
            new BackgroundRunner().start(getClass().getSimpleName(), new Runnable() {
                public void run() {
                    pollLoop();
                }
            });
        }
    }

    private void pollLoop() {
        int defaultSleep = 10000;
        int sleep = defaultSleep;
        // Never exits. An exception in one pass is logged, and the loop then sleeps for the
        // interval chosen by the last pass that completed, which is 10 s before any pass has
        // completed.
        for (;;) {
            try {
                waitWhileDisabled();
                if (discoverBrokers()) {
                    sleep = defaultSleep;
                } else {
                    // Retries quickly when no store broker was found, so a newly announced broker
                    // is picked up within about a second.
                    sleep = 1000;
                }
            } catch (Exception ex) {
                log.error("polling error. sleeping for {} seconds", sleep/1000, ex);
            }
            ThreadUtil.sleep(sleep);
        }
    }
    
    private void waitWhileDisabled() {
        // Blocks the whole poll while the property discovery.disabled is "1"; any other value,
        // including the default "0", lets discovery go ahead.
        while ("1".equals(core.getProperty("discovery.disabled", "0"))) {
            ThreadUtil.sleep(1000);
        }
    }

    private boolean discoverBrokers() {
        if (finder == null) finder = new ServiceFinder();
        if (log.isTraceEnabled()) log.trace("Follows serviceFind");
        List<ServiceEntry> servicesFound = finder.findServices();
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int idx = servicesFound.size() - 1; idx >= 0; idx--) {
            ServiceEntry service = servicesFound.get(idx);
            if (log.isTraceEnabled()) log.trace("main find {}", service);
            // keep only store brokers that have an address and a port
            if (!"broker_store".equals(service.type) || service.address == null || service.port == 0) {
                servicesFound.remove(idx);
            }
        }
        if (servicesFound.size() == 0) return false;
    
        // Sorts by the string key type+coreId+name+port, so the same set of brokers always yields
        // the same order; when the earlier parts match, ports compare as text, e.g. "8080" sorts
        // before "90".
        Collections.sort(servicesFound, brokerOrder);
        
        ServiceEntry candidateService = null;
        String candidateUrl = "";
        String candidateCoreId = "";
        // If the configured broker URL belongs to any found broker, the method returns with
        // nothing changed; otherwise the loop ends with the last broker in sorted order as the
        // candidate.
        for(ServiceEntry service : servicesFound) {
            candidateService = service;
            candidateCoreId = service.coreId;
            candidateUrl = buildBrokerUrl(service);
            if (candidateUrl.equals(core.getBrokerUrl())) return true;
        }
        
        if (!candidateUrl.equals(core.getBrokerUrl())) {
            log.info("Parent broker url is changing from:[{}] to:[{}]", core.getBrokerUrl(), candidateUrl);
            log.info("Parent broker coreId is changing from:[{}] to:[{}]", core.getProperty("parent.broker.core.id"), candidateCoreId);
            log.info("Setting core property {} to:[{}]", "core.updater.broker.url", candidateUrl);
            String hostAddress = candidateService.address.getHostAddress();
            // remote.host is read by MercuryUrlProvider to build the tcps gateway URL for several
            // module types.
            core.setProperty("remote.host", hostAddress);
            core.setBrokerUrl(candidateUrl);
            core.setProperty("core.updater.broker.url", candidateUrl);
            core.setProperty("parent.broker.core.id", candidateCoreId);
            String storeUrl = String.format("http://%s:%d", hostAddress, 4000);
            log.info("Setting core property {} to:[{}]", "core.store.url", storeUrl);
            core.setProperty("core.store.url", storeUrl);
        }
        return true;
    }

    private String buildBrokerUrl(ServiceEntry service) {
        String brokerIp = service.address.getHostAddress();
        try {
            if (LocalHost.getAddress().getHostAddress().equals(brokerIp)) {
                brokerIp = "127.0.0.1";
            }
        } catch (UnknownHostException ex) {}
        return String.format("tcp://%s:%d", brokerIp, service.port);
    }
    
    /**
     * Orders non-null entries by their concatenated key and puts nulls last; compare only
     * delegates to compareServices.
     */
    private Comparator<ServiceEntry> brokerOrder = new Comparator<ServiceEntry>() {
        public int compareServices(ServiceEntry first, ServiceEntry second) {
            if (first == null && second == null) return 0;
            if (first == null) return 1;
            if  (second == null) return -1;
            return serviceKey(first).compareTo(serviceKey(second));
        }
        private String serviceKey(ServiceEntry svc) {
            return svc.type + svc.coreId + svc.name + svc.port;
        }
        @Override
        public int compare(ServiceEntry first, ServiceEntry second) {
            return compareServices(first, second);
        }
    };
}
