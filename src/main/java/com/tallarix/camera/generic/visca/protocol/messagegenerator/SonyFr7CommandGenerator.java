package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.SonyFr7ProtocolAdapter;

/**
 * Lazily created singleton command generator; the pan/tilt speed and position limits below are
 * passed to the generators built in populateMap.
 */
public class SonyFr7CommandGenerator extends ViscaCommandGenerator {

	public final static byte CAM_VIDEO_SONY_CMDBYTE = 0x1e;
	public final static byte CAM_MAX_PAN_VEL = 0x32;
	public final static byte CAM_MAX_TILT_VEL = 0x32;
    
	/**
	 * Five half-bytes per axis, so a pan/tilt position occupies ten nibbles in the message.
	 */
	public final static int CAM_PAN_POS_HALFBYTES = 5;		// Used to convert between pan position angle and the coded hex value sent to the camera
	public final static int CAM_TILT_POS_HALFBYTES = 5;		// Used to convert between tilt position angle and the coded hex value sent to the camera
	public final static int CAM_PANTILT_POS_HALFBYTES = CAM_PAN_POS_HALFBYTES + CAM_TILT_POS_HALFBYTES;
	
	public final static byte CAM_PAN_POS_VEL = 0x32;
	public final static byte CAM_TILT_POS_VEL = 0x00;
	
    /**
     * Returned by getMaxPresets in place of the base class limit.
     */
    private static final int MAX_PRESETS = 100;
    /**
     * Zero offset, so the detail level value is sent without adjustment.
     */
    private static final int DETAIL_LEVEL_ARG_OFFSET = 0;
    
    // singleton
	private static SonyFr7CommandGenerator single = null;
	
	/**
	 * Synchronized so the map is only built once when callers race on first use.
	 */
	public synchronized static SonyFr7CommandGenerator getCommandGenerator() {
		if (SonyFr7CommandGenerator.single == null) {
			SonyFr7CommandGenerator.single = new SonyFr7CommandGenerator();
		}
		return SonyFr7CommandGenerator.single;
	}
	
    /**
     * populateMap and populateTranslator are called here, after super(), so the overrides win over
     * the base entries.
     */
    private SonyFr7CommandGenerator() {
		super();
		populateMap();
		populateTranslator();
	}
    
	protected int getMaxPresets() {
		return MAX_PRESETS;
	}

    /**
     * Base entries are added first; every addToMap here with a key the base class also uses
     * replaces that entry, and base keys not repeated here stay as they are.
     */
    protected void populateMap() {
    	super.populateMap();
    	
    	// override ptz pantilt commands (be sure not to map unsupported features)
		addToMap("ptzjoystick.vel.pantilt", new ViscaPanTiltVelCommandGenerator(CAM_MAX_PAN_VEL, CAM_MAX_TILT_VEL)); 
		// Position velocities go in as pan 0x32 and tilt 0x00, with five half-bytes for each axis.
		addToMap("ptzjoystick.pos.pantilt", new ViscaPanTiltPosCommandGenerator((byte)0x02, CAM_PAN_POS_VEL, CAM_TILT_POS_VEL, CAM_PAN_POS_HALFBYTES, CAM_TILT_POS_HALFBYTES ));
		addToMap("camera.pantilt.speed.step", new ViscaStd06CommandGenerator(SonyFr7ProtocolAdapter.CAM_PANTILT_SPEED_STEP_CMDBYTE));  
		addToMap("camera.pantilt.speed.mode", new ViscaStd06CommandGenerator(SonyFr7ProtocolAdapter.CAM_PANTILT_SPEED_MODE_CMDBYTE));  
    	// override ptz zoom continuous speed command
    	addToMap("ptzjoystick.vel.zoom", new ViscaVar7E04VelCommandGenerator((byte) 0x17, 5, (byte) 0x02, (byte) 0x03));
    	
    	// override paintbox auto iris
    	addToMap("paintbox.iris.auto_on", new ViscaStd05CommandGenerator(SonyFr7ProtocolAdapter.CAM_IRIS_AUTO_05_CMDBYTE));
    	// override paintbox shutter mode
    	addToMap("paintbox.shutter.mode", new ViscaStd05CommandGenerator(SonyFr7ProtocolAdapter.CAM_SHUTTER_AUTO_05_CMDBYTE));
    	// override paintbox mastergain auto
    	addToMap("paintbox.mastergain.auto_on", new ViscaStd7E01HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_AGC_7E01_CMDBYTE, 1));
    	// override paintbox autoexposure level
    	ViscaStd04CommandGenerator aeLevelGen = new ViscaStd04CommandGenerator((byte) 0x0e);
    	// Inc and dec share one generator instance, so the value passed by the caller alone
    	// chooses the step.
    	addToMap("paintbox.autoexposure.level.inc", aeLevelGen);
		addToMap("paintbox.autoexposure.level.dec", aeLevelGen);
    	// override paintbox spotlight
    	addToMap("paintbox.spotlight.on", new ViscaStd04CommandGenerator(SonyFr7ProtocolAdapter.CAM_SPOTLIGHT_04_CMDBYTE));
    	// override paintbox iris control (different than iris auto, iris level, etc)
    	addToMap("paintbox.iris.control.inc", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_IRIS_INC_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_IRIS_UPDOWN_ARG_LENGTH));
		// The iris, gain and temperature inc/dec entries pack their argument into two half-bytes,
		// and the direct entries below pack it into four.
		addToMap("paintbox.iris.control.dec", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_IRIS_DEC_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_IRIS_UPDOWN_ARG_LENGTH));
    	// override paintbox red gain slider
    	addToMap("paintbox.whitebalance.gain.r.inc", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_RGAIN_INC_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_RBGAIN_UPDOWN_ARG_LENGTH));
		addToMap("paintbox.whitebalance.gain.r.dec", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_RGAIN_DEC_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_RBGAIN_UPDOWN_ARG_LENGTH));
		// override paintbox blue gain slider
    	addToMap("paintbox.whitebalance.gain.b.inc", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_BGAIN_INC_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_RBGAIN_UPDOWN_ARG_LENGTH));
		addToMap("paintbox.whitebalance.gain.b.dec", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_BGAIN_DEC_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_RBGAIN_UPDOWN_ARG_LENGTH));
		// override paintbox red gain direct entry
    	addToMap("paintbox.whitebalance.gain.r", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_RGAIN_DIRECT_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_RBGAIN_DIRECT_ARG_LENGTH));
		// override paintbox blue gain direct entry
    	addToMap("paintbox.whitebalance.gain.b", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_BGAIN_DIRECT_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_RBGAIN_DIRECT_ARG_LENGTH));
		// override paintbox white balance color slider (direct entry)
    	addToMap("paintbox.whitebalance.color.slider", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_TEMP_DIRECT_CMDPREFIX, 4));
		// override paintbox white balance color dec
    	addToMap("paintbox.whitebalance.color.dec", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_TEMP_DEC_CMDPREFIX, 2));
		// override paintbox white balance color inc
    	addToMap("paintbox.whitebalance.color.inc", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_TEMP_INC_CMDPREFIX, 2));     	
    	// override paintbox ND filter
    	addToMap("paintbox.nd_filter", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_VAR_CMDBYTE, SonyFr7ProtocolAdapter.ND_FILTER_VAR_LENGTH)); 
    	// override paintbox ND filter mode
    	addToMap("paintbox.nd_filter.mode", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_MODE_CMDBYTE, 1));
		// override paintbox ND filter on
		addToMap("paintbox.nd_filter.on", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_CLEAR_CMDBYTE, 1));
		// override paintbox ND filter auto
		addToMap("paintbox.nd_filter.auto_on", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_AUTO_CMDBYTE, 1));
		// override paintbox ND filter preset
		addToMap("paintbox.nd_filter.preset", new ViscaStd7E01HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_PRESET_CMDBYTE, 1));
		// override ND filter increase
		addToMap("paintbox.nd_filter.inc", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_UPDOWN_CMDBYTE, SonyFr7ProtocolAdapter.CAM_ND_FILTER_UPDOWN_ARG_LENGTH));
		// override ND filter decrease
		addToMap("paintbox.nd_filter.dec", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_UPDOWN_CMDBYTE, SonyFr7ProtocolAdapter.CAM_ND_FILTER_UPDOWN_ARG_LENGTH));
		// override paintbox tally on
    	addToMap("camera.tally.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x0a, 2));
    	// override paintbox tally green on
    	addToMap("camera.tally.green.on", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_GREEN_TALLY_7E_CMDBYTE, 2)); 
    	// override onscreen keypad keys (these are used in the paintbox menu)
    	addToMap("onscreen.menu.back", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_BACK_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		// Every menu key sends a single half-byte argument after its adapter-defined prefix.
		addToMap("onscreen.menu.enter", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_ENTER_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.up", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_UP_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.down", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_DOWN_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.left", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_LEFT_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.right", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_RIGHT_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.up_left", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_UP_LEFT_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.up_right", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_UP_RIGHT_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.down_left", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_DOWN_LEFT_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		addToMap("onscreen.menu.down_right", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MENU_DOWN_RIGHT_COMMAND_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_MENU_ARG_LENGTH));
		// override focus one push
		addToMap("ptzjoystick.focus.onepush.trigger", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_FOCUS_PUSH_7E_CMDBYTE, 1));
		
		// override camera black level master
    	addToMap("paintbox.black.master_black", new ViscaVarHalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_MASTER_PED_DIRECT_CMDPREFIX, SonyFr7ProtocolAdapter.CAM_PED_DIRECT_ARG_LENGTH)); 
    	// override camera black level red
    	addToMap("paintbox.black.r", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_RED_PED_DIRECT_CMDBYTE, SonyFr7ProtocolAdapter.CAM_PED_DIRECT_ARG_LENGTH));  
    	// override camera black level blue
    	addToMap("paintbox.black.b", new ViscaStd7E04HalfByteArgCommandGenerator(SonyFr7ProtocolAdapter.CAM_BLUE_PED_DIRECT_CMDBYTE, SonyFr7ProtocolAdapter.CAM_PED_DIRECT_ARG_LENGTH)); 
    	
    	// override colour bars
    	addToMap("paintbox.bars.on", new ViscaStd04CommandGenerator((byte) 0x7d)); 
    	
		// override detail on
    	addToMap("paintbox.detail.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x60, 1));
    	// override detail level
    	addToMap("paintbox.detail.level",new ViscaStdHalfByteArgCommandGenerator((byte) 0x42, DETAIL_LEVEL_ARG_OFFSET));

    }

}
