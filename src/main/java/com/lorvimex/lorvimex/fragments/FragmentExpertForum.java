/*
 * Shows the expert forum. On view creation it fetches up to 100 posts from the expert_forum
 * endpoint and lists them with CommentAdapter, and its submit button posts the typed comment to
 * submitPost. forumPosts is the shared list: getForum appends server posts, and the dialog's
 * confirm handler inserts an accepted comment at the front, each followed by a new adapter. Both
 * requests run only when Utility reports a network, and the GIF loader shows while a request is in
 * flight.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lorvimex.lorvimex.adapter.CommentAdapter;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentExpertForum extends Fragment {
    ImageView loaderImage;
    Activity activity;
    RecyclerView recyclerView;
    SharedPreference preferences;
    EditText commentInput;
    Button submitButton;
    Utility utility;
    /**
     * Each map uses the keys "id", "user_id", "content", "created_date" and "username", for server
     * posts and locally added ones alike.
     */
    ArrayList<HashMap<String, String>> forumPosts;
    /**
     * Read from SharedPreference in onCreateView; userId is sent as the author of new comments.
     */
    String userId = "", userName = "";

    /**
     * Fetches one page only, offset 0 with a limit of 100; nothing requests more.
     */
    private void getForum() {
        loaderImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("limit", 100);
        params.put("start", 0);
        Log.e("TAG", "url https://api.example/api/expert_forum");
        Log.e("TAG", "param " + params);

        // The AsyncHttpClient arguments are the no-HTTP-response fix flag, set to false, and the
        // plain and TLS ports 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post("https://api.example/api/expert_forum", params, new ResponseHandler() {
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
                // Only a status of "1" counts as success; any other status empties the list but
                // leaves the adapter as it was.
                if (status.equals("1")) {
                    JSONArray jArray = response.optJSONArray("forum");
                    // With an empty "forum" array no adapter is set and the list shows nothing.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", obj.optString("id"));
                            map.put("user_id", obj.optString("user_id"));
                            map.put("content", obj.optString("content"));
                            map.put("created_date", obj.optString("created_date"));
                            map.put("username", obj.optString("username"));
                            forumPosts.add(map);
                        }
                        // A new adapter is built rather than notifying an old one; with getForum
                        // called once per view, forumPosts holds only this response.
                        CommentAdapter adapter = new CommentAdapter(activity, forumPosts);
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    forumPosts.clear();
                }
            }
        });
    }

    /**
     * The text is sent as typed, an empty string included; comment is final so the dialog listener
     * can add it to the list after the server accepts it.
     */
    private void sendComment(final String comment) {
        loaderImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("content", comment);
        Log.e("TAG", "url https://api.example/api/submitPost");
        Log.e("TAG", "param " + params);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post("https://api.example/api/submitPost", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loaderImage.setVisibility(View.GONE);
                // On a failed request the typed text stays in the input so it can be sent again.
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(getString(R.string.request_failed))
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loaderImage.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");
                // One dialog serves both outcomes: success shows a "Comment" title with a fixed
                // message, any other status shows "Error" with the server's message.
                new SweetAlertDialog(activity, status.equals("1") ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(status.equals("1") ? "Comment" : "Error")
                        .setContentText(status.equals("1") ? "Your comment Posted!" : message)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // The input is cleared on confirmation for both outcomes.
                                commentInput.setText("");
                                // On success the post is added at the top with an empty id,
                                // stamped with the device time in "yyyy-MM-dd HH:mm:ss" to match
                                // the server's created_date. The adapter is set anew, since an
                                // empty forum load set none.
                                if (status.equals("1")) {
                                    Date dt = new Date();
                                    Log.d("date", "onClick: " + dt.toString());
                                    SimpleDateFormat postDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", "");
                                    map.put("user_id", userId);
                                    map.put("content", comment);
                                    map.put("created_date", postDate.format(dt));
                                    map.put("username", userName);
                                    forumPosts.add(0, map);
                                    recyclerView.setAdapter(new CommentAdapter(activity, forumPosts));
                                } else {
                                    sDialog.cancel();
                                }
                            }
                        })
                        .show();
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
        View view = inflater.inflate(R.layout.frag_expert_forum, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(121);
        // A fresh list per view creation keeps a recreated view from showing posts twice.
        forumPosts = new ArrayList<>();
        preferences = new SharedPreference();
        userId = preferences.getValue(activity, "user_id");
        userName = preferences.getValue(activity, "user_name");
        utility = new Utility();
        loaderImage = view.findViewById(R.id.img_loader);
        Glide.with(this)
                .asGif()
                .load(R.raw.dice1)
                .into(loaderImage);
        commentInput = view.findViewById(R.id.edt_comment);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        submitButton = view.findViewById(R.id.btn_submit_comment);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing and shows no message.
                if (utility.isNetworkAvailable(activity))
                    sendComment(commentInput.getText().toString());
            }
        });
        // Without a network at creation no posts are fetched until the view is created again.
        if (utility.isNetworkAvailable(activity))
            getForum();
        return view;
    }
}
