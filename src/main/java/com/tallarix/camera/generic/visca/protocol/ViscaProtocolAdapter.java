/*
 * Adapts the generic all-in-one camera layer to VISCA by defining the byte codes used in VISCA
 * messages and passing work to three subclass-supplied objects: a command generator and an inquiry
 * generator that turn a GenericCameraCommand into ViscaSerialCommand arrays, and a response
 * processor that updates the camera model from reply payloads. Subclasses also supply two arrays
 * of query commands, which are read fresh on each call to build the startup list, the status list
 * and the poll list. Fixed tables tell the base class which OIDs to re-read after a set, which to
 * confirm only once stable, and which follow-on inquiries to send after certain changes and how
 * long to wait first.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Abstract because the response processor, both generators, the query lists and the flicker-mode
 * mapping differ per camera family, while the lists, tables and mode tests here are shared.
 */
public abstract class ViscaProtocolAdapter extends AllInOneProtocolAdapter
{
	/**
	 * Every reset command from getViscaResetSeqNumberCommand is built on this same array instance,
	 * so changing its contents changes the bytes of reset commands built afterwards.
	 */
	protected static final byte[] IP_VISCA_CONTROL_CMD_RESET_MSGBYTES = new byte[] {0x01};
	/**
	 * The on/off codes exist both as bytes and as ints with the same values; areMenusOnScreen and
	 * isPwrOnValue compare against VISCA_ON_CMD_BYTE.
	 */
	public static final byte VISCA_BASE_ADDR_BYTE             = (byte)0x80;
	public static final byte VISCA_STOP_BYTE                  = (byte)0xFF;
	public static final byte VISCA_ON_CMD_BYTE                = (byte)0x02;
	public static final byte VISCA_OFF_CMD_BYTE               = (byte)0x03;
	public static final int OID_VISCA_ON                      = 0x02;
	public static final int OID_VISCA_OFF                     = 0x03;

	/**
	 * Up and down share their values with the on and off codes, so a single byte is only
	 * meaningful together with the command it belongs to.
	 */
	public static final byte VISCA_UP_CMD_BYTE                = (byte)0x02;
	public static final byte VISCA_DOWN_CMD_BYTE              = (byte)0x03;

	public static final byte CAM_FLICK_FREQ_50HZ              = 0x00;
	public static final byte CAM_FLICK_FREQ_60HZ              = 0x01;

	public static final byte CAM_AE_MANUAL_SET_CMDBYTE        = (byte)0x03;
	public static final byte CAM_AE_FULLAUTO_SET_CMDBYTE      = (byte)0x00;
	public static final byte CAM_AE_IRISPRI_SET_CMDBYTE       = (byte)0x0B;
	public static final byte CAM_AE_SHUTTERPRI_SET_CMDBYTE    = (byte)0x0A;

	public static final byte WB_AUTO_SET_CMDBYTE              = (byte)0x00;
	public static final byte WB_MANUAL_SET_CMDBYTE            = (byte)0x05;
	public static final byte WB_ONEPUSH_SET_CMDBYTE           = (byte)0x03;

	public static final int COLORGAIN_ZERO_OFFSET             = 0x80;
	public static final int COLORGAIN_MAX                     = 0xFF;

	public static final byte FOCUS_AUTO_ENABLE_SET_CMDBYTE    = (byte)0x02;

	/**
	 * Tele and far share one prefix value, and wide and near share another, so zoom and focus
	 * direction bytes are built the same way.
	 */
	public static final byte TELE_PREFIX                      = (byte)0x20;
	public static final byte FAR_PREFIX                       = (byte)0x20;
	public static final byte WIDE_PREFIX                      = (byte)0x30;
	public static final byte NEAR_PREFIX                      = (byte)0x30;

	public static final byte CAM_PRESET_RESET_CMDBYTE         = (byte)0x00;
	public static final byte CAM_PRESET_SET_CMDBYTE           = (byte)0x01;
	public static final byte CAM_PRESET_CUT_CMDBYTE           = (byte)0x02;

	/**
	 * The suffix in each name (04, 06, 7E, 7E01, 7E04) marks the group a code belongs to, and
	 * codes repeat across groups: 0x0A is both CAM_SHUTTER_04_CMDBYTE and CAM_TALLY_7E_CMDBYTE,
	 * and 0x06 appears under 04, 06 and 7E, so a code must be read together with its group.
	 */
	public static final byte CAM_PWR_04_CMDBYTE                =  (byte)0x00;
	public static final byte CAM_INVERT_VERT_04_CMDBYTE        =  (byte)0x66;
	public static final byte CAM_FLICKER_04_CMDBYTE            =  (byte)0x32;
	public static final byte CAM_3DNR_04_CMDBYTE               =  (byte)0x53;
	public static final byte CAM_AUTOEXPOSURE_04_CMDBYTE       =  (byte)0x39;
	public static final byte CAM_SHUTTER_04_CMDBYTE            =  (byte)0x0A;
	public static final byte CAM_SHUTTER_DIRECT_04_CMDBYTE     =  (byte)0x4A;
	public static final byte CAM_IRIS_04_CMDBYTE               =  (byte)0x0B;
	public static final byte CAM_IRIS_DIRECT_04_CMDBYTE        =  (byte)0x4B;
	public static final byte CAM_AE_04_CMDBYTE                 =  (byte)0x0E;
	public static final byte CAM_GAIN_04_CMDBYTE               =  (byte)0x0C;
	public static final byte CAM_GAIN_DIRECT_04_CMDBYTE        =  (byte)0x4C;
	public static final byte CAM_BACKLIGHT_04_CMDBYTE          =  (byte)0x33;
	public static final byte CAM_WB_04_CMDBYTE                 =  (byte)0x35;
	public static final byte CAM_RGAIN_04_CMDBYTE              =  (byte)0x03;
	public static final byte CAM_RGAIN_DIRECT_04_CMDBYTE       =  (byte)0x43;
	public static final byte CAM_BGAIN_04_CMDBYTE              =  (byte)0x04;
	public static final byte CAM_BGAIN_DIRECT_04_CMDBYTE       =  (byte)0x44;
	public static final byte CAM_ZOOM_POS_04_CMDBYTE           =  (byte)0x47;
	public static final byte CAM_ZOOM_VEL_04_CMDBYTE           =  (byte)0x07;
	public static final byte CAM_DZOOM_ON_04_CMDBYTE           =  (byte)0x06;
	public static final byte CAM_FOCUS_AUTO_04_CMDBYTE         =  (byte)0x38;
	public static final byte CAM_FOCUS_POS_04_CMDBYTE          =  (byte)0x48;
	public static final byte CAM_FOCUS_VEL_04_CMDBYTE          =  (byte)0x08;
	public static final byte CAM_FOCUS_ONEPUSH_04_CMDBYTE  	   =  (byte)0x18;
	public static final byte CAM_PRESET_04_CMDBYTE 		       =  (byte)0x3F;
	public static final byte CAM_MENU_06_CMDBYTE		       =  (byte)0x06;
	public static final byte CAM_IR_RECEIVE_06_CMDBYTE         =  (byte)0x08;
	public static final byte CAM_VIDEO_FORMAT_06_CMDBYTE       =  (byte)0x23;
	public static final byte CAM_PANTILT_POS_06_CMDBYTE        =  (byte)0x12;
	public static final byte CAM_PANTILT_VEL_06_CMDBYTE        =  (byte)0x01;
	public static final byte CAM_PANTILT_ABS_CMDBYTE           =  (byte)0x02;
	public static final byte CAM_PANTILT_REL_CMDBYTE           =  (byte)0x03;
	public static final byte CAM_PANTILT_PAN_DIR_LEFT          =  (byte)0x01;
	public static final byte CAM_PANTILT_PAN_DIR_RIGHT         =  (byte)0x02;
	public static final byte CAM_PANTILT_TILT_DIR_UP           =  (byte)0x01;
	public static final byte CAM_PANTILT_TILT_DIR_DOWN         =  (byte)0x02;
	public static final byte CAM_PANTILT_STOP_VEL_DIR          =  (byte)0x03;
	public static final byte CAM_PAN_REVERSE_7E_CMDBYTE        =  (byte)0x06;
	public static final byte CAM_TILT_REVERSE_7E_CMDBYTE       =  (byte)0x09;
	public static final byte CAM_TALLY_7E_CMDBYTE              =  (byte)0x0A;
	public static final byte CAM_KNEE_MODE_7E01_CMDBYTE        =  (byte)0x6D;
	public static final byte CAM_KNEE_AUTO_7E01_CMDBYTE        =  (byte)0x54;
	public static final byte CAM_KNEE_POINT_7E01_CMDBYTE       =  (byte)0x6E;
	public static final byte CAM_KNEE_SLOPE_7E01_CMDBYTE       =  (byte)0x6F;
	public static final byte CAM_KNEE_SAT_7E01_CMDBYTE         =  (byte)0x70;
	/**
	 * The knee offset appears twice with the same value 2, once as an int and once as a byte.
	 */
	public static final int CAM_KNEE_DIRECT_ARG_OFFSET = 2;
	public static final int CAM_KNEE_DIRECT_ARG_LENGTH = 2;
	public static final byte CAM_KNEE_ARG_OFFSET = 2;
	public static final byte CAM_COLOR_DETAIL_7E01_CMDBYTE        =  (byte)0x68;
	public static final byte CAM_COLOR_DETAIL_LEVEL_7E01_CMDBYTE  =  (byte)0x69;
	public static final byte CAM_COLOR_DETAIL_SAT_7E01_CMDBYTE    =  (byte)0x6B;
	public static final byte CAM_COLOR_DETAIL_PHASE_7E01_CMDBYTE  =  (byte)0x4D;
	public static final byte CAM_COLOR_DETAIL_WIDTH_7E01_CMDBYTE  =  (byte)0x6C;
	public static final byte CAM_DETAIL_7E01_CMDBYTE              =  (byte)0x60;
	public static final byte CAM_DETAIL_FREQ_7E01_CMDBYTE         =  (byte)0x61;
	public static final byte CAM_DETAIL_CRISP_7E01_CMDBYTE        =  (byte)0x62;
	public static final byte CAM_DETAIL_HVRATIO_7E01_CMDBYTE      =  (byte)0x63;
	public static final byte CAM_DETAIL_KNEE_7E01_CMDBYTE         =  (byte)0x67;
	public static final byte CAM_DETAIL_WHT_LMT_7E01_CMDBYTE      =  (byte)0x64;
	public static final byte CAM_DETAIL_BLK_LMT_7E01_CMDBYTE      =  (byte)0x65;
	public static final byte CAM_COLOR_LEVEL_04_CMDBYTE           =  (byte)0x49;
	public static final byte CAM_COLOR_MATRIX_7E01_CMDBYTE        =  (byte)0x3D;
	public static final byte CAM_COLOR_OFFSET_7E01_CMDBYTE        =  (byte)0x2E;
	public static final byte CAM_COLOR_PHASE_04_CMDBYTE           =  (byte)0x4F;
	public static final byte CAM_DETAIL_LEVEL_04_CMDBYTE          =  (byte)0x42;
	public static final byte CAM_GAMMA_MODE_04_CMDBYTE            =  (byte)0x5B;
	public static final byte CAM_GAMMA_LEVEL_7E01_CMDBYTE         =  (byte)0x71;
	public static final byte CAM_GAMMA_BLACK_LEVEL_7E01_CMDBYTE   =  (byte)0x72;
	public static final byte CAM_COLOR_BARS_04_CMDBYTE            =  (byte)0x7D;
	public static final byte CAM_TELECONVERT_ON_7E04_CMDBYTE      =  (byte)0x36;

	/**
	 * Offset and length of the argument inside a direct-value payload: exposure values use 2 bytes
	 * starting at offset 2, while zoom and focus positions use 4 bytes starting at offset 0.
	 */
	public static final int CAM_EXPOSURE_DIRECT_ARG_OFFSET = 2;
	public static final int CAM_EXPOSURE_DIRECT_ARG_LENGTH = 2;
	public static final int CAM_ZOOM_FOCUS_DIRECT_ARG_OFFSET = 0;
	public static final int CAM_ZOOM_FOCUS_DIRECT_ARG_LENGTH = 4;
	public static final int CAM_SINGLE_BYTE_ARG_LENGTH = 1;

	public static final byte CAM_OPERATE_06_CMDBYTE = ( byte ) 0xC0;

	/**
	 * getInitCommandList and getPollMsgs read .length on both query arrays, so neither query
	 * getter may return null.
	 */
	abstract protected IViscaMessageResponseProcessor getCameraMessageProcessor();
	abstract protected IViscaMessageGenerator getCameraInquiryGenerator();
	abstract protected IViscaMessageGenerator getCameraCommandGenerator();
	abstract protected GenericCameraCommand[] getCameraQueryCommands();
	abstract protected GenericCameraCommand[] getConfigQueryCommands();
	/**
	 * Implementations turn a power-mode byte and a frequency code, such as CAM_FLICK_FREQ_50HZ or
	 * CAM_FLICK_FREQ_60HZ, into the int flicker mode.
	 */
	abstract public int getFlickerMode( final byte powerMode, final byte freqCode );

	protected ViscaProtocolAdapter( ) { }

	@Override
	protected void populateConfirmStableMap() {
		addToConfirmStableMap( "paintbox.iris.control", getConfirmAfterStableRetries() );
		addToConfirmStableMap( "paintbox.shutter.preset", getConfirmAfterStableRetries() );
		addToConfirmStableMap( "paintbox.mastergain", getConfirmAfterStableRetries() );
		addToConfirmStableMap( "ptzjoystick.pos.zoom", getConfirmAfterStableRetries() );
		addToConfirmStableMap( "ptzjoystick.pos.focus", getConfirmAfterStableRetries() );
		addToConfirmStableMap( "ptzjoystick.pos.pantilt", getConfirmAfterStableRetriesPanTilt() );
	}

	@Override
	protected void populateInquireAfterSetMap() {
		addToInquireAfterSetMap( "onscreen.menu.up", null );
		addToInquireAfterSetMap( "onscreen.menu.down", null );
		addToInquireAfterSetMap( "onscreen.menu.left", null );
		addToInquireAfterSetMap( "onscreen.menu.right", null );
		addToInquireAfterSetMap( "onscreen.menu.enter", "onscreen.menu.on" );
		addToInquireAfterSetMap( "onscreen.menu.back", "onscreen.menu.on" );
		addToInquireAfterSetMap( "paintbox.iris.control.inc", "paintbox.iris.control" );
		addToInquireAfterSetMap( "paintbox.iris.control.dec", "paintbox.iris.control" );
		addToInquireAfterSetMap( "paintbox.shutter.preset.inc", "paintbox.shutter.preset" );
		addToInquireAfterSetMap( "paintbox.shutter.preset.dec", "paintbox.shutter.preset" );
		addToInquireAfterSetMap( "paintbox.mastergain.inc", "paintbox.mastergain" );
		addToInquireAfterSetMap( "paintbox.mastergain.dec", "paintbox.mastergain" );
		addToInquireAfterSetMap( "paintbox.mastergain.inc", "paintbox.mastergain" );
		addToInquireAfterSetMap( "paintbox.whitebalance.onepush.trigger", null );
		addToInquireAfterSetMap( "paintbox.whitebalance.gain.r.inc", "paintbox.whitebalance.gain.r" );
		addToInquireAfterSetMap( "paintbox.whitebalance.gain.r.dec", "paintbox.whitebalance.gain.r" );
		addToInquireAfterSetMap( "paintbox.whitebalance.gain.b.inc", "paintbox.whitebalance.gain.b" );
		addToInquireAfterSetMap( "paintbox.whitebalance.gain.b.dec", "paintbox.whitebalance.gain.b" );
		addToInquireAfterSetMap( "ptzjoystick.vel.pan", null );
		addToInquireAfterSetMap( "ptzjoystick.vel.tilt", null );
		addToInquireAfterSetMap( "ptzjoystick.vel.pantilt", null );
		addToInquireAfterSetMap( "ptzjoystick.pos.pantilt.pan", "ptzjoystick.pos.pantilt" );
		addToInquireAfterSetMap( "ptzjoystick.pos.pantilt.tilt", "ptzjoystick.pos.pantilt" );
		addToInquireAfterSetMap( "ptzjoystick.vel.pantilt.stop", "ptzjoystick.pos.pantilt" );
		addToInquireAfterSetMap( "ptzjoystick.pantilt.reset", "ptzjoystick.pos.pantilt" );
		addToInquireAfterSetMap( "ptzjoystick.pos.pantilt.home", "ptzjoystick.pos.pantilt" );
		addToInquireAfterSetMap( "ptzjoystick.vel.focus.near.fixed", null );
		addToInquireAfterSetMap( "ptzjoystick.vel.focus.far.fixed", null);
		addToInquireAfterSetMap( "ptzjoystick.vel.focus", null);
		addToInquireAfterSetMap( "ptzjoystick.vel.focus.stop", "ptzjoystick.pos.focus" );
		addToInquireAfterSetMap( "ptzjoystick.focus.onepush.trigger", null);
		addToInquireAfterSetMap( "ptz.zoom.tele.fixed", null);
		addToInquireAfterSetMap( "ptz.zoom.wide.fixed", null);
		addToInquireAfterSetMap( "ptzjoystick.vel.zoom", null);
		addToInquireAfterSetMap( "ptzjoystick.vel.zoom.stop", "ptzjoystick.pos.zoom" );
		addToInquireAfterSetMap( "camera.preset.reset", null );
		addToInquireAfterSetMap( "camera.preset.set", null );
		addToInquireAfterSetMap( "camera.preset.cut", "camera.preset.active" );
	}

	/**
	 * Only MessageHandlerException is caught, and it is logged at info level and dropped, so a
	 * payload the processor rejects leaves the model unchanged without stopping the caller; any
	 * other exception still propagates.
	 */
	public void processViscaPayload( final AllInOneCameraModel cameraModel, final String strOid, final byte[] payload, final int target ) {
		try {
			getCameraMessageProcessor().processResponse( cameraModel, strOid, payload, target );
		} catch ( MessageHandlerException mx ) {
			cameraModel.getLogger().info( mx.getMessage() );
		}
	}

	/**
	 * A new command object is made on each call, all of them wrapping the shared reset bytes.
	 */
	public ViscaSerialCommand getViscaResetSeqNumberCommand() {
		return new ViscaSerialCommand( IP_VISCA_CONTROL_CMD_RESET_MSGBYTES );
	}

	/**
	 * Returns null when the command generator throws MessageHandlerException, after logging the
	 * message, so callers must handle a null result as well as whatever the generator itself
	 * returns.
	 */
	public ViscaSerialCommand[] getCommandsForOid( final AllInOneCameraModel cameraModel, final GenericCameraCommand genericCommand ) {
		ViscaSerialCommand[] commands = null;
		try {
			commands = getCameraCommandGenerator().generateCommands( genericCommand );
		} catch ( MessageHandlerException mx ) {
			cameraModel.getLogger().info( mx.getMessage() );
		}
		return commands;
	}

	/**
	 * Same contract as getCommandsForOid, but uses the inquiry generator, so it yields the
	 * messages that read a value back instead of setting it.
	 */
	public ViscaSerialCommand[] getQueriesForOid( final AllInOneCameraModel cameraModel, final GenericCameraCommand genericCommand ) {
		ViscaSerialCommand[] queries = null;
		try {
			queries = getCameraInquiryGenerator().generateCommands( genericCommand );
		} catch ( MessageHandlerException mx ) {
			cameraModel.getLogger().info( mx.getMessage() );
		}
		return queries;
	}

	@Override
	public GenericCameraCommand[] getInitCommandList() {
		final GenericCameraCommand[] configQueries = getConfigQueryCommands();
		final GenericCameraCommand[] cameraQueries = getCameraQueryCommands();
		final int listLen = configQueries.length + cameraQueries.length + 1;
		final ArrayList< GenericCameraCommand > initCmdList =
				new ArrayList< GenericCameraCommand >( listLen );

		initCmdList.add( new GenericCameraCommand( "camera.if.reset", 0 ) );
		initCmdList.addAll( Arrays.asList( configQueries ) );
		initCmdList.addAll( Arrays.asList( cameraQueries ) );

		// The target array has exactly listLen slots, matching the list size, so toArray fills it
		// directly with no trailing nulls.
		return initCmdList.toArray( new GenericCameraCommand[ listLen ] );
	}

	@Override
	public GenericCameraCommand[] getCameraStatusRequestCommandList() {
		return getInitCommandList();
	}

	@Override
	public String[] getPollMsgs() {
		final GenericCameraCommand[] configQueries = getConfigQueryCommands();
		final GenericCameraCommand[] cameraQueries = getCameraQueryCommands();

		final ArrayList< String > pollOidStrings =
				new ArrayList< String >( configQueries.length + cameraQueries.length );

		Arrays.stream( configQueries ).forEach( c -> pollOidStrings.add( c.getOidString() ) );
		Arrays.stream( cameraQueries ).forEach( c -> pollOidStrings.add( c.getOidString() ) );

		return pollOidStrings.toArray( new String[0] );
	}

	/**
	 * Returns null for any OID not listed, meaning no follow-on inquiries; a null oidStr makes the
	 * string switch throw NullPointerException. Recalling a preset re-reads 12 position and image
	 * values, and the iris, shutter, gain, exposure-mode and backlight entries refresh each other
	 * because changing one can alter the others.
	 */
	public String[] getFollowOnMessageOids( final String oidStr ) {
		String[] oidList = null;
		switch ( oidStr ) {
		case "camera.preset.active":
			oidList = new String[]{ "ptzjoystick.pos.pantilt",
					"ptzjoystick.pos.zoom",
					"ptzjoystick.pos.focus",
					"paintbox.iris.control",
					"paintbox.shutter.preset",
					"paintbox.mastergain",
					"paintbox.whitebalance.gain.r",
					"paintbox.whitebalance.gain.b",
					"ptzjoystick.focus.auto_on",
					"paintbox.autoexposure.mode",
					"paintbox.whitebalance.mode",
					"paintbox.backlight.on" };
			break;
		case "paintbox.iris.control":
			oidList = new String[]{ "paintbox.shutter.preset",
					"paintbox.mastergain" };
			break;
		case "paintbox.autoexposure.mode":
			oidList = new String[]{ "paintbox.iris.control",
					"paintbox.shutter.preset",
					"paintbox.mastergain" };
			break;
		case "paintbox.shutter.preset":
			oidList = new String[]{ "paintbox.iris.control",
					"paintbox.mastergain" };
			break;
		case "paintbox.mastergain":
			oidList = new String[]{ "paintbox.iris.control",
					"paintbox.shutter.preset" };
			break;
		case "paintbox.backlight.on":
			oidList = new String[]{ "paintbox.iris.control",
					"paintbox.shutter.preset",
					"paintbox.mastergain" };
			break;
		case "paintbox.whitebalance.onepush.trigger":
			oidList = new String[]{ "paintbox.whitebalance.gain.r",
					"paintbox.whitebalance.gain.b" };
			break;
		case "paintbox.whitebalance.mode":
			oidList = new String[]{ "paintbox.whitebalance.gain.r",
					"paintbox.whitebalance.gain.b" };
			break;
		case "ptzjoystick.focus.onepush.trigger":
		case "ptzjoystick.focus.auto_on":
			oidList = new String[]{ "ptzjoystick.pos.focus" };
			break;
		case "ptzjoystick.dzoom.on":
			oidList = new String[]{ "ptzjoystick.pos.zoom" };
			break;
		}
		return oidList;
	}

	/**
	 * Pairs with getFollowOnMessageOids: preset recall, exposure mode, backlight and focus changes
	 * get the long delay, white-balance changes and digital zoom get the short one, and every
	 * other OID gets 0, including iris, shutter and gain, whose follow-on lists therefore run with
	 * no added wait.
	 */
	public int getFollowOnMsgDelayMillis( final String oidStr ) {
		int delay = 0;
		switch ( oidStr ) {
		case "camera.preset.active":
			delay = getFollowOnLongMsgDelayMillis();
			break;
		case "paintbox.autoexposure.mode":
			delay = getFollowOnLongMsgDelayMillis();
			break;
		case "paintbox.backlight.on":
			delay = getFollowOnLongMsgDelayMillis();
			break;
		case "paintbox.whitebalance.onepush.trigger":
			delay = getFollowOnShortMsgDelayMillis();
			break;
		case "ptzjoystick.focus.onepush.trigger":
		case "ptzjoystick.focus.auto_on":
			delay = getFollowOnLongMsgDelayMillis();
			break;
		case "paintbox.whitebalance.mode":
		case "ptzjoystick.dzoom.on":
			delay = getFollowOnShortMsgDelayMillis();
			break;
		}
		return delay;
	}

	@Override
	public boolean areMenusOnScreen( final int menuStateVal ) {
		if ( (byte)menuStateVal == VISCA_ON_CMD_BYTE ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPwrOnValue( final int cmdByte ) {
		if ( (byte)cmdByte == VISCA_ON_CMD_BYTE ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isWhiteBalanceAuto( final byte balanceMode ) {
		if ( balanceMode != WB_MANUAL_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isWhiteBalanceOnepush( final byte balanceMode ) {
		if ( balanceMode == WB_ONEPUSH_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	public boolean isAutoexposureManual( final byte exposureMode ) {
		if ( exposureMode == CAM_AE_MANUAL_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	public boolean isAutoexposureIrisPriority( final byte exposureMode ) {
		if ( exposureMode == CAM_AE_IRISPRI_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	public boolean isAutoexposureShutterPriority( final byte exposureMode ) {
		if ( exposureMode == CAM_AE_SHUTTERPRI_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAutoexposureFullAuto( final byte exposureMode ) {
		if ( exposureMode == CAM_AE_FULLAUTO_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFocusModeAuto( final byte focusMode ) {
		if ( focusMode == FOCUS_AUTO_ENABLE_SET_CMDBYTE ) {
			return true;
		}
		return false;
	}

	@Override
	public String[] getMenuMsgs() {
		return new String[]{ "camera.power.on",        // Power ON
				"onscreen.menu.on",             // On-screen menu open
				"onscreen.menu.back",           // Back
				"onscreen.menu.enter",          // Enter
				"onscreen.menu.left",           // Left
				"onscreen.menu.right",          // Right
				"onscreen.menu.up",             // Up
				"onscreen.menu.down" };         // Down
	}

	@Override
	public String[] getPingMsgs( final AllInOneCameraStateMachine.GenericCameraState state ) {
		switch ( state ) {
		case Offline:
			return new String[]{ "camera.if.reset" };
		case Ready:
		case Menu:
			return new String[]{ "camera.power.on", "onscreen.menu.on" };
		case Loading:
		case Standby:
		case WaitPowerOn:
		case UnLicensed:
		case FailedAuth:
			return new String[]{ "camera.power.on" };
		case InvalidCam:
		case OldFirmware:
			return new String[]{ "camera.power.on", "camera.version" };
		default:
			return null;
		}
	}
}
