/*
 * Pairs a command tag with one integer sample for the queue.
 */
package mqtt;

class MQTTMessage {
	  public final String cmd;
	  public final int[] args;
	  public MQTTMessage(String cmd,int[] args) {
	    this.cmd = cmd;
	    this.args = args;
	  }
}
