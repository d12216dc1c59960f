// Host stand-in: the Android launcher's part, under Robolectric. It starts the app from its manifest
// (WApplication, then the launcher WSplashActivity), lets the 2 s splash pass, leaves MainActivity on
// screen and writes a PNG of each screen into target/screens/.
package com.mappkit.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtetor.wdeg.MainActivity;
import com.evtetor.wdeg.WSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        WSplashActivity splash = Robolectric.buildActivity(WSplashActivity.class).setup().get();
        show(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing());
        // On a device the system would start MainActivity from the splash's startActivity call,
        // but under Robolectric that call is only recorded, so the recorded intent is replayed
        // here by hand and the splash is never paused or destroyed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView cards = null;
        for (int i = 0; i < 100 && (cards == null || cards.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            cards = firstShownList(main.getWindow().getDecorView());
        }
        System.out.println("cards on the first page: " + (cards == null ? 0 : cards.getAdapter().getItemCount()));
        show(main, "main");
    }

    private static RecyclerView firstShownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = firstShownList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written: " + file.getPath());
    }
}
