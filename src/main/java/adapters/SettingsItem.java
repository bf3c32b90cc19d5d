/*
 * Holds one settings row's data: the constructor sets the setting type, the title and the icon
 * drawable resource id once, and the getters return them unchanged, since there are no setters.
 */
package adapters;

import utils.SettingsTypes;

/**
 * One row of the settings list: which setting it opens, its title and its icon drawable.
 */
public class SettingsItem {

    private SettingsTypes type;
    private String title;
    private int icon;

    public SettingsItem(SettingsTypes type, String title, int icon) {
        this.type = type;
        this.title = title;
        this.icon = icon;
    }

    public SettingsTypes getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
