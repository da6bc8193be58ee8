package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

/**
 * Specialized Visca Standard Message Set Request Processor implementation for messages containing a value byte that 
 * is either an up or down command.  Discerning this value is handled by overriding
 * the 'getTargetOid' method appropriately.
 *
 */
public class ViscaUpDownMessageSetRequestProcessor extends ViscaStdMessageSetRequestProcessor {

	//the up and down command OID strings
	private final String upCmdOid;
	private final String downCmdOid;
	
	
	/**
	 * Constructor for the ViscaUpDownMessageSetRequestProcessor.
	 * 
	 * @param upCmdOid	The up command OID string.
	 * @param downCmdOid	The down command OID string.
	 */
	public ViscaUpDownMessageSetRequestProcessor(String upCmdOid, String downCmdOid) {
		// The up OID is used as the base OID, so the base OID appears in log messages even for
		// down commands.
		super(upCmdOid);
		this.upCmdOid = upCmdOid;
		this.downCmdOid = downCmdOid;
	}
	
	
	/**
	 * This implementation returns the up or down cmd oid depending on the value
	 * of the byte that is passed in.  Returns null for a syntax error.
	 * 
	 * @param value	The value that determines the correct up or down command.
	 */
	@Override
	protected String getTargetOid(int value) {
		String retOid = null;
		
		// The value is cast back to a byte so the comparison works on the raw message byte
		// whatever sign extension readValueBytes applied.
		byte byteVal = (byte)value;
		
		if (byteVal == 0x02) {
			retOid = upCmdOid;
		}
		else if (byteVal == 0x03) {
			retOid = downCmdOid;
		}
		
		return retOid;

	}

}
