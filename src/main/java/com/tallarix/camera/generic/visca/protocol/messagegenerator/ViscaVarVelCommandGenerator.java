/*
 * Sets a single velocity argument byte by joining a direction prefix with the low nibble of the
 * speed. It relies on ViscaStd04CommandGenerator for the message layout and the argument position.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * Sends Visca velocity commands with a single argument byte.
 * 
 * A signed int 'vel' value is passed to this class. The argument byte is the low
 * half-byte of the absolute value of vel combined with posPrefix when vel is positive,
 * or with negPrefix when vel is negative. A vel of 0 gives an argument byte of 0.
 */
public class ViscaVarVelCommandGenerator extends ViscaStd04CommandGenerator {

	private static final byte MASK = (byte)0x0F;

	private final byte negPrefix;
	private final byte posPrefix;
	
	public ViscaVarVelCommandGenerator(byte cmdByte, byte posPrefix, byte negPrefix) {
		super(cmdByte);
		this.negPrefix = negPrefix;
		this.posPrefix = posPrefix;
	}

	@Override
	protected void setArg(byte[] msg, Integer arg) throws MessageHandlerException {
		
		if(arg == null) {
			throw new MessageHandlerException("ViscaVarVelCommandGenerator setArg passed null value ");
		}
		
		// if arg == 0, the argument byte stays 0
		byte value = (byte)0;
		
		int vel = (int)arg;
		if(vel > 0) {
			// With posPrefix 0x10, an arg of 5 gives 0x15; an arg of 18 keeps only its low nibble
			// and gives 0x12.
			value = (byte)((vel & MASK) | posPrefix);
		} else if(vel < 0) {
			// With negPrefix 0x20, -3 gives 0x23.
			value = (byte)(Math.abs(vel) & MASK | negPrefix);
		}
		msg[getArgIndex()] = value;
	}
}
