package com.lorvimex.lorvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
 * plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startProviders();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; current != null; screen++) {
            AppHost.idleFor(1500);
            show(current, screen);
            Intent next = nextStarted(current);
            current = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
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
