/*
 * Stand-in for the ExpandableRecyclerView library (not served): a RecyclerView whose adapter
 * shows or hides an item's content when the item is tapped.
 */
package com.hendraanggrian.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An item's view is a header followed by its content; the content shows for the one expanded
     * item. Tapping an item expands it, or collapses it when it is already expanded.
     */
    public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
        private final LinearLayoutManager layoutManager;
        private int expandedPosition = NO_POSITION;

        public Adapter(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            if (holder.itemView instanceof ViewGroup && ((ViewGroup) holder.itemView).getChildCount() > 1) {
                ((ViewGroup) holder.itemView).getChildAt(1)
                        .setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                int tapped = holder.getAdapterPosition();
                int previous = expandedPosition;
                expandedPosition = tapped == previous ? NO_POSITION : tapped;
                if (previous != NO_POSITION) notifyItemChanged(previous);
                if (expandedPosition != NO_POSITION) {
                    notifyItemChanged(expandedPosition);
                    layoutManager.scrollToPosition(expandedPosition);
                }
            });
        }
    }
}
