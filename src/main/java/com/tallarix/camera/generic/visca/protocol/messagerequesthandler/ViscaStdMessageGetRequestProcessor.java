package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponse;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;

/**
 * Standard VISCA implementation of an Message Get Request Processor.
 * <br><br>
 * This class retrieves the appropriate information from the IViscaGatewayDevice
 * in a get request, and is useful as a base class for request processors which
 * differ from this by adding special logic to control where responses come from.
 * Derived classes may change the source of the response by overriding the
 * processRequest method, or getResponseBytes
 *
 */
public class ViscaStdMessageGetRequestProcessor implements
		IViscaMessageRequestProcessor {

	private final String cmdOidStr; //the string for the command OID
	/**
	 * An inquiry must be exactly 5 bytes; the response is a fixed 4-byte frame whose argument sits
	 * at index 2.
	 */
	private static final int MSG_LENGTH = 5;
	
	//our internal storage is a byte array (4 bytes)
	private static final byte[] RESP_BYTES = new byte[] {(byte)0x90, (byte)0x50, (byte)0x00, (byte)0xFF};
	private static final int RESP_ARG_INDEX = 2;
	
	/**
	 * Constructor for the ViscaStdMessageGetRequestProcessor.
	 * 
	 * @param cmdOidStr	The base OID used in this Message Request Handler for
	 * processing the request.
	 */
	public ViscaStdMessageGetRequestProcessor(String cmdOidStr) {
		this.cmdOidStr = cmdOidStr;
	}


	/**
	 * Returns the base OID for this processor.
	 * 
	 * @return	The base OID for this processor.
	 */
	protected String getCmdOidStr() {
		return cmdOidStr;
	}
	
	
	/**
	 * Abstracted method for reading the response value from the passed in
	 * Object. This method returns the response in the form of a byte array, 
	 * which is used directly in the processRequest method's returned values.
	 * Derived classes may choose to override this method so that this base
	 * implementation of processRequest is controlled appropriately. Currently, 
	 * this implementation takes any Number and returns its byte value. If an 
	 * inappropriate response is sent; e.g., the response value is null or not
	 * a Number, this method will log an appropriate message, and return
	 * a syntax error as the response bytes.
	 * 
	 * @param device		The VISCA Gateway Device object to which the request
	 * was directed.
	 * @param respValue		The Object holding the value that was retrieved from
	 * the device.
	 * 
	 * @return	The bytes to be returned to the client for the passed in options.
	 */
	protected byte[] getResponseBytes(IViscaGatewayDevice device, Object respValue) {
		// Returns a syntax error both when the value is null and when it is not a Number, so the
		// client cannot tell these two cases apart.
		byte[] retBytes = null;
		
		//first ensure that we have a non-null response value
		if (respValue == null) {
			//if we get here we've got a problem (we're treating this as a syntax error
			//for now).
			device.getLogger().error("Device response to get request for " + 
					cmdOidStr + " returned null value.");
			retBytes = getSyntaxErr();
		}
		//we want to handle a number of potential return types
		else if (respValue instanceof Number) {
			// Number.byteValue keeps only the low 8 bits, so 300 is sent as 44 and -1 is sent as
			// 0xFF.
			byte respByte = ((Number)respValue).byteValue();
			// The shared template is cloned so that writing the argument never changes the static
			// array used by later responses.
			retBytes = RESP_BYTES.clone();
			retBytes[RESP_ARG_INDEX] = respByte;
		}
		else {
			//this is a non-numerical type. That is also a problem, so we'll just 
			//say that we have a syntax error
			device.getLogger().error("Device response to get request for " + 
					cmdOidStr + " returned non-numerical value " + respValue.toString());
			retBytes = getSyntaxErr();
		}
		
		return retBytes;
	}
	
	
	/**
	 * Processes the VISCA Message Get request byte array.
	 * 
	 * @param device			The VISCA Gateway Device object from which the message was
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
		
		// A wrong length logs the problem and returns null, the same as the InProgress case, so no
		// reply is produced.
		if (inBytes.length != MSG_LENGTH) {
			logParseError(device, inBytes, "invalid message length for inquiry message" +
					" for OID " + cmdOidStr);
		}
		else {
			//first let's get our response from the gateway device
			ViscaGatewayResponse resp = device.handleViscaGatewayGetRequest(cmdOidStr, null, sessionId);
			
			//handle the response appropriately
			ViscaGatewayResponseType respType = resp.getResult();
			// The response from the device is used without a null check, so a null response or a
			// null result type would throw here.
			switch (respType) {
			case InProgress:
				// Unlike the set processors, an in-progress get request sends no acknowledgement
				// at all.
				retBytes = null;	//this informs the server to not return an ack
				break;
				
			case Done:
				//We have the response, we want to handle it appropriately
				retBytes = getResponseBytes(device, resp.getValue());
				break;
				
			case NotExecutable:
				retBytes = getCmdNotExecutableErr();
				break;
				
			default:
				retBytes = getSyntaxErr();
			}
		}
		
		return retBytes;
	}

}
