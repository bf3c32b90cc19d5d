/*
 * Feeds a list of SettingsItem entries to a RecyclerView, one ListItemLayout row per entry, and
 * reports row taps to a caller-supplied OnItemClickListener. The adapter keeps the caller's list
 * by reference, so the caller can look up the tapped entry in that same list by the position
 * passed to onClicked.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import views.ListItemLayout;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {

    private List<SettingsItem> preferences;

    private Context mContext;

    private OnItemClickListener mListener;

    public SettingsAdapter(List<SettingsItem> prefs, Context context, OnItemClickListener listener) {
        this.preferences = prefs;
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows are built in code with the stored context, and parent and viewType are ignored, so
        // every holder wraps a ListItemLayout, which the cast in onBindViewHolder relies on.
        ListItemLayout itemView = new ListItemLayout(mContext);

        return new SettingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SettingViewHolder holder, int position) {

        SettingsItem preference = preferences.get(position);

        Log.d("SettingsAdapter", "onBindViewHolder " + position);

        ListItemLayout itemView = (ListItemLayout) holder.itemView;

        // The listener is set again on every bind because holders are reused for different rows;
        // it reads getAdapterPosition() at tap time instead of capturing position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClicked(v, holder, holder.getAdapterPosition());
            }
        });

        itemView.bindPreference(preference);
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    @Override
    public void onViewRecycled(SettingViewHolder holder) {
    }


    public class SettingViewHolder extends RecyclerView.ViewHolder {

        public SettingViewHolder(View itemView) {

            super(itemView);

        }
    }


    public interface OnItemClickListener {

        public void onClicked(View view, SettingViewHolder holder, int position);

    }

}
