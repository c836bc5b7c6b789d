/*
 * Checks which Mercury url is chosen from core.properties for combinations of core id and module
 * type.
 */
package rpc2.infra.mercury.gateway;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.CoreConfig;
import core.IModule.ModuleType;

class MercuryUrlProviderTest {
    @TempDir
    Path dir;

    private String url(String coreId, ModuleType module, String extra) throws Exception {
        Path file = dir.resolve("core.properties");
        Files.writeString(file, "core.id=" + coreId + "\n" + extra);
        return new MercuryUrlProvider(new CoreConfig(file.toFile()), () -> module).getUrl();
    }

    @Test
    void moduleKeyThenRemoteHostThenLocalhost() throws Exception {
        // The module's own mercury.<MODULE>.url wins. Otherwise remote.host is expected for a
        // DEVICE module or a corp node, and localhost for a broker module on a device or store
        // node.
        assertEquals("tcps://m:1", url("device-1", ModuleType.DEVICE, "mercury.DEVICE.url=tcps://m:1\nremote.host=r\n"));
        assertEquals("tcps://r", url("device-1", ModuleType.DEVICE, "remote.host=r\n"));
        assertEquals("tcps://r", url("corp-1", ModuleType.BROKER, "remote.host=r\n"));
        assertEquals("tcps://localhost", url("device-1", ModuleType.BROKER, "remote.host=r\n"));
        assertEquals("tcps://localhost", url("store-1", ModuleType.BROKER, ""));
    }
}
