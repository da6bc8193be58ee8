/*
 * Sends 7E 04 velocity commands where the direction is carried in the top nibble of the half-byte
 * argument. The constructor shifts each prefix into that nibble once. setArg then combines the
 * prefix with the magnitude and hands the result to the superclass for encoding.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * Sends Visca commands of the form:
 * 
 * ..., FF
 * 
 * Where '...' includes the following 5 bytes:
 *  {80, 01, 7E, 04, CMD}
 *  
 * and 'CMD' is the value defined by the enum value.
 * 
 * A signed int 'vel' value is passed to this class. The prefix is shifted into the
 * most significant half-byte of the argument. If vel is positive then posPrefix is
 * added to vel; if vel is negative then negPrefix is added to the absolute value of vel.
 * A vel of 0 is sent unchanged.
 */
public class ViscaVar7E04VelCommandGenerator extends ViscaStd7E04HalfByteArgCommandGenerator {

	private final int posPrefix;
	private final int negPrefix;
	
	public ViscaVar7E04VelCommandGenerator(byte cmdByte, int argLength, byte posPrefix, byte negPrefix) {
		super(cmdByte, argLength);
		
		// With argLength 2 the shift is 4, so a posPrefix of 0x01 becomes 0x10.
		final byte velByteShift = (byte)((argLength - 1) * 4);
		this.posPrefix = posPrefix << velByteShift;
		this.negPrefix = negPrefix << velByteShift;
	}

	@Override
	protected void setArg(byte[] msg, Integer arg) throws MessageHandlerException {

		if(arg == null) {
			throw new MessageHandlerException("ViscaStd7E04HalfByteArgCommandGenerator setArg passed null value ");
		}

		int vel = arg;
		// With that prefix, an arg of 5 becomes 0x15 and is sent as the nibbles 1 and 5.
		if(vel > 0) {
			vel += posPrefix;
		} else if(vel < 0) {
			// A negPrefix of 0x02 with argLength 2 turns -5 into 0x25; the sign is carried only by
			// the prefix.
			vel = negPrefix + Math.abs(vel);
		}
		
		super.setArg(msg, vel);
	}
}
