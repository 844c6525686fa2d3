/*
 * Turns download status changes into system notifications: one ongoing progress or paused
 * notification per content type, one summary notification per content type that counts finished
 * and failed downloads, and a separate resume tip. updateNotification is the entry point. It
 * switches on the task status and updates static maps shared by every caller, which key finished
 * and failed tasks by URL within each content type, and record which task holds each type's
 * foreground slot. Builders are filled on the calling thread, while notify, cancel and the
 * foreground calls run inside TaskHelper.MainThreadTask callbacks. The Context given to
 * updateNotification and stopForegroundNotification is cast to DownloadService, so callers must
 * pass the service itself.
 */
package com.talnero.ads.download.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.common.utils.SizeFormatter;
import com.talnero.ads.download.DownloadRecordHelper;
import com.talnero.ads.download.R;
import com.talnero.ads.download.base.ContentIntents;
import com.talnero.ads.download.base.ContentType;
import com.talnero.ads.download.base.DownloadTab;
import com.talnero.ads.download.base.DownloadTask;
import com.talnero.ads.download.base.ResumeTipStore;
import com.talnero.ads.download.channel.NotificationChannels;
import com.talnero.ads.download.service.DownloadService;
import com.talnero.ads.download.service.DownloadStats;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.settings.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All members are static, so every call in the process reads and writes the same maps.
 */
public class DownloadNotifier {

    /**
     * Action of the broadcast that buildClickIntent creates for a tap on a summary notification,
     * limited to this app's own package.
     */
    public static final String ACTION_NOTIFY_CLICK = "com.sunit.download.notify.click";
    /** From API 31 a PendingIntent must say whether it is mutable. */
    private static final int PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    /**
     * Per content type, URL to task for downloads that finished. recordFinished adds entries,
     * refreshCompleted drops those whose stored status is not 1, and clearRecords empties them.
     */
    private static HashMap<ContentType, HashMap<String, DownloadTask>> completedTasks = new HashMap<>();
    /**
     * Per content type, URL to task for failed downloads. An entry is removed once the same URL
     * later reports progress, a pause, completion or any other status except ERROR.
     */
    private static HashMap<ContentType, HashMap<String, DownloadTask>> errorTasks = new HashMap<>();
    /**
     * Per content type, the single task that owns the progress slot. The first task of that type
     * to report progress or a pause claims it, and updates from other URLs of the same type are
     * ignored until stopForegroundNotification releases it.
     */
    private static HashMap<ContentType, DownloadTask> foregroundTasks = new HashMap<>();
    /**
     * Last finished or failed task per content type. stopForegroundNotification uses it to redraw
     * every type's summary. Re-putting an existing type keeps that type's original place in the
     * iteration order.
     */
    private static HashMap<ContentType, DownloadTask> lastTaskByType = new LinkedHashMap<>();

    /**
     * Requires a non-null task; only the context is null-checked. For example, a retried URL that
     * fails and then completes loses its error entry and gains a success entry, so it is counted
     * once.
     */
    public static void updateNotification(Context context, DownloadTask task) {
        if (context == null){
            return;
        }
        switch (task.getStatus()) {
            case COMPLETED:
                // The old failure is dropped before the success is recorded, so the summary counts
                // reflect only the latest result for this URL.
                removeErrorRecord(task);
                recordFinished(task);
                stopForegroundNotification(context, task);
                refreshCompleted(context, task);
                break;
            case PROCESSING:
                removeErrorRecord(task);
                showProgressNotification(context, task);
                break;
            // There is no removeErrorRecord here, because recordFinished puts this URL into
            // errorTasks.
            case ERROR:
                recordFinished(task);
                stopForegroundNotification(context, task);
                refreshCompleted(context, task);
                break;
            case AUTO_PAUSE:
            case USER_PAUSE:
                // The foreground slot is released first, so showPausedNotification can claim it
                // again for this same task and post an ordinary, non-foreground notification.
                stopForegroundNotification(context, task);
                showPausedNotification(context, task);
                removeErrorRecord(task);
                break;
            default:
                stopForegroundNotification(context, task);
                removeErrorRecord(task);
                break;
        }
    }

    /**
     * Prunes this type's success records, then either cancels the type's summary, when neither
     * success nor error records are left, or redraws it with the current counts.
     */
    private static void refreshCompleted(Context context, DownloadTask task) {
        if (context == null){
            return;
        }
        // Only entries whose DownloadRecordHelper status is 1 survive; the rest drop out of the
        // success count.
        HashMap<String, DownloadTask> completed = completedTasks.get(task.getContentType());
        if (completed != null) {
            Iterator<Map.Entry<String, DownloadTask>> iterator = completed.entrySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().getKey();
                // 只保留状态码为 1 的记录
                if (DownloadRecordHelper.getStatus(key) != 1) {
                    iterator.remove();
                }
            }
        }
        //记录全部清空了，就关闭通知栏
        if (isEmptyRecords(completedTasks.get(task.getContentType())) && isEmptyRecords(errorTasks.get(task.getContentType()))) {
            // cancelByType also clears the records, which are already empty at this point.
            cancelByType(context, task.getContentType());
        } else {
            showCompletedNotification(context, task);
        }
    }

    /**
     * Each content type has one fixed summary id from notificationIdOf, so a new result replaces
     * that type's summary in place. Auto-cancel removes it when it is tapped.
     */
    private static void showCompletedNotification(Context context, DownloadTask task) {
        if (context == null){
            return;
        }
        final int notificationId = notificationIdOf(task.getContentType());
        // The "download" channel is created inside the callback before notify on API 26 and later,
        // so the first summary can be posted on a fresh install.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download");
        builder.setTicker(context.getString(R.string.download_center_title));
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setContent(buildCompleteView(context, task));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(buildClickIntent(context, "notification", task.getContentType(), task, DownloadTab.DOWNLOAD_CENTER, true));

        // The builder is captured fully configured, and only build and notify run in the callback.
        TaskHelper.exec(new TaskHelper.MainThreadTask(){
            @Override
            public void callback(Exception e) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(NotificationChannels.createChannel("download",
                                "Download Notifications"));
                    }
                    manager.notify(notificationId, builder.build());
                }
            }
        });
    }

    /**
     * held is worked out and the slot is freed synchronously, so a progress update that arrives
     * before the callback runs can already claim the slot for another URL.
     */
    public static void stopForegroundNotification(final Context context, DownloadTask task) {
        DownloadTask foregroundRecord = foregroundTasks.get(task.getContentType());
        final boolean held = foregroundRecord != null && task.getUrl().equals(foregroundRecord.getUrl());
        if (held) {
            foregroundTasks.remove(task.getContentType());
        }

        TaskHelper.exec(new TaskHelper.MainThreadTask(){
            @Override
            public void callback(Exception e) {
                DownloadService service = (DownloadService) context;
                if (held) {
                    // stopForeground(true) runs only when this task owned the slot, so stopping a
                    // task that never owned it leaves another download's foreground notification
                    // alone.
                    service.stopForeground(true);
                }

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // The URL hashCode is the id used by startForeground and
                    // showPausedNotification, so this removes any progress or paused notification
                    // of this task.
                    manager.cancel(task.getUrl().hashCode());
                }

                // 重新刷新各类型的完成通知
                for (ContentType type : lastTaskByType.keySet()) {
                    // Each call can cancel a summary whose records were all pruned, or redraw it
                    // with fresh counts.
                    refreshCompleted(context, lastTaskByType.get(type));
                }
            }
        });
    }

    /**
     * Records are cleared at once, and the cancel runs later on the main thread. A null or
     * unmapped type gives id -1, so nothing is cancelled.
     */
    public static void cancelByType(final Context context, final ContentType contentType) {
        clearRecords(contentType);

        TaskHelper.exec(new TaskHelper.MainThreadTask(){
            @Override
            public void callback(Exception e) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int id = notificationIdOf(contentType);
                if (manager != null && id != -1) {
                    manager.cancel(id);
                }
            }});
    }

    /**
     * For example, if video A claims the slot, progress from video B returns here without showing
     * anything until A completes, fails or pauses.
     */
    private static void showProgressNotification(final Context context, final DownloadTask task) {
        if (context == null){
            return;
        }
        DownloadTask foregroundRecord = foregroundTasks.get(task.getContentType());
        if (foregroundRecord == null) {
            foregroundTasks.put(task.getContentType(), task);
        } else if (!foregroundRecord.getUrl().equals(task.getUrl())) {
            return;
        }

        // The URL hashCode is used as both the notification id and the PendingIntent request code,
        // so progress, paused and cancel calls for one URL all address the same notification.
        final int requestCode = task.getUrl().hashCode();
        final NotificationCompat.Builder builder = NotificationChannels.createBuilder(context, "download");
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setTicker(context.getString(R.string.download_center_title));
        builder.setContent(buildProgressView(context, task));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);

        Intent intent = createPlaceholderIntent(context, "notification", task.getContentType(), task, DownloadTab.DOWNLOAD_PROGRESS);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PENDING_FLAGS);
        builder.setContentIntent(contentIntent);

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(NotificationChannels.createChannel("download",
                                "Download Notifications"));
                    }
                    Notification notification = builder.build();
                    // Assigning flags overwrites whatever the builder set. The notification stays
                    // ongoing, cannot be cleared by the user, and is marked as a
                    // foreground-service notification.
                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
                            | Notification.FLAG_FOREGROUND_SERVICE;
                    DownloadService service = (DownloadService) context;
                    // Calling startForeground again with the same URL-based id updates the
                    // existing foreground notification instead of adding a new one.
                    service.startForeground(requestCode, notification);
                }
            }
        });
    }

    /**
     * Uses the same slot rule as showProgressNotification. It reuses the progress view, where a
     * paused status shows the pause text, but posts the notification with notify instead of
     * startForeground.
     */
    private static void showPausedNotification(Context context, final DownloadTask task) {
        if (context == null){
            return;
        }
        DownloadTask foregroundRecord = foregroundTasks.get(task.getContentType());
        if (foregroundRecord == null) {
            foregroundTasks.put(task.getContentType(), task);
        } else if (!foregroundRecord.getUrl().equals(task.getUrl())) {
            return;
        }


        final int requestCode = task.getUrl().hashCode();
        final NotificationCompat.Builder builder = NotificationChannels.createBuilder(context, "download");

        // 小图标
        builder.setSmallIcon(context.getApplicationInfo().icon);
        // 上方标题栏跑马灯
        builder.setTicker(context.getString(R.string.download_center_title));
        // 界面实现
        builder.setContent(buildProgressView(context, task));
        // 显示时间
        builder.setWhen(System.currentTimeMillis());
        // 点击后不自动清除
        builder.setAutoCancel(false);

        Intent intent = createPlaceholderIntent(context, "notification", task.getContentType(), task, DownloadTab.DOWNLOAD_PROGRESS);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 使用下载地址的 hashCode 作为 RequestCode，使每个通知拥有不同的 PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PENDING_FLAGS);
        builder.setContentIntent(contentIntent);

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(NotificationChannels.createChannel("download",
                                "Download Notifications"));
                    }
                    manager.notify(requestCode, builder.build());
                }
            }
        });
    }

    /**
     * Maps the four handled content types to fixed, distinct ids. A null type or any other type
     * returns -1.
     */
    private static int notificationIdOf(ContentType type) {
        if (type == null) {
            return -1;
        }
        int id = -1;
        switch (type) {
            case MUSIC:
                id = 53672873;
                break;
            case VIDEO:
                id = 53672871;
                break;
            case PHOTO:
                id = 53672872;
                break;
            case APP:
                id = 53672875;
                break;
            default:
                id = -1;
                break;
        }
        return id;
    }

    /**
     * The request code is the type's summary id, so each type has a single broadcast
     * PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the URL and file path of the
     * task that last redrew that summary.
     */
    private static PendingIntent buildClickIntent(Context context, String portal, ContentType type, DownloadTask task, DownloadTab tab, boolean isTypeFinished) {
        Intent notifyIntent = new Intent(ACTION_NOTIFY_CLICK);
        notifyIntent.setPackage(context.getPackageName());

        notifyIntent.putExtra("portal", portal);
        notifyIntent.putExtra("downloadUrl", task.getUrl());
        notifyIntent.putExtra("filePath", task.getFilePath());

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getBroadcast(context, notificationIdOf(type), notifyIntent, PENDING_FLAGS);
    }

    private static Intent createPlaceholderIntent(Context context, String portal, ContentType type, DownloadTask task, DownloadTab tab) {
        return new Intent();
    }

    /**
     * Percent is computed in long arithmetic before the cast. For example, 250 of 1000 bytes gives
     * 25000 / 1000 = 25. A total of 0 shows 0 and avoids dividing by zero.
     */
    private static RemoteViews buildProgressView(Context context, DownloadTask task) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.download_notification_progress_layout);

        int progress = task.getTotalSize() == 0 ? 0 : (int) (task.getCompletedSize() * 100 / task.getTotalSize());
        rv.setProgressBar(R.id.progress_bar, 100, progress, false);
        rv.setTextViewText(R.id.title, context.getString(R.string.download_notification_downloading_title, task.getName()));

        String status;
        // 按状态枚举选择状态文字
        switch (task.getStatus()) {
            case PROCESSING:
                // While the download runs, the status line shows the transfer speed per second.
                status = SizeFormatter.formatSize(task.getSpeed()) + "/s";
                break;
            case USER_PAUSE:
            case AUTO_PAUSE:
                status = context.getString(R.string.download_notification_status_pause);
                break;
            default:
                // Any status other than running or paused, such as a queued task, shows the
                // waiting text.
                status = context.getString(R.string.common_tip_waiting);
                break;
        }
        rv.setTextViewText(R.id.status, status);

        String size = SizeFormatter.formatSize(task.getCompletedSize()) + "/" + SizeFormatter.formatSize(task.getTotalSize());
        rv.setTextViewText(R.id.size, size);
        return rv;
    }

    /**
     * The title follows the status of the task that triggered the redraw, while the message and
     * icon follow this type's counts. For example, 3 successes and 0 errors give the all-success
     * text with 3, and 3 successes and 2 errors give the partial text.
     */
    private static RemoteViews buildCompleteView(Context context, DownloadTask task) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.download_notification_complete_layout);

        String title;
        if (task.getStatus() != DownloadRecord.DownloadStatus.COMPLETED) {
            title = context.getString(R.string.download_notification_download_failed_title, task.getName());
            rv.setTextViewText(R.id.title, title);
        } else {
            title = context.getString(R.string.download_notification_download_success_title, task.getName());
            rv.setTextViewText(R.id.title, title);
        }

        // Counts are read after refreshCompleted has pruned the success map.
        int successCount = countOf(completedTasks.get(task.getContentType()));
        int errorCount = countOf(errorTasks.get(task.getContentType()));
        String tag = ContentIntents.getTitle(context, task.getContentType());

        String msg;
        if (successCount == 0) { //没有成功只有失败
            msg = context.getString(R.string.download_notification_download_failed_msg, String.valueOf(errorCount), tag);
        } else if (errorCount == 0) { //全部成功
            msg = context.getString(R.string.download_notification_download_all_success_msg, String.valueOf(successCount), tag);
        } else {
            // The partial-success string takes the type title twice, once for the successes and
            // once for the failures.
            msg = context.getString(R.string.download_notification_download_part_success_msg, String.valueOf(successCount), tag, tag);
        }

        rv.setTextViewText(R.id.msg, msg);

        // The failure icon appears only when the type has no success record at all; one success is
        // enough for the success icon.
        int iconId = isEmptyRecords(completedTasks.get(task.getContentType())) ?
                R.drawable.notification_download_icon_failure : R.drawable.notification_download_icon_success;
        rv.setImageViewResource(R.id.notification_big_icon, iconId);

        return rv;
    }

    /**
     * Entries are keyed by URL, so a URL that finishes twice is counted once. Only COMPLETED and
     * ERROR are stored; any other status is only logged.
     */
    private static void recordFinished(DownloadTask task) {
        DownloadRecord.DownloadStatus status = task.getStatus();
        if (task.getStatus() == DownloadRecord.DownloadStatus.COMPLETED) {
            HashMap<String, DownloadTask> map = completedTasks.get(task.getContentType());
            if (map == null) {
                map = new HashMap<>();
                completedTasks.put(task.getContentType(), map);
            }
            map.put(task.getUrl(), task);
            lastTaskByType.put(task.getContentType(), task);
        } else if (task.getStatus() == DownloadRecord.DownloadStatus.ERROR) {
            HashMap<String, DownloadTask> map = errorTasks.get(task.getContentType());
            if (map == null) {
                map = new HashMap<>();
                errorTasks.put(task.getContentType(), map);
            }
            map.put(task.getUrl(), task);
            lastTaskByType.put(task.getContentType(), task);
        } else {
            Logger2.warn("DownloadNotification", "illegal status : " + status);
        }
    }

    private static void removeErrorRecord(DownloadTask task) {
        HashMap<String, DownloadTask> hashMap = errorTasks.get(task.getContentType());
        if (hashMap != null) {
            hashMap.remove(task.getUrl());
        }
    }

    /**
     * A type with no map yet counts as 0.
     */
    private static int countOf(HashMap<String, DownloadTask> records) {
        return records == null ? 0 : records.size();
    }

    private static boolean isEmptyRecords(HashMap<String, DownloadTask> hashMap) {
        return hashMap == null || hashMap.isEmpty();
    }

    /**
     * Empties the inner maps but keeps them, and lastTaskByType is left unchanged, so a later
     * stopForegroundNotification still refreshes this type.
     */
    private static void clearRecords(ContentType type) {
        if (type == null) {
            return;
        }
        HashMap<String, DownloadTask> complete = completedTasks.get(type);
        if (complete != null) {
            complete.clear();
        }
        HashMap<String, DownloadTask> error = errorTasks.get(type);
        if (error != null) {
            error.clear();
        }
    }

    /**
     * Posts under one fixed id, so a repeated call replaces the earlier tip. The button starts
     * DownloadService with its resume intent.
     */
    public static void showResumeTip(final Context context) {
        if (context == null){
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.cmd_notification_button);
        remoteViews.setImageViewResource(R.id.notification_icon, context.getApplicationInfo().icon);
        // Html.fromHtml lets these string resources carry inline markup.
        remoteViews.setTextViewText(R.id.notification_title, Html.fromHtml(context.getString(R.string.download_resume_tip_title)));
        remoteViews.setTextViewText(R.id.notification_content, Html.fromHtml(context.getString(R.string.download_resume_tip_message)));
        remoteViews.setTextViewText(R.id.notification_button, Html.fromHtml(context.getString(R.string.common_operate_download)));
        remoteViews.setOnClickPendingIntent(R.id.notification_button, PendingIntent.getService(context, 53672874, DownloadService.getResumeIntent(context), PENDING_FLAGS));

        final NotificationCompat.Builder builder = NotificationChannels.createBuilder(context, "download");
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setTicker(context.getString(R.string.download_center_title));
        builder.setContent(remoteViews);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(NotificationChannels.createChannel("download",
                                "Download Notifications"));
                    }
                    manager.notify(53672874, builder.build());
                }
                // The show time and the stat event are recorded even when no NotificationManager
                // was returned.
                ResumeTipStore.setLastShowTime(System.currentTimeMillis());
                DownloadStats.collectEvent("Download_ResumeTipShow");
                Logger2.info("DownloadNotification", "showResumeDownloadNotification");
            }
        });
    }

    /**
     * Cancels the same fixed id that showResumeTip posts under.
     */
    public static void hideResumeTip(final Context context){
        if (context == null){
            return;
        }
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancel(53672874);
                }
                Logger2.info("DownloadNotification", "removeResumeDownloadNotification");
            }
        });
    }
}
