/*
 * Declares one abstract hook that turns a message and a string map into an Android Notification.
 */
package unnamed;

import android.app.Notification;

import java.util.Map;

public abstract class NotificationProvider {
    public abstract Notification buildNotification(String message, Map<String, String> data);
}
