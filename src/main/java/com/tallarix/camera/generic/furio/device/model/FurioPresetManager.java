package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.IBankManager;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.IPresetManager;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.requests.BankConfigChangeRequest;
import com.tallarix.camera.generic.device.model.requests.BankInfoRequest;
import com.tallarix.camera.generic.device.model.requests.BankListRequest;
import com.tallarix.camera.generic.device.model.requests.CloneBankRequest;
import com.tallarix.camera.generic.device.model.requests.CuePresetRequest;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.requests.EditBankRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseCameraRequest;
import com.tallarix.camera.generic.device.model.requests.EraseShotsRequest;
import com.tallarix.camera.generic.device.model.requests.HaltPresetRequest;
import com.tallarix.camera.generic.device.model.requests.PresetInfoRequest;
import com.tallarix.camera.generic.device.model.requests.PresetListRequest;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.device.model.requests.RebuildBanksRequest;
import com.tallarix.camera.generic.device.model.requests.RecallPresetRequest;
import com.tallarix.camera.generic.device.model.requests.RestoreShotsRequest;
import com.tallarix.camera.generic.device.model.requests.StoreOrUpdatePresetRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.FurioProtocolAdapter;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryAddCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoData;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryListCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAxisData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetListCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.LastRecalledStatusCommand;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FurioPresetManager maintains the categories and presets of a Furio device and delegates
 * requests and device events to the managers for adding, editing, deleting and recalling them.
 */
public class FurioPresetManager implements IBankManager, IPresetManager, IFurioCommandListener {

    /**
     * Total attempts per phase, including the first one.
     */
    private static final int MAX_RETRIES = 2;

    /**
     * State of Preset Manager.
     */
    private enum PresetManagerState {
        Uninit, ReadCategories, ReadPresets, GetLastRecalled, Ready; 
    }

    /**
     * Model that owns this preset manager.
     */
    private final FurioModel model;

    /**
     * Manages Recall Preset commands and FurioEvents
     */
    private final RecallPresetManager recallManager;

    /**
     * Manages progress of shot recall when there is conflict between FurioEvent and motion polling.
     */
    private final ShotProgressManager shotProgressManager;

    /**
     * Lock used to control access to catMap.
     */
    private Object catLock = new Object();

    /**
     * Map of loaded Categories
     */
    private TreeMap<Integer,Category> catMap = new TreeMap<>();

    /**
     * Object to manage external ID for presets.
     */
    private ExternalIdManager extIdMgr;

    /**
     * Lock used to control access to presetMap.
     */
    private Object presetLock = new Object();

    /**
     * Map of loaded Presets, keyed by preset ID.
     */
    private TreeMap<Integer,Preset> presetMap = new TreeMap<>();

    /**
     * Volatile because command callbacks and client requests read the state from different
     * threads.
     */
    private volatile PresetManagerState state;

    private static final int DFLT_DISPLAY_OFFSET = 0;

    private static final int DFLT_EXTERNALID_UNIQUENESS = 0;

    private static final String DEFAULT_CAT_NAME = "DB_DEFAULT";

    private static final String NO_CATEGORIES_FOUND_ERROR = "UNABLE TO CREATE DEFAULT CATEGORY";

    /**
     * Number of retry attempts made after category or preset list request fails.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Value to be added to preset External ID before displaying to user. This is reported in Preset Info and used when 
     * searching for Presets by External ID.
     */
    private int shotDisplayOffset = DFLT_DISPLAY_OFFSET;

    /**
     * Device param values that comprise the bank config data.
     */
    public static final String[] BANK_CONFIG_DATA = {
            "bank.rows", 
            "bank.cols", 
            "bank.format", 
            "bank.textSize", 
            "shot.view.mode",
            "shot.store.mode", 
            "shot.defaultname",
            "shot.display.offset",  
            "shot.defaultduration",  
            "bank.sortby",
            "bank.sortdir",
            "shot.externalid.uniqueness",
            "shot.assignExtId",
    };

    /**
     * Indicates whether the Furio device reported preset acceleration settings in the Preset Info Data for each preset.
     * Default is true; it is updated from the model when presets are initialized.
     */
    private boolean supportsPresetAccel = true;

    /**
     * Indicates whether External Id is to be maintained with uniqueness by Category or by Device.
     * Default is false (ExternalId maintained by device).
     */
    private boolean extIdUniqueByCategory = false;

    public FurioPresetManager(FurioModel model) {
        model.getLogger().info("Furio Preset Manager: Creating Preset Manager");
        this.model = model;
        shotProgressManager = new ShotProgressManager(this);
        recallManager = new RecallPresetManager(this, shotProgressManager);
        // This must run before any preset work because it creates extIdMgr through
        // setExtIdUniqueByCategory; every other method dereferences extIdMgr.
        updateBankConfigDataFromStore(false);
        state = PresetManagerState.Uninit;
    }

    public void close() {
        this.resetPresets();
    }

    public FurioModel getModel() {
        return model;
    }

    /**
     * Resets all category and preset data held by this manager.
     */
    public void resetPresets() {
        model.getLogger().info("Furio Preset Manager: Resetting Category Data");
        
        shotProgressManager.onSystemReady(false);
        synchronized (catLock) {
            for (Category cat : catMap.values()) {
                cat.close();
            }
            catMap.clear();
        }
        synchronized (presetLock) {
            for (Preset preset : presetMap.values()) {
                preset.close();
            }
            presetMap.clear();
        }
        // extIdMgr is always set by the constructor through updateBankConfigDataFromStore, so
        // reset can call it unconditionally.
        extIdMgr.reset();
        this.state = PresetManagerState.Uninit;
    }
    
    /**
     * Initializes presets on the device, which requires first loading categories and then presets.
     */
    public void initializePresets() {
        // A second initialization without a reset first discards all existing categories and
        // presets rather than merging.
        if (state != PresetManagerState.Uninit) {
            model.getLogger().error("Furio Preset Manager: Request to initialize presets when state is " + state + " - resetting all preset data");
            resetPresets();
        }
        supportsPresetAccel = model.supportsPresetAccel();
        model.getLogger().info("Furio Preset Manager: Requesting Category Data");
        this.model.queueCommand(new CategoryListCommand(), false, false);
        retryCount.set(0);
        state = PresetManagerState.ReadCategories;
    }
    
    /**
     * Returns whether this preset manager believes that the device supports preset acceleration.  This is taken 
     * from the model when presets are initialized.
     * @return True if the device supports preset acceleration, false otherwise
     */
    public boolean supportsPresetAccel() {
        return supportsPresetAccel;
    }

    
    /**
     * Returns whether the external IDs are unique by category or by device.
     * @return True if external IDs are maintained uniquely by category (may be duplicate external IDs across categories)
     * or false if they are maintained uniquely by device (may not be duplicate external IDs anywhere). 
     */
    public boolean getExtIdUniqueByCategory() {
        return extIdUniqueByCategory;
    }

    private void setExtIdUniqueByCategory(boolean setByCat) {
        // The manager is rebuilt only when the strategy flips, or on first call when extIdMgr is
        // still null.
        if ((setByCat != this.extIdUniqueByCategory) || (extIdMgr == null)) {
            extIdUniqueByCategory = setByCat;
            ExternalIdManager newExtIdMgr;
            if (extIdUniqueByCategory) {
                getLogger().user("Updating External ID Strategy to maintain External ID uniqueness by CATEGORY");
                newExtIdMgr = new ExternalIdByCategoryManager(this);
            }
            else {
                getLogger().user("Updating External ID Strategy to maintain External ID uniqueness by DEVICE");
                newExtIdMgr = new ExternalIdByDeviceManager(this);              
            }
            Map<Integer,Object> newExtIdMap;
            // The map is generated under presetLock and the categories read under catLock, taken
            // one after the other and never nested, to avoid lock ordering problems.
            synchronized (presetLock) {
                newExtIdMap = newExtIdMgr.generateMap(presetMap);
            }
            synchronized (catLock) {
                newExtIdMgr.initialize(newExtIdMap, catMap.values());
            }
            // The new manager is swapped in only after it is fully initialized, so callers keep
            // using the old one until then.
            this.extIdMgr = newExtIdMgr;
        }
    }

    /**
     * Performs related actions after receipt of CategoryList event from device, containing the list of
     * preset categories available on the device. Creates Category objects and indexes them by ID 
     * @param catList A list containing data objects for categories reported by the device.
     */
    public void catListUpdated(List<CategoryInfoData> catList) {
        TreeMap<Integer, Category> localCatMap = new TreeMap<>();
        for (CategoryInfoData catData : catList) {
            Category cat = new Category(this, catData);
            localCatMap.put(cat.getId(), cat);
        }
        synchronized (catLock) {
            this.catMap = localCatMap;
        }
        if (localCatMap.isEmpty()) {
            model.getLogger().info("Furio Preset Manager: Updating Category List - category list empty.  Sending request to create default category.");
            // The retry counter is shared with list failures. With MAX_RETRIES at 2, one
            // add-default attempt is made; a second empty list reports failure through
            // catListFailed.
            if (retryCount.incrementAndGet() < MAX_RETRIES) {
                model.getLogger().warn("Furio Preset Manager: Received Category List update with no categories. Sending request to add DEFAULT category");
                FurioCommand cmd = new CategoryAddCommand(DEFAULT_CAT_NAME);
                cmd.setListener(this);
                model.queueCommand(cmd, false, false);
            }
            else {
                // catListFailed acts only in state ReadCategories, so it increments the counter
                // again and normally gives up, calling initFailed and resetting.
                catListFailed(NO_CATEGORIES_FOUND_ERROR);
            }
        }
        else {
            model.getLogger().info("Furio Preset Manager: Updating Category List - " + localCatMap.size() + " categories reported.");
            // The counter is cleared so the preset list phase gets its own retry budget.
            retryCount.set(0);
            state = PresetManagerState.ReadPresets;
            FurioCommand command = new PresetListCommand();
            command.setListener(this);
            model.queueCommand(command, false, false);
        }
    }

    /**
     * Handle failure to read category list from device.
     * @param errorCode Error code returned by category list request
     */
    public void catListFailed(String errorCode) {         
        if (state == PresetManagerState.ReadCategories) {
            // With MAX_RETRIES of 2 the list is re-requested once; the second failure ends
            // initialization.
            if (retryCount.incrementAndGet() < MAX_RETRIES) {
                model.getLogger().warn("Furio Preset Manager: Request for CATEGORY LIST failed with error code " + errorCode + " - retrying");
                this.model.queueCommand(new CategoryListCommand(), false, false);
            }
            else {
                model.getLogger().warn("Furio Preset Manager: Request for CATEGORY LIST failed with error code " + errorCode + " - notifying SystemManager that preset init failed.");
                model.getSystemManager().initFailed();
                resetPresets();      
            }
        }
        else {
            model.getLogger().error("Furio Preset Manager: Request for CATEGORY LIST failed with error code " + errorCode + " when preset manager in state " + state);
        }
    }

    /**
     * Performs related actions after receipt of PresetList event from device, containing the list of
     * presets available on the device. Creates Preset objects and indexes them by ID   
     * @param presetList A list containing data objects for presets reported by the device.
     */

    public void presetListUpdated(List<PresetInfoData> presetList) {
        model.getLogger().info("Reloading preset list");
        TreeMap<Integer,Preset> localPresetMap = new TreeMap<>();
        for (PresetInfoData presetData : presetList) {
            // Each list entry replaces the preset wholesale; presets from the previous map are not
            // closed here.
            Preset preset = new Preset(this, presetData, null);
            localPresetMap.put(presetData.getPresetId(), preset);
            int catId = preset.getCatId();
            Category cat = null;
            synchronized (catLock) {
                cat = catMap.get(catId);
            }
            if (cat != null) {
                cat.addPreset(preset);
            }
            else {
                model.getLogger().warn("PRESET LIST parsing detected preset " + preset.getPresetId() + " in unrecgonized category " + catId);
            }

            // Request additional preset information not reported in preset list.                
            FurioCommand presetInfoCommand = new PresetInfoCommand(preset.getPresetId());
            presetInfoCommand.setListener(this);
            // Info commands are queued as polls for every preset in the list; each reply
            // initializes its preset through updatePreset, and until then the preset holds only
            // list data.
            queueCommand(presetInfoCommand,true,false);
        }
        // The external ID map is built from the new local map before it is published, so lookups
        // never see a half-built map; initialize then runs under catLock because it reads the
        // category collection.
        Map<Integer,Object> localExtIdMap = extIdMgr.generateMap(localPresetMap);
        model.getLogger().info("Furio Preset Manager: Updating Preset List - " + localPresetMap.size() + " presets reported.");
        synchronized (presetLock) {
            this.presetMap = localPresetMap;                
        }

        // Rebuild the external ID data for the new preset list.
        synchronized (catLock) {
            extIdMgr.initialize(localExtIdMap, catMap.values());
        }
        generateBankList(false);

        FurioCommand lastRecalledCommand = new LastRecalledStatusCommand();
        lastRecalledCommand.setListener(this);
        model.queueCommand(lastRecalledCommand, false, false);
        // State moves to GetLastRecalled only after the last-recalled command is queued;
        // onCommandComplete relies on this state to finish initialization, so the two steps must
        // stay in this order.
        this.state = PresetManagerState.GetLastRecalled;
    }

    /**
     * Handle failure to read preset list from device.
     * @param errorCode Error code returned by preset list request
     */
    public void presetListFailed(String errorCode) {         
        if (state == PresetManagerState.ReadPresets) {
            // Same budget as categories: one retry, then initialization is reported failed and all
            // data reset.
            if (retryCount.incrementAndGet() < MAX_RETRIES) {
                model.getLogger().warn("Furio Preset Manager: Request for PRESET LIST failed with error code " + errorCode + " - retrying");
                FurioCommand command = new PresetListCommand();
                command.setListener(this);
                model.queueCommand(command, false, false);
            }
            else {
                model.getLogger().warn("Furio Preset Manager: Request for PRESET LIST failed with error code " + errorCode + " - notifying SystemManager that preset init failed.");
                model.getSystemManager().initFailed();
                resetPresets();      
            }
        }
        else {
            model.getLogger().error("Furio Preset Manager: Request for CATEGORY LIST failed with error code " + errorCode + " when preset manager in state " + state);
        }
    }

    /**
     * Add the specified category.
     * @param newCategory Category object to be added.
     * @param sessionId ID for session making the original request, or null
     */
    protected void addCategory(Category newCategory, ISessionId sessionId) {
        int catId = newCategory.getId();
        Category oldCategory = null;
        synchronized (catLock) {
            if (catMap.containsKey(catId)) {
                oldCategory = catMap.get(catId);
            }
            catMap.put(catId, newCategory);
        }

        getLogger().user("Added category " + newCategory.getName() + " with ID " + catId);
        extIdMgr.addCategory(newCategory);
        generateBankList(false);
        // A same-ID replacement still installs the new category; the old one is closed after the
        // bank list is regenerated.
        if (oldCategory != null && oldCategory != newCategory) {
            getLogger().error("Add category called for new category with id=" + newCategory.getId() + " and caption " + newCategory.getName() + " when category already exists with caption " + oldCategory.getName());
            oldCategory.close();
        }
        sendEvent(new GenericCameraModelEvent("EVT_BANK", "EVT_BANK_ADD", sessionId, Integer.valueOf(catId)));
    }	
    
    /** 
     * Remove the specified category from the device preset database. 
     * @param catId ID of the category to be removed.
     * @param sessionId ID for session making the original request, or null
     * @return The deleted category object, or null if no category with the specified ID was found.
     */
    protected Category removeCategory(int catId, ISessionId sessionId) {
        Category deletedCat = null;
        synchronized (catLock) {
            deletedCat = catMap.remove(catId);
        }
        if (deletedCat != null) {
            // Preset IDs are captured before close, since the category's own list may not survive
            // closing.
            Integer[] storedPresets = deletedCat.getPresets();
            deletedCat.close();
            // Bank list is regenerated before the per-preset delete events, so listeners see the
            // bank already gone.
            generateBankList(false);
            for (Integer presetId : storedPresets) {
                Preset preset = null;
                synchronized (presetLock) {
                    preset = presetMap.remove(presetId);
                }
                if (preset != null) {
                    extIdMgr.removePreset(preset);                 
                    preset.close();
                    sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_DELETE", sessionId, presetId));
                }
            }
            extIdMgr.removeCategory(deletedCat);
            sendEvent(new GenericCameraModelEvent("EVT_BANK", "EVT_BANK_DELETE", sessionId, Integer.valueOf(catId)));
        }
        return deletedCat;
    }
    
    /**
     * Locate the specified category 
     * @param catId Category's device index
     * @return Category object for the requested Category, or null if no category exists for the given category ID.
     */
    public Category locateCategory(int catId) {
        Category cat = null;
        synchronized (catLock) {
            cat = catMap.get(catId);
        }
        return cat;
    }

    
    public void setNextExtIdForCategory(int catId, int nextExternalId) {
        if (!FurioParsingTools.isValidCatId(catId)) {
            synchronized (catLock) {
                for (Category cat : catMap.values()) {
                    cat.setNextExternalId(nextExternalId);
                }
            }
        }
        else {
            Category cat = this.locateCategory(catId);
            if (cat != null) {
                cat.setNextExternalId(nextExternalId);
            }
            else {
                getLogger().error("Unable to locate category " + catId + " when setting nextExternalId");
            }
        }
    }


    /**
     * Add the specified preset to its corresponding category.
     * @param preset Preset to be added
     * @param sessionId ID for session making the original request, or null
     */
    public void addPreset(Preset preset, ISessionId sessionId) {
        int presetId = preset.getPresetId();
        int catId = preset.getCatId();
        Preset oldPreset = null;
        synchronized (presetLock) {
            if (presetMap.containsKey(presetId)) {
                // A preset re-added under an existing ID replaces the old one, whose external ID
                // entry is removed first so the new one does not collide with it.
                oldPreset = presetMap.remove(presetId);
            }
            presetMap.put(presetId, preset);
        }
        if (oldPreset != null && oldPreset != preset) {
            extIdMgr.removePreset(oldPreset);
            getLogger().info("Furio Preset Manager found existing preset with id " + presetId + " and caption " + oldPreset.getName() + " when adding new preset with caption " + preset.getName());
            Category cat = null;
            synchronized (catLock) {
                cat = catMap.get(oldPreset.getCatId());
            }
            if (cat != null) {
                cat.removePreset(preset);
            }
            oldPreset.close();
        }
        extIdMgr.addPreset(preset);
        Category cat = null;
        synchronized (catLock) {
            cat = catMap.get(catId);
        }
        if (cat != null) {
            getLogger().info("Successfully added preset " + presetId+ " to category " + catId);
            // The add event is sent only when the category reports that it actually added the
            // preset, so duplicates raise no event.
            if (cat.addPreset(preset)) {
                sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_ADD", sessionId, Integer.valueOf(presetId)));                
            }
        }
        else {
            // A preset whose category is unknown stays in presetMap and the external ID index but
            // is not in any category.
            getLogger().warn("Furio Preset Manager unable to locate category " + catId + " to add preset " + presetId + " - this may be normal after a category clone.");		    	
        }
    }

    /** 
     * Remove the specified preset from the device preset database. 
     * @param presetId Device-specific index of the preset to be removed.
     * @param sessionId ID for session making the original request, or null
     * @return The deleted preset object, or null if no preset with the specified ID was found.
     */
    protected Preset removePreset(int presetId, ISessionId sessionId) {
        Preset deletedPreset = null;
        synchronized (presetLock) {
            deletedPreset = presetMap.remove(presetId);
        }
        if (deletedPreset != null) {
            extIdMgr.removePreset(deletedPreset);
            int catId = deletedPreset.getCatId();
            Category cat = null;

            synchronized (catLock) {
                cat = catMap.get(catId);
            }
            if (cat != null) {
                cat.removePreset(deletedPreset);                    
            }
            else {
                getLogger().error("Furio Preset Manager unable to locate category " + catId + " when deleting preset " + presetId);                 
            }
            deletedPreset.close();

            Map<String, Object> args = new HashMap<>(2);
            args.put("presetid", presetId);
            // The bank ID is read after close and after removal from the category, from the
            // preset's own field.
            args.put("bankid", deletedPreset.getCatId());

            sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_DELETE", sessionId, args));

            shotProgressManager.onShotDeleted(deletedPreset);
        }
        return deletedPreset;
    }

    public int getDisplayIdFromExternalId(int externalId) {
        if (FurioParsingTools.isValidExternalId(externalId)) {
            // Valid external IDs are shifted for display; for example with offset 100, external ID
            // 5 shows as 105. Invalid IDs pass through unchanged.
            return externalId + this.getDisplayOffset();
        }
        else {
            return externalId;
        }
    }

    /**
     * Replace preset values for the specified preset.
     * @param preset Preset to be updated
     * @param presetData PresetInfoData for the specified preset
     * @param presetAxisMap Map of axis data from PresetInfoCommand or null if the device does not support per axis preset acceleration.
     * @param sessionId ID for session making the original request, or null
     * @return a Map containing the changed values among name, duration, externalid and bankid, or null if the preset
     * was not yet initialized. 
     */
    public Map<String, Object> updatePreset(Preset preset, PresetInfoData presetData, Map<String, PresetAxisData> presetAxisMap, ISessionId sessionId) {
        // The first info reply only initializes the preset and reports no changes, so no
        // meta-changed event follows the initial load.
        if (!preset.isInitialized()) {
            preset.initialize(presetData, presetAxisMap);
            return null;
        }
        Map<String, Object> changedArgs = new HashMap<>();
        int newCatId = presetData.getCatId();
        float newDurationSecs = presetData.getDurationSecs();
        String newName = presetData.getCaption();
        int newExternalId = presetData.getExternalId();

        if (preset.rename(newName)) {
            changedArgs.put("name", newName);
        }
        if (preset.setDurationSecs(newDurationSecs)) {
            changedArgs.put("duration", newDurationSecs);
        }
        if (presetUpdateExtId(preset, newExternalId, sessionId)) {
            // The reported external ID is the display value, offset included, not the raw device
            // value.
            changedArgs.put("externalid", getDisplayIdFromExternalId(newExternalId));
        }
        if (newCatId != preset.getCatId()) {            
            // The bank ID is put in the change map even when movePreset fails to find a category.
            movePreset(preset.getPresetId(), newCatId, sessionId);
            changedArgs.put("bankid", newCatId);
        }
        if (supportsPresetAccel) {
            preset.updateAxisData(presetAxisMap);
        }
        return changedArgs;
    }


    /**
     * Move the specified preset to a different category.
     * @param presetId ID number of the preset to be moved
     * @param newCatId ID number of the category to which the preset is to be moved.
     * @return true if move operation had an effect and data structures were updated. False if no change was made.
     */
    protected boolean movePreset(int presetId, int newCatId, ISessionId sessionId) {
        boolean change = false;
        Preset preset = null;
        synchronized (presetLock) {
            preset = presetMap.get(presetId);
        }
        if (preset != null) {
            int catId = preset.getCatId();
            if (catId != newCatId) {
                Category oldCat = null;
                Category newCat = null;
                synchronized (catLock) {
                    oldCat = catMap.get(catId);
                    newCat = catMap.get(newCatId);
                }
                // Both categories must exist; otherwise nothing moves and the preset keeps its old
                // category ID.
                if (oldCat != null && newCat != null) {
                    // The external ID entry is removed before the category change and re-added
                    // after, since by-category indexing keys on the category ID.
                    extIdMgr.removePreset(preset);
                    oldCat.removePreset(preset);
                    newCat.addPreset(preset);
                    preset.setCatId(newCatId);
                    extIdMgr.addPreset(preset);
                    change = true;
                }
                else {
                    getLogger().error("Furio Preset Manager unable to locate category when moving preset " + presetId + " from category " + catId + " to " + newCatId);
                }
            }            
        }
        return change;
    }

    /**
     * Update external ID for the specified preset.
     * @param preset Preset to be updated
     * @param newExtId New external ID for the preset
     * @param sessionId ID for session making the original request, or null
     * @return true if external ID for the preset was changed, false if no change made
     */
    protected boolean presetUpdateExtId(Preset preset, int newExtId, ISessionId sessionId) {
        boolean change = false;
        if (preset != null) {
            int extId = preset.getExternalId();
            if (extId != newExtId) {
                change = true;
                // Remove, set, then add again, so the index is keyed on the new value.
                extIdMgr.removePreset(preset);
                preset.setExternalId(newExtId);
                extIdMgr.addPreset(preset);
            }
        }
        return change;
    }



    /**
     * Locate a preset by ID
     * @return Preset object for the requested Preset, or null if no preset exists with the specified ID.
     */
    public Preset locatePreset(int presetId) {
        Preset preset = null;
        synchronized (presetLock) {
            preset = presetMap.get(presetId);
        }
        return preset;
    }	

    
    /**
     * Locate the preset with the specified External ID.
     * @param externalId External Id of preset to be located
     * @param catId Category that the preset belongs to or is being moved to.  May not be valid.
     * @return Preset with the matching External ID, or null if no matching presets exist.
     */
    public Preset locatePresetByExternalId(int externalId, int catId) {
        return extIdMgr.locatePreset(externalId, catId);
    }
    
    /**
     * Checks whether the specified External ID is already in use. 
     * @param externalId External Id to be checked
     * @param catId Category the Preset belongs to.
     * @param excludeId ID to be excluded from the check
     * @return null if the Preset can be added without a duplicate External ID.  Returns an error message
     * explaining why the Preset cannot be used if external ID is not valid.
     */
    public String validateExternalId(int externalId, int catId, int excludeId) {
        return extIdMgr.validateExternalId(externalId, catId, excludeId);
    }
    
    /**
     * Checks whether the specified External ID is already in use. 
     * @param externalId External Id to be checked
     * @param catId Category the Preset belongs to.
     * @return null if the Preset can be added without a duplicate External ID.  Returns an error message
     * explaining why the Preset cannot be used if external ID is not valid.
     */
    public String validateExternalId(int externalId, int catId) {
        // -1 as excludeId means no preset is excluded from the duplicate check.
        return extIdMgr.validateExternalId(externalId, catId, -1);
    }
    
    /**
     * Rebuild the bank list parameter and the choices of the default bank and VISCA gateway category parameters
     * from the current categories.
     * @param silent Whether the bank list parameter update is made silently
     */
    private boolean generateBankList(boolean silent) {
        boolean result = false;
        Collection<Object> bankList = new LinkedList<>();
        Collection<NamedChoice> bankIdList = new LinkedList<>();
        Collection<Category> bankValues = null;
        int lowestBankId = -1;
        int index = 0;
        synchronized (catLock) {
            // Returns false only from these guards; a successful rebuild always returns true.
            if (this.catMap == null) {
                model.getLogger().error("Unable to locate category map when generating bank list.");
                return false;
            }
            bankValues = catMap.values();
            if (bankValues == null) {
                model.getLogger().error("Unable to locate category data when generating bank list.");
                return false;
            }
            for (Category cat : bankValues) {
                // Only initialized categories appear in the bank list and choice constraints.
                // Their index is their position among initialized categories, in ascending ID
                // order from the TreeMap.
                if (cat.isInitialized()) {
                    bankList.add(cat.getBankListMap());
                    int catId = cat.getId();
                    bankIdList.add(new NamedChoice(catId, cat.getName()));
                    cat.setIndex(index++);
                    // Tracks the smallest initialized ID as the fallback for selections that
                    // became invalid; it stays -1 when none are initialized.
                    if ((lowestBankId < 0) || (catId < lowestBankId)) {
                        lowestBankId = catId;
                    }
                }
            }
        }

        if (bankList.isEmpty()) {
            // No initialized categories - report a single empty bank entry.
            bankList.add(Category.getEmptyBankListMap());
        }
        model.setAllParamValues("bank.list", bankList.toArray(), silent);
        result = true;
        NamedChoice[] idArray = bankIdList.toArray(new NamedChoice[bankIdList.size()]);
        ConstraintIntChoice choices = new ConstraintIntChoice(idArray);

        // Update range of valid default banks, and then check whether default bank setting is now valid.
        Param<?> dfltBankParam = model.getDevice().locateParam("params.model.presets.defaultbank");
        if (dfltBankParam != null) {
            int dfltBank = (Integer)dfltBankParam.getValue(0);
            // The current value is read before the constraint is narrowed, so it can be checked
            // against the new choices.
            dfltBankParam.replaceConstraint(dfltBankParam.getConstraint(), choices);
            if (!choices.isValid(dfltBank)) {
                model.getLogger().warn("After updating bank list, default bank " + dfltBank + " is invalid - setting it to lowest available bank " + lowestBankId);
                try {
                    // An invalid default bank falls back to the lowest bank; with no initialized
                    // banks this requests -1.
                    model.getDevice().handleInternalParamChangeRequest(dfltBankParam, 0, lowestBankId);
                } 
                catch (ParameterEncodingException e) {
                    model.getLogger().exception(e, "when requesting change to default bank");
                }
            }
        }
        else {
            model.getLogger().error("Unable to locate parameter for default bank params.model.presets.defaultbank");
        }            

        // Update range of valid default bank for VISCA gateway and then check whether it is still valid.
        Param<?> dfltCatParam = model.getDevice().locateParam("params.gateway.visca.default.category");
        if (dfltCatParam != null) {
            int dfltCat = (Integer)dfltCatParam.getValue(0);
            dfltCatParam.replaceConstraint(dfltCatParam.getConstraint(), choices);
            if (!choices.isValid(dfltCat)) {
                model.getLogger().warn("After updating bank list, default VISCA gateway category " + dfltCat + " is invalid - setting it to lowest available bank " + lowestBankId);
                try {
                    model.getDevice().handleInternalParamChangeRequest(dfltCatParam, 0, lowestBankId);
                } 
                catch (ParameterEncodingException e) {
                    model.getLogger().exception(e, "when requesting change to default VISCA gateway category");
                }
            }            
        }
        else {
            model.getLogger().error("Unable to locate parameter for default VISCA gateway category params.gateway.visca.default.category");
        }   

        // Update range of valid category for VISCA gateway and then check whether it is still valid.
        Param<?> activeCatParam = model.getDevice().locateParam("params.gateway.visca.active.category");
        if (activeCatParam != null) {
            int activeCat = (Integer)activeCatParam.getValue(0);
            activeCatParam.replaceConstraint(activeCatParam.getConstraint(), choices);
            if (!choices.isValid(activeCat)) {
                model.getLogger().warn("After updating bank list, active VISCA gateway category " + activeCat + " is invalid - setting it to lowest available bank " + lowestBankId);
                try {
                    model.getDevice().handleInternalParamChangeRequest(activeCatParam, 0, lowestBankId);
                } 
                catch (ParameterEncodingException e) {
                    model.getLogger().exception(e, "when requesting change to active VISCA gateway category");
                }
            }
        }
        else {
            model.getLogger().error("Unable to locate parameter for active VISCA gateway category params.gateway.visca.active.category");
        }   



        return result;
    }	
    

    /**
     * Update one item in the Bank List parameter.
     * @param bankIndex The 0-based index into the bank list.
     * @param suboid Sub-OID string for the field to be updated
     * @param value Value for the field to be updated.
     */
    protected void updateBankList(int bankIndex, String suboid, Object value) {
        Param<?> bankListParam = model.getDevice().locateParam("bank.list");
        if (bankListParam != null) {
            // The index is checked against the parameter's current element count, which follows
            // the last generateBankList.
            if ((bankIndex >= 0) && (bankIndex < bankListParam.getElementCount())) {
                String stroid = "bank.list." + bankIndex + "." + suboid;
                model.setParamValue(stroid, value, false);
            }
            else {
                model.getLogger().error("Request to update bank list with invalid index " + bankIndex);          
            }
        }
        else {
            model.getLogger().error("Unable to locate bank.list parameter when updating bank list.");          
        }
    }

    private void onDisplayOffsetChanged() {
        int displayOffset = this.getDisplayOffset();
        synchronized (presetLock) {
            for (Preset p : presetMap.values()) {
                p.onDisplayOffsetChanged(displayOffset);
            }
        }
        synchronized (catLock) {
            for (Category c: catMap.values()) {
                c.onDisplayOffsetChanged(displayOffset);
            }         
        }
    }

    public int getDisplayOffset() {
        return shotDisplayOffset;
    }
    
    public Param<?> createPresetParam(String paramOid, Map<String,Object> dfltMap) {
        return this.model.createStructParam(paramOid, "preset.data", dfltMap);
    }

    public Param<?> createCategoryParam(String paramOid, Integer[] presetIds) {
        // The category parameter holds the category's preset IDs as a numeric array.
        return this.model.createNumberParam(paramOid, 0, 14, 100, presetIds, 0, null);
    }

    public boolean deleteParam(String paramOid) {
        return this.model.removeAndCloseParam(paramOid);
    }

    public boolean setParamValue(String oidStr, Object value, boolean silent) {
        return model.setParamValue(oidStr,  value, silent);
    }
    
    public boolean setParamIndexValue(String oidStr, Object value, int index, boolean silent) {
        return model.setParamIndexValue(oidStr, value, index, silent);
    }

    public boolean setAllParamValues(String oidStr, Object[] values, boolean silent) {
        return model.setAllParamValues(oidStr, values, silent);
    }

    public void queueCommand(FurioCommand command, boolean isPoll, boolean toFront) {
        model.queueCommand(command, isPoll, toFront);
    }
    
    public void queueCommandDelayed(FurioCommand command, boolean isPoll, boolean toFront, long delayMillis) {
        model.queueCommandDelayed(command, isPoll, toFront, delayMillis);
    }

    public IGenericCameraLogger getLogger() {
        return model.getLogger();
    }

    public ISessionId getDefaultSessionId() {
        return model.getDefaultSessionId();
    }

    public void sendEvent(ICameraModelEvent event) {
        model.onEvent(event);
    }

    /**
     * 
     * @param request DeletePresetRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest deleteShot(DeletePresetRequest request) {
        DeletePresetManager handler = new DeletePresetManager(this);
        request.setResponse(handler.handleDeletePresetRequest(request));
        return request;
    }
    
    public void onFurioDeletePresetEvent(int presetId, FurioEvent event) {
        DeletePresetManager handler = new DeletePresetManager(this);
        handler.handleDeletePresetEvent(presetId);
    }
    
    
    /**
     * 
     * @param request EditPresetRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest editShot(EditPresetRequest request) {
        EditPresetManager handler = new EditPresetManager(this);
        request.setResponse(handler.handleEditPresetRequest(request));
        return request;
    }
    
    public void onFurioPresetSetCaptionEvent(int presetId, FurioEvent event, String caption) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetSetCaptionEvent(presetId, caption);
    }    

    public void onFurioPresetSetPositionEvent(int presetId, FurioEvent event) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetSetPositionEvent(presetId);
    }

    public void onFurioPresetSetCategoryEvent(int presetId, FurioEvent event, Integer newCategoryId) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetSetCategoryEvent(presetId, newCategoryId);
    }

    public void onFurioPresetExternalIdEvent(int presetId, FurioEvent event, Integer externalId) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetExternalIdEvent(presetId, externalId);
    }

    public void onFurioPresetAccelDecelEvent(int presetId, FurioEvent event) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetAccelDecelEvent(presetId);
    }

    public void onFurioPresetSetDurationEvent(int presetId, FurioEvent event, Float duration) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetSetDurationEvent(presetId, duration);
    }

    public void onFurioPresetModifiedEvent(int presetId, FurioEvent event) {
        EditPresetManager handler = new EditPresetManager(this);
        handler.handlePresetModifiedEvent(presetId);
    }
    
    /**
     * 
     * @param request EraseShotsRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest eraseShots(EraseShotsRequest request) {
        request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
        return request;
    }
    
  
    /**
     * 
     * @param request PresetInfoRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest getPresetInfo(PresetInfoRequest request) {
        Preset preset = null;
        Integer presetId = request.getPresetId();
        if (presetId != null) {
            synchronized (presetLock) {
                preset = presetMap.get(presetId);
            }
        }
        if (preset == null) {
            getLogger().warn("Request for preset info for preset " + presetId + " rejected - invalid shot.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID"));
        }
        else {
            Map<String, Object> presetData = preset.getPresetInfoMap(shotDisplayOffset);
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", presetData));
        }
        return request;
    }
    
    
    /**
     * 
     * @param request PresetListRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest getPresetList(PresetListRequest request) {
        // Filter by bank when one is specified.
        Integer tgtBankId = request.getBankId();
        LinkedList<Map<String,Object>> presetList = new LinkedList<>();
        if (tgtBankId != null) {
            Category cat = null;
            synchronized (catLock) {
                cat = catMap.get(tgtBankId);
            }
            if (cat == null) {
                getLogger().warn("Rejecting preset list request - invalid bank id " + tgtBankId);      
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID"));
            }
            else {
                Integer[] presetIds = cat.getPresets();
                synchronized (presetLock) {
                    for (Integer id : presetIds) {
                        Preset preset = presetMap.get(id);
                        if (preset != null) {
                            presetList.add(preset.getPresetInfoMap(shotDisplayOffset));
                        }
                    }
                }
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", presetList));
            }
        }
        else {
            // List all shots if no bank is specified.
            synchronized (presetLock) {
                for (Preset preset : presetMap.values()) {
                    Map<String, Object> presetData = preset.getPresetInfoMap(shotDisplayOffset);
                    presetList.add(presetData);
                }
            }
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", presetList));
        }
        return request;
    }
    
    
    
    /**
     * 
     * @param request PresetMoveCopyRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest moveCopyShot(PresetMoveCopyRequest request) {
        AddPresetManager handler = new AddPresetManager(this);
        request.setResponse(handler.handleMoveCopyPresetRequest(request));
        return request;
    }
    
    
    /**
     * Handler for requests to recall shots (asynchronous).
     * @param request subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest recallShot(RecallPresetRequest request) {
        if (request instanceof CuePresetRequest && !this.model.supportsCueRecall()) {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Not supported"));
        }
        else {
            request.setResponse(recallManager.handleRecallRequest(request));
        }
        return request;
    }
    
    /**
     * @param presetId Preset ID for shot recall initiated event
     * @param recallType Type of shot recall initiated
     */
    public void onFurioPresetRequestedEvent(int presetId, RecallType recallType) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallRequestedEvent(preset, recallType);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on " + recallType.name() + " requested event.");
        }        
    }

    /**
     * @param moveId Move ID (typically Furio Fast Move ID) for shot recall initiated event
     * @param recallType Type of shot recall initiated
     */
    public void onFurioMoveRequestedEvent(int moveId, RecallType recallType) {
        Move move = new Move(moveId);
        if (IShot.isValid(move)) {
            recallManager.handleRecallRequestedEvent(move, recallType);
        }
        else {
            getLogger().error("Invalid move ID " + moveId + " on " + recallType.name() + " requested event.");
        }        
    }

    /**
     * @param presetId Preset ID for shot recall started event
     * @param recallType Type of shot recall initiated
     * @param duration Duration for recall 
     */
    public void onFurioPresetStartedEvent(int presetId, RecallType recallType, float duration) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallStartEvent(preset, recallType, duration);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on " + recallType.name() + " started event.");
        }
    }

    /**
     * @param presetId Preset ID of a recall the head reports, with its duration taken from the preset
     * @param event The recall event
     */
    public void onFurioPresetRecallEvent(Integer presetId, FurioEvent event) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallStartEvent(preset, RecallType.Run, -1);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on " + event.getType() + " event.");
        }
    }

    /**
     * @param moveId Move ID (typically Furio Fast Move ID) for shot recall started event
     * @param recallType Type of shot recall initiated
     * @param duration Duration for recall 
     */
    public void onFurioMoveStartedEvent(int moveId, RecallType recallType, float duration) {
        Move move = new Move(moveId);
        if (IShot.isValid(move)) {
            recallManager.handleRecallStartEvent(move, recallType, duration);
        }
        else {
            getLogger().error("Invalid move ID " + moveId + " on " + recallType.name() + " started event.");
        }
    }

    /**
     * @param presetId Preset ID for shot recall completed event
     * @param recallType Type of shot recall initiated
     */
    public void onFurioPresetCompletedEvent(int presetId, RecallType recallType) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallStopEvent(preset, recallType);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on " + recallType.name() + " completed event.");
        }        
    }

    /**
     * @param moveId Move ID (typically Furio Fast Move ID) for shot recall completed event
     * @param recallType Type of shot recall initiated
     */
    public void onFurioMoveCompletedEvent(int moveId, RecallType recallType) {
        Move move = new Move(moveId);
        if (IShot.isValid(move)) {
            recallManager.handleRecallStopEvent(move, recallType);
        }
        else {
            getLogger().error("Invalid move ID " + moveId + " on " + recallType.name() + " completed event.");
        }        
    }

    /**
     * @param presetId Preset ID for shot recall aborted event
     * @param recallType Type of shot recall initiated
     */
    public void onFurioPresetCancelledEvent(int presetId, RecallType recallType) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallAbortEvent(preset, recallType);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on " + recallType.name() + " cancelled event.");
        }        
    }

    /**
     * @param moveId Move ID (typically Furio Fast Move ID) for shot recall aborted event
     * @param recallType Type of shot recall initiated
     */
    public void onFurioMoveCancelledEvent(int moveId, RecallType recallType) {
        Move move = new Move(moveId);
        if (IShot.isValid(move)) {
            recallManager.handleRecallAbortEvent(move, recallType);
        }
        else {
            getLogger().error("Invalid move ID " + moveId + " on " + recallType.name() + " cancelled event.");
        }        
    }

    /**
     * Handles a warning received from the device that there has been a shot abort.
     * @param warningMessage warning message received from device.
     */
    public void onFurioMotionAbortedWarning(String warningMessage) {
        recallManager.handleShotAbortWarning(warningMessage);
    }

    /**
     * Handles notification from device about progress for a recalled shot.
     * @param presetId Preset ID for shot recall progress event
     * @param totalDurationSecs Total duration for recall as currently being reported by device (may change or be set after start)
     * @param remainDurationSecs Duration remaining for recall operation.
     */
    public void onFurioPresetProgressEvent(int presetId, float totalDurationSecs, float remainDurationSecs) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallProgressEvent(preset, totalDurationSecs, remainDurationSecs);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on progress event.");
        }        
    }


    /**
     * Handles notification from device about progress for move recall.
     * @param moveId Move ID (typically Furio Fast Move ID) for shot recall progress event
     * @param totalDurationSecs Total duration for recall as currently being reported by device (may change or be set after start)
     * @param remainDurationSecs Duration remaining for recall operation.
     */
    public void onFurioMoveProgressEvent(int moveId, float totalDurationSecs, float remainDurationSecs) {
        Move move = new Move(moveId);
        if (IShot.isValid(move)) {
            recallManager.handleRecallProgressEvent(move, totalDurationSecs, remainDurationSecs);
        }
        else {
            getLogger().error("Invalid move ID " + moveId + " on progress event.");
        }        
    }

    /**
     * Handles notification that preset is no longer valid as device is moving based on joystick 
     * control or another preset.
     * @param presetId ID of preset associated with this event
     */
    public void onFurioPresetMovedAwayEvent(int presetId) {
        Preset preset = locatePreset(presetId);
        if (preset != null) {
            recallManager.handleRecallMovedAwayEvent(preset);
        }
        else {
            getLogger().error("Unable to locate preset " + presetId + " on moved away event.");
        }        
    }


    /**
     * Handles notification that preset is no longer valid as device is moving based on joystick 
     * control or another preset.
     * @param moveId Move ID (typically Furio Fast Move ID) for moved away event
     */
    public void onFurioMoveMovedAwayEvent(int moveId) {
        Move move = new Move(moveId);
        if (IShot.isValid(move)) {
            recallManager.handleRecallMovedAwayEvent(move);
        }
        else {
            getLogger().error("Invalid move ID " + moveId + " on moved away event.");
        }        

    }

    /**
     * @param request RestoreShotsRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest restoreShots(RestoreShotsRequest request) {
        request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
        return request;
    }
 
     /**
     * @param request StorePresetRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest storeShot(StorePresetRequest request) {
        // Default implementation for storeShot:
        //     if store or update requested and external ID exists in request:
        //         if preset with external ID exists, issue EditPresetRequest
        //         else if default category is known, resubmit as StorePresetRequest using default category
        //     Otherwise, issue Add Preset Request
        if (request instanceof StoreOrUpdatePresetRequest) {
            Preset preset = null;
            Map<String, Object> cmdArgs = request.getArgs();
            // The external ID from the request is adjusted by the display offset, so it matches
            // stored device values.
            Integer externalId = request.getExternalIdFromRequest(getDisplayOffset());
            Integer defaultCatId = request.getDefaultCatId();
            // This search only searches externalId within the bank, if specified, or by active category,
            // or by default category
            if (externalId!= null && FurioParsingTools.isValidExternalId(externalId)) {
                Integer catId = request.getBankId();
                if (catId == null) {
                    // With uniqueness by device the active category is ignored and -1 searches
                    // across all categories.
                    if (this.getExtIdUniqueByCategory()) {
                        catId = request.getActiveCatId();
                    }
                    if (catId == null) {
                        catId = -1;
                    }
                }
                preset = locatePresetByExternalId(externalId, catId);
                if (preset == null) {                        
                    if ((defaultCatId != null) && (FurioParsingTools.isValidCatId(defaultCatId))) {
                        // If the first search misses, the default category is searched too.
                        preset = locatePresetByExternalId(externalId, defaultCatId);
                    }
                }
                if (preset != null) {
                    Map<String, Object> newCmdArgs = new HashMap<>(cmdArgs);
                    newCmdArgs.put("presetid", preset.getPresetId());
                    // A match turns the store into an edit of that preset, with its position
                    // updated.
                    newCmdArgs.put("updatePos", 1);
                    EditPresetRequest editRequest = new EditPresetRequest(newCmdArgs, request.getSessionId(), request.getResponseHandler());
                    return this.editShot(editRequest);
                }
                else if ((defaultCatId != null) && (FurioParsingTools.isValidCatId(defaultCatId))) {
                    Map<String, Object> storeCmdArgs = new HashMap<>();
                    storeCmdArgs.put("bankid", defaultCatId);
                    storeCmdArgs.put("name", request.getDefaultName());
                    storeCmdArgs.put("posid", externalId);
                    StorePresetRequest storeRequest = new StorePresetRequest(storeCmdArgs, request.getSessionId(), request.getResponseHandler());
                    // No match: the request is resubmitted as a plain store in the default
                    // category, using the external ID as the position ID. Being a plain
                    // StorePresetRequest, it goes straight to AddPresetManager and cannot recurse
                    // again.
                    return this.storeShot(storeRequest);
                }
                else {
                    // No match and no valid default category: the request fails rather than
                    // storing a preset without an external ID.
                    request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset not found."));
                    return request;
                }
            }
        }
        AddPresetManager handler = new AddPresetManager(this);
        request.setResponse(handler.handleStorePresetRequest(request));
        return request;
    }
    
    public void onFurioAddPresetEvent(int presetId, FurioEvent event) {
        AddPresetManager handler = new AddPresetManager(this);
        handler.handleAddPresetEvent(presetId);
    }
    
    /**
     * Add an empty preset category to the device database.
     * @param request AddBankRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest addBank(AddBankRequest request) {	
        AddCategoryManager handler = new AddCategoryManager(this);
        request.setResponse(handler.handleAddBankRequest(request));
        return request;
    }

    public void onFurioAddCategoryEvent(int catId, FurioEvent event) {
        AddCategoryManager handler = new AddCategoryManager(this);
        handler.handleAddCategoryEvent(catId);
    } 


    private void updateBankConfigDataFromStore(boolean forceDefault) {
        Map<String,Object> configData = null;
        if (!forceDefault) {
            // With forceDefault set, stored config is ignored and current parameter values are
            // saved over it.
            configData = model.getStore().loadStoreData("config");
        }
        if (configData == null) {
            configData = new HashMap<>();
        }
        for (String oidStr : BANK_CONFIG_DATA) {
            Param<?> param = model.getDevice().locateParam(oidStr);
            if (param == null) {
                model.getLogger().error("Unable to locate parameter for " + oidStr);
            }
            else {
                if (configData.containsKey(oidStr)) {
                    Object storedVal = configData.get(oidStr);
                    if (storedVal != null) {
                        try {
                            ((Param) param).setValue(model.getDevice(), storedVal, Param.UpdateType.Init);
                        } catch (ParameterEncodingException e) {
                            model.getLogger().exception(e, "when trying to update parameter " + oidStr + " to " + storedVal + " when loading bank configuration for " + model.getDevice().getPrimaryIdentifier());
                        }
                    }
                }
                Object val = param.getValue(0);
                model.getLogger().debug("Setting " + oidStr + " to " + val.toString());
                configData.put(oidStr, val);
                if (oidStr.equals("bank.sortby")) {
                    // The sort direction's choice set depends on the sort key, so it is refreshed
                    // whenever the sort key is loaded.
                    updateBankSortDir((int)val);
                }
            }
        }
        updateLocalConfigData(configData);
        model.getStore().saveStoreData("config", configData);
        model.getLogger().debug("Bank configuration data initialized");
    }
    
    private boolean checkAndUpdate(String strOid, Object tgtVal) {
        boolean changed = false;
        Param<?> param = model.locateParam(strOid);
        if (param != null) {
            Object newVal = param.getValue(0);
            // This compares values rather than references, so a boxed value equal to the current
            // one does not count as a change.
            if ((newVal != null) && !newVal.equals(tgtVal)) {
                model.setParamValue(strOid, tgtVal, false);
                changed = true;
            }
        }
        return changed;
    }
    
    private void updateBankSortDir(int sortby) {
        Param<?> param = model.locateParam("bank.sortdir");
        if (param != null) {
            // 1 = sort by name, 2 = sort by external ID, otherwise sort by date
            if (sortby == 1) {
                param.replaceConstraint(param.getConstraint(), FurioProtocolAdapter.getNameSortDirConstraint()); 
            }
            else if (sortby == 2) {
                param.replaceConstraint(param.getConstraint(), FurioProtocolAdapter.getExtIdSortDirConstraint());
            }                        
            else {
                param.replaceConstraint(param.getConstraint(), FurioProtocolAdapter.getDateSortDirConstraint());
            }
        }
    }

    /**
     * 
     * @param request RebuildBanksRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest rebuildBanks(RebuildBanksRequest request) {
        boolean changed = false;
        boolean rebuild = false;
        // Rebuild is refused until initialization reaches Ready.
        if (this.state != PresetManagerState.Ready) {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Device not ready."));
            return request;
        }             
        Map<String, Object> commandArgs = request.getArgs();
        if (commandArgs.containsKey("rows")) {
            Object newRows = commandArgs.get("rows");
            changed = checkAndUpdate("bank.rows", newRows) || changed;
        }
        if(commandArgs.containsKey("cols")) {
            Object newCols = commandArgs.get("cols");
            changed = checkAndUpdate("bank.cols", newCols) || changed;
        }
        if(commandArgs.containsKey("format")) {
            Object newFormat = commandArgs.get("format");
            changed = checkAndUpdate("bank.format", newFormat) || changed;
        }
        if(commandArgs.containsKey("textSize")) {
            Object newTextSize = commandArgs.get("textSize");
            changed = checkAndUpdate("bank.textSize", newTextSize) || changed;
        }
        if(commandArgs.containsKey("sortby")) {
            Object newSortby = commandArgs.get("sortby");
            boolean isChanged = checkAndUpdate("bank.sortby", newSortby);
            if (isChanged) {
                changed = true;
                Param<?> param = model.locateParam("bank.sortdir");
                Integer sortby = (Integer) newSortby;
                if ((param != null) && (sortby != null)) {                
                    if (sortby == 1) {
                        param.replaceConstraint(param.getConstraint(), FurioProtocolAdapter.getNameSortDirConstraint()); 
                    }
                    else if (sortby == 2) {
                        param.replaceConstraint(param.getConstraint(), FurioProtocolAdapter.getExtIdSortDirConstraint());
                    }                        
                    else {
                        param.replaceConstraint(param.getConstraint(), FurioProtocolAdapter.getDateSortDirConstraint());
                    }
                }
            }
        }
        if(commandArgs.containsKey("sortdir")) {
            Object newDir = commandArgs.get("sortdir");
            changed = checkAndUpdate("bank.sortdir", newDir) || changed;
        }
        if(commandArgs.containsKey("displayOffset")) {
            Object newOffset = commandArgs.get("displayOffset");
            boolean offsetChanged = checkAndUpdate("shot.display.offset", newOffset);
            if (offsetChanged) {
                changed = true;
                // Only a display offset change re-renders presets and categories; the other
                // settings just persist.
                rebuild = true;
            }
        }
        if (commandArgs.containsKey("shot.externalid.uniqueness")) {
            Object newStrategy = commandArgs.get("shot.externalid.uniqueness");
            boolean optionChanged = checkAndUpdate("shot.externalid.uniqueness", newStrategy);
            if (optionChanged) {
                changed = true;
            }
        }
        if (changed) {
            bankConfigDataChanged(rebuild);
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", 0));        
        return request;
    }
    
    /**
     * 
     * @param request BankConfigChangeRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest handleConfigChangeRequest(BankConfigChangeRequest request) {	
        if (this.state != PresetManagerState.Ready) {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Device not ready."));
            return request;
        }
        boolean changes = false;
        boolean rebuild = false;
        Map<String, Object> cmdArgs = request.getArgs();
        for (Map.Entry<String, Object> arg : cmdArgs.entrySet()) {
            String tgtOid = arg.getKey();
            Object tgtVal = arg.getValue();
            Param<?> param = model.getDevice().locateParam(OIDUtils.getFrom(tgtOid));
            if (param == null) {
                model.getLogger().error("Unable to locate parameter for Bank Configuration Change request " + tgtOid);
            }
            else {
                try {
                    if (tgtOid.equals("shot.display.offset")) {
                        Object origValue = param.getValue(0);
                        if (!origValue.equals(tgtVal)) {
                            getLogger().info("Updating " + tgtOid + " to " + tgtVal);
                            ((Param) param).setValue(model.getDevice(), tgtVal, 0, Param.UpdateType.SetResponse);  
                            changes = true;
                            rebuild = true;
                        }
                        else {
                            ((Param) param).setValue(model.getDevice(), param.getValue(0), 0, Param.UpdateType.SetResponse);
                        }
                    }
                    else {
                        ((Param) param).setValue(model.getDevice(), tgtVal, 0, Param.UpdateType.SetResponse);
                        // Any other key counts as a change even when its value is the same as
                        // before.
                        changes = true;
                        if (tgtOid.equals("bank.sortby")) {
                            updateBankSortDir((int)tgtVal);
                        }
                    }
                } catch (ParameterEncodingException e) {
                    model.getLogger().error("ParameterEncodingException " + e.getMessage() + " when update bank config parameter " + tgtOid + " to " + tgtVal);
                }
            }
        }
        if (changes) {
            bankConfigDataChanged(rebuild);
            // A payload of 1 means the display offset changed, 0 means it did not.
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", rebuild ? 1 : 0));  // Payload is used to notify UI of display offset change.
            if (rebuild) {
                model.onEvent(new GenericCameraModelEvent("EVT_BANK", "EVT_BANK_REFRESH", request.getSessionId(), "Preset display offset changed."));
            }
        }
        else {
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        }
        return request;
    }

    private void bankConfigDataChanged(boolean doRebuild) {
        Map<String,Object> configData = new HashMap<>();
        for (String oidStr : BANK_CONFIG_DATA) {
            Param<?> param = model.getDevice().getParam(OIDUtils.getFrom(oidStr));
            if (param != null) {
                Object val = param.getValue(0);
                configData.put(oidStr, val);
            }
            else {
                model.getLogger().warn("Unable to locate parameter for config data " + oidStr);
            }
        }

        updateLocalConfigData(configData);

        // Make sure newest values are saved.
        model.getStore().updateStoreData("config", configData);

        if (doRebuild) {
            onDisplayOffsetChanged();
        }
    }

    private void updateLocalConfigData(Map<String, Object> configData) {
        if (configData.containsKey("shot.display.offset")) {
            // Stored config takes priority; the live parameter is read only when the key is
            // absent, with 0 as the last resort.
            shotDisplayOffset = (Integer)configData.get("shot.display.offset");
        }
        else {
            Integer retVal = model.getDevice().getIntValueFromParam("shot.display.offset", 0, false);
            if (retVal != null) {
                shotDisplayOffset = retVal;
            }
            else {
                model.getLogger().error("Unable to retrieve value for preset display offset");
                shotDisplayOffset = DFLT_DISPLAY_OFFSET;
            }
        }
        int extIdUniqueStrategy;
        if (configData.containsKey("shot.externalid.uniqueness")) {
            extIdUniqueStrategy = (Integer)configData.get("shot.externalid.uniqueness");
            model.getLogger().info("Changing external ID uniqueness mode to " + extIdUniqueStrategy);
        }
        else {
            Integer retVal = model.getDevice().getIntValueFromParam("shot.externalid.uniqueness", 0, false);
            if (retVal != null) {
                extIdUniqueStrategy = retVal;
            }
            else {
                model.getLogger().error("Unable to retrieve value for external ID uniqueness");
                extIdUniqueStrategy = DFLT_EXTERNALID_UNIQUENESS;
            }
        }
        // Strategy 1 keeps external IDs unique by category.
        setExtIdUniqueByCategory(extIdUniqueStrategy == 1);

    }

    /**
     * @param request BankInfoRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest getBankInfo(BankInfoRequest request) {
        Integer tgtBankId = request.getBankId();
        if (tgtBankId == null) {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID"));
        }
        else {
            Category cat = null;
            synchronized (catLock) {
                cat = catMap.get(tgtBankId);
            }
            if (cat != null) {
                Map<String, Object> data = cat.getBankInfoMap();
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", data));
            }
            else {
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID"));
            }
        }
        return request;
    }

    /**
     * 
     * @param request BankListRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest getBankList(BankListRequest request) {
        LinkedList<Map<String,Object>> bankList = new LinkedList<>();
        synchronized (catLock) {
            Collection<Category> bankValues = null;
            if (catMap == null) {
                model.getLogger().error("Unable to locate category map when responding to request for bank list.");
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse(NO_CATEGORIES_FOUND_ERROR));
            }
            else {
                bankValues = catMap.values();
            }
            if (bankValues != null) {
                for (Category cat : bankValues) {
                    if (cat.isInitialized()) {
                        bankList.add(cat.getBankInfoMap());
                    }
                }
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", bankList));
            }
            else {
                model.getLogger().error("No categories found when responding to request for bank list.");
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse(NO_CATEGORIES_FOUND_ERROR));
            }
        }
        return request;
    }
    

    /**
     * Not supported.
     * @param request CloneBankRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest cloneBank(CloneBankRequest request) {
        request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
        return request;
    }
    
    
    /**
     * @param request EditBankRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest editBank(EditBankRequest request) {
        EditCategoryManager handler = new EditCategoryManager(this);
        request.setResponse(handler.handleEditBankRequest(request));
        return request; 
    }
    
    public void onFurioCategorySetCaptionEvent(int catId, String caption, FurioEvent event) {
        EditCategoryManager handler = new EditCategoryManager(this);
        handler.handleCategorySetCaptionEvent(catId, caption);
    }
    
    
    /**
     * 
     * @param request EraseBankRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest eraseBank(EraseBankRequest request) {
        DeleteCategoryManager handler = new DeleteCategoryManager(this);
        request.setResponse(handler.handleEraseBankRequest(request));
        return request;
    }
    
    public void onFurioDeleteCategoryEvent(int catId, FurioEvent event) {
        DeleteCategoryManager handler = new DeleteCategoryManager(this);
        handler.handleDeleteCategoryEvent(catId);
    }

    

    /**
     * Not supported.
     * @param request EraseCameraRequest, subclass of ICameraModelRequest
     */
    @Override
    public ICameraModelRequest eraseCamera(EraseCameraRequest request) {
        request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
        return request;
    }

    /**
     * Handles "Halt Shot" requests to stop currently playing shot(s).
     * @param request HaltPresetRequest, a subclass of ICameraModelRequest. 
     */
    @Override
    public ICameraModelRequest haltShot(HaltPresetRequest request) {
        request.setResponse(recallManager.handleHaltRequest(request));
        return request;
    }
 
    /** 
     * Handles completion of the preset list, category add, preset info and last recalled status commands.
     * @param c the command that was completed.
     */
    @Override
    public void onCommandComplete(FurioCommand c) {
        if (c instanceof PresetListCommand) {
            if (c.isSuccessful()) {
                presetListUpdated(((PresetListCommand) c).getPresetList());
            } else {
                presetListFailed(c.getErrorCode());
            }
        }
        else if (c instanceof CategoryAddCommand) {
            if (c.isSuccessful()) {
                model.getLogger().info("Request to add default category successful. Sending new request for category list");
            }
            else {
                model.getLogger().warn("Request to add default category failed with error " + c.getErrorCode());
            }
            // The category list is requested again whether or not adding the default category
            // succeeded, so the empty-list path decides whether to retry.
            FurioCommand cmd = new CategoryListCommand();
            model.queueCommand(cmd, false, false);
        } 
        else if (c instanceof PresetInfoCommand) {
            handleInfoCommand((PresetInfoCommand)c);
        } 
        else if (c instanceof LastRecalledStatusCommand) {
            if (c.isSuccessful()) {
                recallManager.handleLastRecalledCommand((LastRecalledStatusCommand)c);
            }
            else {
                getLogger().warn("Last Recalled Status Command failed with response " + c.getErrorCode());
            }
            // Only the first last-recalled reply during initialization moves the manager to Ready;
            // later replies update recall state without re-announcing readiness, so presetInit is
            // reported once per initialization.
            if (this.state == PresetManagerState.GetLastRecalled) {
                state = PresetManagerState.Ready;
                shotProgressManager.onSystemReady(true);
                model.getSystemManager().presetInit();
            }
        }

    }

    private void handleInfoCommand(PresetInfoCommand c) {
        int presetId = c.getPresetId();
        PresetInfoData data = c.getPresetInfo();
        Map<String, PresetAxisData> axisMap = c.getAxisMap();
        Map<String, Object> changed = null;
        if (c.isSuccessful()) {
            Preset preset = locatePreset(presetId);
            if ((preset != null) && (data != null)) {
                // Presets not in the map, or replies with no data, are logged and skipped.
                changed = updatePreset(preset, data, axisMap, this.getDefaultSessionId());
            }
            else if (data == null) {
                getLogger().warn("Edit Preset Manager received Preset Info Command for preset " + presetId + " with no data.");
            }
            else {
                getLogger().error("Edit Preset Manager found preset " + presetId + " that is not in preset list. ");
            }
        }
        else {
            getLogger().warn("Preset Manager request for info for preset " + presetId + " failed with error " + c.getErrorCode());
        }
        // Only actual changes on an initialized preset produce a meta-changed event, tagged with
        // the preset ID.
        if (changed != null && !changed.isEmpty()) {
            changed.put("presetid", presetId);
            sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_META_CHANGED", this.getDefaultSessionId(), changed));
        }

    }
    /**
     * Retrieves a list of connected axes.
     * @return A list of connected axes.
     */
    public List<String> getConnectedAxisTags() {
        return model.getAxisManager().getConnectedAxisTags();
    }
    
    
}
