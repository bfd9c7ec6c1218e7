/*
 * Checks how the splash screen loads static_data and then routes to LoginActivity or MainActivity.
 * The choice depends on the saved login_status. Failed loads must show a dialog whose Retry button
 * repeats the load. Each test starts providers first and then builds the splash activity.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen loads static_data, then routes by the saved login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Used both to seed the saved login and to read back the helpline numbers the splash stored.
     */
    private final SharedPreference preferences = new SharedPreference();

    @Before
    public void startHost() {
        AppHost.startProviders();
    }

    @Test
    public void withoutLoginRoutesToLoginAndStoresHelplineNumbers() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppHost.awaitStarted(splash);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        JSONObject numbers = AppHost.get("https://backend.example/api/static_data").getJSONObject("static_data");
        // The mobile and WhatsApp numbers from static_data must be saved for later screens.
        assertEquals(numbers.getString("mobile"), preferences.getValue(splash, "mobile"));
        assertEquals(numbers.getString("whatsapp"), preferences.getValue(splash, "whatsapp"));
    }

    @Test
    public void aFailedLoadIsShownAndRetried() throws Exception {
        // Two failures are queued, so two retries are needed before the load succeeds; the second
        // one, queued with 200, is expected to surface as Server error.
        AppHost.failNext("static_data");
        AppHost.failNext("static_data", 200);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        retry(splash, AppHost.requestFailed());
        retry(splash, "Server error");
        assertEquals(LoginActivity.class.getName(), AppHost.awaitStarted(splash).getComponent().getClassName());
    }

    /** Waits for the dialog that tells why the load failed, then taps Retry. */
    private static void retry(SplashActivity splash, String message) {
        // Requires the dialog to be showing, not just created, before it is read.
        AppHost.idleUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The loader must be hidden while the error dialog is up.
        assertEquals(View.GONE, splash.findViewById(R.id.img_loader).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withSavedLoginRoutesToMain() {
        // Seeds the saved login before the splash starts, so it routes to MainActivity instead of
        // LoginActivity.
        preferences.save(RuntimeEnvironment.getApplication(), "login_status", "true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), AppHost.awaitStarted(splash).getComponent().getClassName());
    }
}
