package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one bank's settings as a string-keyed map, so the same data can be stored, listed and
 * restored without per-field conversion.
 */
public class Bank {

	public static final String SUBOID_BANK_NAME = "name";
	public static final String SUBOID_BANK_ID = "id";
	public static final String SUBOID_BANK_SHOTS = "shots";
	public static final String SUBOID_BANK_FIRST_SHOT = "first";
	public static final String SUBOID_BANK_FORMAT = "format";
	public static final String SUBOID_BANK_TEXT_SIZE = "textSize";
	public static final String SUBOID_BANK_STORED = "stored";
	
	protected final static int MAX_NAME_LEN = 128;
	
	/**
	 * Only these keys are persisted; the stored-shot count is left out because it is rebuilt from
	 * the camera after loading.
	 */
	protected static String[] STORED_BANK_DATA =
		{
			SUBOID_BANK_NAME,
			SUBOID_BANK_ID,
			SUBOID_BANK_SHOTS,
			SUBOID_BANK_FIRST_SHOT,
			SUBOID_BANK_FORMAT,
			SUBOID_BANK_TEXT_SIZE
		};
	
	protected static final int BANK_FORMAT_NUMBER = 0;
	protected static final int BANK_FORMAT_NAME = 1;
	protected static final int BANK_FORMAT_ONELINE = 2;
	protected static final int BANK_FORMAT_TWOLINE = 3;

	private static final int BANK_MAX_FORMAT = BANK_FORMAT_TWOLINE;
	private static final int DFLT_FORMAT = BANK_FORMAT_TWOLINE;
	
	private static final int BANK_MIN_TEXT_SIZE = 4;
	private static final int BANK_MAX_TEXT_SIZE = 20;

	private static final int MIN_BANK_SHOTS = 0;
	private static final int DFLT_BANK_SHOTS = 100;

	public static final int DFLT_BANK_ROWS = 10;
	public static final int DFLT_BANK_COLS = 10;
	
	public static final int DFLT_SHOT_DISPLAY_OFFSET = 0;
	
	/**
	 * Bank data map.
	 */
	private HashMap<String, Object> bankdata;
			
	/**
	 * Synch object
	 */
	private final Object bankLock = new Object();
	
	/**
	 * Create a Bank object from a stored Map
	 * @param storedMap
	 */
	public static Bank createFromStoredMap(Map<String, Object> storedMap) {

		Bank newBank = new Bank(storedMap);
		// A stored map may carry an old stored count, so it is reset to zero until the shots are
		// counted again.
		newBank.setStoredShots(0);
		return newBank;
	}

	/**
	 * Create a Bank object from a stored Map.
	 * This should only be called from createFromStoredMap.
	 * @see #createFromStoredMap
	 */
	public Bank(Map<String, Object> initData) {
		
		initialize(initData);
	}

	/**
	 * Create a Bank object from defaults and parameters
	 */
	public Bank(int bankId, String bankName, int bankShots, int firstShotId,
			int bankFormat, int bankTextSize) {
		
		// Builds an empty map first so that setName below has somewhere to write.
		initialize(null);

		bankdata.put(SUBOID_BANK_ID, bankId);
		setName(bankName);
		// A negative shot count falls back to 100; zero is kept as a valid empty bank.
		if (bankShots < MIN_BANK_SHOTS) {
			bankShots = DFLT_BANK_SHOTS;
		}
		bankdata.put(SUBOID_BANK_SHOTS, bankShots);
		if (firstShotId < 0) {
			firstShotId = 0;
		}
		bankdata.put(SUBOID_BANK_FIRST_SHOT, firstShotId);
		if (!isValidFormat(bankFormat)) {
			bankFormat = DFLT_FORMAT;
		}
		bankdata.put(SUBOID_BANK_FORMAT, bankFormat);
		if (!isValidTextSize(bankTextSize)) {
			// Try to look for a good value if the current one is bad
			if (bankTextSize > BANK_MAX_TEXT_SIZE) {
				bankTextSize = BANK_MAX_TEXT_SIZE;
			} else {
				bankTextSize = BANK_MIN_TEXT_SIZE;
			}
		}
		bankdata.put(SUBOID_BANK_TEXT_SIZE, bankTextSize);
		
		// Don't forget that the current stored shots won't actually
		// match those in the camera (we assume an empty bank here)
		bankdata.put(SUBOID_BANK_STORED, 0);
	}

	/**
	 * With a null map the bank starts empty; otherwise every entry is copied and the name is
	 * passed through setName so it gets the same formatting and length limit as a new name.
	 */
	protected void initialize(Map<String, Object> initData) {

		if (initData == null) {
			bankdata = new HashMap<String, Object>();
		} else {
			// Copy all data to initialize (will work for stored map)
			bankdata = new HashMap<String, Object>(initData);
			// Pull/copy individual attributes as needed
			String bankName = (String)(initData.get(SUBOID_BANK_NAME));
			if (bankName != null) {
				this.setName(bankName);
			}
		}
	}

	/**
	 * Get a Map of the data that should currently be stored for this bank
	 */
	public Map<String, Object> getStoreMap() {
		
		// Null values are skipped, so a missing key stays absent in the stored map rather than
		// being stored as null.
		Map<String, Object> storeMap = new HashMap<String, Object>();
		
		synchronized(bankLock) {
			for (String suboid : STORED_BANK_DATA) {
				Object value = bankdata.get(suboid);
				if (value != null) {
					storeMap.put(suboid, value);
				}
			}
		}
		return storeMap;
	}
	
	/**
	 * The id is published under "bankid" rather than the stored "id" key.
	 */
	public Map<String, Object> getBankInfoMap() {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		synchronized(bankLock) {
			map.put("bankid", bankdata.get(SUBOID_BANK_ID));
			map.put(SUBOID_BANK_NAME, bankdata.get(SUBOID_BANK_NAME));
		}
		return map;
	}
	
	/**
	 * Get a Map of the data to be used for list output
	 * @param shotDisplayOffset  offset to apply during list display enumeration
	 */
	public Map<String, Object> getBankListMap(int shotDisplayOffset) {
		
		Map<String, Object> listMap = null;
		synchronized(bankLock) {
			// The copy is taken under the lock so the offset below changes only the copy and never
			// the stored first shot.
			listMap = new HashMap<String, Object>(bankdata);
		}
		
		// Shift the first shot id by the display offset
		if (shotDisplayOffset > 0) {
			int firstShotId = (Integer)(listMap.get(SUBOID_BANK_FIRST_SHOT));
			int displayFirstShotId = firstShotId + shotDisplayOffset;
			listMap.put(SUBOID_BANK_FIRST_SHOT, displayFirstShotId);
		}
		
		return listMap;
	}

	/**
	 * Returns -1 when no id has been set.
	 */
	public int getId() {
		
		Object data = bankdata.get(SUBOID_BANK_ID);
		if (data != null) {
			return (Integer)data;
		} else {
			return -1;
		}
	}
	
	public void setName(String newName) {
		
		String name = GenericProtocolAdapter.formatCaption(newName, MAX_NAME_LEN);
		bankdata.put(SUBOID_BANK_NAME, name);
	}
	
	public String getName() {
		
		return (String)bankdata.get(SUBOID_BANK_NAME);
	}
	
	public static boolean isValidFormat(int newFormat) {
		
		boolean formatOK = false;
		if ((newFormat >= BANK_FORMAT_NUMBER)
		&&  (newFormat <= BANK_MAX_FORMAT)) {
			formatOK = true;
		}
		return formatOK;
	}
	
	public boolean setFormat(int newFormat) {
		
		if (isValidFormat(newFormat)) {
			bankdata.put(SUBOID_BANK_FORMAT, newFormat);
			return true;
		}
		return false;
	}
	
	public Integer getFormat() {
		return (Integer)bankdata.get(SUBOID_BANK_FORMAT);
	}
	
	public static boolean isValidTextSize(int newTextSize) {
		
		boolean textSizeOK = false;
		if ((newTextSize >= BANK_MIN_TEXT_SIZE)
		&&  (newTextSize <= BANK_MAX_TEXT_SIZE)) {
			textSizeOK = true;
		}
		return textSizeOK;
	}
	
	public boolean setTextSize(int newTextSize) {
		
		if (isValidTextSize(newTextSize)) {
			bankdata.put(SUBOID_BANK_TEXT_SIZE, newTextSize);
			return true;
		}
		return false;
	}
	
	public Integer getTextSize() {
		return (Integer)bankdata.get(SUBOID_BANK_TEXT_SIZE);
	}

	public void setStoredShots(int storedShots) {
		
		synchronized(bankLock) {
			bankdata.put(SUBOID_BANK_STORED, storedShots);
		}
	}
	
	public int getStoredShots() {
		
		Object data = bankdata.get(SUBOID_BANK_STORED);
		if (data != null) {
			return (Integer)data;
		} else {
			return 0;
		}
	}
	
	/**
	 * The read and write happen under one lock so concurrent increments are not lost.
	 */
	public void incStoredShots() {
		
		synchronized(bankLock) {
			int storedShots = getStoredShots();
			storedShots++;
			setStoredShots(storedShots);
		}
	}

	public void decStoredShots() {
		
		synchronized(bankLock) {
			int storedShots = getStoredShots();
			// The count never goes below zero; decrementing at zero leaves it unchanged.
			if (--storedShots >= 0) {
				setStoredShots(storedShots);
			}
		}
	}
	
	/**
	 * Returns -1 when no first shot is set, unlike getNumShots which returns 0.
	 */
	public int getFirstShotId() {
		
		Object data = bankdata.get(SUBOID_BANK_FIRST_SHOT);
		if (data != null) {
			return (Integer)data;
		} else {
			return -1;
		}
	}
	
	public int getNumShots() {
		
		Object data = bankdata.get(SUBOID_BANK_SHOTS);
		if (data != null) {
			return (Integer)data;
		} else {
			return 0;
		}
	}

}
