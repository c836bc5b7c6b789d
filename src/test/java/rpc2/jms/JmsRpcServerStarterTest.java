/*
 * Checks how JmsRpcServerStarter reads its transport switches from a properties file for a DEVICE
 * module: with no keys Mercury is off and ActiveMQ on, global enable.* keys change that, and
 * enable.*.device keys win over the global ones.
 */
package rpc2.jms;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.CoreConfig;
import core.IModule.ModuleType;

class JmsRpcServerStarterTest {
    @TempDir
    Path dir;

    /**
     * Writes the given text as core.properties in the temp directory and builds a starter over it;
     * the first three constructor arguments are null, so only the configuration and the lambda
     * reporting DEVICE are involved.
     */
    private JmsRpcServerStarter starter(String properties) throws Exception {
        Path file = dir.resolve("core.properties");
        Files.writeString(file, properties);
        return new JmsRpcServerStarter(null, null, null, new CoreConfig(file.toFile()), () -> ModuleType.DEVICE);
    }

    @Test
    void moduleKeyOverridesTheGlobalKey() throws Exception {
        JmsRpcServerStarter defaults = starter("");
        assertFalse(defaults.isMercuryEnabled());
        assertTrue(defaults.isActiveMqEnabled());
        JmsRpcServerStarter global = starter("enable.mercury=true\nenable.activemq=false\n");
        assertTrue(global.isMercuryEnabled());
        assertFalse(global.isActiveMqEnabled());
        // The global keys turn Mercury on and ActiveMQ off while the .device keys say the reverse,
        // and the assertions expect the .device values.
        JmsRpcServerStarter module = starter("enable.mercury=true\nenable.mercury.device=false\nenable.activemq=false\nenable.activemq.device=true\n");
        assertFalse(module.isMercuryEnabled());
        assertTrue(module.isActiveMqEnabled());
    }
}
