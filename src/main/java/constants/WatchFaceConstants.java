/*
 * Shared setting keys and codes for the watch face. The strings name entries in one
 * SharedPreferences file, and the ints choose the hour format, the hand style and the random-color
 * mode. Implementing classes use them without qualification.
 */
package constants;

public interface WatchFaceConstants {
    int TWELVE_HOUR_TYPE = 0;
    int TWENTY_FOUR_HOUR_TYPE = 1;

    String HOUR_TYPE = "hour_type";
    String POINTER_TYPE = "pointer_type";
    String CONTINUOUS_MOVEMENT = "continuous_movement";
    String SHOULD_DISPLAY_SECONDS_POINTER = "should_display_seconds_pointer";
    String WATCH_FACE_PREFERENCES = "watch_face_preferences";
    /**
     * The int groups use separate values (0–1, 2–3, 4–6), so codes from different groups never
     * collide.
     */
    int HOLE_POINTER = 3;
    int FILL_TIP_POINTER = 2;
    String BACKGROUND_COLOR = "background_color";
    String RANDOM_BACKGROUND_COLOR = "random_background_color";
    int RANDOM_COLOR_OFF = 4;
    int RANDOM_COLOR_EACH_DAY = 5;
    int RANDOM_COLOR_EACH_TIME = 6;
    String CURRENT_DATE = "current_date";
    String ROUND_SCREEN = "round_screen";
    String DEFAULT_BACKGROUND_COLOR = "#e20036";

}
