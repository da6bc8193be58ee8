/*
 * Describes the video formats this camera can report. It gives resolution and frame-rate indices
 * display names, maps each camera video mode code to one resolution index and one rate index, and
 * ties each rate index to the shutter speeds allowed at that rate. All tables are maps inherited
 * from VideoFormatManager, and the constructor fills them. It also reports which mode codes allow
 * teleconvert. getVideoFormatManager hands out one shared instance, although the public
 * constructor also allows separate ones.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.gear.param.Constraint;

import java.util.Arrays;

/**
 * Only the constructor and isValidTeleconvertMode are defined here; all lookups use the inherited
 * tables.
 */
public class SonyBrcX1000VideoFormatManager extends VideoFormatManager
{
    // Video resolution id
    private static final int VIDEO_RES_1080P_IDX = 0;  // 1080p
    private static final int VIDEO_RES_1080I_IDX = 1;  // 1080i
    private static final int VIDEO_RES_720P_IDX  = 2;  // 720p
    private static final int VIDEO_RES_480P_IDX  = 3;  // 480p
    private static final int VIDEO_RES_2160P_IDX = 4;  // 2160p

    // Video Rate id
    private static final int VIDEO_RATE_5994_IDX = 6;  // 59.94hz
    /**
     * Rate indices are not contiguous: 1 and 4 get no entry in any table here.
     */
    private static final int VIDEO_RATE_50_IDX   = 5;  //   50hz
    private static final int VIDEO_RATE_2997_IDX = 3;  // 29.97hz
    private static final int VIDEO_RATE_25_IDX   = 2;  //   25hz
    private static final int VIDEO_RATE_2398_IDX = 0;  // 23.98hz 

    /**
     * Mode codes as the camera reports them. Each one is a key in both videoModeToRes and
     * videoModeToRate, so a known code always yields both a resolution and a rate.
     */
    private static final int VIDEO_MODE_1080P_5994 = 0x00; // 00
    private static final int VIDEO_MODE_1080P_2997 = 0x02;  // 02
    private static final int VIDEO_MODE_1080I_5994 = 0x03;  // 03
    private static final int VIDEO_MODE_720P_5994  = 0x04;  // 04
    private static final int VIDEO_MODE_1080P_50   = 0x08;  // 08
    private static final int VIDEO_MODE_1080P_25   = 0x0A;  // 10
    private static final int VIDEO_MODE_1080I_50   = 0x0B; // 11
    private static final int VIDEO_MODE_720P_50    = 0x0C; // 12
    private static final int VIDEO_MODE_HDMI_480P_5994  = 0x18; // 24
    private static final int VIDEO_MODE_2160P_2997 = 0x22; // 34
    private static final int VIDEO_MODE_2160P_25   = 0x26; // 38
    private static final int VIDEO_MODE_1080P_2398 = 0x28; // 40
    private static final int VIDEO_MODE_2160P_2398 = 0x2A; // 42

    /**
     * The 23.98 Hz keys run from 1 to 21, one per label in SHUTTER_RATE_24. The other lists have
     * one fewer speed, and their keys start at 2. Each keys array must stay the same length as the
     * label array it is paired with.
     */
    private static final int[] SHUTTER_KEYS24 = { 1,  2,  3,  4,  5,  6,  7,  8,  9, 10,
                                                 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                                                 21};
    private static final int[] SHUTTER_KEYS = {     2,  3,  4,  5,  6,  7,  8,  9, 10,
                                                11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                                                21};
    private static final String[] SHUTTER_RATE_24 = { "1/6", "1/12", "1/24", "1/25", "1/40", "1/48", "1/50", "1/60",
                                                     "1/96", "1/100", "1/120", "1/144", "1/192", "1/200", "1/288", "1/400", 
                                                     "1/576", "1/1200", "1/2400", "1/4800", "1/10000" };
    private static final String[] SHUTTER_RATE_50 = { "1/6", "1/12", "1/25", "1/30", "1/50", "1/60", "1/100", "1/120",
                                                "1/150", "1/215", "1/300", "1/425", "1/600", "1/1000", "1/1250", "1/1750", 
                                                "1/2500", "1/3500", "1/6000", "1/10000" };
    private static final String[] SHUTTER_RATE_60 = { "1/8", "1/15", "1/30", "1/50", "1/60", "1/90", "1/100", "1/125",
                                                 "1/180", "1/250", "1/350", "1/500", "1/725", "1/1000", "1/1500", "1/2000", 
                                                 "1/3000", "1/4000", "1/6000", "1/10000" };
    
    /**
     * These are the seven 1080p and 1080i mode codes from above. No 720p, 480p or 2160p code
     * appears.
     */
    private static final int[] TELECONVERT_MODES = { VIDEO_MODE_1080P_5994, VIDEO_MODE_1080P_2997, VIDEO_MODE_1080I_5994, VIDEO_MODE_1080P_50, VIDEO_MODE_1080P_25, VIDEO_MODE_1080I_50, VIDEO_MODE_1080P_2398};
                            
    private static SonyBrcX1000VideoFormatManager single = null;

    /**
     * Lazily builds the shared manager; synchronized so that concurrent first calls cannot each
     * create one.
     */
    public static synchronized SonyBrcX1000VideoFormatManager  getVideoFormatManager()
    {
        if (single == null)
        {
            single = new SonyBrcX1000VideoFormatManager();
        }
        return single;
    }

    /**
     * Every construction fills the inherited tables with the same entries, so any instance answers
     * lookups identically.
     */
    public SonyBrcX1000VideoFormatManager()  
    {
        resIndexToString.put(VIDEO_RES_1080P_IDX, "1080p");
        resIndexToString.put(VIDEO_RES_1080I_IDX, "1080i");
        resIndexToString.put(VIDEO_RES_720P_IDX, "720p");
        resIndexToString.put(VIDEO_RES_480P_IDX, "480p");
        resIndexToString.put(VIDEO_RES_2160P_IDX, "2160p");

        rateIndexToString.put(VIDEO_RATE_2398_IDX, "23.98 Hz");
        rateIndexToString.put(VIDEO_RATE_25_IDX, "25 Hz");
        rateIndexToString.put(VIDEO_RATE_2997_IDX, "29.97 Hz");
        rateIndexToString.put(VIDEO_RATE_50_IDX, "50 Hz");
        rateIndexToString.put(VIDEO_RATE_5994_IDX, "59.94 Hz");

        // Three shutter lists serve five rates: the 50 Hz list covers 25 and 50 Hz, and the 60
        // list covers 29.97 and 59.94 Hz.
        Constraint shutterConstraint60 = createConstraint(SHUTTER_KEYS, SHUTTER_RATE_60);
        Constraint shutterConstraint50 = createConstraint(SHUTTER_KEYS, SHUTTER_RATE_50);
        Constraint shutterConstraint24 = createConstraint(SHUTTER_KEYS24, SHUTTER_RATE_24);

        videoRateToShutter.put(VIDEO_RATE_2398_IDX, shutterConstraint24);
        videoRateToShutter.put(VIDEO_RATE_25_IDX,   shutterConstraint50);
        videoRateToShutter.put(VIDEO_RATE_2997_IDX, shutterConstraint60);
        videoRateToShutter.put(VIDEO_RATE_50_IDX,   shutterConstraint50);
        videoRateToShutter.put(VIDEO_RATE_5994_IDX, shutterConstraint60);
        
        // Trace: mode 0x0B maps here to resolution index 1, "1080i". Below it maps to rate index
        // 5, "50 Hz", whose shutter constraint is built from SHUTTER_RATE_50.
        videoModeToRes.put(VIDEO_MODE_1080P_5994, VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_2997, VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080I_5994, VIDEO_RES_1080I_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_5994,  VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_50,   VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_25,   VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080I_50,   VIDEO_RES_1080I_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_50,    VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_HDMI_480P_5994, VIDEO_RES_480P_IDX);
        videoModeToRes.put(VIDEO_MODE_2160P_2997, VIDEO_RES_2160P_IDX);
        videoModeToRes.put(VIDEO_MODE_2160P_25,   VIDEO_RES_2160P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_2398, VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_2160P_2398, VIDEO_RES_2160P_IDX);
        
        // Rate entries must cover the same mode codes as the resolution entries above, or a code
        // would resolve to only one of the two.
        videoModeToRate.put(VIDEO_MODE_1080P_5994, VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_2997, VIDEO_RATE_2997_IDX);
        videoModeToRate.put(VIDEO_MODE_1080I_5994, VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_5994,  VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_50,   VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_25,   VIDEO_RATE_25_IDX);
        videoModeToRate.put(VIDEO_MODE_1080I_50,   VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_50,    VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_HDMI_480P_5994, VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_2160P_2997, VIDEO_RATE_2997_IDX);
        videoModeToRate.put(VIDEO_MODE_2160P_25,   VIDEO_RATE_25_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_2398, VIDEO_RATE_2398_IDX);
        videoModeToRate.put(VIDEO_MODE_2160P_2398, VIDEO_RATE_2398_IDX);
    }

    /**
     * Does a linear scan of the seven codes. For example, 11 (1080i 50) returns true, and 4 (720p
     * 59.94) returns false.
     */
    @Override
    public boolean isValidTeleconvertMode(int modeIdx)
    {
        return (Arrays.stream(TELECONVERT_MODES).anyMatch(x -> x == modeIdx));
    }
}
