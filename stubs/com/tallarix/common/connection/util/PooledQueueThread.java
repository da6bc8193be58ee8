/*
 * Stand-in for the maker's shared connection library: PooledQueueThread, an IQueueThread that runs
 * its tasks one at a time, in order, on threads borrowed from a shared pool (the host's
 * Device.threadPool).
 */
package com.tallarix.common.connection.util;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PooledQueueThread implements IQueueThread {

	private static final Logger LOG = Logger.getLogger(PooledQueueThread.class.getName());

	/** Used only when no pool is handed in. */
	private static ExecutorService fallbackPool;

	private final ExecutorService pool;
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
	/** true while a drain step is submitted to the pool or running */
	private boolean scheduled = false;
	/** the pool thread running one of this queue's tasks, or null */
	private volatile Thread current;

	/** @param pool the pool to run on; null uses a shared private pool of daemon threads */
	public PooledQueueThread(ExecutorService pool) {
		this.pool = pool != null ? pool : getFallbackPool();
	}

	@Override
	public boolean isInQueueThread() {
		return current == Thread.currentThread();
	}

	@Override
	public void invokeLater(Runnable task) {
		if (task == null) {
			return;
		}
		synchronized (tasks) {
			tasks.addLast(task);
			if (!scheduled) {
				scheduled = true;
				submit();
			}
		}
	}

	/** Called with the tasks lock held. */
	private void submit() {
		try {
			pool.execute(this::runOne);
		} catch (RejectedExecutionException e) {
			scheduled = false;
			tasks.clear();
			LOG.log(Level.WARNING, "Thread pool refused queued tasks; they are dropped", e);
		}
	}

	/** Runs one task, then hands the pool thread back and resubmits if more are queued. */
	private void runOne() {
		Runnable task;
		synchronized (tasks) {
			task = tasks.pollFirst();
			if (task == null) {
				scheduled = false;
				return;
			}
		}
		current = Thread.currentThread();
		try {
			task.run();
		} catch (RuntimeException | Error e) {
			LOG.log(Level.WARNING, "Queued task failed", e);
		} finally {
			current = null;
			synchronized (tasks) {
				if (tasks.isEmpty()) {
					scheduled = false;
				} else {
					submit();
				}
			}
		}
	}

	private static synchronized ExecutorService getFallbackPool() {
		if (fallbackPool == null) {
			fallbackPool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "PooledQueueThread fallback");
				t.setDaemon(true);
				return t;
			});
		}
		return fallbackPool;
	}
}
