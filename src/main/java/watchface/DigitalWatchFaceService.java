/*
 * Runs a Wear OS canvas watch face that draws rotated hour, minute and optional second pointer
 * bitmaps, a centered digital time with a blinking colon and a date line, and, on a tap, a battery
 * gauge that grows as an arc on round screens or along the screen edges on square ones. The Engine
 * holds all state: onDraw refreshes mCalendar, paints the background, calls rotateClockPointers
 * and drawDigitalClock, then draws the gauge from fields that Handler runnables step forward one
 * degree or pixel at a time. Visibility and display-state callbacks call screenIsOn or
 * screenIsOff, which pick the background color and start or stop the pointer timers. In continuous
 * movement three java.util.Timer tasks post small angle increments to Handlers, while in tick
 * movement each frame sets the pointers from the clock. A Handler message redraws every 500 ms
 * while visible and interactive, and onTimeTick also requests redraws.
 */
package watchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.sysator.watch.R;

import constants.WatchFaceConstants;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import utils.WatchFaceUtil;

/**
 * The service side only creates the Engine; the paints declared here are built in Engine.onCreate
 * and shared with its drawing methods.
 */
public class DigitalWatchFaceService extends CanvasWatchFaceService implements WatchFaceConstants {

    private static final float SHADOW_SIZE_TIME = 2f;
    private static final float SHADOW_SIZE_DATE = 1f;
    private static final float SHADOW_SIZE_AM_PM = 1f;
    private static final float SHADOW_RADIUS = 1f;
    private static final String TAG = "DigitalWatchFaceService";
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Half-second redraw period; the update handler aligns its messages to multiples of it, so
     * frames land when the colon blink in drawDigitalClock flips at the 0 and 500 ms marks of each
     * second.
     */
    private static final long NORMAL_UPDATE_RATE_MS = 500;
    /**
     * 360 degrees over 60 minutes gives 6 degrees per minute, so minute 15 maps to 90 degrees.
     */
    private static final int MINUTES_DEGREE_MULTIPLIER = 6;
    /**
     * The same 6 degrees per second applies to the second pointer: second 42 maps to 252 degrees.
     */
    private static final int SECONDS_DEGREE_MULTIPLIER = 6;
    /**
     * 360 degrees over 12 hours gives 30 degrees per hour; a Calendar.HOUR value of 3 maps to 90
     * degrees.
     */
    private static final int HOUR_DEGREE_MULTIPLIER = 30;
    private static final Typeface NORMAL_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private Engine mEngine;

    private Paint mDatePaint;
    private Paint mHourPaint;
    private Paint mMinutePaint;
    private Paint mSecondPaint;
    private Paint mAMPMPaint;
    public int mShadowColor = Color.DKGRAY;

    @Override
    public Engine onCreateEngine() {
        // The Engine is kept in mEngine as well as returned to the framework.
        mEngine = new Engine();
        return mEngine;
    }

    /**
     * Drives one watch face surface: framework callbacks update flags and fields, and onDraw
     * renders everything from them on each invalidate.
     */
    public class Engine extends CanvasWatchFaceService.Engine {
        static final int MSG_UPDATE_TIME = 0;
        static final String COLON_STRING = ":";
        /**
         * Alpha for the date, hour, minute, colon and AM/PM paints: full opacity normally, and 100
         * of 255 while the interruption filter is set to none.
         */
        static final int NORMAL_ALPHA = 255;
        static final int MUTE_ALPHA = 100;
        /**
         * Milliseconds between one-degree steps of the round gauge; a full 360-degree sweep posts
         * its last step at 359 * 2 = 718 ms, inside the 1000 ms tap lock.
         */
        private static final int TIME_SLICE = 2;
        /**
         * Milliseconds between one-pixel steps of the square gauge; each side's animation is also
         * offset by the earlier sides' pixel counts at this rate.
         */
        private static final int SQUARE_TIME_SLICE = 1;
        /**
         * Pixel gap between the minutes and the AM/PM letters, also added into the centered width.
         */
        private static final int AM_PM_DISTANCE = 2;
        /**
         * Milliseconds the gauge stays up before its pending runnable hides it.
         */
        private static final int MAX_TIME_TO_HIDE_BATTERY = 5000;
        private static final int MAX_DEGREES = 360;
        private static final int MAX_BATTERY_LEVEL = 100;
        /**
         * Each of the four square sides stands for 25 percent; the right-side hide segment is
         * drawn only above this level.
         */
        private static final int MAX_SQUARE_BATTERY_LEVEL = 25;
        /**
         * Bound to the Looper of the thread that constructs the Engine. Each MSG_UPDATE_TIME
         * redraws and, while shouldTimerBeRunning holds, queues the next message for the next 500
         * ms boundary.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Log.v(TAG, "updating time");
                        }
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Delay to the next multiple of 500 ms: at a time ending in 1230 ms,
                            // 1230 % 500 = 230, so the delay is 270 ms and the next tick lands at
                            // 1500.
                            long delayMs = NORMAL_UPDATE_RATE_MS
                                    - (timeMs % NORMAL_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };
        private Canvas mCanvas;
        /**
         * Start values from the display metrics, used by the first onDraw to set the square gauge
         * rest positions; onDraw then overwrites width and height with the canvas size on each
         * frame.
         */
        private int width = getResources().getDisplayMetrics().widthPixels;
        private int height = getResources().getDisplayMetrics().heightPixels;
        /**
         * Pointer images covering the whole face; onDraw swaps them for copies scaled to the
         * canvas, then rotates each one about the canvas center.
         */
        private Bitmap mMinutePointerBitmap;
        private Bitmap mHourPointerBitmap;
        private Bitmap mSecondsPointerBitmap;
        private Paint mTickPaint;
        Paint mDrawBatteryLevelPaint;
        Paint mHideBatteryLevelPaint;
        Paint mFilterPaint;
        private Handler mHideBatteryHandler;
        private Runnable mHideBatteryRunnable;
        /**
         * True between screenIsOn and screenIsOff; it selects the chosen background color over
         * black and allows continuous pointer movement.
         */
        private boolean mScreenIsOn;
        private Calendar mCalendar;
        private DisplayManager.DisplayListener mDisplayListener;
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCalendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };
        /**
         * Color string handed to Color.parseColor on each frame while the screen is on, so it must
         * be in a format parseColor accepts, or onDraw throws IllegalArgumentException.
         */
        private String mBackGroundColor;
        /**
         * Last color picked by the each-time random mode, passed to the next random pick.
         */
        private String mPreviousRandomBackGroundColor;
        boolean mLowBitAmbient;
        /**
         * Last minute and hour drawn in tick movement; the starting value of -1 forces the first
         * frame to compute the angles.
         */
        private int mPreviousMinute;
        private int mPreviousHour;
        /**
         * Gauge state pair: shown means mShouldDrawBatteryLevel is true and
         * mShouldHideBatteryLevel is false. The tap handler, the auto-hide runnables and
         * hideBatteryLevelAnimated always set the two to opposite values.
         */
        private boolean mShouldDrawBatteryLevel;
        private boolean mShouldHideBatteryLevel;
        /**
         * Guards the one-time setup in onDraw of the bottom and left rest positions.
         */
        private boolean mVariablesHaveBeenInitialized;
        /**
         * Cleared for 1000 ms after each gauge animation starts; onTapCommand ignores completed
         * taps while it is false.
         */
        private boolean mShouldReceiveTapEvents;
        /**
         * Flags for the display listener: each path clears its own flag and sets the other, so the
         * on and off paths can only run in turn.
         */
        private boolean mShouldPerformScreenStateOnAnimations;
        private boolean mShouldPerformScreenStateOffAnimations;
        /**
         * Both stay 0 in this class, so each pointer bitmap is drawn at the canvas origin; scaled
         * to the canvas size, it covers the face and turns about its center.
         */
        private int x_position;
        private int y_position;
        /**
         * Read from WatchFaceUtil in onCreate and again on every visibility change.
         */
        private boolean mShouldDisplaySecondPointer;
        private boolean mMovementIsContinuous;
        /**
         * Second pointer angle in degrees. BigDecimal sums of the step values are exact, with no
         * float rounding between steps. The value is -1 until a screen-on or a timer start sets
         * it.
         */
        private BigDecimal mSecondsPointerPosition;
        /**
         * Created on the Engine constructor thread. The Timer tasks post their increments here, so
         * the pointer fields and invalidate are handled on this thread, not on the Timer thread.
         */
        final Handler secondsHandler;
        private BigDecimal mMinutesPointerPosition;
        final Handler minutesHandler;
        private BigDecimal mHourPointerPosition;
        final Handler hourHandler;
        /**
         * Milliseconds between second pointer steps; initiateSecondsPointer switches this to 95 on
         * square screens.
         */
        private BigDecimal mSecondsPeriod;
        /**
         * 6 degrees per second split into ten steps of 0.6. The value is built from the double
         * 0.6, so it holds that double's exact binary expansion.
         */
        private BigDecimal mSecondsDegreeRotation;
        /**
         * 0.1 degree per tick of the 1000 ms minutes timer: 6 degrees per minute spread over 60
         * seconds.
         */
        private BigDecimal mMinutesDegreeRotation;
        /**
         * 0.5 degree per tick of the 60000 ms hour timer: 30 degrees per hour spread over 60
         * minutes.
         */
        private BigDecimal mHourDegreeRotation;
        /**
         * Oval inset by the stroke width so the stroke stays on screen. It is created by the first
         * arc animation step, and onDraw skips the arc while it is null.
         */
        private RectF mBatteryRect;
        /**
         * Sweep of the shown arc in degrees, stepped from 0 up to level * 3.6.
         */
        private float mBatteryAngle;
        /**
         * Canvas.drawArc measures angles clockwise from 3 o'clock, so -90 starts the arc at 12
         * o'clock.
         */
        int startAngle;
        final int mBatteryStrokeWidth;
        /**
         * Sweep drawn while hiding. It starts equal to mBatteryAngle and shrinks by one degree
         * each time startAngle grows by one, so the arc's far end stays fixed while its start
         * moves clockwise to meet it.
         */
        private float mHideBatteryAngle;
        final int mHideBatteryStrokeWidth;
        /**
         * Inset in pixels of the square gauge from the screen edges; lines run 8 pixels in (twice
         * this), with their ends offset by 4.
         */
        private int SQUARE_OFFSET;
        /**
         * Grown ends of the four square sides. The top grows rightward from 0 and the right side
         * grows down from 0. The bottom and left start at their far ends (width - 8 and height -
         * 8) and shrink toward the opposite corner.
         */
        private int mUpperLine;
        private int mRightLine;
        private int mBottomLine;
        private int mLeftLine;
        /**
         * Hide positions: each moving start and its recorded fixed end bound the segment that
         * onDraw still draws while the square gauge is being hidden.
         */
        private int mHideUpperLine;
        private int mHideUpperLineEndPosition;
        private int mHideRightLine;
        private int mRightLineMaxHeight;
        private int mHideBottomLine;
        private int mBottomLineStartPosition;
        private int mHideLeftLine;
        private int mLeftLineEndPosition;

        boolean mRegisteredTimeZoneReceiver = false;
        Paint mBackgroundPaint;
        float mYOffset;
        String mAmString;
        String mPmString;
        float mColonWidth;
        Paint mShadowPaint;
        float mXOffset;
        Paint mAmPmPaint;
        Paint mColonPaint;
        boolean mMute;
        public boolean mIsRound;
        boolean mShouldDrawColons;
        float textSize;
        /**
         * Fixed size used only to place the date baseline a quarter of it, 22.5 pixels, below the
         * time baseline.
         */
        float mTextSize = 90f;
        /**
         * Read from WatchFaceUtil each time the face becomes visible; TWELVE_HOUR_TYPE selects
         * 12-hour text with AM/PM letters.
         */
        private int mHourType;
        /**
         * Level from the battery broadcast, which both gauges treat as a percentage of 100; the
         * hide animations reuse the value fetched by the last draw.
         */
        private int mBatteryLevel;

        private Timer secondsTimer;
        private Timer minutesTimer;
        private Timer hourTimer;
        TimerTask secondsTimerTask;
        TimerTask minutesTimerTask;
        TimerTask hourTimerTask;

        Resources resources;

        /**
         * Sets the animation and gauge fields to their rest values; the pointer positions start at
         * -1 until the clock sets them.
         */
        public Engine() {
            this.startAngle = -90;
            this.mBatteryAngle = 0;
            this.mHideBatteryAngle = 0;
            this.SQUARE_OFFSET = 4;
            this.mUpperLine = 0;
            this.mRightLine = 0;
            this.mBottomLine = 0;
            this.mLeftLine = 0;
            this.mHideUpperLine = 0;
            this.mHideUpperLineEndPosition = 0;
            this.mHideRightLine = 0;
            this.mRightLineMaxHeight = 0;
            this.mHideBottomLine = 0;
            this.mBottomLineStartPosition = 0;
            this.mHideLeftLine = 0;
            this.mLeftLineEndPosition = 0;
            this.mPreviousRandomBackGroundColor = "";
            this.mPreviousMinute = -1;
            this.mPreviousHour = -1;
            this.mShouldDrawBatteryLevel = false;
            this.mShouldHideBatteryLevel = true;
            this.mVariablesHaveBeenInitialized = false;
            this.mShouldReceiveTapEvents = true;
            this.mShouldPerformScreenStateOnAnimations = true;
            this.mShouldPerformScreenStateOffAnimations = true;
            this.x_position = 0;
            this.y_position = 0;
            this.mSecondsPointerPosition = new BigDecimal(-1);
            this.secondsHandler = new Handler();
            this.mMinutesPointerPosition = new BigDecimal(-1);
            this.minutesHandler = new Handler();
            this.mHourPointerPosition = new BigDecimal(-1);
            this.hourHandler = new Handler();
            this.mSecondsPeriod = new BigDecimal(98);
            this.mSecondsDegreeRotation = new BigDecimal(0.6);
            this.mMinutesDegreeRotation = new BigDecimal(0.1);
            this.mHourDegreeRotation = new BigDecimal(0.5);
            this.mBatteryStrokeWidth = 8;
            this.mHideBatteryStrokeWidth = 8;
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);

            // Together with setAcceptsTapEvents below, this lets onTapCommand receive the taps
            // that toggle the battery gauge.
            setTouchEventsEnabled(true);
            // Cards may peek at a variable height, the background shows only behind interruptive
            // cards, and the system time is hidden because the face draws its own.
            setWatchFaceStyle(new WatchFaceStyle.Builder(DigitalWatchFaceService.this)
                    .setAcceptsTapEvents(true)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());

            // Kept in the resources field; the mYOffset read here is replaced on each frame by
            // drawDigitalClock.
            resources = DigitalWatchFaceService.this.getResources();
            mYOffset = resources.getDimension(R.dimen.digital_y_offset);
            mAmString = resources.getString(R.string.digital_am);
            mPmString = resources.getString(R.string.digital_pm);

            mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            mBackgroundPaint = new Paint();
            // AM/PM and colon paints built from resource colors; the colon paint also gives
            // mColonWidth in onApplyWindowInsets.
            mAmPmPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
            mColonPaint = createTextPaint(resources.getColor(R.color.digital_colons));

            // The date, hour, minute, second and AM/PM paints are service fields shared with the
            // drawing code, and all start out white.
            mDatePaint = new Paint();
            mDatePaint.setARGB(255, 255, 255, 255);
            mDatePaint.setStrokeWidth(4.0f);
            mDatePaint.setAntiAlias(true);
            mDatePaint.setStrokeCap(Paint.Cap.ROUND);
            mDatePaint.setTextSize(16.0f);

            mHourPaint = new Paint();
            mHourPaint.setARGB(255, 255, 255, 255);

            mHourPaint.setStrokeWidth(5.0f);
            mHourPaint.setAntiAlias(true);
            mHourPaint.setStrokeCap(Paint.Cap.ROUND);
            mHourPaint.setTextSize(45.0f);

            mMinutePaint = new Paint();
            mMinutePaint.setARGB(255, 255, 255, 255);
            mMinutePaint.setStrokeWidth(3.0f);
            mMinutePaint.setAntiAlias(true);
            mMinutePaint.setStrokeCap(Paint.Cap.ROUND);
            mMinutePaint.setTextSize(45.0f);

            mSecondPaint = new Paint();
            mSecondPaint.setARGB(255, 255, 255, 255);
            mSecondPaint.setStrokeWidth(2.0f);
            mSecondPaint.setAntiAlias(true);
            mSecondPaint.setStrokeCap(Paint.Cap.ROUND);
            mSecondPaint.setTextSize(40.0f);

            mAMPMPaint = new Paint();
            mAMPMPaint.setColor(getResources().getColor(R.color.white));
            mAMPMPaint.setStrokeWidth(2.0f);
            mAMPMPaint.setAntiAlias(true);
            mAMPMPaint.setStrokeCap(Paint.Cap.ROUND);
            mAMPMPaint.setTextSize(12.0f);

            mTickPaint = new Paint();
            mTickPaint.setARGB(100, 255, 255, 255);
            mTickPaint.setStrokeWidth(2.0f);
            mTickPaint.setAntiAlias(true);

            // White stroked paint, 8 pixels wide, used for the arc, for every square gauge line
            // and for the hide segments.
            mDrawBatteryLevelPaint = new Paint();
            mDrawBatteryLevelPaint.setAntiAlias(true);
            mDrawBatteryLevelPaint.setStyle(Paint.Style.STROKE);
            mDrawBatteryLevelPaint.setStrokeWidth(mBatteryStrokeWidth);
            mDrawBatteryLevelPaint.setColor(Color.WHITE);

            mHideBatteryLevelPaint = new Paint();
            mHideBatteryLevelPaint.setAntiAlias(true);
            mHideBatteryLevelPaint.setStyle(Paint.Style.STROKE);
            mHideBatteryLevelPaint.setStrokeWidth(mBatteryStrokeWidth + 2);
            mHideBatteryLevelPaint.setColor(Color.TRANSPARENT);

            // Bitmap filtering and dithering keep the rotated pointer images smooth.
            mFilterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            mFilterPaint.setFilterBitmap(true);

            mCalendar = Calendar.getInstance();

            // Loaded before the first frame, because onDraw scales these bitmaps.
            initPointerBitmaps();

            // Initial color and movement settings; onVisibilityChanged and setBackgroundColor
            // refresh them later.
            mBackGroundColor = WatchFaceUtil.getBackgroundColorFromUserDefaults(DigitalWatchFaceService.this.getApplicationContext());
            mMovementIsContinuous = WatchFaceUtil.getContinuousMovement(DigitalWatchFaceService.this.getApplicationContext());
            mShouldDisplaySecondPointer = WatchFaceUtil.shouldDisplaySeconds(DigitalWatchFaceService.this.getApplicationContext());

            // Display callbacks arrive on the main thread through this Handler.
            Handler handler = new Handler(Looper.getMainLooper());
            final DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            mDisplayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                    Log.e(TAG, "onDisplayAdded");
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    Log.e(TAG, "onDisplayRemoved");
                }

                // The on path runs only when the display reports STATE_ON and the on flag is set;
                // every other call runs the off path if the off flag is set.
                @Override
                public void onDisplayChanged(int displayId) {
                    // getDisplay returns null for a display that no longer exists; the resulting
                    // NullPointerException is caught, and the call then does nothing.
                    try {
                        if (displayManager.getDisplay(displayId).getState() == Display.STATE_ON &&
                                mShouldPerformScreenStateOnAnimations) {
                            mShouldPerformScreenStateOnAnimations = false;
                            mShouldPerformScreenStateOffAnimations = true;
                            screenIsOn();
                        } else {
                            if (mShouldPerformScreenStateOffAnimations) {
                                mShouldPerformScreenStateOnAnimations = true;
                                mShouldPerformScreenStateOffAnimations = false;
                                hideBatteryLevelAnimated(false);
                                screenIsOff();
                            }
                        }
                    } catch (NullPointerException npe) {
                    }
                }
            };
            // Registered for the Engine's whole life and removed in onDestroy.
            displayManager.registerDisplayListener(mDisplayListener, handler);
        }

        private void initPointerBitmaps() {
            // The fill-tip pointer type selects the fill_tip bitmaps, and any other value selects
            // the hole bitmaps.
            if (WatchFaceUtil.getPointerTypeFromUserDefaults(DigitalWatchFaceService.this.getApplicationContext()) == FILL_TIP_POINTER) {
                // Decoded at resource size; the next onDraw replaces each bitmap with a copy
                // scaled to the canvas.
                mHourPointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hours_fill_tip);
                mMinutePointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minutes_fill_tip);
                mSecondsPointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seconds_fill_tip);
            } else {
                mHourPointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hours_hole);
                mMinutePointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minutes_hole);
                mSecondsPointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seconds_hole);
            }
        }

        /**
         * Runs on becoming visible and on display-on: it picks the background color, refreshes
         * mCalendar and snaps the second pointer to the clock, for example 42 s gives 252 degrees.
         */
        private void screenIsOn() {
            mScreenIsOn = true;
            setBackgroundColor();
            mCalendar = Calendar.getInstance();
            int second = mCalendar.get(Calendar.SECOND);
            int degreesToRotate = second * SECONDS_DEGREE_MULTIPLIER;
            mSecondsPointerPosition = new BigDecimal(degreesToRotate);
            invalidate();
        }

        /**
         * Stops the pointer timers so continuous pointers freeze; the next onDraw paints black
         * because mScreenIsOn is false.
         */
        private void screenIsOff() {
            mScreenIsOn = false;
            stopPointerTimers();
            invalidate();
        }

        /**
         * Each timer is cancelled and then nulled, because a cancelled Timer cannot schedule again
         * and rotateClockPointers starts new timers only when hourTimer is null.
         */
        private void stopPointerTimers() {
            if (secondsTimer != null) {
                secondsTimer.cancel();
                secondsTimer = null;
            }
            if (minutesTimer != null) {
                minutesTimer.cancel();
                minutesTimer = null;
            }
            if (hourTimer != null) {
                hourTimer.cancel();
                hourTimer = null;
            }
        }

        /**
         * Stops pending redraw messages and drops the time zone receiver and the display listener
         * before the framework tears the Engine down.
         */
        @Override
        public void onDestroy() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceiver();
            ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(mDisplayListener);
            super.onDestroy();
        }

        /**
         * Returns a new paint with the given color and anti-aliasing turned on.
         */
        private Paint createTextPaint(int defaultInteractiveColor) {
            return createTextPaint(defaultInteractiveColor, NORMAL_TYPEFACE);
        }

        private Paint createTextPaint(int defaultInteractiveColor, Typeface typeface) {
            Paint paint = new Paint();
            paint.setColor(defaultInteractiveColor);
            paint.setAntiAlias(true);
            return paint;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onVisibilityChanged: " + visible);
            }
            super.onVisibilityChanged(visible);
            // Settings are read again on every visibility change, so changes made elsewhere show
            // up the next time the face appears.
            mMovementIsContinuous = WatchFaceUtil.getContinuousMovement(DigitalWatchFaceService.this.getApplicationContext());
            mShouldDisplaySecondPointer = WatchFaceUtil.shouldDisplaySeconds(DigitalWatchFaceService.this.getApplicationContext());

            if (visible) {
                // On becoming visible: listen for time zone changes, refresh the zone in case it
                // changed while hidden, reload the pointer bitmaps for the current pointer type
                // and the hour format, then run the screen-on steps.
                registerReceiver();
                mCalendar.setTimeZone(TimeZone.getDefault());
                initPointerBitmaps();
                mHourType = WatchFaceUtil.getHourTypeFromUserDefaults(DigitalWatchFaceService.this.getApplicationContext());
                screenIsOn();
                invalidate();
            } else {
                // On hiding: drop the gauge without animation and stop the pointer timers.
                hideBatteryLevelAnimated(false);
                screenIsOff();
            }
            // Starts or stops the 500 ms redraw chain to match the new visibility.
            updateTimer();
        }

        private void registerReceiver() {
            // The flag keeps the receiver from being registered twice across repeated visible
            // events.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            DigitalWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException, so
            // the flag gates the call.
            if (mRegisteredTimeZoneReceiver) {
                DigitalWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
            }
            mRegisteredTimeZoneReceiver = false;
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onApplyWindowInsets: " + (insets.isRound() ? "round" : "square"));
            }
            super.onApplyWindowInsets(insets);

            Resources resources = DigitalWatchFaceService.this.getResources();
            // Screen shape chooses between the arc gauge and the square-edge gauge, and is also
            // stored through WatchFaceUtil.
            mIsRound = insets.isRound();
            WatchFaceUtil.setRoundScreen(DigitalWatchFaceService.this, mIsRound);
            mXOffset = resources.getDimension(mIsRound
                    ? R.dimen.digital_x_offset_round : R.dimen.digital_x_offset);
            textSize = resources.getDimension(mIsRound
                    ? R.dimen.digital_text_size_round : R.dimen.digital_text_size);
            resources.getDimension(mIsRound
                    ? R.dimen.digital_am_pm_size_round : R.dimen.digital_am_pm_size);
            // Colon width at the colon paint's default text size.
            mColonWidth = mColonPaint.measureText(COLON_STRING);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            boolean burnInProtection = properties.getBoolean(WatchFaceService
                    .PROPERTY_BURN_IN_PROTECTION, false);
            // Used by onAmbientModeChanged to turn anti-aliasing off in ambient mode on low-bit
            // displays.
            mLowBitAmbient = properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: burn-in protection = " + burnInProtection
                        + ", low-bit ambient = " + mLowBitAmbient);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            // In ambient mode the 500 ms chain is stopped, so this per-minute callback is what
            // brings a redraw.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }
            // On low-bit ambient displays, anti-aliasing goes off while ambient and back on when
            // interactive.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mDatePaint.setAntiAlias(antiAlias);
                mHourPaint.setAntiAlias(antiAlias);
                mMinutePaint.setAntiAlias(antiAlias);
                mAMPMPaint.setAntiAlias(antiAlias);
                mAmPmPaint.setAntiAlias(antiAlias);
                mColonPaint.setAntiAlias(antiAlias);
            }
            // Entering ambient resets the arc angles, and leaving it resets the square gauge
            // lines, both without animation.
            if (inAmbientMode) {
                hideCircleBatteryLevelWithNoAnimation();
            } else {
                hideSquareBatteryLevelWithNoAnimation();
            }
            invalidate();
            // Ambient mode makes shouldTimerBeRunning false, so this call stops or restarts the
            // 500 ms chain.
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onInterruptionFilterChanged: " + interruptionFilter);
            }
            super.onInterruptionFilterChanged(interruptionFilter);
            // Mute means the filter is none. Alpha changes only on a transition, so repeated
            // identical callbacks don't redraw.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);
            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                int alpha = inMuteMode ? MUTE_ALPHA : NORMAL_ALPHA;
                mDatePaint.setAlpha(alpha);
                mHourPaint.setAlpha(alpha);
                mMinutePaint.setAlpha(alpha);
                mColonPaint.setAlpha(alpha);
                mAmPmPaint.setAlpha(alpha);
                invalidate();
            }
        }

        /**
         * Pads to two digits: 5 becomes 05, and 34 stays 34.
         */
        private String formatTwoDigitNumber(int number) {
            return String.format("%02d", number);
        }

        /**
         * Maps a 0-23 hour to 1-12: 0 gives 12, 13 gives 1 and 12 stays 12.
         */
        private int convertTo12Hour(int hour) {
            int result = hour % 12;
            return (result == 0) ? 12 : result;
        }

        private int convertTo24Hour() {
            return mCalendar.get(Calendar.HOUR_OF_DAY);
        }

        /**
         * The argument isn't read; a fresh Calendar gives AM_PM for the current moment, where
         * Calendar.AM is 0.
         */
        private String getAmPmString(int hour) {
            int amPm = Calendar.getInstance().get(Calendar.AM_PM);
            return (amPm == 0) ? mAmString : mPmString;
        }

        @Override
        public void onTapCommand(
                int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // The user has started touching the screen.
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.
                    break;
                case TAP_TYPE_TAP:
                    // The user has completed the tap gesture.
                    if (isInAmbientMode() || !mShouldReceiveTapEvents) {
                        break;
                    }
                    // Each completed tap flips the gauge: showing fetches the level and animates
                    // the gauge in with a 5 s auto-hide, and hiding animates it out.
                    mShouldDrawBatteryLevel = !mShouldDrawBatteryLevel;
                    if (mShouldDrawBatteryLevel) {
                        mShouldHideBatteryLevel = false;
                        if (mIsRound) {
                            showBatteryLevel();
                        } else {
                            drawSquareBatteryLevelAnimated();
                        }
                    } else {
                        mShouldHideBatteryLevel = true;
                        hideBatteryLevelAnimated(true);
                    }
                    break;
                default:
                    // Other tap types go to the framework.
                    super.onTapCommand(tapType, x, y, eventTime);
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Clears the canvas to fully transparent pixels before the background fill.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (mCanvas == null) {
                mCanvas = canvas;
            }

            // One-time setup of the bottom and left rest positions, using the display-metric size,
            // because width and height are refreshed from the canvas only further down.
            if (!mVariablesHaveBeenInitialized) {
                mVariablesHaveBeenInitialized = true;
                this.mBottomLine = this.width - (SQUARE_OFFSET * 2);
                this.mLeftLine = this.height - (SQUARE_OFFSET * 2);
                this.mHideBottomLine = this.width - (SQUARE_OFFSET * 2);
                this.mHideLeftLine = this.height - (SQUARE_OFFSET * 2);

            }

            // Each frame reads the clock into mCalendar before the pointers and the text use it.
            mCalendar.setTimeInMillis(System.currentTimeMillis());

            this.width = canvas.getWidth();
            this.height = canvas.getHeight();

            // Scaling happens on the first frame and again only if the canvas size changes,
            // because the scaled copies then match width and height.
            if (mHourPointerBitmap == null || mHourPointerBitmap.getWidth() != this.width ||
                    mHourPointerBitmap.getHeight() != this.height) {
                mHourPointerBitmap = Bitmap.createScaledBitmap(mHourPointerBitmap, this.width, this.height,
                        true);
                mMinutePointerBitmap = Bitmap.createScaledBitmap(mMinutePointerBitmap, this.width,
                        this.height, true);
                mSecondsPointerBitmap = Bitmap.createScaledBitmap(mSecondsPointerBitmap,
                        this.width, this.height, true);
            }

            // The screen-on state gets the parsed chosen color; otherwise the background is black.
            if (mScreenIsOn) {
                canvas.drawColor(Color.parseColor(mBackGroundColor));
            } else {
                canvas.drawColor(DigitalWatchFaceService.this.getResources().getColor(R.color.black));
            }

            // Pointers are drawn before the text, so the digits appear on top of them.
            rotateClockPointers(canvas);

            drawDigitalClock(canvas, bounds);

            if (!mVariablesHaveBeenInitialized) {
                mVariablesHaveBeenInitialized = true;
                this.mBottomLine = this.width - (SQUARE_OFFSET * 2);
                this.mLeftLine = this.height - (SQUARE_OFFSET * 2);
                this.mHideBottomLine = this.width - (SQUARE_OFFSET * 2);
                this.mHideLeftLine = this.height - (SQUARE_OFFSET * 2);
            }

            // Round gauge: the shown sweep while displayed and the shrinking hide sweep while
            // hiding, both drawn with the visible paint.
            if (mIsRound) {
                if (mBatteryRect != null && !mShouldHideBatteryLevel) {
                    canvas.drawArc(mBatteryRect, startAngle, mBatteryAngle, false, mDrawBatteryLevelPaint);
                }
                if (mBatteryRect != null && mShouldHideBatteryLevel) {
                    canvas.drawArc(mBatteryRect, startAngle, mHideBatteryAngle, false,
                            mDrawBatteryLevelPaint);
                }
            } else {
                //Draw Upper Line
                if (mUpperLine != 0) {
                    // Top side at y = 8, from x = 4 to the grown end plus 4.
                    canvas.drawLine(SQUARE_OFFSET, SQUARE_OFFSET * 2, mUpperLine + SQUARE_OFFSET, SQUARE_OFFSET * 2, mDrawBatteryLevelPaint);
                }
                //Draw Right Line
                if (mRightLine != 0) {
                    // Right side at x = width - 8, from y = 8 down to the grown end plus 4.
                    canvas.drawLine(width - (SQUARE_OFFSET * 2), SQUARE_OFFSET * 2, width - (SQUARE_OFFSET * 2), mRightLine + SQUARE_OFFSET, mDrawBatteryLevelPaint);
                }
                //Draw Bottom Line
                if (mBottomLine != (width - (SQUARE_OFFSET * 2))) {
                    // The bottom side is drawn only once mBottomLine has moved from its rest value
                    // width - 8, running from x = width - 4 leftward to mBottomLine.
                    canvas.drawLine(width - SQUARE_OFFSET, height - (SQUARE_OFFSET * 2), mBottomLine, height - (SQUARE_OFFSET * 2), mDrawBatteryLevelPaint);
                }
                //Draw Left Line
                if (mLeftLine != (height - (SQUARE_OFFSET * 2))) {
                    // The left side is likewise drawn only once it has moved from height - 8,
                    // running from y = height - 4 up to mLeftLine.
                    canvas.drawLine((SQUARE_OFFSET * 2), (height - SQUARE_OFFSET), (SQUARE_OFFSET * 2), mLeftLine, mDrawBatteryLevelPaint);
                }

                // While hiding, each side above its level threshold draws the segment between its
                // moving hide position and its recorded end, and the hide runnables shorten that
                // segment step by step.
                if (mShouldHideBatteryLevel) {
                    // Hide Upper Line
                    canvas.drawLine(mHideUpperLine + SQUARE_OFFSET, SQUARE_OFFSET * 2, mHideUpperLineEndPosition + SQUARE_OFFSET, SQUARE_OFFSET * 2, mDrawBatteryLevelPaint);
                    // Hide Right Line
                    if (mBatteryLevel > MAX_SQUARE_BATTERY_LEVEL) {
                        // Right segment only above 25 percent, from the moving start to the
                        // mRightLineMaxHeight recorded by drawRightLine.
                        canvas.drawLine(width - (SQUARE_OFFSET * 2), mHideRightLine + SQUARE_OFFSET, width - (SQUARE_OFFSET * 2), mRightLineMaxHeight + SQUARE_OFFSET, mDrawBatteryLevelPaint);
                    }
                    //Hide Bottom Line
                    if (mBatteryLevel > 50 && mHideBottomLine != 0) {
                        // Bottom segment only above 50 percent and while mHideBottomLine is
                        // non-zero; the hide runnable sets it to 0 when it runs out.
                        canvas.drawLine(mHideBottomLine + SQUARE_OFFSET, height - (SQUARE_OFFSET * 2), mBottomLineStartPosition + SQUARE_OFFSET, height - (SQUARE_OFFSET * 2), mDrawBatteryLevelPaint);
                    }
                    // Hide Left Line
                    if (mBatteryLevel > 75) {
                        // Left segment only above 75 percent, ending 4 pixels short of
                        // mLeftLineEndPosition.
                        canvas.drawLine((SQUARE_OFFSET * 2), mHideLeftLine, (SQUARE_OFFSET * 2), mLeftLineEndPosition - SQUARE_OFFSET, mDrawBatteryLevelPaint);
                    }
                }
            }
        }

        /**
         * Draws the three pointers by rotating the canvas about its center, with a save and a
         * restore around each one so later drawing is unrotated. The branch chooses between
         * timer-driven angles and angles read from mCalendar.
         */
        private void rotateClockPointers(Canvas canvas) {

            // With the screen not on, the timers stay stopped and the pointers are set from the
            // clock as in tick movement.
            if (mMovementIsContinuous && mScreenIsOn) {
                // A null hourTimer marks the timers as not running, so they start once per
                // screen-on; the seconds timer starts only when the second pointer is shown.
                if (hourTimer == null && mScreenIsOn) {
                    if (mShouldDisplaySecondPointer) {
                        initiateSecondsPointer();
                    }
                    initiateMinutesPointer();
                    initiateHourPointer();
                }

                if (mShouldDisplaySecondPointer) {
                    rotateSecondsPointer(canvas);
                } else {
                    // With the second pointer hidden, its timer is stopped if it is running.
                    if (secondsTimer != null) {
                        secondsTimer.cancel();
                        secondsTimer = null;
                    }
                }
                rotateMinutesPointer(canvas);
                rotateHourPointer(canvas);
            } else {
                // With no running timers, the angles come from mCalendar, which is refreshed at
                // the top of onDraw.
                stopPointerTimers();

                if (mShouldDisplaySecondPointer) {
                    // mShouldDrawColons still holds the previous frame's blink value, because
                    // drawDigitalClock runs after this method. The second angle is recomputed from
                    // the clock only when the previous frame hid the colon; otherwise the last
                    // angle is reused.
                    if (!mShouldDrawColons) {
                        int second = mCalendar.get(Calendar.SECOND);
                        int degreesToRotate = second * SECONDS_DEGREE_MULTIPLIER;

                        mSecondsPointerPosition = new BigDecimal(degreesToRotate);
                        canvas.save();
                        canvas.rotate(mSecondsPointerPosition.floatValue(), width / 2, height / 2);
                        canvas.drawBitmap(mSecondsPointerBitmap, x_position, y_position, mFilterPaint);
                        canvas.restore();
                    } else {
                        canvas.save();
                        canvas.rotate(mSecondsPointerPosition.floatValue(), width / 2, height / 2);
                        canvas.drawBitmap(mSecondsPointerBitmap, x_position, y_position, mFilterPaint);
                        canvas.restore();
                    }
                }

                int minute = mCalendar.get(Calendar.MINUTE);
                // The minute angle is recomputed only when the minute changes, at 6 degrees per
                // minute, so minute 15 gives 90; the -1 start value in mPreviousMinute forces the
                // first computation.
                if (minute != mPreviousMinute) {
                    mPreviousMinute = minute;
                    int degreesToRotate = minute * MINUTES_DEGREE_MULTIPLIER;

                    mMinutesPointerPosition = new BigDecimal(degreesToRotate);
                    canvas.save();
                    canvas.rotate(mMinutesPointerPosition.floatValue(), width / 2, height / 2);
                    canvas.drawBitmap(mMinutePointerBitmap, x_position, y_position, mFilterPaint);
                    canvas.restore();
                } else {
                    canvas.save();
                    canvas.rotate(mMinutesPointerPosition.floatValue(), width / 2, height / 2);
                    canvas.drawBitmap(mMinutePointerBitmap, x_position, y_position, mFilterPaint);
                    canvas.restore();
                }

                // Calendar.HOUR runs from 0 to 11, and this path uses whole hours only: 3 o'clock
                // gives 90 degrees whatever the minute.
                int hour = mCalendar.get(Calendar.HOUR);
                if (hour != mPreviousHour) {
                    mPreviousHour = hour;
                    int degreesToRotate = hour * HOUR_DEGREE_MULTIPLIER;

                    mHourPointerPosition = new BigDecimal(degreesToRotate);
                    canvas.save();
                    canvas.rotate(mHourPointerPosition.floatValue(), width / 2, height / 2);
                    canvas.drawBitmap(mHourPointerBitmap, x_position, y_position, mFilterPaint);
                    canvas.restore();
                } else {
                    canvas.save();
                    canvas.rotate(mHourPointerPosition.floatValue(), width / 2, height / 2);
                    canvas.drawBitmap(mHourPointerBitmap, x_position, y_position, mFilterPaint);
                    canvas.restore();
                }
            }
        }

        /**
         * Starts the second pointer at the current second and schedules a 0.6-degree step every 98
         * ms, or every 95 ms on square screens.
         */
        private void initiateSecondsPointer() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            int second = mCalendar.get(Calendar.SECOND);
            int degreesToRotate = second * SECONDS_DEGREE_MULTIPLIER;

            mSecondsPointerPosition = new BigDecimal(degreesToRotate);
            secondsTimer = new Timer();
            initializeSecondsTimerTask();
            if (!mIsRound) {
                mSecondsPeriod = new BigDecimal(95);
            }
            // The first step runs at once (delay 0), and later steps run at the fixed period on
            // the Timer's own thread.
            secondsTimer.schedule(secondsTimerTask, 0, mSecondsPeriod.longValue());
        }

        private void initializeSecondsTimerTask() {
            // Runs on the Timer thread but only posts to secondsHandler, so the angle update and
            // invalidate are handled on the handler's thread.
            secondsTimerTask = new TimerTask() {
                public void run() {
                    secondsHandler.post(new Runnable() {
                        public void run() {
                            mSecondsPointerPosition = mSecondsPointerPosition.add(mSecondsDegreeRotation);
                            invalidate();
                        }
                    });
                }
            };
        }

        /**
         * Angles above 360 draw the same as their value minus 360; the field is reset to 0 only
         * when its float value equals 360 exactly.
         */
        private void rotateSecondsPointer(Canvas canvas) {
            canvas.save();
            canvas.rotate(mSecondsPointerPosition.floatValue(), width / 2, height / 2);
            canvas.drawBitmap(mSecondsPointerBitmap, x_position, y_position, mFilterPaint);
            canvas.restore();
            if (mSecondsPointerPosition.floatValue() == MAX_DEGREES) {
                mSecondsPointerPosition = new BigDecimal(0);
            }
        }

        /**
         * Starts from whole minute degrees plus whole seconds / 10. At 34 min 47 s, 34 * 6 = 204
         * and 47 / 10 = 4, giving 208; after that, 0.1 degree is added every 1000 ms.
         */
        private void initiateMinutesPointer() {
            int minute = mCalendar.get(Calendar.MINUTE);
            int degreesToRotate = minute * MINUTES_DEGREE_MULTIPLIER;

            mMinutesPointerPosition = new BigDecimal(degreesToRotate);
            mMinutesPointerPosition = mMinutesPointerPosition.add(new BigDecimal((mCalendar.get(Calendar.SECOND) / 10)));
            minutesTimer = new Timer();
            initializeMinutesTimerTask();
            minutesTimer.schedule(minutesTimerTask, 0, 1000);
        }

        private void initializeMinutesTimerTask() {
            // Uses the same posting pattern as the seconds task, adding mMinutesDegreeRotation on
            // each tick.
            minutesTimerTask = new TimerTask() {
                public void run() {
                    minutesHandler.post(new Runnable() {
                        public void run() {
                            mMinutesPointerPosition = mMinutesPointerPosition.add(mMinutesDegreeRotation);
                            invalidate();
                        }
                    });
                }
            };
        }

        /**
         * Draws at the timer-driven angle with no reset, since angles past 360 draw the same as
         * their remainder.
         */
        private void rotateMinutesPointer(Canvas canvas) {
            canvas.save();
            canvas.rotate(mMinutesPointerPosition.floatValue(), width / 2, height / 2);
            canvas.drawBitmap(mMinutePointerBitmap, x_position, y_position, mFilterPaint);
            canvas.restore();
        }

        /**
         * Adds half a degree per minute, truncated. At 3:45, 3 * 30 = 90 and 45 / 2 = 22, giving
         * 112; after that, 0.5 degree is added every 60000 ms.
         */
        private void initiateHourPointer() {
            int hour = mCalendar.get(Calendar.HOUR);
            int minutesDegree = mCalendar.get(Calendar.MINUTE) / 2;
            int degreesToRotate = (hour * HOUR_DEGREE_MULTIPLIER) + minutesDegree;

            mHourPointerPosition = new BigDecimal(degreesToRotate);
            hourTimer = new Timer();
            initializeHourTimerTask();
            hourTimer.schedule(hourTimerTask, 0, 60 * 1000);
        }

        private void initializeHourTimerTask() {
            // Uses the same posting pattern as the seconds task, adding mHourDegreeRotation on
            // each tick.
            hourTimerTask = new TimerTask() {
                public void run() {
                    hourHandler.post(new Runnable() {
                        public void run() {
                            mHourPointerPosition = mHourPointerPosition.add(mHourDegreeRotation);
                            invalidate();
                        }
                    });
                }
            };
        }

        private void rotateHourPointer(Canvas canvas) {
            canvas.save();
            canvas.rotate(mHourPointerPosition.floatValue(), width / 2, height / 2);
            canvas.drawBitmap(mHourPointerBitmap, x_position, y_position, mFilterPaint);
            canvas.restore();
        }

        /**
         * Lays out the date and the time around the vertical center of bounds and the horizontal
         * center of width. The time pieces are drawn one after another, with x advanced by each
         * piece's measured width, so the colon slot keeps its space even when the colon is hidden.
         */
        private void drawDigitalClock(Canvas canvas, Rect bounds) {
            // The colon shows during the first 500 ms of each second: at 1230 ms the remainder is
            // 230, below 500, so it shows; at 1730 ms the remainder is 730, so it is hidden.
            mShouldDrawColons = (System.currentTimeMillis() % 1000) < 500;

            // Baseline that centers the hour glyphs vertically. Ascent is negative, so with ascent
            // -42, descent 10 and a center of 200, the baseline is 200 - (-16) = 216.
            mYOffset = bounds.exactCenterY() - ((mHourPaint.ascent() +
                    mHourPaint.descent()) / 2);
            String timeString = "";

            // Weekday name, unpadded day of month and month name from WatchFaceUtil, centered at
            // width / 2 and placed 22.5 pixels below the time baseline.
            String dayNameString = WatchFaceUtil.getDayOfWeek(mCalendar.get(Calendar.DAY_OF_WEEK)) + " " +
                    getFormattedDay() + " " + WatchFaceUtil.getCurrentMonth(mCalendar.get(Calendar.MONTH));

            float dateStringWidth = mDatePaint.measureText(dayNameString);
            float datePositionY = mYOffset + (mTextSize / 4);
            float dateXPaintStartPosition = (width / 2) - (dateStringWidth / 2);

            canvas.drawText(dayNameString, dateXPaintStartPosition, datePositionY,
                    mDatePaint);

            String hourString;
            // The 12-hour format uses Calendar.HOUR (0-11), with 0 shown as 12. The 24-hour format
            // uses HOUR_OF_DAY without padding, so 9 o'clock shows as 9.
            if (mHourType == TWELVE_HOUR_TYPE) {
                hourString = getHourIn12Format(String.valueOf(mCalendar.get(Calendar.HOUR)));
            } else {
                hourString = String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY));
            }

            timeString = timeString + hourString + COLON_STRING;

            String minuteString = formatTwoDigitNumber(mCalendar.get(Calendar.MINUTE));
            timeString = timeString + minuteString;

            mShouldDrawColons = (System.currentTimeMillis() % 1000) < 500;
            float finalTimeSizeWidth;
            float xPaintStartPosition;
            if (mHourType == TWELVE_HOUR_TYPE) {
                String amPm = getAmPmString(mCalendar.get(Calendar.HOUR));
                // The centered width adds up the time text, half the width of a space plus the
                // AM/PM text, and the 2-pixel gap, because the letters are drawn rotated.
                finalTimeSizeWidth = mHourPaint.measureText(timeString) + (mAMPMPaint.measureText(" " + amPm) / 2) + AM_PM_DISTANCE;
                xPaintStartPosition = (width / 2) - (finalTimeSizeWidth / 2);
                canvas.drawText(hourString, xPaintStartPosition, mYOffset, mHourPaint);
                xPaintStartPosition = xPaintStartPosition + mHourPaint.measureText(hourString);
                // In ambient mode the colon stays on, because frames come only from the per-minute
                // tick; interactive frames follow the blink.
                if (isInAmbientMode()) {
                    canvas.drawText(COLON_STRING, xPaintStartPosition, mYOffset, mHourPaint);
                } else if (mShouldDrawColons) {
                    canvas.drawText(COLON_STRING, xPaintStartPosition, mYOffset, mHourPaint);
                }
                xPaintStartPosition = xPaintStartPosition + mHourPaint.measureText(COLON_STRING);
                canvas.drawText(minuteString, xPaintStartPosition, mYOffset, mHourPaint);
                xPaintStartPosition = xPaintStartPosition + mHourPaint.measureText(minuteString) + AM_PM_DISTANCE;

                // Takes the first two characters of the AM/PM text, so both resource strings must
                // have at least two characters or substring throws.
                String[] letters = {amPm.substring(0, 1), amPm.substring(1, 2)};
                canvas.save();
                // Each letter is rotated 90 degrees clockwise about its own baseline start. With
                // the 12-pixel AM/PM size, the first baseline sits at mYOffset - 20 and the second
                // at mYOffset - 11, which stacks them to the right of the minutes.
                canvas.rotate(90f, xPaintStartPosition, mYOffset - (2 * mAMPMPaint.getTextSize()) + 4);
                canvas.drawText(letters[0], xPaintStartPosition, mYOffset - (2 * mAMPMPaint.getTextSize()) + 4, mAMPMPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(90f, xPaintStartPosition, mYOffset - mAMPMPaint.getTextSize() + 1);
                canvas.drawText(letters[1], xPaintStartPosition, mYOffset - mAMPMPaint.getTextSize() + 1, mAMPMPaint);
                canvas.restore();
            } else {
                // The 24-hour layout centers only the time text.
                finalTimeSizeWidth = mHourPaint.measureText(timeString);
                xPaintStartPosition = (width / 2) - (finalTimeSizeWidth / 2);
                canvas.drawText(hourString, xPaintStartPosition, mYOffset, mHourPaint);
                xPaintStartPosition = xPaintStartPosition + mHourPaint.measureText(hourString);
                if (isInAmbientMode()) {
                    canvas.drawText(COLON_STRING, xPaintStartPosition, mYOffset, mHourPaint);
                } else if (mShouldDrawColons) {
                    canvas.drawText(COLON_STRING, xPaintStartPosition, mYOffset, mHourPaint);
                }
                xPaintStartPosition = xPaintStartPosition + mHourPaint.measureText(COLON_STRING);
                canvas.drawText(minuteString, xPaintStartPosition, mYOffset, mHourPaint);
            }
        }

        /**
         * Removes any shadow layer from the date, hour, minute and AM/PM paints.
         */
        private void clearShadow(){
            mDatePaint.clearShadowLayer();
            mHourPaint.clearShadowLayer();
            mMinutePaint.clearShadowLayer();
            mAMPMPaint.clearShadowLayer();
        }

        /**
         * Calendar.HOUR reads 0 at noon and at midnight, so 0 becomes 12; all other values pass
         * through unchanged.
         */
        private String getHourIn12Format(String hour) {
            if (hour.equals("0")) {
                return "12";
            } else if (hour.equals("00")) {
                return "12";
            } else {
                return hour;
            }
        }

        /**
         * Day of month without padding: the 5th gives 5.
         */
        private String getFormattedDay() {
            return Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Calendar.MONTH is zero-based, so January gives 0; the date string is used here only as a
         * comparison key, where the offset stays consistent.
         */
        private String getFormattedMonth() {
            return Integer.toString(mCalendar.get(Calendar.MONTH));
        }

        /**
         * Keeps the last two characters of the year.
         */
        private String getFormattedYear() {
            String year = Integer.toString(mCalendar.get(Calendar.YEAR));
            if (year != null && year.length() >= 2) {
                year = year.substring(year.length() - 2);
            }
            return year;
        }

        /**
         * Builds day/month/yy: the 5th of March gives 5/2/ followed by the two year digits.
         */
        private String getCurrentDate() {
            return getFormattedDay() + "/" + getFormattedMonth() + "/" + getFormattedYear();
        }

        private void setBackgroundColor() {
            // Called on each screen-on; mCalendar is refreshed first because getCurrentDate reads
            // it.
            mCalendar = Calendar.getInstance();
            String currentDateString = getCurrentDate();
            int backgroundType = WatchFaceUtil.getRandomBackgroundColorType(DigitalWatchFaceService.this.getApplicationContext());

            // RANDOM_COLOR_OFF takes the stored color. RANDOM_COLOR_EACH_DAY picks and saves a new
            // color only when the saved date string differs, so at most once per calendar day.
            // RANDOM_COLOR_EACH_TIME picks a new color on every screen-on. Any other value leaves
            // the color unchanged.
            switch (backgroundType) {
                case RANDOM_COLOR_OFF:
                    mBackGroundColor = WatchFaceUtil.getBackgroundColorFromUserDefaults(DigitalWatchFaceService.this.getApplicationContext());
                    break;
                case RANDOM_COLOR_EACH_DAY:
                    String previousDateString = WatchFaceUtil.getCurrentDate(DigitalWatchFaceService.this.getApplicationContext());
                    if (!previousDateString.equals(currentDateString)) {
                        mBackGroundColor = WatchFaceUtil.getRandomBackgroundColor(DigitalWatchFaceService.this.getApplicationContext(), mPreviousRandomBackGroundColor);
                        WatchFaceUtil.saveBackgroundColorOnUserDefaults(DigitalWatchFaceService.this.getApplicationContext(), mBackGroundColor);
                    }
                    break;
                case RANDOM_COLOR_EACH_TIME:
                    mBackGroundColor = WatchFaceUtil.getRandomBackgroundColor(DigitalWatchFaceService.this.getApplicationContext(), mPreviousRandomBackGroundColor);
                    // Only this branch records its pick, which the next random call then receives.
                    mPreviousRandomBackGroundColor = mBackGroundColor;
                    break;
            }
            // The current date is saved for every type, so RANDOM_COLOR_EACH_DAY compares against
            // the last screen-on date.
            WatchFaceUtil.saveCurrentDate(DigitalWatchFaceService.this.getApplicationContext(), currentDateString);
        }

        private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            Log.d(TAG, "updateTimer");

            // Clears any queued tick before deciding, so a second redraw chain isn't added; the
            // immediate message redraws and then schedules the aligned follow-ups.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // True only when visible and interactive; in ambient mode, onTimeTick takes over the
            // redraws.
            return isVisible() && !isInAmbientMode();
        }

        private int getBatteryLevel() {
            // ACTION_BATTERY_CHANGED is sticky, so registering a null receiver just returns the
            // last broadcast. EXTRA_LEVEL falls back to -1, which makes every gauge loop run zero
            // times.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

            return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }

        private void showBatteryLevel() {
            drawBatteryLevel();
        }

        /**
         * Hides the arc by shrinking it from its start. It copies the shown sweep, then posts
         * level * 3.6 steps 2 ms apart, each moving startAngle one degree clockwise and cutting
         * the sweep by one. At 80 percent that is 288 steps, the last posted at 574 ms.
         */
        private void hideCircleBatteryLevelAnimated() {
            mHideBatteryAngle = mBatteryAngle;

            // Uses the level fetched by the last drawBatteryLevel.
            float percent = (float) mBatteryLevel / MAX_BATTERY_LEVEL;
            int timesToIterate = (int) (percent * MAX_DEGREES);
            Handler batteryAddHandler = new Handler();
            for (int i = 0; i < timesToIterate; i++) {
                batteryAddHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Each step rebuilds the oval from the current width and height.
                        mBatteryRect = new RectF(mBatteryStrokeWidth, mBatteryStrokeWidth,
                                width - mBatteryStrokeWidth, height - mBatteryStrokeWidth);
                        mHideBatteryAngle--;
                        startAngle++;
                        invalidate();
                    }
                }, i * TIME_SLICE);

            }

            // Taps stay locked for 1000 ms. Then both angles go to 0 so the arc is gone, and
            // drawBatteryLevel later resets startAngle to -90 for the next show.
            mShouldReceiveTapEvents = false;
            Handler waitForAnimationToFinishHandler = new Handler();
            waitForAnimationToFinishHandler.postDelayed(new Runnable() {
                public void run() {
                    mShouldReceiveTapEvents = true;
                    mBatteryAngle = 0;
                    mHideBatteryAngle = 0;
                }
            }, 1000);
        }

        /**
         * A zero sweep draws no arc; startAngle is left unchanged.
         */
        private void hideCircleBatteryLevelWithNoAnimation() {
            mBatteryAngle = 0;
            mHideBatteryAngle = 0;
            invalidate();
        }

        /**
         * Fetches the level, then posts level * 3.6 one-degree steps 2 ms apart, starting from 12
         * o'clock: at 50 percent, 180 steps with the last at 358 ms.
         */
        private void drawBatteryLevel() {
            mBatteryAngle = 0;
            startAngle = -90;
            mBatteryLevel = getBatteryLevel();
            float percent = (float) mBatteryLevel / MAX_BATTERY_LEVEL;
            int timesToIterate = (int) (percent * MAX_DEGREES);
            Handler batteryAddHandler = new Handler();
            for (int i = 0; i < timesToIterate; i++) {
                batteryAddHandler.postDelayed(new Runnable() {
                    public void run() {
                        mBatteryRect = new RectF(mBatteryStrokeWidth, mBatteryStrokeWidth,
                                width - mBatteryStrokeWidth, height - mBatteryStrokeWidth);
                        mBatteryAngle++;
                        invalidate();
                    }
                }, i * TIME_SLICE);
            }

            mShouldReceiveTapEvents = false;
            Handler waitForAnimationToFinishHandler = new Handler();
            waitForAnimationToFinishHandler.postDelayed(new Runnable() {
                public void run() {
                    mShouldReceiveTapEvents = true;
                }
            }, 1000);

            // Any earlier auto-hide is cancelled so that only the newest one fires, 5000 ms after
            // this show.
            if (mHideBatteryHandler != null && mHideBatteryRunnable != null) {
                mHideBatteryHandler.removeCallbacks(mHideBatteryRunnable);
            }
            mHideBatteryHandler = new Handler();
            mHideBatteryRunnable = new Runnable() {
                public void run() {
                    // Does nothing if the user has already hidden the gauge; otherwise it flips
                    // both flags to hidden and animates the arc out.
                    if (!mShouldHideBatteryLevel) {
                        mShouldDrawBatteryLevel = !mShouldDrawBatteryLevel;
                        mShouldHideBatteryLevel = !mShouldHideBatteryLevel;
                        hideCircleBatteryLevelAnimated();
                    }
                }
            };
            mHideBatteryHandler.postDelayed(mHideBatteryRunnable, MAX_TIME_TO_HIDE_BATTERY);
        }

        /**
         * Resets the sides to rest, fetches the level and schedules each side's pixels. It uses
         * ceil(level / 25) sides, so 60 percent gives 3 sides and 25 percent gives 1.
         */
        private void drawSquareBatteryLevelAnimated() {
            this.mUpperLine = 0;
            this.mRightLine = 0;
            this.mBottomLine = width - (SQUARE_OFFSET * 2);
            this.mLeftLine = height - (SQUARE_OFFSET * 2);
            mBatteryLevel = getBatteryLevel();

            int numberOfLines = (int) Math.ceil(mBatteryLevel / 25.0);
            // Length of one side in pixels; at 1 ms per pixel this is also the delay added for
            // each earlier side, so the sides animate one after another clockwise.
            int numberOfPixelsToDraw = width - (SQUARE_OFFSET * 2);

            drawUpperLine(mBatteryLevel);
            drawRightLine(numberOfLines, mBatteryLevel, numberOfPixelsToDraw);
            drawBottomLine(numberOfLines, mBatteryLevel, numberOfPixelsToDraw);
            drawLeftLine(numberOfLines, mBatteryLevel, numberOfPixelsToDraw);

            mShouldReceiveTapEvents = false;
            Handler waitForAnimationToFinishHandler = new Handler();
            waitForAnimationToFinishHandler.postDelayed(new Runnable() {
                public void run() {
                    mShouldReceiveTapEvents = true;
                }
            }, 1000);

            // Auto-hide is handled the same way as for the round gauge.
            if (mHideBatteryHandler != null && mHideBatteryRunnable != null) {
                mHideBatteryHandler.removeCallbacks(mHideBatteryRunnable);
            }
            mHideBatteryHandler = new Handler();
            mHideBatteryRunnable = new Runnable() {
                public void run() {
                    if (!mShouldHideBatteryLevel) {
                        mShouldDrawBatteryLevel = !mShouldDrawBatteryLevel;
                        mShouldHideBatteryLevel = !mShouldHideBatteryLevel;
                        hideSquareBatteryLevelAnimated();
                    }
                }
            };
            mHideBatteryHandler.postDelayed(mHideBatteryRunnable, MAX_TIME_TO_HIDE_BATTERY);
        }

        /**
         * Moves the visible sides back to rest and sets the hide starts, then runs the hide steps
         * with the same per-side delays.
         */
        private void hideSquareBatteryLevelAnimated() {
            this.mUpperLine = 0;
            this.mRightLine = 0;
            this.mBottomLine = width - (SQUARE_OFFSET * 2);
            this.mLeftLine = height - (SQUARE_OFFSET * 2);
            this.mHideUpperLine = 0;
            this.mHideRightLine = 0;
            this.mHideBottomLine = width - (SQUARE_OFFSET * 2);
            this.mHideLeftLine = height - (SQUARE_OFFSET * 2);

            // Uses the level stored by the last draw, so the hidden extent matches what was shown.
            int numberOfLines = (int) Math.ceil(mBatteryLevel / 25.0);
            int numberOfPixelsToDraw = width - (SQUARE_OFFSET * 2);

            hideUpperLine(mBatteryLevel);
            hideRightLine(numberOfLines, mBatteryLevel, numberOfPixelsToDraw);
            hideBottomLine(numberOfLines, mBatteryLevel, numberOfPixelsToDraw);
            hideLeftLine(numberOfLines, mBatteryLevel, numberOfPixelsToDraw);

            mShouldReceiveTapEvents = false;
            Handler waitForAnimationToFinishHandler = new Handler();
            waitForAnimationToFinishHandler.postDelayed(new Runnable() {
                public void run() {
                    mShouldReceiveTapEvents = true;
                    // Once the lock ends, every position returns to rest without animation.
                    hideSquareBatteryLevelWithNoAnimation();
                }
            }, 1000);
        }

        /**
         * Rest state: top and right at 0 and bottom and left at their far ends, positions onDraw
         * skips, plus zeroed hide positions and hide ends.
         */
        private void hideSquareBatteryLevelWithNoAnimation() {
            this.mUpperLine = 0;
            this.mRightLine = 0;
            this.mBottomLine = width - (SQUARE_OFFSET * 2);
            this.mLeftLine = height - (SQUARE_OFFSET * 2);
            this.mHideUpperLine = 0;
            this.mHideRightLine = 0;
            this.mHideBottomLine = 0;
            this.mHideLeftLine = 0;
            this.mHideUpperLineEndPosition = 0;
            this.mRightLineMaxHeight = 0;
            this.mBottomLineStartPosition = 0;
            this.mLeftLineEndPosition = 0;
            invalidate();
        }

        /**
         * Top side: below 25 percent it covers only level / 25 of the side, otherwise the whole
         * side. With a width of 200 the side is 192 pixels, so 10 percent gives 0.4 * 192 = 76
         * pixels, posted 1 ms apart.
         */
        private void drawUpperLine(int batteryLevel) {
            int numberOfPixels = this.width - (SQUARE_OFFSET * 2);

            int finalIterations;
            if (batteryLevel < 25) {
                finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
            } else {
                finalIterations = numberOfPixels;
            }

            Handler handler = new Handler();

            for (int i = 0; i < finalIterations; i++) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mUpperLine++;
                        invalidate();
                    }
                }, i * SQUARE_TIME_SLICE);
            }
        }

        private void hideUpperLine(int batteryLevel) {
            int numberOfPixels = this.width - (SQUARE_OFFSET * 2);

            int finalIterations;
            if (batteryLevel < 25) {
                finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
            } else {
                finalIterations = numberOfPixels;
            }

            // Fixed end of the hide segment; onDraw draws from mHideUpperLine, which the runnables
            // move toward this end.
            this.mHideUpperLineEndPosition = finalIterations;

            Handler handler = new Handler();
            for (int i = 0; i < finalIterations; i++) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mHideUpperLine++;
                        invalidate();
                    }
                }, i * SQUARE_TIME_SLICE);
            }
        }

        /**
         * The right side runs only above 25 percent. It is partial from 26 to 49 percent, so 40
         * percent gives 15 / 25 of the height; 50 percent and above fill it.
         */
        private void drawRightLine(int numberOfLines, int batteryLevel, int numberOfPixelsToDraw) {
            if (numberOfLines > 1) {
                int numberOfPixels = this.height - (SQUARE_OFFSET * 2);
                int finalIterations;
                if (batteryLevel % 25 != 0 && batteryLevel < 50) {
                    finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
                } else {
                    finalIterations = numberOfPixels;
                }

                // Saved as the fixed end for the right hide segment.
                this.mRightLineMaxHeight = finalIterations;
                // Starts after the top side's full run of pixels at 1 ms each.
                int numberOfPixelsToWait = numberOfPixelsToDraw * SQUARE_TIME_SLICE;
                Handler drawRightLineHandler = new Handler();
                for (int i = 0; i < finalIterations; i++) {
                    drawRightLineHandler.postDelayed(new Runnable() {
                        public void run() {
                            mRightLine++;
                            invalidate();
                        }
                    }, i * SQUARE_TIME_SLICE + numberOfPixelsToWait);

                }
            }
        }

        /**
         * Mirrors drawRightLine with the same count and delay, stepping the hide start down the
         * right side.
         */
        private void hideRightLine(int numberOfLines, int batteryLevel, int numberOfPixelsToDraw) {
            if (numberOfLines > 1) {
                int numberOfPixels = this.height - (SQUARE_OFFSET * 2);
                int finalIterations;
                if (batteryLevel % 25 != 0 && batteryLevel < 50) {
                    finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
                } else {
                    finalIterations = numberOfPixels;
                }

                int numberOfPixelsToWait = numberOfPixelsToDraw * SQUARE_TIME_SLICE;
                Handler hideRightLineHandler = new Handler();
                for (int i = 0; i < finalIterations; i++) {
                    hideRightLineHandler.postDelayed(new Runnable() {
                        public void run() {
                            mHideRightLine++;
                            invalidate();
                        }
                    }, i * SQUARE_TIME_SLICE + numberOfPixelsToWait);
                }
            }
        }

        /**
         * The bottom side runs only above 50 percent and is partial from 51 to 74 percent. Its
         * count is 4 pixels shorter than the side's, and it begins after two sides' worth of
         * delay, stepping mBottomLine leftward.
         */
        private void drawBottomLine(int numberOfLines, int batteryLevel, int numberOfPixelsToDraw) {
            if (numberOfLines > 2) {
                int numberOfPixels = this.width - (SQUARE_OFFSET * 2);
                int finalIterations;
                if (batteryLevel % 25 != 0 && batteryLevel < 75) {
                    finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
                } else {
                    finalIterations = numberOfPixels;
                }

                finalIterations = finalIterations - SQUARE_OFFSET;

                int numberOfPixelsToWait = (numberOfPixelsToDraw * SQUARE_TIME_SLICE) * 2;
                Handler drawBottomLineHandler = new Handler();
                for (int i = 0; i < finalIterations; i++) {
                    drawBottomLineHandler.postDelayed(new Runnable() {
                        public void run() {
                            mBottomLine--;
                            invalidate();
                        }
                    }, i * SQUARE_TIME_SLICE + numberOfPixelsToWait);
                }
            }
        }

        /**
         * Same count as drawBottomLine without the 4-pixel cut; the fixed end is recorded as width
         * minus that count.
         */
        private void hideBottomLine(int numberOfLines, int batteryLevel, int numberOfPixelsToDraw) {
            if (numberOfLines > 2) {
                int numberOfPixels = this.width - (SQUARE_OFFSET * 2);
                int finalIterations;
                if (batteryLevel % 25 != 0 && batteryLevel < 75) {
                    finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
                } else {
                    finalIterations = numberOfPixels;
                }

                this.mBottomLineStartPosition = width - finalIterations;

                int numberOfPixelsToWait = (numberOfPixelsToDraw * SQUARE_TIME_SLICE) * 2;
                Handler hideBottomLineHandler = new Handler();
                for (int i = 0; i < finalIterations; i++) {
                    hideBottomLineHandler.postDelayed(new Runnable() {
                        public void run() {
                            mHideBottomLine--;
                            // When the start reaches 0, the segment is dropped and the visible
                            // bottom line returns to its rest value.
                            if (mHideBottomLine == 0) {
                                mHideBottomLine = mBottomLine = 0;
                                mBottomLine = width - (SQUARE_OFFSET * 2);
                            }
                            invalidate();
                        }
                    }, i * SQUARE_TIME_SLICE + numberOfPixelsToWait);
                }
            }
        }

        /**
         * The left side runs only above 75 percent and is partial from 76 to 99 percent. It is
         * counted from the width, like the top and bottom sides, and cut by 4 pixels; it starts
         * after three sides' delay, stepping mLeftLine upward.
         */
        private void drawLeftLine(int numberOfLines, int batteryLevel, int numberOfPixelsToDraw) {
            if (numberOfLines > 3) {
                int numberOfPixels = this.width - (SQUARE_OFFSET * 2);
                int finalIterations;
                if (batteryLevel % 25 != 0 && batteryLevel < 100) {
                    finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
                } else {
                    finalIterations = numberOfPixels;
                }
                finalIterations = finalIterations - SQUARE_OFFSET;
                int numberOfPixelsToWait = (numberOfPixelsToDraw * SQUARE_TIME_SLICE) * 3;
                Handler drawLeftLineHandler = new Handler();
                for (int i = 0; i < finalIterations; i++) {
                    drawLeftLineHandler.postDelayed(new Runnable() {
                        public void run() {
                            mLeftLine--;
                            invalidate();
                        }
                    }, i * SQUARE_TIME_SLICE + numberOfPixelsToWait);
                }
            }
        }

        private void hideLeftLine(int numberOfLines, int batteryLevel, int numberOfPixelsToDraw) {
            if (numberOfLines > 3) {
                int numberOfPixels = this.width - (SQUARE_OFFSET * 2);
                int finalIterations;
                if (batteryLevel % 25 != 0 && batteryLevel < 100) {
                    finalIterations = (int) ((batteryLevel % 25) / 25.0 * numberOfPixels);
                } else {
                    finalIterations = numberOfPixels;
                }

                // Sets the end at height minus the count and the start 4 pixels above the bottom,
                // then steps the start upward after three sides' delay.
                this.mLeftLineEndPosition = height - finalIterations;
                this.mHideLeftLine = height - SQUARE_OFFSET;
                int numberOfPixelsToWait = (numberOfPixelsToDraw * SQUARE_TIME_SLICE) * 3;
                Handler hideLeftLineHandler = new Handler();
                for (int i = 0; i < finalIterations; i++) {
                    hideLeftLineHandler.postDelayed(new Runnable() {
                        public void run() {
                            mHideLeftLine--;
                            invalidate();
                        }
                    }, i * SQUARE_TIME_SLICE + numberOfPixelsToWait);
                }
            }
        }

        /**
         * Called for taps, for visibility loss and for display-off. It cancels any pending
         * auto-hide, marks the gauge hidden, then picks arc or square and animated or immediate.
         */
        private void hideBatteryLevelAnimated(boolean withAnimation) {
            if(mHideBatteryHandler != null && mHideBatteryRunnable != null) {
                mHideBatteryHandler.removeCallbacks(mHideBatteryRunnable);
            }
            mShouldDrawBatteryLevel = false;
            mShouldHideBatteryLevel = true;

            if (mIsRound) {
                if (withAnimation) {
                    hideCircleBatteryLevelAnimated();
                } else {
                    hideCircleBatteryLevelWithNoAnimation();
                }
            } else {
                if (withAnimation) {
                    hideSquareBatteryLevelAnimated();
                } else {
                    hideSquareBatteryLevelWithNoAnimation();
                }
            }
        }

    }
}
