/*
 * Shows three checkboxes for movement style and seconds display, loads their starting state from
 * WatchFaceUtil and passes each user change back to it. The continuous and tick boxes are kept as
 * exact opposites: each one's listener sets the other to the inverse and hands the matching
 * continuous-movement value to setContinuousMovement. All views are looked up only after the
 * WatchViewStub finishes inflating, so the fields stay null until that callback runs.
 */
package com.sysator.watch;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import constants.WatchFaceConstants;

import utils.WatchFaceUtil;

public class BatterySaverActivity extends Activity implements WatchFaceConstants {

    private CheckBox mContinuousMovementCheckBox;
    private CheckBox mTickMovementCheckBox;
    private CheckBox mDisplaySecondsCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);


        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                mContinuousMovementCheckBox = stub.findViewById(R.id.continuousMovementCheckBox);
                mTickMovementCheckBox = stub.findViewById(R.id.tickMovementCheckBox);
                mDisplaySecondsCheckBox = stub.findViewById(R.id.displaySecondsCheckBox);

                boolean contMovement = WatchFaceUtil.getContinuousMovement(BatterySaverActivity.this);

                // Starting states are set before any listener is attached, so restoring them
                // triggers no save.
                mContinuousMovementCheckBox.setChecked(contMovement);
                mTickMovementCheckBox.setChecked(!contMovement);

                mContinuousMovementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Trace: checking continuous sets tick to false, and tick's listener sets
                        // continuous to true again; that is already its state, so CompoundButton
                        // fires no further event and the chain stops, with true passed to
                        // setContinuousMovement twice.
                        mTickMovementCheckBox.setChecked(!isChecked);
                        WatchFaceUtil.setContinuousMovement(BatterySaverActivity.this, isChecked);
                    }
                });

                mTickMovementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Mirror of the continuous listener: tick checked means continuous
                        // movement is false, so the value passed on is the negation of isChecked.
                        mContinuousMovementCheckBox.setChecked(!isChecked);
                        WatchFaceUtil.setContinuousMovement(BatterySaverActivity.this, !isChecked);
                    }
                });

                boolean shouldDisplaySeconds = WatchFaceUtil.shouldDisplaySeconds(BatterySaverActivity.this);

                mDisplaySecondsCheckBox.setChecked(shouldDisplaySeconds);

                mDisplaySecondsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        WatchFaceUtil.setShouldDisplaySeconds(BatterySaverActivity.this, isChecked);
                    }
                });

            }
        });
    }
}
