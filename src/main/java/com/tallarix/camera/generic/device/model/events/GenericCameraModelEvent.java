/*
 * Holds one camera-model event. Category, type and triggering session are fixed at construction,
 * while the optional payload is set only by the four-argument constructor. The two typed getters
 * read the payload as a string-keyed map and turn any mismatch into null rather than an exception.
 */
package com.tallarix.camera.generic.device.model.events;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;

import java.util.Map;

/**
 * Use this class to hold a generated event in a standard format.
 * 
 * Generic camera model event.
 * 
 */
public class GenericCameraModelEvent implements ICameraModelEvent {

    private final String cat;
    private final String type;
    private final ISessionId sessionId;
    
    /**
     * Left null by the two- and three-argument constructors, so both map getters return null for
     * those events.
     */
    private Object data;
    
    public GenericCameraModelEvent(String cat, String type)
    {
        this(cat, type, null);
    }
    
    public GenericCameraModelEvent(String cat, String type, ISessionId sessionId)
    {
        this.type = type;
        this.cat = cat;
        this.sessionId = sessionId;
    }
    
    public GenericCameraModelEvent(String cat, String type, ISessionId sessionId, Object dataVal)
    {
        this.type = type;
        this.cat = cat;
        this.data = dataVal;
        this.sessionId = sessionId;
    }
    
    @Override
    public String getEventType() {
        return type;
    }

    @Override
    public String getEventCat() {
        return cat;
    }

    @Override
    public Object getEventData() {
        return data;
    }

    @Override
    public ISessionId getSessionId() {
        return sessionId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Integer getIntData(String key) {
        try {
            // A null payload throws NullPointerException and a non-map payload throws
            // ClassCastException, and both are caught. A value of the wrong type fails the Integer
            // cast on return and also yields null: on a progress map, "presetid" returns the id
            // but "duration", a Float, returns null.
            return ((Map<String, Integer>)data).get(key);
        } catch (NullPointerException | ClassCastException e) {
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public String getStringData(String key) {
        try {
            return ((Map<String, String>)data).get(key);
        } catch (NullPointerException | ClassCastException e) {
            return null;
        }
    }
    
}
