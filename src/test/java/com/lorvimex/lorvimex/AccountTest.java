/*
 * Drives the login, registration, password reset, Google and Facebook sign-in, log-out and
 * helpline screens under Robolectric against the backend that AppHost reaches over HTTP. Each test
 * builds activities, types into fields and clicks views, then lets AppHost run the main looper
 * until the app starts the next activity or shows a dialog. Expected messages are read from the
 * backend's answer to the same request, so the tests do not fix its wording. Many tests force one
 * failed request with failNext before the success path, to check the loader is hidden and the
 * failure dialog shown.
 */
package com.lorvimex.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import stubs.FacebookStandIn;
import stubs.GoogleSignInStandIn;

/** The account screens, from the login screen a user sees after the splash. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Tests post to these paths directly to learn what the app should show for the same request.
     */
    private static final String API = "https://backend.example/api/";
    /** first_time_point in stubs/backend-data.json */
    private static final String JOINING_BALANCE = "1000";
    /**
     * getValue is given the activity under test, so the test reads the same preferences the app
     * wrote.
     */
    private final SharedPreference preferences = new SharedPreference();

    @Before
    public void startHost() throws IOException {
        AppHost.startProviders();
        // Needed before any Facebook login; only the first call in the JVM installs the factory,
        // later ones change nothing.
        graphConnectionsAsOnAndroid();
        // A new process has no Facebook session; Robolectric keeps the SDK's static one between tests.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void registeredUserLogsInWithUserNameAndPassword() throws Exception {
        JSONObject user = AppHost.newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "secr" has 4 characters, so the first sign-in click must end at the field error for a
        // short password.
        EditText password = type(login, R.id.edt_password, "secr");
        type(login, R.id.edt_email, user.getString("username"));
        click(login, R.id.btn_signin);
        assertEquals("Enter min 6-digit password", password.getError().toString());

        type(login, R.id.edt_password, "secret1");
        // The next login request fails with HTTP 500, so this click must show the failure dialog
        // and the click after it reaches the real login.
        AppHost.failNext("login");
        click(login, R.id.btn_signin);
        assertFailureShown(login);
        click(login, R.id.btn_signin);

        // A successful login must save the registered user's id and must not keep the password
        // under "pass".
        assertEquals(user.getString("id"), awaitMain(login));
        assertNull(preferences.getValue(login, "pass"));
    }

    @Test
    public void serverRefusalsAreShownInADialog() throws Exception {
        JSONObject user = AppHost.newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_email, user.getString("username"));
        type(login, R.id.edt_password, "wrong12");
        click(login, R.id.btn_signin);
        // The expected text is the message the backend gives when the same wrong password is
        // posted to it directly.
        assertEquals(AppHost.post(API + "login", "username", user.getString("username"), "password", "wrong12")
                .getString("message"), awaitDialog());

        click(login, R.id.tv_account);
        RegisterActivity register = AppHost.follow(login, RegisterActivity.class);
        // unique gives a fresh email on each run, so only the taken username can cause the
        // refusal.
        String email = AppHost.unique("other") + "@mail.example";
        String mobile = newMobile();
        type(register, R.id.edt_username, user.getString("username"));
        type(register, R.id.edt_email, email);
        type(register, R.id.edt_mobile, mobile);
        type(register, R.id.edt_password, "secret1");
        click(register, R.id.btn_register);
        assertEquals(AppHost.post(API + "registration", "username", user.getString("username"), "email", email,
                "mobile", mobile, "password", "secret1").getString("message"), awaitDialog());
        // A refused registration must start no activity; getNextStartedActivity is null when
        // nothing was started.
        assertNull(shadowOf(register).getNextStartedActivity());

        // a reset finished elsewhere first is refused, and the refusal is shown
        click(login, R.id.tv_forgot_pass);
        ForgotPassword forgot = AppHost.follow(login, ForgotPassword.class);
        String otp = otpStep(forgot, user.getString("mobile"));
        passwordStep(forgot, otp);
        // The reset is finished directly against the API before the app sends its own, which must
        // then be refused.
        AppHost.post(API + "resetpass", "id", user.getString("id"), "password", "other99");
        type(forgot, R.id.edt_password, "newpass9");
        type(forgot, R.id.edt_cpassword, "newpass9");
        click(forgot, R.id.btn_reset);
        assertEquals(AppHost.post(API + "resetpass", "id", user.getString("id"), "password", "newpass9")
                .getString("message"), awaitDialog());
        // A refused reset leaves the screen open for another try.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void newUserRegistersAndGetsTheJoiningBalance() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_account);
        RegisterActivity register = AppHost.follow(login, RegisterActivity.class);
        String name = AppHost.unique("reg");
        type(register, R.id.edt_username, name);
        // The email has no @ sign, so the register click must stop at "Enter Valid Email".
        EditText email = type(register, R.id.edt_email, name + ".mail.example");
        type(register, R.id.edt_mobile, newMobile());
        type(register, R.id.edt_password, "secret1");
        click(register, R.id.btn_register);
        assertEquals("Enter Valid Email", email.getError().toString());

        type(register, R.id.edt_email, name + "@mail.example");
        AppHost.failNext("registration");
        click(register, R.id.btn_register);
        assertFailureShown(register);
        click(register, R.id.btn_register);

        String userId = awaitMain(register);
        assertEquals(name, preferences.getValue(register, "user_name"));
        assertNull(preferences.getValue(register, "pass"));
        // The balance is read from the backend by user id, not from any screen.
        assertEquals(JOINING_BALANCE, AppHost.post(API + "wallet_amount", "user_id", userId).getString("wallet_amount"));
    }

    @Test
    public void passwordIsResetWithTheOtpAndOnlyTheNewOneLogsIn() throws Exception {
        JSONObject user = AppHost.newUser();
        String mobile = user.getString("mobile");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_pass);
        ForgotPassword forgot = AppHost.follow(login, ForgotPassword.class);
        type(forgot, R.id.edt_email, mobile);
        AppHost.failNext("forgetpassword");
        click(forgot, R.id.btn_verify);
        assertFailureShown(forgot);
        // otpStep returns the code from the last SMS the backend sent to this mobile.
        String otp = otpStep(forgot, mobile);
        // the code reaches the user's phone only; the app shows the server's message
        assertEquals("OTP sent to " + mobile, ShadowToast.getTextOfLatestToast());

        // A leading 0 makes a code that cannot match, so the app must show the backend's refusal
        // for it.
        type(forgot, R.id.edt_otp, "0" + otp);
        click(forgot, R.id.btn_submit);
        assertEquals(AppHost.post(API + "checkotp", "mobile", mobile, "hash", "0" + otp).getString("message"),
                awaitDialog());
        // With the right code the screen moves on to the password step.
        passwordStep(forgot, otp);
        type(forgot, R.id.edt_password, "newpass9");
        type(forgot, R.id.edt_cpassword, "newpass9");
        click(forgot, R.id.btn_reset);
        awaitDialog();
        // A successful reset finishes ForgotPassword, leaving the login activity built earlier in
        // this test.
        assertTrue(forgot.isFinishing());

        type(login, R.id.edt_email, mobile);
        // The old password must now be refused; only that a dialog appears is checked, and it is
        // closed.
        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_signin);
        awaitDialog();
        type(login, R.id.edt_password, "newpass9");
        click(login, R.id.btn_signin);
        assertEquals(user.getString("id"), awaitMain(login));
    }

    @Test
    public void googleSignInOpensMainForTheChosenAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.rl2);
        GoogleSignInStandIn.cancel(login);
        // After a cancelled Google sign-in the loader must be hidden and no activity started.
        assertEquals(View.GONE, login.findViewById(R.id.img_loader).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A new account id each run makes social_login meet a user it has not seen, so the joining
        // balance applies.
        String id = AppHost.unique("1");
        AppHost.failNext("social_login");
        click(login, R.id.rl2);
        GoogleSignInStandIn.chooseAccount(login, id, "asha" + id + "@gmail.example", "Asha", "Rao");
        assertFailureShown(login);
        click(login, R.id.rl2);
        GoogleSignInStandIn.chooseAccount(login, id, "asha" + id + "@gmail.example", "Asha", "Rao");

        String userId = awaitMain(login);
        // via records how the user logged in: "google" here, "fb" for Facebook, "normal" in
        // AppHost.logIn.
        assertEquals("google", preferences.getValue(login, "via"));
        // The saved name joins the given and family names with a space.
        assertEquals("Asha Rao", preferences.getValue(login, "user_name"));
        assertEquals("asha" + id + "@gmail.example", preferences.getValue(login, "user_email"));
        assertEquals(JOINING_BALANCE, AppHost.post(API + "wallet_amount", "user_id", userId).getString("wallet_amount"));
    }

    @Test
    public void facebookLogInOpensMainForTheTestAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Graph refuses a revoked account's token, so the profile request fails
        click(login, R.id.tv_fb);
        FacebookStandIn.logIn(login, "Revoked Tester");
        assertFailureShown(login);
        // A failed Graph request must leave the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // with the first attempt's token the SDK's button would log out; the user logs in afresh
        LoginManager.getInstance().logOut();
        click(login, R.id.tv_fb);
        FacebookStandIn.logIn(login, "Alice Tester");

        awaitMain(login);
        assertEquals("fb", preferences.getValue(login, "via"));
        assertEquals("Alice Tester", preferences.getValue(login, "user_name"));
        assertEquals("alice.fb@example.com", preferences.getValue(login, "user_email"));
    }

    @Test
    public void logOutSignsOutOfFacebookAndReturnsToLogin() throws Exception {
        // with calls allowed, the home screen starts no permission request beside the screens followed here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_fb);
        FacebookStandIn.logIn(login, "Bob Tester");
        // follow builds MainActivity from the intent login started, so its drawer can be used.
        MainActivity main = AppHost.follow(login, MainActivity.class);

        click(main, R.id.image_hamburger);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        RecyclerView menu = drawer.getHeaderView(0).findViewById(R.id.recyclerview1);
        // The menu rows live in a RecyclerView in the drawer header and are bound only after
        // layout, so the looper runs until the holder at position 14, the log out row, exists.
        AppHost.idleUntil("the log out row", () -> menu.findViewHolderForAdapterPosition(14) != null);
        menu.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.tv_nav_item).performClick();

        // Log out must clear both the SDK's access token and the saved user_id, then start the
        // splash screen, which in turn starts login.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(preferences.getValue(main, "user_id"));
        SplashActivity splash = AppHost.follow(main, SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), AppHost.awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void helplineCallsOnceCallPhoneIsGrantedAndTermsOpenTheirPage() throws Exception {
        // The expected helpline is whatever number the backend serves in static_data.
        String helpline = AppHost.get(API + "static_data").getJSONObject("static_data").getString("mobile");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = AppHost.follow(splash, LoginActivity.class);
        click(login, R.id.tv_contact);
        // Before CALL_PHONE is granted, tapping contact must start nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(login, R.id.tv_contact);
        // Once granted, the same tap must start an ACTION_CALL to "tel:" plus the helpline.
        assertCall(shadowOf(login).getNextStartedActivity(), helpline);

        click(login, R.id.tv_account);
        RegisterActivity register = AppHost.follow(login, RegisterActivity.class);
        click(register, R.id.tv_contact);
        assertCall(shadowOf(register).getNextStartedActivity(), helpline);
        // The registering note must open the terms page with ACTION_VIEW.
        click(register, R.id.tv_by_registering);
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://acmeplay.example/terms-and-conditions", terms.getDataString());
    }

    private static void assertCall(Intent call, String number) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * The field is returned so a test can later check the error set on it.
     */
    private static EditText type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Asks for an OTP for the mobile number and returns the code the user's phone got. */
    private static String otpStep(ForgotPassword forgot, String mobile) throws Exception {
        type(forgot, R.id.edt_email, mobile);
        click(forgot, R.id.btn_verify);
        AppHost.idleUntil("the OTP step", () -> forgot.findViewById(R.id.edt_otp).getVisibility() == View.VISIBLE);
        // Every non-digit is removed from the SMS, so a text such as "Your OTP is 4821" gives
        // "4821".
        return AppHost.lastSms(mobile).replaceAll("\\D", "");
    }

    private static void passwordStep(ForgotPassword forgot, String otp) {
        type(forgot, R.id.edt_otp, otp);
        click(forgot, R.id.btn_submit);
        // The step is over once the reset button is visible.
        AppHost.idleUntil("the password step", () -> forgot.findViewById(R.id.btn_reset).getVisibility() == View.VISIBLE);
    }

    /** A failed request hides the loader and says so in a dialog. */
    private static void assertFailureShown(Activity activity) {
        // The expected text comes from the request_failed string resource, so a wording change
        // there still passes.
        assertEquals(AppHost.requestFailed(), awaitDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.img_loader).getVisibility());
    }

    private static String newMobile() {
        // The absolute hash, mod one billion and zero-padded to 9 digits, follows a 7: a hash of
        // -123 gives 7000000123; newUser uses a 9 first, so the two never share a number.
        return "7" + String.format("%09d", Math.abs(AppHost.unique("m").hashCode()) % 1000000000L);
    }

    /** Waits for MainActivity to be started and returns the user id the app saved. */
    private String awaitMain(Activity from) {
        assertEquals(MainActivity.class.getName(), AppHost.awaitStarted(from).getComponent().getClassName());
        // The id is read only after MainActivity was started, when the app has saved it.
        return preferences.getValue(from, "user_id");
    }

    /**
     * Android's HttpURLConnection ignores a streaming mode on a request that sends no body; the JDK's,
     * which Robolectric uses, then fails a GET ("cannot write to a URLConnection if doOutput=false").
     * The Facebook SDK sets chunked mode on every Graph request, so Graph connections get Android's
     * behaviour here. The factory is the JVM's: set once, it outlives the test.
     */
    private static void graphConnectionsAsOnAndroid() throws IOException {
        // new URL(jdkHttps, ...) keeps this handler because the protocol matches, which keeps
        // openConnection from looping back through the factory.
        URL jdkHttps = new URL("https://graph.facebook.com/");
        try {
            // Returning null for every other protocol leaves it to the JDK's own handler.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected int getDefaultPort() {
                    // URLs with no port are taken as 443, the HTTPS default.
                    return 443;
                }

                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URLConnection connection = new URL(jdkHttps, url.toExternalForm()).openConnection();
                    // Only graph.facebook.com is wrapped; other HTTPS hosts, the app's backend
                    // included, get the JDK connection unchanged.
                    return url.getHost().equals("graph.facebook.com")
                            ? new BodyStreamedConnection((HttpURLConnection) connection) : connection;
                }
            });
        } catch (Error alreadySet) {
            // an earlier test of this JVM set it
        }
    }

    /** Applies the chunked streaming mode only once a body is written, as Android does. */
    private static final class BodyStreamedConnection extends HttpURLConnection {
        /**
         * Requests go to real; the wrapper itself holds only the chunk length.
         */
        private final HttpURLConnection real;

        BodyStreamedConnection(HttpURLConnection real) {
            super(real.getURL());
            this.real = real;
        }

        @Override
        public void setChunkedStreamingMode(int length) {
            // The length is stored in HttpURLConnection's own chunkLength field and not passed on,
            // so a request that never writes a body never enters streaming mode.
            chunkLength = length;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // Streaming mode reaches real just before its output stream opens, the moment a body
            // is known to exist.
            real.setChunkedStreamingMode(chunkLength);
            return real.getOutputStream();
        }

        /**
         * Each method here forwards to real; a method left out acts on the wrapper's own fields,
         * which the real connection never sees.
         */
        @Override public void setDoOutput(boolean doOutput) { real.setDoOutput(doOutput); }
        @Override public void setRequestMethod(String method) throws ProtocolException { real.setRequestMethod(method); }
        @Override public String getRequestMethod() { return real.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return real.getRequestProperty(key); }
        @Override public void setConnectTimeout(int timeout) { real.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { real.setReadTimeout(timeout); }
        @Override public void connect() throws IOException { real.connect(); }
        @Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
        @Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
        @Override public InputStream getErrorStream() { return real.getErrorStream(); }
        @Override public void disconnect() { real.disconnect(); }
        @Override public boolean usingProxy() { return real.usingProxy(); }
    }

    /** Waits for the app's AlertDialog, returns its message and taps OK. */
    private static String awaitDialog() {
        // A dismissed dialog stays the latest until a new one appears, hence the isShowing check.
        AppHost.idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the view that holds an AlertDialog's message.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the dismissal and any reaction to it run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
