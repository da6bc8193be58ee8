/*
 * Defines the shared contract and vocabulary for camera protocol adapters. Concrete subclasses
 * supply the camera-specific pieces: init and status command lists, poll, ping and menu messages,
 * mode-byte tests, and speed and degree conversions. This class supplies the static pieces every
 * adapter shares. Most of it is a catalog of parameter key strings (OIDs) and integer codes, plus
 * static predicates that sort a key by prefix, suffix or exact match into PTZ, paint, preset,
 * model, shot-control, paint-config or HTTP handling. Bit-packing helpers fold pan and tilt
 * positions or velocities into one number and split them again, and each pack/unpack pair relies
 * on the same layout.
 */
package com.tallarix.camera.generic.protocol;

import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine;
import com.tallarix.camera.generic.visca.device.model.Shot;

/**
 * Every field is static, and the only constructor is protected and empty, so instances exist only
 * as subclasses. The base class never calls any of its own abstract methods, so when and in what
 * order they are used is decided by callers.
 */
public abstract class GenericProtocolAdapter {

  /**
   * Width of the tilt field in a combined position. Pan is shifted left by exactly this amount, so
   * it must equal the width of TILT_MASK (16 one-bits); otherwise the two fields would overlap or
   * leave a gap.
   */
  private static final int TILT_POS_BITS = 16;
  /**
   * Keeps the low 16 bits of tilt. A tilt packed as -1 is stored as 0xFFFF and unpacks as 65535,
   * because getTiltFromCombinedPos does no sign extension.
   */
  private static final int TILT_MASK = 0x0000ffff;
  /**
   * Keeps the low 20 bits of pan. getPanFromCombinedPos applies the same mask after shifting back
   * down, so pan also unpacks as a non-negative number.
   */
  private static final int PAN_MASK = 0x000fffff;
  /**
   * Shift for the pan byte of a combined velocity. It equals the width of TILT_VEL_MASK, so tilt
   * occupies bits 0-7 and pan bits 8-15.
   */
  private static final int TILT_VEL_BITS = 8;
  /**
   * Selects one velocity byte. The unpack helpers cast the masked value to byte, so 0x80-0xFF come
   * back as negative speeds from -128 to -1.
   */
  private static final int TILT_VEL_MASK = 0x000000ff;
  /**
   * Selects the pan byte before getCombinedVelFromPanTilt shifts it up by TILT_VEL_BITS.
   */
  private static final int PAN_VEL_MASK = 0x000000ff;

  /**
   * Each subclass returns the commands it uses to initialize its camera. The array is only built
   * here; how and when it is sent is up to the caller.
   */
  public abstract GenericCameraCommand[] getInitCommandList();

  /**
   * Subclass-built list of commands that request camera status, in the same array form as the init
   * list.
   */
  public abstract GenericCameraCommand[] getCameraStatusRequestCommandList();

  /**
   * Returns the protocol messages used for polling, as strings in the subclass's own format.
   */
  public abstract String[] getPollMsgs();

  /**
   * Receives the current GenericCameraState so an implementation can return different ping
   * messages for different states.
   */
  public abstract String[] getPingMsgs(AllInOneCameraStateMachine.GenericCameraState state);

  /**
   * Returns the messages that operate the camera's on-screen menus, in the subclass's protocol
   * format.
   */
  public abstract String[] getMenuMsgs();

  /**
   * Interprets an integer reported by the camera as menus shown or not shown. The encoding belongs
   * to the subclass.
   */
  public abstract boolean areMenusOnScreen(int param);

  /**
   * Decides whether a reported power value means "on". The comparison value is protocol specific,
   * so it is left to the subclass.
   */
  public abstract boolean isPwrOnValue(int param);

  /**
   * The next four predicates turn raw mode bytes (exposure, focus, white balance) into the yes/no
   * answers the shared code needs. The byte values themselves come from the subclass's protocol.
   */
  public abstract boolean isAutoexposureFullAuto(byte exposureMode);

  public abstract boolean isFocusModeAuto(byte focusMode);

  public abstract boolean isWhiteBalanceAuto(byte whiteBalanceMode);

  /**
   * Kept separate from isWhiteBalanceAuto. A mode byte for which both return false is some other
   * white-balance mode.
   */
  public abstract boolean isWhiteBalanceOnepush(byte whiteBalanceMode);

  /**
   * Maps a fixed zoom speed into the variable-speed range bounded by maxVel. The scaling rule is
   * chosen by the subclass.
   */
  public abstract int convertFixedZoomVelToVariable(int cZoomVel, int maxVel);

  /**
   * Focus counterpart of convertFixedZoomVelToVariable; the fixed-to-variable mapping is again
   * left to the subclass.
   */
  public abstract int convertFixedFocusVelToVariable(int cFocusVel, int maxVel);

  /**
   * These static accessors let subclasses reuse the packing layout while the constants stay
   * private. Being protected, they are reachable only from the package and from subclasses.
   */
  protected static int getTiltPosBits() {
    return TILT_POS_BITS;
  }

  protected static int getTiltMask() {
    return TILT_MASK;
  }

  protected static int getPanMask() {
    return PAN_MASK;
  }

  protected static int getTiltVelBits() {
    return TILT_VEL_BITS;
  }

  protected static int getTiltVelMask() {
    return TILT_VEL_MASK;
  }

  protected static int getPanVelMask() {
    return PAN_VEL_MASK;
  }

  /**
   * Packs tilt into the low 16 bits and pan directly above it. The tilt term is masked to 16 bits
   * and the shifted pan term has zero low 16 bits, so the + never carries and acts like a bitwise
   * OR. Example: pan 0x123 and tilt 0x45 give 0x1230045 (19071045).
   */
  public static long getCombinedPosFromPanTilt(int pan, int tilt) {
    return (tilt & getTiltMask()) + ((long) (pan & getPanMask()) << getTiltPosBits());
  }

  /**
   * Masks to the low 16 bits with no sign extension, so the result always lies in 0..65535. For
   * 19071045 it returns 0x45 (69).
   */
  public static int getTiltFromCombinedPos(long combPos) {
    return (int) (combPos & getTiltMask());
  }

  /**
   * The unsigned shift drops the tilt bits without shifting sign bits in, and the 20-bit mask
   * bounds the result to 0..1048575. For 19071045 the shift gives 291 (0x123), matching the pan
   * that was packed.
   */
  public static int getPanFromCombinedPos(long combPos) {
    return (int) (combPos >>> getTiltPosBits()) & getPanMask();
  }

  /**
   * Packs two signed speeds into one int: tilt in bits 0-7, pan in bits 8-15. Masking first turns
   * a negative speed into its two's-complement byte, so pan 5 and tilt -3 give (5 << 8) + 0xFD =
   * 1533 (0x05FD). Speeds outside -128..127 do not survive the round trip; 200, for instance,
   * unpacks as -56.
   */
  public static int getCombinedVelFromPanTilt(int pan, int tilt) {
    return (tilt & getTiltVelMask()) + ((pan & getPanVelMask()) << getTiltVelBits());
  }

  /**
   * The byte cast sign-extends bit 7, so the result always lies in -128..127. From 1533 (0x05FD)
   * this returns -3.
   */
  public static int getTiltFromCombinedVel(int combVel) {
    return (byte) (combVel & getTiltVelMask());
  }

  /**
   * The unsigned shift brings bits 8-15 down, and the mask discards anything above bit 15 before
   * the byte cast sign-extends. From 1533 this returns 5; from 0xFD00 it returns -3.
   */
  public static int getPanFromCombinedVel(int combVel) {
    return (byte) ((combVel >>> getTiltVelBits()) & getTiltVelMask());
  }

  /**
   * Converts a raw tilt position count into degrees. The scale and zero point belong to the
   * subclass.
   */
  public abstract float convertTiltToDeg(int tiltPos);

  /**
   * Pan counterpart of convertTiltToDeg, with its own protocol-specific scale.
   */
  public abstract float convertPanToDeg(int panPos);

  /**
   * Returns one of the two boxed constants declared with OID_SHOT_LASTRECALLED_HASMOVED: true
   * gives LASTRECALLED_HASMOVED_MOVED (1), false gives LASTRECALLED_HASMOVED_NOTMOVED (0). The
   * same Integer objects are returned on every call. Those constants are declared later in the
   * source, but calling a static method first completes class initialization, so they are already
   * set.
   */
  public static Integer getLastRecalledHasMovedValue(boolean hasMoved) {
	  return hasMoved ? LASTRECALLED_HASMOVED_MOVED : LASTRECALLED_HASMOVED_NOTMOVED;
  }

  /**
   * Gateway states, each carrying the number reported to the UI through getUiVal.
   */
  public enum GatewayState {
    Disabled(0), Ready(1), Connected(2), Error(3), Offline(4), Closed(
        5), Unlicensed(6);

    /**
     * Stored explicitly rather than taken from ordinal(), so reordering or inserting constants
     * does not change what the UI receives. At present each value equals the constant's
     * declaration position, 0 through 6.
     */
    private final int uiVal;

    GatewayState(int uiVal) {
      this.uiVal = uiVal;
    }

    /**
     * There is no setter, so each constant's UI value is fixed once the enum is loaded.
     */
    public int getUiVal() {
      return uiVal;
    }

  }

  /**
   * Empty because this class keeps no per-instance state; every field is static.
   */
  protected GenericProtocolAdapter( ) {
  }

  /**
   * Suffix pair tested by isIncrementParam and isDecrementParam. Any key ending in one of them,
   * such as OID_PAINT_GAIN_INC_R, is classified as a step key whatever its base.
   */
  public static final String OID_SUFFIX_INCREMENT = ".inc";
  public static final String OID_SUFFIX_DECREMENT = ".dec";

  /**
   * Plain string keys. Nothing in this class checks the catalog for uniqueness, and a few
   * constants below share identical text.
   */
  public static final String OID_0x105_R = "0x105";
  public static final String OID_DISPLAY_NAME_R = "0xFF01";
  public static final String OID_0xFF0D_R = "0xFF0D";

  // Setup state parameters
  public static final String OID_INIT_PROGRESS = "params.setup.initprogress";
  /**
   * None of the setup keys begin with ptzjoystick or paintbox, so isCameraSettingsParameter
   * returns true for every one of them.
   */
  public static final String OID_CONFIG_STATUS = "params.setup.configstatus";

  public static final String OID_SETUP_CAMERA_ROLE = "params.setup.role";
  public static final String OID_SETUP_USER = "params.setup.username";

  /**
   * Starts with "param." rather than "params.", so none of the params-based prefix helpers match
   * it.
   */
  public static final String OID_UI_VERSION = "param.ui.version";

  public static final String OID_SETUP_CAMERA_IP_ADDR =
      "params.setup.ipaddress";
  public static final String OID_SETUP_CAMERA_IP_PORT =
      "params.setup.ipport";

  public static final String OID_SETUP_ROBOT_CMDCHANNEL_IP_PORT =
      "params.setup.cmdchannel.ipport";
  public static final String OID_SETUP_ROBOT_STATUSCHANNEL_IP_PORT =
      "params.setup.statuschannel.ipport";

  // Miscellaneous model parameters
  public static final String OID_SETUP_CAMERA_MODEL =
      "params.setup.model";
  public static final String OID_SETUP_CAMERA_SLOT =
        "params.setup.slot";

  public static final String OID_PARAMS_SETTINGS_RESTORE =
      "params.settings_restore";

  public static final String OID_SETUP_PROGRESS = "params.progress";

  public static final String OID_COMMS_STATUS = "params.comms.status";
  public static final String OID_LICENSE_FEATUREID = "params.license.featureid";

  public static final String OID_PARAMS_LOG_LEVEL = "params.log.level";

  /**
   * OID_PARAMS_FILE_DONE is OID_PARAMS_FILE plus ".done", so a startsWith test on the shorter key
   * matches both.
   */
  public static final String OID_PARAMS_FILE = "params.file";
  public static final String OID_PARAMS_FILE_DONE = "params.file.done";

  public static final String OID_SETUP_CAMERA_SERVER_PORT = "params.setup.server.ipport";

  // Presets and shots model parameters
  public static final String OID_BANK_ROWS = "bank.rows";
  /**
   * The bank keys share the "bank." base, which none of the classification helpers test, so
   * isCameraSettingsParameter is true for all of them.
   */
  public static final String OID_BANK_COLS = "bank.cols";
  public static final String OID_BANK_FORMAT = "bank.format";
  public static final String OID_BANK_TEXTSIZE = "bank.textSize";
  public static final String OID_BANK_SORTBY = "bank.sortby";
  public static final String OID_BANK_SORTDIR = "bank.sortdir";
  public static final String OID_BANK_STORE_LOCATION = "bank.store.location";
  public static final String OID_BANK_RECALL_LOCATION = "bank.recall.location";
  public static final String OID_BANK_ID_SELECTOR = "bank.id.selector";

  /**
   * The shot button and list keys begin with "shot.", not "shotcontrol.", so
   * isShotControlParameter is false for them.
   */
  public static final String OID_SHOT_STORE = "shot.button.store";
  public static final String OID_SHOT_RECALL_RUN = "shot.button.run";
  public static final String OID_SHOT_RECALL_CUT = "shot.button.cut";
  public static final String OID_SHOT_DELETE = "shot.button.delete";
  public static final String OID_SHOT_RENAME = "shot.button.rename";
  public static final String OID_SHOT_BANK_0 = "param.shot.bank.0";
  public static final String OID_SHOT_SHOTBOX = "shot.button.shotbox";
  public static final String OID_SHOT_SHOTBOX_STATE = "shot.shotbox.state";
  public static final String OID_SHOT_DATA = "shot.data";
  public static final String OID_BANK_DATA = "bank.data";
  public static final String OID_SHOT_LIST = "shot.list";
  public static final String OID_BANK_LIST = "bank.list";
  public static final String OID_SHOT_ACTIVE_ID = "shot.active.id";
  public static final String OID_BANK_SELECTOR = "bank.selector";

  public static final String OID_SHOT_STORE_PROGRESS = "shot.store.progress";
  public static final String OID_SHOT_RECALL_PROGRESS = "shot.recall.progress";

  public static final String OID_SHOT_PROGRESS = "shot.progress";
  /**
   * The progress children are OID_SHOT_PROGRESS plus a suffix, so changing the base string changes
   * every child key along with it.
   */
  public static final String OID_SHOT_PROGRESS_PROGRESS =
      OID_SHOT_PROGRESS + ".progress";
  public static final String OID_SHOT_PROGRESS_LABEL =
      OID_SHOT_PROGRESS + ".label";
  public static final String OID_SHOT_PROGRESS_ID =
      OID_SHOT_PROGRESS + ".id";
  public static final String OID_SHOT_PROGRESS_TYPE =
      OID_SHOT_PROGRESS + ".shottype";
  public static final String OID_SHOT_PROGRESS_NAME =
      OID_SHOT_PROGRESS + ".name";
  public static final String OID_SHOT_PROGRESS_STATE =
      OID_SHOT_PROGRESS + ".state";

  public static final String OID_SHOT_LASTRECALLED = "shot.lastrecalled";
  /**
   * Built the same way from OID_SHOT_LASTRECALLED. The has-moved key is paired with the two
   * Integer values declared just below.
   */
  public static final String OID_SHOT_LASTRECALLED_ID =
      OID_SHOT_LASTRECALLED + ".id";
  public static final String OID_SHOT_LASTRECALLED_NAME =
      OID_SHOT_LASTRECALLED + ".name";
  public static final String OID_SHOT_LASTRECALLED_HASMOVED =
      OID_SHOT_LASTRECALLED + ".hasmoved";
  /**
   * Declared as boxed Integer rather than int so that getLastRecalledHasMovedValue can hand out
   * these exact objects.
   */
  public static final Integer LASTRECALLED_HASMOVED_NOTMOVED = 0;
  public static final Integer LASTRECALLED_HASMOVED_MOVED = 1;

  public static final String OID_SHOT_RENAME_LIST = "shot.rename.list";
  public static final String OID_SHOT_STORE_MODE = "shot.store.mode";
  public static final String OID_SHOT_VIEW_MODE = "shot.view.mode";

  public static final String OID_SHOT_NAME_DEFAULT = "shot.defaultname";
  public static final String OID_SHOT_DURATION_DEFAULT = "shot.defaultduration";

  public static final String OID_SHOT_COPYTOCAM = "shot.copytocam";

  /**
   * isModelParameter matches every key built on this prefix. The prefix has no trailing dot, so
   * that test also matches any other key that merely begins with these letters.
   */
  public static final String OID_MODEL_PREFIX = "params.model";
  public static final String OID_MODEL_CAMERA_PRESETS = OID_MODEL_PREFIX + ".presets.numoncamera";
  public static final String OID_MODEL_MANAGE_CAMERA_PRESETS =
      OID_MODEL_PREFIX + ".presets.managecamera";
  public static final String OID_MODEL_VALIDATE_PRESETS = OID_MODEL_PREFIX + ".presets.validate";
  public static final String OID_MODEL_MAX_PRESETS = OID_MODEL_PREFIX + ".presets.max";
  public static final String OID_MODEL_DEFAULT_BANK = OID_MODEL_PREFIX + ".presets.defaultbank";
  public static final String OID_MODEL_PRESET_RECALL_SOURCE = OID_MODEL_PREFIX + ".presets.recallsource";
  public static final String OID_MODEL_PRESET_RECALL_OPTIONS = OID_MODEL_PREFIX + ".presets.recalloptions";
  public static final String OID_MODEL_PRESET_RECALL_EMPTY = OID_MODEL_PREFIX + ".presets.recallempty";
  /**
   * The timing keys carry their unit in the key text (Millis, Secs, Seconds). Nothing in this
   * class converts between those units.
   */
  public static final String OID_MODEL_CAMERA_ACK_DELAY_MILLIS =
      OID_MODEL_PREFIX + ".camera.ackDelayMillis";
  public static final String OID_MODEL_CAMERA_AXIS_POLL_MILLIS =
      OID_MODEL_PREFIX + ".camera.axisPollMillis";
  public static final String OID_MODEL_CAMERA_CONNECT_ATTEMPTS =
      OID_MODEL_PREFIX + ".camera.connectAttempts";
  public static final String OID_MODEL_CAMERA_POLL_SECONDS =
      OID_MODEL_PREFIX + ".camera.pollSeconds";
  public static final String OID_MODEL_CAMERA_CONNECT_RETRY_MILLIS =
      OID_MODEL_PREFIX + ".camera.connectRetryMillis";
  public static final String OID_MODEL_CAMERA_STATUS_TIMEOUT_SECS =
      OID_MODEL_PREFIX + ".camera.statusTimeoutSecs";

  public static final String OID_PRESET_ASSIGN_EXTERNALID = "shot.assignExtId";
  public static final String OID_PRESET_DISPLAY_OFFSET = "shot.display.offset";
  public static final String OID_PRESET_EXTERNALID_UNIQUENESS =
      "shot.externalid.uniqueness";

  public static final String OID_PRESET_SET = "camera.preset.set";
  public static final String OID_PRESET_CUT = "camera.preset.cut";

  public static final String OID_PRESET_RESET = "camera.preset.reset";
  public static final String OID_PRESET_ACTIVE = "camera.preset.active";
  /**
   * OID_CAMERA_PRESET_SPEED further down has the identical text, camera.preset.speed, so code
   * keyed on the string treats the two constants as one key.
   */
  public static final String OID_PRESET_SPEED = "camera.preset.speed";
  public static final String OID_PRESET_QUERY = "camera.preset.query";

  /**
   * Prefix tested by isCameraPresetParameter. It covers every camera.preset.* key, including
   * OID_CAMERA_MOTION_SYNC and OID_CAMERA_PRESET_SPEED declared later.
   */
  public static final String OID_PRESET = "camera.preset";
  /**
   * An alias, not a new key: it holds the same text as OID_MODEL_CAMERA_PRESETS. As a result
   * isModelParameter is true for it and isCameraPresetParameter is false.
   */
  public static final String OID_PRESET_MAX = OID_MODEL_CAMERA_PRESETS;

  public static final String OID_SETUP_ADDRESS = "params.setup.address.set";
  public static final String OID_SETUP_IF_CLEAR = "params.setup.ifclear";

  public static final String OID_CONTROL_COMMAND_CANCEL =
      "params.control.command.cancel";

  public static final String OID_CONTROL_POWER_ONOFF = "camera.power.on";

  /**
   * isVelocityParameter looks for this tag anywhere in a key, not just after a prefix. So
   * ptzjoystick.vel.pan and paintbox.vel.iris.control both count as velocity keys, while
   * ptz.zoom.tele.variable does not.
   */
  public static final String OID_VEL_TAG = ".vel.";

  // PTZ Control parameters
  public static final String OID_PTZJOYSTICK_PREFIX = "ptzjoystick";

  /**
   * isPtzControlParameter recognizes keys built on OID_PTZJOYSTICK_PREFIX. This enable key is
   * PTZ-control but not velocity, because it lacks the .vel. tag.
   */
  public static final String OID_PTZJOYSTICK_ENABLE =
      OID_PTZJOYSTICK_PREFIX + ".enable";

  public static final String OID_PTZJOYSTICK_VEL_TIME =
      OID_PTZJOYSTICK_PREFIX + OID_VEL_TAG + "time";

  /**
   * These keys spell ".vel." inline instead of using OID_VEL_TAG. The text is identical, so
   * isVelocityParameter still matches them.
   */
  public static final String OID_ZOOM_STOP = OID_PTZJOYSTICK_PREFIX + ".vel.zoom.stop";
  public static final String OID_ZOOM_TELE = OID_PTZJOYSTICK_PREFIX + ".vel.zoom.tele.fixed";
  public static final String OID_ZOOM_WIDE = OID_PTZJOYSTICK_PREFIX + ".vel.zoom.wide.fixed";
  /**
   * These ptz.* keys start with "ptz." rather than ptzjoystick. So OID_ZOOM_TELE_FIXED is neither
   * a PTZ-control nor a velocity key, even though OID_ZOOM_TELE, a few lines up, is both.
   */
  public static final String OID_ZOOM_TELE_FIXED = "ptz.zoom.tele.fixed";
  public static final String OID_ZOOM_WIDE_FIXED = "ptz.zoom.wide.fixed";
  public static final String OID_ZOOM_TELE_VARIABLE = "ptz.zoom.tele.variable";
  public static final String OID_ZOOM_WIDE_VARIABLE = "ptz.zoom.wide.variable";
  public static final String OID_ZOOM_DIRECT = OID_PTZJOYSTICK_PREFIX + ".pos.zoom";
  public static final String OID_ZOOM_DIRECT_SPEED = "ptz.zoomspeed";
  public static final String OID_ZOOM_TELE_WIDE_COMBINED =
      OID_PTZJOYSTICK_PREFIX + OID_VEL_TAG + "zoom";
  /**
   * The ptzjoystick.dzoom and teleconvert keys pass isPtzControlParameter but not
   * isVelocityParameter. The ptz.dzoom.* keys just below pass neither.
   */
  public static final String OID_DZOOM_ENABLE = OID_PTZJOYSTICK_PREFIX + ".dzoom.on";
  public static final String OID_DZOOM_MODE = OID_PTZJOYSTICK_PREFIX + ".dzoom.mode";
  public static final String OID_DZOOM_LIMIT = OID_PTZJOYSTICK_PREFIX + ".dzoom.limit";
  public static final String OID_TELECONVERT_ENABLE =
      OID_PTZJOYSTICK_PREFIX + ".teleconvert.on";
  public static final String OID_DZOOM_STOP = "ptz.dzoom.stop";
  public static final String OID_DZOOM_TELE_VARIABLE =
      "ptz.dzoom.tele.variable";
  public static final String OID_DZOOM_WIDE_VARIABLE =
      "ptz.dzoom.wide.variable";
  public static final String OID_DZOOM_DIRECT = "ptz.dzoom";

  public static final String OID_ZOOM_FIXED_SPEED =
      OID_PTZJOYSTICK_PREFIX + ".zoom.fixed.speed";

  public static final String OID_FOCUS_STOP = OID_PTZJOYSTICK_PREFIX + ".vel.focus.stop";
  public static final String OID_FOCUS_FAR_FIXED = OID_PTZJOYSTICK_PREFIX + ".vel.focus.far.fixed";
  public static final String OID_FOCUS_NEAR_FIXED = OID_PTZJOYSTICK_PREFIX + ".vel.focus.near.fixed";
  public static final String OID_FOCUS_FAR_VARIABLE = "ptz.focus.far.variable";
  public static final String OID_FOCUS_NEAR_VARIABLE =
      "ptz.focus.near.variable";
  /**
   * Resolves to ptzjoystick.vel.focus, which is a prefix of the focus stop, far and near keys
   * above. A startsWith test on this constant would therefore match them too.
   */
  public static final String OID_FOCUS_VARIABLE =
      OID_PTZJOYSTICK_PREFIX + OID_VEL_TAG + "focus";
  public static final String OID_FOCUS_DIRECT =
      OID_PTZJOYSTICK_PREFIX + ".pos.focus";
  /**
   * One of the four exact keys isFocusModeParameter accepts, along with OID_FOCUS_SMART_AF,
   * OID_FOCUS_ONEPUSH_AUTO and OID_FOCUS_MODE. OID_FOCUS_DIRECT just above is not in that set.
   */
  public static final String OID_FOCUS_AUTO =
      OID_PTZJOYSTICK_PREFIX + ".focus.auto_on";
  public static final String OID_FOCUS_SMART_AF =
      OID_PTZJOYSTICK_PREFIX + ".focus.smart_af";
  public static final String OID_FOCUS_ONEPUSH_AUTO =
      OID_PTZJOYSTICK_PREFIX + ".focus.onepush.trigger";
  public static final String OID_FOCUS_MODE = OID_PTZJOYSTICK_PREFIX + ".focus.mode";
  public static final String OID_ZOOM_FOCUS_DIRECT = "ptz.zoomfocus";

  public static final String OID_FOCUS_FIXED_SPEED =
      OID_PTZJOYSTICK_PREFIX + ".focus.fixed.speed";

  // Paint Control
  public static final String OID_PAINT_PREFIX = "paintbox";
  /**
   * Built on OID_PAINT_PREFIX (paintbox), so isPaintControlParameter accepts it. The neighbouring
   * paint.whitebalance.* keys start with "paint." instead, and isCameraSettingsParameter classes
   * them as settings.
   */
  public static final String OID_PAINT_WHITEBALANCE_MODE = OID_PAINT_PREFIX + ".whitebalance.mode";

  public static final String OID_PAINT_WHITEBALANCE_INDOOR =
      "paint.whitebalance.indoor";
  public static final String OID_PAINT_WHITEBALANCE_OUTDOOR =
      "paint.whitebalance.outdoor";
  public static final String OID_PAINT_WHITEBALANCE_ONEPUSH =
      OID_PAINT_PREFIX + ".whitebalance.onepush.trigger";
  public static final String OID_PAINT_WHITEBALANCE_MANUAL =
      "paint.whitebalance.manual";
  public static final String OID_PAINT_WHITEBALANCE_OUTDOOR_AUTO =
      "paint.whitebalance.auto.outdoor";
  public static final String OID_PAINT_WHITEBALANCE_SODIUM_LAMP_AUTO =
      "paint.whitebalance.auto.sodiumlamp";
  public static final String OID_PAINT_WHITEBALANCE_SODIUM_AUTO =
      "paint.whitebalance.auto.sodium";

  public static final String OID_PAINT_BLACKBALANCE_ONEPUSH =
      OID_PAINT_PREFIX + ".blackbalance.onepush.trigger";

  // Test stuff
  public static final String OID_TEST_1 = "params.test.one";
  public static final String OID_TEST_2 = "params.test.two";

  /**
   * The command-line keys share the params.util base, which no helper tests for, so they are
   * classed as settings.
   */
  public static final String OID_CMD_LINE = "params.util.cmdline";
  public static final String OID_CMD_SEND = "params.util.cmdsend";
  public static final String OID_CMD_RESP = "params.util.cmdresp";

  // UI Support stuff
  public static final String OID_RECALL_PAINT_SET_ALL = "recall.paint.select.all";
  public static final String OID_RECALL_PAINT_CLEAR_ALL = "recall.paint.select.none";
  public static final String OID_RECALL_ROBO_SET_ALL = "recall.robo.select.all";
  public static final String OID_RECALL_ROBO_CLEAR_ALL = "recall.robo.select.none";
  public static final String OID_RECALL_SET_ALL = "recall.select.all";
  public static final String OID_RECALL_CLEAR_ALL = "recall.select.none";

  /**
   * These recall and override keys begin with "shot.", so neither isShotControlParameter nor
   * isCameraPresetParameter matches them.
   */
  public static final String OID_PAINT_EXPOSURE_RECALL =
      "shot.exposure.recall";
  public static final String OID_PAINT_WHITEBALANCE_RECALL =
      "shot.whitebalance.recall";
  public static final String OID_PTZ_FOCUS_RECALL = "shot.focus.recall";
  public static final String OID_PAINT_EXPOSURE_RECALL_OVERRIDE =
      "shot.exposure.override";
  public static final String OID_PAINT_WHITEBALANCE_RECALL_OVERRIDE =
      "shot.whitebalance.override";
  public static final String OID_PTZ_FOCUS_RECALL_OVERRIDE =
      "shot.focus.override";

  public static final String OID_JOYSTICK_INVERT_HORZ =
      "camera.joystick.invert.horizontal";
  public static final String OID_JOYSTICK_INVERT_VERT =
      "camera.joystick.invert.vertical";

  /**
   * The suffixes tested by isAchWhiteBalanceParam, isBchWhiteBalanceParam and
   * isVarWhiteBalanceParam. Among the keys in this class, only the
   * paintbox.whitebalance.gain.*.ach/.bch/.var keys end this way.
   */
  public static final String OID_SUFFIX_PAINT_SHADING_ACH = ".ach";
  public static final String OID_SUFFIX_PAINT_SHADING_BCH = ".bch";
  public static final String OID_SUFFIX_PAINT_SHADING_VAR = ".var";

  /**
   * The gain keys mix two bases. The value, inc and dec keys use paintbox and count as paint
   * controls, while the reset keys use "paint." and do not. The inc and dec keys also satisfy
   * isIncrementParam and isDecrementParam.
   */
  public static final String OID_PAINT_SHADING_GREENGAIN_R =
      "paintbox.whitebalance.gain.g";
  public static final String OID_PAINT_SHADING_GREENGAIN_INC_R =
      "paintbox.whitebalance.gain.g.inc";
  public static final String OID_PAINT_SHADING_GREENGAIN_DEC_R =
      "paintbox.whitebalance.gain.g.dec";
  public static final String OID_PAINT_SHADING_GREENGAIN_RESET_R =
      "paint.whitebalance.gain.g.reset";
  public static final String OID_PAINT_SHADING_BLUEGAIN_R =
      "paintbox.whitebalance.gain.b";
  public static final String OID_PAINT_SHADING_BLUEGAIN_INC_R =
      "paintbox.whitebalance.gain.b.inc";
  public static final String OID_PAINT_SHADING_BLUEGAIN_DEC_R =
      "paintbox.whitebalance.gain.b.dec";
  public static final String OID_PAINT_SHADING_BLUEGAIN_RESET_R =
      "paint.whitebalance.gain.b.reset";
  public static final String OID_PAINT_SHADING_REDGAIN_R =
      "paintbox.whitebalance.gain.r";
  public static final String OID_PAINT_SHADING_REDGAIN_INC_R =
      "paintbox.whitebalance.gain.r.inc";
  public static final String OID_PAINT_SHADING_REDGAIN_DEC_R =
      "paintbox.whitebalance.gain.r.dec";
  public static final String OID_PAINT_SHADING_REDGAIN_RESET_R =
      "paint.whitebalance.gain.r.reset";

  /**
   * Each of these is a paint control and also matches one suffix helper. The bare gain key for the
   * same colour, such as paintbox.whitebalance.gain.r, is a text prefix of all three of its
   * variants.
   */
  public static final String OID_PAINT_SHADING_REDGAIN_ACH_R =
      "paintbox.whitebalance.gain.r.ach";
  public static final String OID_PAINT_SHADING_REDGAIN_BCH_R =
      "paintbox.whitebalance.gain.r.bch";
  public static final String OID_PAINT_SHADING_REDGAIN_VAR_R =
      "paintbox.whitebalance.gain.r.var";
  public static final String OID_PAINT_SHADING_GREENGAIN_ACH_R =
      "paintbox.whitebalance.gain.g.ach";
  public static final String OID_PAINT_SHADING_GREENGAIN_BCH_R =
      "paintbox.whitebalance.gain.g.bch";
  public static final String OID_PAINT_SHADING_GREENGAIN_VAR_R =
      "paintbox.whitebalance.gain.g.var";
  public static final String OID_PAINT_SHADING_BLUEGAIN_ACH_R =
      "paintbox.whitebalance.gain.b.ach";
  public static final String OID_PAINT_SHADING_BLUEGAIN_BCH_R =
      "paintbox.whitebalance.gain.b.bch";
  public static final String OID_PAINT_SHADING_BLUEGAIN_VAR_R =
      "paintbox.whitebalance.gain.b.var";

  public static final String OID_PAINT_AUTOEXPOSURE_ENABLE_R =
      "paint.autoexposure.enable";
  /**
   * OID_PAINT_AUTOEXPOSURE_PRIORITY_R and OID_PAINT_AUTOEXPOSURE_MODE_R hold the same text,
   * paintbox.autoexposure.mode, so they name one key.
   */
  public static final String OID_PAINT_AUTOEXPOSURE_PRIORITY_R =
      "paintbox.autoexposure.mode";
  public static final String OID_PAINT_AUTOEXPOSURE_MODE_R =
      "paintbox.autoexposure.mode";
  public static final String OID_PAINT_AUTOEXPOSURE_LEVEL_R =
      "paintbox.autoexposure.level";
  public static final String OID_PAINT_AUTOEXPOSURE_LEVEL_INC_R =
      "paintbox.autoexposure.level.inc";
  public static final String OID_PAINT_AUTOEXPOSURE_LEVEL_DEC_R =
      "paintbox.autoexposure.level.dec";

  public static final String OID_PAINT_SHUTTER_RESET_R =
      "paint.shutter.reset";
  /**
   * The shutter inc, dec, raw and preset keys are built on OID_PAINT_PREFIX, while the reset and
   * ena keys use "paint.". Only the former pass isPaintControlParameter.
   */
  public static final String OID_PAINT_SHUTTER_INC_R = OID_PAINT_PREFIX + ".shutter.preset.inc";
  public static final String OID_PAINT_SHUTTER_DEC_R = OID_PAINT_PREFIX + ".shutter.preset.dec";
  public static final String OID_PAINT_SHUTTER_RAW_R = OID_PAINT_PREFIX + ".shutter.raw";
  public static final String OID_PAINT_SHUTTER_R =
      OID_PAINT_PREFIX + ".shutter.preset";
  public static final String OID_PAINT_SHUTTER_ENA_R = "paint.shutter.ena";
  public static final String OID_PAINT_SHUTTER_MODE_R =
      "paintbox.shutter.mode";

  public static final String OID_PAINT_SHADING_AUTOIRIS_R =
      "paintbox.iris.auto_on";
  public static final String OID_PAINT_SHADING_IRIS_R = "paintbox.iris.control";
  /**
   * The fval, inc and dec keys all extend paintbox.iris.control, so a startsWith test on
   * OID_PAINT_SHADING_IRIS_R matches them as well.
   */
  public static final String OID_PAINT_SHADING_IRIS_FVAL_R =
      "paintbox.iris.control.fval";
  public static final String OID_PAINT_CONTROL_IRIS_ON_R = "paintbox.control.iris.on";
  /**
   * Contains ".vel." and starts with paintbox, so it is both a paint control and a velocity key.
   */
  public static final String OID_PAINT_SHADING_VEL_IRIS_R =
      "paintbox.vel.iris.control";
  public static final String OID_PAINT_SHADING_IRIS_RESET_R =
      "paint.iris.reset";
  public static final String OID_PAINT_SHADING_IRIS_INC_R = OID_PAINT_PREFIX + ".iris.control.inc";
  public static final String OID_PAINT_SHADING_IRIS_DEC_R = OID_PAINT_PREFIX + ".iris.control.dec";

  public static final String OID_PAINT_IRIS_FIXED_SPEED =
      OID_PAINT_PREFIX + ".iris.fixed.speed";

  public static final String OID_PAINT_IRIS_FIXED_STEP =
      OID_PAINT_PREFIX + ".iris.fixed.step";

  /**
   * The base for the raw, dBval, auto_on, mode, preset and altmode children. The inc and dec keys
   * repeat the same text by hand. All of them start with paintbox, but OID_PAINT_GAIN_RESET_R uses
   * "paint." instead.
   */
  public static final String OID_PAINT_GAIN_R = "paintbox.mastergain";
  public static final String OID_PAINT_GAIN_RAW_R =
      OID_PAINT_GAIN_R + ".raw";
  public static final String OID_PAINT_GAIN_DBVAL_R =
      OID_PAINT_GAIN_R + ".dBval";
  public static final String OID_PAINT_GAIN_AUTO_R =
      OID_PAINT_GAIN_R + ".auto_on";
  public static final String OID_PAINT_GAIN_MODE_R = OID_PAINT_GAIN_R + ".mode";
  public static final String OID_PAINT_GAIN_PRESET_R =
      OID_PAINT_GAIN_R + ".preset";
  public static final String OID_PAINT_GAIN_ALTMODE_R =
      OID_PAINT_GAIN_R + ".altmode";
  public static final String OID_PAINT_GAIN_INC_R = OID_PAINT_PREFIX + ".mastergain.inc";
  public static final String OID_PAINT_GAIN_DEC_R = OID_PAINT_PREFIX + ".mastergain.dec";

  public static final String OID_PAINT_GAIN_RESET_R = "paint.gain.reset";

  /**
   * The bright and exposure-compensation groups use "paint." throughout, so
   * isPaintControlParameter is false for all of them. Their .inc and .dec members still satisfy
   * isIncrementParam and isDecrementParam.
   */
  public static final String OID_PAINT_BRIGHT_R = "paint.bright";
  public static final String OID_PAINT_BRIGHT_INC_R = "paint.bright.inc";
  public static final String OID_PAINT_BRIGHT_DEC_R = "paint.bright.dec";
  public static final String OID_PAINT_BRIGHT_RESET_R = "paint.bright.reset";

  public static final String OID_PAINT_EXPCOMP_R = "paint.expcomp";
  public static final String OID_PAINT_EXPCOMP_INC_R = "paint.expcomp.inc";
  public static final String OID_PAINT_EXPCOMP_DEC_R = "paint.expcomp.dec";
  public static final String OID_PAINT_EXPCOMP_RESET_R = "paint.expcomp.reset";
  public static final String OID_PAINT_EXPCOMP_ENABLE_R =
      "paint.expcomp.enable";

  public static final String OID_PAINT_BACKLIGHT_R =
      OID_PAINT_PREFIX + ".backlight.on";
  public static final String OID_PAINT_SPOTLIGHT_R =
      OID_PAINT_PREFIX + ".spotlight.on";


  /**
   * Like the bright group, every aperture key starts with "paint.", so it is classed as a camera
   * setting rather than a paint control.
   */
  public static final String OID_PAINT_APERTURE_RESET_R =
      "paint.aperture.reset";
  public static final String OID_PAINT_APERTURE_INC_R = "paint.aperture.inc";
  public static final String OID_PAINT_APERTURE_DEC_R = "paint.aperture.dec";
  public static final String OID_PAINT_APERTURE_ENABLE_R =
      "paint.aperture.enable";
  public static final String OID_PAINT_APERTURE_R = "paint.aperture";

  /**
   * The scene load, save and lock keys and the scene-file recall key are paintbox keys. The scene
   * set and reset keys use "paint.".
   */
  public static final String OID_PAINT_SCENE_LOAD_SELECTION_R =
      OID_PAINT_PREFIX + ".scene.load_selection";
  public static final String OID_PAINT_SCENE_SAVE_SELECTION_R =
      OID_PAINT_PREFIX + ".scene.save_selection";
  public static final String OID_PAINT_SCENE_LOCK_R =
      OID_PAINT_PREFIX + ".scene.lock";
  public static final String OID_PAINT_SCENE_LOAD_R =
      OID_PAINT_PREFIX + ".scene.load";
  public static final String OID_PAINT_SCENE_SAVE_R =
      OID_PAINT_PREFIX + ".scene.save";
  public static final String OID_PAINT_SCENEFILES_SET_R = "paint.scene.set";
  public static final String OID_PAINT_SCENEFILES_RECALL_R =
      OID_PAINT_PREFIX + ".scene.recallfile";
  public static final String OID_PAINT_SCENEFILES_RESET_R =
      "paint.scene.reset";

  public static final String OID_CAMERA_INVERT_HORZ_R = "camera.invert.horz";
  public static final String OID_CAMERA_INVERT_VERT_R = "camera.invert.vert";
  public static final String OID_CAMERA_MOUNTMODE_R = "camera.mountmode";
  public static final String OID_CAMERA_NOISE_REDUCTION_MODE_R =
      "camera.noisereduction.mode";
  public static final String OID_CAMERA_2D_NOISE_REDUCTION_R =
      "camera.noisereduction.2d";
  public static final String OID_CAMERA_3D_NOISE_REDUCTION_R =
      "camera.noisereduction.3d";
  public static final String OID_CAMERA_COMB_NOISE_REDUCTION_R =
      "camera.noisereduction.combined";
  public static final String OID_CAMERA_VERTICAL_FREQ_R = "camera.vsync";

  public static final String OID_CAMERA_VIDEO_FORMAT_SONY =
      "camera.format.video.sony";
  public static final String OID_CAMERA_VIDEO_FORMAT_TELY = "video.format";
  public static final String OID_CAMERA_VIDEO_FORMAT_REVERT =
      "camera.format.video.revert";
  /**
   * Same text, video.format, as the video-format constant declared three lines above, so both
   * names address one key.
   */
  public static final String OID_CAMERA_VIDEO_FORMAT = "video.format";
  public static final String OID_CAMERA_VIDEO_FORMAT_RES = "video.res";
  public static final String OID_CAMERA_VIDEO_FORMAT_FREQ = "video.freq";
  public static final String OID_CAMERA_VIDEO_FORMAT_SET = "video.set";
  public static final String OID_CAMERA_VIDEO_NDI_SUPPORTED = "video.ndi.supported";
  /**
   * Each mainstream key has a substream twin with the same suffix. A change to one group's key set
   * has a counterpart in the other.
   */
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_ENABLE =
      "mainstream.enable";
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_RES = "mainstream.res";
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_RATE = "mainstream.rate";
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_ENCODE_MODE = "mainstream.encode_mode";
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_FRAME_RATE = "mainstream.frame_rate";
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_BITRATE_CTRL = "mainstream.bitrate_ctrl";
  public static final String OID_CAMERA_FORMAT_MAINSTREAM_IFRAME = "mainstream.iframe";

  public static final String OID_CAMERA_FORMAT_SUBSTREAM_ENABLE =
      "substream.enable";
  public static final String OID_CAMERA_FORMAT_SUBSTREAM_RES = "substream.res";
  public static final String OID_CAMERA_FORMAT_SUBSTREAM_RATE = "substream.rate";
  public static final String OID_CAMERA_FORMAT_SUBSTREAM_ENCODE_MODE = "substream.encode_mode";
  public static final String OID_CAMERA_FORMAT_SUBSTREAM_FRAME_RATE = "substream.frame_rate";
  public static final String OID_CAMERA_FORMAT_SUBSTREAM_BITRATE_CTRL = "substream.bitrate_ctrl";
  public static final String OID_CAMERA_FORMAT_SUBSTREAM_IFRAME = "substream.iframe";

  public static final String OID_CAMERA_TALLY = "camera.tally";
  public static final String OID_CAMERA_TALLY_ON = "camera.tally.on";
  public static final String OID_CAMERA_TALLY_COLOUR = "camera.tally.colour";
  public static final String OID_CAMERA_TALLY_GREEN_ON = "camera.tally.green.on";
  public static final String OID_CAMERA_ID = "camera.cameraid";
  public static final String OID_CAMERA_DEVICETYPE = "camera.devicetype";
  /**
   * Starts with camera.preset, so isCameraPresetParameter is true for it even though it is
   * declared among the general camera keys.
   */
  public static final String OID_CAMERA_MOTION_SYNC =
      "camera.preset.motion.sync";
  /**
   * Identical to OID_PRESET_SPEED.
   */
  public static final String OID_CAMERA_PRESET_SPEED =
      "camera.preset.speed";
  /**
   * The colour-temperature keys use the paintbox.whitebalance base, so they are paint controls.
   * Their inc and dec members end in .inc and .dec.
   */
  public static final String OID_CAMERA_COLOR_TEMPERATURE_SLIDER =
      "paintbox.whitebalance.color.slider";
  public static final String OID_CAMERA_COLOR_TEMPERATURE_VALUE =
      "paintbox.whitebalance.color.value";
  public static final String OID_CAMERA_COLOR_TEMPERATURE_STR_VALUE =
      "paintbox.whitebalance.color.kelvin";
  public static final String OID_CAMERA_COLOR_TEMPERATURE_INC =
      "paintbox.whitebalance.color.inc";
  public static final String OID_CAMERA_COLOR_TEMPERATURE_DEC =
      "paintbox.whitebalance.color.dec";
  public static final String OID_CAMERA_OIS_SETTINGS =
      OID_PAINT_PREFIX + ".ois.settings";

  public static final String OID_AUDIO_ENABLE = "audio.enable";
  public static final String OID_AUDIO_INPUT_TYPE = "audio.input.type";
  public static final String OID_AUDIO_VOLUME = "audio.volume";
  public static final String OID_AUDIO_DELAY_ENABLE = "audio.delay.enable";
  public static final String OID_AUDIO_DELAY_TIME = "audio.delay.time";
  public static final String OID_AUDIO_ENCODE = "audio.encode";

  public static final String OID_CAMERA_LR_REVERSE_R = "camera.lr.reverse";
  public static final String OID_CAMERA_PICTURE_FLIP_R = "camera.picture.flip";
  public static final String OID_CAMERA_VERSION_R = "camera.version";
  public static final String OID_CAMERA_FIRMWARE_VERSION_R =
      "camera.firmware";
  public static final String OID_CAMERA_MODEL_R = "camera.model";
  public static final String OID_CAMERA_FLICK_R = "camera.flicker";
  public static final String OID_CAMERA_FLICK_ONOFF = "camera.flicker.on";
  public static final String OID_CAMERA_FLICK_FREQ = "camera.flicker.freq";
  public static final String OID_CAMERA_SPEEDBYZOOM = "camera.speedbyzoom.on";
  public static final String OID_CAMERA_FREEZE_IMM_R =
      "camera.freeze.immediate";
  public static final String OID_CAMERA_FREEZE_PRESET_R =
      "camera.freeze.preset";

  /**
   * The onscreen.menu keys match none of the prefix helpers, so isCameraSettingsParameter is true
   * for all of them.
   */
  public static final String OID_CAMERA_MENUS_ONSCREEN_R =
      "onscreen.menu.on";
  public static final String OID_CAMERA_MENUS_UP_R = "onscreen.menu.up";
  public static final String OID_CAMERA_MENUS_DOWN_R = "onscreen.menu.down";
  public static final String OID_CAMERA_MENUS_LEFT_R = "onscreen.menu.left";
  public static final String OID_CAMERA_MENUS_RIGHT_R =
      "onscreen.menu.right";
  public static final String OID_CAMERA_MENUS_UP_LEFT_R =
      "onscreen.menu.up_left";
  public static final String OID_CAMERA_MENUS_UP_RIGHT_R =
      "onscreen.menu.up_right";
  public static final String OID_CAMERA_MENUS_DOWN_LEFT_R =
      "onscreen.menu.down_left";
  public static final String OID_CAMERA_MENUS_DOWN_RIGHT_R =
      "onscreen.menu.down_right";
  public static final String OID_CAMERA_MENUS_BACK_R =
      "onscreen.menu.back";
  public static final String OID_CAMERA_MENUS_ENTER_R =
      "onscreen.menu.enter";

  public static final String OID_CAMERA_REFRESH = "camera.refresh";
  public static final String OID_CAMERA_CONNECT = "camera.connect";
  public static final String OID_CAMERA_DISCONNECT = "camera.disconnect";
  public static final String OID_CAMERA_ERROR = "camera.error";

  public static final String OID_CAMERA_IR_TRANSFER_ENA_R =
      "camera.ir.transfer.ena";
  public static final String OID_CAMERA_IR_RECEIVE_ENA_R =
      "camera.ir.receive.ena";

  public static final String OID_PAINT_COLORGAIN_R = "paint.colorgain";

  /**
   * The bars keys are built on OID_PAINT_PREFIX, so all three are paint controls.
   */
  public static final String OID_PAINT_BARS_TOGGLE =
      OID_PAINT_PREFIX + ".bars.on";
  public static final String OID_PAINT_BARS_TYPE =
      OID_PAINT_PREFIX + ".bars.type";
  public static final String OID_PAINT_BARS_TONE =
      OID_PAINT_PREFIX + ".bars.tone";

  public static final String OID_IP_DHCP_MODE_R = "camera.ip.dhcp.mode";
  public static final String OID_IP_ADDRESS_R = "camera.ip.address";
  public static final String OID_IP_NETMASK_R = "camera.ip.netmask";
  public static final String OID_IP_GATEWAY_R = "camera.ip.gateway";

  /**
   * The four black keys are built on OID_PAINT_PREFIX and pass isPaintControlParameter.
   */
  public static final String OID_PAINT_SHADING_MASTERPED_R =
      OID_PAINT_PREFIX + ".black.master_black";
  public static final String OID_PAINT_SHADING_REDPED_R =
      OID_PAINT_PREFIX + ".black.r";
  public static final String OID_PAINT_SHADING_GREENPED_R =
      OID_PAINT_PREFIX + ".black.g";
  public static final String OID_PAINT_SHADING_BLUEPED_R =
      OID_PAINT_PREFIX + ".black.b";

  public static final String OID_PAINT_MODE_CAMERA_R = "paint.mode.camera";
  public static final String OID_PAINT_MODE_REC_R = "paint.mode.rec";
  public static final String OID_PAINT_MODE_MENU_R = "paint.mode.menu";

  public static final String OID_PAINT_SHADING_REDFLARE_R =
      "paint.flare.r";
  public static final String OID_PAINT_SHADING_GREENFLARE_R =
      "paint.flare.g";
  public static final String OID_PAINT_SHADING_BLUEFLARE_R =
      "paint.flare.b";
  public static final String OID_PAINT_SHADING_FLARE_MODE_R =
      "paint.flare.mode";
  public static final String OID_PAINT_SHADING_FLAREBRIGHT_MODE_R =
      "paint.flare.bright.mode";

  /**
   * The detail keys mix bases: on, auto, level, frequency, crisp, hvratio, knee, limit, balance
   * and limiters use paintbox. The plus, minus, clip, source, horz/vert level and noisesupp keys
   * use "paint.".
   */
  public static final String OID_PAINT_MODE_DETAIL_R =
      OID_PAINT_PREFIX + ".detail.on";
  public static final String OID_PAINT_MODE_DETAIL_AUTO_R =
      OID_PAINT_PREFIX + ".detail.auto.on";
  public static final String OID_PAINT_MODE_DETAILLEVEL_R =
      OID_PAINT_PREFIX + ".detail.level";
  public static final String OID_PAINT_MODE_DETAILPLUS_R =
      "paint.detail.level.plus";
  public static final String OID_PAINT_MODE_DETAILMINUS_R =
      "paint.detail.level.minus";
  public static final String OID_PAINT_MODE_DETAILCLIP_R =
      "paint.detail.level.clip";
  /**
   * Holds the same text as OID_PAINT_MODE_DETAILCLIP_R, paint.detail.level.clip. The minus key
   * below adds ".minus" to it.
   */
  public static final String OID_PAINT_MODE_DETAILCLIP_PLUS_R =
      "paint.detail.level.clip";
  public static final String OID_PAINT_MODE_DETAILCLIP_MINUS_R =
      "paint.detail.level.clip.minus";
  public static final String OID_PAINT_MODE_DETAILSOURCE_R =
      "paint.detail.source";
  public static final String OID_PAINT_MODE_DETAILLEVEL_HORZ_R =
      "paint.mode.detail.level.horz";
  public static final String OID_PAINT_MODE_DETAILLEVEL_VERT_R =
      "paint.mode.detail.level.vert";
  public static final String OID_PAINT_MODE_DETAIL_FREQ_R =
      OID_PAINT_PREFIX + ".detail.frequency";
  public static final String OID_PAINT_MODE_DETAIL_FREQ_VERT_R =
      "paint.detail.frequency.vert";
  public static final String OID_PAINT_MODE_DETAIL_NOISESUPP_R =
      "paint.detail.noisesupp";
  public static final String OID_PAINT_MODE_DETAIL_CRISP_R =
      OID_PAINT_PREFIX + ".detail.crisp";
  public static final String OID_PAINT_MODE_DETAIL_HVRATIO_R =
      OID_PAINT_PREFIX + ".detail.hvratio";
  public static final String OID_PAINT_MODE_DETAIL_KNEE_R =
      OID_PAINT_PREFIX + ".detail.knee";
  public static final String OID_PAINT_MODE_DETAIL_LIMIT_R =
      OID_PAINT_PREFIX + ".detail.limit";
  public static final String OID_PAINT_MODE_DETAIL_BW_BALANCE_R =
      OID_PAINT_PREFIX + ".detail.bw.balance";
  public static final String OID_PAINT_MODE_DETAIL_WHT_LIMITER_R =
      OID_PAINT_PREFIX + ".detail.limiter.w";
  public static final String OID_PAINT_MODE_DETAIL_BLK_LIMITER_R =
      OID_PAINT_PREFIX + ".detail.limiter.b";

  /**
   * All colour detail, offset, matrix, level and phase keys are built on OID_PAINT_PREFIX.
   */
  public static final String OID_PAINT_MODE_COLOR_DETAIL_R =
      OID_PAINT_PREFIX + ".color.detail.on";
  public static final String OID_PAINT_MODE_COLOR_DETAIL_LEVEL_R =
      OID_PAINT_PREFIX + ".color.detail.level";
  public static final String OID_PAINT_MODE_COLOR_DETAIL_SAT_R =
      OID_PAINT_PREFIX + ".color.detail.sat";
  public static final String OID_PAINT_MODE_COLOR_DETAIL_PHASE_R =
      OID_PAINT_PREFIX + ".color.detail.phase";
  public static final String OID_PAINT_MODE_COLOR_DETAIL_WIDTH_R =
      OID_PAINT_PREFIX + ".color.detail.width";
  public static final String OID_PAINT_MODE_COLOR_OFFSET_R =
      OID_PAINT_PREFIX + ".color.offset";
  public static final String OID_PAINT_MODE_COLOR_MATRIX_R =
      OID_PAINT_PREFIX + ".color.matrix";
  public static final String OID_PAINT_MODE_COLOR_LEVEL_R =
      OID_PAINT_PREFIX + ".color.level";
  public static final String OID_PAINT_MODE_COLOR_PHASE_R =
      OID_PAINT_PREFIX + ".color.phase";

  /**
   * The pan and tilt speed keys sit under ptzjoystick.vel, so they are PTZ-control and velocity
   * keys at once. The ptz.*.speed max and config keys that follow are neither.
   */
  public static final String OID_PANTILT_TILT_SPEED =
      OID_PTZJOYSTICK_PREFIX + ".vel.tilt";
  public static final String OID_PANTILT_PAN_SPEED =
      OID_PTZJOYSTICK_PREFIX + ".vel.pan";
  public static final String OID_PANTILT_TILT_SPEED_MAX =
      "ptz.tilt.speed.max";
  public static final String OID_PANTILT_PAN_SPEED_MAX =
      "ptz.pan.speed.max";
  public static final String OID_PANTILT_SPEEDS_MAX =
      "ptz.pantilt.speeds.max";
  public static final String OID_PANTILT_RECALL_SPEED_CONFIG =
	  "ptz.recall.speed.config";
  public static final String OID_PANTILT_TILT_SPEED_CONFIG =
      "ptz.tilt.speed.config";
  public static final String OID_PANTILT_PAN_SPEED_CONFIG =
      "ptz.pan.speed.config";
  /**
   * A text prefix of the .tilt, .pan, .deg, .deg.tilt, .deg.pan and .home keys below, so a
   * startsWith test on it matches all of them. It is also listed in VALIDATE_EXCLUSIONS.
   */
  public static final String OID_PANTILT_COMBINED_POS =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt";
  /**
   * A prefix of OID_PANTILT_STOP (ptzjoystick.vel.pantilt.stop). It is the second entry in
   * VALIDATE_EXCLUSIONS.
   */
  public static final String OID_PANTILT_COMBINED_VEL =
      OID_PTZJOYSTICK_PREFIX + ".vel.pantilt";
  public static final String OID_PANTILT_TILT_POS =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt.tilt";
  public static final String OID_PANTILT_PAN_POS =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt.pan";
  public static final String OID_PANTILT_COMBINED_POS_DEG =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt.deg";
  public static final String OID_PANTILT_TILT_POS_DEG =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt.deg.tilt";
  public static final String OID_PANTILT_PAN_POS_DEG =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt.deg.pan";
  public static final String OID_PANTILT_TILT_POS_REL =
      "ptz.tilt.position.relative";
  public static final String OID_PANTILT_PAN_POS_REL =
      "ptz.pan.position.relative";
  public static final String OID_PANTILT_TILT_LIMIT_UP =
      "ptz.tilt.limit.up";
  public static final String OID_PANTILT_PAN_LIMIT_LEFT =
      "ptz.pan.limit.left";
  public static final String OID_PANTILT_TILT_LIMIT_DOWN =
      "ptz.tilt.limit.down";
  public static final String OID_PANTILT_PAN_LIMIT_RIGHT =
      "ptz.pan.limit.right";
  /**
   * The ptz.pantilt direction keys are not PTZ-control keys under isPtzControlParameter, unlike
   * the ptzjoystick stop, home and reset keys below.
   */
  public static final String OID_PANTILT_UP = "ptz.pantilt.up";
  public static final String OID_PANTILT_DOWN = "ptz.pantilt.down";
  public static final String OID_PANTILT_LEFT = "ptz.pantilt.left";
  public static final String OID_PANTILT_RIGHT = "ptz.pantilt.right";
  public static final String OID_PANTILT_UPLEFT = "ptz.pantilt.upleft";
  public static final String OID_PANTILT_UPRIGHT = "ptz.pantilt.upright";
  public static final String OID_PANTILT_DOWNLEFT = "ptz.pantilt.downleft";
  public static final String OID_PANTILT_DOWNRIGHT = "ptz.pantilt.downright";
  public static final String OID_PANTILT_STOP =
      OID_PTZJOYSTICK_PREFIX + OID_VEL_TAG + "pantilt.stop";
  public static final String OID_PANTILT_HOME =
      OID_PTZJOYSTICK_PREFIX + ".pos.pantilt.home";
  /**
   * A ptzjoystick key without the .vel. tag, so it is PTZ-control but not velocity.
   */
  public static final String OID_PANTILT_RESET =
      OID_PTZJOYSTICK_PREFIX + ".pantilt.reset";
  public static final String OID_PANTILT_SPEED_STEP =
      "camera.pantilt.speed.step";
  public static final String OID_PANTILT_SPEED_MODE =
      "camera.pantilt.speed.mode";

  public static final String OID_PANTILT_LIMIT_SET = "ptz.pantilt.limit.set";
  public static final String OID_PANTILT_LIMIT_CLEAR =
      "ptz.pantilt.limit.clear";

  public static final String OID_PAINT_WHITEBALANCE_AWB_R =
      "paint.whitebalance.awb";
  /**
   * Same text as OID_PAINT_WHITEBALANCE_MODE (paintbox.whitebalance.mode), so both constants
   * address one key.
   */
  public static final String OID_PAINT_WHITEBALANCE_LEVEL_R =
      "paintbox.whitebalance.mode";
  public static final String OID_PAINT_WHITEBALANCE_ABB_R =
      "paint.whitebalance.abb";

  public static final String OID_PAINT_FILTER_CLEAR_R =
      "paint.filter.clear";
  public static final String OID_PAINT_FILTER_SDCUT_R = "paint.filter.sdcut";
  public static final String OID_PAINT_FILTER_SDSQUEEZE_R =
      "paint.filter.sdsqueeze";

  /**
   * The ND-filter base is a prefix of its mode, on, auto_on, preset, inc and dec keys, and all of
   * them are paint controls.
   */
  public static final String OID_PAINT_FILTER_NDRATIO_R =
      OID_PAINT_PREFIX + ".nd_filter";
  public static final String OID_PAINT_FILTER_NDRATIO_MODE_R =
      OID_PAINT_PREFIX + ".nd_filter.mode";
  public static final String OID_PAINT_FILTER_NDRATIO_ON_R =
      OID_PAINT_PREFIX + ".nd_filter.on";
  public static final String OID_PAINT_FILTER_NDRATIO_AUTO_R =
      OID_PAINT_PREFIX + ".nd_filter.auto_on";
  public static final String OID_PAINT_FILTER_NDRATIO_PRESET_R =
      OID_PAINT_PREFIX + ".nd_filter.preset";
  public static final String OID_PAINT_FILTER_NDRATIO_INC_R =
      OID_PAINT_PREFIX + ".nd_filter.inc";
  public static final String OID_PAINT_FILTER_NDRATIO_DEC_R =
      OID_PAINT_PREFIX + ".nd_filter.dec";

  /**
   * Gamma mode, total, master black and black level use paintbox. The per-colour, inc/dec, drsoff
   * and enable keys use "paint.".
   */
  public static final String OID_PAINT_GAMMA_MODE_R =
      OID_PAINT_PREFIX + ".gamma.mode";
  public static final String OID_PAINT_GAMMA_MASTER_R =
      OID_PAINT_PREFIX + ".gamma.total";
  public static final String OID_PAINT_GAMMA_MASTER_INC_R =
      "paint.gamma.total.inc";
  public static final String OID_PAINT_GAMMA_MASTER_DEC_R =
      "paint.gamma.total.dec";
  public static final String OID_PAINT_GAMMA_RED_R = "paint.gamma.r";
  public static final String OID_PAINT_GAMMA_GREEN_R = "paint.gamma.g";
  public static final String OID_PAINT_GAMMA_BLUE_R = "paint.gamma.b";

  public static final String OID_PAINT_GAMMA_MASTER_BLACK_R =
      OID_PAINT_PREFIX + ".gamma.m_black";
  public static final String OID_PAINT_GAMMA_BLACK_LEVEL_R =
      OID_PAINT_PREFIX + ".gamma.black.level";
  public static final String OID_PAINT_GAMMA_RED_BLACK_R =
      "paint.gamma.black.r";
  public static final String OID_PAINT_GAMMA_GREEN_BLACK_R =
      "paint.gamma.black.g";
  public static final String OID_PAINT_GAMMA_BLUE_BLACK_R =
      "paint.gamma.black.b";

  public static final String OID_PAINT_GAMMA_MASTER_DRSOFF_R =
      "paint.gamma.total.drsoff";
  public static final String OID_PAINT_GAMMA_MASTER_DRSOFF_F_R =
      "paint.gamma.total.drsoff.float";
  public static final String OID_PAINT_GAMMA_RED_DRSOFF_R =
      "paint.gamma.r.drsoff";
  public static final String OID_PAINT_GAMMA_BLUE_DRSOFF_R =
      "paint.gamma.b.drsoff";
  public static final String OID_PAINT_GAMMA_DRS_ENA_R =
      "paint.gamma.drsenable";

  public static final String OID_PAINT_GAMMA_ENA_R = "paint.gamma.on";
  public static final String OID_PAINT_GAMMA_BLACK_ENA_R =
      "paint.gamma.black.on";

  /**
   * Within the knee group, only total slope, total point, on, settings, arsp, auto on and sat use
   * paintbox. The rest use "paint.".
   */
  public static final String OID_PAINT_KNEE_TOTAL_R =
      "paint.knee.total";
  public static final String OID_PAINT_KNEE_RED_R =
      "paint.knee.r";
  public static final String OID_PAINT_KNEE_BLUE_R =
      "paint.knee.b";
  public static final String OID_PAINT_KNEE_RED_SLOPE_R =
      "paint.knee.slope.r";
  public static final String OID_PAINT_KNEE_BLUE_SLOPE_R =
      "paint.knee.slope.b";
  public static final String OID_PAINT_KNEE_TOTAL_SLOPE_R =
      OID_PAINT_PREFIX + ".knee.slope.total";
  public static final String OID_PAINT_KNEE_AUTO_LEVEL_R =
      "paint.knee.auto";
  public static final String OID_PAINT_KNEE_AUTO_POINT_R =
      "paint.knee.auto.point";
  public static final String OID_PAINT_KNEE_TOTAL_POINT_R =
      OID_PAINT_PREFIX + ".knee.total.point";

  public static final String OID_PAINT_KNEE_ENA_R =
      OID_PAINT_PREFIX + ".knee.on";
  public static final String OID_PAINT_KNEE_APERTURE_ENA_R =
      "paint.knee.aperture.on";
  public static final String OID_PAINT_KNEE_APERTURE_LEVEL_R =
      "paint.knee.aperture.level";
  public static final String OID_PAINT_KNEE_SETTINGS =
      OID_PAINT_PREFIX + ".knee.settings";
  public static final String OID_PAINT_KNEE_ARSP =
      OID_PAINT_PREFIX + ".knee.arsp";
  public static final String OID_PAINT_KNEE_AUTO_ENA_R =
      OID_PAINT_PREFIX + ".knee.auto.on";
  public static final String OID_PAINT_KNEE_SAT =
      OID_PAINT_PREFIX + ".knee.sat";

  public static final String OID_CAMERA_RS485_CONTROL_R =
      "camera.rs485.enable";

  public static final String OID_PAINT_SATURATION_R = "paint.saturation";

  /**
   * Only enable and to.camera are built from this base. The state, id and red/green keys below
   * spell "tally." by hand, and the camera.tally keys are a separate family.
   */
  public static final String OID_TALLY_PARAM = "tally";
  public static final String OID_TALLY_ENABLE =
      OID_TALLY_PARAM + ".enable";
  public static final String OID_TALLY_TO_CAM =
      OID_TALLY_PARAM + ".to.camera";

  /**
   * Plain int codes that reuse values: OID_TALLY_ON, OID_RED_ON and OID_GREEN_ON are all 1, and
   * the OFF codes are all 0. Once stored as a number, they cannot be told apart.
   */
  public static final int OID_TALLY_ON = 1;
  public static final int OID_TALLY_OFF = 0;

  public static final int OID_RED_ON = 1;
  public static final int OID_GREEN_OFF = 0;
  public static final int OID_RED_OFF = 0;
  public static final int OID_GREEN_ON = 1;

  /**
   * On-air, preview and off-air are 0, 1 and 2. OID_ON_AIR shares the value 0 with OID_TALLY_OFF.
   */
  public static final int OID_ON_AIR = 0;
  public static final int OID_PREVIEW = 1;
  public static final int OID_OFF_AIR = 2;

  public static final String OID_TALLY_STATE = "tally.state";
  public static final String OID_TALLY_ID = "tally.id";
  public static final String OID_RED_TALLY_ON = "tally.redtally.on";
  public static final String OID_GREEN_TALLY_ON = "tally.greentally.on";

  /*
   * Generic Gateway properties
   */
  public static final String OID_GATEWAY_VISCA_PARAM = "params.gateway.visca";
  /**
   * Every key in this gateway group is its base plus a suffix, so renaming the base renames them
   * all.
   */
  public static final String OID_GATEWAY_VISCA_ENABLE =
      OID_GATEWAY_VISCA_PARAM + ".enable";
  public static final String OID_GATEWAY_VISCA_STATUS =
      OID_GATEWAY_VISCA_PARAM + ".status";
  public static final String OID_GATEWAY_VISCA_IPPORT =
      OID_GATEWAY_VISCA_PARAM + ".ipport";
  public static final String OID_GATEWAY_VISCA_NUMCONNECTIONS =
      OID_GATEWAY_VISCA_PARAM + ".numconnections";

  public static final String OID_GATEWAY_VISCA_BLOCK_AUTO =
      OID_GATEWAY_VISCA_PARAM + ".block.auto";
  public static final String OID_GATEWAY_VISCA_RECALL_MODE =
      OID_GATEWAY_VISCA_PARAM + ".recall.mode";
  public static final String OID_GATEWAY_VISCA_DEFAULT_CATEGORY =
      OID_GATEWAY_VISCA_PARAM + ".default.category";
  public static final String OID_GATEWAY_VISCA_ACTIVE_CATEGORY =
      OID_GATEWAY_VISCA_PARAM + ".active.category";

  /**
   * Recall mode codes are 0 for cut and 1 for run. The category "none" value is -1, distinct from
   * both.
   */
  public static final int GATEWAY_VISCA_RECALL_MODE_CUT = 0;
  public static final int GATEWAY_VISCA_RECALL_MODE_RUN = 1;
  public static final int GATEWAY_VISCA_CATEGORY_NONE = -1;

  /*
   * Furio-specific Gateway properties
   */
  public static final String OID_GATEWAY_FURIO_PARAM = "params.gateway.furio";
  /**
   * The command and status channels each have port, status and numconnections keys. The udpdirect
   * keys add an address, and the last two keys are single flags.
   */
  public static final String OID_GATEWAY_FURIO_ENABLE =
      OID_GATEWAY_FURIO_PARAM + ".enable";
  public static final String OID_GATEWAY_FURIO_COMMAND_CHANNEL_PORT =
      OID_GATEWAY_FURIO_PARAM + ".command.channel.port";
  public static final String OID_GATEWAY_FURIO_COMMAND_CHANNEL_STATUS =
      OID_GATEWAY_FURIO_PARAM + ".command.channel.status";
  public static final String OID_GATEWAY_FURIO_COMMAND_CHANNEL_NUMCONNECTIONS =
      OID_GATEWAY_FURIO_PARAM + ".command.channel.numconnections";
  public static final String OID_GATEWAY_FURIO_STATUS_CHANNEL_PORT =
      OID_GATEWAY_FURIO_PARAM + ".status.channel.port";
  public static final String OID_GATEWAY_FURIO_STATUS_CHANNEL_STATUS =
      OID_GATEWAY_FURIO_PARAM + ".status.channel.status";
  public static final String OID_GATEWAY_FURIO_STATUS_CHANNEL_NUMCONNECTIONS =
      OID_GATEWAY_FURIO_PARAM + ".status.channel.numconnections";
  public static final String OID_GATEWAY_FURIO_UDPDIRECT_PORT =
      OID_GATEWAY_FURIO_PARAM + ".udpdirect.port";
  public static final String OID_GATEWAY_FURIO_UDPDIRECT_ADDRESS =
      OID_GATEWAY_FURIO_PARAM + ".udpdirect.address";
  public static final String OID_GATEWAY_FURIO_UDPDIRECT_STATUS =
      OID_GATEWAY_FURIO_PARAM + ".udpdirect.status";
  public static final String OID_GATEWAY_FURIO_POLL_ON_STATUS =
      OID_GATEWAY_FURIO_PARAM + ".pollOnStatus";
  public static final String OID_GATEWAY_FURIO_INVERT_IRIS =
      OID_GATEWAY_FURIO_PARAM + ".invertIris";

  public static final String OID_PARAMS_ACTIVE_SESSION = "params.active.session";

  /*
   * Joystick Axis Config/Status/position data
   */
  public static final String OID_PARAMS_AXIS_SHOW_ENABLE =
      "params.axis.show.enable";

  /**
   * The two joystick-mode codes are 0 (default) and 1 (linear).
   */
  public static final String OID_PARAMS_AXIS_JOYSTICK_MODE = "params.axis.joystick.mode";
  public static final int JOYSTICK_MODE_DEFAULT = 0;
  public static final int JOYSTICK_MODE_LINEAR = 1;

  /**
   * axis.config.data begins with OID_AXIS_CONFIG_PREFIX, so isAxisConfigParameter is true for it
   * as well as for per-axis config keys. OID_AXIS_STATUS_DATA is not matched.
   */
  public static final String OID_AXIS_CONFIG_DATA = "axis.config.data";

  public static final String OID_AXIS_STATUS_DATA = "axis.status.data";

  /**
   * The prefix ends with a dot. The *_TAG strings below have no dot and each *_SUFFIX starts with
   * one, so joining a tag needs its own separator while a suffix does not.
   */
  public static final String OID_AXIS_CONFIG_PREFIX = "axis.config.";
  /**
   * Not matched by isAxisConfigParameter, because it starts with axis.activeconfig rather than
   * axis.config.
   */
  public static final String OID_AXIS_ACTIVE_CONFIG_PREFIX =
      "axis.activeconfig.";
  public static final String OID_AXIS_STATUS_PREFIX = "axis.status.";

  /**
   * Bare axis field names. limitHighVal, limitLowVal, the limit types, the access tags and the
   * velocity tags have no matching *_SUFFIX constant.
   */
  public static final String OID_AXIS_LABEL_TAG = "label";
  public static final String OID_AXIS_STATUS_TAG = "status";
  public static final String OID_AXIS_POS_TAG = "pos";
  public static final String OID_AXIS_RATIO_TAG = "ratio";
  public static final String OID_AXIS_DAMPING_TAG = "damping";
  public static final String OID_AXIS_DYNAMICRATIO_TAG = "dynamicratio";
  public static final String OID_AXIS_INVERT_TAG = "invert";
  public static final String OID_AXIS_ENABLE_TAG = "enable";
  public static final String OID_AXIS_LIMITHIGH_TAG = "limitHigh";
  public static final String OID_AXIS_LIMITLOW_TAG = "limitLow";
  public static final String OID_AXIS_LIMITHIGHVAL_TAG = "limitHighVal";
  public static final String OID_AXIS_LIMITLOWVAL_TAG = "limitLowVal";
  public static final String OID_AXIS_LIMITHIGHTYPE_TAG = "limitHighType";
  public static final String OID_AXIS_LIMITLOWTYPE_TAG = "limitLowType";
  public static final String OID_AXIS_CONFIGACCESS_TAG = "configaccess";
  public static final String OID_AXIS_CONTROLACCESS_TAG = "controlaccess";
  public static final String OID_AXIS_MAXVEL_TAG = "maxVelocity";
  public static final String OID_AXIS_MINVEL_TAG = "minVelocity";

  /**
   * Each suffix is "." followed by the tag of the same name above.
   */
  public static final String OID_AXIS_LABEL_SUFFIX = ".label";
  public static final String OID_AXIS_STATUS_SUFFIX = ".status";
  public static final String OID_AXIS_POS_SUFFIX = ".pos";
  public static final String OID_AXIS_RATIO_SUFFIX = ".ratio";
  public static final String OID_AXIS_DAMPING_SUFFIX = ".damping";
  public static final String OID_AXIS_DYNAMICRATIO_SUFFIX = ".dynamicratio";
  public static final String OID_AXIS_INVERT_SUFFIX = ".invert";
  public static final String OID_AXIS_ENABLE_SUFFIX = ".enable";
  public static final String OID_AXIS_LIMITHIGH_SUFFIX = ".limitHigh";
  public static final String OID_AXIS_LIMITLOW_SUFFIX = ".limitLow";

  /*
   * Presets service
   */
  public static final String OID_PRESET_ITEM_PREFIX = "preset.item.";
  /**
   * preset.data does not start with OID_PRESET_ITEM_PREFIX, and neither preset base starts with
   * camera.preset, so isCameraPresetParameter is false for both.
   */
  public static final String OID_PRESET_ITEM_DATA = "preset.data";

  public static final String OID_PRESET_ITEM_PRESETID_TAG = "presetid";
  public static final String OID_PRESET_ITEM_NAME_TAG = "name";
  public static final String OID_PRESET_ITEM_DURATION_TAG = "duration";
  public static final String OID_PRESET_ITEM_EXTERNALID_TAG = "externalid";
  public static final String OID_PRESET_ITEM_AXES_TAG = "axes";
  public static final String OID_PRESET_ITEM_ACCELS_TAG = "accels";
  public static final String OID_PRESET_ITEM_DECELS_TAG = "decels";

  /*
   * Bank controls
   */
  public static final String OID_BANK_ITEM_PREFIX = "bank.item.";

  /**
   * The name tag here and OID_PRESET_ITEM_NAME_TAG share the text "name".
   */
  public static final String OID_BANK_LIST_BANKID_TAG = "id";
  public static final String OID_BANK_LIST_NAME_TAG = "name";
  public static final String OID_BANK_LIST_STORED_TAG = "stored";

  /*
   * Shot controls
   */
  public static final String OID_SHOTCONTROL_PREFIX = "shotcontrol.";

  /**
   * OID_SHOTCONTROL_PREFIX already ends with a dot, so these suffixes are appended without one.
   * isShotControlParameter matches all five keys.
   */
  public static final String OID_SHOTCONTROL_CUT = OID_SHOTCONTROL_PREFIX + "cut";
  public static final String OID_SHOTCONTROL_RUN = OID_SHOTCONTROL_PREFIX + "run";
  public static final String OID_SHOTCONTROL_HALT = OID_SHOTCONTROL_PREFIX + "halt";
  public static final String OID_SHOTCONTROL_VEL_TIME =
      OID_SHOTCONTROL_PREFIX + "vel.time";
  public static final String OID_SHOTCONTROL_TIME_MODE =
      OID_SHOTCONTROL_PREFIX + "time.mode";


  /*
   * Paint configuration
   */
  public static final String OID_PAINTCONFIG_PREFIX = "params.paintconfig.";

  /**
   * The prefix starts with "params." rather than paintbox, so these keys pass
   * isPaintConfigParameter but not isPaintControlParameter.
   */
  public static final String OID_PAINTCONFIG_ENABLE =
      OID_PAINTCONFIG_PREFIX + "enable";
  public static final String OID_PAINTCONFIG_PRIMARYID =
      OID_PAINTCONFIG_PREFIX + "primaryid";
  public static final String OID_PAINTCONFIG_STATUS =
      OID_PAINTCONFIG_PREFIX + "status";
  public static final String OID_PAINTCONFIG_EXTOBJ =
      OID_PAINTCONFIG_PREFIX + "extobj";
  public static final String OID_PAINTCONFIG_SUPPORTED_CAMERAS =
      OID_PAINTCONFIG_PREFIX + "supportedcameras";
  public static final String OID_PAINTCONFIG_CAMERA_NAME =
      OID_PAINTCONFIG_PREFIX + "camera.name";
  public static final String OID_PAINTCONFIG_CAMERA_MODEL =
      OID_PAINTCONFIG_PREFIX + "camera.model";
  public static final String OID_PAINTCONFIG_CAMERA_IPADDRESS =
      OID_PAINTCONFIG_PREFIX + "camera.ipaddress";
  public static final String OID_PAINTCONFIG_CAMERA_IPPORT =
      OID_PAINTCONFIG_PREFIX + "camera.ipport";
  public static final String OID_PAINTCONFIG_CAMERA_FRAME =
      OID_PAINTCONFIG_PREFIX + "camera.frame";
  public static final String OID_PAINTCONFIG_CAMERA_SLOT =
          OID_PAINTCONFIG_PREFIX + "camera.slot";

  /*
   * Camera-Specific UDP Settings
   */
  public static final String OID_UDP_DIRECT_ADDRESS =
      "camera.udp.address";
  public static final String OID_UDP_DIRECT_PORT =
      "camera.udp.port";
  public static final String OID_UDP_DIRECT_SESSIONID =
      "camera.udp.session";

  /*
   * Camera-Specific Wiper/Washer Settings
   */
  public static final String OID_CAMERA_WIPER = "camera.wiper";
  public static final String OID_CAMERA_WASHER = "camera.washer";

  /*
   * Camera-Specific HTTP Settings
   */
  public static final String OID_HTTP_PREFIX = "params.http";
  /**
   * isHttpParam matches every key built on OID_HTTP_PREFIX, including OID_CAMERA_NAME.
   */
  public static final String OID_HTTP_COMMS_STATUS =
          OID_HTTP_PREFIX + ".comms.status";
  public static final String OID_HTTP_CONNECTION_STATUS =
          OID_HTTP_PREFIX + ".connection.status";
    public static final String OID_CAMERA_NAME =
          OID_HTTP_PREFIX + ".camera.name";
  public static final String OID_HTTP_ENABLE =
          OID_HTTP_PREFIX + ".enable";
  public static final String OID_HTTP_USER =
          OID_HTTP_PREFIX + ".username";
  public static final String OID_HTTP_IP_PORT =
          OID_HTTP_PREFIX + ".ipport";


/////////////////////////////////////////////////////////////////////////////////////////////////
  // Some default values....

  private static final String[] VALIDATE_EXCLUSIONS =
    { OID_PANTILT_COMBINED_VEL, OID_PANTILT_COMBINED_POS };

  public static final int PTZ_COMBINED_NULL_SPEED = 6168;

  /*
   * Config states
   */
  public static final int CONFIG_STATE_UNINITIALIZED = 0;
  /**
   * The config state codes run consecutively from 0 through 8 with no gaps.
   */
  public static final int CONFIG_STATE_INITIALIZING = 1;
  public static final int CONFIG_STATE_OFFLINE = 2;
  public static final int CONFIG_STATE_LOADING = 3;
  public static final int CONFIG_STATE_STANDBY = 4;
  public static final int CONFIG_STATE_READY = 5;
  public static final int CONFIG_STATE_MENU = 6;
  public static final int CONFIG_STATE_INVALIDCAM = 7;
  public static final int CONFIG_STATE_ERROR = 8;

  public static final String OID_PRESET_AXIS_VAL_NONE = "none";
  public static final String OID_PRESET_AXIS_VAL_ALL = "all";

  /*
   * Bank sort methods
   */
  public static final int OID_BANK_SORTBY_DATE = 0;
  public static final int OID_BANK_SORTBY_NAME = 1;
  public static final int OID_BANK_SORTBY_EXTID = 2;

  /**
   * Option codes: disable 0, enable 1, inc 2, dec 3.
   */
  public static final int OID_OPTION_ENABLE = 1;
  public static final int OID_OPTION_DISABLE = 0;
  public static final int OID_OPTION_INC = 2;
  public static final int OID_OPTION_DEC = 3;

  public static final int OID_PRESETS_CAMERA = 0;
  public static final int OID_PRESETS_LOCAL = 1;

  public static final int GATEWAY_BLOCK_AUTO = 1;

  public static final int OID_EXTERNALID_UNIQUENESS_DEVICE = 0;
  public static final int OID_EXTERNALID_UNIQUENESS_CATEGORY = 1;

  /**
   * The shot progress type codes are 0 to 2 and the state codes below are 0 to 7; both sets start
   * at 0 for "none".
   */
  public static final int OID_SHOT_PROGRESS_TYPE_NONE = 0;
  public static final int OID_SHOT_PROGRESS_TYPE_PRESET = 1;
  public static final int OID_SHOT_PROGRESS_TYPE_MOVE = 2;

  public static final int OID_SHOT_PROGRESS_STATE_NONE = 0;
  public static final int OID_SHOT_PROGRESS_STATE_CUE = 1;
  public static final int OID_SHOT_PROGRESS_STATE_CUT = 2;
  public static final int OID_SHOT_PROGRESS_STATE_RUN = 3;
  public static final int OID_SHOT_PROGRESS_STATE_PREPARED = 4;
  public static final int OID_SHOT_PROGRESS_STATE_COMPLETE = 5;
  public static final int OID_SHOT_PROGRESS_STATE_MOVEDAWAY = 6;
  public static final int OID_SHOT_PROGRESS_STATE_HALTED = 7;

  public static final int MENU_ENABLE_MSG_PARAM_INDEX = 4;

  public static final String LICENSE_NOT_REQUIRED_STRING = "NONE";

/////////////////////////////////////////////////////////////////////////////////////////////////
  // Some helper functions
  public static boolean isPtzControlParameter(String tgtOid) {
    // A plain text prefix test on ptzjoystick with no separator. Like every helper below, it
    // dereferences tgtOid, so a null key throws NullPointerException.
    return tgtOid.startsWith(OID_PTZJOYSTICK_PREFIX);
  }

  public static boolean isVelocityParameter(String tgtOid) {
    // Uses contains rather than startsWith, so the tag may appear anywhere.
    // ptzjoystick.vel.zoom.stop gives true; ptzjoystick.pos.zoom gives false.
    return tgtOid.contains(OID_VEL_TAG);
  }

  public static boolean isPaintControlParameter(String tgtOid) {
    // Matches paintbox keys only. paint.bright gives false because it lacks the "box" letters.
    return tgtOid.startsWith(OID_PAINT_PREFIX);
  }

  public static boolean isFocusModeParameter(String tgtOid) {
    // Exact equality against four fixed keys. A key that merely starts with one of them, such as
    // ptzjoystick.focus.mode.x, gives false.
    if (tgtOid.equals(GenericProtocolAdapter.OID_FOCUS_AUTO)
        || tgtOid.equals(GenericProtocolAdapter.OID_FOCUS_MODE)
        || tgtOid.equals(GenericProtocolAdapter.OID_FOCUS_SMART_AF)
        || tgtOid.equals(GenericProtocolAdapter.OID_FOCUS_ONEPUSH_AUTO)) {
      return true;
    }
    return false;
  }

  public static boolean isCameraPresetParameter(String tgtOid) {
    // Prefix test on camera.preset, so camera.preset.set, camera.preset.speed and
    // camera.preset.motion.sync all give true.
    return tgtOid.startsWith(GenericProtocolAdapter.OID_PRESET);
  }

  public static boolean isAxisConfigParameter(String tgtOid) {
    // True for axis.config.data and any axis.config.* key, false for axis.activeconfig.* and
    // axis.status.*.
    return tgtOid.startsWith(GenericProtocolAdapter.OID_AXIS_CONFIG_PREFIX);
  }

  public static boolean isCameraSettingsParameter(String tgtOid) {
    // Defined by exclusion: anything that is neither PTZ-control nor paint-control counts as a
    // setting, including model, shot-control, preset and HTTP keys. ptz.zoom.tele.fixed gives
    // true; ptzjoystick.vel.zoom.stop gives false.
    return !isPtzControlParameter(tgtOid) && !isPaintControlParameter(tgtOid);
  }

  public static boolean isModelParameter(String tgtOid) {
    // True for every OID_MODEL_* key, such as params.model.presets.max.
    return tgtOid.startsWith(OID_MODEL_PREFIX);
  }

  public static boolean isShotControlParameter(String tgtOid) {
    // True for shotcontrol.cut, shotcontrol.run, shotcontrol.halt, shotcontrol.vel.time and
    // shotcontrol.time.mode.
    return tgtOid.startsWith(OID_SHOTCONTROL_PREFIX);
  }

  public static boolean isPaintConfigParameter(String tgtOid) {
    // Requires the trailing dot in params.paintconfig., so the bare text params.paintconfig gives
    // false.
    return tgtOid.startsWith(OID_PAINTCONFIG_PREFIX);
  }

  public static boolean isHttpParam(String tgtOid) {
    // No trailing dot in the prefix, so any key beginning params.http matches, for example
    // params.http.camera.name.
    return tgtOid.startsWith(OID_HTTP_PREFIX);
  }

  public static boolean isIncrementParam(String tgtOid) {
    // Suffix test only: paintbox.mastergain.inc gives true, paint.detail.level.plus gives false.
    return tgtOid.endsWith(OID_SUFFIX_INCREMENT);
  }

  public static boolean isDecrementParam(String tgtOid) {
    // Mirror of isIncrementParam: paint.expcomp.dec gives true.
    return tgtOid.endsWith(OID_SUFFIX_DECREMENT);
  }

  public static boolean isAchWhiteBalanceParam(String tgtOid) {
    // True for the paintbox.whitebalance.gain.r/g/b.ach keys.
    return tgtOid.endsWith(OID_SUFFIX_PAINT_SHADING_ACH);
  }

  public static boolean isBchWhiteBalanceParam(String tgtOid) {
    // True for the paintbox.whitebalance.gain.r/g/b.bch keys.
    return tgtOid.endsWith(OID_SUFFIX_PAINT_SHADING_BCH);
  }

  public static boolean isVarWhiteBalanceParam(String tgtOid) {
    // True for the paintbox.whitebalance.gain.r/g/b.var keys.
    return tgtOid.endsWith(OID_SUFFIX_PAINT_SHADING_VAR);
  }

  /**
   * Returns the class's own array, the same instance on every call, holding the combined pan/tilt
   * velocity and position keys. A write into it is seen by all later callers.
   */
  public static String[] getValidateExclusions() {
    return VALIDATE_EXCLUSIONS;
  }

  /**
   * Builds a new Shot from the id alone on every call. Because the method is an instance method, a
   * subclass can override it.
   */
  public Shot getShot(int shotId) {
    return new Shot(shotId);
  }

  /**
   * The base version ignores its argument, null included.
   */
  public boolean isSpeedByZoomActive(Integer speedByZoomByte) {
    // If no implementation then speedByZoom is not available
    return false;
  }

  /**
   * Fits a caption to textSize characters and keeps a trailing ">" from touching whatever follows.
   * A textSize of 0 or less means no limit. Worked example: "Cam>1" with textSize 4 is cut to
   * "Cam>", then becomes "Cam" plus a space, giving "Cam ".
   */
  public static String formatCaption(String caption, int textSize) {
	// A null caption becomes empty, so the length and endsWith calls below always have a string to
	// work on.
	if ( caption == null ) {
	    caption = "";
	}

    // Truncation happens only for a positive textSize; otherwise any length is kept.
    if ( (textSize > 0) && (caption.length() > textSize)) {
        caption = caption.substring(0,textSize);
    }
    // A caption ending in ">" gets a trailing space, except when textSize is 1. In that case a
    // lone ">" is returned as is, because there is no room for a space.
    if ( caption.endsWith(">") && (textSize != 1)) {
	    // At exactly the limit, the last character is dropped so the added space keeps the length
	    // within textSize. "Wide>" with textSize 5 becomes "Wide ".
	    if ( (textSize > 0) && (caption.length() == textSize) ) {
		  caption = caption.substring(0,textSize-1);
	    }
	    // Under the limit, or with no limit, the space is simply appended: "Pan>" with textSize 10
	    // gives "Pan> ", and with textSize 0 it also gives "Pan> ".
	    caption = caption + " ";
	}

	// For any textSize greater than 0, the returned caption never exceeds textSize characters.
	return caption;
  }
}
