/*
 * Maintains a client TCP connection to host:port on a daemon thread, reconnecting after failures
 * until stopped, destroyed or out of retries. In run(), openSocket() creates the socket and
 * streams, the ICommandProcessor gets connected(), and processCommands() calls
 * readAndProcessCommand() until it returns false or throws. Any exception closes the socket, waits
 * and retries. Other threads steer that loop only through the volatile fields connectionThread,
 * closed and doRestart, which run() rechecks before each attempt and before sleeping.
 * closeSocket() is the single place that calls disconnected(), always after the socket is closed.
 */
package com.tallarix.camera.generic.communications;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.common.connection.util.IGenericServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/** Class to manage a TCP connection to a camera. This class forms a layer above the Java Socket
 * and DataInput/OutputStream classes and manages the making and maintenance of a connection. 
 * Methods of this class and the processor interface it calls don't need to handle restoring 
 * broken connection, etc, but they do need to handle exceptions. 
 * <p>
 * Once a TcpConnection is constructed, a call to start() will start a thread that attempts
 * to open a connection. The attempt will be continually repeated until either the connection 
 * starts or the contained called destroyConnection(). 
 * <p>
 * See the run() method for more a detailed description of the connection establishment
 * process. 
 * <p>
 * The processor provided in the constructor is an object that is informed of the progress of the
 * connection establishment. The methods in this object are called by this TCP connection class. 
 */
public class TcpConnection implements Runnable, IGenericServer {


	public interface ICommandProcessor {
		/**
		 * Called once the connection is made. Establishing a TCP connection is asynchronous,
		 * so this method call essentially indicates to the processor 
		 * that the connection has been made (or reconnected)
		 * and communications can start.
		 */
		public void connected(Socket socket, DataInputStream is, DataOutputStream os);
		
		/**
		 * Called in a loop from {@link #processCommands()} to handle reading a command
		 * from the connection and processing it. The connection itself will do nothing with 
		 * the network connection - all IO is handled through this interface.  
		 * The responsibility of the implementation of this method are:
		 * <ol>
		 * <li>Read a single command from the input stream, and process it. In the case of a 
		 * response to a query, either assign it to a Query and complete the query, or else 
		 * generate and propagate and update event as necessary.
		 * <li> Catch and handle any I/O errors by calling destroyConnection() on the connection and 
		 * returning.  Do not rethrow the IO exception, or else this will just reflect up the
		 * chain and will cause processCommands to skip the error handling code it has to call
		 * destroy itself.
		 * <li> Return false or continuing to process commands in the connection should not continue,
		 * returning true otherwise.
		 * </ol>
		 * @param socket the socket representing the connection, should be used only to pass to 
		 * {@link #disconnected(Socket)}
		 * @param is the input stream to read  data from the connection
		 * @param os the output stream to write data to the connection
		 * @return false if the connection should be destroyed, otherwise true
		 * @throws IOException
		 */
		public boolean readAndProcessCommand(Socket socket, DataInputStream is, DataOutputStream os) throws IOException;
		
		/**
		 * Called to indicate that the connection has been destroyed.  This method is called
		 * as a result of the connection being actively terminated (i.e. a call to destroyConnection 
		 * or because readAndProcessCommand returns false.)  This method is NOT called
		 * if an IO error takes place in openSocket. 
		 * <p>
		 * Note: This method is called after the connection and streams have been closed, and so 
		 * the method will throw an exception if called.  The socket parameter is provided to
		 * allow the implementation to perform any mappings that reference the socket.
		 * @param socket  the socket that was closed.  Do not attempt to use the socket to 
		 * communicate with the device or else an exception will be thrown. 
		 */
		public void disconnected(Socket socket);
		/**
		 * Called by the connection thread to indicate that the connection attempts have failed.
		 * @param attempts
		 */
		public void connectFailed(int attempts);
	}

	// internal parameters of this connection
	private volatile boolean closed = false;
	/**
	 * Pause after a failed attempt; zero or less retries at once. run() waits restartDelayMillis
	 * instead before launching a restart thread.
	 */
	private volatile int waitDelayMillis = 1000;
	/**
	 * Used instead of waitDelayMillis when a failure finds connectionAttempts at zero.
	 */
	private volatile int initWaitDelayMillis = 100;
	/**
	 * Negative means unlimited. configure() keeps limitRetries in step with whether this is zero
	 * or more.
	 */
	private volatile int maxRetries = -1;
	private volatile boolean limitRetries = false;
	
	/**
	 * Attempts in the current burst; set to zero when run() starts and by processorConnected().
	 */
	private int connectionAttempts = 0;
	/**
	 * Set by restart() so run() leaves its loop and launches a replacement thread; start() clears
	 * it.
	 */
	private volatile boolean doRestart=false;
	private int restartDelayMillis=0;
	private volatile boolean active = false;
	
	private String host;
	private int port;
	private ICommandProcessor processor;
	
	private Socket socket;
	private DataInputStream is;
	private DataOutputStream os;
	
	/**
	 * The one thread whose run() and processCommands() loops may continue; stop() sets it to null
	 * to end them.
	 */
	private volatile Thread connectionThread;

	
	private IGenericCameraLogger log;
	 
	/** Constructor.
	 * @param host - host name of the camera or device to connect to.
	 * @param port - port number of the device to connect to
	 * @param processor - object to receive and process data read from the TCP socket.
	 */
	public TcpConnection(String host, int port, ICommandProcessor processor, IGenericCameraLogger log) {
		this.host = host;
		this.port = port;
		this.processor = processor;
		this.log = log;
	}
	
	/**
	 * Set the delay (in milliseconds) between connection attempts.
	 * @param val If sent to <= 0 no delay takes place in between connection attempts.
	 */
	public void setWaitDelay(int val) {
		log.info("TCP: Setting wait delay for connection to " + host + ":" + port + " to " + val);
		waitDelayMillis = val;
	}
	
	/**
	 * Configure the connection parameters that control connection attempts. 
	 * @param initWaitDelayMillis - time to wait if the first connection attempt fails.
	 * @param waitDelayMillis - time to wait if the subsequent connection attempts fail
	 * @param maxRetries - maximum number of connection attempts before aborting and calling the
	 * processor {@link ICommandProcessor#connectFailed(int)} method. 
	 */
	public void configure(int initWaitDelayMillis, int waitDelayMillis, int maxRetries) {
		log.info("TCP: Configuring connection to " + host + ":" + port + " waitDelay= " + waitDelayMillis + " initWaitDelay=" + initWaitDelayMillis + " maxRetries=" + maxRetries);
		this.waitDelayMillis = waitDelayMillis;
		this.initWaitDelayMillis = initWaitDelayMillis;
		this.maxRetries = maxRetries;
		// Example: configure(100, 1000, 3) allows three attempts in a burst, while configure(100,
		// 1000, -1) retries without end.
		if (maxRetries >= 0) limitRetries = true;
		else limitRetries = false;
	}
	
	public String getHost() { return host; }
	public int getPort() { return port; }
	
	/**
	 * Return true if this connection is closed.
	 * @return
	 */
	public boolean isClosed() { return closed; }
	
	/**
	 * Return true if the connection thread is started.
	 * @return
	 */
	public boolean isStarted() { 
		// Also false after destroyConnection(), even while the old thread is still finishing.
		Thread thread = connectionThread;
		if (thread != null &&
			thread.isAlive() &&
			!closed) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Start the connection thread.
	 */
	public void start() {
		if (closed) return;
		// stop() clears this field, so start() after stop() creates a fresh thread even while the
		// old one is winding down; the old one exits because it is no longer connectionThread.
		if (connectionThread != null &&
			connectionThread.isAlive())
				return;
		
		// Clears any pending restart so the new thread does not break out of its loop at once.
		doRestart = false;
		connectionThread = new Thread(this);
		connectionThread.setName("TCP Connection Processor Thread " + host + ":" + port);
		// As a daemon, a retrying connection thread does not keep the JVM running.
		connectionThread.setDaemon(true);
		
		connectionThread.start();
	}
	
	/**
	 * Attempt to make the TCP socket connection.
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	protected void openSocket() throws UnknownHostException, IOException {
		// With no host, nothing is opened and nothing is thrown, so run() skips the connected and
		// command steps for that attempt.
		if (host == null) return;
		if (socket != null && socket.isConnected()) return;
		
		// The constructor blocks until connected or throws; that exception is what drives the
		// retry handling in run().
		socket = new Socket(host, port);

		is = new DataInputStream(
		  new BufferedInputStream(socket.getInputStream()));
		os = new DataOutputStream(socket.getOutputStream());
	}
	
	
	/**
	 * Remove any existing socket connection, then restart the connection thread. 
	 * This really shouldn't be necessary. 
	 */
	public void restart(int delayMillis) {
		if (closed) return;
		if (connectionThread != null &&
			connectionThread.isAlive()) {
			log.info("TCP: Restarting thread for TCP connection " + host + ":" + port + "with delay " + delayMillis + "ms.");
			// The running thread performs the restart itself. Closing the socket here breaks any
			// blocking I/O on it, and run() then sees doRestart at its next loop check.
			restartDelayMillis = delayMillis;
			doRestart = true;
			if (socket != null) closeSocket();
		} else start();
	}

	/**
	 * Stop the connection thread that is running.
	 */
	public void stop() {
		log.info("TCP: Stopping connnection to " + host + ":" + port);
		// Clearing the field is what ends the run() and processCommands() loops; closing the
		// socket wakes a pending read.
		this.connectionThread = null;
		
		if (socket != null) closeSocket();
	}
	
	/**
	 * Return true if the TCP socket connection is currently connected.
	 * @return
	 */
	public boolean isConnected() {
		if (isStarted() &&
			socket != null &&
			socket.isConnected()) return true;
		
		return false;
	}
	
	/**
	 * Close, terminate, and perform any other logic to entirely discard the connection.  
	 */
	public void destroyConnection() {
		if (closed) return;
		// Set before stop(), so the connection thread, when it checks again, neither retries nor
		// restarts, and start() and restart() do nothing from then on.
		closed = true;
		
		stop();
	}
	
	/**
	 * Close the TCP socket.  This is used internally by this class and shouldn't ever 
	 * need to be called from within a device driver.
	 */
	protected void closeSocket() {
		// stop() and restart() call this from other threads while the connection thread may call
		// it too, so the socket is claimed under the lock and only one caller closes it; the
		// callback runs outside the lock.
		Socket socket;
		DataInputStream is;
		synchronized (this) {
			socket = this.socket;
			is = this.is;
			this.socket = null;
			this.is = null;
		}
		
		if (socket != null) {
			if (is != null) {
				try { if (is != null) is.close(); } catch (IOException e) { }
			}
			try { log.info("Closing connection to " + socket.getRemoteSocketAddress()); socket.close(); } catch (IOException ioe) {}
			
			// Reached only when a socket existed, and always after it is closed, as the
			// ICommandProcessor.disconnected contract requires.
			processor.disconnected(socket);
		}
	}
	
	/**
	 * Handler for an exception thrown during the connection establishment process.
	 * @param ex
	 */
	protected void socketException(Exception ex) {
		// The first failure of a burst (attempt one, or a count reset to zero) is logged with its
		// stack trace; later ones go to debug so a long retry run stays quiet.
		if (connectionAttempts <= 1) { 
			log.exception(ex, " when connecting to " + host + ":" + port);
		} else {
			log.debug("Exception " + ex.getMessage() + " when connecting to " + host + ":" + port);
		}
	}
	
	/**
	 * Internal use. This method is the heart of the class. It is the main method 
	 * of the connection thread and establishes a TCP connection. If something goes wrong, the connection
	 * attempt if re-launched until the maximum number of retries is reached.
	 * <p>
	 * During the connection attempt, the method {@link #openSocket()} is called first, which attempts
	 * to make the connection if it doesn't already exist. If this connection fails, an exception is 
	 * raised that will be handled by run().  
	 * <p>
	 * If openSocket succeeds, this method then calls the {@link #processor#connected} 
	 * callback to inform the processor (i.e. the driver) that the connection has been established, and
	 * is now ready to allow communication with the device to occur.
	 * <p>
	 * In addition to the {@link #maxRetries} parameter which limits the number of connection attempts, 
	 * note that connection attempts will only continue if the connection is neither closed nor being
	 * restarted AND the internal connectionThread is assigned to the currently running thread. These
	 * are accessed asynchronously by other threads, to allow the connection establishment operation to 
	 * be stopped, restarted, or destroyed. It's advised that timing related parameters are tweaked with
	 * some care to ensure the expected behaviour when stopping/starting/restarting a connection occurs. 
	 */
	@Override
	public void run() {
		// Set only when the retry limit is reached, so connectFailed() is not called for a stop,
		// destroy or restart.
		boolean connectFail = false;
		
		log.debug("TCP: Thread " + Thread.currentThread().getId() + " started for TCP connection " + this.host + ":" + this.port);
		
		// Each new thread, including one launched by a restart, begins a fresh count.
		connectionAttempts = 0;
		
		while (connectionThread == Thread.currentThread() &&
				closed == false) {
			// STAGE 1: Try and establish a connection by connecting to the remote device
			// itself, then spawning the thread to handle communications with the device.
			if (doRestart) break;
			// Example with maxRetries 3: attempts 1, 2 and 3 fail, the third sets connectFail, and
			// this check ends the loop, so connectFailed(3) is called. With maxRetries 0 the loop
			// ends before any attempt and connectFailed() is not called.
			if (limitRetries && connectionAttempts >= maxRetries) break;
			
			try {
				connectionAttempts++;
				openSocket();
				Socket socket = this.socket;
				
				if (socket != null) {
					log.info("TCP: Thread " + Thread.currentThread().getId() + " " + host + ":" + port + " - successfully connected. ");

					processor.connected(socket, is, os);
					// Returns normally when this thread is no longer connectionThread, a restart is
					// pending or the processor asked to end; the loop then decides whether to continue.
					processCommands();
				}
			} catch (Exception ex) {
				int delay;
				
				// Also runs when processCommands() threw, so a broken session is closed and
				// reported through disconnected() before the next attempt.
				closeSocket();
				socketException(ex);
				
				// No sleep here: continue returns to the top, where the same limit breaks the
				// loop.
				if (limitRetries && connectionAttempts >= maxRetries) {
					log.info("TCP: Thread " + Thread.currentThread().getId() + " " + host + ":" + port + " - CONNECT FAIL.");
					connectFail = true;
					continue;
				} else {
					// connectionAttempts was already incremented for this attempt, so it is zero
					// here only when processorConnected() reset it during the session that just
					// failed; that first reconnect gets the initial delay.
					if (connectionAttempts == 0) delay = initWaitDelayMillis;
					else delay = waitDelayMillis;

					if (delay > 0) {
						// Checked again before sleeping so that a stop or destroy during the
						// failure skips the wait and ends the thread.
						if (connectionThread == Thread.currentThread() &&
							closed == false) {
							log.info("TCP: Thread " + Thread.currentThread().getId() + " " + host + ":" + port + " - WAIT " + delay + " before reconnecting.");
							try { Thread.sleep(delay); } catch (InterruptedException e) {Thread.currentThread().interrupt();}
						} else {
							break;
						}
					}
				}
			}
		}
		
		if (connectFail) {
			processor.connectFailed(connectionAttempts);
		}
		
		// Reached after the loop broke on doRestart. The replacement is started only if this
		// thread is still current and not closed, both before and after the pause.
		if (doRestart) {
			if (connectionThread == Thread.currentThread() &&
			closed == false) {
				doRestart = false;
				if (restartDelayMillis > 0)
					try { Thread.sleep(restartDelayMillis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				if (connectionThread == Thread.currentThread() && closed == false) {
					log.info("TCP: Thread " + Thread.currentThread().getId() + " " + host + ":" + port + " - RESTARTING NEW THREAD.");
					// stop() clears connectionThread and closes any socket, so start() sees no
					// recorded thread and launches a new one; this thread then logs and exits.
					stop();
					start();
				}
			}
		}
		log.info("TCP: Thread " + Thread.currentThread().getId() + " " + host + ":" + port + " - THREAD EXITING.");
	}
	
	/**
	 * Internal use. Method to process received data. The method loops, passing the connection
	 * to the {@link #processor#readAndProcessCommand()} method on each pass.
	 * <p>
	 * If readAndProcessCommand returns false, the connection is destroyed and this method returns.
	 * <p>
	 * The method also returns when this thread is no longer the connection thread, which can be
	 * due to an explicit call to {@link stop()} or {@link destroyConnection()}. An IOException
	 * thrown by readAndProcessCommand is passed on to the caller.
	 * 
	 * @throws IOException
	 */
	protected void processCommands() throws IOException {
		// Ends without an exception once another thread clears or replaces connectionThread. An
		// IOException goes up to run(), which closes the socket and retries.
		while (connectionThread == Thread.currentThread() && !doRestart) {
			if (processor.readAndProcessCommand(socket, is, os) == false) {
				// A false return is final: the connection is destroyed rather than retried.
				this.destroyConnection();
				break;
			}
		}
	}
	
	public void processorConnected() {
		// Reset the connection attempts so that if a connection to the device is broken, 
		// another burst of failed reconnect attempts will take place before the connection is
		// finally terminated.  
		
		log.info("Processor fully connected - reset connection attempts from " + connectionAttempts);
		// Example: with maxRetries 3 and two failures before success, calling this after
		// connecting gives a later drop three fresh attempts instead of one.
		connectionAttempts = 0;
	}
}
