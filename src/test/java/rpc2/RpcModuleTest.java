/*
 * Checks the real injector from Main: every binding must yield an instance, and shared objects
 * must stay shared. It then checks that a class passed to RpcModule's constructor is left for
 * another module to bind.
 */
package rpc2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import app.Main;
import core.AppInfo;
import core.CoreConfig;
import core.IModule;
import rpc2.transport.messaging.MessageBox;
import rpc2.transport.messaging.MessageBoxImpl;

class RpcModuleTest {
    @TempDir
    Path dir;

    @Test
    void everyBindingResolvesAndSingletonsStaySingle() throws Exception {
        Path file = dir.resolve("core.properties");
        // The minimum Main.injector needs: app.module must name a ModuleType, and app.name feeds
        // AppInfo.
        Files.writeString(file, "core.id=device-1\napp.module=DEVICE\napp.name=node\n");
        Injector injector = Main.injector(new CoreConfig(file.toFile()));
        for (Key<?> key : injector.getBindings().keySet()) {
            assertNotNull(injector.getInstance(key), key.toString());
        }
        assertSame(injector.getInstance(MessageBox.class), injector.getInstance(MessageBox.class));
        // JmsSession and JmsSessionProvider are expected to resolve to one instance.
        assertSame(injector.getInstance(rpc2.jms.JmsSession.class), injector.getInstance(rpc2.jms.JmsSessionProvider.class));
    }

    @Test
    void skippedClassLeavesTheBindingToTheCaller() {
        // Without MessageBox in the skip list, the second module's binding would clash with
        // RpcModule's own, and Guice rejects duplicate bindings.
        Injector injector = Guice.createInjector(new RpcModule(MessageBox.class), new AbstractModule() {
            @Override
            protected void configure() {
                bind(MessageBox.class).to(OwnBox.class);
                // The file is never written here; CoreConfig opens it only when a property is
                // read.
                bind(CoreConfig.class).toInstance(new CoreConfig(dir.resolve("core.properties").toFile()));
                bind(IModule.class).toInstance(() -> IModule.ModuleType.DEVICE);
                bind(AppInfo.class).toInstance(() -> "node");
            }
        });
        assertTrue(injector.getInstance(MessageBox.class) instanceof OwnBox);
    }

    static class OwnBox extends MessageBoxImpl {
    }
}
