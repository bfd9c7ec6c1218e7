/*
 * Shows one bazar's values in a seven-column grid, fetched once when the screen opens. onCreate
 * reads the "id" and "bazar" extras that ChartAdapter puts on the intent, sets up the grid and the
 * animated loader, and calls getChart only when Utility reports a network. getChart posts the id
 * to the jodi chart endpoint. On a response whose status is "1", each string in the "jodi_chart"
 * array becomes a one-key map under "val" in chartData, and a ChartJBazarAdapter is then attached
 * over that list.
 */
package com.lorvimex.lorvimex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import com.lorvimex.lorvimex.SpacesItemDecoration;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.ChartJBazarAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JodiChartBazar extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView titleView;
    Utility utility;
    ImageView loaderView;
    ArrayList<HashMap<String, String>> chartData;
    String bazarId,bazarName;

    /**
     * Sends one POST and builds the grid from the reply. It relies on onCreate having already set
     * loaderView, bazarId and chartData. The loader is hidden when the reply or the failure comes.
     */
    private void getChart() {
        loaderView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("bazar_id", bazarId);
        Log.e("TAG", "url https://charts.example/api/jodi_chart");
        Log.e("TAG", "param " + params);
        // The two arguments are the ports the client uses for HTTP (80) and HTTPS (443).
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        client.post("https://charts.example/api/jodi_chart", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderView.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");
                // Only a status of "1" counts as data. Any other status leaves chartData
                // unchanged, and no adapter is attached, so the grid stays empty.
                if (status.equals("1")) {
                    JSONArray array = response.optJSONArray("jodi_chart");
                    if(array.length()>0){
                        // An element that getString rejects is logged and skipped. The values
                        // after it then move one cell earlier in the grid.
                        for(int i=0;i<array.length();i++){
                            try {
                                String val = array.getString(i);
                                HashMap<String,String> map = new HashMap<>();
                                map.put("val",val);
                                chartData.add(map);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The adapter is built after the loop, so it sees every value at once and
                    // needs no notify call. It keeps a reference to chartData rather than its own
                    // list.
                    ChartJBazarAdapter adapter = new ChartJBazarAdapter(JodiChartBazar.this,chartData);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_chart_bazar);
        utility = new Utility();
        recyclerView = findViewById(R.id.recyclerview_chart);
        titleView = findViewById(R.id.tv_single_title);
        recyclerView.setFocusable(false);
        // Seven columns: values fill the grid left to right, seven per row. For example, 15 values
        // give two full rows and a third row holding one cell.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,7);
        recyclerView.setLayoutManager(mLayoutManager);
        boolean includeEdge = false;
        recyclerView.addItemDecoration(new SpacesItemDecoration(7, 5, includeEdge));

        loaderView = findViewById(R.id.img_loader);
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderView);

        chartData = new ArrayList<>();

        // The extras use the same keys ChartAdapter sets. id is sent as bazar_id, and bazar
        // becomes the title.
        bazarId = getIntent().getStringExtra("id");
        bazarName = getIntent().getStringExtra("bazar");
        titleView.setText(bazarName);
        // With no network, no request is made and nothing retries later in this activity.
        if(utility.isNetworkAvailable(this)){
            getChart();
        }
    }
}
