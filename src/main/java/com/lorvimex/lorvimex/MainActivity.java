/*
 * Hosts the main screen: a navigation drawer filled from the nav string array, a FragmentHome
 * added into the frame layout, and a clock. Each onResume fetches the wallet amount from the
 * backend into SharedPreference, and each drawer opening reads the stored name, email and balance
 * back into the header, so the header shows the last value fetched. showClock starts a
 * once-per-second timer that counts up from a given HH:mm:ss time. The timer and its view are
 * static, so one clock runs across instances, and onDestroy stops it only when it belongs to this
 * instance's title.
 */
package com.lorvimex.lorvimex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.adapter.NavigationAdapter;
import com.lorvimex.lorvimex.fragments.FragmentHome;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ImageView hamburger_icon;
    TextView title_text;
    NavigationView navigation_view;
    /**
     * Static, so only one clock exists across MainActivity instances; clockView records which
     * TextView the clock writes to, so that onDestroy can tell whose clock it is.
     */
    private static CountDownTimer cTimer = null;
    private static TextView clockView = null;
    SharedPreference preferences;
    String userId = "", userName = "", userEmail = "";
    ArrayList<String> navItems = new ArrayList<>();
    /**
     * Milliseconds since midnight of the time the clock shows; each tick adds 1000.
     */
    long timeInMillis = 0;

    /**
     * Parses a time of day in GMT, which places it on 1 January 1970, so getTime returns the
     * offset from midnight: "01:02:03" gives 3,723,000. The plain arithmetic in showClock then
     * turns this back into the same time of day.
     */
    public static long getCurrentTimeInMillis(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = null;
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Posts the stored user id. On status "1" the wallet_amount string is saved as wallet_balance
     * for the drawer header; any other status, or a failed request, keeps the previously saved
     * value.
     */
    private void getWallet() {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.put("user_id", userId);


        Log.e("TAG", "url https://backend.example/api/wallet_amount");
        Log.e("TAG", "param " + params);
        client.post("https://backend.example/api/wallet_amount", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                String status = response.optString("status");
                String message = response.optString("message");
                String walletAmount = response.optString("wallet_amount");
                if (status.equals("1")) {
                    preferences.save(MainActivity.this, "wallet_balance", walletAmount);

                }
            }
        });
    }

    /**
     * Back first closes an open drawer, and only leaves the activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = new SharedPreference();
        // These keys are the ones LoginActivity's savePref writes.
        userId = preferences.getValue(this, "user_id");
        userName = preferences.getValue(this, "user_name");
        userEmail = preferences.getValue(this, "user_email");
        Toolbar toolbar = findViewById(R.id.toolbar);
        hamburger_icon = toolbar.findViewById(R.id.image_hamburger);


        title_text = toolbar.findViewById(R.id.tvTitle);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle still tracks the drawer, but its indicator is turned off; the custom
        // hamburger icon below opens the drawer instead.
        toggle.setDrawerIndicatorEnabled(false);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.framelayout, new FragmentHome(), "home");
        fragmentTransaction.commit();


        navigation_view = findViewById(R.id.nav_view);
        String[] navTitles = getResources().getStringArray(R.array.nav);
        for (int i = 0; i < navTitles.length; i++) {
            navItems.add(navTitles[i]);
        }
        View headerLayout = navigation_view.getHeaderView(0);
        RecyclerView recyclerView = headerLayout.findViewById(R.id.recyclerview1);
        TextView nameText = headerLayout.findViewById(R.id.tv_name);
        TextView emailText = headerLayout.findViewById(R.id.tv_email);
        TextView pointsText = headerLayout.findViewById(R.id.tv_point);
        ImageView settingIcon = headerLayout.findViewById(R.id.img_settings);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NavigationAdapter adapter = new NavigationAdapter(this, navItems, drawer, settingIcon);
        recyclerView.setAdapter(adapter);
        settingIcon.setFocusable(false);
        Glide.with(MainActivity.this).asGif().load(R.raw.setting).into(settingIcon);
        // Subscribes the device to the Firebase messaging topic "result" each time the activity is
        // created.
        FirebaseMessaging.getInstance().subscribeToTopic("result");
        hamburger_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START); //OPEN Nav Drawer!
            }
        });
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                userName = preferences.getValue(MainActivity.this, "user_name");
                userEmail = preferences.getValue(MainActivity.this, "user_email");
                String walletBalance = preferences.getValue(MainActivity.this, "wallet_balance");
                nameText.setText(userName);
                emailText.setText(userEmail);
                pointsText.setText(walletBalance + " Points");
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The clock stops with the activity whose title it runs in; a new activity's Home has its own.
        if (cTimer != null && clockView == title_text) {
            cTimer.cancel();
            cTimer = null;
            clockView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The wallet request is asynchronous, so the saved balance changes later, when the
        // response arrives, not at this call.
        getWallet();
        super.onResume();
    }

    /**
     * Converts the given HH:mm:ss time to milliseconds since midnight, then starts a timer that
     * adds one second per tick and writes a 12-hour time into v.
     */
    public void showClock(TextView v, String currentTime) {
        timeInMillis = getCurrentTimeInMillis(currentTime);
        Log.e("TAG", "duration " + timeInMillis);
        // A new Home brings a new title view and server time, so the running clock is replaced.
        if (cTimer != null) {
            cTimer.cancel();
            cTimer = null;
        }
        clockView = v;
        if (cTimer == null) {
            // Runs for 1,000,000,000 ms with a tick every 1000 ms, so it fires about 1,000,000
            // times (roughly 11.6 days) unless cancelled; the timer's own remaining value is not
            // used.
            cTimer = new CountDownTimer(1000000000, 1000) {
                @Override
                public void onFinish() {

                }

                @Override
                public void onTick(long millisUntilFinished) {

                    Calendar c = Calendar.getInstance();
                    // Advances the time by a second before formatting, so the first tick already
                    // shows the input plus one second.
                    long millis = (timeInMillis += 1000);
                    
                    // Starting from "13:05:09" (47,109,000 ms), the first tick gives 47,110,000,
                    // which is 10 seconds, 5 minutes and 13 hours; the % 24 wraps a count past
                    // midnight back to hour 0.
                    int seconds = (int) (millis / 1000) % 60;
                    int minutes = (int) ((millis / (1000 * 60)) % 60);
                    int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
                    // Hours 1 to 11 show as AM. Hours 12 to 23 show as PM, with 13 to 23 reduced
                    // by 12 and 12 left as it is, so 13 shows as "01:05:10 PM". Hour 0 falls to
                    // the last branch and shows "00" with AM.
                    if (hours > 0 && hours < 12) {


                        String ssStr = String.format("%02d", seconds);
                        String mmStr = String.format("%02d", minutes);
                        String hhStr = String.format("%02d", hours);
                        v.setText(hhStr + ":" + mmStr + ":" + ssStr + " AM");
                        Log.e("TAG", "1 " + hours);
                    } else if (hours >= 12) {
                        hours = hours > 12 ? hours - 12 : hours;
                        String ssStr = String.format("%02d", seconds);
                        String mmStr = String.format("%02d", minutes);
                        String hhStr = String.format("%02d", hours);
                        v.setText(hhStr + ":" + mmStr + ":" + ssStr + " PM");
                        Log.e("TAG", "2 " + hours);

                    } else {


                        String ssStr = String.format("%02d", seconds);
                        String mmStr = String.format("%02d", minutes);
                        String hhStr = String.format("%02d", 0);
                        v.setText(hhStr + ":" + mmStr + ":" + ssStr + " AM");
                        Log.e("TAG", "3 " + 0);
                    }

                }
            };
            cTimer.start();
        }
    }
}
