/*
 * Checks how the node group is parsed from core ids, and that a setter's write is visible to a
 * fresh CoreConfig on the same file.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreConfigTest {
    @TempDir
    Path dir;

    @Test
    void nodeGroupIsTheCoreIdPrefix() {
        assertEquals(NodeGroup.DEVICE, NodeGroups.fromCoreId("device-7"));
        // Matching ignores case and looks only at the text before the first '-'.
        assertEquals(NodeGroup.STORE, NodeGroups.fromCoreId("Store-2-a"));
        assertEquals(NodeGroup.CORP, NodeGroups.fromCoreId("corp"));
        assertNull(NodeGroups.fromCoreId("till-1"));
    }

    @Test
    void setPropertyPersistsToTheFile() throws Exception {
        Path file = dir.resolve("core.properties");
        Files.writeString(file, "core.id=device-1\n");
        new CoreConfig(file.toFile()).setBrokerUrl("tcp://127.0.0.1:61616");
        CoreConfig reread = new CoreConfig(file.toFile());
        assertEquals("tcp://127.0.0.1:61616", reread.getBrokerUrl());
        // The rewrite keeps the keys that were already in the file.
        assertEquals("device-1", reread.getCoreId());
    }
}
