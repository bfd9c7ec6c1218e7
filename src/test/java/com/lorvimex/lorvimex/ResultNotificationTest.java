/*
 * Feeds result messages through FcmStandIn.deliver and checks the notifications that Robolectric's
 * notification manager records. Bazar and starline payloads are built as string maps. The tests
 * read the title and result text from each notification's own layout. Posted notifications
 * accumulate within a test, so counts are cumulative. The settings test toggles two saved switches
 * between deliveries.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.FcmStandIn;

/** Result messages delivered as FCM would become notifications, gated by the settings. */
@RunWith(RobolectricTestRunner.class)
public class ResultNotificationTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void startHost() {
        AppHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        // Kept so posted() can read every notification recorded during the test from its shadow.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a data payload with only the message and body keys; body holds the result as a JSON
     * string.
     */
    private static Map<String, String> message(String message, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("body", body);
        return data;
    }

    private static Map<String, String> bazarResult() {
        // The open half is declared (open_stat 1) and the close half is not (close_stat 0), so the
        // close result and digit are left empty.
        return message("Result Uploaded", "{\"bazar\":\"NOON BAZAR\",\"open_stat\":\"1\",\"open_digit\":\"128\","
                + "\"open_result\":\"1\",\"close_stat\":\"0\",\"close_result\":\"\",\"close_digit\":\"\"}");
    }

    private static Map<String, String> starlineResult() {
        return message("Starline Result", "{\"service_time\":\"14:30:00\",\"service_digit\":\"370\",\"service_result\":\"0\"}");
    }

    /** The title and result lines of the notification's own layout. */
    private String[] shown(Notification notification) {
        // RemoteViews.apply inflates the custom layout into real views so their text can be read.
        View view = notification.contentView.apply(app, null);
        return new String[]{((TextView) view.findViewById(R.id.content_bazaar)).getText().toString(),
                ((TextView) view.findViewById(R.id.content_text)).getText().toString()};
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void bazarResultIsNotifiedWithStarsForTheUndeclaredHalf() {
        FcmStandIn.deliver(bazarResult());

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Matka", notification.getChannelId());
        String[] shown = shown(notification);
        assertEquals("NOON BAZAR", shown[0]);
        // The open digit 128 and result 1 are followed by a star, and the undeclared close half is
        // shown as three stars.
        assertEquals("128 - 1* - ***", shown[1]);
    }

    @Test
    public void starlineResultIsNotifiedWithItsSlotTime() {
        FcmStandIn.deliver(starlineResult());

        String[] shown = shown(posted().get(0));
        // The service time 14:30:00 becomes a 12-hour label, 02:30 PM.
        assertEquals("TIME STARLINE (02:30 PM)", shown[0]);
        assertEquals("370 - 0", shown[1]);
    }

    @Test
    public void settingsSwitchesGateEachKindOfResult() {
        // Each switch governs one kind of result; counts never drop because earlier notifications
        // remain posted.
        SharedPreference preferences = new SharedPreference();
        preferences.save(app, SharedPreference.PREFS_notification, "OFF");
        preferences.save(app, SharedPreference.PREFS_star_notification, "ON");
        FcmStandIn.deliver(bazarResult());
        assertTrue(posted().isEmpty());
        FcmStandIn.deliver(starlineResult());
        assertEquals(1, posted().size());

        preferences.save(app, SharedPreference.PREFS_notification, "ON");
        preferences.save(app, SharedPreference.PREFS_star_notification, "OFF");
        FcmStandIn.deliver(starlineResult());
        // The starline result is dropped while its switch is OFF, so the count stays at 1 until
        // the bazar result adds the second.
        assertEquals(1, posted().size());
        FcmStandIn.deliver(bazarResult());
        assertEquals(2, posted().size());
    }

    @Test
    public void tappingEachNotificationOpensTheApp() throws Exception {
        FcmStandIn.deliver(bazarResult());
        FcmStandIn.deliver(starlineResult());

        assertEquals(2, posted().size());
        for (Notification notification : posted()) {
            // Firing each content intent must open MainActivity, for both kinds of result.
            notification.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
