/*
 * Kinds of settings entries, as plain enum constants with no data or behavior.
 */
package utils;

public enum SettingsTypes {
    H_MODE,
    BG_COLOR,
    POINTER_STYLE,
    RANDOM_COLOR,
    BATTERY_SAVER,
    COLOR
}
