/*
 * Sends statistic event "110" on a schedule from two Timers, each with its own background thread,
 * and keeps the gap between reports in one shared static field. start restarts everything through
 * stop, then schedules a report task that runs twice and a heartbeat that runs every minute. Both
 * tasks write reportIntervalSeconds before reporting it, so the value sent is the seconds since
 * the previous report: 10 at 10 s, 20 at 30 s, 30 at 60 s, then 60 each minute after.
 */
package com.melretec.ossdk.agent.util;

import com.melretec.ossdk.agent.account.EventReporter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 会话跟踪器
 */
public final class SessionTracker {

    private static Timer reportTimer = null;
    private static Timer heartbeatTimer = null;
    private static TimerTask reportTask = null;
    private static TimerTask heartbeatTask = null;
    /**
     * Shared by both tasks and reset to 10 by stop.
     */
    private static int reportIntervalSeconds = 10;
    private static int reportCount = 0;
    private static int heartbeatCount = 0;

    public static void start() {
        stop();
        if (reportTimer == null) {
            reportTimer = new Timer();
        }
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }

        reportTask = new TimerTask() {
            @Override
            public void run() {
                reportCount++;
                if (1 == reportCount)
                    reportIntervalSeconds = 10;
                if (reportCount > 1) {
                    reportIntervalSeconds = 20;
                }
                EventReporter.getInstance().reportStatistic("110", null, reportIntervalSeconds);
                // After its second run the report task cancels itself, so only the heartbeat keeps
                // running. It leaves the timer fields to start and stop.
                if (reportCount >= 2) {
                    cancel();
                }
            }
        };

        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                heartbeatCount++;
                if (1 == heartbeatCount) {
                    reportIntervalSeconds = 30;
                }
                if (heartbeatCount > 1) {
                    reportIntervalSeconds = 60;
                }
                EventReporter.getInstance().reportStatistic("110", null, reportIntervalSeconds);
            }
        };

        int reportDelaySeconds = 10;
        // This local shadows the static field of the same name and only sets the timer period; the
        // tasks write the static one.
        int reportIntervalSeconds = 20;
        int heartbeatDelaySeconds = 60;
        int heartbeatIntervalSeconds = 60;
        reportTimer.schedule(reportTask, reportDelaySeconds * 1000L, reportIntervalSeconds * 1000L);
        heartbeatTimer.schedule(heartbeatTask, heartbeatDelaySeconds * 1000L, heartbeatIntervalSeconds * 1000L);
    }

    /**
     * Cancels both timers and tasks and zeroes the counters, so a later start begins again from
     * the first-run values.
     */
    public static void stop() {
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer = null;
        }
        if (reportTask != null) {
            reportTask.cancel();
            reportTimer = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        reportIntervalSeconds = 10;
        reportCount = 0;
        heartbeatCount = 0;
    }
}
