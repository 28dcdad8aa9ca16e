/*
 * Mutable holder for the five time periods that a connection reads through the Timeouts interface.
 * Each getter returns what its setter last stored, and it returns null until that setter is
 * called.
 */
package solvitix.project;

import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;

/**
 * One set of connection timeouts.
 */
public class TimeoutsTheme implements Timeouts {
    private TimePeriod authorizationTimeout;
    private TimePeriod defaultTimeout;
    private TimePeriod listenNoMessageTimeout;
    private TimePeriod listenRecallTime;
    private TimePeriod waitingForFreeCall;

    public TimePeriod authorizationTimeout() {
        return authorizationTimeout;
    }

    public TimePeriod defaultTimeout() {
        return defaultTimeout;
    }

    public TimePeriod listenNoMessageTimeout() {
        return listenNoMessageTimeout;
    }

    public TimePeriod listenRecallTime() {
        return listenRecallTime;
    }

    public TimePeriod waitingForFreeCall() {
        return waitingForFreeCall;
    }

    /**
     * Each setter replaces the stored reference outright; nothing is validated, and null is
     * accepted.
     */
    public void setAuthorizationTimeout(TimePeriod authorizationTimeout) {
        this.authorizationTimeout = authorizationTimeout;
    }

    public void setDefaultTimeout(TimePeriod defaultTimeout) {
        this.defaultTimeout = defaultTimeout;
    }

    public void setListenNoMessageTimeout(TimePeriod listenNoMessageTimeout) {
        this.listenNoMessageTimeout = listenNoMessageTimeout;
    }

    public void setListenRecallTime(TimePeriod listenRecallTime) {
        this.listenRecallTime = listenRecallTime;
    }

    public void setWaitingForFreeCall(TimePeriod waitingForFreeCall) {
        this.waitingForFreeCall = waitingForFreeCall;
    }
}
