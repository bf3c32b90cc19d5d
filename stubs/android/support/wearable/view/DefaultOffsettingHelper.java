/*
 * Stand-in for the wearable support library's DefaultOffsettingHelper, which no registry here
 * serves: moves each row along a circle by its distance from the list's vertical centre.
 */
package android.support.wearable.view;

import android.view.View;

public class DefaultOffsettingHelper extends WearableRecyclerView.OffsettingHelper {

    @Override
    public void updateChild(View child, WearableRecyclerView parent) {
        float radius = parent.getHeight() / 2f;
        if (radius == 0) {
            return;
        }
        float fromCenter = Math.min(1f, Math.abs(child.getY() + child.getHeight() / 2f - radius) / radius);
        // A row at the centre keeps its place; one at the top or bottom edge moves in by the radius.
        child.setTranslationX(radius * (1f - (float) Math.sqrt(1f - fromCenter * fromCenter)));
    }
}
