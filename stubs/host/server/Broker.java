// Stand-in for the MQTT broker the app relays live ECG frames to (appConfigure.MQTT_BROKER_URL): the served
// Moquette broker on a free port of 127.0.0.1, for tests and the start. It keeps what clients published, by
// topic, so that a run can see what arrived.
package server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Broker {
    private final Server mServer = new Server();
    private final List<String[]> mTopics = new ArrayList<>();     // topic, client id
    private final List<byte[]> mPayloads = new ArrayList<>();
    private int mPort;

    public static Broker start() throws IOException {
        Broker b = new Broker();
        try (ServerSocket free = new ServerSocket(0)) {
            b.mPort = free.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(b.mPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        b.mServer.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override public String getID() { return "published"; }
            @Override public void onSessionLoopError(Throwable error) { }
            @Override public void onPublish(InterceptPublishMessage msg) {
                ByteBuf payload = msg.getPayload();
                byte[] bytes = new byte[payload.readableBytes()];
                payload.getBytes(payload.readerIndex(), bytes);
                synchronized (b) {
                    b.mTopics.add(new String[]{msg.getTopicName(), msg.getClientID()});
                    b.mPayloads.add(bytes);
                }
            }
        }));
        return b;
    }

    public String uri() {
        return "tcp://127.0.0.1:" + mPort;
    }

    /** The payloads published to the topic so far, in order. */
    public synchronized List<byte[]> published(String topic) {
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < mTopics.size(); i++)
            if (mTopics.get(i)[0].equals(topic)) out.add(mPayloads.get(i));
        return out;
    }

    /** The client ids that published to the topic. */
    public synchronized List<String> publishers(String topic) {
        List<String> out = new ArrayList<>();
        for (String[] t : mTopics)
            if (t[0].equals(topic) && !out.contains(t[1])) out.add(t[1]);
        return out;
    }

    public void stop() {
        mServer.stopServer();
    }
}
