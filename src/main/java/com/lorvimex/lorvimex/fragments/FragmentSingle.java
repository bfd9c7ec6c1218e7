/*
 * Lets the user bet amounts on the digits 0 to 9 for a chosen market session and date, then posts
 * the bet and updates the wallet. onCreateView seeds the market list with a "Select Market"
 * placeholder at index 0 and starts an asynchronous fetch of the bazar list. That fetch appends an
 * open and a close entry for each bazar and only then fills the market spinner. The date spinner
 * and the digit grid are filled right away. Spinner selections write marketId, openClose and
 * betDate, which the button checks before placed_bet posts every digit whose entered amount is
 * above 9. On success, placed_bet saves the returned points as the wallet balance and clears the
 * form.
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
import com.lorvimex.lorvimex.adapter.SingleAdapter;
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

public class FragmentSingle extends Fragment {
    View rootView;
    GlobalClass globalClass;
    Activity activity;
    NestedScrollView scrollView;
    Button placeBetButton;
    RecyclerView recyclerView;
    String[] marketNames, dates;
    ArrayList<ModelMarket> markets;
    Spinner marketSpinner, dateSpinner;
    ArrayList<ModelSingle> numbers;
    SingleAdapter adapter;
    ImageView loaderImage;
    /**
     * gameId stays "1" for every bet from this screen; the other values start empty, and the
     * place-bet button tests for exactly that empty state.
     */
    String userId = "", gameId = "1", marketId = "", openClose = "", betDate = "";
    SharedPreference sharedPreference;
    Utility utility;
    String singleTitle;
    TextView totalBetText, titleText, walletText;

    /**
     * Returns dateEnd minus dateStart in whole seconds, for example 01:00:00 to 01:01:30 on the
     * same day gives 90; if either string fails to parse, it returns 0.
     */
    private int subtractTime(String dateEnd, String dateStart) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        int sec = 0;
        try {
            Date d1 = format.parse(dateStart);
            Date d2 = format.parse(dateEnd);
            sec = (int) ((d2.getTime() - d1.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sec;
    }

    /**
     * Builds the labels in the same order as markets, so spinner position i always refers to
     * markets.get(i); both the adapter and the listener rely on this alignment.
     */
    private void populateMarket() {
        marketNames = new String[markets.size()];
        for (int j = 0; j < markets.size(); j++) {
            marketNames[j] = markets.get(j).getBazar();
        }
        marketSpinner.setAdapter(new MarketSpinnerAdapter(activity, R.layout.row_spinner_tv, marketNames));
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selected = (String) parentView.getItemAtPosition(position);
                // Position 0 is the placeholder: picking it keeps the previous marketId and
                // openClose rather than clearing them.
                if (position > 0) {
                    marketId = markets.get(position).getId();
                    openClose = markets.get(position).getOpen_close();
                    Toast.makeText(activity, "Selected : " + selected, Toast.LENGTH_SHORT).show();
                }
                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Greys out and disables the placeholder and any market whose open_active_status is
     * "disabled"; the closed and dropdown views are built the same way.
     */
    class MarketSpinnerAdapter extends ArrayAdapter<String> {
        private String[] objects;

        public MarketSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        // It gets a View that displays in the drop down popup the data at the specified position
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // It gets a View that displays the data at the specified position
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A fresh row is inflated on every call; convertView is not reused.
         */
        private View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View row = inflater.inflate(R.layout.row_spinner_tv, parent, false);
            TextView main_text = row.findViewById(R.id.tv_spin);
            main_text.setText(objects[position]);
            if (position == 0) {
                main_text.setTextColor(Color.GRAY);
                main_text.setEnabled(false);
            }
            else if (markets.get(position).getOpen_active_status().equals("disabled")) {
                main_text.setTextColor(Color.GRAY);
                main_text.setEnabled(false);
            } else {
                main_text.setEnabled(true);
                main_text.setTextColor(Color.BLACK);
            }
            return row;
        }

        /**
         * Returning false keeps the placeholder and disabled markets from being picked in the
         * dropdown, which matches the grey text drawn for them.
         */
        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            }
            String openActive = markets.get(position).getOpen_active_status();
            if (openActive.equals("disabled")) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Fills four slots: the placeholder, then today, tomorrow and the day after, each formatted as
     * "dd MMM yyyy".
     */
    private void populateDate() {
        dates = new String[4];
        dates[0] = "Select Date";
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (int i = 1; i < 4; i++) {
            Calendar cal = Calendar.getInstance();
            // The i - 1 offset makes slot 1 today (adds 0 days), slot 2 tomorrow and slot 3 two
            // days ahead.
            cal.add(Calendar.DATE, i - 1);
            String day = format.format(cal.getTime());
            Log.e("TAG", "day " + day);
            dates[i] = day;
        }
        dateSpinner.setAdapter(new DateSpinnerAdapter(activity, R.layout.row_spinner_tv, dates));
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selected = (String) parentView.getItemAtPosition(position);
                if (position > 0) {
                    // The label is converted back to "yyyy-MM-dd" for the request; both formats
                    // use Locale.ENGLISH, so month abbreviations parse back the same way whatever
                    // the device locale.
                    betDate = parseDate(dates[position]);
                    Toast.makeText(activity, "Selected : " + selected, Toast.LENGTH_SHORT).show();
                }
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Only the placeholder at position 0 is greyed out and unselectable; all three real dates stay
     * enabled.
     */
    class DateSpinnerAdapter extends ArrayAdapter<String> {
        private String[] objects;

        public DateSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        // It gets a View that displays in the drop down popup the data at the specified position
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // It gets a View that displays the data at the specified position
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View row = inflater.inflate(R.layout.row_spinner_tv, parent, false);
            TextView main_text = row.findViewById(R.id.tv_spin);
            main_text.setText(objects[position]);
            if (position == 0) {
                main_text.setTextColor(Color.GRAY);
                main_text.setEnabled(false);
            } else {
                main_text.setEnabled(true);
                main_text.setTextColor(Color.BLACK);
            }
            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Adds ten ModelSingle entries for the digits 0 to 9 in a two-column grid; the adapter is kept
     * in a field because placed_bet later reads the entered amounts from adapter.array_edt.
     */
    private void populateNumber() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 5, false));
        for (int i = 0; i < 10; i++) {
            ModelSingle modelSingle = new ModelSingle();
            modelSingle.setNumbers(i);
            numbers.add(modelSingle);
        }
        adapter = new SingleAdapter(activity, numbers, totalBetText);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the bazar list and appends two entries per bazar after the placeholder; for example,
     * three bazars give seven items, with positions 1 and 2 being the first bazar's open and close
     * sessions. If status is not "1", the spinner gets no adapter.
     */
    private void getBazar() {
        loaderImage.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); // http, https support
        String url = "https://bets-api.example/api/bazar_list_get_status";
        Log.e("TAG", "url " + url);
        client.get(url, null, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                String status_code = response.optString("status");
                String message = response.optString("message");
                JSONArray jsonArray = response.optJSONArray("bazar_list");
                if (status_code.equals("1")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = null;
                        // Only getJSONObject can throw here, because the optString calls return
                        // defaults, so an entry that is not an object is skipped whole and the
                        // loop goes on.
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                            ModelMarket open = new ModelMarket();
                            open.setId(jsonObject.optString("id"));
                            // Label example: bazar "X" with open_time "10:15:00" becomes "X Open
                            // 10:15 AM".
                            open.setBazar(jsonObject.optString("bazar") + " Open " + parseTime(jsonObject.optString("open_time")));
                            open.setOpen_close("open");
                            open.setActive(jsonObject.optString("open_active_status"));
                            open.setStatus(jsonObject.optString("status"));
                            open.setCreated_date(jsonObject.optString("created_date"));
                            // Each session stores its own activity status in open_active_status,
                            // which is the single field the spinner adapter checks.
                            open.setOpen_active_status(jsonObject.optString("open_active_status"));
                            markets.add(open);

                            ModelMarket close = new ModelMarket();
                            // Both entries share the bazar id; the request's bazar_type, taken
                            // from open_close, tells them apart.
                            close.setId(jsonObject.optString("id"));
                            close.setBazar(jsonObject.optString("bazar") + " Close " + parseTime(jsonObject.optString("close_time")));
                            close.setOpen_close("close");
                            close.setActive(jsonObject.optString("close_active_status"));
                            close.setStatus(jsonObject.optString("status"));
                            close.setCreated_date(jsonObject.optString("created_date"));
                            close.setOpen_active_status(jsonObject.optString("close_active_status"));
                            markets.add(close);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs only after the whole list is built, because the selection listener
                    // indexes markets directly by spinner position.
                    populateMarket();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns "HH:mm:ss" into "hh:mm a", for example 21:30:00 into 09:30 PM. It returns null if
     * parsing fails, so the market label would then contain "null".
     */
    public String parseTime(String time) {
        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String formatted = null;
        try {
            formatted = outFormat.format(inFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Turns "dd MMM yyyy" into "yyyy-MM-dd", and returns null if parsing fails.
     */
    public String parseDate(String date) {
        SimpleDateFormat inFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formatted = null;
        try {
            formatted = outFormat.format(inFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Keeps only the indexes whose amount is greater than 9. For example, amounts of 50 at index 1
     * and 10 at index 9 become bet_array[1]=50 and bet_array[9]=10, while amounts of 9 or less,
     * including 0, are left out.
     */
    private void placed_bet() {
        ArrayList<HashMap<String, Integer>> array = new ArrayList<>();
        for (int i = 0; i < adapter.array_edt.length; i++) {
            if (adapter.array_edt[i] > 9) {
                HashMap<String, Integer> pair = new HashMap<>();
                pair.put("key", i);
                pair.put("val", adapter.array_edt[i]);
                array.add(pair);
            }
        }
        loaderImage.setVisibility(View.VISIBLE);
        // The button stays disabled until the response comes back, which blocks a second submit;
        // both callbacks turn it back on.
        placeBetButton.setEnabled(false);
        RequestParams rp = new RequestParams();
        rp.put("user_id", userId);
        rp.put("game_id", gameId);
        rp.put("bazar_id", marketId);
        rp.put("bazar_type", openClose);
        rp.put("bet_date", betDate);
        for (int k = 0; k < array.size(); k++) {
            // Each amount becomes its own form field whose name carries its index inside brackets.
            rp.put("bet_array[" + array.get(k).get("key") + "]", array.get(k).get("val"));
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); // http, https support
        String url = "https://bets-api.example/api/placed_bet";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + rp);
        client.post(url, rp, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                placeBetButton.setEnabled(true);
                String status_code = response.optString("status");
                String message = response.optString("message");
                // The server's message is shown whether or not the bet succeeded.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (status_code.equals("1")) {
                    // The returned "point" value replaces the stored wallet balance, and the label
                    // is then refreshed from that stored value.
                    sharedPreference.save(activity, "wallet_balance", response.optString("point"));
                    walletText.setText(sharedPreference.getValue(activity, "wallet_balance"));
                    // Clears the entered amounts, scrolls back to the top and hides the keyboard
                    // before showing the success dialog.
                    adapter.clearForm(rootView.findViewById(R.id.recyclerview));
                    scrollView.scrollTo(0, 0);
                    utility.hideKeypad(activity);
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Game")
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
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
                loaderImage.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                placeBetButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_single, container, false);
        // Passes 1 to setFrag on the application's GlobalClass, as the other screens do with their
        // own numbers.
        globalClass = (GlobalClass) activity.getApplicationContext();
        globalClass.setFrag(1);
        sharedPreference = new SharedPreference();
        utility = new Utility();
        // The stored user id is sent with every bet from this screen.
        userId = sharedPreference.getValue(activity, "user_id");
        placeBetButton = rootView.findViewById(R.id.btn_signin);
        scrollView = rootView.findViewById(R.id.ns);
        marketSpinner = rootView.findViewById(R.id.spinner_market);
        dateSpinner = rootView.findViewById(R.id.spinner_date);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        totalBetText = rootView.findViewById(R.id.tv_total_bet);
        titleText = rootView.findViewById(R.id.tv_single_title);
        loaderImage = rootView.findViewById(R.id.img_loader);
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);
        singleTitle = sharedPreference.getValue(activity, "single_title");
        titleText.setText(singleTitle);
        walletText = rootView.findViewById(R.id.txt_wallet);
        walletText.setText(sharedPreference.getValue(activity, "wallet_balance"));
        numbers = new ArrayList<>();
        markets = new ArrayList<>();
        // The placeholder keeps markets aligned with the spinner labels; its empty id is never
        // copied to marketId, because the listener ignores position 0.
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
        // getBazar returns at once; the date spinner and digit grid are built while the request is
        // still running, and the market spinner is filled later in its callback.
        getBazar();
        populateDate();
        populateNumber();
        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (market, then date, then session type), so only the first
                // missing choice is reported; placed_bet runs only when all three are set.
                if (marketId.isEmpty()) {
                    Toast.makeText(activity, "Select Market", Toast.LENGTH_SHORT).show();
                } else if (betDate.isEmpty()) {
                    Toast.makeText(activity, "Select Date", Toast.LENGTH_SHORT).show();
                } else if (openClose.isEmpty()) {
                    Toast.makeText(activity, "Select Type", Toast.LENGTH_SHORT).show();
                } else {
                    utility.hideKeypad(activity);
                    placed_bet();
                }
            }
        });
        return rootView;
    }
}
