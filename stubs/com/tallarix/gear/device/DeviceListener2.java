/*
 * Stand-in for the host framework's device listener that is also told of property updates
 * (Device.notifyPropertyUpdated).
 */
package com.tallarix.gear.device;

public interface DeviceListener2 extends DeviceListener {

    void propertyUpdated(String propertyName, Object oldValue, Object newValue);
}
