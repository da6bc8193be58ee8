package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.canon.device.model.CanonX300CameraModel;
import com.tallarix.camera.generic.canon.device.model.ICanonCameraModel;
import com.tallarix.camera.generic.canon.protocol.CanonX300ProtocolAdapter;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISecureLoginStore;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.device.drivers.ParamChangeQueue;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;
import com.tallarix.common.connection.util.QueueThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends messages to camera over HTTP, queuing requests
 */
public class CanonCommandSender implements ICanonCommandProcessor
{
    /**
     * Run time of the sender after which its statistics are logged
     */
    private static final int RUN_MILLIS_TO_LOG = 500;

    private static final String HTTP_REALM = "Operator";
    public static final int HEARTBEAT_TIMEOUT_MILLIS = 60000;
    
    private static final int DEFAULT_MSG_GAP_MILLIS = 50;
    private static final int DEFAULT_MSG_TIMEOUT_MILLIS = 1000;


    /**
     * Configured time between messages
     */
    private final int cfgMsgGapMillis;
    
    /**
     * Configured timeout value for HTTP request
     */
    private final int cfgMsgTimeoutMillis;
    
    /**
     * Currently active timeout value
     */
    private int activeMsgTimeoutMillis;
    
    /**
     * Camera host from configuration
     */
    private String camAddress;
    
    /**
     * Camera port from configuration
     */
    private int camPort;

    /**
     * Logger to write to.
     */
    private IGenericCameraLogger log;
    
    /**
     * Connection to send commands on
     */
    private CanonHttpCommandConnection connection;

    protected ICanonCameraModel device;

    /**
     * Single thread serializing access to the queues and sends.
     */
    private QueueThread sender = new QueueThread("Canon Camera Sender", 1, true, HEARTBEAT_TIMEOUT_MILLIS);
    private volatile boolean inProgress = false;
    
    /**
     * The thread will stay alive as long as this is true
     */
    private volatile boolean canKeepAlive = true;
    private volatile boolean isConnected;
    
    /**
     * Flag set once one message has been received.
     */
    private volatile boolean hasMessages;
    /**
     * Flag set once one message has been received that did not result in a device error - used to set device communication state
     */
    private volatile boolean hasValidMessages;

    /**
     * Used for checking if we may have stalled
     */
    private long lastRxTime;
    /**
     * time of last message received without camera or communication error 
     */
    private long lastRxGoodTime;

    /*
     * Two queues - one for regular messages, and one for polling inquiries.
     */
    private ParamChangeQueue changeQueue = new ParamChangeQueue();
    private ParamChangeQueue pollque = new ParamChangeQueue();

    /**
     * Protocol adapter providing conversion between generic camera commands and Canon requests
     * for sending to camera.
     */
    private CanonX300ProtocolAdapter canonProtocolAdapter;

    private ISecureLoginStore store;

    /**
     * Create command sender for a single Canon camera
     */
    public CanonCommandSender(CanonX300CameraModel model, String camAddress, int camPort, ISecureLoginStore store)
    {
        this.device = model;
        this.log = model.getLogger();
        this.store = store;
        this.cfgMsgGapMillis = DEFAULT_MSG_GAP_MILLIS;
        this.cfgMsgTimeoutMillis = DEFAULT_MSG_TIMEOUT_MILLIS;
        this.activeMsgTimeoutMillis = cfgMsgTimeoutMillis;
        this.camAddress = camAddress;
        this.camPort = camPort;
        
        canonProtocolAdapter = CanonX300ProtocolAdapter.getInstance();
    }

    /**
     * return true if currently connected
     */
    public boolean isConnected()
    {
        return isConnected;
    }
    
    /**
     * return true if command sender should try to keep connection alive
     */
    public boolean canKeepAlive()
    {
        return canKeepAlive;
    }

    /**
     * Connect to camera - sets up and starts the HTTP connection.
     * @return always true
     */
    public boolean connect()
    {
        device.setHttpCommsDisconnected(false);

        connection = new CanonHttpCommandConnection(this, camAddress, String.valueOf(camPort), store, HTTP_REALM, log);
        
        // configure the connection with the URL of the query for all parameters
        CanonCameraParamChangeRequest[] reqForOid = getCameraQueryForParam(new GenericCameraCommand("all"), false);
        
        // The same active timeout is passed for both timeout arguments of the connection.
        connection.configure(reqForOid[0].getUrlString(), this.activeMsgTimeoutMillis, this.activeMsgTimeoutMillis);
        connection.start();
        return true;
    }
    /**
     * Connect to camera via a specific port
     * @param port
     */
    public void connect(int port)
    {
        // Switching port first tears down any current connection so the new one starts with empty
        // queues.
        if (isConnected)
        {
            disconnect(false);
        }
        this.camPort = port;
        if (connection != null)
        {
            connection.destroyConnection();
        }
        device.setHttpCommsOffline(true);
        connect();
    }

    /**
     * Method called once connected.
     */
    @Override
    public void connected()
    {
        this.canKeepAlive = true;
        isConnected = true;
        device.setHttpCommsOffline(false);
        initAfterConnect();
    }
 
    /**
     * Restarts the connection after resetting message queues
     */
    public void reconnect()
    {
        if (connection != null)
        {
            clearQueue(true);
            clearQueue(false);
            device.setHttpCommsDisconnected(false);
            device.setHttpCommsOffline(true);
            // Resets the connected and message flags before restarting, so the first response
            // after the restart reports the device online again.
            disconnected();
            connection.restart();
        }
        else
        {
            // disconnected during startup but now retrying.
            connect();
        }
        // Queues a health poll in both branches; poll does nothing once keep-alive has been
        // disabled.
        poll();
    }

    /**
     * Disconnects from the Canon camera - clears the queues and stops the connection.
     */
    public void disconnect(boolean canReconnect)
    {
        // The keep-alive flag is updated even when not connected, so a later poll or send is
        // refused when canReconnect is false.
        this.canKeepAlive = canReconnect;
        if (isConnected)
        {
            clearQueue(true);
            clearQueue(false);
            connection.stop();
            device.setHttpCommsDisconnected(true);
        }
    }
    /**
     *  Destroy connection - remove references to connection from thread managing it
     *  Needed for sockets to be garbage collected.
     */
    public void destroyConnection()
    {
        if (connection != null)
        {
            // Disconnect runs first so queues are cleared and keep-alive disabled before the
            // connection is destroyed.
            disconnect(false);
            connection.destroyConnection();
        }
    }

    /**
     * Method called once disconnected.
     */
    @Override
    public void disconnected()
    {
        log.info("Device disconnected from camera.");
        isConnected = false;
        hasMessages = false;
        hasValidMessages = false;
    }

    /**
     * Poll camera that it is healthy
     */
    public void poll()
    {
        if (canKeepAlive)
        {
            // A single cheap query for the camera name serves as the health check.
            String[] messages = new String[] { "params.http.camera.name" };

            CanonCameraParamChangeRequest[] reqList = getRequestList(messages, true);
            if (reqList.length > 0)
            {
                for (CanonCameraParamChangeRequest req : reqList)
                {
                    sendParamChange(req, true, false);
                }
            }
        }
    }

    /**
     * method used to update flags controlling overall connection state
     */
    public void updateConnection()
    {
        // Elapsed time since any response, good or bad; one minute without any response marks
        // comms offline and stops reconnecting.
        long timeSinceLast = System.currentTimeMillis()-lastRxTime;
        if (isConnected && timeSinceLast >= HEARTBEAT_TIMEOUT_MILLIS) 
        {
            log.info("No Good message received for last "+HEARTBEAT_TIMEOUT_MILLIS+"ms - setting comms bad");
            device.setHttpCommsOffline(true);

            disconnect(false);
        }
    }

    /**
     * called to update timing information on when last message was received.
     * @param rxTime
     * @param isGood
     */
    public void setLastRxTime(long rxTime, boolean isGood)
    {
        // Any response, even an error, refreshes lastRxTime and so keeps updateConnection from
        // declaring the link dead.
        if (!isGood)
        {
            log.info("Message received: Bad");
        }
        // update time
        lastRxTime = rxTime;
        // hasMessages is only ever set here and cleared on disconnect or initialisation.
        if (!hasMessages)
        {
            hasMessages = true;
        }

        if (isGood)
        {
            lastRxGoodTime = rxTime;
            if (!hasValidMessages)
            {
                log.info("Message received - setting device online");
                hasValidMessages = true;
                device.setHttpCommsGood(true);
            }
        }
        else
        {

            // A bad response only drops the device from good after a full heartbeat interval has
            // passed since the last good response, so isolated errors do not flap the state.
            if (hasValidMessages)
            {
                if (System.currentTimeMillis()-lastRxGoodTime >= HEARTBEAT_TIMEOUT_MILLIS)
                {
                    hasValidMessages = false;
                    device.setHttpCommsGood(false);
                }
            }
        }
    }

    /**
     * Get protocol adapter used to convert generic camera commands to Canon requests.
     */
    public CanonX300ProtocolAdapter getProtocolAdapter()
    {
        return canonProtocolAdapter;
    }

    /**
     * Method to get ParamChangeRequests for whole tree - takes array of list parameters and
     * requests all to be returned.  List parameters will return list of requests for each
     * child that is active.
     */
    protected CanonCameraParamChangeRequest[] getRequestList(String[] oidList, boolean isPoll)
    {
        // Null or empty input, or no queries produced, yields an empty array, never null.
        CanonCameraParamChangeRequest[] reqArray = new CanonCameraParamChangeRequest[0];
        if (oidList != null && oidList.length > 0)
        {
            ArrayList<CanonCameraParamChangeRequest> reqList = new ArrayList<>(oidList.length);

            for (String oid : oidList)
            {
                CanonCameraParamChangeRequest[] reqForOid = getCameraQueryForParam(new GenericCameraCommand(oid), isPoll);
                if (reqForOid != null)
                {
                    Collections.addAll(reqList, reqForOid);
                }
            }
            if (!reqList.isEmpty())
            {
                reqArray = reqList.toArray(new CanonCameraParamChangeRequest[reqList.size()]);
            }
        }

        return reqArray;
    }


    /**
     * used to send a parameter change request, to be called from the various command methods
     */
    public void sendParamChange(CanonCameraParamChangeRequest req, boolean isPoll, boolean toFront)
    {
        if (canKeepAlive && connection != null)
        {
            // Queue updates and the start check share the sender lock with the worker's exit, so a
            // request cannot be queued after the worker decides to stop without a new worker being
            // started.
            synchronized (sender)
            {
                if (isPoll)
                {
                    if (toFront)
                    {
                        pollque.putFirst(req);
                    }
                    else 
                    {
                        pollque.put(req);
                    }
                }
                else
                {
                    if (toFront)
                    {
                        changeQueue.putFirst(req);
                    }
                    else 
                    {
                        changeQueue.put(req);
                    }
                }
                startSender();
            }
        }
    }

    /**
     * Method directly called to send a generic camera command - queues the required messages.
     * @param command
     * @return true if sent.
     */
    public boolean sendCommandToCamera(GenericCameraCommand command)
    {
        boolean reject = command.isReject();
        CanonCameraParamChangeRequest[] messages = getCameraMessageForParam(command, false);
        if (messages != null)
        {
            for (CanonCameraParamChangeRequest req : messages)
            {
                if (req != null)
                {
                    sendParamChange(req, false, false);
                    // The command is marked rejected if it already was or if any produced request
                    // is; nulls in the array are skipped.
                    reject = req.isRejectChange() || reject;
                }
            }
            command.setReject(reject);
            // A command that produced no requests, or whose value type was refused, reports false.
            if (messages.length > 0)
                return true;
        }
        
        return false;
    }

    /**
     * Send a message request to the camera.
     */
    protected void sendMessage(GenericCameraParamChangeRequest inReq)
    {
        String oidStr = inReq.getOidString();
        if (!canKeepAlive)
        {
            log.error("Request to send message for OID " + oidStr + " when CommandSender is not allowed to connect.");
            return;
        }
        
        if (connection == null)
        {
            log.error("Request to send message for OID " + oidStr + " when CommandSender connection not established.");
            return;
        }
        
        
        if (!(inReq instanceof CanonCameraParamChangeRequest))
        {
            log.error("Request to send message for OID " + oidStr + " with invalid request type not intended for Canon XC protocol");
            return;
        }
        CanonCameraParamChangeRequest req = (CanonCameraParamChangeRequest)inReq;
        
        // The camera name is the poll query, so it is logged at debug to keep periodic polling out
        // of the info log.
        if (req.getOidString().equals("params.http.camera.name"))
        {
            log.debug("SEND: oid: " + oidStr +
                      " Data: " + req.getUrlString() + 
                      ", Queue size: " + (getQueueSize()+1));
        }
        else
        {
            log.info("SEND: oid: " + oidStr +
                      " Data: " + req.getUrlString() + 
                      ", Queue size: " + (getQueueSize()+1));
        }

        CanonSentCommand lastSent = new CanonSentCommand(oidStr, req.isPollingMessage(), req, log);

        // The loop repeats the same request until the sent-command tracker reports it complete, so
        // a timeout that leaves it incomplete causes an immediate resend from this thread.
        while(!lastSent.isComplete())
        {
            long lastSendTimeMillis = System.currentTimeMillis();
            lastSent.sent();

            CanonHttpCommandResponse resp = (CanonHttpCommandResponse)connection.sendAuthorised(req.getUrlString());
            if (resp.isSuccess())
            {
                log.debug("RX: " + resp.getResponseCode() + " " + resp.getResponseMessage());

                if (resp.isResponseOk())
                {
                    if (resp.isCameraError())
                    {
                        lastSent.receivedError("Camera returned error code " + resp.getErrorCode() + " - " + resp.getResponseMessage());

                        setLastRxTime(System.currentTimeMillis(), false);
                    }
                    else
                    {
                        setLastRxTime(System.currentTimeMillis(), true);
                        lastSent.completeReceived();
                    }
                }
                else
                {
                    // http error
                    lastSent.receivedError("Request failed with error code "+resp.getResponseCode()+": "+resp.getResponseMessage());

                    setLastRxTime(System.currentTimeMillis(), false);

                    if (resp.isOverloaded())
                    {
                        device.setHttpCommsOverload(true);
                    }
                    else if (resp.isBadAuth())
                    {
                        device.setHttpCommsAuth(true);
                    }
                }
            }
            else
            {
                if (resp.isResponseIOError() || resp.isResponseTimeout())
                {
                    if (lastSent.isResent())
                    {
                        lastSent.resendTimeout();
                    }
                    else
                    {
                        lastSent.timeout(true);
                    }
                }
            }

// Any unsuccessful send (IO error, timeout) is put back at the front of its own queue when the
// request allows retry, so it goes out ahead of later messages rather than losing its place.
if(!resp.isSuccess())
{
    if (req.retryOnFail())
    {
        log.info("Failed to send message "+req.getOidString()+" requeuing message");
        sendParamChange(req, req.isPollingMessage(), true);
    }
}

            // ensure messages are spaced out by the configured gap
            long timeToSend = System.currentTimeMillis()-lastSendTimeMillis;
            if (timeToSend < this.cfgMsgGapMillis)
            {
                long timeToWait = this.cfgMsgGapMillis-timeToSend;
                
                try 
                {
                    Thread.sleep(timeToWait);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag so the sender loop can see it instead of
                    // swallowing it here.
                    Thread.currentThread().interrupt();
                }
            }
            // update overall connection state
            updateConnection();
        }
    }

    
    /**
     * Used to start sender running - to be called when a param change is added to the queue.
     */
    protected void startSender()
    {
        synchronized (sender)
        {
            // A new worker is only queued when none is running, so one loop drains both queues;
            // inProgress is cleared in the finally block under the same lock so a request added as
            // the loop exits still starts a fresh worker.
            if (!sender.isWorking() || !inProgress)
            {
                inProgress = true;
                sender.invokeLater(() -> 
                {
                        long startMillis = System.currentTimeMillis();
                        int queueMsg = 0;
                        int pollMsg = 0;
                        int maxQLen = 0;
                        int maxPollLen = 0;
                        int toCamMsg = 0;
                        int blockMsg = 0;

                    try
                    {
                        while (isConnectionStarted() && canKeepAlive)
                        {
                            GenericCameraParamChangeRequest req = null;
                            // Change requests always take priority; polling inquiries are only
                            // sent when no change is waiting.
                            if (changeQueue.size() > 0)
                            {
                                req = changeQueue.get(600);
                                if (req != null)
                                {
                                    queueMsg++;
                                }
                            }
                            else if (pollque.size() > 0)
                            {
                                req = pollque.get(600);
                                if (req != null)
                                {
                                    pollMsg++;
                                }
                            }
                            
                            int qLen = changeQueue.size();
                            int pollLen = pollque.size();
                            if (qLen > maxQLen)
                            {
                                maxQLen = qLen;
                            }
                            if (pollLen > maxPollLen) 
                            {
                                maxPollLen = pollLen;
                            }

                            
                            // Both queues returned nothing, so the worker exits and startSender
                            // must be called again for later requests.
                            if (req == null)
                            {
                                // both empty - finish
                                break;
                            }
                            else
                            {
                                String oidStr = req.getOidString();
                                if (oidStr != null)
                                {
                                    toCamMsg++;
                                    sendMessage(req);
                                }
                            }
                            
                            long runMillis = System.currentTimeMillis() - startMillis;
                            if (runMillis > RUN_MILLIS_TO_LOG)
                            {
                                log.debug("SENDER ran for " + runMillis + "ms - " + 
                                        "handled Q:" + queueMsg + " P:" + pollMsg + 
                                        " CAM:" + toCamMsg +
                                        "BLK:" + blockMsg + 
                                        " Max queue Q:" + maxQLen + " P:" + maxPollLen);
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        log.exception(e, "starting sender");
                        // clear flag and exit.
                        Thread.currentThread().interrupt();
                    }
                    finally
                    {
                        synchronized (sender)
                        {
                            inProgress = false;
                            // A request queued after the loop found both queues empty starts a new run.
                            if (canKeepAlive && isConnectionStarted() && !Thread.currentThread().isInterrupted()
                                && (changeQueue.size() > 0 || pollque.size() > 0))
                            {
                                startSender();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * remove all messages from queue
     */
    protected void clearQueue(boolean isPoll)
    {
        synchronized (sender)
        {
            if (isPoll)
            {
                log.info("Clearing poll queue");
                pollque.clear();
            }
            else
            {
                log.info("Clearing message queue");
                changeQueue.clear();
            }
        }
    }
    /**
     * Get current length of parameter queue
     */
    protected int getQueueSize()
    {
        return changeQueue.size();
    }

    /**
     * Get current length of poll queue
     */
    protected int getPollQueueSize()
    {
        return pollque.size();
    }

    /**
     * Get the camera model this sender is for
     */
    protected ICanonCameraModel getCanonDevice()
    {
        return this.device;
    }
    
    /**
     * Resets receive timing and flags, then starts polling
     */
    protected void setInitialised()
    {
        // Starting both timers now gives the camera a full heartbeat interval to answer before
        // updateConnection declares it offline.
        lastRxTime = System.currentTimeMillis();
        lastRxGoodTime = lastRxTime;
        hasMessages = false;
        hasValidMessages = false;
        
        poll();
    }

    /**
     * Initial messages to be sent to access camera
     */
    protected void initAfterConnect()
    {
        // Stale requests from a previous connection are discarded before the first poll is queued.
        clearQueue(false);
        clearQueue(true);

        setInitialised();
    }

    /**
     * @return true if connection is set up
     */
    protected boolean isConnectionStarted()
    {
        if (connection != null && connection.isStarted())
        {
            return true;
        }
        return false;
    }

    /**
     * Get CanonCameraParamChangeRequests required to set parameter/command. Returns array containing
     * all required messages.
     */
    public CanonCameraParamChangeRequest[] getCameraMessageForParam(GenericCameraCommand command, boolean isPoll)
    {
        CanonCameraParamChangeRequest[] reqList = null;
        Object value = command.getValue();

        // Only null, Integer or String values are accepted; any other type is logged and yields
        // null rather than an empty array.
        if (value != null && !(value instanceof Integer || value instanceof String))
        {
            log.error("getCameraMessageForParam " + command.getOidString() + " passed value " + value + " of type " + value.getClass() + " Only string and integer values supported.");
        }
        else
        {
            if (command.isCommand())
            {
                reqList = getCameraCommandForParam(command);
            }
            else
            {
                reqList = getCameraQueryForParam(command, isPoll);
            }
        }
        return reqList;
    }

    /**
     * Get the command requests for the given generic camera command.
     */
    private CanonCameraParamChangeRequest[] getCameraCommandForParam(GenericCameraCommand command)
    {
        boolean reject = false;
        boolean updateAllowed = CanonCameraParamChangeRequest.DEFAULT_UPDATE_ALLOWED;

        CanonCameraParamChangeRequest[] reqList = null;
        CanonX300ProtocolAdapter protocolAdapter = getProtocolAdapter();
        try
        {
            reqList = protocolAdapter.getCommandsForOid(command);

            if (reqList != null && reqList.length > 0)
            {
                for (CanonCameraParamChangeRequest req : reqList)
                {
                    // Requests from the adapter are forced to not rejected and to the default
                    // update-allowed setting.
                    if (req.isRejectChange() != reject)
                    {
                        req.setRejectChange(reject);
                    }
                    if (req.isUpdateAllowed() != updateAllowed)
                    {
                        req.setUpdateAllowed(updateAllowed);
                    }
                }
            }
        }
        catch (MessageHandlerException e)
        {
            log.exception(e, " generating command messages for OID "+command.getOidString()+" to value "+command.getValue().toString());
            // On an adapter failure the caller gets an empty array, so nothing is queued.
            reqList = new CanonCameraParamChangeRequest[0];
        }
        
        return reqList;
    }

    /**
     * Get the query requests for the given generic camera command.
     */
    private CanonCameraParamChangeRequest[] getCameraQueryForParam(GenericCameraCommand command, boolean isPoll)
    {
        boolean updateAllowed = CanonCameraParamChangeRequest.DEFAULT_UPDATE_ALLOWED;

        CanonCameraParamChangeRequest[] reqList = null;
        CanonX300ProtocolAdapter protocolAdapter = getProtocolAdapter();
        try
        {
            reqList = protocolAdapter.getQueriesForOid(command);

            if (reqList != null && reqList.length > 0)
            {
                for (CanonCameraParamChangeRequest req : reqList)
                {
                    // Query requests take their polling flag from the caller, which decides which
                    // queue they go into and whether a retry goes back to the poll queue.
                    if (req.isPollingMessage() != isPoll)
                    {
                        req.setPolling(isPoll);
                    }
                    if (req.isUpdateAllowed() != updateAllowed)
                    {
                        req.setUpdateAllowed(updateAllowed);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.exception(e, " generating command messages for OID "+command.getOidString()+" to value "+String.valueOf(command.getValue()));
            reqList = new CanonCameraParamChangeRequest[0];
        }
        
        return reqList;
    }

    @Override
    public boolean readAndProcessCommand(String[] data) throws IOException
    {
        // if message received at all then regard connection as good for now
        setLastRxTime(System.currentTimeMillis(), true);

        return canKeepAlive;
    }

    @Override
    public void connectFailed(CanonHttpCommandResponse resp, boolean willRetry)
    {
        // A successful, error-free response to a failed connect only resets the connection flags;
        // an error response sets auth or overload state, and no response at all marks comms
        // offline.
        if (resp.isSuccess())
        {
            if (resp.isResponseOk() && !resp.isCameraError())
            {
                disconnected();
            }
            else
            {
                // HTTP error or camera error response
                setLastRxTime(System.currentTimeMillis(), false);

                if (resp.isBadAuth())
                {
                    device.setHttpCommsAuth(true);
                }
                else if (resp.isOverloaded())
                {
                    device.setHttpCommsOverload(true);   
                }
            }
        }
        else
        {
            device.setHttpCommsOffline(true);
        }
        
    }
}
