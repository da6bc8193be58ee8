/*
 * Shares one DatagramSocket per UDP port among processors, each registered for a sender address,
 * plus at most one catch-all global processor per port. The static register methods look up or
 * create the port's instance in globalListeners under globalLock; creating one opens the socket
 * and starts its daemon thread. That thread's run() opens the socket if needed and sends
 * connected() to every processor. Its processCommands() then receives packets and gives each to
 * the processor for its source address, falling back to the global one. Removing the last address
 * processor closes the instance and drops it from the map, so a later registration builds a new
 * one.
 */
package com.tallarix.camera.generic.communications;

import com.tallarix.common.connection.util.IGenericServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for a simple UDP listening port.  Packets from addresses specified using
 * registerProcessor and removeProcessor are monitored on the UDP port.  If none are registered,
 * nothing on the port is monitored
 * <p>
 * The UDPListener class is a multiton, so calling registerProcessor twice with two different addresses
 * but with the same port will return from the global map the same UDPListener object.
 * <p>
 * To use the UDPListener class, call one of the static register methods to get the UDPListener object 
 * for the given port number.  Note that we do need to be careful to make sure that the listener
 * is removed from the map when the object is no longer in use.
 *
 */
public class UDPListener implements Runnable, IGenericServer {
	
	/**
	 * Timeout passed by the send overloads that take none.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	
	/**
	 * Listener interface to receive data packet from the socket connection
	 */
	public interface IGenericProcessor {
		/**
		 * Called once the connection is established.
		 */
		public void connected();
		/**
		 * Called to pass a packet to the processor for processing. Once the packet is
		 * received by the processor, return control to this point soon so that the
		 * next packet can be processed. If the processing of the packet takes a lot of
		 * time, it should be done in a separate thread so that the overall processing
		 * of commands within the UDPListener is not held up. 
		 * @param packet data from the socket connection
		 * @return a result that the UDPListener doesn't use
		 */
		public boolean handleReceivedCommand(byte[] packet);
		/**
		 * Called when the socket connection has been closed. 
		 */
		public void disconnected();
	}

	/**
	 * One instance per port; read and written only under globalLock.
	 */
	private static HashMap<Integer, UDPListener> globalListeners = new HashMap<Integer, UDPListener>();
	private static Logger log = LoggerFactory.getLogger(UDPListener.class);
	
	private int port;
	private int bufsize;
	/**
	 * Processors keyed by sender address. Guarded by portLock, since the listener thread reads it
	 * while other threads register and remove.
	 */
	private HashMap<InetAddress, IGenericProcessor> listeners;
	/**
	 * Receives packets from senders with no entry in listeners; also guarded by portLock.
	 */
	private volatile IGenericProcessor globalPortListener = null;
	private volatile Thread connectionThread;
	private volatile boolean closed = false;
	Object portLock = new Object();
	private DatagramSocket socket;
	/**
	 * True after one failed open, so the next failure waits before retrying; each successful open
	 * clears it.
	 */
	private boolean delayRetry = false;
	
	
	private static Object globalLock = new Object();
	
	/**
	 * Simple convenience method to register an address and port listener
	 * @param addr string representation of the IPV4 address to register for. This class does
	 * no checking on the format of the address - so care should be made to make sure
	 * it's in the corect format.
	 * @param port int port number from 1 to 65535. Ports less than 1024 are reserved, dies not
	 * check that port is in use, or even exists.
	 * @param processor
	 * @return the UDPListener object for the given port, or null on failure
	 */
	public static UDPListener registerProcessor(String addr, int port, IGenericProcessor processor) {
		// A name that cannot be resolved gives null, the same result as the other failures of
		// registerProcessor.
		try {
			InetAddress cameraaddr = InetAddress.getByName(addr);
			return registerProcessor(cameraaddr, port, processor);
		} catch (UnknownHostException e) {
			log.error("UDPListener: Unknown host exception for address " + addr);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Register a global listener on a port.
	 * @param port int port number from 1 to 65535. Ports less than 1024 are reserved, dies not
	 * check that port is in use, or even exists.
	 * @param processor the IGenericProcessor that will start passing data to.  
	 * @param force boolean value true replaces any existing global listener, false, if there is
	 * already an existing global listener then the request will fail.  Note that this does not
	 * affect existing listeners that have addresses assigned.
	 * @return the UDPListener object created by this call - may return null
	 */
	public static UDPListener registerGlobalProcessor(int port, IGenericProcessor processor, boolean force) {
		// Null comes back for a bad port or a socket failure, and also when the global processor
		// is refused, even though the port's instance exists.
		UDPListener listener = getListener(port);
		while (listener != null && listener.addGlobalProcessor(processor, force) == false) {
			if (!listener.closed)
				return null;
			listener = getListener(port);
		}
		
		return listener;
	}
	
	/**
	 * Registers an {@link IGenericProcessor} to receive packets from the included 
	 * address on the included port.  The processor will 
	 * ultimately receive packets by having its {@link #handleReceivedCommand(byte[])}
	 * method called. 
	 * @param cameraaddr InetAddress Ipv4 address of a camera
	 * @param port the port number
	 * @param processor  the IGenericProcessor that will start passing data to.  
	 * @return the UDPListener object for the given port
	 */
	public static UDPListener registerProcessor(InetAddress cameraaddr, int port, IGenericProcessor processor) {
		
		if (cameraaddr == null) {
			log.error("UDPListener: Camera IP Address was null");
			return null;
		}
		
		// If the thread is already running when the processor is added, addProcessor() sends
		// connected() itself.
		UDPListener listener = getListener(port);
		while (listener != null && listener.addProcessor(cameraaddr, processor) == false) {
			if (!listener.closed)
				return null;
			listener = getListener(port);
		}

		return listener;
	}
	
	/**
	 * Retrieves listener associated for the given port, if it exists.
	 * @param port - int integer port number value from 1 to 65535. Ports less 
	 * than 1024 are reserved, dies not check that port is in use, or even exists. 
	 * Values less than 1 result in ann error and a null being returned.
	 * @return the UDPListener for the port, or if none exists get creates enw
	 * one and starts it to listen on the given port. If port is invalid, returns
	 * null.
	 */
	private static UDPListener getListener(int port) {
		
		// Example: registering two cameras on port 5000 creates the instance on the first call and
		// returns that same instance on the second.
		boolean isNew = false;
		if (port <= 0) {
			log.error("UDPListener: ERROR attempt to get UDPlistener for invalid port " + port);
			return null;
		}
		
		UDPListener listener = null;
		// get the port listener.
		synchronized (globalLock) {
			if (globalListeners.containsKey(port)) {
				return globalListeners.get(port);
			} else try {
				// The constructor opens the socket, so a port already bound elsewhere throws here
				// and nothing is put in the map.
				listener = new UDPListener(port);
				isNew = true;
				globalListeners.put(port, listener);
			} catch (SocketException e) {
				log.error("Exception " + e.getMessage() + " when trying to create UDP listener for port " + port);
				return null;
			}
		}
		
		// Only if a new listener was made.  If the listener is already in the map, 
		// then it's already started.
		if (isNew) {
			log.info("Created and started new UDP listener for port " + port);
			// Started outside the lock; an instance found in the map is never restarted here.
			listener.start();
		}
		return listener;
	}
	
	
	/** Constructor. Opens the socket for the port.
	 * @param port the port number to listen on
	 * @throws SocketException 
	 */
	private UDPListener(int port) throws SocketException {
		this.port = port;
		// Receive buffer length in bytes until setBufSize() changes it.
		this.bufsize = 96;
		listeners = new HashMap<InetAddress, IGenericProcessor>();
		globalPortListener = null;
		openSocket();
		log.info("UDPListener: Created UDPListener for port " + this.port);
	}
	
	/**
	 * Set the length of the packet buffer.   the DatagramPacket receive method writes a byte 
	 * array buffer.  This method controls the size of this buffer.
	 * @param bufsize
	 */
	public void setBufSize(int bufsize) {
		// Zero or negative sizes are ignored. A new size takes effect at the next receive, since
		// processCommands() allocates a buffer per packet.
		if (bufsize > 0)
			this.bufsize = bufsize;
	}
	
	/**
	 * Add a new listener for a given address
	 * @param addr
	 * @param processor
	 * @return
	 */
	private boolean addProcessor(InetAddress addr, IGenericProcessor processor) {
		boolean existing = false;
		// add the processor to the list of listeners - this is accessed by multiple thread, so make
		// sure it's synchronized.
		synchronized (portLock) {
			// A closed instance takes no processors; the caller then looks up the port again.
			if (closed)
				return false;
			// A duplicate address is refused and the first processor stays registered.
			if (listeners.containsKey(addr))
				existing = true;
			else
				listeners.put(addr, processor);
		}
		
		if (existing) {
			log.error("UDPListener: Attempt to register duplicate listener for address " + addr + " on port " + port + ". Request refused.");
			return false;
		}
		log.info("UDPListener: Adding listener for address " + addr + " on port " + port + ".");

		// run() sends connected() only when the socket opens, so a processor added later is told
		// here, outside portLock.
		if (isConnected()) {
			// Already connected, immediately signal the processor that we're connected.
			log.info("UDPListener: Already connected when processor registered.  Sending connected.");
			processor.connected();
		}
		return true;
	}
	
	/**
	 * Set the GLOBAL listener for this port
	 * @param processor
	 * @return boolean true if the request succeeded, false if not
	 */
	private boolean addGlobalProcessor(IGenericProcessor processor, boolean force) {
		boolean fail = false;
		boolean override = false;
		// add the processor to the list of listeners - this is accessed by multiple thread, so make
		// sure it's synchronized.
		synchronized (portLock) {
			// A closed instance takes no processors; the caller then looks up the port again.
			if (closed)
				return false;
			// if there's an existing listener, can't add anything unless force is true
			if (globalPortListener != null) {
				// Example: with a global processor already set, force false fails and keeps it;
				// force true replaces it, and the old one gets no callback.
				if (force) 
					override = true;
				else
					fail = true;
			}
			if (!fail) {
				// OK - we're good to set the processor!
				globalPortListener = processor;
			}
		} // leaving synchronized block removes the lock.
		
		if (fail) {
			log.error("UDPListener: Request to set new global processor for UDP port " + port + " when global listener already set. Rejecting request.");
			return false;
		}
		if (override) {
			log.info("UDPListener: Request to set new global processor for UDP port " + port + " overriding existing listener.");
		} else
			log.info("UDPListener: Adding global listener on port " + port + ".");
		if (isConnected()) {
			// Already connected, immediately signal the processor that we're connected.
			log.info("UDPListener: Already connected when processor registered.  Sending connected.");
			processor.connected();
		}
		return true;
	}
	
	
	/**
	 * Removes a listener from being registered for packets from a given IP address.
	 * @param addr
	 */
	public boolean removeProcessor(String addr) {
		boolean retval = false;
		try {
			retval = removeProcessor(InetAddress.getByName(addr));
		} catch (UnknownHostException e) {
			log.error("UDPListener: ERROR Attempt to remove for address " + addr + " on port " + port + ". Unknown host.");
			e.printStackTrace();
		}
		return retval;
	}
	
	/**
	 * Removes the global listener of this port.
	 * @param processor the global listener to remove
	 * @param force boolean - if true, always deregisters the global listener prior to returning
	 * and ignores the listener specified in the processor parameter.  
	 * This should always be set to "false" if you don't know what you're doing.
	 * @return boolean true if the remove succeeded, false if not. 
	 */
	public boolean removeGlobalProcessor(IGenericProcessor processor, boolean force) {
		// Having no global processor to remove counts as success; only a processor mismatch with
		// force false returns false.
		boolean notRegistered = false;
		boolean incorrectProcessor = false;
		
		synchronized (portLock) {
			// if no existing listener, don't do anything
			if (globalPortListener == null) {
				notRegistered = true;
			} else if ((force == false) && (globalPortListener != processor)) {
				// if force is false, then the listener must match what's registered
				incorrectProcessor = true;
			} else {
				// Ok, we can now deregister the global listener
				globalPortListener = null;
			}
		} // exiting synchronized block removes the lock.
	
		// inform the user if there was an issue - this should be seen as a warning, really...
		if (notRegistered) {
			log.info("Request to deregister global listener for port " + port + " when none registered.");
			return true;
		}
		
		// Otherwise, the field is set properly
		if (incorrectProcessor) {
			log.error("Request to deregister global listener for port " + port + " rejected - registered processor does not match request.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Removes a listener from being registered for packets from a given IP address.
	 * @param addr
	 */
	public boolean removeProcessor(InetAddress addr) {
		boolean result = true;
		boolean notRegistered = false; 
		
		synchronized (portLock) {
			if (listeners.containsKey(addr) == false) {
				notRegistered = true;
			} else {
				listeners.remove(addr);
			}
			// This check runs even when the address was not registered, so removing an unknown
			// address from an instance with no address processors also closes it. A global
			// processor does not keep the instance open.
			if (listeners.isEmpty()) {
				close();
			}
		}

		if (notRegistered) {
			log.error("UDPListener: Attempt to remove for address " + addr + " on port " + port + ". No such listener is registered.");
			result = false;
		} else {
			log.info("UDPListener: Removing listener for address " + addr + " on port " + port);
		}
		// After close() the instance is out of the map and marked closed, so a later registration
		// for this port creates a new instance with a new socket.
		return result;
	}
	
	/**
	 * Get the port number of this UDPListener
	 * @return
	 */
	public int getPort() { return port; }
	
	/**
	 * Return true if the listener thread is running.
	 * @return
	 */
	public boolean isStarted() { 
		Thread thread = connectionThread;
		if (thread != null &&
			thread.isAlive() &&
			!closed) {
			return true;
		}
		return false;
	}
	
	/**
	 * Start the listener thread.
	 */
	public void start() {
		if (closed) return;
		
		// Read once so the alive check and the assignment below refer to the same thread.
		Thread localThread = this.connectionThread;
		
		if (localThread != null && localThread.isAlive()) return;
		
		localThread = new Thread(this);
		localThread.setName(String.format("UDPListener %d Processor Thread", port));
		localThread.setDaemon(true);
		this.connectionThread = localThread;
		localThread.start();
	}
	
	/**
	 * Stop the thread running and close the socket.
	 */
	public void stop() {
		// Clearing the thread ends the run() and processCommands() loops; closing the socket wakes
		// a blocked receive and tells every processor disconnected().
		this.connectionThread = null;
		if (socket != null) closeSocket();
	}
	
	/**
	 * Because stop() clears connectionThread, start() launches a new thread unless the instance is
	 * closed, and that thread reopens the socket in run().
	 */
	public void restart() {
		stop();
		start();
	}
	
	/**
	 * Returns true if thread has started and there's a socket open.
	 * @return
	 */
	public boolean isConnected() { 
		// Only tests that the socket field is set, not that the socket is still open.
		if (isStarted() &&
			socket != null) return true;
		
		return false;
	}
	
	
	/*
	 * Does nothing apart from logging an error; listeners are closed by removing
	 * their processors with removeProcessor.
	 */
	public void destroyConnection() {
		log.error("UDPListener: destroyConnection does nothing - use removeProcessor instead");
	}
	
	private void close() {
		// Runs once: the map entry is removed and closed is set, after which start() does nothing.
		if (closed) return;
		stop();
		synchronized (globalLock) {
			globalListeners.remove(port);
		}
		
		closed = true;
	}
	
	protected void openSocket() throws SocketException {
		// Prepare datagram socket for receiving
		if (socket == null) {
			socket = new DatagramSocket(port);
			// The 3000 ms timeout makes receive() return at regular intervals so processCommands()
			// notices a stop or close even when no packet arrives.
			socket.setSoTimeout(3000);
		}
	}
	
	protected void closeSocket() {
		synchronized (portLock) {
		if (this.socket != null) {
			log.info("Closing socket for port " + this.port);
			this.socket.disconnect();
			this.socket.close();
			for (IGenericProcessor listener : listeners.values()) {
				// Runs every time a socket is closed, from stop() and after a failure in
				// run(), so processors may see disconnected() more than once over the
				// instance's life.
				listener.disconnected();
			}
			if (globalPortListener != null)
				globalPortListener.disconnected();
			this.socket = null;

		}
		}
	}

	
	@Override
	public void run() {
		
		log.info("UDPListener: Connection thread for port " + port + " starting.");
		
		while(connectionThread == Thread.currentThread() && !closed) {
			try {
				// On the first pass this reuses the socket the constructor opened; after
				// closeSocket() set the field to null, a new socket is bound.
				openSocket();
				delayRetry = false;
				log.info("UDPListener: Connection thread for port " + port + " successfully connected.");
				Collection<IGenericProcessor> pxArray = null;
				IGenericProcessor globalPx = null;
				// References are taken under portLock so the connected() calls below run without
				// holding it.
				synchronized (portLock) {
					pxArray = new ArrayList<IGenericProcessor>(this.listeners.values());
					globalPx = globalPortListener;
				}
				
				for (IGenericProcessor listener : pxArray) {
					listener.connected();
				}
				if (globalPx != null) globalPx.connected();
				processCommands();
			} catch (Exception ex) {
				closeSocket();
				// The first failure retries at once; if that retry fails too, each later one waits
				// 10 seconds until an open succeeds.
				if (delayRetry == false) {
					log.error("UDP listener on port " + port + " raised exception " + ex + " reattempting to open socket");
					delayRetry = true;
				} else {
					
					// Checked again before sleeping so a stop or close ends the thread instead of
					// waiting.
					if (connectionThread == Thread.currentThread() &&
							closed == false) {
							try { Thread.sleep(10000); } catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
						} else {
							break;
						}
				}
			}
		}
	}

	protected void processCommands() throws IOException {
		while (connectionThread == Thread.currentThread() &&
			   closed == false) {

			
				try {

					//create buffer
					byte[] packet  = new byte[bufsize];
					// A new buffer per packet, so a processor may keep the array it was handed.
					DatagramPacket datagram = new DatagramPacket(packet,packet.length);

					//wait for response
					socket.receive(datagram);
					
					// receive() blocks for at most the socket timeout, and a timeout is caught
					// below so the loop re-tests its condition. A datagram longer than the buffer
					// is cut to the buffer length.
					InetAddress rxaddr = datagram.getAddress();
					if (rxaddr == null) continue;
					
					IGenericProcessor processor = null; 
					IGenericProcessor globalPx = null;
					// Only the lookup holds portLock; the handler runs outside it, so slow
					// processing does not block registration.
					synchronized (portLock) {
						processor = listeners.get(rxaddr);
						globalPx = globalPortListener;
					}

					if (processor != null) {
						// The whole buffer is passed, not just the received length: with bufsize
						// 96 and a 20-byte datagram, the handler gets 96 bytes and the last 76 are
						// zero.
						processor.handleReceivedCommand(packet);
					} else if (globalPx != null)
						globalPx.handleReceivedCommand(packet);

				} catch (SocketTimeoutException ste) {}

		}
	}

	public boolean send(InetAddress addr, String command, int timeout) {
		// getBytes() with no argument encodes with the platform default charset.
		return send(addr, command.getBytes(), timeout);
	}
	
	public boolean send(InetAddress addr, String command) {
		return send(addr, command, DEFAULT_TIMEOUT);
	}
	
	
	public boolean send(InetAddress addr, byte[] command) { return send(addr, command, DEFAULT_TIMEOUT);	}
	
	public boolean send(InetAddress addr, byte[] command, int timeout) {
		boolean retval = true;
		
		if (timeout < 0) timeout = DEFAULT_TIMEOUT;
		
		try {
			// The destination port is this listener's own port number on the remote host.
			DatagramPacket packet = new DatagramPacket(command, command.length, addr, port);
			
			// Returns false only if sending throws; when no socket is open, nothing is sent and
			// true is returned.
			if (socket != null) socket.send(packet);
		} catch (IOException ioe) {
			log.error("UDPListener on port " + port + " raised IOException " + ioe + " when sending message to address " + addr);
			retval = false;
		}
		return retval;
	}
	
	public InetAddress getLocalInetAddress() {
		if (socket != null) {
			log.info("UDP socket on port " + port + 
					" isBound=" + socket.isBound() + 
					" localSocketAddress =" + socket.getLocalSocketAddress() +
					" localInetAddress = " + socket.getLocalAddress());
			// A socket bound with only a port listens on all interfaces, so this is normally the
			// wildcard address rather than one interface's address.
			return socket.getLocalAddress();
		}
		return null;
	}
}
