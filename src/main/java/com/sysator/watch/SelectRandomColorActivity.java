/*
 * Offers three radio-button choices for random background colour: off, each day or each time. The
 * saved choice picks which button starts checked, and tapping a button unchecks the other two,
 * saves its constant through WatchFaceUtil and finishes the activity. The buttons are looked up
 * only after the WatchViewStub inflates its layout.
 */
package com.sysator.watch;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.RadioButton;

import constants.WatchFaceConstants;

import utils.WatchFaceUtil;

public class SelectRandomColorActivity extends Activity implements WatchFaceConstants {

    private RadioButton mOffColorRadioButton;
    private RadioButton mEachDayRadioButton;
    private RadioButton mEachTimeRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_random_color);

        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                // Lookups must wait for this callback; before it runs the three fields are null.
                mOffColorRadioButton = stub.findViewById(R.id.offColorRadioButton);
                mEachDayRadioButton = stub.findViewById(R.id.eachDayRadioButton);
                mEachTimeRadioButton = stub.findViewById(R.id.eachTimeRadioButton);

                int pref = WatchFaceUtil.getRandomBackgroundColorType(SelectRandomColorActivity.this);

                if (pref == RANDOM_COLOR_OFF) {
                    // Only the matching button is checked here; the other two keep their layout
                    // state. Any other value shows as "each time".
                    mOffColorRadioButton.setChecked(true);
                } else if (pref == RANDOM_COLOR_EACH_DAY) {
                    mEachDayRadioButton.setChecked(true);
                } else {
                    mEachTimeRadioButton.setChecked(true);
                }

                mOffColorRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each handler clears exactly the two other buttons, so after any tap one
                        // button is checked regardless of the layout's starting state.
                        mEachDayRadioButton.setChecked(false);
                        mEachTimeRadioButton.setChecked(false);
                        // The save comes before finish() so the new choice is passed on before the
                        // screen closes and the caller resumes.
                        WatchFaceUtil.saveRandomBackgroundColorType(SelectRandomColorActivity.this, RANDOM_COLOR_OFF);
                        finish();
                    }
                });

                mEachDayRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern for each day: clear off and each time, save
                        // RANDOM_COLOR_EACH_DAY, close.
                        mOffColorRadioButton.setChecked(false);
                        mEachTimeRadioButton.setChecked(false);
                        WatchFaceUtil.saveRandomBackgroundColorType(SelectRandomColorActivity.this, RANDOM_COLOR_EACH_DAY);
                        finish();
                    }
                });

                mEachTimeRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern for each time, saving RANDOM_COLOR_EACH_TIME.
                        mOffColorRadioButton.setChecked(false);
                        mEachDayRadioButton.setChecked(false);
                        WatchFaceUtil.saveRandomBackgroundColorType(SelectRandomColorActivity.this, RANDOM_COLOR_EACH_TIME);
                        finish();
                    }
                });
            }
        });
    }
}
