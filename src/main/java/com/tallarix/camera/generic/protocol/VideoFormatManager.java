/*
 * Gives camera-specific subclasses a common way to describe video formats. Subclasses fill the
 * five index maps, and the lookups here turn mode, resolution and rate indexes into labels and
 * shutter constraints, and back again. Unknown indexes throw IllegalArgumentException, except in
 * the reverse search, which returns -1.
 */
package com.tallarix.camera.generic.protocol;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;

import java.util.HashMap;

public abstract class VideoFormatManager {
  
  public static final int VIDEO_MODE_INVALID = -1;  
  
  protected static final String VIDEO_RATE_60 = "60 Hz";
  protected static final String VIDEO_RATE_5994 = "59.94 Hz";
  protected static final String VIDEO_RATE_50 = "50 Hz";
  protected static final String VIDEO_RATE_30 = "30 Hz";
  protected static final String VIDEO_RATE_2997 = "29.97 Hz";
  protected static final String VIDEO_RATE_25 = "25 Hz";
  protected static final String VIDEO_RATE_24 = "24 Hz";
  protected static final String VIDEO_RATE_2398 = "23.98 Hz";
  protected static final String VIDEO_RATE_2398_OVER_5994 = "23.98 Hz (over 59.94i)";
  protected static final String VIDEO_RATE_11988 = "119.88 Hz";
  protected static final String VIDEO_RATE_100 = "100 Hz";
  
  protected static final String VIDEO_RES_1080p = "1080p";
  protected static final String VIDEO_RES_1080i = "1080i";
  protected static final String VIDEO_RES_720p = "720p";
  protected static final String VIDEO_RES_480p = "480p";
  protected static final String VIDEO_RES_2160p = "2160p";
  protected static final String VIDEO_RES_1080psF = "1080psF";

  
  /**
   * Pairs keys[i] with options[i]. options must be at least as long as keys, or the loop throws
   * ArrayIndexOutOfBoundsException; extra options are ignored. Keys {0, 1} with options {"A", "B"}
   * give the choices 0=A and 1=B.
   */
  protected Constraint createConstraint(int[] keys, String[] options) {
    int numOptions = keys.length;
    int length = options.length;
    
    NamedChoice[] choices = new NamedChoice[numOptions];
    for (int i = 0; i < numOptions; i++) {
      choices[i] = new NamedChoice(keys[i], options[i]);
    }
    return new  ConstraintIntChoice(choices);
  }
  
  public boolean isValidRate(int index) {
    return rateIndexToString.containsKey(index);
  }

  public String getRateString(int index) {
    if (isValidRate(index)) {
      return rateIndexToString.get(index);
    }
    else {
      throw new IllegalArgumentException("Request to return String for invalid rate index " + index);
    }
  }
  
  public boolean isValidRes(int index) { 
    return resIndexToString.containsKey(index);    
  }

  public String getResString(int index) {
    if (isValidRes(index)) {
      return resIndexToString.get(index);
    }
    else {
      throw new IllegalArgumentException("Request to return String for invalid res index " + index);
    }
  }

  
  /**
   * Keyed by rate index, so pass a value such as getRateFromMode returns rather than a mode
   * number.
   */
  public Constraint getShutterConstraintForRate(int rate) {
    if (videoRateToShutter.containsKey(rate)) {
      return videoRateToShutter.get(rate);
    }
    else {
      throw new IllegalArgumentException("Invalid video rate - no shutter constraint for rate " + rate);
    }
  }

  public int getRateFromMode(int mode) {    
    if (videoModeToRate.containsKey(mode)) {
      return videoModeToRate.get(mode);
    }
    else {
      throw new IllegalArgumentException("Invalid video mode " + mode + "- no valid rate.");
    }
  }
  
  public int getResFromMode(int mode) {
    if (videoModeToRes.containsKey(mode)) {
      return videoModeToRes.get(mode);
    }
    else {
      throw new IllegalArgumentException("Invalid video mode " + mode + "- no valid res.");
    }
  }
    
  public String getModeString(int mode) {
    // Throws if the mode is unmapped or if its resolution or rate index has no label; a mode
    // mapped to 1080i and 59.94 Hz yields "1080i (59.94 Hz)".
    String res = getResString(getResFromMode(mode));
    String rate = getRateString(getRateFromMode(mode));
    return res + " (" + rate + ")";
  }

  public int getModeFromResAndRate(int res, int rate) {
    int videoMode = VIDEO_MODE_INVALID;
    // Linear scan over all modes; if several modes share the pair, whichever one HashMap iteration
    // meets first wins. Every mode key in videoModeToRes must also be in videoModeToRate,
    // otherwise get returns null and equals throws NullPointerException.
    for (int mode : videoModeToRes.keySet()) {
      if (videoModeToRes.get(mode).equals(res) && videoModeToRate.get(mode).equals(rate)) {
        videoMode = mode;
        break;
      }
    }  
    // Stays VIDEO_MODE_INVALID when no mode matches.
    return videoMode;
  }
  
  public boolean isValidTeleconvertMode(int modeIdx) {
    // The base class accepts no mode index here or in isValidDzoomMode; both methods are public
    // and non-final, so a subclass can override them.
    return false;
  }
  
  public boolean isValidDzoomMode(int modeIdx) {
    return false;
  }
  
  /**
   * Created at declaration, so the maps already exist, empty, before a subclass constructor fills
   * them; the references are final, but subclasses can change the contents.
   */
  protected final HashMap<Integer, String> resIndexToString = new HashMap<>();
  protected final HashMap<Integer, String> rateIndexToString = new HashMap<>();
  protected final HashMap<Integer, Constraint> videoRateToShutter = new HashMap<>();
  protected final HashMap<Integer, Integer> videoModeToRes = new HashMap<>();
  protected final HashMap<Integer, Integer> videoModeToRate = new HashMap<>();
}
