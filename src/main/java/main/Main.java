package main;

import common.utility.RegularExpression;

import edu.ucsd.sccn.LSL;

import mqtt.MySubscriber;

/**
 * MQTT is a CLI program that bridge MQTT messages to LSL outlet
 * The MQTT message has to be in following format:
 * 1. single sample, e.g., "1.51 2.75 3.81 4.29"
 * 2. packed with samples, connect samples with spaces and end them with an ";"
 * 	EX
 * 	"1.0 2.0 3.0 4.0;1.3 2.3 3.3 4.3;1.5 2.4 3.4 4.6;"
 * =================Program interface========================
 * To use this program, please follow this format:
 * java -jar MQTT_LSL_exe_x.x.jar IP:PORT MQTT_LSL_TOPIC
 * 
 * IP:PORT represents the IP address and port number of, e.g., 
 * 		the mosquitto server
 * MQTT_LSL_TOPIC represents the topic that external source uses to 
 * 		publish sensor/EEG data onto the mosquitto server. And also 
 * 		the same topic is used to create LSL outlet. Therefore the program 
 * 		follows a strict topic naming convention, that the topic has to be 
 * 		in following format:
 * 		device.name/signal_type/num_channel/sample_rate
 * 		where,
 * 			device.name is the name of sensor device, 
 * 			signal_type can be put "EEG" or what ever 
 * 			helpful to external program,
 * 			num_channel, an integer, indicates the number
 * 			of channel in each sample packed inside MQTT
 * 			sample_rate, an integer, indicates the 
 * 			sampling rate of the sensor
 * 		e.g., us.sccn.mindo.A0/EEG/4/128
 * 	
 * Example: "java -jar MQTT_LSL_exe_1.0.jar 123.456.789.999:1884 us.sccn.mindo.A0/EEG/4/128"
 * The number after exe represents version of the program.
 */
public class Main {
	
	public static void main(String[] args) {
    	// Checking the count first keeps args[0] and args[1] below from being read when they are
    	// absent.
    	if (args.length != 2){
    		formatExample();
		}
    	else if ( RegularExpression.IP_PORT_ADDRESS_FORMAT.matcher(args[0]).matches() == false) {
    		String buf = "========Wrong IP:PORT format========\n"
					+"Please follow IP:PORT format: IP:PORT\n"
					+"Example: 123.456.789.999:1884\n"
					+"============================\n";
			System.out.println(buf);
    	}
    	else if ( RegularExpression.MQTT_LSL_TOPIC.matcher(args[1]).matches() == false) {
    		String buf = "========Wrong MQTT_LSL_TOPIC format========\n"
					+"Please follow MQTT_LLL_TOPIC format: device.name/signal_type/num_channel/sample_rate\n"
					+"Example: us.sccn.mindo.A0/EEG/4/128\n"
					+"============================\n";
			System.out.println(buf);
    	}
    	else if(args.length == 2 && 
    			RegularExpression.IP_PORT_ADDRESS_FORMAT.matcher(args[0]).matches() == true &&
    			RegularExpression.MQTT_LSL_TOPIC.matcher(args[1]).matches() == true	)
    	{
    		// Reached only when both arguments matched their patterns. The topic regex is what
    		// lets MySubscriber split it into four parts and parse parts 2 and 3 as integers.
    		MySubscriber sub = new MySubscriber(args[0], 
    				args[1], 
    				System.getProperty("user.name"),//name of this subscriber
    				1);//Qos =1: at least once
    		// main returns right after this. The JVM stays up because this thread and the LSL
    		// thread it started are non-daemon threads.
    		sub.start();
    		
    		/**
    		 * this subscriber does not need to track
    		 * the life of the thread.
    		 * If it is ownership of a higher level
    		 * object, that object can call sub.getQueue()
    		 * to check the Queue.
    		 */
    	}
	}
	
	
	
	
	
	private static void formatExample(){
		String buf = "========Wrong format========\n"
						+"To use this program, please follow this format:\n"
						+"java -jar MQTT_LSL_exe_x.x.jar IP:PORT MQTT_LSL_TOPIC\n"
						+"Example: java -jar MQTT_LSL_exe_1.0.jar 123.456.789.999:1884 us.sccn.mindo.A0/EEG/4/128 \n"
						+"============================\n";
		System.out.println(buf);
	}
	
	/**
	 * For debugging locally
	 */
	private static void sendData(){
		//time to send some toy data
		System.out.println("Creating a new StreamInfo...");
		// 8 channels at 100 Hz, channel format 1 (float32). The loop below pushes one sample per
		// second, not 100 per second.
		LSL.StreamInfo info = new LSL.StreamInfo("BioSemi", "EEG", 8, 100, 1 /* float32 channel format */, "myuid324457");

		System.out.println("Creating an outlet...");
		LSL.StreamOutlet outlet = new LSL.StreamOutlet(info);

		System.out.println("Sending data...");
		for(int t=0; t<100000; t++) 
		{
		  // Values are uniform in [-25, 25).
		  float sample[] = new float[8];
		  for(int k=0; k<8; k++)
			  sample[k]=(float)Math.random()*50-25;
	      
		  outlet.push_sample(sample);
		  System.out.println("8pts done");
		  
		  try {
			Thread.sleep(1000);
			} 
		  catch(InterruptedException e)
		  {
			  // An interrupt is only printed, and the loop goes on to the next sample.
			  System.out.println(e.getMessage());
		  }
		}

		outlet.close();
		info.destroy();

	}
}
