/*
 * Stand-in for the maker's shared connection library: BlockingQueueImpl, a FIFO queue whose
 * get() blocks until an item arrives, the timeout passes or the queue is closed.
 *
 * Every method locks on the queue object itself and waits with this.wait(), so a caller that
 * already holds the queue's monitor while calling get() (as the plug-in's ParamChangeQueue and
 * FurioCommandQueue do) releases it while waiting and producers can still put.
 */
package com.tallarix.common.connection.util;

import java.util.Iterator;
import java.util.LinkedList;

public class BlockingQueueImpl<T> {

	private final LinkedList<T> items = new LinkedList<>();
	private boolean closed = false;

	public BlockingQueueImpl() {
	}

	/** Adds an item at the back. Ignored when the item is null or the queue is closed. */
	public synchronized void put(T item) {
		if (item == null || closed) {
			return;
		}
		items.addLast(item);
		notifyAll();
	}

	/** Adds an item at the front. Ignored when the item is null or the queue is closed. */
	public synchronized void putFirst(T item) {
		if (item == null || closed) {
			return;
		}
		items.addFirst(item);
		notifyAll();
	}

	/**
	 * Takes the oldest item, waiting as long as it takes.
	 *
	 * @return the item, or null once the queue is closed
	 */
	public synchronized T get() throws InterruptedException {
		while (!closed && items.isEmpty()) {
			wait();
		}
		return closed ? null : items.removeFirst();
	}

	/**
	 * Takes the oldest item, waiting at most timeoutMillis (no wait when it is 0 or less).
	 *
	 * @return the item, or null on timeout or once the queue is closed
	 */
	public synchronized T get(int timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + Math.max(0, timeoutMillis);
		while (!closed && items.isEmpty()) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		return closed ? null : items.removeFirst();
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized void clear() {
		items.clear();
	}

	/** Closes the queue: waiting and later gets return null, later puts are ignored. */
	public synchronized void close() {
		closed = true;
		items.clear();
		notifyAll();
	}

	/**
	 * Iterator over the queued items, oldest first. It is not guarded: callers lock on the queue
	 * while they iterate. Its remove() takes the item out of the queue.
	 */
	public Iterator<T> iterator() {
		return items.iterator();
	}
}
