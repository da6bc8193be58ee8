package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;

/**
 * A specialization of a VISCA Standard Message Set Request Processor for a Pan/Tilt 
 * Velocity command.
 *
 */
public class ViscaPanTiltVelMessageSetRequestProcessor extends ViscaStdMessageSetRequestProcessor {
	
	//we expect 9 bytes for this message
	private static final int MSG_LENGTH = 9;
	
	/**
	 * Byte offsets into the 9-byte message; each is below MSG_LENGTH, so they are only read after
	 * the length check passes.
	 */
	private static final int PAN_VEL_INDEX = 4;
	
	private static final int TILT_VEL_INDEX = 5;
	
	private static final int PAN_DIR_INDEX = 6;
	
	private static final int TILT_DIR_INDEX = 7;
	
	/**
	 * Constructor for a ViscaPanTiltVelMessageSetRequestProcessor.
	 * 
	 * @param cmdOid	The OID for this request processor.
	 */
	public ViscaPanTiltVelMessageSetRequestProcessor(String cmdOid) {
		super(cmdOid);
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
		
		// On a wrong length the method logs and returns null instead of an error response.
		if (inBytes.length != getMsgLength()) {
			logParseError(device, inBytes, "invalid message length for command message" +
					" for OID " + getBaseOid());
		}
		else {
			byte panVel = inBytes[PAN_VEL_INDEX];
			byte tiltVel = inBytes[TILT_VEL_INDEX];
			byte panDir = inBytes[PAN_DIR_INDEX];
			byte tiltDir = inBytes[TILT_DIR_INDEX];
			
			//lets get our encoded values
			int pVel = 0;
			int tVel = 0;
			
			// Direction 0x03 is accepted silently and leaves the velocity at 0; any other unknown
			// direction also leaves it at 0 but is logged.
			if (panDir == 0x01) {
				//counterclockwise (or left in our jargon)
				pVel = panVel * -1;
			}
			else if (panDir == 0x02) {
				//clockwise (or right in our jargon)
				pVel = panVel;
			}
			else if (panDir != 0x03) {
				logParseError(device, inBytes, "invalid pan direction " + 
						panDir + " Setting pan vel to 0");
			}
			
			
			// Tilt uses the opposite mapping to pan: 0x02 gives a negative velocity and 0x01 a
			// positive one.
			if (tiltDir == 0x02) {
				//clockwise (or down in our jargon)
				tVel = tiltVel * -1;
			}
			else if (tiltDir == 0x01) {
				//counterclockwise (or up in our jargon)
				tVel = tiltVel;
			}
			else if (tiltDir != 0x03) {
				logParseError(device, inBytes, "invalid tilt direction " + 
						tiltDir + " Setting tilt vel to 0");
			}
			
			//we'll combine the values down to an int
			int combVel = ((pVel & 0xFF) << 8) | ((tVel & 0xFF));
			
			//now, let's make our request
			String tgtOid = getBaseOid();
			// The base OID is the only check done here; getTargetOid is not consulted for this
			// command.
			if (tgtOid != null) {
				//handle the request
				ViscaGatewayResponseType resp = 
					device.handleViscaGatewaySetRequest(tgtOid, combVel, 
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
				logParseError(device, inBytes, "unable to parse pan/tilt message");
				retBytes = getSyntaxErr();
			}
		}
		
		return retBytes;
	}
}
