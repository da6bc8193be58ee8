package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;

/**
 * Specialized Visca Standard Message Set Request Processor implementation for messages containing a value byte that 
 * is either an up or down command OR a variable value.  Discerning this value is handled by overriding
 * the 'processRequest' method appropriately.
 *
 */
public class ViscaVelMessageSetRequestProcessor extends ViscaStdMessageSetRequestProcessor {

	//the up and down command OID strings
	private final String upCmdOid;
	private final String downCmdOid;
	private final String varCmdOid;
	
	//the positive and negative increment value bases
	private final byte posPrefix;
	private final byte negPrefix;
	
	//the prefix and mask that allows us to determine if the command is a value command
	private static final byte PREFIX_MASK = (byte)0xF0; //mask to identify pos or neg increment value
	private static final byte VEL_MASK = (byte)0x0F; //mask to get actual value increment
	
	
	/**
	 * Constructor for the ViscaVelMessageSetRequestProcessor.
	 * 
	 * @param upCmdOid	The up command OID string.
	 * @param downCmdOid	The down command OID string.
	 * @param varCmdOid		The variable command OID string.
	 */
	public ViscaVelMessageSetRequestProcessor(String upCmdOid, String downCmdOid, 
			String varCmdOid, byte posPrefix, byte negPrefix) {
		// The variable OID is the base OID, but this class overrides processRequest and never
		// calls getTargetOid.
		super(varCmdOid);
		this.upCmdOid = upCmdOid;
		this.downCmdOid = downCmdOid;
		this.varCmdOid = varCmdOid;
		this.posPrefix = posPrefix;
		this.negPrefix = negPrefix;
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
		
		if (inBytes.length != getMsgLength()) {
			logParseError(device, inBytes, "invalid message length for command message" +
					" for OID " + varCmdOid);
		}
		else {
			//we've got our byte (eventually, integer) value.  we need to send the 
			//set message out now.
			byte newVal = (byte)readValueBytes(device, inBytes);
			
			//determine the target OID now as we might need to override it based on 
			//the extra bits
			String tgtOid = null;
			int tgtVal = (int)newVal;
			// Order matters: the exact values 0x02 and 0x03 are tested before the prefix masks, so
			// they are never read as increments even when a prefix of 0x00 would match them.
			if (newVal == 0x02) {
				tgtOid = upCmdOid;
			}
			else if (newVal == 0x03) {
				tgtOid = downCmdOid;
			}
			else if ((newVal & PREFIX_MASK) == posPrefix) {
				//this is a positive incremental value
				tgtVal = ((int)newVal & VEL_MASK);
				tgtOid = varCmdOid;
			}
			else if ((newVal & PREFIX_MASK) == negPrefix) {
				//this is a negative incremental value
				tgtVal = ((int)newVal & VEL_MASK) * -1;
				tgtOid = varCmdOid;
			}
			else if (newVal == 0) {
				//this is simply a 'stop' command
				tgtVal = 0;
				tgtOid = varCmdOid;
			}
			
			if (tgtOid != null) {
				//handle the request
				ViscaGatewayResponseType resp = 
					device.handleViscaGatewaySetRequest(tgtOid, tgtVal, 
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
						"command with base OID " + varCmdOid);
				retBytes = getSyntaxErr();
			}
		}
		
		return retBytes;
	}

}
