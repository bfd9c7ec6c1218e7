package stubs;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvimex.lorvimex.fcm.MyFirebaseMessagingService;

import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging, which is not rebuilt here: it delivers a data message to
 * the app's messaging service as FCM does when a message arrives.
 */
public final class FcmStandIn {

    private FcmStandIn() {
    }

    public static void deliver(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("result@fcm.googleapis.com").setData(data).build());
    }
}
