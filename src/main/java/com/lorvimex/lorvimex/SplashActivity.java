/*
 * Shows an animated loader while it fetches static app data from "api/static_data". When the
 * status is "1", it stores the WhatsApp and support mobile numbers and opens MainActivity if the
 * saved login status is "true", or LoginActivity otherwise, then finishes. A failed request or any
 * other status shows a Retry dialog that cannot be dismissed, and its button calls fetch_static
 * again, so the screen loops until a fetch succeeds. Meanwhile onCreate requests the FCM token
 * asynchronously and reads ANDROID_ID into fields that are only logged here.
 */
package com.lorvimex.lorvimex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    SharedPreference preferences;

    ImageView loadingImage;

    /**
     * fcmToken is set only inside the Firebase success listener, and deviceId is set in onCreate.
     */
    String fcmToken,deviceId;

    /**
     * Each call makes a new GET request, and retry calls it again for every attempt.
     */
    private void fetch_static() {
        // Shown again on every attempt because retry hides it before showing its dialog.
        loadingImage.setVisibility(View.VISIBLE);


        Log.e("TAG", "url " + SharedPreference.BASE_URL + "api/static_data");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.get(SharedPreference.BASE_URL + "api/static_data", null, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                retry(getString(R.string.request_failed));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc" + response);
                String status = response.optString("status");
                String message = response.optString("message");
                JSONObject staticData = response.optJSONObject("static_data");

                // The numbers are saved before routing, so later screens, such as the registration
                // helpline, can read PREFS_mobile.
                if (status.equals("1")){
                    preferences.save(SplashActivity.this, SharedPreference.PREFS_whatsapp,staticData.optString("whatsapp"));
                    preferences.save(SplashActivity.this, SharedPreference.PREFS_mobile,staticData.optString("mobile"));

                    // The value is null on a first launch or after the preferences are cleared.
                    // Only the exact string "true", which RegisterActivity.savePref writes, leads
                    // to MainActivity.
                    String login_status = preferences.getValue(SplashActivity.this,SharedPreference.PREFS_LOGIN_STATUS);
                    if (login_status != null) {
                        if (login_status.equals("true")) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        }

                    } else {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                    // Finishing removes the splash screen, so pressing back from the next screen
                    // does not return here.
                    finish();
                } else {
                    // A reply with a status other than "1" shows the server's own message, while a
                    // transport failure shows the generic request_failed text.
                    retry(message);
                }
            }
        });
    }

    /** Tells why the static data did not load, and loads it again when the user taps Retry. */
    private void retry(String message) {
        // The loader is hidden while the dialog waits for input. fetch_static makes it visible
        // again when the user taps Retry.
        loadingImage.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                fetch_static();
            }
        });
        builder.create().show();
    }



    /**
     * Takes a color resource id. On Lollipop and later it tints the status bar, and on older
     * versions it colours the framework action bar.
     */
    public void changeColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color));


        } else {

            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferences = new SharedPreference();

        loadingImage = findViewById(R.id.img_loader);
        // Glide decodes the raw GIF resource and keeps it animating in the loader view.
        Glide.with(this).asGif().load(R.raw.dice1).into(loadingImage);
        // The fetch starts before the token request, and the two run independently.
        fetch_static();

        // Tying the listener to this activity removes it automatically when the activity stops, so
        // no callback arrives after that.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken = instanceIdResult.getToken();
                        Log.e("TAG", "fcm " + fcmToken);

                    }
                });

        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // This runs right after the listener is registered, and fcmToken is assigned only inside
        // that listener, so this log does not reflect the token returned by that request.
        Log.e("TAG", "fcm " + fcmToken);
        Log.e("TAG", "device_token " + deviceId);

    }

}
