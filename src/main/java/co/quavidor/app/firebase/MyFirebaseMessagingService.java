/*
 * Turns each incoming Firebase message that carries a notification part into a local system
 * notification. onMessageReceived takes the title, the body and an optional "shipment_id" from the
 * data payload and passes them to sendNotification. sendNotification builds the notification,
 * chooses which screen a tap opens and, on Android O and later, registers the channel before
 * posting. Every post uses notification id 0, so a newer message replaces the one still on screen.
 */
package co.quavidor.app.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import co.quavidor.app.R;
import co.quavidor.app.SplashActivity;
import co.quavidor.app.home.RequestDetailsActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The builder and the channel registered in sendNotification share this id, so notifications
     * land in that channel on Android O and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "0101";



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(),remoteMessage.getData().get("shipment_id"));
        }else {
            if (remoteMessage.getNotification() != null) {
                // "0" means there is no shipment, so sendNotification opens SplashActivity.
                sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(),"0");
            }
        }
    }

    private void sendNotification(String title, String messageBody, String shipment_id) {

        // Appending an empty string to the body always gives a String; a null body shows as the
        // text null.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(messageBody + "")
                .setAutoCancel(true);
        long[] v = {100, 100, 100, 100, 100};
        builder.setVibrate(v);
        Intent intent;
        // For example, "123" opens RequestDetailsActivity with shipment_id "123" in its extras,
        // while null or "0" (in any case) opens SplashActivity.
        if (shipment_id != null && !shipment_id.equalsIgnoreCase("0")) {
            intent = new Intent(getApplicationContext(), RequestDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("shipment_id", shipment_id + "");
            intent.putExtras(bundle);

            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else {
            intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Both targets use request code 0. With FLAG_UPDATE_CURRENT the matching PendingIntent is
        // reused and its extras are replaced by the latest shipment_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. On those versions the channel's importance, lights and
        // four-step vibration pattern apply, and the builder's five-step pattern applies only
        // below that. Creating a channel whose id already exists leaves its user-visible settings
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "New Message", importance);
            mChannel.setDescription("New Message");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{100, 100, 100, 100});
            mChannel.enableVibration(true);
            mNotifyMgr.createNotificationChannel(mChannel);

        }
        mNotifyMgr.notify(0, builder.build());
    }
}
