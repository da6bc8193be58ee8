/*
 * Reads newline-terminated text records from a TCP status channel, parses each one and assembles
 * EVT, INFO and OK records into whole events for the model. The TcpConnection callbacks drive it:
 * connected, then repeated readAndProcessCommand calls, and finally disconnected or connectFailed.
 * Every completed event updates the last-active time, and the first one after a (re)connect also
 * reports the status channel as connected. When activeTimeoutMillis is positive, isActive reports
 * a stalled channel. close sets the closed flag, which stops the byte-reading loop and destroys
 * the connection.
 */
package com.tallarix.camera.generic.furio.device.drivers;

import com.tallarix.camera.generic.communications.TcpConnection;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.camera.generic.furio.protocol.record.EventRecord;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;
import com.tallarix.camera.generic.furio.protocol.record.InvalidRecord;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;
import com.tallarix.camera.generic.furio.protocol.record.Record;
import com.tallarix.common.util.IMustBeClosed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class FurioStatusListener
		implements IMustBeClosed, TcpConnection.ICommandProcessor
{

	/**
	 * Delay passed to TcpConnection.restart; connect(int,int,int) overwrites it with the initial
	 * reconnect delay.
	 */
	private int restartDelayMillis = 1000;
	private int initReconnectMillis = 1000;
	private int connectRetryMillis = 5000;
	private int connectAttempts = 5;
	/**
	 * Zero or negative disables the inactivity check in isActive.
	 */
	private int activeTimeoutMillis = 0;

	private FurioModel model;
	private RoboticDevice device;

	private String robotAddress;
	private int robotPort;

	private TcpConnection statusChConn;

	/**
	 * Volatile because the read loop checks it byte by byte while close may be called from another
	 * thread.
	 */
	private volatile boolean closed = false;

	private IGenericCameraLogger log;

	private boolean isConnected;

	// Events can be sent across many records - keep track of the current event
	// as we will process it in its entirety once the OK record is found.
	private FurioEvent eventInProgress = null;

	private volatile long lastActive = -1;

	//is the model receiving NOP events? If so we can use active state as an alert
	private volatile boolean hasNopEvents = false;

	/**
	 * Guards the one-time "connected" notification in setActive and is cleared by connect and
	 * connected, so each new session reports again.
	 */
	private volatile boolean everActive = false;

	public FurioStatusListener(FurioModel robotModel, String ipAddress,
			int ipPort)
	{
		this.model = robotModel;
		this.device = robotModel.getDevice();
		this.log = device.getLogger();
		this.robotAddress = ipAddress;
		this.robotPort = ipPort;
	}

	@Override
	public void close()
	{
		closed = true;
		closeCameraConnection();
	}

	/**
	 * Stores the retry settings used by every later connect or restart, then reuses the initial
	 * reconnect delay as the restart delay.
	 */
	public boolean connect(int initReconnectMillis, int connectRetryMillis,
			int connectAttempts)
			throws IOException
	{
		this.initReconnectMillis = initReconnectMillis;
		this.connectRetryMillis = connectRetryMillis;
		this.connectAttempts = connectAttempts;
		this.restartDelayMillis = initReconnectMillis;
		return connect();
	}

	/**
	 * Reuses an existing connection by restarting it, otherwise creates and starts a new one. It
	 * always returns true, and the inactivity window is restarted from now.
	 */
	private boolean connect()
			throws IOException
	{
		TcpConnection statusChConn = this.statusChConn;
		this.hasNopEvents = false;
		this.everActive = false;
		if (statusChConn == null)
		{
			log.user("Creating connection to status channel on "
					+ robotAddress + ":" + robotPort);
			statusChConn = new TcpConnection(robotAddress, robotPort, this,
					log);
			statusChConn.configure(initReconnectMillis, connectRetryMillis,
					connectAttempts);
			statusChConn.start();
			this.statusChConn = statusChConn;
		}
		else
		{
			log.user("Restarting connection to status channel on "
					+ robotAddress + ":" + robotPort);
			statusChConn.configure(initReconnectMillis, connectRetryMillis,
					connectAttempts);
			statusChConn.restart(restartDelayMillis);
		}
		resetActive();
		return true;
	}

	/**
	 * With doReconnect it either restarts the existing connection or builds one. Without it, it
	 * only stops the connection, which stays assigned so a later reconnect can restart it.
	 */
	public void requestDisconnect(boolean doReconnect)
	{
		log.debug("Received request to disconnect from status channel "
				+ "with reconnect: " + doReconnect);
		TcpConnection statusChConn = this.statusChConn;
		if (doReconnect)
		{
			if (statusChConn == null)
			{
				try
				{
					log.user(
							"Connecting to status channel after reconnect request.");
					connect();
				}
				catch (IOException e)
				{
					log.exception(e,
							"when calling connect to reconnect to status channel.");
				}
			}
			else
			{
				log.user("Restarting status channel connection.");
				statusChConn.restart(restartDelayMillis);
			}
		}
		else
		{
			if (statusChConn != null)
			{
				log.user("Disconnecting from status channel.");
				statusChConn.stop();
			}
		}
	}

	public void setActiveTimeoutMillis(int timeoutMillis)
	{
		this.activeTimeoutMillis = timeoutMillis;
	}

	// has NOP events been received?
	public boolean hasNopEvents()
	{
		return hasNopEvents;
	}

	/**
	 * Example: with a timeout of 3000 ms and the last event 3500 ms ago, it logs a warning and
	 * returns false. With the timeout at 0 it always returns true.
	 */
	public boolean isActive()
	{
		if (activeTimeoutMillis > 0)
		{
			long timeSinceActive = System.currentTimeMillis() - lastActive;
			if (timeSinceActive > activeTimeoutMillis)
			{
				log.warn("Status channel has been inactive for " + timeSinceActive + "ms.  Setting alert.");
				return false;
			}
		}
		return true;
	}

	// Update our last active time - we received a complete event on the status channel.
	protected void setActive()
	{
		// The first complete event after a (re)connect tells both the connection and the model
		// that the status channel is usable. Later events only refresh the timestamp.
		if(!everActive)
		{
			everActive = true;
			TcpConnection statusChConn = this.statusChConn;
			if (statusChConn != null)
			{
				statusChConn.processorConnected();
			}
			model.setStatusConnected();
		}
		lastActive = System.currentTimeMillis();
	}

	// Reset our last active time - still connected successfully but we only reset when we need
	// to and not whenever we receive any data.
	protected void resetActive()
	{
		lastActive = System.currentTimeMillis();
	}

	protected FurioModel getRobotModel()
	{
		return model;
	}

	protected RoboticDevice getDevice()
	{
		return device;
	}

	@Override
	public void connected(Socket socket, DataInputStream dis,
			DataOutputStream dos)
	{
		log.user("Device connected to Furio head status channel socket.");
		isConnected = true;
		// Clearing these means the next complete event re-announces the connection.
		everActive = false;

		// the status channel is not marked as 'active' until a complete event has been received.
		hasNopEvents = false;
	}

	@Override
	public boolean readAndProcessCommand(Socket socket, DataInputStream dis,
			DataOutputStream dos)
			throws IOException
	{
		// Once closed, it drops the connection reference and returns false, the value the callback
		// returns on this path instead of true.
		if (closed)
		{
			log.error(
					"Read And Process Command called for Furio Status Channel connection after "
					+ "Furio Status Listener is closed");
			statusChConn = null;
			return false;
		}

		log.debug("STATUS_RX: waiting for new data.");
		// An empty string is ignored. Null, from end of stream or from closing mid-read, is turned
		// into an IOException so the connection treats it as a failure.
		String inData = readStringFromWire(dis);
		if (!FurioParsingTools.isNullOrEmpty(inData))
		{
			log.info("STATUS_RX: " + inData);
			Record record = Record.parseFromWire(inData);
			handleRecord(record);
		}
		else if (inData == null)
		{
			log.error("Failed to read data from wire. Disconnecting");
			throw new IOException("Stream closed.");
		}
		return true;
	}

	/**
	 * State machine over one pending event. EVT starts a new event and discards any unfinished
	 * one. INFO is appended to the pending event. A matching OK completes and dispatches it.
	 * Records that arrive with no pending event are logged and dropped.
	 */
	private void handleRecord(Record recordFromWire)
	{
		if (recordFromWire instanceof EventRecord)
		{
			// New Event - does this replace an event in progress
			if (eventInProgress != null)
			{
				log.warn(
						"STATUS Received new EVT record when previous event incomplete. "
						+ "Discarding event of type " + eventInProgress.getEventRecord());
				eventInProgress = null;
			}
			eventInProgress = new FurioEvent((EventRecord) recordFromWire);
		}
		else if (recordFromWire instanceof InfoRecord)
		{
			if (eventInProgress != null)
			{
				eventInProgress.addInfoRecord((InfoRecord) recordFromWire);
			}
			else
			{
				log.warn(
						"STATUS Received new INFO record when no event in progress. "
							+ "Discarding info record");
			}
		}
		else if (recordFromWire instanceof OkRecord)
		{
			if (eventInProgress != null)
			{
				// addOkRecord returns false when the OK's action does not match the event. The
				// event then stays pending and waits for a matching OK.
				boolean complete =
						eventInProgress.addOkRecord((OkRecord) recordFromWire);
				if (complete)
				{
					FurioEvent event = eventInProgress;
					// The pending slot is cleared before dispatch, so the next EVT starts fresh
					// whatever processEvent does.
					eventInProgress = null;
					processEvent(event);
				}
				else
				{
					log.warn(
							"STATUS Received OK record with action "
							+ ((OkRecord) recordFromWire).getAction()
							+ " different to current event type "
							+ eventInProgress.getType()
							+ ". Discarding OK Record.");
				}
			}
			else
			{
				log.warn(
						"STATUS Received new OK record with action "
								+ ((OkRecord) recordFromWire).getAction()
								+ " when no event in progress. "
								+ "Discarding OK record");
			}
		}
		else if (recordFromWire instanceof InvalidRecord)
		{
			InvalidRecord record = (InvalidRecord) recordFromWire;
			log.warn("STATUS unable to parse " + record.getCommandText()
					+ " parser failed with message "
					+ record.getErrorMessage());
		}
		else
		{
			log.warn(
					"STATUS received unexpected record type " + recordFromWire.getClass());
		}
	}

	/**
	 * Processes events being received on the Status Channel
	 * @param event Status message event to be processed
	 */
	private void processEvent(FurioEvent event)
	{
		// Activity is recorded for every complete event before the NOP check, not only for NOP
		// events.
		setActive();
		if(!hasNopEvents && event.getType().equals("NOP"))
		{
			log.info("Received NOP on status channel - enabling status monitoring");
			hasNopEvents = true;
		}
		model.eventReceived(event);
	}

	@Override
	public void disconnected(Socket socket)
	{
		log.user(
				"Device disconnected from Furio head status channel.");
		// A half-assembled event cannot be finished on a new socket, so it is dropped.
		if (eventInProgress != null)
		{
			log.debug("STATUS: Aborting event " + eventInProgress.getType()
					+ " - disconnected.");
			eventInProgress = null;
		}
		model.setStatusDisconnected();
		isConnected = false;
	}

	@Override
	public void connectFailed(int failedAttempts)
	{
		log.user(
				"Device stopping attempts to connect to Furio head status channel after "
						+ failedAttempts + " failed attempts.");
		model.setStatusConnectFailed();
	}

	/**
	 * Read bytes from input stream and build into string. Block until full
	 * string at least is read.
	 *
	 * Returns null if the end of the stream is reached or if the listener is closed.
	 *
	 * @param dis
	 *          the input stream to read from.
	 */
	private String readStringFromWire(InputStream dis)
			throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean msgComplete = false;
		// Reads one byte at a time, so a close is noticed between bytes but not while read() is
		// blocked.
		while (!closed)
		{
			int read = dis.read();
			if (read < 0)
			{
				return null;
			}
			else if (read == '\r' || read == '\n')
			{
				// if we've seen some data, it's the end of a message.
				if (baos.size() > 0)
				{
					msgComplete = true;
					break;
				}
			}
			else
			{
				baos.write(read);
			}
		}
		// Reaching this point without a complete message means the loop ended because the listener
		// was closed.
		if (msgComplete)
		{
			byte[] inBytes = baos.toByteArray();
			return FurioParsingTools.bytesToString(inBytes);
		}
		return null;
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	// Close all Camera Connection
	public void closeCameraConnection()
	{
		log.info("Closing Status channel connection");
		// Close Status Channel Connection
		TcpConnection statusChConn = this.statusChConn;
		// Reads the field once so a concurrent clear in readAndProcessCommand cannot cause a null
		// dereference here.
		if (statusChConn != null)
		{
			statusChConn.destroyConnection();
			this.statusChConn = null;
		}
	}

	public boolean isClosed()
	{
		return closed;
	}

}
