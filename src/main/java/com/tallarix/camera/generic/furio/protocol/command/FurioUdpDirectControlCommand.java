package com.tallarix.camera.generic.furio.protocol.command;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Fixed-size little-endian UDP packet holding a header (magic, version, timestamp, session)
 * followed by six signed 32-bit axis velocities.
 */
public class FurioUdpDirectControlCommand {

    /**
     * Must match the magic read from bytes 0 to 3 for isValid() to accept an incoming packet.
     */
    private static final long EXPECTED_MAGIC = 1397968722;
    private static final long EXPECTED_VERSION = 1;
    /**
     * Incoming packets shorter than this are rejected, and outgoing packets are allocated at
     * exactly this size.
     */
    private static final int EXPECTED_PACKET_LENGTH = 92;

    private static final int INT32_BYTE_LEN = 4;
    private static final int MAGIC_INDEX = 0;
    private static final int VERSION_INDEX = MAGIC_INDEX + INT32_BYTE_LEN;
    private static final int TIMESTAMP_INDEX = VERSION_INDEX + INT32_BYTE_LEN;
    /**
     * The session field starts at byte 12 but is spaced as four ints, so the pan velocity starts
     * at byte 28.
     */
    private static final int SESSION_INDEX = TIMESTAMP_INDEX + INT32_BYTE_LEN;
    private static final int PAN_VEL_INDEX = SESSION_INDEX + INT32_BYTE_LEN * 4;
    private static final int TILT_VEL_INDEX = PAN_VEL_INDEX + INT32_BYTE_LEN;
    private static final int ZOOM_VEL_INDEX = TILT_VEL_INDEX + INT32_BYTE_LEN;
    private static final int FOCUS_VEL_INDEX = ZOOM_VEL_INDEX + INT32_BYTE_LEN;
    private static final int IRIS_VEL_INDEX = FOCUS_VEL_INDEX + INT32_BYTE_LEN;
    /**
     * The time velocity occupies bytes 48 to 51; the remaining bytes up to 92 are left zero here.
     */
    private static final int TIME_VEL_INDEX = IRIS_VEL_INDEX + INT32_BYTE_LEN;

    private final long magic;
    private final long version;
    private final byte[] packet;

    /** Maps axis names to their packet velocity getters and setters */
    private final static HashMap<String,IAxisVelGetter> AXES_VEL_GETTERS = new HashMap<>();
    static {
        AXES_VEL_GETTERS.put("pan", new IAxisVelGetter() {
            @Override
            public int getAxisVel(byte[] packet) {
                return FurioUdpDirectControlCommand.getPanVel(packet);
            }

            @Override
            public void setAxisVel(byte[] packet, int vel) {
                FurioUdpDirectControlCommand.setPanVel(packet, vel);
            }
        });
        AXES_VEL_GETTERS.put("tilt", new IAxisVelGetter() {
            @Override
            public int getAxisVel(byte[] packet) {
                return FurioUdpDirectControlCommand.getTiltVel(packet);
            }

            @Override
            public void setAxisVel(byte[] packet, int vel) {
                FurioUdpDirectControlCommand.setTiltVel(packet, vel);
            }
        });
        AXES_VEL_GETTERS.put("zoom", new IAxisVelGetter() {
            @Override
            public int getAxisVel(byte[] packet) {
                return FurioUdpDirectControlCommand.getZoomVel(packet);
            }

            @Override
            public void setAxisVel(byte[] packet, int vel) {
                FurioUdpDirectControlCommand.setZoomVel(packet, vel);
            }
        });
        AXES_VEL_GETTERS.put("focus", new IAxisVelGetter() {
            @Override
            public int getAxisVel(byte[] packet) {
                return FurioUdpDirectControlCommand.getFocusVel(packet);
            }

            @Override
            public void setAxisVel(byte[] packet, int vel) {
                FurioUdpDirectControlCommand.setFocusVel(packet, vel);
            }
        });
        AXES_VEL_GETTERS.put("iris", new IAxisVelGetter() {
            @Override
            public int getAxisVel(byte[] packet) {
                return FurioUdpDirectControlCommand.getIrisVel(packet);
            }

            @Override
            public void setAxisVel(byte[] packet, int vel) {
                FurioUdpDirectControlCommand.setIrisVel(packet, vel);
            }
        });
        AXES_VEL_GETTERS.put("time", new IAxisVelGetter() {
            @Override
            public int getAxisVel(byte[] packet) {
                return FurioUdpDirectControlCommand.getTimeVel(packet);
            }

            @Override
            public void setAxisVel(byte[] packet, int vel) {
                FurioUdpDirectControlCommand.setTimeVel(packet, vel);
            }
        });
    }

    /**
     * Returns null when the packet is too short; otherwise it always returns a command, which
     * callers must check with isValid(). The array is kept by reference, not copied.
     */
    public static FurioUdpDirectControlCommand parseCommandFromWire(byte[] packet){
        if (packet.length < EXPECTED_PACKET_LENGTH){
            return null;
        }

        // Read packet fields
        long magic = FurioUdpDirectControlCommand.getUnsignedIntFromWire(MAGIC_INDEX, INT32_BYTE_LEN, packet);
        long version = FurioUdpDirectControlCommand.getUnsignedIntFromWire(VERSION_INDEX, INT32_BYTE_LEN, packet);

        return new FurioUdpDirectControlCommand(magic, version, packet);
    }

    /**
     * Construct a new outgoing packet with the given timestamp and session ID
     */
    public FurioUdpDirectControlCommand(long timestamp, long session){
        magic = EXPECTED_MAGIC;
        version = EXPECTED_VERSION;
        packet = new byte[EXPECTED_PACKET_LENGTH];
        // Must run before the header writes so that every velocity starts at zero.
        Arrays.fill(packet, (byte)0);

        writeUnsignedIntToWire(magic, MAGIC_INDEX, INT32_BYTE_LEN, packet);
        writeUnsignedIntToWire(version, VERSION_INDEX, INT32_BYTE_LEN, packet);
        writeUnsignedIntToWire(timestamp, TIMESTAMP_INDEX, INT32_BYTE_LEN, packet);
        writeUnsignedIntToWire(session, SESSION_INDEX, INT32_BYTE_LEN, packet);
    }

    /**
     * Zeroes everything after the session field, which clears all velocities but keeps the magic,
     * version and session, before the new timestamp is stamped.
     */
    public void update(long timestamp){
        Arrays.fill(packet, SESSION_INDEX + INT32_BYTE_LEN, packet.length, (byte)0);
        writeUnsignedIntToWire(timestamp, TIMESTAMP_INDEX, INT32_BYTE_LEN, packet);
    }

    /**
     * Returns the internal buffer itself, so later putVel or update calls change bytes that were
     * already handed out.
     */
    public byte[] getBytesForWire(){
        return packet;
    }

    private FurioUdpDirectControlCommand(long magic, long version, byte[] packet){
        this.magic = magic;
        this.version = version;
        this.packet = packet;
    }

    /**
     * Only the header is checked; the velocity contents are not.
     */
    public boolean isValid(){
        if ((magic != EXPECTED_MAGIC) || (version != EXPECTED_VERSION)){
            return false;
        }
        else {
            return true;
        }
    }

    public long getVersion(){
        return version;
    }

    public long getSessionId(){
        return getUnsignedIntFromWire(SESSION_INDEX, INT32_BYTE_LEN, packet);
    }

    public long getTimestamp(){
        return getUnsignedIntFromWire(TIMESTAMP_INDEX, INT32_BYTE_LEN, packet);
    }

    /**
     * Unknown axis names read as 0 rather than failing.
     */
    public int getVel(String axis){
        IAxisVelGetter getter = AXES_VEL_GETTERS.get(axis);
        if (getter != null)
            return getter.getAxisVel(packet);
        else
            return 0;
    }

    /**
     * Unknown axis names are ignored silently.
     */
    public void putVel(String axis, int vel){
        IAxisVelGetter getter = AXES_VEL_GETTERS.get(axis);
        if (getter != null)
            getter.setAxisVel(packet, vel);
    }

    /*
    // Getters and setters for velocity fields
     */

    private static int getPanVel(byte[] packet){
        return getIntFromWire(PAN_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static void setPanVel(byte[] packet, int vel){
        writeIntToWire(vel, PAN_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static int getTiltVel(byte[] packet){
        return getIntFromWire(TILT_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static void setTiltVel(byte[] packet, int vel){
        writeIntToWire(vel, TILT_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static int getZoomVel(byte[] packet){
        return getIntFromWire(ZOOM_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static void setZoomVel(byte[] packet, int vel){
        writeIntToWire(vel, ZOOM_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static int getFocusVel(byte[] packet){
        return getIntFromWire(FOCUS_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static void setFocusVel(byte[] packet, int vel){
        writeIntToWire(vel, FOCUS_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static int getIrisVel(byte[] packet){
        return getIntFromWire(IRIS_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static void setIrisVel(byte[] packet, int vel){
        writeIntToWire(vel, IRIS_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static int getTimeVel(byte[] packet){
        return getIntFromWire(TIME_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    private static void setTimeVel(byte[] packet, int vel){
        writeIntToWire(vel, TIME_VEL_INDEX, INT32_BYTE_LEN, packet);
    }

    /*
    // IO Tools
     */

    /**
     * Returns an unsigned int read in little endian format from the data stream from index 'startOffset'
     * to index 'startOffset+len. If the len parameter is longer than an int the returned number could overflow
     * the max int value
     */
    private static long getUnsignedIntFromWire(int startOffset, int len, byte[] data){

        int index = startOffset;
        int shift = 0;
        long outVal = 0; // variable for constructing the constant
        int stopIndex = index + len;

        // Make sure we're in the bounds of the array
        if (data.length < stopIndex){
            throw new IllegalArgumentException("Invalid offset " + startOffset + " and length " + len +
                    " when reading unsigned int from packet ");
        }

        // Read the little endian value
        while(index < stopIndex){
            outVal |= (((long)data[index++]) & 0xFFL) << shift;
            shift += 8;
        }

        return outVal;
    }

    /**
     * Write a little-endian int into a data stream starting from byte index 'startOffset'. Only the lowest order
     * bytes (i.e. those that fit within 'len' bytes) of the value will be written.
     * @param uintVal - the unsigned int to write
     * @param startOffset - where to start writing
     * @param len - the number of bytes to write to the data stream
     * @param data - the data stream to write the value to
     */
    private static void writeUnsignedIntToWire(long uintVal, int startOffset, int len, byte data [])
    {
        int index = startOffset;
        int stopIndex = index + len;

        // Make sure we're in the bounds of the array
        if (data.length < stopIndex){
            throw new IllegalArgumentException("Invalid offset " + startOffset + " and length " + len +
                    " when writing unsigned int to packet ");
        }

        // Loop over each byte of the constant and record them
        while(index < stopIndex){
            data[index++] = (byte)(uintVal & 0xFFL);
            uintVal >>>= 8; // do a non-sign-preserving shift to right
        }
    }

    /**
     * Returns an int read in little endian format from the data stream from index 'startOffset'
     * to index 'startOffset + len.
     */
    private static int getIntFromWire(int startOffset, int len, byte[] data){

        int index = startOffset;
        int shift = 0;
        int outVal = 0; // variable for constructing the constant
        int stopIndex = index + len;

        // Make sure we're in the bounds of the array
        if (data.length < stopIndex){
            throw new IllegalArgumentException("Invalid offset " + startOffset + " and length " + len +
                    " when reading int from packet ");
        }

        // Read the little endian value
        while(index < stopIndex){
            outVal |= (((int)data[index++]) & 0xFF) << shift;
            shift += 8;
        }

        return outVal;
    }

    /**
     * Write a little-endian int into a data stream starting from byte index 'startOffset'. Only the lowest order
     * bytes (i.e. those that fit within 'len' bytes) of the value will be written.
     * @param intVal - the int to write
     * @param startOffset - where to start writing
     * @param len - the number of bytes to write to the data stream
     * @param data - the data stream to write the value to
     */
    private static void writeIntToWire(int intVal, int startOffset, int len, byte data [])
    {
        int index = startOffset;
        int stopIndex = index + len;

        // Make sure we're in the bounds of the array
        if (data.length < stopIndex){
            throw new IllegalArgumentException("Invalid offset " + startOffset + " and length " + len +
                    " when writing unsigned int to packet ");
        }

        // Loop over each byte of the constant and record them
        while(index < stopIndex){
            data[index++] = (byte)(intVal & 0xFF);
            // With len 4, -1 is written as FF FF FF FF; the shift type only matters for lengths
            // greater than 4.
            intVal >>= 8; // do a sign-preserving shift to right
        }
    }

    /**
     * Per-axis accessor pair, so axis names can be dispatched through AXES_VEL_GETTERS.
     */
    interface IAxisVelGetter{
        int getAxisVel(byte[] packet);
        void setAxisVel(byte[] packet, int vel);
    }
}
