/*
 * Models one camera preset whose state is mirrored into a parameter tree under
 * "preset.item.<presetId>" through the owning FurioPresetManager. A preset is built either with
 * its data, which runs initialize at once, or with only an id, in which case initialize must be
 * called later to create the parameter. Every setter checks for a real change under shotLock,
 * stores the new value and pushes it to the matching sub-OID through the manager. Axis,
 * acceleration and deceleration data are kept as parallel arrays, filtered to the axes the manager
 * reports as connected, and only when the manager supports preset acceleration. close deletes the
 * parameter at most once.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.ExternalIdConverter;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAxisData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoData;
import com.tallarix.gear.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a preset on a controlled Furio device.
 *
 */
public class Preset implements IShot
{
    /**
     * Sub OID string for preset names.
     */
    public static final String SUBOID_PRESET_NAME = "name";
    /**
     * Sub OID string for preset display IDs.
     */
    public static final String SUBOID_DISPLAY_ID = "externalid";
    /**
     * Sub OID string for preset IDs.
     */
    public static final String SUBOID_PRESET_ID = "presetid";
    /**
     * Sub OID string for preset axes.
     */
    public static final String SUBOID_AXES = "axes";
    /**
     * Sub OID string for preset acceleration values.
     */
    public static final String SUBOID_ACCELS = "accels";
    /**
     * Sub OID string for preset deceleration values.
     */
    public static final String SUBOID_DECELS = "decels";
    /**
     * Sub OID string for preset states.
     */
    public static final String SUBOID_PRESET_STATE = "state";
    /**
     * Sub OID string for preset durations.
     */
    public static final String SUBOID_PRESET_DURATION = "duration";
    
    /**
     * rename cuts longer names to this many characters, so a 130-character name keeps only its
     * first 128.
     */
    private static final int MAX_NAME_LEN = 128;
     
    /**
     * Enum denoting the state of the Preset.
     *
     */
    public enum PresetState
    {
        /**
         * Each constant carries an integer code, and parseInt maps a code back, so 1 gives VALID
         * and 2 gives INVALID.
         */
        VALID(1),
        INVALID(2);

        private int uiVal;

        private PresetState(int uiVal)
        {
            this.uiVal = uiVal;
        }

        /**
         * Returns the Preset State matching the integer to an enum.
         * @param i - integer value
         * @return PresetState
         */
        public static PresetState parseInt(int i)
        {
            // Linear scan over the two constants; any other code, such as 0 or 3, falls through to
            // the exception.
            for (PresetState state : values())
            {
                if (i == state.uiVal)
                {
                    return state;
                }
            }

            throw new IllegalArgumentException("Invalid Preset State " + i);
        }
    }

    protected static final String DEFAULT_SHOT_NAME = "";
    protected static final float DEFAULT_DURATION_SECS = 5f;
    private final FurioPresetManager presetManager;
    /**
     * Guards the mutable fields below; the setters and most getters synchronize on it, so a value
     * change and its parameter push happen together.
     */
    private Object shotLock = new Object();
    /**
     * Set once by close so that a second close only logs and never deletes the parameter again.
     */
    private volatile boolean closed;
    private int catId;
    private final int presetId;
    /**
     * Built once from the id, so preset 7 gets "preset.item.7"; getParamSubOid appends ".tag" to
     * it.
     */
    private final String paramOid;
    private Param<?> param;
    private float durationSecs;
    private PresetState state;
    private String name;
    private int externalId;
    /**
     * Placeholder used when no connected axis has data; its single entry lines up with the single
     * 0 in DEFAULT_ACCEL_DECEL, so the three arrays keep the same length.
     */
    private static final String[] DEFAULT_AXES = {"none"};
    private static final Integer[] DEFAULT_ACCEL_DECEL = {0};
    /**
     * Returned by getAccel and getDecel when the axis is not found or its index is past the end of
     * the value array.
     */
    private static final int INVALID_ACCELDECEL = 0;
    /**
     * axes, accels and decels are parallel: accels[i] and decels[i] belong to axes[i], in the
     * order of the manager's connected axis tags.
     */
    private String[] axes = DEFAULT_AXES;
    private Integer[] accels = DEFAULT_ACCEL_DECEL;
    private Integer[] decels = DEFAULT_ACCEL_DECEL;
    /**
     * Volatile so that isInitialized, which takes no lock, sees the true written at the end of
     * initialize.
     */
    private volatile boolean initialized;

    
    /**
     * Delegates so the final fields are set first, then initialize copies the data and creates the
     * parameter.
     */
    public Preset(FurioPresetManager presetManager, PresetInfoData presetData, Map<String, PresetAxisData> axisMap)
    {
        this(presetManager, presetData.getPresetId());
        initialize(presetData, axisMap);
    }

    // Used when the preset info and data are not yet known.
    public Preset(FurioPresetManager presetManager,  int presetId) 
    {
        // No parameter exists until initialize runs; close before then deletes nothing, because
        // param is still null.
        this.presetManager = presetManager;
        this.presetId = presetId;
        paramOid = "preset.item." + presetId;
    }

    /**
     * Copies the general fields, rebuilds the axis arrays, then creates the parameter from
     * getPresetDataMap with the current display offset. The update helpers get inInit true so they
     * only assign fields and push nothing, because the parameter is created afterwards from the
     * full map.
     */
    public void initialize(PresetInfoData presetData, Map<String, PresetAxisData> presetAxisMap)
    {
        synchronized (shotLock)
        {
            presetManager.getLogger().debug("Initializing preset " + presetId);
            catId = presetData.getCatId();
            durationSecs = presetData.getDurationSecs();
            name = presetData.getCaption();
            externalId = presetData.getExternalId();
            // With no axis map, or without accel support, the arrays keep their current contents,
            // which are the defaults on the first call.
            if (presetAxisMap != null && presetManager.supportsPresetAccel())
            {
                // Only include accel/decel data for connected axes.
                List<String> connectedAxisTags = presetManager.getConnectedAxisTags();
                Iterator<String> iter = connectedAxisTags.iterator();
                List<String> axisList = new LinkedList<String>();
                List<Integer> accelList = new LinkedList<Integer>();
                List<Integer> decelList = new LinkedList<Integer>();

                // Walks connected tags in manager order and keeps only tags that have axis data;
                // connected [pan, tilt, zoom] with data for pan and zoom gives axes [pan, zoom]
                // and matching accels and decels.
                while (iter.hasNext())
                {
                    String axisTag = iter.next();
                    PresetAxisData newAxisData = presetAxisMap.get(axisTag);
                    if (newAxisData != null)
                    {
                        int newAccel = newAxisData.getAccel();
                        int newDecel = newAxisData.getDecel();
                        axisList.add(axisTag);
                        accelList.add(newAccel);
                        decelList.add(newDecel);
                    }
                }
                // An empty list here makes the helper fall back to the default one-entry arrays.
                updateAxes(axisList, true);
                updateAccels(accelList, true);
                updateDecels(decelList, true);

            }
            else
            {
                presetManager.getLogger().debug("Preset data has no axis data information");
            }

            // create parameter for preset
            Map<String, Object> paramMap = getPresetDataMap(presetManager.getDisplayOffset());
            param = presetManager.createPresetParam(paramOid, paramMap);
            // Set last, so onDisplayOffsetChanged leaves the preset alone until its parameter
            // exists.
            initialized = true;
        }
    }

    /**
     * Runs under shotLock, so concurrent calls cannot both delete; only the first call acts, and
     * it deletes only if initialize created the parameter.
     */
    public void close()
    {
        synchronized (shotLock)
        {
            if (!closed)
            {
                presetManager.getLogger().debug("Destroying parameter for preset " + presetId);
                closed = true;
                if (param != null)
                {
                    presetManager.deleteParam(paramOid);
                }
            }
            else
            {
                presetManager.getLogger().debug("Close called for preset " + presetId + " when already closed.");
            }
        }
    }

    public String getParamOid()
    {
        return paramOid;
    }

    /**
     * For preset 7 and tag "name" this gives "preset.item.7.name".
     */
    public String getParamSubOid(String tag)
    {
        return paramOid + "." + tag;
    }
    
    /**
     * Does nothing without accel support; outside initialization the whole array is pushed to the
     * "axes" sub-OID through setAllParamValues. updateAccels and updateDecels follow the same
     * pattern for their arrays.
     */
    private void updateAxes(List<String>axisList, boolean inInit)
    {
        if (presetManager.supportsPresetAccel())
        {
            if (axisList.size() > 0)
            {
                axes = axisList.toArray(new String[axisList.size()]);
            }
            else
            {
                axes = DEFAULT_AXES;
            }
            if(!inInit) updateParamArray(Preset.SUBOID_AXES, axes);
        }
    }
    
    private void updateAccels(List<Integer> accelList, boolean inInit)
    {
        if (presetManager.supportsPresetAccel())
        {
            if (accelList.size() > 0)
            {
                accels = accelList.toArray(new Integer[accelList.size()]);
            }
            else
            {
                accels = DEFAULT_ACCEL_DECEL;
            }
            if(!inInit) updateParamArray(Preset.SUBOID_ACCELS, accels);
        }
    }
    
    private void updateDecels(List<Integer> decelList, boolean inInit)
    {
        if (presetManager.supportsPresetAccel())
        {
            if (decelList.size() > 0)
            {
                decels = decelList.toArray(new Integer[decelList.size()]);
            }
            else
            {
                decels = DEFAULT_ACCEL_DECEL;
            }
            if(!inInit) updateParamArray(Preset.SUBOID_DECELS, decels);
        }
    }

    /**
     * Gets a map of all of the preset info for this Preset.
     * @param shotDisplayOffset Display ID offset.
     * @return Map of general preset info.
     */
    public Map<String, Object> getPresetInfoMap(int shotDisplayOffset)
    {
        Map<String, Object> retMap = new HashMap<String, Object>();
        synchronized (shotLock)
        {
            // Non-negative external ids are shifted by the offset and negative ones are kept: id 4
            // with offset 100 gives 104, while -1 stays -1. The result is then turned into a
            // string by ExternalIdConverter.
            int displayId = externalId;
            if (externalId >= 0) 
            {
                displayId += shotDisplayOffset;
            }
            retMap.put(SUBOID_DISPLAY_ID, ExternalIdConverter.convertIntToString(displayId));
            retMap.put(SUBOID_PRESET_ID, presetId);
            retMap.put(SUBOID_PRESET_NAME, name);
            // The category id goes out under the literal key "bankid"; no sub-OID constant exists
            // for it.
            retMap.put("bankid", catId);
            retMap.put(SUBOID_PRESET_DURATION, durationSecs);
        }
        return retMap;
    }

    /**
     * Gets a map containing all of the preset data for the preset data save command.
     * @param shotDisplayOffset Display ID offset.
     * @return Map of full preset save data.
     */
    public Map<String, Object> getPresetDataMap(int shotDisplayOffset)
    {
        // Unlike getPresetInfoMap, this map holds the display id as an int, adds the axis arrays
        // and leaves out the category id.
        Map<String, Object> listMap = new HashMap<String, Object>();
        synchronized(shotLock)
        {
            listMap.put(SUBOID_PRESET_ID, presetId);
            int displayId = externalId;
            if (externalId >= 0) 
            {
                displayId += shotDisplayOffset;
            }
            listMap.put(SUBOID_DISPLAY_ID, displayId);
            listMap.put(SUBOID_PRESET_NAME, name);
            listMap.put(SUBOID_PRESET_DURATION, durationSecs);
            listMap.put(SUBOID_AXES, axes);
            listMap.put(SUBOID_ACCELS, accels);
            listMap.put(SUBOID_DECELS, decels);
        }
        return listMap;
    }

    /**
     * Only stores the value; unlike the other setters, it pushes nothing to the parameter tree.
     * Returns true only when the value differed.
     */
    public boolean setCatId(int catId)
    {
        synchronized (shotLock)
        {
            if (this.catId != catId)
            {
                this.catId = catId;
                return true;
            }
        }
        return false;
    }
    public int getCatId()
    {
        synchronized (shotLock)
        {
            return this.catId;
        }
    }
    public int getPresetId()
    {
        return this.presetId;
    }

    @Override
    public int getShotId()
    {
        return this.presetId;
    }

    /**
     * Reads externalId under the lock, then asks the manager for the offset outside it, using the
     * same shift rule as getPresetInfoMap.
     */
    public int getDisplayId()
    {
        int extId;
        synchronized (shotLock)
        {
            extId = this.externalId;
        }
        if (extId >= 0)
        {
            return extId + presetManager.getDisplayOffset();
        }
        return extId;
    }

    @Override
    public int getExternalId()
    {
        synchronized (shotLock)
        {
            return this.externalId;
        }
    }

    /**
     * Pushes the shifted display id rather than the raw id, so the parameter matches what
     * getDisplayId returns.
     */
    public boolean setExternalId(int newExternalId)
    {
        synchronized (shotLock)
        {
            if (this.externalId != newExternalId)
            {
                this.externalId = newExternalId;
                int displayId = externalId;
                if (this.externalId >= 0)
                {
                    displayId += presetManager.getDisplayOffset();
                }
                this.updateParam(SUBOID_DISPLAY_ID, displayId);
                return true;
            }
            return false;
        }
    }

    /**
     * Updates axis-related info based on the received data.
     * @param presetAxisMap Axis data update.
     * @return True if data was updated.
     */
    public boolean updateAxisData(Map<String, PresetAxisData> presetAxisMap)
    {
        // Compares the incoming map with the stored arrays by walking connected tags with
        // storedAxisIndex, which advances only when the tag matches the next stored axis. With
        // stored [pan, tilt] and data for pan, tilt and zoom, pan and tilt match at 0 and 1, and
        // zoom, not stored, sets axesChanged.
        boolean axesChanged = false;
        boolean accelChanged = false;
        boolean decelChanged = false;
        // The connected tags are fetched before shotLock is taken.
        List<String> connectedAxisTags = presetManager.getConnectedAxisTags();
        Iterator<String> iter = connectedAxisTags.iterator();
        int storedAxisIndex = 0;
        List<String> axisList = new LinkedList<String>();
        List<Integer> accelList = new LinkedList<Integer>();
        List<Integer> decelList = new LinkedList<Integer>();
        synchronized (shotLock)
        {
            while (iter.hasNext())
            {
                String axisTag = iter.next();
                PresetAxisData newAxisData = presetAxisMap.get(axisTag);
                // A tag counts as stored only when it equals the stored axis at the pointer, which
                // depends on both sequences sharing the same order.
                boolean stored = (storedAxisIndex < axes.length) && axes[storedAxisIndex].equals(axisTag);
                if (newAxisData != null)
                {
                    int newAccel = newAxisData.getAccel();
                    int newDecel = newAxisData.getDecel();
                    if (stored)
                    {
                        // The length check protects against a shorter accels array; a missing
                        // entry counts as a change.
                        if (storedAxisIndex >= accels.length || newAccel != accels[storedAxisIndex])
                        {
                            accelChanged = true;
                        }
                        if (storedAxisIndex >= decels.length || newDecel != decels[storedAxisIndex])
                        {
                            decelChanged = true;
                        }
                    }
                    else
                    {
                        // connectedAxes changed
                        axesChanged = true;
                    }
                    axisList.add(axisTag);
                    accelList.add(newAccel);
                    decelList.add(newDecel);
                }
                else if (stored)
                {
                    // connectedAxes changed
                    presetManager.getLogger().warn("Preset " + presetId + ": axis " + axisTag + " no longer included in preset data.");
                    axesChanged = true;
                }
                if (stored)
                {
                    storedAxisIndex++;
                }
            }
            if (axesChanged)
            {
                // All three arrays are replaced and pushed together so they stay aligned index by
                // index.
                updateAxes(axisList,false);
                updateAccels(accelList,false);
                updateDecels(decelList,false);
                
            }
            else
            {
                // Don't save changes for stored axes unless axisTags matched.
                if (accelChanged) updateAccels(accelList,false);
                if (decelChanged) updateDecels(decelList,false);
            }
        }
        // Reports whether any of the three kinds of change was found and pushed.
        return axesChanged || accelChanged || decelChanged;
    }

    public PresetState getState()
    {
        synchronized (shotLock)
        {
            return this.state;
        }
    }

    @Override
    public String getName()
    {
        synchronized (shotLock)
        {
            return this.name;
        }
    }

    @Override
    public ShotType getShotType()
    {
        return ShotType.Preset;
    }

    /**
     * Uses an exact float comparison, so any difference, however small, is stored and pushed.
     */
    public boolean setDurationSecs(float durationSecs)
    {
        synchronized (shotLock)
        {
            if (this.durationSecs != durationSecs)
            {
                this.durationSecs = durationSecs;
                this.updateParam(SUBOID_PRESET_DURATION, this.durationSecs);
                return true;
            }
            return false;
        }
    }

    @Override
    public float getDurationSecs()
    {
        return this.durationSecs;
    }

    public String[] getAxes()
    {
        return axes;
    }

    /**
     * Exact string match; with the default array, only "none" matches.
     */
    public boolean hasAxis(String axis)
    {
        synchronized (shotLock)
        {
            for (String axisName : axes)
            {
                if (axisName.equals(axis)) return true;
            }
        }
        return false;
    }

    /**
     * Uses the first matching axis index; with axes [pan, tilt] and accels [3, 5],
     * getAccel("tilt") gives 5, and an unknown axis gives 0.
     */
    public int getAccel(String axis)
    {
        synchronized (shotLock)
        {
            int accel = INVALID_ACCELDECEL;
            for (int i = 0; i < axes.length; i++)
            {
                if (axes[i].equals(axis))
                {
                    if (accels.length > i)
                    {
                        accel = accels[i];
                    }
                    break;
                }
            }
            return accel;
        }
    }

    public int getDecel(String axis)
    {
        synchronized (shotLock)
        {
            int decel = INVALID_ACCELDECEL;
            for (int i = 0; i < axes.length; i++)
            {
                if (axes[i].equals(axis))
                {
                    if (decels.length > i)
                    {
                        decel = decels[i];
                    }
                    break;
                }
            }
            return decel;
        }
    }

    /**
     * Changes the stored array in place and pushes only that one index through setParamIndexValue.
     * Returns false when the axis is absent, its index is past the accels array, or the value is
     * unchanged.
     */
    public boolean setAccel(String axis, int accel)
    {
        synchronized (shotLock)
        {
            for (int i = 0; i < axes.length; i++)
            {
                if (axes[i].equals(axis))
                {
                    if (accels.length > i)
                    {
                        if (accel != accels[i])
                        {
                            accels[i] = accel;
                            updateParamIndex(SUBOID_ACCELS, accel, i);
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Same search and single-index push as setAccel, applied to the decels array.
     */
    public boolean setDecel(String axis, int decel)
    {
        synchronized (shotLock)
        {
            for (int i = 0; i < axes.length; i++)
            {
                if (axes[i].equals(axis))
                {
                    // Bounds are checked against the decels length, the array read and written.
                    if (decels.length > i)
                    {
                        if (decel != decels[i])
                        {
                            decels[i] = decel;
                            updateParamIndex(SUBOID_DECELS, decel, i);
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isValid()
    {
        // A state that was never assigned is null here and counts as not valid.
        if (this.state == PresetState.VALID) return true;
        return false;
    }

    public boolean isInitialized()
    {
        return this.initialized;
    }

    /**
     * Attempts to rename the preset to the specified value.
     *
     * @param name - User defined friendly preset name.
     * @return true if the name changed, false otherwise.
     */
    public boolean rename(String name)
    {
        synchronized (shotLock)
        {
            // Make sure we only send a set if a valid change has been detected.
            if (!name.equals(this.name))
            {
                // Enforce character limit for preset names.
                if (name.length() > MAX_NAME_LEN)
                {
                    this.name = name.substring(0, MAX_NAME_LEN);
                }
                else
                {
                    this.name = name;
                }
                this.updateParam(SUBOID_PRESET_NAME, this.name);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the specified offset to the display Id.
     *
     * @param displayOffset - Display ID offset.
     */
    public void onDisplayOffsetChanged(int displayOffset)
    {
        // Uses the offset passed in instead of asking the manager; negative external ids are never
        // shifted, so nothing is pushed for them.
        synchronized (shotLock)
        {
            if (this.isInitialized() && this.externalId >= 0)
            {
                this.updateParam(SUBOID_DISPLAY_ID, this.externalId + displayOffset);
            }
        }
    }

    /**
     * This and the two helpers below build the sub-OID from the tag and pass false as the last
     * argument of each manager call. This one sets a single value.
     */
    private void updateParam(String tag, Object value)
    {
        String oidStr = this.getParamSubOid(tag);
        this.presetManager.setParamValue(oidStr, value, false);
    }

    /**
     * Replaces every element of an array parameter at once.
     */
    private void updateParamArray(String tag, Object[] value)
    {
        String oidStr = this.getParamSubOid(tag);
        this.presetManager.setAllParamValues(oidStr, value, false);
    }

    /**
     * Sets one element of an array parameter, at the same index as the local arrays.
     */
    private void updateParamIndex(String tag, Object value, int index)
    {
        String oidStr = this.getParamSubOid(tag);
        this.presetManager.setParamIndexValue(oidStr, value, index, false);
    }
}
