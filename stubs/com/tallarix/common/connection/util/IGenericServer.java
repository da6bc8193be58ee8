/*
 * Stand-in for the maker's shared connection library: IGenericServer, the common life cycle of a
 * listening or connecting endpoint.
 */
package com.tallarix.common.connection.util;

import java.io.IOException;

public interface IGenericServer {

	void start() throws IOException;

	void stop();

	void destroyConnection();

	boolean isStarted();
}
