package rpc2.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.inject.Injector;

import app.Main;
import basic.rpc.IBasicRpc;
import core.CoreConfig;
import lifecycle.Hooks;
import mercury.MercuryServer;
import rpc2.infra.mercury.gateway.MercuryGateway;
import rpc2.jms.JmsRpcServerStarter;
import rpc2.jms.JmsSessionProvider;
import rpc2.jms.QueueName;

class RpcServersTest {
    @TempDir
    Path dir;

    /**
     * Appends the test's keys after fixed identity and module settings (module DEVICE), and
     * returns the injector so a test can look up further instances from it.
     */
    private Injector start(String properties) throws Exception {
        Path file = dir.resolve("core.properties");
        Files.writeString(file, "core.id=device-1\ncore.token=secret\napp.module=DEVICE\napp.name=node\n" + properties);
        Injector injector = Main.injector(new CoreConfig(file.toFile()));
        injector.getInstance(MercuryGateway.class).start();
        injector.getInstance(JmsRpcServerStarter.class).start(new QueueName("q.basic"),
                (RpcExecutor) injector.getInstance(IBasicRpc.class));
        return injector;
    }

    @Test
    void activeMqRequestsGetRepliesWithTheirCorrelationId() throws Exception {
        // A non-persistent broker without JMX, bound to port 0 so the OS picks a free port; the
        // actual address is read back from the first connector.
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        try {
            String url = broker.getTransportConnectors().get(0).getPublishableConnectString();
            // With no enable.* keys, ActiveMQ is on and Mercury off, as JmsRpcServerStarterTest
            // checks for the defaults.
            Injector injector = start("broker.url=" + url + "\n");
            Connection client = new ActiveMQConnectionFactory(url).createConnection();
            client.start();
            Session session = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Each request names this temporary queue as its JMSReplyTo, which is where the server
            // is expected to answer.
            Queue replies = session.createTemporaryQueue();
            MessageConsumer consumer = session.createConsumer(replies);
            for (String id : new String[] {"c1", "c2"}) {
                TextMessage request = session.createTextMessage("ping " + id);
                request.setJMSReplyTo(replies);
                request.setJMSCorrelationID(id);
                session.createProducer(session.createQueue("q.basic")).send(request);
                // receive returns null after ten seconds without a reply, which fails the test at
                // the next line.
                TextMessage reply = (TextMessage) consumer.receive(10000);
                assertEquals(id, reply.getJMSCorrelationID());
                assertEquals("ping " + id, reply.getText());
            }
            client.close();
            // After the shutdown hooks run, the server's session is expected to be closed, and JMS
            // requires a closed session to throw IllegalStateException on use.
            Hooks.instance().runHooks();
            Session served = injector.getInstance(JmsSessionProvider.class).getSession();
            assertThrows(javax.jms.IllegalStateException.class, () -> served.createTextMessage());
        } finally {
            broker.stop();
        }
    }

    @Test
    void mercuryRequestGetsItsReplyThroughTheServer() throws Exception {
        int port = MercuryServer.start(0);
        start("enable.mercury=true\nenable.activemq=false\nmercury.DEVICE.url=tcps://127.0.0.1:" + port + "\n");
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // The 500 ms read timeout turns a missing reply into SocketTimeoutException so the
            // loop resends; 20 tries wait about ten seconds in all.
            socket.setSoTimeout(500);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            write(out, "LOGIN client x");
            write(out, "SUBSCRIBE client.replies");
            for (int i = 0; i < 20; i++) {
                // the gateway may not have subscribed q.basic yet
                write(out, "SEND q.basic client.replies c7\nhello");
                try {
                    byte[] packet = new byte[in.readInt()];
                    in.readFully(packet);
                    assertEquals("SEND client.replies q.basic c7\nhello", new String(packet, StandardCharsets.UTF_8));
                    return;
                } catch (SocketTimeoutException ex) {
                }
            }
            fail("no reply");
        }
    }

    private static void write(DataOutputStream out, String packet) throws Exception {
        byte[] bytes = packet.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
