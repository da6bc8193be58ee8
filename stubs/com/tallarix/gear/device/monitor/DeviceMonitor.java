/*
 * Stand-in for the host framework's device monitor: wraps one monitored device for the
 * DeviceMonitorPool. A tick never overlaps the previous one of the same monitor.
 */
package com.tallarix.gear.device.monitor;

import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceMonitor {

    private final IMonitoredDevice device;
    private final AtomicBoolean busy = new AtomicBoolean();

    public DeviceMonitor(IMonitoredDevice device) {
        this.device = device;
    }

    public IMonitoredDevice getDevice() {
        return device;
    }

    /** Marks the monitor busy; false when the previous tick is still running. */
    boolean tryStart() {
        return busy.compareAndSet(false, true);
    }

    void skip() {
        busy.set(false);
    }

    /** One monitor tick: tickOnline() then serviceDevice(). */
    void tick() {
        try {
            device.tickOnline();
            device.serviceDevice();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            busy.set(false);
        }
    }
}
