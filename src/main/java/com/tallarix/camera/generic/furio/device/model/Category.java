/*
 * Holds one preset category (bank) of a Furio head: its ID, caption, set of stored preset IDs,
 * bank-list index and next external ID. Changes are mirrored out through the owning
 * FurioPresetManager. The constructors only set ID-derived fields. The first update call formats
 * the caption, creates the preset-list param and marks the category initialized; later update
 * calls only change the caption. Adding or removing a preset rewrites the whole param value array
 * and, once an index is assigned, pushes the new stored count to the bank list at that index.
 * close deletes the param and empties the set, and does so only once.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoData;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.gear.param.Param;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>Class representing a category in Furio systems.</p>
 */
public class Category
{   
    /** CAT sub-OID for bank name */
    public static final String SUBOID_CAT_NAME = "name";
    
    /** CAT sub-OID for category ID */
    public static final String SUBOID_CAT_ID = "id";
    
    /** CAT sub-OID for number of stored presets */
    public static final String SUBOID_CAT_STORED = "stored";
    
    /** CAT sub-OID for next external ID */
    public static final String SUBOID_CAT_NEXT_EXTID = "nextExternalId";
    
    /** Default caption */
    private static final String DEFAULT_CAPTION = "";
    
    /** Maximum caption length */
    protected static final int MAX_NAME_LEN = 128;
    
    /** List of events that indicate a category has been added. */
    private static final String[]  CATEGORY_ADDED_EVENTS = { "EVT_BANK_ADD" };
    
    /** The preset manager to which this category belongs. */
    private final FurioPresetManager presetManager;
    
    /** Object used to synchronize access to internal category data across threads. */
    private final Object catLock = new Object();
    
    /** The category ID */
    private final int id;
    
    /** The category's index in the bank list */
    private int index;
    
    /** The category's next external ID */
    private int nextExternalId;    
        
    /** The OID to which the category's preset list is published. */
    private final String  presetListOid;
    
    /** The presetListParam */
    private Param<?> presetListParam; 
    
    /** Flag indicating whether or not this category is fully initialized. */
    private volatile boolean initialized;
    
    /** Flag indicating whether or not this category has been closed. */
    private volatile boolean closed;
    
    
    /*********************************************************/
    /** Protocol-specific category data ***********************/
    /*********************************************************/
    
    /** Caption string */
    private String caption;
    
    /** Set containing stored presets */
    private Set<Integer> storedPresets;
    
    
    /**
     * Create the category with the specified category ID but without
     * specifying a caption and without marking it as initialized.
     * 
     * @param presetManager The preset manager creating this category
     * @param catId The category ID to assign to the category
     */
    public Category(FurioPresetManager presetManager, int catId)
    {
        // A TreeSet keeps preset IDs sorted and unique, so every array built from it lists IDs in
        // ascending order with no duplicates.
        this.storedPresets = new TreeSet<Integer>();
        
        this.presetManager = presetManager;
        this.id = catId;
        // The param OID is fixed by the ID; for category 3 it is "bank.item.3", and close deletes
        // that same OID.
        this.presetListOid = "bank.item." + id;
        
        // -1 means no bank-list slot yet; every updateBankList call in this class is skipped until
        // setIndex gives a value of 0 or more.
        this.index = -1;
        // Stays -1 until set, but getBankListMap still adds the display offset to it, so with an
        // offset of 1 an unset value is published as 0.
        this.nextExternalId = -1;
    }

    
    /**
     * Create the category with the specified category ID and caption
     * and mark it as initialized.
     * 
     * @param presetManager The preset manager creating this category
     * @param catId The category ID to assign to the category
     * @param caption The caption to assign to the category
     */
    public Category(FurioPresetManager presetManager, int catId, String caption)
    {
        // Goes through update so the caption is formatted, the param is created and the category
        // is marked initialized in one step.
        this(presetManager, catId);
        update(caption);
    }
    

    /**
     * Create the category using data retrieved via a {@link CategoryInfoData}.
     * 
     * @param presetManager The preset manager creating this category
     * @param catData The category data received from the device
     */
    public Category(FurioPresetManager presetManager, CategoryInfoData catData)
    {
        // Only the ID is taken from catData here; the caption and one-time setup come from the
        // update call that follows.
        this(presetManager, catData.getCatId());
        update(catData);
    }


    /**
     * Update the category with data received from a {@link CategoryInfoData}.
     * @param catData The category data received from the device
     */
    public void update(CategoryInfoData catData)
    {
        String newCaption = catData.getCaption();
        update(newCaption);
    }
    
    
    /**
     * Update the category with the specified caption, initializing it on first use.
     * @param newCaption The caption received from the device
     */
    private void update(String newCaption)
    {
        // The first call takes the else branch and does the one-time setup; later calls only
        // compare and replace the caption, which may also refresh the bank list.
        if (initialized)
        {
            setCaption(newCaption);
        }
        else
        {
            // format all strings before storing
            String fmtCaption = GenericProtocolAdapter.formatCaption(newCaption, 0);
            // Assigned directly rather than through setCaption, because setCaption calls equals on
            // the current caption, which is still null before this point.
            this.caption = fmtCaption;
            
            // create preset list param
            Integer[] pVals;
            // An empty set is published as the single value -1, so the param never holds an empty
            // array; a category holding presets 2 and 5 publishes {2, 5}.
            if(this.storedPresets.isEmpty()) { pVals = new Integer[] {-1}; }
            else { pVals = storedPresets.toArray(new Integer[storedPresets.size()]); }
            // The returned param is kept as a marker: addPreset and removePreset write the param
            // by OID only once this field is non-null.
            this.presetListParam = this.presetManager.createCategoryParam(this.presetListOid, pVals);
            
            // mark as initialized here
            this.initialized = true;
        }
    }
    

    /**
     * Get the current stored presets of the category
     * 
     * @return  Integer array of presets
     */
    public Integer[] getPresets()
                                                
    {
        // Builds a new sorted array on each call; an empty category gives a zero-length array
        // here, unlike the {-1} published to the param.
        synchronized (this.catLock)
        {
        return storedPresets.toArray(new Integer[storedPresets.size()]);
        }
    }
    
    
    /**
     * Set the caption for the category.
     * 
     * @param newCaption The caption to set.
     * @return true if the caption changed, false if not
     */
    public boolean setCaption(String newCaption)
    {
        // The comparison uses the formatted text, so two inputs that format to the same text
        // return false and send no bank-list update.
        String fmtCaption = GenericProtocolAdapter.formatCaption(newCaption, 0);
        if (!this.caption.equals(fmtCaption))
        {
            this.presetManager.getLogger().debug("CAT " + this.id + ": changing caption from '" + this.caption + "' to '" + fmtCaption + "'");
            this.caption = fmtCaption;
            // Until an index is assigned, the new caption is stored but not pushed to the bank
            // list.
            if (this.index >= 0)
            {
                this.presetManager.updateBankList(this.index, SUBOID_CAT_NAME, this.caption);
            }
            return true;
        }
        return false;
    }  

    
    /**
     * Close the category by deleting its param.
     */
    public void close()
    {
        // The closed flag turns repeat calls into no-ops, so the param is deleted at most once.
        if (!this.closed)
        {
            this.presetManager.deleteParam(this.presetListOid);
            this.storedPresets.clear();
            closed = true;
        }
    }
    
    
    /**
     * Get the map of information about the category (ID, name and
     * stored preset IDs).
     * 
     * @return The bank's info map
     */
    public Map<String, Object> getBankInfoMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        
        // ID, name and preset array are read together while holding catLock.
        synchronized (this.catLock)
        {
            map.put("bankid", this.id);
            map.put("name", this.caption);
            // The full ID array, e.g. {2, 5}; it is empty rather than {-1} when no presets are
            // stored.
            map.put("presets", this.getPresets());
        }
        
        return map;
    }


    /**
     * Get the map of list information about the category to pass to the SDK model 
     * to populate the device bank list (i.e., the list of information about the 
     * banks without the actual list of preset IDs of presets).
     * 
     * @return The category's bank list map
     */
    public Map<String, Object> getBankListMap()
    {
        Map<String, Object> listMap = null;
        listMap = new HashMap<String, Object>();
        
        synchronized(this.catLock)
        {
            listMap.put(SUBOID_CAT_NAME, this.caption);
            listMap.put(SUBOID_CAT_ID,   this.id);
            // Only the count of stored presets goes into the list map, not their IDs.
            listMap.put(SUBOID_CAT_STORED, this.storedPresets.size());
            

            // The raw external ID is shifted by the manager's display offset; a nextExternalId of
            // 4 with an offset of 1 is published as 5.
            int displayId = this.nextExternalId + this.presetManager.getDisplayOffset();
            listMap.put(SUBOID_CAT_NEXT_EXTID, displayId);
        }
        
        return listMap;
    }
    
    
    /**
     * Get the map of list information for an empty category.
     * 
     * @return The category's bank list map for an empty category
     */
    public static Map<String, Object> getEmptyBankListMap()
    {
        Map<String, Object> listMap = null;
        listMap = new HashMap<String, Object>();

        // Placeholder values for a slot with no category: a blank name, -1 for the ID and the next
        // external ID, and zero stored presets.
        listMap.put(SUBOID_CAT_NAME,       "");
        listMap.put(SUBOID_CAT_ID,         -1);
        listMap.put(SUBOID_CAT_STORED, 0);
        listMap.put(SUBOID_CAT_NEXT_EXTID, -1);
        
        return listMap;        
    }
    
    
    /**
     * @return the category ID
     */
    public int getId() {
        return id;
    }
    
    
    /**
     * @return the caption
     */
    public String getName()
    {
        return this.caption;
    }
    
    
    /**
     * Update the category's stored preset list and parameter
     * to add the specified preset.
     * 
     * @param newPreset The preset to add
     * @return true if the preset was added, false if it was already stored
     */
    public boolean addPreset(Preset newPreset)
    {
        // Duplicates are rejected before anything is notified, so adding an already stored preset
        // returns false and changes nothing.
        synchronized (this.catLock)
        {
        if(!this.storedPresets.contains(newPreset.getPresetId()))
        {
            this.storedPresets.add(newPreset.getPresetId());
            
            //update preset list param
            Integer[] pVals;
            // The set cannot be empty right after an add, so this always takes the array branch.
            if(this.storedPresets.isEmpty()) { pVals = new Integer[] {-1}; }
            else {pVals = storedPresets.toArray(new Integer[storedPresets.size()]); }
            // Before update has created the param only the set changes; update later builds the
            // param from the set as it stands then.
            if(this.presetListParam != null)
            { 
                // The whole array replaces the param's value; adding 3 to {2, 5} writes {2, 3, 5}.
                this.presetManager.setAllParamValues(this.presetListOid, pVals, false);
            }
            
            // update bank list
            if (this.index >= 0)
            {
                // Pushes only the new count to the bank list, e.g. 3 after the add above.
                this.presetManager.updateBankList(this.index, SUBOID_CAT_STORED, this.storedPresets.size());
            }
            return true;
        }
        return false;
        }
    }
    
    
    /**
     * Update the category's stored preset list and parameter
     * to remove the specified preset.
     * 
     * @param preset The preset to remove
     * @return true if the preset was removed, false if it was not stored
     */
    public boolean removePreset(Preset preset)
    {
        // A preset that is not stored returns false and nothing is published.
        synchronized (this.catLock)
        {
        if(this.storedPresets.contains(preset.getPresetId()))
        {
            this.storedPresets.remove(preset.getPresetId());
            
            //update preset list param
            Integer[] pVals;
            // Removing the last preset publishes {-1}, the same marker a new empty category gets.
            if(this.storedPresets.isEmpty()) { pVals = new Integer[] {-1}; }
            else { pVals = this.storedPresets.toArray(new Integer[this.storedPresets.size()]); }
            if (this.presetListParam != null)
            {
                this.presetManager.setAllParamValues(this.presetListOid, pVals, false);
            }

            // update bank list
            if (this.index >= 0)
            {
                // Pushes the reduced count to the bank list, e.g. 0 after removing the last
                // preset.
                this.presetManager.updateBankList(this.index, SUBOID_CAT_STORED, this.storedPresets.size());
            }
            return true;
        }
        return false;
        }
    }
        
    
    /**
     * Set the index.
     * @param index The index to set.
     */
    public void setIndex(int index)
    {
        // Setting the index publishes nothing by itself; later caption, preset and external-ID
        // changes use it to address the bank-list entry.
        this.index = index;
    }
    
    
    /**
     * @return the index
     */
    public int getIndex()
    {
        return this.index;
    }
    
    
    /**
     * Set the next external id.
     * @param nextExternalId The nextExternalId to set.
     */
    public void setNextExternalId(int nextExternalId)
    {
        // The ID is stored raw; only the value sent to the bank list has the display offset added.
        this.nextExternalId = nextExternalId;
        if (this.index >= 0)
        {
            int displayId = nextExternalId + this.presetManager.getDisplayOffset();
            this.presetManager.updateBankList(this.index, SUBOID_CAT_NEXT_EXTID, displayId);
        }
    }
    
    
    /**
     * @return the next external ID
     */
    public int getNextExternalId()
    {
        return this.nextExternalId;
    }
    
    
    /**
     * Handle a change to the display offset used with external IDs.
     * @param displayOffset The new display offset being used.
     */
    public void onDisplayOffsetChanged(int displayOffset)
    {
        // update bank list
        if (this.index >= 0)
        {
            // Uses the offset passed in together with the stored raw nextExternalId; 4 with a new
            // offset of 0 republishes 4.
            int displayId = this.nextExternalId + displayOffset;
            this.presetManager.updateBankList(this.index, SUBOID_CAT_NEXT_EXTID, displayId);
        }        
    }
    
    
    /**
     * @return true if properties have been initialized/updated, false if not
     */
    public boolean isInitialized()
    {
        // Becomes true on the first update call, which is also when the preset-list param is
        // created.
        return this.initialized;
    }    

}
