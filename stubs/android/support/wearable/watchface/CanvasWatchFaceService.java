/*
 * Stand-in for the wearable support library's CanvasWatchFaceService, which no registry here
 * serves. invalidate() asks for one frame, drawn by onDraw on the main looper. The engine has no
 * surface here (Robolectric gives none), so the watch's screen is a plain stand-in: a bitmap the
 * size of the display.
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine {

        private final Handler mFrameHandler = new Handler(Looper.getMainLooper());
        private boolean mFramePending;
        private Bitmap mScreen;
        private final Runnable mDrawFrame = new Runnable() {
            @Override
            public void run() {
                mFramePending = false;
                drawFrame();
            }
        };

        public void invalidate() {
            if (!mFramePending) {
                mFramePending = true;
                mFrameHandler.post(mDrawFrame);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** The stand-in screen that frames are drawn into. */
        public Bitmap getScreen() {
            if (mScreen == null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mScreen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return mScreen;
        }

        private void drawFrame() {
            Bitmap screen = getScreen();
            onDraw(new Canvas(screen), new Rect(0, 0, screen.getWidth(), screen.getHeight()));
        }
    }
}
