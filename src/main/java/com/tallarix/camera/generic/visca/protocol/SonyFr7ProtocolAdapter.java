package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.protocol.translator.sony.Fr7GatewayTranslator;
import com.tallarix.camera.generic.visca.device.SonyFr7Shot;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.SonyFr7CommandGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.SonyFr7InquiryGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.SonyFr7MessageResponseProcessor;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntRange;

/**
 * Protocol Adapter for Sony FR7. Produces messages for communicating with
 * devices with VISCA support; responses are handled by
 * SonyFr7MessageResponseProcessor.
 */
public class SonyFr7ProtocolAdapter extends ViscaProtocolAdapter {

    /**
     * Lengths, in encoded argument bytes, of the pan and tilt position fields.
     */
    public static final int PAN_POS_LEN = 5;
    public static final int TILT_POS_LEN = 5;
	/**
	 * Per-axis velocity limits. The normal or extended pair is chosen by the speed step the camera
	 * reports (see getPanTiltVelConstraint).
	 */
	public static final int 		PANTILT_MAX_NORMAL = 24;
	public static final int		PANTILT_MAX_EXTENDED = 50;
	public static final int 		PANTILT_MIN_NORMAL = -24;
	public static final int		PANTILT_MIN_EXTENDED = -50;
	
	/**
	 * Limits for the combined pan/tilt velocity value, chosen by the same speed step as the
	 * per-axis limits.
	 */
	public static final int 		PANTILT_COMB_MAX_NORMAL = 6168;
	public static final int 		PANTILT_COMB_MIN_NORMAL = -5912;
	public static final int 		PANTILT_COMB_MAX_EXTENDED = 12850;
	public static final int 		PANTILT_COMB_MIN_EXTENDED = -12594;
	
	
    // This is the command byte used by both the 7E command as well as
    // the 05 command
    public static final byte CAM_GREEN_TALLY_7E_CMDBYTE = (byte) 26;

    // ND filter command bytes
    public static final byte CAM_ND_FILTER_MODE_CMDBYTE = 82;
    public static final byte CAM_ND_FILTER_CLEAR_CMDBYTE = 84;
    public static final byte CAM_ND_FILTER_AUTO_CMDBYTE = 83;
    /**
     * CAM_ND_FILTER_PRESET_CMDBYTE has the same value as CAM_ND_FILTER_AUTO_CMDBYTE, so a lookup
     * keyed by this byte cannot tell the two apart.
     */
    public static final byte CAM_ND_FILTER_PRESET_CMDBYTE = (byte) 83;
    public static final byte CAM_ND_FILTER_VAR_CMDBYTE = 66;
    public static final byte CAM_ND_FILTER_UPDOWN_CMDBYTE = 18;
    public static final int CAM_ND_FILTER_UPDOWN_ARG_LENGTH = 1;

    // Used for ND filter directly setting
    public static final int ND_FILTER_VAR_LENGTH = 4;
    public static final int ND_FILTER_SET_LENGTH = 1;

    // ND Filter Settings
    public static final int ND_FILTER_MODE_PRESET = 0x00;
    public static final int ND_FILTER_MODE_VAR = 0x01;

    /**
     * The ON and AUTO settings use the same two values, so the OID being handled decides which
     * meaning applies.
     */
    public static final int ND_FILTER_ON_CLEAR = 0x03;
    public static final int ND_FILTER_ON_FILTER = 0x02;
    public static final int ND_FILTER_AUTO_OFF = 0x03;
    public static final int ND_FILTER_AUTO_ON = 0x02;


    public static final byte CAM_IRIS_AUTO_05_CMDBYTE = 0x34;

    // for updating iris level with inc and dec
    public static final byte CAM_IRIS_UPDOWN_7E04_CMDBYTE = 0x4B;

    /**
     * Iris step prefixes differ only in the fourth byte, 0x02 to increase and 0x03 to decrease.
     * CAM_IRIS_UPDOWN_ARG_LENGTH argument bytes follow the prefix.
     */
    public static final byte[] CAM_IRIS_INC_CMDPREFIX =
            { 0x7E, 0x04, 0x4B, 0x02 };

    public static final byte[] CAM_IRIS_DEC_CMDPREFIX =
            { 0x7E, 0x04, 0x4B, 0x03 };

    public static final int CAM_IRIS_UPDOWN_ARG_LENGTH = 2;


    // white balance gains
    public static final byte[] CAM_RGAIN_INC_CMDPREFIX = 
    { 0x7E, 0x01, 0x63, 0x02, 0x02 };

    public static final byte[] CAM_RGAIN_DEC_CMDPREFIX = 
    { 0x7E, 0x01, 0x63, 0x03, 0x02 };

    public static final byte[] CAM_RGAIN_DIRECT_CMDPREFIX=
    { 0x7E, 0x04, 0x46, 0x02 };


    public static final byte[] CAM_BGAIN_INC_CMDPREFIX = 
    { 0x7E, 0x01, 0x64, 0x02, 0x02 };

    public static final byte[] CAM_BGAIN_DEC_CMDPREFIX = 
    { 0x7E, 0x01, 0x64, 0x03, 0x02 };

    public static final byte[] CAM_BGAIN_DIRECT_CMDPREFIX=
    { 0x7E, 0x04, 0x56, 0x02 };

    public static final int CAM_RBGAIN_DIRECT_ARG_LENGTH = 4;
    public static final int CAM_RBGAIN_UPDOWN_ARG_LENGTH = 2;


    // white balance color temperature for the color slider
    public static final byte[] CAM_TEMP_INC_CMDPREFIX =
    { 0x05, 0x03, 0x02, 0x01 };

    public static final byte[] CAM_TEMP_DEC_CMDPREFIX =
    { 0x05, 0x03, 0x03, 0x01 };

    public static final byte[] CAM_TEMP_DIRECT_CMDPREFIX =
    { 0x05, 0x43, 0x01 };

    // inquiry messages for R,B,and color temperature gain used
    // to update color slider.
    public static final byte[] CAM_RGAIN_INQUIRY_MSGBYTES =
            { (byte) 0x80, 0x09, 0x7E, 0x04, 0x46, 0x02, (byte) 0xFF };
    public static final byte[] CAM_BGAIN_INQUIRY_MSGBYTES =
            { (byte) 0x80, 0x09, 0x7E, 0x04, 0x56, 0x02, (byte) 0xFF };
    public static final byte[] CAM_TEMP_INQUIRY_MSGBYTES =
            { (byte) 0x80, 0x09, 0x05, 0x43, 0x01, (byte) 0xFF };

    // menu command prefixes
    public static final byte[] CAM_MENU_BACK_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x07, 0x01 };
    public static final byte[] CAM_MENU_ENTER_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x07, 0x00 };
    public static final byte[] CAM_MENU_UP_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x03, 0x01 };
    public static final byte[] CAM_MENU_DOWN_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x03, 0x02 };
    public static final byte[] CAM_MENU_LEFT_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x01, 0x03 };
    public static final byte[] CAM_MENU_RIGHT_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x02, 0x03 };
    public static final byte[] CAM_MENU_UP_LEFT_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x01, 0x01 };
    public static final byte[] CAM_MENU_UP_RIGHT_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x02, 0x01 };
    public static final byte[] CAM_MENU_DOWN_LEFT_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x01, 0x02 };
    public static final byte[] CAM_MENU_DOWN_RIGHT_COMMAND_CMDPREFIX = 
    { 0x7E, 0x04, 0x40, 0x02, 0x02 };

    public static final int CAM_MENU_ARG_LENGTH = 1;
    /**
     * The master pedestal byte also appears as the second byte of its 05 prefix. Red and blue use
     * only the single byte.
     */
    public static final byte CAM_MASTER_PED_DIRECT_CMDBYTE = 0x48;
    public static final byte[] CAM_MASTER_PED_DIRECT_CMDPREFIX = 
    { 0x05, 0x48 };
    public static final byte CAM_RED_PED_DIRECT_CMDBYTE = 0x43;
    public static final byte CAM_BLUE_PED_DIRECT_CMDBYTE = 0x44;
    public static final int CAM_PED_DIRECT_ARG_LENGTH = 4;

    /**
     * Delay in milliseconds before follow-on inquiries after a onepush white balance trigger. It
     * is returned by getFollowOnWBMsgDelayMillis.
     */
    private static final int FOLLOW_ON_WB_MSG_DELAY = 2000;

    // these are white balance mode settings for camera message
    public static final byte CAM_WB_ATW_CMDBYTE    = 4;
    public static final byte CAM_WB_MEMA_CMDBYTE   = 5;
    public static final byte CAM_WB_PRESET_CMDBYTE = 10;
    
    // shutter control
    // this is the preset shutter command - the one in the button
    // menu
    public static final byte CAM_SHUTTER_AUTO_05_CMDBYTE = 0x35;


    // AGC command byte (7E 01 command)
    public static final byte CAM_AGC_7E01_CMDBYTE = 0x75;            

    // auto exposure level command byte
    public static final byte CAM_AE_LEVEL_CMDBYTE = 0x4E;            
    public static final int CAM_AE_DIRECT_ARG_LENGTH = 2;
    /**
     * The AE level argument takes CAM_AE_DIRECT_ARG_LENGTH bytes, starting
     * CAM_AE_DIRECT_ARG_OFFSET bytes into the command.
     */
    public static final int CAM_AE_DIRECT_ARG_OFFSET = 2;

    // spotlight command byte
    public static final byte CAM_SPOTLIGHT_04_CMDBYTE = 0x3A;

    // Focus PUSH enter
    public static final byte CAM_FOCUS_PUSH_7E_CMDBYTE = 0x58;

    // direct high resolution zoom command
    public static final byte CAM_ZOOM_HIGH_RES_CMDBYTE = 0x17;

    // this is the length of the zoom high res message, which
    // is five encoded arguments
    public static final int ZOOM_HIGH_RES_VAR_LENGTH = 5;



    // encoder values per 90 degree rotation
	private static final int ENCODER_VAL_PER_90_DEG = 21231;

    // pan/tilt speed mode and step settings
    public static final byte CAM_PANTILT_SPEED_MODE_CMDBYTE = 0x44;
    /**
     * Values compared against the reported pan/tilt speed mode and step. Only
     * OID_PANTILT_SPEED_STEP_EXTENDED selects the extended velocity limits.
     */
    public static final byte OID_PANTILT_SPEED_MODE_NORMAL = 0x03 ;
	public static final byte OID_PANTILT_SPEED_MODE_SLOW = 0x02;
    public static final byte OID_PANTILT_SPEED_STEP_NORMAL = 0x08;
    public static final byte OID_PANTILT_SPEED_STEP_EXTENDED = 0x18;
    public static final byte CAM_PANTILT_SPEED_STEP_CMDBYTE = 0x45;

	/**
	 * Shared instance, created lazily by getProtocolAdapter.
	 */
	private static SonyFr7ProtocolAdapter single = null;


	// Message handler or camera
	private final IViscaMessageResponseProcessor cameraMessageProcessor;

	// Camera inquiry message generator
	private final IViscaMessageGenerator cameraInquiryGenerator;

	// Camera command message generator
	private final IViscaMessageGenerator cameraCommandGenerator;

	// Video format manager for the camera
	private final SonyBrcX1000VideoFormatManager videoFormatManager;

	
	/**
	 * Returns a (singleton) Protocol Adapter implementation.
	 * 
	 * @return The Protocol Adapter.
	 */
	public synchronized static SonyFr7ProtocolAdapter getProtocolAdapter() {

		// The method is synchronized, so concurrent first calls still create only one adapter.
		if (single == null) {
			single = new SonyFr7ProtocolAdapter();
		}
		return single;

	}

	
	/**
	 * Constructor
	 */
	protected SonyFr7ProtocolAdapter() {
		
		// createResponseProcessor is overridable and is called from this constructor. An override
		// runs before the subclass's own fields are initialised, so it must not rely on them.
		cameraMessageProcessor = createResponseProcessor();
		cameraInquiryGenerator = SonyFr7InquiryGenerator.getInquiryGenerator();
		cameraCommandGenerator = SonyFr7CommandGenerator.getCommandGenerator();
		videoFormatManager = SonyBrcX1000VideoFormatManager.getVideoFormatManager();

	}
    
	/**
	 * Create the response message processor for the target camera.
	 * @return The response message processor.
	 */
    protected IViscaMessageResponseProcessor createResponseProcessor() {
    	return SonyFr7MessageResponseProcessor.getMessageProcessor();
    }
    
	@Override
	protected IViscaMessageResponseProcessor getCameraMessageProcessor() {
		return cameraMessageProcessor;
	}

	@Override
	protected IViscaMessageGenerator getCameraInquiryGenerator() {
		return cameraInquiryGenerator;
	}

	@Override
	protected IViscaMessageGenerator getCameraCommandGenerator() {
		return cameraCommandGenerator;
	}

	@Override
	public VideoFormatManager getVideoFormatManager() {
		return videoFormatManager;

	}

	@Override
	protected void initViscaGatewayTranslator() {
		// Installs the FR7-specific translator in place of any default gateway translator.
		setViscaGatewayTranslator(Fr7GatewayTranslator.getGatewayTranslator());
	}

    /**
     * All the config queries that need to be performed as part of establishing
     * communications with the camera.
     */
	private final GenericCameraCommand[] ConfigQueryCommands = {
		new GenericCameraCommand("camera.power.on"),
		new GenericCameraCommand("camera.version"),  
		new GenericCameraCommand("onscreen.menu.on"), 
		new GenericCameraCommand("camera.tally.on"),
		new GenericCameraCommand("camera.tally.green.on"),
		new GenericCameraCommand("camera.pantilt.speed.mode"),
		new GenericCameraCommand("camera.pantilt.speed.step")
    };

    /**
     * The order of ConfigQueryCommands is the order used when establishing communications. Power
     * and version come first, and the pan/tilt speed mode and step come last; those two select the
     * velocity limits.
     */
    @Override
    protected GenericCameraCommand[] getConfigQueryCommands() {
        return ConfigQueryCommands;
    }

    /**
     * All the configuration for the given camera in one place.
     */
	private final GenericCameraCommand[] CameraQueryCommands = {
					new GenericCameraCommand("paintbox.whitebalance.mode"),
					new GenericCameraCommand("paintbox.backlight.on"),
					new GenericCameraCommand("ptzjoystick.focus.auto_on"),
					new GenericCameraCommand("paintbox.knee.on"),
					new GenericCameraCommand("paintbox.knee.auto.on"),
					new GenericCameraCommand("paintbox.knee.slope.total"),
					new GenericCameraCommand("paintbox.knee.total.point"),
					new GenericCameraCommand("paintbox.iris.auto_on"),
					new GenericCameraCommand("paintbox.shutter.mode"),
					new GenericCameraCommand("paintbox.mastergain.auto_on"),
					new GenericCameraCommand("paintbox.autoexposure.level"),
					new GenericCameraCommand("paintbox.whitebalance.gain.b"),
					new GenericCameraCommand("paintbox.whitebalance.gain.r"),
					new GenericCameraCommand("paintbox.whitebalance.color.slider"),
					new GenericCameraCommand("ptzjoystick.pos.zoom"),
					new GenericCameraCommand("ptzjoystick.pos.pantilt"),                  
					new GenericCameraCommand("ptzjoystick.pos.focus"),                    
					
					// The ND Filter value is queried before its mode
					new GenericCameraCommand("paintbox.nd_filter"),
					new GenericCameraCommand("paintbox.nd_filter.mode"),
					new GenericCameraCommand("paintbox.nd_filter.on"),
					new GenericCameraCommand("paintbox.nd_filter.auto_on"),
					new GenericCameraCommand("paintbox.nd_filter.preset"),
					new GenericCameraCommand("paintbox.black.master_black"),
					new GenericCameraCommand("paintbox.black.r"),
					new GenericCameraCommand("paintbox.black.b"),
					new GenericCameraCommand("paintbox.bars.on"),
					new GenericCameraCommand("paintbox.detail.on"),
					new GenericCameraCommand("paintbox.detail.level"),
					new GenericCameraCommand("paintbox.spotlight.on")
  };

    /**
     * Order matters. The ND filter value is queried before its mode, as the inline comment in the
     * array notes.
     */
    @Override
    protected GenericCameraCommand[] getCameraQueryCommands() {
        return CameraQueryCommands;
    }

    /**
     * The flicker mode is taken directly from the first byte of the reply;
     * the frequency byte is not used.
	 *          
	 * @param onByte Valued returned by the command in byte format.
	 * @param freqByte Value returned by the command in byte format.
     */
    @Override
    public int getFlickerMode(byte onByte, byte freqByte){
        
    	//first byte is treated as int
    	return onByte;

    }
    
    
	
	/**
	 * Mappings added here are added after the base class's entries, so a key given here overrides
	 * a base mapping with the same key.
	 */
	@Override 
    protected void populateInquireAfterSetMap() {
    	
    	super.populateInquireAfterSetMap();
	
    	// button controls
    	addToInquireAfterSetMap("paintbox.iris.control.inc", null);
    	addToInquireAfterSetMap("paintbox.iris.control.dec", null);
    	
    	addToInquireAfterSetMap("paintbox.autoexposure.level.inc", "paintbox.autoexposure.level"); 
    	addToInquireAfterSetMap("paintbox.autoexposure.level.dec", "paintbox.autoexposure.level"); 

    	
    	// the color slider has to be inquired back after changing the color
    	addToInquireAfterSetMap("paintbox.whitebalance.color.dec", "paintbox.whitebalance.color.slider");
    	addToInquireAfterSetMap("paintbox.whitebalance.color.inc", "paintbox.whitebalance.color.slider");


    	addToInquireAfterSetMap("paintbox.nd_filter.inc", "paintbox.nd_filter");
    	addToInquireAfterSetMap("paintbox.nd_filter.dec", "paintbox.nd_filter");
 	
    }
   
    
    /**
     * Need to add some extra messages to track
     */
    @Override
    protected void populateConfirmStableMap() {
    	
    	super.populateConfirmStableMap();
    	
    	// Each listed OID is re-inquired up to getConfirmAfterStableRetries() times until its
    	// value is confirmed stable. ND filter is added twice with the same retry count.
    	addToConfirmStableMap("paintbox.nd_filter", getConfirmAfterStableRetries());
    	addToConfirmStableMap("paintbox.whitebalance.color.slider", getConfirmAfterStableRetries());
    	addToConfirmStableMap("paintbox.whitebalance.gain.b", getConfirmAfterStableRetries());
    	addToConfirmStableMap("paintbox.whitebalance.gain.r", getConfirmAfterStableRetries());
    	addToConfirmStableMap("paintbox.nd_filter", getConfirmAfterStableRetries());
    	
    }    
    
    
	
	/*
	 * This is the Sony FR7 implementation which will put out various messages
	 * because of certain commands.
	 */
	@Override
    public String[] getFollowOnMessageOids( String oid) {
		
		// The returned OIDs are inquired after the given OID changes. Any OID not listed here
		// falls back to the base class's follow-on set.
		switch (oid) {

		/*
		 * A change to Backlight also refreshes Spotlight and the ND filter,
		 * and the other way around.
		 */
		case "paintbox.backlight.on":
			return new String[] {"paintbox.spotlight.on", "paintbox.nd_filter"};
		case "paintbox.spotlight.on":
			return new String[] {"paintbox.backlight.on", "paintbox.nd_filter"};
	
		case "paintbox.nd_filter.mode":
		case "paintbox.nd_filter.on":
		case "paintbox.nd_filter.auto_on":
			return new String[] {"paintbox.nd_filter.preset", "paintbox.nd_filter"};

		// Recalling a preset can change position, lens and paint settings, so all of them are read
		// back.
		case "camera.preset.active":
			return new String[] {
					"ptzjoystick.pos.pantilt",
					"ptzjoystick.pos.zoom",
					"ptzjoystick.pos.focus",
					"paintbox.whitebalance.gain.r", "paintbox.whitebalance.gain.b", 
					"ptzjoystick.focus.auto_on", "paintbox.iris.auto_on",
					"paintbox.shutter.mode", "paintbox.mastergain.auto_on",
					"paintbox.whitebalance.mode", 
					"paintbox.backlight.on", 
					"paintbox.whitebalance.color.slider",
					"paintbox.spotlight.on"
					};
		case "paintbox.autoexposure.level":
			return new String[] {"paintbox.nd_filter"};
		case "paintbox.whitebalance.mode":
			return new String[] { "paintbox.whitebalance.gain.r",
								  "paintbox.whitebalance.gain.b",  
								  "paintbox.whitebalance.color.slider"};
		// The empty array replaces the base class's follow-on list for AE mode, so no inquiries
		// follow an AE mode change.
		case "paintbox.autoexposure.mode":	
 			return new String[]{};			
		case "paintbox.whitebalance.onepush.trigger":
			return new String[] { "paintbox.whitebalance.gain.r",
					  "paintbox.whitebalance.gain.b",
					  "paintbox.whitebalance.color.slider"};	
		default:
			return super.getFollowOnMessageOids(oid);

        }

	}	
	
    
    /**
     * Override the follow-on delay message read from the configuration.
     * The AE level, backlight and spotlight use the long delay and WB Onepush
     * uses its own delay.
     */
    @Override
    public int getFollowOnMsgDelayMillis(String strOid) {
    	
    	// ND auto uses the short delay, while backlight, spotlight and AE level use the long one.
    	// Delays are in milliseconds.
    	switch (strOid) {
    	    	
    	case "paintbox.nd_filter.auto_on":
    		return getFollowOnShortMsgDelayMillis();
    	case "paintbox.backlight.on":
    	case "paintbox.spotlight.on":
    	case "paintbox.autoexposure.level":
    		return getFollowOnLongMsgDelayMillis();
    		
    	/*
    	 * The onepush white balance trigger uses a longer delay before
    	 * its follow-on OIDs (red gain, blue gain and color slider) are
    	 * inquired.
    	 */ 
    	case "paintbox.whitebalance.onepush.trigger":
    		// Returns FOLLOW_ON_WB_MSG_DELAY (2000 ms) unless a subclass overrides
    		// getFollowOnWBMsgDelayMillis.
    		return getFollowOnWBMsgDelayMillis();
    	default:
    		return super.getFollowOnMsgDelayMillis(strOid);
    	}
    	
    	
    }

    // make follow-on value delay overrideable
    protected int getFollowOnWBMsgDelayMillis() {

    	return FOLLOW_ON_WB_MSG_DELAY;
    }

	
	@Override
	public Shot getShot(int shotNumber) {
		// Each call returns a new SonyFr7Shot for the given number.
		return new SonyFr7Shot(shotNumber);
		
	}


	/**
	 * Linear scale from encoder counts to degrees. The sign is kept, so negative counts give
	 * negative angles.
	 */
	@Override
	public float convertPanToDeg(int val) {
		
		float panEncoderVal = (float) val;
		return (panEncoderVal / ((float) ENCODER_VAL_PER_90_DEG)) * (float) 90;
		
	}



	/**
	 * Uses the same scale as pan, one ENCODER_VAL_PER_90_DEG per 90 degrees.
	 */
	@Override
	public float convertTiltToDeg(int val) {
		
		float tiltEncoderVal = (float) val;
		return (tiltEncoderVal / ((float) ENCODER_VAL_PER_90_DEG)) * (float) 90;
	}


	/**
	 * Returns ±50 when currentMode is the extended step value 0x18. Any other value, including the
	 * normal step 0x08, returns ±24.
	 */
	public Constraint getPanTiltVelConstraint(int currentMode) {
		
		if (currentMode == OID_PANTILT_SPEED_STEP_EXTENDED)
			return new ConstraintIntRange(PANTILT_MIN_EXTENDED, PANTILT_MAX_EXTENDED);
		else
			return new ConstraintIntRange(PANTILT_MIN_NORMAL, PANTILT_MAX_NORMAL);

	}
	



	/**
	 * The combined limits are asymmetric: the normal range is -5912 to 6168 and the extended range
	 * is -12594 to 12850.
	 */
	public Constraint getPanTiltVelCombinedConstraint(int currentMode) {
		
		if (currentMode == OID_PANTILT_SPEED_STEP_EXTENDED)
			return new ConstraintIntRange(PANTILT_COMB_MIN_EXTENDED, PANTILT_COMB_MAX_EXTENDED);
		else
			return new ConstraintIntRange(PANTILT_COMB_MIN_NORMAL, PANTILT_COMB_MAX_NORMAL);

	}


	/**
	 * The R/B gain controls are active only in MEMA mode (5).
	 */
	public boolean isWhiteBalanceRBGainActive(byte receivedByte) {
		
		if (receivedByte == CAM_WB_MEMA_CMDBYTE)
			return true;
		else
			return false;
	}


	/**
	 * Colour temperature is active only in PRESET mode (10).
	 */
	public boolean isWhiteBalanceColorTempActive(byte receivedByte) {
		
		if (receivedByte == CAM_WB_PRESET_CMDBYTE)
			return true;
		else
			return false;
	}	
	
	/**
	 * Both ATW (4) and MEMA (5) count as onepush modes.
	 */
	@Override
	public boolean isWhiteBalanceOnepush( byte receivedByte ) {
		if ((receivedByte == CAM_WB_ATW_CMDBYTE) ||
		    (receivedByte == CAM_WB_MEMA_CMDBYTE)) {
			return true;
		} else {
			return false;
		}
	}

}
