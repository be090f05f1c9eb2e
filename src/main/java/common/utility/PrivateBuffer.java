/*
 * Assembles per-sample input for channels+1 series, index 0 being a timestamp, into whole-second
 * blocks of sRate values and quarter-second blocks of sRate/4 values, held in the EEG objects of
 * eeg. Double blocks are cached up to three deep and read newest-first. Int blocks from
 * pushOneSampleData_sleep queue up until pulled and are also handed to the Logging thread, which
 * writes the raw file. Events go to a second file. The constructor opens both files before
 * starting the log thread, and both one-second push paths advance the shared sRateTag.
 */
package common.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PrivateBuffer {
    // Sampling Rate
    public int sRate = 128;

    public int channels = 4;

    public String remoteDeviceName = "Device1";

    private boolean DEBUG = true;

    private String TAG = "PrivateBuffer";

    public EEG[] eeg;

    public final int CHANNEL_MAX_CACHED_LENGTH = 3;

    private int dataIndex = 0;
    private int oneFourthSecdataIndex = 0;

    public int sRateTag = 0;
    public int sRateOneFourthSecTag = 0;

    public static boolean LOG_RAW_DATA_AND_EVENT = true;

    private static String rawDataPath;

    private static File rawDataFile;
    private static File eventDataFile;
    private static File fileFolder;


    private static String fileTime;

    private OutputStream rawDataOut;
    private OutputStream eventDataOut;

    private static Date todayDate;

    public Vector<double[]> eventlist;
    public static final int EVENT_LENGTH = 2;
    public static double TIME_START_STAMP;

    //Queue for storing MQTTSample
    public Queue<int[]> queue;

    public static double SLEEP_TIME_START = 0;
    public static boolean SLEEP_TIME_SYNCHRONIZED = false;
    private int AVAILABLE_SAMPLE_INDEX = 0;

    public Logging logThread;


    public PrivateBuffer(int channel, int samplingRate, String devicename) {
        this.channels = channel;
        this.sRate = samplingRate;
        this.remoteDeviceName = devicename;

        // Entry 0 holds timestamps and entries 1..channels hold channel values, hence channels +
        // 1.
        eeg = new EEG[channels + 1];

        for (int i = 0; i < (channels + 1); i++) {
            eeg[i] = new EEG(i, this);
        }

        if (LOG_RAW_DATA_AND_EVENT) {
            logRawDataEvent();
            eventlist = new Vector<double[]>();
        }

        // Static, so each new buffer restarts elapsed time for every instance.
        TIME_START_STAMP = System.currentTimeMillis();

        this.queue = new ConcurrentLinkedQueue<>();
        // Must follow logRawDataEvent, which sets rawDataOut.
        logThread= new Logging(null,rawDataOut,channels,sRate);
        logThread.start();
    }

    public synchronized void pushOneMQTTSample(int[] data) {
        // Cloned so the caller may reuse its array after this returns.
        this.queue.add(data.clone());
    }

    public int getQueueSize() {
        return this.queue.size();
    }

    public synchronized int[] pollOneMQTTSample() {
        return this.queue.poll();
    }

    /**
     * Removes up to count queued samples, oldest first, and returns them as double[].
     */
    public synchronized Vector<double[]> pullMQTTSample(int count) {
        Vector<double[]> samples = new Vector<double[]>();
        // Stops at count or when the queue runs dry: count 3 with two samples queued returns two,
        // and count 0 returns an empty vector.
        for (int[] sample; samples.size() < count && (sample = pollOneMQTTSample()) != null; )
            samples.add(Arrays.stream(sample).asDoubleStream().toArray());
        return samples;
    }

    public synchronized void pushOneSampleData(double[] data, boolean startsWithTimeStamp) {
        // data in addition to timestamp if flag is true
        if (startsWithTimeStamp) {
            // With a timestamp, data[i] goes to eeg[i], so data.length may be at most channels +
            // 1. Without one, eeg[0] gets milliseconds since TIME_START_STAMP and data[i] goes to
            // eeg[i + 1].
            for (int i = 0; i < data.length; i++)
                eeg[i].oneSecData[sRateTag] = data[i];
        } else {
            eeg[0].oneSecData[sRateTag] = System.currentTimeMillis() - TIME_START_STAMP;
            for (int i = 0; i < data.length; i++)
                eeg[i + 1].oneSecData[sRateTag] = data[i];
        }

        sRateTag++;
        // With sRate 128, the 128th call wraps the position to 0 and publishes the block.
        if (sRateTag == sRate) {
            sRateTag = 0;

            // Fresh copies keep later samples, which overwrite oneSecData, from changing cached
            // blocks.
            double[][] array = new double[channels + 1][sRate];
            for (int index = 0; index < (channels + 1); index++) {
                System.arraycopy(eeg[index].oneSecData, 0, array[index], 0, sRate);

                eeg[index].data.addElement(array[index]);

                // Keeps the newest three blocks per series, and the fourth push drops the oldest.
                if (eeg[index].data.size() > CHANNEL_MAX_CACHED_LENGTH)
                    eeg[index].data.remove(0);
            }
            // Counts completed seconds, letting readers tell a new block from one already seen.
            increaseDataCount();
        }
    }

    public synchronized void pushOneEvent_byte(byte[] data, boolean fromIOIO) {
        for (int i = 0; i < data.length; i++) {
            try {
                // Writes one line per byte, elapsed milliseconds then the byte value. Stream
                // errors are caught and the next byte is still tried.
                eventDataOut.write(Double.toString(System.currentTimeMillis()-TIME_START_STAMP).getBytes());
                eventDataOut.write(" ".getBytes());
                eventDataOut.write(Byte.toString(data[i]).getBytes());
                eventDataOut.write("\r\n".getBytes());
                eventDataOut.flush();
            } catch (Exception e) {
            }
        }
    }

    public synchronized void pushOneEvent(double[] data) {
        // Only two-element arrays are taken and others are ignored. Slot 1 is overwritten with
        // elapsed time, and the caller's array itself is stored, so later changes to it show in
        // eventlist.
        if (data.length == PrivateBuffer.EVENT_LENGTH) {
            data[1] = System.currentTimeMillis() - TIME_START_STAMP;
            eventlist.add(data);

            try {
                eventDataOut.write(Double.toString(data[0]).getBytes());
                eventDataOut.write(" ".getBytes());
                eventDataOut.write(Double.toString(data[1]).getBytes());
                eventDataOut.write("\r\n".getBytes());
                eventDataOut.flush();
            } catch (Exception e) {
            }
        }
    }

    public synchronized Vector<double[]> pullOneSecData() {
        // Returns clones of each series' newest block without removing them, and an empty vector
        // until a first second completes.
        Vector<double[]> returnVector = new Vector<double[]>(channels + 1);

        if (eeg[0].data.size() < 1) {
            return returnVector;
        } else {
            for (int i = 0; i < (channels + 1); i++) {
                returnVector.add(eeg[i].data.lastElement().clone());
            }
            return returnVector;
        }
    }

    public synchronized void pushOneFourthSecData(double[] data, boolean startsWithTimeStamp) {
        // data in addition to timestamp if flag is true
        if (startsWithTimeStamp) {
            for (int i = 0; i < data.length; i++)
                eeg[i].oneFourthSecData[sRateOneFourthSecTag] = data[i];
        } else {
            for (int i = 0; i < data.length; i++) {
                // Set once per value in data, all to about the same time, and nothing is written
                // to eeg[0] when data is empty.
                eeg[0].oneFourthSecData[sRateOneFourthSecTag] = System.currentTimeMillis() - TIME_START_STAMP;

                eeg[i + 1].oneFourthSecData[sRateOneFourthSecTag] = data[i];
            }
        }

        sRateOneFourthSecTag++;
        // Integer division: sRate 128 gives 32-sample blocks and sRate 250 gives 62.
        if (sRateOneFourthSecTag == sRate / 4) {
            sRateOneFourthSecTag = 0;

            double[][] array = new double[channels + 1][sRate / 4];
            for (int index = 0; index < (channels + 1); index++) {
                System.arraycopy(eeg[index].oneFourthSecData, 0, array[index], 0, sRate / 4);

                eeg[index].oneFourthSecDataVector.addElement(array[index]);

                if (eeg[index].oneFourthSecDataVector.size() > CHANNEL_MAX_CACHED_LENGTH)
                    eeg[index].oneFourthSecDataVector.remove(0);
            }
            // Counts completed quarter-second blocks, read through getOneFourthSecDataIndex.
            increaseOneFourthSecDataCount();
        }
    }

    public synchronized Vector<double[]> pullOneFourthSecData() {
        Vector<double[]> tempvector = new Vector<double[]>(channels + 1);

        if (eeg[0].oneFourthSecDataVector.size() < 1) {
            return tempvector;
        } else {
            for (int i = 0; i < (channels + 1); i++) {
                tempvector.add(eeg[i].oneFourthSecDataVector.lastElement().clone());
            }
            return tempvector;
        }
    }

    public synchronized int getOneFourthSecDataIndex() {
        return this.oneFourthSecdataIndex;
    }

    private void increaseOneFourthSecDataCount() {
        this.oneFourthSecdataIndex++;
    }

    public synchronized int getDataIndex() {
        return this.dataIndex;
    }

    private void increaseDataCount() {
        this.dataIndex++;
    }

    public int getsRateTag() {
        return this.sRateTag;
    }

    public void setEventlist(Vector list) {
        this.eventlist = list;
    }

    /**
     * Writes every stored event, two space-terminated values per CRLF line, then closes
     * eventDataOut. After that, writes from pushOneEvent and pushOneEvent_byte fail and are
     * ignored.
     */
    public void saveEventDataToFile() {
        if (eventlist == null) return;
        System.gc();
        double[] temp = new double[EVENT_LENGTH];
        try {
            for (int times = 0; times < eventlist.size(); times++) {
                // Each stored array must have at least EVENT_LENGTH values.
                temp = eventlist.elementAt(times);

                for (int j = 0; j < EVENT_LENGTH; j++) {
                    eventDataOut.write(Double.toString(temp[j]).getBytes());
                    eventDataOut.write(" ".getBytes());
                }

                eventDataOut.write("\r\n".getBytes());
            }
            eventDataOut.flush();
            eventDataOut.close();
        } catch (Exception e) {
        }
    }

    /**
     * Produces the same output as saveEventDataToFile, copying each event into temp before
     * writing.
     */
    public void saveEventDataToFile_ori() {
        if (eventlist == null) return;
        System.gc();
        double[] temp = new double[EVENT_LENGTH];
        try {
            for (int times = 0; times < eventlist.size(); times++) {
                double[] temp2 = eventlist.elementAt(times);

                for (int j = 0; j < EVENT_LENGTH; j++)
                    temp[j] = temp2[j];

                for (int k = 0; k < temp.length; k++) {
                    eventDataOut.write(Double.toString(temp[k]).getBytes());
                    eventDataOut.write(" ".getBytes());
                }

                eventDataOut.write("\r\n".getBytes());
            }
            eventDataOut.flush();
            eventDataOut.close();
        } catch (Exception e) {
        }
    }

    /**
     * Opens RawData/<device>_<time>_raw.txt and RawData/<device>_<time>_event.txt under the working
     * directory, <time> being when this buffer was made.
     */
    private void logRawDataEvent() {
        todayDate = new Date();
        // Names carry the time to the second, so two buffers for one device made within the same
        // second open the same files, and FileOutputStream truncates them.
        fileTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(todayDate);
        rawDataPath = System.getProperty("user.dir") + File.separator + "RawData";
        fileFolder = new File(rawDataPath);
        fileFolder.mkdirs();
        rawDataFile = new File(fileFolder, remoteDeviceName + "_" + fileTime + "_raw.txt");
        eventDataFile = new File(fileFolder, remoteDeviceName + "_" + fileTime + "_event.txt");
        try {
            rawDataOut = new FileOutputStream(rawDataFile);
            eventDataOut = new FileOutputStream(eventDataFile);
        } catch (Exception e) {
            // On failure the message is printed and any stream not yet opened stays null.
            System.out.println("Exp: " + e.getMessage());
        }
    }

    public synchronized boolean pushOneSampleData_sleep(int[] data, boolean startsWithTimeStamp) {
        //data in addition to timestamp if flag is true
        if (!SLEEP_TIME_SYNCHRONIZED) {
            // Static flag, so the first call on any buffer fixes SLEEP_TIME_START for all of them.
            SLEEP_TIME_START = System.currentTimeMillis();
            SLEEP_TIME_SYNCHRONIZED = true;
        }
        if (startsWithTimeStamp) {
            for (int i = 0; i < data.length; i++)
                eeg[i].oneSecDataInt[sRateTag] = data[i];
        } else {
            // Elapsed milliseconds cast to int overflow past 2,147,483,647, about 24.8 days.
            eeg[0].oneSecDataInt[sRateTag] = (int) (System.currentTimeMillis() - SLEEP_TIME_START);

            for (int i = 0; i < data.length; i++)
                eeg[i + 1].oneSecDataInt[sRateTag] = data[i];
        }

        sRateTag++;
        if (sRateTag == sRate) {
            sRateTag = 0;

            int[][] array = new int[channels + 1][sRate];
            Vector[] v = new Vector[channels + 1];

            for (int i = 0; i < (channels + 1); i++) {
                v[i] = new Vector<Integer>();
            }

            // Locks eeg, the same object pullOneSecData(int...) locks while reading and removing
            // dataInt.
            synchronized (eeg) {
                for (int index = 0; index < (channels + 1); index++) {
                    System.arraycopy(eeg[index].oneSecDataInt, 0, array[index], 0, sRate);

                    // There is no size cap here; entries leave dataInt only through pullOneSecData
                    // called with arguments.
                    eeg[index].dataInt.addElement(array[index].clone());
                }

                for (int index = 0; index < (channels + 1); index++) {
                    // A separate clone goes into a one-element Vector per series, matching what
                    // Logging reads with elementAt(0).
                    v[index].add(array[index].clone());
                }
            }
            // Handed over after releasing the eeg lock, and the log thread writes it
            // asynchronously.
            logThread.pushData(v);

            this.increaseDataCount();
        }
        return true;
    }

    /**
     * Any argument makes this consume the oldest block, removing it from every series, and
     * argument values are not read. With none it returns the newest block without removing it. It
     * returns null when nothing is stored. A plain pullOneSecData() call resolves to the
     * non-varargs overload, so the no-argument branch needs an explicit empty array.
     */
    public synchronized Vector<int[]> pullOneSecData(int... index) {
        Vector<int[]> returnVector = new Vector<int[]>(channels + 1);

        if (eeg[0].dataInt.size() < 1) {
            return null;
        }

        synchronized (eeg) {
            if (index.length != 0) {
                for (int i = 0; i < (channels + 1); i++)
                    returnVector.add(eeg[i].dataInt.elementAt(AVAILABLE_SAMPLE_INDEX).clone());

                for (int i = 0; i < (channels + 1); i++)
                    eeg[i].dataInt.remove(AVAILABLE_SAMPLE_INDEX);
            } else {
                if (eeg[0].dataInt.size() >= 1) {
                    for (int i = 0; i < (channels + 1); i++) {
                        returnVector.add(eeg[i].dataInt.lastElement().clone());
                    }
                }
            }
        }
        return returnVector;
    }
}
