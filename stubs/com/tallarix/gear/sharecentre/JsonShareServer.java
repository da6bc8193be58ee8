/*
 * Stand-in for the host framework's share server, reduced to its bookkeeping: which device is
 * shared for which slot. It serves nothing over the network.
 */
package com.tallarix.gear.sharecentre;

import com.tallarix.gear.device.Device;

import java.util.HashMap;
import java.util.Map;

public class JsonShareServer {

    private final Map<Integer, Device> shared = new HashMap<>();
    private volatile boolean closed;

    public JsonShareServer() {
    }

    public synchronized Device getSharedDevice(int slot) {
        return shared.get(Integer.valueOf(slot));
    }

    public synchronized void shareDevice(int slot, Device device) {
        if (!closed && device != null) {
            shared.put(Integer.valueOf(slot), device);
        }
    }

    public synchronized void unshareDevice(int slot) {
        shared.remove(Integer.valueOf(slot));
    }

    public synchronized void close() {
        closed = true;
        shared.clear();
    }

    public boolean isClosed() {
        return closed;
    }
}
