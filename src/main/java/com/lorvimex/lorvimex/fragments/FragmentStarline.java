/*
 * Builds a screen with two vertical lists: one of rates passed in through the fragment arguments
 * and one of results fetched from a starline endpoint. Lifecycle order matters: onAttach stores
 * the activity, onCreate uses it to read the user id and copy the rates, and onCreateView inflates
 * the layout and calls setViews, which binds the rates list and then starts fetch_starline. On a
 * success response with status "1", the handler turns the service_type and first_type arrays into
 * lists of string maps, labels firstButton with the first service type's title and attaches a
 * StarlineAdapter. A looping GIF loader covers the request and is hidden on success or failure.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.adapter.RateAdapter;
import com.lorvimex.lorvimex.adapter.StarlineAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStarline extends Fragment implements View.OnClickListener {

    /**
     * Shows the rates copied in onCreate; its adapter is set once, in setViews.
     */
    RecyclerView ratesRecycler;
    /**
     * Has no adapter until fetch_starline gets a response with status "1".
     */
    RecyclerView resultsRecycler;
    ArrayList<HashMap<String, String>> rates;
    /**
     * Filled from the response's service_type array; entry 0 supplies both the button label and
     * each result's bazar value.
     */
    ArrayList<HashMap<String, String>> serviceTypes;
    /**
     * One string map per row of the first_type array, handed to StarlineAdapter.
     */
    ArrayList<HashMap<String, String>> results;
    Activity activity;
    SharedPreference preference;
    String userId = "";
    /**
     * Animated GIF shown while the request runs and hidden in both callbacks.
     */
    ImageView loader;
    Button firstButton;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        preference = new SharedPreference();
        userId = preference.getValue(activity, "user_id");
        // The argument list under "key" is shared with the rates screen, so its second entry is
        // dropped from a copy; the list must hold at least two entries.
        rates = new ArrayList<>((ArrayList<HashMap<String, String>>) getArguments().getSerializable("key"));
        rates.remove(1);
        serviceTypes = new ArrayList<>();
        results = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_starline, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(16);
        setViews(v);
        return v;
    }


    private void setViews(View v) {
        loader = v.findViewById(R.id.img_loader);
        // Glide loads the raw GIF resource into the loader; asGif makes it play as an animation
        // rather than a single frame.
        Glide.with(this).asGif().load(R.raw.dice1).into(loader);

        firstButton = v.findViewById(R.id.btn_first);
        ratesRecycler = v.findViewById(R.id.recyclerview_rates);
        ratesRecycler.setFocusable(false);
        ratesRecycler.setLayoutManager(new LinearLayoutManager(activity));

        resultsRecycler = v.findViewById(R.id.recyclerview_results1);
        resultsRecycler.setFocusable(false);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        RateAdapter rateAdapter = new RateAdapter(activity, rates);
        ratesRecycler.setAdapter(rateAdapter);
        setListeners();
        // The request starts only after loader, firstButton and resultsRecycler are looked up,
        // since its callbacks write to all three.
        fetch_starline();

    }

    private void fetch_starline() {
        loader.setVisibility(View.VISIBLE);
        String url = "https://api-host.example/api/starline";
        Log.e("TAG", "url " + url);
        // false leaves certificate checking at the library default; 80 and 443 are the HTTP and
        // HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // No query parameters are sent; the callbacks below update this fragment's views.
        client.get(url, null, new ResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc" + response);
                // The loader is hidden before the status check, so it disappears even when status
                // is not "1".
                loader.setVisibility(View.GONE);
                String status = response.optString("status");
                response.optString("message");
                JSONObject data = response.optJSONObject("starline");
                // Only status "1" fills the lists; any other value leaves them as they were.
                // Example: {"status":"1","starline":{"service_type":[...],"first_type":[...]}}
                // fills both.
                if (status.equals("1")) {
                    JSONArray serviceTypeArray = data.optJSONArray("service_type");
                    for (int i = 0; i < serviceTypeArray.length(); i++) {
                        JSONObject trans = serviceTypeArray.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", trans.optString("id"));
                        map.put("title", trans.optString("title"));
                        map.put("created_date", trans.optString("created_date"));
                        serviceTypes.add(map);
                    }
                    // Needs at least one service type; with titles ["A","B"] the button reads "A".
                    firstButton.setText(serviceTypes.get(0).get("title"));
                    JSONArray resultArray = data.optJSONArray("first_type");
                    // Cleared first so a repeat fetch replaces the rows instead of appending to
                    // them.
                    results.clear();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject trans = resultArray.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", trans.optString("id"));
                        map.put("service_result_type_id", trans.optString("service_result_type_id"));
                        map.put("service_time", trans.optString("service_time"));
                        map.put("show_result", trans.optString("show_result"));
                        map.put("service_digit", trans.optString("service_digit"));
                        map.put("service_result", trans.optString("service_result"));
                        map.put("submit_status", trans.optString("submit_status"));
                        map.put("upload_date", trans.optString("upload_date"));
                        map.put("created_date", trans.optString("created_date"));
                        map.put("show", trans.optString("show"));
                        // Every result gets the first service type's title as bazar, and bazar_id
                        // repeats the row's own id rather than a service type id.
                        map.put("bazar", serviceTypes.get(0).get("title"));
                        map.put("bazar_id", trans.optString("id"));
                        results.add(map);
                    }
                    // A new adapter is built for each successful response instead of updating an
                    // existing one.
                    StarlineAdapter starlineAdapter = new StarlineAdapter(activity, results);
                    resultsRecycler.setAdapter(starlineAdapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e("TAG", "fail1 " + errorResponse);
                Log.e("TAG", "fail1 " + throwable);
                // Failure only logs and hides the loader; the results list keeps whatever it
                // showed before.
                loader.setVisibility(View.GONE);
            }
        });
    }

    private void setListeners() {
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() returns the host here because the fragment is now attached; later methods
        // use this stored reference as their Context.
        activity = getActivity();
    }
}
