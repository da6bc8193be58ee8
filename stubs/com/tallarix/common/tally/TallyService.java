/*
 * Stand-in for the maker's shared tally library: TallyService, the process-wide registry that
 * hands tally events to the listeners of the event's tally id.
 */
package com.tallarix.common.tally;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TallyService {

	private static final Logger LOG = Logger.getLogger(TallyService.class.getName());
	private static final TallyService GLOBAL = new TallyService();

	private final Map<Integer, CopyOnWriteArrayList<ITallyListener>> listeners = new ConcurrentHashMap<>();

	public static TallyService getGlobalService() {
		return GLOBAL;
	}

	/** Registers a listener for one tally id; registering the same listener twice has no effect. */
	public void addTallyListener(int id, ITallyListener listener) {
		if (listener != null) {
			listeners.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
		}
	}

	public void removeTallyListener(int id, ITallyListener listener) {
		List<ITallyListener> list = listeners.get(id);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Hands the event to every listener registered for event.getId(), on the calling thread.
	 *
	 * @return the number of listeners told
	 */
	public int publish(TallyEvent event) {
		if (event == null) {
			return 0;
		}
		List<ITallyListener> list = listeners.get(event.getId());
		if (list == null) {
			return 0;
		}
		int told = 0;
		for (ITallyListener l : list) {
			try {
				l.tallyUpdate(event);
				told++;
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "Tally listener failed for " + event, e);
			}
		}
		return told;
	}
}
