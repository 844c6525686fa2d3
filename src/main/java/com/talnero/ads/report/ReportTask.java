/*
 * Decides, for one recorded package command, whether to keep it pending, close it out or send a
 * report now. The decision rests on whether the app is installed, the configured report type, the
 * time since the command was first seen, and a re-report window. Closing out marks the package
 * reported and logs the outcome; sending builds an AdSlot and runs a ReportSender on the
 * AdPageManager executor. Tasks are ordered by priority through comparePriority, and early exits
 * and exceptions call ReportScheduler.finishTask.
 */
package com.talnero.ads.report;

import android.text.TextUtils;

import com.talnero.common.util.Registry;
import com.talnero.ads.apkwatch.AdPageManager;
import com.talnero.ads.apkwatch.AdSlot;
import com.talnero.ads.apkwatch.ReportSender;
import com.talnero.ads.command.CommandDatabase;
import com.talnero.ads.apkwatch.command.CommandRecord;
import com.talnero.ads.apkwatch.config.ReportConfig;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.ads.apkwatch.manifest.ManifestReporter;
import com.talnero.common.settings.Logger2;

import org.json.JSONObject;

public class ReportTask extends PrioritizedTask implements Runnable {
    private CommandRecord task;

    @Override
    public int compareTo(Object another) {
        // Higher priority sorts first: this at priority 1 against another at 5 gives 4, which
        // places this one after the other.
        return comparePriority((PrioritizedTask) another);
    }

    public ReportTask(CommandRecord task, int portal) {
        this.task = task;
        // portal is a field inherited from PrioritizedTask.
        this.portal = portal;
    }

    @Override
    public void run() {
        try {
            long elapsed = 0L;
            Logger2.debug("AD.Task", "ReportTask  portal : " + portal
                    + "  pkg : " + task.packageName + " cnt : " + task.count);
            boolean isInstalled = AppInstallChecker.isInstalled(Registry.getContext(), task.packageName);
            // -1 means not installed and 0 means installed but unchecked. The check below can
            // raise this to 1 (installed without a matching import path) or 2 (installed with
            // one).
            int resVal = (isInstalled) ? 0 : -1;
            // Report type 3 skips the import path check of installed apps.
            if (ReportConfig.getReportType() != 3) {
                elapsed =  System.currentTimeMillis() - task.firstSeenTime;
                // abs treats elapsed time the same if the clock moved backwards. For example, a
                // command first seen 2 h ago against a 1 h interval counts as time up.
                boolean isTimeUp = Math.abs(elapsed) >= ReportConfig.getReportInterval();
                if (isInstalled &&
                        (!ReportConfig.isCheckInstalled() || ReportConfig.isReportable(task.packageName))) {
                    String importPath = null;
                    if (!TextUtils.isEmpty(task.payloadJson)) {
                        // A malformed payload leaves importPath null.
                        try {
                            JSONObject json= new JSONObject(task.payloadJson);
                            importPath = json.optString("import_path");
                        } catch (Exception e) {
                        }
                    }
                    if (AdClickReporter.hasImportPath(task.packageName, importPath)) {
                        resVal = 2;
                    } else {
                        resVal = 1;
                    }
                }
                // Keeps waiting when the app is not installed or lacks the import path, time is
                // not up, and mode is not 1. A task reported recently and still inside its window
                // ends here without a report.
                if ((!isInstalled || resVal == 1) && !isTimeUp && task.mode != 1) {
                    if (!AdClickReporter.isRecentlyReported(task, portal)
                            || Math.abs(System.currentTimeMillis() - task.lastReportTime) > ReportConfig.getWindow(portal, task.firstSeenTime)) {
                        CommandDatabase.getInstance(Registry.getContext()).markPending(task.packageName);

                    } else {
                        ReportScheduler.finishTask();
                        return;
                    }
                } else {
                    // Otherwise the command is closed: unless mode is 1 it is marked reported and
                    // the outcome is logged. Nothing is sent on this path.
                    if (task.mode != 1) {
                        CommandDatabase.getInstance(Registry.getContext()).markReported(task.packageName);
                        boolean logged = AdPageManager.getInstance().getRecordStore()
                                .wasRecorded(task.packageName, task.sourceKey);
                        ManifestReporter.logReport(task.packageName, portal, isInstalled, isTimeUp,
                                resVal, (logged) ? 1 : 0, task.mode);
                    }
                    ReportScheduler.finishTask();
                    return;
                }
            } else {
                // Report type 3 skips the install refinement, so resVal stays -1 or 0 and only the
                // time check and the window decide.
                elapsed = System.currentTimeMillis() - task.firstSeenTime;
                boolean isTimeUp = Math.abs(elapsed) >= ReportConfig.getReportInterval();
                if (!isTimeUp && task.mode != 1) {
                    if (!AdClickReporter.isRecentlyReported(task, portal)
                            || Math.abs(System.currentTimeMillis() - task.lastReportTime) > ReportConfig.getWindow(portal, task.firstSeenTime)) {
                        CommandDatabase.getInstance(Registry.getContext()).markPending(task.packageName);

                    } else {
                        ReportScheduler.finishTask();
                        return;
                    }
                } else {
                    if (task.mode != 1) {
                        CommandDatabase.getInstance(Registry.getContext()).markReported(task.packageName);
                        boolean logged = AdPageManager.getInstance().getRecordStore()
                                .wasRecorded(task.packageName, task.sourceKey);
                        ManifestReporter.logReport(task.packageName, portal, isInstalled, isTimeUp,
                                resVal, (logged)? 1 : 0, task.mode);
                    }
                    ReportScheduler.finishTask();
                    return;
                }
            }
            // Reached only for tasks just marked pending. size defaults to 0 when the payload is
            // empty or unparsable.
            long fileSize = 0L;
            try {
                JSONObject json = new JSONObject(task.payloadJson);
                fileSize = json.optLong("size");
            } catch (Exception e) {
            }
            long recvTime = 0L;

            AdSlot.Builder builder = new AdSlot.Builder().setInfo(null, null, fileSize)
                    .setTarget(task.packageName, task.unitId, task.sourceKey).setType(2)
                    .setSource((resVal == -1) ? 1 : 2)
                    .setChannel(task.channel).setPortal(portal).setResult(resVal)
                    .setExtra(task.extra).setStatus(1);
            // An uninstalled app reports the payload's recv_time; an installed one reports its
            // installed version.
            if (resVal == -1) {
                if (!TextUtils.isEmpty(task.payloadJson)) {
                    try {
                        JSONObject json = new JSONObject(task.payloadJson);
                        recvTime = json.optLong("recv_time");
                    } catch (Exception exception) {
                    }
                }
                builder.setTime(recvTime);
            } else {
                long installedVersion = AppInstallChecker.getInstalledVersion(Registry.getContext(), task.packageName);
                builder.setVersion(installedVersion);
            }
            AdSlot slot = builder.build();
            new ReportSender(Registry.getContext(), slot).executeOnExecutor(
                    AdPageManager.getInstance().getExecutor(), new Void[]{});
        } catch (Exception e) {
            // Any exception still ends in finishTask, like the early exits.
            ReportScheduler.finishTask();
        }
    }

    public int comparePriority(PrioritizedTask task) {
        return task.priority - this.priority;
    }
}
