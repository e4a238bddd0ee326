// Small replacement for RongCloud push's PushMessageReceiver: tells the subclass a push notification arrived or was clicked.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    private static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            // The message is empty whatever the intent carries, while the library fills it from
            // the push.
            onNotificationMessageClicked(context, new PushNotificationMessage());
        } else {
            onNotificationMessageArrived(context, new PushNotificationMessage());
        }
    }

    /** true: handled, no default notification. */
    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
