/*
 * Routes each incoming VISCA request, given as raw bytes, to the handler registered for it and
 * returns that handler's reply bytes. processRequest first runs validateMessage (length 4 to 32,
 * last byte 0xFF); then byte 1 picks the command table or the inquiry table, and bytes 2 and 3
 * pick the handler inside it. Any failure along the way logs a reason and returns getSyntaxErr().
 * Both tables are two-level HashMaps, category byte to type byte to handler, filled by the private
 * constructor and shared through the single instance that getViscaMessageRequestProcessor creates
 * on its first call. Handlers implement the same interface as the dispatcher and receive the full
 * request array.
 */
package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;

import java.util.HashMap;

/**
 * Singleton class to process Visca Messages by mapping Visca commands and
 * inquiries, keyed by category and type byte, to the request processors
 * that handle the corresponding parameters.
 */
public class ViscaMessageRequestProcessor implements IViscaMessageRequestProcessor {
	
	
	/**
	 * Smallest length validateMessage accepts, which also guarantees that indices 1 to 3 exist
	 * when dispatch reads them. At exactly 4 bytes the last byte must be the 0xFF stop byte, so
	 * the type byte read at index 3 is 0xFF. For example, 81 01 04 FF passes validation, then
	 * fails the lookup under category 0x04.
	 */
	protected static final int VISCA_MIN_REQUEST_LEN = 4;
	/**
	 * Upper bound checked by validateMessage; a 33-byte array is rejected before its stop byte is
	 * examined.
	 */
	protected static final int VISCA_MAX_REQUEST_LEN = 32;
	
	
	/**
	 * Byte 0 is never read here; dispatch starts at this index.
	 */
	protected static final int VISCA_MSG_TYPE_INDEX = 1;
	/**
	 * Only these two values at index 1 are dispatched: 0x01 selects commandMap and 0x09 selects
	 * inquiryMap. Any other value is answered with the syntax error reply.
	 */
	protected static final byte VISCA_MSG_TYPE_COMMAND  = (byte)0x01;
	protected static final byte VISCA_MSG_TYPE_INQUIRY  = (byte)0x09;
		
	/**
	 * The byte at this index is the outer key of both tables.
	 */
	protected static final int VISCA_MSG_CAT_INDEX = 2;
	protected static final byte VISCA_MSG_CAT_04 = (byte)0x04;
	protected static final byte VISCA_MSG_CAT_06 = (byte)0x06;
	protected static final byte VISCA_MSG_CAT_7E = (byte)0x7E;
	
	/**
	 * These type bytes are looked up under category 0x7E only. The same values under 0x04 or 0x06
	 * are unrelated keys; for example, (0x04, 0x04) is the blue gain up/down command.
	 */
	protected static final byte VISCA_MSG_SUBCAT_7E01 = (byte)0x01;
	protected static final byte VISCA_MSG_SUBCAT_7E04 = (byte)0x04;
	
	/**
	 * The byte at this index is the inner key, called cmdType or inqType by the lookup methods.
	 */
	protected static final int VISCA_MSG_SUBCAT_INDEX = 3;
	protected static final int VISCA_MSG_ARG_INDEX = 4;
	
	// Singleton instance
    private static ViscaMessageRequestProcessor single;
	
	/**
	 * Creates the instance on the first call. It is synchronized so that two threads calling at
	 * once cannot each build one, and the constructor has filled both tables before any caller
	 * receives the reference.
	 */
	public synchronized static ViscaMessageRequestProcessor getViscaMessageRequestProcessor(){
		if (single == null) {
			single= new ViscaMessageRequestProcessor();
		} 
		return single;
	}
	
	// visca command to digest command map
	private HashMap<Byte, HashMap<Byte,IViscaMessageRequestProcessor>> commandMap;
	/**
	 * Same category to type to handler shape as commandMap, kept separate because one byte pair
	 * can lead to different handlers. For example, (0x04, 0x00) reaches a set processor as a
	 * command and a get processor as an inquiry.
	 */
	private HashMap<Byte, HashMap<Byte,IViscaMessageRequestProcessor>> inquiryMap;
	
	/**
	 * Private, so instances come only from getViscaMessageRequestProcessor.
	 */
	private ViscaMessageRequestProcessor() {
		commandMap = new HashMap<Byte, HashMap<Byte,IViscaMessageRequestProcessor>>();
		inquiryMap = new HashMap<Byte, HashMap<Byte,IViscaMessageRequestProcessor>>();
		
		// The maps must exist before these calls, because the add methods dereference the fields
		// without null checks. The two tables are filled independently, so their relative order
		// has no effect.
		populateCommandMap();
		populateInquiryMap();
	}
	
	/**
	 * Populate the command map to figure out which digest parameters correspond
	 * to the given command.
	 */
	protected void populateCommandMap() {
		// CAMERA POWER ON
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x00, new ViscaStdMessageSetRequestProcessor("camera.power.on"));
		
		// CAMERA MENU ON
		addToCommandMap (VISCA_MSG_CAT_06, (byte)0x06, new ViscaStdMessageSetRequestProcessor("onscreen.menu.on"));
		
		// IR RECEIVE ENA
		addToCommandMap (VISCA_MSG_CAT_06, (byte)0x08, new ViscaStdMessageSetRequestProcessor("camera.ir.receive.ena"));
		
		// AUTOEXPOSURE MODE
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x39, new ViscaStdMessageSetRequestProcessor("paintbox.autoexposure.mode"));
		
		// CAMERA POWER ON
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x00, new ViscaStdMessageSetRequestProcessor("camera.power.on"));
		
		// IRIS UP/DOWN
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x0B, 
				new ViscaUpDownMessageSetRequestProcessor("paintbox.iris.control.inc", "paintbox.iris.control.dec"));
		
		// IRIS DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x4B, 
				new ViscaHalfByteMessageSetRequestProcessor("paintbox.iris.control", 2, 2));
		
		// SHUTTER UP/DOWN
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x0A, 
				new ViscaUpDownMessageSetRequestProcessor("paintbox.shutter.preset.inc", "paintbox.shutter.preset.dec"));
		
		// SHUTTER DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x4A, 
				new ViscaHalfByteMessageSetRequestProcessor("paintbox.shutter.preset", 2, 2));
		
		// MASTER GAIN UP/DOWN
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x0C, 
				new ViscaUpDownMessageSetRequestProcessor("paintbox.mastergain.inc", "paintbox.mastergain.dec"));
		
		// MASTER GAIN DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x4C, 
				new ViscaHalfByteMessageSetRequestProcessor("paintbox.mastergain", 2, 2));
		
		// WB MODE
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x35, new ViscaStdMessageSetRequestProcessor("paintbox.whitebalance.mode"));
		
		// WB CHROMA GAIN R UP/DOWN
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x03, 
				new ViscaUpDownMessageSetRequestProcessor("paintbox.whitebalance.gain.r.inc", "paintbox.whitebalance.gain.r.dec"));
		
		// WB CHROMA GAIN R DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x43, 
				new ViscaHalfByteMessageSetRequestProcessor("paintbox.whitebalance.gain.r", 2, 2));
		
		// WB CHROMA GAIN B UP/DOWN
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x04, 
				new ViscaUpDownMessageSetRequestProcessor("paintbox.whitebalance.gain.b.inc", "paintbox.whitebalance.gain.b.dec"));
		
		// WB CHROMA GAIN B DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x44, 
				new ViscaHalfByteMessageSetRequestProcessor("paintbox.whitebalance.gain.b", 2, 2));
		
		// CAMERA ZOOM VEL
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x07, 
				new ViscaVelMessageSetRequestProcessor("ptzjoystick.vel.zoom.tele.fixed", 
						"ptzjoystick.vel.zoom.wide.fixed",
						"ptzjoystick.vel.zoom", (byte)0x20, (byte)0x30));
		
		// CAMERA DZOOM
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x06, new ViscaStdMessageSetRequestProcessor("ptzjoystick.dzoom.on"));
		
		// CAMERA 7E04 - DZoom Mode
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E04, new Visca7E04MessageSetRequestProcessor());
		
		// ZOOM DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x47, 
				new ViscaHalfByteMessageSetRequestProcessor("ptzjoystick.pos.zoom", 0, 4));
		
		// AUTO FOCUS MODE
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x38, new ViscaStdMessageSetRequestProcessor("ptzjoystick.focus.auto_on"));
		
		// CAMERA FOCUS VEL
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x08, 
				new ViscaVelMessageSetRequestProcessor("ptzjoystick.vel.focus.far.fixed",
						"ptzjoystick.vel.focus.near.fixed", 
						"ptzjoystick.vel.focus", (byte)0x30, (byte)0x20));
		
		// FOCUS DIRECT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x48, 
				new ViscaHalfByteMessageSetRequestProcessor("ptzjoystick.pos.focus", 0, 4));
		
		// PAN TILT VEL
		addToCommandMap (VISCA_MSG_CAT_06, (byte)0x01, 
				new ViscaPanTiltVelMessageSetRequestProcessor("ptzjoystick.vel.pantilt"));
		
		// CAMERA PRESET RESET/SET/CUT
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x3F, 
				new ViscaPresetMessageSetRequestProcessor("camera.preset.reset",
						"camera.preset.set", "camera.preset.cut"));
		
		// CAMERA IR ENABLE - 06 C0
		addToCommandMap (VISCA_MSG_CAT_06, (byte)0xC0, new ViscaStdMessageSetRequestProcessor("ptzjoystick.enable"));
		
		// KNEE COMMANDS
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.knee.on"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.knee.auto.on"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.knee.slope.total"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.knee.total.point"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.knee.sat"));
		
		// DETAIL COLOR COMMANDS
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.detail.on"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.detail.level"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.detail.sat"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.detail.phase"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.detail.width"));
		
		// DETAIL COMMANDS
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.on"));
		// This entry has its own key (0x04, 0x42), so it stays in the table when the 7E 01 handler
		// below is registered, unlike the surrounding (0x7E, 0x01) entries.
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x42, new ViscaStdMessageSetRequestProcessor("paintbox.detail.level"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.frequency"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.crisp"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.hvratio"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.knee"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.limiter.w"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.detail.limiter.b"));
		
		// GAMMA COMMANDS
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x5B, new ViscaStdMessageSetRequestProcessor("paintbox.gamma.mode"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.gamma.total"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.gamma.m_black"));
		
		// BARS ON/OFF AND COLOR OFFSET
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x7D, new ViscaStdMessageSetRequestProcessor("paintbox.bars.on"));
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.offset"));
		
		// COLOR MATRIX, LEVEL AND PHASE
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageSetRequestProcessor("paintbox.color.matrix"));
		// Level and phase sit under category 0x04 with distinct type bytes 0x49 and 0x4F, so each
		// keeps its own handler.
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x49, new ViscaStdMessageSetRequestProcessor("paintbox.color.level"));
		addToCommandMap (VISCA_MSG_CAT_04, (byte)0x4F, new ViscaStdMessageSetRequestProcessor("paintbox.color.phase"));
		
		// CAMERA 7E01 - DTE SETTINGS: registered after the other (0x7E, 0x01) entries, which it
		// replaces, as it alone reads the parameter byte of a 7E 01 message.
		addToCommandMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new Visca7E01MessageSetRequestProcessor());
	}
	
	/**
	 * Populate the inquiry map to digest command map to figure out which digest 
	 * parameters correspond to the given inquiry.
	 */
	protected void populateInquiryMap() {
		// CAMERA POWER ON
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x00, new ViscaStdMessageGetRequestProcessor("camera.power.on"));
		
		// CAMERA MENU ON
		addToInquiryMap (VISCA_MSG_CAT_06, (byte)0x06, new ViscaStdMessageGetRequestProcessor("onscreen.menu.on"));
		
		// AUTOEXPOSURE MODE
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x39, new ViscaStdMessageGetRequestProcessor("paintbox.autoexposure.mode"));
		
		// AUTO FOCUS MODE
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x38, new ViscaStdMessageGetRequestProcessor("ptzjoystick.focus.auto_on"));
		
		// IRIS DIRECT
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x4B, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.iris.control", 2, 2));
		
		// SHUTTER DIRECT
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x4A, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.shutter.preset", 2, 2));
		
		// MASTER GAIN DIRECT
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x4C, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.mastergain", 2, 2));
		
		// WB CHROMA GAIN R DIRECT
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x43, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.whitebalance.gain.r", 2, 2));
		
		// WB CHROMA GAIN B DIRECT
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x44, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.whitebalance.gain.b", 2, 2));
		
		// WB MODE
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x35, new ViscaStdMessageGetRequestProcessor("paintbox.whitebalance.mode"));
		
		// CAMERA IR ENABLE - 06 C0
		addToInquiryMap (VISCA_MSG_CAT_06, (byte)0xC0, new ViscaStdMessageGetRequestProcessor("ptzjoystick.enable"));
		
		// KNEE COMMANDS
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageGetRequestProcessor("paintbox.knee.on"));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageGetRequestProcessor("paintbox.knee.auto.on"));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.knee.slope.total", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.knee.total.point", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.knee.sat", 2, 2));
		
		// DETAIL COLOR COMMANDS
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageGetRequestProcessor("paintbox.color.detail.on"));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.detail.level", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.detail.sat", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.detail.phase", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.detail.width", 2, 2));
		
		// DETAIL COMMANDS
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageGetRequestProcessor("paintbox.detail.on"));
		// The detail level inquiry uses a half-byte get processor, while the command at the same
		// key uses the standard set processor; the two tables choose handler kinds independently.
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x42, new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.level", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.frequency", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.crisp", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.hvratio", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.knee", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.limiter.w", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.detail.limiter.b", 2, 2));
		
		// GAMMA COMMANDS
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x5B, new ViscaStdMessageGetRequestProcessor("paintbox.gamma.mode"));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.gamma.total", 2, 2));
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.gamma.m_black", 2, 2));
		
		// BARS ON/OFF AND COLOR OFFSET
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x7D, new ViscaStdMessageGetRequestProcessor("paintbox.bars.on"));
		// Passes (3, 1) to the half-byte processor instead of the (2, 2) used by most half-byte
		// inquiries here; the numbers are handed to the processor unchanged.
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, 
				new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.offset", 3, 1));
		
		// COLOR MATRIX, LEVEL AND PHASE
		addToInquiryMap (VISCA_MSG_CAT_7E, VISCA_MSG_SUBCAT_7E01, new ViscaStdMessageGetRequestProcessor("paintbox.color.matrix"));
		// Level and phase inquiries pass (2, 1) to the half-byte processor, while the command side
		// of both keys uses the standard set processor.
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x49, new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.level", 2, 1));
		addToInquiryMap (VISCA_MSG_CAT_04, (byte)0x4F, new ViscaHalfByteMessageGetRequestProcessor("paintbox.color.phase", 2, 1));
	}
	
	/**
	 * Creates the inner map the first time a category is seen, then stores the handler under the
	 * type byte.
	 */
	protected void addToCommandMap(byte category, byte cmdType, IViscaMessageRequestProcessor messageProcessor) {
		HashMap<Byte,IViscaMessageRequestProcessor> catMap = commandMap.get(category); 
		if (catMap == null){
			catMap = new HashMap<Byte,IViscaMessageRequestProcessor>();
			commandMap.put (category, catMap);
		}
		// put replaces any handler already stored for the same category and type, so when a key is
		// registered twice the later registration is the one dispatched. For (0x04, 0x00), both
		// registrations name camera.power.on.
		catMap.put(cmdType, messageProcessor);
	}
	
	/**
	 * Removing a category or type that was never registered does nothing.
	 */
	protected void removeFromCommandMap(byte category, byte cmdType) {
		HashMap<Byte,IViscaMessageRequestProcessor> catMap = commandMap.get(category); 
		if (catMap != null){
			catMap.remove(cmdType);
			// Dropping the empty inner map changes the logged reason for a later request in that
			// category from "command type ... not supported" to "command category ... not
			// supported". The reply is the syntax error either way.
			if (catMap.isEmpty()) {
				commandMap.remove(category);
			}
		}
	}
	
	/**
	 * Mirror of addToCommandMap for inquiryMap, with the same rule that a later registration
	 * replaces an earlier one for the same key.
	 */
	protected void addToInquiryMap(byte category, byte cmdType, IViscaMessageRequestProcessor messageProcessor) {
		HashMap<Byte,IViscaMessageRequestProcessor> catMap = inquiryMap.get(category); 
		if (catMap == null){
			catMap = new HashMap<Byte,IViscaMessageRequestProcessor>();
			inquiryMap.put (category, catMap);
		}
		catMap.put(cmdType, messageProcessor);
	}
	
	/**
	 * Mirror of removeFromCommandMap for inquiryMap, including removal of an inner map once it
	 * becomes empty.
	 */
	protected void removeFromInquiryMap(byte category, byte cmdType) {
		HashMap<Byte,IViscaMessageRequestProcessor> catMap = inquiryMap.get(category); 
		if (catMap != null){
			catMap.remove(cmdType);
			if (catMap.isEmpty()) {
				inquiryMap.remove(category);
			}
		}
	}
	
	/**
	 * The checks run in this order so that each guards the next: the null test comes before
	 * reading the length, and the length test ensures at least 4 bytes before the last byte is
	 * indexed. Only the first failing check is logged, and device is used only for its logger on
	 * failure. For example, 81 01 04 00 02 FF passes, and 81 09 04 00 is rejected for lacking the
	 * stop byte.
	 */
	protected boolean validateMessage(IViscaGatewayDevice device, byte[] inBytes) {
		boolean valid = true;
		
		// validate
		// check length
		if (inBytes == null) {
			device.getLogger().error("Visca Message Request Validation failed - payload is null.");
			valid = false;
		} else if ((inBytes.length < VISCA_MIN_REQUEST_LEN) || (inBytes.length > VISCA_MAX_REQUEST_LEN)) {
			// The length is appended as a decimal int, so a 40-byte payload logs "40".
			device.getLogger().error(
					new StringBuilder()
							.append("Visca Message Request Validation failed - payload has invalid length ")
							.append(inBytes.length).toString());
			valid = false;
		} else if (inBytes[inBytes.length - 1] != (byte)0xFF) {
			// the last byte must be the stop byte
			device.getLogger().error("Visca Message Request Validation failed - no stop byte.");
			valid = false;
		}
		
		return valid;
	}
	

	/**
	 * Function to map the given bytes to the matching command or inquiry
	 * processor and return its response.
	 * @param device - device for which this command applies
	 * @param inBytes - the raw bytes that come in
	 * @param sessionId - the session the request came from
	 * @return byte array - the response
	 */
	@Override
	public byte[] processRequest(IViscaGatewayDevice device, byte[] inBytes, ISessionId sessionId){
		// Validate
		if (!validateMessage(device, inBytes)) {
			// Input that fails validation never reaches a handler.
			return getSyntaxErr();
		}
		
		// Index 1 exists because validation required at least 4 bytes. Example: for 81 01 04 00 02
		// FF, byte 1 is 0x01, giving the command path; byte 2 (0x04) and byte 3 (0x00) then select
		// the camera.power.on set processor.
		byte msgType = inBytes[VISCA_MSG_TYPE_INDEX];
		if (msgType == VISCA_MSG_TYPE_COMMAND) {
			return processCommand(device, inBytes, sessionId);
		} else if (msgType == VISCA_MSG_TYPE_INQUIRY) {
			return processInquiry(device, inBytes, sessionId);
		}
		
		// Reached for any other type byte, for example 0x00 or 0x02 at index 1.
		logParseError(device, inBytes, "invalid message type byte");
		return getSyntaxErr();
	}

	protected byte[] processCommand(IViscaGatewayDevice device, byte[] inBytes, ISessionId sessionId) {
		// Starts as the syntax error reply and is replaced only when a handler is found, so an
		// unknown category and an unknown type both end here after logging.
		byte[] retBytes = getSyntaxErr();
		
		byte cmdCat = inBytes[VISCA_MSG_CAT_INDEX];
		byte cmdType = inBytes[VISCA_MSG_SUBCAT_INDEX];
		
		HashMap<Byte, IViscaMessageRequestProcessor> catMap = commandMap.get(cmdCat);
		if (catMap != null) {
			IViscaMessageRequestProcessor px = catMap.get(cmdType);
			if (px != null) {
				// The handler receives the whole array, header and stop byte included, and reads
				// its own parameters from it. Its return value is passed back as the reply.
				retBytes = px.processRequest(device, inBytes, sessionId);
			} else {
				// StringBuilder has no byte overload, so the byte widens to int and is logged as
				// signed decimal: type 0xC0 appears as -64 and 0x4B as 75.
				logParseError(device, inBytes, 
						new StringBuilder().append("command type ").append(cmdType).append(" not supported.").toString());
			}
		} else {
			logParseError(device, inBytes, 
					new StringBuilder().append("command category ").append(cmdCat).append(" not supported.").toString());
		}
		
		return retBytes;
	}

	/**
	 * Same two-step lookup as processCommand, run against inquiryMap. A pair registered only as a
	 * command, such as IRIS UP/DOWN (0x04, 0x0B), fails here and logs "inquiry type 11 not
	 * supported."
	 */
	protected byte[] processInquiry(IViscaGatewayDevice device, byte[] inBytes, ISessionId sessionId) {
		byte[] retBytes = getSyntaxErr();
		
		byte inqCat = inBytes[VISCA_MSG_CAT_INDEX];
		byte inqType = inBytes[VISCA_MSG_SUBCAT_INDEX];
		
		HashMap<Byte, IViscaMessageRequestProcessor> catMap = inquiryMap.get(inqCat);
		if (catMap != null) {
			IViscaMessageRequestProcessor px = catMap.get(inqType);
			if (px != null) {
				// As with commands, the handler gets the unmodified request and its reply is
				// returned without change.
				retBytes = px.processRequest(device, inBytes, sessionId);
			} else {
				logParseError(device, inBytes, 
						new StringBuilder().append("inquiry type ").append(inqType).append(" not supported.").toString());
			}
		} else {
			// The category byte is also logged as signed decimal; 0x7E logs as 126, while a byte
			// of 0x81 would log as -127.
			logParseError(device, inBytes, 
					new StringBuilder().append("inquiry category ").append(inqCat).append(" not supported.").toString());
		}
		
		return retBytes;
	}
}
