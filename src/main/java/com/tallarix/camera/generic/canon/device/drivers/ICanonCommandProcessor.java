package com.tallarix.camera.generic.canon.device.drivers;

import java.io.IOException;

/**
 * Abstracts access to the asynchronous responses and notifications produced by a camera model.
 *
 */
public interface ICanonCommandProcessor {

    /**
     * Called when the connection thread connects to the camera.
     */
    void connected();

    /**
     * Reads and processes a block of lines received from the camera stream.
     *
     * @param lines
     *            the lines to parse.
     * @return true if the stream should continue to be read from.
     * @throws IOException
     *             If processing the lines fails.
     */
    boolean readAndProcessCommand(String[] lines) throws IOException;

    /**
     * Called when the connection thread disconnects from the camera.
     */
    void disconnected();

    /**
     * Called each time the connection thread fails to connect to the camera.
     *
     * @param connectResp
     *            the response that caused the connection to fail.
     * @param willRetry
     *            True if the connection thread will attempt a connection again.
     */
    void connectFailed(CanonHttpCommandResponse connectResp, boolean willRetry);


}
