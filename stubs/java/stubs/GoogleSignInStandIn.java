package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

/**
 * Stand-in for Google Play services' sign-in screen, which is not rebuilt here: it answers the
 * sign-in intent the app started for a result as Play services does when the user picks an
 * account (granting the scopes the app asked for) or backs out. The intent is the client library's
 * (to its SignInHubActivity); on a device without Play services, such as Robolectric's, the client
 * marks it with the action NO_IMPL instead of GOOGLE_SIGN_IN, and it is answered the same way.
 */
public final class GoogleSignInStandIn {

    private GoogleSignInStandIn() {
    }

    /** The user picks the account with these values. */
    public static void chooseAccount(Activity activity, String id, String email, String givenName, String familyName)
            throws Exception {
        Intent started = startedSignIn(activity);
        SignInConfiguration config = started.getBundleExtra("config").getParcelable("config");
        JSONArray scopes = new JSONArray();
        for (Scope scope : config.zzm().getScopes()) {
            scopes.put(scope.getScopeUri());
        }
        JSONObject account = new JSONObject().put("id", id).put("email", email)
                .put("displayName", givenName + " " + familyName).put("givenName", givenName).put("familyName", familyName)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", UUID.nameUUIDFromBytes(id.getBytes("UTF-8")).toString())
                .put("grantedScopes", scopes);
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    /** The user backs out of the account chooser. */
    public static void cancel(Activity activity) {
        Intent data = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadowOf(activity).receiveResult(startedSignIn(activity), Activity.RESULT_CANCELED, data);
    }

    private static Intent startedSignIn(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !SignInHubActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new IllegalStateException("The app started no Google sign-in");
        }
        shadowOf(activity).getNextStartedActivity();
        return started.intent;
    }
}
