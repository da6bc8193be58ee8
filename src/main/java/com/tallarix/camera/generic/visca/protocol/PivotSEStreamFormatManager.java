/*
 * Converts between a stream name plus resolution index and the matching pixel width (col) and
 * height (line), for the main and sub streams. Each stream keeps two parallel arrays, widths and
 * heights, where position i is resolution index i, so main index 0 is 3840 by 2160 and sub index 2
 * is 640 by 360. Lookups in either direction throw IllegalArgumentException for an unknown stream
 * name, or for an index or size pair not in the tables. One shared instance comes from
 * getStreamFormatManager.
 */
package com.tallarix.camera.generic.visca.protocol;

public class PivotSEStreamFormatManager {

    
    private static PivotSEStreamFormatManager single = null;
    
    /**
     * Returned by findRes when no width and height pair matches; getResFromData turns it into an
     * exception, so callers of the public methods never receive -1.
     */
    public static final int INVALID_RES = -1;
    
    //
    // Define the String values for the streams that can be converted
    //
    public static final String STREAM_MAIN = "MAINSTREAM";
    /**
     * Stream names are matched with equals, so the match is exact and case-sensitive: "Mainstream"
     * is rejected, and a null name throws NullPointerException before any check.
     */
    public static final String STREAM_SUB  = "SUBSTREAM";
    
    //
    // Define the resolutions for the main and sub streams
    //
    private static final int MAINSTREAM_RES_2160P_COL  = 3840;
    private static final int MAINSTREAM_RES_2160P_LINE = 2160;
    private static final int MAINSTREAM_RES_1080P_COL  = 1920;
    private static final int MAINSTREAM_RES_1080P_LINE = 1080;    
    
    private static final int SUBSTREAM_RES_720P_COL    = 1280;
    private static final int SUBSTREAM_RES_720P_LINE   = 720;
    private static final int SUBSTREAM_RES_576P_COL    = 1024;
    private static final int SUBSTREAM_RES_576P_LINE   = 576;
    private static final int SUBSTREAM_RES_360P_COL    = 640;
    private static final int SUBSTREAM_RES_360P_LINE   = 360;
    

    public static synchronized PivotSEStreamFormatManager getStreamFormatManager()
    {
        if (single == null)
        {
            single = new PivotSEStreamFormatManager();
        }
        return single;
    }
    
    // @formatter:off
    private static final int[] mainStreamCol  = new int[]{MAINSTREAM_RES_2160P_COL,
                                                          MAINSTREAM_RES_1080P_COL};
    /**
     * The width and height arrays of a stream are read in parallel by index, so they must keep the
     * same length and order; adding a resolution means adding to both.
     */
    private static final int[] mainStreamLine = new int[]{MAINSTREAM_RES_2160P_LINE,
                                                          MAINSTREAM_RES_1080P_LINE};
    private static final int[] subStreamCol   = new int[]{SUBSTREAM_RES_720P_COL,
                                                          SUBSTREAM_RES_576P_COL,
                                                          SUBSTREAM_RES_360P_COL};
    private static final int[] subStreamLine  = new int[]{SUBSTREAM_RES_720P_LINE,
                                                          SUBSTREAM_RES_576P_LINE,
                                                          SUBSTREAM_RES_360P_LINE};
    //@formatter:on
    
    public int getColFromRes(String stream, int resIndex) {
        
        // An index outside the array, including a negative one, is caught and rethrown as
        // IllegalArgumentException; for example, getColFromRes("SUBSTREAM", 3) fails because the
        // sub table has only indexes 0 to 2.
        try {
            if (stream.equals(STREAM_MAIN)) {
                return mainStreamCol[resIndex];
            } else if (stream.equals(STREAM_SUB)) {
                return subStreamCol[resIndex];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid resolution " + resIndex + " when requesting col from res for stream " + stream);
        }
        
        throw new IllegalArgumentException("Invalid stream " + stream + " when requesting col from res " + resIndex);
    }
    
    public int getLineFromRes(String stream, int resIndex) {
        
        try {
            if (stream.equals(STREAM_MAIN)) {
                return mainStreamLine[resIndex];
            } else if (stream.equals(STREAM_SUB)) {
                return subStreamLine[resIndex];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid resolution " + resIndex + " when requesting line from res for stream " + stream);
        }
        
        throw new IllegalArgumentException("Invalid stream " + stream + " when requesting line from res " + resIndex);
    }
    
    private int findRes(int[] colArray, int[] lineArray, int col, int line) {

        //
        // Iterate over the arrays looking for a column line match
        //
        int resIdx = INVALID_RES;
        // Bounded by colArray's length and stops at the first position where both width and height
        // match. Width alone is not enough, so 1920 by 720 finds nothing.
        for (int i = 0 ; i < colArray.length ; i++) {
            if ((colArray[i] == col) && (lineArray[i] == line)) {
                resIdx = i;
                break;
            }
        }
        
        return resIdx;
    }
    
    /**
     * For example, ("MAINSTREAM", 1920, 1080) returns 1. By contrast, ("MAINSTREAM", 1280, 720)
     * gets INVALID_RES from findRes, because 1280 by 720 exists only in the sub table, and the
     * else branch below throws.
     */
    public int getResFromData(String stream, int col, int line) {
        
        int resIdx;
        //
        // Find out which stream is required
        //
        if (stream.equals(STREAM_MAIN)) {
            resIdx = findRes(mainStreamCol, mainStreamLine, col, line);
        } else if (stream.equals(STREAM_SUB)) {
            resIdx = findRes(subStreamCol, subStreamLine, col, line);
        } else {
            throw new IllegalArgumentException("Invalid stream " + stream + " when requesting res from col & line.");
        }
        
        if (resIdx != INVALID_RES) {
            return resIdx;
        } else {
            throw new IllegalArgumentException("Invalid col " + col + " and line "+ line + " for stream " + stream);
        }
    }
}
