/*
 * Shows the user's game history as a paged list. onCreateView sets up an empty historyItems list
 * and its HistoryAdapter, requests the first page, and registers a scroll listener that requests
 * the next page at the bottom. getHistory uses the current item count as the offset, appends each
 * returned row as a ModelHistory and notifies the adapter. The loading flag keeps scroll-triggered
 * requests from overlapping, and nomoredata stops requests after a short page or a non-success
 * status.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.HistoryAdapter;
import com.lorvimex.lorvimex.model.ModelHistory;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHistory extends Fragment {
    RecyclerView recyclerView;
    ImageView loaderImage;
    SharedPreference preferences;
    /**
     * loading is true while a scroll-triggered request is in flight; nomoredata becomes true once
     * no further page is expected.
     */
    private boolean loading = false, nomoredata = false;
    /**
     * Page size sent to the server; a page with fewer rows than this is taken as the last one.
     */
    private int limit = 20;
    HistoryAdapter adapter;
    ArrayList<ModelHistory> historyItems;
    Activity activity;
    private LinearLayoutManager mLayoutManager;
    Utility utility;
    String userId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_history, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(7);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setFocusable(false);
        utility = new Utility();
        historyItems = new ArrayList<>();
        // The list starts again from its first page, so paging starts again too.
        loading = false;
        nomoredata = false;
        loaderImage = view.findViewById(R.id.img_loader);
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderImage);
        preferences = new SharedPreference();
        userId = preferences.getValue(activity, "user_id");
        // The adapter must exist before getHistory, since the success callback notifies it.
        populateRecyclerView();
        if (utility.isNetworkAvailable(activity))
            getHistory();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false only at the bottom; dy != 0 skips the zero-delta
                // onScrolled call RecyclerView makes after layout, so a list that merely fits the
                // screen does not trigger a load.
                if (!recyclerView.canScrollVertically(1) && dy != 0 && !loading && !nomoredata) {
                    loading = true;
                    getHistory();
                }
            }
        });
        return view;
    }

    private void populateRecyclerView() {
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HistoryAdapter(activity, historyItems);
        recyclerView.setAdapter(adapter);
    }

    private void getHistory() {
        loaderImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("limit", limit);
        // Offset is the number of rows already held: after a full first page of 20 the next
        // request asks for offset 20, and a reply of 7 rows brings the list to 27 and ends paging.
        params.put("offset", historyItems.size());
        Log.e("TAG", "url https://api.example/api/game_history");
        Log.e("TAG", "param " + params);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post("https://api.example/api/game_history", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                // Resetting loading allows another scroll to retry.
                loaderImage.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");
                if (status.equals("1")) {
                    JSONArray jArray = response.optJSONArray("game_history");
                    // Any page shorter than limit, zero rows included, sets nomoredata, so when
                    // the total is a multiple of 20 one extra empty request is needed to stop.
                    if (jArray.length() < limit) {
                        nomoredata = true;
                    }
                    // Rows are appended in server order; optString gives "" for any missing key.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.optJSONObject(i);
                            ModelHistory model = new ModelHistory();
                            model.setDigit(obj.optString("digit"));
                            model.setAmount(obj.optString("amount"));
                            model.setIs_win(obj.optString("is_win"));
                            model.setBazar_type(obj.optString("bazar_type"));
                            model.setBet_date(obj.optString("bet_date"));
                            model.setBet_id(obj.optString("bet_id"));
                            model.setId(obj.optString("id"));
                            model.setBazar(obj.optString("bazar"));
                            model.setOpen_time(obj.optString("open_time"));
                            model.setClose_time(obj.optString("close_time"));
                            model.setStatus(obj.optString("status"));
                            model.setCreated_date(obj.optString("created_date"));
                            model.setGame(obj.optString("game"));
                            model.setGame_id(obj.optString("game_id"));
                            historyItems.add(model);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-success status is treated as the end of the data; rows already loaded
                    // stay.
                    nomoredata = true;
                }
                // Cleared after every success so the next bottom scroll can request another page.
                loading = false;
            }
        });
    }
}
