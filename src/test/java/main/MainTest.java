/*
 * Runs Main against an embedded broker and reads its captured standard output, where each sample
 * pushed to an outlet appears as a line "LSL <name>: [values]". Main prints a running line once
 * its subscription is up, so each test waits for that line before publishing.
 */
package main;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import mqtt.TestBroker;

import org.junit.ClassRule;
import org.junit.Test;

public class MainTest {
	@ClassRule
	public static TestBroker broker = new TestBroker();

	@Test
	public void bridgesEachSampleToTheOutletInOrderAndSkipsAnUnparsablePayload() throws Exception {
		String topic = "dev.one/EEG/4/128";
		Main.main(new String[] { broker.ipPort(), topic });
		broker.await("Topic: " + topic + ", QOS=1 is running");

		// One payload can carry several samples separated by ';', and values become ints, so 2.75
		// gives 2 and -1.5 gives -1.
		broker.publish(topic, "1.0 2.75 -1.5 4 ;5 6 7 8 ;");
		// An unparsable payload prints a format message and is dropped, and later messages are
		// still handled.
		broker.publish(topic, "abc");
		broker.publish(topic, "9 10 11 12");
		String out = broker.await("LSL dev.one: [9, 10, 11, 12]");

		assertTrue(out.contains("Can't recognize the format in messageArrived"));
		List<String> pushed = out.lines().filter(line -> line.startsWith("LSL dev.one")).collect(toList());
		assertEquals(List.of("LSL dev.one: [1, 2, -1, 4]", "LSL dev.one: [5, 6, 7, 8]",
				"LSL dev.one: [9, 10, 11, 12]"), pushed);
	}

	@Test
	public void pushesAMessageWithMoreValuesThanTheOneBeforeItInTheSameDrain() throws Exception {
		String topic = "dev.three/EEG/4/128";
		Main.main(new String[] { broker.ipPort(), topic });
		broker.await("Topic: " + topic + ", QOS=1 is running");

		// Two hundred four-value samples keep the bridge busy, so the five-value message is
		// handled in the same pass and must still be pushed whole.
		broker.publish(topic, "1 2 3 4;".repeat(200)); // keeps the LSL thread draining
		broker.publish(topic, "9 10 11 12 13");
		broker.await("LSL dev.three: [9, 10, 11, 12, 13]");
	}

	@Test
	public void printsHelpForAWrongArgumentCountIpPortOrTopic() throws Exception {
		// Three help banners: one argument; a host name where a numeric IP:PORT is expected; and a
		// non-numeric third topic part.
		Main.main(new String[] { broker.ipPort() });
		broker.await("========Wrong format========");
		Main.main(new String[] { "localhost:1883", "dev.two/EEG/4/128" });
		broker.await("========Wrong IP:PORT format========");
		Main.main(new String[] { broker.ipPort(), "dev.two/EEG/four/128" });
		broker.await("========Wrong MQTT_LSL_TOPIC format========");
	}
}
