/*
 * Lets the user enter bets on ten digit tabs and send them all to the server in one request. The
 * tab pages broadcast per-digit totals on the local "intentd" action, and the receiver folds these
 * into betAmounts to show a running total. The bets themselves are read back from ten lists held
 * by the application object when the submit button calls placed_bet. The code depends on lifecycle
 * order: onAttach stores the activity that onCreate and setViews use, onCreate reads the
 * arguments, onCreateView builds the views, and onResume then registers the receiver. A successful
 * response stores the new wallet balance and, once the dialog is confirmed, clears the tab forms
 * and the total.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorvimex.lorvimex.model.ModelSingle;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own tab listener, so tapping a tab moves the pager to the same position.
 */
public class FragmentStarDoublePatti extends Fragment implements TabLayout.BaseOnTabSelectedListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    DoublePattiTabAdapter tabAdapter;
    Activity activity;

    /**
     * Holds exactly one entry, the market name from the arguments, and is filled by
     * populateMarket.
     */
    String marketItems[];
    Spinner marketSpinner;
    String marketName;

    /**
     * Holds exactly one entry, the time slot from the arguments, and is filled by populateDate.
     */
    String dateItems[];
    Spinner dateSpinner;

    ArrayList<ModelSingle> modelList;
    /**
     * userId is read from stored preferences both in onCreate and again in setViews; gameId and
     * bazarId come from the fragment arguments and are sent with every bet.
     */
    String userId = "", timeSlot, gameId = "", bazarId = "";
    TextView walletText;
    Button submitButton;
    ImageView loaderImage;
    View rootView;
    NestedScrollView scrollView;
    SharedPreference preference;
    Utility utility;
    /**
     * Ten running totals, one per tab: slots 0 to 8 belong to digits 1 to 9 and slot 9 to digit 0,
     * matching the tab order built in setViews.
     */
    int betAmounts[];
    TextView totalBetText;
    TextView titleText;
    String doublePattiTitle;

    GlobalClass globalClass;

    String spareText = "", otherText = "";

    /**
     * Receives per-digit totals from the tab pages while the fragment is resumed. The "patti"
     * extra picks the slot, "val" replaces that slot's value rather than adding to it, and the
     * shown total is then recomputed from all ten slots. For example, with slot 0 already at 20, a
     * message with patti "3" and val 50 sets slot 2 to 50 and shows "Total Bet: 70". A patti
     * outside "0" to "9" changes nothing, but the total is still redrawn.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int total = 0;
            if (intent.getStringExtra("patti").equals("1")) {
                betAmounts[0] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("2")) {
                betAmounts[1] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("3")) {
                betAmounts[2] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("4")) {
                betAmounts[3] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("5")) {
                betAmounts[4] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("6")) {
                betAmounts[5] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("7")) {
                betAmounts[6] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("8")) {
                betAmounts[7] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("9")) {
                betAmounts[8] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("0")) {
                // Digit 0 maps to the last slot because its tab comes after digit 9.
                betAmounts[9] = intent.getIntExtra("val", 0);
            }

            for (int i = 0; i < betAmounts.length; i++) {
                total = total + betAmounts[i];
            }
            totalBetText.setText("Total Bet: " + total);
        }
    };

    /**
     * Builds the bet list from the ten per-digit lists kept on the application object, in tab
     * order 1 to 9 and then 0. Each key and value is copied into a new map, and a null list is
     * skipped, so an untouched tab adds nothing. The merged list is posted as bet_array fields
     * together with the user, game and market ids.
     */
    private void placed_bet() {
        ArrayList<HashMap<String, Integer>> arr = new ArrayList<HashMap<String, Integer>>();
        ArrayList<HashMap<String, Integer>> arr_double_frag1 = globalClass.getArr_double_frag1();
        if (arr_double_frag1 != null) {
            for (int i = 0; i < arr_double_frag1.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag1.get(i).get("key") + "--" + arr_double_frag1.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                // The copied map keeps only the "key" and "val" entries; any other entry in the
                // source map is dropped.
                map.put("key", arr_double_frag1.get(i).get("key"));
                map.put("val", arr_double_frag1.get(i).get("val"));
                arr.add(map);
            }
        }

        ArrayList<HashMap<String, Integer>> arr_double_frag2 = globalClass.getArr_double_frag2();
        if (arr_double_frag2 != null) {
            for (int i = 0; i < arr_double_frag2.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag2.get(i).get("key") + "--" + arr_double_frag2.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag2.get(i).get("key"));
                map.put("val", arr_double_frag2.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag3 = globalClass.getArr_double_frag3();
        if (arr_double_frag3 != null) {
            for (int i = 0; i < arr_double_frag3.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag3.get(i).get("key") + "--" + arr_double_frag3.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag3.get(i).get("key"));
                map.put("val", arr_double_frag3.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag4 = globalClass.getArr_double_frag4();
        if (arr_double_frag4 != null) {
            for (int i = 0; i < arr_double_frag4.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag4.get(i).get("key") + "--" + arr_double_frag4.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag4.get(i).get("key"));
                map.put("val", arr_double_frag4.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag5 = globalClass.getArr_double_frag5();
        if (arr_double_frag5 != null) {
            for (int i = 0; i < arr_double_frag5.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag5.get(i).get("key") + "--" + arr_double_frag5.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag5.get(i).get("key"));
                map.put("val", arr_double_frag5.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag6 = globalClass.getArr_double_frag6();
        if (arr_double_frag6 != null) {
            for (int i = 0; i < arr_double_frag6.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag6.get(i).get("key") + "--" + arr_double_frag6.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag6.get(i).get("key"));
                map.put("val", arr_double_frag6.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag7 = globalClass.getArr_double_frag7();
        if (arr_double_frag7 != null) {
            for (int i = 0; i < arr_double_frag7.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag7.get(i).get("key") + "--" + arr_double_frag7.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag7.get(i).get("key"));
                map.put("val", arr_double_frag7.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag8 = globalClass.getArr_double_frag8();
        if (arr_double_frag8 != null) {
            for (int i = 0; i < arr_double_frag8.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag8.get(i).get("key") + "--" + arr_double_frag8.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag8.get(i).get("key"));
                map.put("val", arr_double_frag8.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag9 = globalClass.getArr_double_frag9();
        if (arr_double_frag9 != null) {
            for (int i = 0; i < arr_double_frag9.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag9.get(i).get("key") + "--" + arr_double_frag9.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag9.get(i).get("key"));
                map.put("val", arr_double_frag9.get(i).get("val"));
                arr.add(map);
            }
        }
        ArrayList<HashMap<String, Integer>> arr_double_frag0 = globalClass.getArr_double_frag0();
        if (arr_double_frag0 != null) {
            for (int i = 0; i < arr_double_frag0.size(); i++) {
                Log.e("TAG", "arr " + arr_double_frag0.get(i).get("key") + "--" + arr_double_frag0.get(i).get("val"));
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", arr_double_frag0.get(i).get("key"));
                map.put("val", arr_double_frag0.get(i).get("val"));
                arr.add(map);
            }
        }

        // The loader is shown and the button disabled before the request, so another tap cannot
        // resend the bets while this request is in flight; both callbacks undo this.
        loaderImage.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);

        String url = "https://bets.example/api/placed_starline_bet";
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", userId);
        requestParams.put("game_id", gameId);
        requestParams.put("starline_id", bazarId);

        // Each entry becomes its own form field named by its key, so a key of 112 with a value of
        // 10 is sent as bet_array[112]=10.
        for (int i = 0; i < arr.size(); i++) {
            requestParams.put("bet_array[" + arr.get(i).get("key") + "]", arr.get(i).get("val"));
        }

        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + requestParams);

        // The arguments keep the client's default of not patching missing-response errors, and use
        // port 80 for plain connections and 443 for secure ones.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, requestParams, new ResponseHandler() {


            // On failure only a generic toast is shown; the entered bets and the total stay in
            // place, so the user can submit again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                submitButton.setEnabled(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("TAG", "suc2" + jsonObject);

                loaderImage.setVisibility(View.GONE);
                submitButton.setEnabled(true);

                // optString returns an empty string for a missing field, so an absent status never
                // matches "1" and an absent message produces an empty toast.
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");

                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                // Only a status of "1" counts as success; any other value leaves the wallet, the
                // forms and the total unchanged after the toast.
                if (status.equals("1")) {
                    //store the new wallet balance
                    preference.save(activity, "wallet_balance", jsonObject.optString("point"));
                    // The label is filled by reading the balance back from preferences, so it
                    // shows exactly the value that was just stored.
                    walletText.setText(preference.getValue(activity, "wallet_balance"));

                    scrollView.scrollTo(0, 0);
                    utility.hideKeypad(activity);

                    // The forms are cleared only when this dialog is confirmed, so until then the
                    // submitted values stay visible.
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Game")
                            .setContentText("Bet placed successfully!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                    // Clears the tab forms through the adapter, passing the pager
                                    // view that hosts them.
                                    tabAdapter.clearForm(rootView.findViewById(R.id.pager));

                                    //clear total bet
                                    betAmounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                    // Summing the fresh all-zero array always gives 0, so the
                                    // label reads "Total Bet: 0".
                                    int total = 0;
                                    for (int i = 0; i < betAmounts.length; i++) {
                                        total = total + betAmounts[i];
                                    }
                                    totalBetText.setText("Total Bet: " + total);
                                }
                            })
                            .show();
                }
            } // onSuccess

        });

    }

    /**
     * Fills the time spinner with the single time slot from the arguments; its selection listener
     * only clears focus and stores nothing.
     */
    private void populateDate() {
        dateItems = new String[1];
        dateItems[0] = timeSlot;

        DateSpinnerAdapter dateSpinnerAdapter = new DateSpinnerAdapter(activity, R.layout.row_spinner_tv, dateItems);

        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the value selected by the user
                String text = (String) parent.getItemAtPosition(position);
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Fills the market spinner with the single market name from the arguments; as with the time
     * spinner, the listener only clears focus.
     */
    private void populateMarket() {
        marketItems = new String[1];
        marketItems[0] = marketName;

        MarketSpinnerAdapter marketSpinnerAdapter = new MarketSpinnerAdapter(activity, R.layout.row_spinner_tv, marketItems);

        marketSpinner.setAdapter(marketSpinnerAdapter);
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the value selected by the user
                String text = (String) parent.getItemAtPosition(position);
                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Keeps the host activity for later use; onCreate, setViews and the network callbacks all rely
     * on it being set here first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }


    /**
     * The arguments must carry "bazar", "bazar_id", "time" and "game_id"; with no arguments
     * bundle, getArguments returns null and these calls throw. Reading user_id needs the activity
     * that onAttach has already stored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = new SharedPreference();
        userId = preference.getValue(activity, "user_id");
        marketName = getArguments().getString("bazar");
        bazarId = getArguments().getString("bazar_id");
        timeSlot = getArguments().getString("time");
        gameId = getArguments().getString("game_id");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setViews must run before setFrag because setViews is where globalClass is first
        // assigned.
        rootView = inflater.inflate(R.layout.frag_star_double_patti, container, false);

        setViews(rootView);
        globalClass.setFrag(14);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so totals broadcast while
        // the fragment is paused never reach betAmounts.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action must match the one the tab pages broadcast, or the total is never updated.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("intentd"));

    }

    /**
     * Binds every view, restores the title and the wallet balance from preferences, resets the ten
     * totals, builds the digit tabs, and wires the pager, the submit button and both spinners.
     */
    private void setViews(View view) {

        preference = new SharedPreference();
        globalClass = (GlobalClass) activity.getApplicationContext();
        utility = new Utility();
        scrollView = view.findViewById(R.id.ns);
        submitButton = view.findViewById(R.id.btn_signin);

        userId = preference.getValue(activity, "user_id");

        marketSpinner = view.findViewById(R.id.spinner_market);
        dateSpinner = view.findViewById(R.id.spinner_date);

        totalBetText = view.findViewById(R.id.tv_total_bet);

        titleText = view.findViewById(R.id.tv_doublep_title);


        loaderImage = view.findViewById(R.id.img_loader);

        // The animated image is loaded into the loader once; placed_bet only changes its
        // visibility.
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);

        doublePattiTitle = preference.getValue(activity, "doublepatti_title");
        titleText.setText(doublePattiTitle);

        walletText = view.findViewById(R.id.txt_wallet);

        walletText.setText(preference.getValue(activity, "wallet_balance"));

        // The totals restart at zero every time the view is rebuilt.
        betAmounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        modelList = new ArrayList<>();
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.pager);

        // Tabs run 1 to 9 and then 0; the receiver's slot mapping and the list order in placed_bet
        // follow this same order.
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

        // The adapter gets the tab count, ten, and the application object that holds the per-digit
        // lists.
        tabAdapter = new DoublePattiTabAdapter(getChildFragmentManager(), tabLayout.getTabCount(), globalClass);
        viewPager.setAdapter(tabAdapter);
        // Tab taps move the pager through onTabSelected, and the page listener below moves the tab
        // strip when the user swipes, keeping the two in step.
        tabLayout.addOnTabSelectedListener(this);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility.hideKeypad(activity);
                placed_bet();
            }
        });

        populateMarket();
        populateDate();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Draws each entry with its own row layout for both the closed spinner and its drop-down, and
     * reports position 0 as not enabled and every later position as enabled.
     */
    class MarketSpinnerAdapter extends ArrayAdapter<String> {
        private String[] objects;

        public MarketSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;

        }

        /**
         * Inflates a new row on every call, without reusing convertView, and sets its text from
         * the backing array.
         */
        private View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflate your own custom layout
            View row = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);

            ((TextView) row.findViewById(R.id.tv_spin)).setText(objects[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Uses the same row drawing and the same enabled rule as MarketSpinnerAdapter, here for the
     * time-slot spinner.
     */
    class DateSpinnerAdapter extends ArrayAdapter<String> {
        private String[] objects;

        public DateSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;

        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflate your own custom layout
            View row = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);

            ((TextView) row.findViewById(R.id.tv_spin)).setText(objects[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Reformats a date written as a two-digit day, an English short month name and a four-digit
     * year into year-month-day with zero-padded numbers. If parsing fails, the stack trace is
     * printed and null is returned.
     */
    public String parseDate(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String dateOut = null;

        try {
            dateOut = outputFormat.format(inputFormat.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateOut;
    }

    /**
     * Converts "HH:mm:ss" to "hh:mm a"; for example, "14:30:00" becomes "02:30 PM". If the input
     * does not parse, the result is null.
     */
    public String parseTime(String inputDate) {
        // Parsing with a 24-hour pattern and then formatting with a 12-hour pattern is what adds
        // the AM or PM marker.
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        String dateOut = null;

        try {
            dateOut = outputFormat.format(inputFormat.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateOut;
    }

}
