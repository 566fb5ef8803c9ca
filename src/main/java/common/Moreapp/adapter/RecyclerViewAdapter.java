/*
 * Shows sponsored app items in a RecyclerView grid and opens an item's redirect link when its cell
 * is tapped. setList swaps in a new list and refreshes the whole grid, and a null list shows
 * nothing. Each bound cell gets its title and category text. Its icon is loaded from a URL through
 * UrlImageViewHelper, with default_image_app passed as the default drawable. The list is held by
 * reference, so outside changes to it appear only after the adapter is notified.
 */
package common.Moreapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.caching.UrlImageViewCallback;
import common.Moreapp.caching.UrlImageViewHelper;
import common.Moreapp.model.SponsorAdItem;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {

    private Context mContext;
    /**
     * Null until setList is called; getItem and getItemCount treat null as an empty grid.
     */
    private ArrayList<SponsorAdItem> mListItems;
    private String mIconUrl;

    public RecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(ArrayList<SponsorAdItem> listItem) {
        this.mListItems = listItem;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.grid_item_layout, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(view);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        SponsorAdItem item = getItem(position);
        if (holder != null && item != null) {
            holder.titleView.setText(item.getTitle());
            holder.categoryView.setText(item.getCategory());
            mIconUrl = item.getIconurl();
            UrlImageViewHelper.setUrlDrawable(holder.imageView, item.getIconurl(), R.drawable.default_image_app, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    if (!loadedFromCache) {
                        // Grows the icon from 0 to full size around its centre over 300 ms, and
                        // the overshoot gives a brief bounce past full size; cached icons skip
                        // this.
                        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                        scale.setDuration(300);
                        scale.setInterpolator(new OvershootInterpolator());
                        imageView.startAnimation(scale);
                    }
                }
            });
        }
    }


    /**
     * Returns null when no list is set; a position outside the list throws from ArrayList.get.
     */
    public SponsorAdItem getItem(int position) {
        return mListItems != null ? mListItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mListItems != null ? mListItems.size() : 0;
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;
        TextView categoryView;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            // The whole cell is the click target, and each holder acts as its own listener.
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.grid_item_title);
            imageView = (ImageView) itemView.findViewById(R.id.grid_item_image);
            categoryView = (TextView) itemView.findViewById(R.id.grid_item_cateogry);
        }

        @Override
        public void onClick(View view) {
            if (mListItems != null && mListItems.size() > 0) {
                // getPosition gives this cell's position at click time, which picks the item whose
                // redirect link is opened.
                SponsorAdItem item = mListItems.get(getPosition());
                Uri uri = Uri.parse(item.getRedirectLink());
                Intent redirectIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Starting the view intent can fail, for example when no app handles the link; the
                // exception is printed and the tap does nothing.
                try {
                    mContext.startActivity(redirectIntent);
                } catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }


    }

}
