package com.tallarix.camera.generic.device.model;

/**
 * Interface is passed to a function to handle an event sending from a camera.
 * 
 */
public interface ICameraModelEventHandler {
    /**
     * Called once for each event whose category this handler was registered for. TallyManager
     * raises tally events from inside handleTallyConfigRequest, so a handler may run on the
     * caller's thread and should not block.
     */
    void handleEvent(ICameraModelEvent e);
}
