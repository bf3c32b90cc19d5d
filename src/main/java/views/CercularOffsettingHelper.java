/*
 * Shrinks each child of a WearableRecyclerView by how far it sits vertically from the list's
 * center. The shrink is applied after the default offsetting has run, so items in the middle draw
 * at full size.
 */
package views;

import android.support.wearable.view.DefaultOffsettingHelper;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;

public class CercularOffsettingHelper extends DefaultOffsettingHelper{

        // upper bound for how far a child counts as away from the center, limiting its shrink
        private static final float MAX_ICON_PROGRESS = 0.65f;

        private float mProgressToCenter;

        @Override
        public void updateChild(View child, WearableRecyclerView parent) {
            super.updateChild(child, parent);
            float centerOffset = (child.getHeight() / 2.0f) / parent.getHeight();
            float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;
            // Distance of the child's center from the middle, as a fraction of parent height. For
            // example, a child centered at 0.1 gives 0.4 and scale 0.6, while the cap keeps the
            // scale at least 0.35.
            mProgressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);
            mProgressToCenter = Math.min(mProgressToCenter, MAX_ICON_PROGRESS);
            child.setScaleX(1 - mProgressToCenter);
            child.setScaleY(1 - mProgressToCenter);
        }
    }
