package com.tallarix.camera.generic.furio.device.drivers;

import com.tallarix.camera.generic.communications.TcpConnection;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.ErrorRecord;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;
import com.tallarix.camera.generic.furio.protocol.record.InvalidRecord;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;
import com.tallarix.camera.generic.furio.protocol.record.Record;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.common.util.IMustBeClosed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("javadoc")
public class FurioCommandSender implements IMustBeClosed, TcpConnection.ICommandProcessor {
	private FurioModel model;
	private RoboticDevice device;
	// these set at construction time
	private String robotAddress;
	private int robotPort;

	// connection to the command channel
	private TcpConnection cmdChConn;
	// used for reading and writing to the wires
	private DataOutputStream cmdChOutStream;
	private BufferedInputStream cmdChInStream;

	// QueueThread used to run the command send thread.
	private QueueThread sender;

	// set to true when sending is currently happening.
	private volatile boolean inProgress = false;

	// this will get set when the connection is closed.
	private volatile boolean closed = false;

	private IGenericCameraLogger log;

	private static final int QUEUE_TIMEOUT_MILLIS = 600;
	private static final int FORCED_CONNECT_ATTEMPTS = 1;

	private int restartDelayMillis = 1000;

	private int initReconnectMillis = 1000;

	// how long to wait before attempting to reconnect after the connection fails.
	private int connectRetryMillis = 5000;
	// how many times to try and re-establish a connection once it fails
	private int connectAttempts = FORCED_CONNECT_ATTEMPTS;

	// The number of milliseconds to wait for a response to a command, after which it will be aborted.
	private int msgTimeoutMillis = 10000;
	
	private boolean isConnected;

	// the current request in progress - used by sendMessage to wait for a command to be acknowledged.
	private FurioCommandRequest reqInProgress = null;

	private Object ackLock = new Object();

	// queue of commands waiting to be sent
	private FurioCommandQueue commandQueue = new FurioCommandQueue();

	// queue of commands to be sent when there are no unsent commands in the main command queue.
	private FurioCommandQueue pollQueue = new FurioCommandQueue();

	// message statistics for the current connection.
	private FurioCommandRequest.MessageStats msgStats;

	/*************************************************************************************************************************************************/
	/*************************************************************************************************************************************************/
	/*************************************************************************************************************************************************/
	/*****
	 * FURIO COMMAND SENDER constructor
	 *****/
	public FurioCommandSender(FurioModel robotModel, String ipAddress, int ipPort) {
		this.model = robotModel;
		this.device = robotModel.getDevice();
		this.log = device.getLogger();
		this.msgStats = new FurioCommandRequest.MessageStats(log);

		this.robotAddress = ipAddress;
		this.robotPort = ipPort;

		// Single worker thread, so only one sendMessage runs at a time and at most one request is
		// ever in progress.
		this.sender = new QueueThread("FurioCommandSender on " + ipAddress + ":" + ipPort, 1, true, TimeUnit.MINUTES.toMillis(1));
	}

	public void close() {
		this.closed = true;

		// closed is set first so the read loop, sender loop and sendMessage stop before the
		// connection is torn down.
		closeCameraConnection();
	}

	public boolean connect(int initReconnectMillis, int connectRetryMillis, int connectAttempts, int msgTimeoutMillis) throws IOException {
		this.msgTimeoutMillis = msgTimeoutMillis;
		this.initReconnectMillis = initReconnectMillis;
		this.connectRetryMillis = connectRetryMillis;
		// the requested number of attempts is ignored - we ALWAYS try to connect only once.
		this.connectAttempts = FORCED_CONNECT_ATTEMPTS;

		// Reconnects triggered later by disconnect(true) reuse this delay.
		this.restartDelayMillis = initReconnectMillis;

		return connect();
	}

	private boolean connect() throws IOException {
		// Local copy so the null test and the use refer to the same connection if another thread
		// changes the field.
		TcpConnection cmdChConn = this.cmdChConn;

		if (cmdChConn == null) {
			log.user("FurioCommandSender connect function called" + " - connection to command channel on " + this.robotAddress + ":" + this.robotPort);

			// command channel
			cmdChConn = new TcpConnection(this.robotAddress, this.robotPort, this, this.log);
			cmdChConn.configure(this.initReconnectMillis, this.connectRetryMillis, this.connectAttempts);
			this.cmdChConn = cmdChConn;
			cmdChConn.start();
		} else {
			log.user("FurioCommandSender connect function called when connection already exists." + " Restarting connection.");

			cmdChConn.configure(this.initReconnectMillis, this.connectRetryMillis, this.connectAttempts);
			cmdChConn.restart(this.restartDelayMillis);
		}

		return true;
	}

	public void requestDisconnect(boolean doReconnect, boolean closeSession) {
		log.debug("Received request to disconnect from command channel with reconnect: " + doReconnect + " and closeSession " + closeSession);

		disconnect(doReconnect);
	}

	public void disconnect(boolean doReconnect) {
		log.info("Received request to disconnect from command channel with reconnect: " + doReconnect);

		TcpConnection cmdChConn = this.cmdChConn;

		if (doReconnect) {
			if (cmdChConn == null) {
				try {
					log.user("Connecting to command channel after reconnect request.");
					connect();
				} catch (IOException e) {
					log.exception(e, "when calling connect to reconnect to Cmd channel.");
				}
			} else {
				log.user("Restarting command channel connection.");
				cmdChConn.restart(restartDelayMillis);
			}
		} else {
			if (cmdChConn != null) {
				log.user("Disconnecting from command channel.");
				cmdChConn.stop();
			}
		}
	}

	protected FurioModel getRobotModel() {
		return this.model;
	}

	protected RoboticDevice getDevice() {
		return this.device;
	}

	@Override
	public void connected(Socket socket, DataInputStream dis, DataOutputStream dos) {
		log.user("Device connected to Furio head command channel.");

		this.isConnected = true;
		// save the output stream for sending requests
		this.cmdChOutStream = dos;
		// let the message stats class know to clear itself.
		msgStats.clearStats();

		// let the connection know that the processor is connected.
		TcpConnection cmdChConn = this.cmdChConn;
		if (cmdChConn != null) {
			cmdChConn.processorConnected();
		}

		// set the connected value to true
		model.setConnected();

	}

	@Override
	public boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException {
		// shouldn't be able to get here if the Furio command sender is closed.
		if (closed) {
			log.error("Read And Process Command called for Furio Command Channel connection after Furio Command Sender is closed");

			// Dropping the reference and returning false ends the read loop for a connection that
			// outlived close().
			this.cmdChConn = null;
			return false;
		}

		String inData = readStringFromWire(dis);
		Record record = null;
		if (!FurioParsingTools.isNullOrEmpty(inData)) {
			// reqInProgress is read here without ackLock, only to choose a log level; the
			// authoritative check is repeated inside the lock below.
			if (reqInProgress != null && reqInProgress.isPoll()) {
				log.debug("CMD_RX: " + inData);
			} else {
				log.info("CMD_RX: " + inData);
			}

			try {
				// parse the received message to a record
				record = Record.parseFromWire(inData);
				// if there was a request in progress, mark it as complete.
				synchronized (ackLock) {
					// if the received message was received when there wasn't a request in progress - DO NOTHING
					if (reqInProgress != null && !reqInProgress.isComplete()) {
						FurioCommand command = reqInProgress.getCommand();
						
						// record was invalid - don't pass to the command
						if (record instanceof InvalidRecord) {
							// but a response was required, so this will cause a timeout in waiting
							if (command.logInvalidResponses()) {
								log.warn("Record Parsing Failed with message " + ((InvalidRecord) record).getErrorMessage() + " for received data " + inData);
							}
						} else {
							
							// call appropriate method to mark the received record as complete within the associated command.
							boolean isComplete = false;
							if (record instanceof OkRecord) {
								isComplete = command.okRecordReceived((OkRecord) record);
							} else if (record instanceof ErrorRecord) {
								isComplete = command.errorRecordReceived((ErrorRecord) record);
							} else if (record instanceof InfoRecord) {
								isComplete = command.infoRecordReceived((InfoRecord) record);
							} else {
								if (command.logInvalidResponses()) {
									log.warn("Invalid record type " + record.getClass() + " received on command channel");
								}
							}

							// command is complete
							if (isComplete) {
								reqInProgress.setComplete(command.isSuccessful());
								// notify any waiting threads that the request in waiting is done
								ackLock.notifyAll();
							}
						}
					} else {
						log.error("Record of type " + record.getClass() + " received on command channel when no command in progress");
					}
				}
			} catch (Exception e) {
				// this could be an unexpected exception not captured when parsing
				record = new InvalidRecord(inData, "Unexpected exception " + e.getMessage() + " when parsing record.");
				log.exception(e, "when parsing message " + inData);
			}

		} else if (inData == null) {
			log.error("Failed to read data from wire. Disconnecting");
			// there's been some problem in communication with the wire and the methods to read a string have returned null.
			// throwing here causes the connection to be dropped, after which disconnected() will be called.
			throw new IOException("Stream closed.");
		} 
		
		return true;
	}

	// this should be called when a Furio Command has been fully processed (has had the status upated according to the server's responses)
	private void processCommand(FurioCommand command) {

		// pass to the model for further processing
		model.commandComplete(command);
	}

	@Override
	public void disconnected(Socket socket) {
		log.user("Device disconnected from Furio head command channel.");
		
		// logs the message stats and clears them
		msgStats.logStatsAndClear();
		
		// clear the command and poll queues - abort any outstanding commands.
		clearQueues();

		// setting this to indicate that the 'wait for command ack to have been received' method can stop trying to receive a reply
		synchronized (ackLock) {
			if (reqInProgress != null && !reqInProgress.isComplete()) {
				log.debug("Connection disconnected - aborting request in progress");
				reqInProgress.setAborted();
			}
			ackLock.notifyAll();
		}
		
		// tell the model it is disconnected
		model.setDisconnected();
		
		this.isConnected = false;
		this.cmdChOutStream = null;
		// Local copy so the null test and close() act on the same stream; the field is cleared
		// afterwards.
		BufferedInputStream localCmdChInStream = cmdChInStream;
		if (localCmdChInStream != null) {
			try {
				localCmdChInStream.close();
			} catch (IOException e) {
				// do nothing we're tidying up.
			}
			cmdChInStream = null;
		}
	}

	@Override
	public void connectFailed(int failedAttempts) {
		log.user("Device stopping attempts to connect to Furio head command channel after " + failedAttempts + " failed attempts.");
		model.setDisconnected();
	}

	private void clearQueues() {
		int clrCount = 0;
		int pollClrCount = 0;
		List<FurioCommandRequest> cmdsToAbort = commandQueue.getAllAndClear();
		for (FurioCommandRequest req : cmdsToAbort) {
			req.setAborted();
			// notify the model that the command was aborted
			processCommand(req.getCommand());
			clrCount++;
		}

		cmdsToAbort = pollQueue.getAllAndClear();
		for (FurioCommandRequest req : cmdsToAbort) {
			req.setAborted();
			// notify the model that the command was aborted
			processCommand(req.getCommand());
			pollClrCount++;
		}

		if (clrCount > 0 || pollClrCount > 0) {
			log.info("Cleared " + clrCount + " commands from command queue; " + pollClrCount + " messages from poll queue.");
		}
	}

	protected void sendMessage(FurioCommandRequest req) {
		
		boolean doAbort = false;
		
		if (closed) {
			return;
		}
		
		// get the output stream - a local copy used for sending the request.
		DataOutputStream cmdChOutStream = this.cmdChOutStream;
		TcpConnection cmdChConn = this.cmdChConn;
		if (cmdChConn != null && cmdChOutStream != null) {
			String msgString = req.getCommandWireRepresentation();
			if (req.isPoll()) {
				log.debug("CMD_SEND: " + msgString);
			} else {
				log.info("CMD_SEND: " + msgString);
			}

			// when set, this is the command that has been completely processed
			FurioCommand doneCommand = null;

			// wait on the lock for a response to this command after the data is sent
			synchronized (ackLock) {
				// need to set this before sending the message, otherwise the response may arrive before it is set
				reqInProgress = req;
				try {
					// send to the wire
					sendStringToWire(cmdChOutStream, msgString);
					// mark as sent.
					reqInProgress.setSent();

					// wait up to the message timeout for the response
					long timeToWait = this.msgTimeoutMillis;
					// wait on the lock.
					try {
						// wait() releases ackLock, letting readAndProcessCommand or disconnected
						// mark the request and notifyAll; a spurious or early wake-up is handled
						// by the isComplete check below rather than by looping.
						ackLock.wait(timeToWait);
					} catch (InterruptedException e) {
						// The interrupt flag is restored so the sender loop sees it; the request
						// then falls through to the timeout handling below.
						Thread.currentThread().interrupt();
					}

					// if we time out waiting for the response, then we clean up here anyway
					if (!reqInProgress.isComplete()) {
						reqInProgress.setTimeout();
						log.warn("Timeout when sending message " + reqInProgress.getCommandWireRepresentation());
						doAbort = true;
					}

				} catch (IOException e) {
					reqInProgress.setCommsError();
					log.exception(e, "when sending message on cmd channel");

					// If an error occurs when trying to send, the connection is undergoing a disconnect (or is already disconnected)
					doAbort = true;
				}
				
				// Catches the case where sending was skipped because the sender was closed
				// (sendStringToWire returns without writing), so every request leaves this block
				// in a final state.
				if(!reqInProgress.isComplete()) {
					log.error("Request incomplete - setting aborted");
					reqInProgress.setAborted();
					doAbort = true;
				}
				
				// get the command to process the status for
				doneCommand = reqInProgress.getCommand();

				// clear the current request in progress - this must be done at the bottom of the sync block for the ackLock.
				reqInProgress = null;
			}
			
			
			// notify the model that the command was aborted
			if(doAbort) {
				model.setCommandAborted();
			}
			
			// this should only be done here, after the synch block has been released (in which the command status has been set).
			if (doneCommand != null) {
				try {
					processCommand(doneCommand);
				} catch (Exception e) {
					log.exception(e, " when processing command " + doneCommand.getCommandName());
				}
			}
		}
	}

	protected void startSender() {
		synchronized (sender) {
			// A new drain task is queued only if none is running; inProgress is cleared under the
			// same lock in the finally block, so a request queued after the loop exits starts a
			// fresh task.
			if (!sender.isWorking() || !inProgress) {
				inProgress = true;

				sender.invokeLater(new Runnable() {
					public void run() {
						try {
							// Normal commands always drain before polls; the loop ends as soon as
							// both queues are empty, and each sendRequest call restarts it.
							while (isConnectionStarted() && !closed) {
								FurioCommandRequest req = null;

								// get a command from the queue to send (this is a blocking method)
								if (commandQueue.size() > 0) {
									req = commandQueue.get(QUEUE_TIMEOUT_MILLIS);
								} else if (pollQueue.size() > 0) {
									req = pollQueue.get(QUEUE_TIMEOUT_MILLIS);
								}

								if (req != null) {
									sendMessage(req);
								} else {
									// got no command within the timeout - nothing to send - we'll exit the thread
									break;
								}
							}
						} catch (InterruptedException e) {
							log.exception(e, "command sender interrupted");
							Thread.currentThread().interrupt();
						} finally {
							synchronized (sender) {
								inProgress = false;
								// a request may have been queued after the loop found both queues empty
								if ((commandQueue.size() > 0 || pollQueue.size() > 0) && isConnectionStarted() && !closed) {
									startSender();
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Returns silently when closed, leaving the request incomplete; sendMessage then marks it
	 * aborted.
	 */
	private void sendStringToWire(OutputStream dos, String msgString) throws IOException {
		if (closed) {
			log.error("Attempt to sendStringToWire when Furio Command Sender closed.");
			return;
		}
		
		if (dos == null) {
			throw new IOException("FurioCommandSender: Request to send message when output stream is null.");
		}

		byte[] bytes = FurioParsingTools.stringToBytes(msgString);
		dos.write(bytes);
		dos.flush();

	}

	/**
	 * Reads one line terminated by CR or LF; leading CR/LF bytes are skipped, so "\r\nOK\r\n"
	 * yields "OK" and the trailing LF is consumed as an empty line on the next call. Returns null
	 * on end of stream or close, discarding any partial line.
	 */
	private String readStringFromWire(InputStream dis) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read;
		boolean msgComplete = false;
		while (!closed) {
			read = dis.read();
			if (read < 0) {
				break;
			} else if ((byte) read == (byte) '\r' || (byte) read == (byte) '\n') {
				// skip empty lines
				if (baos.size() > 0) {
					msgComplete = true;
					break;
				}
			} else {
				baos.write(read);
			}
		}

		if (msgComplete) {
			byte[] inBytes = baos.toByteArray();
			return FurioParsingTools.bytesToString(inBytes);
		} else {
			return null;
		}
	}

	private boolean isConnectionStarted() {
		// tests if the existing TCP connection has been started
		if (cmdChConn != null && cmdChConn.isStarted()) {
			return true;
		}
		return false;
	}

	protected int getQueueSize() {
		return commandQueue.size();
	}

	protected int getPollQueueSize() {
		return pollQueue.size();
	}

	// Method that allows a new request to be sent on a delay to the connection
	public void sendRequestAfterDelay(FurioCommand command, boolean isPoll, int delayMillis) {
	
		// Only closed is checked here; the connection state is checked again when the delay
		// expires and sendRequest runs.
		if (closed) {
			command.setErrorCode("COMMSDISCONNECT");
			processCommand(command);
			return;
		}
			
		GenericModel.getExecutorService().schedule(new Runnable() {
			@Override
			public void run() {
				sendRequest(command, isPoll, false);
			}
		}, delayMillis, TimeUnit.MILLISECONDS);
		
	}
	
	public void sendRequest(FurioCommand command, boolean isPoll, boolean toFront) {
		
		// With no connection the command is failed at once through the model rather than queued.
		if (closed || !isConnected) {
			command.setErrorCode("COMMSDISCONNECT");
			processCommand(command);
			return;
		}
		
		// make a request out of the command
		FurioCommandRequest req = new FurioCommandRequest(command, isPoll, isPoll, msgStats);

		if (isPoll) {
			if (toFront) {
				pollQueue.putFirst(req);
			} else {
				pollQueue.put(req);
			}
		} else {
			if (toFront) {
				commandQueue.putFirst(req);
			} else {
				commandQueue.put(req);
			}
		}

		// and set the time queued - that is now
		req.setQueued();

		startSender();
	}

	public boolean isConnected() {
		return this.isConnected;
	}
	
	public void closeCameraConnection() {
		if (this.sender != null) {
			this.sender.close();
		}
		TcpConnection cmdChConn = this.cmdChConn;
		if (cmdChConn != null) {
			cmdChConn.destroyConnection();
			this.cmdChConn = null;
		}
	}

	public boolean isClosed() {
		return this.closed;
	}

}
