/*
 * Boots a node: loads core.properties, or the file named by the first argument, and builds the
 * Guice injector. It then registers a shutdown hook that runs the Hooks list at JVM exit, and
 * starts LAN discovery, the Mercury gateway and a JMS RPC server on the queue named by rpc.queue.
 * injector() is kept separate so tests can build the same object graph from a temporary file.
 */
package app;

import app.discovery.DiscoveryStarter;
import app.discovery.ServiceDiscovery;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import core.AppInfo;
import core.CoreConfig;
import core.IModule;

import java.io.File;

import lifecycle.Hooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import basic.rpc.IBasicRpc;
import rpc2.RpcModule;
import rpc2.infra.mercury.gateway.MercuryGateway;
import rpc2.jms.JmsRpcServerStarter;
import rpc2.jms.QueueName;
import rpc2.server.RpcExecutor;

public class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) throws Exception {
        CoreConfig core = new CoreConfig(new File(args.length > 0 ? args[0] : "core.properties"));
        Injector injector = injector(core);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> Hooks.instance().runHooks()));
        log.info("Starting {} as {} with core id {}", core.getProperty("app.name"), core.getProperty("app.module"), core.getCoreId());
        injector.getInstance(DiscoveryStarter.class).start();
        injector.getInstance(MercuryGateway.class).start();
        // The IBasicRpc binding must also be an RpcExecutor, otherwise this cast throws
        // ClassCastException.
        injector.getInstance(JmsRpcServerStarter.class).start(new QueueName(core.getProperty("rpc.queue")),
                (RpcExecutor) injector.getInstance(IBasicRpc.class));
        log.info("Started");
    }

    public static Injector injector(CoreConfig core) {
        // Throws if app.module is missing or is not one of the ModuleType names.
        IModule.ModuleType moduleType = IModule.ModuleType.valueOf(core.getProperty("app.module"));
        String appName = core.getProperty("app.name");
        return Guice.createInjector(new RpcModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(CoreConfig.class).toInstance(core);
                // Both values are read once, so later edits to core.properties do not change what
                // IModule and AppInfo return.
                bind(IModule.class).toInstance(() -> moduleType);
                bind(AppInfo.class).toInstance(() -> appName);
                bind(DiscoveryStarter.class).to(ServiceDiscovery.class);
            }
        });
    }
}
