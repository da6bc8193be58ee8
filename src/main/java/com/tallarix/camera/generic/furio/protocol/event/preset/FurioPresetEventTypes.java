/*
 * Names the event strings for preset notifications. These cover the request, start, finish, stop
 * and cancel stages of cut, cue and goto, plus edits to a preset's caption, category, external id,
 * timing and position. isPresetEvent classifies a name by its shared leading text rather than by
 * comparing it with each constant.
 */
package com.tallarix.camera.generic.furio.protocol.event.preset;

import com.tallarix.camera.generic.furio.protocol.event.FurioEventTypes;

public class FurioPresetEventTypes extends FurioEventTypes {
	/**
	 * All constants below begin with this text, and a new preset event is recognised by
	 * isPresetEvent only if its name does too.
	 */
	public static final String EVT_PRESET_PREFIX = "PRESET";
	public static final String EVT_PRESET_ADD = "PRESETADD";
	public static final String EVT_PRESET_CLONE = "PRESETCLONE";
	public static final String EVT_PRESET_CUT_REQUESTED = "PRESETCUTREQUESTED";
	public static final String EVT_PRESET_CUT = "PRESETCUT";
	public static final String EVT_PRESET_CUT_FINISHED = "PRESETCUTFINISHED";
	public static final String EVT_PRESET_CUE_REQUESTED = "PRESETCUEREQUESTED";
	public static final String EVT_PRESET_CUE = "PRESETCUE";
	public static final String EVT_PRESET_CUE_FINISHED = "PRESETCUEFINISHED";
	public static final String EVT_PRESET_GOTO_REQUESTED = "PRESETGOTOREQUESTED";
	public static final String EVT_PRESET_GOTO = "PRESETGOTO";
	public static final String EVT_PRESET_GOTO_FINISHED = "PRESETGOTOFINISHED";
	public static final String EVT_PRESET_GOTO_STOPPED = "PRESETGOTOSTOPPED";
	public static final String EVT_PRESET_DELETE = "PRESETDELETE";
	public static final String EVT_PRESET_SET_CAPTION = "PRESETSETCAPTION";
	public static final String EVT_PRESET_SET_CATEGORY = "PRESETSETCATEGORY";
	public static final String EVT_PRESET_CLEAR_EXTERNALID = "PRESETCLEAREXTERNALID";
	public static final String EVT_PRESET_SET_EXTERNALID = "PRESETSETEXTERNALID";
	public static final String EVT_PRESET_SET_DURATION = "PRESETSETDURATION";
	public static final String EVT_PRESET_SET_POSITION = "PRESETSETPOSITION";
	public static final String EVT_PRESET_SET_ACCELERATION = "PRESETSETACCELERATION";
	public static final String EVT_PRESET_SET_DECELERATION = "PRESETSETDECELERATION";
	public static final String EVT_PRESET_MODIFIED = "PRESETMODIFIED";
	public static final String EVT_PRESET_PROGRESS = "PRESETPROGRESS";
	public static final String EVT_PRESET_CANCELLED = "PRESETCANCELLED";
	public static final String EVT_PRESET_CUE_CANCELLED = "PRESETCUECANCELLED";
	public static final String EVT_PRESET_MOVEDAWAY = "PRESETMOVEDAWAY";
	
	/**
	 * A case-sensitive prefix test with a null guard: "PRESETGOTOFINISHED" gives true, while
	 * "presetgoto" and null give false. "PRESETX" also gives true even though it is not listed.
	 */
	public static boolean isPresetEvent(String eventStr) {
		if (eventStr != null && eventStr.startsWith(EVT_PRESET_PREFIX)) {
			return true;
		} else {
			return false;
		}
	}
}
