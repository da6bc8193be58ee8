/*
 * Connects a robotic device to its command and status network channels and to the managers for
 * system state, axes, presets and the paint camera. The constructor reads the address and ports
 * from setup parameters, creates the command sender and status listener, and then registers for
 * the parameters in getParamListenerList, which paramChanged dispatches. The connect methods
 * reread their timing parameters on every call and mirror channel state into the device's
 * comms-status flags, as do the set*Connected, set*Disconnected and set*ConnectFailed methods,
 * which also update the system manager. Commands leave through queueCommand; commandComplete runs
 * the response handler and the command's listener, then wakes any thread blocked in
 * queueCommandAndWait. Capability queries read the head configuration supplied by
 * setFurioConfiguration and return fixed defaults until one is set.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.IGenericSessionHost;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.FurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.drivers.FurioCommandSender;
import com.tallarix.camera.generic.furio.device.drivers.FurioStatusListener;
import com.tallarix.camera.generic.furio.device.eventhandler.FurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.request.handlers.RobotModelRequestHandler;
import com.tallarix.camera.generic.furio.protocol.FurioConfiguration;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FurioModel extends GenericModel implements IGenericSessionHost {
    /**
     * Returned by getSessionName as the name of this session host.
     */
    private static final String DASHBOARD_PT_SESSION_NAME = "DashBoard";

    /**
     * Caps the first connect delay: the initial delay is the smaller of connectRetryMillis and
     * this value.
     */
    private static final int CONNECT_INIT_DELAY_MILLIS = 1000;
    
    private final RoboticDevice device;
    private final FurioCommandSender cmdSender;
    private final FurioStatusListener statusListener;
    private final FurioAxisManager axisManager;
    private final FurioPresetManager presetManager;
    /**
     * Set to false in the constructor and never changed here; supportsActiveAxisConfig reports it.
     */
    private final boolean supportsActiveConfig;
    private FurioSystemManager systemManager;
    private PaintCameraManager paintManager;
    
    private final FurioCommandResponseHandler cmdResponseHandler;
    private final FurioEventHandler eventHandler;
    /**
     * Null until setFurioConfiguration is called. Until then, every capability query below returns
     * its default.
     */
    private FurioConfiguration headConfiguration;
    private ISessionId defaultSessionId;
    
    public final static String getStoreAxisTag() {
        return "axis";
    }

    //------------------------------------------------------------------------------------------------------------------
    // Initialization

    public FurioModel(RoboticDevice device) {
        super(device, RobotModelRequestHandler.getRequestHandler());
        this.cmdResponseHandler = FurioCommandResponseHandler.getCommandResponseHandler();
        this.eventHandler = FurioEventHandler.getFurioEventHandler();
        this.device = device;
        this.supportsActiveConfig = false;
        // The session id is obtained with this model as host and is released in close.
        this.defaultSessionId = device.getSessionIdManager().getSessionId(this);
        // The managers receive this before cmdSender and statusListener are assigned; a command
        // queued in that window is dropped by queueCommand's null check.
        this.systemManager = new FurioSystemManager(this);
        this.paintManager = new PaintCameraManager(this);
        this.axisManager = new FurioAxisManager(this);
        this.presetManager = new FurioPresetManager(this);
        
        // Address and ports are read once here, so changing them later does not affect the
        // existing sender and listener.
        String ipAddress = device.getStringValueFromParam("params.setup.ipaddress", 0, false);
        Integer cmdPort = device.getIntValueFromParam("params.setup.cmdchannel.ipport", 0, false);
        Integer statusPort = device.getIntValueFromParam("params.setup.statuschannel.ipport", 0, false);
        this.cmdSender = new FurioCommandSender(this, ipAddress, cmdPort);
        this.statusListener = new FurioStatusListener(this, ipAddress, statusPort);
        // Registration comes last, after every final field is set, so paramChanged can reach the
        // managers and the status listener.
        initializeParamListener();
    }
    
    public boolean supportsActiveAxisConfig() {
        return this.supportsActiveConfig;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Control

    //------------------------------------------------------------------------------------------------------------------
    
    public boolean connectCmdChannel() {
        boolean success = true;
        // The command-disconnected flag is set and the command-error flag cleared before the
        // attempt. The error flag is set again only if connect throws.
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_CMDCHANNEL_DISCONNECTED_SET, true, false);
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_CMDCHANNEL_ERROR_SET, false, false);
        try {
            int connectRetryMillis = device.getIntValueFromParam("params.model.camera.connectRetryMillis", 0, false);
            // For example, a retry of 250 ms gives an initial delay of 250 ms, and a retry of 5000
            // ms gives 1000 ms.
            int initDelayMillis = (connectRetryMillis < CONNECT_INIT_DELAY_MILLIS) ? connectRetryMillis : CONNECT_INIT_DELAY_MILLIS;
            int connectAttempts = device.getIntValueFromParam("params.model.camera.connectAttempts", 0, false);
            int msgTimeoutMillis = device.getIntValueFromParam("params.model.camera.ackDelayMillis", 0, false);
            int statusPollMillis = device.getIntValueFromParam("params.model.camera.axisPollMillis", 0, false);
            // The axis poll interval is pushed to the axis manager on every connect, so an edited
            // axisPollMillis takes effect at the next connect.
            axisManager.setStatusPollMillis(statusPollMillis);
            getLogger().info(new StringBuilder("Connecting to command channel with initDelay=").append(initDelayMillis)
                           .append("ms; retryDelay=").append(connectRetryMillis)
                           .append("ms; connectAttempts=").append(connectAttempts)
                           .append("; msgTimeout=").append(msgTimeoutMillis).append("ms.").toString());
            cmdSender.connect(initDelayMillis, connectRetryMillis, connectAttempts, msgTimeoutMillis);
        } catch (IOException e) {
            getLogger().exception(e, "when FurioCommandSender attempting to connect.");
            device.setCommsStatus(RoboticDevice.COMMS_STATUS_CMDCHANNEL_ERROR_SET, true, false);
            success = false;
        }
        // True only means connect did not throw an IOException; the channel reports its actual
        // state later through setConnected or setConnectFailed.
        return success;
    }
    
    public boolean connectStatusChannel() {
        boolean success = true;
        // Uses the status-channel disconnected and error flags in the same way as the command
        // channel.
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_STATUSCHANNEL_ERROR_SET, false, false);
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_STATUSCHANNEL_DISCONNECTED_SET, true, false);
        try {
            int connectRetryMillis = device.getIntValueFromParam("params.model.camera.connectRetryMillis", 0, false);
            int initDelayMillis = (connectRetryMillis < CONNECT_INIT_DELAY_MILLIS) ? connectRetryMillis : CONNECT_INIT_DELAY_MILLIS;
            int connectAttempts = device.getIntValueFromParam("params.model.camera.connectAttempts", 0, false);
            getLogger().info(new StringBuilder("Connecting to status channel with initDelay=").append(initDelayMillis)
                            .append("ms; retryDelay=").append(connectRetryMillis)
                            .append("ms; connectAttempts=").append(connectAttempts).append(".").toString());
            // The system manager reuses the retry delay and attempt count as its restart delay and
            // maximum connect cycles.
            systemManager.setRestartDelay(connectRetryMillis);
            systemManager.setMaxConnectCycles(connectAttempts);
            statusListener.connect(initDelayMillis, connectRetryMillis, connectAttempts);
            // Read only after connect returns, so if connect throws, the listener keeps its
            // previous timeout. Seconds become milliseconds: 30 gives 30000.
            int statusTimeoutSecs = device.getIntValueFromParam("params.model.camera.statusTimeoutSecs", 0, false);
            statusListener.setActiveTimeoutMillis(statusTimeoutSecs * 1000);
        } catch (IOException e) {
            getLogger().exception(e, "when FurioStatusListener attempting to connect.");
            device.setCommsStatus(RoboticDevice.COMMS_STATUS_STATUSCHANNEL_ERROR_SET, true, false);
            success = false;
        }
        return success;
    }

    public void requestCmdChannelDisconnect(boolean doReconnect, boolean closeSession) {
        if (cmdSender != null) {
            cmdSender.requestDisconnect(doReconnect, closeSession);
        }
        // The axes are reset even when there is no command sender.
        axisManager.resetAxes();
    }
    
    public void requestStatusChannelDisconnect(boolean doReconnect) {
        if (statusListener != null) {
            statusListener.requestDisconnect(doReconnect);
        }
    }
    
    @Override
    public void close() {
        // The system manager is marked closed first, then the managers and both channels are
        // closed, and only then are the closed flag set and the session id released before the
        // superclass closes.
        systemManager.setClosed();
        axisManager.close();
        presetManager.close();
        paintManager.close();
        cmdSender.close();
        statusListener.close();
        // CONNECTION_CLOSED is set with the last argument true, unlike every other status change here.
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_CONNECTION_CLOSED, true, true);
        device.getSessionIdManager().releaseSessionId(defaultSessionId, this);
        super.close();
    }

    @Override
    public void initialize(boolean forceDefault) {
    }

    @Override
    public boolean checkOnline() {
        // Always reports online; connection state is tracked through the comms-status flags
        // instead.
        return true;
    }
    
    @Override
    public void setDeviceInitialized(boolean isInitialized) {
        systemManager.setDeviceInitialized(isInitialized);
    }

    @Override
    public boolean checkCommandExecutable(String strOid) {
        return true; //currently no limit on commands
    }

    public void setDeviceOnline(boolean isOnline) {
        device.setOnline(isOnline);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Communication

    public void setConnected() {
        // Only the disconnected flag changes here; the command error flag stays as
        // connectCmdChannel left it.
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_CMDCHANNEL_DISCONNECTED_SET, false, false);
        systemManager.setConnected(true);
    }
    
    public void setDisconnected() {
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_CMDCHANNEL_DISCONNECTED_SET, true, false);
        systemManager.setConnected(false);
    }

    public void setConnectFailed() {
        // A failed connect sets the disconnected flag, not the error flag; the error flag is set
        // only when connect throws.
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_CMDCHANNEL_DISCONNECTED_SET, true, false);
        systemManager.setConnectFailed();
    }

    public void setCommandAborted() {
        systemManager.setCommandAborted();
    }

    public void setStatusConnected() {
        // Status-channel counterpart of setConnected, touching only the status flags and the
        // system manager.
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_STATUSCHANNEL_DISCONNECTED_SET, false, false);
        systemManager.setStatusConnected(true);
    }
    
    public void setStatusDisconnected() {
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_STATUSCHANNEL_DISCONNECTED_SET, true, false);
        systemManager.setStatusConnected(false);
    }

    public void setStatusConnectFailed() {
        device.setCommsStatus(RoboticDevice.COMMS_STATUS_STATUSCHANNEL_DISCONNECTED_SET, true, false);
        systemManager.setStatusConnectFailed();
    }
    
    public void eventReceived(FurioEvent event) {
        getLogger().debug(new StringBuilder("Received event ").append(event.getType()).toString());
        // Handling is delegated to the shared event handler, which receives this model to act on.
        eventHandler.handleEvent(event, this);
    }

    /**
     * Silently does nothing when there is no command sender.
     */
    public void queueCommand(FurioCommand command, boolean isPoll, boolean toFront) {
        if (cmdSender != null) {
            cmdSender.sendRequest(command, isPoll, toFront);
        }
    }
    
    protected boolean isStatusChannelActive() {
        if (statusListener != null) {
            // Activity is measured only when the head sends a heartbeat or the listener has seen
            // NOP events. Otherwise the channel counts as active, and it counts as inactive only
            // when there is no listener at all.
            if (providesStatusHeartBeat() || statusListener.hasNopEvents()) {
                return statusListener.isActive();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
        
    public void queueCommandDelayed(final FurioCommand command, final boolean isPoll, final boolean toFront, long delayMillis) {
        // Runs on the model's executor after delayMillis and passes through queueCommand at that
        // time, so the null check on cmdSender is applied when the command fires, not when it is
        // scheduled.
        getExecutorService().schedule(new Runnable() {
            @Override
            public void run() {
                 queueCommand(command, isPoll, toFront);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
    
    public void queueCommandAndWait(FurioCommand command, boolean toFront, long maxWaitMillis) {
        if (cmdSender != null) {
            FurioCommand commandInProgress = command;
            // The command's monitor is held before sending, so commandComplete's notifyAll, which
            // synchronizes on the same command, cannot run until wait has released the monitor,
            // and the wake-up is not missed. The method returns on completion or after
            // maxWaitMillis without saying which; an interrupt restores the thread's flag and
            // returns.
            synchronized (commandInProgress) {
                cmdSender.sendRequest(commandInProgress, false, toFront);
                try {
                    commandInProgress.wait(maxWaitMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    /**
     * The response handler runs first, then the command's listener, which must not be null, and
     * only then are waiting threads woken, so a caller of queueCommandAndWait resumes after the
     * response has been applied.
     */
    public void commandComplete(FurioCommand command) {
        FurioCommand commandInProgress = command;
        cmdResponseHandler.handleCommandResponse(commandInProgress, this);
        commandInProgress.getListener().onCommandComplete(commandInProgress);
        synchronized (commandInProgress) {
            commandInProgress.notifyAll();
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Access to the device and the connections that will utilize it

    @Override
    public RoboticDevice getDevice() {
        return device;
    }

    @Override
    public FurioAxisManager getAxisManager() {
        return axisManager;
    }
    
    public PaintCameraManager getPaintCameraManager() {
        return paintManager;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Getting and setting static data

    public void systemReady(boolean isReady) {
        // When ready, the device refresh and the axis manager's setup are requested before the
        // READY event is published on the default session.
        if (isReady) {
            device.requestDeviceRefresh();
            axisManager.systemReady();
            onEvent(new GenericCameraModelEvent("EVT_SYSTEM","EVT_SYSTEM_READY", getDefaultSessionId(), null));
        } else {
            onEvent(new GenericCameraModelEvent("EVT_SYSTEM","EVT_SYSTEM_NOTREADY", getDefaultSessionId(), null));
        }
    }

    public FurioSystemManager getSystemManager() {
        return systemManager;
    }
    
    /**
     * Banks and presets are handled by the same manager, so both getters return one object.
     */
    @Override
    public FurioPresetManager getBankManager() {
        return presetManager;
    }

    @Override
    public FurioPresetManager getPresetManager() {
        return presetManager;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Session

    public ISessionId getDefaultSessionId() {
        return this.defaultSessionId;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Requests

    @Override
    public ICameraModelRequest refreshData(RefreshDataRequest request) {
        RefreshDataRequest.RefreshType refreshType = request.getRefreshType();
        // Disconnect calls requestConnect(false), Connect calls requestConnect(true), and any
        // other type refreshes. Each case is answered at once with a done "OK", before the manager
        // has finished the work.
        if (refreshType == RefreshDataRequest.RefreshType.Disconnect) {
            systemManager.requestConnect(false);
        } else if (refreshType == RefreshDataRequest.RefreshType.Connect) {
            systemManager.requestConnect(true);
        } else {
            systemManager.requestRefresh();
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        return request;
    }
    
//----------------------------------------------------------------------------------------------------------------------    
// Device configuration
    
    public void setFurioConfiguration(FurioConfiguration headConfiguration) {
        // Stored first so that getDirectControlAddress and getDirectControlPort below read the new
        // configuration. The slaving address and port are then published to the UDP parameters as
        // Report updates.
        this.headConfiguration = headConfiguration;
        
        Param<?> udpAddrParam = locateParam("camera.udp.address");
        Param<?> udpPortParam = locateParam("camera.udp.port");
        try {
            udpAddrParam.setValue(getDevice(), getDirectControlAddress(), 0, Param.UpdateType.Report);
            udpPortParam.setValue(getDevice(), getDirectControlPort(), 0, Param.UpdateType.Report);
        } catch (NullPointerException | ParameterEncodingException e) {
            getLogger().exception(e, "updating UDP Direct parameters when new Furio Configuration added to model.");
        }
    }

    public String getDirectControlAddress() {
        if (headConfiguration != null) {
            return headConfiguration.getSlavingAddress();
        } else {
            // With no configuration, the UDP parameters receive an empty address and port -1.
            return "";
        }
    }

    public int getDirectControlPort() {
        if (headConfiguration != null) {
            return headConfiguration.getSlavingPort();
        } else {
            return -1;
        }
    }
    
    public Map<String, String> getConfigInfo(String[] settingKeys) {
        if (headConfiguration != null) {
            return headConfiguration.getAllInfoMap(settingKeys);
        } else {
            // Returns null, not an empty map, when no configuration is present.
            return null;
        }
    }

    protected void setCanCueRecall(boolean canCueRecall) {
        if (headConfiguration != null) {
            headConfiguration.setCanCueRecall(canCueRecall);
        }
    }
    
    public boolean supportsCueRecall() {
        if (headConfiguration != null) {
            return headConfiguration.getCanCueRecall();
        }
        return false; //default is no cue recall support
    }

    public boolean supportsControlRequests() {
        if (headConfiguration != null) {
            return headConfiguration.getSupportsSlavingRequest();
        }
        return false; //default is no control request support
    }

    public boolean supportsPresetAccel() {
        if (headConfiguration != null) {
            // Preset accel/decel is supported unless the head sets NOPRESETACCELDECEL; with no
            // configuration, it counts as supported.
            Boolean noPresetAccelDecel = headConfiguration.getBooleanConfig("NOPRESETACCELDECEL");
            if (noPresetAccelDecel) return false;
        }
        return true; //default is yes accel decel support
    }
    
    public boolean supportsDynamicRuntime() {
        if (headConfiguration != null) {
            return headConfiguration.getBooleanConfig("DYNAMICRUNTIME");
        }
        return false; //default is no dynamic run time support
    }

    public boolean requiresAxesClearFaults() {
        if (headConfiguration != null) {
            return headConfiguration.requiresAxesClearFaults();
        }
        return false; //default is no clearing of axis faults required
    }

    public boolean providesStatusHeartBeat() {
        if (headConfiguration != null) {
            return headConfiguration.providesStatusHeartBeat();
        }
        return false; //default is no status heartbeat
    }
    //------------------------------------------------------------------------------------------------------------------
    // parameter changes and configuration
    
    @Override
    protected String[] getParamListenerList() {
        // Each entry must match a case in paramChanged, or its change is received and ignored.
        return new String[] {
            "params.model.presets.defaultbank",
            "params.model.camera.ackDelayMillis",
            "params.model.camera.axisPollMillis",
            "params.model.camera.connectAttempts",
            "params.model.camera.connectRetryMillis",
            "params.model.camera.statusTimeoutSecs",
            "params.paintconfig.enable",
            "params.paintconfig.primaryid",
            "params.axis.joystick.mode",
        };
    }

    public void paramChanged(Param<?> param) {
        String oid = param.getOid().toString();
        // OIDs without a case fall through the switch and are ignored.
        switch (oid) {
            case "params.model.presets.defaultbank":
                onBankOptionChanged(param);
                break;
            case "params.paintconfig.enable":
            case "params.paintconfig.primaryid":
                onPaintConfigOptionChanged(param);
                break;
            case "params.model.camera.statusTimeoutSecs":
                // Assumes the timeout parameter holds an Integer at index 0.
                int statusTimeoutSecs = (Integer)param.getValue(0);
                onStatusTimeoutChanged(statusTimeoutSecs);
                break;
            case "params.model.camera.ackDelayMillis":
            case "params.model.camera.axisPollMillis":
            case "params.model.camera.connectAttempts":
            case "params.model.camera.connectRetryMillis":
                onModelOptionChanged(param);
                break;
            case "params.axis.joystick.mode":
                onPtzConfigOptionChanged(param);
                break;
        }
    }
    
    /**
     * Empty hook; connection timing parameters are reread on the next connect instead.
     */
    protected void onModelOptionChanged(Param<?> param) {
        
    }
    
    protected void onStatusTimeoutChanged(int newTimeoutSecs) {
        if (statusListener != null) {
            // Converts to milliseconds here, in the same way connectStatusChannel does.
            statusListener.setActiveTimeoutMillis(newTimeoutSecs*1000);
        }
    }
    
    /**
     * Empty hook; a change to the default bank has no effect in this class.
     */
    protected void onBankOptionChanged(Param<?> param) {
        
    }

    protected void onPaintConfigOptionChanged(Param<?> param) {
        paintManager.onPaintConfigOptionChanged(param);
    }
    
    protected void onPtzConfigOptionChanged(Param<?> param) {
        axisManager.onPtzConfigOptionChanged(param);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Utilities

    @Override
    public String getHostName() {
        // Names the host by the device's primary identifier.
        return new StringBuilder("Furio Model for device ").append(device.getPrimaryIdentifier()).toString();
    }

    @Override
    public String getSessionName() {
        return DASHBOARD_PT_SESSION_NAME;
    }
}
