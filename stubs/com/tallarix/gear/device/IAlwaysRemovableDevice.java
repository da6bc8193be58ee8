/*
 * Stand-in for the host framework's marker for devices the user may always remove.
 */
package com.tallarix.gear.device;

public interface IAlwaysRemovableDevice {
}
