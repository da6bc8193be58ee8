/*
 * Keeps the camera's preset banks. Each bank is a numbered group of bankSize = rows × cols
 * consecutive presets, held in an id-sorted map, saved in the store under "banks" and mirrored
 * into the device's bank.list parameter. Bank requests are checked against the map and the
 * optional preset limit. Structural changes (add, clone, delete, rebuild) update the map, the shot
 * manager and the store, then regenerate bank.list and send a bank event; edits patch single list
 * entries instead. The layout settings named in BANK_CONFIG_DATA live in device parameters and are
 * copied to and from the store's "config" data, from which bankSize and the display offset are
 * recomputed. Several helpers find banks by their position in bank.list, so that parameter must be
 * regenerated after the map changes.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericCameraStore;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.IBankManager;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.requests.BankConfigChangeRequest;
import com.tallarix.camera.generic.device.model.requests.BankInfoRequest;
import com.tallarix.camera.generic.device.model.requests.BankListRequest;
import com.tallarix.camera.generic.device.model.requests.CloneBankRequest;
import com.tallarix.camera.generic.device.model.requests.EditBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseCameraRequest;
import com.tallarix.camera.generic.device.model.requests.GenericBankRequest;
import com.tallarix.camera.generic.device.model.requests.RebuildBanksRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts both as the IBankManager request handler and as a listener of the shot manager it creates,
 * which reports each change in a shot's full state through shotIsFullChanged.
 */
public class AllInOneBankManager implements AllInOneShotManager.IShotManagerListener, IBankManager {

	private final IGenericCameraStore store;
	
	private final GenericCameraDevice device;
	private final AllInOneShotManager shotManager;
	private final IGenericCameraLogger log;
	private final AllInOneCameraModel cameraModel;
	
	/**
	 * Parameter OIDs that make up the bank configuration. Each is copied between its device
	 * parameter and the store's "config" map, and the rows, cols and display offset entries feed
	 * bankSize and shotDisplayOffset.
	 */
	public static final String[] BANK_CONFIG_DATA = new String[] {
			"bank.rows", "bank.cols", "bank.format", "bank.textSize", "shot.focus.recall", "shot.exposure.recall",
			"shot.whitebalance.recall", "shot.focus.override", "shot.exposure.override", "shot.whitebalance.override",
			"shot.view.mode", "shot.store.mode", "shot.defaultname", "shot.display.offset"
	};
	
	/**
	 * Number of banks created when no stored bank data exists, when a rebuild asks for fewer than
	 * one bank, or when the default bank size had to be shrunk to fit the preset limit.
	 */
	private static final int DEFAULT_NUM_BANKS = 1;
	/**
	 * Starting default bank id, kept until the params.model.presets.defaultbank parameter supplies
	 * a value.
	 */
	private static final int DEFAULT_DEFAULT_BANK_ID = 1;
	
	/**
	 * Appended to the source name when a clone request gives no name, so cloning "Bank 2" yields
	 * "Bank 2 - Copy".
	 */
	private static final String CLONED_BANK_SUFFIX = " - Copy";
	
	/**
	 * Banks keyed by id; the TreeMap order makes every values() walk, and so bank.list, ascending
	 * by id. Loading and default creation replace the whole map, close sets it to null, and the
	 * Bank objects in it are modified outside bankLock.
	 */
	private SortedMap<Integer, Bank> bankData;
	
	// Guards access to bankData
	private Object bankLock = new Object();
	
	/**
	 * Presets per bank, rows times cols from the latest config; a 3x4 layout gives 12. Used for
	 * new banks and for the preset-limit checks.
	 */
	private int bankSize;
	/**
	 * Amount added to preset numbers shown to users; passed on to the shot manager and to the bank
	 * list maps.
	 */
	private int shotDisplayOffset;
	
	/**
	 * Volatile because it is written from config reads and read by deleteBank and generateBankList
	 * without bankLock.
	 */
	private volatile int defaultBank = DEFAULT_DEFAULT_BANK_ID;
	
	/**
	 * Set by checkPresetLimit only when the device reports a positive maximum; until then
	 * maxSupportedPresets stays -1 and no limit check applies.
	 */
	private boolean limitPresetCount = false;
	private int maxSupportedPresets = -1;
	
	/**
	 * The shot manager must exist and have this listener before initialize runs, because
	 * initialize hands it the bank map.
	 */
	public AllInOneBankManager( AllInOneCameraModel cameraModel ) {
		this.cameraModel = cameraModel;
		this.device = cameraModel.getDevice();
		this.log = cameraModel.getLogger();
		this.store = cameraModel.getStore();
		this.shotManager = new AllInOneShotManager(cameraModel);
		shotManager.addListener(this);
		initialize(false);
	}

	/**
	 * A sorted map, so ids iterate in ascending order.
	 */
	private SortedMap<Integer, Bank> createBankData() {
		return new TreeMap<Integer, Bank>();
	}
	
	/**
	 * Sets up state in a fixed order. The preset limit comes first, so default banks respect it;
	 * then config, which fixes bankSize; then the default bank id. Stored banks are loaded unless
	 * forceDefault is set or nothing is stored, in which case default banks are created and saved.
	 * Only then is the shot manager given the map, bank.list published with Init, and a refresh
	 * event sent.
	 */
	protected void initialize( boolean forceDefault ) {
		checkPresetLimit();
		updateBankConfigDataFromStore( forceDefault );
		onDefaultBankChanged();
		
		if( forceDefault || (!loadBankData()) ) {
			createDefaultBanks( DEFAULT_NUM_BANKS );
			saveBankData();
		}
		
		synchronized( bankLock ) {
			// Held during the call so the map cannot change while the shot manager reads it.
			shotManager.initShotBanks( bankData );
		}
		
		generateBankList( UpdateType.Init );
		
		cameraModel.onEvent(new GenericCameraModelEvent( "EVT_BANK", "EVT_BANK_REFRESH", null, "New bank data imported." ));
	}
	
	/**
	 * Reads the optional params.model.presets.max integer. A missing parameter, a different type,
	 * or a value of zero or less leaves the limit off. This method never clears a limit already
	 * turned on.
	 */
	protected void checkPresetLimit() {
		Param<?> maxPresetsParam = device.getParam( OIDUtils.getFrom( "params.model.presets.max") );
		if( maxPresetsParam instanceof ParamInt ) {
			maxSupportedPresets  = (int)((ParamInt)maxPresetsParam).getValue(0);
			if( maxSupportedPresets > 0 ) limitPresetCount = true;
		}
	}
	
	protected void onDefaultBankChanged() {
		Integer newDefaultBank = this.device.getIntValueFromParam("params.model.presets.defaultbank", 0, false );
		// A null result keeps the previous default.
		if( newDefaultBank != null ) defaultBank = newDefaultBank;
	}

	
	/**
	 * After close, bankData is null; generateBankList checks for that and returns false.
	 */
	public void close() {
		log.info( "Closing Bank Manager." );
		if( shotManager != null ) shotManager.close();
		this.bankData = null;
	}
	


	public AllInOneShotManager getShotManager() {
		return shotManager;
	}
	
	public int getDefaultBank() {
		return defaultBank;
	}


	/**
	 * Applies name, format and text size in that order, each only when the request carries it.
	 * Because of the && chains, a failed rename skips the format change and a failed format change
	 * skips the text size. Changes already made stay in place. The rename event goes out only when
	 * all requested changes succeed.
	 */
	@Override
	public ICameraModelRequest editBank( EditBankRequest request ) {
		boolean bankRenamed = false;
		
		Integer bankId = getBankIdFromBankRequest( request );
		
		if(bankId == null || bankId < 0) {
			log.error("Request to edit bank rejected - invalid bankId");
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			return request;
		}
		
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		// The bank may be removed by another thread after this check; each helper below looks it
		// up again and fails on its own.
		if( tgtBank == null ) {
			log.error( "Request to edit bank rejected - unable to locate bank with id " + bankId );
			request.setResponse(GenericCameraModelResponseFactory.getFailResponse( "Error locating data for camera" ));
			return request;
		}
		boolean success = true;
		
		String newName = request.getBankName();
		if(newName != null) {
			if( renameBank( bankId, newName ) ) {
				bankRenamed = true;
			} else {
				success = false;
			}
		}
		
		Integer newFormat = request.getBankFormat();
		if(newFormat != null) {
			success = success && changeBankFormat( bankId, newFormat );
		}
		
		Integer newSize = request.getBankTextSize();
		if(newSize != null) {
			success = success && changeBankTextSize( bankId, newSize );
		}
		
		if( success ) {
			request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", bankId ) );
			if( bankRenamed ) {
				// Only a rename raises an event here.
				sendBankUpdatedEvent( request.getSessionId(), bankId, newName );
			}
		} else {
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "One or more of requested parameters are invalid", bankId ) );
		}
		
		return request;
	}
	
	/**
	 * The event payload map has the keys "bankid" and "name".
	 */
	private void sendBankUpdatedEvent( ISessionId sessionId, int bankId, String bankName ) {
		HashMap<String,Object> eventArgs = new HashMap<String,Object>();
		eventArgs.put( "bankid", bankId );
		eventArgs.put( "name", bankName );
		cameraModel.onEvent(new GenericCameraModelEvent( "EVT_BANK", "EVT_BANK_RENAMED", sessionId, eventArgs ));
	}
	
	/**
	 * Updates the Bank object, then its bank.list entry, then the stored entry keyed by the
	 * decimal id, so bank 3 is saved under "3". The list entry receives tgtBank.getName() rather
	 * than newName, so it shows whatever name the Bank holds.
	 */
	private boolean renameBank( int bankId, String newName ) {
		
		if(bankId < 0) {
			log.error("Request to rename bank rejected - invalid bank Id " + bankId);
			return false;
		}
		
		//locate bank using bankId
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		if( tgtBank == null ){
			log.error( "Request to rename bank rejected - unable to locate bank with id " + bankId );
			return false;
		}
		
		tgtBank.setName(newName);
		// The index is the bank's position in bank.list, found by matching its "id" entry. If no
		// entry matches, -1 makes updateBankList do nothing, while the store is still updated.
		int bankIndex = getIndexFromId(bankId);
		updateBankList( bankIndex, "name", tgtBank.getName() );
		
		store.updateStoreEntry("banks", getBankKeyFromId(bankId), tgtBank.getStoreMap());
		
		return true;
	}
	
	private boolean changeBankFormat( int bankId, int newFormat ) {
		
		if(bankId < 0) {
			log.error("Request to change bank format rejected - invalid bank Id " + bankId);
			return false;
		}
		
		//locate bank using bankId
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		if( tgtBank == null ){
			log.error( "Request to change bank format rejected - unable to locate bank id " + bankId );
			return false;
		}
		
		// Bank.setFormat decides which values are valid; when it returns false, nothing is
		// published or stored.
		boolean success = tgtBank.setFormat(newFormat);		
		if(!success) {
			log.error("Request to change bank format rejected - invalid value " + newFormat );
			return false;
		} 
			
		int bankIndex = getIndexFromId(bankId);
		updateBankList( bankIndex, "format", Integer.valueOf(newFormat) );
		store.updateStoreEntry("banks", getBankKeyFromId(bankId), tgtBank.getStoreMap());
		
		return true;
	}
	
	/**
	 * Follows the same steps as changeBankFormat, with Bank.setTextSize deciding which values are
	 * valid.
	 */
	private boolean changeBankTextSize( int bankId, int newSize ) {
		
		if(bankId < 0) {
			log.error("Request to change bank textSize rejected - invalid bankId " + bankId);
			return false;
		}
		
		//locate bank using bankId
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		if( tgtBank == null ){
			log.error("Request to change bank textSize rejected - unable to locate bank id " + bankId);
			return false;
		}
		
		boolean success = tgtBank.setTextSize(newSize);
		if(!success) {
			log.error("Request to change bank text size rejected - invalid value " + newSize);
			return false;
		} 
	
		int bankIndex = getIndexFromId(bankId);
		updateBankList( bankIndex, "textSize", Integer.valueOf(newSize) );
		store.updateStoreEntry("banks", getBankKeyFromId(bankId), tgtBank.getStoreMap());
		
		return true;
	}

	
	
	/**
	 * Listener callback: each change in a shot's full state moves that bank's stored count by one;
	 * shotId is not used. Unknown bank ids are ignored by the helpers.
	 */
	@Override
	public void shotIsFullChanged( int shotId, int bankId, boolean isFull ) {
		if( isFull ) {
			incStoredShots( bankId );
		} else {
			decStoredShots( bankId );
		}
	}
	
	
	/**
	 * Sets an absolute count, used after a bank's shots are erased; a missing bank is ignored.
	 */
	private void setStoredShots( int bankId, int storedShots ) {
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		if( tgtBank != null ) {
			tgtBank.setStoredShots( storedShots );
			updateBankList( getIndexFromId( bankId ), "stored", Integer.valueOf(storedShots) );
		}
	}
	
	/**
	 * The list entry is given the count read back from the Bank after incrementing, so it shows
	 * whatever the Bank holds.
	 */
	private void incStoredShots( int bankId ) {
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		if( tgtBank != null ) {
			tgtBank.incStoredShots();
			updateBankList( getIndexFromId( bankId ), "stored", Integer.valueOf(tgtBank.getStoredShots()) );
		}
	}
	
	private void decStoredShots( int bankId ) {
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(bankId);
		}
		if( tgtBank != null ) {
			tgtBank.decStoredShots();
			updateBankList( getIndexFromId( bankId ), "stored", Integer.valueOf(tgtBank.getStoredShots()) );
		}
	}
	
	/**
	 * Walks bank.list positions rather than the map, turning each index into an id through its
	 * "id" entry. A position whose bank cannot be found is logged and skipped.
	 */
	private void clearAllStoredShots() {
		int bankId;
		
		for( int idx = 0; idx < this.getNumBanks(); idx++ ) {
			bankId = getIdFromIndex(idx);
			Bank tgtBank = null;
			synchronized( bankLock ) {
				tgtBank = bankData.get(bankId);
			}
			if( tgtBank != null ) {
				tgtBank.setStoredShots(0);
				updateBankList( idx, "stored", Integer.valueOf(0) );
			} else {
				log.error( "Unable to locate bank for index " + idx + " when clearing all stored shots" );
			}
		}
	}

	
	/**
	 * True only if the id is currently a key of the map.
	 */
	protected boolean isValidBank( int bankId ) {
		synchronized( bankLock ) {
			if( bankData.containsKey( bankId ) ) return true;
		}
		return false;
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	protected Bank getBank( int bankId ) {
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get( bankId );
		}
		return tgtBank;
	}
	
	/**
	 * Picks a free id and adds a bank with the source's format and text size through doAddBank. It
	 * then copies numShots presets from the source's first shot id to the new bank's. The new bank
	 * stays in place even if copying fails; the response is then a done response carrying the
	 * copy's message and the new id.
	 */
	@Override
	public ICameraModelRequest cloneBank( CloneBankRequest request ) {
		
		Integer srcBankId = getBankIdFromBankRequest( request );
		
		if(srcBankId == null || srcBankId < 0) {
			log.warn("Invalid or missing bank id in add bank request.");
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			return request;
		}
		
		Bank srcBank = null;
		synchronized( bankLock ) {
			srcBank = bankData.get(srcBankId);
		}
		if( srcBank == null ) {
			log.warn( "Request to clone bank " + srcBankId + " which does not exist." );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Bank does not exist" ) );
			return request;
		}
		
		// When the shot manager manages camera presets, the new bank must start at or beyond the
		// camera's presets; see getLowestAvailableBankId.
		int tgtBankId = getLowestAvailableBankId( shotManager.isManageCameraPresets() );
		if( tgtBankId < 0 ) {
			log.error( "Request to clone bank " + srcBankId + " failed - unable to locate bank Id for new bank" );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "FAIL" ) );
			return request;
		}
		
		// Bank n covers presets (n-1)*bankSize to n*bankSize-1, so it needs n*bankSize presets in
		// all. With bankSize 12 and a maximum of 48, bank 4 needs 48 and fits, while bank 5 needs
		// 60 and is refused.
		if( limitPresetCount && (tgtBankId*bankSize > maxSupportedPresets) ) {
			log.warn( "Cloning bank " + srcBankId + " to bank " + tgtBankId + " with " + bankSize + " presets would violate max number of supported presets " + maxSupportedPresets );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Insufficient space to add new bank - only " + maxSupportedPresets + " presets supported." ) );
			return request;
		}
		
		String tgtBankName = request.getBankName();
		if( tgtBankName == null || tgtBankName.length() == 0 ) tgtBankName = srcBank.getName() + CLONED_BANK_SUFFIX;
		
		Integer tgtFormat = srcBank.getFormat();
		Integer tgtTextSize = srcBank.getTextSize();

		doAddBank( request, tgtBankId, tgtBankName, tgtFormat, tgtTextSize );
		// doAddBank sets a fail response when the id was taken in the meantime; in that case
		// nothing is cloned.
		if( !request.getResponse().isSuccess() ) {
			return request;
		}
		
		// if adding bank was success, clone presets
		Bank tgtBank = null;
		synchronized( bankLock ) {
			tgtBank = bankData.get(tgtBankId );
		}
		if( tgtBank == null ) {
			log.error( "Request to clone bank " + srcBankId + " failed - unable to locate new bank" );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "FAIL" ) );
			return request;
		}
		int numShots = srcBank.getNumShots();
		int srcId = srcBank.getFirstShotId();
		int tgtId = tgtBank.getFirstShotId();
		// cloneShots writes its outcome into the request's response, which is read back next.
		shotManager.cloneShots( request, srcId, tgtId, numShots );
		ICameraModelResponse cloneResponse = request.getResponse();
		if( cloneResponse.isSuccess() ) {
			request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", Integer.valueOf(tgtBankId) ) );
		} else {
			request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( cloneResponse.getMessage(), Integer.valueOf(tgtBankId) ) );
		}
		
		return request;
	}
	
	/**
	 * Uses the requested id, or else the lowest free id; camera presets are not considered here.
	 * Format and text size come from the request, else from the bank.format and bank.textSize
	 * parameters, else 0 and 12.
	 */
	@Override
	public ICameraModelRequest addBank( AddBankRequest request ) {
		
		int bankId = 0;
		int format = 0;
		int textSize = 12;
		
		Integer tgtBankId = getBankIdFromBankRequest( request );
		if(tgtBankId != null) {
			bankId = tgtBankId;
			if(bankId < 0) {
				log.warn("Invalid bank id " + tgtBankId + " in add bank request.");
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
				return request;
			}
		} else {
			bankId = getLowestAvailableBankId(false);
			if( bankId < 0 ) {
				log.error( "Unable to locate next available bank Id." );
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Failed to store one or more camera settings: " ) );
				return request;
			}
		}
		
		
		// The same limit rule as in cloneBank applies: bank n needs n*bankSize presets.
		if( limitPresetCount && (bankId*bankSize > maxSupportedPresets) ) {
			log.warn( "Adding bank " + bankId + " with " + bankSize + " presets would violate max number of supported presets " + maxSupportedPresets );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Insufficient space to add new bank - only " + maxSupportedPresets + " presets supported." ) );
			return request;
		}
		
		String bankName = request.getBankName();
		// A null name gets a default such as "Bank 4"; an empty name is kept.
		if(bankName == null) {
			log.warn("Unable to read bank name from add bank request. Using default");
			bankName = "Bank " + bankId;
		}
		
		// An early check, so defaults are not read for a request that would fail anyway; doAddBank
		// checks again under the lock.
		synchronized( bankLock ) {
			if( bankData.containsKey( bankId) ) {
				log.warn( "Request to add bank " + bankId + " - " + bankName + " when bank with same id already exists." );
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Bank already exists" ) );
				return request;
			}
		}
		
		Integer reqFormat = request.getBankFormat();
		if( reqFormat != null ) {
			format = reqFormat;
		} else {
			log.warn("Unable to read bank format from add bank request. Using default");
			Integer retValue = device.getIntValueFromParam( "bank.format", 0, false );
			if(retValue != null) {
				format = retValue.intValue();
			}
		}
		
		Integer reqTextSize = request.getBankTextSize();
		if( reqTextSize != null ) {
			textSize = reqTextSize;
		} else {
			log.warn("Unable to read bank text size from add bank request. Using default");
			Integer retValue = device.getIntValueFromParam( "bank.textSize", 0, false );
			if(retValue != null) {
				textSize = retValue.intValue();
			}
		}
		
		return doAddBank( request, bankId, bankName, format, textSize );
	}
	
	/**
	 * Builds the Bank from the current bankSize with first preset (bankId-1)*bankSize, so id 3
	 * with 12 presets starts at 24. The containment test and the put share one bankLock block, so
	 * two requests for the same id cannot both insert. After that come shot generation, the store
	 * entry, a Report update of bank.list, the done response and an EVT_BANK_ADD event.
	 */
	private ICameraModelRequest doAddBank( ICameraModelRequest request, int bankId, String bankName, int format, int textSize ) {
		
		int bankShots = bankSize;
		
		int firstShotId = getFirstShotFromBankId(bankId, bankShots);
		
		log.info("Adding new bank " + bankId + " - " + bankName + " with " + bankShots
				+ " presets. First preset ID is " + firstShotId);
		
		Bank newBank = new Bank(bankId, bankName, bankShots, firstShotId, format, textSize);
		
		synchronized( bankLock ) {
			if( bankData.containsKey( bankId ) ) {
				log.warn( "Request to add bank " + bankId + " - " + bankName + " when bank with same id already exists." );
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Bank already exists" ) );
				return request;
			}
			bankData.put( bankId, newBank );
		}
		shotManager.generateShotsForBank(newBank);
		store.addStoreEntry("banks", getBankKeyFromId(bankId), newBank.getStoreMap());
		generateBankList( UpdateType.Report );
		
		request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", Integer.valueOf(bankId) ) );
		cameraModel.onEvent(new GenericCameraModelEvent( "EVT_BANK", "EVT_BANK_ADD", request.getSessionId(), Integer.valueOf(bankId) ));
		
		return request;
	}
	
	/**
	 * Checks in turn that the id is present, that it is not the default bank, that at least two
	 * banks exist, and, without force, that the bank holds no stored shots. Only then is the bank
	 * removed from the map, its shots erased with DEL_BANK and its store entry removed. bank.list
	 * is then regenerated, which also revalidates the default bank choices.
	 */
	public ICameraModelRequest deleteBank( EraseBankRequest request ) {
	
		Integer tgtBankId = getBankIdFromBankRequest( request );
		if( tgtBankId == null ) {
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			return request;
		}
		int bankId = tgtBankId.intValue();
		
		if(bankId == this.defaultBank ) { 
			log.warn("Request to delete default bank " + bankId + " rejected.  Cannot delete default bank.");
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Default bank cannot be deleted" ) );
			return request;
		}
		
		int numBanks;
		synchronized( bankLock ) {
			numBanks = bankData.size();
		}
		// A single remaining bank cannot be deleted; the reply text is the same as for the default
		// bank.
		if( numBanks < 2 ) {
			log.warn("Request to delete bank " + bankId + " rejected.  Cannot delete last bank.");
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Default bank cannot be deleted" ) );
			return request;
		}
		
		// Without force, a bank with stored shots is rejected.
		if( !request.forceDeletePresets() ) {
			Bank bank = null;
			synchronized( bankLock ) {
				bank = bankData.get(bankId);
			}
			if(bank != null && bank.getStoredShots() > 0) {
				log.warn( "Request to delete bank " + bankId + " rejected. Bank has "
						+ bank.getStoredShots() + " stored shots and force not set.");
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Presets stored in bank" ) );
				return request;
			}
		}
		
		Bank oldBank = null;
		synchronized( bankLock ) {
			// remove returns null when the id was never present or was removed concurrently; both
			// cases are reported as an invalid id.
			oldBank = bankData.remove(Integer.valueOf(bankId));
		}
		
		if(oldBank == null) {
			log.warn("Request to delete bank " + bankId + " when bank does not exist.");
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			return request;
		}
		
		log.info("Removing bank " + bankId + " - " + oldBank.getName());
		
		// The shot manager's response is overwritten below, so the delete reports OK whatever the
		// erase returned.
		shotManager.eraseShotsInBank(request, oldBank, GenericBankRequest.EraseOpts.DEL_BANK);
		
		store.removeStoreEntry("banks", getBankKeyFromId(bankId));
		
		generateBankList( UpdateType.Report );
		
		request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", Integer.valueOf(bankId) ) );
		cameraModel.onEvent(new GenericCameraModelEvent( "EVT_BANK", "EVT_BANK_DELETE", request.getSessionId(), Integer.valueOf(bankId) ));
		return request;
	}
	
	
	/**
	 * DEL_BANK deletes the bank itself. Any other option only erases its shots through the shot
	 * manager, and the response the shot manager leaves on the request is returned as is.
	 */
	@Override
	public ICameraModelRequest eraseBank( EraseBankRequest request ) {
		GenericBankRequest.EraseOpts eraseOpt = request.getEraseOption();		
		if(eraseOpt == GenericBankRequest.EraseOpts.DEL_BANK) {
			return deleteBank(request); 
		} else {
		
			Integer tgtBankId = getBankIdFromBankRequest( request );
			if( tgtBankId == null ) {
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
				return request;
			}
			int bankId = tgtBankId.intValue();
			
			Bank bank = null;
			synchronized( bankLock ) {
				bank = bankData.get(Integer.valueOf(bankId));
			}
			if(bank == null){
				log.warn("Request to erase bank " + bankId + " when bank does not exist.");
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
				return request;
			}
			
			ICameraModelRequest cmdRequest = shotManager.eraseShotsInBank(request, bank, eraseOpt);
			
			// The stored count is reset only when the erase succeeded, so a failed erase keeps the
			// old count.
			if( cmdRequest.getResponse().isSuccess() ) {
				setStoredShots( bankId, 0 );
			}
			return request;
		}
	}
	
	/**
	 * On success every bank's stored count is set to zero; the shot manager's response is returned
	 * unchanged.
	 */
	@Override
	public ICameraModelRequest eraseCamera( EraseCameraRequest request ) {
		ICameraModelResponse cmdResponse = shotManager.eraseShotsOnCamera(request).getResponse();
		if( cmdResponse.isSuccess() ) {
			clearAllStoredShots();
		}
		return request;
	}

	/**
	 * Replaces all banks with numBanks fresh ones, ids 1 upward, and is refused while any preset
	 * is stored. Layout values present in the args must be Integer and are written to config. Rows
	 * and cols missing from the args are taken from the current parameters, for the limit check
	 * only. A missing numBanks, or one below one, becomes 1.
	 */
	@Override
	public ICameraModelRequest rebuildBanks( RebuildBanksRequest request ) {
		
		Map<String,Object> commandArgs = request.getArgs();
		
		int storedShots = 0;
		synchronized( bankLock ) {
			for( Bank bank : bankData.values() ) {
				storedShots += bank.getStoredShots();
			}
		}
		if( storedShots > 0 ) {
			log.warn( "Request to rebuild banks rejected - " + storedShots + " presets still stored on banks" );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Presets stored on camera" ) );
			return request;
		}
		
		Map<String,Object> newConfigData = new HashMap<String,Object>();
		
		int newRows;
		if( commandArgs.containsKey("rows") ) {
			newRows = ((Integer)commandArgs.get("rows")).intValue();
			newConfigData.put("bank.rows", newRows);
		} else {
			newRows = ((Number)device.getParam( OIDUtils.getFrom( "bank.rows") ).getValue(0)).intValue();
		}
		
		int newCols;
		if( commandArgs.containsKey("cols") ) {
			newCols = ((Integer)commandArgs.get("cols")).intValue();
			newConfigData.put("bank.cols", newCols);
		} else {
			newCols = ((Number)device.getParam( OIDUtils.getFrom( "bank.cols") ).getValue(0)).intValue();
		}
	
		if( commandArgs.containsKey("format") ) {
			int newFormat = ((Integer)commandArgs.get("format")).intValue();
			newConfigData.put("bank.format", newFormat);
		}
		
		if( commandArgs.containsKey("textSize") ) {
			int newTextSize = ((Integer)commandArgs.get("textSize")).intValue();
			newConfigData.put("bank.textSize", newTextSize);
		}
		
		if( commandArgs.containsKey("displayOffset") ) {
			int newDisplayOffset = ((Integer)commandArgs.get("displayOffset")).intValue();
			newConfigData.put("shot.display.offset", newDisplayOffset);
		}
	
		int numBanks = -1;
		if( commandArgs.containsKey("numBanks") ) {
			numBanks = ((Integer)commandArgs.get("numBanks")).intValue();
		}	else {
			numBanks = DEFAULT_NUM_BANKS;
		}
		
		if(numBanks<1) numBanks = DEFAULT_NUM_BANKS; 
		
		// Example: 4 banks of 3x4 need 48 presets, which is refused when the maximum is 40.
		if( limitPresetCount && (numBanks*newRows*newCols) > maxSupportedPresets ) {
			log.warn( "Request to rebuild banks with " + numBanks + " of "+ newRows +"x" + newCols + " presets rejected - max supported presets is " + maxSupportedPresets );
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Insufficient space to create " + numBanks + " with " + newRows + "x" + newCols + " presets - max supported presets is " + maxSupportedPresets ) );
			return request;
		}
		// Config is stored first and reloaded, so the parameters and bankSize match the new layout
		// before createDefaultBanks reads rows and cols.
		store.updateStoreData("config", newConfigData);
		updateBankConfigDataFromStore(false);
		
		createDefaultBanks(numBanks);
		saveBankData();
		
		synchronized( bankLock ) {
			// Shots are rebuilt from the new map under the lock, and only then is the list
			// published.
			shotManager.rebuildShots( bankData );
		}
		generateBankList( UpdateType.Report );
		
		log.info("Rebuilt " + numBanks + " banks");
		request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK" ) );
		cameraModel.onEvent(new GenericCameraModelEvent( "EVT_BANK", "EVT_BANK_REFRESH", request.getSessionId(), "Banks rebuilt." ));
		return request;
	}
	
	/**
	 * For each config OID, a stored non-null value is first pushed into the device parameter with
	 * Init. The parameter's current value is then read back, so entries missing from the store
	 * take the device value. The merged map updates bankSize and the display offset and is saved
	 * back whole. With forceDefault the store is not read, so current parameter values are saved.
	 */
	private void updateBankConfigDataFromStore( boolean forceDefault ) {
		String oidStr;
		Param<?> param;
		
		Map<String,Object> configData = null;
		if( !forceDefault ) {
			configData = store.loadStoreData( "config" );
		}
		if( configData == null ) {
			configData = new HashMap<String,Object>();
		}
		for ( String baseOid : BANK_CONFIG_DATA ) {
			oidStr = baseOid;
			param = device.locateParam( oidStr );
			// Parameters the device lacks are skipped and left out of the saved config.
			if( param == null ) {
				log.error("Unable to locate parameter for " + oidStr);
				continue;
			}
			
			// If data saved in configData, update parameter to saved value
			if( configData.containsKey(oidStr) ) {
				Object storedVal = configData.get(oidStr);
				if( storedVal != null ) {
					// An encoding failure is logged, and the loop carries on with the parameter's
					// current value.
					try {
						((Param) param).setValue(device, storedVal, UpdateType.Init );
					} catch (ParameterEncodingException e) {
						log.exception( e, "when trying to update parameter " + oidStr + " to " + storedVal + " when loading bank configuration for " + device.getPrimaryIdentifier() );
					}
				}
			}
			
			Object val = param.getValue(0);
			log.debug( "Setting " + oidStr + " to " + val.toString() );
			configData.put(oidStr, val);
		}
		updateLocalConfigData( configData );
		store.saveStoreData( "config", configData ); 
		
		log.debug("Bank configuration data initialized");
	}
	
	/**
	 * Each arg maps an OID to a new value; unknown OIDs and encoding failures are logged and
	 * skipped. Rows and cols cannot change here, so their current value is echoed back with
	 * SetResponse. Only a real change of the display offset asks for a rebuild, since it shifts
	 * every shown preset number. The done response carries 1 when a rebuild ran and 0 otherwise;
	 * with no change it is still a done response, with an error text.
	 */
	@Override
	public ICameraModelRequest handleConfigChangeRequest( BankConfigChangeRequest request ) {
		String tgtOid;
		Object tgtVal;
		Param<?> param;
		boolean changes = false;
		boolean rebuild = false;
		
		Map<String,Object> cmdArgs = request.getArgs();
		for( Map.Entry<String,Object> arg : cmdArgs.entrySet() ) {
			tgtOid = arg.getKey();
			tgtVal = arg.getValue();
			param = device.getParam( OIDUtils.getFrom( tgtOid ) );
			if( param == null ) {
				log.error( "Unable to locate parameter for Bank Configuration Change request " + tgtOid );
				continue;
			}
			
			try {
				// Re-sending the current value as a SetResponse tells the requester the value did
				// not change.
				if( tgtOid.equals("bank.rows") || tgtOid.equals("bank.cols") ) {
					log.error( "Attempt to update read only parameter " + tgtOid + " rejected" );
					((Param) param).setValue( device, param.getValue(0), 0, UpdateType.SetResponse );
				} else if( tgtOid.equals("shot.display.offset") ) {
					// If value same as current setting, only echo the current value back
					Object origValue = param.getValue(0);
					// An equal value is echoed back without setting changes or rebuild.
					if( !origValue.equals(tgtVal) ) {
						((Param) param).setValue( device, tgtVal, 0, UpdateType.SetResponse );
						changes = true;
						rebuild = true;
					} else {
						((Param) param).setValue( device, param.getValue(0), 0, UpdateType.SetResponse );
					}
				} else {
					((Param) param).setValue( device, tgtVal, 0, UpdateType.SetResponse );
					changes = true;
				}
			} catch( ParameterEncodingException e ) {
				log.error( "ParameterEncodingException " + e.getMessage() + " when update bank config parameter " + tgtOid + " to " + tgtVal );
			}
		}
		
		if( changes ) {
			bankConfigDataChanged(rebuild);
			request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", Integer.valueOf(rebuild ? 1 : 0) ) );
			if( rebuild ) {
				cameraModel.onEvent(new GenericCameraModelEvent( "EVT_BANK", "EVT_BANK_REFRESH", request.getSessionId(), "Preset display offset changed." ));
			}
		} else {
			request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "One or more of requested parameters are invalid" ) );
		}
		
		return request;
	}
	
	/**
	 * Snapshots every config parameter into a fresh map, recomputes bankSize and the offset from
	 * it, and hands it to the store. A rebuild regenerates the shot list and then bank.list with
	 * Init, so shown preset numbers pick up the new offset.
	 */
	private void bankConfigDataChanged( boolean doRebuild ) {
		String oidStr;
		
		Param<?> param;
	
		Map<String,Object> configData = new HashMap<String,Object>();
		for ( String baseOid : BANK_CONFIG_DATA ) {
			oidStr = baseOid;
			param = device.getParam( OIDUtils.getFrom( oidStr ) );
			if( param == null ) {
				log.warn("Unable to locate parameter for config data " + oidStr);
				continue;
			}
			Object val = param.getValue(0);
			configData.put(oidStr, val);
		}
		updateLocalConfigData(configData);
		 
		store.updateStoreData( "config", configData );
		
		if( doRebuild ) {
			shotManager.generateShotList( UpdateType.Init );
			generateBankList( UpdateType.Init );
		}
	}

	/**
	 * Rows and cols are used only when both are in the map, where they must be Integer. Otherwise
	 * both come from the device parameters, and failing that from the Bank defaults. The offset
	 * follows the same order: map, then parameter, then default. Example: rows 3 and cols 4 give
	 * bankSize 12. The offset is pushed to the shot manager on every call.
	 */
	private void updateLocalConfigData( Map<String,Object> configData ) {
		int bankRows, bankCols;
		
		if( configData.containsKey( "bank.rows" ) && configData.containsKey( "bank.cols" ) ) {
			bankRows = ((Integer)configData.get( "bank.rows" )).intValue();
			bankCols = ((Integer)configData.get( "bank.cols" )).intValue();
		} else {
			Integer devBankRows = device.getIntValueFromParam( "bank.rows", 0, false );
			Integer devBankCols = device.getIntValueFromParam( "bank.cols", 0, false );
			if( devBankRows != null && devBankCols != null ) {
				bankRows = devBankRows;
				bankCols = devBankCols;
			} else {
				log.error("Unable to retrieve values for bank rows or cols.");
				bankRows = Bank.DFLT_BANK_ROWS;
				bankCols = Bank.DFLT_BANK_COLS;
			}
		}
		bankSize = (bankRows*bankCols);
		
		//retrieve shot display offset
		if( configData.containsKey( "shot.display.offset" ) ) {
			shotDisplayOffset = ((Integer)configData.get( "shot.display.offset" )).intValue();
		} else {
			Integer retVal = device.getIntValueFromParam( "shot.display.offset", 0, false );
			if( retVal != null ) {
				shotDisplayOffset = retVal;
			} else {
				log.error("Unable to retrieve value for preset display offset");
				shotDisplayOffset = Bank.DFLT_SHOT_DISPLAY_OFFSET;
			}
		}
		shotManager.setShotDisplayOffset( shotDisplayOffset );
	}
	
	/**
	 * Built and answered under the lock, so the list matches one state of the map, in ascending id
	 * order.
	 */
	@Override
	public ICameraModelRequest getBankList( BankListRequest request ) {

		LinkedList<Map<String,Object>> bankList = new LinkedList<Map<String,Object>>();
		
		synchronized( bankLock ) {
			for( Bank bank : bankData.values() ) {
				Map<String,Object> data = bank.getBankInfoMap();
				bankList.add( data );
			}
			
			request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", bankList ) );
			return request;
		}
	}

	
	/**
	 * The bank is looked up again after isValidBank and may have been deleted between the two
	 * lookups; that case gets the same fail response.
	 */
	@Override
	public ICameraModelRequest getBankInfo( BankInfoRequest request ) {
		Map<String,Object> data = null;
		
		boolean done = false;
		
		Integer tgtBankId = request.getBankId();
		if( tgtBankId == null ) {
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			done = true;
		} else if( !isValidBank( tgtBankId ) ) {
			request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			done = true;
		}
		
		if( (!done) ) {
			Bank bank;
			synchronized( bankLock ) {
				bank = bankData.get(tgtBankId);
			}
			if( bank != null ) {
				data = bank.getBankInfoMap();
				request.setResponse( GenericCameraModelResponseFactory.getDoneResponse( "OK", data ) );
			} else {
				request.setResponse( GenericCameraModelResponseFactory.getFailResponse( "Invalid bank ID" ) );
			}
		}
		
		return request;	
	}
	
	/**
	 * Each stored value must be a map that Bank.createFromStoredMap can read. The bank's own id
	 * becomes the key and the store keys are ignored, so of two entries with the same id the later
	 * one wins. The map is replaced only when something was loaded; false makes initialize create
	 * default banks.
	 */
	private boolean loadBankData() {
		Bank newBank;
		Map<String,Object> storedBankData = store.loadStoreData("banks");
		SortedMap<Integer, Bank> newBankData = createBankData();
		if( storedBankData != null && !storedBankData.isEmpty() ) {
			for( Object storedBank : storedBankData.values() ) {
				newBank = Bank.createFromStoredMap( (Map)storedBank );
				int bankId = newBank.getId();
				newBankData.put( Integer.valueOf( bankId ), newBank );
			}
			synchronized( bankLock ) {
				bankData = newBankData;
				log.info("Successfully loaded " + bankData.size() + " banks.");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Writes every bank under its decimal id key, so bank 3 is saved as "3".
	 */
	private boolean saveBankData() {
		
		Map<String,Object> storedBankData = new HashMap<String,Object>();
		String bankKey;
	
		Collection<Bank> bankValues = null;
		synchronized( bankLock ) {
			// A copy of values() is taken under the lock, so changes made at the same time are not
			// seen while iterating. The null check never fires, because the copy is never null.
			bankValues = new LinkedList<Bank>( bankData.values() );
		}
		if( bankValues != null ) {
			for( Bank bank : bankValues ) {
				bankKey = getBankKeyFromId(bank.getId());
				storedBankData.put(bankKey, bank.getStoreMap());
			}
			store.saveStoreData("banks", storedBankData);
			return true;
		} else {
			log.error("Unable to read bank data from bankData");
			return false;
		}
	}
	
	
	
	
	
	/**
	 * Works on a copy of the banks taken under the lock. Publishes one list map per bank, with the
	 * display offset applied, into bank.list, then refreshes the id selector. It also rebuilds the
	 * default bank parameter's choices from the bank ids and names. If the current default is not
	 * among them it asks for the lowest id instead, so banks 2 and 5 with default 1 lead to a
	 * request for 2. Returns true only if bank.list was set.
	 */
	private boolean generateBankList( UpdateType uType ) {
		
		boolean result = false;
		
		Collection<Object> bankList = new LinkedList<Object>();
		Collection<Bank> bankValues = null;
		Collection<NamedChoice> bankIdList = new LinkedList<NamedChoice>();
		
		int lowestBankId = -1;
		
		synchronized( bankLock ) {
			// bankData is null after close, and nothing is published then.
			if( bankData == null ) return false;
			bankValues = new LinkedList<Bank>( bankData.values() );
		}
		if( bankValues != null ) {
			for( Bank bank : bankValues ) {
				bankList.add( bank.getBankListMap(shotDisplayOffset) );
				bankIdList.add( new NamedChoice( bank.getId(), bank.getName() ) );
				
				if( lowestBankId < 0 || bank.getId() < lowestBankId ) lowestBankId = bank.getId();
			}
			
			ParamStruct bankListParam = (ParamStruct)device.locateParam("bank.list");
			if( bankListParam != null ) {
				try {
					bankListParam.setValue( device, bankList.toArray(), uType );
					updateBankIdSelector();
					result = true;
				} catch (ParameterEncodingException e) {
					log.exception(e, "when storing bank list");
				}
			} else {
				log.error("Unable to locate parameter bank.list when generating bank list." );
			}
			
			Param<?> dfltBankParam = device.locateParam("params.model.presets.defaultbank");
			if( dfltBankParam != null ){
				ConstraintIntChoice choices = new ConstraintIntChoice( bankIdList.toArray(new NamedChoice[bankIdList.size()]) );
				dfltBankParam.replaceConstraint( dfltBankParam.getConstraint(), choices );
				if( !choices.isValid(defaultBank) ) {
					// Default bank no longer valid.
					log.warn("After updating bank list, default bank " + defaultBank + " is invalid - setting it to lowest available bank " + lowestBankId );
					try {
						// This is a change request through the device, not a direct set;
						// defaultBank is not changed here and follows the parameter when
						// onDefaultBankChanged reads it.
						device.requestParamChange( dfltBankParam, Integer.valueOf(lowestBankId) );
					} catch (ParameterEncodingException e) {
						log.exception(e, "when requesting change to default bank");
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Sets one field of one bank.list entry, addressed as "bank.list.<index>.<suboid>", e.g.
	 * "bank.list.2.stored". Indexes outside the current list, including -1 from a failed lookup,
	 * are ignored. For "first" with a positive offset the shown value is shifted, so 24 with
	 * offset 1 becomes 25. A missing parameter shows up as the caught NullPointerException and is
	 * logged.
	 */
	private void updateBankList(int bankIndex, String suboid, Object value) {
		String stroid;
		
		if(bankIndex < 0 || bankIndex >= this.getNumBanks()) return;
	
		stroid = new StringBuilder().append("bank.list.").append(bankIndex).append(".").append(suboid).toString();
		
		if(suboid.equals("first") && shotDisplayOffset > 0) value = Integer.valueOf( (((Integer)value).intValue()) + shotDisplayOffset );
		
		Param<?> param = device.locateParam( stroid );
		
		try {
			((Param) param).setValue(device, value, 0, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			log.exception(e, "when saving " + value + " to " + stroid);		
		} catch( NullPointerException e ) {
			log.exception(e, "Unable to locate parameter " + stroid );
		}
	}
	
	// When notCameraBank is set, only ids whose first preset lies beyond the camera presets qualify
	private int getLowestAvailableBankId( boolean notCameraBank ) {
		// Scans upward from 1 under the lock for the first id not in use. Without the camera
		// restriction, ids 1, 2 and 4 in use give 3. With 16 camera presets and bankSize 12, ids 1
		// and 2 are skipped because their first presets, 0 and 12, lie below 16, and id 3 is
		// returned if it is free.
		int avId = -1;
		int id = 1;
		int minShotId = 0;
		if( notCameraBank ) minShotId = shotManager.getNumCameraPresets();
		Collection<Integer> bankKeys = null;
		synchronized( bankLock ) {
			bankKeys = bankData.keySet();
			while( avId < 0 ) {
				if( !bankKeys.contains( Integer.valueOf(id) ) ) {
					if( !notCameraBank ) 
						avId = id;
					else {
						int bankFirstShot = getFirstShotFromBankId( id, bankSize );
						if( bankFirstShot >= minShotId ) avId = id; 
					}
				}
				id++;
			}
		}
		return avId;
	}
	
	/**
	 * Limits the bank.id.selector parameter to a single choice, the lowest free id, and sets it to
	 * that id. A missing parameter is caught as a NullPointerException and logged.
	 */
	private void updateBankIdSelector() {
		int avId = getLowestAvailableBankId(false);
		if( avId <= 0 ) return;
		Param<?> bankIdSelParam = device.locateParam("bank.id.selector");
		try {
			ConstraintIntChoice choices = new ConstraintIntChoice( new NamedChoice[] {new NamedChoice( avId, Integer.toString(avId) ) } );
			bankIdSelParam.replaceConstraint( bankIdSelParam.getConstraint(), choices );
			((Param) bankIdSelParam).setValue( device, Integer.valueOf(avId), 0, UpdateType.Report );
		} catch( NullPointerException | ParameterEncodingException e ) {
			log.exception( e, "updating bank ID selector." );
		}
	}
	
	/**
	 * Reads the layout from the rows, cols, format and textSize parameters. With the limit on and
	 * too few presets for numBanks full banks, a single bank too big for the limit is shrunk,
	 * reducing the larger side first. The new rows and cols are then written to config and
	 * reloaded. Otherwise numBanks drops to as many whole banks as fit. Banks get ids 1 to
	 * numBanks, names "Bank n" and consecutive preset ranges, and replace the whole map.
	 */
	private boolean createDefaultBanks( int numBanks ) {
		int bankId, bankRows, bankCols, bankFormat, bankTextSize, bankShots, firstShotId;
		String bankName;
		Bank newBank;

		if(numBanks < 1) numBanks = DEFAULT_NUM_BANKS;

		bankRows = ((Number)device.getParam( OIDUtils.getFrom( "bank.rows") ).getValue(0)).intValue();
		bankCols = ((Number)device.getParam( OIDUtils.getFrom( "bank.cols") ).getValue(0)).intValue();
		bankFormat = ((Number)device.getParam( OIDUtils.getFrom( "bank.format") ).getValue(0)).intValue();
		bankTextSize = ((Number)device.getParam( OIDUtils.getFrom( "bank.textSize") ).getValue(0)).intValue();
		
		bankShots = bankRows * bankCols;
		
		if( limitPresetCount && ((bankShots*numBanks) > maxSupportedPresets) ) {
			if( maxSupportedPresets < bankShots ) {
				Map<String,Object> newConfigData = new HashMap<String,Object>();
				// If bank size > max supported presets, shrink bank.rows and bank.cols
				while( (bankRows*bankCols) > maxSupportedPresets ) {
					if( bankRows > bankCols ) 
						bankRows--;
					else
						bankCols--;
				}
		
				bankShots = bankRows * bankCols;
				numBanks = DEFAULT_NUM_BANKS;
				log.warn( "Limiting size of default bank to " + bankRows + "x" + bankCols + " - max supported presets is " + maxSupportedPresets );
				newConfigData.put("bank.rows", bankRows );
				newConfigData.put("bank.cols", bankCols );
				store.updateStoreData( "config", newConfigData );
				// Reloading makes the parameters and bankSize match the shrunk layout.
				updateBankConfigDataFromStore( false );
			} else {
				// Else adjust number of banks
				numBanks = Math.floorDiv(maxSupportedPresets, bankShots);
				log.warn( "Limiting number of banks to " + numBanks + " when creating default banks - max supported presets is " + maxSupportedPresets 
						+ " and bank size is " + bankRows + "x" + bankCols );
			}
		}
		
		
		SortedMap<Integer, Bank> newBankData = createBankData();
		
		for(bankId = 1; bankId <= numBanks; bankId++) {
			firstShotId = getFirstShotFromBankId(bankId, bankShots);
			bankName = "Bank " + bankId;
			newBank = new Bank( bankId, bankName, bankShots, firstShotId, bankFormat, bankTextSize );
			newBankData.put(Integer.valueOf(bankId), newBank);
		}
		
		synchronized( bankLock ) {
			this.bankData = newBankData;
		}
		
		return true;
	}
	
	private Integer getBankIdFromBankRequest( GenericBankRequest request ) {
		
		return request.getBankId();
	}
	
	
	/**
	 * Bank ids start at 1, so bank 1 starts at preset 0 and bank 3 with 12 presets starts at 24.
	 */
	private int getFirstShotFromBankId(int bankId, int bankShots) {
		return (bankId-1) * bankShots;
	}
	
	/**
	 * Linear scan of the bank.list "id" entries. Returns -1 when no entry matches, including when
	 * the list has not been regenerated after a map change.
	 */
	private int getIndexFromId( int bankId ) {
		int bankIdx = -1;
		int id;
		Object value;
		for (int idx = 0; idx < this.getNumBanks(); idx++) {
			value = getBankParam( idx, "id");
			if( value != null ) {
				id = ((Integer)value).intValue();
				if( id == bankId ) {
					bankIdx = idx;
					break;
				}
			}
		}
		return bankIdx;
	}
	
	/**
	 * Returns -1 and logs for an out-of-range index or a missing "id" entry.
	 */
	private int getIdFromIndex( int index ) {
		int id = -1;
		if( index >= 0 && index < this.getNumBanks() ) {
			Object value = getBankParam(index, "id");
			if( value != null ) {
				id = ((Integer)value).intValue();
			} else {
				log.error( "Unable to locate parameter for bank index " + index );
			}
		} else {
			log.error( "Request to get bank ID for invalid index " + index );
		}
		return id;
	}
	
	/**
	 * Reads the first value of "bank.list.<index>.<name>", e.g. "bank.list.0.id"; returns null and
	 * logs when the parameter is missing.
	 */
	private Object getBankParam(int index, String name) {
		String stroid = new StringBuilder().append("bank.list.").append(index).append(".").append(name).toString();
		Param<?> param = device.locateParam( stroid );
		if(param != null) {
			return param.getValue(0);
		}
		log.error( "Unable to locate parameter " + name + " for bank index " + index );
		return null;
	}
	
	/**
	 * The store key for a bank is its id in decimal.
	 */
	private String getBankKeyFromId(int bankId) {
		return String.valueOf(bankId);
	}
	
	/**
	 * Counts the entries of the bank.list parameter, not the map, so it reflects the last
	 * published list; returns 0 when the parameter is missing.
	 */
	private int getNumBanks() {
		Param<?> param = device.locateParam( "bank.list" );
		if( param != null ) {
			return param.getElementCount();
		}
		log.error("Unable to locate paramter bank.list when requesting number of banks");
		return 0;
	}

}
