/*
 * Maps this camera's video mode numbers to resolution and frame-rate indices, and supplies the
 * shutter and digital zoom limit choices that depend on them. The constructor fills maps inherited
 * from VideoFormatManager, and later lookups, such as getModeFromResAndRate, read from those maps.
 * Digital zoom limit choices depend on whether the current mode is listed in DZOOM_MODES. NDI
 * validity turns a resolution and rate back into a mode and checks it against NDI_MODES. Callers
 * usually share one instance from getVideoFormatManager.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.gear.param.Constraint;

import java.util.Arrays;

public class RossPTZ12GVideoFormatManager extends VideoFormatManager {

    //////////////////////////////////////////////////////
    // RES, RATE, AND MODE INDEX CONSTANTS

    // Resolution index
    private static final int VIDEO_RES_2160P_IDX = 4;
    /**
     * Resolution indices are keys of resIndexToString and the values stored in videoModeToRes, so
     * changing one must keep both in step.
     */
    private static final int VIDEO_RES_1080P_IDX = 0;
    private static final int VIDEO_RES_1080I_IDX = 1;
    private static final int VIDEO_RES_720P_IDX = 2;

    // Rate index
    private static final int VIDEO_RATE_25_IDX = 2;
    /**
     * Rate indices key rateIndexToString and videoRateToShutter: 25 and 50 select the 50 Hz
     * shutter list, while 29.97 and 59.94 select the 60 Hz list.
     */
    private static final int VIDEO_RATE_2997_IDX = 3;
    private static final int VIDEO_RATE_50_IDX = 5;
    private static final int VIDEO_RATE_5994_IDX = 6;

    // Valid Modes
    private static final int VIDEO_MODE_2160P_5994 = 2;  //UHD59.94p
    private static final int VIDEO_MODE_2160P_50   = 3;  //UHD50p
    private static final int VIDEO_MODE_2160P_2997 = 5;  //UHD29.97p
    private static final int VIDEO_MODE_2160P_25   = 6;  //UHD25p

    /**
     * Each mode number is mapped in the constructor to one resolution and one rate; for example,
     * mode 9 maps to resolution 0 (1080p) and rate 5 (50 Hz).
     */
    private static final int VIDEO_MODE_1080P_5994 = 8;  //1080p59.94
    private static final int VIDEO_MODE_1080P_50   = 9;  //1080p50
    private static final int VIDEO_MODE_1080P_2997 = 11; //1080p29.97
    private static final int VIDEO_MODE_1080P_25   = 12; //1080p25

    private static final int VIDEO_MODE_720P_5994 = 14;  //720p59.94
    private static final int VIDEO_MODE_720P_50   = 15;  //720p50

    private static final int VIDEO_MODE_1080I_5994 = 21;  //1080I59.94
    private static final int VIDEO_MODE_1080I_50   = 22;  //1080I50

    ///////////////////////////////////////////////////////
    // SHUTTER

    // Shutter keys, in the same order as the shutter names in the lists below
    private static final int[] SHUTTER_KEYS = new int[] { 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11,
                                                          10,  9,  8,  7,  6,  5,  4,  3,  2,  1,  0};
    /**
     * Keys and names pair up by position, so every list must hold exactly 22 entries; key 21 is
     * "1/1" and key 0 is "1/10000", so a larger key means a longer exposure.
     */
    private static final String[] SHUTTER_RATE_50 = new String[] { "1/1", "1/2", "1/3", "1/6", "1/12", "1/25",
                                                                   "1/50", "1/75", "1/100", "1/120", "1/150", "1/215", 
                                                                   "1/300", "1/425", "1/600", "1/1000", "1/1250",  
                                                                   "1/1750", "1/2500", "1/3000", "1/5000", "1/10000"};

    /**
     * Uses the same keys as the 50 Hz list but gives 60 Hz fractions where they differ; for
     * example, key 15 (sixth position) is "1/60" here and "1/50" in the 50 Hz list.
     */
    private static final String[] SHUTTER_RATE_60 = new String[] { "1/1", "1/2", "1/4", "1/8", "1/15", "1/30",
                                                                   "1/60", "1/90", "1/100", "1/120", "1/180", "1/250", 
                                                                   "1/350", "1/500", "1/725", "1/1000", "1/1500",  
                                                                   "1/2000", "1/2500", "1/3000", "1/5000", "1/10000"};
    
    ///////////////////////////////////////////////////////
    // DIGITAL ZOOM LIMIT
    private static final String DZOOM_NA_TXT = " N/A at video format";
    /**
     * DZOOM_NA_TXT labels all twelve keys when the mode can't use digital zoom, while this text is
     * the only entry of the not-supported constraint.
     */
    private static final String DZOOM_NOT_SUPPORTED = "N/A";

    // DigitalZoomLimit selections are limited and various valid selections differ per VideoModes
    private static final int[]    DIGITAL_ZOOM_LIMIT_KEYS    = new int[] {0, 1,   2,   3,    4,    5,    6,    7,    8,    9,    10,   11};
    /**
     * Key n is paired with "(n+1)x", so key 0 is "1x" and key 11 is "12x"; the invalid list keeps
     * the same twelve keys, so a stored key stays in range whichever list is active.
     */
    private static final String[] DIGITAL_ZOOM_LIMIT_VALID   = new String[] {"1x", "2x", "3x", "4x", "5x", "6x", "7x", "8x", "9x", "10x", "11x", "12x"};
    private static final String[] DIGITAL_ZOOM_LIMIT_INVALID = new String[] {DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT,
                                                                             DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT, DZOOM_NA_TXT};

    /**
     * The two fastest 2160p modes (2 and 3) are left out, so those formats get the N/A labels for
     * every digital zoom limit key.
     */
    private static final int[] DZOOM_MODES = new int[] {VIDEO_MODE_1080P_5994, VIDEO_MODE_1080P_50, VIDEO_MODE_1080P_2997, VIDEO_MODE_1080P_25,
                                                        VIDEO_MODE_1080I_5994, VIDEO_MODE_1080I_50, VIDEO_MODE_720P_5994, VIDEO_MODE_720P_50,
                                                        VIDEO_MODE_2160P_2997, VIDEO_MODE_2160P_25};

    /**
     * Holds all twelve modes mapped in the constructor, so any resolution and rate pair that
     * resolves to a known mode passes the NDI check.
     */
    private static final int[] NDI_MODES = new int[] {VIDEO_MODE_2160P_5994, VIDEO_MODE_2160P_50, VIDEO_MODE_2160P_2997, VIDEO_MODE_2160P_25,
                                                      VIDEO_MODE_1080P_5994, VIDEO_MODE_1080P_50, VIDEO_MODE_1080P_2997, VIDEO_MODE_1080P_25,
                                                      VIDEO_MODE_1080I_5994, VIDEO_MODE_1080I_50, VIDEO_MODE_720P_5994, VIDEO_MODE_720P_50};
    ///////////////////////////////////////////////////////////////
        
    private static RossPTZ12GVideoFormatManager single = null; 

    /**
     * Get the singleton instance of RossPTZ12GVideoFormatManager
     * @return RossPTZ12GVideoFormatManager
     */
    public static synchronized RossPTZ12GVideoFormatManager getVideoFormatManager() {
        // Lazily creates the instance under the class lock, but the public constructor still lets
        // other code build separate instances.
        if (single == null) {
            single = new RossPTZ12GVideoFormatManager();
        }
        return single;
    }

    /** 
     * Constructor
     */
    public RossPTZ12GVideoFormatManager() {
        //Resolution mappings:
        resIndexToString.put(VIDEO_RES_2160P_IDX, "2160p");
        resIndexToString.put(VIDEO_RES_1080P_IDX, "1080p");
        resIndexToString.put(VIDEO_RES_1080I_IDX, "1080i");
        resIndexToString.put(VIDEO_RES_720P_IDX,  "720p");

        // Rate mappings:
        rateIndexToString.put(VIDEO_RATE_5994_IDX, "59.94 Hz");
        rateIndexToString.put(VIDEO_RATE_50_IDX  , "50 Hz");
        rateIndexToString.put(VIDEO_RATE_2997_IDX, "29.97 Hz");
        rateIndexToString.put(VIDEO_RATE_25_IDX  , "25 Hz");

        // Builds one Constraint per frame family and shares it between the two rates of that
        // family.
        Constraint shuttersConstraint60hz = createConstraint(SHUTTER_KEYS, SHUTTER_RATE_60);
        Constraint shuttersConstraint50hz = createConstraint(SHUTTER_KEYS, SHUTTER_RATE_50);
        videoRateToShutter.put(VIDEO_RATE_25_IDX,  shuttersConstraint50hz);
        videoRateToShutter.put(VIDEO_RATE_2997_IDX, shuttersConstraint60hz);
        videoRateToShutter.put(VIDEO_RATE_50_IDX,  shuttersConstraint50hz);
        videoRateToShutter.put(VIDEO_RATE_5994_IDX, shuttersConstraint60hz);

        // Mode mappings to Res:
        videoModeToRes.put(VIDEO_MODE_2160P_5994, VIDEO_RES_2160P_IDX);
        videoModeToRes.put(VIDEO_MODE_2160P_50, VIDEO_RES_2160P_IDX);
        videoModeToRes.put(VIDEO_MODE_2160P_2997, VIDEO_RES_2160P_IDX);
        videoModeToRes.put(VIDEO_MODE_2160P_25  , VIDEO_RES_2160P_IDX);

        videoModeToRes.put(VIDEO_MODE_1080P_5994, VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_50 , VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_2997, VIDEO_RES_1080P_IDX);
        videoModeToRes.put(VIDEO_MODE_1080P_25  , VIDEO_RES_1080P_IDX);

        videoModeToRes.put(VIDEO_MODE_720P_5994, VIDEO_RES_720P_IDX);
        videoModeToRes.put(VIDEO_MODE_720P_50 , VIDEO_RES_720P_IDX);

        videoModeToRes.put(VIDEO_MODE_1080I_5994, VIDEO_RES_1080I_IDX);
        videoModeToRes.put(VIDEO_MODE_1080I_50 , VIDEO_RES_1080I_IDX);

        // Mode mappings to Rate:
        videoModeToRate.put(VIDEO_MODE_2160P_5994, VIDEO_RATE_5994_IDX);
        // Together with videoModeToRes, each mode resolves to a resolution and rate pair that no
        // other mode uses, so the reverse lookup from a pair to a mode is unambiguous; for
        // example, mode 15 gives 720p at 50 Hz.
        videoModeToRate.put(VIDEO_MODE_2160P_50, VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_2160P_2997, VIDEO_RATE_2997_IDX);
        videoModeToRate.put(VIDEO_MODE_2160P_25  , VIDEO_RATE_25_IDX);

        videoModeToRate.put(VIDEO_MODE_1080P_5994, VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_50 , VIDEO_RATE_50_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_2997, VIDEO_RATE_2997_IDX);
        videoModeToRate.put(VIDEO_MODE_1080P_25  , VIDEO_RATE_25_IDX);

        videoModeToRate.put(VIDEO_MODE_720P_5994, VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_720P_50 , VIDEO_RATE_50_IDX);

        videoModeToRate.put(VIDEO_MODE_1080I_5994, VIDEO_RATE_5994_IDX);
        videoModeToRate.put(VIDEO_MODE_1080I_50 , VIDEO_RATE_50_IDX);
    }

    //dzoom limit:
    @Override
    public boolean isValidDzoomMode(int modeIdx) {
        // Linear scan over the ten listed modes; a mode number that isn't listed, including one
        // the constructor never mapped, returns false.
        return Arrays.stream(DZOOM_MODES).anyMatch(x -> x == modeIdx);
    }

    //getDzoomLimitConstraint
    public Constraint getDzoomLimitConstraint(int modeIdx) {
        // Resolves the mode to a yes or no, then defers to the boolean overload, so both paths
        // build the same constraints.
        return getDzoomLimitConstraint(isValidDzoomMode(modeIdx));
    }
    public Constraint getDzoomLimitConstraint(boolean isValidMode) {
        if(isValidMode) {
            // A new Constraint is built on each call; the keys stay 0 to 11, and only the labels
            // change with validity.
            return createConstraint(DIGITAL_ZOOM_LIMIT_KEYS, DIGITAL_ZOOM_LIMIT_VALID);
        }
        else {
            return createConstraint(DIGITAL_ZOOM_LIMIT_KEYS, DIGITAL_ZOOM_LIMIT_INVALID);
        }
    }   
    public Constraint getDzoomLimitNotSupportedConstraint() {
        // A one-entry constraint, key 0 labelled "N/A", for cases where no digital zoom limit
        // choice is offered.
        return createConstraint(new int[]{0}, new String[]{DZOOM_NOT_SUPPORTED});
    }
    
    //NDI Valid modes:
    public boolean isValidVideoSettingsNDI(int res, int rate) {
        // The mode comes from the inherited reverse lookup over the constructor's maps; only a
        // result listed in NDI_MODES gives true, so resolution 0 with rate 5 (mode 9, 1080p50)
        // passes.
        int modeIdx = getModeFromResAndRate(res, rate);
        return Arrays.stream(NDI_MODES).anyMatch(x -> x == modeIdx);
    }
}
