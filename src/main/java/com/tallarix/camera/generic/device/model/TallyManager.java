package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEventTypes;
import com.tallarix.camera.generic.device.model.requests.TallyChangeRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

/**
 * Generic tally state handler.  This captures the general behaviour for
 * tally management that applies across all models of camera.
 * 
 * Tally states: 0 = on air, 1 = preview, 2 = no tally.
 * 
 */
public abstract class TallyManager {
    
    /**
     * Used for parameter lookups such as tally.to.camera and for publishing tally events. It is
     * fixed for the manager's lifetime.
     */
    private final GenericModel cameraModel;
    /**
     * Holds 0 for on air, 1 for preview and 2 for no tally. It starts at 2. It is volatile because
     * handleTallyConfigRequest writes it without the lock that setToCamera and setLightsOnCamera
     * hold.
     */
    private volatile int tallyState;
    private volatile boolean tallyActive = false;
    /**
     * Guarded by this object's lock, since it is read and written only in synchronized methods.
     * Its default of false means no lights are driven until the tally.to.camera parameter equals
     * the Integer 1.
     */
    private boolean toCamera = false; // Whether the tally lights are also driven on the camera itself
    private final GenericCameraDevice device;
    private final IGenericCameraLogger log;
    public final Param<?> redParam;
    public final Param<?> greenParam;
    public final Param<?> tallyStateParam;
    
    /**
     * Creates the tally manager for the camera model and initialises the
     * tally parameters.
     * @param cameraModel 
     */
    public TallyManager(GenericModel cameraModel)
    {
        this.cameraModel = cameraModel;
        this.device = cameraModel.getDevice();
        this.log = cameraModel.getLogger();
        // Starting at no tally means the first request that is active or not red-free will count
        // as a change and raise an event.
        tallyState = 2;

        // These lookups may return null. The initialising writes below catch the resulting
        // NullPointerException and only log it, so construction still completes.
        redParam = device.getParam(OIDUtils.getFrom("tally.redtally.on"));
        greenParam = device.getParam(OIDUtils.getFrom("tally.greentally.on"));
        tallyStateParam = device.getParam(OIDUtils.getFrom("tally.state"));
        
        // Initialise param values
        tallyActive = false;
        try
        {
            redParam.setValue(device, 0, 0, Param.UpdateType.Report);
            greenParam.setValue(device, 0, 0, Param.UpdateType.Report);
            tallyStateParam.setValue(device, tallyState, 0, Param.UpdateType.Report);
        }
        catch (ParameterEncodingException | NullPointerException e) 
        {
            log.exception(e, "When TallyManager initializing parameter values");
        }
        // Called last so the camera-light option is read after the parameters are reset. Because
        // tallyActive is false here, setToCamera only records the flag and turns no lights on.
        onTallyOptionChanged();
    }

    /**
     * Re-reads the tally.to.camera option and applies it. Only an Integer value changes anything:
     * 1 enables lights on the camera and any other integer disables them. A null or non-Integer
     * value leaves the current setting as it is.
     */
    public void onTallyOptionChanged() {
        Object toCamera = cameraModel.getParamValue("tally.to.camera");
        if (toCamera != null && toCamera instanceof Integer) {
            setToCamera(((int) toCamera) == 1);
        }
    }
    
    /**
     * Get the camera model for this manager - used by implementing classes.
     * @return The camera model.
     */
    protected GenericModel getCameraModel()
    {
        return cameraModel;
    }
    
    /**
     * Nothing happens when the flag is unchanged. A change while the tally is active repaints the
     * lights at once: enabling shows the current state, and disabling turns both lights off.
     */
    public synchronized void setToCamera(boolean active) {
        if (toCamera != active) {
            toCamera = active;
            if (tallyActive) {
                if (toCamera) {
                    setLightsOnCamera(tallyState);
                }
                else {
                    setRedTallyOnCamera(false, false);
                    setGreenTallyOnCamera(false, false);
                }
            }
        }
    }

    /**
     * Red wins over green. For example, red=true and green=true with active=true gives state 0,
     * while any request with active=false gives 2. An event is raised only when the state or the
     * active flag changes. The response is always "OK", even when writing a parameter failed.
     */
    public TallyChangeRequest handleTallyConfigRequest(TallyChangeRequest request) {
        
        int newTallyState = 2;
        String logState = "";
        int green = request.getGreen() ? 1 : 0;
        int red = request.getRed() ? 1 : 0;
        boolean sourceActive = request.getActive();

        try
        {
            // The red and green parameters mirror the request on every call, even when the derived
            // tally state does not change.
            redParam.setValue(device, red, 0, Param.UpdateType.Report);
            greenParam.setValue(device, green, 0, Param.UpdateType.Report);
        }
        catch (ParameterEncodingException | NullPointerException e) 
        {
            log.exception(e, "Error when setting parameter values");
        }

        // Set the state of the tally ready for sending as an event
        if (!sourceActive) {
            newTallyState = 2;
        } 
        else {
            if (red == 1) {
                newTallyState = 0;
                logState = "Tally state changed to ON-AIR";
            }
            else if (green == 1) {
                newTallyState = 1;
                logState = "Tally state changed to PREVIEW";
            }
            else {
                newTallyState = 2;
                logState = "Tally state changed to OFF-AIR";
            }
        }

        // Send out an event to the target camera with the new tally state as an int
        try
        {
            // This condition suppresses duplicate events. A repeated identical request updates
            // only the red and green parameters.
            if(newTallyState != tallyState || sourceActive != tallyActive) {
                // Store the state locally
                tallyActive = sourceActive;
                tallyState = newTallyState;

                if (tallyStateParam != null)
                    tallyStateParam.setValue(device, tallyState, 0, Param.UpdateType.Report);
                                            
                cameraModel.onEvent(new GenericCameraModelEvent(GenericCameraModelEventTypes.EVT_CAT_TALLY,GenericCameraModelEventTypes.EVT_TYPE_TALLY_UPDATE, request.getSessionId(), tallyState));

                // The local state and the parameter are updated before the event is sent, so a
                // handler that reads the parameter sees the new value. If setValue throws, the
                // event and the lights are skipped, but the stored state has already changed.
                setLightsOnCamera(tallyState);
                // When the source is inactive this logs an empty string, because logState is never
                // set on that path.
                log.info(logState);

            }
        }
        catch (ParameterEncodingException e)
        {
            log.exception(e, "Error setting tally state");
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        return request;
    }
    
    /**
     * Maps the state to lights: 0 turns on red only, 1 turns on green only, and anything else
     * turns both off. Both setters receive the full pair of flags. This does nothing unless
     * toCamera is set.
     */
    protected synchronized void setLightsOnCamera(int tallyState) {
        if (toCamera) {
            boolean camRed = false;
            boolean camGreen = false;
            if (tallyState == 0)
                camRed = true;
            else if (tallyState == 1)
                camGreen = true;
            setRedTallyOnCamera(camRed, camGreen);
            setGreenTallyOnCamera(camRed, camGreen);
        }
    }
    
    /**
     * Implementation to set red tally on camera. Most camera models cannot do this, so its left up to subclasses to implement.
     * @param redTallyOn Should red tally be turned on?
     * @param greenTallyOn Should green tally be turned on?
     */
    protected void setRedTallyOnCamera(boolean redTallyOn, boolean greenTallyOn) {
    }
    
    /**
     * Implementation to set green tally on camera. Most camera models cannot do this, so its left up to subclasses to implement.
     * @param redTallyOn Should red tally be turned on?
     * @param greenTallyOn Should green tally be turned on?
     */
    protected void setGreenTallyOnCamera(boolean redTallyOn, boolean greenTallyOn) {
    }
    
}
