/*
 * Sends a fund request and reports the outcome. A tap on the button checks the amount, hides the
 * keyboard and calls requestFund, which shows the loader, posts user_id and amount, then hides the
 * loader and shows a success or error dialog with the server's message. The views, preference
 * helper and Utility are set in onCreateView and shared with the request callbacks.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.lorvimex.lorvimex.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Asks the admin for points: posts the amount under the saved user_id and shows the reply.
 */
public class FragmentRequestFund extends Fragment {
    Activity activity;
    ImageView loaderImage;
    EditText amountInput;
    SharedPreference preferences;
    Utility utility;

    private void requestFund(String amount) {
        loaderImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // The user is identified only by the user_id saved in preferences.
        params.put("user_id", preferences.getValue(activity, "user_id"));
        params.put("amount", amount);
        Log.e("TAG", "url " + SharedPreference.BASE_URL + "api/request_fund");

        // false leaves the library's no-response retry workaround off; 80 and 443 are the HTTP and
        // HTTPS ports it uses.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(SharedPreference.BASE_URL + "api/request_fund", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + throwable);
                // On failure the loader is hidden but no message is shown, and the field keeps the
                // amount for another try.
                loaderImage.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loaderImage.setVisibility(View.GONE);
                // Only a status of exactly "1" counts as success; a missing status reads as an
                // empty string and so as an error.
                boolean success = response.optString("status").equals("1");
                if (success) {
                    // The field is cleared only on success, so a refused amount stays for the user
                    // to change.
                    amountInput.setText("");
                }
                new SweetAlertDialog(activity, success ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(success ? "Request Fund" : "Error")
                        .setContentText(response.optString("message"))
                        .show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is stored here so callbacks that arrive later still have a context for
        // dialogs and preferences.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_request_fund, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(11);
        preferences = new SharedPreference();
        utility = new Utility();
        loaderImage = view.findViewById(R.id.img_loader);
        // The loader is loaded as an animated GIF once per view; requestFund only toggles its
        // visibility.
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);
        amountInput = view.findViewById(R.id.edt_amount);
        Button requestButton = view.findViewById(R.id.btn_request_fund);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString().trim();
                // The amount is trimmed first, so input of only spaces counts as empty and nothing
                // is sent.
                if (amount.isEmpty()) {
                    utility.setError(amountInput, "Enter Amount");
                } else {
                    utility.hideKeypad(activity);
                    requestFund(amount);
                }
            }
        });
        return view;
    }
}
