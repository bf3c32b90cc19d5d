/*
 * Stand-in for the wearable support library's WearableRecyclerView, which no registry here
 * serves: a vertical RecyclerView whose edge rows can scroll to the centre and whose rows an
 * OffsettingHelper places after each layout and scroll.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableRecyclerView extends RecyclerView {

    private boolean mCenterEdgeItems;
    private OffsettingHelper mOffsettingHelper;

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setCenterEdgeItems(boolean centerEdgeItems) {
        mCenterEdgeItems = centerEdgeItems;
        setClipToPadding(!centerEdgeItems);
        requestLayout();
    }

    public void setOffsettingHelper(OffsettingHelper offsettingHelper) {
        mOffsettingHelper = offsettingHelper;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mCenterEdgeItems && getChildCount() > 0) {
            // Half the free height above the first row and below the last lets either reach the
            // vertical centre.
            int edge = (getHeight() - getChildAt(0).getHeight()) / 2;
            if (getPaddingTop() != edge || getPaddingBottom() != edge) {
                setPadding(getPaddingLeft(), edge, getPaddingRight(), edge);
                // Lays the rows out again from the new padding, the first at the centre.
                scrollToPosition(0);
                super.onLayout(changed, left, top, right, bottom);
            }
        }
        offsetChildren();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        offsetChildren();
    }

    private void offsetChildren() {
        if (mOffsettingHelper != null) {
            for (int i = 0; i < getChildCount(); i++) {
                mOffsettingHelper.updateChild(getChildAt(i), this);
            }
        }
    }

    public abstract static class OffsettingHelper {
        public abstract void updateChild(View child, WearableRecyclerView parent);
    }
}
