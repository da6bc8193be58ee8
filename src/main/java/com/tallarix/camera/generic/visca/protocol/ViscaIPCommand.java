/*
 * Pairs an IP header with a serial VISCA payload, either built from the two parts or parsed from
 * one received byte stream, and turns them back into bytes as header followed by payload. One
 * static reset-sequence command is shared by all callers.
 */
package com.tallarix.camera.generic.visca.protocol;

public class ViscaIPCommand {
    
    
    protected final static byte[] RESET_SEQ_CMD = { 0x01, (byte) 0xFF };
    

    
	/**
	 * Every call to getResetSequenceCommand returns this same instance, so calling setHeader or
	 * setPayload on it changes it for all callers.
	 */
	protected final static ViscaIPCommand resetseqcmd = 
     new ViscaIPCommand(new ViscaIPHeader((byte) 0x00, (byte) 0x02),
                    new ViscaSerialCommand(RESET_SEQ_CMD));
    
    private ViscaSerialCommand command;
    private ViscaIPHeader header;
    
    public ViscaIPCommand(ViscaIPHeader header, ViscaSerialCommand command) {
        this.command = command;
        this.header = header;
    }
    
    /**
     * The header is read from the start of the stream and the payload from offset HEADER_SIZE
     * onward.
     */
    public ViscaIPCommand(byte[] bytestream) {
        this.header = new ViscaIPHeader(bytestream);
        this.command = new ViscaSerialCommand(bytestream, ViscaIPHeader.HEADER_SIZE);
    }
    
    public void setHeader(ViscaIPHeader header) {
        this.header = header;
    }
    
    public void setPayload(ViscaSerialCommand command) {
        this.command = command;
    }
    
    public ViscaIPHeader getHeader() {
        return this.header;
    }
    
    public ViscaSerialCommand getCommand() {
        return this.command;
    }
    
    public byte[] getCommandBytes() {
        
        byte[] headerbytes = header.getBytes();
        byte[] payloadbytes = command.getCommand();
        byte[] cmdbytes = new byte[headerbytes.length + payloadbytes.length];
        
        // The header fills the first HEADER_SIZE bytes and the payload follows right after it.
        System.arraycopy(headerbytes, 0, cmdbytes, 0, ViscaIPHeader.HEADER_SIZE);
        System.arraycopy(payloadbytes, 0, cmdbytes, ViscaIPHeader.HEADER_SIZE, payloadbytes.length);
        
        return cmdbytes;
        
    }
    
    public static ViscaIPCommand getResetSequenceCommand() { return resetseqcmd; }
    
}
