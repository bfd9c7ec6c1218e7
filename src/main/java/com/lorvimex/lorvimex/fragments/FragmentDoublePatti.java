/*
 * Builds a betting screen where the user picks a market and a date from two spinners, enters
 * amounts across ten tabbed pager pages, and submits them. onCreateView wires the views and adds a
 * "Select Market" placeholder. If the network is available, it fetches the market list (getBazar
 * turns each server market into an open and a close entry, then calls populateMarket) and fills
 * the date spinner. Per-tab totals arrive as local broadcasts, received only between onResume and
 * onPause, and are summed into the "Total Bet" text. placed_bet gathers the per-tab bet lists held
 * in GlobalClass, posts them with the chosen market, type and date, and on success stores the new
 * wallet balance and clears the form. The spinner listeners are the only writers of bazarId,
 * bazarType and betDate, and the bet button checks all three before sending.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.DoublePattiTabAdapter;
import com.lorvimex.lorvimex.model.ModelMarket;
import com.lorvimex.lorvimex.model.ModelSingle;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own tab-selection listener, so tapping a tab moves the pager; swiping the pager is
 * fed back to the tabs by a TabLayoutOnPageChangeListener added in onCreateView.
 */
public class FragmentDoublePatti extends Fragment implements TabLayout.BaseOnTabSelectedListener {

    View rootView;
    /**
     * Set in onAttach and used as the Context for preferences, toasts, the broadcast manager and
     * spinner row inflation, so it must be assigned before onCreateView runs.
     */
    Activity activity;
    SharedPreference sharedPreference;
    GlobalClass globalClass;
    ImageView loaderImage;
    Utility utility;

    ArrayList<ModelSingle> singleModels;
    ArrayList<ModelMarket> markets;
    /**
     * marketNames is rebuilt by populateMarket from markets, index for index, so a spinner
     * position maps straight back to markets.get(position); dateOptions holds the hint plus three
     * display dates.
     */
    String[] marketNames, dateOptions;

    /**
     * gameId is a fixed value sent with every bet. bazarId, bazarType and betDate start empty, and
     * the place-bet click refuses to send while any of them is still empty.
     */
    String userId="", gameId="4", bazarId="", bazarType="", betDate="", doublePattiTitle;
    /**
     * Ten running per-tab totals: index 0 to 8 hold tabs "1" to "9", and index 9 holds tab "0",
     * matching the order the tabs are added.
     */
    int[] pattiBets;

    TabLayout tabLayout;
    ViewPager viewPager;
    TextView totalBetText, walletText, titleText;
    Button placeBetButton;
    Spinner marketSpinner, dateSpinner;

    NestedScrollView scrollView;
    DoublePattiTabAdapter tabAdapter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_doublepatti, container, false);
        sharedPreference = new SharedPreference();
        // The application object is shared with the tab adapter and holds the per-tab bet lists
        // that placed_bet reads when sending.
        globalClass = (GlobalClass) activity.getApplicationContext();
        globalClass.setFrag(4);
        utility = new Utility();
        scrollView = rootView.findViewById(R.id.ns);
        placeBetButton = rootView.findViewById(R.id.btn_signin);
        // Read once per view creation, so a later change to the stored user id is only picked up
        // when the view is created again.
        userId = sharedPreference.getValue(activity, "user_id");
        marketSpinner = rootView.findViewById(R.id.spinner_market);
        dateSpinner = rootView.findViewById(R.id.spinner_date);
        totalBetText = rootView.findViewById(R.id.tv_total_bet);

        titleText = rootView.findViewById(R.id.tv_doublep_title);

        loaderImage = rootView.findViewById(R.id.img_loader);
        // Glide plays an animated GIF in the loader image; getBazar and placed_bet show it while a
        // request is pending and hide it in both the success and failure callbacks.
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderImage);

        doublePattiTitle = sharedPreference.getValue(activity, "doublepatti_title");
        titleText.setText(doublePattiTitle);

        walletText = rootView.findViewById(R.id.txt_wallet);
        // Shows the stored balance; after a successful bet, placed_bet overwrites both the
        // preference and this text with the server's "point" value.
        walletText.setText(sharedPreference.getValue(activity, "wallet_balance"));

        // Every tab total starts at zero until its page broadcasts a value.
        pattiBets = new int[]{0,0,0,0,0,0,0,0,0,0};

        singleModels = new ArrayList<>();

        //TAB-------------------------------------------------------------------------------------
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);
        // Tab order matters: each tab's position is used as the pager page index, and the last
        // tab, labelled "0", is position 9, which is also its pattiBets slot.
        tabLayout.addTab(tabLayout.newTab().setText("1"));
        tabLayout.addTab(tabLayout.newTab().setText("2"));
        tabLayout.addTab(tabLayout.newTab().setText("3"));
        tabLayout.addTab(tabLayout.newTab().setText("4"));
        tabLayout.addTab(tabLayout.newTab().setText("5"));
        tabLayout.addTab(tabLayout.newTab().setText("6"));
        tabLayout.addTab(tabLayout.newTab().setText("7"));
        tabLayout.addTab(tabLayout.newTab().setText("8"));
        tabLayout.addTab(tabLayout.newTab().setText("9"));
        tabLayout.addTab(tabLayout.newTab().setText("0"));
        // The adapter is given the tab count, ten here, so the pager has one page per tab; it also
        // receives the shared GlobalClass.
        tabAdapter = new DoublePattiTabAdapter(getChildFragmentManager(),
                tabLayout.getTabCount(), globalClass);
        viewPager.setAdapter(tabAdapter);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //SPINNER---------------------------------------------------------------------------------
        markets = new ArrayList<>();
        // Placeholder entry at index 0 with empty fields, which keeps markets aligned with the
        // spinner. Position 0 is the greyed hint, and real entries start at 1. isEnabled rejects
        // position 0 before checking its status, so the empty status never matters.
        ModelMarket market = new ModelMarket();
        market.setId("");
        market.setBazar("Select Market");
        market.setOpen_close("");
        market.setActive("");
        market.setStatus("");
        market.setCreated_date("");
        market.setOpen_active_status("");
        market.setClose_active_status("");
        markets.add(market);

        // Checks run in order (market, then date, then type), and the first empty value shows a
        // toast and stops. For any market picked from the list, bazarType is "open" or "close",
        // because it is set in the same step as bazarId.
        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bazarId.isEmpty()){
                    Toast.makeText(activity, "Select Market", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (betDate.isEmpty()){
                    Toast.makeText(activity, "Select Date", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (bazarType.isEmpty()){
                    Toast.makeText(activity, "Select Type", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    // When the network check fails, the click does nothing and shows no message.
                    if (utility.isNetworkAvailable(activity)){
                        utility.hideKeypad(activity);
                        placed_bet();
                    }
                }
            }
        });

        // Without network at creation time, neither spinner gets an adapter. bazarId then stays
        // empty, so every bet tap stops at "Select Market".
        if (utility.isNetworkAvailable(activity)){
            getBazar();
            populateDate();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so tab updates are only applied while this
        // fragment is in the foreground; broadcasts sent while paused do not change pattiBets.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only local broadcasts with the action "intentd" reach the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("intentd"));
    }

    /**
     * Each broadcast names a tab in "patti" and its total in "val". That tab's slot is
     * overwritten, not added to, and all ten slots are then summed. Example: tab "1" sends 20 and
     * tab "0" sends 50, so pattiBets[0]=20, pattiBets[9]=50, and the text reads "Total Bet: 70". A
     * missing "val" stores 0. A label outside "0" to "9" changes no slot but still refreshes the
     * text.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("patti").equals("1"))
                pattiBets[0] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("2"))
                pattiBets[1] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("3"))
                pattiBets[2] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("4"))
                pattiBets[3] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("5"))
                pattiBets[4] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("6"))
                pattiBets[5] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("7"))
                pattiBets[6] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("8"))
                pattiBets[7] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("9"))
                pattiBets[8] = intent.getIntExtra("val", 0);
            else if (intent.getStringExtra("patti").equals("0"))
                pattiBets[9] = intent.getIntExtra("val", 0);

            // Summing from scratch on every broadcast means a repeated message for the same tab
            // replaces its amount rather than counting it twice.
            int t = 0;
            for (int i = 0; i < pattiBets.length; i++){
                t += pattiBets[i];
            }
            totalBetText.setText("Total Bet: "+t);
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab's position is the same as its pager page index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void getBazar(){

        loaderImage.setVisibility(View.VISIBLE);

        String url = "https://bets.example/api/bazar_list_get_status";
        Log.e("TAG", "url " + url);

        // A new client per request, using ports 80 and 443 for http and https.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // Loopj delivers these callbacks on the thread that started the request, here the main
        // thread, so they touch views directly.
        client.get(url, null, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headerArray, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                // On failure, markets keeps only the placeholder and populateMarket is not called,
                // so the market spinner gets no adapter.
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headerArray, JSONObject response) {
                Log.e("TAG", "suc2" + response);

                loaderImage.setVisibility(View.GONE);
                // optString returns an empty string for a missing key, so a response without
                // "status" takes the non-"1" path.
                String status = response.optString("status");
                String message = response.optString("message");
                JSONArray dataArray = response.optJSONArray("bazar_list");


                // The market list is only filled and bound when status is "1". On any other
                // status populateMarket is never called and the market spinner
                // gets no adapter.
                if (status.equals("1")){
                    // Each server market becomes two entries with the same id: open first, then
                    // close. Example: a market "Alpha" with open_time 10:00:00 and close_time
                    // 21:30:00 yields "Alpha Open 10:00 AM" and "Alpha Close 09:30 PM". The close
                    // entry stores close_active_status in open_active_status, because that is the
                    // field the adapter tests for "disabled".
                    for (int i = 0; i < dataArray.length(); i++){
                        try {
                            JSONObject o = dataArray.getJSONObject(i);

                            ModelMarket m = new ModelMarket();
                            m.setId(o.optString("id"));
                            m.setBazar(o.optString("bazar")+" Open "+parseTime(o.optString("open_time")));
                            m.setOpen_close("open");
                            m.setActive(o.optString("open_active_status"));
                            m.setStatus(o.optString("status"));
                            m.setCreated_date(o.optString("created_date"));
                            m.setOpen_active_status(o.optString("open_active_status"));
                            markets.add(m);

                            ModelMarket m1 = new ModelMarket();
                            m1.setId(o.optString("id"));
                            m1.setBazar(o.optString("bazar")+" Close "+parseTime(o.optString("close_time")));
                            m1.setOpen_close("close");
                            m1.setActive(o.optString("close_active_status"));
                            m1.setStatus(o.optString("status"));
                            m1.setCreated_date(o.optString("created_date"));
                            m1.setOpen_active_status(o.optString("close_active_status"));
                            markets.add(m1);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called once, after the loop, so the spinner is bound with the full list.
                    populateMarket();
                }
            }

        });
    }

    private void placed_bet() {

        // Collects the ten per-tab lists from GlobalClass in tab order "1" to "9", then "0". Each
        // entry is copied into a new map holding only "key" and "val", and a null list, for a tab
        // with no stored bets, is skipped.
        ArrayList<HashMap<String, Integer>> bets = new ArrayList<>();



        ArrayList<HashMap<String, Integer>> doublep1 = globalClass.getArr_double_frag1();

        if (doublep1!=null){
            for (int i = 0; i < doublep1.size(); i++){
                Log.e("TAG", "arr "+doublep1.get(i).get("key")+"--"+doublep1.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep1.get(i).get("key"));
                map.put("val", doublep1.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep2 = globalClass.getArr_double_frag2();

        if (doublep2!=null){
            for (int i = 0; i < doublep2.size(); i++){
                Log.e("TAG", "arr "+doublep2.get(i).get("key")+"--"+doublep2.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep2.get(i).get("key"));
                map.put("val", doublep2.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep3 = globalClass.getArr_double_frag3();

        if (doublep3!=null){
            for (int i = 0; i < doublep3.size(); i++){
                Log.e("TAG", "arr "+doublep3.get(i).get("key")+"--"+doublep3.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep3.get(i).get("key"));
                map.put("val", doublep3.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep4 = globalClass.getArr_double_frag4();

        if (doublep4!=null){
            for (int i = 0; i < doublep4.size(); i++){
                Log.e("TAG", "arr "+doublep4.get(i).get("key")+"--"+doublep4.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep4.get(i).get("key"));
                map.put("val", doublep4.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep5 = globalClass.getArr_double_frag5();

        if (doublep5!=null){
            for (int i = 0; i < doublep5.size(); i++){
                Log.e("TAG", "arr "+doublep5.get(i).get("key")+"--"+doublep5.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep5.get(i).get("key"));
                map.put("val", doublep5.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep6 = globalClass.getArr_double_frag6();

        if (doublep6!=null){
            for (int i = 0; i < doublep6.size(); i++){
                Log.e("TAG", "arr "+doublep6.get(i).get("key")+"--"+doublep6.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep6.get(i).get("key"));
                map.put("val", doublep6.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep7 = globalClass.getArr_double_frag7();

        if (doublep7!=null){
            for (int i = 0; i < doublep7.size(); i++){
                Log.e("TAG", "arr "+doublep7.get(i).get("key")+"--"+doublep7.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep7.get(i).get("key"));
                map.put("val", doublep7.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep8 = globalClass.getArr_double_frag8();

        if (doublep8!=null){
            for (int i = 0; i < doublep8.size(); i++){
                Log.e("TAG", "arr "+doublep8.get(i).get("key")+"--"+doublep8.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep8.get(i).get("key"));
                map.put("val", doublep8.get(i).get("val"));
                bets.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> doublep9 = globalClass.getArr_double_frag9();

        if (doublep9!=null){
            for (int i = 0; i < doublep9.size(); i++){
                Log.e("TAG", "arr "+doublep9.get(i).get("key")+"--"+doublep9.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep9.get(i).get("key"));
                map.put("val", doublep9.get(i).get("val"));
                bets.add(map);
            }
        }

        // Tab "0" is gathered last, matching its position as the final tab.
        ArrayList<HashMap<String, Integer>> doublep0 = globalClass.getArr_double_frag0();

        if (doublep0!=null){
            for (int i = 0; i < doublep0.size(); i++){
                Log.e("TAG", "arr "+doublep0.get(i).get("key")+"--"+doublep0.get(i).get("val"));

                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", doublep0.get(i).get("key"));
                map.put("val", doublep0.get(i).get("val"));
                bets.add(map);
            }
        }
        // The loader is shown and the button disabled, so a second tap cannot send while this post
        // is pending; both callbacks turn the button back on.
        loaderImage.setVisibility(View.VISIBLE);
        placeBetButton.setEnabled(false);

        // Form fields sent with every bet; with no collected bets, the request still goes out with
        // just these five.
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", gameId);
        params.put("bazar_id", bazarId);
        params.put("bazar_type", bazarType);
        params.put("bet_date", betDate);

        // Each bet becomes a field named bet_array[key] holding its amount; for example, key 112
        // with val 10 gives "bet_array[112]" = 10. RequestParams keeps one value per name, so if
        // two tabs hold the same key, the one put last wins.
        for (int i = 0; i < bets.size(); i++){
            params.put("bet_array["+bets.get(i).get("key")+"]", bets.get(i).get("val"));
        }

        String url = "https://bets.example/api/placed_bet";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + params);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, params, new ResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headerArray, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                placeBetButton.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerArray, JSONObject response) {
                Log.e("TAG", "suc2" + response);

                loaderImage.setVisibility(View.GONE);
                placeBetButton.setEnabled(true);

                String status = response.optString("status");
                String message = response.optString("message");

                // The server message is shown for every parsed response, whether or not the bet
                // was accepted.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (status.equals("1")){
                    // The server's "point" value becomes the new balance; it is saved first and
                    // then read back for display.
                    sharedPreference.save(activity, "wallet_balance", response.optString("point"));
                    walletText.setText(sharedPreference.getValue(activity, "wallet_balance"));
                    // Scrolls back to the top so the updated wallet text is in view.
                    scrollView.scrollTo(0,0);

                    utility.hideKeypad(activity);
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Game")
                            .setContentText("Bet placed successfully!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // Once the dialog is dismissed, the adapter is asked to clear
                                    // the pager's pages, and pattiBets is replaced with zeros, so
                                    // the loop below always sums to 0 and the text reads "Total
                                    // Bet: 0".
                                    tabAdapter.clearForm(rootView.findViewById(R.id.pager));
                                    pattiBets = new int[]{0,0,0,0,0,0,0,0,0,0};
                                    int t = 0;
                                    for (int i = 0; i < pattiBets.length; i++){
                                        t += pattiBets[i];
                                    }
                                    totalBetText.setText("Total Bet: "+t);
                                }
                            })
                            .show();
                }
            }

        });

    }

    private void populateDate() {
        // Four entries: the hint at index 0, then today, tomorrow and the day after. Loop pass i
        // adds i-1 days, so passes 1, 2 and 3 add 0, 1 and 2.
        dateOptions = new String[4];
        dateOptions[0] = "Select Date";
        // Locale.ENGLISH keeps month abbreviations in English whatever the device language, so
        // parseDate, which uses the same pattern and locale, can read them back.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);

        for (int i = 1; i < 4; ++i) {

            // A fresh Calendar on each pass keeps the offsets from accumulating; Calendar.add
            // rolls over month and year ends.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i-1);
            String day = sdf.format(c.getTime());
            Log.e("TAG", "day "+day);
            dateOptions[i] = day;
        }

        dateSpinner.setAdapter(new DateSpinnerAdapter(activity, R.layout.row_spinner_tv, dateOptions));
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItemText = (String) parent.getItemAtPosition(position);
                // If user change the default selection
                // First item is disable and it is used for hint
                if(position > 0){
                    // The spinner's initial selection at position 0 also fires this listener,
                    // which is why position 0 is ignored. Other positions store the date converted
                    // to the server's yyyy-MM-dd form.
                    betDate = parseDate(dateOptions[position]);

                    // Notify the selected item text
                    Toast.makeText
                            (activity, "Selected : " + selectedItemText, Toast.LENGTH_SHORT)
                            .show();
                }
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void populateMarket() {

        // Names are copied in list order, including the placeholder, so spinner positions and
        // markets indexes match.
        marketNames = new String[markets.size()];
        for (int i = 0; i < markets.size(); i++){
            marketNames[i] = markets.get(i).getBazar();
        }
        marketSpinner.setAdapter(new MarketSpinnerAdapter(activity, R.layout.row_spinner_tv, marketNames));
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItemText = (String) parent.getItemAtPosition(position);
                // If user change the default selection
                // First item is disable and it is used for hint
                if(position > 0){
                    // The open and close entries of one market share an id, so bazarType is what
                    // tells them apart in the request.
                    bazarId = markets.get(position).getId();
                    bazarType = markets.get(position).getOpen_close();

                    // Notify the selected item text
                    Toast.makeText
                            (activity, "Selected : " + selectedItemText, Toast.LENGTH_SHORT)
                            .show();
                }
                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Converts a display date in "dd MMM yyyy" form to "yyyy-MM-dd" with a numeric month,
     * returning null if parsing fails. Its input comes from populateDate, which uses the same
     * pattern and locale.
     */
    public String parseDate(String s) {

        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String d = null;
        try {
            d = output.format(df.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reformats a server "HH:mm:ss" time to "hh:mm a". For example, "21:30:00" becomes "09:30 PM".
     * On a parse failure it returns null, and the market label then ends in "null".
     */
    public String parseTime(String s) {

        // The server time is 24-hour.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // "hh" is 12-hour with a leading zero and "a" adds AM or PM, so midnight "00:15:00"
        // becomes "12:15 AM".
        SimpleDateFormat output = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        String d = null;
        try {
            d = output.format(df.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads the outer markets list to decide each row's enabled state, so objects and markets must
     * stay the same length and order, which populateMarket ensures.
     */
    class MarketSpinnerAdapter extends ArrayAdapter<String> {

        // Initialize variables
        private String[] objects;

        public MarketSpinnerAdapter(@NonNull Context context,
                                    int resource, String[] objects) {
            super(context, resource,objects);
            this.objects = objects;
        }

        private View getCustomView(int position,
                                   View convertView, ViewGroup parent) {
            // A new row is inflated on every call, without reusing convertView; the same layout
            // serves both the closed spinner and its dropdown.
            LayoutInflater inflater =
                    LayoutInflater.from(activity);
            View view = inflater.inflate(
                    R.layout.row_spinner_tv,parent,false);

            // Initialize TextView
            TextView label = view.findViewById(R.id.tv_spin);
            // Set text on TextView
            label.setText(objects[position]);



            // Validate spinner selected item position
            if(position == 0 || markets.get(position).getOpen_active_status().equals("disabled")){
                // The greyed, disabled look covers the hint and any entry whose status is exactly
                // "disabled"; isEnabled applies the same test, so greyed rows also cannot be
                // picked.
                label.setTextColor(Color.GRAY);
                label.setEnabled(false);
            }
            else {
                label.setEnabled(true);
                label.setTextColor(Color.BLACK);
            }

            // Return spinner view
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // The match is exact, so any other status, including an empty one, counts as enabled.
            if(position == 0){
                // Spinner first item is disabled
                return false;
            }else {
                // Other items are enabled unless the market is disabled
                return markets.get(position).getOpen_active_status().equals("disabled") ? false : true;
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position,convertView,parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * Same row handling as MarketSpinnerAdapter, but without a markets lookup: only the hint at
     * position 0 is greyed and unselectable.
     */
    class DateSpinnerAdapter extends ArrayAdapter<String> {

        // Initialize variables
        private String[] objects;

        public DateSpinnerAdapter(@NonNull Context context,
                                    int resource, String[] objects) {
            super(context, resource,objects);
            this.objects = objects;
        }

        private View getCustomView(int position,
                                   View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    LayoutInflater.from(activity);
            View view = inflater.inflate(
                    R.layout.row_spinner_tv,parent,false);

            // Initialize TextView
            TextView label = view.findViewById(R.id.tv_spin);
            // Set text on TextView
            label.setText(objects[position]);



            // Validate spinner selected item position
            if(position == 0 ){
                // Greys out the "Select Date" hint, matching isEnabled returning false for
                // position 0.
                label.setTextColor(Color.GRAY);
                label.setEnabled(false);
            }
            else {
                label.setEnabled(true);
                label.setTextColor(Color.BLACK);
            }

            // Return spinner view
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            if(position == 0){
                // Spinner first item is disabled
                return false;
            }else {
                // Spinner other items are enabled
                return true;
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            // Both the dropdown rows and the closed spinner use getCustomView, so the hint stays
            // grey in either place.
            return getCustomView(position,convertView,parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }
}
