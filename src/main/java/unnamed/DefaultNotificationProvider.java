/*
 * Builds a plain notification that cancels itself when tapped. Its title is the app name, its text
 * is the given message, and it uses the default notification sound. The data map passed to the
 * overriding method is ignored; only the message is used.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.zalsavel.mangarock.android.app.R;

import java.util.Map;

/**
 * Display a simple notification bubble
 */
public class DefaultNotificationProvider extends NotificationProvider {

    @Override
    public Notification buildNotification(String message, Map<String, String> data) {
        return buildNotification(message);
    }

    Notification buildNotification(String message) {
        // Uses the context held by the AppState singleton rather than one passed in by the caller.
        Context context = AppState.getInstance().getContext();
        Resources resources = context.getApplicationContext().getResources();
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                // Hide the notification after it's selected
                .setAutoCancel(true).build();
    }

}
