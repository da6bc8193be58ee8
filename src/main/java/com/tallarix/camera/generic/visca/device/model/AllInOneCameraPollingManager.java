package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.model.GenericModel;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Manager class for dealing with polling on a periodic timer.
 */
public class AllInOneCameraPollingManager {
    /** Camera model for which we manage polling */
    private final AllInOneCameraModel cameraModel;
    /** Task for periodic background  polling operation */
    private ScheduledFuture<?> pollingTask;
    /** Polling period in seconds -- 0 won't allow polling */
    private int periodSeconds = 0;
    /** Flag for when polling is requested */
    private boolean pollingRequested;

    /**
     * Joint initializing CTOR for this instance
     *
     * @param cameraModel Camera model for which we manage polling
     */
    protected AllInOneCameraPollingManager(AllInOneCameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    /**
     * Closing stops polling and also forgets that it was requested.
     */
    public void close() {
        stopPolling();
    }

    /**
     * Turn on polling - there must be a non-zero polling period for the
     * polling task to be scheduled
     *
     * @return "true" if polling is running, "false" if we can't poll
     */
    public synchronized boolean startPolling() {
        pollingRequested = true;
        // Scheduling needs both a request and a positive period; with a period of 0 or less the
        // request is only remembered, so setPollingPeriodSeconds can start the task later. A task
        // that is already scheduled is never scheduled twice.
        if (pollingTask == null && periodSeconds > 0) {
            // The first poll runs one full period after scheduling, not at once; with a period of
            // 5, polls run at 5s, 10s, 15s and so on.
            pollingTask = GenericModel.getExecutorService().scheduleAtFixedRate(
                    this::doPoll, periodSeconds, periodSeconds,
                    TimeUnit.SECONDS);
        }
        return pollingTask != null;
    }

    /**
     * Turn off polling
     *
     * @return "true" if polling was stopped, "false" if polling wasn't on
     */
    public synchronized boolean stopPolling() {
        boolean wasStopped = false;
        // Clearing the request flag here means a later period change will not restart polling.
        pollingRequested = false;
        if (pollingTask != null) {
            // Passing false lets a poll that is already running finish instead of interrupting it
            // mid-send.
            pollingTask.cancel(false);
            pollingTask = null;
            wasStopped = true;
        }
        return wasStopped;
    }

    public synchronized int getPollingPeriodSeconds() {
        return periodSeconds;
    }

    /**
     * Change the polling period.  If polling has been requested, polling is
     * stopped and restarted so that the new period takes effect.
     *
     * @param pollPeriodSeconds polling period
     * @return "true" if period was actually changed
     */
    public synchronized boolean setPollingPeriodSeconds(int pollPeriodSeconds) {
        boolean periodChanged = false;
        if (pollPeriodSeconds != periodSeconds) {
            periodSeconds = pollPeriodSeconds;
            // Restarting is needed because a scheduled task keeps its original rate; stopPolling
            // clears pollingRequested, but startPolling sets it again. Setting the period to 0
            // leaves polling requested yet unscheduled.
            if (pollingRequested) {
                this.stopPolling();
                this.startPolling();
            }
            periodChanged = true;
        }
        return periodChanged;
    }

    /**
     * Perform the poll by sending the protocol adapter's poll messages.
     */
    protected void doPoll() {
        cameraModel.getCommandSender().poll(cameraModel.getProtocolAdapter().getPollMsgs());
    }
}
