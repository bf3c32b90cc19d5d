/*
 * Lets the user choose between fill-tip and hole pointer styles with two radio buttons whose
 * starting state comes from the saved pointer type. Tapping either one unchecks the other, saves
 * FILL_TIP_POINTER or HOLE_POINTER through WatchFaceUtil, and finishes the activity, returning to
 * whichever screen opened it. Everything runs inside the WatchViewStub inflation callback, since
 * the buttons cannot be found before it.
 */
package com.sysator.watch;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.RadioButton;

import constants.WatchFaceConstants;

import utils.WatchFaceUtil;

public class SelectPointerTypeActivity extends Activity implements WatchFaceConstants {

    private RadioButton mFillTipPointerRadioButton;
    private RadioButton mHolePointerRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pointer_type);

        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                mFillTipPointerRadioButton = stub.findViewById(R.id.fillTipRadioButton);
                mHolePointerRadioButton = stub.findViewById(R.id.holeRadioButton);

                // Read once when the layout inflates; the click handlers save fixed constants and
                // never consult this value.
                final int pointerMode = WatchFaceUtil.getPointerTypeFromUserDefaults(SelectPointerTypeActivity.this);

                if (pointerMode == FILL_TIP_POINTER) {
                    // Any other stored value shows the hole button checked.
                    mFillTipPointerRadioButton.setChecked(true);
                    mHolePointerRadioButton.setChecked(false);
                } else {
                    mFillTipPointerRadioButton.setChecked(false);
                    mHolePointerRadioButton.setChecked(true);
                }

                mFillTipPointerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the hole button by hand keeps one style shown as checked;
                        // saving precedes finish() so the choice is passed on before the activity
                        // closes.
                        mHolePointerRadioButton.setChecked(false);
                        WatchFaceUtil.savePointerTypeOnUserDefaults(SelectPointerTypeActivity.this, FILL_TIP_POINTER);
                        finish();
                    }
                });

                mHolePointerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the fill-tip handler, saving HOLE_POINTER.
                        mFillTipPointerRadioButton.setChecked(false);
                        WatchFaceUtil.savePointerTypeOnUserDefaults(SelectPointerTypeActivity.this, HOLE_POINTER);
                        finish();
                    }
                });

            }
        });
    }
}
