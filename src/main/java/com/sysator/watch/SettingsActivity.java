/*
 * Builds the main settings menu: a WearableRecyclerView listing five SettingsItem entries, each
 * pairing a SettingsTypes value with a title string and an icon. A SettingsAdapter draws the rows
 * and calls back with the tapped position, which is used to fetch the entry from the same
 * settingsList and start the matching settings activity by its type. When
 * WatchFaceUtil.isRoundScreen is true and the SDK is M or later, the list gets a
 * CercularOffsettingHelper; otherwise it keeps the default placement.
 */
package com.sysator.watch;

import adapters.SettingsAdapter;
import adapters.SettingsItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;
import android.widget.TextView;

import constants.WatchFaceConstants;

import java.util.ArrayList;

import utils.SettingsTypes;
import utils.WatchFaceUtil;

import views.CercularOffsettingHelper;

public class SettingsActivity extends Activity implements WatchFaceConstants {

    private TextView mSelectHourTypeTextView;
    private TextView mSelectBackgroundColorTextView;
    private TextView mSelectPointerTypeTextView;
    private TextView mSelectRandomColorTextView;
    private TextView mBatterySaverTextView;

    private SettingsAdapter mSettingsAdapter;

    private WearableRecyclerView mWRecyclerView;

    private ArrayList<SettingsItem> settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView title = findViewById(R.id.heading);
        title.setText(getTitle());

        mWRecyclerView = findViewById(android.R.id.list);
        mWRecyclerView.setCenterEdgeItems(true);


        // The order of these adds is the order of rows on screen, and row positions index directly
        // into this list in the click handler.
        settingsList = new ArrayList<>();
        settingsList.add(new SettingsItem(SettingsTypes.H_MODE, getString(R.string.select_hour_type), R.drawable.ic_timelapse_white_24dp));
        settingsList.add(new SettingsItem(SettingsTypes.BG_COLOR, getString(R.string.select_background_color), R.drawable.ic_color_lens_white_24dp));
        settingsList.add(new SettingsItem(SettingsTypes.POINTER_STYLE, getString(R.string.select_pointer_type), R.drawable.ic_access_time_white_24dp));
        settingsList.add(new SettingsItem(SettingsTypes.RANDOM_COLOR, getString(R.string.select_random_color_title), R.drawable.ic_colorize_white_24dp));
        settingsList.add(new SettingsItem(SettingsTypes.BATTERY_SAVER, getString(R.string.battery_saver_activity_title), R.drawable.ic_battery_charging_full_white_24dp));


        // Curve the list along the edge on round screens
        if (WatchFaceUtil.isRoundScreen(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both conditions are required; on a non-round screen or below API M the recycler
            // keeps its default item placement.
            CercularOffsettingHelper circularHelper = new CercularOffsettingHelper();
            mWRecyclerView.setOffsettingHelper(circularHelper);
        }

        // The adapter receives settingsList itself, so the position it reports matches an index in
        // this list.
        mSettingsAdapter = new SettingsAdapter(settingsList, SettingsActivity.this, new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onClicked(View view, SettingsAdapter.SettingViewHolder holder, int position) {

                // position comes from getAdapterPosition() at tap time.
                SettingsItem clickedItem = settingsList.get(position);

                Intent intent = null;

                // Dispatch is by item type, not position, so reordering the adds above does not
                // change which screen a row opens; a type with no case starts nothing.
                switch (clickedItem.getType()){
                    case H_MODE:
                        intent = new Intent(SettingsActivity.this, SelectHourTypeActivity.class);
                        startActivity(intent);
                        break;
                    case BG_COLOR:
                        intent = new Intent(SettingsActivity.this, SelectBackgroundColorActivity.class);
                        startActivity(intent);
                        break;
                    case POINTER_STYLE:
                        intent = new Intent(SettingsActivity.this, SelectPointerTypeActivity.class);
                        startActivity(intent);
                        break;
                    case RANDOM_COLOR:
                        intent = new Intent(SettingsActivity.this, SelectRandomColorActivity.class);
                        startActivity(intent);
                        break;
                    case BATTERY_SAVER:
                        intent = new Intent(SettingsActivity.this, BatterySaverActivity.class);
                        startActivity(intent);
                        break;
                }


            }
        });

        // Attached after the list and helper are set up, so the first layout already has all five
        // rows.
        mWRecyclerView.setAdapter(mSettingsAdapter);
    }
}
