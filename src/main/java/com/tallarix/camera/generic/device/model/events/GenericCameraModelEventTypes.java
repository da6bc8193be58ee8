/*
 * Defines the category and type strings that camera-model events carry, plus static factories that
 * build preset recall events from a shot type and a recall type. Each factory handles only
 * ShotType.Preset, picking the type for Cue, Cut or Run where a recall type is taken. It returns
 * null for any other shot type or unmatched recall type, so callers must check for null before
 * passing the event on. Request, start, cancel and completion events carry the shot id as an
 * Integer payload. The progress event carries a map readable through
 * GenericCameraModelEvent.getIntData.
 */
package com.tallarix.camera.generic.device.model.events;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.furio.device.model.RecallType;
import com.tallarix.camera.generic.furio.device.model.ShotType;

import java.util.HashMap;
import java.util.Map;

/**
 * A list of possible event types and categories.
 * 
 */
public class GenericCameraModelEventTypes {
    
    /**
     * Category strings. The recall factories pair EVT_CAT_PRESET with EVT_TYPE_PRESET_ types, and
     * TallyManager pairs EVT_CAT_TALLY with EVT_TYPE_TALLY_UPDATE.
     */
    public static final String EVT_CAT_PRESET = "EVT_PRESET";
    public static final String EVT_CAT_MOVE = "EVT_MOVE";
    public static final String EVT_CAT_SHOT = "EVT_SHOT";
    public static final String EVT_CAT_BANK = "EVT_BANK";
    public static final String EVT_CAT_AXIS = "EVT_AXIS";
    public static final String EVT_CAT_TALLY = "EVT_TALLY";
    public static final String EVT_CAT_SYSTEM = "EVT_SYSTEM";
    public static final String EVT_CAT_AXISSTATUSUPDATE = "EVT_AXISSTATUSUPDATE";
    public static final String EVT_CAT_CAMSETTINGUPDATE = "EVT_CAMSETTINGUPDATE";
    public static final String EVT_CAT_CAMCHANGE = "EVT_CAMCHANGE";
    
    /**
     * Preset type strings repeat their category's prefix, e.g. "EVT_PRESET_CUE" under
     * "EVT_PRESET". Events hold category and type as separate fields, so the prefix is a naming
     * pattern only and nothing here parses it.
     */
    public static final String EVT_TYPE_PRESET_ADD = "EVT_PRESET_ADD";
    public static final String EVT_TYPE_PRESET_UPDATE = "EVT_PRESET_UPDATE";
    public static final String EVT_TYPE_PRESET_META_CHANGED = "EVT_PRESET_META_CHANGED";
    public static final String EVT_TYPE_PRESET_META_REJECTED = "EVT_PRESET_META_REJECTED";
    /**
     * The cut, cue and run groups each form a request, start, done sequence, and the factories
     * below choose one member of a group from the RecallType.
     */
    public static final String EVT_TYPE_PRESET_CUT_REQ = "EVT_PRESET_CUT_REQUEST";
    public static final String EVT_TYPE_PRESET_CUT = "EVT_PRESET_CUT";
    public static final String EVT_TYPE_PRESET_CUT_DONE = "EVT_PRESET_CUT_DONE";
    public static final String EVT_TYPE_PRESET_CUE_REQ = "EVT_PRESET_CUE_REQUEST";
    public static final String EVT_TYPE_PRESET_CUE = "EVT_PRESET_CUE";
    public static final String EVT_TYPE_PRESET_CUE_DONE = "EVT_PRESET_CUE_DONE";
    public static final String EVT_TYPE_PRESET_CUE_CANCEL = "EVT_PRESET_CUE_CANCEL";
    public static final String EVT_TYPE_PRESET_CANCEL = "EVT_PRESET_CANCEL"; // Used when cancelling a CUT
    public static final String EVT_TYPE_PRESET_RUN_REQ = "EVT_PRESET_RUN_REQUEST";
    public static final String EVT_TYPE_PRESET_RUN = "EVT_PRESET_RUN";
    public static final String EVT_TYPE_PRESET_RUN_DONE = "EVT_PRESET_RUN_DONE";
    public static final String EVT_TYPE_PRESET_RUN_CANCEL = "EVT_PRESET_RUN_CANCEL";
    public static final String EVT_TYPE_PRESET_PROGRESS = "EVT_PRESET_PROGRESS";
    public static final String EVT_TYPE_PRESET_DELETE = "EVT_PRESET_DELETE";
    public static final String EVT_TYPE_PRESET_MOVE = "EVT_PRESET_MOVE";
    public static final String EVT_TYPE_PRESET_COPY = "EVT_PRESET_COPY";
    public static final String EVT_TYPE_PRESET_CLONE = "EVT_PRESET_CLONE";
    public static final String EVT_TYPE_PRESET_MOVEDSINCELASTRECALLED = "EVT_PRESET_MOVEDSINCELASTRECALLED";
    
    /**
     * Move type strings; no factory in this class produces them, since every factory returns an
     * EVT_CAT_PRESET event or null.
     */
    public static final String EVT_TYPE_MOVE_CUE = "EVT_MOVE_CUE";
    public static final String EVT_TYPE_MOVE_CUE_DONE = "EVT_MOVE_CUE_DONE";
    public static final String EVT_TYPE_MOVE_CUE_CANCEL = "EVT_MOVE_CUE_CANCEL";
    public static final String EVT_TYPE_MOVE_RUN_REQ = "EVT_MOVE_RUN_REQUEST";
    public static final String EVT_TYPE_MOVE_RUN = "EVT_MOVE_RUN";
    public static final String EVT_TYPE_MOVE_RUN_DONE = "EVT_MOVE_RUN_DONE";
    public static final String EVT_TYPE_MOVE_RUN_CANCEL = "EVT_MOVE_RUN_CANCEL";
    public static final String EVT_TYPE_MOVE_MOVEDSINCELASTRECALLED = "EVT_MOVE_MOVEDSINCELASTRECALLED";
    
    public static final String EVT_TYPE_SHOT_NEW_ACTIVE_SHOT = "EVT_SHOT_NEW_ACTIVE_SHOT";
    public static final String EVT_TYPE_SHOT_NEW_ACTIVE_STATE = "EVT_SHOT_NEW_ACTIVE_STATE";
    
    public static final String EVT_TYPE_BANK_REFRESH = "EVT_BANK_REFRESH";
    public static final String EVT_TYPE_BANK_ADD = "EVT_BANK_ADD";
    public static final String EVT_TYPE_BANK_DELETE = "EVT_BANK_DELETE";
    public static final String EVT_TYPE_BANK_RENAMED = "EVT_BANK_RENAMED";
    
    
    /**
     * These are readable sentences rather than identifiers, so they are not interchangeable with
     * the EVT_TYPE_ constants.
     */
    public static final String EVT_STRING_BANK_REFRESH_REBUILDBANKS = "Banks rebuilt.";
    public static final String EVT_STRING_BANK_REFRESH_IMPORTDATA = "New bank data imported.";
    public static final String EVT_STRING_BANK_REFRESH_OFFSETCHANGED = "Preset display offset changed.";
    
    public static final String EVT_TYPE_AXIS_PTZ_CONTROL_ENABLE = "EVT_AXIS_PTZ_CONTROL_ENABLE";
    public static final String EVT_TYPE_AXIS_PTZ_CONTROL_MOVE_START = "EVENT_AXIS_PTZ_CONTROL_MOVE_START";
    public static final String EVT_TYPE_AXIS_PTZ_CONTROL_MOVE_STOP = "EVENT_AXIS_PTZ_CONTROL_MOVE_STOP";
    
    /**
     * TallyManager sends the new state as an Integer payload: 0 on air, 1 preview, 2 no tally.
     */
    public static final String EVT_TYPE_TALLY_UPDATE = "EVT_TALLY_UPDATE";
    public static final String EVT_STRING_TALLY_STATECHANGED = "Tally state changed";
    
    public static final String EVT_TYPE_SYSTEM_READY = "EVT_SYSTEM_READY";
    public static final String EVT_TYPE_SYSTEM_NOTREADY = "EVT_SYSTEM_NOTREADY";
    
    /**
     * Create an event indicating that a recall was requested.
     * @param shotType
     * @param recallType
     * @param sessionId
     * @param shotId
     * @return 
     */
    public static GenericCameraModelEvent getRecallRequestedEvent(ShotType shotType, RecallType recallType, ISessionId sessionId, int shotId) {
        // Both stay null unless a branch below sets them, and the null check at the end depends on
        // that.
        String evCat = null, evType = null;
        // Any shot type other than Preset skips the branch entirely, leaving evCat null so the
        // method returns null.
        if (shotType == ShotType.Preset) {
            // Get event type and category
            evCat = EVT_CAT_PRESET;
            if (recallType == RecallType.Cue) {
                evType = EVT_TYPE_PRESET_CUE_REQ;
            }
            else if (recallType == RecallType.Cut) {
                evType = EVT_TYPE_PRESET_CUT_REQ;
            }
            else if (recallType == RecallType.Run) {
                evType = EVT_TYPE_PRESET_RUN_REQ;
            }
        }
        // Both must be set. A Preset with a recall type other than Cue, Cut or Run, including
        // null, leaves evType null and also returns null.
        if (evCat != null && evType != null) {
            // shotId is boxed to an Integer payload, so listeners read it with getEventData.
            // getIntData would return null because the payload is not a map.
            return new GenericCameraModelEvent(evCat, evType, sessionId, shotId);
        }
        return null;
    }
    
    /**
     * Create an event indicating that a recall has started.
     * @param shotType
     * @param recallType
     * @param sessionId
     * @param shotId
     * @return 
     */
    public static GenericCameraModelEvent getRecallStartedEvent(ShotType shotType, RecallType recallType, ISessionId sessionId, int shotId) {
        // Same selection as getRecallRequestedEvent, but mapping to the started types, e.g. Preset
        // with Cut gives EVT_PRESET and EVT_PRESET_CUT.
        String evCat = null, evType = null;
        if (shotType == ShotType.Preset) {
            // Get event type and category
            evCat = EVT_CAT_PRESET;
            if (recallType == RecallType.Cue) {
                evType = EVT_TYPE_PRESET_CUE;
            }
            else if (recallType == RecallType.Cut) {
                evType = EVT_TYPE_PRESET_CUT;
            }
            else if (recallType == RecallType.Run) {
                evType = EVT_TYPE_PRESET_RUN;
            }
        }
        if (evCat != null && evType != null) {
            return new GenericCameraModelEvent(evCat, evType, sessionId, shotId);
        }
        return null;
    }
    
    /**
     * Create an event indicating that a recall was cancelled.
     * @param shotType
     * @param recallType
     * @param sessionId
     * @param shotId
     * @return 
     */
    public static GenericCameraModelEvent getRecallCancelledEvent(ShotType shotType, RecallType recallType, ISessionId sessionId, int shotId) {
        String evCat = null, evType = null;
        if (shotType == ShotType.Preset) {
            // Get event type and category
            evCat = EVT_CAT_PRESET;
            if (recallType == RecallType.Cue) {
                evType = EVT_TYPE_PRESET_CUE_CANCEL;
            }
            else if (recallType == RecallType.Cut) {
                // Cut cancellation uses the general EVT_TYPE_PRESET_CANCEL, while Cue and Run have
                // their own cancel types.
                evType = EVT_TYPE_PRESET_CANCEL;
            }
            else if (recallType == RecallType.Run) {
                evType = EVT_TYPE_PRESET_RUN_CANCEL;
            }
        }
        if (evCat != null && evType != null) {
            return new GenericCameraModelEvent(evCat, evType, sessionId, shotId);
        }
        return null;
    }
    
    /**
     * Create an event indicating that a recall was completed.
     * @param shotType
     * @param recallType
     * @param sessionId
     * @param shotId
     * @return 
     */
    public static GenericCameraModelEvent getRecallCompletedEvent(ShotType shotType, RecallType recallType, ISessionId sessionId, int shotId) {
        // Maps to the DONE types; the null rules match the other recall factories.
        String evCat = null, evType = null;
        if (shotType == ShotType.Preset) {
            // Get event type and category
            evCat = EVT_CAT_PRESET;
            if (recallType == RecallType.Cue) {
                evType = EVT_TYPE_PRESET_CUE_DONE;
            }
            else if (recallType == RecallType.Cut) {
                evType = EVT_TYPE_PRESET_CUT_DONE;
            }
            else if (recallType == RecallType.Run) {
                evType = EVT_TYPE_PRESET_RUN_DONE;
            }
        }
        if (evCat != null && evType != null) {
            return new GenericCameraModelEvent(evCat, evType, sessionId, shotId);
        }
        return null;
    }
    
    /**
     * Create an event indicating that a recall is in progress.
     * @param shotType
     * @param sessionId
     * @param shotId
     * @param totalDurationSecs Total duration of the preset pattern in seconds.
     * @param remainDurationSecs Remaining duration of the preset pattern in seconds.
     * @return 
     */
    public static GenericCameraModelEvent getRecallProgressEvent(ShotType shotType, ISessionId sessionId, int shotId, float totalDurationSecs, float remainDurationSecs) {
        // Takes no recall type, so any Preset request produces an event; only other shot types
        // return null.
        String evCat = null, evType = null;
        if (shotType == ShotType.Preset) {
            // Get event type and category
            evCat = EVT_CAT_PRESET;
            evType = EVT_TYPE_PRESET_PROGRESS;
            
            // Capacity 3 holds exactly the three entries put below.
            Map<String, Object> args = new HashMap<>(3);
            // The id is boxed as Integer under "presetid", the one entry that getIntData can read.
            args.put("presetid", shotId);
            // The float durations are boxed as Float, so listeners must use getEventData and cast.
            // Example: shotId 7, total 10.5 and remaining 4.0 give {presetid=7, duration=10.5,
            // durationRemaining=4.0}. getIntData("presetid") returns 7 but getIntData("duration")
            // returns null.
            args.put("duration", totalDurationSecs);
            args.put("durationRemaining", remainDurationSecs);
            
            
            return new GenericCameraModelEvent(evCat, evType, sessionId, args);
        }
        return null;
    }
    
    /**
     * Create an event indicating that the camera has moved since the preset was last recalled.
     * @param shotType
     * @param sessionId
     * @param shotId
     * @return 
     */
    public static GenericCameraModelEvent getRecallMovedAwayEvent(ShotType shotType, ISessionId sessionId, int shotId) {
        // Like the progress factory, takes no recall type, so the shot type alone decides between
        // an event and null.
        String evCat = null, evType = null;
        if (shotType == ShotType.Preset) {
            // Get event type and category
            evCat = EVT_CAT_PRESET;
            evType = EVT_TYPE_PRESET_MOVEDSINCELASTRECALLED;
            // The payload is the boxed shot id, as in the recall factories.
            return new GenericCameraModelEvent(evCat, evType, sessionId, shotId);
        }
        return null;
    }
  
}
