package com.tallarix.camera.generic.device.model;

/**
 * This is the camera functional model.  This is part of a pattern developed for the 
 * Map Object - a representation of the details of a camera as an interface.
 * 
 * 2 key classes are in use, one is the ICameraModelRequest, whose implementation
 * captures the details of a request.  A request can either be
 * *) A request to get information about the camera, or
 * *) A command to change something about a camera.
 * 
 * All request is pass through a single entry point.  A different AbstractRequest 
 * sub-class exists for each desired command, which define the details of what
 * the instance is requesting from the camera.
 * 
 * Requests generally are required to have data filled in when they are executed,
 * this is provided in the interface signature of each request, or as property of
 * the concrete class, and then a response will be passed back to the caller.  Most
 * request are executed asynchronously - requests should be marked as complete and
 * will then respond with a call to the provided async response handler.  
 * 
 * The "execute request" feature will not execute a request and return a response 
 * if executeRequest itself throws an exception.
 * 
 */
public interface ICameraModel {
    /**
     * 
     * @param req
     * @return The same request object passed in - in the case of a command, 
     * this variable will hold the result of the command.  If this request was for
     * asynchronous processing, the status will be COMPLETED.
     */
    ICameraModelRequest executeRequest(ICameraModelRequest req);
    
    /**
     * Register an event handler to listen for events from the camera.
     * Events filed currently are:
     *      Preset events:
     * EVT_PRESET_ADD - Result of a preset add operation.
     * EVT_PRESET_UPDATE - Result of a preset update operation.
     * EVT_PRESET_CUE_REQUEST - A preset has been selected for a pending CUE shot run.
     * EVT_PRESET_CUE - Start to execute the CUE of this preset's shot immediately.
     * EVT_PRESET_CUE_CANCEL - Progress to execute this preset shot's cue has been cancelled.
     * EVT_PRESET_CUE_DONE - Completed execution of this preset shot's cue.
     * EVT_PRESET_CUT_REQUEST - A preset has been selected for a pending CUT shot run.
     * EVT_PRESET_CUT - Started execution of this preset's shot CUT.
     * EVT_PRESET_CUT_DONE - Completed execution of a CUT for this preset's shot.
     * EVT_PRESET_RUN_REQUEST - A preset has been selected for a pending RUN shot run.
     * EVT_PRESET_RUN - Started execution of this preset's shot RUN.
     * EVT_PRESET_RUN_DONE - Completed execution of a RUN for this preset's shot.
     * EVT_PRESET_PROGRESS - Progress update on a current execution run for this camera.
     * EVT_PRESET_MOVEDSINCELASTRECALLED - After a preset has been recalled, other recall have been initiated.
     * 
     *      Movement events:
     * EVT_MOVE_RUN_REQUEST - Movement has been initiated based off of a preset.
     *  EVT_MOVE_RUN_CANCEL - Run for this preset was cancelled.
     *  EVT_MOVE_RUN_DONE - Run for this preset is complete.
     * EVT_MOVE_MOVEDSINCELASTRECALLED - Occurs, once one form of move starts after a preset has been recalled.
     *      Tally events:
     * EVT_TALLY_UPDATE - A tally's status has changed, noted by the event data (0 = on air, 1 = preview off air, 2 = no tally)
     *      System events:
     * EVT_SYSTEM_READY - The system is now initialised and ready to communicate with.
     * EVT_SYSTEM_NOTREADY - Something happened that means the system isn't ready to communicate
     * @param eventCat
     * @param h
     * @return True if handler registered, false if this handler is already registered for this event.
     */
    boolean registerEventHandler(String eventCat, ICameraModelEventHandler h);
    
    /**
     * Deregister an event handler that was previously registered for the camera.
     * Events filed currently are:
     *      Preset events:
     * EVT_PRESET_ADD - Result of a preset add operation.
     * EVT_PRESET_UPDATE - Result of a preset update operation.
     * EVT_PRESET_CUE_REQUEST - A preset has been selected for a pending CUE shot run.
     * EVT_PRESET_CUE - Start to execute the CUE of this preset's shot immediately.
     * EVT_PRESET_CUE_CANCEL - Progress to execute this preset shot's cue has been cancelled.
     * EVT_PRESET_CUE_DONE - Completed execution of this preset shot's cue.
     * EVT_PRESET_CUT_REQUEST - A preset has been selected for a pending CUT shot run.
     * EVT_PRESET_CUT - Started execution of this preset's shot CUT.
     * EVT_PRESET_CUT_DONE - Completed execution of a CUT for this preset's shot.
     * EVT_PRESET_RUN_REQUEST - A preset has been selected for a pending RUN shot run.
     * EVT_PRESET_RUN - Started execution of this preset's shot RUN.
     * EVT_PRESET_RUN_DONE - Completed execution of a RUN for this preset's shot.
     * EVT_PRESET_PROGRESS - Progress update on a current execution run for this camera.
     * EVT_PRESET_MOVEDSINCELASTRECALLED - After a preset has been recalled, other recall have been initiated.
     * 
     *      Movement events:
     * EVT_MOVE_RUN_REQUEST - Movement has been initiated based off of a preset.
     *  EVT_MOVE_RUN_CANCEL - Run for this preset was cancelled.
     *  EVT_MOVE_RUN_DONE - Run for this preset is complete.
     * EVT_MOVE_MOVEDSINCELASTRECALLED - Occurs, once one form of move starts after a preset has been recalled.
     *      Tally events:
     * EVT_TALLY_UPDATE - A tally's status has changed, noted by the event data (0 = on air, 1 = preview off air, 2 = no tally)
     *      System events:
     * EVT_SYSTEM_READY - The system is now initialised and ready to communicate with.
     * EVT_SYSTEM_NOTREADY - Something happened that means the system isn't ready to communicate
     * @param ev
     * @param h
     * @return 
     */
    boolean deregisterEventHandler(String ev, ICameraModelEventHandler h);

    /**
     * Deregister an event handler for the camera. This version of this method
     * will deregister this handler from all event types.
     * @param h
     * @return 
     */
    boolean deregisterEventHandler(ICameraModelEventHandler h);
    
    /** 
     * Register an event handler that matches CamChange events only.
     * @param ev
     * @param h
     * @return 
    */
    boolean registerCamChangeEventHandler(String ev, ICameraModelEventHandler h);
    
    /** 
     * Deregister a CamChange event handler.
     * @param ev
     * @param h
     * @return 
     */
    boolean deregisterCamChangeEventHandler(String ev, ICameraModelEventHandler h);
    
    /** 
     * Deregister a CamChange event handler.
     * @param h
     * @return 
     */
    boolean deregisterCamChangeEventHandler(ICameraModelEventHandler h);
    
    /**
     * Use this method to call a "close" effect for the camera model.
     * If the camera model needs to close connections or any other work to
     * terminate correctly when not in use, this feature should be used to 
     * do so.
     */
    void close();
    
    /**
     * Initialize the camera model. This can involve loading data from the database, making own-position reports,
     * anything that needs to occur before this camera model is considered "ready to use".
     * Calling this method with `force=true` means that wherever possible, everything set up on the camera
     * will be reset to factory values.
     */
    void initialize(boolean force);
    
    /**
     * Checks if a camera is "online" i.e. available for use.  
     * 
     * This is an asynchronous process in the Panasonic model, as the individual 
     * components are accessed as a sequence of web requests.  If the camera is 
     * available for use, the event handler will be fired with "EVT_SYSTEM_READY".
     * If the camera is marked as being unavailable for use, the event handler will 
     * be fired with "EVT_SYSTEM_NOTREADY".
     */
    boolean checkOnline();    
    
    /**
     * Tell this camera model that the device has been finished initialising.
     * Now it can use Event and Logging services.
     */
    void setDeviceInitialized(boolean isInitalized);
    
    /**
     * Reports whether the named command can be run on this camera model. The interface sets no
     * rule for an unknown command name, so callers should treat false as "do not send" rather than
     * as an error.
     */
    boolean checkCommandExecutable(String command);
}
