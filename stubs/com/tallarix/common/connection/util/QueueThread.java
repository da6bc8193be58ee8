/*
 * Stand-in for the maker's shared connection library: QueueThread, a worker thread that runs
 * invokeLater() tasks one at a time in order. The thread is started on demand and ends after
 * idleMillis without work; the next invokeLater starts a new one.
 */
package com.tallarix.common.connection.util;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueThread implements IQueueThread {

	private static final Logger LOG = Logger.getLogger(QueueThread.class.getName());

	private final String name;
	private final boolean daemon;
	private final long idleMillis;

	private final Object lock = new Object();
	private final LinkedList<Runnable> tasks = new LinkedList<>();
	private Thread worker;
	private boolean running = false;
	private boolean closed = false;

	/**
	 * @param name       name of the worker thread
	 * @param numThreads number of workers asked for; this stand-in always uses one, so tasks run in
	 *                   order (every caller asks for 1)
	 * @param daemon     whether the worker is a daemon thread
	 * @param idleMillis how long an idle worker waits for work before it ends
	 */
	public QueueThread(String name, int numThreads, boolean daemon, long idleMillis) {
		this.name = name;
		this.daemon = daemon;
		this.idleMillis = idleMillis > 0 ? idleMillis : 60000L;
	}

	/** Queues a task; ignored once closed. */
	@Override
	public void invokeLater(Runnable task) {
		if (task == null) {
			return;
		}
		synchronized (lock) {
			if (closed) {
				return;
			}
			tasks.addLast(task);
			if (worker == null) {
				worker = new Thread(this::workLoop, name);
				worker.setDaemon(daemon);
				worker.start();
			} else {
				lock.notifyAll();
			}
		}
	}

	/** @return true while a task is running or waiting to run */
	public boolean isWorking() {
		synchronized (lock) {
			return running || !tasks.isEmpty();
		}
	}

	@Override
	public boolean isInQueueThread() {
		synchronized (lock) {
			return worker != null && worker == Thread.currentThread();
		}
	}

	/** Drops queued tasks, interrupts a running one and ends the worker; later tasks are ignored. */
	public void close() {
		synchronized (lock) {
			closed = true;
			tasks.clear();
			if (worker != null && worker != Thread.currentThread()) {
				worker.interrupt();
			}
			lock.notifyAll();
		}
	}

	private void workLoop() {
		while (true) {
			Runnable task;
			synchronized (lock) {
				long deadline = System.currentTimeMillis() + idleMillis;
				while (tasks.isEmpty() && !closed) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					try {
						lock.wait(left);
					} catch (InterruptedException e) {
						// only close() means stop; otherwise keep waiting
					}
				}
				if (closed || tasks.isEmpty()) {
					if (worker == Thread.currentThread()) {
						worker = null;
					}
					return;
				}
				task = tasks.removeFirst();
				running = true;
			}
			try {
				task.run();
			} catch (RuntimeException | Error e) {
				LOG.log(Level.WARNING, "Task failed in " + name, e);
			} finally {
				synchronized (lock) {
					running = false;
				}
				if (!isClosed()) {
					// a task may leave the interrupt flag set; it must not end the next wait
					Thread.interrupted();
				}
			}
		}
	}

	private boolean isClosed() {
		synchronized (lock) {
			return closed;
		}
	}
}
