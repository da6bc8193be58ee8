package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;

/**
 * A specialization of a VISCA Standard Message Set Request Processor for a Camera 
 * Preset command.
 *
 */
public class ViscaPresetMessageSetRequestProcessor extends ViscaStdMessageSetRequestProcessor {
	
	//the expected length of the message
	private static final int MSG_LENGTH = 7;
	
	//the indices within the array to get our values
	private static final int CMD_INDEX = 4;
	
	/**
	 * The preset byte is masked with 0xFF so it reads as 0-255 instead of a negative number.
	 */
	private static final int PRESET_INDEX = 5;
	
	//the maximum number of presets we're willing to store off
	private static final int MAX_PRESETS = 250;

	//the OID strings used to map command types to OIDs. 
	private final String resetOidStr;
	private final String setOidStr;
	private final String cutOidStr;
	
	/**
	 * Constructor for a ViscaPresetMessageSetRequestProcessor.
	 * 
	 * @param resetOidStr	The OID string for the preset reset OID.
	 * @param setOidStr		The OID string for the preset setOid.
	 * @param cutOidStr 	The OID string for the preset cut oid.
	 */
	public ViscaPresetMessageSetRequestProcessor(String resetOidStr, 
			String setOidStr, String cutOidStr) {
		// The set OID also acts as the base OID used by the inherited helpers.
		super(setOidStr);
		this.resetOidStr = resetOidStr;
		this.setOidStr = setOidStr;
		this.cutOidStr = cutOidStr;
	}
	
	
	/**
	 * Returns the message length expected by this Message Set Request Processor.
	 * 
	 * @return	The message length expected by this Message Set Request Processor.
	 */
	@Override
	protected int getMsgLength() {
		return MSG_LENGTH; 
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
		
		// On a wrong length the method logs and returns null instead of a syntax error.
		if (inBytes.length != getMsgLength()) {
			logParseError(device, inBytes, "invalid message length for command message" +
					" for preset message");
		}
		else {
			
			//check command first
			byte cmdByte = inBytes[CMD_INDEX];
			int preset = inBytes[PRESET_INDEX] & 0xFF;
			
			//now we get to our preset logic
			String tgtOid = null;
			// Only command bytes 0x00, 0x01 and 0x02 map to an OID; any other value leaves tgtOid
			// null.
			if (cmdByte == (byte)0x00) {
				//we're doing a reset
				tgtOid = resetOidStr;
			}
			else if (cmdByte == (byte)0x01) {
				//we're doing a set
				tgtOid = setOidStr;
			}
			else if (cmdByte == (byte)0x02) {
				//we're doing a cut
				tgtOid = cutOidStr;
			}
			
			// The preset range is checked before the command type, so an out-of-range preset with
			// an unknown command is reported as a range error. Accepted presets run from 0 to 249.
			if (preset >= MAX_PRESETS) {
				logParseError(device, inBytes, "requested preset " + preset + 
						" exceeds maximum.");
				retBytes = getSyntaxErr();
			}
			//only proceed if we've got a valid target and preset
			else if (tgtOid == null) {
				logParseError(device, inBytes, "invalid preset message type " +
						cmdByte);
				retBytes = getSyntaxErr();
			}
			else {
				
				//handle the request
				ViscaGatewayResponseType resp = 
					device.handleViscaGatewaySetRequest(tgtOid, preset, 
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
		}
		
		return retBytes;

	}
}
