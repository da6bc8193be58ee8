/*
 * Stand-in for the maker's shared connection library: IQueueThread, something that runs queued
 * tasks one at a time in the order given.
 */
package com.tallarix.common.connection.util;

public interface IQueueThread {

	/** @return true if the calling thread is currently running one of this queue's tasks */
	boolean isInQueueThread();

	/** Queues a task to run after the ones already queued. */
	void invokeLater(Runnable task);
}
