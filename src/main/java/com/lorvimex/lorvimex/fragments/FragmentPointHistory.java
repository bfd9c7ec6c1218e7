/*
 * Shows the user's point history as a paged list. Each getHistory call posts user_id, a limit of
 * 20 and an offset equal to the rows already loaded, then appends the returned rows and refreshes
 * the adapter. The first page loads from onCreateView when a network is available, and later pages
 * load when a scroll reaches the bottom. The loading flag keeps scroll events from starting a
 * second request while one runs, and nomoredata stops paging once the server returns a short page
 * or a status other than "1".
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
import com.lorvimex.lorvimex.adapter.PointHistoryAdapter;
import com.lorvimex.lorvimex.model.ModelPointHistory;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPointHistory extends Fragment {

    Activity activity;
    ArrayList<ModelPointHistory> historyItems;
    PointHistoryAdapter historyAdapter;
    RecyclerView historyList;
    SharedPreference preferences;
    String userId = "";
    Utility utility;
    ImageView loaderImage;
    /**
     * loading is true while a scroll-started request runs. nomoredata turns true once the server
     * has no more rows, and then blocks further paging for this view.
     */
    private boolean loading = false, nomoredata = false;
    /**
     * Page size; a page shorter than this marks the end of the history.
     */
    private int limit = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_point_history, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(10);
        historyList = view.findViewById(R.id.recyclerview);
        historyList.setFocusable(false);
        utility = new Utility();
        historyItems = new ArrayList<>();
        // The list starts again from its first page, so paging starts again too.
        loading = false;
        nomoredata = false;
        loaderImage = view.findViewById(R.id.img_loader);
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);
        preferences = new SharedPreference();
        userId = preferences.getValue(activity, "user_id");
        populateRecyclerView();
        // The first page is requested only when a network is found; pages started by scrolling do
        // not check.
        if (utility.isNetworkAvailable(activity)) {
            getHistory();
        }

        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) being false means the list is at its bottom. dy != 0
                // ignores callbacks that arrive without a real scroll, and the two flags stop
                // duplicate or pointless requests.
                if (!recyclerView.canScrollVertically(1) && dy != 0 && !loading && !nomoredata) {
                    loading = true;
                    getHistory();
                }
            }
        });

        return view;
    }

    private void populateRecyclerView() {
        historyList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        historyList.setLayoutManager(llm);
        // The adapter is bound to historyItems itself, so appending to that list and then
        // notifying is enough to show new rows.
        historyAdapter = new PointHistoryAdapter(activity, historyItems);
        historyList.setAdapter(historyAdapter);
    }

    private void getHistory() {

        loaderImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("limit", limit);
        // The offset is the count already loaded: after two full pages it is 40, so the next
        // request asks for rows from the 41st on.
        params.put("offset", historyItems.size());

        Log.e("TAG", "url https://betting-api.example/api/point_history");
        Log.e("TAG", "param " + params);
        new AsyncHttpClient(false, 80, 443).post("https://betting-api.example/api/point_history", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);

                String status = response.optString("status");
                if (status.equals("1")) {
                    String message = response.optString("message");
                    JSONArray jArray = response.optJSONArray("point_history");

                    // A page shorter than 20, say 7 rows, is taken as the last one; all 7 are
                    // still added below.
                    if (jArray.length() < limit) {
                        nomoredata = true;
                    }

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {
                            // Get Each JSON Object from Array
                            JSONObject obj = jArray.optJSONObject(i);
                            ModelPointHistory item = new ModelPointHistory();
                            item.setAction(obj.optString("action"));
                            item.setNote(obj.optString("note"));
                            item.setPoint(obj.optString("point"));
                            item.setCreated_date(obj.optString("created_date"));
                            historyItems.add(item);
                        }

                        // The adapter is notified once, after the whole page has been appended.
                        historyAdapter.notifyDataSetChanged();

                    }

                } else {
                    // Any status other than "1" also ends paging.
                    nomoredata = true;
                }
                // loading is cleared on every success path, so the next bottom-of-list scroll can
                // fetch again unless nomoredata is set.
                loading = false;

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e("TAG", "fail1 " + errorResponse);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                // A failure clears loading but leaves nomoredata false, so the next scroll to the
                // bottom retries the same offset.
                loading = false;
            }
        });

    }
}
