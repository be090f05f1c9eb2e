package mqtt;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.rules.ExternalResource;

/**
 * Test rule: an embedded broker on 127.0.0.1 at a free port, its store in a temporary folder, a
 * Paho client to publish and subscribe with, and standard output captured while it runs.
 */
public class TestBroker extends ExternalResource {
	private final Server server = new Server();
	private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
	private PrintStream stdout;
	private MqttClient client;
	private int port;

	@Override
	protected void before() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Properties properties = new Properties();
		properties.setProperty("host", "127.0.0.1");
		properties.setProperty("port", String.valueOf(port));
		properties.setProperty("persistence_enabled", "false");
		properties.setProperty("data_path", Files.createTempDirectory("moquette").toString());
		properties.setProperty("allow_anonymous", "true");
		server.startServer(new MemoryConfig(properties));
		client = new MqttClient("tcp://" + ipPort(), "test-client", new MemoryPersistence());
		client.connect();
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				stdout.write(b);
				synchronized (captured) {
					captured.write(b);
				}
			}
		}, true));
	}

	@Override
	protected void after() {
		System.setOut(stdout);
		try {
			client.disconnect();
		} catch (Exception e) {
		}
		server.stopServer();
	}

	public String ipPort() {
		return "127.0.0.1:" + port;
	}

	public void publish(String topic, String payload) throws Exception {
		client.publish(topic, payload.getBytes(), 1, false);
	}

	/** Messages that arrive on the topic from now on, subscribed at QoS 1. */
	public List<MqttMessage> subscribe(String topic) throws Exception {
		List<MqttMessage> received = new CopyOnWriteArrayList<>();
		client.subscribe(topic, 1, (t, message) -> received.add(message));
		return received;
	}

	public String output() {
		synchronized (captured) {
			return captured.toString();
		}
	}

	/** Waits up to ten seconds for the captured output to hold text, and returns the output. */
	public String await(String text) throws InterruptedException {
		await(() -> output().contains(text));
		return output();
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}
}
