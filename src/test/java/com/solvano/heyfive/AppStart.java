/*
 * Starts the backend server, builds SplashActivity through its full lifecycle and prints every
 * visible, non-empty text in its view tree. It then lays the window out at 1080 by 1920, draws
 * that frame and writes it as a PNG file. The finally block stops the server whether rendering or
 * writing fails or not. The print helper walks the decor view depth-first, so texts come out in
 * child order within each group.
 */
package com.solvano.heyfive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solvano.heyfive.activity.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.BackendServer;

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): the stand-in server comes up, Robolectric creates
 * MyApplication from the manifest and launches the launcher, SplashActivity; what the screen shows is printed and
 * saved as target/app-start.png. Not part of the test run (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test public void start() throws Exception {
        BackendServer server = AppHost.startServer();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppHost.waitUntil(() -> true);
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(root);
            // EXACTLY specs fix the decor view at 1080 by 1920 whatever its content asks for.
            // Measure and layout must both run before draw, because a view that was never laid out
            // has zero size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // ARGB_8888 takes four bytes per pixel, so this frame holds 1080 × 1920 × 4 =
            // 8,294,400 bytes.
            Bitmap png = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(png));
            // The relative path resolves against the working directory, and the target folder must
            // already exist or FileOutputStream throws.
            File out = new File("target/app-start.png");
            // PNG is lossless, so the quality value of 100 has no effect. Try-with-resources
            // closes the stream even if compress throws.
            try (FileOutputStream stream = new FileOutputStream(out)) {
                png.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Saved " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * A view that is not VISIBLE ends the walk for its whole subtree, so children of an INVISIBLE
     * or GONE group are never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
