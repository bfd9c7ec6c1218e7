/*
 * Runs the sign-up screen: it collects a user name, email, mobile number and password, checks
 * them, and posts them with the FCM token and ANDROID_ID to the registration endpoint under
 * SharedPreference.BASE_URL. onCreate reads the token and device id once, creates the preference
 * helper, then calls setViews, which wires every view to the single onClick dispatcher. The
 * register button runs validation, which calls normal_register only when every field passes. When
 * the server returns status "1", the user's details go to shared preferences through savePref and
 * MainActivity opens in a fresh task. Any other status, or a failed request, shows a dialog.
 */
package com.lorvimex.lorvimex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.tv.ShimTextView;
import com.romainpiel.shimmer.Shimmer;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Every clickable view on this screen is routed to onClick, which picks the action by view id.
 */
public class RegisterActivity extends Utility implements View.OnClickListener {

    EditText usernameField,passwordField,mobileField,emailField;
    ImageView loadingImage;

    TextView termsText,loginLinkText;
    Button registerButton;
    ConstraintLayout rootLayout;

    /**
     * Both are read once in onCreate and sent unchanged with every registration request from this
     * screen.
     */
    String fcmToken,deviceId;

    /**
     * Created in onCreate before setViews, because setViews reads the helpline number through it.
     */
    SharedPreference preferences;

    Shimmer shimmer;

    ShimTextView helplineText;

    /**
     * Shows the message in a dialog that cannot be dismissed by tapping outside or pressing back,
     * so the user must press OK to close it.
     */
    private void alert(String message, String status) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Sends the form fields plus the stored fcmToken and deviceId as POST parameters, then handles
     * the JSON reply asynchronously. The loader that validation made visible stays on until one of
     * the two callbacks hides it.
     */
    private void normal_register(String userName,String userEmail,String userMobile,String userPassword) {
        RequestParams rp = new RequestParams();
        rp.put("username",userName);
        rp.put("email", userEmail);
        rp.put("mobile", userMobile);
        rp.put("password", userPassword);
        rp.put("fcm_reg_token", fcmToken);
        rp.put("device_id", deviceId);


        Log.e("TAG", "url " + SharedPreference.BASE_URL + "api/registration");
        // The arguments keep the library's default handling of "no HTTP response" errors and use
        // port 80 for HTTP and 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(SharedPreference.BASE_URL + "api/registration", rp, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                // The loader is hidden on both the failure path and the success path so the screen
                // never stays stuck in the loading state.
                loadingImage.setVisibility(View.GONE);
                alert(getString(R.string.request_failed), "0");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // the response carries the user's password, so only the status is logged
                Log.e("TAG", "suc2" + response.optString("status"));
                loadingImage.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");
                // Only the exact string "1" counts as success. Any other status shows the server's
                // message in a dialog and leaves the fields filled so the user can correct them.
                if (status.equals("1")){
                    // The fields are cleared before leaving, so the entered values are not left in
                    // the views of the finishing activity.
                    usernameField.setText("");
                    emailField.setText("");
                    mobileField.setText("");
                    passwordField.setText("");
                    JSONObject userDetails = response.optJSONObject("user_details");
                    String userID = userDetails.optString("id");
                    String registerType = userDetails.optString("register_type");
                    String facebookID = userDetails.optString("fb_id");
                    String googleID = userDetails.optString("gp_id");
                    String userName = userDetails.optString("username");
                    String email = userDetails.optString("email");
                    String hash = userDetails.optString("hash");

                    String password = userDetails.optString("password");
                    String contactNo = userDetails.optString("mobile");
                    String address = userDetails.optString("address");
                    String userImage = userDetails.optString("image");
                    String firstTimePoint = userDetails.optString("first_time_point");
                    String points = userDetails.optString("point");
                    String referrerId = userDetails.optString("referrer_id");
                    String singlePattiBet = userDetails.optString("total_single_patti_bet");
                    String singlePattiDate = userDetails.optString("single_patti_date");
                    String doublePattiBet = userDetails.optString("total_double_patti_bet");
                    String doublePattiDate = userDetails.optString("double_patti_date");
                    String postStatus = userDetails.optString("post_status");
                    String otp = userDetails.optString("otp");
                    String fcmRegToken = userDetails.optString("fcm_reg_token");
                    String deviceId = userDetails.optString("device_id");
                    String createdDate = userDetails.optString("created_date");

                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Only the id, name, email, image, mobile and the fixed login method "normal"
                    // are persisted. The other parsed fields are read but not stored here.
                    savePref(userID,userName,email,userImage,contactNo,"normal",password);
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    // Together these flags make MainActivity the only activity in a new task, so
                    // pressing back from it does not return to registration or login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);finish();
                }else {
                    alert(message, status);
                }


            }
        });
    }

    /**
     * Writes the login status "true" first. On a later launch, SplashActivity reads that flag to
     * open MainActivity directly. Each save opens the preference file and commits one key on its
     * own.
     */
    private void savePref(String userId,String name,String email,String image,String phoneNo,String via,String pass) {
        preferences.save(this, SharedPreference.PREFS_LOGIN_STATUS, "true");
        preferences.save(RegisterActivity.this, SharedPreference.PREFS_USER_ID, userId);
        preferences.save(RegisterActivity.this, SharedPreference.PREFS_USERNAME,name);
        preferences.save(RegisterActivity.this, SharedPreference.PREFS_USEREMAIL, email);
        preferences.save(RegisterActivity.this, SharedPreference.PREFS_PROFILE_PIC, image);
        preferences.save(RegisterActivity.this, SharedPreference.PREFS_USERPHONE, phoneNo);
        preferences.save(RegisterActivity.this, SharedPreference.PREFS_LOGINVIA, via);

    }

    /**
     * Clicks on the four text fields also reach onClick, but they match no case there and do
     * nothing.
     */
    private void setListeners() {
        usernameField.setOnClickListener(this);
        emailField.setOnClickListener(this);
        passwordField.setOnClickListener(this);
        mobileField.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginLinkText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        helplineText.setOnClickListener(this);

    }

    /**
     * Looks up all views and sets the helpline text from the support number that SplashActivity
     * saved from the static data. The preferences field must already exist when this runs.
     */
    private void setViews() {
        loadingImage = findViewById(R.id.img_loader);
        usernameField = findViewById(R.id.edt_username);
        emailField = findViewById(R.id.edt_email);
        passwordField = findViewById(R.id.edt_password);
        mobileField = findViewById(R.id.edt_mobile);
        rootLayout = findViewById(R.id.cons);
        helplineText = findViewById(R.id.tv_contact);
        String mobileNumber = preferences.getValue(this,SharedPreference.PREFS_mobile);
        helplineText.setText("Helpline  "+mobileNumber);

        // The shimmer animation runs continuously on the helpline text to make it stand out.
        // Tapping that text calls callPhoneNumber.
        shimmer = new Shimmer();
        shimmer.start(helplineText);

        registerButton = findViewById(R.id.btn_register);
        termsText = findViewById(R.id.tv_by_registering);
        // The two font colours split the sentence into plain white text and a highlighted link
        // part. The whole view is the click target that opens the terms page.
        termsText.setText(Html.fromHtml("<font color=#ffffff>By registering you agree with the </font> <font color=#f9e935>Terms and Conditions of Acme Play</font>"));

        loginLinkText = findViewById(R.id.tv_you_have);
        loginLinkText.setText(Html.fromHtml("<font color=#ffffff>You have an account. </font> <font color=#f9e935>Login Here</font>"));

        // Listeners are attached last because setListeners dereferences every view field, and each
        // must already be assigned.
        setListeners();
    }

    private void validation() {
        String errorMessage;
        EditText errorField;

        loadingImage.setVisibility(View.VISIBLE);

        String userName = usernameField.getText().toString();
        String userEmail = emailField.getText().toString();
        String userMobile = mobileField.getText().toString();
        String userPassword = passwordField.getText().toString();
        if (userName.isEmpty()){
            errorField=usernameField;
            errorMessage="Enter user name";
            loadingImage.setVisibility(View.GONE);
            setError(errorField,errorMessage); }
        else if (userEmail.isEmpty() || !isValidEmail(userEmail)){
            errorField=emailField;
            errorMessage="Enter Valid Email";
            loadingImage.setVisibility(View.GONE);
            setError(errorField,errorMessage); }
        else if (userMobile.isEmpty()){
            errorField=mobileField;
            errorMessage="Enter mobile number";
            loadingImage.setVisibility(View.GONE);
            setError(errorField,errorMessage); }
        else if (userPassword.isEmpty() || userPassword.length() < 6) {
            errorField = passwordField;
            errorMessage = "Enter min 6-digit password";
            loadingImage.setVisibility(View.GONE);
            setError(errorField, errorMessage);}
        else {
            // The keyboard is hidden before sending, so the loader and any result dialog are not
            // covered by it.
            hideKeypad(this);
            normal_register(userName,userEmail,userMobile,userPassword);}
       }

    /**
     * ACTION_CALL dials at once without showing the dialer. If CALL_PHONE has not been granted,
     * the method returns without starting a call or asking for the permission.
     */
    public void callPhoneNumber() {
        String mobileNumber = preferences.getValue(this,SharedPreference.PREFS_mobile);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNumber));

        if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    /**
     * The color argument is a color resource id. On Lollipop and later it tints the status bar,
     * and on older versions it recolours the framework action bar instead.
     */
    public void changeColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color));


        } else {

            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));

        }

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the clicked view. Ids with no case, such as the text fields,
        // fall through without doing anything.
        switch (v.getId()) {
            case R.id.tv_you_have:
                // Closes registration and goes back to whatever screen started it.
                finish();
                break;

            case R.id.btn_register:
                validation();
                break;

            case R.id.tv_by_registering:
                // Opens the terms page in whichever app handles web links.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acmeplay.example/terms-and-conditions"));
                startActivity(browse);
                break;

            case R.id.cons:
                // Tapping the empty background dismisses the soft keyboard.
                hideKeypad(this);
                break;

            case R.id.tv_contact:
                callPhoneNumber();
                break;


        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The token is read synchronously, once, when the screen is created. It is not refreshed
        // before sending.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        // ANDROID_ID is sent as device_id with the registration.
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // This must come before setViews, which uses preferences for the helpline number.
        preferences = new SharedPreference();
        setViews();
    }
}
