/*
 * Dispatches camera model requests by their request type string to a per-type handler held in a
 * map that is filled once, in the constructor. One shared instance is created lazily through the
 * synchronized accessor. handleRequest looks up the type, delegates to the handler it finds, and
 * returns that handler's result. Types with no entry come back with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.visca.device.model.request.handlers.CameraPresetRequestHandler;

import java.util.HashMap;

/**
 * Generic camera model request handler.
 *
 */
public class GenericCameraModelRequestHandler implements ICameraModelRequestHandler {

	/**
	 * Keyed by the string from getRequestType(); adding the same key twice keeps only the later
	 * handler, because put replaces the earlier one.
	 */
	private final HashMap<String,ICameraModelRequestHandler> handlerMap = new HashMap<String,ICameraModelRequestHandler>();
	//singleton instance
	private static GenericCameraModelRequestHandler handler = null;
	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two separate
	 * instances.
	 */
	public synchronized static GenericCameraModelRequestHandler getRequestHandler(){
		if(handler == null){
			handler = new GenericCameraModelRequestHandler();
		}
		return handler;
	}

	/**
	 * Protected, so a subclass can override populateMap or adjust entries through addToMap and
	 * removeFromMap; the map is filled before the constructor returns.
	 */
	protected GenericCameraModelRequestHandler()
	{
		populateMap();
	}

	protected void populateMap(){
		addToMap("ADD_BANK",new AddBankRequestHandler());
		addToMap("CHANGE_BANK_CONFIG",new BankConfigChangeRequestHandler());
		addToMap("BANK_LIST",new BankListRequestHandler());
		addToMap("BANK_INFO",new BankInfoRequestHandler());
		addToMap("CLONE_BANK",new CloneBankRequestHandler());
		addToMap("EDIT_BANK",new EditBankRequestHandler());
		addToMap("ERASE_BANK",new EraseBankRequestHandler());
		addToMap("ERASE_CAMERA",new EraseCameraRequestHandler());
		addToMap("ERASE_SHOTS",new EraseShotsRequestHandler());
		addToMap("REBUILD_BANKS",new RebuildBanksRequestHandler());
		addToMap("RESTORE_SHOTS",new RestoreShotsRequestHandler());
		addToMap("CAMERA_PRESET_REQUEST",new CameraPresetRequestHandler());
		addToMap("DELETE_PRESET",new DeletePresetRequestHandler());
		addToMap("EDIT_PRESET",new EditPresetRequestHandler());
		addToMap("PRESET_INFO",new PresetInfoRequestHandler());
		addToMap("PRESET_LIST",new PresetListRequestHandler());
		addToMap("MOVE_PRESET",new PresetMoveCopyRequestHandler());

		//all of the recall type requests use the same handler
		RecallPresetRequestHandler recallHandler = new RecallPresetRequestHandler();
		// The same instance is stored under three keys. It dispatches on the request's class, not
		// its type string, so all three keys reach recallShot.
		addToMap("CUE_PRESET",recallHandler);
		addToMap("CUT_PRESET",recallHandler);
		addToMap("RUN_PRESET",recallHandler);

		addToMap("STORE_PRESET",new StorePresetRequestHandler());
		addToMap("REFRESH_DATA_REQUEST",new RefreshDataRequestHandler());
		addToMap("PAINT_REQUEST",new PaintControlRequestHandler());
		addToMap("PTZ_CONTROL_ENABLE_REQUEST",new PtzControlEnableRequestHandler());
		addToMap("PTZ_REQUEST",new PtzControlRequestHandler());
		addToMap("AXIS_CONFIG_REQUEST",new AxisConfigRequestHandler());
		addToMap("TALLY_CHANGE_REQUEST", new TallyChangeRequestHandler());
	}

	protected void addToMap(String cmdType,ICameraModelRequestHandler handler)
	{
		handlerMap.put(cmdType,handler);
	}

	protected void removeFromMap(String cmdType)
	{
		handlerMap.remove(cmdType);
	}

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		// The lookup uses the exact string, so a request typed "CUT_PRESET" reaches the recall
		// handler while "cut_preset" finds no entry.
		ICameraModelRequestHandler handler = handlerMap.get(request.getRequestType());
		if(handler != null)
		{
			return handler.handleRequest(cameraModel, request);
		}else
		{
			// This message differs from the per-type handlers' message, so a caller can tell an
			// unregistered type from a class mismatch.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
		}
		return request;
	}

}
