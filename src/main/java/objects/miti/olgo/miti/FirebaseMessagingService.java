/*
 * Handles incoming push messages by turning their data map into JSON and, when the type is notify,
 * sending the alarm fields as a local broadcast within this app under the action INTENT_NOTIFY.
 * The top-level id and created values sit beside a data entry that is itself a JSON string holding
 * img, longitude, latitude, popis and name. A message with no type, or with another type, is only
 * logged.
 */
package objects.miti.olgo.miti;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FCMService";
    /**
     * Receivers must register for this action with the local broadcast manager to get the extras.
     */
    public static final String INTENT_NOTIFY = "notifyintent";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            JSONObject fcmJson = new JSONObject(remoteMessage.getData());
            Log.d(TAG, "Notification Message Body: " + fcmJson.toString());


            if (fcmJson.has("type")) {
                if (fcmJson.getString("type").equals("notify")) {
                    JSONObject fcmJsonData;
                    Intent intent = new Intent(INTENT_NOTIFY);
                    try {
                        // The values of the data map are strings, so the nested data object has to
                        // be parsed a second time here.
                        fcmJsonData = new JSONObject(fcmJson.getString("data"));
                        intent.putExtra("id", fcmJson.getInt("id"));
                        intent.putExtra("img", fcmJsonData.getString("img"));
                        intent.putExtra("created", fcmJson.getString("created"));
                        intent.putExtra("longitude", fcmJsonData.getDouble("longitude"));
                        intent.putExtra("latitude", fcmJsonData.getDouble("latitude"));
                        intent.putExtra("popis", fcmJsonData.getString("popis"));
                        intent.putExtra("name", fcmJsonData.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any missing or mistyped field drops the whole message: no broadcast is
                        // sent and the log lines below are skipped.
                        return;
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Displaying data in log
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
        if (remoteMessage.getData() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getData().toString());
        }
    }
}
