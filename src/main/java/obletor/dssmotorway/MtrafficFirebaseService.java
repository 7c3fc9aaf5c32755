/*
 * Receives Firebase Cloud Messaging events for the app. Each incoming data message becomes a local
 * broadcast with action "MyData". It carries the payload's type, warningID and roomName values as
 * the extras msgtype, roomid and roomname. Only receivers registered with LocalBroadcastManager in
 * this process see it. A separate helper can build a system notification that reopens LandingPage.
 */
package obletor.dssmotorway;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MtrafficFirebaseService extends FirebaseMessagingService {
    private static final String TAG = "MtrafficFirebaseService";

    /**
     * Set in onCreate, which a service runs before it handles any delivery, so onMessageReceived
     * can use it.
     */
    private LocalBroadcastManager broadcaster;


    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN ",token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //--- For Data Messages received ---
        Intent intent = new Intent("MyData");

        // getData gives the message's string map; a missing key yields null, and that null is put
        // into the extras as is.
        String msgtype = remoteMessage.getData().get("type");
        String roomId = remoteMessage.getData().get("warningID");

        String roomName = remoteMessage.getData().get("roomName");


        intent.putExtra("roomid",roomId);
        intent.putExtra("roomname",roomName);
        intent.putExtra("msgtype",msgtype);

        // Delivered only inside this process; nothing is shown to the user from here.
        broadcaster.sendBroadcast(intent);
    }

    private void sendNotification(String messageTitle, String messageBody) {
        Intent intent = new Intent(getApplicationContext(), LandingPage.class);

        // CLEAR_TOP closes activities above an existing LandingPage in the task rather than
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pushnotification", "yes");

        Log.d(TAG, "try pushnotification");

        // FLAG_ONE_SHOT lets this PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later; on older versions the builder's priority and
        // sound settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Sesame";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Sesame", importance);
            mChannel.setDescription(messageBody);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }


        // The later setChannelId call replaces the id given to this constructor, so the
        // notification posts to the "Sesame" channel created above.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Seasame")
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setSmallIcon(R.mipmap.m_traffic_logo_01)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.m_traffic_logo_01))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#FFD600"))
                .setContentIntent(pendingIntent)
                .setChannelId("Sesame")
                .setPriority(NotificationCompat.PRIORITY_LOW);



        // With a fixed id of 1, each new notification replaces the one already shown rather than
        // adding another.
        mNotificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }

}
