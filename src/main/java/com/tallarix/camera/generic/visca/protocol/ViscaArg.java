package com.tallarix.camera.generic.visca.protocol;

/**
 * Container class for a VISCA command argument, with methods to calculate the
 * parameter value and insert it into the command byte array
 */
public class ViscaArg {
	
	/**
	 * Argument position is given as inclusive byte indices into the command array. The low nibble
	 * of the value goes at lsb.
	 */
	protected int msb;
	protected int lsb;
	protected int size;
	protected int bitmask;

	/**
	 * Throws if lsb is less than msb or if either index is negative.
	 */
	public ViscaArg(int msb, int lsb) throws Exception {
		if (lsb < msb) {
			throw new Exception("MSB must be lower than LSB");
		}
		if ((msb < 0) || (lsb < 0)) {
			throw new Exception("MSB & LSB must be 0 or higher");
		}
		this.size = (msb - lsb) + 1;
		this.bitmask = size * 16 - 1;
		this.lsb = lsb;
		this.msb = msb;
	}

	/**
	 * Formats the parameter into the command byte array, one nibble per byte
	 * from the lsb index back to the msb index
	 * @param command command bytes array 
	 * @param value parameter to format in
	 */
	public void format(byte[] command, int value) {
		// Writes one nibble per byte, starting from the low end. With msb 2, lsb 5 and value
		// 0x1234, bytes 2 to 5 become 01 02 03 04. Higher bits beyond that span are dropped.
		for (int idx = lsb; idx >= msb; idx--) {
			command[idx] = (byte) (value & 0x0F);
			value >>= 4;
		}
	}

}
