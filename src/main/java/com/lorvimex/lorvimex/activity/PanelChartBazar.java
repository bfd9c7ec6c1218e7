/*
 * Shows one bazar's panel chart as a list that loads more rows as the user reaches the bottom.
 * onCreate reads the "id" and "bazar" extras, attaches a ChartPBazarAdapter over the empty
 * chartData, and loads the first page when a network is available. getChart asks for limit rows
 * starting at offset chartData.size(), appends each returned object as a map, and notifies the
 * adapter. The loading and nomoredata flags are shared by the scroll listener and the request
 * callbacks. Together they keep scroll-triggered requests to one at a time and stop paging once a
 * page comes back short or with a non-"1" status.
 */
package com.lorvimex.lorvimex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.ChartPBazarAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanelChartBazar extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView titleView;
    Utility utility;
    ImageView loaderView;
    ArrayList<HashMap<String, String>> chartData;
    String bazarId,bazarName;
    ChartPBazarAdapter adapter;
    /**
     * True while a scroll-triggered request is pending. Both callbacks clear it so the next page
     * can be requested.
     */
    private boolean loading = false;
    /**
     * Set when a page is shorter than limit or the status is not "1". Nothing resets it, so paging
     * ends for the life of this activity.
     */
    private boolean nomoredata = false;
    /**
     * Page size sent to the server. It is also the threshold: a page shorter than this marks the
     * end of the data.
     */
    private int limit = 20;

    private void getChart() {
        loaderView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("bazar_id", bazarId);
        params.put("limit",limit);
        // The offset is the number of rows already loaded, so pages follow on from each other.
        // After two full pages chartData holds 40 rows, and the third request asks for offset 40,
        // limit 20.
        params.put("offset",chartData.size());
        Log.e("TAG", "url https://charts.example/api/panel_chart");
        Log.e("TAG", "param " + params);
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        client.post("https://charts.example/api/panel_chart", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderView.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderView.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");
                if (status.equals("1")) {
                    JSONArray array = response.optJSONArray("panel_chart");
                    // A short page means there is nothing after it. For example, 12 rows with
                    // limit 20 sets nomoredata, but those 12 rows are still appended below.
                    if(array.length()<limit){
                        nomoredata = true;
                    }
                    if(array.length()>0){
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.optJSONObject(i);
                            HashMap<String,String> map = new HashMap<>();
                            map.put("open_digit",object.optString("open_digit"));
                            map.put("close_digit",object.optString("close_digit"));
                            String or = object.optString("open_result");
                            String cr = object.optString("close_result");
                            // The two result strings are joined with no separator. An open_result
                            // of "123" and a close_result of "4" are stored as "1234".
                            map.put("result",or+cr);
                            // created_date is stored under special_date. ChartPBazarAdapter reads
                            // that key and parses it as year-month-day.
                            map.put("special_date",object.optString("created_date"));
                            chartData.add(map);
                        }
                    }

                    // The adapter shares chartData, so a full refresh after appending is all it
                    // takes to show the new rows.
                    adapter.notifyDataSetChanged();

                }else {
                    // A status other than "1" is treated as the end of the data, so further
                    // scrolling sends no more requests.
                    nomoredata = true;
                }
                // Cleared only after this page is appended, so the next page cannot be requested
                // before it.
                loading = false;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_chart_bazar);
        utility = new Utility();
        recyclerView = findViewById(R.id.recyclerview_chart);
        titleView = findViewById(R.id.tv_single_title);
        recyclerView.setFocusable(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        loaderView = findViewById(R.id.img_loader);
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderView);

        chartData = new ArrayList<>();
        adapter = new ChartPBazarAdapter(this,chartData);
        // The adapter is attached before the first request, so each page's rows show as soon as
        // they arrive.
        recyclerView.setAdapter(adapter);

        bazarId = getIntent().getStringExtra("id");
        bazarName = getIntent().getStringExtra("bazar");
        titleView.setText(bazarName);
        if(utility.isNetworkAvailable(this)){
            getChart();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if (!recyclerView.canScrollVertically(1) && dy != 0 && !loading && !nomoredata) {
                        // The listener fires only when the list cannot scroll further down, the
                        // scroll actually moved (dy != 0), no request is pending, and more data
                        // may exist. loading is set before the call so scroll events during the
                        // request are ignored.
                        loading = true;
                        getChart();
                }
            }
        });
    }
}
