/*
 * Turns incoming Firebase Cloud Messaging messages into a local notification. onMessageReceived
 * hands the notification title and body to showNotification, which builds a custom RemoteViews
 * layout through getCustomDesign and posts it. Tapping the notification opens SplashScreen. On
 * Android O and later the channel is created before posting.
 */
package download.free4kwallpaper.homelockpage.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.SplashScreen;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification payload, such as data-only messages, are dropped.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Fills the custom notification layout with the title, message and launcher icon.
     */
    private RemoteViews getCustomDesign(String title,
                                        String message) {
        RemoteViews remoteViews = new RemoteViews(
                getApplicationContext().getPackageName(),
                R.layout.notification);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon,
                R.mipmap.ic_launcher);
        return remoteViews;
    }

    public void showNotification(String title,
                                 String message) {
        Intent intent = new Intent(this, SplashScreen.class);
        String channel_id = "download.free4kwallpaper.homelockpage";
        // CLEAR_TOP closes any activities above an existing SplashScreen in the task instead of
        // stacking them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE only exists from API 23 (M), so older versions use FLAG_ONE_SHOT instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }else{
            pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setOnlyAlertOnce means the sound and the 1000 ms vibration pattern play only the first
        // time this notification id is posted, not on later updates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                channel_id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(defaultSoundUri)
                .setContent(getCustomDesign(title, message))
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000,
                        1000, 1000})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating one that already exists with this id
            // does not reset its settings, so the sound set here only applies the first time.
            NotificationChannel notificationChannel = new NotificationChannel(channel_id,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(defaultSoundUri, null);
            notificationManager.createNotificationChannel(
                    notificationChannel);
        }
        // The fixed id 11111 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(11111, builder.build());
    }
}
