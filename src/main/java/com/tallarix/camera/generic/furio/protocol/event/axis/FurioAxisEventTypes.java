/*
 * Names the event strings for axis notifications (slaving enable, axis modified and home) as a
 * FurioEventTypes subclass.
 */
package com.tallarix.camera.generic.furio.protocol.event.axis;

import com.tallarix.camera.generic.furio.protocol.event.FurioEventTypes;

public class FurioAxisEventTypes extends FurioEventTypes {
	public static final String EVT_SLAVING_ENABLE = "SLAVINGENABLE";
	public static final String EVT_AXIS_MODIFIED = "AXISMODIFIED";
	public static final String EVT_HOME = "HOME";
}
