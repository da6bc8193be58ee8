/*
 * Stand-in for the host framework's monitored device: the device monitor pool calls both
 * methods about every 2 seconds.
 */
package com.tallarix.gear.device.monitor;

public interface IMonitoredDevice {

    boolean tickOnline();

    boolean serviceDevice();
}
