/*
 * Renders the watch face and the settings screen under Robolectric with native graphics, writes
 * each as a PNG under target and prints its path. showFace binds the face service, takes the
 * engine through creation, insets and visibility, and then saves engine.getScreen(). It runs once
 * for a round and once for a square configuration. The settings activity is then drawn through its
 * decor view. save writes any bitmap to a path.
 */
package com.sysator.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

import watchface.DigitalWatchFaceService;

/**
 * The start: does the watch's part. It binds the face on a square and a round screen and saves
 * each frame, then opens the face's settings and saves that screen. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchHost {

    @Test
    public void start() throws IOException {
        // Qualifiers are set before each face is created so that its resources load for that
        // screen; the round flag also reaches the face as insets.
        RuntimeEnvironment.setQualifiers("w320dp-h320dp-round");
        System.out.println(showFace(true, "target/watchface-round.png"));
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-notround");
        System.out.println(showFace(false, "target/watchface.png"));

        // setup runs the activity to visible, and idling lets the list lay out before the decor
        // view is drawn.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = settings.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        System.out.println(save(bitmap, "target/settings.png"));
    }

    private static String showFace(boolean round, String path) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // A watch always holds the last battery state.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80));
        DigitalWatchFaceService service = Robolectric.setupService(DigitalWatchFaceService.class);
        DigitalWatchFaceService.Engine engine = service.onCreateEngine();
        // The same order a watch uses: create with the holder, apply the insets, become visible,
        // then run the posted work before the screen is read.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();
        return save(engine.getScreen(), path);
    }

    private static String save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so quality 100 has no effect; try-with-resources closes the file
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
