package com.tallarix.camera.generic.visca.protocol;

/**
 * VISCA argument that formats whole bytes (or the masked bits of each byte)
 * instead of one nibble per byte.
 */
public class ViscaFullByteArg extends ViscaArg {

    /**
     * Constructor
     *
     * @param msb MSB byte
     * @param lsb LSB byte
     * @throws Exception if the byte indices are invalid
     */
    public ViscaFullByteArg(int msb, int lsb) throws Exception {
        // The byte 0xFF widens to the int -1, so the default mask lets every bit of each byte
        // through.
        this(msb, lsb, (byte) 0xFF);
    }

    public ViscaFullByteArg(int msb, int lsb, byte mask) throws Exception {
        super(msb, lsb);
        this.bitmask = mask;
    }

    /**
     * Only the masked bits of each byte are replaced, and the other bits are kept. With mask 0xFF,
     * msb 2, lsb 3 and value 0x1234, bytes 2 and 3 become 0x12 and 0x34.
     */
    @Override
    public void format(byte[] command, int value) {
        for (int idx = lsb; idx >= msb; idx--) {
            /* clear the masked bits before setting them */
            command[idx] &= ((byte) ~bitmask);
            command[idx] |= (byte) (value & bitmask);
            value >>= 8;
        }
    }
}
