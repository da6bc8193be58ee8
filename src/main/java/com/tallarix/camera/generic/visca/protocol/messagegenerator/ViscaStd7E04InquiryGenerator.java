/*
 * Supplies the fixed 80 09 7E 04 CMD FF inquiry layout to ViscaBaseInquiryGenerator, with the
 * command byte at index 4.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 * Sends a Visca inquiry commands of the form:
 * 
 * ..., FF
 * 
 * Where '...' includes the following 5 bytes:
 *  {80, 09, 7E, 04, CMD}
 *  
 * and 'CMD' is the value defined by the enum value.
 */
public class ViscaStd7E04InquiryGenerator extends ViscaBaseInquiryGenerator {

	/**
	 * One static array shared by every instance; index 4 is the command slot and holds zero here.
	 */
	private static byte[] BASE_MSG = {(byte)0x80, (byte)0x09, (byte)0x7E, (byte)0x04, (byte)0x00, (byte)0xFF};
	private static int CMD_INDEX = 4;
		
	public ViscaStd7E04InquiryGenerator(byte cmdValue) {
		super(cmdValue);
	}

	@Override
	protected byte[] getBaseMsg() {
		return BASE_MSG;
	}

	@Override
	protected int getCmdIndex() {
		return CMD_INDEX;
	}

}
