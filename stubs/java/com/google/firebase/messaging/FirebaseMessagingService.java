package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service this host
 * can't reach; written from its callers in this app: the service that is handed each push message
 * (onMessageReceived) and each new device token (onNewToken). Nothing here receives pushes: a
 * caller (a test) hands the messages and tokens to the app's subclass.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
