package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.protocol.FurioProtocolAdapter;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.FurioLoginCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.system.CameraIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.NopCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionNameCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SystemInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.VersionCommand;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.camera.generic.utils.UserProfileRepository;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FurioSystemManager {
    
    /**
     * Config value of INITIALIZING. Because configStatus starts at this value, the first write to
     * the device happens only when a state with a different value is entered.
     */
    private static final int NO_CONFIG_STATE = -1;
    
    private static final int HEARTBEAT_PERIOD_MILLIS = 15000;
    private static final int RESTART_DELAY_MILLIS = 30000;
    private static final int QUICK_RESTART_DELAY_MILLIS = 2000;
    
    // The Furio system manager is implemented as a finite state machine.
    //
    // Events that cause state transitions are of the enumeration type
    private enum RobotEvent {
        
        EVT_DEVICE_INIT,            // comms initialized with Furio head
        EVT_DEVICE_UNINIT,          // comms uninitialized with Furio head
        EVT_STATUS_CONNECTED,       // status channel connected to Furio head
        EVT_CONNECTED,              // channel connected to Furio head
        EVT_LOGINSUCCESS,           // login success
        EVT_LOGINFAIL,              // login fail
        EVT_VERSION_UPDATED,        // Furio head software version read
        EVT_SESSION_OPEN,           // session created for controlling head
        EVT_SESSIONFAIL,            // failure to create session for controlling head
        EVT_SYSTEM_INIT,            // Furio head system initialized
        EVT_AXES_INIT,              // axes initialized
        EVT_PRESETS_INIT,           // presets initialized
        EVT_INIT_FAIL,              // initialization failed
        EVT_ESTOP_ACTIVE,           // Furio head e-stop is active
        EVT_ESTOP_CLEAR,            // Furio head e-stop is clear
        EVT_STATUS_DISCONNECTED,    // disconnected from Furio head status channel
        EVT_DISCONNECTED,           // disconnected from Furio head (command channel)
        EVT_CLOSED,                 // device closed
        EVT_REFRESH,                // user has refreshed the connection
        EVT_DISCONNECTBUTTON,       // user has disconnected from Furio head
        EVT_CONNECTBUTTON,          // device attempting to connect to head
        EVT_CONNECT_FAIL,           // failure to connect to furio head (command channel)
        EVT_STATUS_CONNECT_FAIL,    // failure to connect to furio head (status channel)
        EVT_DEVICE_RECONNECT,       // device-initiated request to close and reconnect
        EVT_STATUS_INACTIVE,        // status channel has gone inactive
        EVT_CMD_ABORT,              // command channel connect aborted
        
        EVT_RESTART_WAIT_COMPLETE,  // pause before retrying connect is complete
        
        EVT_NOP                     // no event
    }
    
    // There are a number of states that we can be in.
    //
    // States must have an associated integer value for the
    // system configuration state - this is a number that
    // we set on the device to advise what the system is
    // doing (connecting, ready, etc.).
    private enum RobotState {
        /**
         * The first value is the config status written to the device, the second marks the status
         * channel as connected and the third the command channel. Several states share a value:
         * LOGIN, READ_VERSION and ESTABLISH_SESSION all report 4, and the three disconnected or
         * wait states report 2. Moving between states that share a value writes nothing to the
         * device.
         */
        INITIALIZING (NO_CONFIG_STATE, false, false),
        STATUS_DISCONNECTED (FurioProtocolAdapter.FURIO_CONFIG_STATUS_CONNECTING_STATUS, false, false),
        CMD_DISCONNECTED (FurioProtocolAdapter.FURIO_CONFIG_STATUS_CONNECTING_COMMAND, true, false),
        LOGIN (FurioProtocolAdapter.FURIO_CONFIG_STATUS_ESTABLISH_SESSION, true, true),
        READ_VERSION (FurioProtocolAdapter.FURIO_CONFIG_STATUS_ESTABLISH_SESSION, true, true),
        ESTABLISH_SESSION (FurioProtocolAdapter.FURIO_CONFIG_STATUS_ESTABLISH_SESSION, true, true),
        INITIALIZE_SYSTEM (FurioProtocolAdapter.FURIO_CONFIG_STATUS_INIT_SYSTEM, true, true),
        INITIALIZE_AXES (FurioProtocolAdapter.FURIO_CONFIG_STATUS_INIT_AXES, true, true),
        INITIALIZE_PRESETS (FurioProtocolAdapter.FURIO_CONFIG_STATUS_LOADING_PRESETS, true, true),
        READY (FurioProtocolAdapter.FURIO_CONFIG_STATUS_READY, true, true),
        QUICK_WAIT_TO_RESTART (FurioProtocolAdapter.FURIO_CONFIG_STATUS_CONNECTING_STATUS, false, false),
        WAIT_TO_RESTART (FurioProtocolAdapter.FURIO_CONFIG_STATUS_CONNECTING_STATUS, false, false),
        ESTOP (FurioProtocolAdapter.FURIO_CONFIG_STATUS_ESTOP, true, false),
        CLOSED (FurioProtocolAdapter.FURIO_CONFIG_STATUS_CLOSED, false, false),
        OPERATOR_DISCONNECTED (FurioProtocolAdapter.FURIO_CONFIG_STATUS_DISCONNECTED, false, false),
        CONNECT_FAIL (FurioProtocolAdapter.FURIO_CONFIG_STATUS_CONNECTFAIL, false, false),
        DEVICE_RECONNECT_ERROR (FurioProtocolAdapter.FURIO_CONFIG_STATUS_DEVICE_ERROR, false, false),
        ERROR (FurioProtocolAdapter.FURIO_CONFIG_STATUS_ERROR, false, false);
        
        private final int configValue;          // A value to advise the device of state
        private final boolean isStatusConnected; // True if the status channel is connected
        private final boolean isCmdConnected; // True if the command channel is connected
        
        private RobotState(int configValue, boolean isStatusConnected, boolean isCmdConnected) {
            this.configValue = configValue;
            this.isStatusConnected = isStatusConnected;
            this.isCmdConnected = isCmdConnected;
        }
        
        public int getConfigValue() {
            return this.configValue;
        }

        public boolean isStatusConnected() {
            return isStatusConnected;
        }

        public boolean isCmdConnected() {
            return isCmdConnected;
        }
    }

    private volatile RobotState state;      // current state of FSM

    // Number of connect cycles
    private boolean checkConnectCycles = true;           // true if we should check for max number of connect cycles
    /**
     * Compared against the count taken before it is incremented, so the default of 5 allows six
     * retries. The seventh failure moves to CONNECT_FAIL.
     */
    private int maxConnectCycles = 5;           // number to try connecting before stopping
    /**
     * Atomic, but every increment and reset happens inside onEvent under the lock. It is reset on
     * leaving INITIALIZING, on reaching READY, on e-stop, on a refresh or connect request, and on
     * entering CONNECT_FAIL, ERROR, CLOSED, OPERATOR_DISCONNECTED or DEVICE_RECONNECT_ERROR.
     */
    private AtomicInteger connectCycles = new AtomicInteger(0);  // number of connect cycles so far
    
    /**
     * Used only for WAIT_TO_RESTART. QUICK_WAIT_TO_RESTART always uses QUICK_RESTART_DELAY_MILLIS.
     */
    private int restartDelayMillis = RESTART_DELAY_MILLIS;  // how long to wait before retrying to restart the connection
    private FurioModel model;               // Device model that constructed the state machine
    
    private int configStatus = NO_CONFIG_STATE;       // last config value that we set to the device
    
    // The session ID used to communicate with the head or INVALID_HEAD_SESSION_ID if we are not communicating
    private static final String INVALID_HEAD_SESSION_ID = "-1";
    /**
     * Never null while INVALID_HEAD_SESSION_ID marks the no-session case, because the equals calls
     * below are made on this field.
     */
    private String headSessionId = INVALID_HEAD_SESSION_ID;
    
    // ScheduledFuture for regular heartbeat check
    private ScheduledFuture<?> keepAliveScheduler;

    private Object lock = new Object();     // lock object for synchronizing state update
    
    /**
     * The heartbeat starts here and keeps running until setClosed. Until EVT_DEVICE_INIT arrives,
     * the state is INITIALIZING, which reports neither channel as connected, so the heartbeat does
     * nothing yet.
     */
    public FurioSystemManager(FurioModel model) {
        this.model = model;
        state = RobotState.INITIALIZING;
        configStatus = state.getConfigValue();
        model.setDeviceOnline(false);
        startHeartBeat();
    }
    
    // Set the max number of connect cycles
    public void setMaxConnectCycles(int newMax) {
        // A negative value disables the limit. Zero still allows one retry, because the first
        // failure sees a count of 0, and 0 is not greater than 0.
        if (maxConnectCycles != newMax) {
            int oldMax = maxConnectCycles;
            maxConnectCycles = newMax;
            if (maxConnectCycles < 0) {
                model.getLogger().info("Requested max connect cycles " + newMax + " is negative - no limit will be set on connect cycles.");
                checkConnectCycles = false;
            } else {
                model.getLogger().info("Updating max connect cycles from " + oldMax + " to " + newMax + ".");
                checkConnectCycles = true;
            }
        }
    }
    
    // Set the restart delay
    public void setRestartDelay(int newDelayMillis) {
        if (restartDelayMillis != newDelayMillis) {
            restartDelayMillis = newDelayMillis;
            model.getLogger().info("Setting restart delay to " + newDelayMillis + "ms");
        }
    }
    
    // Respond to state transitions depending on incoming events
    // All the event responses are set up via the onEvent method, which
    // is synchronized so that only one event may be processed at a time
    private void onEvent(RobotEvent event) {
        boolean logUnexpected = false;      // True if we should log an unexpected error
                
        synchronized(lock) {
            
            model.getLogger().info("Received event " + event + " from thread " + Thread.currentThread().getId());
            if (state == RobotState.CLOSED) {
                return;             // dont respond to any more events if the model is closed
            }
            
            RobotState newState = state;

            switch (event) {
                case EVT_DEVICE_INIT: {
                    // A repeated init from any other state is still honoured: it is logged and the
                    // machine restarts from STATUS_DISCONNECTED.
                    if (state != RobotState.INITIALIZING) {
                        logUnexpected = true;
                    }
                    newState = RobotState.STATUS_DISCONNECTED;
                    break;
                }
                case EVT_DEVICE_UNINIT: {
                    logUnexpected = true;
                    newState = RobotState.INITIALIZING;
                    break;
                }
                case EVT_STATUS_CONNECTED: {
                    if (state == RobotState.STATUS_DISCONNECTED) {
                        newState = RobotState.CMD_DISCONNECTED;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_CONNECTED: {
                    if (state == RobotState.CMD_DISCONNECTED) {
                        newState = RobotState.LOGIN;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_LOGINSUCCESS: {
                    if (state == RobotState.LOGIN) {
                        newState = RobotState.READ_VERSION;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_LOGINFAIL: {
                    if (state == RobotState.LOGIN) {
                        newState = onProtocolFail();
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_VERSION_UPDATED: {
                    if (state == RobotState.READ_VERSION) {
                        newState = RobotState.INITIALIZE_SYSTEM;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_SESSION_OPEN: {
                    if (state == RobotState.ESTABLISH_SESSION) {
                        newState = RobotState.INITIALIZE_AXES;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_SESSIONFAIL: {
                    if (state == RobotState.ESTABLISH_SESSION) {
                        newState = onProtocolFail();
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_SYSTEM_INIT: {
                    if (state == RobotState.INITIALIZE_SYSTEM) {
                        newState = RobotState.ESTABLISH_SESSION;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_AXES_INIT: {
                    if (state == RobotState.INITIALIZE_AXES) {
                        newState = RobotState.INITIALIZE_PRESETS;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_PRESETS_INIT: {
                    if (state == RobotState.INITIALIZE_PRESETS) {
                        newState = RobotState.READY;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_INIT_FAIL: {
                    if (state == RobotState.INITIALIZE_SYSTEM || state == RobotState.INITIALIZE_AXES || state == RobotState.INITIALIZE_PRESETS) {
                        newState = onProtocolFail();
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                case EVT_ESTOP_ACTIVE: {
                    // Accepted from any state except CLOSED, so an e-stop can interrupt any stage
                    // of connection or setup.
                    newState = RobotState.ESTOP;
                    break;
                }
                case EVT_ESTOP_CLEAR: {
                    if (state == RobotState.ESTOP) {
                        // Only the command channel is reconnected. ESTOP keeps the status channel,
                        // so setup resumes from CMD_DISCONNECTED and repeats login, version,
                        // system, session, axes and presets.
                        connectCycles.set(0);
                        newState = RobotState.CMD_DISCONNECTED;
                    }
                    break;
                }
                case EVT_STATUS_DISCONNECTED: {
                    // Also handled in STATUS_DISCONNECTED, so a status connect attempt that drops
                    // counts as a failed cycle.
                    if (state.isStatusConnected() || state == RobotState.STATUS_DISCONNECTED) {
                        newState = onConnectionFail(RobotState.WAIT_TO_RESTART);
                    }
                    break;
                }
                case EVT_DISCONNECTED:
                case EVT_CMD_ABORT:
                {
                    // The field is read directly here, unlike the accessor used elsewhere. The
                    // result is the same, because the outer class can reach the enum's private
                    // field.
                    if (state.isCmdConnected || state == RobotState.CMD_DISCONNECTED) {
                        newState = onConnectionFail(RobotState.WAIT_TO_RESTART);
                    }
                    break;
                }
                case EVT_CLOSED: {
                    newState = RobotState.CLOSED;
                    break;
                }
                case EVT_REFRESH:
                case EVT_CONNECTBUTTON: {
                    // The cycle count is reset even when the request is then ignored in
                    // INITIALIZE_SYSTEM, STATUS_DISCONNECTED or CLOSED.
                    connectCycles.set(0);
                    if (state == RobotState.INITIALIZE_SYSTEM) {
                        model.getLogger().info("SystemManager: Request to refresh when system initializing.  Doing nothing.");
                        break;
                    } else if (state == RobotState.STATUS_DISCONNECTED || state == RobotState.CLOSED) {
                        model.getLogger().info("SystemManager: Request to refresh when in state " + state + ".  Doing nothing.");
                        break;
                    } else if (state.isStatusConnected()) {
                        model.getLogger().info("SystemManager: Request to refresh when in state " + state
                                + ".  Disconnecting connections and pausing before restarting.");
                        newState = RobotState.QUICK_WAIT_TO_RESTART;
                        break;
                    }                        
                    model.getLogger().info("SystemManager: Request to refresh when in state " + state 
                            + ".  Attempting to connect to status channel.");
                    newState = RobotState.STATUS_DISCONNECTED;
                    break;
                }
                case EVT_DISCONNECTBUTTON: {
                    model.getLogger().info("SystemManager: Operator request to disconnect from head. "
                            + "Disabling command and status channels.");
                    newState = RobotState.OPERATOR_DISCONNECTED;
                    break;
                }
                case EVT_CONNECT_FAIL: 
                case EVT_STATUS_CONNECT_FAIL: {
                    // Furio head communication failure
                    if (state == RobotState.OPERATOR_DISCONNECTED || state == RobotState.DEVICE_RECONNECT_ERROR) {
                        break;
                    } else {
                        // connection to furio head has failed
                        model.getLogger().info("SystemManager: Failure to connect to head after multiple attempts. "
                                + "Disabling command and status channels.");
                        newState = RobotState.CONNECT_FAIL;
                    }
                    break;
                }
                case EVT_DEVICE_RECONNECT: {
                    model.getLogger().info("SystemManager: Device raised error requiring reconnect. "
                            + "Disabling command and status channels.");
                    newState = RobotState.DEVICE_RECONNECT_ERROR;
                    break;
                }
                case EVT_STATUS_INACTIVE: {
                    // Raised from the heartbeat. It uses the short restart delay but still counts
                    // toward the cycle limit.
                    if (state.isStatusConnected()) {
                        model.getLogger().warn("SystemManager: Status channel is inactive - restarting connection.");
                        newState = onConnectionFail(RobotState.QUICK_WAIT_TO_RESTART);
                    }
                    break;
                }
                case EVT_RESTART_WAIT_COMPLETE: {
                    // A wait timer that fires after a refresh, e-stop or close has changed the
                    // state is only logged, so stale timers never restart the connection.
                    if (state == RobotState.WAIT_TO_RESTART || state == RobotState.QUICK_WAIT_TO_RESTART) {
                        newState = RobotState.STATUS_DISCONNECTED;
                    } else {
                        logUnexpected = true;
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // Self-transitions are suppressed. Repeating an event for the current state runs
            // neither onExit nor onEntry.
            if (logUnexpected) {
                model.getLogger().error("FurioSystemManager received unexpected event " + event + " when in state " + state);
            }
            if (newState != state) {
                onExit(state);
                setState(newState, event);
                onEntry(newState);
            }
        }
    }
    
    private void setState(RobotState newState, RobotEvent event) {
        model.getLogger().info("FurioSystemManager: Changing state from " + state + " to " + newState + " on event " + event);
        state = newState;
        int newConfigStatus = state.getConfigValue();
        if (newConfigStatus != configStatus) {
            configStatus = newConfigStatus;
            // The value is written only when it changes, which avoids repeated device writes for
            // states that share a config value.
            model.setParamValue("params.setup.configstatus", configStatus, false);
        }
    }
    
    private void onExit(RobotState oldState) {
        // Leaving READY for any reason clears the ready flag and the presets, so they are rebuilt
        // by INITIALIZE_PRESETS on the next pass.
        if (oldState == RobotState.READY) {
            model.systemReady(false);
            model.getPresetManager().resetPresets();
        } else if (oldState == RobotState.ERROR || oldState == RobotState.CONNECT_FAIL) {
            // Clears the INIT_ERROR_SET comms status flag that onEntry sets for CONNECT_FAIL and ERROR.
            model.getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_INIT_ERROR_SET, false, false);
        } else if (oldState == RobotState.INITIALIZING) {
            // Each new device start begins with a fresh retry budget.
            connectCycles.set(0);
        }
    }
    
    private void onEntry(RobotState entryState) {
        FurioCommand commandToSend = null;
        
        switch (entryState) {
            case INITIALIZING: {
                model.setDeviceOnline(false);
                break;
            }
            case STATUS_DISCONNECTED: {
                // Before the status channel is opened, the command channel is dropped, passing
                // whether a session exists. This way a retry always starts from one channel at a
                // time.
                model.setDeviceOnline(true);
                model.requestCmdChannelDisconnect(false, isSessionEstablished());
                model.connectStatusChannel();
                break;
            }
            case CMD_DISCONNECTED: {
                model.connectCmdChannel();
                break;
            }
            case LOGIN: {
                commandToSend = new FurioLoginCommand(UserProfileRepository.getRepository().getDefaultUser());
                commandToSend.setListener(new SystemManagerCommandListener(this, RobotEvent.EVT_LOGINSUCCESS, RobotEvent.EVT_LOGINFAIL));
                break;
            }
            case READ_VERSION: {
                commandToSend = new VersionCommand();
                // Success and failure both raise EVT_VERSION_UPDATED, so a failed version read
                // does not stop setup.
                commandToSend.setListener(new SystemManagerCommandListener(this, RobotEvent.EVT_VERSION_UPDATED, RobotEvent.EVT_VERSION_UPDATED));
                break;
            }
            case ESTABLISH_SESSION: {
                // Heads that support control requests get a named session. Others get a plain
                // session command.
                commandToSend = (model.supportsControlRequests()) ?
                        new SessionNameCommand(model.getSessionName())
                        : new SessionCommand();
                commandToSend.setListener(new SystemManagerCommandListener(this, RobotEvent.EVT_SESSION_OPEN, RobotEvent.EVT_SESSIONFAIL));
                break;
            }
            case INITIALIZE_SYSTEM: {
                initializeSystem();
                break;
            }
            case INITIALIZE_AXES: {
                model.getAxisManager().initializeAxes();
                break;
            }
            case INITIALIZE_PRESETS: {
                model.getPresetManager().initializePresets();
                break;
            }
            case READY: {
                // Reaching READY restores the full retry budget for the next fault.
                connectCycles.set(0);
                model.systemReady(true);
                break;
            }
            case QUICK_WAIT_TO_RESTART: {
                model.requestCmdChannelDisconnect(false, isSessionEstablished());
                model.requestStatusChannelDisconnect(false);
                startWaitToRestart(QUICK_RESTART_DELAY_MILLIS);
                break;
            }
            case WAIT_TO_RESTART: {
                model.requestCmdChannelDisconnect(false, isSessionEstablished());
                model.requestStatusChannelDisconnect(false);
                startWaitToRestart(restartDelayMillis);
                break;
            }
            case ESTOP: {
                // Only the command channel is dropped; the status channel stays connected
                connectCycles.set(0);
                // Both flags are false, unlike the restart paths, which pass whether a session
                // exists.
                model.requestCmdChannelDisconnect(false, false);
                break;
            }
            case CONNECT_FAIL:
            case ERROR: {
                // Falls through on purpose: these states also need the channel teardown below.
                model.getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_INIT_ERROR_SET, true, false);
            }
            // fall through
            case CLOSED:
            case OPERATOR_DISCONNECTED:
            case DEVICE_RECONNECT_ERROR: {
                model.requestCmdChannelDisconnect(false, false);
                model.requestStatusChannelDisconnect(false);
                connectCycles.set(0);
                break;
            }
        }
        if (commandToSend != null) {
            // Commands are queued only after the state has been set. A completion that arrives
            // quickly then matches the state its listener expects.
            model.queueCommand(commandToSend, false, false);
        }
    }
    
    // Respond to a failure to report protocol-level success - close connections and restart
    private RobotState onProtocolFail() {
        return onConnectionFail(RobotState.WAIT_TO_RESTART);
    }
    
    // The wait states loop the state machine back to STATUS_DISCONNECTED after a pause.
    
    // Respond to a connection failure, either on the status or command channel
    private RobotState onConnectionFail(RobotState delayState) {
        RobotState newState;
        
        // The count before incrementing is tested. With a maximum of 5, failures counted 0 to 5
        // retry, and the failure counted 6 goes to CONNECT_FAIL.
        int connectAttempts = connectCycles.getAndIncrement();
        if (checkConnectCycles && connectAttempts > maxConnectCycles) {
            // We have failed too many times - abort
            model.getLogger().warn("Failed to initialize system at stage " + state + " after " + connectAttempts
                    + " attempts. ");
            newState = RobotState.CONNECT_FAIL;
        } else {
            model.getLogger().warn("Failed to initialize system at stage " + state + " - retrying");
            // Pause before retrying the connections
            newState = delayState;
        }
        return newState;
    }

    // Start the pause before retrying to open the connection to the Furio head
    private void startWaitToRestart(int waitMillis) {
        model.getLogger().user("Pausing " + waitMillis + "ms before restarting.");
        // The timer is not kept or cancelled. The handler for EVT_RESTART_WAIT_COMPLETE ignores it
        // unless the machine is still in a wait state.
        Runnable command = new Runnable() {
            @Override
            public void run() {
               onEvent(RobotEvent.EVT_RESTART_WAIT_COMPLETE);                    
            }
        };
        FurioModel.getExecutorService().schedule(command, waitMillis, TimeUnit.MILLISECONDS);
    }

    // Start a regular heartbeat check
    private void startHeartBeat() {
        model.getLogger().info("Starting heartbeat check at period of " + HEARTBEAT_PERIOD_MILLIS + "ms.");
       // The first check comes one period after start. Later checks follow every 15000 ms.
       keepAliveScheduler = FurioModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                doHeartBeat();
            }
        }, HEARTBEAT_PERIOD_MILLIS, HEARTBEAT_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }
    
    // Stop the regular heartbeat check
    private void stopHeartBeat() {
        model.getLogger().info("Stopping heartbeat check.");
        if (keepAliveScheduler != null) {
            keepAliveScheduler.cancel(false);
            keepAliveScheduler = null;
        }
    }
    
    // heartbeat method called periodically to check connections
    private void doHeartBeat() {
        RobotState current = state;
        if (current.isCmdConnected()) {
            // A NOP keeps the command channel busy. What the two flags mean is decided by
            // queueCommand.
            model.queueCommand(new NopCommand(), true, false);
        }
        if (current.isStatusConnected() && ! model.isStatusChannelActive()) {
            Runnable command = new Runnable() {
                @Override
                public void run() {
                   onEvent(RobotEvent.EVT_STATUS_INACTIVE);                    
                }
            };
            // With zero delay, the event runs on the executor thread and enters onEvent through
            // the lock there.
            FurioModel.getExecutorService().schedule(command, 0, TimeUnit.MILLISECONDS);
        }
    }
    
    // Query the camera id and the system info
    private void initializeSystem() {
        FurioCommand command;
        
        // Query the camera id
        command = new CameraIdCommand();
        // The camera id query has no listener. Only the system info reply moves the machine on,
        // whether it succeeds or fails.
        model.queueCommand(command, false, false);
        
        // Query the system info
        command = new SystemInfoCommand();
        // Success and failure both raise EVT_SYSTEM_INIT, so setup continues to ESTABLISH_SESSION
        // either way.
        command.setListener(new SystemManagerCommandListener(this, RobotEvent.EVT_SYSTEM_INIT, RobotEvent.EVT_SYSTEM_INIT));
        model.queueCommand(command, false, false);
    }
    
    public void setDeviceInitialized(boolean isInitialized) {
        if (isInitialized) {
            onEvent(RobotEvent.EVT_DEVICE_INIT);
        } else {
            onEvent(RobotEvent.EVT_DEVICE_UNINIT);
        }
    }
    
    public void setEstopActive(boolean isActive) {
        if (isActive) {
            onEvent(RobotEvent.EVT_ESTOP_ACTIVE);
        } else {
            onEvent(RobotEvent.EVT_ESTOP_CLEAR);
        }
    }
    
    // Flag the status channel as being connected / disconnected
    public void setStatusConnected(boolean isConnected) {
        if (isConnected) {
           onEvent(RobotEvent.EVT_STATUS_CONNECTED);
        } else {
            onEvent(RobotEvent.EVT_STATUS_DISCONNECTED);
        }
    }
    
    public void setStatusConnectFailed() {
        onEvent(RobotEvent.EVT_STATUS_CONNECT_FAIL);
    }

    // Flag the command channel as being connected / disconnected
    public void setConnected(boolean isConnected) {
        if (isConnected) {
            onEvent(RobotEvent.EVT_CONNECTED);
        } else {
            onEvent(RobotEvent.EVT_DISCONNECTED);
        }
    }

    public void setConnectFailed() {
        onEvent(RobotEvent.EVT_CONNECT_FAIL);
    }
    
    public void setCommandAborted() {
        // Cmd connect was requested but is now being aborted
        onEvent(RobotEvent.EVT_CMD_ABORT);
    }
 
    // Request a refresh of the connection to the Furio head
    public void requestRefresh() {
        onEvent(RobotEvent.EVT_REFRESH);
    }
    
    // Device-initiated request to close and reconnect
    public void deviceReconnect(String type) {
        // The type argument is not used. Every reconnect request produces the same event.
        onEvent(RobotEvent.EVT_DEVICE_RECONNECT);
    }
    
    // Request to connect to or disconnect from the head
    public void requestConnect(boolean doConnect) {
        if (doConnect) {
            onEvent(RobotEvent.EVT_CONNECTBUTTON);
        } else {
            onEvent(RobotEvent.EVT_DISCONNECTBUTTON);
        }
    }
    
    // Respond to failure to initialize the obtained objects with information from the head
    public void initFailed() {        
        onEvent(RobotEvent.EVT_INIT_FAIL);
    }    
    
    public void axesInit() {
        onEvent(RobotEvent.EVT_AXES_INIT);
    }
    
    public void presetInit() {
        onEvent(RobotEvent.EVT_PRESETS_INIT);
    }
    
    public void setClosed() {
        // The event is sent before the heartbeat stops. CLOSED then ignores anything a heartbeat
        // tick posts after this.
        onEvent(RobotEvent.EVT_CLOSED);
        stopHeartBeat();
    }
    
    
    // Events received from Furio Listener
    public boolean onFurioEvent(FurioEvent event) {
        boolean ok = true;
        String type = event.getType();
        if (type.equals("ESTOPACTIVE")) {
            onEvent(RobotEvent.EVT_ESTOP_ACTIVE);
        } else if (type.equals("ESTOPCLEAR")) {
            onEvent(RobotEvent.EVT_ESTOP_CLEAR);
        } else if (type.equals("ERROR")
                && event.getSubtype().equals("ESTOPACTIVE")) {
            onEvent(RobotEvent.EVT_ESTOP_ACTIVE);
        } else {
            ok = false;
        }
        return ok;
    }
    
    public boolean isSessionEstablished() {
        return !headSessionId.equals(INVALID_HEAD_SESSION_ID);
    }
    
    public boolean isControllerSessionId(String sessionId) {
        if (sessionId == null || !isSessionEstablished()) {
            return false;
        }
        return sessionId.equals(headSessionId);
    }
    
    public void setHeadSessionId(String sessionId) {
        // The argument must not be null, because equals is called on it right away. To end a
        // session, use clearSessionId. The value is also written to the camera.udp.session
        // parameter, including the invalid marker.
        headSessionId = sessionId;
        if (headSessionId.equals(INVALID_HEAD_SESSION_ID)) {
            model.getLogger().user("Closed session with Furio head.");
        } else {
            model.getLogger().user("Established session with Furio head. Session ID is " + headSessionId);
        }
        model.setParamValue("camera.udp.session", headSessionId, false);
    }
    
    public String getHeadSessionId() {
        // Callers get null rather than the invalid marker when no session exists.
        return isSessionEstablished() ? headSessionId : null;
    }
    
    public void clearSessionId() {
        setHeadSessionId(INVALID_HEAD_SESSION_ID);
    }
        
    // Listen for command completion and notify model for state transitions
    private static class SystemManagerCommandListener implements IFurioCommandListener {
        
        private final FurioSystemManager mgr;
        private final RobotEvent okEvent;
        private final RobotEvent errEvent;
        
        private SystemManagerCommandListener(FurioSystemManager mgr, RobotEvent okEvent, RobotEvent errEvent) {
            this.mgr = mgr;
            this.okEvent = okEvent;
            this.errEvent = errEvent;
        }

        @Override
        public void onCommandComplete(FurioCommand c) {
            if (c.isSuccessful()) {
                mgr.onEvent(okEvent);
            } else {
                mgr.onEvent(errEvent);
            }
        }
    }
}
