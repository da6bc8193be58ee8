/*
 * Abstract camera model that sits between request and event traffic and the managed device.
 * Requests go straight to the request handler given at construction. Events come in through
 * onEvent and fan out to handlers registered by category, except camera-change events, which are
 * routed by the OID carried in the event type. Model settings are read and written under the
 * "model" section of the device's store, and the parameter helpers find device parameters by OID
 * string and write them with Init (silent) or Report updates. Subclasses supply the bank, preset
 * and axis managers, the root OIDs to listen on, and data refresh, and must call
 * initializeParamListener once their parameters exist.
 */
package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericCameraStore;
import com.tallarix.camera.generic.device.model.request.handlers.ICameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest;
import com.tallarix.common.connection.util.ConcurrentCachingCollection;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * <p>
 * Generic model implementation, where "model" is defined as the data visible to/accessible by client and server.
 * This is the master model, implementing the ICameraModel interface; the bank, preset and axis managers are
 * provided by subclasses.
 * </p>
 * <p>
 * The generic model passes requests to its request handler, keeps the registered event handlers (per event
 * category, and per OID for camera change events) and propagates events to them, stores model settings in the
 * persistent store, and offers utility methods for locating, creating, updating and removing parameters on the
 * managed device.
 * </p>
 *
 *
 */
public abstract class GenericModel implements ICameraModel, ParamListener {
    // Our logger.
    private final IGenericCameraLogger log;

   
    // Persistent store.
    private IGenericCameraStore store;
    
    // The device managed by this model.
    private final GenericCameraDevice device; 
    
    // The request handler used by this model.
    private ICameraModelRequestHandler requestHandler;
    
    // Tally manager.
    private TallyManager tallyManager;
    
    
    // Set of handlers per event category.
    private final Map<String, ConcurrentCachingCollection<ICameraModelEventHandler>> eventListeners =  new HashMap<>();
    
    // Events on camera change are managed by OID rather than category.
    private final Map<String, ConcurrentCachingCollection<ICameraModelEventHandler>> camChangeEventListeners =  new HashMap<>();
    
    // Shared scheduler for time-based tasks.
    private static ScheduledExecutorService executor;
    

    
    
    /**
     * Returns the shared scheduled executor, creating it on first use.
     * @return the shared scheduled executor.
     */
    public static synchronized ScheduledExecutorService getExecutorService() { 
        // Synchronized on the class so two first callers cannot each build a pool; the executor is
        // static and therefore shared by every model instance.
        if (executor == null) { 
            // EXECUTOR_THREAD_POOL_SIZE is a compile-time constant, so declaring it below this
            // method is fine; the pool gets a core size of three threads.
            executor = Executors.newScheduledThreadPool(EXECUTOR_THREAD_POOL_SIZE);                         
        }        
        return executor;
    }

    
    // Scheduled thread pool size.
    private static final int EXECUTOR_THREAD_POOL_SIZE = 3;

    /**
     * Constructor for the Generic Model implementation.
     * @param device the device managed by this model.
     * @param requestHandler the request handler for processing of model requests.
     */
    public GenericModel(GenericCameraDevice device, ICameraModelRequestHandler requestHandler) {
        // The logger and store are taken from the device once here, so getLogger and getStore
        // later return these same references.
        this.device = device;
        this.log = device.getLogger();
        this.store = device.getStore();
        this.requestHandler = requestHandler;
  
        // The tally manager is created only when the device supports a tally interface; otherwise
        // it stays null, and getTallyManager returns that null to callers.
        if (device.supportsTallyInterface()) { 
            // createTallyManager receives this before any subclass constructor has run, so only
            // the fields assigned above are set at that point.
            this.tallyManager = device.createTallyManager(this);
        }        
    }
    
    /**
     * Closes the model.  Nothing is released at this level.
     */
    @Override
    public void close() {
    }
    
    public IGenericCameraLogger getLogger() {
        return log;
    }
    
    public IGenericCameraStore getStore() {
        return store;
    }
    
    @Override
    public ICameraModelRequest executeRequest(ICameraModelRequest request) {
        // The handler gets this model as context, so it can reach the managers and helpers defined
        // here; whatever request it returns goes straight back to the caller.
        return requestHandler.handleRequest(this, request);
       
    }
    
    /**
     * Camera-change handlers live in a separate map keyed by OID, so registering one under the
     * EVT_CAMCHANGE category is refused with false; eventCat must not be null, because equals is
     * called on it.
     */
    @Override
    public boolean registerEventHandler(String eventCat, ICameraModelEventHandler eventHandler) {
        // Synchronized as multiple threads may register handlers simultaneously.
       
        // Listener registration for camera data change events is by OID rather than event cat. 
        if (eventCat.equals("EVT_CAMCHANGE")) {
            log.error("Request to register event handler for event cat " + eventCat + " - these events must be registered by OID.");
            return false;
        }
        ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet = null;
        boolean success = false;
        // Find-or-create is done under the lock so that two threads registering the first handler
        // for a category share one set instead of one overwriting the other; the add itself runs
        // outside the lock on the concurrent collection.
        synchronized(eventListeners) {
            eventHandlerSet = eventListeners.get(eventCat);
            if (eventHandlerSet == null) {
                eventHandlerSet = new ConcurrentCachingCollection<>(true);
                eventListeners.put(eventCat, eventHandlerSet);
            }
        }
        
        // A false result here means the handler was already in the set, so registering the same
        // handler twice leaves a single entry.
        success = eventHandlerSet.add(eventHandler);
        if (!success) {
            log.debug("Request to add handler for event category " + eventCat + " when handler is already registered.");
            // Reset to success as no failure/action taken.
            success = true;
        }
        
        return success;        
    }
 
    /**
     * Returns false both when the category has no set and when the handler was not in it; a set
     * that has been emptied stays in the map.
     */
    @Override
    public boolean deregisterEventHandler(String eventCat, ICameraModelEventHandler eventHandler) {
        ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet = null;
        boolean success = false;
        synchronized (eventListeners) {
            eventHandlerSet = eventListeners.get(eventCat);
        }
        // If no handler set exists for the category, there is nothing to deregister.
        if (eventHandlerSet != null) {
            success = eventHandlerSet.remove(eventHandler);
        }
        
        return success;
    }
    
    /**
     * Holding the map lock while walking it stops a concurrent register from adding a category
     * mid-loop; the result is true even if the handler was never registered anywhere.
     */
    @Override
    public boolean deregisterEventHandler(ICameraModelEventHandler eventHandler) {
        // O(N), remove from all sets (whether found or not).
        synchronized(eventListeners) {
            for (Map.Entry<String, ConcurrentCachingCollection<ICameraModelEventHandler>> event : eventListeners.entrySet()) {
                
                ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet = event.getValue();
                eventHandlerSet.remove(eventHandler);
            }
        }
        
        return true;                
    }
    
    /**
     * Same find-or-create pattern as registerEventHandler, but keyed by the OID that a
     * camera-change event carries as its event type; registering the same handler twice for one
     * OID is reported as success.
     */
    @Override
    public boolean registerCamChangeEventHandler(String oid, ICameraModelEventHandler eventHandler) {
        ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet = null;
        boolean success = false;
        synchronized(camChangeEventListeners) {
            eventHandlerSet = camChangeEventListeners.get(oid);
            if (eventHandlerSet == null) {
                eventHandlerSet = new ConcurrentCachingCollection<>(true);
                camChangeEventListeners.put(oid, eventHandlerSet);
            }
        }
        
        success = eventHandlerSet.add(eventHandler);
        if (!success) {
            log.debug("Request to add handler for camera change to oid  " + oid + " when handler is already registered.");
            // Reset to success as no failure/action taken.
            success = true;
        }
        
        return success;        
    }
    
    /**
     * Returns false when no handler set exists for the OID or when the handler was not in it.
     */
    @Override
    public boolean deregisterCamChangeEventHandler(String oid, ICameraModelEventHandler eventHandler) {
     ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet = null;
        boolean success = false;
        synchronized (camChangeEventListeners) {
            eventHandlerSet = camChangeEventListeners.get(oid);
        }
        // If no handler set exists for the oid, there is nothing to deregister.
        if (eventHandlerSet != null) {
            success = eventHandlerSet.remove(eventHandler);
        }
        
        return success;
        
    }
    
    /**
     * Only the OID-keyed camera-change map is searched here; handlers registered by category are
     * removed through deregisterEventHandler(handler) instead.
     */
    @Override
    public boolean deregisterCamChangeEventHandler(ICameraModelEventHandler eventHandler) {
        // O(N), remove from all sets (whether found or not).
        synchronized(camChangeEventListeners) {
            for (Map.Entry<String, ConcurrentCachingCollection<ICameraModelEventHandler>> event : camChangeEventListeners.entrySet()) {
                
                ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet = event.getValue();
                eventHandlerSet.remove(eventHandler);
            }
        }
        
        return true;                
    }

// Model event callbacks.
    public void onEvent(ICameraModelEvent event) {
        String evCat = event.getEventCat();
        // Camera-change events are diverted before the debug log and the category lookup, so they
        // reach only handlers registered by OID and never a category set.
        if (evCat.equals("EVT_CAMCHANGE")) {
            onCamChangeEvent(event);
            return; //As the handler function takes care of everything. 
        }
        
        log.debug("Camera model event " +  evCat + ":" + event.getEventType());
        ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet;
        // Only the map lookup is locked and handlers run after the lock is released, so a handler
        // can register or deregister from inside handleEvent without waiting on this lock.
        synchronized(eventListeners) {
            eventHandlerSet = eventListeners.get(evCat);
        }
        if (eventHandlerSet != null) {
            // Handlers run one after another on the thread that raised the event, in the
            // collection's iteration order; a category with no set is skipped silently.
            Iterator<ICameraModelEventHandler> iter = eventHandlerSet.getCollection().iterator();
            while (iter.hasNext()) {
                iter.next().handleEvent(event);
            }
        }
    }
 
    /**
     * Method called to notify the handlers registered for the event's OID (carried as the event type) of a
     * camera change event.
     * @param event is an ICameraModelEvent - the event that is to be handled.
     */
    public void onCamChangeEvent(ICameraModelEvent event) {
        if (!event.getEventCat().equals("EVT_CAMCHANGE")) {
            // We shouldn't be here - only camera change events are handled by this method.
            log.error("onCamChangeEvent called for event category " + event.getEventCat() + " type " + event.getEventType());
            return;
        }

        // For these events the event type holds the OID, so only handlers registered with exactly
        // that OID string are called; a null type notifies nobody.
        String oid = event.getEventType();
        if (oid != null) {
            ConcurrentCachingCollection<ICameraModelEventHandler> eventHandlerSet;
            synchronized(camChangeEventListeners) {
                eventHandlerSet = camChangeEventListeners.get(oid);
            }
            if (eventHandlerSet != null) {
                Iterator<ICameraModelEventHandler> iter = eventHandlerSet.getCollection().iterator();
                while (iter.hasNext()) {
                    iter.next().handleEvent(event);
                }
            }
        }
    }
    
    /**
     * Loads the whole "model" section and picks one key, returning null when the section is
     * missing or the key is absent, cases a caller cannot tell apart from a stored null.
     */
    public Object loadModelSetting(String key) {
        Map<String, Object> storedModelData = store.loadStoreData("model");
        Object storedSetting = null;
        if (storedModelData != null) {
            storedSetting = storedModelData.get(key);
        }
        return storedSetting;
    }
    
    /**
     * Method to load all model store settings.
     * @return a Map of settings.
     */
    public Map<String, Object> loadModelSettings() {
        return store.loadStoreData("model");
    }
    
    /**
     * Wraps the single pair in a new map and goes through saveModelSettings, so one setting and
     * many settings take the same store update; the result is the store's success flag.
     */
    public boolean saveModelSetting(String tag, Object value) {
        Map<String, Object> newData = new HashMap<>();
        newData.put(tag, value);
        return saveModelSettings(newData);
    }

    /**
     * All model settings are written to the store section named "model", the same section that
     * loadModelSetting and loadModelSettings read.
     */
    public boolean saveModelSettings(Map<String, Object> newData) { 
        return store.updateStoreData("model", newData);
    }
    
    public Param<?> locateParam(String strOid) {
        return getDevice().locateParam(strOid);
    }

    /**
     * Only the element at index 0 is returned; null means either that the parameter was not found
     * or that its value is null.
     */
    public Object getParamValue(String oidStr) {
        Param<?> param = getDevice().locateParam(oidStr);
        if (param != null) {
            return param.getValue(0);
        }
        return null;
    }
    
    /**
     * Lookup and conversion are left to the device, reading index 0.
     */
    public Float getFloatParamValue(String oidStr) {
        return getDevice().getFloatParamValue(oidStr, 0);
    }
    
    public boolean setParamValue(String oidStr, Object value, boolean silent) {
        return setParamIndexValue(oidStr, value, 0, silent);
    }
    
   /**
     * Updates the value at the given index of a parameter.
     * @param oidStr
     * @param value
     * @param index
     * @param silent - update with Init rather than Report
     * @return whether the parameter was found and updated.
     */
    public boolean setParamIndexValue(String oidStr, Object value, int index, boolean silent) {
        // success starts true and is cleared on the two failure paths, a missing parameter or an
        // encoding error, which are logged rather than thrown.
        boolean success = true;
        Param<?> param = getDevice().locateParam(oidStr);
        if (param != null) {
            Param.UpdateType utype;
            if (silent) {
                utype = Param.UpdateType.Init;
            } else {
                utype = Param.UpdateType.Report;
            }
            try {
                // A Param<?> cannot accept an Object argument, so the parameter is viewed through
                // a raw type to pass value; no compile-time check ties value to the parameter's
                // type.
                @SuppressWarnings("rawtypes")
                Param rawParam = param;
                rawParam.setValue(getDevice(), value, index, utype);
            } catch (ParameterEncodingException e) {
                log.exception(e, "when updating parameter " + oidStr + " to new value " + value);
                success = false;
            }
        } else {
            log.error("Unable to locate parameter " + oidStr + " on request to update value to " + value);
            success = false;
        }
        return success;
    }

    
    /**
     * Same lookup, update-type choice and failure handling as setParamIndexValue, but the whole
     * values array goes to setValue in one call instead of a single index.
     */
    public boolean setAllParamValues(String oidStr, Object[] values, boolean silent) {
        boolean success = true;
        Param<?> param = getDevice().locateParam(oidStr);
        if (param != null) {
            Param.UpdateType utype;
            if (silent) {
                utype = Param.UpdateType.Init;
            } else {
                utype = Param.UpdateType.Report;
            }
            try {
                @SuppressWarnings("rawtypes")
                Param rawParam = param;
                rawParam.setValue(getDevice(), values, utype);
            } catch (ParameterEncodingException e) {
                log.exception(e, "when updating parameter " + oidStr + " to new value array " + values);
                success = false;
            }
        } else {
            log.error("Unable to locate parameter " + oidStr + " on request to update value array to " + values);
            success = false;
        }
        return success;
    }
    
    /**
     * Writes the current index-0 value back onto the parameter, so the value itself never changes;
     * the only effect is an update of the chosen type being issued for that unchanged value.
     */
    public boolean resetParamValue(String oidStr, boolean silent) {
        boolean success = true;
        Param<?> param = getDevice().locateParam(oidStr);
        if (param != null) {
            Param.UpdateType utype;
            if (silent) {
                utype = Param.UpdateType.Init;
            } else {
                utype = Param.UpdateType.Report;
            }
            try {
                @SuppressWarnings("rawtypes")
                Param rawParam = param;
                rawParam.setValue(getDevice(), param.getValue(0), 0, utype);
            } catch (ParameterEncodingException e) {
                log.exception(e, "when resetting parameter " + oidStr);
                success = false;
            }
        } else {
            log.error("Unable to locate parameter " + oidStr + " on request to reset value");
            success = false;
        }
        return success;
    }
    
    /**
     * Thin delegates to the device, which does the creation and decides the return value.
     */
    public Param<?> createStructParam(String paramOid, String templateOid, Map<String, Object> dfltMap) {
        return getDevice().createStructParam(paramOid, templateOid, dfltMap);
    }

    public Param<?> createNumberParam(String paramOid, int access, int dataType, int widgetHint, Number[] vals, int precision, ConstraintNumber constraint) {
        return getDevice().createNumberParam(paramOid, access, dataType, widgetHint, vals, precision, constraint);
    }
    
    /**
     * The parameter is looked up first because the device removes by Param object; a missing OID
     * is logged but returns true, so false can only come from the device's removal.
     */
    public boolean removeAndCloseParam(String paramOid) {
        Param<?> param = getDevice().locateParam(paramOid);
        if (param != null) {
            return getDevice().removeAndCloseParam(param);
        }
        
        log.error("Request to delete parameter with oid " + paramOid + " failed - unable to locate parameter.");
        // Can't delete what we can't find...
        return true;
    }
    
    /**
     * Root OIDs on which initializeParamListener registers this model as listener; the result must
     * not be null, since the loop iterates it directly.
     */
    protected abstract String[] getParamListenerList();

    /**
     * Method to initialise the parameter listener - to be called once all parameters are in place, for the
     * root-param oids returned by getParamListenerList().
     */
    protected void initializeParamListener() {
        
        // Initialize the list of parameter listener roots.
        GenericCameraDevice device = getDevice();
        String[] paramListenerList = getParamListenerList();
        for (String oidStr : paramListenerList) {
            try {
                // A NullPointerException anywhere in the lookup or registration, such as no
                // parameter existing for the OID, is caught and logged, and the loop moves on to
                // the next root.
                Param<?> param = device.getParam(OIDUtils.getFrom(oidStr));
                param.addParamListener(this);
            } catch(NullPointerException e) {
                getLogger().error("Unable to access parameter " + oidStr + " when initializing parameter listener.");
            }
        }
    }
    
    /**
     * Method for adding parameters to the parameter listener dynamically as they are created.
     * @param paramOid the OID for the parameter to be added.
     */
    protected void addParamListener(String paramOid) {
        try {
            // For parameters created after initializeParamListener has run; a missing parameter is
            // logged rather than thrown, just as in the initial loop.
            Param<?> param = getDevice().getParam(OIDUtils.getFrom(paramOid));
            param.addParamListener(this);
        } catch(NullPointerException e) {
            getLogger().error("Unable to access parameter " + paramOid + " when adding to parameter listener.");
        }        
    }
    
    /**
     * Method to get a reference to this device's tally manager.
     * @return the tally manager/null if the device is not configured to enable a tally manager.
     */
    public TallyManager getTallyManager() {
        return tallyManager;
    }
    
    public abstract IBankManager getBankManager();
    public abstract IPresetManager getPresetManager();
    public abstract IAxisManager getAxisManager();

    public GenericCameraDevice getDevice() {
        return device;
    }

    public abstract ICameraModelRequest refreshData(RefreshDataRequest request);
}

// End of file.
