/*
 * Names the system-wide event strings (ESTOP active and cleared, on air and off air) as a
 * FurioEventTypes subclass.
 */
package com.tallarix.camera.generic.furio.protocol.event.system;

import com.tallarix.camera.generic.furio.protocol.event.FurioEventTypes;

public class FurioSystemEventTypes extends FurioEventTypes {
	public static final String EVT_ESTOP_ACTIVE = "ESTOPACTIVE";
	public static final String EVT_ESTOP_CLEAR = "ESTOPCLEAR";
	public static final String EVT_ON_AIR = "ONAIR";
	public static final String EVT_OFF_AIR = "OFFAIR";
}
