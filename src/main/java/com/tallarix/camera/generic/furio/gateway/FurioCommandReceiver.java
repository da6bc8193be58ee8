package com.tallarix.camera.generic.furio.gateway;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommandFactory;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisStatusCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.NopCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.QuitCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.utils.UserProfile;
import com.tallarix.camera.generic.utils.UserProfileRepository;
import com.tallarix.common.connection.util.GenericConnection;
import com.tallarix.common.connection.util.GenericServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Server command receiver to accept new connections and process the command messages from the control device.
 * 
 * This implements a state machine to apply the security requirements of login.
 * 
 * On a new connection, the server replies with the login string.  An operator will then enter their user name followed
 * by return.  After receipt of that string, the receiver server prompts for the password and waits for receipt.  If the password
 * matches the user, then the connection is authenticated and the welcome message returned and ready to process further commands.
 * 
 * If the login process fails to correctly provide user name and password, the operator is prompted for the user name again.
 *
 */
public class FurioCommandReceiver implements GenericConnection.ICommandProcessor {
	private FurioGateway gateway;
	private IFurioGatewayDevice gwDevice;
	private IGenericCameraLogger log;
	private Map<Socket,FurioSession> sessionMap = new HashMap<Socket,FurioSession>();
	private volatile boolean closed;
	
	private static final String NAME_REQUEST = "Name: \n";
	private static final String PASSWORD_REQUEST = "Password: \n";
	private static final String WELCOME_MESSAGE = "Welcome\n";
	private FurioCommandFactory furioCommandFactory;
	private GenericServer commandListener;
	private final int ctrlPort;
	private final Object stateLock = new Object();
	private GenericProtocolAdapter.GatewayState state = GenericProtocolAdapter.GatewayState.Disabled;

	public FurioCommandReceiver(FurioGateway gateway, IFurioGatewayDevice gwDevice, int ctrlPort) {
		this.gateway = gateway;
		this.gwDevice = gwDevice;
		log = gwDevice.getLogger();
		this.ctrlPort = ctrlPort;
		commandListener = new GenericServer(ctrlPort, this);
		furioCommandFactory = FurioCommandFactory.getFurioCommandFactory();
	}
	
	/**
	 * Open a listening socket and start the receiving thread
	 */
	public void start() {
		try {
			commandListener.start();
			setState(GenericProtocolAdapter.GatewayState.Ready);
		} catch (IOException e) {
			setState(GenericProtocolAdapter.GatewayState.Error);
			log.exception(e, "Opening command Listener on port "+ctrlPort);
		}
	}

	/**
	 * Closes all communications currently opened.
	 */
	public void close() {
		closed = true;
		commandListener.destroyConnection();
		int numConnectionsToClose = 0;
		Collection<FurioSession> connectionsToClose;
		// Gather information in local stable variables as this connection is about to be closed.
		synchronized (sessionMap) {
			numConnectionsToClose = sessionMap.size();
			connectionsToClose = new ArrayList<FurioSession>(sessionMap.values());
			
			sessionMap.clear();
		}
		for (FurioSession session: connectionsToClose) {
			session.close();  //Will also cause release of session ID.
		}
		setState(GenericProtocolAdapter.GatewayState.Closed);
		log.info("Furio Command Receiver closed - "+numConnectionsToClose+" sessions terminated.");
	}
	
	/**
	 * Record the state change and inform our parent device of the change.
	 * @param newState New state of this receiver.
	 */
	private void setState(GenericProtocolAdapter.GatewayState newState) {
		boolean set = false;
		synchronized(stateLock) {
			if (this.state != newState) {
				this.state = newState;
				set = true;
			}  //End of block to set state if it is actually changing value
		}
		if (set) {
			gwDevice.setFurioGatewayStatus(IFurioGatewayDevice.FurioChannel.Command, newState);
		}
	}
	
	/**
	 * Called by GenericServer or client connections on a new tcp socket connection.
	 */
	public void connected(Socket socket, DataInputStream dis, DataOutputStream dos) {
		if (closed) return;
		log.info("FurioCommandReceiver: Connected to socket "+socket);
		FurioSession session = new FurioSession(socket);
		FurioSession existingSession = null;
		int numConnections = 0;
		synchronized (sessionMap) {
			existingSession = sessionMap.get(socket);
			sessionMap.put(socket, session);
			numConnections = sessionMap.size();
			// The device is told under the same lock, so counts and states reach it in map order.
			setState(GenericProtocolAdapter.GatewayState.Connected);
			gwDevice.setFurioGatewayConnections(IFurioGatewayDevice.FurioChannel.Command, numConnections);
		}
		if (existingSession != null) {
			log.error("Starting session for socket "+socket+" when session "+existingSession.getSessionId().intValue()+" already exists.");
			existingSession.close();
		}
			
		try {
			sendStringToWire(dos, NAME_REQUEST);
			log.info("Starting Furio Gateway session with "+session.getHostName()+" with session Id "+session.getSessionId().intValue());
		} catch (IOException e) {
			log.exception(e, "Sending NAME REQUEST to client");
		}
	}
	
	/**
	 * Called by GenericServer or client connection Objects after a tcp socket connection has been made and is ready 
	 * for another command.
	 */
	public boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException {
		if (closed) return false;
		FurioSession session = null;
		synchronized (sessionMap) {
			session = sessionMap.get(socket);
		}
		if (session == null) {
			log.error("Request to process command from socket on "+socket.getLocalPort()+" to "+socket.getInetAddress()+" when socket does not have registered session");
			return false;
		}
		if (closed) return false;
		boolean closeSession = false;
		boolean logdebug = false;  //Used to short-circuit logging commands used every STATUS interval
		try {
			log.debug("Waiting for command for session "+session.getHostName());
			String inData = readStringFromWire(dis);
			if (!FurioParsingTools.isNullOrEmpty(inData)) {
				String response = null;
				switch (session.getState()) {
				case Uninitialized:
					log.error("Uninitialized session");
					break;
				case WaitingForUserName:
					// Command should be a user name - see if the user exists
					UserProfile user = UserProfileRepository.getRepository().getUser(inData);
					if (user != null) {
						log.info("Received valid user name "+inData);
						session.setUser(user);
						response = PASSWORD_REQUEST;
					}
					else {
						log.info("Received invalid user name "+inData);
						response = NAME_REQUEST;
					}
					break;
				case WaitingForPassword:
					// Command should be a password - see if the session can have correctly matched user and password
					boolean passwordMatched = session.checkUser(inData);
					inData = "********";  // The received password is not written to the log
					if (passwordMatched) {
						log.info("User successfully registered");
						// OK matched user and password, allow normal processing
						response = WELCOME_MESSAGE;
					}
					else {
						log.info("Invalid password for user "+session.getUserName());
						// Failed to match, allow retry on name
						response = NAME_REQUEST;
					}						
					break;
				case Operational:
					// Session must have been initialised and fully functioning, process the command normally
					FurioCommand command = furioCommandFactory.createCommandFromWire(inData, session);
					// Short-circuit the logging of Nop commands and status requests as these happen at high rate
					if ((command instanceof NopCommand) || (command instanceof AxisStatusCommand)) logdebug = true;
					if (command instanceof QuitCommand) closeSession = true;
					gwDevice.handleCommand(command, session);
					StringBuilder sb = new StringBuilder();
					command.appendResponseWireRepresentation(sb);
					response = sb.toString();
					break;
				}
				// Output the received command unless one of the short-circuit situations
				if (logdebug) {
					log.debug("COMMAND from session Id "+session.getSessionId().intValue()+" "+inData);
				}
				else {
					log.info("COMMAND from session Id "+session.getSessionId().intValue()+" "+inData);
				}
				// If the SM generated a response, send it back
				if (response != null) {
					// Again, check for short-circuit reply messages
					if (logdebug) {
						log.debug("RESPONSE to session ID "+session.getSessionId().intValue()+": "+response);
					}
					else {
						log.info("RESPONSE to session ID "+session.getSessionId().intValue()+": "+response);
					}
						
					sendStringToWire(dos, response);
				}
			}
			else {
				// Garbled command, probably due to reception of null length read (end of stream).
				if (inData == null) {
					log.error("Failed to read data from wire.  Termination session "+session.getHostName());
					closeSession = true;  // terminate on failure to read
				}
			}
		}
		catch (IOException e) {
			log.exception(e, "readAndProcessCommand from host "+session.getHostName());
			closeSession = true;
		}
		if (closeSession) {
			session.close();				
			return false;
		}
		return true; // Do another cycle
	}

	public void disconnected(Socket socket) {
		if (closed) return;
		log.info("FurioCommandReceiver: Disconnected from socket "+socket);
		FurioSession existingSession = null;
		// Remove the disconnecting session, if we have one
		synchronized (sessionMap) {
			existingSession = sessionMap.remove(socket);
		}
		if (existingSession != null) {
			gwDevice.handleSessionDisconnect(existingSession.getSessionId());
		}
		if (existingSession == null || existingSession.isClosed()) {
			log.error("Request to disconnect session for socket on "+socket.getLocalPort()+" to "+socket.getInetAddress()+" when socket not registered");
		}
		else {
			log.info("Stopping Furio Gateway session with "+existingSession.getHostName()+" with session Id "+existingSession.getSessionId().intValue());
			existingSession.close();
		}
		synchronized (sessionMap) {
			int numConnections = sessionMap.size();
			if (numConnections == 0) {
				setState(GenericProtocolAdapter.GatewayState.Ready);  // Back to listening after all clients disconnected
			}
			else {
				gwDevice.setFurioGatewayConnections(IFurioGatewayDevice.FurioChannel.Command, numConnections);
			}
		}
	}
	/**
	 * Send a byte message onto the data output stream of the current connection.
	 * @param dos The stream on which to send the message
	 * @param data The string to send
	 * @throws IOException on IO error writing to the stream
	 */
	private void sendStringToWire(OutputStream dos, String data) throws IOException {
		if (closed) {
			log.error("Attempt to sendBytesToWire when Furio Command Handler closed.");
			return;
		}
		if (dos == null) throw new IOException("Null output stream.");
		 byte[] bytes = FurioParsingTools.stringToBytes(data);
		 dos.write(bytes);
		 dos.flush();
	}
	/**
	 * Read one complete message from the data input stream of the current connection.
	 * @param dis The stream from which to read
	 * @return The message string (end of string characters removed)
	 * @throws IOException on IO error reading from the stream
	 */
	private String readStringFromWire(InputStream dis) throws IOException {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 boolean msgComplete = false;
		 while (!closed) {
			int read = dis.read();
			if (read < 0) return null;  // End of stream
			if ((read == '\r') ||(read == '\n')) {
				if (baos.size() > 0) {
					msgComplete = true;
					break;  // Got a Non-Null message, so return it.
				}
				// Ignore any leading cr or lf in the stream (discard previous messages that generated multiple cr-lf).
			}
			else {
				baos.write(read);
			}
		}  //End of while not closed.
		
		if (msgComplete) {
			byte[] inBytes = baos.toByteArray();
			return FurioParsingTools.bytesToString(inBytes); 
		}
		return null;
	}
	
}
