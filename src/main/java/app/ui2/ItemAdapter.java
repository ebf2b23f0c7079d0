/*
 * RecyclerView adapter that shows a list of ListItem titles in rows inflated from the list_item
 * layout. Items are appended with addItems and removed with clearItems, and each call triggers a
 * full refresh. Each row's holder routes clicks on the title, icon, action icon and container to
 * the ItemActionListener, passing the view and the adapter position. The holder is an inner class,
 * so it reads the adapter's list and listener directly.
 */
package app.ui2;

import callbacks.ItemActionListener;
import callbacks.ItemHandler;
import model.ListItem;
import autocap.AnalyticsLogger;
import res.LayoutIds;
import res.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    /**
     * Changed only by addItems and clearItems, which both notify, so getItemCount and the
     * displayed rows stay in step.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();
    private final ItemActionListener listener;
    private final LayoutInflater inflater;

    public ItemAdapter(LayoutInflater inflater, ItemActionListener clickListener) {
        this.inflater = inflater;
        this.listener = clickListener;
    }

    /**
     * Appends rather than replaces; to replace the list, call clearItems first.
     */
    public void addItems(List<ListItem> itemList) {
        this.items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemAdapter.ItemViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(final ItemViewHolder viewHolder, int adapterPosition) {
        // Only the title is set on bind, so the icon views keep whatever the layout or an earlier
        // binding left there.
        viewHolder.bind(items.get(adapterPosition), adapterPosition);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving attachment to RecyclerView.
        View v = inflater.inflate(LayoutIds.list_item, parent, false);
        return new ItemViewHolder(v);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final Context context;
        protected TextView titleView;
        protected ImageView iconView;
        protected LinearLayout container;
        /**
         * The layout must contain all four view ids, because each found view gets a click listener
         * straight away.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            iconView = itemView.findViewById(ViewIds.icon);
            container = itemView.findViewById(ViewIds.container);
            ImageView actionIconView = itemView.findViewById(ViewIds.action_icon);
            context = itemView.getContext();
            // Clicks whose view id matches none of the four branches in onClick reach no listener
            // method.
            itemView.setOnClickListener(this);
            iconView.setOnClickListener(this);
            actionIconView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            container.setOnClickListener(this);

        }

        @Override
        public boolean onLongClick(View view) {
            getHolderCallback();
            return false;
        }

        private ItemHandler getHolderCallback() {
            return null;
        }

        public void bind(ListItem item, int adapterPosition) {
            titleView.setText(item.getTitle());
        }

        @Override
        public void onClick(View view) {
            // During a refresh the position can be NO_POSITION or past the end of the list, so
            // both are checked before items is read.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < items.size()) {
                ListItem listItem = items.get(position);
                boolean isSettings = listItem.getType() == 1;
                if (isSettings) {
                    AnalyticsLogger.getInstance().logDebug("teleprompter_demo");
                }
            }
            // The listener calls run whether or not the check above passed, so a listener can
            // receive RecyclerView.NO_POSITION (-1).
            int viewId = view.getId();
            if (viewId == ViewIds.title) {
                listener.onTitleClick(getAdapterPosition(), view);
            } else if (viewId == ViewIds.icon) {
                listener.onIconClick(getAdapterPosition(), view);
            } else if (viewId == ViewIds.action_icon) {
                listener.onActionClick(getAdapterPosition(), view);
            } else if (viewId == ViewIds.container) {
                listener.onContainerClick(getAdapterPosition(), view);
            }
        }
    }
}
