/*
 * Runs a TCP server on one port that takes VISCA commands from control clients, gives each
 * connection a session id, and replies on the same socket. The server drives the instance through
 * connected, then readAndProcessCommand once per message, then disconnected. Each read gathers
 * bytes up to the 0xFF terminator and drops messages not addressed to camera 1. Accepted messages
 * go to the shared message processor, whose reply is split on 0xFF and has each address byte
 * rewritten. The socket-to-session map is shared with the server threads and guarded by locking on
 * it, while state changes and connection counts are pushed to the parent device. destroyConnection
 * must run to stop the server and release every session.
 */
package com.tallarix.camera.generic.visca.gateway;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericSessionHost;
import com.tallarix.camera.generic.device.IGenericSessionIdManager;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter.GatewayState;
import com.tallarix.camera.generic.utils.GenericSessionIdManager;
import com.tallarix.camera.generic.visca.protocol.messagerequesthandler.IViscaMessageRequestProcessor;
import com.tallarix.camera.generic.visca.protocol.messagerequesthandler.ViscaMessageRequestProcessor;
import com.tallarix.common.connection.util.GenericConnection;
import com.tallarix.common.connection.util.GenericServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * VISCA Command Receiver.
 * 
 * Serves as the control channel for the VISCA gateway.
 * Handles VISCA requests from user applications received over TCP
 * and sends the replies back on the same connection.
 * 
 * Must call 'destroyConnection' to shutdown all resources when completed.
 */
public class ViscaCommandReceiver implements GenericConnection.ICommandProcessor, IGenericSessionHost
{
	/**
	 * Terminator of every VISCA message, used both to frame incoming reads and to split outgoing
	 * replies.
	 */
	private final static byte VISCA_MESSAGE_SEPARATOR = (byte)0XFF;
	/**
	 * Reads give up after more than this many bytes, replies of this length or longer are dropped,
	 * and sendTCPBytes rejects anything longer.
	 */
	private final static int VISCA_MAX_MESSAGE_LENGTH = 32; 
	
	private final static int MIN_VALID_PORT = 1024;
	private final static int MAX_VALID_PORT = 65_535;
	public static boolean isValidPort(int port)
	{
		// For example, 5000 passes, while 80 fails for being below 1024.
		if (port<MIN_VALID_PORT || port>MAX_VALID_PORT)
			return false;
		
		return true;
	}
	

	//The TCP server
	private GenericServer genericServer;
	//The logger to logger to the console.
	private IGenericCameraLogger log;
	//The VISCA IP port for inward messages (from control system)
	private int tgtPort;
	//Hold a reference to the parent device
	private IViscaGatewayDevice device;
	//Device destroyed.
	private volatile boolean closed = false;
	//Current TCP connections to control system.
	private Map<Socket,ISessionId> connections = new HashMap<Socket,ISessionId>();
	/**
	 * Last count pushed to the device; removeConnection reads it to decide when to return to
	 * Ready.
	 */
	private volatile int numConnections = 0;
	//Current state of the gateway.
	private GatewayState state = null;
	//Message parser/processor
	private IViscaMessageRequestProcessor msgReqProcessor;

	private final int camAddress = 1;
	private final byte rxAddrByte;
	private final byte txAddrByte;

	/**
	 * Constructor.
	 * 
	 * Starts the gateway server listening on the port.
	 * 
	 * @param device - the parent device.
	 * @param tgtPort - the port to open.
	 * @throws IOException
	 */
	public ViscaCommandReceiver(IViscaGatewayDevice device, int tgtPort) throws IOException 
	{
		if (!isValidPort(tgtPort))
			throw new IOException ("invalid port number "+tgtPort);
		
		this.device = device;
		msgReqProcessor = ViscaMessageRequestProcessor.getViscaMessageRequestProcessor();
		
		// Set the logger
		log = device.getLogger();
		
		// VISCA address bytes for incoming requests and outgoing replies
		this.tgtPort = tgtPort;
		// With camAddress 1 this gives 0x80 | 0x01 = 0x81, the first byte every accepted request
		// must carry.
		this.rxAddrByte = (byte) (0x80 | (camAddress & 0x0F));
		// (1 + 8) << 4 = 0x90, which overwrites the first byte of every reply sent.
		this.txAddrByte = (byte) ((camAddress + 8) << 4);
		
		//Create a TCP server that will handle multiple client connections.
		genericServer = new GenericServer(tgtPort, this);
		// The start result is checked right after; on failure, closed is set so that later
		// callbacks are ignored.
		genericServer.start();

		//Indicate to the controlling device on success or failure.
		if (genericServer.isStarted())
		{
			setState(GatewayState.Ready);				
		}
		else
		{
			log.error("ViscaCommandReceiver for port "+tgtPort+" failed to start successfully.");
			setState(GatewayState.Error);
			closed = true;
		}
		// A count of zero is pushed to the device whether or not the server started.
		setNumConnections(0);
	}

	
	/**
	 * Set the state on the parent device.
	 * @param newState - the new state.
	 */
	protected void setState(GatewayState newState)
	{
		// Only real changes are logged and forwarded, so repeating the same state never notifies
		// the device again.
		if (this.state!=newState)
		{
			log.info("ViscaCommandReceiver changing state from "+this.state+" to "+newState);
			this.state = newState;
			device.setViscaGatewayStatus(newState);
		}
		return;
	}
	
	
	/**
	 * Sets the number of connections on the parent device.
	 * @param numConnections - the number of connections.
	 */
	protected void setNumConnections(int numConnections)
	{
		this.numConnections = numConnections;
		device.setViscaGatewayConnections(numConnections);
	}
	
	
	/**
	 * Invoked when connections are established.
	 * Sets the state.
	 * 
	 * @param socket.
	 */
	protected void addConnection(Socket socket)
	{
		if (!closed)
		{
			log.info("Visca Command Receiver on port "+this.tgtPort+
					" established new connection to "+socket.getInetAddress()+" on port "+socket.getPort());
			
			int numConn;
			synchronized (connections)
			{
				// The session id is taken and the size read under one lock, so the count matches
				// the map.
				connections.put(socket, device.getSessionIdManager().getSessionId(this));
				numConn = connections.size();
				// The device is notified under the same lock, so counts and states reach it in map
				// order.
				setNumConnections (numConn);
				
				//Indicate to the controlling device that a connection has been established (but only change state once!).
				if (this.state!=GatewayState.Connected)
					setState(GatewayState.Connected);
			}
		}
		else
		{
			//Hmm - this should never happen.
			log.error("Visca Command Receiver on port "+this.tgtPort+
					" request to addConnection received after server closed.");
		}
	}


	/**
	 * Removes a connection on the parent device.
	 * 
	 * @param socket
	 */
	protected void removeConnection(Socket socket)
	{
		boolean success = false;
		if (!closed)
		{
			ISessionId sessionId = null;
			int numConn;
			synchronized (connections)
			{
				// remove returns null for an unknown socket, such as one whose connected call
				// arrived while the server was down. No session is released in that case, but the
				// count is still pushed.
				sessionId = connections.remove(socket);
				numConn = connections.size();
				setNumConnections (numConn);
			}
			if (sessionId!=null)
			{
				device.getSessionIdManager().releaseSessionId(sessionId, this);
				success = true;
			}

			if (success)
			{
				log.info("Visca Command Receiver on port "+this.tgtPort+
						" closed connection to "+socket.getInetAddress()+" on port "+socket.getPort()+
						" with session Id "+sessionId);
			}
			else
			{
				log.error("Visca Command Receiver on port "+this.tgtPort+
						" received request to remove connection, but unable to locate connection to "+
						socket.getInetAddress()+" on port "+socket.getPort());
			}

			//Indicate to the controlling device that the gateway is once again ready
			synchronized (connections)
			{
				if (numConnections==0 && this.state==GatewayState.Connected)
				{
					setState(GatewayState.Ready);
				}
			}
		}
		else
		{
			//Can occur if 'GenericServer' reports disconnections after 'destroyConnection'.
			log.info("Visca Command Receiver on port "+this.tgtPort+
					" request to removeConnection received after server closed.");
		}
	}

	
	/**
	 * Query the state of the device.
	 * @return
	 */
	public boolean isClosed() { return closed; }
	
	/**
	 * get the port the server is running on
	 * @return
	 */
	public int getPort() { return tgtPort; }

	/**
	 * Query state of the physical server.
	 * @return
	 */
	protected boolean isServerStarted()
	{
		boolean retval = false;
		// A closed receiver or a cleared server reference reports not started, which also ends any
		// pending read loop.
		GenericServer server = genericServer;
		if (!closed && server!=null)
		{
			retval = server.isStarted();
		}
		return retval;
	}
	
	/**
	 * Closes down all connections.
	 */
	protected void destroyConnection()
	{
		// genericServer is null after the first call, so repeated calls skip the stop and release
		// nothing more from the now empty map.
		if (genericServer!=null)
		{
			log.info("ViscaCommandServer on port "+tgtPort+" - destroying server connection.");
			genericServer.destroyConnection();
			genericServer = null;
		}
		// closed is set before sessions are released, so disconnects reported during teardown take
		// the closed branch in removeConnection.
		closed = true;
		synchronized (connections)
		{
			IGenericSessionIdManager sessionIdManager = device.getSessionIdManager();
			for (ISessionId sessionId: connections.values())
				sessionIdManager.releaseSessionId(sessionId, this);
			connections.clear();
		}
		setNumConnections (0);
		setState (GatewayState.Closed);
	}
	
	/**
	 * Cleans up the VISCA server
	 */
	public void close() 
	{
		destroyConnection();
	}


	/**
	 * Reads one request from the connection, processes it and sends the replies.
	 */
	public boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException
	{
		if (isClosed())
			return false;
		
		ISessionId sessionId = null;
		synchronized (connections)
		{
			// An unregistered socket falls back to INVALID_SESSION_ID, but its request is still
			// processed.
			if (connections.containsKey(socket))
				sessionId = connections.get(socket);
		}
		if (sessionId==null)
		{
			log.error("Session not registered for socket "+socket);
			sessionId = GenericSessionIdManager.INVALID_SESSION_ID;
		}

		//Retrieve incoming message and submit for processing.
		try
		{
			//Discard all invalid messages - ie. wrong cam address.
			byte[] inBytes = readBytesFromWire(dis);
			// A null result means end of stream or an incomplete message, which leads to returning
			// false.
			if (inBytes!=null && inBytes.length>0)
			{
				byte addrByte = inBytes[0];
				// For example, a request starting 0x82 (camera 2) is logged and skipped, and true
				// is returned so reading continues.
				if (addrByte!=this.rxAddrByte)
				{
					log.debug("Visca IN "+this.tgtPort+" from "+socket.getInetAddress()+
							" <"+IGenericCameraLogger.getByteString(inBytes)+"> ignored - address byte does not match.");
					return true;
				}

				log.debug("Visca IN "+this.tgtPort+" from "+socket.getInetAddress()+
						" <"+IGenericCameraLogger.getByteString(inBytes)+">");

				//Process the request
				byte[] retBytes = msgReqProcessor.processRequest(device, inBytes, sessionId);
				
				//Handle reply message.
				if (retBytes != null)
				{
					//Multiple messages may be in retBytes
					int startByte = 0;
					// For example, retBytes 90 41 FF 90 51 FF: the inner loop stops at index 2 and
					// bytes 0–2 are sent; start and stop then move to 3, and bytes 3–5 are sent.
					// Trailing bytes without an FF are never sent.
					int stopByte = 0;
					while (stopByte < retBytes.length)
					{
						while (stopByte < retBytes.length && retBytes[stopByte] != VISCA_MESSAGE_SEPARATOR)
						{
							stopByte++;
						}
						if (stopByte < retBytes.length && retBytes[stopByte] == VISCA_MESSAGE_SEPARATOR)
						{	//Extract one message
							byte[] msgBytes = new byte[stopByte-startByte+1];
							System.arraycopy(retBytes, startByte, msgBytes, 0, (stopByte+1)-startByte);
							// Messages of 32 bytes or more are logged and skipped, which also
							// keeps sendTCPBytes from throwing IllegalArgumentException.
							if (msgBytes.length<VISCA_MAX_MESSAGE_LENGTH)
							{
								msgBytes[0]=this.txAddrByte; 
								log.debug("Visca OUT "+this.tgtPort+" to "+socket.getInetAddress()+
										" <"+IGenericCameraLogger.getByteString(msgBytes)+">");
								sendTCPBytes(dos, msgBytes);
							}
							else
							{
								log.error("ViscaCommandSender for port "+tgtPort+
										". Message parser returned message that is too long for protocol "+
										IGenericCameraLogger.getByteString(msgBytes));
							}
						}
						//Continue with the next message
						stopByte++;
						// Skips past the terminator so the next message begins after it.
						startByte = stopByte;
					}
					return true;
				}
			}
		}
		catch(IOException e)
		{
			log.exception(e, "readAndProcessCommand from VISCA in port "+tgtPort);
		}

		// Reached on a null or empty read, a null reply, or a caught IOException.
		return false;
	}
	

	/**
	 * Invoked when connected.
	 * Registers the connection if the server is running.
	 */
	public void connected(Socket socket, DataInputStream dis, DataOutputStream dos) 
	{
		//Make sure this instance is active.
		if (isServerStarted() && !isClosed())
		{
			// Sockets arriving while the server is down are never registered, so their reads use
			// the invalid session id.
			addConnection(socket);
		}
		else
		{
			log.info("ViscaCommandServer - connected called when server is not running.");
		}
	}

	
	public void disconnected(Socket socket) 
	{
		log.info("Device disconnected from camera.");
		removeConnection(socket);
	}

	
	/****************************************************
	 * Network communications handling methods.
	 ***************************************************/
	
	/**
	 * Reads bytes from the wire.
	 * 
	 * @throws IOException 
	 */
	protected byte[] readBytesFromWire(InputStream dis) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int payloadsize = 0;
		boolean msgComplete = false;
		// If the server stops mid-message, the loop exits with msgComplete false and the partial
		// bytes are discarded below.
		while (isServerStarted())
		{
			int read = dis.read();
			// End of stream returns null at once, dropping any bytes already gathered.
			if (read<0) return null;
			baos.write(read);
			payloadsize++;
			
			if ((byte)read==VISCA_MESSAGE_SEPARATOR)
			{
				msgComplete = true;
				break;
			} else if (payloadsize>VISCA_MAX_MESSAGE_LENGTH)
			{
				log.error("Reached max message length - discarding message.");
				break;
			}
		}

		// check message is valid
		byte[] inBytes = null;
		// If no byte was read, for instance because the server had already stopped, null is
		// returned.
		if (payloadsize>0)
		{
			inBytes = baos.toByteArray();
			if (!msgComplete)
			{
				log.warn("Visca Command Receiver on port "+this.tgtPort+" discarding incomplete message "+
						IGenericCameraLogger.getByteString(inBytes));
				inBytes = null;
			}
		}
		return inBytes;
	}

	
	/**
	 * Sends bytes to the wire.
	 * 
	 * @param dos the stream to write to.
	 * @param tcpbytes the message to send.
	 * @throws IOException
	 */
	protected void sendTCPBytes(OutputStream dos, byte[] tcpbytes) throws IOException
	{
		//Make sure connection is open
		if (isClosed())
			throw new IOException("Closed");

		if (tcpbytes.length>VISCA_MAX_MESSAGE_LENGTH)
			throw new IllegalArgumentException("Message too long for protocol");

		//Test connection connected
		if (dos==null)
			throw new IOException("No TCP connection");

		// Send bytes
		dos.write(tcpbytes);
		// Flushes so that each reply goes out as soon as it is written rather than waiting in a
		// buffer.
		dos.flush();
	}

	@Override
	public String getHostName()
	{
		return "VISCA GW on port "+this.getPort();
	}

	@Override
	public String getSessionName()
	{
		return "DashBoard VISCA gateway";
	}
}
