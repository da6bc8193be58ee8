/*
 * Stand-in for the host framework's table of a frame's devices. Iteration walks a snapshot,
 * so devices can be added or removed meanwhile.
 */
package com.tallarix.gear.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceTable implements Iterable<Device> {

    private final List<Device> devices = new ArrayList<>();

    public synchronized boolean add(Device d) {
        if (d == null || devices.contains(d)) {
            return false;
        }
        return devices.add(d);
    }

    public synchronized boolean remove(Device d) {
        return devices.remove(d);
    }

    public synchronized boolean contains(Device d) {
        return devices.contains(d);
    }

    /** The open device in that slot (the last one added), or null. */
    public synchronized Device getDevice(int slot) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            Device d = devices.get(i);
            if (d.getSlot() == slot && !d.isClosed()) {
                return d;
            }
        }
        return null;
    }

    public synchronized int size() {
        return devices.size();
    }

    public synchronized List<Device> snapshot() {
        return new ArrayList<>(devices);
    }

    @Override
    public Iterator<Device> iterator() {
        return snapshot().iterator();
    }
}
