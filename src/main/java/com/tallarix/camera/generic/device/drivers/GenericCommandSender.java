package com.tallarix.camera.generic.device.drivers;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.AllInOneShotManager;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base class for protocol command sender drivers.
 * <p>
 * Handles sending command messages and polls to the camera.
 */
public abstract class GenericCommandSender implements IMustBeClosed {
    
    /**
     * Log details if the message handler takes longer than this.
     */
    private static final int RUN_MILLIS_TO_LOG = 500;

    /**
     * The associated camera model instance.
     */
    private AllInOneCameraModel cameraModel;

    /**
     * The associated generic device instance.
     */
    private GenericCameraDevice device;

    /**
     * The queue thread used for sending messages to the camera.
     */
    private QueueThread sender = new QueueThread("Generic Camera Sender", 1, true, 60000L);

    /**
     * Flag to indicate that a sending operation is in progress.
     */
    private volatile boolean inProgress = false;

    /**
     * Flag to indicate this driver has been closed.
     */
    private volatile boolean closed = false;

    /**
     * The logger to use.
     */
    private IGenericCameraLogger log;

    /**
     * The "heartbeat" timeout for the camera to respond to polls.
     */
    public static final int HEARTBEAT_TIMEOUT_MILLIS = 60000;

    /**
     * Flag to indicate the connection is open.
     */
    private volatile boolean isConnected;

    /**
     * Flag used to denote there have been messages received since the last connection.
     */
    private volatile boolean hasMessages;

    /**
     * Flag used to denote there have been valid messages received since the last connection.
     */
    private volatile boolean hasValidMessages;

    /**
     * The time of the most recent message received from the camera.
     */
    private long lastRxTime;

    /**
     * The time of the most recent good message received from the camera.
     */
    private long lastRxGoodTime;

    /**
     * Flag to indicate when a shot store is in progress.
     */
    private volatile boolean storeInProgress = false;


    /**
     * The queue used to handle non-poll requests.
     */
    private ParamChangeQueue paramChangeQueue = new ParamChangeQueue();

    /**
     * The queue used to handle poll requests.
     */
    private ParamChangeQueue pollque = new ParamChangeQueue();

    /**
     * The protocol adapter to use for message translation etc...
     */
    private GenericProtocolAdapter protocolAdapter = null;

    /**
     * Collection of oid strings that are allowed based on current state and command.
     */
    private volatile String[] allowedOids = null;

    /**
     * Flag to indicate the allowedOids array should be used - important as an empty array
     * means nothing is allowed. 
     */
    private volatile boolean checkOids = false;

    /**
     * Flag to keep track of when we are in power on wait mode
     */
    private volatile boolean inWaitForPowerOn = false;

    /**
     * Power on start time in millis
     */
    private volatile long waitForPowerOnStartMillis = -1;

    /**
     * Expected time for the camera to power on - 60 seconds.
     */
    protected static final int EXPECTED_WAIT_FOR_POWER_ON_MILLIS = 60000; 

    /**
     * Scheduler service.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();



    // *********************************
    // Base Command Sender API
    // *********************************

    /**
     * Send a message to the camera.
     * @param cameraMessage The message to send.
     * @throws IOException If an error occurs during sending.
     */
    protected abstract void sendMessage(GenericCameraParamChangeRequest cameraMessage) throws IOException;

    /**
     * Setup the lists of polls to send to the camera device.
     * 
     * @param stateOids The list of oids to poll - can be null.
     */
    public abstract void poll(String[] stateOids);

    /**
     * Refresh the messages sent to the camera and the poll information.
     */
    public abstract void refresh();

    /**
     * Called from CameraModel to restart communication with the camera and
     * re-read its status.
     * 
     * @return true if the camera can be initialized, otherwise false
     */
    public abstract boolean readCameraStatus();

    /**
     * Update camera settings.
     * 
     * @return true if the camera can be initialized, false for an error that 
     * won't clear
     */
    public abstract boolean updateCameraStatus();

    /**
     * Check whether the connection has been started and the sender should keep running.
     * 
     * @return true if the connection is started.
     */
    protected abstract boolean isConnectionStarted();

    // *********************************
    // Base Command Sender API
    // *********************************

    /**
     * Given a command, find the correct message(s) to use for the device in order
     * to achieve the command objective.
     * 
     * Separated from the sendCommandToCamera API above so it can be called by polls
     * etc...
     * 
     * @param command The command we want to perform with the device.
     * @param isPoll true for a poll message.
     * @return The list of messages (null for none).
     */
     public abstract GenericCameraParamChangeRequest[] getCameraMessageForParam(GenericCameraCommand command,
         boolean isPoll);

    /**
     * Get the list of oids that are always allowed to be sent, whatever the oid limits.
     * @return the always allowed oids
     */
    protected abstract String[] getAlwaysAllowedOids();

    /**
     * Send message to allow the camera to update its status if the camera 
     * parameter option has changed.
     * @param uiParam the parameter that changed.
     */
    public abstract void onCameraOptionChanged(Param<?> uiParam);

    /**
     * Connect if needed.
     * @return true if the connection is correct, otherwise false.
     */
    public abstract boolean connect();

    /**
     * Constructor.
     * @param cameraModel the associated camera model to use.
     */
    public GenericCommandSender(AllInOneCameraModel cameraModel) {
        this.cameraModel = cameraModel;
        this.device = cameraModel.getDevice();
        this.log = cameraModel.getLogger();
        this.protocolAdapter = cameraModel.getProtocolAdapter();
    }

    /**
     * @return the camera model.
     */
    protected AllInOneCameraModel getCameraModel()
    {
        return cameraModel;
    }

    /**
     * @return the protocol adapter to use.
     */
    protected GenericProtocolAdapter getProtocolAdapter() {
        return protocolAdapter;
    }

    /**
     * @return the device.
     */
    protected GenericCameraDevice getDevice() {
        return device;
    }

    /**
     * @return the visca gateway.
     */
    protected IViscaGatewayDevice getViscaGatewayDevice() {
        return device.getViscaGatewayInterface();
    }

    /**
     * Start a new connection.
     */
    public void initConnection() {
        lastRxTime = System.currentTimeMillis();
        lastRxGoodTime = System.currentTimeMillis();
        cameraModel.setOnline(false);
    }

    /**
     * Check the connection with the camera to see if we have lost contact.
     */
    public void checkConnection() {
        // While disconnected, no timeout is applied, so disconnected() is the only thing taking
        // the camera offline then.
        if (!isConnected) {
            return;
        }
        long now = System.currentTimeMillis();
        long timeSinceLast = now - lastRxTime;
        // Only the online flag and hasMessages are reset here; hasValidMessages and comms quality
        // are left for setLastRxTime or disconnected to change.
        if (timeSinceLast >= HEARTBEAT_TIMEOUT_MILLIS) {
            cameraModel.setOnline(false);
            hasMessages = false;
        }
    }

    /**
     * @param rxTime the newly received message.
     * @param isGood true if it is good, false for an invalid message.
     */
    public void setLastRxTime(long rxTime, boolean isGood) {
        this.lastRxTime = rxTime;
        
        // Has message flag - set by both id and good messages
        if (!hasMessages || !device.isOnline()) {
            log.info("Message received - setting device online");
            cameraModel.setOnline(true);
            hasMessages = true;
        }

        if (isGood) {
            lastRxGoodTime = rxTime;
            if (!hasValidMessages) {
                log.info("Valid message received - setting comms good");
                hasValidMessages = true;
                device.setCommsGood(true);
            }
        } else if (hasValidMessages && System.currentTimeMillis() - lastRxGoodTime >= HEARTBEAT_TIMEOUT_MILLIS) {
            // Set comms poor is no good messages received for long as timeout
            log.info("No Good message received for last " + HEARTBEAT_TIMEOUT_MILLIS + "ms - setting comms poor");
            hasValidMessages = false;
            device.setCommsGood(false);
        }
    }

    /**
     * Set the list of oids that we are allowed to send the camera for commands that don't
     * match the current state.
     * @param allowedOids - the list of allowed parameter oids.
     */
    public void setOidLimits(String[] allowedOids) {
        if (allowedOids == null) {
            // A null list becomes an empty array so that, with checkOids set, only the
            // always-allowed oids can be sent.
            this.allowedOids = new String[0]; // None
        } else {
            this.allowedOids = allowedOids;
        }
        // Set after the array is assigned so a reader that sees checkOids true also sees the new
        // list.
        this.checkOids = true;
    }

    /**
     * Clear the oid limits.
     */
    public void clearOidLimits() {
        // The old list is left in place; it is ignored until setOidLimits is called again.
        this.checkOids = false;
    }

    /**
     * Start waiting for the camera to power on and report the progress.
     */
    public void startWaitForPowerOn() {
        waitForPowerOnStartMillis = System.currentTimeMillis();
        
        Param<?> progLabelParam = device.locateParam("params.progress.label");
        Param<?> progProgressParam = device.locateParam("params.progress.progress");
        
        try {
            progLabelParam.setValue(device, "Waiting for camera to power on", 0, Param.UpdateType.Report);
            progProgressParam.setValue(device, Integer.valueOf(0), 0, Param.UpdateType.Report);
            log.info("Starting to wait for camera to power on - progress is 0");
        } catch (ParameterEncodingException | NullPointerException e) {
            log.exception(e, "starting wait for power on.");
        }

        // The wait flag is set only after the progress is reset to 0, so
        // updateWaitForPowerOnProgress never reports against an unset start time.
        inWaitForPowerOn = true;
    }

    /**
     * The camera has woken up.
     */
    public void stopWaitForPowerOn() {
        inWaitForPowerOn = false;
        Param<?> progProgressParam = device.locateParam("params.progress.progress");

        try {
            progProgressParam.setValue(device, Integer.valueOf(100), 0, Param.UpdateType.Report);
            log.info("Stopping wait for camera to power on - progress is 100");
        } catch (ParameterEncodingException | NullPointerException e) {
            log.exception(e, "stopping wait for power on.");
        }
    }

    /**
     * Get the expected wait for power on time.
     * @return The expected wait for power on time in milliseconds 
     */
    protected int getExpectedWaitForPowerOnMillis() {
        return EXPECTED_WAIT_FOR_POWER_ON_MILLIS; 
    }

    /**
     * The camera is waiting for power on to complete - update progress.
     */
    public void updateWaitForPowerOnProgress() {
        if (inWaitForPowerOn) {
            boolean checkTimeout = false;
            long nowMillis = System.currentTimeMillis();
            // Progress is elapsed time as a percentage of the expected wait; for example 30000ms
            // elapsed of 60000ms gives 50. The long multiplication avoids int overflow before the
            // division.
            int donePercent = (int) (((nowMillis - waitForPowerOnStartMillis) * 100l) / getExpectedWaitForPowerOnMillis());
            // Past the expected wait the bar is held at 99 rather than 100, since 100 is reported
            // only by stopWaitForPowerOn; every update after the timeout calls powerCheckTimeout
            // again.
            if (donePercent > 100) {
                // Timed out - report and switch to confirm power mode
                log.info("Still in wait for power on - forcing done percent to 99");
                donePercent = 99;
                checkTimeout = true;
            }
            Param<?> progProgressParam = device.locateParam("params.progress.progress");
            try {
                progProgressParam.setValue(device, Integer.valueOf(donePercent), 0, Param.UpdateType.Report);
            } catch (ParameterEncodingException | NullPointerException e) {
                log.exception(e, "updating wait for power on to " + donePercent);
            }
            if (checkTimeout) {
                // We timed out - this triggers the camera to try and see if power on worked properly
                this.getCameraModel().powerCheckTimeout();
            }
        }
    }

    /**
     * @return true if storing shot settings
     */
    protected boolean isStoreInProgress() {
        return storeInProgress;
    }

    /**
     * Check if a command can be sent to the camera based on its oid.
     * @param oidStr the oid to check.
     * @return true if it can be sent.
     */
    public boolean checkCommandExecutable(String oidStr) {
        boolean allowSend = false;
        // When limits are off every oid passes; when on, an oid must appear in the always-allowed
        // list or the current allowed list, and a null oidStr would throw here.
        if (checkOids) {
            // Check against always allowed oids 
            for (String allowedOid : getAlwaysAllowedOids()) {
                if (oidStr.equals(allowedOid)) {
                    allowSend = true;
                    break;
                }
            }
            if (!allowSend) {
                // Check against state allowed oids
                for (String allowedOid : allowedOids) {
                    if (oidStr.equals(allowedOid)) {
                        allowSend = true;
                        break;
                    }
                }
            }
        } else {
            allowSend = true;
        }
        return allowSend;
    }

    /**
     * Pick the correct message to send to the camera.
     */
    protected void startSender() {
        synchronized (sender) {
            // The guard only admits a new run when the worker is idle or no run is flagged;
            // inProgress is cleared in the finally block under the same lock, and that block starts
            // a fresh run if requests are still queued, so a put that races with the end of a run
            // is not left stranded.
            if (!sender.isWorking() || !inProgress) {
                inProgress = true;
                sender.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        long startMillis = System.currentTimeMillis();
                        // Logging info
                        int queueMsg = 0;
                        int pollMsg = 0;
                        int maxQLen = 0;
                        int maxPollLen = 0;
                        int toCamMsg = 0;
                        int blockMsg = 0;
                        // Loop sending messages to camera or processing them
                        try {
                            // Each run drains until both queues are empty, the connection stops,
                            // or close() is called; the break on a null request ends the run, and
                            // the next sendParamChange starts another.
                            while (isConnectionStarted() && !closed) {
                                GenericCameraParamChangeRequest req = null;
                                // Non-poll requests always take precedence: the poll queue is read
                                // only when the change queue is empty at the moment of the check.
                                if (paramChangeQueue.size() > 0) {
                                    // A 600ms wait can still return null if another reader or
                                    // clear() empties the queue after the size check; a null
                                    // request ends the run.
                                    req = paramChangeQueue.get(600);
                                    if (req != null) {
                                        queueMsg++;
                                    }
                                } else if (pollque.size() > 0) {
                                    req = pollque.get(600);
                                    if (req != null) {
                                        pollMsg++;
                                    }
                                }
                                // Track queue size
                                int qLen = paramChangeQueue.size();
                                int pollLen = pollque.size();
                                if (qLen > maxQLen) {
                                    maxQLen = qLen;
                                }
                                if (pollLen > maxPollLen) {
                                    maxPollLen = pollLen;
                                }
                                // Send to camera or handle pseudo command
                                if (req != null) {
                                    String oidStr = req.getOidString();
                                    byte[] msgbytes = req.getMessageBytes();
                                    
                                    // A request with a null oid is dropped without being sent or
                                    // counted as blocked.
                                    if (oidStr != null) { 
                                        // Pseudo messages start with sender. and are not sent to camera
                                        switch (oidStr) {
                                            case "sender.init.progress":
                                                Param<?> initProgParam = device.locateParam("params.progress.progress");
                                                try {
                                                    initProgParam.setValue(device, Integer.valueOf(msgbytes[0]),
                                                        0, Param.UpdateType.Report);
                                                } catch (ParameterEncodingException | NullPointerException e) {
                                                    log.exception(e, "setting init progress to " + msgbytes[0]);
                                                }
                                                break;
                                            case "sender.init.complete":
                                                Param<?> initCompParam = device.locateParam("params.progress.progress");
                                                try {
                                                    initCompParam.setValue(device, Integer.valueOf(msgbytes[0]),
                                                        0, Param.UpdateType.Report);
                                                } catch (ParameterEncodingException | NullPointerException e) {
                                                    log.exception(e, "setting init progress to " + msgbytes[0]);
                                                }
                                                break;
                                            case "sender.shot.store.progress":
                                                Param<?> storeProgParam = device.locateParam("shot.progress.progress");
                                                try {
                                                    storeProgParam.setValue(device, Integer.valueOf(msgbytes[0]), 0, Param.UpdateType.Report);
                                                } catch (ParameterEncodingException | NullPointerException e) {
                                                    log.exception(e, "setting store progress to " + msgbytes[0]);
                                                }                                                
                                                // The store flag stays set until a
                                                // "sender.shot.store.complete" pseudo message is
                                                // processed, so store progress and complete must be
                                                // queued in that order.
                                                storeInProgress = true;
                                                break;
                                            case "sender.shot.store.complete":
                                                // Shot has been stored
                                                Param<?> storeCompParam = device.locateParam("shot.progress.progress");
                                                try {
                                                    storeCompParam.setValue(device, Integer.valueOf(msgbytes[0]), 0, Param.UpdateType.Report);
                                                } catch (ParameterEncodingException | NullPointerException e) {
                                                    log.exception(e, "setting shot store progress to " + msgbytes[0]);
                                                }

                                                // The flag is cleared before the shot manager is
                                                // notified, so isStoreInProgress() is already false
                                                // while shotStoreComplete runs.
                                                storeInProgress = false;
                                                AllInOneShotManager shotManager = cameraModel.getPresetManager();
                                                if (shotManager != null) {
                                                    shotManager.shotStoreComplete();
                                                }
                                                break;
                                            case "sender.shot.recall.progress":
                                                Param<?> recallProgParam = device.locateParam("shot.progress.progress");
                                                try {
                                                    recallProgParam.setValue(device, Integer.valueOf(msgbytes[0]), 0, Param.UpdateType.Report);
                                                } catch (ParameterEncodingException | NullPointerException e) {
                                                    log.exception(e, "setting shot recall progress to " + msgbytes[0]);
                                                }
                                                break;
                                            case "sender.shot.recall.complete":
                                                // Shot has been recalled
                                                Param<?> recallCompParam = device.locateParam("shot.progress.progress");
                                                try {
                                                    recallCompParam.setValue(device, Integer.valueOf(msgbytes[0]), 0, Param.UpdateType.Report);
                                                } catch (ParameterEncodingException | NullPointerException e) {
                                                    log.exception(e, "setting shot recall progress to " + msgbytes[0]);
                                                }                                                    
                                                
                                                AllInOneShotManager recallShotManager = cameraModel.getPresetManager();
                                                if (recallShotManager != null) {
                                                    recallShotManager.shotRecallComplete();
                                                }
                                                break;
                                            default:
                                            // Only real camera messages are subject to the oid
                                            // limits; blocked ones are logged at debug level and
                                            // discarded rather than requeued.
                                            boolean allowSend = checkCommandExecutable(oidStr);
                                                if (allowSend) {
                                                    toCamMsg++;
                                                    try {
                                                        sendMessage(req);
                                                    } catch (IOException e) {
                                                        log.exception(e, "sending command " + msgbytes[0]
                                                            + " for " + oidStr);
                                                    }
                                                    // Each message sent during the power-on wait
                                                    // advances the progress bar and can trigger the
                                                    // power check timeout.
                                                    if (inWaitForPowerOn) {
                                                        // Woken the camera up and it has received something - update progress
                                                        updateWaitForPowerOnProgress();
                                                    }
                                                } else {
                                                    String stateStr = cameraModel.getState().toString();
                                                    blockMsg++;
                                                    log.debug("Prevented transmission of message with oid " + oidStr +
                                                        " - not allowed in current state " + stateStr);
                                                }
                                        }
                                    }
                                } else {
                                    // Nothing left to send - stop this run
                                    break;
                                }
                            }
                        } catch (InterruptedException e) {
                            log.exception(e, "accessing the message queue");
                            // Restores the interrupt status so the queue thread sees it after the
                            // loop exits.
                            Thread.currentThread().interrupt();
                        } finally {
                            long runMillis = System.currentTimeMillis() - startMillis;
                            // Statistics are logged only for runs longer than RUN_MILLIS_TO_LOG,
                            // keeping normal short runs quiet.
                            if (runMillis > RUN_MILLIS_TO_LOG) {
                                log.debug("SENDER ran for " + runMillis + "ms - handled Q:" + queueMsg + " P:" + pollMsg + " CAM:" + toCamMsg +
                                    "BLK:" + blockMsg + " Max queue Q:" + maxQLen + " P:" + maxPollLen);
                            }
                            synchronized (sender) {
                                inProgress = false;
                                if (!closed && !Thread.currentThread().isInterrupted() && isConnectionStarted()
                                    && (paramChangeQueue.size() > 0 || pollque.size() > 0)) {
                                    startSender();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Clear a message queue.
     * if isPoll is true the poll queue is cleared otherwise the message queue is
     * cleared.
     * @param isPoll true if the poll queue should be cleared.
     */
    protected void clearQueue(boolean isPoll) {
        synchronized (sender) {
            if (isPoll) {
                log.info("Clearing poll queue");
                pollque.clear();
            } else {
                log.info("Clearing message queue");
                paramChangeQueue.clear();
            }
        }
    }

    /**
     * @return the current message queue size.
     */
    protected int getQueueSize() {
        return paramChangeQueue.size();
    }

    /**
     * @return the current poll queue size.
     */
    protected int getPollQueueSize() {
        return pollque.size();
    }

    /**
     * Queue a message for transmission at an offset.
     * 
     * @param req the message to queue.
     * @param isPoll true for a poll message.
     * @param delayMillis the number of millis to wait before transmitting. 
     */
    public void sendParamChangeAfterDelay(final GenericCameraParamChangeRequest req, 
        final boolean isPoll, final int delayMillis) {
        
        // Checked before scheduling; sendParamChange checks closed again when the delay expires,
        // so a close in between still drops the message.
        if (closed) {
            return;
        }

        try {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Send the message.
                    sendParamChange(req, isPoll, false);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // Closed in between: the scheduler is shut down and the message is dropped.
        }
    }

    /**
     * Queue a message for transmission to the camera
     * @param req the message.
     * @param isPoll true if it is a poll message.
     * @param toFront true for high priority.
     */
    public void sendParamChange(GenericCameraParamChangeRequest req, boolean isPoll, boolean toFront) {
        if (closed) {
            return; // Nothing to do!
        }
        // Queueing and starting the sender happen under the sender lock, the same lock startSender
        // and the end of each run use.
        synchronized (sender) {
            if (isPoll) {
                if (toFront) {
                    pollque.putFirst(req);
                } else {
                    pollque.put(req);
                }
            } else {
                if (toFront) {
                    paramChangeQueue.putFirst(req);
                } else {
                    paramChangeQueue.put(req);
                }
            }
            startSender();
        }
    }

    // ************************************************
    // Protected Methods
    // ************************************************

    /**
     * Clear both queues and start a new connection.
     */
    protected void initAfterConnect() {

        // Both queues are emptied before initConnection so no requests left from a previous
        // connection are sent on the new one.
        clearQueue(false);
        clearQueue(true);

        // Finish the init
        this.initConnection();
    }


    /**
     * Perform any device specific re-initialization.
     */
    public void reinitialize() {}


    /**
     * The connection to the camera has been established.
     */
    public void connected() {
        isConnected = true;
        // Resetting the receive times here stops checkConnection from timing out a fresh
        // connection on stale values.
        lastRxTime = System.currentTimeMillis(); 
        lastRxGoodTime = lastRxTime;
        initAfterConnect();
    }

    /**
     * The connection to the camera has been lost.
     */
    public void disconnected() {
        log.info("Device disconnected from camera.");
    
        cameraModel.setOnline(false);
        isConnected = false;
        hasMessages = false;
        hasValidMessages = false;
    }

    /**
     * @return true if we have a connection to the camera.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Close the sender thread.
     */
    public void closeCameraConnection() {
        // This stops the queue thread only; close() separately sets the closed flag that stops
        // queueing and the send loop, and shuts down the scheduler.
        if (sender != null) {
            sender.close();
        }
    }

    @Override
    public void close() {
        closed = true;
        scheduler.shutdownNow();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Map from a command to the messages required by the camera to make it happen.
     * @param command the associated command.
     * @return true if a message is sent otherwise false.
     */
    public boolean sendCommandToCamera(GenericCameraCommand command) {
        boolean reject = command.isReject();
        // Messages are queued in array order at the back of the change queue; null entries are
        // skipped.
        GenericCameraParamChangeRequest[] messages = getCameraMessageForParam(command, false);
        if (messages != null) {
            for (GenericCameraParamChangeRequest req : messages) {
                if (req != null) {
                    sendParamChange(req, false, false);
                    // Any one rejected message marks the whole command rejected, and a reject
                    // already on the command is kept.
                    reject = req.isRejectChange() || reject;
                }
            }
            command.setReject(reject); 
            // A non-null but empty array still updates the reject flag but reports that nothing
            // was sent.
            if (messages.length > 0) {
                // Send message means it is a command
                return true;
            }
        }
        return false;
    }

    /**
     * This is called from the driver to send a message that will result in
     * the camera sending a message that should update a parameter. The
     * reponse is handled by checking the response oid.
     * 
     * @param strOid updates the parameter relating to the oid.
     * @param isPoll true for a poll message.
     * @param delayMillis the modifier for sending.
     */
    public void requestParamUpdate(String strOid, boolean isPoll, int delayMillis) {
        // A command with a null value builds the request messages for the oid; null entries in the
        // result are passed on to the queues as they are.
        GenericCameraParamChangeRequest[] reqList = getCameraMessageForParam(
            new GenericCameraCommand(strOid, null, false), false);
        if (reqList != null) {
            for (GenericCameraParamChangeRequest req : reqList) {
                // A delay of zero or less queues immediately; a positive delay goes through the
                // single-thread scheduler.
                if (delayMillis > 0) {
                    this.sendParamChangeAfterDelay(req, isPoll, delayMillis);
                } else {
                    this.sendParamChange(req, isPoll, false);
                }
            }
        }
    }

}
