/*
 * Keeps the camera's table of shot slots, keyed by position id, plus an index of the stored ones
 * keyed by preset id, and carries out preset requests against them: store, recall, edit, clone,
 * move or copy, delete, restore, erase, list and info. The mutating request handlers first claim
 * the single activityInProgress slot under progressLock and hand it back in a finally block, so at
 * most one of them runs at a time. Store and recall are split in two: storeShot and recallShot
 * queue camera commands, axis status events fill in the values being stored, and shotStoreComplete
 * or shotRecallComplete finish the job, with a scheduled ShotTimeoutRunnable as a last resort.
 * Results are persisted under the "shot" store key, mirrored into the shot.list parameter, and
 * reported as EVT_PRESET events and IShotManagerListener callbacks.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericCameraStore;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.device.model.ICameraModelEventHandler;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.IPresetManager;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseCameraRequest;
import com.tallarix.camera.generic.device.model.requests.EraseShotsRequest;
import com.tallarix.camera.generic.device.model.requests.GenericBankRequest;
import com.tallarix.camera.generic.device.model.requests.GenericMultiShotRequest;
import com.tallarix.camera.generic.device.model.requests.GenericPresetRequest;
import com.tallarix.camera.generic.device.model.requests.HaltPresetRequest;
import com.tallarix.camera.generic.device.model.requests.PresetInfoRequest;
import com.tallarix.camera.generic.device.model.requests.PresetListRequest;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.device.model.requests.RecallPresetRequest;
import com.tallarix.camera.generic.device.model.requests.RestoreShotsRequest;
import com.tallarix.camera.generic.device.model.requests.RunPresetRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.utils.GenericSessionIdManager;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class manages interaction with shot objects.
 *
 */
public class AllInOneShotManager implements ICameraModelEventHandler, IPresetManager {
    
    /**
     * Values for activityInProgress. Every handler that changes shots compares against Ready under
     * progressLock before it claims the slot, and ShotTimeoutRunnable resets a claim only when the
     * current value still equals the one it was scheduled with.
     */
    private enum ActivityState
    {
        Ready,
        Init,
        StoreInProgress,
        RecallInProgress,
        CopyInProgress,
        RestoreInProgress,
        EraseInProgress,
        DeleteInProgress,
        EditInProgress
    }

    /**
     * Callback for code that tracks which slots hold stored data. Callbacks run on the thread that
     * changed the shot.
     */
    public static interface IShotManagerListener
    {
        /**
         * Called with isFull true after a store into an empty or deleted slot, a clone, a move, a
         * copy or a restore, and with false after a delete, an erase of a full shot, or the erase
         * of a move's source.
         */
        public void shotIsFullChanged(int shotId, int bankId, boolean isFull);
    }
    
    // Constants
    // Recall Label
    private final static String RECALL_PROGRESS_LABEL_STR_FORMAT =
            "Recalling %1$s %2$s from %3$s";
    
    /**
     * Used for three things: the "no shot" value of shotIdInProgress, the "no preset id" start
     * value in several methods, and the not-found result of getShotIdFromPresetId.
     */
    private static final int NO_SHOT_IN_PROGRESS = -1;
    /**
     * Published to shot.lastrecalled.name whenever the last recalled shot is cleared.
     */
    private static final String NO_LASTRECALLED_SHOT = "Nothing Recalled";
    /**
     * Seconds before an unfinished store is abandoned; the timer is armed only once the store's
     * commands have been queued.
     */
    private static final int STORE_TIMEOUT_SECONDS = 60;
    /**
     * Seconds before an unfinished recall is abandoned; recall gets more time than store.
     */
    private static final int RECALL_TIMEOUT_SECONDS = 120;

    
    /**
     * The device, store and logger are fetched once from the camera model in the constructor and
     * reused by every method.
     */
    private final GenericCameraDevice device;
    private final IGenericCameraStore store;
    private final IGenericCameraLogger log;
    
    /**
     * Source of the command sender, bank manager, preset id generator and event dispatch (onEvent)
     * used throughout.
     */
    private final AllInOneCameraModel cameraModel;
    
    /**
     * Guarded by synchronizing on the list itself in addListener, removeListener and
     * shotIsFullChanged.
     */
    private final List<IShotManagerListener> listeners = new ArrayList<>(1);
    
    /**
     * The preset option parameters that readPresetOptions loads at construction;
     * onPresetOptionChanged maps each one onto one of the cached volatile fields below.
     */
    private final List<String> presetOptionOids = Arrays.asList(
            "params.model.presets.numoncamera", "params.model.presets.managecamera",
            "params.model.presets.validate", "params.model.presets.recallsource",
            "params.model.presets.recallempty");
    
    /**
     * Keyed by position id. A TreeMap keeps generateShotList iterating in ascending position
     * order, which fixes each shot's list index. It stays null until initShotBanks runs, and
     * generateShotList and saveShotDataToStore return false while it is null.
     */
    private TreeMap<Integer, Shot> shotData;
    /**
     * Keyed by preset id and meant to hold only full shots; getShotIdFromPresetId and
     * getPresetList read it, so a shot missing from it cannot be found by preset id or listed.
     */
    private HashMap<Integer, Shot> storedShots = new HashMap<>();
    
    // Each operation on the shot data requires a number of camera commands and thus
    // a lock is required which will span a number of methods. As locks must always
    // be taken in consistent order, to prevent deadlocks, the following lock hierarchy
    // applies in the shot manager:
    //      progressLock
    //      dataLock
    private Object dataLock = new Object();
    /**
     * Guards activityInProgress and the other in-progress fields below. Where both locks are
     * needed, take this one first.
     */
    private Object progressLock = new Object();
    // All variables following should notionally be protected by progressLock.
    // Where the lock is held and the variable is used only inside a single
    // method, it might not be read/set inside a synchronized block.
    // However this is complicated by the fact that variables required for recall
    // must be set inside the lock if the activity is to be aborted. 
    private int shotIdInProgress = NO_SHOT_IN_PROGRESS;
    /**
     * Only one activity may run at a time across store, recall, edit, clone, move or copy, delete,
     * restore and erase.
     */
    private ActivityState activityInProgress = ActivityState.Ready;
    /**
     * Set only for store and recall, whose result is delivered later: by the response handler in
     * shotStoreComplete, or through the recall complete event in shotRecallComplete.
     */
    private ICameraModelRequest requestInProgress = null;
    /**
     * For a store this holds what shot.getDataForStore returned, and the real slot changes only
     * when shotStoreComplete passes it to shot.store. For a recall it is the slot itself.
     */
    private Shot shotDataInProgress = null;
    
    // Store operations only
    private String[] shotStoreList;  // This is the list of parameters to store, taken from the shot's store list.
    /**
     * Gate for handleAxisStatusUpdateEvent: values are written into shotDataInProgress only while
     * it is true. storeShot sets it just before sending, and shotStoreComplete clears it.
     */
    private boolean shotStoreWaitingForData;
    /**
     * The pending last-resort timeout for the current store or recall. The complete methods cancel
     * it without interrupting a running task.
     */
    private ScheduledFuture<?> shotTimeout;
    
    // Last Recalled shot
    private volatile Shot lastRecalledShot = null;
    /**
     * Reset to false by setLastRecalledShot and set true at most once per recalled shot by
     * setMovedSinceLastRecall.
     */
    private boolean hasMovedSinceLastRecalled = false;
    
    // Shot params
    private volatile int shotDisplayOffset = 0;
    
    // Caches Preset options
    private volatile int presetOptionNumCameraPresets = 0;
    /**
     * True when camera preset slots below presetOptionNumCameraPresets are managed by this class;
     * stores there also push the data to the camera preset of the same number, and clone or
     * move/copy targets there are refused.
     */
    private volatile boolean presetOptionManageCameraPresets = false;
    /**
     * True when the recallsource parameter is 0; recalls of positions below
     * presetOptionNumCameraPresets then cut to the camera preset instead of replaying stored
     * values.
     */
    private volatile boolean presetOptionRecallFromCamera = false;
    private volatile boolean presetOptionValidate = true; // true = Reject if Missing data
    /**
     * Takes effect only together with presetOptionRecallFromCamera; see canRecallFromEmpty.
     */
    private volatile boolean presetOptionRecallFromEmpty = false;

    
    // Inner classes
    // Encapsulates Code that is run when Timeout triggers
    private class ShotTimeoutRunnable implements Runnable {
        
        private ActivityState activity;
        private int shotId;
        
        private ShotTimeoutRunnable(ActivityState activity, int shotId) {
            this.activity = activity;
            this.shotId = shotId;
        }

        /**
         * Example: a store times out after it has already finished and a recall has started;
         * activityInProgress is RecallInProgress, not StoreInProgress, so nothing is reset and
         * only the info line is logged. Only activityInProgress and shotIdInProgress are reset
         * here.
         */
        @Override
        public void run() {
            boolean timeout = false;
            // Only cancel if the activity still matches the one the timeout was scheduled for.
            synchronized (progressLock) {
                if (activityInProgress == activity) {
                    timeout = true;
                    activityInProgress = ActivityState.Ready;
                    shotIdInProgress = NO_SHOT_IN_PROGRESS;
                }
            }
            if (timeout) {
                log.error("Shot Timeout detected and cancelled ongoing activity " + activity + " for shot Id " + shotId);
            }
            else {
                // Reads activityInProgress outside the lock; the value is only used in the log
                // message.
                log.info("Shot Timeout triggered when ongoing activity " + activityInProgress + " doesn't match expected activity " + activity);
            }
        }
    }
    
    /**
     * The device, store and log fields must be set before readPresetOptions, because
     * onPresetOptionChanged uses device and log.
     */
    public AllInOneShotManager(AllInOneCameraModel cameraModel)
    {
        this.cameraModel = cameraModel;
        // Retain copies of references for performance reasons.
        device = cameraModel.getDevice();
        store = cameraModel.getStore();
        log = cameraModel.getLogger();
        
        // Load option values
        readPresetOptions();
        
        // Register to be notified of relevant events
        cameraModel.registerEventHandler("EVT_AXISSTATUSUPDATE", this);
        // With both categories registered, handleEvent receives axis status updates (values for an
        // ongoing store) and axis movement events (moved-since-recall tracking).
        cameraModel.registerEventHandler("EVT_AXIS", this);
    }
    
    /**
     * Listeners are held until removeListener is called; adding the same one twice means it is
     * called twice.
     */
    public void addListener(IShotManagerListener shotListener)
    {
        synchronized(listeners)
        {
            listeners.add(shotListener);
        }
    }
    
    /**
     * Removes one occurrence; an unknown listener is ignored.
     */
    public void removeListener(IShotManagerListener shotListener)
    {
        synchronized(listeners)
        {
            listeners.remove(shotListener);
        }
    }
    
    /**
     * Listeners run while the list's monitor is held, so addListener or removeListener on another
     * thread waits until every callback has returned.
     */
    private void shotIsFullChanged(int shotId, int bankId, boolean isFull)
    {
        synchronized(listeners)
        {
            for(IShotManagerListener l: listeners)
            {
                l.shotIsFullChanged(shotId, bankId, isFull);
            }
        }
    }
    
    /**
     * Both options must be on: recall from camera and recall from empty. With recallsource 0 and
     * recallempty 1 this returns true; with recallsource 1 it returns false whatever recallempty
     * holds.
     */
    public boolean canRecallFromEmpty()
    {
        if (presetOptionRecallFromCamera && presetOptionRecallFromEmpty)
        {
            return true;
        }
        return false;
    }
    
    protected boolean isManageCameraPresets()
    {
        return presetOptionManageCameraPresets;
    }
    
    protected int getNumCameraPresets()
    {
        return presetOptionNumCameraPresets;
    }
    
    /**
     * Only stops event delivery; shot data, listeners and any pending timeout are left as they
     * are.
     */
    public void close()
    {
        cameraModel.deregisterEventHandler(this);
    }
    
    // Preset Option handling
    private void readPresetOptions()
    {
        // Runs every option through the same handler used for live changes, so construction and
        // later updates apply one set of rules.
        for(String stroid: presetOptionOids)
        {
            onPresetOptionChanged(stroid);
        }
    }
    
    /**
     * Reads element 0 of the named parameter and accepts only Integer values. A missing parameter
     * or a non-Integer value is logged and leaves the cached option unchanged.
     */
    protected void onPresetOptionChanged(String stroid)
    {
        Param<?> param = device.locateParam(stroid);
        if (param != null)
        {
            Object newValue = param.getValue(0);
            if (newValue instanceof Integer)
            {
                int newIntVal = ((Integer)newValue).intValue();
                if (stroid.equals("params.model.presets.numoncamera"))
                {
                    // Used as an exclusive bound: positions 0 to presetOptionNumCameraPresets
                    // minus 1 map to camera presets.
                    presetOptionNumCameraPresets = newIntVal;
                }
                else if (stroid.equals("params.model.presets.managecamera"))
                {
                    presetOptionManageCameraPresets = newIntVal == 1;
                }
                else if (stroid.equals("params.model.presets.recallsource"))
                {
                    // The recall source is inverted: 0 selects recall from the camera.
                    onPresetRecallSourceChanged(newIntVal == 0);
                }
                else if (stroid.equals("params.model.presets.recallempty"))
                {
                    presetOptionRecallFromEmpty = newIntVal == 1;
                }
                else if (stroid.equals("params.model.presets.validate"))
                {
                    presetOptionValidate = newIntVal == 1;
                }
                else
                {
                    log.warn("Request to update Shot Manager preset options for invalid OID " + stroid);
                }
            }
            else
            {
                log.error("Request to update Shot Manger preset options for " + stroid + " - new value is invalid");
            }
        }
        else
        {
            log.error("Request to update Shot Manger preset options for " + stroid + " - failed to locate parameter");
        }
    }
    
    /**
     * Besides caching the flag, sets the access of the recall-from-empty parameter to 1 when
     * recall from camera is on and to 0 otherwise, matching canRecallFromEmpty, which ignores
     * recall-from-empty unless recall from camera is on.
     */
    private void onPresetRecallSourceChanged(boolean val)
    {
        presetOptionRecallFromCamera = val;

        int recallFromEmptyAccess;
        if (presetOptionRecallFromCamera)
        {
            recallFromEmptyAccess = 1;
        }
        else
        {
            recallFromEmptyAccess = 0;
        }
        device.setParamAccess("params.model.presets.recallempty", recallFromEmptyAccess);
    }
    
    /**
     * Takes effect for later id conversions and shot list builds; the published shot.list is not
     * rebuilt here.
     */
    public void setShotDisplayOffset(int newShotDisplayOffset)
    {
        shotDisplayOffset = newShotDisplayOffset;
    }
    
    /**
     * Builds the full slot table from the bank layout, overlays values saved in the store, and
     * swaps the result in under dataLock so readers never see a half-built table. Returns the
     * result of generateShotList.
     */
    protected boolean initShotBanks(SortedMap<Integer, Bank> bankData)
    {
        boolean shotDataLoaded = false;
        TreeMap<Integer, Shot> localShotData = new TreeMap<>();
        HashMap<Integer, Shot> localStoredShots = new HashMap<>();
        // The saved data is a map from the position id as a decimal string to that shot's store
        // map, the same layout saveShotDataToStore writes.
        Map<String, Object> shotsFromStore = store.loadStoreData("shot");
        if ((shotsFromStore != null) && (!shotsFromStore.isEmpty()))
        {
            shotDataLoaded = true;
        }
        
        GenericProtocolAdapter protocolAdapter = device.getProtocolAdapter();
        
        for(Map.Entry<Integer, Bank> entry: bankData.entrySet())
        {
            Bank bank = entry.getValue();
            int bankId = entry.getKey().intValue();
            
            int firstShotId = bank.getFirstShotId();
            int numShots = bank.getNumShots();
            int storedShotsInBank = 0;
            // A bank with no shots or a negative first id is logged and skipped, and its stored
            // count is not updated.
            if ((numShots > 0) && (firstShotId >= 0))
            {
                // Example: firstShotId 10 and numShots 5 create positions 10 to 14, all tagged
                // with this bank's id.
                for (int shotId = firstShotId; shotId < firstShotId + numShots; shotId++)
                {
                    Shot shot = protocolAdapter.getShot(shotId);
                    shot.setBankId(bankId);
                    if (shotDataLoaded)
                    {
                        String shotKey = String.valueOf(shotId);
                        if (shotsFromStore.containsKey(shotKey))
                        {
                            // The saved entry is cast to a map without a check; a shot with no
                            // saved entry keeps what the protocol adapter gave it.
                            shot.readFromStore((Map<String, Object>)shotsFromStore.get(shotKey));
                        }
                    }
                    // Deleted shots get a preset id too, so a later restore brings them back under
                    // a valid id.
                    if ((shot.isFull()) || (shot.isDeleted()))
                    {
                        if (!shot.isPresetIdValid())
                        {
                            // If a stored shot doesn't have a valid preset Id we must give it one. 
                            shot.setPresetId(cameraModel.getPresetIdGenerator().getNextPresetId());
                        }
                    }
                    // Only full shots go into storedShots and count toward the bank's stored
                    // total.
                    if (shot.isFull())
                    {
                        localStoredShots.put(Integer.valueOf(shot.getPresetId()), shot);
                        storedShotsInBank++;
                    }
                    localShotData.put(Integer.valueOf(shotId), shot);
                }
                bank.setStoredShots(storedShotsInBank);
            }
            else
            {
                log.error("Unable to generate shots for bank " + bankId + " first shot " + firstShotId +
                        " or numShots " + numShots + " invalid.");
            }
        }
        // Both maps are replaced together so that position and preset id lookups stay consistent
        // with each other.
        synchronized (dataLock)
        {
            shotData = localShotData;
            storedShots = localStoredShots;
        }
        // The old Shot objects have been replaced, so any last recalled reference would point at a
        // stale object.
        setLastRecalledShot(null);
        // Saves the merged table back, including any preset ids assigned above, before publishing
        // the list.
        saveShotDataToStore();
        return generateShotList(Param.UpdateType.Init);
    }
    
    /**
     * Like initShotBanks but ignores saved data: every slot is a fresh shot from the protocol
     * adapter and every bank reports 0 stored shots.
     */
    protected boolean rebuildShots(Map<Integer, Bank> bankData)
    {
        GenericProtocolAdapter protocolAdapter = device.getProtocolAdapter();
        TreeMap<Integer, Shot> localShotData = new TreeMap<>();
        for(Map.Entry<Integer, Bank> entry: bankData.entrySet())
        {
            Bank bank = entry.getValue();
            int bankId = entry.getKey().intValue();
            
            int firstShotId = bank.getFirstShotId();
            int numShots = bank.getNumShots();
            
            if ((numShots > 0) && (firstShotId >= 0))
            {
                for (int shotId = firstShotId; shotId < firstShotId + numShots; shotId++)
                {
                    Shot shot = protocolAdapter.getShot(shotId);
                    shot.setBankId(bankId);
                    localShotData.put(Integer.valueOf(shotId), shot);
                }
                bank.setStoredShots(0);
            }
            else
            {
                log.error("Unable to generate shots for bank " + bankId + " first shot " + firstShotId +
                        " or numShots " + numShots + " invalid.");
            }
        }
        synchronized (dataLock)
        {
            shotData = localShotData;
            // Cleared in place rather than replaced, since no shot in the new table is stored.
            storedShots.clear(); // Must be empty if shot data is empty
        }
        setLastRecalledShot(null);
        saveShotDataToStore();
        return generateShotList(Param.UpdateType.Init);
    }
    
    /**
     * Adds the slots of one new bank to the existing table without touching other banks; a
     * position that is already present is replaced by a fresh shot. Fails if initShotBanks or
     * rebuildShots has not run yet.
     */
    protected boolean generateShotsForBank(Bank newBank)
    {
        GenericProtocolAdapter protocolAdapter = device.getProtocolAdapter();
        
        int firstShotId = newBank.getFirstShotId();
        int numShots = newBank.getNumShots();
        int bankId = newBank.getId();
        
        if ((numShots > 0) && (firstShotId >= 0))
        {
            boolean success = true;
            synchronized (dataLock)
            {
                if (shotData != null)
                {
                    for (int shotId = firstShotId; shotId < firstShotId + numShots; shotId++)
                    {
                        Shot shot = protocolAdapter.getShot(shotId);
                        shot.setBankId(bankId);
                        shotData.put(Integer.valueOf(shotId), shot);
                    }
                }
                else
                {
                    success = false;
                }
            }
            if (!success)
            {
                log.error("Request to generate shots for new bank " + newBank.getId() + 
                        " when no shot data loaded.");
                return false;
            }
            saveShotDataToStore();
            return generateShotList(Param.UpdateType.Init);
        }
        else
        {
            log.error("Unable to generate shots for new bank " + newBank.getId() +
                    " invalid first shot " + firstShotId + " or number of shots " +
                    numShots);
            return false;
        }
    }
    
    /**
     * Gives each shot its list index in ascending position order and publishes the whole list to
     * shot.list with the given update type. The snapshot is taken under dataLock, and the
     * parameter is set after the lock is released.
     */
    protected boolean generateShotList(Param.UpdateType uType)
    {
        Collection<Object> shotList = new LinkedList<>();
        int shotIndex = 0;
        Collection<Shot> shotSet = null;
        synchronized (dataLock)
        {
            if (shotData == null)
            {
                return false;
            }
            shotSet = shotData.values();
            if (shotSet != null)
            {
                for(Shot shot: shotSet)
                {
                    // The index is the shot's place in the list, not its position. Example: banks
                    // covering positions 0 to 9 and 20 to 29 give position 20 index 10.
                    // updateShotList addresses shot.list entries by this index.
                    shot.setIndex(shotIndex++);
                    shotList.add(shot.getShotListMap(shotDisplayOffset));
                }
            }
        }
        // Returns false when the shot.list parameter does not exist or cannot be encoded.
        ParamStruct shotListParam = (ParamStruct) device.locateParam("shot.list");
        if (shotListParam != null)
        {
            try
            {
                shotListParam.setValue(device, shotList.toArray(), uType);
            }
            catch (ParameterEncodingException e)
            {
                log.exception(e, "storing shot list");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Pushes one shot's fields to its own shot.list entry, one sub-parameter at a time and only
     * where the value changed, as Report updates. It needs the index set by the last
     * generateShotList; a negative index is logged.
     */
    private boolean updateShotList(Shot shot)
    {
        int shotIndex = shot.getIndex();
        if (shotIndex >= 0)
        {
            Map<String, Object> shotMap = shot.getShotListMap(shotDisplayOffset);
            for(String key: shotMap.keySet())
            {
                // Example: index 3 and key "name" address the parameter shot.list.3.name. Keys
                // with no matching parameter are skipped.
                Param<?> param = device.locateParam("shot.list." + shotIndex + "." + key);
                if (param != null)
                {
                    Object newVal = shotMap.get(key);
                    Object origVal = param.getValue(0);
                    if (!newVal.equals(origVal))
                    {
                        try
                        {
                            ((Param)param).setValue(device, newVal, 0, Param.UpdateType.Report);
                        }
                        catch (ParameterEncodingException e)
                        {
                            log.exception(e, "updating shot list for index " + shotIndex + 
                                    " and suboid " + key + " New value is " + newVal + " orig value was " + origVal);
                        }
                    }
                }
            }
            return false;
        }
        log.error("Unable to update shot list for ID " + shot.getPosId() + ". Shot has invalid index " + shotIndex);
        return false;
    }

    /**
     * Rebuilds and saves the whole "shot" store entry from the current table. This is the bulk
     * counterpart of the per-shot addStoreEntry, updateStoreEntry and removeStoreEntry calls used
     * elsewhere.
     */
    private boolean saveShotDataToStore()
    {
        Map<String, Object> shotDataToStore = new HashMap<>();
        synchronized (dataLock)
        {
            if (shotData == null)
            {
                return false;
            }
            for(Shot shot: shotData.values())
            {
                String shotKey = String.valueOf(shot.getPosId());
                shotDataToStore.put(shotKey, shot.getStoreMap());
            }
        }
        store.saveStoreData("shot", shotDataToStore);
        return true;
    }

    /**
     * First half of a store: checks the camera state, picks the target slot, claims the activity,
     * fills in metadata, then queues one read per stored parameter between progress markers and
     * returns an in-progress response. The values come back through handleAxisStatusUpdateEvent,
     * and shotStoreComplete writes them to the slot and answers the request.
     */
    @Override
    public ICameraModelRequest storeShot(StorePresetRequest storeShotRequest)
    {
        if (!cameraModel.isActive())
        {
            log.info("Store shot called when camera is in state " + cameraModel.getState() + " - rejecting request.");
            storeShotRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera busy"));
            return storeShotRequest;
        }
        GenericCommandSender cmdSender = cameraModel.getCommandSender();
        if (cmdSender == null)
        {
            log.error("Store shot request when command sender is null");
            storeShotRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera not connected"));
            return storeShotRequest;
        }
        
        // Locate target shot
        Integer tgtShotId = getShotIdFromPresetRequest(storeShotRequest);
        // Without an explicit target the first non-full slot in the requested bank is used, or in
        // the default bank if the requested one is missing or invalid.
        if (tgtShotId == null)
        {
            // If no shot has been explicitly specified, asssume user wanted next available shot in default or requested bank.
            tgtShotId = getEmptyShotIdFromBank(storeShotRequest.getBankId());
            if (tgtShotId == null)
            {
                // No target means bank full or unable to locate bank.
                log.warn("Rejecting request to store shot - bank is full");
                storeShotRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Bank full"));
                return storeShotRequest;
            }
        }
        String newShotName = storeShotRequest.getShotName();
        String newShotDefaultName = storeShotRequest.getDefaultName();
        Integer newFocusRecall = storeShotRequest.getFocusRecall();
        Integer newExposureRecall = storeShotRequest.getExposureRecall();
        Integer newWbRecall = storeShotRequest.getWhitebalanceRecall();
        List<GenericCameraParamChangeRequest> commandsToSend = null;
        boolean readyToStore = false;
        
        // Acquire shot details for target shot
        Shot shot = null;
        if(tgtShotId != null)
        {
            synchronized (dataLock)
            {
                shot = shotData.get(tgtShotId);
            }
        }
        if (shot == null)
        {
            log.warn("Request to store data for invalid shot " + tgtShotId);
            storeShotRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return storeShotRequest;
        }
        int shotId = shot.getPosId();
        // The display id is used only for the progress label.
        int displayId = getDisplayId(shotId);
        
        // Ensure no other active store
        synchronized (progressLock)
        {
            // The claim also records the request and the working data, so that shotStoreComplete
            // or a timeout can find them later.
            if (activityInProgress != ActivityState.Ready)
            {
                readyToStore = false;
            }
            else
            {
                activityInProgress = ActivityState.StoreInProgress;
                shotIdInProgress = shotId;
                requestInProgress = storeShotRequest;
                shotDataInProgress = shot.getDataForStore();
                shotStoreWaitingForData = false;
                readyToStore = true;
            }
        }
        if (!readyToStore)
        {
            // The activity and shot id in this message are read outside the lock and may already
            // have changed.
            log.warn("Request to store data for shot " + shotId + " rejected.  " + activityInProgress +
                    " already in progress for " + shotIdInProgress);
            storeShotRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return storeShotRequest;
        }
        
        // Gather store data and send camera commands. The finally block handles failed
        // responses and unexpected exceptions in one place.
        try
        {
            // If the shot is not yet stored, assign a new preset Id
            if (!shotDataInProgress.isFull())
            {
                // A slot that is not full (empty or deleted) gets a fresh preset id. A full slot
                // keeps its id, so an overwrite remains the same preset.
                shotDataInProgress.setPresetId(cameraModel.getPresetIdGenerator().getNextPresetId());
            }
            // Set data supplied in command directly on shot object.
            if (newShotName == null)
            {
                // A null name keeps the existing name unless the slot is empty; an empty slot gets
                // the request's default name, then shot.defaultname, then the literal fallback
                // below.
                if (shotDataInProgress.isEmpty())
                {
                    // If shot is empty and no name supplied, default to param
                    if (newShotDefaultName == null)
                    {
                        Param<?> p = device.locateParam("shot.defaultname");
                        if ((p != null) && (p instanceof ParamString))
                        {
                            newShotDefaultName = (String)p.getValue(0); 
                        }
                        else
                        {
                            // Fallback name used when shot.defaultname is missing or is not a
                            // string parameter.
                            newShotDefaultName = "Default ";
                            log.error("Unable to locate parameter shot.defaultname");
                        }
                    }
                    shotDataInProgress.setName(newShotDefaultName);
                }
                // else leave existing name untouched
            }
            else
            {
                shotDataInProgress.setName(newShotName);
            }
            if (newFocusRecall == null)
            {
                if (shotDataInProgress.isEmpty())
                {
                    // Same rule for each recall flag: a request value above 0 means true; without
                    // one, an empty slot takes its default from the shot.*.recall parameter (above
                    // 0 means true), defaults to true if that parameter cannot be read, and a
                    // non-empty slot keeps its setting.
                    Integer defaultFocusRecall = device.getIntValueFromParam("shot.focus.recall", 0, false);
                    if(defaultFocusRecall != null)
                    {
                        shotDataInProgress.setFocusRecall(defaultFocusRecall.intValue() > 0);
                    }
                    else
                    {
                        log.error("Unable to retrieve value of default focus recall.");
                        shotDataInProgress.setFocusRecall(true);
                    }
                }
                // else leave existing setting untouched
            }
            else
            {
                shotDataInProgress.setFocusRecall(newFocusRecall.intValue() > 0);
            }
            if (newExposureRecall == null)
            {
                if (shotDataInProgress.isEmpty())
                {
                    Integer defaultExposureRecall = device.getIntValueFromParam("shot.exposure.recall", 0, false);
                    if(defaultExposureRecall != null)
                    {
                        shotDataInProgress.setExposureRecall(defaultExposureRecall.intValue() > 0);
                    }
                    else
                    {
                        log.error("Unable to retrieve value of default expsoure recall.");
                        shotDataInProgress.setExposureRecall(true);
                    }
                }
                // else leave existing setting untouched
            }
            else
            {
                shotDataInProgress.setExposureRecall(newExposureRecall.intValue() > 0);
            }
            if (newWbRecall == null)
            {
                if (shotDataInProgress.isEmpty())
                {
                    Integer defaultWbRecall = device.getIntValueFromParam("shot.whitebalance.recall", 0, false);
                    if(defaultWbRecall != null)
                    {
                        shotDataInProgress.setWhitebalanceRecall(defaultWbRecall.intValue() > 0);
                    }
                    else
                    {
                        log.error("Unable to retrieve value of default white balance recall.");
                        shotDataInProgress.setWhitebalanceRecall(true);
                    }
                }
                // else leave existing setting untouched
            }
            else
            {
                shotDataInProgress.setWhitebalanceRecall(newWbRecall.intValue() > 0);
            }
            
            int storeToPresetOnCam = -1;
            
            // Example: with camera presets managed and numoncamera 16, shot 5 is also written to
            // camera preset 5, and shot 20 is stored only locally.
            if (presetOptionManageCameraPresets && (shotId < presetOptionNumCameraPresets))
            {
                // Note: shotId is effectively also a preset Id
                storeToPresetOnCam = shotId;
                log.info("Preset will be pushed to preset " + storeToPresetOnCam + " on device.");
            }
            
            // Request data to store. Data is written directly to shot object for store once set.
            this.shotStoreList = shotDataInProgress.getStoreList();
            int numStoreRequests = this.shotStoreList.length;
            
            // Progress is only reported every updateStep commands.
            int updateStep = 2;
            Param<?> shotProgParamLabel = device.locateParam("shot.progress.label");
            try
            {
                // Label and progress problems, including a missing parameter
                // (NullPointerException), are only logged; the store goes ahead.
                shotProgParamLabel.setValue(device, "Storing preset " + displayId, 0, Param.UpdateType.Report);
            }
            catch (ParameterEncodingException | NullPointerException e)
            {
                log.exception(e, "when setting shot progress label");
            }
            
            Param<?> storeProgressParam = device.locateParam("shot.progress.progress");
            try
            {
                storeProgressParam.setValue(device, Integer.valueOf(0), 0, Param.UpdateType.Report);
            }
            catch (ParameterEncodingException | NullPointerException e)
            {
                log.exception(e, "when trying to update shot store progress");
            }
            
            commandsToSend = new ArrayList<>();
            byte cmdCount = 0;
            boolean panTiltSent = false;
            
            // Progress markers are queued in the same list as the camera reads, so they are sent
            // in order with them; only element 0 of the returned array is used.
            GenericCameraParamChangeRequest[] sendReqList = GenericCameraParamChangeRequest.getSenderRequest(
                    "sender.shot.store.progress", (byte)0); // Set relative store progress to 0
            commandsToSend.add(sendReqList[0]);
            
            for(String stroid: shotStoreList)
            {
                GenericCameraParamChangeRequest[] reqList = null;
                // Pan and tilt come from one combined pantilt read, so that command is queued once
                // however many of the two appear in the list, while each still gets its own
                // placeholder.
                if (stroid.equals("ptzjoystick.pos.pantilt.pan") || stroid.equals("ptzjoystick.pos.pantilt.tilt"))
                {
                    if (!panTiltSent)
                    {
                        reqList = cmdSender.getCameraMessageForParam(new GenericCameraCommand("ptzjoystick.pos.pantilt", null, false), false);
                        panTiltSent = true;
                    }
                    // Make sure shotDataInProgress contains a placeholder where the data will be set.
                    shotDataInProgress.setValue(stroid, null);
                }
                else
                {
                    // Each other parameter gets its own read command; a null result queues
                    // nothing, but the parameter still counts toward progress.
                    reqList = cmdSender.getCameraMessageForParam(new GenericCameraCommand(stroid, null, false), false);
                    // Make sure shotDataInProgress contains a placeholder where the data will be set.
                    shotDataInProgress.setValue(stroid, null);
                }
                if (reqList != null)
                {
                    for(GenericCameraParamChangeRequest req: reqList)
                    {
                        commandsToSend.add(req);
                    }
                }
                cmdCount++;
                if ((cmdCount % updateStep) == 0)
                {
                    // Integer arithmetic before the byte cast. Example: after 4 of 6 parameters, 4
                    // * 100 / 6 = 66.
                    byte newProg = (byte) (cmdCount * 100/numStoreRequests); 
                    sendReqList = GenericCameraParamChangeRequest.getSenderRequest(
                            "sender.shot.store.progress", newProg);
                    commandsToSend.add(sendReqList[0]);
                }
            }
            
            // The camera preset write is queued after all reads and before the completion marker.
            if (storeToPresetOnCam >= 0)
            {
                GenericCameraParamChangeRequest[] reqList = cmdSender.getCameraMessageForParam(
                        new GenericCameraCommand("camera.preset.set", Integer.valueOf(storeToPresetOnCam), true), false);
                if (reqList != null)
                {
                    log.debug("Sending command to store to preset " + storeToPresetOnCam);
                    for(GenericCameraParamChangeRequest req: reqList)
                    {
                        commandsToSend.add(req);
                    }
                }
                else
                {
                    log.error("No command to store to preset " + storeToPresetOnCam);
                }
            }
            
            // Queued last, so in sending order it follows every read and the optional preset push.
            sendReqList = GenericCameraParamChangeRequest.getSenderRequest(
                    "sender.shot.store.complete", (byte)100); // Set relative store progress to 100
            commandsToSend.add(sendReqList[0]);

            if (!commandsToSend.isEmpty())
            {
                // Flag that data can now be stored (before sending: the first answers can arrive at once).
                shotStoreWaitingForData = true;
                for(GenericCameraParamChangeRequest req: commandsToSend)
                {
                    cmdSender.sendParamChange(req, false, false);
                }
                log.info("Ready to store data for preset " + shotIdInProgress);
                // The in-progress response carries the preset id chosen above; the final result
                // reaches the caller through its response handler in shotStoreComplete.
                storeShotRequest.setResponse(GenericCameraModelResponseFactory.getInProgressResponse("OK", Integer.valueOf(shotDataInProgress.getPresetId())));
                return storeShotRequest;
            }
            else
            {
                log.error("Store request has no commands to send to camera. Cancelling request");
                storeShotRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Error generating camera commands"));
                return storeShotRequest;
            }
        }
        finally
        {
            // One place decides what happens to the claim: a successful response that is still in
            // progress keeps it and arms the timeout; a failure, or a null response left by an
            // exception, releases it at once.
            ICameraModelResponse response = storeShotRequest.getResponse();
            if (response == null)
            {
                response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
            }
            
            if ((!response.isComplete()) && response.isSuccess())
            {
                // Request is waiting for data.  Establish a last resort timeout which will cancel any
                // outstanding activity and place camera back to ready state if still in the same state.  
                // This won't affect other activities.
                try 
                {
                    // The runnable captures the current activity and shot id, so it can cancel
                    // only this store.
                    shotTimeout = AllInOneCameraModel.getExecutorService().schedule(
                            new ShotTimeoutRunnable(activityInProgress, shotIdInProgress), STORE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
                catch (NullPointerException | RejectedExecutionException e)
                {
                    log.exception(e, "When scheduling timeout for shot " + activityInProgress + " for shot " + shotId);
                }
            }
            else
            {
                // Also clears the request and working data, so late status events have nowhere to
                // write.
                synchronized (progressLock)
                {
                    shotIdInProgress = NO_SHOT_IN_PROGRESS;
                    requestInProgress = null;
                    shotDataInProgress = null;
                    activityInProgress = ActivityState.Ready;
                }
            }
        }
    }
    
    /**
     * Dispatches on the two categories registered in the constructor; any other category is
     * logged.
     */
    @Override
    public void handleEvent(ICameraModelEvent event)
    {
        String evCat = event.getEventCat();
        if (evCat.equals("EVT_AXISSTATUSUPDATE"))
        {
            handleAxisStatusUpdateEvent(event);
        }
        else if (evCat.equals("EVT_AXIS"))
        {
            handleAxisEvent(event);
        }
        else
        {
            log.error("AllInOneShotManager received notification of unhandled event category " + event.getEventCat());
        }
    }
    
    /**
     * Only the PTZ move start event matters here: it marks the last recalled shot as moved, once
     * per recall.
     */
    protected void handleAxisEvent(ICameraModelEvent event)
    {
        if (event.getEventType().equals("EVENT_AXIS_PTZ_CONTROL_MOVE_START"))
        {
            // Camera has started moving under PTZ control.
            Shot localLastRecalledShot = lastRecalledShot;
            if ((localLastRecalledShot != null) && (!hasMovedSinceLastRecalled))
            {
                log.info("Camera has starting moving under PTZ control - sending moved since last recall event for preset " + localLastRecalledShot.getPresetId() + " - " + localLastRecalledShot.getName());
                setMovedSinceLastRecall();
            }
        }
        // All other axis events are ignored
    }
    
    /**
     * Writes values that arrive during a store into the working shot data. The event type carries
     * the parameter oid and the event data carries its value. The flag and shotDataInProgress are
     * read without progressLock.
     */
    protected void handleAxisStatusUpdateEvent(ICameraModelEvent event)
    {
        String stroid = event.getEventType();
        if (shotStoreWaitingForData)
        {
            if(shotDataInProgress != null)
            {
                // Record data for store
                if (stroid.equals("ptzjoystick.pos.pantilt"))
                {
                    // Note can't tell if pan or tilt will come first so post both
                    Integer panVal = device.getIntValueFromParam("ptzjoystick.pos.pantilt.pan", 0, false);
                    Integer tiltVal = device.getIntValueFromParam("ptzjoystick.pos.pantilt.tilt", 0, false);
                    if ((panVal != null) && (tiltVal != null))
                    {
                        shotDataInProgress.replaceValue("ptzjoystick.pos.pantilt.pan", panVal);
                        shotDataInProgress.replaceValue("ptzjoystick.pos.pantilt.tilt", tiltVal);
                    }
                    else
                    {
                        log.error("Unable to locate pan tilt parameters for stroid " + stroid + " When storing new shot data");
                    }
                
                }
                else
                {
                    // A null event value is logged and leaves the placeholder set in storeShot
                    // unfilled, which validation in shotStoreComplete can then report.
                    Object retVal = event.getEventData();
                    if(retVal != null)
                    {
                        shotDataInProgress.replaceValue(stroid, retVal);
                    }
                    else
                    {
                        log.error("Unable to locate parameter for stroid " + stroid + " When storing new shot data");
                    }
                }
            }
        }
    }    
    
    /**
     * Second half of a store: validates the collected data, writes it into the live slot, persists
     * it, updates the list, answers the pending request and sends the preset event. The finally
     * block always releases the claim and cancels the timeout.
     */
    public void shotStoreComplete()
    {
        boolean inStore = false;
        boolean notWaitingForData = false;
        boolean prevStoredShot = false;
        boolean metaChanged = false;
        
        synchronized (progressLock)
        {
            // Nothing happens unless a store is in progress, so a late or duplicate completion
            // after a timeout only logs an error.
            if(activityInProgress == ActivityState.StoreInProgress)
            {
                inStore = true;
                // Clearing the flag here stops later status events from changing the data being
                // committed.
                if(shotStoreWaitingForData)
                {
                    shotStoreWaitingForData = false;
                }
                else
                {
                    notWaitingForData = true;
                }
            }
        }
            
        if (inStore)        
        {
            // Default to Fail so that an unhandled exception leaves a failed response.
            try
            {
                // Starts as a failure, so any path that does not reach the success branch reports
                // FAIL.
                ICameraModelResponse response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
                int presetId = NO_SHOT_IN_PROGRESS;
                if(shotDataInProgress != null)
                {
                    presetId = shotDataInProgress.getPresetId();
                    if (notWaitingForData)
                    {
                        log.error("ShotStoreWaitingForData was false at end of shot store.");
                        response =  GenericCameraModelResponseFactory.getFailResponse("FAIL");
                    }
                    else
                    {
                        // Ensure no parameters of the command missing from stored data.
                        StringBuilder missingStrBuilder = new StringBuilder();
                        // Collects the names of missing parameters in missingStrBuilder; the
                        // protocol adapter is passed to the shot for the check.
                        boolean success = shotDataInProgress.validateAndCleanShotData(missingStrBuilder, cameraModel.getProtocolAdapter());
                        if (!success)
                        {
                            // With validation turned off, missing data is only reported to the
                            // user log and the store still succeeds.
                            if(presetOptionValidate)
                            {
                                String missingStr = missingStrBuilder.toString();
                                log.warn("Store of shot " + shotIdInProgress + " failed.  Missing data for " + missingStr);
                                response = GenericCameraModelResponseFactory.getFailResponse("Failed to store one or more camera settings: " + missingStr);
                            }
                            else
                            {
                                log.user("Missing data when storing shot " + shotIdInProgress + ": " + missingStrBuilder.toString());
                                success = true;
                            }
                        }
                        if (success)
                        {
                            Shot shot = null;
                            synchronized (dataLock)
                            {
                                // Looks up the live slot again by position, since only the working
                                // data was held during the store.
                                shot = shotData.get(shotIdInProgress);
                            }
                            if(shot == null)
                            {
                                log.error("Store of shot " + shotIdInProgress + " failed. Unable to locate shot");
                                response = GenericCameraModelResponseFactory.getFailResponse("FAIL", 
                                        Integer.valueOf(presetId));
                            }
                            else
                            {
                                // Whether the slot was already full decides between an update
                                // event and an add event, and whether listeners are told the slot
                                // became full.
                                if (shot.isFull())
                                {
                                    prevStoredShot = true;
                                }
                                // shot.store returns whether metadata changed; that result decides
                                // whether a meta changed event follows the update event.
                                metaChanged = shot.store(shotDataInProgress);
                                synchronized (dataLock)
                                {
                                    // Indexed under the working data's preset id; an overwrite
                                    // keeps the slot's existing id, so its storedShots key stays
                                    // the same.
                                    storedShots.put(Integer.valueOf(shotDataInProgress.getPresetId()), shot);
                                }
                                store.addStoreEntry("shot", getShotKey(shotIdInProgress), shot.getStoreMap());
                                updateShotList(shot);
                                if (!prevStoredShot)
                                {
                                    shotIsFullChanged(shot.getPosId(), shot.getBankId(), true);
                                }
                                
                                log.info("Successfully stored data for preset " + shotIdInProgress +
                                        " with preset Id " + presetId);
                                response = GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(presetId));
                            }
                        }
                    }
                }
                else
                {
                    log.error("Shot data in progress is null when shot complete called");
                }
                // Apply response to active request, then send the preset event.
                ISessionId sId;
                // The response handler runs before the preset event is sent. Without a pending
                // request the event carries the invalid session id.
                if (requestInProgress != null)
                {
                    requestInProgress.setResponse(response);
                    requestInProgress.getResponseHandler().handleResponse(requestInProgress);
                    sId = requestInProgress.getSessionId();
                }
                else
                {
                    sId = GenericSessionIdManager.getSessionIdManager().getInvalidSessionId();
                }
                if (response.isSuccess())
                {
                    if (prevStoredShot)
                    {
                        // If Shot was previously stored
                        cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                                "EVT_PRESET_UPDATE", 
                                sId, Integer.valueOf(presetId)));
                        if (metaChanged)
                        {
                            sendPresetUpdatedEvent(sId, presetId, shotDataInProgress.getName());
                        }
                    }
                    else
                    {
                        cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                                "EVT_PRESET_ADD", sId, Integer.valueOf(presetId)));
                    }
                }
            }
            finally
            {
                // Runs whether the commit succeeded, failed or threw.
                synchronized (progressLock)
                {
                    activityInProgress = ActivityState.Ready;
                    shotIdInProgress = NO_SHOT_IN_PROGRESS;
                    requestInProgress = null;
                    shotDataInProgress = null;
                    if (shotTimeout != null)
                    {
                        shotTimeout.cancel(false);
                        shotTimeout = null;
                    }
                }
            }
        }
        else
        {
            log.error("Shot store complete triggered when camera state is " + activityInProgress);
        }
    }

    /**
     * Checks run in this order: camera active, request type (only cut or run), target slot, stored
     * data or blind-recall rule, then the activity claim. The private recallShot does the rest.
     */
    @Override
    public ICameraModelRequest recallShot(RecallPresetRequest request)
    {
        if (!cameraModel.isActive())
        {
            log.info("Recall shot called when camera is in state " + cameraModel.getState() + " - rejecting request.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera busy"));
            return request;
        }
        // Currently we can only do Cut or Run - anything else fails
        if(!((request instanceof CutPresetRequest) || (request instanceof RunPresetRequest)))
        {
            log.info("Recall type " + request.getRequestType() + " not supported - rejecting request.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Not supported"));
            return request;
        }
        
        Shot shot = null;
        Integer tgtShotId = getShotIdFromPresetRequest(request);
        if (tgtShotId == null)
        {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return request;
        }
        int shotId = tgtShotId.intValue();
        int presetId = NO_SHOT_IN_PROGRESS;
        
        // Acquire stored shot data
        synchronized (dataLock)
        {
            shot = shotData.get(shotId);
        }
        if (shot == null)
        {
            log.error("Request to recall data for invalid shotId " + shotId);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset not found."));
            return request;
        }
        else if(!shot.isFull())
        {
            // Special case - allow blind preset recall
            if (!canRecallFromEmpty() || (shotId >= presetOptionNumCameraPresets))
            {
                log.error("Request to recall preset " + shotId + " rejected.  No stored data for preset which is in state " +
                        shot.getState());
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("No data stored for preset."));
                return request;
            }
            // Blind preset recall
            presetId = shotId;
            log.info("Attempting blind recall for shot " + shotId);
        }
        else
        {
            presetId = shot.getPresetId();
        }
        
        boolean recallFromHead = false;
        // A blind recall always takes the head path, since canRecallFromEmpty requires recall from
        // camera and the position is already below the camera preset count.
        if (presetOptionRecallFromCamera && (shotId < presetOptionNumCameraPresets))
        {
            log.info("Recalling shot " + shotId + " from head.");
            recallFromHead = true;
        }
        else
        {
            log.info("Recalling shot " + shotId + " locally.");
            recallFromHead = false;
        }
        
        // Shot lookup and option checks happen before the claim, so a rejected claim changes
        // nothing.
        if (!setShotInProgress(request, shot))
        {
            log.warn("Request to recall data for preset " + shotId + " rejected.  " + activityInProgress +
                    " currently in progress for " + shotIdInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return request;
        }
        
        recallShot(request, shot, shotId, presetId, recallFromHead);
        return request;
    }

    /**
     * Sends the recall requested event, builds the recall list (local values or a single camera
     * preset cut), queues the commands and answers with a done response and the recall event.
     * Completion and the last recalled state come later from shotRecallComplete.
     */
    private void recallShot(RecallPresetRequest request, Shot shot, int shotId, int presetId, boolean recallFromHead)
    {
        try
        {
            cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                    request.getRecallRequestedEvent(), request.getSessionId(), Integer.valueOf(presetId)));

            // Remove any previously recalled shot state
            setLastRecalledShot(null);
            
            List<Shot.RecallEntry> shotRecallList;
            if (!recallFromHead)
            {
                shotRecallList = getLocalShotRecallData(shot);
            }
            else
            {
                // If the preset is stored on the head, the recall list is a single preset cut.
                Shot.RecallEntry recallPreset = new Shot.RecallEntry("camera.preset.cut", shotId);
                shotRecallList = new ArrayList<>(1);
                shotRecallList.add(recallPreset);
            }
                
            // An empty list fails the request, and the finally block releases the claim.
            if(shotRecallList.isEmpty())
            {
                log.error("Unable to locate recall data for preset " + shotId);
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("No data stored for preset."));
                return;
            }

            GenericCommandSender cmdSender = cameraModel.getCommandSender();
            if (cmdSender != null)
            {
                // Initialize progress and other params
                prepareProgressParams(shot, recallFromHead);
                sendRecallRequest(shotId, shotRecallList);
                log.info("Ready to recall preset " + shotId);
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(presetId)));
                // Recall has been setup
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                        request.getRecallEvent(), request.getSessionId(), Integer.valueOf(presetId)));
            }
            else
            {
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera not connected"));
            }
        }
        finally
        {
            // Any failed response releases the claim at once; a successful one keeps it until
            // shotRecallComplete or the timeout.
            if(!request.getResponse().isSuccess())
            {
                synchronized (progressLock)
                {
                    // If we did manage to set recall in progress, abort it.
                    activityInProgress = ActivityState.Ready;
                    shotIdInProgress = NO_SHOT_IN_PROGRESS;
                    shotDataInProgress = null;
                    requestInProgress = null;
                }
            }
            else
            {
                // Schedule worst case recall timeout
                try 
                {
                    // The runnable captures the RecallInProgress state and shot id so it can
                    // cancel only this recall.
                    shotTimeout = GenericModel.getExecutorService().schedule(
                            new ShotTimeoutRunnable(activityInProgress, shotIdInProgress),
                            RECALL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
                catch (NullPointerException | RejectedExecutionException e)
                {
                    log.exception(e, "When scheduling timeout for shot " + activityInProgress + " for shot " + shotId);
                }
            }
        }
    }

    /**
     * Sets the progress label and resets progress to 0. A missing parameter shows up as a
     * NullPointerException and is only logged.
     */
    private void prepareProgressParams(Shot shot, boolean recallFromHead)
    {
        // Initialize progress and other status params
        Param<?> shotProgParamLabel = device.locateParam("shot.progress.label");
        try
        {
            shotProgParamLabel.setValue(device, getRecallProgressMsg(shot, recallFromHead),
                    0, Param.UpdateType.Report);
        }
        catch (ParameterEncodingException | NullPointerException e)
        {
            log.exception(e, "when setting shot recall progress label");
        }
        
        Param<?> storeProgressParam = device.locateParam("shot.progress.progress");
        try 
        {
            storeProgressParam.setValue(device, Integer.valueOf(0), 0, Param.UpdateType.Report);
        }
        catch (ParameterEncodingException | NullPointerException e)
        {
            log.exception(e, "when trying to update shot recall progress");
        }
    }

    /**
     * Turns each recall entry into camera commands and sends them at once, then sends the recall
     * complete marker at 100. Entries with a null value are logged and skipped.
     */
    private void sendRecallRequest(int shotId, List<Shot.RecallEntry> shotRecallList)
    {
        GenericCommandSender cmdSender = cameraModel.getCommandSender();
        for(Shot.RecallEntry entry: shotRecallList)
        {
            String stroid = entry.getStrOid();
            Object newVal = entry.getRecallValue();
            if(newVal != null)
            {
                GenericCameraParamChangeRequest[] reqList = cmdSender.getCameraMessageForParam(
                        new GenericCameraCommand(stroid, newVal, true), false);
                log.debug("Recalling " + stroid + " to " + newVal);
                if(reqList != null)
                {
                    for(GenericCameraParamChangeRequest req: reqList)
                    {
                        cmdSender.sendParamChange(req, false, false);
                    }
                }
                else
                {
                    log.warn("No camera command to set parameter " + stroid + 
                            " when recalling shot " + shotId + " to value " + newVal);
                }
            }
            else
            {
                // Should never happen
                log.warn("No data stored for parameter " + stroid + " when recalling shot " + shotId);
            }
        }
        GenericCameraParamChangeRequest[] sendReqList = GenericCameraParamChangeRequest.getSenderRequest(
                "sender.shot.recall.complete", (byte)100); // Set relative recall progress to 100
        cmdSender.sendParamChange(sendReqList[0], false, false);
    }

    /**
     * Gathers the inputs Shot.getRecallData needs: override flags, whether focus, exposure and
     * white balance are currently automatic, and the current zoom. The Shot decides from these
     * which stored values to replay.
     */
    private List<Shot.RecallEntry> getLocalShotRecallData(Shot shot)
    {
        GenericProtocolAdapter protocolAdapter = device.getProtocolAdapter();
        
        // An override counts only if the parameter can be read and equals exactly 1.
        Integer overrideValue = device.getIntValueFromParam("shot.focus.override", 0, true);
        final boolean focusOverride = ((overrideValue != null) && (overrideValue.intValue() == 1));
        overrideValue = device.getIntValueFromParam("shot.exposure.override", 0, true);
        final boolean exposureOverride = ((overrideValue != null) && (overrideValue.intValue() == 1));
        overrideValue = device.getIntValueFromParam("shot.whitebalance.override", 0, true);
        final boolean whitebalanceOverride = ((overrideValue != null) && (overrideValue.intValue() == 1));
        
        boolean exposureAuto = false;
        boolean focusAuto = false;
        boolean whitebalanceAuto = false;
        if (device.locateParam("ptzjoystick.focus.auto_on") != null)
        {
            try {
                // Auto modes are read only when their parameter exists; a null value shows up as a
                // NullPointerException, is logged, and the mode is treated as not automatic.
                focusAuto = protocolAdapter.isFocusModeAuto(device.getIntValueFromParam("ptzjoystick.focus.auto_on", 0, false).byteValue());
            } catch (NullPointerException e) {
                log.error("Unable to read auto focus mode when recalling shot.");
            }
        }
        if (device.locateParam("paintbox.autoexposure.mode") != null)
        {
            try {
                exposureAuto = protocolAdapter.isAutoexposureFullAuto(device.getIntValueFromParam("paintbox.autoexposure.mode", 0, false).byteValue());
            } catch (NullPointerException e) {
                log.error("Unable to read auto exposure mode when recalling shot.");
            }
        }
        if (device.locateParam("paintbox.whitebalance.mode") != null)
        {
            try {
                whitebalanceAuto = protocolAdapter.isWhiteBalanceAuto(device.getIntValueFromParam("paintbox.whitebalance.mode", 0, false).byteValue());
            } catch (NullPointerException e) {
                log.error("Unable to read white balance mode when recalling shot.");
            }
        }
        
        // If zoom cannot be read, 0 is passed on and the error is logged.
        int zoomNow = 0;
        try
        {
            zoomNow = device.getIntValueFromParam("ptzjoystick.pos.zoom", 0, false);
        }
        catch (NullPointerException e)
        {
            log.exception(e, "When requesting zoom before recalling shot.");
        }
        return shot.getRecallData(focusOverride, focusAuto, exposureOverride, exposureAuto, 
                whitebalanceOverride, whitebalanceAuto, zoomNow);
    }

    /**
     * Claims RecallInProgress and records the live slot as shotDataInProgress; returns false
     * without changes when another activity holds the claim.
     */
    private boolean setShotInProgress(RecallPresetRequest request, Shot shot)
    {
        boolean setResult = true;
        synchronized (progressLock)
        {
            if(activityInProgress != ActivityState.Ready)
            {
                setResult = false;
            }
            else
            {
                activityInProgress = ActivityState.RecallInProgress;
                shotIdInProgress = shot.getPosId();
                requestInProgress = request;
                // The live slot, not a copy, so shotRecallComplete records this same object as the
                // last recalled shot.
                shotDataInProgress = shot;
            }
        }
        return setResult;
    }

    /**
     * Example: with display offset 1, a local recall of position 4 gives "Recalling preset 5 from
     * local store"; a blind recall of an empty camera slot gives "Recalling empty slot ... from
     * camera".
     */
    private String getRecallProgressMsg(Shot shot, boolean recallFromHead)
    {
        String typeStr = "preset";
        
        String sourceStr;
        if(recallFromHead)
        {
            sourceStr = "camera";
            // Blind recall of an empty slot on the camera
            if (!shot.isFull() && canRecallFromEmpty() && (shot.getPosId() < presetOptionNumCameraPresets))
            {
                typeStr = "empty slot";
            }
        }
        else
        {
            sourceStr = "local store";
        }
        return String.format(RECALL_PROGRESS_LABEL_STR_FORMAT, typeStr, Integer.valueOf(getDisplayId(shot.getPosId())),
                sourceStr);
    }
    
    /**
     * Collects and resets everything in one progressLock block, then records the last recalled
     * shot and sends the complete event outside the lock. A call with no recall in progress only
     * logs an error.
     */
    public void shotRecallComplete()
    {
        boolean isComplete = false;
        int presetId = NO_SHOT_IN_PROGRESS;
        int shotId = NO_SHOT_IN_PROGRESS;
        RecallPresetRequest request = null;
        Shot lastRecalledPreset = null;
        synchronized (progressLock)
        {
            if (activityInProgress == ActivityState.RecallInProgress)
            {
                isComplete = true;
                // This will be recorded as the new lastRecalledPreset
                presetId = shotDataInProgress.getPresetId();
                shotId = shotIdInProgress;
                lastRecalledPreset = shotDataInProgress;
                // Set progress state back
                shotIdInProgress = NO_SHOT_IN_PROGRESS;
                shotDataInProgress = null;
                activityInProgress = ActivityState.Ready;
                if (shotTimeout != null)
                {
                    shotTimeout.cancel(false);
                }
                shotTimeout = null;
                request = (RecallPresetRequest)requestInProgress;
                requestInProgress = null;
            }
        }
        
        if (isComplete)
        {
            log.info("Recall of shot " + shotId + " complete.");
            // Runs outside progressLock because it publishes parameters and may send a moved
            // event.
            setLastRecalledShot(lastRecalledPreset);
            // If originating request is known, issue complete event.
            if(request != null)
            {
                // The complete event is sent with a null session id.
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                        request.getRecallCompleteEvent(), null, Integer.valueOf(presetId)));
            }
        }
        else
        {
            log.error("Recall Complete when no recall in progress.  Activity state is " + activityInProgress);
        }
    }

    /**
     * Resolves and claims the slot, applies any supplied name and recall flags, persists them and
     * refreshes the list, then answers OK. External id and duration are not applied and only
     * produce a rejected event. The claim is released in the finally block.
     */
    @Override
    public ICameraModelRequest editShot(EditPresetRequest request)
    {
        Shot shot = null;
        Integer tgtShotId = getShotIdFromPresetRequest(request);
        if (tgtShotId == null)
        {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return request;
        }
        int shotId = tgtShotId.intValue();
        synchronized (dataLock)
        {
            shot = shotData.get(Integer.valueOf(shotId));
        }
        if (shot == null)
        {
            log.error("Unable to locate shot data to edit shot " + shotId);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return request;
        }
        
        boolean inUse = false;
        synchronized (progressLock)
        {
            if (activityInProgress != ActivityState.Ready)
            {
                inUse = true;
            }
            else
            {
                activityInProgress = ActivityState.EditInProgress;
                // No request or shot data is recorded, because the edit finishes within this call.
                shotIdInProgress = shotId;
            }
        }
        if (inUse)
        {
            log.warn("Unable to edit shot " + shotId + " - shot in use");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return request;
        }
        
        try
        {
            String newName = request.getShotName();
            Integer newFocusRecall = request.getFocusRecall();
            Integer newExposureRecall = request.getExposureRecall();
            Integer newWhitebalanceRecall = request.getWhitebalanceRecall();
            Integer newExternalId = request.getExternalId();
            Float newDurationSecs = request.getDurationSecs();
            
            // Editing and persisting happen only when at least one editable field was supplied.
            if ((newName != null) || (newFocusRecall != null) ||
                    (newExposureRecall != null) || (newWhitebalanceRecall != null))
            {
                shot.edit(newName, newFocusRecall, newExposureRecall, newWhitebalanceRecall);
                log.info("Successfully edited preset " + shotId);
                store.updateStoreEntry("shot", getShotKey(shotId), shot.getStoreMap());
                updateShotList(shot);
            }
            // The meta changed event goes out for every full shot, even when no field was
            // supplied.
            if(shot.isFull())
            {
                sendPresetUpdatedEvent(request.getSessionId(), shot.getPresetId(), shot.getName());
            }
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(shot.getPresetId())));
            
            int presetId = shot.getPresetId();
            // Duration is reported only when the shot has a preset id other than -1; an external
            // id is reported either way.
            if ((newExternalId != null) || ((newDurationSecs != null) && (presetId != NO_SHOT_IN_PROGRESS)))
            {
                // External Id and duration changes are not applied here; report them as rejected.
                Map<String, Object> eventArgs = new HashMap<>();
                eventArgs.put("presetid", Integer.valueOf(presetId));
                if (newExternalId != null)
                {
                    eventArgs.put("shotid", Integer.valueOf(getDisplayId(shotId)));
                }
                if (newDurationSecs != null)
                {
                    // Reports the shot's current, unchanged duration.
                    eventArgs.put("duration", shot.getDurationSecs());
                }
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                        "EVT_PRESET_META_REJECTED",
                        request.getSessionId(), eventArgs));
            }
        }
        finally
        {
            synchronized(progressLock)
            {
                shotIdInProgress = NO_SHOT_IN_PROGRESS;
                activityInProgress = ActivityState.Ready;
            }
        }
        return request;
    }

    /**
     * Copies numShots consecutive slots starting at srcStartId to consecutive targets starting at
     * tgtStartId. Example: 0, 100 and 3 copy 0 to 100, 1 to 101 and 2 to 102. Empty or deleted
     * sources are skipped without counting as errors; camera-backed targets and missing slots
     * count as errors, and any error fails the whole response.
     */
    protected ICameraModelRequest cloneShots(ICameraModelRequest request, int srcStartId, int tgtStartId, int numShots)
    {
        boolean busy = false;
        synchronized(progressLock)
        {
            if (activityInProgress == ActivityState.Ready)
            {
                activityInProgress = ActivityState.CopyInProgress;
            }
            else
            {
                busy = true;
            }
        }
        if (busy)
        {
            log.info("Request to clone shots rejected - camera is currently in state " + activityInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera busy"));
            return request;
        }
        
        try
        {
            int errCount = 0;
            int clonedCount = 0;
            for(int shotCount = 0; shotCount < numShots; shotCount++)
            {
                int srcPosId = srcStartId + shotCount;
                int tgtPosId = tgtStartId + shotCount;
                if ((presetOptionManageCameraPresets) && (tgtPosId < presetOptionNumCameraPresets))
                {
                    log.error("Unable to make clone to bank position " + tgtPosId + " - position is backed by camera data.");
                    errCount++;
                }
                else
                {
                    Shot srcShot = null;
                    Shot tgtShot = null;
                    synchronized (dataLock)
                    {
                        srcShot = shotData.get(Integer.valueOf(srcPosId));
                        tgtShot = shotData.get(Integer.valueOf(tgtPosId));
                    }
                    if (srcShot == null)
                    {
                        log.error("Source shot " + srcPosId + " is null when cloning presets.");
                        errCount++;
                    }
                    else if(srcShot.isFull())
                    {
                        if (tgtShot == null)
                        {
                            log.error("Target shot " + tgtPosId + " is null when cloning presets.");
                            errCount++;
                        }
                        else
                        {
                            // Each copy takes its metadata along (getCopy(true)) and gets a new
                            // preset id, so the clone is a separate preset from its source.
                            Shot copiedShot = srcShot.getCopy(true);
                            copiedShot.setPresetId(cameraModel.getPresetIdGenerator().getNextPresetId());
                            boolean tgtWasFull = tgtShot.isFull();
                            int oldTgtPresetId = tgtShot.getPresetId();
                            tgtShot.store(copiedShot);
                            // Listeners are told the target is full even when it already was.
                            shotIsFullChanged(tgtShot.getPosId(), tgtShot.getBankId(), true);
                            synchronized (dataLock)
                            {
                                // An overwritten target's old preset id is dropped so it no longer
                                // resolves to this slot.
                                if (tgtWasFull)
                                {
                                    storedShots.remove(Integer.valueOf(oldTgtPresetId));
                                }
                                storedShots.put(Integer.valueOf(tgtShot.getPresetId()), tgtShot);
                            }
                            store.addStoreEntry("shot", getShotKey(tgtShot.getPosId()), tgtShot.getStoreMap());
                            updateShotList(tgtShot);
                            Map<String, Object> eventArgs = new HashMap<>();
                            eventArgs.put("tgtPresetId", Integer.valueOf(tgtShot.getPresetId()));
                            eventArgs.put("presetid", Integer.valueOf(srcShot.getPresetId()));
                            cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET",
                                    "EVT_PRESET_CLONE",
                                    request.getSessionId(), eventArgs));
                            clonedCount++;
                        }
                    }
                }
            }
            log.info("Clone shots complete. " + numShots + " in bank of which " + clonedCount + " cloned and " + errCount + " errors.");
            if(errCount > 0)
            {
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Failed to clone one or more presets in bank"));
            }
            else
            {
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
            }
            return request;
        }
        finally
        {
            synchronized (progressLock)
            {
                activityInProgress = ActivityState.Ready;
            }
        }
    }

    /**
     * Resolves the source, validates the request, claims CopyInProgress, resolves the target, then
     * copies with metadata taken from the request, the source or the target. On a move the source
     * is erased afterwards. The event sent is MOVE, COPY (overwrite) or CLONE (copy to a free
     * slot).
     */
    @Override
    public ICameraModelRequest moveCopyShot(PresetMoveCopyRequest request)
    {
        Integer srcShotId = getShotIdFromPresetRequest(request);
        if (srcShotId == null)
        {
            log.info("MoveCopy shot failed - shot id is null");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return request;
        }
        Shot srcShot = null;
        synchronized (dataLock)
        {
            srcShot = shotData.get(srcShotId);
        }
        if (srcShot == null)
        {
            log.info("MoveCopy shot failed - shot is null for id " + srcShotId);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return request;
        }
        if(!request.isValid())
        {
            log.info("MoveCopy shot failed for shot " + srcShotId + " - options are invalid");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Badly formed request"));
            return request;
        }
        
        boolean busy = false;
        synchronized(progressLock)
        {
            if (activityInProgress != ActivityState.Ready)
            {
                busy = true;
            }
            else
            {
                activityInProgress = ActivityState.CopyInProgress;
            }
        }
        if (busy)
        {
            log.info("Request to MoveCopy shot " + srcShotId + " failed - camera is currently in state " + activityInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera busy"));
            return request;
        }
        
        try
        {
            // Checked after the claim, so the finally block releases it on this return as well.
            if(!srcShot.isFull())
            {
                log.info("Request to move or copy shot " + srcShotId + " rejected = shot is empty.");
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("No data stored for preset."));
                return request;
            }
            
            Integer tgtShotId = null;
            
            boolean moveSource = request.moveSource();
            boolean copyMeta = request.copyMeta();
            boolean overwriteExisting = false;
            // Without an explicit target the first non-full slot of the requested bank is used; a
            // missing or negative bank id falls back to the source's bank.
            tgtShotId = getTgtIdFromPresetRequest(request);
            if (tgtShotId == null)
            {
                Integer tgtBankId = request.getTgtBankId();
                if ((tgtBankId == null) || (tgtBankId.intValue() < 0))
                {
                    tgtBankId = srcShot.getBankId();
                }
                tgtShotId = getEmptyShotIdFromBank(tgtBankId);
                if (tgtShotId == null)
                {
                    log.info("Request to moveCopy shot to bank " + tgtBankId + " rejected - bank is full.");
                    request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Bank full"));
                    return request;
                }
            }
             
            Shot tgtShot = null;
            synchronized (dataLock)
            {
                tgtShot = shotData.get(tgtShotId);
            }
            if (tgtShot == null)
            {
                log.info("Request to moveCopy shot " + srcShotId + " failed - unable to locate target shot " + tgtShotId);
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid target preset"));
                return request;
            }
            // Camera-mapped targets would need the data pushed to the camera, which this path does
            // not do.
            if ((presetOptionManageCameraPresets) && (tgtShotId.intValue() < presetOptionNumCameraPresets))
            {
                log.info("Request to moveCopy shot " + srcShotId + " failed - target shot id " + tgtShotId + " is mapped to camera.");
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Requested destination requires push of preset data to camera - move/copy not allowed."));
                return request;
            }
            // A move never overwrites; a copy onto a full slot overwrites it and keeps the
            // target's preset id.
            if (tgtShot.isFull())
            {
                if (moveSource)
                {
                    log.info("Request to move shot " + srcShotId + " failed - target shot " + tgtShotId + " not empty.");
                    request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Target not empty"));
                    return request;
                }
                else
                {
                    log.debug("Moving shot " + srcShotId + " to target shot " + tgtShotId + " - overwriting existing data.");
                    overwriteExisting = true;
                }
            }
            else
            {
                // Forces source shot name and metadata to move to empty slot.
                if(!copyMeta && tgtShot.isEmpty())
                {
                    copyMeta = true;
                }
            }
            // Copy source to target.
            Shot copiedShot = srcShot.getCopy(copyMeta);
            // Example: moving preset 42 keeps id 42 in the target; copying over a slot holding
            // preset 7 keeps 7; copying into a free slot takes the next generated id.
            if (moveSource)
            {
                // Keep the source's preset id
                copiedShot.setPresetId(srcShot.getPresetId());
            }
            else if (overwriteExisting)
            {
                copiedShot.setPresetId(tgtShot.getPresetId());
            }
            else
            {
                // Allocate new Id
                copiedShot.setPresetId(cameraModel.getPresetIdGenerator().getNextPresetId());
            }
            
            Map<String, Object> args = new HashMap<>();
            // Each field follows the same rule: the request's value if given, otherwise the
            // source's (with copyMeta) or the target's.
            String tgtName = request.getShotName();
            if (tgtName != null)
            {
                copiedShot.setName(tgtName);
                args.put("name", tgtName);
            }
            else if(!copyMeta)
            {
                copiedShot.setName(tgtShot.getName());
            }
            
            Integer recall = request.getFocusRecall();
            if (recall != null)
            {
                copiedShot.setFocusRecall(recall.intValue() != 0);
            }
            else if(!copyMeta)
            {
                copiedShot.setFocusRecall(tgtShot.getFocusRecall());
            }
            
            recall = request.getExposureRecall();
            if (recall != null)
            {
                copiedShot.setExposureRecall(recall.intValue() != 0);
            }
            else if(!copyMeta)
            {
                copiedShot.setExposureRecall(tgtShot.getExposureRecall());
            }

            recall = request.getWhitebalanceRecall();
            if (recall != null)
            {
                copiedShot.setWhitebalanceRecall(recall.intValue() != 0);
            }
            else if(!copyMeta)
            {
                copiedShot.setWhitebalanceRecall(tgtShot.getWhitebalanceRecall());
            }
            
            Float duration = request.getDurationSecs();
            if (duration != null)
            {
                copiedShot.setDurationSecs(duration);
            }
            else if(!copyMeta)
            {
                copiedShot.setDurationSecs(tgtShot.getDurationSecs());
            }
            
            // Copying is handled by shot class
            tgtShot.store(copiedShot);
            synchronized (dataLock)
            {
                // On a move the source's preset id now maps to the target slot; on an overwrite
                // the same key is replaced.
                storedShots.put(Integer.valueOf(copiedShot.getPresetId()), tgtShot);
            }
            shotIsFullChanged(tgtShot.getPosId(), tgtShot.getBankId(), true);
            args.put("tgtPresetId", Integer.valueOf(tgtShot.getPresetId()));
            args.put("tgtDisplayId", Integer.valueOf(getDisplayId(tgtShot.getPosId())));
            
            // Do persistence and update shot list
            store.addStoreEntry("shot", getShotKey(tgtShot.getPosId()), tgtShot.getStoreMap());
            updateShotList(tgtShot);
            
            if (moveSource)
            {
                // Erase Source
                srcShot.erase(true);
                store.removeStoreEntry("shot", getShotKey(srcShot.getPosId()));
                updateShotList(srcShot);
                shotIsFullChanged(srcShot.getPosId(), srcShot.getBankId(), false);

                // Bank ids are added to the event only when the move crosses banks.
                if (tgtShot.getBankId() != srcShot.getBankId())
                {
                    args.put("tgtBankId", Integer.valueOf(tgtShot.getBankId()));
                    args.put("bankid", Integer.valueOf(srcShot.getBankId()));
                }
                
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET",
                        "EVT_PRESET_MOVE",
                        request.getSessionId(), args));
            }
            else if (overwriteExisting)
            {
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET",
                        "EVT_PRESET_COPY",
                        request.getSessionId(), args));
            }
            else
            {
                // Copy to empty
                args.put("presetid", Integer.valueOf(srcShot.getPresetId()));
                args.put("duration", tgtShot.getDurationSecs());
                args.put("name", tgtShot.getName());
                
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET",
                        "EVT_PRESET_CLONE",
                        request.getSessionId(), args));
            }
            
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(tgtShot.getPresetId())));
            return request;
        }
        finally
        {
            // One concurrent processor (failing selection on busy) keeps this very
            // simple.
            synchronized (progressLock)
            {
                activityInProgress = ActivityState.Ready;
            }
        }
    }

    /**
     * Resolves the slot and claims DeleteInProgress, then marks a full shot deleted, persists it,
     * updates the list and sends a delete event. A slot that is not full is answered OK without
     * changes.
     */
    @Override
    public ICameraModelRequest deleteShot(DeletePresetRequest request)
    {
        Shot shot= null;
        Integer tgtShotId = getShotIdFromPresetRequest(request);
        if (tgtShotId == null)
        {
            log.info("Request to delete shot rejected - unable to determine id from request");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
            return request;
        }
        int shotId = tgtShotId.intValue();
        
        boolean inUse = false;
        synchronized(progressLock)
        {
            if(activityInProgress != ActivityState.Ready)
            {
                inUse = true;
            }
            else
            {
                activityInProgress = ActivityState.DeleteInProgress;
            }
        }
        if (inUse)
        {
            log.info("Request to delete shot rejected - camera is in state " + activityInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return request;
        }

        try
        {
            // The lookup and the storedShots removal happen under one dataLock hold, so the preset
            // id stops resolving before the shot is marked deleted.
            synchronized (dataLock)
            {
                shot = shotData.get(shotId);
                if ((shot != null) && (shot.isFull()))
                {
                    storedShots.remove(Integer.valueOf(shot.getPresetId()));
                }
            }
            if (shot == null)
            {
                log.warn("Request to delete preset  " + shotId + " rejected.  Unable to locate preset data");
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
                return request;
            }
            
            if(!shot.isFull())
            {
                log.warn("Request to delete preset  " + shotId + " rejected.  Preset is currently " +
                        shot.getState());
                // "Idempotent" response - it is empty or deleted after all.
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(shot.getPresetId())));
                return request;
            }
        
            // Leaves the slot deleted rather than empty; restoreShot can later try shot.restore on
            // it.
            shot.delete();
            shotIsFullChanged(shot.getPosId(), shot.getBankId(), false);
            
            // A deleted shot that was the last recalled one is cleared from the lastrecalled
            // parameters.
            Shot localLastRecalledShot = lastRecalledShot;
            // Preset has been deleted
            if ((localLastRecalledShot != null) && (shot.getPresetId() == localLastRecalledShot.getPresetId()))
            {
                setLastRecalledShot(null);
            }
            
            // Only this shot's store entry is updated, not the whole table.
            store.updateStoreEntry("shot", getShotKey(shotId), shot.getStoreMap());
            updateShotList(shot);
            Map<String, Object> args = new HashMap<>(2);
            args.put("presetid", Integer.valueOf(shot.getPresetId()));
            args.put("bankid", Integer.valueOf(shot.getBankId()));
            cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                    "EVT_PRESET_DELETE", request.getSessionId(), args));
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(shot.getPresetId())));
            return request;
        }
        finally
        {
            synchronized (progressLock)
            {
                activityInProgress = ActivityState.Ready;
            }
        }
    }
    
    /**
     * Brings a shot that is not full back through shot.restore, indexes it, notifies listeners,
     * updates the list and sends an add event. It does not persist; restoreShots saves the whole
     * table afterwards.
     */
    private boolean restoreShot(int shotId, ISessionId sessionId)
    {
        Shot shot = null;
        synchronized (dataLock)
        {
            shot = shotData.get(shotId);
        }
        if (shot == null)
        {
            log.error("Request to restore preset " + shotId + " rejected.  Unable to locate preset data");
            return false;
        }
        if(shot.isFull())
        {
            log.warn("Request to restore preset " + shotId + " which is already present.");
            return false;
        }
        if (shot.restore())
        {
            log.info("Successfully restored preset " + shotId);
            synchronized (dataLock)
            {
                storedShots.put(shot.getPresetId(), shot);
            }
            shotIsFullChanged(shot.getPosId(), shot.getBankId(), true);
            updateShotList(shot);
            cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                    "EVT_PRESET_ADD", sessionId, Integer.valueOf(shot.getPresetId())));
            return true;                    
        }
        log.info("Failed to restore preset " + shotId);
        return false;
    }
    
    /**
     * Clears one slot. An empty slot already counts as success; a full slot triggers a listener
     * callback and a delete event; a deleted slot is erased with no event. It does not persist;
     * callers save the whole table afterwards.
     */
    private boolean eraseShot(int shotId, boolean eraseMeta, ISessionId sessionId)
    {
        Shot shot = null;
        int shotPresetId = NO_SHOT_IN_PROGRESS;
        synchronized (dataLock)
        {
            shot = shotData.get(shotId);
        }
        if (shot == null)
        {
            log.warn("Request to discard data for preset " + shotId + " rejected. Unable to locate preset data");
            return false;
        }
        if (shot.isEmpty())
        {
            return true; // Erase commands must be idempotent
        }
        boolean sendEvent = false;
        if (shot.isFull())
        {
            shotIsFullChanged(shot.getPosId(), shot.getBankId(), false);
            sendEvent = true;
            shotPresetId = shot.getPresetId();
        }
        synchronized (dataLock)
        {
            // Removed by preset id even when the shot is not full.
            storedShots.remove(Integer.valueOf(shot.getPresetId()));
        }
        shot.erase(eraseMeta);
        updateShotList(shot);
        
        Shot localLastRecalledShot = this.lastRecalledShot;
        if ((localLastRecalledShot != null) && (shot.getPresetId() == localLastRecalledShot.getPresetId()))
        {
            setLastRecalledShot(null);
        }
        
        if (sendEvent)
        {
            cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                    "EVT_PRESET_DELETE", sessionId, 
                    Integer.valueOf(shotPresetId)));
        }
        log.info("Successfully discarded preset " + shotId);
        return true;
    }
    
    /**
     * Restores each listed position under RestoreInProgress, then saves the whole table once.
     * Individual failures are only logged, and the response is OK once the claim was obtained.
     */
    @Override
    public ICameraModelRequest restoreShots(RestoreShotsRequest request)
    {
        Object[] shotsToRestore = getPresetIdArrayFromMultiShotRequest(request);
        ISessionId sessionId = request.getSessionId();
        
        if(shotsToRestore == null)
        {
            // Array of shots to restore is null
            log.warn("Request to restore shots rejected.  Shot list was null.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Failed to store one or more camera settings: "));
            return request;
        }
        
        boolean inUse = false;
        synchronized (progressLock)
        {
            if (activityInProgress != ActivityState.Ready)
            {
                inUse = true;
            }
            else
            {
                activityInProgress = ActivityState.RestoreInProgress;
            }
        }
        if (inUse)
        {
            log.warn("Request to restore shots rejected - " + activityInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return request;
        }
        
        try
        {
            for(Object shot: shotsToRestore)
            {
                // Values are used directly as position ids, so the array must hold Integers;
                // preset id arrays are not converted.
                int shotId = (Integer) shot;
                restoreShot(shotId, sessionId);
            }
            saveShotDataToStore();
        }
        finally
        {
            synchronized (progressLock)
            {
                activityInProgress = ActivityState.Ready;
            }
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        return request;
    }
    
    /**
     * Erases each listed position under EraseInProgress with the erase-metadata option, then saves
     * once. Individual results are ignored and the response is OK once the claim was obtained.
     */
    @Override
    public ICameraModelRequest eraseShots(EraseShotsRequest request)
    {
        GenericBankRequest.EraseOpts eraseOpt = request.getEraseOption();
        if(eraseOpt == null)
        {
            log.warn("Rejected request to erase shots - invalid eraseOpts.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("One or more of requested parameters are invalid"));
            return request;
        }
        
        boolean eraseMeta = eraseOpt.getEraseMeta();
        
        Object[] shotsToErase = getPresetIdArrayFromMultiShotRequest(request);
        ISessionId sessionId = request.getSessionId();
        
        if(shotsToErase == null)
        {
            // Array of shots to erase is null
            log.warn("Request to discard shots rejected.  Shot list was null.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Failed to store one or more camera settings: "));
            return request;
        }
        
        boolean inUse = false;
        synchronized (progressLock)
        {
            if (activityInProgress != ActivityState.Ready)
            {
                inUse = true;
            }
            else
            {
                activityInProgress = ActivityState.EraseInProgress;
            }
        }
        if (inUse)
        {
            log.warn("Request to erase shots rejected - " + activityInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return request;
        }
        
        try
        {
            for(Object shot: shotsToErase)
            {
                int shotId = (Integer) shot;
                eraseShot(shotId, eraseMeta, sessionId);
            }
            saveShotDataToStore();
        }
        finally
        {
            synchronized (progressLock)
            {
                activityInProgress = ActivityState.Ready;
            }
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        return request;
    }
    
    /**
     * Erases every slot from the bank's first shot through firstShotId plus numShots minus 1, then
     * saves once. The caller supplies the bank and erase options; an invalid bank layout fails
     * before any claim.
     */
    public ICameraModelRequest eraseShotsInBank(EraseBankRequest request, Bank bank, GenericBankRequest.EraseOpts eraseOpt)
    {
        final boolean eraseMeta = eraseOpt.getEraseMeta();

        int bankId = bank.getId();
        int firstShotId = bank.getFirstShotId();
        int numShots = bank.getNumShots();
        ISessionId sessionId = request.getSessionId();
        
        if ((numShots > 0) && (firstShotId >= 0))
        {
            boolean inUse = false;
            synchronized (progressLock)
            {
                if (activityInProgress != ActivityState.Ready)
                {
                    inUse = true;
                }
                else
                {
                    activityInProgress = ActivityState.EraseInProgress;
                }
            }
            if (inUse)
            {
                log.warn("Request to erase shots rejected - " + activityInProgress);
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
                return request;
            }
            
            try
            {
                log.info("Discarding all shots in bank " + bankId);
                for (int shotId = firstShotId; shotId < firstShotId + numShots; shotId++)
                {
                    eraseShot(shotId, eraseMeta, sessionId);
                }
                saveShotDataToStore();
            }
            finally
            {
                synchronized (progressLock)
                {
                    activityInProgress = ActivityState.Ready;
                }
            }
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
            return request;
        }
        else
        {
            log.error("Request to discard shots for bank " + bankId + " rejected.  Invalid " +
                    "first shot " + firstShotId + " or number of shots " + numShots + " in bank.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Error locating data for bank"));
            return request;
        }
    }
    
    /**
     * Erases every slot in the table under EraseInProgress, then saves once.
     */
    public ICameraModelRequest eraseShotsOnCamera(EraseCameraRequest request)
    {
        GenericBankRequest.EraseOpts eraseOpt = request.getEraseOption();
        if(eraseOpt == null)
        {
            // Failed to read eraseOpts
            log.warn("Request to erase shots on camera rejected - invalid eraseOpts");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Badly formed request"));
            return request;
        }
        final boolean eraseMeta = eraseOpt.getEraseMeta();
        
        boolean inUse = false;
        synchronized (progressLock)
        {
            if (activityInProgress != ActivityState.Ready)
            {
                inUse = true;
            }
            else
            {
                activityInProgress = ActivityState.EraseInProgress;
            }
        }
        if (inUse)
        {
            log.warn("Request to erase shots rejected - " + activityInProgress);
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset store in progress"));
            return request;
        }
        
        try
        {
            log.info("Discarding all shots for camera");
            Collection<Integer> shotIds = null;
            ISessionId sessionId = request.getSessionId();
            // dataLock is held for the whole loop; eraseShot's own synchronized blocks re-enter it
            // because Java monitors are reentrant, and its listener callbacks and events run while
            // it is held.
            synchronized (dataLock)
            {
                shotIds = shotData.keySet();
                for(Integer shotId:shotIds)
                {
                    eraseShot(shotId, eraseMeta, sessionId);
                }
            }
            saveShotDataToStore();
        }
        finally
        {
            synchronized (progressLock)
            {
                activityInProgress = ActivityState.Ready;
            }
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        return request;
    }
    
    /**
     * Lists full stored shots, optionally limited to one bank. An invalid bank id fails the
     * request. The list follows HashMap order, not position order.
     */
    @Override
    public ICameraModelRequest getPresetList(PresetListRequest request)
    {
        Integer tgtBankId = request.getBankId();
        boolean checkBankId = false;
        boolean done = false;
        if (tgtBankId != null)
        {
            if (cameraModel.getBankManager().isValidBank(tgtBankId))
            {
                checkBankId = true;
            }
            else
            {
                log.warn("Rejecting preset list request - invalid bank id " + tgtBankId);
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID"));
                done = true;
            }
        }
        if (!done)
        {
            // No data is returned if shot isn't full, so don't return empty data or deleted.
            
            LinkedList<Map<String, Object>> presetList = new LinkedList<>();
            synchronized (dataLock)
            {
                for(Shot shot: storedShots.values())
                {
                    if ((!checkBankId || (shot.getBankId() == tgtBankId.intValue())) && 
                            shot.isFull())
                    {
                        Map<String, Object> presetData = shot.getPresetInfoMap(false, shotDisplayOffset);
                        presetList.add(presetData);
                    }
                }
            }
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", presetList));
        }
        return request;
    }

    /**
     * Returns detailed info (getPresetInfoMap with true) only for a full shot; empty, deleted or
     * unknown slots fail.
     */
    @Override
    public ICameraModelRequest getPresetInfo(PresetInfoRequest request)
    {
        Shot shot = null;
        Integer shotId = getShotIdFromPresetRequest(request);
        if (shotId != null)
        {
            // Read Shot data snapshot
            synchronized (dataLock)
            {
                shot = shotData.get(shotId.intValue());
            }
        }
        if (shot == null)
        {
            log.warn("Request for preset info for shot " + shotId + " rejected - invalid shot.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
        }
        else if (shot.isFull())
        {
            Map<String, Object> presetData = shot.getPresetInfoMap(true, shotDisplayOffset);
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", presetData));
        }
        else
        {
            log.warn("Request for preset info for shot " + shotId + " rejected - empty shot.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("No data stored for preset."));
        }
        return request;
    }

    /**
     * Reports a full shot's current name under the meta changed event type.
     */
    private void sendPresetUpdatedEvent(ISessionId sessionId, int presetId, String presetName)
    {
        Map<String, Object> eventArgs = new HashMap<>();
        eventArgs.put("presetid", Integer.valueOf(presetId));
        eventArgs.put("name", presetName);
        cameraModel.onEvent(new GenericCameraModelEvent("EVT_PRESET", 
                "EVT_PRESET_META_CHANGED", sessionId, eventArgs));
    }
    
    /**
     * The preset id array is used as it is; only a display id array is converted, in place, by
     * getShotIdsFromCommandArray.
     */
    private Object[] getPresetIdArrayFromMultiShotRequest(GenericMultiShotRequest request)
    {
        Object[] presetIdArray = request.getPresetIdArray();
        if(presetIdArray == null)
        {
            Object[] displayIdArray = request.getDisplayIdArray();
            if (displayIdArray != null)
            {
                presetIdArray = getShotIdsFromCommandArray(displayIdArray);
            }
        }
        return presetIdArray;
    }
    
    /**
     * Tries position id, then display id, then preset id. Example: with offset 1, display id 5
     * gives position 4; a preset id not in storedShots returns -1, which becomes null.
     */
    private Integer getShotIdFromPresetRequest(GenericPresetRequest request)
    {
        Integer tgtId = request.getPosId();
        if (tgtId == null)
        {
            Integer displayId = request.getDisplayId();
            if (displayId != null)
            {
                tgtId = getShotIdFromDisplayId(displayId);
            }
        }
        if (tgtId == null)
        {
            Integer presetId = request.getPresetId();
            if (presetId != null)
            {
                tgtId = getShotIdFromPresetId(presetId);
                if (tgtId.intValue() < 0)
                {
                    tgtId = null;
                }
            }
        }
        return tgtId;
    }
    
    /**
     * A null or invalid bank falls back to the default bank; null means no usable bank or no free
     * slot.
     */
    private Integer getEmptyShotIdFromBank(Integer bankId)
    {
        Integer tgtId = null;
        if ((bankId == null) || (!cameraModel.getBankManager().isValidBank(bankId)))
        {
            bankId = cameraModel.getBankManager().getDefaultBank();
        } 
        if (bankId != null)
        {
            tgtId = getNewPosIdFromBankId(bankId);
        }
        return tgtId;
    }
    
    /**
     * Same resolution order as getShotIdFromPresetRequest, using the request's target fields.
     */
    private Integer getTgtIdFromPresetRequest(PresetMoveCopyRequest request)
    {
        Integer tgtId = request.getTgtPosId();
        if (tgtId == null)
        {
            Integer displayId = request.getTgtDisplayId();
            if (displayId != null)
            {
                tgtId = getShotIdFromDisplayId(displayId);
            }
        }
        if (tgtId == null)
        {
            Integer presetId = request.getTgtPresetId();
            if (presetId != null)
            {
                tgtId = getShotIdFromPresetId(presetId);
                if (tgtId.intValue() < 0)
                {
                    tgtId = null;
                }
            }
        }
        return tgtId;
    }
    
    // Returns the position of the first shot in the bank that is not full, or null
    private Integer getNewPosIdFromBankId(int bankId)
    {
        // Deleted slots count as free. Example: bank positions 10 to 13 with 10 full and 11
        // deleted gives 11. dataLock is taken per slot, not for the whole scan.
        Integer tgtId = null;
        Bank tgtBank = cameraModel.getBankManager().getBank(bankId);
        if (tgtBank != null)
        {
            int first = tgtBank.getFirstShotId();
            int len = tgtBank.getNumShots();
            shotsInBank:
            for(int preset = first; preset < first + len; preset++)
            {
                Shot shot = null;
                synchronized (dataLock)
                {
                    shot = shotData.get(preset);
                }
                if ((shot != null) && (!shot.isFull()))
                {
                    tgtId = Integer.valueOf(shot.getPosId());
                    break shotsInBank;
                }
            }
        }
        return tgtId;
    }
    
    private static String getShotKey(int shotId)
    {
        return String.valueOf(shotId);
    }
    
    /**
     * Only full shots are in storedShots, so empty or deleted presets resolve to -1.
     */
    private int getShotIdFromPresetId(int presetId)
    {
        Shot tgtShot = null;
        synchronized (dataLock)
        {
            tgtShot = storedShots.get(Integer.valueOf(presetId));
        }
        if (tgtShot != null)
        {
            return tgtShot.getPosId();
        }
        else
        {
            return NO_SHOT_IN_PROGRESS; 
        }
    }
    
    // No lock required as shotDisplayOffset is volatile
    private int getShotIdFromDisplayId(int displayId)
    {
        // Example: offset 1 maps display id 1 to position 0. An offset of zero or less leaves ids
        // unchanged.
        int shotDisplayOffset = this.shotDisplayOffset; // Atomic read
        if ((shotDisplayOffset > 0))
        {
            return displayId - shotDisplayOffset;
        }
        else
        {
            return displayId;
        }
    }
    
    // No lock required as shotDisplayOffset is volatile
    private int getDisplayId(int shotId)
    {
        // Inverse of getShotIdFromDisplayId. Example: offset 1 maps position 0 to display id 1.
        int shotDisplayOffset = this.shotDisplayOffset; // Atomic read
        if ((shotDisplayOffset > 0))
        {
            return shotId + shotDisplayOffset;
        }
        else
        {
            return shotId;
        }
    }
    
    // No lock required as shotDisplayOffset is volatile
    private Object[] getShotIdsFromCommandArray(Object[] commandShotIdArray)
    {
        // Overwrites the caller's array in place with position ids and returns the same array;
        // every element must be an Integer.
        int shotDisplayOffset = this.shotDisplayOffset; // Atomic read
        if ((shotDisplayOffset > 0))
        {
            for(int i = 0; i < commandShotIdArray.length; i++)
            {
                commandShotIdArray[i] = Integer.valueOf(((Integer) commandShotIdArray[i]).intValue() - shotDisplayOffset);
            }
            return commandShotIdArray;
        }
        else
        {
            return commandShotIdArray;
        }
    }    
    
    /**
     * Always answers with an invalid response and changes no state.
     */
    @Override
    public ICameraModelRequest haltShot(HaltPresetRequest request)
    {
        // Not supported
        request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
        return request;
    }

    /**
     * Publishes the last recalled id, name and moved flag, and resets the moved flag. Clearing
     * publishes id -1 and the placeholder name only if a shot was set before. If the camera is
     * already moving under direct velocity control, the new shot is marked as moved at once.
     */
    protected void setLastRecalledShot(Shot newLastRecalled)
    {
        Shot oldLastRecalled = this.lastRecalledShot;
        this.lastRecalledShot = newLastRecalled;
        this.hasMovedSinceLastRecalled = false;
        if (newLastRecalled == null)
        {
            if ((oldLastRecalled != null))
            {
                cameraModel.setParamValue("shot.lastrecalled.id", Integer.valueOf(-1), false);
                cameraModel.setParamValue("shot.lastrecalled.name", NO_LASTRECALLED_SHOT, false);
                cameraModel.setParamValue("shot.lastrecalled.hasmoved",
                    GenericProtocolAdapter.getLastRecalledHasMovedValue(hasMovedSinceLastRecalled), false);
            }
        }
        else
        {
            cameraModel.setParamValue("shot.lastrecalled.id",
                    Integer.valueOf(newLastRecalled.getPresetId()), false);
            
            cameraModel.setParamValue("shot.lastrecalled.name",
                    newLastRecalled.getName(), false);
            
            cameraModel.setParamValue("shot.lastrecalled.hasmoved",
                    GenericProtocolAdapter.getLastRecalledHasMovedValue(hasMovedSinceLastRecalled), false);
            if(cameraModel.isPtzfMovingUnderDirectVelControl())
            {
                log.info("Camera moving under PTZ control when shot recall completed - sending moved since last recall event for preset " + newLastRecalled.getPresetId() + " - " + newLastRecalled.getName());
                setMovedSinceLastRecall();
            }
        }
    }
    
    /**
     * Sets the moved flag once per recalled shot and publishes it with a moved-since-last-recalled
     * event; later calls do nothing until setLastRecalledShot resets it.
     */
    protected void setMovedSinceLastRecall()
    {
        Shot localLastRecalledShot = this.lastRecalledShot;
        if ((localLastRecalledShot != null) && (!hasMovedSinceLastRecalled))
        {
            hasMovedSinceLastRecalled = true;
            cameraModel.setParamValue("shot.lastrecalled.hasmoved",
                    GenericProtocolAdapter.getLastRecalledHasMovedValue(hasMovedSinceLastRecalled), false);
            cameraModel.onEvent(
                    new GenericCameraModelEvent("EVT_PRESET",
                    "EVT_PRESET_MOVEDSINCELASTRECALLED", null, Integer.valueOf(localLastRecalledShot.getPresetId())));
        }
    }
}
