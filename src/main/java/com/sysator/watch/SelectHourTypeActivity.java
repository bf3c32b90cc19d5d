/*
 * Lets the user pick 12-hour or 24-hour display with two radio buttons, showing the saved choice
 * once the layout is ready. A tap on either button unchecks the other, saves the matching
 * hour-type constant through WatchFaceUtil and closes the activity with finish(), so each visit
 * records one choice. The buttons are only reachable after the WatchViewStub inflates its layout.
 */
package com.sysator.watch;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.RadioButton;

import constants.WatchFaceConstants;

import utils.WatchFaceUtil;

public class SelectHourTypeActivity extends Activity implements WatchFaceConstants {

    private RadioButton mTwelveHourRadioButton;
    private RadioButton mTwentyFourHourRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // findViewById on the stub only works after inflation, so all lookups and listeners live
        // in this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                mTwelveHourRadioButton = stub.findViewById(R.id.radioButton1);
                mTwentyFourHourRadioButton = stub.findViewById(R.id.radioButton2);

                int hourType = WatchFaceUtil.getHourTypeFromUserDefaults(SelectHourTypeActivity.this);

                if (hourType == TWELVE_HOUR_TYPE) {
                    // Any other stored value shows as 24-hour.
                    mTwelveHourRadioButton.setChecked(true);
                    mTwentyFourHourRadioButton.setChecked(false);
                } else {
                    mTwelveHourRadioButton.setChecked(false);
                    mTwentyFourHourRadioButton.setChecked(true);
                }

                mTwelveHourRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The other button is cleared explicitly so the pair never shows both
                        // checked; the save comes before finish() so the value is passed on before
                        // the screen closes.
                        mTwentyFourHourRadioButton.setChecked(false);
                        WatchFaceUtil.saveHourTypeOnUserDefaults(SelectHourTypeActivity.this, TWELVE_HOUR_TYPE);
                        finish();
                    }
                });

                mTwentyFourHourRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as the 12-hour handler, saving TWENTY_FOUR_HOUR_TYPE instead.
                        mTwelveHourRadioButton.setChecked(false);
                        WatchFaceUtil.saveHourTypeOnUserDefaults(SelectHourTypeActivity.this, TWENTY_FOUR_HOUR_TYPE);
                        finish();
                    }
                });
            }
        });
    }


}
