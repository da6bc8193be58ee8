/*
 * Stand-in for the host framework's frame listener.
 */
package com.tallarix.gear.device;

public interface GearFrameListener {

    void statusChanged(GearFrame frame, int status, String message);

    void frameClosed(GearFrame frame, int closeReason);

    void deviceRemoved(GearFrame frame, Device device);

    void deviceAdded(GearFrame frame, Device device);
}
