/*
 * Walks the app from Welcome through every activity it starts, printing each screen's text, then
 * saves the last screen as target/screen.png. The landscape mdpi qualifiers give a 1280 by 800
 * pixel screen, one dp per pixel, and native graphics mode makes draw produce real pixels.
 */
package com.app.ral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (README, "Start"); not in the test run.
 */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Host {

    @Test
    public void start() throws Exception {
        Activity screen = start(Welcome.class);
        print(screen);
        endVideo(screen);
        // The update step prints after settle, so each screen is printed after 3 s to load; the
        // loop ends when a 3 s wait starts nothing.
        for (Intent next = settle(); next != null; print(screen)) {
            screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            next = settle();
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }

    private static Intent settle() {
        // A condition that turns true after a fixed 3 s makes waitFor a timed wait, after which
        // the next started intent, or null, is taken.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        return app().getNextStartedActivity();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + shadowOf(screen.getWindow().getDecorView()).innerText());
    }
}
