/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The push service is not
 * rebuilt: a run or a test delivers a message by calling onMessageReceived on the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
