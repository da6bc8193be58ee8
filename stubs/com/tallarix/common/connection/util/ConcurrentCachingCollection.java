/*
 * Stand-in for the maker's shared connection library: ConcurrentCachingCollection, a thread-safe
 * collection whose getCollection() hands out a snapshot that can be iterated while other threads
 * add or remove.
 */
package com.tallarix.common.connection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

public class ConcurrentCachingCollection<T> {

	private final Collection<T> items;
	/** Snapshot handed out by getCollection; rebuilt after a change. */
	private Collection<T> snapshot;

	/**
	 * @param unique true: set semantics (an item is held at most once, add of a held item returns
	 *               false); false: duplicates allowed.
	 */
	public ConcurrentCachingCollection(boolean unique) {
		this.items = unique ? new LinkedHashSet<>() : new ArrayList<>();
	}

	public synchronized boolean add(T item) {
		boolean changed = items.add(item);
		if (changed) {
			snapshot = null;
		}
		return changed;
	}

	public synchronized boolean remove(T item) {
		boolean changed = items.remove(item);
		if (changed) {
			snapshot = null;
		}
		return changed;
	}

	public synchronized boolean contains(T item) {
		return items.contains(item);
	}

	public synchronized int getSize() {
		return items.size();
	}

	/** @return an unmodifiable copy of the items at the time of the call, in insertion order */
	public synchronized Collection<T> getCollection() {
		if (snapshot == null) {
			snapshot = Collections.unmodifiableList(new ArrayList<>(items));
		}
		return snapshot;
	}
}
