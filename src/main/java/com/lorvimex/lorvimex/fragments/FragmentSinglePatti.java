/*
 * Shows a betting form for one game: ten numbered tabs of inputs, a market spinner, a date
 * spinner, a running total and a place-bet button. On creation it fetches the market list from the
 * server, fills the date spinner locally and wires the tabs to a pager. The tab pages report their
 * amounts by local broadcast, which updates the total, and they keep their entries in the shared
 * GlobalClass lists. placed_bet reads those lists when the button is pressed, after the market and
 * date have been chosen. It posts one combined request and refreshes the wallet from the reply.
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
import com.lorvimex.lorvimex.adapter.SinglePattiTabAdapter;
import com.lorvimex.lorvimex.model.ModelMarket;
import com.lorvimex.lorvimex.model.ModelSingle;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentSinglePatti extends Fragment implements TabLayout.BaseOnTabSelectedListener {

    //region variable
    Activity activity;
    /**
     * Read from SharedPreference in onCreateView and sent as user_id with every bet.
     */
    String userId = "";
    String gameId = "3";
    /**
     * bazarId and bazarType stay empty until a market row past the placeholder is picked, and the
     * place-bet click refuses to proceed while either is empty.
     */
    String bazarId = "";
    String bazarType = "";
    /**
     * Holds the chosen date in yyyy-MM-dd form, as produced by parseDate from the spinner label.
     */
    String betDate = "";
    /**
     * One running amount per tab: indexes 0 to 8 belong to tabs "1" to "9" and index 9 to tab "0",
     * so the total equals the sum of the array.
     */
    int pattiCounts[];
    String singlePattiTitle;
    //endregion

    //region layout
    TabLayout tabLayout;
    ViewPager viewPager;
    Spinner marketSpinner, dateSpinner;
    Button placeBetButton;
    TextView totalBetText, walletText;
    TextView titleView;
    ImageView loaderImage;
    NestedScrollView scrollView;
    View rootView;
    //endregion

    //region custom
    String[] marketOptions, dateOptions;
    SharedPreference preferences;
    Utility utility;
    /**
     * Index 0 is always the "Select Market" placeholder, so each list index matches the same row
     * in the market spinner and in marketOptions.
     */
    ArrayList<ModelMarket> marketList;
    ArrayList<ModelSingle> singleList;
    SinglePattiTabAdapter tabAdapter;
    GlobalClass globalClass;
    //endregion

    public FragmentSinglePatti() {
        // Required empty public constructor
    }


    /**
     * The Activity is cached here because onCreateView, the spinner adapters, the HTTP callbacks
     * and the receiver all use it as their Context, so this must run before any of them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Builds the view, restores the title and wallet text from preferences, sets up tabs and the
     * placeholder market, and starts the market request. The market spinner is filled only later,
     * when that request succeeds.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_singlepatti, container, false);

        preferences = new SharedPreference();
        utility = new Utility();

        scrollView = rootView.findViewById(R.id.ns);

        // Read once per view creation, so a user change is not seen until the view is rebuilt.
        userId = preferences.getValue(activity, "user_id");

        marketSpinner = rootView.findViewById(R.id.spinner_market);
        dateSpinner = rootView.findViewById(R.id.spinner_date);
        placeBetButton = rootView.findViewById(R.id.btn_signin);

        // The cast works only if the application class is GlobalClass, which also holds the
        // per-tab bet lists that placed_bet reads.
        globalClass = (GlobalClass) activity.getApplicationContext();
        globalClass.setFrag(3);

        totalBetText = rootView.findViewById(R.id.tv_total_bet);

        titleView = rootView.findViewById(R.id.tv_singlep_title);
        loaderImage = rootView.findViewById(R.id.img_loader);
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);

        singlePattiTitle = preferences.getValue(activity, "singlepatti_title");

        // Reset on every view creation, so the total starts at zero even if the pages still hold
        // earlier values.
        pattiCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        titleView.setText(singlePattiTitle);

        walletText = rootView.findViewById(R.id.txt_wallet);

        walletText.setText(preferences.getValue(activity, "wallet_balance"));

        singleList = new ArrayList<>();

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);

        //Adding the tabs using addTab() method
        tabLayout.addTab(tabLayout.newTab().setText("1"));
        // Tabs are added in the order 1 to 9, then 0; the broadcast receiver relies on this order
        // when it maps a patti digit to a pattiCounts index.
        tabLayout.addTab(tabLayout.newTab().setText("2"));
        tabLayout.addTab(tabLayout.newTab().setText("3"));
        tabLayout.addTab(tabLayout.newTab().setText("4"));
        tabLayout.addTab(tabLayout.newTab().setText("5"));
        tabLayout.addTab(tabLayout.newTab().setText("6"));
        tabLayout.addTab(tabLayout.newTab().setText("7"));
        tabLayout.addTab(tabLayout.newTab().setText("8"));
        tabLayout.addTab(tabLayout.newTab().setText("9"));
        tabLayout.addTab(tabLayout.newTab().setText("0"));

        //Creating our pager adapter
        tabAdapter = new SinglePattiTabAdapter(getChildFragmentManager(), tabLayout.getTabCount(), globalClass);

        //Adding adapter to pager
        viewPager.setAdapter(tabAdapter);
//region on page change listener
        tabLayout.addOnTabSelectedListener(this);

        // Together with the tab listener above, this keeps tab and page in step in both
        // directions: tapping a tab moves the pager, and swiping the pager selects the tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //endregion

        marketList = new ArrayList<>();
        // Placeholder row at index 0; the adapter disables it and the selection listener ignores
        // position 0, so its empty id never reaches bazarId.
        ModelMarket defaultMarket = new ModelMarket();
        defaultMarket.setId("");
        defaultMarket.setBazar("Select Market");
        defaultMarket.setOpen_close("");
        defaultMarket.setActive("");
        defaultMarket.setStatus("");
        defaultMarket.setCreated_date("");
        defaultMarket.setOpen_active_status("");
        defaultMarket.setClose_active_status("");
        marketList.add(defaultMarket);
        //region on PlaceBet click
        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first missing choice is reported; bazarType
                // is set together with bazarId, so in practice the third branch follows the first.
                if (bazarId.isEmpty()) {
                    Toast.makeText(activity, "Select Market", Toast.LENGTH_SHORT).show();
                } else if (betDate.isEmpty()) {
                    Toast.makeText(activity, "Select Date", Toast.LENGTH_SHORT).show();
                } else if (bazarType.isEmpty()) {
                    Toast.makeText(activity, "Select Type", Toast.LENGTH_SHORT).show();
                } else {
                    utility.hideKeypad(activity);
                    placed_bet();
                }
            }
        });
        //endregion
        getBazar();
        // The date list is built synchronously, so it is usable at once, while getBazar fills the
        // market spinner only when its response arrives.
        populateDate();
        return rootView;
    }


    //region market api
    private void getBazar() {
        // Shows the loader, fetches the market list and adds two spinner rows per market: an open
        // row and a close row. The loader is hidden on both failure and success.
        loaderImage.setVisibility(View.VISIBLE);
        String url = "https://betting-service.example/api/" + "bazar_list_get_status";
        Log.e("TAG", "url " + url);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");

                JSONArray bazar_list = response.optJSONArray("bazar_list");

                // Any status other than "1" leaves the market spinner without an adapter, so no
                // market can be chosen and the place-bet check keeps failing.
                if (status.equals("1")) {
                    for (int i = 0; i < bazar_list.length(); i++) {
                        //region add open
                        try {
                            JSONObject obj = bazar_list.getJSONObject(i);

                            ModelMarket modelMarket = new ModelMarket();
                            modelMarket.setId(obj.optString("id"));
                            // The label is the market name, "Open" and the formatted opening time;
                            // with an open_time of 13:45:00 it ends in "Open 01:45 PM".
                            modelMarket.setBazar(obj.optString("bazar") + " " + "Open" + " " + parseTime(obj.optString("open_time")));
                            // bazarType is later read from this field, so the open row sends
                            // "open" and the close row sends "close" with the same id.
                            modelMarket.setOpen_close("open");
                            modelMarket.setActive(obj.optString("open_active_status"));
                            modelMarket.setStatus(obj.optString("status"));
                            modelMarket.setCreated_date(obj.optString("created_date"));
                            // The isEnabled check reads this field, so the open row follows
                            // open_active_status and the close row below stores
                            // close_active_status here, letting each half be disabled on its own.
                            modelMarket.setOpen_active_status(obj.optString("open_active_status"));
                            marketList.add(modelMarket);

                            // The two rows share the market id. With two markets the list holds
                            // the placeholder at 0, market A open/close at 1 and 2, and market B
                            // open/close at 3 and 4, so picking 3 gives B's id with type "open".
                            ModelMarket modelMarket2 = new ModelMarket();
                            modelMarket2.setId(obj.optString("id"));
                            modelMarket2.setBazar(obj.optString("bazar") + " " + "Close" + " " + parseTime(obj.optString("close_time")));
                            modelMarket2.setOpen_close("close");
                            modelMarket2.setActive(obj.optString("close_active_status"));
                            modelMarket2.setStatus(obj.optString("status"));
                            modelMarket2.setCreated_date(obj.optString("created_date"));
                            modelMarket2.setOpen_active_status(obj.optString("close_active_status"));
                            marketList.add(modelMarket2);
                            //endregion

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Built only after the loop, so the spinner gets every row at once and
                    // marketOptions matches marketList in size.
                    populateMarket();
                }
            }

        });
    }
    //endregion

    //region placed bet api
    private void placed_bet() {
        //region combined array
        ArrayList<HashMap<String, Integer>> final_array = new ArrayList<>();
        // Merges the ten per-tab lists from GlobalClass in tab order 1 to 9 then 0. A null list is
        // skipped, and each entry is copied as a new map holding its "key" and "val".
        ArrayList<HashMap<String, Integer>> f1 = globalClass.getArr_single_frag1();
        if (f1 != null) {
            for (int i = 0; i < f1.size(); i++) {
                Log.e("TAG", "arr " + f1.get(i).get("key") + "--" + f1.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f1.get(i).get("key"));
                hashMap.put("val", f1.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f2 = globalClass.getArr_single_frag2();
        if (f2 != null) {
            for (int i = 0; i < f2.size(); i++) {
                Log.e("TAG", "arr " + f2.get(i).get("key") + "--" + f2.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f2.get(i).get("key"));
                hashMap.put("val", f2.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f3 = globalClass.getArr_single_frag3();
        if (f3 != null) {
            for (int i = 0; i < f3.size(); i++) {
                Log.e("TAG", "arr " + f3.get(i).get("key") + "--" + f3.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f3.get(i).get("key"));
                hashMap.put("val", f3.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f4 = globalClass.getArr_single_frag4();
        if (f4 != null) {
            for (int i = 0; i < f4.size(); i++) {
                Log.e("TAG", "arr " + f4.get(i).get("key") + "--" + f4.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f4.get(i).get("key"));
                hashMap.put("val", f4.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f5 = globalClass.getArr_single_frag5();
        if (f5 != null) {
            for (int i = 0; i < f5.size(); i++) {
                Log.e("TAG", "arr " + f5.get(i).get("key") + "--" + f5.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f5.get(i).get("key"));
                hashMap.put("val", f5.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f6 = globalClass.getArr_single_frag6();
        if (f6 != null) {
            for (int i = 0; i < f6.size(); i++) {
                Log.e("TAG", "arr " + f6.get(i).get("key") + "--" + f6.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f6.get(i).get("key"));
                hashMap.put("val", f6.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f7 = globalClass.getArr_single_frag7();
        if (f7 != null) {
            for (int i = 0; i < f7.size(); i++) {
                Log.e("TAG", "arr " + f7.get(i).get("key") + "--" + f7.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f7.get(i).get("key"));
                hashMap.put("val", f7.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f8 = globalClass.getArr_single_frag8();
        if (f8 != null) {
            for (int i = 0; i < f8.size(); i++) {
                Log.e("TAG", "arr " + f8.get(i).get("key") + "--" + f8.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f8.get(i).get("key"));
                hashMap.put("val", f8.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f9 = globalClass.getArr_single_frag9();
        if (f9 != null) {
            for (int i = 0; i < f9.size(); i++) {
                Log.e("TAG", "arr " + f9.get(i).get("key") + "--" + f9.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f9.get(i).get("key"));
                hashMap.put("val", f9.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        ArrayList<HashMap<String, Integer>> f0 = globalClass.getArr_single_frag0();
        if (f0 != null) {
            for (int i = 0; i < f0.size(); i++) {
                Log.e("TAG", "arr " + f0.get(i).get("key") + "--" + f0.get(i).get("val"));
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("key", f0.get(i).get("key"));
                hashMap.put("val", f0.get(i).get("val"));
                final_array.add(hashMap);
            }
        }

        //endregion

        loaderImage.setVisibility(View.VISIBLE);
        // The button stays disabled until the request finishes, and both callbacks enable it
        // again, so a bet cannot be sent twice while one is in flight.
        placeBetButton.setEnabled(false);

        RequestParams param = new RequestParams();
        param.put("user_id", userId);
        param.put("game_id", gameId);
        param.put("bazar_id", bazarId);
        param.put("bazar_type", bazarType);
        param.put("bet_date", betDate);
        // Each entry becomes a bet_array[key] field whose value is that entry's val; an entry with
        // key 5 and val 100 is sent as bet_array[5] = 100.
        for (int i = 0; i < final_array.size(); i++) {
            param.put("bet_array[" + final_array.get(i).get("key") + "]", final_array.get(i).get("val"));
        }

        String url = "https://betting-service.example/api/" + "placed_bet";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + param);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, param, new ResponseHandler() {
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

                // The server message is shown whatever the status, so a rejected bet is reported
                // only through this toast.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                if (status.equals("1")) {
                    // The wallet text is refreshed from the returned point value, and that value
                    // is also stored for later reads of the wallet_balance preference.
                    preferences.save(activity, "wallet_balance", response.optString("point"));
                    walletText.setText(preferences.getValue(activity, "wallet_balance"));
                    scrollView.scrollTo(0,0);
                    utility.hideKeypad(activity);
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Game")
                            .setContentText("Bet placed successfully!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // Pages are cleared only after the user confirms the dialog,
                                    // so until then the tabs still show the amounts just sent.
                                    tabAdapter.clearForm(rootView.findViewById(R.id.pager));
                                    // The counts are reset to zeros before summing, so the loop
                                    // always yields 0 and the label reads "Total Bet: 0".
                                    pattiCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                    int total = 0;
                                    for (int i = 0; i < pattiCounts.length; i++) {
                                        total = total + pattiCounts[i];
                                    }
                                    totalBetText.setText("Total Bet: " + total);
                                }
                            })
                            .show();
                }
            }

        });
    }
    //endregion

    //region market open,close spinner adapter
    private void populateMarket() {
        // Copies the row labels into an array in the same order as marketList, so a spinner
        // position indexes both directly.
        marketOptions = new String[marketList.size()];
        for (int a = 0; a < marketList.size(); a++) {
            marketOptions[a] = marketList.get(a).getBazar();
        }

        marketSpinner.setAdapter(new MarketSpinnerAdapter(this.activity, R.layout.row_spinner_tv, marketOptions));
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                String selectedItem = (String) a.getItemAtPosition(position);
                // Position 0 is the placeholder and leaves earlier choices unchanged; it is also
                // reported when the adapter is first set, which is why this guard matters.
                if (position > 0) {
                    bazarId = marketList.get(position).getId();
                    bazarType = marketList.get(position).getOpen_close();
                    Toast.makeText(activity, "Selected : " + selectedItem, Toast.LENGTH_SHORT).show();
                }
                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    //endregion

    //region date spinner adapter
    private void populateDate() {
        // Index 0 is the placeholder, followed by today, tomorrow and the day after, each in dd
        // MMM yyyy format using English month names.
        dateOptions = new String[4];
        dateOptions[0] = "Select Date";
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (int a = 1; a < 4; a++) {
            Calendar calendar = Calendar.getInstance();
            // A fresh Calendar is taken each pass, so the offset a - 1 counts from now: 0, 1 and 2
            // days.
            calendar.add(Calendar.DATE, a - 1);
            String day = sdf.format(calendar.getTime());
            Log.e("TAG", "day " + day);
            dateOptions[a] = day;
        }
        dateSpinner.setAdapter(new DateSpinnerAdapter(this.activity, R.layout.row_spinner_tv, dateOptions));
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                String selectedItem = (String) a.getItemAtPosition(position);
                if (position > 0) {
                    // The label is turned back into yyyy-MM-dd for the request; the label index
                    // equals the spinner position because both use dateOptions.
                    betDate = parseDate(dateOptions[position]);
                    Toast.makeText(activity, "Selected : " + selectedItem, Toast.LENGTH_SHORT).show();
                }
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    //endregion

    //region market spinner adapter
    class MarketSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Keeps the labels for getCustomView, which draws each row from this array.
         */
        private String[] objects;

        public MarketSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        /**
         * A row cannot be picked if it is the placeholder or if its stored active status is
         * "disabled"; the position is looked up in marketList, which is in step with objects.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            } else {
                if (marketList.get(position).getOpen_active_status().equals("disabled")) {
                    return false;
                } else {
                    return true;
                }
            }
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

        private View getCustomView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row is
            // built from scratch; rows that isEnabled blocks are drawn gray, the others black.
            View row = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);
            TextView label = row.findViewById(R.id.tv_spin);
            label.setText(objects[position]);

            if (position == 0 || marketList.get(position).getOpen_active_status().equals("disabled")) {
                label.setTextColor(Color.GRAY);
                label.setEnabled(false);
            } else {
                label.setEnabled(true);
                label.setTextColor(Color.BLACK);
            }

            return row;
        }
    }
    //endregion

    //region date spinner adapter
    class DateSpinnerAdapter extends ArrayAdapter<String> {

        private String[] objects;

        public DateSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the placeholder is blocked; all three dates can be picked.
            return position != 0;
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

        private View getCustomView(final int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);
            TextView label = row.findViewById(R.id.tv_spin);
            label.setText(objects[position]);

            if (position == 0) {
                label.setTextColor(Color.GRAY);
                label.setEnabled(false);
            } else {
                label.setEnabled(true);
                label.setTextColor(Color.BLACK);
            }

            return row;
        }
    }
    //endregion

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the page at the tapped tab's index; this works because the adapter
        // was given the same tab count.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed here, so amount updates are handled
        // only while the fragment is resumed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for local broadcasts with the action "intent", which the tab pages are expected
        // to send with "patti" and "val" extras.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("intent"));
    }

    /**
     * Each broadcast replaces the stored amount for one patti, then the total is summed again from
     * all ten slots and shown.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Digits "1" to "9" map to indexes 0 to 8 and "0" maps to 9, matching the tab order;
            // any other value leaves the array as it was, but the total is still refreshed.
            if (intent.getStringExtra("patti").equals("1")) {
                pattiCounts[0] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("2")) {
                pattiCounts[1] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("3")) {
                pattiCounts[2] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("4")) {
                pattiCounts[3] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("5")) {
                pattiCounts[4] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("6")) {
                pattiCounts[5] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("7")) {
                pattiCounts[6] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("8")) {
                pattiCounts[7] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("9")) {
                pattiCounts[8] = intent.getIntExtra("val", 0);
            } else if (intent.getStringExtra("patti").equals("0")) {
                pattiCounts[9] = intent.getIntExtra("val", 0);
            }

            // Summing from scratch gives the right total even when a value shrinks; with slots
            // holding 10, 5 and then 20 for patti "0", the label reads "Total Bet: 35".
            int total = 0;
            for (int i = 0; i < pattiCounts.length; i++) {
                total = total + pattiCounts[i];
            }
            totalBetText.setText("Total Bet: " + total);
        }
    };

    //region date,time parse
    public String parseDate(String inputDate) {
        // Converts a dd MMM yyyy label to yyyy-MM-dd using English month names, and returns null
        // if the text cannot be parsed, after printing the stack trace.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat outputformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(inputDate);
            str = outputformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    public String parseTime(String inputTime) {
        // The input is read as HH:mm:ss and output as hh:mm with an AM/PM marker, both in English.
        // It returns null when the input cannot be parsed.
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // The hour is turned into 12-hour form with a marker, so "13:45:00" becomes "01:45 PM" and
        // "09:05:00" becomes "09:05 AM".
        SimpleDateFormat outputformat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(inputTime);
            str = outputformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    //endregion
}
