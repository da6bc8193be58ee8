package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.visca.protocol.messagehandler.SonyAm7MessageResponseProcessor;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntRange;

/**
 * Protocol adapter for the Sony AM7 Camera
 *
 */
public class SonyAm7ProtocolAdapter extends SonyFr7ProtocolAdapter {
    
    /* Changing the values for higher speeds on the AM7 */
    public final static int PANTILT_MAX_EXTENDED      = 127;
    public final static int PANTILT_MIN_EXTENDED      = -127;
    /**
     * 32639 is 127 × 257, the extended single-axis maximum combined across the two axes.
     */
    public final static int PANTILT_COMB_MAX_EXTENDED = 32639; 
    public final static int PANTILT_COMB_MIN_EXTENDED = -32639; 
    
    /** SonyAm7ProtocolAdapter instance */
    private static SonyAm7ProtocolAdapter single = null; 
    
    /**
     * Get the singleton instance of the ProtocolAdapter
     * @return ProtocolAdapter
     */
    public  static synchronized SonyAm7ProtocolAdapter getInstance() {
        if (single == null) {
            single = new SonyAm7ProtocolAdapter();
        }
        return single;
    }
    
    // NOTE: this is the biggest difference between the two. Rather than adjusting
    //       step values for different models, the param constraint will be adjusted
    //       for the higher values.
    
    @Override
    public Constraint getPanTiltVelConstraint(int speedStep) {
        // Only speedStep 24 unlocks the extended ±127 range; every other step keeps ±24.
        if(speedStep == OID_PANTILT_SPEED_STEP_EXTENDED) {
            return new ConstraintIntRange(PANTILT_MIN_EXTENDED, PANTILT_MAX_EXTENDED);
        }
        return new ConstraintIntRange(PANTILT_MIN_NORMAL, PANTILT_MAX_NORMAL);
    }

    @Override
    public Constraint getPanTiltVelCombinedConstraint(int speedStep) {
        if(speedStep == OID_PANTILT_SPEED_STEP_EXTENDED) {
            return new ConstraintIntRange(PANTILT_COMB_MIN_EXTENDED, PANTILT_COMB_MAX_EXTENDED);
        }
        // The normal combined range is asymmetric, -5912 to 6168, unlike the symmetric extended
        // range.
        return new ConstraintIntRange(PANTILT_COMB_MIN_NORMAL, PANTILT_COMB_MAX_NORMAL);
    }
    
    //---------------------------------------------------------------------------
    //with extended pan tilt, we have to have separate protocol and adapter objects

    @Override
    protected SonyAm7MessageResponseProcessor createResponseProcessor() {
        // This uses a separate AM7 response processor singleton so that the extended pan and tilt
        // values are decoded by AM7 rules rather than FR7 ones.
        return SonyAm7MessageResponseProcessor.getAm7MessageProcessor();
    }
    
    /**
     * Get the singleton instance of the ProtocolAdapter
     * ENFORCING RETURN TYPE AS GENERIC SonyFr7ProtocolAdapter
     * @return ProtocolAdapter
     */
    public static SonyFr7ProtocolAdapter getProtocolAdapter()
    {
        // The static method hides SonyFr7ProtocolAdapter.getProtocolAdapter. Calling through this
        // class gives the AM7 singleton typed as the FR7 adapter, and getInstance exists
        // so that type can differ.
        return getInstance();
    }
}
