/*
 * Turns push messages into a single system notification. parsePushMsg parses the JSON payload off
 * the main thread and hands title and content to buildNotification. buildNotification first
 * records the message in the application's notification lists, then reads those lists back to
 * choose between a plain notification and an inbox summary. Taps and dismissals route through
 * fixed PendingIntents. The notification is always posted under one fixed id, so each push
 * replaces the previous one and sets the launcher badge to the number of stored titles.
 */
package com.bravano.vvportal.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadgeException;

import org.json.JSONObject;

public final class PushHelper {

    /**
     * Returns at once; parsing and posting run on the application's shared executor, and any
     * failure, including malformed JSON, is only printed.
     */
    public static void parsePushMsg(String msg) {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                // optString yields an empty string for a missing key, so a payload without a title
                // still produces a notification.
                JSONObject jsonObject = new JSONObject(msg);
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");
                buildNotification(title, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts a fixed sample message through the same build path, on the caller's thread.
     */
    public static void test() throws ShortcutBadgeException {
        buildNotification("test111", "asdlkfjalskdjfklasjdklf");
    }

    private static void buildNotification(String title, String content) throws ShortcutBadgeException {
        // Must run before the lists are read below, so the inbox count and badge already include
        // this message.
        VVPApplication.instance.addNotification(title, content);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(VVPApplication.instance);

        // 创建点击时的intent
        Intent intent = new Intent();
        VVPApplication.instance.setIntentClass(intent);
        intent.putExtra("START_FROM_NOTIFICATION", true);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // refreshes its extras, instead of creating a new one per push.
        PendingIntent pendingIntent = PendingIntent.getActivity(VVPApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建x关闭时的intent
        Intent deleteIntent = new Intent("com.bravano.vvportal.notification.del");
        // Dismissing the notification sends this action as a broadcast, again through one reusable
        // PendingIntent.
        PendingIntent delPendingIntent = PendingIntent.getBroadcast(VVPApplication.instance, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ArrayList<String> titleList = VVPApplication.instance.notificationTitle;
        ArrayList<String> contentList = VVPApplication.instance.notificationContent;

        String inboxTitle = null;
        int size = 0;

        // 多条通知时使用收件箱样式
        NotificationCompat.InboxStyle inboxStyle = null;
        // The inbox style needs more than one entry in both lists; the number of lines and the
        // count are taken from the title list alone.
        if (titleList != null && titleList.size() > 1 && contentList != null && contentList.size() > 1) {
            inboxStyle = new NotificationCompat.InboxStyle();

            size = titleList.size();
            // The summary title is the string resource formatted with the count. For example, with
            // three stored titles, size is 3 and the inbox shows three title lines.
            inboxTitle = VVPApplication.instance.getString(R.string.sts_20011, size);

            inboxStyle.setBigContentTitle(inboxTitle);

            for (int i = 0; i < size; i++) {
                inboxStyle.addLine(titleList.get(i));
            }
        }

        if (inboxStyle != null)
            builder.setStyle(inboxStyle);

        // Before Lollipop the launcher icon serves as the small icon; later versions use the
        // dedicated notification icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.mipmap.ic_launcher);
        else
            builder.setSmallIcon(R.mipmap.ic_notification);

        Bitmap large = BitmapFactory.decodeResource(VVPApplication.instance.getResources(), R.mipmap.ic_launcher);

        builder.setLargeIcon(large);

        // The accent colour prefers the light vibrant swatch of the launcher icon and falls back
        // to the dominant swatch. If neither exists, no colour is set.
        Palette palette = Palette.from(large).generate();
        Palette.Swatch dSwatch = palette.getDominantSwatch();
        Palette.Swatch vSwatch = palette.getLightVibrantSwatch();
        if (vSwatch != null)
            builder.setColor(vSwatch.getRgb());
        else if (dSwatch != null)
            builder.setColor(dSwatch.getRgb());

        // The full-screen intent reuses the tap intent and is skipped when the application reports
        // notFullIntentLauncher.
        if (!VVPApplication.notFullIntentLauncher())
            builder.setFullScreenIntent(pendingIntent, true);

        // 收件箱样式时标题为汇总标题，内容为本条通知的标题
        builder.setContentTitle(inboxTitle == null ? title : inboxTitle)
                .setContentText(inboxTitle == null ? content : title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(delPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) VVPApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the notification service nothing is posted, although the message has already
        // been added to the lists.
        if (notificationManager == null) return;

        Notification pushNotification = builder.build();
        // The badge is set on the built notification before posting and uses the full title count,
        // not only the lines shown.
        VVPApplication.setBadgeCount(VVPApplication.instance.notificationTitle.size(), pushNotification);

        // A constant id makes each new push replace the one already shown rather than stacking.
        notificationManager.notify(R.id.push_notification_id, pushNotification);
    }
}
