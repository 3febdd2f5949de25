/*
 * Fills a RecyclerView grid with media thumbnails, optionally framed by one header row at position
 * 0 and one footer row at the last position. getItemCount, getItemViewType and getItem together
 * map adapter positions onto the item list, shifting by one when a header exists. Each item row
 * loads its thumbnail with Glide and shows its check mark only when its path is in the shared
 * static StatusSelection.selectedPaths. Whoever changes that list must call notifyDataSetChanged
 * for the marks to be redrawn. A click re-reads that list for its row but does not change it.
 */
package com.evlafen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set on every bind to the item bound most recently, so it follows RecyclerView's binding
     * order rather than any one row; the click handler logs its path.
     */
    MediaItem currentItem;
    /**
     * A single Bundle instance handed to every ItemHolder, so all rows share the same object.
     */
    Bundle extras = new Bundle();
    /**
     * Built once in the constructor from each item's path, in list order.
     */
    ArrayList<String> paths;
    ArrayList<String> selectedPaths;
    Context context;
    /**
     * Chooses the item row layout in onCreateViewHolder: 0 gives the image layout and any other
     * value gives the video layout. It is separate from that method's viewType parameter, which is
     * the per-position type code.
     */
    int viewType;
    private List<MediaItem> items;
    private String folderName;

    // Header
    private boolean hasHeader;

    // Footer
    private boolean hasFooter;

    public StatusAdapter(List<MediaItem> items, ArrayList<String> selectedPaths, Context context, String folderName, boolean hasHeader, boolean hasFooter, int viewType) {
        this.items = items;
        this.context = context;
        this.folderName = folderName;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
        this.viewType = viewType;
        paths = new ArrayList<String>();

        for(int i=0; i < items.size(); i++){
            paths.add(items.get(i).getPath());
        }
        // The selectedPaths argument is not kept; the field starts as a new empty list.
        this.selectedPaths = new ArrayList<String>();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Relies on getItemCount, which already counts the header and footer, so with 3 items and
        // both rows the footer sits at position 4.
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {

        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).context = context;
        } else {
            final MediaItem item = getItem(position);
            this.currentItem = getItem(position);
            ItemHolder holder1 = (ItemHolder) holder;
            // The recycled view is reset to the placeholder color first, so its previous thumbnail
            // is not shown while Glide loads.
            holder1.thumbnail.setImageResource(R.color.cardview_dark_background);
            holder1.path = item.getPath();
            holder1.context = context;
            holder1.extras = extras;
            holder1.position = position;

            Glide.with(context).load(item.getPath()).centerCrop().placeholder(R.color.cardview_dark_background).crossFade().into(holder1.thumbnail);

            if (StatusSelection.selectedPaths.contains(item.getPath())) {
                Log.v("lalla iffffff", StatusSelection.selectedPaths.get(0));
                holder1.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder1.checkedIcon.setVisibility(View.INVISIBLE);
                Log.v("lalla elseeeee", "jdbjkfdakdfbdhsbfuifgfkbfjhfjkdsfhdbkjbckjdsbc");
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 0 for header, 1 for media item and 2 for footer; onCreateViewHolder
        // switches on these same values.
        int res = 1;

        if (hasHeader && isHeaderPosition(position)) {
            res = 0;
        }

        if (hasFooter && isFooterPosition(position)) {
            res = 2;
        }

        return res;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            HeaderHolder holder = new HeaderHolder(v);
            return holder;
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            FooterHolder holderFooter = new FooterHolder(v);
            return holderFooter;
        } else {
            if (this.viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
                ItemHolder holder = new ItemHolder(v);
                // The holder is also stored as the view's tag, so code that holds only the view
                // can reach it.
                v.setTag(holder);
                return holder;

            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
                ItemHolder holder = new ItemHolder(v);
                v.setTag(holder);
                return holder;
            }
        }
    }

    protected MediaItem getItem(int position) {
        // Example: with a header, position 1 reads items[0]; without one, position 1 reads
        // items[1]. onBindViewHolder calls this only for item rows, never for the header or footer
        // position.
        return hasHeader ? items.get(position - 1) : items.get(position);
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        protected Context context;

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        protected ImageView thumbnail;
        /**
         * Adapter position saved at bind time; the click handler turns it back into an item
         * through getItem.
         */
        protected int position;
        protected String path;
        protected Bundle extras;
        protected Context context;
        ImageView checkedIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.media_img_bck);
            checkedIcon = itemView.findViewById(R.id.checked_item);

            // The click only refreshes this row's check mark from StatusSelection.selectedPaths;
            // it neither adds nor removes the path.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.v("Clikkittaaa", path);
                    Log.v("DATA", currentItem.getPath());
                    if (StatusSelection.selectedPaths.contains(getItem(position).getPath())) {
                        Log.v("lalla iffffff", StatusSelection.selectedPaths.get(0));
                        checkedIcon.setVisibility(View.VISIBLE);
                    } else {
                        checkedIcon.setVisibility(View.INVISIBLE);
                        Log.v("lalla elseeeee", "jdbjkfdakdfbdhsbfuifgfkbfjhfjkdsfhdbkjbckjdsbc");
                    }
                }
            });
        }
    }
}
