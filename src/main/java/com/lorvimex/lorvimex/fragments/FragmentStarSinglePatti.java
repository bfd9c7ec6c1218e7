/*
 * Shows a single-patti betting screen for one starline market. It has ten tabs labelled 1 to 9 and
 * then 0, whose pages come from SinglePattiTabAdapter, plus market and date spinners that each
 * hold the one value passed in the fragment arguments. While the fragment is resumed, local
 * broadcasts on the action "intent" carry a "patti" tab label and a "val" amount into digitBets,
 * which keeps the total label current. Pressing the place-bet button merges the ten bet lists held
 * on the shared GlobalClass and posts them with the user, game and starline ids. On a "1" status
 * it stores the returned wallet balance and clears the form once the user confirms the success
 * dialog.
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
import com.lorvimex.lorvimex.adapter.SinglePattiTabAdapter;
import com.lorvimex.lorvimex.model.ModelSingle;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the tab listener so that tapping a tab moves the pager. The reverse link, where
 * swiping the pager moves the tab strip, is added in setViews through
 * TabLayoutOnPageChangeListener.
 */
public class FragmentStarSinglePatti extends Fragment implements TabLayout.BaseOnTabSelectedListener {

    /**
     * Set in onAttach and used as the Context for preferences, toasts, spinner adapters and the
     * local broadcast manager, so it must be set before any of those run.
     */
    Activity activity;
    /**
     * userId is read from preferences. gameId and bazarId come from the arguments in onCreate, and
     * bazarId is sent to the server as starline_id.
     */
    String userId = "", gameId = "", bazarId = "";
    String[] marketItems;
    String[] dateItems;
    Spinner marketSpinner, dateSpinner;
    String extraText = "", spareText = "", marketName, gameDate;
    TabLayout tabLayout;
    ViewPager viewPager;
    SinglePattiTabAdapter tabAdapter;
    ArrayList<ModelSingle> models;
    GlobalClass globalClass;
    Button placeBetButton;
    View rootView;
    /**
     * Holds the latest amount per tab. Indexes 0 to 8 belong to tabs "1" to "9" and index 9
     * belongs to tab "0", matching the order the tabs are added.
     */
    int[] digitBets;
    TextView totalBetText, walletText, titleText;
    String singlePattiTitle;
    Utility utility;
    SharedPreference preferences;
    NestedScrollView scrollView;
    ImageView loaderImage;

    /**
     * Merges the bet lists for all ten tabs into one list, shows the loader, and posts every entry
     * as bet_array[key]=val. The button stays disabled until one of the two response callbacks
     * runs.
     */
    private void placed_bet() {

        // Flat list of single-entry copies. Each map keeps only the "key" and "val" integers taken
        // from a tab's list.
        ArrayList<HashMap<String, Integer>> arr = new ArrayList<>();

        // A tab whose list is null is skipped. Otherwise each entry is copied into a new map, so
        // arr never shares map objects with GlobalClass.
        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag1 = globalClass.getArr_single_frag1();
        if (arrGlobalClass_frag1 != null) {
            for (int i = 0; i < arrGlobalClass_frag1.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag1.get(i).get("key") + "--" + arrGlobalClass_frag1.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag1.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag1.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag2 = globalClass.getArr_single_frag2();
        if (arrGlobalClass_frag2 != null) {
            for (int i = 0; i < arrGlobalClass_frag2.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag2.get(i).get("key") + "--" + arrGlobalClass_frag2.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag2.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag2.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag3 = globalClass.getArr_single_frag3();
        if (arrGlobalClass_frag3 != null) {
            for (int i = 0; i < arrGlobalClass_frag3.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag3.get(i).get("key") + "--" + arrGlobalClass_frag3.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag3.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag3.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag4 = globalClass.getArr_single_frag4();
        if (arrGlobalClass_frag4 != null) {
            for (int i = 0; i < arrGlobalClass_frag4.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag4.get(i).get("key") + "--" + arrGlobalClass_frag4.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag4.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag4.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag5 = globalClass.getArr_single_frag5();
        if (arrGlobalClass_frag5 != null) {
            for (int i = 0; i < arrGlobalClass_frag5.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag5.get(i).get("key") + "--" + arrGlobalClass_frag5.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag5.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag5.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag6 = globalClass.getArr_single_frag6();
        if (arrGlobalClass_frag6 != null) {
            for (int i = 0; i < arrGlobalClass_frag6.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag6.get(i).get("key") + "--" + arrGlobalClass_frag6.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag6.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag6.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag7 = globalClass.getArr_single_frag7();
        if (arrGlobalClass_frag7 != null) {
            for (int i = 0; i < arrGlobalClass_frag7.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag7.get(i).get("key") + "--" + arrGlobalClass_frag7.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag7.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag7.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag8 = globalClass.getArr_single_frag8();
        if (arrGlobalClass_frag8 != null) {
            for (int i = 0; i < arrGlobalClass_frag8.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag8.get(i).get("key") + "--" + arrGlobalClass_frag8.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag8.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag8.get(i).get("val"));
                arr.add(tmp);
            }
        }

        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag9 = globalClass.getArr_single_frag9();
        if (arrGlobalClass_frag9 != null) {
            for (int i = 0; i < arrGlobalClass_frag9.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag9.get(i).get("key") + "--" + arrGlobalClass_frag9.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag9.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag9.get(i).get("val"));
                arr.add(tmp);
            }
        }

        // The list for tab 0 is appended last, following the same 1 to 9 then 0 order as the tabs
        // and digitBets.
        ArrayList<HashMap<String, Integer>> arrGlobalClass_frag0 = globalClass.getArr_single_frag0();
        if (arrGlobalClass_frag0 != null) {
            for (int i = 0; i < arrGlobalClass_frag0.size(); i++) {
                Log.e("TAG", "arr " + arrGlobalClass_frag0.get(i).get("key") + "--" + arrGlobalClass_frag0.get(i).get("val"));
                HashMap<String, Integer> tmp = new HashMap<>();
                tmp.put("key", arrGlobalClass_frag0.get(i).get("key"));
                tmp.put("val", arrGlobalClass_frag0.get(i).get("val"));
                arr.add(tmp);
            }
        }

        // The button is disabled before the request starts, so repeated taps cannot post the same
        // bets again while a request is in flight. Both callbacks turn it back on.
        loaderImage.setVisibility(View.VISIBLE);
        placeBetButton.setEnabled(false);

        final RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", gameId);
        params.put("starline_id", bazarId);

        // Each entry becomes its own form field. For example, key 123 with val 50 is sent as field
        // "bet_array[123]" with value 50, and an empty arr sends only the three id fields.
        for (int i = 0; i < arr.size(); i++) {
            params.put("bet_array[" + arr.get(i).get("key") + "]",
                    arr.get(i).get("val"));
        }
        String url = "https://starline-api.example/api/placed_starline_bet";

        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + params);

        // The arguments turn off the library's no-response workaround and use the standard ports
        // 80 for http and 443 for https.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                placeBetButton.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                placeBetButton.setEnabled(true);
                String status = response.optString("status");
                String message = response.optString("message");

                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                if (status.equals("1")) {
                    // The balance in the response field "point" is saved under wallet_balance and
                    // then read back from preferences, so the label shows exactly what was stored.
                    preferences.save(activity, "wallet_balance", response.optString("point"));
                    walletText.setText(preferences.getValue(activity, "wallet_balance"));
                    // Scrolls back to the top and hides the keypad so the wallet label is in view
                    // when the dialog appears.
                    scrollView.scrollTo(0, 0);
                    utility.hideKeypad(activity);

                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Game")
                            .setContentText("Bet placed successfully!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    // The tab pages are cleared only after the user confirms the
                                    // dialog, not when the response arrives.
                                    tabAdapter.clearForm(rootView.findViewById(R.id.pager));
                                    // Replaces the per-tab amounts with zeros. The loop that
                                    // follows therefore always totals 0, and the label reads
                                    // "Total Bet: 0".
                                    digitBets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                    int totalBet = 0;
                                    for (int i = 0; i < digitBets.length; i++) {
                                        totalBet += digitBets[i];
                                    }
                                    totalBetText.setText("Total Bet: " + totalBet);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Fills the date spinner with a single item, the gameDate value received in the arguments
     * under "time".
     */
    private void populateDate() {
        dateItems = new String[1];
        dateItems[0] = gameDate;

        dateSpinner.setAdapter(new DateSpinnerAdapter(activity, R.layout.row_spinner_tv, dateItems));

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);

                // Selecting the item only clears the spinner's focus; no other state changes.
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Fills the market spinner with a single item, the market name received in the arguments under
     * "bazar".
     */
    private void populateMarket() {
        marketItems = new String[1];
        marketItems[0] = marketName;

        marketSpinner.setAdapter(new MarketSpinnerAdapter(activity, R.layout.row_spinner_tv, marketItems));

        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);

                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Converts a day, English abbreviated month name and four-digit year, separated by spaces,
     * into the year-month-day form. It returns null and prints the stack trace when the text does
     * not match the pattern.
     */
    public String parseDate(String time) {
        String inputPattern = "dd MMM yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Turns a 24-hour time such as "14:30:00" into "02:30 PM". Returns null when parsing fails.
     */
    public String parseTime(String time) {
        // HH reads a 24-hour value while hh writes a 12-hour one with an a marker. Locale.ENGLISH
        // keeps the AM and PM markers in English whatever the device language is.
        String inputPattern = "HH:mm:ss";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Binds the views and wires up the screen. globalClass must be assigned before the tab adapter
     * is built, since the adapter receives it, and the spinners are filled last from the
     * marketName and gameDate set in onCreate.
     */
    private void setViews(View v) {

        preferences = new SharedPreference();
        utility = new Utility();

        scrollView = v.findViewById(R.id.ns);

        // Read again here because preferences is recreated in this method. The value is the same
        // one onCreate reads.
        userId = preferences.getValue(activity, "user_id");

        dateSpinner = v.findViewById(R.id.spinner_date);
        marketSpinner = v.findViewById(R.id.spinner_market);
        placeBetButton = v.findViewById(R.id.btn_signin);

        globalClass = ((GlobalClass) activity.getApplicationContext());
        totalBetText = v.findViewById(R.id.tv_total_bet);
        titleText = v.findViewById(R.id.tv_singlep_title);
        loaderImage = v.findViewById(R.id.img_loader);
        // Loads the animated dice resource into the loader image. The image only becomes visible
        // while a bet request is in flight.
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderImage);

        singlePattiTitle = preferences.getValue(activity, "singlepatti_title");

        digitBets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        titleText.setText(singlePattiTitle);

        walletText = v.findViewById(R.id.txt_wallet);
        walletText.setText(preferences.getValue(activity, "wallet_balance"));

        models = new ArrayList<>();
        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.pager);
        // The order of these ten labels decides which index digitBets uses for each "patti"
        // broadcast and matches the order in which placed_bet merges the GlobalClass lists.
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


        // Gets the tab count, which is ten here, and the shared GlobalClass. It uses the child
        // fragment manager so the page fragments belong to this fragment.
        tabAdapter = new SinglePattiTabAdapter(getChildFragmentManager(), tabLayout.getTabCount(), globalClass);

        viewPager.setAdapter(tabAdapter);
        tabLayout.addOnTabSelectedListener(this);
        // Keeps the selected tab in step when the pager is swiped, complementing onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keypad is hidden before the request is built, so any open input is dismissed
                // when the bet is submitted.
                utility.hideKeypad(activity);
                placed_bet();
            }
        });

        populateMarket();
        populateDate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so activity is already set when onCreate reads
        // preferences with it.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences is created here because onCreate runs before setViews. setViews later
        // replaces it with a new instance.
        preferences = new SharedPreference();

        userId = preferences.getValue(activity, "user_id");

        // Expects arguments containing "bazar", "bazar_id", "time" and "game_id". The "time" value
        // is shown as the date in the date spinner.
        marketName = getArguments().getString("bazar");
        bazarId = getArguments().getString("bazar_id");
        gameDate = getArguments().getString("time");
        gameId = getArguments().getString("game_id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container; the fragment manager attaches
        // the returned view.
        rootView = inflater.inflate(R.layout.frag_star_single_patti, container, false);
        setViews(rootView);
        globalClass.setFrag(13);
        return rootView;
    }

    /**
     * Expects each broadcast to carry a "patti" string naming a tab and an int "val", which
     * defaults to 0 when absent. An unknown label changes no amount, but the total is still
     * recomputed and redrawn.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            if (intent.getStringExtra("patti").equals("1")) {
                digitBets[0] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("2")) {
                digitBets[1] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("3")) {
                digitBets[2] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("4")) {
                digitBets[3] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("5")) {
                digitBets[4] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("6")) {
                digitBets[5] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("7")) {
                digitBets[6] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("8")) {
                digitBets[7] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("9")) {
                digitBets[8] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("0")) {
                digitBets[9] = intent.getIntExtra("val", 0);
            }

            // The total is the sum of all ten stored amounts. For example, 10 on tab "1" and 20 on
            // tab "0" shows "Total Bet: 30".
            int totalBet = 0;
            for (int i = 0; i < digitBets.length; i++) {
                totalBet += digitBets[i];
            }
            totalBetText.setText("Total Bet: " + totalBet);

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. Any broadcast sent while the
        // fragment is paused is not recorded in digitBets.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only for the action string "intent" from the local broadcast manager, and only
        // from resume until pause.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("intent"));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the page with the same index as the chosen tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Renders market names through row_spinner_tv. Both the closed view and the dropdown go
     * through getCustomView, so they look the same.
     */
    class MarketSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Keeps its own reference to the array passed in, which getCustomView indexes by position.
         */
        private String[] objects;

        public MarketSpinnerAdapter(Context context, int layout, String[] objects) {
            super(context, layout, objects);

            this.objects = objects;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row_spinner_tv view on each call, without using convertView, and writes
         * the item text into its tv_spin field.
         */
        private View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflate the custom spinner item xml file
            View v = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);

            // Get the spinner item TextView reference
            TextView tvItem = v.findViewById(R.id.tv_spin);

            tvItem.setText(objects[position]);

            // Return the modified view
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Reports position 0 as not enabled and every later position as enabled.
            if (position == 0) {
                // Disable the first item from Spinner
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Matches the market adapter line for line but renders the date items.
     */
    class DateSpinnerAdapter extends ArrayAdapter<String> {
        private String[] objects;

        public DateSpinnerAdapter(Context context, int layout, String[] objects) {
            super(context, layout, objects);

            this.objects = objects;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflate the custom spinner item xml file
            View v = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);

            // Get the spinner item TextView reference
            TextView tvItem = v.findViewById(R.id.tv_spin);

            // Shows the string at this position in the array passed to the constructor.
            tvItem.setText(objects[position]);

            // Return the modified view
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Uses the same rule as the market adapter: position 0 is reported as not enabled, all
            // others as enabled.
            if (position == 0) {
                // Disable the first item from Spinner
                return false;
            } else {
                return true;
            }
        }
    }
}
