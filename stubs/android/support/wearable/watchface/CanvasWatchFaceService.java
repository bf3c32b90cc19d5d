/*
 * Stand-in for the wearable support library's CanvasWatchFaceService, which no registry here
 * serves. invalidate() asks for one frame, drawn by onDraw on the main looper. Where the engine
 * has no surface (Robolectric gives none), the watch's screen is a plain stand-in: a bitmap the
 * size of the display.
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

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

        /** The stand-in screen that frames are drawn into when there is no surface. */
        public Bitmap getScreen() {
            if (mScreen == null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mScreen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return mScreen;
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                Bitmap screen = getScreen();
                onDraw(new Canvas(screen), new Rect(0, 0, screen.getWidth(), screen.getHeight()));
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
