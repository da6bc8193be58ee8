package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;

/**
 * Standard VISCA implementation of an Message Set Request Processor.
 *
 */
public class ViscaStdMessageSetRequestProcessor implements IViscaMessageRequestProcessor {

	private final String cmdOidStr; //the string for the command OID
	/**
	 * By default a message is 6 bytes with its single value byte at index 4. Subclasses change the
	 * length through getMsgLength.
	 */
	private static final int MSG_LENGTH = 6;
	private static final int ARG_INDEX = 4;
	
	
	/**
	 * Constructor for the ViscaStdMessageSetRequestProcessor.
	 * 
	 * @param cmdOidStr	The base OID used in this Message Request Handler for
	 * processing the request.
	 */
	public ViscaStdMessageSetRequestProcessor(String cmdOidStr) {
		this.cmdOidStr = cmdOidStr;
	}

	
	/**
	 * Returns the message length expected by this Message Set Request Processor.
	 * 
	 * @return	The message length expected by this Message Set Request Processor.
	 */
	protected int getMsgLength() {
		return MSG_LENGTH;
	}
	
	/**
	 * Reads the value byte from the VISCA message.
	 * This method may be overridden by derived classes for each specific contruct.
	 * 
	 * @return	The value of the 'value' byte in the VISCA message.
	 */
	protected int readValueBytes(IViscaGatewayDevice device, byte[] inBytes) {
		// The byte is sign-extended, so 0xF3 is read as -13, not 243. Subclasses that compare it
		// with byte constants must cast it back to byte first.
		return (int)inBytes[ARG_INDEX];
	}
	
	
	/**
	 * Returns the target OID to make the set request to based on the value
	 * of the byte sent in.  This method may be overridden in derived classes, as
	 * some classes will need to map the value into the call.  This method is
	 * only called once the message length has been validated, but prior to
	 * making the set call.
	 * 
	 * @param value	The integer representation of the value byte.
	 * 
	 * @return	The OID string for the target call.
	 */
	protected String getTargetOid(int value) {
		return getBaseOid();
	}
	
	
	/**
	 * Returns the base OID for this processor that is used to send the set
	 * request.  This defaults to the value of the cmdOidStr passed into this
	 * class upon creation. Useful for specializations of this class where we
	 * want to change the target OID based on the value sent in.
	 * 
	 * @return	The base OID for this processor.
	 */
	protected String getBaseOid() {
		return cmdOidStr;
	}

	/**
	 * Processes the VISCA Message Set request byte array.
	 * 
	 * @param device	The VISCA Gateway Device object from which the message was
	 * received.
	 * @param inBytes	The bytes comprising the message.
	 * 
	 * @return	The response to be sent back to the client.
	 */
	@Override
	public byte[] processRequest(IViscaGatewayDevice device, byte[] inBytes, 
			ISessionId sessionId)
	{
		
		byte[] retBytes = null;
		
		// The length check goes through getMsgLength so subclasses can change it. A mismatch
		// returns null, not an error reply.
		if (inBytes.length != getMsgLength()) {
			logParseError(device, inBytes, "invalid message length for command message" +
					" for OID " + cmdOidStr);
		}
		else {
			//we've got our byte (eventually, integer) value.  we need to send the 
			//set message out now.
			int newVal = readValueBytes(device, inBytes);
			
			//determine the target OID now as we might need to override it based on 
			//the value
			String tgtOid = getTargetOid(newVal);
				
			if (tgtOid != null) {
				//handle the request
				ViscaGatewayResponseType resp = 
					device.handleViscaGatewaySetRequest(tgtOid, newVal, 
							sessionId);
				
				//determine the appropriate return value based on the response
				switch(resp) {
				case Done:
					retBytes = getAckDoneResp();
					break;
					
				case InProgress:
					retBytes = getAckResp();
					break;
					
				case NotExecutable:
					retBytes = getCmdNotExecutableErr();
					break;
					
				default:
					retBytes = getSyntaxErr();
					break;
				}
			}
			else {
				logParseError(device, inBytes, "invalid value " + newVal + " for " + 
						"command with base OID " + cmdOidStr + " - unable to determine " +
						"matching OID");
				retBytes = getSyntaxErr();
			}
		}
		
		return retBytes;
	}

}
