/*
 * Builds the home screen of a results app: it reads saved login and contact details, asks for call
 * permission, inflates the layout and, when a network is available, loads one home-screen JSON
 * response whose sections fill the toolbar clock, bazar and starline lists, a banner pager,
 * winners, game rates and a notice board. Parsed rows are held as lists of string maps and some
 * are handed to the shared GlobalClass and preferences for other screens. onAttach must run before
 * onCreate because every later step uses the cached activity. Clicks route through one onClick
 * switch that swaps fragments into R.id.framelayout or opens a call or chat.
 */
package com.lorvimex.lorvimex.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.MainActivity;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.ResultAdapter;
import com.lorvimex.lorvimex.adapter.StarlineAdapterHome;
import com.lorvimex.lorvimex.adapter.ViewpagerAdapter;
import com.lorvimex.lorvimex.adapter.WinnerAdapter;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that doubles as the click listener for the views registered in setListeners, so a
 * single onClick dispatches on the view id.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {

    /**
     * FIRST_PAGE and PAGES are static, so they are shared by every instance and are overwritten
     * each time populateKing runs.
     */
    public static int FIRST_PAGE;
    public static int PAGES;
    /**
     * Multiplier used with PAGES to place FIRST_PAGE in the middle of a range of PAGES times LOOPS
     * positions.
     */
    public static final int LOOPS = 1000;
    /**
     * Static index of the next banner to show; it persists across instances and is wrapped back to
     * 0 in the pager Runnable once it reaches the banner count.
     */
    private static int currentPage;
    ViewPager pager;
    SharedPreference preferences;
    GlobalClass globalClass;
    ImageView loaderGif,diamondGifLeft, diamondGifRight, firstImage, secondImage, thirdImage, whatsappIcon, arrowIcon;
    RelativeLayout expertForumLayout;
    Button expertForumButton;
    CardView noticeCard, starlineCard;
    LinearLayout noticeLayout;
    RecyclerView winnersRecycler, resultsRecycler, starlineRecycler;
    Activity activity;
    /**
     * Each list holds one HashMap per JSON row, keyed by the JSON field names; onCreateView
     * replaces them with new empty lists, and fetch_homescreen only appends to them.
     */
    ArrayList<HashMap<String, String>> gameList, winnerList, bannerList, bazarList, starlineList, bazarResultList;
    Shimmer shimmer;
    ShimmerTextView kingTitle, starlineResultTitle, checkoutTitle, winnerTitle, playMatkaTitle, bulletinTitle, playTitle;
    /**
     * Login fields start as empty strings and are filled in onCreate from SharedPreference; the
     * two contact numbers are filled in onCreateView.
     */
    String userId = "", loginStatus = "", profilePic = "", userName = "", userEmail = "", password = "", userPhone = "", loginVia = "", whatsappNumber, phoneNumber;
    TextView noticeText, phoneText, toolbarTitle;
    Utility utility;

    /**
     * Caches the host activity here so that onCreate, which runs after onAttach, can already use
     * it to find the toolbar and read preferences.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Handles the answer for request code 98, the code used by both permission requests in this
     * class; a grant needs no action, because callPhoneNumber checks the permission again each
     * time it is used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check guards against an empty grantResults array, which arrives when the
        // request is interrupted, so grantResults[0] is only read when it exists.
        if (requestCode == 98 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //No specific task to perform here
            } else {
                Toast.makeText(activity, "Please give call permission from the Settings", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs from onCreate and does nothing once CALL_PHONE is granted; otherwise it sends a request
     * and then calls requestCallPermission, which may show the explanation dialog or send a second
     * request.
     */
    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 98);
            requestCallPermission();
        }
    }

    /**
     * Explains why the permission is needed and offers to open this app's system settings page,
     * the only route left once the system stops showing the permission prompt.
     */
    private void alertPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.permission));
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The settings intent carries a "package:" URI built from this app's package name,
                // so it opens this app's details page; it reuses request code 98 as its activity
                // result code.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                startActivityForResult(intent, 98);
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * shouldShowRequestPermissionRationale is true after an earlier denial, so in that case the
     * dialog explains the request; otherwise the system prompt is shown directly.
     */
    private void requestCallPermission() {
        // Show an explanation if the user has denied the permission before
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            alertPermission();
        } else {
            // Request the permission.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 98);
        }
    }

    /**
     * Runs before the view exists, so it touches only the activity's toolbar, the preferences and
     * the permission check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar belongs to the activity, so its layout must already be set; the title shows
        // a placeholder until fetch_homescreen hands it to the clock.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.tvTitle);
        toolbarTitle.setText("time");

        //Reading saved login details
        preferences = new SharedPreference();
        // The application context is cast to GlobalClass, so the manifest must declare GlobalClass
        // as the application class or this cast throws ClassCastException.
        globalClass = (GlobalClass) activity.getApplicationContext();
        loginStatus = preferences.getValue(activity, "login_status");
        userId = preferences.getValue(activity, "user_id");
        profilePic = preferences.getValue(activity, "profile_pic");
        userName = preferences.getValue(activity, "user_name");
        userEmail = preferences.getValue(activity, "user_email");
        password = preferences.getValue(activity, "pass");
        userPhone = preferences.getValue(activity, "user_phone");
        loginVia = preferences.getValue(activity, "via");
        utility = new Utility();

        // Logs each saved login value for debugging; the password is printed as a fixed mask and
        // never read into the message.
        Log.e("TAG", "login_status " + loginStatus);
        Log.e("TAG", "user_id " + userId);
        Log.e("TAG", "pic " + profilePic);
        Log.e("TAG", "name " + userName);
        Log.e("TAG", "email " + userEmail);
        Log.e("TAG", "password ****");
        Log.e("TAG", "phone " + userPhone);
        Log.e("TAG", "via " + loginVia);

        checkCallPermission();
    }

    /**
     * Inflates the layout, binds views, starts animations and the network load, and registers
     * click listeners; the order matters because fetch_homescreen's callback fills views and lists
     * that must already be assigned here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);

        //Current App Screen
        globalClass.setFrag(0);

        // Fresh lists for each new view, so rows parsed for an earlier view are not carried over
        // when the view is rebuilt.
        gameList = new ArrayList<HashMap<String, String>>();
        winnerList = new ArrayList<HashMap<String, String>>();
        bannerList = new ArrayList<HashMap<String, String>>();
        bazarResultList = new ArrayList<HashMap<String, String>>();
        bazarList = new ArrayList<HashMap<String, String>>();
        starlineList = new ArrayList<HashMap<String, String>>();

        diamondGifLeft = view.findViewById(R.id.img_gif);
        diamondGifRight = view.findViewById(R.id.img_gif1);
        firstImage = view.findViewById(R.id.img);
        secondImage = view.findViewById(R.id.img1);
        thirdImage = view.findViewById(R.id.img2);
        pager = view.findViewById(R.id.pager);
        whatsappIcon = view.findViewById(R.id.ic_whats);
        noticeText = view.findViewById(R.id.tv_notice);
        playMatkaTitle = view.findViewById(R.id.tv_play_matka);
        bulletinTitle = view.findViewById(R.id.tv_bulletin_board);
        phoneText = view.findViewById(R.id.tv_phone);
        phoneText.setVisibility(View.GONE);

        winnerTitle = view.findViewById(R.id.tv_winner);
        checkoutTitle = view.findViewById(R.id.tv_checkout);
        starlineResultTitle = view.findViewById(R.id.tv_starline_result);
        playTitle = view.findViewById(R.id.tv_play);

        expertForumLayout = view.findViewById(R.id.rl_expert_forum);
        kingTitle = view.findViewById(R.id.tv_king);
        expertForumButton = view.findViewById(R.id.btn_expert_forum);

        noticeLayout = view.findViewById(R.id.ll_notice);
        noticeCard = view.findViewById(R.id.card1);
        starlineCard = view.findViewById(R.id.card_starline);
        arrowIcon = view.findViewById(R.id.arrow);

        //Title shimmering
        shimmer = new Shimmer();
        // One Shimmer instance animates all seven titles; onPause cancels it through this same
        // object.
        shimmer.start(playMatkaTitle);
        shimmer.start(bulletinTitle);
        shimmer.start(checkoutTitle);
        shimmer.start(playTitle);
        shimmer.start(winnerTitle);
        shimmer.start(kingTitle);
        shimmer.start(starlineResultTitle);

        //loading gif
        loaderGif = view.findViewById(R.id.img_loader);
        // The looping dice GIF is the loading indicator; the success callbacks hide it and the
        // failure callbacks keep it visible.
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderGif);

        //setting top 2 heading gif
        Glide.with(this)
                .asGif()
                .load(R.raw.diamond)
                .into(diamondGifLeft);
        Glide.with(this)
                .asGif()
                .load(R.raw.diamond)
                .into(diamondGifRight);

        // Winners and results use vertical lists, and focus is turned off so these nested lists do
        // not take focus when the screen opens.
        winnersRecycler = view.findViewById(R.id.recyclerview_winners);
        winnersRecycler.setLayoutManager(new LinearLayoutManager(activity));
        winnersRecycler.setFocusable(false);
        resultsRecycler = view.findViewById(R.id.recyclerview_results);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        resultsRecycler.setFocusable(false);

        starlineRecycler = view.findViewById(R.id.recyclerview_starline_results);
        // The starline results form a two-column grid; the two DividerItemDecoration instances
        // draw lines between rows and between columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        starlineRecycler.setLayoutManager(layoutManager);
        starlineRecycler.addItemDecoration(new DividerItemDecoration(starlineRecycler.getContext(), GridLayoutManager.VERTICAL));
        starlineRecycler.addItemDecoration(new DividerItemDecoration(starlineRecycler.getContext(), GridLayoutManager.HORIZONTAL));
        starlineRecycler.setFocusable(false);

        //Setting phone number and whatsapp number
        phoneNumber = preferences.getValue(activity, "mobile");
        // Both numbers come from preferences saved elsewhere; the phone text then shows the number
        // and tapping it calls that number through callPhoneNumber.
        whatsappNumber = preferences.getValue(activity, "whatsapp");
        phoneText.setVisibility(View.VISIBLE);
        whatsappIcon.setVisibility(View.VISIBLE);
        phoneText.setText(phoneNumber);
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhoneNumber(phoneNumber);
            }
        });

        // The home data is requested only when a network is available; without one, the lists stay
        // empty and the starline card's size check keeps it from navigating.
        if (utility.isNetworkAvailable(activity)) {
            fetch_homescreen();
        }
        setListeners();
        return view;
    }

    /**
     * Uses ACTION_CALL, which dials straight away rather than opening the dialer, so it needs
     * CALL_PHONE at runtime.
     */
    public void callPhoneNumber(String phone) {
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // Without the permission the method returns silently; the request itself happens in
        // checkCallPermission when the fragment is created.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // No call permission, do nothing
            return;
        }
        activity.startActivity(call);
    }

    /**
     * Builds a send link that carries the saved number and a preset greeting, then targets the
     * com.whatsapp package so no other app handles it.
     */
    private void openWhatsApp() {
        // WhatsApp is opened to the saved "whatsapp" number.
        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        try {
            // URLEncoder with UTF-8 turns the greeting's spaces into '+' and escapes the '!', so
            // the text is safe inside the query string; the number is joined as it is.
            String url = "https://api.whatsapp.com/send?phone=" + whatsappNumber + "&text=" + URLEncoder.encode("Hello Admin !", "UTF-8");
            // setPackage limits resolution to that one app, and resolveActivity then returns null
            // when it is not installed, in which case nothing is started and nothing is shown.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            // Only open it when WhatsApp can handle the link
            if (sendIntent.resolveActivity(pm) != null) {
                activity.startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loader, then requests the app-settings endpoint; with status "1" it reads the
     * setting fields and the installed versionName and versionCode into local variables inside the
     * callback.
     */
    private void fetch_app_data() {
        loaderGif.setVisibility(View.VISIBLE);
        String url = "https://results-api.example/api/app_data";
        Log.e("TAG", "url " + url);
        // AsyncHttpClient(80, 443) sets the HTTP and HTTPS ports; the request runs in the
        // background and the handler's callbacks update the views.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.get(url, null, new ResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("TAG", "suc" + response);
                loaderGif.setVisibility(View.GONE);

                String status = response.optString("status");
                String message = response.optString("message");
                JSONObject appObject = response.optJSONObject("app_setting");

                // appObject is read only after the status check, so "app_setting" is expected
                // whenever status is "1".
                if (status.equals("1")) {
                    String appId = appObject.optString("id");
                    String runStatus = appObject.optString("is_run_mode");
                    String name = appObject.optString("name");
                    String appUri = appObject.optString("uri_current");
                    String updatedVersion = appObject.optString("version_code_current");
                    String minimumVersion = appObject.optString("version_code_min");
                    String updateInfo = appObject.optString("update_info");
                    String updateDate = appObject.optString("update_date");

                    // getPackageInfo with flags 0 reads the installed package's own version
                    // fields; NameNotFoundException is caught and logged.
                    PackageInfo pInfo = null;
                    try {
                        pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        String version = pInfo.versionName;
                        int verCode = pInfo.versionCode;

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
                // On failure the loader GIF is left visible and no data is parsed.
                loaderGif.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the home-screen endpoint once; on status "1" it parses every section in a fixed
     * order, feeding adapters, GlobalClass and preferences as each section finishes.
     */
    private void fetch_homescreen() {
        String url = "https://results-api.example/api/home_screen";
        Log.e("TAG", "url " + url);
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        // onSuccess here receives the body already parsed as a JSONObject; any other status leaves
        // every list and view as it was, apart from hiding the loader.
        client.get(url, null, new ResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("TAG", "suc" + response);
                loaderGif.setVisibility(View.GONE);

                String status = response.optString("status");
                String message = response.optString("message");
                // All sections sit under "home_screen"; the date derived from today_time on the
                // next lines is computed before the status check.
                JSONObject mainObject = response.optJSONObject("home_screen");

                //Parsing date
                String startDate = parseDate(mainObject.optString("today_time"));

                if (status.equals("1")) {
                    //Setting time on toolbar
                    MainActivity mainActivity = new MainActivity();
                    // parseTime keeps only the hour, minute and second of the server's today_time,
                    // so the toolbar clock shown by showClock starts from server time rather than
                    // device time.
                    mainActivity.showClock(toolbarTitle, parseTime(mainObject.optString("today_time")));

                    //Getting Bazar List
                    JSONArray bazarArray = mainObject.optJSONArray("bazar");
                    // Each bazar row copies the same six string fields; optString fills in a
                    // default for any absent field instead of throwing.
                    for (int i = 0; i < bazarArray.length(); i++) {
                        HashMap<String, String> bazar = new HashMap<>();
                        JSONObject bazarObject = bazarArray.optJSONObject(i);
                        bazar.put("id", bazarObject.optString("id"));
                        bazar.put("bazar", bazarObject.optString("bazar"));
                        bazar.put("open_time", bazarObject.optString("open_time"));
                        bazar.put("close_time", bazarObject.optString("close_time"));
                        bazar.put("status", bazarObject.optString("status"));
                        bazar.put("created_date", bazarObject.optString("created_date"));
                        bazarList.add(bazar);
                    }
                    // The full bazar list goes to GlobalClass so other screens can read it without
                    // fetching it again.
                    globalClass.setArr_bazar(bazarList);

                    //Getting Starline List
                    JSONArray starlineArray = mainObject.optJSONArray("starline_result");
                    // Starline rows keep seven fields, and the grid adapter is attached only after
                    // the loop, so it sees the complete list.
                    for (int i = 0; i < starlineArray.length(); i++) {
                        HashMap<String, String> starline = new HashMap<>();
                        JSONObject starlineObject = starlineArray.optJSONObject(i);
                        starline.put("id", starlineObject.optString("id"));
                        starline.put("service_digit", starlineObject.optString("service_digit"));
                        starline.put("service_result", starlineObject.optString("service_result"));
                        starline.put("service_time", starlineObject.optString("service_time"));
                        starline.put("submit_status", starlineObject.optString("submit_status"));
                        starline.put("show", starlineObject.optString("show"));
                        starline.put("show_result", starlineObject.optString("show_result"));
                        starlineList.add(starline);
                    }

                    //Starline Adapter setup
                    StarlineAdapterHome starlineAdapterHome = new StarlineAdapterHome(activity, starlineList);
                    starlineRecycler.setAdapter(starlineAdapterHome);

                    //Getting Bazar Result List
                    JSONArray resultArray = mainObject.optJSONArray("bazar_result");
                    // Result rows carry the bazar fields plus open and close digit, result and
                    // stat values; populateResult then binds them to the results list.
                    for (int i = 0; i < resultArray.length(); i++) {
                        HashMap<String, String> result = new HashMap<>();
                        JSONObject resultObject = resultArray.optJSONObject(i);
                        result.put("id", resultObject.optString("id"));
                        result.put("bazar", resultObject.optString("bazar"));
                        result.put("open_time", resultObject.optString("open_time"));
                        result.put("close_time", resultObject.optString("close_time"));
                        result.put("status", resultObject.optString("status"));
                        result.put("created_date", resultObject.optString("created_date"));
                        result.put("open_digit", resultObject.optString("open_digit"));
                        result.put("open_result", resultObject.optString("open_result"));
                        result.put("open_stat", resultObject.optString("open_stat"));
                        result.put("close_digit", resultObject.optString("close_digit"));
                        result.put("close_result", resultObject.optString("close_result"));
                        result.put("close_stat", resultObject.optString("close_stat"));
                        bazarResultList.add(result);
                    }
                    populateResult();

                    //Getting Banners and Winners
                    JSONArray bannerArray = mainObject.optJSONArray("banner");
                    // Banner rows feed the auto-scrolling pager; populateKing must follow this
                    // loop because it reads bannerList.size() for PAGES and the wrap limit.
                    for (int i = 0; i < bannerArray.length(); i++) {
                        HashMap<String, String> banner = new HashMap<>();
                        JSONObject bannerObject = bannerArray.optJSONObject(i);
                        banner.put("username", bannerObject.optString("username"));
                        banner.put("joining_date", bannerObject.optString("joining_date"));
                        banner.put("total_point", bannerObject.optString("total_point"));
                        bannerList.add(banner);
                    }
                    populateKing();
                    // Winner rows keep username, note and created date and are shown by
                    // populateWinners right after this loop.
                    JSONArray winnerArray = mainObject.optJSONArray("winner");
                    for (int i = 0; i < winnerArray.length(); i++) {
                        HashMap<String, String> winner = new HashMap<>();
                        JSONObject winnerObject = winnerArray.optJSONObject(i);
                        winner.put("username", winnerObject.optString("username"));
                        winner.put("note", winnerObject.optString("note"));
                        winner.put("created_date", winnerObject.optString("created_date"));
                        winnerList.add(winner);
                    }
                    populateWinners();

                    //Getting Game Rates List
                    JSONArray gameArray = mainObject.optJSONArray("game");
                    // Game rows are read in server order, and the titles below assume positions 0
                    // to 3 in that order; fewer than four games makes gameList.get throw
                    // IndexOutOfBoundsException.
                    for (int i = 0; i < gameArray.length(); i++) {
                        HashMap<String, String> game = new HashMap<>();
                        JSONObject rateObject = gameArray.optJSONObject(i);
                        game.put("id", rateObject.optString("id"));
                        game.put("game", rateObject.optString("game"));
                        game.put("game_slug", rateObject.optString("game_slug"));
                        game.put("bet_amount", rateObject.optString("bet_amount"));
                        game.put("win_amount", rateObject.optString("win_amount"));
                        game.put("status", rateObject.optString("status"));
                        game.put("date", rateObject.optString("date"));
                        gameList.add(game);
                    }
                    // Each title joins name, bet and win amount, e.g. a game named X with bet 10
                    // and win 95 becomes "X (10 : 95)".
                    String singleTitle = gameList.get(0).get("game") + " (" + gameList.get(0).get("bet_amount")
                            + " : " + gameList.get(0).get("win_amount") + ")";
                    String jodiTitle = gameList.get(1).get("game") + " (" + gameList.get(1).get("bet_amount")
                            + " : " + gameList.get(1).get("win_amount") + ")";
                    String singlePattiTitle = gameList.get(2).get("game") + " (" + gameList.get(2).get("bet_amount")
                            + " : " + gameList.get(2).get("win_amount") + ")";
                    String doublePattiTitle = gameList.get(3).get("game") + " (" + gameList.get(3).get("bet_amount")
                            + " : " + gameList.get(3).get("win_amount") + ")";

                    // The four titles are saved under fixed preference keys so other screens can
                    // label their games without this response.
                    preferences.save(activity, "single_title", singleTitle);
                    preferences.save(activity, "jodi_title", jodiTitle);
                    preferences.save(activity, "singlepatti_title", singlePattiTitle);
                    preferences.save(activity, "doublepatti_title", doublePattiTitle);

                    // The full rate list is also kept in GlobalClass; the starline card passes the
                    // same list along as a fragment argument.
                    globalClass.setArr_rates(gameList);

                    //Setting Notice Board
                    JSONObject noticeObject = mainObject.optJSONObject("notice_board");
                    try {
                        // getString, unlike optString, throws JSONException when the key is
                        // missing, which is caught so a missing notice leaves the text unchanged;
                        // Html.fromHtml strips the markup and String.valueOf keeps only the plain
                        // text.
                        String noticeString = String.valueOf(Html.fromHtml(noticeObject.getString("notice_board")));
                        noticeText.setText(noticeString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
                loaderGif.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * All five views share this fragment as their listener, so each id must have a case in onClick
     * to do anything.
     */
    private void setListeners() {
        whatsappIcon.setOnClickListener(this);
        expertForumLayout.setOnClickListener(this);
        expertForumButton.setOnClickListener(this);
        starlineCard.setOnClickListener(this);
        noticeCard.setOnClickListener(this);
    }

    /**
     * Sets the banner adapter and starts a repeating timer that moves the pager one page every
     * 2500 ms, beginning 2500 ms after the call.
     */
    private void populateKing() {
        // With 4 banners, PAGES is 4 and FIRST_PAGE is (4 * 1000) / 2 = 2000.
        PAGES = bannerList.size();
        FIRST_PAGE = (PAGES * LOOPS) / 2;
        pager.setAdapter(new ViewpagerAdapter(activity, bannerList));

        /*After setting the adapter use the timer */
        final Handler handler = new Handler();
        // The Handler is tied to the looper of the thread that runs populateKing, so the Timer
        // thread posts this Runnable and the page change runs there instead of on the Timer
        // thread.
        final Runnable update = new Runnable() {
            public void run() {
                // With 3 banners currentPage cycles 0, 1, 2, then resets to 0, and the
                // post-increment shows the current index before advancing it.
                if (currentPage == bannerList.size()) {
                    currentPage = 0;
                }
                pager.setCurrentItem(currentPage++, true);
            }
        };

        // Each call builds a new Timer whose TimerTask only posts the update Runnable to the
        // handler.
        Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 2500, 2500);
    }

    /**
     * Attaches a new ResultAdapter over the already filled result list.
     */
    private void populateResult() {
        ResultAdapter resultAdapter = new ResultAdapter(activity, bazarResultList);
        resultsRecycler.setAdapter(resultAdapter);
    }

    /**
     * Attaches a new WinnerAdapter over the already filled winner list.
     */
    private void populateWinners() {
        WinnerAdapter winnerAdapter = new WinnerAdapter(activity, winnerList);
        winnersRecycler.setAdapter(winnerAdapter);
    }

    /**
     * Both expert-forum views store frag code 121 and replace the container with
     * FragmentExpertForum, adding the change to the back stack so Back returns here.
     */
    @Override
    public void onClick(View view) {
        FragmentTransaction ft;
        Fragment fragment;
        // Dispatches on the clicked view's id; ids not listed fall through the switch and do
        // nothing.
        switch (view.getId()) {
            case R.id.rl_expert_forum:
                globalClass.setFrag(121);
                fragment = new FragmentExpertForum();
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.framelayout, fragment, "home");
                ft.addToBackStack(null);
                ft.commit();
                break;
            // This button opens the same screen as the layout above, under the same frag code.
            case R.id.btn_expert_forum:
                globalClass.setFrag(121);
                fragment = new FragmentExpertForum();
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.framelayout, fragment, "home");
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.ic_whats:
                openWhatsApp();
                break;
            case R.id.card1:
                // Tapping the notice card toggles the notice body and turns the arrow to 180
                // degrees when the body is open and back to 0 when it is closed.
                if (noticeLayout.getVisibility() == View.VISIBLE) {
                    noticeLayout.setVisibility(View.GONE);
                    arrowIcon.animate().rotationX(0);
                } else {
                    noticeLayout.setVisibility(View.VISIBLE);
                    arrowIcon.animate().rotationX(180);
                }
                break;
            case R.id.card_starline:
                // Navigation waits until at least two games have been parsed, so before
                // fetch_homescreen succeeds the tap does nothing.
                if (gameList.size() > 1) {
                    Bundle params = new Bundle();
                    // ArrayList and HashMap are both Serializable, so the whole rate list fits in
                    // the Bundle under "key" for FragmentStarline to read.
                    params.putSerializable("key", gameList);
                    fragment = new FragmentStarline();
                    fragment.setArguments(params);
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.framelayout, fragment, "home");
                    ft.addToBackStack(null);
                    ft.commit();

                    // Frag code 16 is stored only after the transaction is committed, and only on
                    // this branch.
                    globalClass.setFrag(16);
                }
                break;
        }
    }

    /**
     * Stops the title shimmer started in onCreateView when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        shimmer.cancel();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into day, short month name and year; both formats use
     * the default locale and time zone.
     */
    public String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        // On a ParseException the trace is printed and str stays null, so callers get null rather
        // than an exception for malformed input.
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same parsing as parseDate but keeps only "HH:mm:ss", returning null when the input does not
     * match the pattern.
     */
    public String parseTime(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
