/*
 * Handles noise-reduction responses for two OIDs. For the combined OID it decodes a two-nibble
 * byte, splits it into the 2D level (high nibble) and the 3D level (low nibble), and pushes both.
 * It then stores the combined value in its own parameter. For the mode OID it reads the mode
 * already held in the device's parameter, not from the payload. If that mode is 0 to 5, it is
 * copied into both the 2D and 3D parameters and reported again. Any other OID is accepted with no
 * effect.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

public class ViscaNoiseReductionMessageResponseProcessor implements IViscaMessageResponseProcessor 
{
    private final static int HALFBYTE_SHIFT = 4;
    private final static int HALFBYTE_MASK = 0xf;

    /**
     * Two nibbles at base offset 2, so a combined response must be exactly 5 bytes.
     */
    private ViscaHalfByteMessageResponseProcessor baseProcessor;
    
    /**
     * Class Constructor
     */
    public ViscaNoiseReductionMessageResponseProcessor()
    {
        this.baseProcessor = new ViscaHalfByteMessageResponseProcessor(2);
    }
    
    
    @Override
    public boolean processResponse(final AllInOneCameraModel cameraModel, final String oidStr, 
                final byte[] dataNibbles, final int target)
            throws MessageHandlerException
    {
        Integer mode;
        int noise2d;
        int noise3d;
        int combValue;
        Param<?> noiseParam;
        Param<?> combParam;

        GenericCameraDevice device = cameraModel.getDevice();

        if(oidStr.equals("camera.noisereduction.combined"))
        {
            combParam = device.locateParam(OIDUtils.getFrom("camera.noisereduction.combined"));

            // Throws if the payload is not 5 bytes, before any parameter is touched.
            combValue = this.baseProcessor.handlePayload(oidStr, dataNibbles);
            // Example: nibbles 0x03 and 0x05 give a combValue of 0x35 (53), so noise2d is 3 and
            // noise3d is 5.
            noise2d = (combValue >>> HALFBYTE_SHIFT) & HALFBYTE_MASK;
            noise3d = combValue & HALFBYTE_MASK;
            
            // trigger update of these parameters
            cameraModel.getProtocolAdapter().updateCameraParam(cameraModel, "camera.noisereduction.2d",
                    noise2d);

            // trigger update of these parameters
            cameraModel.getProtocolAdapter().updateCameraParam(cameraModel, "camera.noisereduction.3d",
                    noise3d);

            // This check comes after the 2D and 3D updates, so those are still sent even when the
            // combined parameter is missing.
            if(combParam == null)
            {
                throw new MessageHandlerException("Message Processing failed - invalid parameter " + oidStr);
            }

            try
            {
                // Written with the Report update type and a value of 53 in the example above.
                combParam.setValue(device, Integer.valueOf(combValue), 0, Param.UpdateType.Report);
            }
            catch (ParameterEncodingException e)
            {
                throw new MessageHandlerException("Message Processing failed to write new data " + combValue
                        + " to parameter " + oidStr 
                        + ". ParameterEncodingException returned " + e);
            }
        }
        else if(oidStr.equals("camera.noisereduction.mode"))
        {
            mode =  device.getIntValueFromParam(oidStr, 0, false);
            noiseParam = device.locateParam(OIDUtils.getFrom("camera.noisereduction.mode"));
            
            try
            {
                // Only the low byte of the mode is tested. Outside 0 to 5, the 2D and 3D
                // parameters are left alone, but the mode is still reported.
                if (mode.byteValue() >= 0 && mode.byteValue() <= 5)
                {
                    // trigger update of these parameters
                    cameraModel.getProtocolAdapter().updateCameraParam(cameraModel, "camera.noisereduction.2d",
                            mode);

                    // trigger update of these parameters
                    cameraModel.getProtocolAdapter().updateCameraParam(cameraModel, "camera.noisereduction.3d",
                            mode);
                }

                noiseParam.setValue(device, mode, 0, Param.UpdateType.Report);
            }
            catch (ParameterEncodingException | NullPointerException e)
            {
                throw new MessageHandlerException("Message Processing failed to write new data " + mode
                        + " to parameter " + oidStr 
                        + ". ParameterEncodingException returned " + e);
            }
        }
        // Returns true for any OID, including ones neither branch matches.
        return true;
    }
}
