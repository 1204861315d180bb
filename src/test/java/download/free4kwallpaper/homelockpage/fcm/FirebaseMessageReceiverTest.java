/*
 * Feeds hand-built RemoteMessage bundles to FirebaseMessageReceiver.onMessageReceived and inspects
 * what it posts through Robolectric's NotificationManager shadow. One test reads the title and
 * body back by inflating the notification's custom RemoteViews. The other checks that a data-only
 * message posts nothing, and that a posted notification uses a registered channel and opens
 * SplashScreen.
 */
package download.free4kwallpaper.homelockpage.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiverTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets a fresh service
     * and an empty notification list.
     */
    private final FirebaseMessageReceiver service = Robolectric.setupService(FirebaseMessageReceiver.class);
    private final NotificationManager manager = service.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** A message as FCM delivers it; with a title, it carries a notification payload. */
    private static RemoteMessage message(String title, String body) {
        Bundle data = new Bundle();
        if (title != null) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.title", title);
            data.putString("gcm.n.body", body);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushShowsTitleAndBodyInTheCustomLayout() {
        service.onMessageReceived(message("New walls", "Fresh picks for today"));
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(R.layout.notification, posted.contentView.getLayoutId());
        // apply inflates the RemoteViews into a real view tree, so the texts it set can be read
        // from TextViews.
        View shown = posted.contentView.apply(service, new FrameLayout(service));
        assertEquals("New walls", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("Fresh picks for today", ((TextView) shown.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void notificationHasItsChannelAndOpensSplashAndDataOnlyPostsNothing() {
        // Without a title, the bundle carries no notification keys, so this message is data-only.
        service.onMessageReceived(message(null, null));
        assertEquals(0, notifications.size());
        service.onMessageReceived(message("t", "b"));
        // get(0) is the first notification, since the data-only message above posted none.
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("download.free4kwallpaper.homelockpage", posted.getChannelId());
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        PendingIntent open = posted.contentIntent;
        assertTrue(shadowOf(open).isActivity());
        assertEquals(SplashScreen.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}
