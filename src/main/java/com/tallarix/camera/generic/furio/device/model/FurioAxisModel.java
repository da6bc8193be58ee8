package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.JoystickMode;
import com.tallarix.camera.generic.furio.protocol.axis.FurioEnableState;
import com.tallarix.camera.generic.furio.protocol.axis.FurioHomingState;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisListCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisSetDynamicRatioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisStatusCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.DisableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.EnableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.HomeCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.InvertCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetDampingCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetHighLimitCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetInputAnalogVelocityCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetLowLimitCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetRatioCommand;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.ConstraintNumberRange;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FurioAxisModel implements IFurioCommandListener {



    /**
     * 
     * 
     * INTERNAL CONSTANTS
     * 
     * 
     */
    
    /** Bit flag added to the reported status value when the axis is in error */
    private static final int         AXIS_ERROR_FLAG      = 1 << 9;
    
    /** Number of milliseconds to wait for axis state before reseting axis / issueing command to axis */
    private static final int         AXIS_WAIT_MILLIS     = 5000;

    /** Number of milliseconds between axis status polls */ 
    private static final int         AXIS_POLL_MILLIS     = 1000;
    
    
    
    /**
     * 
     * 
     * PARAMETER INFO CONSTANTS
     * 
     * 
     */

    /** Minimum integer value for int axis configuration parameters. */
    public static final int         MIN_CONFIG_INT      = 1;
    
    /** Maximum integer value for int axis configuration parameters. */
    public static final int         MAX_CONFIG_INT      = 100;

    /** Default value for ratio */
    private static final int        DEFAULT_RATIO         = 50;
    
    /** Default value for damping. */
    private static final int        DEFAULT_DAMPING       = 1;
    
    /** Default value for dynamic ratio. */
    private static final int        DEFAULT_DYNAMICRATIO  = 50;    
    
    /** Minimum low value for limit parameters. */
    public static final float       DEFAULT_LIMITLOW    = -1000000F;
    
    /** Maximum high value for limit parameters. */
    public static final float       DEFAULT_LIMITHIGH   = 1000000F;
    
    /** Default type of limit value. */
    public static final int         DEFAULT_LIMITTYPE  = 0;
    
    /** Default value string for limit info paramters. */
    public static final String      DEFAULT_LIMITSTR  = "NONE";
    
    /** Default value for invert command. */
    private static final int        DEFAULT_INVERT       = 0;
    
    /** Default value for position string. */
    private static final String     DEFAULT_POS          = "NONE";
    
    /** Default max velocity value */
    private static final int        DEFAULT_MAX_VELOCITY  = 100;
                                              
    
    
    
    /**
     * 
     * 
     * INSTANCE VARIABLES
     * 
     * 
     */ 
        
    /** Map of Config tags to default value. */
    private static final Map<String, Object>                            DEFAULT_CONFIG_MAP          = new HashMap<>();

    /** Map of config tags to command constructor */
    private static final Map<String, AxisCommand.IFurioAxisCommandConstructor> COMMAND_CONSTRUCTOR_MAP    = new HashMap<>();

    // CONSTANT AXIS LABEL INFO
    
    /** Internal axis name (tag) for this axis.  Needed to communicate with Head device. */
    private final String                    axisTag;
    
    /** Name of this axis. */
    private final String                    axisName;
    
    /** Axis type info for this axis. */
    private final FurioAxisType             axisType;
    
    // AXIS MANAGER
    /** Axis manager for the device to which this axis belongs. */
    private final FurioAxisManager          axisManager;

    // AXIS STATUS & STATE INFO
    
    /** Current state of this axis */
    private volatile AxisStatusType         status;
    
    /** Used to indicate that axis status information has been received for this axis. */
    private volatile boolean                hasStatus;
    
    /** Flag indicating that controller software has joystick control */
    private volatile boolean                hasControl;
    
    /** Flag indicating that axis has internal error */
    private volatile boolean                errorSet;
    
    /** Retry counter for transitional waits.  Set to zero whenever new state is set */
    private int                             retryCount;
    
    /** System time when this axist entered its current state */
    private long                            stateStartMillis;
    
    /** Flag indicating that axis is ready to configure parameters */
    private volatile boolean                isReady;
  
    /** Map to contain most recent reported status values */
    private final Map<String, Object>       reportedStatus              = new HashMap<String, Object>();

    /** Map containing latest desired state for config parameters. */
    private final Map<String, FurioAxisModel.DesiredConfig> desiredConfigMap            = new HashMap<>();
    
    /** 
     * Boolean indicating whether axis should be enbled.
     * Note that this will control value of the enable attribute in the config map.
     */
    private volatile boolean                desiredEnableState;

    /** Joystick mode settings */
    private volatile JoystickMode           joystickMode                = JoystickMode.Default;

    // AXIS CONTROL PARAMTERS
    
    /** Axis lock used to prevent concurrent modification to parameters and status */
    private final Object                    axisLock                    = new Object();
    
    /** Future reference for event that polls on non-event update or axis status */
    private ScheduledFuture<?>              statusPoll;

    /** Flag to indicate whether or not this axis supports active config tracking */
    private final boolean                   supportsActiveConfig;
    
    // Velocity and scaling values.  Default to input command values for when there is no constraint
    
    /** Max velocity read from joystic interface. This defines range for velocity values. */
    private int                                 maxVelocity           = DEFAULT_MAX_VELOCITY;

    /** Min velocity read from joystick interface.  Defines dead zone.  */
    private int                                 minVelocity           = -maxVelocity;
    
    /** Scale value used to adjust velocity to match input parameter constraint.  Value of 1 means no scaling or summing */
    private int                                 velScale           = 1;

    

    
    
    /**
     * 
     * 
     * STATIC METHODS
     * 
     * 
     */
    
    static {
        
        // POPULATE DEFAULT CONFIGURATION MAP / COMMAND CONSTRUCTORS
        
        DEFAULT_CONFIG_MAP.put("ratio", DEFAULT_RATIO);
        COMMAND_CONSTRUCTOR_MAP.put("ratio", SetRatioCommand::new);
        
        DEFAULT_CONFIG_MAP.put("damping", DEFAULT_DAMPING);
        COMMAND_CONSTRUCTOR_MAP.put("damping", SetDampingCommand::new);
        
        DEFAULT_CONFIG_MAP.put("dynamicratio", DEFAULT_DYNAMICRATIO);
        COMMAND_CONSTRUCTOR_MAP.put("dynamicratio", AxisSetDynamicRatioCommand::new);
        
        DEFAULT_CONFIG_MAP.put("invert", DEFAULT_INVERT);
        COMMAND_CONSTRUCTOR_MAP.put("invert", InvertCommand::new);
        
        // The limit defaults are placeholders; limit commands are built without a value (see
        // setAxisLimit).
        DEFAULT_CONFIG_MAP.put("limitHigh", 1);
        COMMAND_CONSTRUCTOR_MAP.put("limitHigh", SetHighLimitCommand::new);

        DEFAULT_CONFIG_MAP.put("limitLow", 1);
        COMMAND_CONSTRUCTOR_MAP.put("limitLow", SetLowLimitCommand::new);
        
        // enable has a default but no command constructor; it is never added to desiredConfigMap
        // and is handled through requestEnableState.
        DEFAULT_CONFIG_MAP.put("enable", 0);
    
    }


    /**
     * Test value against min and max values for configuration value.
     * @param val Value to test
     * @param allowZero Flag indicating that zero is also valid value.
     * @return True if value is valid.
     */
    private static boolean isValidConfigInt(int val, boolean allowZero) {
        // With allowZero the valid range is 0..100, otherwise 1..100.
        if (allowZero) {
            if (val < 0 || val > MAX_CONFIG_INT) return false;
        } else {
            if (val < MIN_CONFIG_INT || val > MAX_CONFIG_INT) return false;
        }
        return true;
    }
    
    /**
     * Test to see if value is valid ratio setting.
     * @param ratio Ratio setting to test for valid value
     * @return True if value is valid.
     */
    public static boolean isValidRatio(int ratio) {
        return isValidConfigInt(ratio, false);
    }
    
    /**
     * Test to see if value is valid damping value.
     * @param damping Damping setting to test
     * @return True if value is valid.
     */
    public static boolean isValidDamping(int damping) {
        return isValidConfigInt(damping, false);
    }
    
    /**
     * Test to see if value is valid dynamic ratio setting.
     * @param dr Dynamic ratio setting to test
     * @return True if value is valid.
     */
    public static boolean isValidDynamicRatio(int dr) {
        // Dynamic ratio alone accepts zero.
        return isValidConfigInt(dr, true);
    }
    
    
    
    

    /**
     * Constructor sets up desired config, status map and axis parameters.
     * 
     * @param axisType Type of axis modeled
     * @param axisManager Axis manager for parent
     * @param supportsActiveConfig Set to true if axis will support active config tracking.
     */
    public FurioAxisModel(FurioAxisType axisType, FurioAxisManager axisManager, boolean supportsActiveConfig) {
        this.axisType = axisType;
        this.axisTag = axisType.getTag();
        this.axisName = axisType.getName();
        this.axisManager = axisManager;
        this.supportsActiveConfig = supportsActiveConfig;

        // Initialize state 
        this.status = AxisStatusType.Uninitialized;        
        loadDesiredConfig();
                
        // Create status map
        reportedStatus.put("label", axisName);
        reportedStatus.put("status", status.statusVal);
        resetReportedStatus();
        
        createAxisParameters();
    }

    

    public FurioAxisType getAxisType() {
        return axisType;
    }
    
    /**
     * Reset axis state with info from axis list reply packet.
     * @param axisData Data from an AXISLIST command for this axis.
     */
    public void reset(AxisListCommand.AxisListData axisData) {
        
        synchronized (axisLock) {
            
            errorSet = false;
            hasControl = false;
            isReady = false;
            retryCount = 0;
            
            // Also clears hasStatus, so the new state computed below can be at most Initializing
            // until a status reply arrives.
            resetReportedStatus();
            
            // Assume that this info has priority over prior commands.  So set enabled state
            FurioEnableState enableState = axisData.getEnableState();
            // The axis list reply takes priority over earlier enable requests.
            setEnableState(enableState.isEnabled());                

            // and get new reported axis status and set it
            AxisStatusType newState = AxisStatusType.getStatus(axisData.getEnableState(), axisData.getHomingState(), hasStatus, hasControl);
            axisManager.getLogger().debug("AXIS " + axisTag + ": Resetting axis. New state is " + newState);
            setAxisStatus(newState);
            
            // Overrides do not survive an axis reset.
            if (supportsActiveConfig) clearConfigOverrides();

        }
        
    }
    
    /**
     * Set joystick configuration.  Does not immediately result in change; the mode is
     * applied the next time joystick control is configured for this axis.
     * @param joystickMode Joystick mode to implement
     */
    public void setJoystickMode(JoystickMode joystickMode) {
        this.joystickMode = joystickMode;
    }
    
    
    /**
     * Update axis using data from status reply
     * @param data Axis data from HEAD.
     */
    public void update(AxisStatusCommand.AxisStatusData data ) {

        Map<String, Object> statusMap = data.getStatusMap();        
        
        // Update 'static' status parameters that might have changed
        String statusBaseOid = axisType.getStatusBaseOid() + ".";
        // Only keys already present in reportedStatus are tracked. Unknown keys are ignored, and a
        // changed value is pushed to the status param under the same key.
        for (Map.Entry<String, Object> entry : statusMap.entrySet()) {
            
            // Reported status map will have value for all expected labels.
            Object currentVal = reportedStatus.get(entry.getKey());
            if (currentVal != null) {
                if (!(currentVal.equals(entry.getValue()))) {
                    reportedStatus.put(entry.getKey(), entry.getValue());
                    axisManager.setParamValue(statusBaseOid + entry.getKey(), entry.getValue(), false);
                }
            }
        }
        
        // The reportedStatus update above runs outside axisLock.
        synchronized (axisLock) {
            
            // note that if we have received status data, we have a control structure.
            hasStatus = true;
            
            // hasStatus was set just above, so a status reply can never yield Initializing here.
            AxisStatusType newState = AxisStatusType.getStatus(data.getEnableState(), data.getHomingState(), hasStatus, hasControl);
                    
            // If axis state has changed:
            if (status != newState) {

                // make appropriate changes to Axis and status parameter.
                setAxisStatus(newState);
 
                // Set desired enable state 
                setEnableState(data.getEnableState().isEnabled());
                
            // check config of initialized axis
            } else if (!isReady) {
                updateAxisStatus();
                
            // check parameter consistency of operonal axis
            } else if (status == AxisStatusType.Operational) {
                // reset=false keeps the attempt counts, so periodic polling cannot resend a
                // rejected value forever.
                updateAxisConfig(false);
            }
        }
    }
    

    /**
     * Handle a status error by re-checking axis state while the axis is not yet ready.
     * @param errorCode Error code reported
     */
    public void statusError(String errorCode) {
        synchronized (axisLock) {
            if (!isReady) updateAxisStatus();
        }
    }
    
    /**
     * Check to see if this is an AxisModifed notification.  If so, send command to update status
     * @param event Event received from subscritpion
     */
    public void onEvent(FurioEvent event) {
        // Modification events are not parsed; they only trigger a fresh status request.
        if (event.getType().equals("AXISMODIFIED")) axisManager.queueCommand(new AxisStatusCommand(axisTag), false, false);
    }
    
    /**
     * Close axis.  Stops status updates, removes any defined parameters, etc.
     * Note that this should only be called by when device is disconnected / shutdown.
     */
    public void close() {
        synchronized (axisLock) {
            axisManager.getLogger().info("AXIS " + axisTag + ": Closing axis " + axisName);
            // Closed is entered first so an Operational axis runs its exit handling, stopping
            // polling and locking params before they are deleted.
            setAxisStatus(AxisStatusType.Closed);
            setAxisPolling(false);
            destroyAxisParameters();
        }    
    }    

    
    /**
     * Uses info in axis type to create parameters of axis.  Device should be initialized and axis schema generator
     * available prior to calling this.
     */
    private void createAxisParameters() {
        
        axisManager.getLogger().debug("AXIS " + axisTag + ": Creating axis parameters.");

        // Add parameters for axis config and status
        axisManager.createAxisConfigParam(axisType.getConfigBaseOid(), getDesiredConfigMap());
        
        // Create active config map only of we are supposed to use it
        if (supportsActiveConfig) axisManager.createAxisConfigParam(axisType.getActiveConfigBaseOid(), getActiveConfigMap());
        // The status param gets a copy, so later changes to reportedStatus do not alter what was
        // passed at creation.
        axisManager.createAxisStatusParam(axisType.getStatusBaseOid(), new HashMap<>(reportedStatus));
        
        axisManager.createAxisVelParam(axisType.getVelOid(), axisType.getVelConstraint());
        
        // Config and control params start locked; only entry into Operational unlocks them.
        axisManager.setAxisConfigParamAccess(axisType, false);
        axisManager.setAxisControlParamAccess(axisType, false);
        
    }
    
    
    /**
     * Deletes parameters associated with this axis.  The velocity parameter is kept if it is permanent.
     */
    private void destroyAxisParameters() {

        axisManager.getLogger().debug("AXIS " + axisTag + ": Destroying axis parameters.");
        axisManager.deleteParam(axisType.getConfigBaseOid());
        if (supportsActiveConfig) axisManager.deleteParam(axisType.getActiveConfigBaseOid());
        axisManager.deleteParam(axisType.getStatusBaseOid());
        
        // Only non-permanent velocity parameters are removed
        if (!axisType.hasPermanentVelParam()) {
            axisManager.deleteParam(axisType.getVelOid());
        }
    }
    
    // Updates axis state and generates command to axis when status info sought
    // 
    // ONLY CALL IN SYNC BLOCK (actually only called from methods that sync)
    private void updateAxisStatus() {
        
        FurioCommand command = null;
        
        boolean requestUpdate = false;
        boolean setError = false;
        
        long timeInStateMillis = System.currentTimeMillis() - stateStartMillis;
        int paramStatus;
        
        // Re-entrant: callers already hold axisLock. Commands are queued after the block, outside
        // the lock.
        synchronized (axisLock) {                
            
            paramStatus = status.getStatusVal();
            
            switch (status) {
            
                // Falls through into Disabled on purpose.
                case Uninitialized:
                    
                    // Handled the same as a disabled axis
            
                case Disabled:
                    if (!isReady) {
                        // Each waiting state allows one retry: after 5 s the command is resent and
                        // the clock restarted; after a further 5 s the error flag is set.
                        if (timeInStateMillis > AXIS_WAIT_MILLIS) {
                            if (retryCount == 0) {
                                axisManager.getLogger().info("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis to be enabled.  Retrying");
                                command = new EnableCommand(axisTag);
                                command.setListener(this);
                                retryCount++;
                                stateStartMillis = System.currentTimeMillis();
                                requestUpdate = true;
                            } else {
                                axisManager.getLogger().warn("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis to be enabled.  Setting error flag.");
                                setError = true;
                            }
                        } else {
                            requestUpdate = true;
                        }
                    }
                    break;
           
                case NotHomed:
                    if (!isReady) {
                        if (timeInStateMillis > AXIS_WAIT_MILLIS) {
                            if (retryCount == 0) {
                                axisManager.getLogger().info("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis to start homing.  Retrying");
                                command = new HomeCommand(axisTag, false);
                                command.setListener(this);
                                retryCount++;
                                stateStartMillis = System.currentTimeMillis();
                                requestUpdate = true;
                            } else {
                                axisManager.getLogger().warn("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis to start homing.  Setting error flag.");
                                setError = true;
                            }
                        } else {
                            requestUpdate = true;
                        }
                    }
                    break;
                case Homing:
                    // Homing gets a fixed 10 s with no retry before the error flag is set.
                    if (timeInStateMillis > 10000) {
                        axisManager.getLogger().warn("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis to complete homing.  Setting error flag.");
                        setError = true;
                    } else {
                        requestUpdate = true;
                    }
                    break;
                case Initializing:
                    if (timeInStateMillis > AXIS_WAIT_MILLIS) {
                        if (retryCount == 0) {
                            axisManager.getLogger().info("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis status information.  Retrying");
                            // No listener is set here, unlike the enable and home retries, and no
                            // delayed poll is queued; the retry relies on this status reply alone.
                            command = new AxisStatusCommand(axisTag);
                            retryCount++;
                            stateStartMillis = System.currentTimeMillis();
                        } else {
                            axisManager.getLogger().warn("AXIS: " + axisTag + " - waited " + timeInStateMillis + " ms for axis statusinformation.  Setting error flag.");
                            setError = true;
                        }
                    } else {
                        requestUpdate = true;
                    }
                    break;
                default:
                  break;
            }
            if (setError) {
                errorSet = true;
                paramStatus |= AXIS_ERROR_FLAG;
                // Marking ready on error stops further retries, since the waiting states only act
                // while not ready.
                setReady(true);         // Mark ready so the known settings can still be used
            }
        }
        
        // The error flag is published outside setAxisStatus because the status itself has not
        // changed.
        if (setError) axisManager.setParamValue(axisType.getStatusBaseOid() + ".status", paramStatus, false);
        if (command != null) axisManager.queueCommand(command, false, false);        
        if (requestUpdate) axisManager.queueCommandDelayed(new AxisStatusCommand(axisTag), true, false, AXIS_POLL_MILLIS);
        
    }
    
    
    /**
     * Do processing associated with changing status.
     * @param newStatus The status to change to.
     */
    private void setAxisStatus(AxisStatusType newStatus) {

        // Only change status / process in/out if axis is changing status.  Significant number of updates will just check status...
        synchronized (axisLock) {
            // errorSet is cleared on every transition, so the error flag never survives into a new
            // state; it is re-raised only by updateAxisStatus timing out again.
            if (status != newStatus) {
                axisManager.getLogger().info("AXIS " + axisTag + ": Changing status from " + status + " to " + newStatus);
                errorSet = false;
                // Exit runs before the status field changes and entry after, so onEntry sees the
                // new state and resets the retry counter and state start time.
                onExit(status);
                status = newStatus;
                onEntry(status);
                
                // A closed axis publishes no status because its parameters are about to be
                // deleted.
                if (status != AxisStatusType.Closed) {
                    int paramStatus = status.getStatusVal();
                    if (errorSet) paramStatus |= AXIS_ERROR_FLAG;
                    axisManager.setParamValue(axisType.getStatusBaseOid() + ".status", paramStatus, false);
                }

            }
        }
        
    }    
    
    /**
     * Code to handle exit state transition
     * @param status Status being exited
     */
    private void onExit(AxisStatusType status) {        
        switch (status) {
            // Leaving Operational stops polling and locks config and control params; the
            // fall-through into default only breaks.
            case Operational :
                setAxisPolling(false);
                axisManager.setAxisConfigParamAccess(axisType, false);
                axisManager.setAxisControlParamAccess(axisType, false);
                
            default:
              break;
        }        
    }

    /**
     * Code to handle entry into a state.  
     * @param status Status being entered
     */
    private void onEntry(AxisStatusType status) {
        
        boolean requestStatus = false;
        stateStartMillis = System.currentTimeMillis();
        retryCount = 0;
        
        FurioCommand command = null;
        
        switch (status) {
            // Polling starts and control is configured before param access is granted and the axis
            // is reported ready.
            case Operational:                
                setAxisPolling(true);
                configureControl();
                axisManager.setAxisConfigParamAccess(axisType, true);
                axisManager.setAxisControlParamAccess(axisType, true);
                
                setReady(true);
                break;
            case JoystickDisabled:
                setReady(true);                
                break;
                
            case Uninitialized:
            case Disabled:
                // Once ready (including after an error timeout), a disabled or unhomed axis is
                // left alone instead of being re-enabled or re-homed.
                if (!isReady) {
                    command = new EnableCommand(axisTag);
                    command.setListener(this);
                    requestStatus = true;
                }
                break;
            case NotHomed:
                if (!isReady) {
                    command = new HomeCommand(axisTag, false);
                    command.setListener(this);
                    requestStatus = true;
                }
                break;
            case Initializing:
                requestStatus = true;
                break;
            default:
              break;            
        }
        
        // After an enable or home command the status check waits AXIS_WAIT_MILLIS (5 s) rather
        // than polling at once, giving the command time to act.
        if (command != null) {
            axisManager.queueCommand(command, false, false);
            // Wait logner to check if previous command succeeded
            axisManager.queueCommandDelayed(new AxisStatusCommand(axisTag), true, false, AXIS_WAIT_MILLIS);
        } else if (requestStatus) {
            axisManager.queueCommand(new AxisStatusCommand(axisTag), true, false);
        }        
    }


    /**
     * Enable / disable axis polling of HEAD device for axis status info
     * @param enable Set to true if polling should be enabled
     */
    private void setAxisPolling(boolean enable) {
        synchronized (axisLock) {
            long pollMillis = axisManager.getStatusPollMillis();
            // A poll interval of zero or less disables polling. A live, uncancelled poll is never
            // started twice.
            if (enable && (statusPoll == null || statusPoll.isCancelled()) && pollMillis > 0) {
                axisManager.getLogger().info("AXIS " + axisTag + ": Starting polling of axis status every " + pollMillis + "ms.");
                // The first poll runs immediately (zero initial delay).
                statusPoll = FurioModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        FurioCommand command = new AxisStatusCommand(axisTag);
                        axisManager.queueCommand(command, true, false);
                    } }, 0L, pollMillis, TimeUnit.MILLISECONDS);
            } else if (!enable && statusPoll != null && !statusPoll.isCancelled()) {
                axisManager.getLogger().info("AXIS " + axisTag + ": Stopping polling of axis status");
                // cancel(false) lets a poll already running finish queuing its command.
                statusPoll.cancel(false);
                statusPoll = null;
            }
        }
    }
    
    
    /**
     * Read desired axis config from tag=>value map.  Note that map has been 
     * initialized at construction and zero or more of the config values may 
     * have been written.  Fill in any missing tag from defaults.  Turn
     * tag/value map into a tag/DesiredConfig map of items we are going to set.
     * Note that desired enable state is not stored here.
     */
    private void loadDesiredConfig() {

        // Read stored config from axis manager - could be null
        Map<String, Object> storedData = axisManager.readStoredDataForAxis(axisTag);
        // Resolved values, defaults included, are written back, so stored data always holds every
        // configurable tag except enable.
        Map<String, Object> desiredValueMap = new HashMap<>();
        
        // Loop through default map for all expected config values
        for (String tag : DEFAULT_CONFIG_MAP.keySet()) {
            
            // Do not store desired enable state!
            if (tag.equals("enable")) continue;
            
            // Get desired value from stored data with default value as backup
            Object value = null;   
            if (storedData != null) value = storedData.get(tag);
            // A stored null is treated as missing and replaced by the default.
            if (value == null) value = DEFAULT_CONFIG_MAP.get(tag);
            
            // Add to our 'desired value' map that we are about to store
            desiredValueMap.put(tag, value);
       
            // Lookup and make sure we ahve a command constructor
            AxisCommand.IFurioAxisCommandConstructor constructor = COMMAND_CONSTRUCTOR_MAP.get(tag);
            
            // If we have a constructor, create a new desired config and add it to the desired config map
            // Otherwise, log error.
            if (constructor != null) {
                DesiredConfig config = new DesiredConfig(tag, value, constructor, supportsActiveConfig);
                desiredConfigMap.put(tag, config);
            } else {
                axisManager.getLogger().error("Unable to locate constructor for tag " + tag + " for axis " + axisName);
            }
        }
        
        // Store the resolved desired values
        axisManager.storeDataForAxis(axisTag, desiredValueMap);
    }
    
    
    /**
     * Set the enable state 
     * @param isEnabled True if the axis is enabled.
     */
    private void setEnableState(boolean isEnabled) {
        // The enable param is written only on change, so repeated reports do not republish it.
        if (desiredEnableState != isEnabled) {
            desiredEnableState = isEnabled;
            int tgtVal = isEnabled ? 1 : 0;
            axisManager.setParamValue(axisType.getConfigBaseOid() + ".enable",  tgtVal, false);            
        }
    }
    
    /**
     * @return Current value of enable parameter
     */
    private int getEnableValue() {
        return desiredEnableState ? 1 : 0;
    }
    
    /**
     * Set enable state to value passed in
     * @param reqEnableVal Value to set in enable value
     */
    private void requestEnableState(int reqEnableVal) {
     
        // Any value other than 1 counts as a disable request.
        boolean reqEnable = (reqEnableVal == 1);
        if (reqEnable != desiredEnableState) {
            if (reqEnable) {
                axisManager.getLogger().user("Received operator request to enable axis " + axisTag +  " - sending command to head.");
                axisManager.queueCommand(new EnableCommand(axisTag), false, false);
            } else {
                axisManager.getLogger().user("Received operator request to disable axis " + axisTag +  " - sending command to head.");
                axisManager.queueCommand(new DisableCommand(axisTag), false, false);
            }
            // The desired state is recorded before the head confirms; the delayed status check one
            // poll interval later shows the outcome.
            axisManager.queueCommandDelayed(new AxisStatusCommand(axisTag), true, false, AXIS_POLL_MILLIS);
            setEnableState(reqEnable);

        } else {
            axisManager.getLogger().info("Ignoring operator request to set axis enable " + reqEnable + " - axis already in correct state.");
        }
    }
    
    /**
     * Reset status info to defaults
     */
    private void resetReportedStatus() {
        
        // These defaults mirror DEFAULT_CONFIG_MAP and the limit and position defaults, so
        // checkConfig always finds a reported value for each config tag.
        reportedStatus.put("ratio", DEFAULT_RATIO);
        reportedStatus.put("damping", DEFAULT_DAMPING);
        reportedStatus.put("dynamicratio", DEFAULT_DYNAMICRATIO);
        reportedStatus.put("invert",DEFAULT_INVERT);
        reportedStatus.put("limitHighType",DEFAULT_LIMITTYPE);
        reportedStatus.put("limitHighVal",DEFAULT_LIMITSTR);
        reportedStatus.put("limitLowType",DEFAULT_LIMITTYPE);
        reportedStatus.put("limitLowVal",DEFAULT_LIMITSTR);
        reportedStatus.put("pos",DEFAULT_POS);
        // Control / configuration values should always reflect current state
        reportedStatus.put("configaccess", 0);
        reportedStatus.put("controlaccess", 0);
        // pos is already set above; this repeated put has no further effect.
        reportedStatus.put("pos", DEFAULT_POS);

        hasStatus =false;
      
    }
    
    
    /**
     * Request a setting of an axis config value 
     * @param tag Tag of system config parameter to set
     * @param value Desired value to request 
     */
    public void setAxisConfig(String tag, Object value) {        

        // Config parameters are handled differently than status / info information.

        // If this is a soft limit, send command to set it on the head.
        if (tag.equals("limitHigh") || tag.contentEquals("limitLow")) {
            if (status == AxisStatusType.Operational) setAxisLimit(tag);
            
        // Enable interacts with overall state of axis!        
        // Set value in stored data and send a command
        } else if (tag.equals("enable")) {
            
            if (value instanceof Integer) {
                requestEnableState((Integer)value);
            } else {
                axisManager.getLogger().error("Received request to set " + tag + " to value " + value + " which is not an integer.");
            }
        
        } else if (tag.equals("maxVelocity")) {
            
            if (value instanceof Integer) {
                setMaxVelocity((Integer)value);
            } else {
                axisManager.getLogger().error("Received request to set " + tag + " to value " + value + " which is not an integer.");
            }
                
        } else if (tag.equals("minVelocity")) {
            
            if (value instanceof Integer) {
                setMinVelocity((Integer)value);
            } else {
                axisManager.getLogger().error("Received request to set " + tag + " to value " + value + " which is not an integer.");
            }
            
        // Set value in stored data and send a command
        } else {     
            
            DesiredConfig desiredConfig = desiredConfigMap.get(tag);
            if (desiredConfig != null) {
                
                Object currentValue = desiredConfig.getStoredValue();
                // Reference comparison, so a numerically equal value of a different boxed type or
                // outside the Integer cache still counts as a change and is stored and sent.
                if (currentValue != value) {
                    axisManager.getLogger().debug("AXIS " + axisTag + ": Updating desired value for " + tag + " from " + currentValue + " to " + value);
                    desiredConfig.setStoredValue(value);
                    axisManager.updateDataForAxis(axisTag, tag, value);
                    // In other states the new value is only stored; it is applied when the axis
                    // next becomes Operational through updateAxisConfig.
                    if (status == AxisStatusType.Operational) {
                        Object reportedValue = reportedStatus.get(tag);
                        AxisCommand cmdToSend = desiredConfig.checkValue(reportedValue, true);
                        if (cmdToSend != null) {
                            axisManager.queueCommand(cmdToSend, false, false);
                        }
                    }
                } 
            } else {
                axisManager.getLogger().error("AXIS " + axisTag + ": Request to set axis config for " + tag + " failed - not config parameter.");
            }            
        }
        
    }
    
    
    /**
     * Request the setting of an axis override value.  Does not update stored value.
     * Should only be called if axis override is supported (has an active config)
     * @param tag Tag of system config parameter to set
     * @param value Desired value to request 
     */
    public void setAxisConfigOverride(String tag, Object value) {        

        if (supportsActiveConfig) { 

            DesiredConfig desiredConfig = desiredConfigMap.get(tag);
            if (desiredConfig != null) {
                
                boolean currentOverride = desiredConfig.isOverrideActive();
                Object currentValue = desiredConfig.getActiveValue();
                // Reference comparison as in setAxisConfig; an equal but distinct boxed value
                // re-applies the override.
                if (!currentOverride || currentValue != value) {
                    axisManager.getLogger().debug("AXIS " + axisTag + ": Updating override value for " + tag + " from " + currentValue + " to " + value);
                    desiredConfig.setOverride(value);
                    if (status == AxisStatusType.Operational) {
                        Object reportedValue = reportedStatus.get(tag);
                        AxisCommand cmdToSend = desiredConfig.checkValue(reportedValue, true);
                        if (cmdToSend != null) {
                            axisManager.queueCommand(cmdToSend, false, false);
                        }
                    }
                } 
            } else {
                axisManager.getLogger().error("AXIS " + axisTag + ": Request to set axis config for " + tag + " failed - not config parameter.");
            }
        } else {
            axisManager.getLogger().error("AXIS " + axisTag + " received request for axis override for " + tag + " when override not supported."); 
        }
    }
    

    /**
     * Clear override for all axis values.  Own function as all overrides cleared at once.
     * Should only be called if axis override is supported (has an active config)
     */
    public void clearAxisConfigOverride() {
        if (supportsActiveConfig) { 
            axisManager.getLogger().debug("AXIS " + axisTag + ": Clearing all overrides for axis");
            clearConfigOverrides();
        } else {
            axisManager.getLogger().error("AXIS " + axisTag + " received request to clear axis overrides when override not supported.");
        }
    }
    
    /**
     * Clear all config overrides
     * Should only be called if axis override is supported (has an active config)
     */
    private void clearConfigOverrides() {
        for (DesiredConfig config : desiredConfigMap.values()) config.clearOverride();
    }
    
    
    /**
     * Prepare control and position from status info before enabling
     */
    private void configureControl() {

        // Send config commands to set up desired config values
        updateAxisConfig(true);
        // Joystick mode and velocity range take effect only here, on entry into Operational.
        FurioCommand command = new SetInputAnalogVelocityCommand(axisTag, joystickMode.getFurioVal(), 0, minVelocity, maxVelocity);                
        axisManager.queueCommand(command, false, false);
    }
    
    /**
     * Set high or low limit value
     * @param limTag Tag of the limit to set
     */
    private void setAxisLimit(String limTag) {
        
        FurioCommand cmd = null;
       
        if (limTag.equals("limitHigh")) {
            cmd = new SetHighLimitCommand(axisTag);
        } else if (limTag.equals("limitLow")) {
            cmd = new SetLowLimitCommand(axisTag);
        }

        if (cmd != null) axisManager.queueCommand(cmd, false, false);
            
    }
    
    
    /**
     * Bring axis config in line with desired config.
     * 
     * ONLY CALL IF AXIS CAN BE CONFIGURED!!!
     * @param reset if true, resets the retry tracking before comparing values.  
     */
    public void updateAxisConfig(boolean reset) {        
        // reset=true on configuration gives every tag a fresh three attempts.
        AxisCommand cmdToSend = checkConfig("ratio", reset);
        if (cmdToSend != null) axisManager.queueCommand(cmdToSend, false, false);

        cmdToSend = checkConfig("damping", reset);
        if (cmdToSend != null) axisManager.queueCommand(cmdToSend, false, false);

        cmdToSend =  checkConfig("invert", reset);
        if (cmdToSend != null) axisManager.queueCommand(cmdToSend, false, false);

        // Dynamic only hits if compatible axis
        if (axisType.isHasDynamicRatio()) {
            cmdToSend = checkConfig("dynamicratio", reset);
            if (cmdToSend != null) axisManager.queueCommand(cmdToSend, false, false);
        }
    }

    
    /**
     * Check config for specific tag
     * @param label Tag of the config value to check
     * @param reset If true, resets the retry tracking before comparing
     * @return Command needed to bring the axis in line with the desired value, or null
     */
    private AxisCommand checkConfig(String label, boolean reset) {
        
        AxisCommand changeCmd = null;
        
        DesiredConfig desiredConfig = desiredConfigMap.get(label);
        Object reportedVal = reportedStatus.get(label);
        
        // A null from either map yields no command and logs an error.
        if (desiredConfig != null && reportedVal != null) {
            changeCmd = desiredConfig.checkValue(reportedVal, reset);
        } else {
            // Program error...
            axisManager.getLogger().error("AXIS " + axisTag + ": Request to check config for tag " + label + " which is not in maps.");
        }
        
        return changeCmd;

    }
    
    
    /**
     * Create and return a map to represent stored axis mode, with current state of all enabled params.
     * 
     * Note that we always return a tag and not a constraint
     * @return Tag => Value map for desired axis configuration.
     */
    public Map<String, Object> getDesiredConfigMap() {
        HashMap<String, Object> valueMap = new HashMap<>();
        
        for (Map.Entry<String, DesiredConfig> entry : desiredConfigMap.entrySet()) {
            valueMap.put(entry.getKey(), entry.getValue().getStoredValue());                        
        }
        
        // enable comes from the desired enable state, not from desiredConfigMap.
        valueMap.put("enable", getEnableValue());
        return valueMap;
    }
    
    
    /**
     * Create and return a map to represent stored axis modal representing actual active parameter values.
     * Note that these can differ when an override is supported.  
     * 
     * Note that we always return a tag and not a constraint
     * @return Tag => Value map for desired axis configuration.
     */
    public Map<String, Object> getActiveConfigMap() {
        HashMap<String, Object> valueMap = new HashMap<>();
        
        for (Map.Entry<String, DesiredConfig> entry : desiredConfigMap.entrySet()) {
            valueMap.put(entry.getKey(), entry.getValue().getActiveValue());                        
        }
        
        valueMap.put("enable", getEnableValue());
        return valueMap;
    }

        
    /**
     * Set ready flag
     * @param isReady If true, indicates that axis is ready for joystick comand
     */
    private void setReady(boolean isReady) {
        // The manager is notified only on an actual change.
        if (this.isReady != isReady) {
            this.isReady = isReady;
            axisManager.getLogger().debug("AXIS " + axisTag + " setting ready state to " + isReady);
            axisManager.axisReady(axisTag, isReady);            
        }
    }
      
    
    /**
     * 
     * @return True if axis is ready for velocity commands
     */
    public boolean isReady() {
        return isReady;
    }
    
    /**
     * @return Returns true if this axis is closed.
     */
    public boolean isClosed() {
        if (status == AxisStatusType.Closed) return true;
        return false;
    }

    
    
    @Override
    public void onCommandComplete(FurioCommand c) {
        // Nothing to do
    }
    
    
    // Enable / disable called by head model if joystick enabled / disabled.  
    public void setJoystickEnabled(boolean isEnabled) {
        synchronized (axisLock) {
            // Only the Operational/JoystickDisabled pair is toggled; other states keep hasControl
            // for the next status computation.
            if (hasControl && !isEnabled) {
                hasControl = false;
                if (status == AxisStatusType.Operational) setAxisStatus(AxisStatusType.JoystickDisabled);
            } else if (!hasControl && isEnabled) {
                hasControl = true;
                if (status == AxisStatusType.JoystickDisabled) setAxisStatus(AxisStatusType.Operational);
            }
        }
    }

    protected void setMinVelocity(int newMinVel) {
        if (newMinVel != minVelocity) {
            axisManager.getLogger().info("Settting axis " + axisType.getName() + " min velocity to " + newMinVel);
            minVelocity = newMinVel;
        }            
    }
    
   
    protected void setMaxVelocity(int newMaxVel) {
        
        // The scale is recomputed on every change, so lowering the max back under the constraint
        // resets it to 1.
        int newVelRatio = 1;
        // Both values are applied only when joystick control is next configured, on entry into
        // Operational.
        if (newMaxVel != maxVelocity) {

            ConstraintNumber velConstraint = axisType.getVelConstraint();
            if (velConstraint instanceof ConstraintNumberRange) {
                int paramMaxVel = ((ConstraintNumberRange)velConstraint).getMaxval().intValue();
                // Integer division: a new max of 250 against a constraint max of 100 gives scale
                // 2, not 2.5. A max at or below the constraint keeps scale 1.
                if (newMaxVel > paramMaxVel) newVelRatio = newMaxVel / paramMaxVel;
            }            
            
            axisManager.getLogger().info("Settting axis " + axisType.getName() + " max velocity to " + newMaxVel + " with scale " + newVelRatio);
            maxVelocity = newMaxVel;
            velScale = newVelRatio;
            
        }            
    }        
    

    public int getVelocityMultiplier() { return velScale; }
    

    



    /**
     * Each status is a distinct bit so the reported status param can carry AXIS_ERROR_FLAG (bit 9)
     * alongside it without collision.
     */
    public enum AxisStatusType {
        Operational(1 << 0),
        JoystickDisabled(1 << 1),
        Disabled(1 << 2),
        NotHomed(1 << 3),
        Homing(1 << 4),
        Uninitialized(1 << 5),
        Initializing(1 << 6),
        Closed(1 << 7),
        Estop(1 << 8);

        
        private final int statusVal;
        
        AxisStatusType(int statusVal) {
            this.statusVal = statusVal;
        }

    
        // Return the enum associated with the value
        public static AxisStatusType valueOf(int statusVal) {
            // Returns null for any value that is not exactly one status bit, including one
            // carrying AXIS_ERROR_FLAG.
            for (AxisStatusType axis : values()) {
                if (axis.getStatusVal() == statusVal) return axis;
            }
            return null;            
        }
    
        public int getStatusVal() {
            return statusVal;
        }        
        
        /**
         * Precedence: enable state first, then homing, then whether status data was received, then
         * joystick control. An invalid enable or homing state maps to Uninitialized.
         */
        public static AxisStatusType getStatus(FurioEnableState enabled, FurioHomingState homed, boolean isInitialized, boolean hasControl) {
            
            AxisStatusType retVal = null;
            
            if (enabled.isEnabled()) {
                if (homed.isHomed()) {
                    if (isInitialized) {
                        if (hasControl) {
                            retVal = AxisStatusType.Operational;
                        } else {
                            retVal = AxisStatusType.JoystickDisabled;                            
                        }
                    } else {
                        retVal = AxisStatusType.Initializing;
                    }
                } else if (homed.isHoming()) {
                    retVal = AxisStatusType.Homing;
                } else if (homed.isValid()) {
                    retVal = AxisStatusType.NotHomed;
                } else {
                    retVal = AxisStatusType.Uninitialized;
                }
            } else if (enabled.isValid()) {
                retVal = AxisStatusType.Disabled; 
            } else {
                retVal = AxisStatusType.Uninitialized;
            }
            
            return retVal;
        }        
    }    
    
    
    /*
     * 
     * Subclass for desired value for specific axis parameter 
     * 
     */
    protected class DesiredConfig {
        
        /** Number of times we will try to set before we give up */
        private static final int MAX_SET_TRIES = 3;
        
        /** Command to use if desired value needs to be sent to controller. */
        private final AxisCommand.IFurioAxisCommandConstructor  cmdConstructor;
        
        /** Name of command / axis parameter that this object keeps track of */
        private final String                        label;
        
        /** OID of the param representing desired value for this value (read in startup) */
        private final String                        configParamOid;

        /** OID for path containing param holding current active value */
        private final String                        activeConfigParamOid;
        
        /** Desired value of functionality that is commanded. */
        private Object                              desiredVal = null;

        /** Number of tries made to correct difference between reported and desired settings */
        private int                                 setAttempts = 0;
        
        /** Flag to record comparison failure to alert user / prevent multiplepopups */
        private boolean                             failFlag = false;
        
        /** Lock obejct used to controlaccess to override info */
        private Object                              configLock = new Object();
        
        /** Flag for tracking if override is active for this config */
        private boolean                             overrideActive = false;
        
        /** Value temporarily substituted for stored value of config */
        private Object                              overrideVal = null;
                

        /**
         * Constructor initializes value and prepares to store parameter names associated with value
         * @param label Name used with Axis object used in furio commands
         * @param desiredVal Desired value for this parameter
         * @param constructor Command constructor to build start an axis command with the desired value
         * @param supportsActiveConfig Set to true if this supports tracking of an active config
         */
        protected DesiredConfig(String label, Object desiredVal, AxisCommand.IFurioAxisCommandConstructor constructor, boolean supportsActiveConfig) {
            
            // Copy construcotr and label in
            this.label = label;
            this.desiredVal = desiredVal;
            cmdConstructor = constructor;
            
            // Create oid for parameter used to hold desired value
            configParamOid = axisType.getConfigBaseOid() + "." + label;
            
            // Create active config oid for this if we are supposed to use it.
            if (supportsActiveConfig) {
                activeConfigParamOid = axisType.getActiveConfigBaseOid() + "." + label;
            } else {
                activeConfigParamOid = null;
            }
            
            overrideActive = false;
        }

        /**
         * Get the command necessary to bring this in line with target.
         * Note that this reads the parameter value.  This is in active config
         * @return Axis command required to configure desired aspect.
         */
        protected AxisCommand getCommand() { 
            Object tgtVal = getActiveValue();
            // Only Integer values build a command; any other type yields null, so checkValue
            // counts an attempt without sending anything.
            if (tgtVal != null && tgtVal instanceof Integer) {
                return cmdConstructor.getCommand(axisName, (Integer)tgtVal);
            }
            return null;            
        }
        
        /**
         * @return Return value presently held by active configuration param.
         * Note that if an override is active this will be override value.
         */
        protected Object getActiveValue() {
            // A null override value falls back to the stored value even while overrideActive is
            // true.
            if (overrideActive && overrideVal != null) {
                return overrideVal;
            } else {
                return desiredVal;
            }
        }
        
        /**
         * @return Return stored value, whether or or not there is an override.
         */
        protected Object getStoredValue() {
            return desiredVal;
        }
        
        /**
         * Reset internal flags for tracking configuration attempts.  Needed,
         * for example, if we change stored config that is being compared against reported
         */
        private void resetFlags() {
            synchronized(configLock) {
                setAttempts = 0;
                failFlag = false;
            }
        }
        
        /**
         * Set stored config value in device
         * 
         * ONLY SHOULD BE CALLED INSIDE SYNCHRONIZED BLOCK!!!
         * @param newValue New value to store
         */
        protected void setStoredValue(Object newValue) {
            desiredVal = newValue;
            axisManager.setParamValue(configParamOid, newValue, false); 
            
            // Only need to do this if active config parameter being returned and being treated as one.
            if (!overrideActive && activeConfigParamOid != null) { 
                axisManager.setParamValue(activeConfigParamOid, newValue, false); 
            }            
        }
        
        /**
         * Set param value that is being reported.  Depending on override state,
         * sets active or stored param.
         * @param newValue New value of active parameter
         */
        private void setActiveValue(Object newValue) {
            if (overrideActive) {
                setOverride(newValue);
            } else {
                setStoredValue(newValue);
            }
            
        }
        
        /**
         * Called to update axis override
         * @param overrideValue Value of override
         */
        protected void setOverride(Object overrideValue) {
            
            // If value is valid, set the override
            if (overrideValue != null) {
                overrideVal = overrideValue;
                overrideActive = true;
                if (activeConfigParamOid != null) axisManager.setParamValue(activeConfigParamOid, overrideValue, false); 
            }
        }
        
        protected void clearOverride() {
            
            if (overrideActive) {
                // Reference comparison: the active param is rewritten unless the override is the
                // same object as the stored value.
                if (activeConfigParamOid != null && (overrideVal != desiredVal)) {
                    // Only set parameter if we have one and it is actually diffrerent
                    axisManager.setParamValue(activeConfigParamOid, desiredVal, false);
                }
                overrideActive = false;
            }
        }
            
        protected boolean isOverrideActive() { return overrideActive; }
            
      
        /**
         * Compare current reported value with desired value,
         * indicate when desired value is changing.
         * Only call inside synchronized block
         * @param reportedValue Reported value of parameter
         * @param reset If true, resets the retry tracking before comparing
         * @return Command object of desired action if state not one expected from previous writes with dif value
         */        
        protected AxisCommand checkValue(Object reportedValue, boolean reset) {
            
            // A reset clears both the attempt count and failFlag, so a new desired or override
            // value gets a fresh three tries.
            if (reset) resetFlags();
            
            boolean desiredChange = false;
            AxisCommand retCmd = null;
            
            Object tgtValue = getActiveValue();
            
            // Comparison is by reference, not equals(): boxed Integers from -128 to 127 are
            // cached, so the config values seen here compare equal when numerically equal, but
            // larger values or values of another boxed type count as a mismatch and trigger a
            // resend.
            if (reportedValue != tgtValue) {
                
                synchronized(configLock) {
                    
                    if (!failFlag) {
                        
                        // Each mismatch sends the set command up to MAX_SET_TRIES times (3); the
                        // next mismatch after that adopts the reported value as the new active
                        // value and sets failFlag so later mismatches adopt it silently.
                        if (setAttempts < MAX_SET_TRIES) {

                            String logStr = "Desired config for " + label + " on axis " + axisName + ": " + 
                                            tgtValue + " fails to match reported value " + reportedValue + 
                                            ". Sending request to set desired value to " + tgtValue;
                            if (reset) {
                                axisManager.getLogger().info(logStr);
                            } else {
                                axisManager.getLogger().warn(logStr);
                            }
                            retCmd = getCommand();
                            setAttempts++;
                            
                        } else {
                            
                            axisManager.getLogger().warn("Desired config for " + label + " on axis " + axisName + ": " + 
                                            tgtValue + " fails to match reported value " + reportedValue + 
                                            " after " + setAttempts + " attempts to set value.  Setting desired value to " + reportedValue);
                            failFlag = true;
                            desiredChange = true;
                            // Adopting the reported value writes either the override or the stored
                            // value depending on overrideActive, so a failed set never clobbers
                            // the stored value while an override is active.
                            setActiveValue(reportedValue);
                        }                        
                    } else {

                        axisManager.getLogger().warn("Desired config for " + label + " on axis " + axisName + ": " + 
                                    tgtValue + " fails to match reported value " + reportedValue + 
                                    " when failure already declared.  Setting desired value to " + reportedValue);
                        desiredChange = true;
                        setActiveValue(reportedValue);
                        
                    }
                    
                }                
                
                // We only store the desired value if it changed AND is NOT OVERRIDDEN!
                if (desiredChange && !overrideActive) axisManager.updateDataForAxis(axisTag, label, getStoredValue());
            }
            
            return retCmd;
        }
    }


    
}
