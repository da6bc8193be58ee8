/*
 * Stand-in for the host framework's device monitor pool (Device.dmp): a daemon thread, started
 * on the first addDevice, that every ~2 seconds runs each registered monitor's tick
 * (tickOnline() then serviceDevice()) on the given executor, until the monitor is removed.
 */
package com.tallarix.gear.device.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class DeviceMonitorPool {

    public static final long INTERVAL_MILLIS = 2000;

    private final List<DeviceMonitor> monitors = new CopyOnWriteArrayList<>();
    private final ExecutorService executor;
    private Thread thread;

    public DeviceMonitorPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void addDevice(DeviceMonitor monitor) {
        if (monitor == null || monitors.contains(monitor)) {
            return;
        }
        monitors.add(monitor);
        synchronized (this) {
            if (thread == null) {
                thread = new Thread(this::run, "device-monitor-pool");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    public void removeDevice(DeviceMonitor monitor) {
        monitors.remove(monitor);
    }

    public List<DeviceMonitor> getMonitors() {
        return new ArrayList<>(monitors);
    }

    private void run() {
        while (true) {
            try {
                Thread.sleep(INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            for (DeviceMonitor m : monitors) {
                if (!m.tryStart()) {
                    continue;
                }
                try {
                    executor.execute(() -> {
                        if (monitors.contains(m)) {
                            m.tick();
                        } else {
                            m.skip(); // removed meanwhile
                        }
                    });
                } catch (RejectedExecutionException e) {
                    m.tick();
                }
            }
        }
    }
}
