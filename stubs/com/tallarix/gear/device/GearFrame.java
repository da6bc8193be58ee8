/*
 * Stand-in for the host framework's frame: a connection-level container of devices (slots).
 * The frame is announced to DashboardSettings' frame connection manager when its first device
 * is added (not in this constructor, so that a subclass's getPrimaryIdentifier can rely on its
 * own fields), and withdrawn by closeGearFrame. Closing a device removes it from its frame.
 */
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.dashlight.DashboardSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class GearFrame {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final ConnectionSettings settings;
    private final String defaultId;
    private final DeviceTable devices = new DeviceTable();
    private final List<GearFrameListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;
    private volatile boolean announced;

    protected GearFrame(ConnectionSettings settings) {
        this.settings = settings;
        String id = setting("node-name");
        if (id == null) {
            id = setting("name");
        }
        this.defaultId = (id != null) ? id : "frame-" + COUNTER.incrementAndGet();
    }

    private String setting(String key) {
        if (settings == null) {
            return null;
        }
        String v = settings.getSetting(key);
        return (v == null || v.isEmpty()) ? null : v;
    }

    public ConnectionSettings getConnectionSettings() {
        return settings;
    }

    /** The settings' "node-name" (or "name"), else "frame-N"; subclasses may override. */
    public String getPrimaryIdentifier() {
        return defaultId;
    }

    public String getName() {
        String n = setting("node-name");
        return (n != null) ? n : getPrimaryIdentifier();
    }

    public String getHardwareIdentifier() {
        return null;
    }

    public String[] getSecondaryIdentifiers() {
        return null;
    }

    public boolean isOnline() {
        return !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public DeviceTable getDevices() {
        return devices;
    }

    /** Adds a device and tells the listeners (deviceAdded); announces the frame the first time. */
    public void addDevice(Device device) {
        if (closed || !devices.add(device)) {
            return;
        }
        if (!announced) {
            announced = true;
            DashboardSettings.getFrameConnectionManager().frameConnected(this);
        }
        for (GearFrameListener l : listeners) {
            try {
                l.deviceAdded(this, device);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Removes a device (without closing it) and tells the listeners (deviceRemoved). */
    public boolean removeDevice(Device device) {
        if (!devices.remove(device)) {
            return false;
        }
        for (GearFrameListener l : listeners) {
            try {
                l.deviceRemoved(this, device);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void addGearFrameListener(GearFrameListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeGearFrameListener(GearFrameListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners of a frame status change. */
    public void notifyStatusChanged(int status, String message) {
        for (GearFrameListener l : listeners) {
            try {
                l.statusChanged(this, status, message);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes every device (each leaves the frame), tells the listeners (frameClosed) and
     * withdraws the frame from the frame connection manager.
     */
    public void closeGearFrame(int closeReason) {
        if (closed) {
            return;
        }
        closed = true;
        for (Device d : devices) {
            if (!d.isClosed()) {
                try {
                    d.close();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        for (GearFrameListener l : listeners) {
            try {
                l.frameClosed(this, closeReason);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        DashboardSettings.getFrameConnectionManager().frameDisconnected(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getPrimaryIdentifier() + "]";
    }
}
