/*
 * Stand-in for the maker's shared connection library: GenericConnection, here only the holder of
 * the ICommandProcessor callback interface that GenericServer drives for each client.
 */
package com.tallarix.common.connection.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class GenericConnection {

	private GenericConnection() {
	}

	/** Handles one TCP client: told of the connection, asked to read commands, told of the end. */
	public interface ICommandProcessor {

		/** A client has connected; the streams belong to its socket. */
		void connected(Socket socket, DataInputStream dis, DataOutputStream dos);

		/**
		 * Reads and handles one command from the client.
		 *
		 * @return false to end the connection
		 */
		boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException;

		/** The client's connection has ended (socket already closed). */
		void disconnected(Socket socket);
	}
}
