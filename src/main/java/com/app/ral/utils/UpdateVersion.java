/*
 * Downloads an APK from a URL into the app's external files directory, showing progress in a
 * custom notification and then opening the system installer on the saved file. updateVersion
 * builds the progress notification first, then starts an asynchronous OkGo request. The
 * FileCallback updates that same notification on each progress event, cancels it on success or
 * failure, and then either launches an ACTION_VIEW install intent or posts a separate failure
 * notification. The callbacks share the manager, the notification and its RemoteViews captured
 * from the enclosing method.
 */
package com.app.ral.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.app.ral.BuildConfig;
import com.app.ral.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateVersion {
    public static void updateVersion(final Activity activity, String fileUrl) {
        // App-specific external directory; the downloaded APK is written here, so the FileProvider
        // paths configuration must cover it for the install URI below to resolve.
        final String savePath = activity.getExternalFilesDir(null).getAbsolutePath();
        final Notification notification;
        final NotificationManager mNotificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(activity.getPackageName(), R.layout.updateversion);
        // Android O and later post nothing without a channel; creating a channel whose id already
        // exists does not add a duplicate, so running this on every update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_rl_update";
            String channelName = "绿吸舒适家";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            //创建通知渠道
            mNotificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(activity)
                    .setChannelId(channelId)
                    .setContentTitle("正在下载...")
                    .setContentText("0%")
                    .setSmallIcon(R.mipmap.appicon).build();
        } else {
            notification = new NotificationCompat.Builder(activity)
                    .setContentTitle("正在下载...")
                    .setContentText("0%")
                    .setSmallIcon(R.mipmap.appicon)
                    .setOngoing(true)
                    .build();

        }

        // The custom layout replaces the standard title and text, so the visible progress comes
        // only from the apkname, progress_tv and progressBar views set below.
        notification.contentView = views;

        notification.contentView.setTextViewText(R.id.apkname, activity.getString(R.string.app_name));
        notification.contentView.setTextViewText(R.id.progress_tv, "0%");
        notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);

        notification.contentIntent = PendingIntent
                .getActivity(activity, 0, new Intent(), 0);
        // Id 4136 is the one key shared by the progress updates and both cancel calls; reusing it
        // makes each notify replace the previous notification rather than stack a new one.
        mNotificationManager.notify(4136, notification);

        //使用okgo下载apk并更新通知进度
        try {
            OkGo.post(fileUrl)
                    .execute(new FileCallback(savePath, null) {
                                 @Override
                                 public void onSuccess(File file, Call call, Response response) {
                                     try {
                                         // The progress notification is cleared before the
                                         // installer opens, so it does not stay visible during
                                         // installation.
                                         mNotificationManager.cancel(4136);//下载完成后取消进度通知
                                         Intent intent = new Intent(Intent.ACTION_VIEW);
                                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                             // The installer needs this read grant to open the
                                             // content URI.
                                             intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                             Uri apkUri =
                                                     FileProvider.getUriForFile(activity,
                                                             BuildConfig.APPLICATION_ID + ".fileProvider", file);
                                             intent.setDataAndType(apkUri,
                                                     "application/vnd.android.package-archive");
                                         } else {
                                             intent.setDataAndType(Uri.fromFile(file),
                                                     "application/vnd.android.package-archive");
                                             // Starting an activity from a non-activity context
                                             // requires a new task; here the file URI path is used
                                             // only below Android N.
                                             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                         }
                                         activity.startActivity(intent);
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                 }

                                 @Override
                                 public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                     // progress is a fraction from 0 to 1, truncated to a whole
                                     // percent: 0.456 becomes 45.
                                     int percent = (int) (progress * 100);//当前百分比
                                     notification.contentView.setTextViewText(R.id.progress_tv, percent + "%");
                                     notification.contentView.setProgressBar(R.id.progressBar, 100, percent, false);//更新通知中的进度显示
                                     notification.contentView = views;
                                     mNotificationManager.notify(4136, notification);//将通知显示在系统通知栏，自定义通知id为4136
                                 }

                                 // Failure uses a separate id, 4137, so cancelling the progress
                                 // notification with 4136 does not remove this message.
                                 @Override
                                 public void onError(Call call, Response response, Exception e) {
                                     mNotificationManager.cancel(4136);//下载失败后取消进度通知
                                     Notification errorNotification;
                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                         String channelId = "channel_rl_update";
                                         String channelName = "绿吸舒适家";
                                         int importance = NotificationManager.IMPORTANCE_LOW;
                                         NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                                 channelName, importance);
                                         //创建通知渠道
                                         mNotificationManager.createNotificationChannel(notificationChannel);
                                         errorNotification = new Notification.Builder(activity)
                                                 .setChannelId(channelId)
                                                 .setContentTitle("下载失败")
                                                 .setContentText("0%")
                                                 .setSmallIcon(R.mipmap.appicon).build();
                                     } else {
                                         errorNotification = new NotificationCompat.Builder(activity)
                                                 .setContentTitle("下载失败")
                                                 .setContentText("0%")
                                                 .setSmallIcon(R.mipmap.appicon)
                                                 .setOngoing(true)
                                                 .build();

                                     }

                                     // Sound draws attention to the failure, and auto-cancel
                                     // dismisses the notification when the user taps it.
                                     errorNotification.defaults = Notification.DEFAULT_SOUND;
                                     errorNotification.flags = Notification.FLAG_AUTO_CANCEL;
                                     mNotificationManager.notify(4137, errorNotification);
                                 }
                             }
                    );
        } catch (Exception e) {
            // Only exceptions thrown while building or queueing the request land here; failures
            // during the download itself arrive in onError instead.
            Log.e("update version failure,", e.getMessage());
        }
    }

}
