/*
 * STAND-IN for the Lab Streaming Layer Java binding and its native library, which no package
 * registry serves here. It holds only the members this project calls. An outlet sends nothing
 * over the network: each pushed sample is printed as one line on standard output, naming the
 * stream and giving the values in order, e.g. "LSL us.sccn.mindo.A0: [1, 2, 3, 4]".
 */
package edu.ucsd.sccn;

import java.util.Arrays;

public class LSL {

	public static class StreamInfo {
		private final String name;

		public StreamInfo(String name, String type, int channel_count, double nominal_srate, int channel_format, String source_id) {
			this.name = name;
		}

		public void destroy() {
		}
	}

	public static class StreamOutlet {
		private final StreamInfo info;

		public StreamOutlet(StreamInfo info) {
			this.info = info;
		}

		public void push_sample(int[] data) {
			System.out.println("LSL " + info.name + ": " + Arrays.toString(data));
		}

		public void push_sample(float[] data) {
			System.out.println("LSL " + info.name + ": " + Arrays.toString(data));
		}

		public void close() {
		}
	}
}
