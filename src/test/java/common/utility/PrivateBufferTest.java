/*
 * Exercises PrivateBuffer through its public methods. Double samples pushed one at a time fill
 * one-second blocks per slot, which are cached and handed out newest first as copies. Int samples
 * come back one second per pull, oldest first. Raw samples and events also go to files under
 * RawData, which the tests find by a device name made unique with System.nanoTime.
 */
package common.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class PrivateBufferTest {

	/** The file a buffer of this device opened under RawData, read back. */
	private static List<String> lines(String device, String suffix) throws Exception {
		// The unique device prefix means exactly one matching file should exist, even when RawData
		// still holds files from earlier runs.
		File[] files = new File("RawData").listFiles((dir, name) -> name.startsWith(device + "_") && name.endsWith(suffix));
		assertEquals(1, files.length);
		return Files.readAllLines(files[0].toPath());
	}

	@Test
	public void cachesTheNewestSecondsAndQuarterSecondsAsCopies() {
		PrivateBuffer buffer = new PrivateBuffer(2, 4, "cacheDev" + System.nanoTime());
		assertTrue(buffer.pullOneSecData().isEmpty());
		// With sRate 4 and each sample a timestamp then two channels, 16 samples make four full
		// seconds; the index reaches 4, while channel 1 caches three blocks.
		for (int s = 1; s <= 16; s++)
			buffer.pushOneSampleData(new double[] { s, 10 * s, -s }, true);

		assertEquals(4, buffer.getDataIndex());
		assertEquals(3, buffer.eeg[1].data.size());
		// Slot 0 holds the timestamps of the newest second, 13 to 16, and slot 1 holds the first
		// channel's values for those samples.
		Vector<double[]> newest = buffer.pullOneSecData();
		assertArrayEquals(new double[] { 13, 14, 15, 16 }, newest.get(0), 0);
		assertArrayEquals(new double[] { 130, 140, 150, 160 }, newest.get(1), 0);
		// Writing into a returned block must not change the next pull, so each pull hands out
		// copies.
		newest.get(1)[0] = 0;
		assertEquals(130, buffer.pullOneSecData().get(1)[0], 0);

		// sRate 4 makes a quarter second of one sample; slot 0 gets the elapsed time
		buffer.pushOneFourthSecData(new double[] { 5, 6 }, false);
		assertEquals(1, buffer.getOneFourthSecDataIndex());
		Vector<double[]> quarter = buffer.pullOneFourthSecData();
		// The two pushed values fill channels 1 and 2, so channel 2 holds 6.
		assertArrayEquals(new double[] { 6 }, quarter.get(2), 0);
		assertTrue(quarter.get(0)[0] >= 0);
	}

	@Test
	public void keepsIntSecondsOldestFirstAndLogsEachSampleToTheRawDataFile() throws Exception {
		String device = "intDev" + System.nanoTime();
		PrivateBuffer buffer = new PrivateBuffer(2, 4, device);
		for (int i = 1; i <= 8; i++)
			buffer.pushOneSampleData_sleep(new int[] { i, -i }, false);

		// Eight samples at sRate 4 make two int seconds; each pull removes the oldest, so the
		// third finds none and returns null.
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, buffer.pullOneSecData(0).get(1));
		assertArrayEquals(new int[] { -5, -6, -7, -8 }, buffer.pullOneSecData(0).get(2));
		assertNull(buffer.pullOneSecData(0));

		// The raw file can lag behind the pushes, so this polls every 100 ms for up to 100 tries
		// until all eight lines appear.
		for (int i = 0; i < 100 && lines(device, "_raw.txt").size() < 8; i++)
			Thread.sleep(100);
		List<String> raw = lines(device, "_raw.txt");
		assertEquals(8, raw.size());
		// Each raw line ends with the channel values written as doubles, each followed by a space.
		assertTrue(raw.get(0).endsWith(" 1.0 -1.0 "));
		assertTrue(raw.get(7).endsWith(" 8.0 -8.0 "));
	}

	@Test
	public void writesEachEventToTheEventFileAndSavesTheKeptOnes() throws Exception {
		String device = "eventDev" + System.nanoTime();
		PrivateBuffer buffer = new PrivateBuffer(2, 4, device);
		buffer.pushOneEvent(new double[] { 3, 0 });
		buffer.pushOneEvent(new double[] { 1, 2, 3 }); // not two values: ignored
		buffer.pushOneEvent_byte(new byte[] { 7, -2 }, false);
		// Only the two-value event is kept; the byte event reaches the file but not eventlist.
		assertEquals(1, buffer.eventlist.size());
		// The save writing only {9, 99} shows that setEventlist replaces the kept events rather
		// than adding to them.
		buffer.setEventlist(new Vector<double[]>(List.of(new double[] { 9, 99 })));
		buffer.saveEventDataToFile();

		List<String> events = lines(device, "_event.txt");
		// The double event, one line per byte of the byte event, then the saved list.
		assertEquals(4, events.size());
		assertTrue(events.get(0).startsWith("3.0 "));
		assertTrue(events.get(1).endsWith(" 7"));
		assertTrue(events.get(2).endsWith(" -2"));
		assertEquals("9.0 99.0 ", events.get(3));
	}
}
