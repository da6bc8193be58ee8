package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.IVelConverter;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VelToPosConverter implements IVelConverter {

    private static final int TICK_MILLIS = 100;
    private final AllInOneCameraModel cameraModel;
    private final IGenericCameraLogger log;
    private final String posOid;
    private final Param<?> posParam;
    private final int posMax;
    private final int posMin;
    private final double velMult;   // vel * velMult = position "ticks" per tick loop
    private final Object converterLock = new Object();
    private volatile int reqVel;
    private volatile Double accumulator;
    private volatile boolean converterActive = false;
    private volatile ScheduledFuture<?> tick;

    /**
     * Creates a converter to convert from velocity to position continuously
     *
     * @param cameraModel   CameraModel to set converted position on
     * @param posOid    OID of position parameter
     * @param velOid    OID of velocity parameter
     * @param secsAtMaxVel  Number of seconds for position to move entire range at max vel
     * @throws IllegalArgumentException if the arguments passed to this constructor are invalid
     */
    public VelToPosConverter(AllInOneCameraModel cameraModel, String posOid, String velOid, int secsAtMaxVel) {
        this.cameraModel = cameraModel;
        this.log = cameraModel.getLogger();
        this.posOid = posOid;
        try {
            // Try to find parameters and constraints
            Param<?> velParam = cameraModel.locateParam(velOid);
            this.posParam = cameraModel.locateParam(posOid);
            ConstraintIntRange velConstraint = (ConstraintIntRange)velParam.getConstraint();
            int maxVel = velConstraint.getMaxval().intValue();
            ConstraintNumberRange posConstraint = (ConstraintNumberRange)posParam.getConstraint();
            this.posMax = posConstraint.getMaxval().intValue();
            this.posMin = posConstraint.getMinval().intValue();
            double range = (double)this.posMax - (double)this.posMin;

            // Calculate the velocity->position step size multiplier
            this.velMult = range / (secsAtMaxVel * 1000.0 / TICK_MILLIS * maxVel);
            this.reqVel = 0;
            this.converterActive = false;

            cameraModel.getLogger().info("Initializing VelToPosConverter to convert from " +
                    velOid + " to " + posOid + " with " + secsAtMaxVel + " s for full range" +
                    " at max velocity. Max vel is " + maxVel + " range is " + range + " mult is " + this.velMult);
        }
        catch (NullPointerException | ClassCastException npe) {
            cameraModel.getLogger().error("Invalid arguments passed to VelToPosConverter " +
                    "- unable to locate parameters or valid constraints.");
            throw new IllegalArgumentException("Unable to locate parameters or valid " +
                    "constraints when creating VelToPosConverter");
        }
    }

    @Override
    public void close() {
        synchronized(converterLock) {
            if (converterActive) {
                stopConverter();
            }
        }
    }

    @Override
    public void setVelRequest(int newVelReq) {
        // The message is built under the lock but logged after it is released.
        String logMsg = null;
        synchronized(converterLock) {
            // Repeated identical requests do nothing, so the converter is neither restarted nor
            // its accumulator cleared.
            if (this.reqVel != newVelReq) {
                if (this.converterActive && newVelReq == 0) {
                    logMsg = "New vel request for OID " + this.posOid + " = " + newVelReq + " - stopping converter";
                    stopConverter();
                }
                else if (!this.converterActive && newVelReq != 0) {
                    logMsg = "New vel request for OID " + this.posOid + " = " + newVelReq + " - starting converter";
                    startConverter();
                }
                else if (this.reqVel * newVelReq < 0) {
                    // Clear accumulator if the sign of velocity changes
                    logMsg = "Sign switch for OID " + this.posOid + ". Old vel = " + this.reqVel + " new vel = " + newVelReq + " - clearing accumulator";
                    this.accumulator = 0.0;
                }
                else {
                    logMsg = "Setting velocity for OID " + this.posOid + " to " + newVelReq;
                }
                this.reqVel = newVelReq;
            }
        }
        if (logMsg != null) {
            log.debug(logMsg);
        }
    }

    private void startConverter() {
        // Clear the accumulator before adjusting position
        this.accumulator = 0.0;
        this.converterActive = true;
        this.tick = AllInOneCameraModel.getExecutorService().scheduleAtFixedRate(
                this::onTick, 0, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void stopConverter() {
        this.converterActive = false;
        if (this.tick != null) {
            // cancel(false) lets a tick already running finish. That tick then sees
            // converterActive false under the lock and sends nothing.
            this.tick.cancel(false);
            this.tick = null;
        }
        // Clears the velocity even when stopConverter is reached without the lock held, so a later
        // tick moves nothing.
        this.reqVel = 0;        // Just to be sure...  if someone calls this from outside converter lock don't kill instant...
    }

    /**
     * This method will carry out the timed velocity->position conversion. This
     * method should not be called externally, but is public to allow the executor
     * service to call it. Do not call externally as this will probably break
     * everything.
     */
    public void onTick() {
        GenericCameraCommand cmd = null;
        synchronized (converterLock) {
            // A tick already queued when the converter stops arrives here with converterActive
            // false and does nothing.
            if (this.converterActive && this.reqVel != 0) {
                //
                // If converter is active and there's a velocity request, increase
                // the accumulator using the multiplier.
                //
                this.accumulator += (this.reqVel * this.velMult);

                //
                // Get next step and adjust accumulator (making it fractional!)
                //
                int reqStep = this.accumulator.intValue();
                // Only whole steps move the position; the fraction stays in the accumulator and
                // carries into later ticks. intValue() truncates toward zero, so -1.7 gives a step
                // of -1 and leaves -0.7.
                if (reqStep != 0) {
                    this.accumulator -= reqStep;

                    //
                    // Get new position and limit
                    //
                    int pos = ((Number)this.posParam.getValue(0)).intValue();
                    pos += reqStep;
                    // Clamp to the position constraint. The accumulator is not reset, so holding a
                    // velocity at a limit keeps sending the limit value.
                    if (pos > this.posMax) {
                        pos = this.posMax;
                    } else if (pos < this.posMin) {
                        pos = this.posMin;
                    }

                    //
                    // Set param in model and generate pos update command
                    //
                    this.cameraModel.setParamValue(this.posOid, Integer.valueOf(pos), false);
                    cmd = new GenericCameraCommand(this.posOid, Integer.valueOf(pos));
                }
            }
        }

        //
        // If there is a command to send, use command sender from model
        //
        if (cmd != null) {
            GenericCommandSender cmdSender = this.cameraModel.getCommandSender();
            if (cmdSender != null) {
                cmdSender.sendCommandToCamera(cmd);
            }
        }
    }
}
