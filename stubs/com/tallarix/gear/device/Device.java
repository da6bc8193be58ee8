/*
 * Stand-in for the host framework's device: one slot of a frame, holding a parameter table and
 * device listeners. Sub-params of struct params are found by locateParam/getParam as
 * "<oid>.<index>.<member>" and, for element 0, "<oid>.<member>". The defaults of the methods a
 * device may override are plain: requestParamChange applies the value (UpdateType.SetResponse),
 * reallyExecuteCommand answers false, getExternalObject answers null. The host side runs a
 * command through executeCommand(Command).
 */
package com.tallarix.gear.device;

import com.tallarix.gear.device.monitor.DeviceMonitorPool;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.structs.ParamStruct;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Device {

    /** OID of the device (camera) name param. */
    public static final int NAME_OID = 65281;

    /** Shared pool for device work: daemon threads, created as needed. */
    public static ExecutorService threadPool = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "device-pool-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** The device monitor pool: ticks registered monitors about every 2 seconds. */
    protected static final DeviceMonitorPool dmp = new DeviceMonitorPool(threadPool);

    private final int slot;
    private final GearFrame frame;
    private final ParamTable params = new ParamTable();
    private final List<DeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    private volatile boolean online;
    private volatile boolean closed;
    private volatile boolean initDone;

    private final ParamListener nameListener = new ParamListener() {
        @Override
        public void paramChanged(Param<?> param) {
            notifyPropertyUpdated(false, "DeviceName", null, getDeviceName());
        }
    };

    protected Device(int slot, GearFrame frame) {
        this.slot = slot;
        this.frame = frame;
    }

    // ---- identity ----

    public int getSlot() {
        return slot;
    }

    public GearFrame getFrame() {
        return frame;
    }

    /** "<frame id><br><slot>"; usable inside constructors. */
    public String getPrimaryIdentifier() {
        String frameId = (frame == null) ? "" : frame.getPrimaryIdentifier();
        return frameId + "<br>" + slot;
    }

    /** The value of the name param (65281) when set, else the class name. */
    public String getDeviceName() {
        Param<?> p = params.get(OIDUtils.getFrom(NAME_OID));
        if (p != null) {
            String v = p.getValueAsString(0);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return getClass().getSimpleName();
    }

    public String getSlotName() {
        return "Slot " + slot;
    }

    public boolean isSlotNumberVisible() {
        return true;
    }

    // ---- state ----

    public boolean isOnline() {
        return online;
    }

    /** Records the online state; callers notify (notifyStatusChanged) themselves. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInitialized() {
        return initDone;
    }

    /** Called by the host once the device is matched to its slot. */
    public void initDevice() {
    }

    /** Marks the device ready and tells the listeners (deviceChanged). Does not call initDevice(). */
    protected void doInitDevice() {
        initDone = true;
        notifyDeviceChanged();
    }

    /**
     * Marks the device closed and offline, tells the listeners (deviceClosed) and removes the
     * device from its frame (the frame's listeners get deviceRemoved).
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        online = false;
        for (DeviceListener l : deviceListeners) {
            try {
                l.deviceClosed(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (frame != null) {
            frame.removeDevice(this);
        }
    }

    // ---- params ----

    public ParamTable getParams() {
        return params;
    }

    /** Adds (or replaces, by OID) a param. */
    public void putParam(Param<?> param) {
        Param<?> old = params.put(param);
        if (old != null && old != param) {
            old.removeParamListener(nameListener);
        }
        if (param.getOid().equals(OIDUtils.getFrom(NAME_OID))) {
            param.addParamListener(nameListener);
        }
    }

    /** Takes the param out of the table (Param.close() calls this). */
    public boolean removeParam(Param<?> param) {
        return params.remove(param);
    }

    public Param<?> getParam(ObjectID oid) {
        return locateParam(oid);
    }

    public Param<?> locateParam(int oid) {
        return locateParam(OIDUtils.getFrom(oid));
    }

    public Param<?> locateParam(String oid) {
        return (oid == null) ? null : locateParam(OIDUtils.getFrom(oid));
    }

    /** The param with that OID, else a struct sub-param it names, else null. */
    public Param<?> locateParam(ObjectID oid) {
        if (oid == null) {
            return null;
        }
        Param<?> p = params.get(oid);
        if (p != null) {
            return p;
        }
        String s = oid.getStrOID();
        for (int dot = s.lastIndexOf('.'); dot > 0; dot = s.lastIndexOf('.', dot - 1)) {
            Param<?> prefix = params.get(new ObjectID(s.substring(0, dot)));
            if (prefix instanceof ParamStruct) {
                Param<?> sub = ((ParamStruct) prefix).locateSubParam(s.substring(dot + 1));
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** Host default: applies the value to that element (UpdateType.SetResponse). */
    @SuppressWarnings("unchecked")
    public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        ((Param<Object>) param).setValue(this, newValue, index, UpdateType.SetResponse);
    }

    /** Host default: an array or Collection goes element by element, a single value to index 0. */
    public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
        if (newValue instanceof Object[]) {
            Object[] a = (Object[]) newValue;
            for (int i = 0; i < a.length; i++) {
                requestParamChange(param, i, a[i]);
            }
        } else if (newValue instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) newValue) {
                requestParamChange(param, i++, o);
            }
        } else {
            requestParamChange(param, 0, newValue);
        }
    }

    public boolean rebuildParameter(ObjectID oid) {
        return false;
    }

    /** Host default: the current values of the params, by OID (single value or List). */
    public Map<String, Object> savePersistentValues() throws ParameterEncodingException {
        return new LinkedHashMap<>();
    }

    /** Host default: applies each known OID's value (Report). */
    @SuppressWarnings("unchecked")
    public void restorePersistentValues(Map<String, Object> values) throws ParameterEncodingException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Param<?> p = getParam(OIDUtils.getFrom(e.getKey()));
            if (p != null) {
                ((Param<Object>) p).setValue(this, ((Param<Object>) p).toSimpleObject(e.getValue()), UpdateType.Report);
            }
        }
    }

    // ---- commands ----

    /** A command for that OID, with its definition param (when the device has one), no arguments, no listener. */
    public Command createCommand(ObjectID oid) {
        return new Command(oid, locateParam(oid), new LinkedHashMap<String, Object>(), null);
    }

    /** Host entry point: runs a command on the device. */
    public boolean executeCommand(Command command) {
        return reallyExecuteCommand(command);
    }

    protected boolean reallyExecuteCommand(Command command) {
        return false;
    }

    // ---- external objects and maintenance ----

    public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
        return getExternalObject(oid, false);
    }

    public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
        return getExternalObject(oid, storeInCache, false);
    }

    public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh)
            throws ExternalObjectException {
        return null;
    }

    public void reboot() throws IOException {
    }

    public void refreshAll() {
        notifyDeviceChanged();
    }

    // ---- listeners ----

    public void addDeviceListener(DeviceListener l) {
        if (l != null && !deviceListeners.contains(l)) {
            deviceListeners.add(l);
        }
    }

    public void removeDeviceListener(DeviceListener l) {
        deviceListeners.remove(l);
    }

    public void notifyStatusChanged() {
        for (DeviceListener l : deviceListeners) {
            try {
                l.statusChanged(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyDeviceChanged() {
        for (DeviceListener l : deviceListeners) {
            try {
                l.deviceChanged(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the DeviceListener2 listeners of a property update. structural marks a change of
     * the device's shape (a param added, ...); this stand-in passes every update on alike.
     */
    public void notifyPropertyUpdated(boolean structural, String propertyName, Object oldValue, Object newValue) {
        for (DeviceListener l : deviceListeners) {
            if (l instanceof DeviceListener2) {
                try {
                    ((DeviceListener2) l).propertyUpdated(propertyName, oldValue, newValue);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getPrimaryIdentifier().replace("<br>", "/") + "]";
    }
}
