package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.communications.http.HttpCommandConnection;
import com.tallarix.camera.generic.communications.http.IHttpCommandResponse;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISecureLoginStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its own thread that opens the stream request, reads it until it ends or fails, and
 * reconnects within the allowed attempt count.
 */
public class CanonHttpCommandConnection extends HttpCommandConnection implements Runnable {

    /** The address suffix required for HTTP commands sent to the Canon camera. */
    private static final String HTTP_ADDRESS_SUFFIX = "/-wvhttp-01-/";
    /** The response header that carries the camera's internal status. */
    private static final String HEADER_LIVE_SCOPE = "livescope-status";
    /** Stream request parameter. */
    private static final String STREAM_PARAM = "type=stream";

    private static final int DEFAULT_DELAY_MILLIS = 2000;
    private static final int DEFAULT_CONNECTION_ATTEMPTS = 10;

    private ICanonCommandProcessor processor;
    private BufferedReader inStream;
    private HttpURLConnection streamConnection;
    private Thread connectionThread;
    /**
     * Set by stop(); the run loop and reconnect checks read it from other threads, hence volatile.
     */
    private volatile boolean isStopped;
    /**
     * Once set by destroyConnection() it is never cleared, so start() and restart() do nothing
     * afterwards.
     */
    private volatile boolean isClosed;
    /**
     * Set by restart() from another thread; the run loop exits and, if still current, starts a
     * fresh thread.
     */
    private volatile boolean doRestart = false;

    /**
     * A negative value means unlimited reconnect attempts; zero means the loop body never runs.
     */
    private int allowedReconnectAttempts;


    private volatile int waitDelayMillis = DEFAULT_DELAY_MILLIS;

    private String streamRequestPath;

    /**
     * Constructs a new HTTP stream connection thread.
     *
     * @param processor
     *            The generic camera command processor
     * @param address
     *            The address of the device
     * @param port
     *            The port of the device
     */
    public CanonHttpCommandConnection(ICanonCommandProcessor processor, String address, String port,
            ISecureLoginStore store, String realm, IGenericCameraLogger log) {
        super(address, port, store, realm, log);
        this.processor = processor;
        allowedReconnectAttempts = DEFAULT_CONNECTION_ATTEMPTS;
    }

    public String getStreamRequestPath() {
        return streamRequestPath;
    }

    public void setStreamRequestPath(String streamRequestPath) {
        this.streamRequestPath = streamRequestPath;
    }

    @Override
    public String getAddressSuffix() {
        return HTTP_ADDRESS_SUFFIX;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isStarted() {
        // A thread that is alive but was told to stop counts as not started, since it exits at its
        // next loop check.
        Thread thread = connectionThread;
        if (thread == null || thread.isAlive() == false || isStopped) {
            return false;
        }

        return true;
    }

    public int getAllowedReconnectionAttempts() {
        return allowedReconnectAttempts;
    }

    public void setAllowedReconnectAttempts(int allowedAttempts) {
        this.allowedReconnectAttempts = allowedAttempts;
    }

    @Override
    protected boolean hasInputStream() {
        if (this.inStream != null) {
            return true;
        }
        return false;
    }

    @Override
    protected CanonHttpResponseFactory getResponseFactory() {
        return CanonHttpResponseFactory.getResponseFactory();
    }

    /**
     * Starts the connection thread - this will establish the connection to the camera and begin reading data from it.
     */
    public void start() {
        if (isClosed) {
            return;
        }
        if (connectionThread != null && connectionThread.isAlive()) {
            return;
        }
        // Flags are cleared before the new thread exists so it does not exit on a stale stop or
        // restart.
        isStopped = false;
        doRestart = false;
        connectionThread = new Thread(this);
        connectionThread.setName("HTTP Stream Processor Thread " + getSocketAddress());
        // Daemon so a lingering stream thread does not keep the JVM alive.
        connectionThread.setDaemon(true);
        connectionThread.start();
    }

    /**
     * If the connection thread is already running then this flags a restart and closes the stream connection, causing
     * the connection thread to stop and start a new thread. If the connection thread is terminated then the connection
     * will simply be started.
     */
    public void restart() {
        if (isClosed) {
            return;
        }
        if (connectionThread != null && connectionThread.isAlive()) {
            getLog().info("HTTP: Restarting thread for HTTP stream " + this.getSocketAddress() + ".");
            // The flag is set before disconnecting so the reader's IOException is treated as a
            // restart, not a lost connection.
            doRestart = true;
            if (streamConnection != null) {
                streamConnection.disconnect();
                inStream = null;
            }
        } else {
            this.start();
        }
    }

    /**
     * Stop the connection thread.
     */
    public void stop() {
        getLog().info("HTTP: Stopping stream from " + this.getSocketAddress());
        HttpURLConnection connection = streamConnection;
        BufferedReader is = inStream;
        // Clearing the thread reference makes the running thread fail its identity check and leave
        // its loops.
        connectionThread = null;
        isStopped = true;
        if (connection != null) {
            connection.disconnect();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
                inStream = null;
            }
            streamConnection = null;
            // Listeners are told only if a stream connection existed; stopping an idle connection
            // stays silent.
            processor.disconnected();
        }
    }

    public boolean isConnected() {
        if (isStarted() == false || streamConnection == null || inStream == null) {
            return false;
        }

        return true;
    }

    /**
     * Permanently close the connection.
     */
    public void destroyConnection() {
        if (isClosed) {
            return;
        }
        // Set before stop() so a concurrent restart() or start() sees the closed state and
        // returns.
        isClosed = true;
        stop();
    }

    /**
     * Unlike stop(), this leaves the thread and flags alone so the run loop can retry.
     */
    private void closeConnection() {
        HttpURLConnection connection = streamConnection;
        BufferedReader is = inStream;
        if (connection != null) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
                inStream = null;
            }
            getLog().info("Closing connection to " + this.getSocketAddress());
            connection.disconnect();
            processor.disconnected();
            streamConnection = null;
        }
    }

    public CanonHttpCommandResponse openConnection() {
        // Both the connection and its reader must exist to count as open; otherwise a new
        // authorised stream request is sent.
        if (streamConnection != null && inStream != null) {
            return getResponseFactory().getSuccessResponse(HttpURLConnection.HTTP_OK, "HTTP connection already established.",
                    null);
        }

        return (CanonHttpCommandResponse) sendAuthorised(getStreamRequestPath(), true);
    }

    /**
     * Configure the connection for the stream request.
     *
     * @param streamRequestPath
     *            The path requested for the stream.
     * @param timeoutMillis
     *            The connection timeout in milliseconds.
     * @param waitDelayMillis
     *            The delay before reconnecting after a failed connection.
     */
    public void configure(String streamRequestPath, int timeoutMillis, int waitDelayMillis) {
        getLog().debug("HTTP: Configuring connection to " + getSocketAddress() + " streamRequestPath= " + streamRequestPath + " timeoutMillis=" + timeoutMillis + " waitDelay= " + waitDelayMillis);

        this.streamRequestPath = streamRequestPath;
        setTimeoutMillis(timeoutMillis);
        this.waitDelayMillis = waitDelayMillis;
    }

    public void disconnect() {
        if (streamConnection != null) {
            streamConnection.disconnect();
        }
    }

    /**
     * Sends the request, appending the stream parameter when a stream is requested.
     */
    @Override
    public CanonHttpCommandResponse send(String urlString, String nonce, String authHash, boolean isStream) {
        if (isStream) {
            // Assumes the path already holds a query string, since the parameter is joined with
            // "&", not "?".
            urlString += "&" + STREAM_PARAM;
        }
        return (CanonHttpCommandResponse) super.send(urlString, nonce, authHash, isStream);
    }

    /* (non-Javadoc)
     * @see com.tallarix.camera.generic.communications.http.HttpCommandConnection#readInternalCameraStatus(java.net.HttpURLConnection)
     */
    @Override
    protected String[] readInternalCameraStatus(HttpURLConnection httpConnection) {
        String internalStatusStr = httpConnection.getHeaderField(HEADER_LIVE_SCOPE);
        String[] internalStatus = new String[0];
        if (internalStatusStr != null) {
            // A limit of 1 returns the whole header as a single element, so the split never yields
            // more than one entry.
            internalStatus = internalStatusStr.split(" ", 1);
        }

        return internalStatus;
    }

    /* (non-Javadoc)
     * @see com.tallarix.camera.generic.communications.http.HttpCommandConnection#parseInternalCameraError(com.tallarix.camera.generic.communications.http.IHttpCommandResponse, java.lang.String[])
     */
    @Override
    protected boolean parseInternalCameraError(IHttpCommandResponse response, String[] internalStatus) {
        // Needs at least a code and a message; with the split above this branch is not reached.
        if (internalStatus.length > 1) {
            response.setCameraError(Integer.parseInt(internalStatus[0]), internalStatus[1]);
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see com.tallarix.camera.generic.communications.http.HttpCommandConnection#setStreamConnection(java.net.HttpURLConnection)
     */
    @Override
    protected void setStreamConnection(HttpURLConnection httpConnection) throws IOException {
        this.streamConnection = httpConnection;
        // The reader is built here so hasInputStream() and openConnection() see the stream as
        // established.
        this.inStream = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
    }

    /**
     * Called both to guard the loop and to tell connectFailed() whether another attempt will
     * follow.
     */
    private boolean getCanAttemptReconnect(int connectionAttempts) {
        // Reconnection should not be attempted if the thread has been stopped.
        if (isStopped) {
            return false;
        }
        // Reconnection should always be attempted if allowedReconnectAttempts is negative
        if (allowedReconnectAttempts < 0) {
            return true;
        }
        // Otherwise, reconnection should be attempted if connectionAttempts is less than allowedReconnectAttempts.
        if (connectionAttempts < allowedReconnectAttempts) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        boolean connectFail = false;
        int connectionAttempts = 0;
        CanonHttpCommandResponse resp = null;

        // Each pass re-checks that this is still the current thread, so a thread replaced by
        // restart or stop exits instead of racing the new one.
        while (connectionThread == Thread.currentThread() && isStopped == false && doRestart == false && getCanAttemptReconnect(connectionAttempts)) {
            // Counted before the attempt, so with the default of 10, ten opens in a row are tried
            // and the tenth failure reports willRetry false.
            connectionAttempts++;
            resp = openConnection();
            if (resp.isSuccess() && resp.isResponseOk() && resp.isCameraError() == false) {
                getLog().info("HTTP: Thread " + Thread.currentThread().getId() + " " + this.getSocketAddress() + " - successfully connected. ");
                connectFail = false;
                connectionAttempts = 0;
                processor.connected();
                try {
                    processCommands();
                } catch (IOException e) {
                    // An IOException caused by restart() or stop() disconnecting the stream is
                    // expected and not reported as lost.
                    if (doRestart == false && connectionThread != null) {
                        closeConnection();
                        getLog().exception(e, " connection to " + this.getSocketAddress() + " was lost");
                        getLog().info("HTTP: Thread " + Thread.currentThread().getId() + " " + this.getSocketAddress() + " - CONNECTION LOST.");
                        connectFail = true;
                    }
                }
            } else {
                closeConnection();
                getLog().error(" connecting to " + getSocketAddress() + ": " + resp.getResponseCode() + " - " + resp.getResponseMessage());
                getLog().info("HTTP: Thread " + Thread.currentThread().getId() + " " + this.getSocketAddress() + " - CONNECT FAIL.");
                connectFail = true;
                // Read once so a concurrent configure() cannot change the value between the check
                // and the sleep.
                int delay = waitDelayMillis;
                if (delay > 0 && connectionThread == Thread.currentThread() && isStopped == false) {
                    getLog().info("HTTP: Thread " + Thread.currentThread().getId() + " " + this.getSocketAddress() + " - WAIT " + delay + " before reconnecting.");
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                        // The interrupt flag is restored so later blocking calls on this thread
                        // can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            if (connectFail && doRestart == false && isStopped == false) {
                processor.connectFailed(resp, getCanAttemptReconnect(connectionAttempts));
            }
        }

        // The thread reference is checked again so a stop() issued during the restart is not
        // overridden.
        if (doRestart && connectionThread == Thread.currentThread() && isStopped == false) {
            doRestart = false;
            if (connectionThread == Thread.currentThread() && isStopped == false) {
                getLog().info("HTTP: Thread " + Thread.currentThread().getId() + " " + this.getSocketAddress() + " - RESTARTING NEW THREAD.");
                // stop() clears the thread reference first, so start() creates a new thread rather
                // than seeing this one alive.
                stop();
                start();
            }
        }

        getLog().info("HTTP: Thread " + Thread.currentThread().getId() + " " + this.getSocketAddress() + " - THREAD EXITING.");
    }

    private void processCommands() throws IOException {
        List<String> respStrings = new ArrayList<String>();

        /*
         * Attempt to read packets from the camera after the connection has finished establishing. If an error occurs in this
         * function, it will be propagated to the containing method, where it will be handled there.
         */
        boolean canRead = true;
        BufferedReader reader = inStream;
        // The identity check ends reading once stop() or a restart swaps the thread reference.
        while (connectionThread == Thread.currentThread() && canRead) {
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
                respStrings.add(line);

                // Once no more data is buffered, the collected lines are handed to the processor as one block.
                if (!reader.ready()) {
                    if (processor.readAndProcessCommand(respStrings.toArray(new String[0])) == false) {
                        getLog().info("Stream thread close requested");
                        this.stop();
                        canRead = false;
                    }
                    // A new list per block, since the previous array may still be in use by the
                    // processor.
                    respStrings = new ArrayList<String>();
                }
            } else {
                getLog().info("Stream from camera ended");
                // A null line means the camera closed the stream; stop() also prevents a reconnect
                // because it sets isStopped.
                this.stop();
                canRead = false;
            }
        }
    }
}
