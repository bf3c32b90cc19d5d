/*
 * Robolectric tests of the settings screens. They cover the settings list and its rows, the curved
 * layout on a round face, and each choice screen's default selection, saving and closing. Every
 * test opens an activity through open, which runs it to resumed and drains the main looper, then
 * reads views by id and checks stored values through WatchFaceUtil. button casts radio buttons and
 * check boxes to CompoundButton. row scrolls the RecyclerView so that a row's holder exists before
 * it is read.
 */
package com.sysator.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import utils.WatchFaceUtil;

/**
 * The settings list and its screens, as Robolectric starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsListOpensEachScreen() {
        SettingsActivity activity = open(SettingsActivity.class);
        // The heading view must show the activity's own title.
        assertEquals(activity.getTitle(), ((TextView) activity.findViewById(R.id.heading)).getText());

        List<String> titles = Arrays.asList("Hour type", "Background color", "Pointer type", "Random color", "Battery saver");
        List<Class<?>> screens = Arrays.<Class<?>>asList(SelectHourTypeActivity.class, SelectBackgroundColorActivity.class,
                SelectPointerTypeActivity.class, SelectRandomColorActivity.class, BatterySaverActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Five rows in this order; each row's click is checked against the matching screen class.
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            // Rows that are off screen have no holder until they are scrolled to, so row scrolls
            // before reading.
            View row = row(list, i);
            assertEquals(titles.get(i), ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.nested_icon)).getDrawable());
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // the intent from its own click.
            assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rowsFollowTheCurveOnlyWhenTheFaceSawARoundScreen() {
        View square = row((RecyclerView) open(SettingsActivity.class).findViewById(android.R.id.list), 4);
        // Without the round-screen flag, even the last row keeps full scale 1.
        assertEquals(1f, square.getScaleX(), 0);

        // Set before a second list is opened; that new list must lay its rows out curved.
        WatchFaceUtil.setRoundScreen(context, true);
        RecyclerView list = (RecyclerView) open(SettingsActivity.class).findViewById(android.R.id.list);
        // The first row starts at the centre; the rows below it shrink with their distance.
        float previousScale = 1.01f;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Starting at 1.01 lets the first row be exactly 1; every later row must be strictly
            // smaller, with X and Y scaled alike.
            assertTrue(row.getScaleX() < previousScale);
            assertEquals(row.getScaleX(), row.getScaleY(), 0);
            previousScale = row.getScaleX();
        }
        // The last laid-out row must fall below 0.8, so the shrink is large and not just rounding.
        assertTrue(previousScale < 0.8f);
    }

    @Test
    public void hourTypeSavesTheChoiceAndCloses() {
        SelectHourTypeActivity activity = open(SelectHourTypeActivity.class);
        // The second hour option is the default; clicking the first one stores 0 and finishes the
        // activity.
        assertTrue(button(activity, R.id.radioButton2).isChecked());
        button(activity, R.id.radioButton1).performClick();
        assertEquals(0, WatchFaceUtil.getHourTypeFromUserDefaults(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundColourListsTheNamedColoursAndSavesTheClickedHex() {
        SelectBackgroundColorActivity activity = open(SelectBackgroundColorActivity.class);
        ListView picker = (ListView) activity.findViewById(R.id.color_picker);
        String[] names = context.getResources().getStringArray(R.array.color_array);
        String[] hexes = context.getResources().getStringArray(R.array.color_hex_array);
        assertEquals(names.length, picker.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for index 5 directly, without laying
        // out the list.
        View row = picker.getAdapter().getView(5, null, picker);
        assertEquals(names[5], ((TextView) row.findViewById(R.id.label)).getText().toString());
        // The swatch background is a ColorDrawable holding the parsed hex of the same index.
        assertEquals(Color.parseColor(hexes[5]), ((ColorDrawable) row.findViewById(R.id.color).getBackground()).getColor());

        // Fires the list's item-click listener for position 5, which saves hexes[5] and finishes.
        picker.performItemClick(row, 5, 5);
        assertEquals(hexes[5], WatchFaceUtil.getBackgroundColorFromUserDefaults(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pointerTypeSavesTheChoiceAndCloses() {
        SelectPointerTypeActivity activity = open(SelectPointerTypeActivity.class);
        // fillTip is checked by default; choosing hole stores pointer type 3.
        assertTrue(button(activity, R.id.fillTipRadioButton).isChecked());
        button(activity, R.id.holeRadioButton).performClick();
        assertEquals(3, WatchFaceUtil.getPointerTypeFromUserDefaults(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void randomColourSavesTheChoiceAndCloses() {
        SelectRandomColorActivity activity = open(SelectRandomColorActivity.class);
        // Off is the default; choosing each day stores 5.
        assertTrue(button(activity, R.id.offColorRadioButton).isChecked());
        button(activity, R.id.eachDayRadioButton).performClick();
        assertEquals(5, WatchFaceUtil.getRandomBackgroundColorType(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batterySaverStoresMovementAndSeconds() {
        BatterySaverActivity activity = open(BatterySaverActivity.class);
        CheckBox continuous = (CheckBox) button(activity, R.id.continuousMovementCheckBox);
        CheckBox tick = (CheckBox) button(activity, R.id.tickMovementCheckBox);
        CheckBox seconds = (CheckBox) button(activity, R.id.displaySecondsCheckBox);
        // Defaults: tick movement on, continuous off, seconds shown.
        assertTrue(tick.isChecked());
        assertFalse(continuous.isChecked());
        assertTrue(seconds.isChecked());
        // Showing the saved values writes nothing.
        assertTrue(context.getSharedPreferences(WatchFaceUtil.WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE).getAll().isEmpty());

        // Continuous and tick exclude each other: checking one clears the other and stores the
        // movement flag to match.
        continuous.performClick();
        assertFalse(tick.isChecked());
        assertTrue(WatchFaceUtil.getContinuousMovement(context));
        tick.performClick();
        assertFalse(continuous.isChecked());
        assertFalse(WatchFaceUtil.getContinuousMovement(context));
        // Unchecking seconds stores false.
        seconds.performClick();
        assertFalse(WatchFaceUtil.shouldDisplaySeconds(context));
    }

    @Test
    public void screensShowTheStoredChoices() {
        // Stored before any screen opens, so each screen must check the stored option rather than
        // its default; random type 6 selects each time.
        WatchFaceUtil.saveHourTypeOnUserDefaults(context, 0);
        WatchFaceUtil.savePointerTypeOnUserDefaults(context, 3);
        WatchFaceUtil.saveRandomBackgroundColorType(context, 6);
        WatchFaceUtil.setContinuousMovement(context, true);
        WatchFaceUtil.setShouldDisplaySeconds(context, false);

        SelectHourTypeActivity hourType = open(SelectHourTypeActivity.class);
        assertTrue(button(hourType, R.id.radioButton1).isChecked());
        assertFalse(button(hourType, R.id.radioButton2).isChecked());
        SelectPointerTypeActivity pointerType = open(SelectPointerTypeActivity.class);
        assertTrue(button(pointerType, R.id.holeRadioButton).isChecked());
        assertFalse(button(pointerType, R.id.fillTipRadioButton).isChecked());
        SelectRandomColorActivity randomColor = open(SelectRandomColorActivity.class);
        assertTrue(button(randomColor, R.id.eachTimeRadioButton).isChecked());
        assertFalse(button(randomColor, R.id.offColorRadioButton).isChecked());
        BatterySaverActivity batterySaver = open(BatterySaverActivity.class);
        assertTrue(button(batterySaver, R.id.continuousMovementCheckBox).isChecked());
        assertFalse(button(batterySaver, R.id.tickMovementCheckBox).isChecked());
        assertFalse(button(batterySaver, R.id.displaySecondsCheckBox).isChecked());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, and makes the window visible.
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Drains posted main-looper work, such as list layout, before views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CompoundButton button(Activity activity, int id) {
        return (CompoundButton) activity.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lay out the target row; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, which would throw here.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
