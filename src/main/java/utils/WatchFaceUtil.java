/*
 * Reads and writes the watch face settings in one private SharedPreferences file. Each setter
 * stores one key with apply(), and each getter returns a fixed default when that key is absent.
 * Every method reopens the file by name, so the file is the only state they share. The class also
 * picks a random background color from a resource array, and that choice depends on the color last
 * saved by saveBackgroundColorOnUserDefaults. It also turns day and month numbers into
 * three-letter English names.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysator.watch.R;

import constants.WatchFaceConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class WatchFaceUtil implements WatchFaceConstants {

    /**
     * Stores the hour-format code without checking its value. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a getter called right after
     * sees the new value. The other setters here follow the same pattern.
     */
    public static void saveHourTypeOnUserDefaults(Context context, int hourTypePosition) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(HOUR_TYPE, hourTypePosition);
        editor.apply();
    }

    /**
     * Returns TWENTY_FOUR_HOUR_TYPE (1) until an hour format is saved, so the default is 24-hour
     * mode.
     */
    public static int getHourTypeFromUserDefaults(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(HOUR_TYPE, TWENTY_FOUR_HOUR_TYPE);
    }

    public static void savePointerTypeOnUserDefaults(Context context, int pointerType) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(POINTER_TYPE, pointerType);
        editor.apply();
    }

    /**
     * Falls back to FILL_TIP_POINTER (2) until a pointer type is saved.
     */
    public static int getPointerTypeFromUserDefaults(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt(POINTER_TYPE, FILL_TIP_POINTER);
    }

    public static void saveRandomBackgroundColorType(Context context, int randomColorType) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(RANDOM_BACKGROUND_COLOR, randomColorType);
        editor.apply();
    }

    public static int getRandomBackgroundColorType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to RANDOM_COLOR_OFF (4), so random coloring is off until another mode is
        // stored.
        return settings.getInt(RANDOM_BACKGROUND_COLOR, RANDOM_COLOR_OFF);
    }

    public static void saveBackgroundColorOnUserDefaults(Context context, String color) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BACKGROUND_COLOR, color);
        editor.apply();
    }

    public static String getBackgroundColorFromUserDefaults(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        // Returns DEFAULT_BACKGROUND_COLOR when nothing is saved; a stored string comes back
        // as-is, with no check that it is a valid color.
        return settings.getString(BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
    }

    public static void setContinuousMovement(Context context, boolean continuousMovement) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CONTINUOUS_MOVEMENT, continuousMovement);
        editor.apply();
    }

    public static boolean getContinuousMovement(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false when this flag was never set.
        return settings.getBoolean(CONTINUOUS_MOVEMENT, false);
    }

    public static void setRoundScreen(Context context, boolean roundScreen) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ROUND_SCREEN, roundScreen);
        editor.apply();
    }

    public static boolean isRoundScreen(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false until setRoundScreen stores a value.
        return settings.getBoolean(ROUND_SCREEN, false);
    }

    public static void setShouldDisplaySeconds(Context context, boolean shouldDisplaySeconds) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOULD_DISPLAY_SECONDS_POINTER, shouldDisplaySeconds);
        editor.apply();
    }

    public static boolean shouldDisplaySeconds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        // Unlike the other flags, this defaults to true, so the seconds hand shows unless turned
        // off.
        return settings.getBoolean(SHOULD_DISPLAY_SECONDS_POINTER, true);
    }

    /**
     * Picks uniformly from color_hex_array after dropping every entry equal to the stored
     * background color or to previousRandomBackGroundColor. For example, with five entries where
     * one matches the current color and another the previous one, three remain and nextInt(3)
     * yields index 0, 1 or 2. A null previous color excludes nothing, because equals(null) is
     * false. Duplicate entries that survive the filter raise their odds. If nothing survives,
     * nextInt(0) throws IllegalArgumentException.
     */
    public static String getRandomBackgroundColor(Context context, String previousRandomBackGroundColor) {
        String[] colorArray = context.getResources().getStringArray(R.array.color_hex_array);
        int numberOfColors = colorArray.length;

        String currentColor = WatchFaceUtil.getBackgroundColorFromUserDefaults(context);

        // filter the current and previous color
        ArrayList<String> newColorArrayList = new ArrayList<>();
        // Counts the entries that are kept, so it always equals the list's size and bounds the
        // random index.
        int actualNumberOfColors = 0;
        for (int i = 0; i < numberOfColors; i ++) {
            if (!colorArray[i].equals(currentColor) && !colorArray[i].equals(previousRandomBackGroundColor)) {
                newColorArrayList.add(colorArray[i]);
                actualNumberOfColors++;
            }
        }

        Random randomGenerator = new Random();
        int randomColor = randomGenerator.nextInt(actualNumberOfColors);

        return newColorArrayList.get(randomColor);
    }

    public static void saveCurrentDate(Context context, String date) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CURRENT_DATE, date);
        editor.apply();
    }

    public static String getCurrentDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WATCH_FACE_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string when no date has been saved yet.
        return settings.getString(CURRENT_DATE, "");
    }

    /**
     * Maps the Calendar day-of-week constants (SUNDAY 1 through SATURDAY 7) to three-letter
     * English names; any other value, such as 9, comes back as its decimal string "9".
     */
    public static String getDayOfWeek(int dayOfWeek) {
        switch(dayOfWeek) {
            case Calendar.SUNDAY:
                return "Sun";
            case Calendar.MONDAY:
                return "Mon";
            case Calendar.TUESDAY:
                return "Tue";
            case Calendar.WEDNESDAY:
                return "Wed";
            case Calendar.THURSDAY:
                return "Thu";
            case Calendar.FRIDAY:
                return "Fri";
            case Calendar.SATURDAY:
                return "Sat";
        }
        return Integer.toString(dayOfWeek);
    }

    /**
     * Expects a zero-based month as Calendar.MONTH gives it, so 0 is Jan and 11 is Dec;
     * out-of-range values such as 12 return "12".
     */
    public static String getCurrentMonth(int month) {
        switch (month) {
            case 0 : return "Jan";
            case 1 : return "Feb";
            case 2 : return "Mar";
            case 3 : return "Apr";
            case 4 : return "May";
            case 5 : return "Jun";
            case 6 : return "Jul";
            case 7 : return "Aug";
            case 8 : return "Sep";
            case 9 : return "Oct";
            case 10 : return "Nov";
            case 11 : return "Dec";
        }

        return Integer.toString(month);
    }
}
