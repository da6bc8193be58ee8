package com.tallarix.camera.generic.visca.device.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility that tracks axis velocities and determines whether
 * the camera is moving or idle.
 */
public class AxisVelocityMonitor {
	
	
	/** A map of whether each monitored axis is moving. */
	private final Map<String, Boolean> axisMonitor;
	
	/**
	 * Volatile so isMoving() can read the flag without taking the lock used by the updating
	 * methods.
	 */
	private volatile boolean isMoving = false;

	
	/**
	 * Initializes a monitor for the axes in the list.
	 * @param axesToMonitor The names of the axes to monitor for movement.
	 */
	public AxisVelocityMonitor(final List<String> axesToMonitor) {
		axisMonitor = new HashMap<String, Boolean>(axesToMonitor.size());
		for (final String axis : axesToMonitor) {
			axisMonitor.put(axis, false);
		}
	}

	
	/**
	 * Processes a reported velocity change for the specified axis. Once all axes are idle,
	 * then the returned value will switch to false.
	 * @param axis The axis being changed.
	 * @param newVel The velocity of the axis.
	 * @return boolean True if the camera is moving (any axis moving), or false if idle.
	 */
	public synchronized boolean setAxisVel(final String axis, final int newVel) {
		// Velocities for axes not named at construction are ignored and just return the current
		// overall flag.
		if (axisMonitor.containsKey(axis)) {
			final boolean isAxisMoving = (newVel != 0);
			final boolean oldAxisMoving = axisMonitor.get(axis);
			if (isAxisMoving != oldAxisMoving) {
				// Update the axis state.
				axisMonitor.put(axis, isAxisMoving); 
			}

			// Update the overall moving flag for this axis change
			if (isAxisMoving && !isMoving) {
				setMoving(true);
			} else if (!isAxisMoving && isMoving) {
				checkMoving();
			}
		}
		return isMoving;
	}
	
	
	/**
	 * Stops all the axes as all must have stopped at the same time.
	 */
	public synchronized void stopAllAxes() {
		// Replacing values for existing keys does not change the map structure, so updating during
		// the key iteration is allowed.
		for (final String axis : axisMonitor.keySet()) {
			axisMonitor.put(axis, false); 
		}
		setMoving(false);
	}
	
	
	/**
	 * @return boolean True if any of the axes are not stopped.
	 */
	public boolean isMoving() {
		return isMoving;
	}
	
	
	/**
	 * Sets the flag that indicates whether the camera is moving.
	 * @param nowMoving Whether any axis is moving after this update.
	 */
	private void setMoving(final boolean nowMoving) {
		if (nowMoving != isMoving) {
			isMoving = nowMoving;
		}
	}

	
	/**
	 * Checks the axes for movement. If they are all stopped then 
	 * the moving flag is set to false.
	 */
	private void checkMoving() {
		boolean nowMoving = false;
		for (final boolean axisMoving : axisMonitor.values()) {
			if (axisMoving) {
				nowMoving = true;
				break;
			}
		}
		setMoving(nowMoving);
	}
	
	
}
