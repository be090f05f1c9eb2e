package mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Turns each MQTT payload into int samples and queues them for ToLSLThread. It calls notify on the
 * queue so a waiting consumer wakes up.
 */
class CallBack implements MqttCallback {
	private String instanceData;
	private MQTTCallbackQueue mcQueue;
	private boolean initialed;
	
	private int numChannels;
    private int numSamples;
	private String strMsg;
	private String[] individualSample;
	
	private String[] receivedMsg;
	private int[] Sample;
	

	public CallBack(String instance) {
		instanceData = instance;
		mcQueue = new MQTTCallbackQueue();
		initialed = false;
	}

	
	protected MQTTCallbackQueue  getQueue()
	{
		return mcQueue;
	}
	
	@Override
	public void connectionLost(Throwable cause) {
	}



	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {}

	@Override
	public synchronized void messageArrived(String topic, MqttMessage message) {
	
	    try
	    {	    	
	    	/*
	    	 * Receive MQTT packet, parse it into individual samples separated by ';',
	    	 * with channels separated by space
	    	 */	    
	    	strMsg=message.toString();
	    	// String.split drops trailing empty strings, so "1 2;3 4;" gives 2 samples. An empty
	    	// payload still gives one empty sample, which fails to parse below.
	    	individualSample = strMsg.split(";");	    	
	    	System.out.println("GOT-->>> " +"topic: " + topic + ", total sample length= " +individualSample.length);
	    	
	    	numSamples = individualSample.length;
	    	// This is false only when the payload is made of ';' alone, e.g. ";;".
	    	if ( numSamples>0 ){
		    	// numChannels is the first sample's count; each sample gets an array of its own size.
		    	numChannels = individualSample[0].split(" ").length;	
		    	
		    	System.out.println("GOT-->>> "+"numChannels= "+numChannels);
		    	/*
		    	 * Loop through the samples and push them into the MQTTCallBackQueue
		    	 */
		    	for (int sampleIndex=0;sampleIndex<individualSample.length;sampleIndex++)
		    	{

		    		// Values are split on a single space, so two spaces in a row make an empty
		    		// token, and parsing it throws.
		    		receivedMsg = individualSample[sampleIndex].split(" ");
		    		Sample=new int[receivedMsg.length];
		    		
		    		
			    	for (int i=0; i<receivedMsg.length;i++){
			    		if (receivedMsg[i].contains(".")){
				    		// Decimals are truncated toward zero: "2.75" gives 2 and "-1.5" gives
				    		// -1.
				    		Sample[i] = (int) Float.parseFloat(receivedMsg[i]);
			    		}else{
			    			Sample[i] = Integer.parseInt(receivedMsg[i]);
			    		}
			    	}
			    	
			    	/*
			    	 * Push the samples into MQTT call-back queue
			    	 */						
			    	synchronized (mcQueue){
						// The queue keeps its own copy of each sample.
						mcQueue.pushData("DATA", Sample);
						// notify must be called while holding the queue's monitor. It wakes
						// ToLSLThread, which waits on this same object.
						mcQueue.notify();
					}
			    	
			    	receivedMsg=null;
		    	}
	    	}else{
	    		System.out.println("===Got a packet that is not ended with \';\'");
	    	}
	    }catch (Exception ex){
			System.out.println("Can't recognize the format in messageArrived: "+ex.getMessage());
		}

    }

}
