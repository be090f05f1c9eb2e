/*
 * Drives Subscriber and Publisher threads against an embedded broker. The subscriber's getData
 * returns queued payloads one at a time and "empty" when none are waiting. The publisher sends its
 * starting message and then each update, or prints the connection error and ends. run_new sends a
 * PrivateBuffer's MQTT samples in packets, which Main's bridge turns back into outlet lines. Each
 * thread is stopped with setSTOP and joined with a timeout.
 */
package mqtt.main;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import common.utility.PrivateBuffer;

import mqtt.TestBroker;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.ClassRule;
import org.junit.Test;

public class PubSubTest {
	@ClassRule
	public static TestBroker broker = new TestBroker();

	@Test
	public void subscriberReturnsEachPayloadOnceInOrder() throws Exception {
		Subscriber subscriber = new Subscriber(broker.ipPort(), "reader", "text/topic", 1);
		subscriber.start();
		// Publishing before the running line appears could lose messages, since the subscription
		// may not exist yet.
		broker.await("reader, Topic: text/topic, QOS=1 is running");

		broker.publish("text/topic", "first");
		broker.publish("text/topic", "second");
		List<String> got = new ArrayList<>();
		TestBroker.await(() -> {
			String data = subscriber.getData();
			// "empty" is what getData returns when nothing is queued, so it is skipped while
			// polling.
			if (!data.equals("empty"))
				got.add(data);
			return got.size() == 2;
		});
		assertEquals(List.of("first", "second"), got);
		assertEquals("empty", subscriber.getData());

		subscriber.setSTOP();
		subscriber.join(5000);
		assertFalse(subscriber.isAlive());
	}

	@Test
	public void publisherSendsItsMessageThenEachUpdateOnceAtItsQos() throws Exception {
		List<MqttMessage> got = broker.subscribe("greeting/topic");
		// With a null buffer and QoS 0, the publisher sends only text: "hello" first, then each
		// updated message.
		Publisher publisher = new Publisher(null, "hello", broker.ipPort(), "writer", "greeting/topic", 0);
		publisher.start();
		TestBroker.await(() -> got.size() == 1);
		publisher.updateMsg("update");
		TestBroker.await(() -> got.size() == 2);
		// The short wait lets any duplicate arrive before the check that each message came exactly
		// once.
		Thread.sleep(200);

		assertEquals("[hello, update]", got.toString());
		assertEquals(0, got.get(0).getQos());
		publisher.setSTOP();
		publisher.join(5000);
		assertFalse(publisher.isAlive());
	}

	@Test
	public void publisherReportsABrokerItCannotReach() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connect fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Publisher publisher = new Publisher(null, "hello", "127.0.0.1:" + closedPort, "unreachable", "greeting/topic", 1);
		publisher.start();
		broker.await("Exp: Unable to connect to server");
		publisher.join(5000);
		// The thread must end after reporting the failure rather than keep retrying.
		assertFalse(publisher.isAlive());
	}

	@Test
	public void bufferedSamplesGoOutInPacketsOfAtMost32ThatTheBridgeReadsBack() throws Exception {
		String topic = "dev.four/EEG/4/128";
		main.Main.main(new String[] { broker.ipPort(), topic });
		broker.await("Topic: " + topic + ", QOS=1 is running");
		PrivateBuffer buffer = new PrivateBuffer(4, 128, "dev.four");
		// Forty samples of four int channels; the constant fourth value makes each line easy to
		// match.
		for (int i = 0; i < 40; i++)
			buffer.pushOneMQTTSample(new int[] { i, -i, 2 * i, 7 });

		Publisher publisher = new Publisher(buffer, "", broker.ipPort(), "sampler", topic, 1);
		// run_new runs on its own thread, because start would run the publisher's ordinary run
		// loop instead.
		Thread sender = new Thread(publisher::run_new);
		sender.start();
		String out = broker.await("LSL dev.four: [39, -39, 78, 7]");
		publisher.setSTOP();
		sender.join(5000);

		assertFalse(sender.isAlive());
		// The 40 samples go out as a full packet of 32 and a remainder of 8, each logged with its
		// sample count.
		assertTrue(out.contains("topic: " + topic + ", total sample length= 32"));
		assertTrue(out.contains("topic: " + topic + ", total sample length= 8"));
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 40; i++)
			expected.add("LSL dev.four: [" + i + ", " + -i + ", " + 2 * i + ", 7]");
		// The bridge must print all forty samples in push order, with none lost or repeated across
		// the two packets.
		assertEquals(expected, out.lines().filter(line -> line.startsWith("LSL dev.four")).collect(toList()));
	}
}
