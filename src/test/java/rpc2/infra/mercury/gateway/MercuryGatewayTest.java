/*
 * Starts the gateway from the real injector against a local server socket named in
 * mercury.DEVICE.url. It then checks that the first framed packet is the login built from core.id
 * and core.token.
 */
package rpc2.infra.mercury.gateway;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.Main;
import core.CoreConfig;

class MercuryGatewayTest {
    @TempDir
    Path dir;

    @Test
    void gatewayLogsInWithCoreIdAndToken() throws Exception {
        // Port 0 picks a free port on loopback, and the 10-second accept timeout makes a missing
        // connection fail the test instead of hanging it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            Path file = dir.resolve("core.properties");
            Files.writeString(file, "core.id=device-3\ncore.token=t0k\napp.module=DEVICE\napp.name=node\nenable.mercury=true\n"
                    + "mercury.DEVICE.url=tcps://127.0.0.1:" + server.getLocalPort() + "\n");
            Main.injector(new CoreConfig(file.toFile())).getInstance(MercuryGateway.class).start();
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Each frame is a 4-byte big-endian length followed by that many payload bytes.
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                assertEquals("LOGIN device-3 t0k", new String(packet, "UTF-8"));
            }
        }
    }
}
