package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service this host
 * can't reach; written from its callers in this app: a push message made of its data map. It carries
 * no notification part, so getNotification() is null.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message. */
    public static class Notification {
    }
}
