/*
 * Shows a bet form for one starline game, where the user types amounts against the digits 0 to 9
 * and posts them to a server. onCreate reads the market name, market id, time and game id from the
 * fragment arguments, and the user id from SharedPreference. onCreateView then calls setViews,
 * which fills two one-entry spinners, builds the digit grid through SingleAdapter and wires the
 * button. The button runs placed_bet, which reads the adapter's array_edt amounts, posts the
 * qualifying ones and, when the reply's status is "1", saves the returned wallet balance and
 * clears the form. Because onAttach stores the activity and onCreate uses it, onAttach must run
 * first, which the fragment lifecycle already ensures.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.lorvimex.lorvimex.model.ModelSingle;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FragmentStarSingle extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used everywhere a Context is needed: preferences, spinner adapters,
     * toasts, the success dialog and inflating spinner rows.
     */
    Activity activity;
    RecyclerView recyclerView;
    View rootView;
    String marketName = "";
    String bazarId = "";
    String pendingValue = "";
    Button placeBetButton;
    String userId = "";
    Spinner marketSpinner, dateSpinner;
    String[] marketArray, dateArray;
    ArrayList<ModelSingle> singleList;
    String placeholderText = "";
    Utility utility;
    SharedPreference sharedPreference;
    SingleAdapter singleAdapter;
    TextView totalBetText;
    NestedScrollView scrollView;
    TextView singleTitleView,walletText;
    ImageView loaderImage;
    String gameId = "";
    String gameTime="";
    String singleTitle = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so activity is ready when onCreate reads "user_id" from
        // preferences.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreference = new SharedPreference();
        userId = sharedPreference.getValue(activity,"user_id");
        // getArguments() must return a bundle, or this line throws a NullPointerException. A
        // missing key yields null rather than an empty string, replacing the "" default.
        marketName = getArguments().getString("bazar");
        // Sent to the server as "starline_id" in placed_bet.
        bazarId = getArguments().getString("bazar_id");
        // Becomes the only entry of the date spinner in populateDate.
        gameTime = getArguments().getString("time");
        

        gameId = getArguments().getString("game_id");


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_star_single, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(17);
        setViews(rootView);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


    private void setViews(View rootView) {
        sharedPreference = new SharedPreference();
        utility = new Utility();
        userId = sharedPreference.getValue(activity,"user_id");
        placeBetButton = rootView.findViewById(R.id.btn_signin);
        scrollView = rootView.findViewById(R.id.ns);
        marketSpinner = rootView.findViewById(R.id.spinner_market);
        dateSpinner = rootView.findViewById(R.id.spinner_date);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        totalBetText = rootView.findViewById(R.id.tv_total_bet);
        singleTitleView = rootView.findViewById(R.id.tv_single_title);
        loaderImage = rootView.findViewById(R.id.img_loader);

        // Loops the dice GIF in the loader view, which placed_bet shows while a request is pending
        // and hides when either callback runs.
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);


        singleTitle = sharedPreference.getValue(activity,"single_title");

        singleTitleView.setText(singleTitle);
        // Must exist before populateNumber, which appends the ten digit models to it.
        singleList = new ArrayList<ModelSingle>();
        walletText = rootView.findViewById(R.id.txt_wallet);
        // Shows the last balance saved under "wallet_balance", which is updated after each
        // successful bet.
        walletText.setText(sharedPreference.getValue(activity,"wallet_balance"));

        // populateNumber creates singleAdapter, which placed_bet reads. It runs before
        // setListeners, so the button is never wired while the adapter is still null.
        populateMarket();
        populateDate();
        populateNumber();
        setListeners();


    }

    private void setListeners() {
        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before sending, so it is already gone when the result
                // toast or dialog appears.
                utility.hideKeypad(activity);
                placed_bet();
            }
        });
    }

    private int subtractTime(String other_time, String max_time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        int no_of_sec = 0;
        try {
            Date date_time1 = format.parse(max_time);
            Date date_time2 = format.parse(other_time);
            no_of_sec = (int) ((date_time2.getTime() - date_time1.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return no_of_sec;
    }


    public String parseDate(String dateStr) {
        String res = null;
        String pattern = "dd MMM yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String pattern2 = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(pattern2, Locale.ENGLISH);
        try {
            res = simpleDateFormat2.format(simpleDateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    public String parseTime(String timeStr) {
        String res = null;
        String pattern = "HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String pattern2 = "hh:mm a";
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(pattern2, Locale.ENGLISH);
        try {
            res = simpleDateFormat2.format(simpleDateFormat.parse(timeStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    private void populateMarket() {
        // The market spinner holds one entry, the market name from the arguments, so the user
        // cannot switch markets here.
        marketArray = new String[1];
        marketArray[0] = marketName;
        MarketSpinnerAdapter spinnerArrayAdapter = new MarketSpinnerAdapter(activity, R.layout.row_spinner_tv, marketArray);
        marketSpinner.setAdapter(spinnerArrayAdapter);
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                marketSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void populateNumber() {
        // Two-column grid, so the ten digits form five rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 5, false));
        // Builds one model per digit 0 through 9. placed_bet reads the adapter's array_edt by
        // index i and sends i as the bet key.
        for (int i = 0; i < 10; i++) {
            ModelSingle singlemodel = new ModelSingle();
            singlemodel.setNumbers(i);
            singleList.add(singlemodel);

        }
        // The adapter receives totalBetText along with the list, so the running total shown in it
        // is managed on the adapter's side.
        singleAdapter = new SingleAdapter(activity, singleList, totalBetText);
        recyclerView.setAdapter(singleAdapter);
    }

    private void populateDate() {
        dateArray = new String[1];
        dateArray[0] = gameTime;
        DateSpinnerAdapter spinnerArrayAdapter = new DateSpinnerAdapter(activity, R.layout.row_spinner_tv, dateArray);
        dateSpinner.setAdapter(spinnerArrayAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                dateSpinner.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Inner, non-static class, so getCustomView can inflate rows with the fragment's activity. It
     * is the same as MarketSpinnerAdapter and serves the date spinner.
     */
    class DateSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Keeps the same array that was passed to the superclass, so objects[position] matches the
         * adapter's item at that position.
         */
        private String[] objects = null;

        public DateSpinnerAdapter(Context context, int resource, String[] arrayString) {
            super(context, resource, arrayString);
            this.objects = arrayString;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                // Disable the first item from Spinner
                return false;
            } else {
                return true;
            }
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call without reusing convertView. That works here
            // because each spinner holds one item.
            View view = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);


            TextView label = view.findViewById(R.id.tv_spin);
            label.setText(objects[position]);
            return view;
        }
    }

    /**
     * Renders the market spinner's single entry with the shared row layout and the same rules as
     * DateSpinnerAdapter.
     */
    class MarketSpinnerAdapter extends ArrayAdapter<String> {

        private String[] objects = null;

        public MarketSpinnerAdapter(Context context, int resource, String[] arrayString) {
            super(context, resource, arrayString);
            this.objects = arrayString;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                // Disable the first item from Spinner
                return false;
            } else {
                return true;
            }
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflates with the fragment's activity, not the parent's context, and sets tv_spin to
            // the array entry.
            View view = LayoutInflater.from(activity).inflate(R.layout.row_spinner_tv, parent, false);


            TextView label = view.findViewById(R.id.tv_spin);
            label.setText(objects[position]);
            return view;
        }
    }

    private void placed_bet() {
        // Only amounts above 9 are sent as bets
        List<Map<String, Object>> tokens = new ArrayList<>();
        // Example: if array_edt is {0, 10, 9, 50, 0, …}, only indexes 1 and 3 pass the check,
        // giving tokens (1, 10) and (3, 50). Amounts of 9 or less, zero included, are dropped. If
        // none pass, the request still goes out with just the user, game and starline ids.
        for (int i = 0; i < singleAdapter.array_edt.length; i++) {
            if (singleAdapter.array_edt[i] > 9) {
                Map<String, Object> permap = new HashMap<>();
                permap.put("key", i);
                permap.put("val", singleAdapter.array_edt[i]);
                tokens.add(permap);
            }
        }
        // The loader is shown and the button disabled before the request starts, so the bet cannot
        // be posted twice while one is in flight. Both callbacks undo this.
        loaderImage.setVisibility(View.VISIBLE);
        placeBetButton.setEnabled(false);

        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", gameId);
        params.put("starline_id", bazarId);
        for (int j = 0; j < tokens.size(); j++) {
            // Each token becomes an indexed form field; the example above sends bet_array[1]=10
            // and bet_array[3]=50.
            params.put("bet_array[" + tokens.get(j).get("key") + "]", tokens.get(j).get("val"));
        }
        Log.e("TAG", "url https://starline.example/api/placed_starline_bet");
        Log.e("TAG", "param " + params);
        // A new client is built on every press, using ports 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post("https://starline.example/api/placed_starline_bet", params, new ResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);

                loaderImage.setVisibility(View.GONE);
                // The button is re-enabled before the status check, so the user can retry after
                // any reply, including a rejection.
                placeBetButton.setEnabled(true);
                // optString returns "" for a missing key, so the equals call below cannot throw,
                // and any status other than "1" counts as not placed.
                String status = response.optString("status");
                String message = response.optString("message");
                // The server's message is toasted on every reply, success or not, so rejections
                // show only this toast and no dialog.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (status.equals("1")) {
                    // The new balance comes from the reply's "point" field. It is saved first,
                    // then read back for the label, so the stored value and the display always
                    // match.
                    sharedPreference.save(activity,"wallet_balance",response.optString("point"));
                    walletText.setText(sharedPreference.getValue(activity,"wallet_balance"));
                    // Empties the entered amounts through the adapter, then scrolls to the top so
                    // the cleared form and balance are in view under the success dialog.
                    singleAdapter.clearForm(rootView.findViewById(R.id.recyclerview));
                    scrollView.scrollTo(0, 0);
                    utility.hideKeypad(activity);
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Game")
                            .setContentText("Bet placed successfully!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Closing the dialog is the only action. The form was already
                                    // cleared before it was shown.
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

}
