/*
 * Drains batches queued by pushData and writes them as text to the stream. Each batch is channel+1
 * one-element Vectors holding an int[]. Each batch becomes sRate rows, with value k of every
 * series space-separated and each row ending in CRLF. An empty queue makes the thread sleep, and
 * any exception ends it.
 */
package common.utility;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Logging extends Thread {
    public boolean STOP_TAG;
    private String TAG = "LoggingThread";
    private final boolean DEBUG = true;

    private EEG[] channelData;
    private OutputStream output;
    double[][] tempBufferForLogging;
    private ConcurrentLinkedQueue queue;
    private int channel;
    private int sRate;

    public Logging(EEG[] chData,OutputStream out,int ch,int srate) {
        channel=ch;
        sRate=srate;
        STOP_TAG = false;
        channelData = chData;
        output = out;
        // Sized channel+1 by sRate, but run replaces each row with a converted array, so every
        // pushed int[] must hold at least sRate values or the write loop throws.
        tempBufferForLogging=new double[channel+1][sRate];
        queue = new ConcurrentLinkedQueue();
    }

    public void pushData(Vector[] v) {
        synchronized (queue) {
            queue.add(v);
        }
    }

    public void run() {
        do {
            try {

                if (!queue.isEmpty()) {
                    synchronized (queue) {
                        for (int i = 0; i < queue.size(); i++) {
                            Vector[] channelVector= (Vector[]) queue.poll();
                            for(int ch=0;ch<channel+1;ch++){
                                tempBufferForLogging[ch]= Arrays.stream((int[]) channelVector[ch].elementAt(0)).asDoubleStream().toArray();
                            }

                            // one line per sample: timestamp followed by each channel value
                            for(int k=0;k<sRate;k++){
                                for(int m=0;m<channel+1;m++){
                                    output.write(Double.toString(tempBufferForLogging[m][k]).getBytes());
                                    output.write(" ".getBytes());
                                }
                                output.write("\r\n".getBytes());
                            }
                            output.flush();
                        }

                    }
                } else {
                    // A batch pushed during this sleep waits up to 3 s before it is written.
                    Thread.sleep(3000L);
                }
            } catch (Exception e) {
                // Any failure, including an interrupt during sleep, stops the loop, and batches
                // still queued are not written.
                this.STOP_TAG = true;
            }
        } while (!STOP_TAG);
    }
}
