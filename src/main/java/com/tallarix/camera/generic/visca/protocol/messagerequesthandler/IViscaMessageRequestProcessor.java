package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;

/**
 * Interface defining API for Visca message processing by an object acting on behalf of a gateway. This interface is a functional interface providing a single method for processing requests from controllers. The
 * interface code provides methods to retrieve the standard response messages and to log parse errors.
 */
public interface IViscaMessageRequestProcessor {
    /**
     * Visca 'Command cannot be executed' response.
     * <P>
     * Error response for messages that cannot be executed by the device.
     *
     */
    static final byte CMD_NOT_EXECUTABLE_ERR[] = { (byte) 0x90, 0x61, 0x41, (byte) 0xFF };

    /**
     * Visca 'Syntax Error' response.
     * <P>
     * Used by setters and getters in response to a syntax problem with the Visca message.
     *
     */
    static final byte SYNTAX_ERR[] = { (byte) 0x90, 0x60, 0x02, (byte) 0xFF };

    /**
     * Visca 'ACKnowledge' response followed by Visca 'command complete' (DONE) response.
     * <P>
     * Used by setters in response to messages that are completed.
     *
     */
    static final byte ACK_DONE[] = { (byte) 0x90, 0x41, (byte) 0xFF, (byte) 0x90, 0x51, (byte) 0xFF };

    /**
     * Visca 'ACKnowledge' response.
     * <P>
     * Used by setters in response to messages that accepted but not completed.
     *
     */
    static final byte ACK[] = { (byte) 0x90, 0x41, (byte) 0xFF };

	/**
	 * Visca 'command complete' (DONE) response.
     * <P>
     * Used by setters in response to messages that are completed with no ACK following.
	 * 
	 */
	static final byte DONE[] = { (byte) 0x90, 0x51, (byte) 0xFF };

    /**
     * The method used to process the Visca protocol message.
     *
     * @param device The target gateway device.
     * @param inBytes The in bytes for the message.
     * @param sessionId The session id for the command iniatiator.
     *
     * @return The out bytes for the response to the message.
     */
    byte[] processRequest(IViscaGatewayDevice device, byte inBytes[], ISessionId sessionId);

    /**
     * Get the 'Command cannot be executed' response.
     * <P>
     * Error response for messages that cannot be executed by the device.
     * 
     * @return Packet bytes for response.
     */
    default byte[] getCmdNotExecutableErr() {
        // Returns the shared constant array itself, not a copy, so callers must not modify the
        // returned bytes or every later response would change.
        return CMD_NOT_EXECUTABLE_ERR;
    }

    /**
     * Get the 'Syntax Error' response.
     * <P>
     * Used by setters and getters in response to a syntax problem with the Visca message.
     * 
     * @return Packet bytes for response.
     */
    default byte[] getSyntaxErr() {
        // Shared constant array; callers must not write into it.
        return SYNTAX_ERR;
    }

    /**
     * Get the 'ACKnowledge/DONE' response.
     * <P>
     * Used by setters in response to messages that are completed.
     * 
     * @return Packet bytes for response.
     */
    default byte[] getAckDoneResp() {
        // Two packets back to back: ACK then DONE, six bytes in all.
        return ACK_DONE;
    }
    
    /**
     * Get the 'ACKnowledge' response.
     * <P>
     * Used by setters in response to messages that accepted but not completed.
     * 
     * @return Packet bytes for response.
     */
    default byte[] getAckResp() {
        // Shared constant array; callers must not write into it.
        return ACK;
    }

    /**
     * Get the 'DONE' response.
     * <P>
     * Used by setters in response to messages that are completed, with no ACK pending.
     * 
     * @return Packet bytes for response.
     */
    default byte[] getDoneResp() {
        // Shared constant array; callers must not write into it.
        return DONE;
    }
    
    /**
     * Log any messaging error which occurred during message parsing.
     *
     * @param device The device upon whose behalf the error is recorded.
     * @param inBytes The bytes for the message.
     * @param reason The reason for the failure.
     */
    default void logParseError(IViscaGatewayDevice device, byte inBytes[], String reason) {
        // Logged at debug level only; the caller still decides which response bytes to send.
        device.getLogger()
                .debug("Visca Message Request parsing of message <" + (IGenericCameraLogger.getByteString(inBytes)) + "> failed - " + (reason) + ".");
    }
}
