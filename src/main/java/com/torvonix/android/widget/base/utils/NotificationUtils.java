/*
 * Posts a download notification from the legacy Notification fields and a custom RemoteViews
 * layout holding a title, details text and icon. Tapping it launches the given intent and then
 * dismisses the notification.
 */
package com.torvonix.android.widget.base.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torvonix.android.widget.base.R;

public class NotificationUtils {

    public static void showDownloadNotification(int requestCode,Intent intent,int notificationIcon,
                                                String tickerText,String title,String details, Context context) {
        NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification updateNotification=new Notification();

                RemoteViews updateNotificationView=new RemoteViews(context.getPackageName(),
                        R.layout.normal_notify);

                updateNotification.icon=notificationIcon;
                updateNotification.flags=Notification.FLAG_AUTO_CANCEL;        //设置进入下载界面消失.
                updateNotification.tickerText=tickerText;
                updateNotificationView.setTextViewText(R.id.title, title);
                updateNotificationView.setTextViewText(R.id.details, details);
                updateNotificationView.setImageViewResource(R.id.icon, notificationIcon);

                // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same requestCode
                // but replaces its extras with this intent's.
                PendingIntent contentIntent
                        = PendingIntent.getActivity(context,requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                updateNotification.contentIntent=contentIntent;
                updateNotification.contentView=updateNotificationView;

                // requestCode also serves as the notification ID, so a later call with the same
                // code replaces the shown notification instead of adding a second one.
                nm.notify(requestCode, updateNotification);

    }

}
