/*
 * Handles joystick velocity and iris step requests for this camera model on top of the shared
 * all-in-one axis handling. A pan, tilt or combined pan/tilt request updates all three joystick
 * velocity parameters so they agree. It then sends the camera one combined velocity, with pan or
 * tilt negated when its invert flag is set. Iris up/down becomes an absolute value stepped by one
 * within 0 to 15. The invert flags are loaded at initialisation and refreshed by
 * handleAxisOptionChanged.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.protocol.RossPTZ12GProtocolAdapter;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

public class RossPTZ12GAxisManager extends AllInOneAxisManager
{
    /**
     * Volatile so a flag written when an option changes is seen by a later velocity request on
     * another thread; both start false until initAxisOptionData reads the options.
     */
    private volatile boolean invertPan;
    private volatile boolean invertTilt;

    /**
     * Bounds for the stepped iris value; a step past either end is held at the bound.
     */
    private static final int IRIS_MIN_VALUE    = 0;
    private static final int IRIS_MAX_VALUE   = 15;
    
    
    public RossPTZ12GAxisManager(AllInOneCameraModel cameraModel)
    {
        super(cameraModel);
    }

    @Override
    protected GenericCameraCommand handlePanTiltRequest(
            GenericCameraCommand command) {
        GenericCameraCommand retCommand = null;
        final String tgtOid = command.getOidString();
        int tgtVal = (int)command.getValue();
        
        
        AllInOneDevice device = getDevice();
        ParamNumber panParam = (ParamNumber)device.locateParam("ptzjoystick.vel.pan");
        ParamNumber tiltParam = (ParamNumber)device.locateParam("ptzjoystick.vel.tilt");
        ParamNumber combParam = (ParamNumber)device.locateParam("ptzjoystick.vel.pantilt");
        // If any parameter is missing, the first call on it throws NullPointerException, which the
        // catch below logs, and the remaining steps are skipped.
        Param<?> tgtParam = device.locateParam(tgtOid);
        
        int panVal = 0;
        int tiltVal = 0;
        int combVal = 0;
        int combValToCam = 0;
        
        try
        {
            // The new axis value is stored first, then both axes are read back, so the combined
            // value reflects the other axis's current value; e.g. pan 5 while tilt holds -3 gives
            // a combined value built from (5, -3).
            if ((tgtOid.equals("ptzjoystick.vel.pan")) || 
                (tgtOid.equals("ptzjoystick.vel.tilt")))
            {
                // set pan or tilt value and update parameter value in the device.
                tgtParam.setValue(device, tgtVal, 0, Param.UpdateType.SetResponse);
                
                // update the joystick pan/tilt combined parameter.
                panVal = (int)panParam.getValue(0);  
                tiltVal = (int)tiltParam.getValue(0);
                
                combVal = RossPTZ12GProtocolAdapter.getCombinedVelFromPanTilt(panVal, tiltVal);
                combParam.setValue(device, combVal, 0, Param.UpdateType.SetResponse);
              
                // the inverted pan and tilt values go out to the camera only;
                // the parameter values in the device are left as they are.
                int panValToCam = this.getInvertPan() ? (panVal * -1) : panVal;
                // Only the camera-bound copy is negated: with pan 5, tilt -3 and pan inverted, the
                // device keeps 5 and -3 but the camera gets the combined value of (-5, -3).
                int tiltValToCam = this.getInvertTilt() ? (tiltVal * -1) : tiltVal;
                
                combValToCam = RossPTZ12GProtocolAdapter.getCombinedVelFromPanTilt(panValToCam, tiltValToCam);
                
                retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combValToCam);
            }
            else if (tgtOid.equals("ptzjoystick.vel.pantilt"))
            {
                // The combined value is split so the single-axis parameters match it; the combined
                // parameter keeps the requested value as given.
                combVal = tgtVal;  
                // update the pan and tilt values
                panVal = RossPTZ12GProtocolAdapter.getPanFromCombinedVel(combVal);
                tiltVal = RossPTZ12GProtocolAdapter.getTiltFromCombinedVel(combVal);
                
                // update the parameter value. 
                panParam.setValue(device, panVal, 0, Param.UpdateType.SetResponse);
                tiltParam.setValue(device, tiltVal, 0, Param.UpdateType.SetResponse);
                combParam.setValue(device, combVal, 0, Param.UpdateType.SetResponse);
                
                // the inverted pan and tilt values go out to the camera only;
                // the parameter values in the device are left as they are.
                int panValToCam = this.getInvertPan() ? (panVal * -1) : panVal;
                int tiltValToCam = this.getInvertTilt() ? (tiltVal * -1) : tiltVal;
                
                combValToCam = RossPTZ12GProtocolAdapter.getCombinedVelFromPanTilt(panValToCam, tiltValToCam);
                
                retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combValToCam);
            }
            
            // Any other oid leaves retCommand null, so nothing is updated or sent; the method
            // returns null on every path because the command is sent here.
            if (retCommand != null)
            {
                getCameraModel().getCommandSender().sendCommandToCamera(retCommand);
            }
        }
        catch (NullPointerException | ParameterEncodingException e)
        {
            device.getLogger().exception(e, "When updating parameters after request to change " + tgtOid);
        }
        
        return null;
    }

    @Override
    protected GenericCameraCommand handleIrisUpDownRequest(GenericCameraCommand command) 
    {
        GenericCameraCommand retCommand = null;
        // The step is relative to the stored iris value; if that is not an Integer, including
        // null, no command is built and null is returned.
        final Object irisValObj = getCameraModel().getParamValue("paintbox.iris.control");
        
        if (irisValObj instanceof Integer)
        {
            int irisVal = (int)irisValObj;
            if (command.getOidString().equals("paintbox.iris.control.inc"))
            {
                ++irisVal;
                // E.g. inc at 15 gives 16, held at 15; dec at 0 gives -1, held at 0.
                if (irisVal > IRIS_MAX_VALUE)
                {
                    irisVal = IRIS_MAX_VALUE;
                }
            }
            else if (command.getOidString().equals("paintbox.iris.control.dec"))
            {
                --irisVal;
                if (irisVal < IRIS_MIN_VALUE)
                {
                    irisVal = IRIS_MIN_VALUE;
                }
            }
            else
            {
                // Any other oid is logged and yields null.
                getCameraModel().getLogger().error("Request to handle Iris UpDown Request for invalid command type " + command.getOidString());
                return retCommand;
            }
            
            retCommand = new GenericCameraCommand("paintbox.iris.control", irisVal);
        }
        
        return retCommand;
    }

    @Override
    public void handleAxisOptionChanged(Param<?> param) 
    {
        final String strOid = param.getOid().getStrOID();
        boolean handled = true;
        Object paramValObj;
        
        if (strOid.equals("camera.joystick.invert.horizontal"))
        {
            paramValObj = param.getValue(0);
            // Only an Integer 1 turns inversion on; any other Integer turns it off, and a
            // non-Integer value leaves the flag unchanged.
            if ((paramValObj != null) && (paramValObj instanceof Integer))
            {
                this.setInvertPan(((Integer)paramValObj) == 1);
            }
        }
        else if (strOid.equals("camera.joystick.invert.vertical"))
        {
            paramValObj = param.getValue(0);
            if ((paramValObj != null) && (paramValObj instanceof Integer))
            {
                this.setInvertTilt(((Integer)paramValObj) == 1);
            }
        }
        else
        {
            handled = false;
        }
        
        if (!handled)
        {
            super.handleAxisOptionChanged(param);
        }
    }
    
    @Override
    protected void initAxisOptionData()
    {
        // Base options load first; the invert flags are then read from their current parameters so
        // velocity requests are corrected from the start.
        super.initAxisOptionData();
        
        Param<?> invertHorizParam = getCameraModel().locateParam("camera.joystick.invert.horizontal");
        this.handleAxisOptionChanged(invertHorizParam);
    
        Param<?> invertVertParam = getCameraModel().locateParam("camera.joystick.invert.vertical");
        this.handleAxisOptionChanged(invertVertParam);
    }
    
    
    protected boolean getInvertPan()
    {
        return invertPan;
    }

    protected void setInvertPan(boolean invertPan)
    {
        this.invertPan = invertPan;
    }

    protected boolean getInvertTilt()
    {
        return invertTilt;
    }

    protected void setInvertTilt(boolean invertTilt)
    {
        this.invertTilt = invertTilt;
    }
}
