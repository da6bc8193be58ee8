package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamListener;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Manages progress of a shot that is currently in progress.
 * <br>
 * This class is essentially a separate model for the shot progress params.  It holds the shot which is currently in
 * progress or last completed if there is no shot in progress, and a timer which updates the shot duration and other
 * related UI params.
 * <br>
 * All recall progress events should be routed through this class so that it can maintain its own state, then perform
 * the update through the PresetManager.
 * 
 */
public class ShotProgressManager {
    /**
     * Each tick recomputes progress from the wall clock, so the interval only sets how often the
     * UI refreshes; 100 ms also becomes the 0.1 s step of the progress param range.
     */
    private static final int PROGRESS_TICK_MILLIS = 100;        // delay between updating progress countdown
    /**
     * One decimal place, used both for the label text and the constraint precision, so 2.35 s
     * shows as "2.4" (rounding per the default locale format).
     */
    private static final int DURATION_PRECISION = 1;            // decimal places of precision
    private static final String DEFAULT_SHOT_NAME = "";         // default shot name if none provided
    
    
    private final FurioPresetManager presetManager;
    private final Param<?> progressParam;                                       // progress param that tracks progress and duration of shot recall

    /**
     * Guards shotInProgress, shotProgressState, recallTypeInProgress, the recall timing fields,
     * isAborted, isStarted and progressTask; param updates and events are sent outside it.
     */
    private Object progressLock = new Object();                                 // shared lock for updating progress parameters
    private ScheduledFuture<?> progressTask = null;                             // scheduled task that counts progress of a recall
    /**
     * Absolute wall-clock time the recall is expected to finish; the countdown derives elapsed
     * time from it rather than adding up ticks.
     */
    private long recallStopMillis;                                              // time complete, in milliseconds in time.millis
    private float recallDurationSecs;                                           // total duration a shot
    private float recallProgressSecs;                                           // time elapsed since the shot was last recalled
    /**
     * Never null: cleared by assigning the null shot, so callers can always call methods on it.
     */
    private IShot shotInProgress = NullShot.getNullShot(); // shot currently in progress or if none in progress, last recalled
    private ShotState shotProgressState = ShotState.NONE;                       // shot progress state
    private RecallType recallTypeInProgress = RecallType.None;                  // type of recall for the current shot
    private boolean isAborted;                                                  // is motion aborted for the current shot
    private boolean isStarted;                                                  // has the shot progress started

    /**
     * Volatile because readiness is read from recall callbacks and timer ticks without taking
     * progressLock.
     */
    private volatile boolean isSystemReady = false;
    
    public ShotProgressManager (FurioPresetManager presetManager) {
        this.presetManager = presetManager;
        progressParam = presetManager.getModel().locateParam("shot.progress.progress");
    }
    
    /**
     * Checks if the given shot is currently in progress.
     * <br>
     * This includes any recall of the shot whether a new shot or it's just the same shot is currently being recalled.
     * 
     * @param shot      preset shot or NullShot 
     * @return true if current recall in progress is for the same shot as the given one
     */
    protected boolean isShotInProgress(IShot shot) {
        // Takes progressLock so the state and shot are read as a matching pair; callers that
        // already hold the lock re-enter it, since Java monitors are reentrant.
        synchronized (progressLock) {
            if (shotProgressState.getIsRecallInProgress()) {
                if (shot.isSameShotAs(shotInProgress)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Checks if current recall is aborted.
     * 
     * @return true if current recall is aborted
     */
    protected boolean isMotionAborted() {
        // Read without the lock; it is a single boolean flag, so a slightly stale value is
        // possible.
        return isAborted;
    }
    
    /**
     * Checks if the given shot is currently last recalled.
     * <br>
     * This includes any completed recall of the shot whether a new shot or it's just the same shot.
     *  
     * @param shot      preset shot or NullShot 
     * @return true if the last recalled shot is the same shot as the given one
     */
    protected boolean isShotLastRecalled(IShot shot) {
        synchronized (progressLock) {
            if (shotProgressState.getIsLastRecalled()) {
                if (shot.isSameShotAs(shotInProgress)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Called when the system readiness changes.
     * <br>
     * When the system is no longer ready, any progress is aborted and the active shot is cleared.
     * 
     * @param isReady       true if ready, false if not ready
     */
    public void onSystemReady(boolean isReady) {
        // Only an actual change is acted on, so repeated not-ready notifications do not clear the
        // shot or log again.
        if (isReady != isSystemReady) {
            if (isReady) {
                presetManager.getLogger().info("ShotProgressManager - system ready, starting to track active shot");
                isSystemReady = true;
            } else {
                presetManager.getLogger().info("ShotProgressManager - system no longer ready, stopping tracking of active shot");
                isSystemReady = false;
                // The abort must run before the shot is cleared, because abortProgressCountdown
                // only acts when the given shot is the one in progress.
                abortProgressCountdown(shotInProgress);
                setNewShotInProgress(NullShot.getNullShot(), RecallType.None, ShotState.NONE);
            }
        }
    }
    
    /**
     * Called when a shot has been deleted.
     * <br>
     * If the current shot in progress has been deleted from the stored shots, then clear it. (This does not wait for the current 
     * shot recall to complete.)
     * 
     * @param deletedShot      shot that was deleted
     */
    public void onShotDeleted(IShot deletedShot) {
        // An invalid deleted shot could otherwise match the null shot currently held and trigger a
        // needless clear.
        if (IShot.isValid(deletedShot)) {
            if (shotInProgress.isSameShotAs(deletedShot)) {
                synchronized (progressLock) {
                    if (progressTask != null) {
                        progressTask.cancel(false);
                        progressTask = null;
                    }
                }
                setNewShotInProgress(NullShot.getNullShot(), RecallType.None, ShotState.NONE);

                presetManager.getLogger().info("Active shot " + deletedShot.getShotString() +
                        " has been deleted.");
            }
        }
    }

    /**
     * Registered on the name param of the active Preset only; it is moved from the old shot to the
     * new one by setNewShotInProgress, so at most one shot's rename updates the UI.
     */
    private ParamListener shotNameChangedParamListener = new ParamListener() {
        @Override
        public void paramChanged(Param<?> param) {
            if (IShot.isValid(shotInProgress)) {
                presetManager.setParamValue("shot.progress.name", shotInProgress.getName(), false);

                presetManager.getLogger().info("Active shot " + shotInProgress.getShotString() +
                        " has been renamed.");
            }
        }
    };
    
    /**
     * Sets the last recalled shot from the camera.
     * <p>
     * If there's a recall is already in progress, then the new shot is ignored.
     * 
     * @param shot          last recalled shot
     * @param hasMoved      true if the camera has moved away from the shot
     */
    public void setLastRecalledStatus(IShot shot, boolean hasMoved) {
        // Held under progressLock so a recall starting at the same moment cannot be overwritten
        // by this camera status.
        synchronized (progressLock) {
        if (!shotProgressState.getIsRecallInProgress()) {
            // Not currently interacting with a shot, so force an update of the shot progress state.
            RecallType newRecallType = RecallType.None;
            ShotState newProgressState;
            if (IShot.isValid(shot)) {
                // An invalid shot gives NONE whatever hasMoved says.
                newProgressState = hasMoved ? ShotState.MOVED_AWAY : ShotState.COMPLETE;
            } else {
                newProgressState = ShotState.NONE;
            }
            
            setNewShotInProgress(shot, newRecallType, newProgressState);
            
            try {
                // The progress bar is filled to the constraint's maximum, so a last-recalled shot
                // shows as complete; a range that is missing or not a float range is logged
                // instead.
                ConstraintFloatRange progressConstraint = (ConstraintFloatRange)progressParam.getConstraint();
                presetManager.setParamValue("shot.progress.progress", progressConstraint.getMaxval(), false);
            } catch (ClassCastException | NullPointerException e) {
                presetManager.getLogger().error("Shot progress parameter had no constraint when setting the " +
                        "last recalled preset");
            }
        } else {
            // Don't update the shot progress status to match the camera if we're already doing a recall.
            presetManager.getLogger().info("Ignoring Last Recalled Shot " + shot.getShotString() +
                    " from Camera - recall in progress for  " + shotInProgress.getShotString());
        }
        }
    }
    
    /**
     * Called when a recall is requested.
     * <br>
     * Only logs when the system is not yet ready.
     * 
     * @param shot      shot to recall
     * @param recallType    type of request
     */
    public void onRecallRequested(IShot shot, RecallType recallType) {
        if (!isSystemReady) {
            presetManager.getLogger().info("On recall requested called for " + shot.getShotString() + " when system not yet ready.");
        }
    }
    
    /**
     * Starts tracking progress of a shot recall.
     * <br>
     * If the shot is invalid, then it is still set as the shot in progress, but it will not trigger the progress countdown.
     * 
     * @param shot              shot to be recalled
     * @param recallType        type of recall
     * @param recallDuration    total duration of the recall
     * @param remainingDuration current duration remaining
     */
    public void onRecallStart(IShot shot, RecallType recallType, float recallDuration, float remainingDuration) {
        // Before the system is ready, recall starts are only logged and the shot in progress is
        // left unchanged.
        if (!isSystemReady) {
            presetManager.getLogger().info("On recall start called for " + shot.getShotString() + " when system not yet ready.");
        } else {
            boolean validShot = true;
            
            // Prepare to replace the current progress state.
            ShotState newProgressState = ShotState.NONE;
            if (IShot.isValid(shot)) {
                // The recall type decides the in-progress state; a type without one leaves the
                // state outside recall-in-progress, and no countdown starts.
                newProgressState = recallType.getInProgressState();
            } else {
                validShot = false;
                presetManager.getLogger().error("Unable to start progress as the provided shot " + shot.getShotString() + " is invalid.");
            }

            presetManager.getLogger().info("Set new shot in progress for shot " + shot.getShotString() +
                    " with recall type " + recallType + " and progress state " + newProgressState);
            setNewShotInProgress(shot, recallType, newProgressState);
            
            // Checked after setNewShotInProgress so the countdown follows the state that was just
            // stored rather than the argument.
            if (shotProgressState.getIsRecallInProgress()) {
                startProgressCountdown(shot, recallDuration, remainingDuration);
            } else if (validShot) {
                // Sanity check to make sure the recall type isn't wrong.
                presetManager.getLogger().error("onRecallStart called for shot " + shot.getShotId() +
                        " with invalid recall type " + recallType.name());
            }
        }
    }
    
    /**
     * Sets the new shot in progress and updates the shot progress params.
     * <br>
     * An invalid shot is set as well, but with an empty name.
     * 
     * @param newShot shot to set as in progress
     * @param recallType type of recall
     * @param newState shot state
     */
    private void setNewShotInProgress(IShot newShot, RecallType recallType, ShotState newState) {
        // An invalid shot is still stored, but the UI name and label become the empty default.
        String shotName = DEFAULT_SHOT_NAME;
        if (IShot.isValid(newShot)) {
            if (newShot instanceof Preset) {
                Param<?> newNameParam = presetManager.getModel().locateParam(((Preset)newShot).getParamSubOid("name"));
                if (newNameParam != null) {
                    // Register to a listener to update the shot name if it changes.
                    newNameParam.addParamListener(shotNameChangedParamListener);
                }
            }
            shotName = newShot.getName();
        }
        
        IShot oldShot;
        // Resetting isAborted and isStarted here means an earlier recall's abort or countdown flag
        // never carries over to the new shot.
        synchronized (progressLock) {
            // Before clearing the old shot, store a reference to the original value so we can remove any old listeners.
            oldShot = shotInProgress;
            
            // Configure all the new parameters.
            shotInProgress = newShot;
            shotProgressState = newState;
            recallTypeInProgress = recallType;
            isAborted = false;
            isStarted = false;
        }
        

        if (IShot.isValid(oldShot)) {
            if (oldShot instanceof Preset) {
                // Remove the old listener
                Param<?> oldNameParam = presetManager.getModel().locateParam(((Preset)oldShot).getParamSubOid("name"));
                if (oldNameParam != null) {
                    oldNameParam.removeParamListener(shotNameChangedParamListener);
                }
            }
        }
        

        presetManager.getLogger().info("Setting new shot " + shotInProgress.getShotId() + " in progress");
        presetManager.setParamValue("shot.progress.id", shotInProgress.getShotId(), false);
        presetManager.setParamValue("shot.progress.name", shotName, false);
        presetManager.setParamValue("shot.progress.shottype", shotInProgress.getShotType().getUiValue(), false);
        presetManager.setParamValue("shot.progress.state", shotProgressState.getUiValue(), false);
        // Progress is reset to 0 for any new shot; setLastRecalledStatus then sets it to the
        // maximum.
        presetManager.setParamValue("shot.progress.progress", 0, false);
        presetManager.setParamValue("shot.progress.label", shotName, false);
        sendShotChangedEvent(shotInProgress, shotProgressState, recallTypeInProgress);
    }
    
    private void sendShotChangedEvent(IShot newShot, ShotState newState, RecallType newRecallType) {
        /*Sending Event*/
        String camEvent = "EVT_SHOT_NEW_ACTIVE_SHOT";
        Map<String, Object> args = new HashMap<>(5);
        args.put("shotId", newShot.getShotId());
        args.put("shotType", newShot.getShotType());
        args.put("shotName", newShot.getName());
        args.put("shotState", newState);
        args.put("recallType", newRecallType);
        
        presetManager.sendEvent(new GenericCameraModelEvent("EVT_SHOT", camEvent,
                presetManager.getDefaultSessionId(), args));
    }
    
    private void sendShotStateChangedEvent(ShotState newState) {
        /*Sending Event*/
        String camEvent = "EVT_SHOT_NEW_ACTIVE_STATE";
        
        presetManager.sendEvent(new GenericCameraModelEvent("EVT_SHOT", camEvent,
                presetManager.getDefaultSessionId(), newState));
    }
    
    /**
     * Updates remaining duration of recall progress.
     * 
     * @param shot                  shot whose progress has been updated
     * @param recallDuration        total duration of recall
     * @param remainingDuration     duration left to go
     * @return true if shot in progress and able to update
     */
    protected boolean onRecallProgressUpdated(IShot shot, float recallDuration, float remainingDuration) {
        // isStarted requires startProgressCountdown to have run for this recall, so a progress
        // update arriving before onRecallStart cannot start a timer by itself.
        if ((isSystemReady) && (isStarted) && (isShotInProgress(shot))) {
            return startProgressCountdown(shot, recallDuration, remainingDuration);
        } else {
            presetManager.getLogger().info("On recall progress updated called when system not yet ready or shot not in progress.");
            return false;
        }
    }
    
    /**
     * Called when a recall operation has completed normally.
     * 
     * @param shot      shot that the was recalled
     * @return true if was able to inform UI others it's complete
     */
    protected boolean onRecallComplete(IShot shot) {
        if (isSystemReady) {
            return stopProgressCountdown(shot);
        } else {
            presetManager.getLogger().info("On recall complete called when system not yet ready.");
            return false;
        }
    }

    /**
     * Called when camera has aborted motion for currently active recall progress.
     * 
     * @return true if was able to set to aborted
     */
    public boolean onRecallMotionAborted() {
        synchronized (progressLock) {
            if (shotProgressState.getIsRecallInProgress()) {
                isAborted = true;
                return true;
            }
            return false;
        }
    }
    
    /**
     * Called when a recall should be aborted.
     * <br>
     * If the provided shot is not currently in progress, then the abort is not processed.
     * 
     * @param shot      shot being aborted
     * @return true if progress countdown has stopped
     */
    public boolean onRecallAborted(IShot shot) {
        if (isSystemReady) {
            return abortProgressCountdown(shot);
        } else {
            presetManager.getLogger().info("On recall aborted called when system not yet ready.");
            return false;
        }
    }
    
    /**
     * Updates the status of the last recalled shot to moved away.
     * 
     * @param shot      shot that the camera has moved away from
     * @return true if shot has completed normally and is updated
     */
    public boolean onRecallMovedAway(IShot shot) {
        boolean isValid = false;
        boolean isChanged = false;
        if (isSystemReady) {
            synchronized (progressLock) {
                // isShotLastRecalled re-enters progressLock, so the check and the state change
                // below happen atomically.
                if (isShotLastRecalled(shot)) {
                    isValid = true;
                    // Only COMPLETE moves to MOVED_AWAY; any other last-recalled state is reported
                    // as already moved away.
                    if (shotProgressState == ShotState.COMPLETE) {
                        // Will only update if complete.
                        shotProgressState = ShotState.MOVED_AWAY;
                        isChanged = true;
                    }
                }
            }

            // The UI and event updates run outside the lock using the moved-away state set above,
            // not the field, which another thread may already have changed.
            if (isChanged) {
                // If the state has changed, update the state in the UI. 
                presetManager.setParamValue("shot.progress.state", ShotState.MOVED_AWAY.getUiValue(), false);
                sendShotStateChangedEvent(ShotState.MOVED_AWAY);
            } else if (isValid) {
                // No change but valid, so we're already in a moved-away state.
                presetManager.getLogger().info("Shot moved away event for " + shot.getShotString() + " when already moved away.");
            } else {
                // Otherwise, the shot isn't the last recalled one.
                presetManager.getLogger().info("Shot moved away event for " + shot.getShotString() + " when not last recalled shot.");
            }
        } else {
            presetManager.getLogger().info("On shot moved away for " + shot.getShotString() + " called when system not yet ready.");
        }
        return isChanged;
    }
    
    /**
     * Starts a countdown timer for recalling the provided shot.
     * 
     * @param shot                  shot that is being recalled, if not the same shot in progress, then ignored
     * @param recallDuration        total duration of shot recall
     * @param remainingDuration     duration remaining for the shot recall
     * @return true if able to set progress
     */
    private boolean startProgressCountdown(IShot shot, float recallDuration, float remainingDuration) {
        String shotName = DEFAULT_SHOT_NAME;
        long nowMillis = System.currentTimeMillis();
        boolean isInProgress = false;
        // Get the recall state and if recall in progress then reschedule the timer.
        float durationSecs = recallDuration;
        // Example: total 5.0 s with 3.5 s remaining gives 1.5 s elapsed; a remaining time longer
        // than the total is clamped to 0 elapsed.
        float progressSecs = recallDuration - remainingDuration;
        if (progressSecs < 0.0f) {
            progressSecs = 0.0f;
        }
        // Example: 3.5 s remaining at now = 10000 ms gives a stop time of 13500 ms.
        long stopMillis = nowMillis + Math.round(remainingDuration * 1000.0f);
        
        synchronized (progressLock) {
            if (isShotInProgress(shot)) {
                // Only start progress if shot in progress.
                isStarted = true;
                isInProgress = true;
                
                // Set all the shot details
                if (progressTask != null) {
                    // Any earlier timer is cancelled first, so each progress update replaces the
                    // countdown and never runs two in parallel; cancel(false) lets a tick already
                    // running finish.
                    progressTask.cancel(false);
                    progressTask = null;
                }
                recallDurationSecs = durationSecs;
                recallProgressSecs = progressSecs;
                recallStopMillis = stopMillis;
                
                shotName = shotInProgress.getName();
                
                // The timer keeps running until a stop or abort cancels it; ticks after the stop
                // time just hold the progress at the full duration.
                progressTask = FurioModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressCountdownRunnable();
                    }
                }, PROGRESS_TICK_MILLIS, PROGRESS_TICK_MILLIS, TimeUnit.MILLISECONDS);
            }
        }
        
        if (isInProgress) {
            // Update the progress label and the progress param range.
            String progressString = getShotProgressString(shotName, progressSecs, durationSecs);
            
            presetManager.setParamValue("shot.progress.label", progressString, false);

            try {
                // The range is rebuilt for every update so the slider maximum matches this
                // recall's duration, with a 0.1 s step from the tick interval.
                ConstraintFloatRange constraint = new ConstraintFloatRange(0.0f, durationSecs, 0.0f, durationSecs,
                        ((float)PROGRESS_TICK_MILLIS) / 1000, DURATION_PRECISION);
                progressParam.replaceConstraint(progressParam.getConstraint(), constraint);
                presetManager.setParamValue("shot.progress.progress", progressSecs, false);
            } catch (NullPointerException e) {
                presetManager.getLogger().exception(e, "updating shot progress to " + progressSecs);
            }
            
        } else if (shotProgressState.getIsRecallInProgress()) {
            presetManager.getLogger().error("Request to set progress for " + shot.getShotString() +
                    " when shot in progress for " + shotInProgress.getShotString());        
        } else {
            presetManager.getLogger().error("Request to set progress for " + shot.getShotString() +
                    " when no shot in progress.");
        }
        return isInProgress;
    }
    
    /**
     * Stops the countdown of the recall progress.
     * <br>
     * If there's no shot in progress or the provided shot isn't what's currently in progress, then ignore as it's no longer valid.
     * 
     * @param shot      shot to stop tracking
     * @return true if able to stop progress
     */
    private boolean stopProgressCountdown(IShot shot) {
        String progressString = "";
        float timeToGo= 0.0f;
        boolean wasInProgress = false;
        
        synchronized (progressLock) {
            if (isShotInProgress(shot)) {
                wasInProgress = true;

                if (progressTask != null) {
                    progressTask.cancel(false);
                    progressTask = null;
                }

                // The final state comes from the recall type, such as COMPLETE, so this recall's
                // shot can then be found as last recalled.
                shotProgressState = recallTypeInProgress.getDoneState();
                progressString = shotProgressState.name() + ": " + shotInProgress.getName();
                // The recall is done, so the progress is the full duration.
                recallProgressSecs = recallDurationSecs;
                // Positive when the recall finished early, negative when it finished late; used
                // only for logging.
                timeToGo= ((float) recallStopMillis - System.currentTimeMillis());
                isStarted = false;
            }
        }
        
        if (wasInProgress) {
            presetManager.getLogger().info("Stopping progress countdown for shot " + shotInProgress.getName() +
                    " with " + timeToGo + "ms to go");
            
            presetManager.setParamValue("shot.progress.label", progressString, false);

            presetManager.setParamValue("shot.progress.state", shotProgressState.getUiValue(), false);
            presetManager.setParamValue("shot.progress.progress", recallProgressSecs, false);
            sendShotStateChangedEvent(shotProgressState);
        } else if (shotProgressState.getIsRecallInProgress()) {
            presetManager.getLogger().error("Stop progress countdown called for shot " + shot.getShotString() +
                    " when not in progress.  Current shot is " + shotInProgress.getShotString());
        } else {
            presetManager.getLogger().error("Stop progress countdown called for shot " + shot.getShotString() +
                    " when no shot in progress.");
        }
        
        return wasInProgress;
    }
    
    /** 
     * Updates the shot progress.
     */
    private void updateProgressCountdownRunnable() {
        String shotName = DEFAULT_SHOT_NAME;
        boolean isInProgress = false;
        float progressSecs = 0.0f;
        float durationSecs = 0.0f;
        
        synchronized (progressLock) {
            if (shotProgressState.getIsRecallInProgress()) {
                long nowMillis = System.currentTimeMillis();
                long millisToGo = recallStopMillis - nowMillis;
                // Example: duration 5.0 s and 1200 ms to go gives 3.8 s of progress; once the stop
                // time passes it stays at 5.0 s.
                if (millisToGo <= 0) {
                    // Stop time has passed, so hold the progress at the full duration.
                    recallProgressSecs = recallDurationSecs;
                } else {
                    // A remaining time longer than the duration is clamped to zero progress.
                    recallProgressSecs = Math.max(0.0f, recallDurationSecs - (((float) millisToGo) / 1000.0f));
                }

                shotName = shotInProgress.getName();
                progressSecs = recallProgressSecs;
                durationSecs = recallDurationSecs;
                isInProgress = true;
            }
        }
            
        if (isInProgress ) {
            presetManager.setParamValue("shot.progress.label", getShotProgressString(shotName, progressSecs, durationSecs), false);
            presetManager.setParamValue("shot.progress.progress", progressSecs, false);
        } else {
            presetManager.getLogger().debug("UpdateProgressCountdown triggered when no shot in progress");
        }
        
    }
    
    /**
     * Aborts the countdown timer for recalling the provided shot.
     * 
     * @param shot      shot that is being aborted, if not the same shot in progress or no shot in progress then ignored
     * @return true if able to abort progress countdown
     */
    private boolean abortProgressCountdown(IShot shot) {
        String progressString = null;
        float remainingMillis = 0.0f;
        boolean wasInProgress = false;

        synchronized (progressLock) {
            if (isShotInProgress(shot)) {

                if (progressTask != null) {
                    progressTask.cancel(false);
                    progressTask = null;
                }

                // Set the label to be halted.
                progressString = "HALTED: " + shotInProgress.getName();
                remainingMillis = ((float) recallStopMillis - System.currentTimeMillis());
                // HALTED is neither in progress nor last recalled, so a halted shot no longer
                // matches either check.
                shotProgressState = ShotState.HALTED;
                wasInProgress = true;
                isStarted = false;

            }
        }

        if (wasInProgress) {
            presetManager.getLogger().info("Aborting progress countdown for shot " + shot.getShotString() + 
                    " with " + remainingMillis + "ms to go");
            
            presetManager.setParamValue("shot.progress.label", progressString, false);

            presetManager.setParamValue("shot.progress.state", shotProgressState.getUiValue(), false);
            sendShotStateChangedEvent(shotProgressState);
        } else if (shotProgressState.getIsRecallInProgress()) {
            presetManager.getLogger().error("Request to abort progress for " + shot.getShotString() +
                    " when shot " + shotInProgress.getShotString() + " is in progress.");
        } else {
            presetManager.getLogger().error("Request to abort progress for " + shot.getShotString() +
                    " when no shot in progress.");       
        }

        return wasInProgress;
    }
    
    /**
     * Create and return a Shot Progress string
     * 
     * @param shotName      name of the shot
     * @param progressSecs  progress value
     * @param durationSecs  total duration of the recall
     * 
     * @return string representing this progress
     */
    private static String getShotProgressString(String shotName, float progressSecs, float durationSecs) {
        // The format follows the default locale, so the decimal separator can vary; example "Wide:
        // 1.5/5.0s".
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(DURATION_PRECISION);
        format.setMaximumFractionDigits(DURATION_PRECISION);
        return shotName + ": " + format.format(progressSecs) + "/" + format.format(durationSecs) + "s";
    }
}
