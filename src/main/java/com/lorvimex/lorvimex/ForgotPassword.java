/*
 * Runs a three-step password reset: the user enters a mobile number, then the OTP sent to it, then
 * a new password. Each step is a form POST to a server endpoint, and only a JSON "status" of "1"
 * advances the screen by swapping which inputs are visible. One onClick reads every field and
 * picks the step by the clicked view's id, so the verify, submit and reset buttons must be used in
 * that order. The number stored by the first step and the id returned by the second are kept in
 * fields and sent with the later requests.
 */
package com.lorvimex.lorvimex;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Acts as the click listener for all five clickable views, so every tap goes through the single
 * onClick below.
 */
public class ForgotPassword extends AppCompatActivity implements View.OnClickListener{

    EditText mobileInput;
    EditText otpInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    Button verifyButton;
    Button submitButton;
    Button resetButton;
    /**
     * These text values are refreshed from the inputs on every click, so validation always sees
     * what is on screen at that moment.
     */
    String otpValue = "";
    String passwordValue = "";
    String confirmPasswordValue = "";
    String mobile = "";
    /**
     * Stays empty until the OTP check succeeds, and it is the only user identifier the reset
     * request sends.
     */
    String userId = "";
    TextView otpText;
    ImageView imageView;
    Utility utility;
    /**
     * Animated GIF shown while a request is in flight and hidden in both the success and failure
     * callbacks.
     */
    ImageView loader;
    NestedScrollView scrollLayout;
    ConstraintLayout rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        setViews();
    }

    /**
     * Must run after setContentView, because findViewById returns null until the layout is
     * inflated; listeners are attached last so that every view is already bound.
     */
    private void setViews(){
        imageView = findViewById(R.id.imageView);
        mobileInput = findViewById(R.id.edt_email);
        otpInput = findViewById(R.id.edt_otp);
        passwordInput = findViewById(R.id.edt_password);
        confirmPasswordInput = findViewById(R.id.edt_cpassword);
        verifyButton = findViewById(R.id.btn_verify);
        submitButton = findViewById(R.id.btn_submit);
        resetButton = findViewById(R.id.btn_reset);
        otpText = findViewById(R.id.tv_otp);
        loader = findViewById(R.id.img_loader);
        Glide.with(this).asGif().load(R.raw.dice1).into(loader);
        scrollLayout = findViewById(R.id.n_layout);
        rootLayout = findViewById(R.id.c_layout);
        utility = new Utility();
        setListeners();
    }

    private void setListeners(){
        verifyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // The background layouts take clicks too, so tapping outside an input closes the keyboard.
        rootLayout.setOnClickListener(this);
        scrollLayout.setOnClickListener(this);
    }

    /**
     * Only emptiness is checked, so any non-empty text, digits or not, is posted as the mobile
     * number.
     */
    private void mobileValidation(String mobile){
        if (mobile.isEmpty()){
            utility.setError(mobileInput,"Enter Your Mobile Number");
        }else {
            sendMobile(mobile);
        }
    }

    /**
     * Emptiness is tested on the value captured in onClick, and the text sent is read again from
     * the field with the same trimming.
     */
    private void otpValidation(){
        if (otpValue.isEmpty()){
            utility.setError(otpInput,"Enter OTP");
        }else {
            String otp = otpInput.getText().toString().trim();
            sendOtp(otp);
        }
    }

    /**
     * Needs at least 6 characters after trimming and a matching confirmation; e.g. "abc12" fails
     * the length check, while "abc123" with "abc124" reaches the mismatch error.
     */
    private void passwordValidation(){
        if (passwordValue.isEmpty() || passwordValue.length() < 6){
            utility.setError(passwordInput,"Enter min 6-digit Password");
        }else {
            if (confirmPasswordValue.isEmpty()){
                utility.setError(confirmPasswordInput,"Re-Enter Password");
            }else if (passwordValue.equals(confirmPasswordValue)){
                sendPassword(passwordValue);
            }else{
                utility.setError(confirmPasswordInput,"Password Mismatch");
            }
        }
    }

    /**
     * On status "1" it shows the server message as a toast and moves to the OTP step. Any other
     * status, including a missing one (optString gives ""), shows the message in a dialog and
     * leaves the user on this step.
     */
    private void sendMobile(String mobileNo){
        loader.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("mobile",mobileNo);

        Log.e("TAG", "url https://backend.example/api/forgetpassword");
        Log.e("TAG", "param " + params);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.post("https://backend.example/api/forgetpassword", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loader.setVisibility(View.GONE);
                String result = response.optString("status");
                String message = response.optString("message");
                if (result.equals("1")) {
                    Toast.makeText(ForgotPassword.this, message, Toast.LENGTH_SHORT).show();
                    verifyMobile(mobileNo);
                }else{
                    alert(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loader.setVisibility(View.GONE);
                alert(getString(R.string.request_failed));
            }

        });
    }

    /**
     * Posts the mobile number saved by verifyMobile together with the typed OTP under the key
     * "hash". On success it stores the returned id for the reset request.
     */
    private void sendOtp(String otp){
        loader.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("mobile",mobile);
        params.put("hash",otp);

        Log.e("TAG", "url https://backend.example/api/checkotp");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.post("https://backend.example/api/checkotp", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loader.setVisibility(View.GONE);
                String result = response.optString("status");
                String message = response.optString("message");
                if (result.equals("1")) {
                    userId = response.optString("id");
                    verifyOtp();
                }else{
                    alert(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loader.setVisibility(View.GONE);
                alert(getString(R.string.request_failed));
            }

        });
    }
    /**
     * Posts the stored userId and the new password. Success opens a dialog that closes the
     * activity, while failure keeps the form open for another try.
     */
    private void sendPassword(String password){
        loader.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("id",userId);
        params.put("password",password);

        Log.e("TAG", "url https://backend.example/api/resetpass");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.post("https://backend.example/api/resetpass", params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response);
                loader.setVisibility(View.GONE);
                String result = response.optString("status");
                String message = response.optString("message");
                if (result.equals("1")) {
                    passwordAlert(message);
                }else{
                    alert(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loader.setVisibility(View.GONE);
                alert(getString(R.string.request_failed));
            }

        });
    }

    /**
     * Moves from the number step to the OTP step: it hides the number input and verify button,
     * shows the OTP input and submit button, and records the number that sendOtp will send.
     */
    private void verifyMobile(String mobile){
        otpInput.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        mobileInput.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
        otpText.setText("An OTP has been sent to "+mobile);
        utility.hideKeypad(ForgotPassword.this);
        this.mobile = mobile;
    }

    /**
     * Moves to the final step, hiding the OTP views and showing both password inputs and the reset
     * button.
     */
    private void verifyOtp(){
        otpInput.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        passwordInput.setVisibility(View.VISIBLE);
        confirmPasswordInput.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        otpText.setVisibility(View.GONE);
    }

    /**
     * code is a color resource id. From Lollipop on it tints the status bar; before that it paints
     * the framework action bar instead.
     */
    public void changeColor(int code){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), code));
        }else {
            this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(code)));
        }
    }

    @Override
    public void onClick(View view) {
        // All four fields are read whatever view was tapped. The hidden mobile input keeps its
        // text, so this still holds the number sent in the first step.
        mobile = mobileInput.getText().toString().trim();
        otpValue = otpInput.getText().toString().trim();
        passwordValue = passwordInput.getText().toString().trim();
        confirmPasswordValue = confirmPasswordInput.getText().toString().trim();
        switch (view.getId()){
            case R.id.btn_verify:
                mobileValidation(mobile);
                break;
            case R.id.btn_submit:
                otpValidation();
                break;
            case R.id.btn_reset:
                passwordValidation();
                break;
            // Taps on either background layout only dismiss the keyboard.
            case R.id.c_layout:
            case R.id.n_layout:
                utility.hideKeypad(this);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; OK only dismisses it, so the user
     * stays on the current step.
     */
    private void alert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike alert, confirming this dialog also hides the keyboard and finishes the activity,
     * returning to whatever screen launched it.
     */
    private void passwordAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                utility.hideKeypad(ForgotPassword.this);
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
