package mqtt.main;

import common.utility.PrivateBuffer;

import java.util.Vector;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;

public class Publisher extends Thread {
	private String msgToPublish;
	private volatile boolean STOP;
	private String TAG = "Publisher";
	
	/*
	 * MQTT variables
	 */
	private String IP_PORT;
	private String TOPIC;
	private String myName;
	private MqttClient client;
	private MqttTopic topic;
	private MqttMessage message;
	private MqttDeliveryToken token;
	
	private PrivateBuffer privateBuffer;
	
	private int qosLevel;
	
	public Publisher (PrivateBuffer pBuffer, String msg, String ip_port, String name, String topic, int qos){
		privateBuffer = pBuffer;
		msgToPublish=msg;
		STOP = false;
		IP_PORT = ip_port;
		TOPIC =topic;
		myName = name;
		qosLevel = qos;
	}
	public Publisher(){
		
	}
	
	/**
	 * Ends the run loops and disconnects the client.
	 */
	public void setSTOP(){
		STOP = true;
		try {
			this.client.disconnect();
		} 
		catch (MqttException e) {}
	}
	
	/**
	 * Synchronized with the block in run, so the payload is never swapped while a publish is in
	 * progress.
	 */
	public synchronized void updateMsg(String newMsg){
		message.setPayload(newMsg.getBytes());
	}
	
	
	/**
	 * Publishes samples pulled from the private buffer as ';'-terminated packets.
	 */
	public void run_new(){
		String sample="";
		
		try {
        	client = new MqttClient("tcp://" + IP_PORT, myName,null);
        	topic = client.getTopic(TOPIC);
        	message = new MqttMessage();
        	message.setQos(qosLevel);
        	client.connect();
        }catch (Exception e)
    	{System.out.println("Exp: " + e.getMessage());
    	return;}
		
		
		try {
			while (!STOP){	
				if (privateBuffer.getQueueSize()>0){
					// Up to 32 samples, oldest first.
					Vector<double[]> v =privateBuffer.pullMQTTSample(32);
					
					for (int i=0;i<v.size();i++){
						double[] eachSample=v.elementAt(i);
						
						for ( int j =0;j<eachSample.length; j++){
							// Each value is followed by a space, so [1.0, 2.0] becomes "1.0 2.0
							// ;". CallBack then splits this into two tokens, since the trailing
							// space before ';' is dropped.
							sample=sample+eachSample[j];
							sample=sample+" ";
						}
						sample=sample+";";
					}
			
					/*
					 * ready to publish
					 */
	           			message.setPayload(sample.getBytes());
	        			
	           			/*
	           			 * prevents empty msg to be published
	           			 */
	           			if (message.getPayload().length>=1)
	           			{
			           			token = topic.publish(message);
				   				// Blocks until the broker acknowledges delivery, checking every
				   				// 1000 ms.
				   				while (!token.isComplete()) {
				       				token.waitForCompletion(1000);
				   				}
				   			message.clearPayload();
	           			}
		   				// Reset so the next packet does not repeat the samples already sent.
		   				sample="";
		   				
					

				}			
				sleep(1);
			}
			
			this.client.disconnect();
			
		}catch(MqttException e) {
			System.out.println(e.getMessage());
		}catch(Exception ex){
			ex.printStackTrace();
		}	
		
		
	}
	
	
	public void run(){
		
		try {
        	client = new MqttClient("tcp://" + IP_PORT, myName,null);
        	topic = client.getTopic(TOPIC);
        	// The first loop pass publishes msgToPublish once. clearPayload then empties the message,
        	// so the loop idles until updateMsg sets a new payload.
        	message = new MqttMessage(msgToPublish.getBytes());
        	message.setQos(qosLevel);
        	client.connect();
        }catch (Exception e)
    	{System.out.println("Exp: " + e.getMessage());
    	return;}
		
		
		
		try {
			while (!STOP){	
				// ready to publish
				synchronized (this){
           			
           			/*
           			 * prevents empty msg to be published
           			 */
           			if (message.getPayload().length>=1)
           			{
           				token = topic.publish(message);
		   				while (!token.isComplete()) {
		       				token.waitForCompletion(1000);
		   				}
		   				message.clearPayload();
           			}		   						
				}
				sleep(1);
			}
			
			this.client.disconnect();
			
		}catch(Exception e) {
			// A failure after setSTOP is the stop itself (the client is already disconnected).
			if (!STOP) System.out.println(e.getMessage());
		}
	}
}
