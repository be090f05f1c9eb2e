/*
 * Subscribes to an MQTT topic on its own thread and hands queued strings to callers. The
 * constructor builds the client and passes a concurrent string queue to the callback; run connects
 * with a persistent session, subscribes and idles until setSTOP, then disconnects in finally.
 * getData reads the queue without blocking.
 */
package mqtt.main;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class Subscriber extends Thread {
	private volatile boolean STOP = false;
	private String TAG = "Subscriber";
	
	/*
	 * MQTT stuff
	 */
	private MqttClient client;
	private String IP_PORT;
	private String TOPIC;
	private String myName;
    private CallBack callback; 
    private MqttConnectOptions conOptions;
    private int QOS;
    private Queue<String> myQueue;
    private final boolean D = true;
    
    /**
	 * Constructor
	 * @param ipandport : ip:port
	 * @param name
	 * @param topic
	 */
	public Subscriber(String ipandport, String name, String topic, int qoslevel) {
		IP_PORT = ipandport;
		myName=name;
		TOPIC =topic;
		QOS=qoslevel;
		super.setName(myName);
		
		// A concurrent queue, since the callback and getData's caller may use it from different
		// threads.
		myQueue = new ConcurrentLinkedQueue<String>();
		
        try {        	
			//connect to mqtt broker
	        client = new MqttClient("tcp://" + IP_PORT, myName,null);
	        callback = new CallBack(TOPIC,myQueue);
	        client.setCallback(callback);
		     // let mqtt server remember who connect to it before
		        conOptions = new MqttConnectOptions();
		        // Keeps subscriptions and pending messages on the broker for this client id
		        // between connections.
		        conOptions.setCleanSession(false);
        } catch (Exception e)
        	{System.out.println("Exp: " + e.getMessage());}
		
	}
	
	public void setSTOP()
	{
		STOP = true;
	}
	
	public String getData(){
		if (myQueue.size()>0){
			return myQueue.poll();
		}
		else{
			// An empty queue yields the literal "empty" rather than null.
			return "empty";
		}
	}
	
	public void run(){			
		try {
			client.connect(conOptions);
	        client.subscribe(TOPIC, QOS);
	        System.out.println(myName + ", Topic: "+ TOPIC + ", QOS="+QOS +" is running");
			// Checks the volatile STOP every 10 ms.
			while (!STOP){
				sleep(10);	 
			}			
		} catch (Exception e)
		{System.out.println("Excep: " + e.getMessage());}
		finally{
			 try {
				client.disconnect();
				System.out.println(myName + " thread is stop");
			} catch (MqttException e) {
				System.out.println("Excep in finally: " + e.getMessage());
			}
		}
	}
}
