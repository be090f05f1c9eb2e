/*
 * FIFO of samples from the MQTT callback to the LSL thread; its lock is also the monitor those two
 * threads notify and wait on.
 */
package mqtt;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MQTTCallbackQueue {
	private Queue<MQTTMessage> mcQueue;
	
	public MQTTCallbackQueue(){
		mcQueue = new ConcurrentLinkedQueue<MQTTMessage>();
	}
	
	public synchronized MQTTMessage getNextCall(){
		return mcQueue.poll(); // get the oldest and remove it from the queue
	}
	
	public synchronized void pushData(String cmd, int[] obj) {
		// Clones the array so the caller can reuse its own.
		MQTTMessage mc = new MQTTMessage(cmd,obj.clone()); 
		mcQueue.add(mc);	
	}
	
	public synchronized int getQueueSize() {
		return mcQueue.size();	
	}
	
}
