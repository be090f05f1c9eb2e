/*
 * Bridges one MQTT topic to an LSL outlet. The constructor creates the client and a CallBack,
 * builds the stream description from the topic, and starts a ToLSLThread that drains that
 * callback's queue. run connects, subscribes and idles until setSTOP, then disconnects in finally;
 * incoming messages are handled on the client's callback thread, not here.
 */
package mqtt;

import edu.ucsd.sccn.LSL;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 
 * @description basic MQTT stem
 * @usage
 * 			MySubscriber sub = new MySubscriber("IP:PORT", "TOPIC", "Name", qos);	
 *  		sub.start();
 * 
 * 			sub.getQueue().getNextCall();
 *
 */

public class MySubscriber extends Thread {
	private volatile boolean STOP = false;
	private String TAG = "Subscriber";

	private MqttClient client;
	private String IP_PORT;
	private String TOPIC;
	private String myName;
    private CallBack callback; 
    private MqttConnectOptions conOptions;
    private int QOS;
    
    /*
     * LSL-related variables
     */
    private ToLSLThread lslThread;
    private String[] LSLtopic;
    
    public MySubscriber(String ipandport, String topic, String name, int qoslevel) {
    	this.IP_PORT = ipandport;
    	// The millisecond suffix gives each run a different MQTT client id.
    	this.myName = name + "-" + System.currentTimeMillis();
    	this.TOPIC = topic;
    	this.QOS = qoslevel; 
    	super.setName(myName);
    	
        try {  	
        client = new MqttClient("tcp://" + IP_PORT, myName,null);
        callback = new CallBack(TOPIC);
        client.setCallback(callback);
        
     // let mqtt server remember who connect to it before
        conOptions = new MqttConnectOptions();
        // With a persistent session the broker keeps subscriptions and pending QoS 1 messages for
        // this client id while it is offline.
        conOptions.setCleanSession(false);
        } catch (Exception e)
        {System.out.println("Exp: " + e.getMessage());}
        
        /***
		 * Create and intialize LSL
		 */
		LSLtopic = topic.split("/");
		
		// Topic fields map to name, type, channel count and rate: us.sccn.mindo.A0/EEG/4/128 gives
		// stream us.sccn.mindo.A0, type EEG, 5 channels at 128 Hz.
		lslThread = new ToLSLThread(callback.getQueue(),
									new LSL.StreamInfo(	LSLtopic[0], 
														LSLtopic[1], 
														Integer.parseInt(LSLtopic[2])+1, 
														Integer.parseInt(LSLtopic[3]),
														4, // int32 channel format
														"myuid324457"));
		// Started here, before start() connects, so it is already waiting on the empty queue when
		// messages begin to arrive.
		lslThread.start();
    }
    
    public void setSTOP(){
    	this.STOP = true;
    }
  
    public MQTTCallbackQueue getQueue(){
    	return callback.getQueue();
    }
    
    public CallBack getCallback(){
    	return callback;
    }
    
    public void run(){   	
    	try {
    		client.connect(conOptions);
            client.subscribe(TOPIC, QOS);
            System.out.println(myName + ", Topic: "+ TOPIC + ", QOS="+QOS +" is running");
    		// STOP is volatile, so setSTOP from another thread ends this 10 ms poll.
    		while (!STOP){
    			sleep(10);
    		}
    	} catch (Exception e)
    	{System.out.println("Excep: " + e.getMessage());}
    	finally {
    		try {
    			client.disconnect();
        		System.out.println(myName + " thread is stop");
			} catch (MqttException e) {
				System.out.println("Excep in finally: " + e.getMessage());
			}
        }
    }
}
