/*
 * Names the event strings for move notifications, and offers isMoveEvent to tell move events apart
 * from other events by their shared leading text.
 */
package com.tallarix.camera.generic.furio.protocol.event.move;

import com.tallarix.camera.generic.furio.protocol.event.FurioEventTypes;

public class FurioMoveEventTypes extends FurioEventTypes {
	/**
	 * Every other constant here starts with this text, which is what lets isMoveEvent accept them
	 * all without listing them.
	 */
	public static final String EVT_MOVE_PREFIX = "MOVE";
	public static final String EVT_MOVE_CUT_REQUESTED = "MOVECUTREQUESTED";
	public static final String EVT_MOVE_CUT = "MOVECUT";
	public static final String EVT_MOVE_CUT_FINISHED = "MOVECUTFINISHED";
	public static final String EVT_MOVE_CUT_CANCELLED = "MOVECUTTOCANCELLED";
	public static final String EVT_MOVE_PREPARE_FINISHED = "MOVEPREPARED";
	public static final String EVT_MOVE_FORWARD_REQUESTED = "MOVEFORWARDREQUESTED";
	public static final String EVT_MOVE_FORWARD = "MOVEFORWARD";
	public static final String EVT_MOVE_FORWARD_FINISHED = "MOVEFORWARDFINISHED";
	public static final String EVT_MOVE_FORWARD_STOPPED = "MOVEFORWARDSTOPPED";
	public static final String EVT_MOVE_FORWARD_CANCELLED = "MOVEFORWARDCANCELLED";	
	public static final String EVT_MOVE_SET_DURATION = "MOVESETDURATION";
	public static final String EVT_MOVE_MOVEDAWAY = "MOVEMOVEDAWAY";
	
	/**
	 * A case-sensitive prefix test with a null guard: null gives false, "MOVECUT" gives true and
	 * "movecut" gives false. Any unlisted name beginning with MOVE also gives true.
	 */
	public static boolean isMoveEvent(String eventStr) {
		if (eventStr != null && eventStr.startsWith(EVT_MOVE_PREFIX)) {
			return true;
		} else {
			return false;
		}
	}
}
