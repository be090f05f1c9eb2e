package common.utility;

import java.util.Vector;

/**
 * One slot of a PrivateBuffer (slot 0 the timestamps, then one per channel): the block being
 * filled and the cached blocks, for whole seconds, quarter seconds and int seconds.
 */
public class EEG {
    public double[] oneSecData;
    public Vector<double[]> data;
    public double[] oneFourthSecData;
    public Vector<double[]> oneFourthSecDataVector;
    public int[] oneSecDataInt;
    public Vector<int[]> dataInt;

    public EEG(int index, PrivateBuffer buffer) {
        oneSecData = new double[buffer.sRate];
        data = new Vector<double[]>();
        oneFourthSecData = new double[buffer.sRate / 4];
        oneFourthSecDataVector = new Vector<double[]>();
        oneSecDataInt = new int[buffer.sRate];
        dataInt = new Vector<int[]>();
    }
}
