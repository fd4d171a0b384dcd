/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage and its RemoteMessage.Notification
 * (Firebase Cloud Messaging), which no registry reachable here serves. Only what the app calls:
 * getData(), getNotification(), Notification.getTitle() and getBody(). A message is built from a
 * data map and a title/body; with neither title nor body it carries no notification (a data-only
 * push), as in the real class.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
