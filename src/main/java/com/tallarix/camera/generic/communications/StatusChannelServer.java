/*
 * Accepts TCP connections on one local port in a background thread and hands each one, wrapped
 * with its data streams, to an IStatusChannelMonitor. start() binds the ServerSocket and launches
 * the thread that runs run(). The accept loop continues only while serverThread still names that
 * thread, so stop() ends it by clearing the field and closing the socket. keepAlive is one-way:
 * once destroyConnection() clears it, start() only reports an error. Every monitor callback runs
 * on the accept thread, so a slow callback delays the next accept.
 */
package com.tallarix.camera.generic.communications;

import com.tallarix.common.connection.util.IGenericServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class StatusChannelServer implements IGenericServer, Runnable {

	/**
	 * Pairs an accepted socket with a data output stream and a buffered data input stream, each
	 * built once, so every user of the connection shares the same stream objects.
	 */
	public static class ChannelConnection {
		private Socket socket;
		private DataOutputStream dos;
		private DataInputStream dis;
		
		protected ChannelConnection(Socket sock) throws IOException {
			socket = sock;
			dos = new DataOutputStream(sock.getOutputStream());
			dis = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		}
		
		
		public Socket getSocket() {
			return socket;
		}
		
		public DataOutputStream getOutputStream() {
			return dos;
		}
		
		public DataInputStream getInputStream() {
			return dis;
		}
		
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("Connection to ");
			str.append(socket.getInetAddress());
			str.append(" on port ");
			str.append(socket.getPort());
			str.append(" from local port ");
			str.append(socket.getLocalPort());
			return str.toString();
		}
	}
	
	public interface IStatusChannelMonitor {
		/** Callback to inform the monitor that a device has connected to server
		 * @param connection
		 */
		public void connected(ChannelConnection connection);
		/**
		 * Callback to inform the monitor that a device has disconnect to the server
		 * @param connection
		 */
		public void disconnected(ChannelConnection connection);
		/**
		 * Callback to inform the monitor that an error has occurred that forces the 
		 * server to terminate
		 * @param msg
		 */
		public void serverError(String msg);
	}
	
	private IStatusChannelMonitor processor;
	
	/**
	 * Cleared once by destroyConnection() and never set back, which permanently blocks start().
	 */
	private volatile boolean keepAlive = true;
	
	private int port;
	/**
	 * Names the only thread allowed to run the accept loop; null or any other thread makes the
	 * loop stop at its next check.
	 */
	private volatile Thread serverThread;
	
	private ServerSocket server;
	
	/**
	 * Constructor
	 * @param port
	 * @param processor
	 */
	public StatusChannelServer(int port, IStatusChannelMonitor processor) {
		this.processor = processor;
		this.port = port;
	}
	
	/**
	 * Start the server
	 * @throws IOException
	 */
	@Override
	public void start() throws IOException {
		if (keepAlive == false) {
			processor.serverError("Unable to start server - server has been closed.");
			return;
		}
		// A non-null socket means start() already ran and stop() has not, so a repeated call does
		// not bind the port twice.
		if (server != null) {
			return;
		}
		server = new ServerSocket(port);
		
		Thread newThread = new Thread(this);
		newThread.setName("Status Channel Server on port " + port);
		serverThread = newThread;
		newThread.start();
	}
	
	/**
	 * Stop the server and terminate the currently running thread
	 */
	@Override
	public void stop() {
		try {
			// Clearing the thread first keeps the loop from continuing; closing the socket also
			// makes a blocked accept throw.
			serverThread = null;
			if (server != null) {
				server.close();
				server = null;
			}
		} catch (NullPointerException | IOException e) {
		}
	}

	/**
	 * Same as stop, except that the server can't be started again afterwards.
	 */
	@Override
	public void destroyConnection() {
		if (keepAlive == false) {
			return;
		}
		keepAlive = false;
		stop();
	}

	@Override
	public boolean isStarted() {
		Thread thread = serverThread;
		if (thread != null && thread.isAlive()) {
			return true;
		}
		return false;
	}
	
	
	// *** This code is called by the server thread, not externally. ****
	@Override
	public void run() {
		if (server == null) return;
		while (true) {
			try {
				// loop waiting for clients... Just sit by the phone waiting for it to ring!
				while (serverThread == Thread.currentThread()) {
					// accept blocks until a client arrives; once the socket is closed or cleared
					// it throws, and control moves to the catch below.
					Socket sock = server.accept();
					ChannelConnection connection = null;
					try {
						connection = new ChannelConnection(sock);
					} catch (IOException e) {
						// If the streams cannot be created, the socket is closed, the monitor is
						// not told, and the loop waits for the next client.
						if (sock != null) {
							sock.close();
						}
					}
					
					// If we get here, all is well - a client has connected, 
					// so pass this to the processor.
					// **** IMPORTANT ****
					// Do NOT do any network IO in the connected() or disconnected()
					// methods because they're called in this thread.
					if (connection != null) processor.connected(connection);
				}
				
				break;
			} catch (IOException | NullPointerException ex) {
				// A failure caused by stop() just ends this thread, so the server can be started
				// again. Any other accept failure marks the server destroyed before the monitor
				// hears of it, so it cannot be started again.
				if (serverThread != Thread.currentThread()) {
					break;
				}
				destroyConnection();
				processor.serverError("Server Exception " + ex.getMessage());
				break;
			}
		}
	}

}
