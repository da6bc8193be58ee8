/*
 * Fills the lookup maps inherited from VideoFormatManager with this camera's values. Resolution
 * and frame rate indexes map to display strings, each frame rate index maps to a shutter-speed
 * constraint, and each video mode number maps to its resolution and frame rate indexes. Everything
 * is built once in the constructor from the constant tables in this class, and the static
 * getVideoFormatManager returns a shared instance created on first use. A mode is resolved in two
 * steps: for example, mode 0x0A goes to resolution index 0 ("1080p") and rate index 7 ("60 Hz").
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.gear.param.Constraint;

public class PivotSEVideoFormatManager extends VideoFormatManager
{
    // Resolution indexes into Map
    private static final int VIDEO_RES_1080P_IDX = 0x00;
    /**
     * Resolution indexes 0 to 2 are the keys of resIndexToString and the values stored in
     * videoModeToRes.
     */
    private static final int VIDEO_RES_1080I_IDX = 0x01;
    private static final int VIDEO_RES_720P_IDX  = 0x02;
    
    // Rate indexes into Map
    private static final int VIDEO_RATE_60_IDX     = 0x07;
    /**
     * Rate indexes run 0x00 to 0x07 in rising frame rate order (23.98 Hz is 0, 60 Hz is 7), even
     * though they are listed here from the top down; they key both rateIndexToString and
     * videoRateToShutter.
     */
    private static final int VIDEO_RATE_5994_IDX   = 0x06;
    private static final int VIDEO_RATE_50_IDX     = 0x05;
    private static final int VIDEO_RATE_30_IDX     = 0x04;
    private static final int VIDEO_RATE_2997_IDX   = 0x03;
    private static final int VIDEO_RATE_25_IDX     = 0x02;
    private static final int VIDEO_RATE_24_IDX     = 0x01;
    private static final int VIDEO_RATE_2398_IDX   = 0x00;
    

    // @formatter:off
    // Video format indexes, the index will be used to
    // request the correct video format to set the camera to
    //
    // 0 = 1080p 59.94Hz
    // 1 = 1080p 50Hz
    // 2 = 1080i 59.94Hz
    // 3 = 1080i 50Hz
    // 4 = 1080p 29.97Hz
    // 5 = 1080p 25Hz
    // 6 = 720p  59.94Hz
    // 7 = 720p  50Hz
    // 8 = 720p  29.97Hz
    // 9 = 720p  25Hz
    //
    private static final int VIDEO_MODE_1080P_5994  = 0x00;
    private static final int VIDEO_MODE_1080P_50    = 0x01;
    private static final int VIDEO_MODE_1080I_5994  = 0x02;
    private static final int VIDEO_MODE_1080I_50    = 0x03;
    private static final int VIDEO_MODE_1080P_2997  = 0x04;
    private static final int VIDEO_MODE_1080P_25    = 0x05;    
    private static final int VIDEO_MODE_720P_5994   = 0x06;
    private static final int VIDEO_MODE_720P_50     = 0x07;
    private static final int VIDEO_MODE_720P_2997   = 0x08;
    private static final int VIDEO_MODE_720P_25     = 0x09;
    /**
     * Modes 0x0A to 0x10 continue past the ten listed above, giving 17 modes from 0x00 to 0x10,
     * and each one gets an entry in both videoModeToRes and videoModeToRate in the constructor.
     */
    private static final int VIDEO_MODE_1080P_60    = 0x0A;
    private static final int VIDEO_MODE_1080P_30    = 0x0B;
    private static final int VIDEO_MODE_720P_60     = 0x0C;
    private static final int VIDEO_MODE_720P_30     = 0x0D;
    private static final int VIDEO_MODE_1080I_60    = 0x0E;
    private static final int VIDEO_MODE_1080P_24    = 0x0F;
    private static final int VIDEO_MODE_1080P_2398  = 0x10;
    // @formatter:on
    
    // Shutter keys, paired by position with the shutter rate strings below
    // @formatter:off
    private static final int[] SHUTTER_KEYS = new int[] {
                                           6,
                                           7,
                                           8,
                                           9,
                                          10,
                                          11,
                                          12,
                                          13,
                                          14,
                                          15,
                                          16,
                                          17,
                                          18,
                                          19,
                                          20,
                                          21,
    };

     /**
      * Holds 16 entries to match the 16 SHUTTER_KEYS 6 to 21, so key 6 pairs with "1/50" and key
      * 21 with "1/10000"; both rate tables must keep that length and order.
      */
     private static final String[] SHUTTER_RATE_50 = new String[] {
             "1/50",
             "1/75",
             "1/100",
             "1/120",
             "1/150",
             "1/215",
             "1/300",
             "1/425",
             "1/600",
             "1/1000",
             "1/1250",
             "1/1750",
             "1/2500",
             "1/3500",
             "1/6000",
             "1/10000",
     };
     
     /**
      * Same keys with the 60-based values, so key 6 gives "1/60" and key 9 gives "1/125". Some
      * positions match the 50 table, such as key 8 at "1/100" and key 21 at "1/10000".
      */
     private static final String[] SHUTTER_RATE_60 = new String[] {
             "1/60",
             "1/90",
             "1/100",
             "1/125",
             "1/180",
             "1/250",
             "1/350",
             "1/500",
             "1/725",
             "1/1000",
             "1/1500",
             "1/2000",
             "1/3000",
             "1/4000",
             "1/6000",
             "1/10000",
     };
     // @formatter:on
    
    private static PivotSEVideoFormatManager single = null;

    /**
     * Synchronized so concurrent first calls create only one shared instance, which is then
     * returned from single.
     */
    public static synchronized PivotSEVideoFormatManager getVideoFormatManager() {
        if (single == null) {
            single = new PivotSEVideoFormatManager();
        }
        return single;
    }
        
    public PivotSEVideoFormatManager() {
        // resIndexToString, rateIndexToString, videoRateToShutter, videoModeToRes and
        // videoModeToRate are inherited from VideoFormatManager and filled here, so this
        // constructor must finish before any lookup returns this camera's values.
        resIndexToString.put(VIDEO_RES_1080P_IDX, "1080p");
        resIndexToString.put(VIDEO_RES_1080I_IDX, "1080i");
        resIndexToString.put(VIDEO_RES_720P_IDX,  "720p");
        
        rateIndexToString.put(VIDEO_RATE_2398_IDX, "23.98 Hz");
        // Rate strings go in under keys 0 to 7, each matching a rate constant above, and
        // videoRateToShutter below uses the same keys.
        rateIndexToString.put(VIDEO_RATE_24_IDX,   "24 Hz");
        rateIndexToString.put(VIDEO_RATE_25_IDX,   "25 Hz");
        rateIndexToString.put(VIDEO_RATE_2997_IDX, "29.97 Hz");
        rateIndexToString.put(VIDEO_RATE_30_IDX,   "30 Hz");
        rateIndexToString.put(VIDEO_RATE_50_IDX,   "50 Hz");
        rateIndexToString.put(VIDEO_RATE_5994_IDX, "59.94 Hz");
        rateIndexToString.put(VIDEO_RATE_60_IDX,   "60 Hz");
        
        // Map the video frame rate enums to the shutter speeds lists.
        final Constraint shutterConstraint60 = createConstraint(SHUTTER_KEYS, SHUTTER_RATE_60);
        // Only two constraint objects are built, and each is shared by every rate index that maps
        // to it, so the shutter list for 25 Hz and for 50 Hz is the very same object.
        final Constraint shutterConstraint50 = createConstraint(SHUTTER_KEYS, SHUTTER_RATE_50);
        // The 23.98, 24, 25 and 50 Hz rates use the 50-based list, while 29.97, 30, 59.94 and 60
        // Hz use the 60-based one; for example, rate index 1 (24 Hz) gives shutters starting at
        // "1/50".
        videoRateToShutter.put(VIDEO_RATE_2398_IDX, shutterConstraint50);
        videoRateToShutter.put(VIDEO_RATE_24_IDX,   shutterConstraint50);
        videoRateToShutter.put(VIDEO_RATE_25_IDX,   shutterConstraint50);
        videoRateToShutter.put(VIDEO_RATE_2997_IDX, shutterConstraint60);
        videoRateToShutter.put(VIDEO_RATE_30_IDX,   shutterConstraint60);
        videoRateToShutter.put(VIDEO_RATE_50_IDX,   shutterConstraint50);
        videoRateToShutter.put(VIDEO_RATE_5994_IDX, shutterConstraint60);
        videoRateToShutter.put(VIDEO_RATE_60_IDX,   shutterConstraint60);
        
        // Map the Mode enums to the resolution enums
        videoModeToRes.put(VIDEO_MODE_1080P_5994,  VIDEO_RES_1080P_IDX);
        // Each mode maps to exactly one resolution index, for example mode 0x02 to index 1
        // ("1080i") and mode 0x0C to index 2 ("720p"); this map and the rate map hold the same 17
        // mode keys.
        videoModeToRes.put(VIDEO_MODE_1080P_50,    VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080I_5994,  VIDEO_RES_1080I_IDX);
        videoModeToRes.put(VIDEO_MODE_1080I_50,    VIDEO_RES_1080I_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_2997,  VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_25,    VIDEO_RES_1080P_IDX);    
        videoModeToRes.put(VIDEO_MODE_720P_5994,   VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_50,     VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_2997,   VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_25,     VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_60,    VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_30,    VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_60,     VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_30,     VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080I_60,    VIDEO_RES_1080I_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_24,    VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_2398,  VIDEO_RES_1080P_IDX);
        
        // Map the Mode enums to the frame rate enums, indexes in the map need to mirror
        // the actual frame rate indexes so create a map for every supported frame rate.
        // @formatter:off
        videoModeToRate.put(VIDEO_MODE_1080P_5994,  VIDEO_RATE_5994_IDX);
        // Resolving a mode fully takes both maps. For example, mode 0x01 goes to resolution 0
        // ("1080p") and to rate index 5 ("50 Hz"), which videoRateToShutter links to the 50-based
        // shutter list.
        videoModeToRate.put(VIDEO_MODE_1080P_50,    VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_1080I_5994,  VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_1080I_50,    VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_2997,  VIDEO_RATE_2997_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_25,    VIDEO_RATE_25_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_5994,   VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_50,     VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_2997,   VIDEO_RATE_2997_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_25,     VIDEO_RATE_25_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_60,    VIDEO_RATE_60_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_30,    VIDEO_RATE_30_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_60,     VIDEO_RATE_60_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_30,     VIDEO_RATE_30_IDX);
        videoModeToRate.put(VIDEO_MODE_1080I_60,    VIDEO_RATE_60_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_24,    VIDEO_RATE_24_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_2398,  VIDEO_RATE_2398_IDX);
        // @formatter:on
    }    
}
