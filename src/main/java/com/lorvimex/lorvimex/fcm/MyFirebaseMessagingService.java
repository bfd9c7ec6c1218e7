/*
 * Turns incoming Firebase data messages into local notifications. onMessageReceived parses the
 * JSON in the "body" entry and picks a branch by the "message" entry: "Result Uploaded" builds a
 * bazaar result line from open and close fields, and anything else builds a starline line from the
 * service fields. Each branch checks its own stored preference, "notification" or
 * "star_notification", and when allowed calls sendNotification. That method shows the title and
 * text in a custom layout that opens MainActivity on tap.
 */
package com.lorvimex.lorvimex.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvimex.lorvimex.MainActivity;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    /**
     * lastResult is rebuilt from scratch on every message before it is used.
     */
    SharedPreference preferences = new SharedPreference();
    String lastResult;
    private NotificationManager notifManager;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new registration token is only logged here.
        Log.e("TOKEN", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().toString());
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().get("title"));
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().get("type"));
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().get("message"));
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().get("body"));
        String bazaar = "";
        try {
            JSONObject object = new JSONObject(remoteMessage.getData().get("body"));
            // String.matches tests the whole string against a regular expression, so only an exact
            // "Result Uploaded" (and, below, an exact "1") selects these paths.
            if (remoteMessage.getData().get("message").matches("Result Uploaded")) {
                bazaar = object.getString("bazar");

                if (object.getString("open_stat").matches("1")) {
                    // The open and close parts are joined without a separator: open "128 - 1" plus
                    // close "4 - 400" gives "128 - 14 - 400", and an undeclared open gives "*** -
                    // *4 - 400".
                    lastResult = object.getString("open_digit") + " - " + object.getString("open_result");
                } else {
                    lastResult = "*** - *";
                }
                if (object.getString("close_stat").matches("1")) {
                    lastResult += object.getString("close_result") + " - " + object.getString("close_digit");
                } else {
                    lastResult += "* - ***";
                }
                // An unset preference (null) counts as on; any value other than exactly "ON"
                // suppresses the notification.
                if (preferences.getValue(MyFirebaseMessagingService.this, "notification") == null) {
                    sendNotification(bazaar, lastResult);
                } else if (preferences.getValue(MyFirebaseMessagingService.this, "notification").matches("ON")) {
                    sendNotification(bazaar, lastResult);
                }
            } else {
                // The title becomes "TIME STARLINE" plus the service time in 12-hour form, so
                // "14:30:00" gives "TIME STARLINE (02:30 PM)" in an English locale; if the time
                // fails to parse, the bracketed part is left out.
                bazaar = "TIME STARLINE";
                String timeInput = object.getString("service_time");
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    Date date = sdf.parse(timeInput);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                    bazaar += " (" + dateFormat.format(date) + ")";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastResult = object.getString("service_digit") + " - " + object.getString("service_result");
                // Same rule as for bazaar results, but keyed on "star_notification": unset or "ON"
                // shows the notification.
                if (preferences.getValue(MyFirebaseMessagingService.this, "star_notification") == null) {
                    sendNotification(bazaar, lastResult);
                } else if (preferences.getValue(MyFirebaseMessagingService.this, "star_notification").matches("ON")) {
                    sendNotification(bazaar, lastResult);
                } else if (preferences.getValue(MyFirebaseMessagingService.this, "star_notification") == null) {
                    sendNotification(bazaar, lastResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String content) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // to MainActivity; CLEAR_TOP closes activities above an existing MainActivity instead of
        // stacking another.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Matka");
        long when = System.currentTimeMillis();         // notification time
        android.net.Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this,
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME));
        contentView.setTextViewText(R.id.content_text, content);
        contentView.setTextViewText(R.id.content_bazaar, title);
        // Below Honeycomb the standard title and big-text style replace the custom layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content)) // setting big text
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLights(Color.WHITE, 500, 500)
                    .setContentText(content); // setting normal text
        } else {
            builder.setContent(contentView);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setLights(Color.WHITE, 500, 500);
        }
        builder.setContentIntent(pendingIntent);
        // From Android O a notification on an unregistered channel is not shown, so the "Matka"
        // channel named in the builder is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("Matka", "Channel human readable title", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // nextInt(8999) + 1000 gives an id from 1000 to 9998, so each notification usually gets
        // its own slot; a repeated id replaces the earlier notification.
        notificationManager.notify(new Random().nextInt(9999 - 1000) + 1000, builder.build());
    }
}
