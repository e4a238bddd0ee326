// Small replacement for RongCloud push's PushNotificationMessage: the notification a push receiver is told about.
package io.rong.push.notification;

/**
 * Carries no fields here, unlike the library's message, which holds the push's content and target.
 */
public class PushNotificationMessage {
}
