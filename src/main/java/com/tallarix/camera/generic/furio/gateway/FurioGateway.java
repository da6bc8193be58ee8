package com.tallarix.camera.generic.furio.gateway;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice;
import com.tallarix.camera.generic.furio.protocol.FurioConfiguration;

/**
 * Main class to open all the gateway servers and start the receiving threads:
 * the command receiver, the status sender and the UDP direct control receiver.
 *
 */
public class FurioGateway {
	/**
	 * Milliseconds between direct control packet receptions to indicate device has timeout.
	 */
	private static final int DIRECT_CONTROL_TIMEOUT_MILLIS = 1000;
	private volatile boolean closed;
	private IFurioGatewayDevice gwDevice;
	private final FurioCommandReceiver commandHandler;
	private final FurioStatusSender statusHandler;
	private final FurioUdpDirectControlReceiver directControlHandler;
	private IGenericCameraLogger log;
	
	/**
	 * Construct and start the Furio Gateway running.
	 * @param commandReceiverPort Port on which to open a command receiver. TCP
	 * @param statusSenderPort Port used by the status sender.
	 * @param directControlIp Slaving address recorded in the device configuration.
	 * @param directControlResponderPort Port on which to receive direct control packets. UDP
	 * @param gwDevice IFurioGatewayDevice object implemented by control application to provide context for communication.
	 */
	public FurioGateway(int commandReceiverPort, int statusSenderPort, String directControlIp, int directControlResponderPort, IFurioGatewayDevice gwDevice) {
		this.gwDevice = gwDevice;
		log = gwDevice.getLogger();
		FurioConfiguration config = gwDevice.getDeviceConfiguration();
		commandHandler = new FurioCommandReceiver(this, gwDevice, commandReceiverPort);
		statusHandler = new FurioStatusSender(this, gwDevice, statusSenderPort);
		config.setStatusPort(statusSenderPort);
		config.setSlavingAddress(directControlIp);
		config.setSlavingPort(directControlResponderPort);
		commandHandler.start();
		statusHandler.start();
		directControlHandler = new FurioUdpDirectControlReceiver(this, gwDevice, directControlResponderPort);
	}
	/**
	 * Shut down all active communication with the Furio server.
	 */
	public void close() {
		closed = true;
		commandHandler.close();
		statusHandler.close();
		directControlHandler.close();
	}

}
