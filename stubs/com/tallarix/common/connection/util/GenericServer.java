/*
 * Stand-in for the maker's shared connection library: GenericServer, a TCP server on one port
 * (all interfaces) that serves each client on its own thread through a
 * GenericConnection.ICommandProcessor: connected(), then readAndProcessCommand() until it returns
 * false, throws IOException or the client goes, then the socket is closed and disconnected().
 */
package com.tallarix.common.connection.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GenericServer implements IGenericServer {

	private static final Logger LOG = Logger.getLogger(GenericServer.class.getName());

	private final int port;
	private final GenericConnection.ICommandProcessor processor;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private ServerSocket serverSocket;
	private volatile boolean started = false;

	public GenericServer(int port, GenericConnection.ICommandProcessor processor) {
		this.port = port;
		this.processor = processor;
	}

	/**
	 * Binds the port and starts accepting clients. Does nothing if already started.
	 *
	 * @throws IOException if the port cannot be bound
	 */
	@Override
	public synchronized void start() throws IOException {
		if (started) {
			return;
		}
		ServerSocket ss = new ServerSocket();
		try {
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			ss.close();
			throw e;
		}
		serverSocket = ss;
		started = true;
		Thread acceptor = new Thread(() -> acceptLoop(ss), "GenericServer accept on port " + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	/** Stops listening and closes every client; start() may be called again. */
	@Override
	public void stop() {
		ServerSocket ss;
		synchronized (this) {
			ss = serverSocket;
			serverSocket = null;
			started = false;
		}
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		List<Socket> open = new ArrayList<>(clients);
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		// Each client's thread sees its socket closed and reports disconnected().
	}

	/** Closes the server and all clients. */
	@Override
	public void destroyConnection() {
		stop();
	}

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			Socket socket;
			try {
				socket = ss.accept();
			} catch (IOException e) {
				break; // closed by stop()
			}
			synchronized (this) {
				if (serverSocket != ss) {
					// stopped while accepting
					closeQuietly(socket);
					break;
				}
				clients.add(socket);
			}
			Thread t = new Thread(() -> serveClient(socket),
					"GenericServer client " + socket.getRemoteSocketAddress() + " on port " + port);
			t.setDaemon(true);
			t.start();
		}
	}

	private void serveClient(Socket socket) {
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			processor.connected(socket, dis, dos);
			while (!socket.isClosed()) {
				if (!processor.readAndProcessCommand(socket, dis, dos)) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away or the socket was closed
		} catch (RuntimeException e) {
			LOG.log(Level.WARNING, "Command processor failed on port " + port, e);
		} finally {
			clients.remove(socket);
			closeQuietly(socket);
			try {
				processor.disconnected(socket);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "Command processor failed in disconnected on port " + port, e);
			}
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}
}
