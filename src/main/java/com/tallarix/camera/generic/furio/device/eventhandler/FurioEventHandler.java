/*
 * Routes each incoming event to a handler chosen by its type string, after dropping most events
 * that this controller itself originated. A single shared instance is created lazily through the
 * synchronized accessor, and its constructor fills a type-to-handler map. populateMap, addToMap
 * and removeFromMap are the only code that writes this map. Several types share one handler
 * object, and the recall handlers take a RecallType, so the cue, cut and run events of one phase
 * reuse the same class. The boolean result tells the caller whether a handler claimed the event.
 */
package com.tallarix.camera.generic.furio.device.eventhandler;

import com.tallarix.camera.generic.furio.device.eventhandler.axis.FurioAxisEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.axis.SlavingEnableEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.category.FurioAddCategoryEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.category.FurioCategorySetCaptionEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.category.FurioDeleteCategoryEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.move.FurioMoveRecallCancelledEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.move.FurioMoveRecallCompletedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.move.FurioMoveRecallMovedAwayEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.move.FurioMoveRecallRequestedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.move.FurioMoveRecallStartedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioAddPresetEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioDeletePresetEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetAccelDecelEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetExternalIdEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetModifiedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetRecallCancelledEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetRecallCompletedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetRecallMovedAwayEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetRecallProgressEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetRecallRequestedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetRecallStartedEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetSetCaptionEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetSetCategoryEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetSetDurationEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.preset.FurioPresetSetPositionEventHandler;
import com.tallarix.camera.generic.furio.device.eventhandler.system.FurioSystemEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.device.model.RecallType;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FurioEventHandler implements IFurioEventHandler {

	/**
	 * Lazily created shared instance; it is reached only through getFurioEventHandler.
	 */
	private static FurioEventHandler handler = null;
	/**
	 * Keyed by the exact string that event.getType() returns. A later addToMap with the same key
	 * replaces the earlier handler. Types that are absent here make handleEvent return false.
	 */
	private Map<String, IFurioEventHandler> handlerMap = new HashMap<String, IFurioEventHandler>();

	/**
	 * The events that are still handled when they were originated by this controller
	 */
	private List<String> OWN_EVENTS_TO_HANDLE = Arrays.asList(new String[]{
			"PRESETCUT",
			"PRESETGOTO",
			"PRESETCUE",
			"PRESETCUTREQUESTED",
			"PRESETGOTOREQUESTED",
			"PRESETCUEREQUESTED",
			"PRESETDELETE",
			"PRESETGOTOSTOPPED",
			"PRESETCANCELLED",
			"PRESETCUECANCELLED",
			"PRESETCUEFINISHED",
			"PRESETCUTFINISHED",
			"PRESETGOTOFINISHED"
	}) ;

	/**
	 * Synchronized so that concurrent first callers cannot build two instances, each with its own
	 * map. After creation, every call returns the same object.
	 */
	public static synchronized FurioEventHandler getFurioEventHandler() {
		if (handler == null) {
			handler = new FurioEventHandler();
		}
		return handler;
	}

	protected void addToMap(final String cmdName, final IFurioEventHandler evHandler) {
		handlerMap.put(cmdName, evHandler);
	}

	protected void removeFromMap(final String cmdName) {
		handlerMap.remove(cmdName);
	}

	/**
	 * Private, so getFurioEventHandler is the only way to get an instance, and the map is filled
	 * before the instance is returned.
	 */
	private FurioEventHandler() {
		populateMap();
	}

	/**
	 * Each addToMap is a map put, so registering a type a second time replaces its earlier
	 * handler.
	 */
	protected void populateMap() {
		// Error/Warning
		FurioErrorEventHandler errorEventHandler = new FurioErrorEventHandler();
		// One instance serves both ERROR and WARNING. It prefixes its message with
		// event.getType(), so the two kinds stay distinguishable in camera.error and the log.
		addToMap("ERROR", errorEventHandler);
		addToMap("WARNING", errorEventHandler);

		// System/SystemInfo
		FurioSystemEventHandler systemEventHandler = new FurioSystemEventHandler();
		// An event whose type is ESTOPACTIVE is routed here. An ERROR that carries the code
		// ESTOPACTIVE reaches the system manager through the error handler instead.
		addToMap("ESTOPACTIVE", systemEventHandler);
		addToMap("ESTOPCLEAR", systemEventHandler);
		
		// Axis
		FurioAxisEventHandler axisEventHandler = new FurioAxisEventHandler();
		// Slaving gets its own handler, and the shared axisEventHandler is registered only for
		// AXISMODIFIED.
		addToMap("SLAVINGENABLE", new SlavingEnableEventHandler());
		addToMap("AXISMODIFIED", axisEventHandler);

		// Category
		addToMap("CATEGORYADD", new FurioAddCategoryEventHandler());
		addToMap("CATEGORYDELETE", new FurioDeleteCategoryEventHandler());
		addToMap("CATEGORYSETCAPTION", new FurioCategorySetCaptionEventHandler());

		// Preset events 
		FurioAddPresetEventHandler addPresetEventHandler = new FurioAddPresetEventHandler();
		// PRESETCLONE reuses the add handler object, so a cloned preset goes through the same
		// handling as a newly added one.
		addToMap("PRESETADD", addPresetEventHandler);
		addToMap("PRESETCLONE", addPresetEventHandler);
		addToMap("PRESETDELETE", new FurioDeletePresetEventHandler());
		addToMap("PRESETMODIFIED", new FurioPresetModifiedEventHandler());
		// Each recall phase (requested, started, finished, cancelled) has one handler class, set
		// by RecallType. Cue covers the PRESETCUE* types, Cut covers PRESETCUT* and
		// PRESETCANCELLED, and Run covers the PRESETGOTO* types.
		addToMap("PRESETCUEREQUESTED", new FurioPresetRecallRequestedEventHandler(RecallType.Cue));
		addToMap("PRESETCUE", new FurioPresetRecallStartedEventHandler(RecallType.Cue));
		addToMap("PRESETCUEFINISHED", new FurioPresetRecallCompletedEventHandler(RecallType.Cue));
		addToMap("PRESETCUECANCELLED", new FurioPresetRecallCancelledEventHandler(RecallType.Cue));
		addToMap("PRESETCUTREQUESTED", new FurioPresetRecallRequestedEventHandler(RecallType.Cut));
		addToMap("PRESETCUT", new FurioPresetRecallStartedEventHandler(RecallType.Cut));
		addToMap("PRESETCUTFINISHED", new FurioPresetRecallCompletedEventHandler(RecallType.Cut));
		addToMap("PRESETCANCELLED", new FurioPresetRecallCancelledEventHandler(RecallType.Cut));
		addToMap("PRESETGOTOREQUESTED", new FurioPresetRecallRequestedEventHandler(RecallType.Run));
		addToMap("PRESETGOTO", new FurioPresetRecallStartedEventHandler(RecallType.Run));
		addToMap("PRESETGOTOFINISHED", new FurioPresetRecallCompletedEventHandler(RecallType.Run));
		addToMap("PRESETGOTOSTOPPED", new FurioPresetRecallCancelledEventHandler(RecallType.Run));
		addToMap("PRESETPROGRESS", new FurioPresetRecallProgressEventHandler());
		addToMap("PRESETMOVEDAWAY", new FurioPresetRecallMovedAwayEventHandler());
		// The move events map the MOVECUT* types to RecallType.Cue, not Cut, and the MOVEFORWARD*
		// types to Run.
		addToMap("MOVECUTREQUESTED", new FurioMoveRecallRequestedEventHandler(RecallType.Cue));
		addToMap("MOVECUT", new FurioMoveRecallStartedEventHandler(RecallType.Cue));
		addToMap("MOVECUTFINISHED", new FurioMoveRecallCompletedEventHandler(RecallType.Cue));
		addToMap("MOVECUTTOCANCELLED", new FurioMoveRecallCancelledEventHandler(RecallType.Cue));
		addToMap("MOVEFORWARDREQUESTED", new FurioMoveRecallRequestedEventHandler(RecallType.Run));
		addToMap("MOVEFORWARD", new FurioMoveRecallStartedEventHandler(RecallType.Run));
		addToMap("MOVEFORWARDFINISHED", new FurioMoveRecallCompletedEventHandler(RecallType.Run));
		addToMap("MOVEFORWARDSTOPPED", new FurioMoveRecallCancelledEventHandler(RecallType.Run));
		addToMap("MOVEMOVEDAWAY", new FurioMoveRecallMovedAwayEventHandler());
		addToMap("PRESETSETCAPTION", new FurioPresetSetCaptionEventHandler());
		addToMap("PRESETSETCATEGORY", new FurioPresetSetCategoryEventHandler());
		addToMap("PRESETSETDURATION", new FurioPresetSetDurationEventHandler());
		FurioPresetAccelDecelEventHandler accelHandler = new FurioPresetAccelDecelEventHandler();
		// Acceleration and deceleration events both reach the same handler object.
		addToMap("PRESETSETACCELERATION", accelHandler);
		addToMap("PRESETSETDECELERATION", accelHandler);
		FurioPresetExternalIdEventHandler externalIdHandler = new FurioPresetExternalIdEventHandler();
		// Setting and clearing an external id both reach the same handler object.
		addToMap("PRESETSETEXTERNALID", externalIdHandler);
		addToMap("PRESETCLEAREXTERNALID", externalIdHandler);
		addToMap("PRESETSETPOSITION", new FurioPresetSetPositionEventHandler());

	}

	@Override
	public boolean handleEvent(final FurioEvent event, final FurioModel model) {
		String context = event.getContext();
		// A non-null context that matches this controller's session id marks an echo of its own
		// request. Such an event is skipped and reported as handled unless its type is in
		// OWN_EVENTS_TO_HANDLE. Example: PRESETMODIFIED with this controller's context is ignored,
		// while PRESETGOTO with the same context still goes to its handler. An event with a null
		// context is always dispatched.
		if (context != null && model.getSystemManager().isControllerSessionId(context) && 
				!(OWN_EVENTS_TO_HANDLE.contains(event.getType()))) {

			model.getLogger().debug("Ignoring event " + event.getType() + 
					" with context " + context + " which was originated by this controller");
			return true;
		} else {
			// An unknown type returns false so the caller knows that no handler applied. A known
			// type returns whatever its handler returns.
			IFurioEventHandler evHandler = handlerMap.get(event.getType());
			if (evHandler != null) {
				return evHandler.handleEvent(event, model);
			} else {
				return false;
			}
		}
	}

}
