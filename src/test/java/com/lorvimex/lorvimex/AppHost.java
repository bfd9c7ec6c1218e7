package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: what Android does at process start, following the activities the app
 * starts, letting the main looper run while the backend stand-in answers, and reaching that
 * stand-in directly to set up users.
 */
public final class AppHost {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private AppHost() {
    }

    /** Android creates the manifest's content providers before the first activity. */
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorvimex.lorvimex.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lorvimex.lorvimex.FacebookInitProvider");
    }

    /** Runs the main looper, in step with the clock, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for steps that have no visible end. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent awaitStarted(Activity from) {
        idleUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity that the given one started, as the platform would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = awaitStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void awaitToast(String text) {
        idleUntil("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The backend stand-in fails the next request of this name (the last part of its path) with HTTP 500. */
    public static void failNext(String name) throws Exception {
        failNext(name, 500);
    }

    /** The same with this HTTP code; with 200 it is a plain refusal, an error status and message. */
    public static void failNext(String name, int code) throws Exception {
        post("https://backend.example/fail_next", "name", name, "code", String.valueOf(code));
    }

    /** What the app shows when a request fails. */
    public static String requestFailed() {
        return RuntimeEnvironment.getApplication().getString(R.string.request_failed);
    }

    /** The last text the backend stand-in sent to this mobile number, as the user's phone shows it. */
    public static String lastSms(String mobile) throws Exception {
        return post("https://backend.example/sms", "mobile", mobile).getString("sms");
    }

    public static String unique(String prefix) {
        return prefix + System.currentTimeMillis() % 1000000000L + COUNTER.incrementAndGet();
    }

    /** Registers a new user with the backend stand-in and returns its user_details. */
    public static JSONObject newUser() throws Exception {
        String name = unique("user");
        String mobile = "9" + String.format("%09d", Math.abs(name.hashCode()) % 1000000000L);
        JSONObject reply = post("https://backend.example/api/registration", "username", name,
                "email", name + "@mail.example", "mobile", mobile, "password", "secret1");
        assertEquals(reply.toString(), "1", reply.optString("status"));
        return reply.getJSONObject("user_details");
    }

    /** Saves a login as LoginActivity does, so that MainActivity opens for this user. */
    public static void logIn(Context context, JSONObject user) {
        SharedPreference preferences = new SharedPreference();
        preferences.save(context, "login_status", "true");
        preferences.save(context, "user_id", user.optString("id"));
        preferences.save(context, "user_name", user.optString("username"));
        preferences.save(context, "user_email", user.optString("email"));
        preferences.save(context, "via", "normal");
    }

    public static JSONObject get(String url) throws Exception {
        return request(url, null);
    }

    public static JSONObject post(String url, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        return request(url, body.toString());
    }

    private static JSONObject request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** The texts a user sees on a screen, hints of empty fields included. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
