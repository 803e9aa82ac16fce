/*
 * Turns each incoming Firebase data message into a system notification that opens MyPushList when
 * tapped. Only the "title" and "body" entries of the data map are used, so a message without them
 * shows null text. On Android 8.0 and later, the "channel-01" channel is created before posting,
 * because notifications there need a channel. Every notification uses id 0, so a new one replaces
 * the one still showing.
 */
package kr.ac.talvonia.clicker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        sendNotification(data.get("title"), data.get("body"));
    }

    /**
     * 전달받은 title과 body로 알림을 표시한다.
     * 알림을 누르면 MyPushList 화면이 열린다.
     */
    private void sendNotification(String title, String body)
    {
        Intent intent = new Intent(this, MyPushList.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MyPushList is brought forward instead of a
        // new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationManager manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel-01", "도서관 알림메시지", NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists does not add a second channel, so running
            // this for every message is harmless.
            manager.createNotificationChannel(channel);
        }
        // The current time in milliseconds, cast to int, serves as the request code, so successive
        // taps normally get distinct PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, "channel-01");
            builder.setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();
            manager.notify(0, notification);

        } else {
            // Before Android 8.0 there are no channels, so the builder takes only the context.
            Notification.Builder builder = new Notification.Builder(this);

            builder.setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();
            manager.notify(0, notification);
        }
    }
}
