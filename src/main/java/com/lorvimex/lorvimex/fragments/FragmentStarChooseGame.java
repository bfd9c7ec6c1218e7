/*
 * Shows the starline games for a bazar whose name, id and time come in the fragment's arguments.
 * The fragment lifecycle runs onAttach before onCreate, so the stored activity is ready when
 * onCreate reads the user id and the application object. onCreateView inflates the layout and
 * calls setViews, which prepares the GIF loader and the vertical list and then sends the GET
 * request. A success response with status "1" refills gameList and binds a new GameAdapter that
 * also gets the bazar values.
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
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.adapter.GameAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStarChooseGame extends Fragment implements View.OnClickListener
{
    Activity               activity;
    GlobalClass globalClass;
    SharedPreference       sharedPreference;
    String                 userId = "";
    ImageView              loaderImage;
    RecyclerView           recyclerView;
    ArrayList<HashMap<String, String>> gameList;
    String bazarName;
    String bazarId;
    String gameTime;

    private void fetch_starline_game()
    {
        loaderImage.setVisibility(View.VISIBLE);

        String url = "https://api.example/api/starline_game";
        Log.e("TAG", "url " + url);
        // The two arguments are the ports the client uses for HTTP and HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(80,443);
        client.get(url, null, new ResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                // On failure the list keeps whatever it held before.
                loaderImage.setVisibility(View.GONE);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.e("TAG", "suc" + response);

                // The loader is hidden for every success response, whatever its status.
                loaderImage.setVisibility(View.GONE);
                String status = response.optString("status");
                response.optString("message");
                // optString returns "" when "status" is missing, so the comparison cannot throw,
                // and any status other than "1" leaves the current list and adapter as they were.
                if (status.equals("1"))
                {
                    // Clearing first means a repeated fetch replaces the rows instead of appending
                    // duplicates.
                    gameList.clear();
                    JSONArray jsonArray = response.optJSONArray("starline_game");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Each game becomes a map of strings; optString stores "" for a missing
                        // key, so an entry without "date" still yields a row whose date is "".
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", object.optString("id"));
                        map.put("game", object.optString("game"));
                        map.put("game_slug", object.optString("game_slug"));
                        map.put("bet_amount", object.optString("bet_amount"));
                        map.put("win_amount", object.optString("win_amount"));
                        map.put("status", object.optString("status"));
                        map.put("date", object.optString("date"));
                        gameList.add(map);
                    }

                    // A new adapter is built on each successful fetch and gets the same list
                    // object that was just filled.
                    GameAdapter gameAdapter = new GameAdapter(activity, gameList,bazarName,bazarId,gameTime);
                    recyclerView.setAdapter(gameAdapter);
                }
            }
        });
    }

    private void setListeners()
    {
    }

    private void setViews(View view)
    {
        loaderImage = view.findViewById(R.id.img_loader);
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderImage);

        recyclerView = view.findViewById(R.id.recyclerview_rates);
        // Making the list non-focusable keeps it from taking focus when the view is shown.
        recyclerView.setFocusable(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        setListeners();
        // The fetch runs last because its callbacks use loaderImage and recyclerView, which are
        // assigned above.
        fetch_starline_game();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View view)
    {
        view.getId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sharedPreference = new SharedPreference();
        userId = sharedPreference.getValue(activity, "user_id");

        gameList = new ArrayList<>();
        // The cast works only when the app's Application class is GlobalClass.
        globalClass = (GlobalClass) activity.getApplicationContext();

        // getArguments() must return a bundle, so the fragment has to be created with one. A
        // missing key gives null, which is passed on to the adapter.
        bazarName = getArguments().getString("bazar");
        bazarId = getArguments().getString("bazar_id");
        gameTime = getArguments().getString("time");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_star_choose_game, container, false);
        globalClass.setFrag(18);
        setViews(view);
        return view;
    }
}
