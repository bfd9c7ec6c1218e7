/*
 * Builds a screen for placing jodi bets: a market spinner filled from the server's market list, a
 * date spinner offering today and the next two days, and a two-column grid of the numbers 00 to 99
 * whose per-number amounts JodiAdapter holds. onCreateView wires these up, and the button handler
 * checks that a market and a date were chosen before placed_bet runs. The spinner listeners write
 * the chosen values into the shared fields bazarId, bazarType and betDate, which placed_bet then
 * reads. placed_bet posts every amount above 9. A successful bet stores the returned points as the
 * wallet balance and clears the grid.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lorvimex.lorvimex.SpacesItemDecoration;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.JodiAdapter;
import com.lorvimex.lorvimex.model.ModelJodi;
import com.lorvimex.lorvimex.model.ModelMarket;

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

public class FragmentJodi extends Fragment {

    Activity activity;
    SharedPreference preferences;
    View rootView;
    /**
     * gameId is fixed at "2" and sent as game_id with every bet. bazarId, bazarType and betDate
     * start empty and stay empty until a spinner supplies them, which is what the button handler
     * tests before any request is made.
     */
    String userId = "", gameId = "2", bazarId = "", bazarType = "", betDate = "", jodiTitle = "";
    /**
     * Each index in these arrays matches a spinner position, and marketNames also matches markets
     * index for index.
     */
    String[] dateLabels, marketNames;
    RecyclerView numberList;
    JodiAdapter jodiAdapter;
    Utility utility;
    Spinner marketSpinner, dateSpinner;
    Button placeBetButton;
    ImageView loaderImage;
    TextView totalBetText, titleText, walletText;
    NestedScrollView scrollView;
    ArrayList<ModelJodi> jodiNumbers;
    /**
     * markets holds the "Select Market" placeholder at index 0, ahead of the server entries, so a
     * market spinner position can be used directly as a markets index.
     */
    ArrayList<ModelMarket> markets;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept for the toasts, preferences, inflation and network callbacks
        // that come later.
        activity = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_jodi, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(2);

        preferences = new SharedPreference();
        utility = new Utility();
        // The stored user id is read once here and sent with each bet.
        userId = preferences.getValue(activity, "user_id");
        placeBetButton = rootView.findViewById(R.id.btn_signin);
        scrollView = rootView.findViewById(R.id.ns);
        marketSpinner = rootView.findViewById(R.id.spinner_market);
        dateSpinner = rootView.findViewById(R.id.spinner_date);
        numberList = rootView.findViewById(R.id.recyclerview);
        totalBetText = rootView.findViewById(R.id.tv_total_bet);
        titleText = rootView.findViewById(R.id.tv_jodi_title);
        loaderImage = rootView.findViewById(R.id.img_loader);
        // The animated loader is shown while a request runs and hidden by both of its callbacks.
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);
        jodiTitle = preferences.getValue(activity, "jodi_title");
        titleText.setText(jodiTitle);
        walletText = rootView.findViewById(R.id.txt_wallet);
        // The wallet starts from the stored balance and is refreshed from the server after a
        // successful bet.
        walletText.setText(preferences.getValue(activity, "wallet_balance"));

        jodiNumbers = new ArrayList<>();
        markets = new ArrayList<>();
        // This placeholder has an empty id and type, so selecting it sets bazarId and bazarType
        // back to empty and the button then refuses to bet.
        ModelMarket modelMarket = new ModelMarket();
        modelMarket.setId("");
        modelMarket.setBazar("Select Market");
        modelMarket.setOpen_close("");
        modelMarket.setActive("");
        modelMarket.setStatus("");
        modelMarket.setCreated_date("");
        modelMarket.setOpen_active_status("");
        modelMarket.setClose_active_status("");
        markets.add(modelMarket);
        // markets must already hold its placeholder when getBazar starts, because the asynchronous
        // callback appends to it. populateNumber must run before any click, since placed_bet reads
        // jodiAdapter.
        getBazar();
        populateDate();
        populateNumber();

        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so only the first missing value is reported. Every
                // server market gets type "open" in getBazar, so once a market is chosen the type
                // check passes.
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

        return rootView;
    }

    private void populateNumber() {

        // The grid shows two numbers per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        numberList.setLayoutManager(gridLayoutManager);
        numberList.addItemDecoration(new SpacesItemDecoration(2, 5, false));

        // Builds exactly 100 entries, 00 through 99. Numbers below 10 get a leading zero, so 7
        // becomes "07" and 42 stays "42".
        for (int i = 0; i < 100; i++) {
            Log.d("jodi number", "populateNumber: " + i);
            ModelJodi jodi = new ModelJodi();
            String number = (i < 10) ? "0" + String.valueOf(i) : String.valueOf(i);
            jodi.setNumbers(number);
            jodiNumbers.add(jodi);
        }
        // The adapter is given this same list, in the order 00 to 99 built above, plus the total
        // text view.
        jodiAdapter = new JodiAdapter(activity, jodiNumbers, totalBetText);
        numberList.setAdapter(jodiAdapter);

    }

    private void getBazar() {

        // The loader stays visible until either callback hides it.
        loaderImage.setVisibility(View.VISIBLE);
        Log.e("TAG", "url https://betting-api.example/api/bazar_list_get_status");
        // The market list is shown without checking whether a network is available.
        new AsyncHttpClient(false, 80, 443).get("https://betting-api.example/api/bazar_list_get_status", null, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);

                String status = response.optString("status");
                String message = response.optString("message");
                JSONArray bazarList = response.optJSONArray("bazar_list");
                // Only status "1" fills the spinner. With any other status, or on failure, the
                // market spinner gets no adapter, so no market can be chosen.
                if (status.equals("1")) {
                    for (int i = 0; i < bazarList.length(); i++) {
                        try {
                            JSONObject c = bazarList.getJSONObject(i);
                            ModelMarket modelMarket = new ModelMarket();
                            modelMarket.setId(c.optString("id"));
                            // The label joins the market name, " Jodi " and the open time from
                            // parseTime, so a market X opening at "09:30:00" shows as "X Jodi
                            // 09:30 AM".
                            modelMarket.setBazar(c.optString("bazar") + " Jodi " + parseTime(c.optString("open_time")));
                            // Every server market is tagged "open", which becomes bazarType once
                            // that market is chosen. Both setActive and setOpen_active_status get
                            // open_active_status, the value MarketSpinnerAdapter checks for
                            // "disabled".
                            modelMarket.setOpen_close("open");
                            modelMarket.setActive(c.optString("open_active_status"));
                            modelMarket.setStatus(c.optString("status"));
                            modelMarket.setCreated_date(c.optString("created_date"));
                            modelMarket.setOpen_active_status(c.optString("open_active_status"));
                            markets.add(modelMarket);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The spinner is filled only after the loop, so it lists every row that was
                    // read.
                    populateMarket();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e("TAG", "fail1 " + errorResponse);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void populateMarket() {

        // Copies each market's label in markets order, so spinner position p names markets.get(p).
        marketNames = new String[markets.size()];
        for (int i = 0; i < markets.size(); i++) {
            marketNames[i] = markets.get(i).getBazar();
        }

        marketSpinner.setAdapter(new MarketSpinnerAdapter(activity, R.layout.row_spinner_tv, marketNames));
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // Position 0 copies the placeholder's empty id and type, so picking the hint
                // resets the selection. The toast appears only for real markets.
                bazarId = markets.get(position).getId();
                bazarType = markets.get(position).getOpen_close();
                if (position > 0) {
                    Toast.makeText(activity, "Selected : " + item, Toast.LENGTH_SHORT).show();
                }
                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void populateDate() {

        // Four slots: the hint at 0, then today, tomorrow and the day after.
        dateLabels = new String[4];
        dateLabels[0] = "Select Date";
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (int i = 1; i < 4; i++) {
            Calendar calendar = Calendar.getInstance();
            // Adds i - 1 days: i = 1 gives today (offset 0), i = 2 adds one day and i = 3 adds
            // two. Calendar rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, (i - 1));
            String dayLabel = df.format(calendar.getTime());
            Log.e("TAG", "day " + dayLabel);
            dateLabels[i] = dayLabel;
        }

        dateSpinner.setAdapter(new DateSpinnerAdapter(activity, R.layout.row_spinner_tv, dateLabels));
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                if (position > 0) {
                    // The label is turned back into the yyyy-MM-dd form the request sends.
                    // Position 0, the hint, leaves betDate as it was.
                    betDate = parseDate(dateLabels[position]);
                    Toast.makeText(activity, "Selected : " + item, Toast.LENGTH_SHORT).show();
                }
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void placed_bet() {

        ArrayList<HashMap<String, Integer>> temp = new ArrayList<>();
        // Keeps only amounts above 9 from the adapter's array_edt, keyed by array index. An entry
        // of 50 at index 7 is kept as key 7 and val 50, while 9 or 0 is dropped.
        for (int i = 0; i < jodiAdapter.array_edt.length; i++) {
            if (jodiAdapter.array_edt[i] > 9) {
                HashMap<String, Integer> map = new HashMap<>();
                map.put("key", i);
                map.put("val", jodiAdapter.array_edt[i]);
                temp.add(map);
            }
        }

        loaderImage.setVisibility(View.VISIBLE);
        // The button stays disabled until a callback enables it again, so the same bet cannot be
        // sent twice while a request runs.
        placeBetButton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", gameId);
        params.put("bazar_id", bazarId);
        params.put("bazar_type", bazarType);
        params.put("bet_date", betDate);
        for (int i = 0; i < temp.size(); i++) {
            // Each kept entry becomes a field named after its index, so index 7 holding 50 is sent
            // as bet_array[7]=50.
            params.put("bet_array[" + temp.get(i).get("key") + "]", temp.get(i).get("val"));
        }

        Log.e("TAG", "url https://betting-api.example/api/placed_bet");
        Log.e("TAG", "param " + params);
        new AsyncHttpClient(false, 80, 443).post("https://betting-api.example/api/placed_bet", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                placeBetButton.setEnabled(true);

                String status = response.optString("status");
                String message = response.optString("message");

                // The server's message is shown whatever the status is.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                if (status.equals("1")) {

                    // The returned point value is stored as the new wallet balance and then read
                    // back into walletText.
                    preferences.save(activity, "wallet_balance", response.optString("point"));
                    walletText.setText(preferences.getValue(activity, "wallet_balance"));

                    utility.hideKeypad(activity);
                    // The grid view is passed to the adapter's clearForm, and the scroll view then
                    // returns to the top.
                    ViewGroup row = rootView.findViewById(R.id.recyclerview);
                    jodiAdapter.clearForm(row);
                    scrollView.scrollTo(0, 0);
                    SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText("Game")
                            .setContentText("Bet placed successfully!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e("TAG", "fail1 " + errorResponse);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                // Enabling the button again lets the user retry the same bet.
                placeBetButton.setEnabled(true);
            }
        });

    }

    /**
     * Turns a spinner label in "dd MMM yyyy" with an English month name into "yyyy-MM-dd". A label
     * that does not parse returns null.
     */
    public String parseDate(String inputDate) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String outputDate = null;
        try {
            outputDate = apiFormat.format(dayFormat.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    public String parseTime(String inputTime) {
        // The server time is 24-hour, so "13:00:00" comes out as "01:00 PM". An input that does
        // not parse returns null, and the label then ends in "null".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String outputTime = null;
        try {
            outputTime = timeFormat.format(dateFormat.parse(inputTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputTime;
    }

    /**
     * Draws each date label in row_spinner_tv with the hint at position 0 greyed out, and
     * isEnabled stops the hint being picked from the drop-down.
     */
    class DateSpinnerAdapter extends ArrayAdapter<String> {

        private String[] objects;

        public DateSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        /**
         * A new row is inflated on every call instead of reusing convertView, so the closed
         * spinner and the drop-down rows share one look.
         */
        private View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View row = inflater.inflate(R.layout.row_spinner_tv, parent, false);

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

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Works like DateSpinnerAdapter, but also greys out and blocks every market whose
     * open_active_status is "disabled". It reads the outer markets list, so objects and markets
     * must stay index for index the same.
     */
    class MarketSpinnerAdapter extends ArrayAdapter<String> {

        private String[] objects;

        public MarketSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View row = inflater.inflate(R.layout.row_spinner_tv, parent, false);

            TextView label = row.findViewById(R.id.tv_spin);
            label.setText(objects[position]);
            if (position == 0 || markets.get(position).getOpen_active_status().equals("disabled")) {
                label.setTextColor(Color.GRAY);
                label.setEnabled(false);
            } else {
                label.setEnabled(true);
                label.setTextColor(Color.BLACK);
            }
            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return false;
            } else {
                // A disabled market is listed but cannot be picked from the drop-down, so its id
                // never reaches bazarId that way.
                return !markets.get(position).getOpen_active_status().equals("disabled");
            }
        }

    }

}
