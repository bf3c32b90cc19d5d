/*
 * Shows a list of named colours, each row with a swatch of its hex, and stores the clicked hex as
 * the background colour before closing. onCreate reads both string arrays and gives the list an
 * ArrayAdapter over the names; its getView adds the swatch, and a click listener saves colorHexes
 * at the clicked position through WatchFaceUtil and then calls finish.
 */
package com.sysator.watch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import constants.WatchFaceConstants;

import utils.WatchFaceUtil;

/**
 * Lists the named colors of color_array, each with its color_hex_array swatch. A click stores that
 * hex as the background color and closes the screen.
 */
public class SelectBackgroundColorActivity extends Activity implements WatchFaceConstants {

    private ListView mColorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_backgound_color);

        // Both arrays list the same colors in the same order.
        String[] colorNames = getResources().getStringArray(R.array.color_array);
        // Final so both anonymous classes can read it; a hex array shorter than the names would
        // throw for the extra rows.
        final String[] colorHexes = getResources().getStringArray(R.array.color_hex_array);

        mColorPicker = findViewById(R.id.color_picker);
        mColorPicker.setAdapter(new ArrayAdapter<String>(this, R.layout.color_picker_item, R.id.label, colorNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // super.getView fills R.id.label with the name and reuses convertView;
                // Color.parseColor throws on a hex it cannot parse.
                row.findViewById(R.id.color).setBackgroundColor(Color.parseColor(colorHexes[position]));
                return row;
            }
        });

        mColorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WatchFaceUtil.saveBackgroundColorOnUserDefaults(SelectBackgroundColorActivity.this, colorHexes[position]);
                finish();
            }
        });
    }
}
