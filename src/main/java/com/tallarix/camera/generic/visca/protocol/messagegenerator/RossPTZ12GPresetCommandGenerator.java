/*
 * Builds VISCA preset frames for the Ross PTZ12G from a preset number, splitting the range 0..255
 * into two banks of 128. getMessageBytes checks the value's type, copies the template and picks
 * the command byte by bank. It then calls setArg, which range-checks the number and writes it
 * relative to the start of its bank.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class RossPTZ12GPresetCommandGenerator implements IViscaMessageByteGenerator {

	private final byte cmdByte;
	
	static private final byte[] BASE_MSG = {(byte)0x80, (byte)0x01, (byte)0x04, (byte)0x3f, (byte)0x00, (byte)0x00, (byte)0xFF};
	
	static private final int CMD_INDEX = 4;
	static private final int ARG_INDEX = 5;
	
	/**
	 * Caps maxPresets so that an upper-bank preset minus BANK_SIZE still fits in one byte: 255 -
	 * 128 = 127.
	 */
	static private final int MAX_MAX_PRESETS = 255;
	
	private final int maxPresets;

	static private final int UPPER_BANK_COMMAND_OFFSET = 0x10;
	static private final int BANK_SIZE = 128;
	
	public RossPTZ12GPresetCommandGenerator(byte cmdByte, int maxPresets) {
		if (maxPresets > MAX_MAX_PRESETS)
			throw new IllegalArgumentException("RossPTZ12GPresetCommandGenerator passed invalid maxPresets " + maxPresets);
		this.maxPresets = maxPresets;
		this.cmdByte = cmdByte;
	}
	
	protected byte[] getBaseMsg() { return BASE_MSG; }
	
	protected int getCmdIndex() { return CMD_INDEX; }
	protected int getArgIndex() { return ARG_INDEX; }

	@Override
	public ViscaSerialCommand getMessageBytes(Object value) throws MessageHandlerException {
		if (!(value instanceof Integer))
			throw new MessageHandlerException("RossPTZ12GPresetCommandGenerator value is not of type Integer.");
		
		// Copying keeps the shared static template unchanged from one call to the next.
		byte[] msgBytes = getBaseMsg().clone();

		// Example: preset 130 with cmdByte 0x01 gets command byte 0x11 here and argument 130 - 128
		// = 2 in setArg, while preset 127 keeps 0x01 and argument 127.
		if( ((Integer)value).intValue() >= BANK_SIZE ) {
			msgBytes[getCmdIndex()] = (byte)(cmdByte+UPPER_BANK_COMMAND_OFFSET);
		}
		else {
			msgBytes[getCmdIndex()] = cmdByte;
		}
		
		setArg(msgBytes, (Integer)value);
 		return new ViscaSerialCommand(msgBytes);
	}

	protected void setArg(byte[] msgBytes, Integer value) throws MessageHandlerException {
		if (value == null)
			throw new MessageHandlerException("RossPTZ12GPresetCommandGenerator setArg passed null value.");
		// A value above maxPresets is rejected after the command byte has been written, but the
		// exception discards the half-built local copy.
		if ((value < 0) || (value > maxPresets))
			throw new MessageHandlerException("RossPTZ12GPresetCommandGenerator setArg passed invalid preset number " + value);

		// Presets in the upper bank are sent relative to the bank start
		if( value >= BANK_SIZE ) {
			value = value - BANK_SIZE;
		}
		
		msgBytes[getArgIndex()] = value.byteValue();
	}


}
