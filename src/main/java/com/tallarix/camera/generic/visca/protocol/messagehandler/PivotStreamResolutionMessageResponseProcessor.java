/*
 * Decodes a stream resolution reply. The parent reads 8 half-byte units into one int; the high 16
 * bits are taken as the column value and the low 16 bits as the row value. The pair is then mapped
 * to a resolution value through the stream format manager. Unknown pairs surface as
 * MessageHandlerException.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.protocol.PivotSEStreamFormatManager;

/**
 * <p>Title: PivotStreamResolutionMessageResponseProcessor</p>

 * <p>Description: Specialized version of {@link ViscaHalfByteMessageResponseProcessor} for Pivot stream resolutions. These
 * use two words of the nibblised data.  The first word is converted to X resolution value and the second word is converted
 * to Y resolution value.  If no valid resolution matches them an exception is thrown.
 * 	<br /><br />
 * 	The X and Y resolutions are translated to a resolution using the {@link PivotSEStreamFormatManager} for the stream.</p>
 *
 */
public class PivotStreamResolutionMessageResponseProcessor extends
		ViscaHalfByteMessageResponseProcessor {
	
	private static final int DATA_LENGTH=8;
	/**
	 * Keeps one 16-bit word after shifting or from the low half.
	 */
	private static final int VALUE_MASK = 0xFFFF;
	
	public PivotStreamResolutionMessageResponseProcessor() {
		super(DATA_LENGTH);
	}

	@Override
	protected int handlePayload(String oidStr, byte[] payload) throws MessageHandlerException {
		//Retrieve the value as two words - High word is X Res and Low word is Y Res
		int combValue = super.handlePayload(oidStr, payload);
		// The unsigned shift keeps the top word non-negative. E.g. 0x07800438 gives column 0x780 =
		// 1920 and row 0x438 = 1080.
		int colValue = ((combValue>>>16) & VALUE_MASK);
		int rowValue = (combValue & VALUE_MASK);

		try {
			int retVal;
			
			// Any OID other than mainstream.res, including substream.res, uses the SUBSTREAM
			// table.
			if (oidStr.equals("mainstream.res")) {
				retVal = PivotSEStreamFormatManager.getStreamFormatManager().getResFromData("MAINSTREAM", colValue, rowValue);
			} else {
				retVal = PivotSEStreamFormatManager.getStreamFormatManager().getResFromData("SUBSTREAM", colValue, rowValue);
			}
		
			return retVal;
		} catch (IllegalArgumentException e) {
			throw new MessageHandlerException("Invalid message data for "+oidStr+" - unable to determine valid resolution from payload "+IGenericCameraLogger.getByteString(payload));
		}
	}
}
