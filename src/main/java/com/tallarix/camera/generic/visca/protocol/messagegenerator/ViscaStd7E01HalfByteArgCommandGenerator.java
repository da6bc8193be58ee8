/*
 * Builds VISCA commands in the 7E 01 group whose argument is sent as one to three half-byte
 * digits. Four fixed templates cover the allowed layouts. getBaseMsg picks one from the argument
 * length and the digitAfterCmd flag. The command byte sits at index 4, and the digits start at the
 * argument index passed to the parent constructor.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class ViscaStd7E01HalfByteArgCommandGenerator extends ViscaStdHalfByteArgCommandGenerator {
    // Basic Scheme 7E command message.
    private static final byte[] BASE_MSG1;
    static {
        // One digit at index 5, then the closing 0xFF at 6.
        byte[] msg = new byte[7];
        msg[0] = (byte) 0x80;
        msg[1] = 0x01; // Command
        msg[2] = 0x7E;
        msg[3] = 0x01;
        msg[6] = (byte) 0xFF; 
        BASE_MSG1 = msg;
    }
      private static final byte[] BASE_MSG2;
        static {
            // Two digits at indices 5 and 6, then 0xFF at 7.
            byte[] msg = new byte[8];
            msg[0] = (byte) 0x80;
            msg[1] = 0x01; // Command
            msg[2] = 0x7E;
            msg[3] = 0x01;
            msg[7] = (byte) 0xFF; 
            BASE_MSG2 = msg;
        }
      private static final byte[] BASE_MSG3;
        static {
            // Three digits at indices 6 to 8, then 0xFF at 9. This matches the constructor that
            // starts arguments at index 6.
            byte[] msg = new byte[10];
            msg[0] = (byte) 0x80;
            msg[1] = 0x01; // Command
            msg[2] = 0x7E;
            msg[3] = 0x01;
            msg[9] = (byte) 0xFF; 
            BASE_MSG3 = msg;
        }
      private static final byte[] BASE_MSG4;
        static {
            // One digit at index 6, after the fixed 0x01 at index 5, then 0xFF at 7.
            byte[] msg = new byte[8];
            msg[0] = (byte) 0x80;
            msg[1] = 0x01; // Command
            msg[2] = 0x7E;
            msg[3] = 0x01;
            msg[5] = 0x01;
            msg[7] = (byte) 0xFF; 
            BASE_MSG4 = msg;
        }
        
   
    
    private static final int CMD_INDEX = 4; // Index of the byte in the base msg 
                                      // which represents the command.
    private static final int ARG_INDEX = 5;
    private static final int ARG_INDEX_6 = 6;
    
    private boolean digitAfterCmd = false; //whether Digit setting comes after cmd
    /**
     * Starts arguments at index 6 and accepts 1 or 3 digits. The length check runs only after the
     * parent constructor has finished.
     */
    public ViscaStd7E01HalfByteArgCommandGenerator(byte cmdByte, int argHalfBytes, boolean digAfterCmd) {
        super(cmdByte,ARG_INDEX_6, argHalfBytes);
        digitAfterCmd = digAfterCmd;
        if (argHalfBytes != 1 && argHalfBytes != 3 ) {
        	throw new IllegalArgumentException("Failed to create ViscaStd7E01HalfByteArgCommandGenerator - invalid argument length " + argHalfBytes) ;
        }
    }
    /**
     * Starts arguments at index 5 and accepts 1 or 2 digits. digitAfterCmd stays false.
     */
    public ViscaStd7E01HalfByteArgCommandGenerator(byte cmdByte, int argHalfBytes) {
    	 super(cmdByte,ARG_INDEX, argHalfBytes);
    	if (argHalfBytes != 1 && argHalfBytes != 2 ) {
    		throw new IllegalArgumentException("Failed to create ViscaStd7E01HalfByteArgCommandGenerator - invalid argument length " + argHalfBytes) ;
        }
    }

    @Override
    protected byte[] getBaseMsg() {
        // Example: length 3 from the first constructor falls to the last branch and gets the
        // ten-byte template. Length 1 with digitAfterCmd set picks the eight-byte template with
        // the digit at index 6.
        int argLength = getArgLength();
        if (argLength == 1 && !digitAfterCmd)
        	return BASE_MSG1;
        else if (argLength == 1 && digitAfterCmd)
        	return BASE_MSG4;
        else if (argLength == 2)
        	return BASE_MSG2;
        else
        	return BASE_MSG3;
        
    }

    @Override
    protected int getCmdIndex() { 
        return CMD_INDEX;
    }

}
