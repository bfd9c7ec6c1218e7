package com.lorvimex.lorvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host here, against the backend stand-in. It begins
 * at the launcher activity, follows each activity the app starts, prints each screen's texts and
 * writes a PNG of each screen under target/screens. The README's start command runs it; the
 * plain test run leaves it out. With -Dstart.register=NAME it goes on as a new user NAME would:
 * from the login screen to the register screen, registers, and shows the home screen and the
 * drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startProviders();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String newUser = System.getProperty("start.register");
        for (int screen = 1; current != null; screen++) {
            AppHost.idleFor(1500);
            show(current, screen);
            if (newUser != null && current instanceof LoginActivity) {
                current.findViewById(R.id.tv_account).performClick();
            } else if (newUser != null && current instanceof RegisterActivity) {
                type(current, R.id.edt_username, newUser);
                type(current, R.id.edt_email, newUser + "@mail.example");
                type(current, R.id.edt_mobile, String.valueOf(9000000000L + Math.abs(newUser.hashCode()) % 1000000000L));
                type(current, R.id.edt_password, "secret1");
                current.findViewById(R.id.btn_register).performClick();
            } else if (newUser != null && current instanceof MainActivity) {
                current.findViewById(R.id.image_hamburger).performClick();
                DrawerLayout drawer = current.findViewById(R.id.drawer_layout);
                // The drawer slides on each drawn frame; Robolectric draws none, so the host does.
                AppHost.idleUntil("the drawer to open", () -> {
                    drawer.computeScroll();
                    return drawer.isDrawerOpen(GravityCompat.START);
                });
                AppHost.idleFor(500);
                show(current, ++screen);
            }
            Intent next = nextStarted(current);
            // Only the app's own screens are followed, not a system one such as the permission prompt.
            current = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static Intent nextStarted(Activity activity) {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppHost.idleFor(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + name);
        for (String text : AppHost.texts(root)) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file + ")");
    }
}
