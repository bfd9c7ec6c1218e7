package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook login screen, which is not rebuilt here: it answers the login request
 * the SDK started (FacebookActivity, for a result) as Facebook does when the user logs in with one
 * of the test accounts listed in stubs/backend-data.json: an access token for that account granting
 * the permissions asked for and public_profile, which Facebook always grants.
 */
public final class FacebookStandIn {

    private static final String REQUEST_KEY = "com.facebook.LoginFragment:Request";
    private static final String RESULT_KEY = "com.facebook.LoginFragment:Result";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private FacebookStandIn() {
    }

    /** The user logs in as the test account with this name. */
    @SuppressWarnings("unchecked")
    public static void logIn(Activity activity, String accountName) throws Exception {
        ShadowActivity.IntentForResult started = startedLogin(activity);
        Parcelable request = started.intent.getBundleExtra(REQUEST_KEY).getParcelable("request");
        JSONObject account = testAccount(accountName);
        Set<String> granted = new HashSet<>((Collection<String>) call(request, "getPermissions"));
        granted.add("public_profile");
        long now = System.currentTimeMillis();
        AccessToken token = new AccessToken(account.getString("access_token"), (String) call(request, "getApplicationId"),
                account.getString("id"), granted, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now + 60 * DAY), new Date(now), new Date(now + 90 * DAY));
        // The SDK's own login result, made by its package-private factory.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra(RESULT_KEY, (Parcelable) create.invoke(null, request, token));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static ShadowActivity.IntentForResult startedLogin(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !FacebookActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new IllegalStateException("The app started no Facebook login");
        }
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    private static Object call(Object target, String method) throws Exception {
        Method getter = target.getClass().getDeclaredMethod(method);
        getter.setAccessible(true);
        return getter.invoke(target);
    }

    private static JSONObject testAccount(String name) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8);
        JSONArray accounts = new JSONObject(data).getJSONArray("facebook_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("name").equals(name)) {
                return accounts.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No Facebook test account named " + name);
    }
}
