package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.ISessionId;

/**
 * An event sent from a camera model - events hold a category, a type, optional
 * event data and the session ID that triggered the event.
 * 
 */
public interface ICameraModelEvent {
    
    /**
     * Event categories map to source systems - this ties in with the vra code
     * for a camera, rather than the controller design i.e. Furio, Live, Simple
     * Get event request type
     * @return 
     */
    String getEventCat();    
    
    /**
     * Specific event type.
     * @return 
     */
    String getEventType();
    
    /**
     * Data can be used for both AbstractCommand and AbstractQuestion types, though
     * not all types used this data.
     * Arguments - this is a key->object map to contain the various arguments needed
     * for a specific command provided.  Each type of request should have a static 
     * respository of data defining the key needed for the particular args map.  Look
     * for the data there.
     * @return 
     */
    Object getEventData();    

    /**
     * Get the session ID that triggered this event (if there was one).
     * @return 
     */
    ISessionId getSessionId();
    
    /**
     * Convenience method to get a key from the event data map. Null if this isn't the correct format for a key.
     * @param key
     * @return 
     */
    Integer getIntData(String key);
    
    /**
     * Convenience method to get a key from the event data map. Null if this isn't the correct format for a key.
     * @param key
     * @return 
     */
    String getStringData(String key);
}
