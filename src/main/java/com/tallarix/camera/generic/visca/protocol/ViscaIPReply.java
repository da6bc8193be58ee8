package com.tallarix.camera.generic.visca.protocol;

// header and data combination (in terms of serial commands, this would be separate objects)
public class ViscaIPReply {
   
    private ViscaIPHeader header;
    private ViscaSerialReply payload;
    
    public ViscaIPReply(byte[] bytestream) {
        
        // The header shares this array, and the payload constructor copies out the reply bytes
        // starting at offset 8.
        header = new ViscaIPHeader(bytestream);  // assume the whole array is correct
        
        payload = new ViscaSerialReply(bytestream, ViscaIPHeader.HEADER_SIZE);
        
    }

    public void setHeader(ViscaIPHeader header) { this.header = header; }

    public ViscaIPHeader getHeader() { return header; }
    
    public ViscaSerialReply getPayload() { return payload; }
}
