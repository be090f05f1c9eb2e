/*
 * Receives Paho callbacks for one subscription and hands each incoming message's payload text to a
 * queue supplied by the caller, who reads it from another thread.
 */
package mqtt.main;

import java.util.Queue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Adds each arrived payload, as a string, to the Subscriber's queue.
 */
class CallBack implements MqttCallback {
	private Queue<String> queue;

	public CallBack(String topic, Queue<String> queue) {
		this.queue = queue;
	}

	@Override
	public void connectionLost(Throwable cause) {
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// MqttMessage.toString gives the payload decoded as a string, and the queue keeps messages
		// in their order of arrival.
		queue.add(message.toString());
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
