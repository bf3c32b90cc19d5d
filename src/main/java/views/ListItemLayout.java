/*
 * A LinearLayout that inflates settings_item into itself and keeps its icon and title views.
 * bindPreference copies an item's icon resource and title into them, and it can be called again to
 * show another item.
 */
package views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapters.SettingsItem;

import com.sysator.watch.R;

/**
 * A settings row from layout settings_item: the item's icon beside its title.
 */
public class ListItemLayout extends LinearLayout {

    private ImageView mIcon;
    private TextView mTitle;

    public ListItemLayout(Context context) {
        super(context);
        inflate(context, R.layout.settings_item, this);
        mIcon = findViewById(R.id.nested_icon);
        mTitle = findViewById(R.id.title);
    }

    public void bindPreference(SettingsItem preference) {
        mIcon.setImageResource(preference.getIcon());
        mTitle.setText(preference.getTitle());
    }
}
