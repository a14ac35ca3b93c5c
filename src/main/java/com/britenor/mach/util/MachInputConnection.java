/*
 * Keeps one connection object that is opened lazily; subclasses supply how it is opened, checked
 * for liveness and closed. getConnection opens or reopens it under one lock object and retries
 * failed opens every ten seconds. When a refresh interval is set, a one-shot timer closes and
 * reopens the connection after that interval and then rearms itself. Users can take the same lock,
 * from getSynchConnectionInUse, to hold off a refresh while they work with the connection.
 */
package com.britenor.mach.util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MachInputConnection {
    /**
     * All three intervals arrive in seconds and are stored in milliseconds, so 30 becomes 30000.
     * Until this runs, refreshInterval is 0 and no refresh timer is ever started.
     */
    public void initialize(String[] properties, int keepAliveInterval, int idleTimeBeforeDisconnect, int refreshInterval) {
        this.properties = properties;
        this.keepAliveInterval = keepAliveInterval * 1_000L;
        this.idleTimeBeforeDisconnect = idleTimeBeforeDisconnect * 1_000L;
        this.refreshInterval = refreshInterval * 1_000L;
    }

    /**
     * Every caller shown already holds synchConnectionInUse, so the close, the retries (sleeps
     * included) and the timer restart all run while other threads wait on that lock.
     */
    private void reestablishConnection() {
        if (connection != null) {
            closeConnection();
        }
        boolean success = false;
        for (int count = 0; !success;) {
            try {
                doReestablish();
                success = true;
            } catch (Throwable t) {
                System.err.println(t.getMessage());
                // The count rises once per failure and the throw comes once it passes 20. That
                // allows at most 21 attempts with 20 ten-second pauses between them, about 200
                // seconds of waiting.
                if (++count > 20) {
                    throw new MachRuntimeException("Unable to get connection.");
                }
                try {
                    // An interrupt during this wait stops the retries.
                    Thread.sleep(10_000L);
                } catch (InterruptedException e) {
                    System.err.println(e.getMessage());
                    // Sets the interrupt flag again, because catching InterruptedException cleared
                    // it, so code further up can still see it.
                    Thread.currentThread().interrupt();
                    throw new MachRuntimeException("Unable to get connection.");
                }
            }
        }

        // The refresh countdown starts only after a successful open, so the interval is measured
        // from the new connection.
        if (refreshInterval > 0) {
            startRefreshTimer();
        }
    }

    public void closeConnection() {
        synchronized (synchConnectionInUse) {
            // The pending refresh is cancelled along with the connection; the next successful open
            // in reestablishConnection arms a fresh timer.
            stopRefreshTimer();
            if (connection != null) {
                doClose();
                // Setting the field to null makes the next getConnection reopen instead of probing
                // a closed object.
                connection = null;
            }
        }
    }

    /**
     * Checks, reconnects and reads the field under the lock.
     */
    public Object getConnection() {
        synchronized (synchConnectionInUse) {
            // isConnectionAlive is asked only when a connection exists; either a null or a dead
            // connection leads to a full close and reopen.
            if (connection == null || !isConnectionAlive()) {
                reestablishConnection();
            }
            return connection;
        }
    }

    public void releaseConnection() {
        if (refreshInterval > 0) {
            synchronized (synchConnectionInUse) {
                if (refresh) {
                    closeConnection();
                    reestablishConnection();
                    refresh = false;
                    startRefreshTimer();
                }
            }
        }
    }

    private void startRefreshTimer() {
        if (refreshInterval == 0) {
            return;
        }
        synchronized (synchConnectionInUse) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer("Refresh");

            // The task runs once; refreshTimerFired rearms it, which gives a repeating cycle of
            // refreshInterval milliseconds. The previous timer is cancelled above, so only one
            // refresh stays pending.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshTimerFired();
                }
            }, refreshInterval);
            refresh = false;
        }
    }

    /**
     * This runs on the timer thread and takes the shared lock, so a refresh cannot interleave with
     * getConnection or closeConnection running on other threads.
     */
    private synchronized void refreshTimerFired() {
        synchronized (synchConnectionInUse) {
            closeConnection();
            if (refreshInterval > 0) {
                startRefreshTimer();
            }
            reestablishConnection();
        }
    }

    private void stopRefreshTimer() {
        if (refreshInterval == 0) {
            return;
        }
        synchronized (synchConnectionInUse) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = null;
        }
    }

    protected abstract void doReestablish();

    protected abstract boolean isConnectionAlive();

    protected abstract void doClose();

    protected Object connection;
    protected String[] properties;

    public Object getSynchConnectionInUse() {
        return synchConnectionInUse;
    }

    /**
     * The single monitor that guards connection, refresh and refreshTimer.
     */
    private final Object synchConnectionInUse = new Object();

    private long refreshInterval;

    protected long keepAliveInterval;
    protected long idleTimeBeforeDisconnect;

    private boolean refresh = false;
    private Timer refreshTimer = null;
}
