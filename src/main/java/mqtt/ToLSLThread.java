package mqtt;

import edu.ucsd.sccn.LSL;

class ToLSLThread extends Thread {
	private MQTTCallbackQueue queue;
	private volatile boolean STOP = false;
	/*
	 * LSL parameters setting up 
	 */
	private LSL.StreamInfo info;
	private LSL.StreamOutlet outlet;
	private MQTTMessage msg;
	private int[] sample;
	
	/**
	 * A null StreamInfo falls back to 4 int32 channels at 128 Hz.
	 */
	public ToLSLThread( MQTTCallbackQueue q, LSL.StreamInfo si){
		queue = q;
		if (si!=null)
		{
			this.info = si;
		}
		else
		{
			this.info = new LSL.StreamInfo("Mindo", "EEG", 4, 128, 4 /* int32 channel format */, "myuid324457");
		}
		this.outlet = new LSL.StreamOutlet(info);
	}
	
	
	public void setSTOP() {
		this.STOP = true;
	}
	
	public void run(){		
		while (!STOP){	

			msg = queue.getNextCall();
			try{
				if (msg==null)
				{
					try {
							synchronized (queue) {
							// This wait pairs with the notify in CallBack after each push. Checking
							// under the same lock keeps a push made since the poll from being missed.
							if (queue.getQueueSize() == 0)
								queue.wait();
							}
					} catch (InterruptedException ej) {
						System.out.println("InterruptedException: "+ej.getMessage() );
					} 
				}
				else
				{
					/*
					 * Drain the queue, pushing each message as one LSL sample
					 */		
					
					while (msg!=null){
						/*
						 * use sample to store the data within a given MQTTMessage
						 */
						sample = new int[msg.args.length];
						for (int i =0;i<msg.args.length;i++){
							sample[i]=msg.args[i];
						}
						
						outlet.push_sample(sample);					
						msg = queue.getNextCall();
						try{
							// Sleeps 1 ms between pushes, so draining 128 queued samples takes at
							// least about 128 ms.
							sleep(1);
						}catch(InterruptedException e){
							System.out.println("Exp: "+e.getMessage());
						}
					}				
				}			
			}catch(Exception e) {
				System.out.println("Exception: "+e.getMessage()+", "+ "closing LSL");
				// The loop ends, and the outlet is closed below.
				this.STOP = true;
			}
		}
		this.outlet.close();
		this.info.destroy();
	}
	

}
