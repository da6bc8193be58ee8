/*
 * Maps camera-model event type strings such as EVT_PRESET_ADD to the handler that converts them
 * into Furio events, and forwards each incoming event to the matching handler. One lazily created
 * instance is shared through getEventHandler, and its constructor fills the map once. An unknown
 * event type returns false without logging, while a mapped handler's own result is returned as is.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;

import java.util.HashMap;

public class FurioGatewayEventHandler implements IFurioGatewayEventHandler {

	private static FurioGatewayEventHandler eventHandler;
	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized FurioGatewayEventHandler getEventHandler() {
		if (eventHandler == null) eventHandler = new FurioGatewayEventHandler();
		return eventHandler;
	}

	/**
	 * Keyed by exact event type string. A second addToMap call with the same key replaces the
	 * earlier handler.
	 */
	private HashMap<String,IFurioGatewayEventHandler> handlerMap;

	private FurioGatewayEventHandler() {
		handlerMap = new HashMap<String,IFurioGatewayEventHandler>();
		// Filled inside the constructor, so the map is complete before getEventHandler hands out
		// the instance.
		populateMap();
	}

	/**
	 * Several types share FurioGatewayPresetEventHandler under different Furio names, so
	 * EVT_PRESET_RUN becomes PRESETGOTO. EVT_BANK_REFRESH is reported as an ERROR event with code
	 * BANKREFRESH and a reconnect request.
	 */
	protected void populateMap() {
		addToMap("EVT_PRESET_ADD", new FurioGatewayPresetEventHandler("PRESETADD"));
		addToMap("EVT_PRESET_CLONE", new FurioGatewayPresetCloneEventHandler());
		addToMap("EVT_PRESET_COPY", new FurioGatewayPresetCopyEventHandler());
		addToMap("EVT_PRESET_CUE_REQUEST", new FurioGatewayPresetEventHandler("PRESETCUEREQUESTED"));
		addToMap("EVT_PRESET_CUE", new FurioGatewayPresetEventHandler("PRESETCUE"));
		addToMap("EVT_PRESET_CUE_DONE", new FurioGatewayPresetEventHandler("PRESETCUEFINISHED"));
		addToMap("EVT_PRESET_CUT_REQUEST", new FurioGatewayPresetEventHandler("PRESETCUTREQUESTED"));
		addToMap("EVT_PRESET_CUT", new FurioGatewayPresetEventHandler("PRESETCUT"));
		addToMap("EVT_PRESET_CUT_DONE", new FurioGatewayPresetEventHandler("PRESETCUTFINISHED"));
		addToMap("EVT_PRESET_DELETE", new FurioGatewayPresetEventHandler("PRESETDELETE"));
		addToMap("EVT_PRESET_RUN_REQUEST", new FurioGatewayPresetEventHandler("PRESETGOTOREQUESTED"));
		addToMap("EVT_PRESET_RUN", new FurioGatewayPresetEventHandler("PRESETGOTO"));
		addToMap("EVT_PRESET_RUN_DONE", new FurioGatewayPresetEventHandler("PRESETGOTOFINISHED"));
		addToMap("EVT_PRESET_META_CHANGED", new FurioGatewayPresetSetCaptionEventHandler("PRESETSETCAPTION"));
		addToMap("EVT_PRESET_META_REJECTED", new FurioGatewayPresetSetMetaRejectedEventHandler());
		addToMap("EVT_PRESET_MOVE", new FurioGatewayPresetSetCategoryEventHandler());
		addToMap("EVT_PRESET_UPDATE", new FurioGatewayPresetEventHandler("PRESETSETPOSITION"));
		addToMap("EVT_PRESET_MOVEDSINCELASTRECALLED", new FurioGatewayPresetEventHandler("PRESETMOVEDAWAY"));
		addToMap("EVT_PRESET_CANCEL", new FurioGatewayPresetEventHandler("PRESETCANCELLED"));
		addToMap("EVT_PRESET_RUN_CANCEL", new FurioGatewayPresetEventHandler("PRESETGOTOSTOPPED"));
		addToMap("EVT_PRESET_PROGRESS", new FurioGatewayPresetProgressEventHandler());
		addToMap("EVT_BANK_REFRESH", new FurioGatewayErrorEventHandler(true, "BANKREFRESH"));
		addToMap("EVT_BANK_ADD", new FurioGatewayCategoryEventHandler("CATEGORYADD"));
		addToMap("EVT_BANK_DELETE", new FurioGatewayCategoryEventHandler("CATEGORYDELETE"));
		addToMap("EVT_BANK_RENAMED", new FurioGatewayCategorySetCaptionEventHandler());
		addToMap("EVT_TALLY_UPDATE", new FurioGatewayTallyHandler());
		addToMap("EVT_AXIS_PTZ_CONTROL_ENABLE", new FurioGatewayPtzControlEnableEventHandler());
	}

	protected void addToMap(String eventType, IFurioGatewayEventHandler handler) {
		handlerMap.put(eventType, handler);
	}

	protected void removeFromMap(String eventType) {
		handlerMap.remove(eventType);
	}

	@Override
	public boolean handleEvent(ICameraModelEvent cameraEvent, GenericFurioGatewayInterface gwDevice) {
		// An unmapped or null type finds no handler, and the event is reported as unhandled.
		IFurioGatewayEventHandler handler = handlerMap.get(cameraEvent.getEventType());
		if (handler != null) return handler.handleEvent(cameraEvent, gwDevice);
		return false;
	}

}
