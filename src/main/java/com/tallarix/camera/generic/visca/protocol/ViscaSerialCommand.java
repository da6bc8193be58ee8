package com.tallarix.camera.generic.visca.protocol;

// serial VISCA command bytes, with optional argument formats for filling in values
public class ViscaSerialCommand {
    
    public static final byte VISCA_ADDRESS_IDX = 0;
    
    public static final byte VISCA_BROADCAST_BYTE = (byte)0x88;
    public static final byte VISCA_TX_ADDR_MASK = 0x0F;
    public static final byte VISCA_TX_BASE_ADDR = (byte)0x80;
    
    private byte[] command;
    private ViscaArg[] args;  // if this is null, it shouldn't need defaults either
    private String strOid;  // the OID associated with this command
    
    public ViscaSerialCommand(byte[] commandformat) {
        this(commandformat, null);
    }
    
    public ViscaSerialCommand(byte[] commandformat, ViscaArg[] args) {
        // The format array is kept, not copied, so setting the address or values changes the
        // caller's array. Reusing one format for two commands means they share bytes.
        this.command = commandformat;
        this.args = args; 
    }
    
    /**
     * Only the payload is copied, so later changes to this command do not affect the source
     * stream. This constructor leaves args null, so setValue has no effect here.
     */
    public ViscaSerialCommand(byte[] bytestream, int offset) {
        // only copy what is needed
        command = new byte[bytestream.length - offset];
        // get the payload portion only
        System.arraycopy(bytestream, offset, command, 0, command.length);        
    }
    
    public void setOid(String strOid) { this.strOid = strOid; }
    public String getOid() { return strOid; }
    
    // apply the arguments (if provided) - this is a mapping "value" and "command bytes"
    public void setValue(int index, int value) {
        if (args == null) return;
        // A negative index is not checked and throws ArrayIndexOutOfBoundsException.
        if (index >= args.length) return;  // incorrect index
        // based on the argument format, set the byte/half-byte values using the value
        args[index].format(command, value);
    }
    
    public void setValue(int value) {
        setValue(0, value);  // use the first value
    }
    
    public void setValues(int[] values) {
        if (args == null) return;
        // A count mismatch changes nothing at all; the values are not partly applied.
        if (values.length != args.length) return;   // incorrect number of values provided
        for (int i = 0; i < values.length; i++)
            setValue(i, values[i]);  // formatting bytes using arguments
    }
    
    // need to set the address or set it to the broadcast
    public void setAddress(int address) {
        // treat negative numbers as broadcast
        if (address < 0) {
            command[VISCA_ADDRESS_IDX] = VISCA_BROADCAST_BYTE;
            return;
        }
        // otherwise only the low four bits of the address are used (0-F hex)
        command[VISCA_ADDRESS_IDX] = (byte)((address & VISCA_TX_ADDR_MASK) + VISCA_TX_BASE_ADDR);
    }
    
    // copy bytes msb..lsb from the source (offset by srcindex) into the same positions of the command
    public void setBytes(int msb, int lsb, byte[] src, int srcindex) {
        // need to check the index is allowed
        if (command == null) return;
        if (msb < 0 || lsb < 0) return;
        // These checks let lsb equal command.length, and they do not require msb <= lsb. When msb
        // > lsb, nothing is copied.
        if (msb > command.length || lsb > command.length) return;
        if (msb+srcindex > src.length || lsb+srcindex > src.length) return;
        
        // just copy the bytes
        for (int i = msb; i <= lsb; i++)
            command[i] = src[srcindex + i];
        
    }
    
    public void setBytes(int msb, int lsb, byte[] src) {
        setBytes(msb, lsb, src, 0);
    }
    
    public void setHalfBytes(int msb, int lsb, byte[] src, int srcindex) {
        // need to check the index is allowed
        if (command == null) return;
        if (msb < 0 || lsb < 0) return;
        
        // split each source byte into two half bytes
        for (int i = msb; i <= lsb; srcindex++, i += 2) {  // upper half byte first
            byte srcbyte = src[srcindex];
            command[i] = (byte)((srcbyte >> 4) & 0x0F);  // msb
            command[i+1] = (byte)(srcbyte & 0x0F);       // lsb
        }
    }
    
    public byte[] getCommand() { return command; }
}
