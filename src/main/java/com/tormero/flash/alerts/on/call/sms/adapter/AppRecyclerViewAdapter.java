/*
 * Binds a list of app entries to grid cells, showing each app's icon, its name and a background
 * that marks whether it is selected. setList swaps the list and redraws the whole grid. A tap
 * hands the entry and its position to the IAppClick listener, then redraws only that cell.
 */
package com.tormero.flash.alerts.on.call.sms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.R;
import com.tormero.flash.alerts.on.call.sms.model.ApplicationInfoToShow;

import java.util.ArrayList;

/**
 * Grid of launcher apps with icon and name. A chosen app is drawn on the selected colour. A tap
 * is reported through IAppClick, and the tapped cell is redrawn afterwards so it shows the
 * selection the listener left.
 */
public class AppRecyclerViewAdapter extends RecyclerView.Adapter<AppRecyclerViewAdapter.AppViewHolder> {

    private Context mContext;
    /**
     * Stays null until setList is called, and getItemCount reports 0 until then. The adapter keeps
     * the caller's list itself, so a listener that changes an item's selected flag changes what
     * the next bind shows.
     */
    private ArrayList<ApplicationInfoToShow> mListItems;
    private IAppClick mIAppClick;

    public interface IAppClick {
        void onAppSelected(ApplicationInfoToShow appName, int position);
    }

    public AppRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(ArrayList<ApplicationInfoToShow> listItems) {
        this.mListItems = listItems;
        notifyDataSetChanged();
    }

    public void setIAppClick(IAppClick iAppClick) {
        this.mIAppClick = iAppClick;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_grid_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ApplicationInfoToShow item = mListItems.get(position);
        holder.iconView.setImageDrawable(item.getIcon());
        holder.nameView.setText(item.getName());
        // Both branches set a colour, so a recycled cell that last showed a selected app is
        // cleared to transparent.
        holder.itemView.setBackgroundColor(item.isSelected()
                ? mContext.getResources().getColor(R.color.selected_app)
                : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mListItems != null ? mListItems.size() : 0;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the row is being removed or the data changed
            // before the next layout, and the check below skips such taps.
            int position = getAdapterPosition();
            if (mIAppClick != null && position != RecyclerView.NO_POSITION) {
                mIAppClick.onAppSelected(mListItems.get(position), position);
                // This runs after the listener, so onBindViewHolder reads the flag the listener
                // just set. Only this cell is redrawn here, and any other rows the listener
                // changes are not.
                notifyItemChanged(position);
            }
        }
    }
}
