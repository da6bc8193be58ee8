/*
 * Connects a generic camera device to a Furio network. The constructor takes the device's camera
 * model, logger and session id manager, gets the shared Furio command and event handlers, and
 * registers this object as a session host to obtain its own gateway session id. openGateway builds
 * the FurioGateway with this object as its callback target, subscribes to camera model events and
 * hands the current active PTZ session to the UDP direct-control handler; closeGateway undoes
 * these steps. Furio commands, direct-control commands and camera model events are each routed to
 * their handler, and Furio events are fanned out to registered listeners. Camera model requests
 * run synchronously, blocking on the request's monitor until handleResponse signals completion or
 * a timeout passes.
 */
package com.tallarix.camera.generic.device.gateways.furio;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericSessionHost;
import com.tallarix.camera.generic.device.IGenericSessionIdManager;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.device.model.ICameraModelEventHandler;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.gateway.FurioGateway;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.FurioCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.FurioDirectControlCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.gateway.eventhandler.FurioGatewayEventHandler;
import com.tallarix.camera.generic.furio.gateway.eventhandler.IFurioGatewayEventHandler;
import com.tallarix.camera.generic.furio.protocol.FurioConfiguration;
import com.tallarix.camera.generic.furio.protocol.IFurioEventListener;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.FurioUdpDirectControlCommand;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.common.connection.util.ConcurrentCachingCollection;
import com.tallarix.gear.param.Param;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Provides an interface for Furio gateway functionality to interact with a generic camera.
 * 
 */
public class GenericFurioGatewayInterface
        implements IFurioGatewayDevice, ICameraModelResponseHandler, ICameraModelEventHandler, IGenericSessionHost {
    /**
     * Default wait in milliseconds used by the one-argument sendRequestToCameraModel, so a request
     * whose response stays incomplete blocks the caller for at most about ten seconds.
     */
    private static final int CAMERA_MODEL_REQUEST_WAIT_DELAY_MILLIS = 10000;

    private GenericCameraDevice device;
    private IGenericCameraLogger log;
    private FurioGateway furioGateway;
    private ICameraModel cameraModel;
    private IFurioCommandHandler commandHandler;
    private FurioDirectControlCommandHandler directControlCommandHandler;
    private IFurioGatewayEventHandler cameraModelEventHandler;
    private ISessionId furioGatewaySessionId;
    /**
     * Listeners may be added and removed from any thread through the register and deregister
     * methods, and onFurioEvent iterates the collection returned by getCollection.
     */
    private ConcurrentCachingCollection<IFurioEventListener> listenerSet = new ConcurrentCachingCollection<IFurioEventListener>(true);
    private FurioConfiguration deviceConfiguration;
    private FurioGatewayAxisManager axisManager;
    /**
     * Volatile because it is written by setActivePtzSession and read by isActivePtzSession on
     * other threads; it starts as the manager's invalid session id, so no real session matches it
     * until one is set.
     */
    private volatile ISessionId activePtzSessionId;
    /**
     * Holds the axis status polling interval in milliseconds; it stays 0 until configParamsChanged
     * finds the params.gateway.furio.pollOnStatus parameter.
     */
    private volatile int pollOnStatus = 0;
    /**
     * Integer copy of the params.gateway.furio.invertIris parameter; isIrisInverted treats only
     * the value 1 as inverted.
     */
    private volatile int invertIris = 0;

    // Executor for Gateway tasks
    private static ScheduledExecutorService executor;
    /**
     * The executor is static, so all gateway instances share this one pool of three threads.
     */
    private static final int EXECUTOR_THREAD_POOL_SIZE = 3;

    /**
     * Returns the executor service for the Gateway servers to use for tasks.
     *
     * @return The executor service for the Gateway servers.
     */
    public static synchronized ScheduledExecutorService getExecutorService() {
        // The method is synchronized, so concurrent first callers cannot each create a pool; the
        // first call creates it and later calls return the same instance.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(EXECUTOR_THREAD_POOL_SIZE);
        }
        return executor;
    }

    // Axes that are controlled by UDP direct control.
    private List<String> AXES_TO_CONTROL = Arrays.asList("pan", "tilt", "zoom", "focus", "iris");

    /**
     * Creates a new interface to allow a physical device to interact with a Furio network.
     * 
     * @param device Instance of generic device class to provide access to camera model.
     */
    public GenericFurioGatewayInterface(GenericCameraDevice device) {
        this.device = device;
        this.cameraModel = device.getCameraModel();
        this.log = device.getLogger();
        this.commandHandler = FurioCommandHandler.getCommandHandler();
        this.directControlCommandHandler = new FurioDirectControlCommandHandler(this, AXES_TO_CONTROL);
        this.cameraModelEventHandler = FurioGatewayEventHandler.getEventHandler();
        // The gateway registers itself with the device's session id manager, which is also what
        // getNameForSession uses to map an id back to this host's session name.
        this.furioGatewaySessionId = getSessionIdManager().getSessionId(this);
        this.activePtzSessionId = getSessionIdManager().getInvalidSessionId();

        String deviceType = device.getModel();

        // The default configuration is chosen from the device model string returned by
        // device.getModel().
        this.deviceConfiguration = FurioConfiguration.createDefaultFurioConfiguration(this.log, deviceType);
        // The axis manager is created last and receives this object after all other fields have
        // been assigned.
        this.axisManager = new FurioGatewayAxisManager(this);
    }

    /**
     * Accessor for device.
     *
     * @return The device
     */
    public GenericCameraDevice getDevice() {
        return this.device;
    }

    /**
     * Accessor for cameraModel.
     *
     * @return The cameraModel
     */
    public ICameraModel getCameraModel() {
        return this.cameraModel;
    }

    /**
     * Get corresponding session id manager from the camera device.
     *
     * @return Session id manager for the associated camera device.
     */
    @Override
    public IGenericSessionIdManager getSessionIdManager() {
        return device.getSessionIdManager();
    }

    /**
     * Accessor for the session id for this Furio gateway in the device's session id manager.
     *
     * @return Session Id.
     */
    public ISessionId getGatewaySessionId() {
        return this.furioGatewaySessionId;
    }

    /**
     * Accessor for deviceConfiguration.
     *
     * @return The deviceConfiguration
     */
    @Override
    public FurioConfiguration getDeviceConfiguration() {
        return this.deviceConfiguration;
    }

    /**
     * Accessor for axisManager.
     *
     * @return The axisManager
     */
    public FurioGatewayAxisManager getAxisManager() {
        return this.axisManager;
    }

    /**
     * Get logger from the camera device.
     * 
     * @return Logger with access to the camera device log.
     */
    @Override
    public IGenericCameraLogger getLogger() {
        return device.getLogger();
    }

    /**
     * Set the status of a Furio gateway communication channel for the device.
     * 
     * @param channel Gateway channel.
     * @param newState New channel state.
     */
    @Override
    public void setFurioGatewayStatus(FurioChannel channel, GenericProtocolAdapter.GatewayState newState) {
        // Only the Status and Command channels track a connection count, so only they reset it to
        // 0 on any state other than Connected; UdpDirect reports its state only, and other channel
        // values are ignored.
        if (channel == FurioChannel.Status) {
            device.updateParameter("params.gateway.furio.status.channel.status", newState.getUiVal(), 0,
                    Param.UpdateType.Report, false);
            if (newState != GenericProtocolAdapter.GatewayState.Connected) {
                // reset connections to zero if no longer connected
                setFurioGatewayConnections(channel, 0);
            }
        } else if (channel == FurioChannel.Command) {
            device.updateParameter("params.gateway.furio.command.channel.status", newState.getUiVal(), 0,
                    Param.UpdateType.Report, false);
            if (newState != GenericProtocolAdapter.GatewayState.Connected) {
                // reset connections to zero if no longer connected
                setFurioGatewayConnections(channel, 0);
            }
        } else if (channel == FurioChannel.UdpDirect) {
            device.updateParameter("params.gateway.furio.udpdirect.status", newState.getUiVal(), 0,
                    Param.UpdateType.Report, false);
        }
    }

    /**
     * Set the number of active connections on a Furio gateway communication channel for the device.
     * 
     * @param channel Gateway channel.
     * @param numConnections Number of active connections.
     */
    @Override
    public void setFurioGatewayConnections(FurioChannel channel, int numConnections) {
        // UdpDirect and any other channel have no connection-count parameter, so calls for them
        // change nothing.
        if (channel == FurioChannel.Status) {
            device.updateParameter("params.gateway.furio.status.channel.numconnections", numConnections, 0,
                    Param.UpdateType.Report, false);
        } else if (channel == FurioChannel.Command) {
            device.updateParameter("params.gateway.furio.command.channel.numconnections", numConnections, 0,
                    Param.UpdateType.Report, false);
        }
    }

    /**
     * Get the polling interval for the axis status.
     * 
     * @return The polling interval in milliseconds.
     */
    public int getPollOnStatus() {
        return this.pollOnStatus;
    }

    /**
     * Determine whether the iris axis should be inverted.
     * 
     * @return True if iris axis inversion is required.
     */
    public boolean isIrisInverted() {
        if (this.invertIris == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handle Furio commands received on a session.
     */
    @Override
    public void handleCommand(FurioCommand command, FurioSession session) {
        commandHandler.handleFurioCommand(command, session, this);
    }

    /**
     * Handle UDP Direct Control commands
     */
    @Override
    public void handleDirectControlCommand(FurioUdpDirectControlCommand command) {
        directControlCommandHandler.handleFurioDirectControlCommand(command);
    }

    /**
     * Open connectivity via the Furio gateway.
     * 
     * @param ctrlPort Command channel port.
     * @param statusPort Status channel port.
     * @param udpSlavingPort UDP-based direct control channel port.
     * @param udpSlavingAddress Address for the UDP-based direct control channel.
     * @return Flag indicating whether the gateway has been successfully opened.
     */
    public boolean openGateway(int ctrlPort, int statusPort, int udpSlavingPort, String udpSlavingAddress) {
        boolean result = true;

        log.info("Open Furio Gateway");
        // FurioGateway takes the UDP address before the UDP port, the reverse of this method's
        // parameter order.
        furioGateway = new FurioGateway(ctrlPort, statusPort, udpSlavingAddress, udpSlavingPort, this);

        registerCameraModelEventListeners();
        // Pushes whatever PTZ session is currently active (the invalid id on first open) into the
        // direct-control handler, so it starts with the same owner that isActivePtzSession checks
        // against.
        directControlCommandHandler.setActiveSession(activePtzSessionId);
        return result;
    }

    /**
     * Perform any required clean up actions when client sessions have been closed.
     */
    public void closeGateway() {
        log.info("Close Furio Gateway");
        // A gateway that was never opened has no FurioGateway, so nothing is closed or
        // deregistered.
        if (furioGateway != null) {
            furioGateway.close();
            deregisterCameraModelEventListeners();
            directControlCommandHandler.closeActiveSession();
        }
    }

    /**
     * Send a request to the camera model to be executed.
     * 
     * @param request Camera model request.
     * 
     * @return Response returned by the camera model.
     */
    public ICameraModelResponse sendRequestToCameraModel(ICameraModelRequest request) {
        return sendRequestToCameraModel(request, CAMERA_MODEL_REQUEST_WAIT_DELAY_MILLIS);
    }
    
    /**
     * Send a request to the camera model to be executed.
     * 
     * @param request Camera model request.
     * @param waitMillis Number of milliseconds to wait for a response (only used for async).
     * 
     * @return Response returned by the camera model.
     */
    public ICameraModelResponse sendRequestToCameraModel(ICameraModelRequest request, int waitMillis) {
        // Makes this object the completion callback, so an asynchronous completion reaches
        // handleResponse, which wakes the wait below.
        request.setResponseHandler(this);
        ICameraModelResponse response;
        // Ensure the request is synchronised on while waiting for completion.
        synchronized (request) {
            response = cameraModel.executeRequest(request).getResponse();
            if (response != null && !response.isComplete()) {
                try {
                    // wait returns on notifyAll, on timeout or spuriously, so the response is
                    // re-read afterwards and may still be incomplete; that incomplete response is
                    // returned as is. A null first response skips the wait entirely.
                    request.wait(waitMillis);
                } catch (InterruptedException e) {
                    // Reset interrupted status
                    Thread.currentThread().interrupt();
                }
                response = request.getResponse();
            }
        }
        // A null response, whether returned immediately or after waiting, is replaced by an
        // invalid response, so callers never receive null.
        if (response == null) {
            response = GenericCameraModelResponseFactory.getInvalidResponse("No Command Response returned");
        }

        return response;
    }

    /**
     * Handle response from camera model for a request. Notify any threads waiting for response to complete.
     * 
     * @param request Request with a complete response.
     */
    @Override
    public void handleResponse(ICameraModelRequest request) {
        ICameraModelResponse response = request.getResponse();
        // Ensure the request is synchronised on while waiting for completion.
        synchronized (request) {
            // Waiters are woken only by a complete response; an incomplete one leaves them waiting
            // until the timeout.
            if (response != null && response.isComplete()) {
                request.notifyAll();
            }
        }
    }


    /**
     * Register a new listener to receive IFurioEvent messages.
     * 
     * @param listener IFurioEventListener to be notified.
     */
    @Override
    public void registerFurioEventListener(IFurioEventListener listener) {
        listenerSet.add(listener);
    }

    /**
     * Deregister a IFurioEventListener
     * 
     * @param listener IFurioEventListener which no longer wishes to be notified.
     */
    @Override
    public void deregisterFurioEventListener(IFurioEventListener listener) {
        listenerSet.remove(listener);
    }

    /**
     * Notify IFurioEvent listeners of a new furio event.
     * 
     * @param event The Furio event.
     */
    public void onFurioEvent(FurioEvent event) {
        // Each listener receives the event through onStatusEvent in iteration order on the calling
        // thread.
        Iterator<IFurioEventListener> iter = listenerSet.getCollection().iterator();
        while (iter.hasNext()) {
            iter.next().onStatusEvent(event);
        }
    }

    /**
     * Register this Furio gateway to receive camera model events.
     */
    protected void registerCameraModelEventListeners() {
        // Only these four event types are subscribed; other camera model events never reach
        // handleEvent through these registrations.
        cameraModel.registerEventHandler("EVT_PRESET", this);
        cameraModel.registerEventHandler("EVT_BANK", this);
        cameraModel.registerEventHandler("EVT_AXIS", this);
        cameraModel.registerEventHandler("EVT_TALLY", this);
    }

    /**
     * Deregister this Furio gateway from receiving camera model events.
     */
    protected void deregisterCameraModelEventListeners() {
        // One call removes this handler from all four event types registered above.
        cameraModel.deregisterEventHandler(this);
    }

    /**
     * Receive events from the camera model to be passed on to listeners.
     * 
     * @param event Camera model event.
     */
    @Override
    public void handleEvent(ICameraModelEvent event) {
        cameraModelEventHandler.handleEvent(event, this);
    }

    @Override
    public String getHostName() {
        // Includes the device's primary identifier so gateways for different devices can be told
        // apart.
        return "Furio Gateway for device " + device.getPrimaryIdentifier();
    }

    @Override
    public String getSessionName() {
        return "DashBoard Furio Gateway";
    }

    public ISessionId getActivePtzSession() {
        return activePtzSessionId;
    }

    /**
     * Resolves a session id to the session name of its host via the session id manager; returns
     * null for a null id or an id with no registered host.
     */
    public String getNameForSession(ISessionId sessionId) {
        if (sessionId != null) {
            IGenericSessionHost sessionHost = getSessionIdManager().getSessionHost(sessionId.intValue());
            if (sessionHost != null) {
                return sessionHost.getSessionName();
            }
        }
        return null;
    }

    /**
     * Set the session that is allowed to have active control over PTZ commands.
     * 
     * @param sessionId active session id.
     */
    public void setActivePtzSession(ISessionId sessionId) {
        // The field and the direct-control handler are updated together so PTZ permission checks
        // and UDP direct control agree on the owner.
        activePtzSessionId = sessionId;
        directControlCommandHandler.setActiveSession(sessionId);
    }

    /**
     * Check if the provided session Id is the same as the active PTZ session Id.
     * 
     * @param sessionId Session Id to check against.
     * @return True if same as active session.
     */
    public boolean isActivePtzSession(ISessionId sessionId) {
        // Compares the integer values rather than object identity; sessionId and the active
        // session id must both be non-null or this throws.
        if (sessionId.intValue() == activePtzSessionId.intValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update cached configuration values when config parameters change.
     */
    public void configParamsChanged() {
        // Check for locally stored param values change
        Integer pollOnStatusVal =
                getDevice().getIntValueFromParam("params.gateway.furio.pollOnStatus", 0, false);
        // A missing parameter is logged as an error and the previously cached value is kept.
        if (pollOnStatusVal != null) {
            // The Integer is unboxed for the comparison, so only a real change in value updates
            // the field and logs.
            if (pollOnStatusVal != pollOnStatus) {
                pollOnStatus = pollOnStatusVal;
                getDevice().getLogger().info("Furio Gateway Poll On Status set to " + pollOnStatus + " ms.");
            }
        } else {
            getDevice().getLogger().error(
                    "Unable to locate parameter for Furio Gateway Poll on status params.gateway.furio.pollOnStatus");
        }

        // Check for invert iris param change
        Integer invertIrisVal = getDevice().getIntValueFromParam("params.gateway.furio.invertIris", 0, false);
        if (invertIrisVal != null) {
            // The iris setting is stored before the axis manager is told, so isIrisInverted
            // already returns the new value during onIrisInvertChanged.
            if (invertIrisVal != invertIris) {
                invertIris = invertIrisVal;
                // The change is logged only when the axis manager reports true.
                if (axisManager.onIrisInvertChanged()) {
                    getDevice().getLogger().info("Furio Gateway Invert iris set to " + isIrisInverted());
                }
            }
        } else {
            getDevice().getLogger()
                    .error("Unable to locate parameter for Furio Gateway Invert Iris params.gateway.furio.invertIris");
        }
    }

    @Override
    public int getTallyStatus() {
        // Reads the device's tally.state parameter; when it cannot be found, 2 is returned.
        Integer tallyState = this.getDevice().getIntValueFromParam("tally.state", 0, false);
        if (tallyState != null) {
            return tallyState.intValue();
        } else {
            // Default when the tally state is unavailable
            return 2;
        }
    }

    @Override
    public void handleSessionDisconnect(ISessionId sessionId) {
        // Only a disconnect of the active PTZ session closes direct control; activePtzSessionId
        // itself is left unchanged here.
        if (isActivePtzSession(sessionId)) {
            directControlCommandHandler.closeActiveSession();
        }
    }
}
