/*
 * Robolectric tests of the digital watch face engine, with native graphics on a 320dp square
 * configuration. Each test shows an engine through showFace, changes stored settings through
 * WatchFaceUtil or sends system input, and then calls draw. draw runs the engine's onDraw on a
 * Frame, whose Canvas overrides record the background colour, texts and their paints, pointer
 * rotations and bitmaps, arc sweep and line count. Timing depends both on the real clock, waited
 * on with sleeps and busy loops, and on the Robolectric main looper, advanced with idle. setUp
 * stores a battery level of 80 and the default zone, which tearDown restores.
 */
package watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Display;
import android.view.WindowInsets;

import com.sysator.watch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import utils.WatchFaceUtil;

/**
 * Drives the face's engine as a watch does: surface holder, insets, visibility, display state,
 * ambient mode, properties, interruption filter, taps and broadcasts. Each frame is drawn into a
 * Frame canvas that records what the face draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class DigitalWatchFaceServiceTest {

    /**
     * The background the face paints when no colour is stored and random colour is off; several
     * tests compare frames with it.
     */
    private static final int DEFAULT_BACKGROUND = Color.parseColor("#e20036");

    private Context context;
    /**
     * Tests change the JVM default zone, so it is kept here for tearDown to put back before other
     * tests run.
     */
    private TimeZone originalZone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        originalZone = TimeZone.getDefault();
        // Gives every test a sticky battery level of 80 before any face shows; tests that need
        // another level send it again.
        battery(80);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(originalZone);
    }

    @Test
    public void showsTheTimeDateAndBackgroundColour() throws InterruptedException {
        // Waits until the second is between 1 and 56, so the minute read below matches the one the
        // face drew.
        awayFromMinuteEdge();
        DigitalWatchFaceService.Engine engine = showFace(false);
        Calendar now = Calendar.getInstance();
        Frame frame = draw(engine);

        assertEquals(DEFAULT_BACKGROUND, frame.background);
        assertEquals(new SimpleDateFormat("EEE d MMM", Locale.ENGLISH).format(now.getTime()), frame.texts.get(0));
        // The default hour type draws the 0-23 hour unpadded and the minute last, padded: 21:07
        // gives "21" and "07".
        assertEquals(String.valueOf(now.get(Calendar.HOUR_OF_DAY)), frame.texts.get(1));
        assertEquals(String.format("%02d", now.get(Calendar.MINUTE)), frame.texts.get(frame.texts.size() - 1));
        // Tick movement: seconds, minutes and hour pointers straight from the clock.
        assertEquals(3, frame.pointers.size());
        // The seconds pointer turns 6 degrees a second, so 42 s gives 252; the 6-degree tolerance
        // allows the second to change between the Calendar read and the draw.
        assertEquals(now.get(Calendar.SECOND) * 6, frame.pointers.get(0), 6);
        assertEquals(now.get(Calendar.MINUTE) * 6, frame.pointers.get(1), 0);
        // Calendar.HOUR runs 0-11, so 3 pm gives 90 degrees; in tick movement the hour pointer
        // ignores the minutes.
        assertEquals(now.get(Calendar.HOUR) * 30, frame.pointers.get(2), 0);
    }

    @Test
    public void twelveHourModeShowsTwelveAtNoonAndMidnightWithAmPm() {
        // Hour type 0 is the twelve-hour choice, the one the settings screen stores for
        // radioButton1.
        WatchFaceUtil.saveHourTypeOnUserDefaults(context, 0);
        for (int hour : new int[] {12, 0}) {
            // A zone in which it is now five past the hour.
            long msOfDay = System.currentTimeMillis() % 86400000L;
            // Finds the offset that puts local time at hour:05. At 10:00 UTC, msOfDay is 36000000,
            // and for hour 12 the offset is 43200000 + 300000 - 36000000 = 7500000, which is 2 h 5
            // min. Offsets over 12 h are moved back a day so the zone stays within ±12 h.
            long offset = Math.floorMod(hour * 3600000L + 300000L - msOfDay, 86400000L);
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "test"));

            List<String> texts = draw(showFace(false)).texts;
            // Noon and midnight must both draw "12", not "0"; the last two texts are the AM/PM
            // letters, drawn one by one.
            assertEquals("12", texts.get(1));
            assertEquals(hour == 12 ? Arrays.asList("P", "M") : Arrays.asList("A", "M"),
                    texts.subList(texts.size() - 2, texts.size()));
        }
    }

    @Test
    public void colonShowsInTheFirstHalfOfEachSecondAndStaysInAmbient() {
        DigitalWatchFaceService.Engine engine = showFace(false);
        // Busy-waits until the millisecond of the second is within 0-400, and below within
        // 500-900, so each draw lands well inside one half of the second.
        waitForMillisOfSecond(0);
        assertTrue(draw(engine).texts.contains(":"));
        waitForMillisOfSecond(500);
        assertFalse(draw(engine).texts.contains(":"));

        // In ambient the colon stays drawn even in the second half.
        engine.onAmbientModeChanged(true);
        waitForMillisOfSecond(500);
        assertTrue(draw(engine).texts.contains(":"));
    }

    @Test
    public void displayOffPaintsBlackAndStopsThePointerTimers() throws InterruptedException {
        // Continuous movement starts the pointer timers, which display-off must stop.
        WatchFaceUtil.setContinuousMovement(context, true);
        awayFromMinuteEdge();
        DigitalWatchFaceService.Engine engine = showFace(false);
        Thread.sleep(100);
        // Lets the timers post during the real sleep, then runs what is due at the looper's
        // current time.
        idle(0);
        // displayState idles the looper, so any callback posted by the state change runs before
        // the draw.
        displayState(Display.STATE_OFF);
        Frame off = draw(engine);
        assertEquals(Color.BLACK, off.background);

        // With the timers stopped, minutes and hour follow the clock, as in tick movement.
        Thread.sleep(1200);
        idle(0);
        Calendar now = Calendar.getInstance();
        // Compared exactly: with the timers stopped both pointers come from the clock, so 10:23
        // gives 138 and 300 degrees.
        assertEquals(Arrays.asList(now.get(Calendar.MINUTE) * 6f, now.get(Calendar.HOUR) * 30f),
                draw(engine).pointers.subList(1, 3));

        displayState(Display.STATE_ON);
        assertEquals(DEFAULT_BACKGROUND, draw(engine).background);
        engine.onVisibilityChanged(false);
    }

    @Test
    public void pointerTypeIsReadAgainWhenTheFaceShows() {
        DigitalWatchFaceService.Engine engine = showFace(false);
        // The default pointer type draws a white hour pointer, sampled from the last pointer
        // bitmap.
        assertEquals(Color.WHITE, draw(engine).hourPointerColour());

        WatchFaceUtil.savePointerTypeOnUserDefaults(context, 3);
        engine.onVisibilityChanged(false);
        // A hide-and-show cycle makes the face read the stored pointer type again; type 3 changes
        // the hour pointer's colour.
        engine.onVisibilityChanged(true);
        assertEquals(Color.parseColor("#ffcc80"), draw(engine).hourPointerColour());
    }

    @Test
    public void continuousMovementAdvancesThePointersByTimer() throws InterruptedException {
        WatchFaceUtil.setContinuousMovement(context, true);
        awayFromMinuteEdge();
        DigitalWatchFaceService.Engine engine = showFace(false);
        Calendar start = Calendar.getInstance();
        Thread.sleep(1200);
        idle(0);
        Frame first = draw(engine);
        Thread.sleep(1500);
        idle(0);
        Frame second = draw(engine);

        // Seconds: 0.6 degrees a tick, about one tick each 95 ms.
        float seconds = (second.pointers.get(0) - first.pointers.get(0) + 360) % 360;
        // A remainder near 0 means the change is a whole number of 0.6-degree ticks. The +360 and
        // % 360 above undo a wrap past the top: 359.4 to 1.2 gives 1.8, which is 3 ticks.
        assertEquals(0, Math.IEEEremainder(seconds, 0.6), 0.01);
        // At least one tick and at most 20 over the roughly 1.5 s between the two frames.
        assertTrue(seconds >= 0.6 && seconds <= 0.6 * 20);
        // Minutes: 0.1 degree a second.
        float minutes = second.pointers.get(1) - first.pointers.get(1);
        // 0.1 or 0.2 degrees, since 1.5 s of sleep can cross one or two second boundaries.
        assertTrue(Math.abs(minutes - 0.1) < 0.01 || Math.abs(minutes - 0.2) < 0.01);
        // Hour: from hour and minute, then 0.5 degree a minute, the first at once.
        assertEquals(start.get(Calendar.HOUR) * 30 + start.get(Calendar.MINUTE) / 2 + 0.5, second.pointers.get(2), 0);

        WatchFaceUtil.setShouldDisplaySeconds(context, false);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // With seconds hidden, only the minute and hour pointers are drawn.
        assertEquals(2, draw(engine).pointers.size());
        engine.onVisibilityChanged(false);
    }

    @Test
    public void tapShowsTheBatteryArcAndASecondTapOrFiveSecondsHideIt() {
        // At 50 % the round arc covers half of 360 degrees, which is 180.
        battery(50);
        DigitalWatchFaceService.Engine engine = showFace(true);
        tap(engine);
        // A tap at the centre starts the arc, and a second of looper time lets it reach its full
        // sweep.
        idle(1000);
        assertEquals(180, draw(engine).arcSweep, 0);
        tap(engine);
        idle(1000);
        assertEquals(0, draw(engine).arcSweep, 0);

        tap(engine);
        idle(4000);
        assertEquals(180, draw(engine).arcSweep, 0);
        idle(2000);
        // 4 s after the tap the arc is still shown; 2 s more passes the five-second limit and it
        // is gone.
        assertEquals(0, draw(engine).arcSweep, 0);
    }

    @Test
    public void squareScreenShowsOneOutlineSidePerQuarterOfBattery() {
        // Each pair is a level and the expected outline sides, one per started quarter: 25 gives
        // 1, 26 already starts the second quarter so gives 2, and 60 gives 3.
        int[][] levelsAndSides = {{0, 0}, {25, 1}, {26, 2}, {60, 3}, {100, 4}};
        for (int[] levelAndSides : levelsAndSides) {
            battery(levelAndSides[0]);
            DigitalWatchFaceService.Engine engine = showFace(false);
            tap(engine);
            idle(1500);
            // The level in the message tells which pair failed.
            assertEquals("level " + levelAndSides[0], levelAndSides[1], draw(engine).lines);
        }
    }

    @Test
    public void tapsAreIgnoredInAmbientAndDuringTheAnimationLock() {
        battery(50);
        DigitalWatchFaceService.Engine engine = showFace(true);
        engine.onAmbientModeChanged(true);
        tap(engine);
        idle(1000);
        // In ambient the tap is ignored, so no arc appears even after a second.
        assertEquals(0, draw(engine).arcSweep, 0);

        engine.onAmbientModeChanged(false);
        tap(engine);
        idle(500);
        // This second tap comes 500 ms after the first, inside the lock, so it is ignored and the
        // arc stays at 180 at 1.1 s.
        tap(engine);
        idle(600);
        assertEquals(180, draw(engine).arcSweep, 0);

        // Entering ambient clears the arc at once.
        engine.onAmbientModeChanged(true);
        assertEquals(0, draw(engine).arcSweep, 0);
    }

    @Test
    public void eachTimeScreenOnPaintsANewColour() {
        // Type 6 is each time: every screen-on must pick a colour from color_hex_array other than
        // the one shown.
        WatchFaceUtil.saveRandomBackgroundColorType(context, 6);
        DigitalWatchFaceService.Engine engine = showFace(false);
        int previous = draw(engine).background;
        // screenOn switches the display off and on.
        screenOn();
        int next = draw(engine).background;
        assertNotEquals(previous, next);
        assertTrue(hexColours().contains(next));
    }

    @Test
    public void randomColourRules() {
        // Off: the stored colour.
        WatchFaceUtil.saveBackgroundColorOnUserDefaults(context, "#1e88e5");
        DigitalWatchFaceService.Engine engine = showFace(false);
        assertEquals(Color.parseColor("#1e88e5"), draw(engine).background);

        // Each day: one new colour on the first screen-on of a date, saved, until the date changes.
        WatchFaceUtil.saveRandomBackgroundColorType(context, 5);
        screenOn();
        assertEquals(Color.parseColor("#1e88e5"), draw(engine).background);
        // A stored date other than the current one makes the next screen-on count as the first of
        // a new date.
        WatchFaceUtil.saveCurrentDate(context, "1/0/20");
        screenOn();
        int today = draw(engine).background;
        assertNotEquals(Color.parseColor("#1e88e5"), today);
        // The daily pick is written back as the stored background hex.
        assertEquals(today, Color.parseColor(WatchFaceUtil.getBackgroundColorFromUserDefaults(context)));
        screenOn();
        assertEquals(today, draw(engine).background);
        WatchFaceUtil.saveCurrentDate(context, "2/0/20");
        screenOn();
        assertNotEquals(today, draw(engine).background);

        // Each time: never the current colour nor the previous pick.
        WatchFaceUtil.saveRandomBackgroundColorType(context, 6);
        // The stored hex the each-day rule last wrote, which no each-time pick may equal.
        int current = Color.parseColor(WatchFaceUtil.getBackgroundColorFromUserDefaults(context));
        int previous = draw(engine).background;
        // Thirty screen-ons, each compared both with that stored colour and with the colour drawn
        // just before it.
        for (int i = 0; i < 30; i++) {
            screenOn();
            int next = draw(engine).background;
            assertNotEquals(current, next);
            assertNotEquals(previous, next);
            previous = next;
        }
    }

    @Test
    public void ambientStopsTheHalfSecondTicks() {
        DigitalWatchFaceService.Engine engine = showFace(false);
        // While visible and interactive, an MSG_UPDATE_TIME message is queued on
        // mUpdateTimeHandler; ambient removes it and leaving ambient queues it again.
        assertTrue(engine.mUpdateTimeHandler.hasMessages(DigitalWatchFaceService.Engine.MSG_UPDATE_TIME));
        engine.onAmbientModeChanged(true);
        assertFalse(engine.mUpdateTimeHandler.hasMessages(DigitalWatchFaceService.Engine.MSG_UPDATE_TIME));
        engine.onAmbientModeChanged(false);
        assertTrue(engine.mUpdateTimeHandler.hasMessages(DigitalWatchFaceService.Engine.MSG_UPDATE_TIME));
    }

    @Test
    public void lowBitAmbientTurnsAntiAliasingOff() {
        DigitalWatchFaceService.Engine engine = showFace(false);
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        // Low-bit ambient arrives in the properties bundle; with ambient on as well, every text
        // paint loses anti-aliasing, and leaving ambient restores it.
        engine.onPropertiesChanged(properties);
        engine.onAmbientModeChanged(true);
        for (Paint paint : draw(engine).textPaints) {
            assertFalse(paint.isAntiAlias());
        }
        engine.onAmbientModeChanged(false);
        for (Paint paint : draw(engine).textPaints) {
            assertTrue(paint.isAntiAlias());
        }
    }

    @Test
    public void muteDimsTheText() {
        DigitalWatchFaceService.Engine engine = showFace(false);
        // The none filter draws every text at alpha 100 of 255; filter value 1 brings back 255.
        engine.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE);
        for (Paint paint : draw(engine).textPaints) {
            assertEquals(100, paint.getAlpha());
        }
        engine.onInterruptionFilterChanged(1);
        for (Paint paint : draw(engine).textPaints) {
            assertEquals(255, paint.getAlpha());
        }
    }

    @Test
    public void timeZoneChangeMovesTheClock() throws InterruptedException {
        awayFromMinuteEdge();
        DigitalWatchFaceService.Engine engine = showFace(false);
        // A zone five hours ahead of the current offset, so the drawn hour moves, for example from
        // 9 to 14.
        TimeZone zone = new SimpleTimeZone(originalZone.getOffset(System.currentTimeMillis()) + 5 * 3600000, "test");
        TimeZone.setDefault(zone);
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The broadcast is delivered on the main looper, so idling runs the engine's receiver
        // before the draw.
        idle(0);
        assertEquals(String.valueOf(Calendar.getInstance(zone).get(Calendar.HOUR_OF_DAY)), draw(engine).texts.get(1));

        // A face destroyed before it ever showed has no receiver to unregister.
        DigitalWatchFaceService.Engine unseen = Robolectric.setupService(DigitalWatchFaceService.class).onCreateEngine();
        unseen.onCreate(unseen.getSurfaceHolder());
        // Passes as long as onDestroy completes without throwing.
        unseen.onDestroy();
    }

    /** Binds the face and shows it, as the watch does. */
    private DigitalWatchFaceService.Engine showFace(boolean round) {
        DigitalWatchFaceService service = Robolectric.setupService(DigitalWatchFaceService.class);
        DigitalWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // The insets carry the round flag, which decides between the battery arc and the square
        // outline.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        // Runs what is already due on the main looper without moving its clock.
        idle(0);
        return engine;
    }

    private void battery(int level) {
        // Sticky, so a face shown later still receives the last level sent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    private void displayState(int state) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        shadowOf(displayManager.getDisplay(Display.DEFAULT_DISPLAY)).setState(state);
        idle(0);
    }

    private void screenOn() {
        // Off and then on, each idled, so the engine sees a full screen-on transition.
        displayState(Display.STATE_OFF);
        displayState(Display.STATE_ON);
    }

    private List<Integer> hexColours() {
        List<Integer> colours = new ArrayList<>();
        for (String hex : context.getResources().getStringArray(R.array.color_hex_array)) {
            colours.add(Color.parseColor(hex));
        }
        return colours;
    }

    private static void tap(DigitalWatchFaceService.Engine engine) {
        // A plain tap at (160, 160), the centre of the 320-pixel frame.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 160, 160, 0);
    }

    private static void idle(long millis) {
        // Advances the Robolectric main looper's clock by millis and runs what falls due; 0 runs
        // only what is already due. Real sleeps do not move this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void awayFromMinuteEdge() throws InterruptedException {
        // Polls every 50 ms; seconds 0 and 57-59 are avoided, so a test has at least 3 s before
        // the minute changes.
        while (Calendar.getInstance().get(Calendar.SECOND) < 1 || Calendar.getInstance().get(Calendar.SECOND) > 56) {
            Thread.sleep(50);
        }
    }

    private static void waitForMillisOfSecond(int from) {
        // Yields instead of sleeping so the 400 ms window is not missed; from=0 waits for 0-400,
        // from=500 for 500-900.
        while ((System.currentTimeMillis() % 1000) < from || (System.currentTimeMillis() % 1000) > from + 400) {
            Thread.yield();
        }
    }

    private static Frame draw(DigitalWatchFaceService.Engine engine) {
        Frame frame = new Frame();
        // A fresh 320x320 Frame and matching bounds, so each call records a single frame.
        engine.onDraw(frame, new Rect(0, 0, 320, 320));
        return frame;
    }

    /** The watch's screen for one frame, recording what is drawn on it. */
    static class Frame extends Canvas {
        /**
         * The last colour passed to drawColor.
         */
        int background;
        final List<String> texts = new ArrayList<>();
        final List<Paint> textPaints = new ArrayList<>();
        final List<Float> pointers = new ArrayList<>();
        final List<Bitmap> pointerBitmaps = new ArrayList<>();
        float arcSweep;
        int lines;
        /**
         * The angle of the last rotate since the last save; drawBitmap stores it as a pointer
         * angle, so a bitmap drawn after save with no rotate records 0.
         */
        private float rotation;

        Frame() {
            super(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        }

        int hourPointerColour() {
            // The hour hand runs up from the centre.
            return pointerBitmaps.get(pointerBitmaps.size() - 1).getPixel(160, 128);
        }

        @Override
        public void drawColor(int color) {
            background = color;
            super.drawColor(color);
        }

        @Override
        public int save() {
            // Reset so that each pointer records its own rotate, not one left over from the
            // pointer before it.
            rotation = 0;
            return super.save();
        }

        @Override
        public void rotate(float degrees) {
            rotation = degrees;
            super.rotate(degrees);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            pointers.add(rotation);
            pointerBitmaps.add(bitmap);
            super.drawBitmap(bitmap, left, top, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textPaints.add(paint);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // Keeps only the last sweep; a frame with no arc leaves 0.
            arcSweep = sweepAngle;
            super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Zero-length lines are not counted as outline sides.
            if (startX != stopX || startY != stopY) {
                lines++;
            }
            super.drawLine(startX, startY, stopX, stopY, paint);
        }
    }
}
