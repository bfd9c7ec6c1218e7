/*
 * Runs the sign-in screen, which offers a username and password form plus Google and Facebook
 * sign-in, and every route ends in a POST to the backend. onCreate first asks Firebase for the
 * messaging token and reads the device's ANDROID_ID, and both login requests send these along; it
 * then wires the views, the Google client and the Facebook callback. Google and Facebook results
 * arrive through onActivityResult and are turned into a provider id, name and email in the shared
 * user fields, which are then passed to social_login. The form goes through validation to
 * normal_login. A status of "1" from either endpoint stores the profile in SharedPreference and
 * replaces the task with MainActivity, while other outcomes hide the loader and show a dialog.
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
import android.support.annotation.NonNull;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.tv.ShimTextView;
import com.romainpiel.shimmer.Shimmer;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginActivity extends Utility implements View.OnClickListener {

    /**
     * Request code given to startActivityForResult for the Google intent; onActivityResult
     * compares against it to tell Google results apart from the Facebook results that pass through
     * the same method.
     */
    public static int RC_SIGN_IN = 1;
    TextView accountText;
    RelativeLayout registerLayout, gmailLayout;
    EditText emailField, passwordField;
    Button signInButton;
    GoogleSignInClient googleSignInClient;
    GoogleSignInAccount lastSignedInAccount;
    GoogleSignInOptions signInOptions;
    /**
     * fcmToken keeps its initial value until the asynchronous Firebase callback in onCreate
     * replaces it, so a login sent before that callback sends the initial value; deviceId is set
     * in onCreate before any request can be made.
     */
    String fcmToken = "fcm_123", deviceId = "", userId = "", registerType = "";
    SharedPreference preferences;
    ConstraintLayout rootLayout;
    ShimTextView helplineText;
    Shimmer shimmer;
    ImageView loaderImage;
    CallbackManager callbackManager;
    LoginButton facebookLoginButton;
    LinearLayout facebookLayout;
    TextView facebookText, forgotPasswordText;
    /**
     * Shared by the login routes: each route writes what it learns here before sending or saving
     * it, and userMobile and profileImage stay empty unless a normal_login response has filled
     * them.
     */
    String userEmail = "", userPassword = "", userMobile = "", profileImage = "", loginType = "";
    String userName = "";

    /**
     * Shows a non-cancelable dialog, so back presses and outside taps are ignored and only OK
     * closes it; every failure path below reports through this.
     */
    private void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the loader before handing control to the Google account picker; on failure
     * handleGooglePlusResult hides it again, otherwise social_login's callbacks do.
     */
    private void gmailSignIn() {
        loaderImage.setVisibility(View.VISIBLE);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void gmailSignOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Turns the finished Google task into a social_login call with provider "google" and the
     * account id as provider id. getResult throws ApiException when sign-in failed or was
     * cancelled, and that path hides the loader and logs the status code.
     */
    private void handleGooglePlusResult(Task<GoogleSignInAccount> completedTask) {
        try {

            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String personGivenName = account.getGivenName();
                String personFamilyName = account.getFamilyName();
                userName = account.getDisplayName();
                userEmail = account.getEmail();
                userId = account.getId();
                social_login("google", userId, userEmail, userMobile, userName, profileImage);
            }
        } catch (ApiException e) {
            loaderImage.setVisibility(View.GONE);
            Log.e("TAG", "signInResult:failed code=" + e.getStatusCode());
        }
    }



    private void normal_login(String username, String password) {

        // The arguments are the library's no-response workaround flag (off) and the HTTP and HTTPS
        // ports, 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("device_id", deviceId);
        params.put("fcm_reg_token", fcmToken);

        Log.e("TAG", "url https://backend.example/api/login");
        client.post("https://backend.example/api/login", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
                loaderImage.setVisibility(View.GONE);
                alert(getString(R.string.request_failed));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response.optString("status"));
                loaderImage.setVisibility(View.GONE);
                // optString gives an empty string for a missing key, so a response with no status
                // fails the "1" check and reaches the dialog with whatever message was sent,
                // possibly an empty one.
                String status = response.optString("status");
                String message = response.optString("message");
                if (status.equals("1")) {
                    // From this user object, the id, username, email, image and mobile are what
                    // savePref stores below, together with loginType "normal".
                    JSONObject user_details = response.optJSONObject("user");
                    userId = user_details.optString("id");
                    registerType = user_details.optString("register_type");
                    String fbId = user_details.optString("fb_id");
                    String gpId = user_details.optString("gp_id");
                    userName = user_details.optString("username");
                    userEmail = user_details.optString("email");
                    String hash = user_details.optString("hash");
                    userPassword = user_details.optString("password");
                    userMobile = user_details.optString("mobile");
                    String address = user_details.optString("address");
                    profileImage = user_details.optString("image");
                    String firstTimePoint = user_details.optString("first_time_point");
                    String points = user_details.optString("point");
                    String referrerId = user_details.optString("referrer_id");
                    String totalSinglePatti_bet = user_details.optString("total_single_patti_bet");
                    String singlePattiDate = user_details.optString("single_patti_date");
                    String totalDoublePattiBet = user_details.optString("total_double_patti_bet");
                    String doublePattiDate = user_details.optString("double_patti_date");
                    String postStatus = user_details.optString("post_status");
                    String otp = user_details.optString("otp");
                    String fcmRegToken = user_details.optString("fcm_reg_token");
                    String deviceId = user_details.optString("device_id");
                    String createdDate = user_details.optString("created_date");
                    loginType = "normal";
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    savePref(userId, userName, userEmail, profileImage, userMobile, loginType,userPassword);
                    // NEW_TASK together with CLEAR_TASK drops this activity and everything beneath
                    // it, so back from MainActivity leaves the app instead of returning to the
                    // login screen.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    alert(message);
                }
            }
        });

    }

    /**
     * Writes login_status and the session keys that MainActivity reads back (user_id, user_name,
     * user_email), plus profile_pic, user_phone and the login route under "via".
     */
    private void savePref(String id, String name, String email, String profilePic, String phone, String via,String password) {
        preferences.save(this, "login_status", "true");
        preferences.save(this, "user_id", id);
        preferences.save(this, "user_name", name);
        preferences.save(this, "user_email", email);
        preferences.save(this, "profile_pic", profilePic);
        preferences.save(this, "user_phone", phone);
        preferences.save(this, "via", via);
    }

    /**
     * Each view set here sends its clicks to onClick, which dispatches by view id; the views must
     * already be found, which is why setViews calls this last.
     */
    private void setListeners() {
        accountText.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        gmailLayout.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        helplineText.setOnClickListener(this);
    }

    /**
     * Must run after preferences is created, because the helpline text reads the stored "mobile"
     * value; the Facebook CallbackManager is also created here, before onCreate registers the
     * Facebook callback with it.
     */
    private void setViews() {
        accountText = findViewById(R.id.tv_account);
        loaderImage = findViewById(R.id.img_loader);
        Glide.with(this).asGif().load(R.raw.dice1).into(loaderImage);
        // Html.fromHtml renders the two font tags, so the prompt and "Register Now" show in
        // different colours within one TextView.
        String text = "<font color=#ffffff>Don't have an account?</font> <font color=#f9e935>Register Now</font>";
        accountText.setText(Html.fromHtml(text));
        registerLayout = findViewById(R.id.rl1);
        gmailLayout = findViewById(R.id.rl2);
        forgotPasswordText = findViewById(R.id.tv_forgot_pass);
        emailField = findViewById(R.id.edt_email);
        passwordField = findViewById(R.id.edt_password);
        signInButton = findViewById(R.id.btn_signin);
        rootLayout = findViewById(R.id.cons);
        helplineText = findViewById(R.id.tv_contact);
        helplineText.setText("Helpline  " + preferences.getValue(this, "mobile"));
        shimmer = new Shimmer();
        shimmer.start(helplineText);
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.login_button);
        facebookLayout = findViewById(R.id.llfb);
        facebookText = findViewById(R.id.tv_fb);
        setListeners();
    }

    /**
     * Passes a click on the Facebook text on to the LoginButton, which starts the Facebook flow
     * whose result reaches the callback registered in onCreate; for any other view this method
     * only logs.
     */
    public void onFbClick(View v) {
        Log.e("TAG", "email" + userEmail);
        if (v == facebookText) {
            facebookLoginButton.performClick();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The token arrives asynchronously and replaces fcmToken only on success; if the request
        // fails, the initial value stays.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken = instanceIdResult.getToken();
                        Log.e("TAG", "fcm " + fcmToken);
                    }
                });
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Created before setViews, which reads from it.
        preferences = new SharedPreference();
        setViews();
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // On success the access token is exchanged for the Graph "me" profile, and the loader
        // stays visible until the profile request or the backend call finishes. Cancel and error
        // only log, and the loader was never shown for them.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.e("TAG", "onSuccess");
                loaderImage.setVisibility(View.VISIBLE);
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.e("TAG", "LoginActivity" + response.toString());
                                // A null object means the Graph request gave no profile, so the
                                // loader is hidden and the generic failure dialog is shown instead
                                // of calling the backend.
                                if (object == null) {
                                    loaderImage.setVisibility(View.GONE);
                                    alert(getString(R.string.request_failed));
                                    return;
                                }
                                userId = object.optString("id");
                                try {

                                    userName = object.optString("name");
                                    userEmail = object.optString("email");
                                    // Facebook logins send provider "fb", the Graph id as provider
                                    // id and an empty image; userMobile is whatever the field
                                    // holds, which is empty unless set earlier.
                                    social_login("fb", userId, userEmail, userMobile, userName, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Asks the Graph API for these fields; any field the response lacks becomes an
                // empty string through optString above.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e("TAG", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("TAG", "onError");
            }
        });
    }

    /**
     * Shared by the Google and Facebook routes, which differ only in the provider name ("google"
     * or "fb") and the id, name and email they pass in.
     */
    private void social_login(String provider, String userId, String userEmail, String userMobile, String userName, String profileImage) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.put("provider", provider);
        params.put("provider_id", userId);
        params.put("device_id", deviceId);
        params.put("fcm_reg_token", fcmToken);
        params.put("email", userEmail);
        params.put("mobile", userMobile);
        params.put("username", userName);

        Log.e("TAG", "url https://backend.example/api/social_login");
        Log.e("TAG", "param " + params);
        client.post("https://backend.example/api/social_login", params, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("TAG", "fail1 " + res);
                Log.e("TAG", "fail1 " + t);
                loaderImage.setVisibility(View.GONE);
                alert(getString(R.string.request_failed));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "suc2" + response.optString("status"));
                loaderImage.setVisibility(View.GONE);
                String status = response.optString("status");
                String message = response.optString("message");
                // A status of "1" with no user_details object skips the inner block, so the loader
                // is already hidden and the screen stays as it was, with no message.
                if (status.equals("1")) {
                    JSONObject object = response.optJSONObject("user_details");
                    if (object != null) {
                        // The userId parameter shadows the field, so the qualified name is needed
                        // to store the server's id on the activity.
                        LoginActivity.this.userId = object.optString("id");
                        registerType = object.optString("register_type");
                        String fbId = object.optString("fb_id");
                        String gpId = object.optString("gp_id");
                        String usernameD = object.optString("username");
                        String emailD = object.optString("email");
                        String hash = object.optString("hash");
                        userPassword = object.optString("password");
                        String mobile = object.optString("mobile");

                        String address = object.optString("address");
                        String imageD = object.optString("image");
                        String firstTimePoint = object.optString("first_time_point");
                        String points = object.optString("point");
                        String referrerId = object.optString("referrer_id");
                        String referralPoint = object.optString("referral_point");
                        String totalSinglePattiBet = object.optString("total_single_patti_bet");
                        String singlePattiDate = object.optString("single_patti_date");
                        String totalDoublePattiBet = object.optString("total_double_patti_bet");
                        String doublePattiDate = object.optString("double_patti_date");
                        String postStatus = object.optString("post_status");
                        String otp = object.optString("otp");
                        String fcmRegToken = object.optString("fcm_reg_token");
                        String deviceId = object.optString("device_id");
                        String createdDate = object.optString("created_date");
                        // loginType records the provider, so savePref stores "google" or "fb"
                        // under via, whereas normal_login stores "normal".
                        loginType = provider;
                        loaderImage.setVisibility(View.GONE);
                        // Saves the server's username, email, image and mobile, not the provider
                        // values that were sent.
                        savePref(LoginActivity.this.userId, usernameD, emailD, imageD, mobile, loginType,userPassword);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    alert(message);
                }
            }
        });
    }

    /**
     * Shows the loader first and hides it again on either rejection. For example, the password
     * "abc12" has 5 characters and is rejected, while "abc123" passes. Only the valid case leaves
     * the loader up, for normal_login's callbacks to hide.
     */
    private void validation() {
        loaderImage.setVisibility(View.VISIBLE);
        String userName = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if (userName.isEmpty()) {
            loaderImage.setVisibility(View.GONE);
            setError(emailField, "Enter User Name");
        } else if (password.isEmpty() || password.length() < 6) {
            loaderImage.setVisibility(View.GONE);
            setError(passwordField, "Enter min 6-digit password");
        } else {
            hideKeypad(LoginActivity.this);
            normal_login(userName, password);
        }
    }

    /**
     * Dials the helpline number stored under "mobile" directly; if CALL_PHONE is not granted it
     * returns silently without asking for the permission.
     */
    public void callPhoneNumber() {
        String mobile = preferences.getValue(this, "mobile");
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.startActivity(callIntent);
    }

    /**
     * On API 21 and later the colour resource goes to the status bar; on older versions it goes to
     * the action bar background.
     */
    public void changeColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),
                    color));
        } else {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
        }
    }

    /**
     * The Facebook CallbackManager sees every result first and handles its own request codes; only
     * RC_SIGN_IN results are then read as Google outcomes, and a cancelled picker surfaces as
     * ApiException in handleGooglePlusResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGooglePlusResult(task);
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id. A tap on the root area hides the keyboard, and the register and
        // forgot-password screens open on top of this one, so back returns here.
        switch (view.getId()) {
            case R.id.rl2:
                gmailSignIn();
                break;
            case R.id.cons:
                hideKeypad(LoginActivity.this);
                break;
            case R.id.btn_signin:
                validation();
                break;
            case R.id.tv_contact:
                callPhoneNumber();
                break;
            case R.id.tv_account:

                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
                break;
            case R.id.tv_forgot_pass:
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
                break;
        }
    }
}
