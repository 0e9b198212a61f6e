/*
 * Feeds a RecyclerView with rows that each show one LabelValueItem's label and value as text.
 * onCreateViewHolder inflates a row, and the ViewHolder caches its two TextViews and wires a click
 * handler. onBindViewHolder fills those views from the item at the bound position. A click looks
 * up the current item by adapter position and passes it to the listener set through
 * setOnItemClickListener.
 */
package com.zalberio.aflibrary.library.insides.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.insides.models.LabelValueItem;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LabelValueAdapter extends RecyclerView.Adapter<LabelValueAdapter.ViewHolder> {

    /**
     * Stays null until set, and clicks are ignored while it is null.
     */
    private Function1<? super LabelValueItem, Unit> onItemClickListener;

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<LabelValueItem> items;

    public LabelValueAdapter(Context context, ArrayList<LabelValueItem> arrayList) {
        this.context = context;
        LayoutInflater from = LayoutInflater.from(this.context);
        this.inflater = from;
        // The caller's list is kept as given, not copied, so later changes to it show on screen
        // only after the adapter is notified of them.
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LabelValueItem item = this.items.get(position);

        TextView labelView = holder.getLabelView();
        labelView.setText(item.getLabel());

        TextView valueView = holder.getValueView();
        // String.valueOf turns the value into text before it reaches setText.
        valueView.setText(String.valueOf(item.getValue()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(ResourceIdGroupOne.item_label_value, parent, false);

        return new ViewHolder(view);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView, valueView;

        public ViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ResourceIds.label_text);
            valueView = itemView.findViewById(ResourceIds.value_text);

            itemView.setOnClickListener(view -> {
                // The listener is read at click time, so one set after the rows were created still
                // receives clicks.
                Function1<LabelValueItem, Unit> listener = LabelValueAdapter.this.getOnItemClickListener();
                // NO_POSITION means the row is no longer tied to an item, for example during
                // removal, so the click is dropped rather than indexing the list with -1.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    LabelValueItem item = LabelValueAdapter.this.items.get(getAdapterPosition());
                    listener.invoke(item);
                }
            });
        }

        public final TextView getLabelView() {
            return labelView;
        }

        public final TextView getValueView() {
            return valueView;
        }
    }

    @SuppressWarnings("unchecked")
    public final Function1<LabelValueItem, Unit> getOnItemClickListener() {
        // Narrows the stored wildcard type so callers can invoke the listener directly with a
        // LabelValueItem.
        return (Function1<LabelValueItem, Unit>) this.onItemClickListener;
    }

    public final void setOnItemClickListener(Function1<? super LabelValueItem, Unit> listener) {
        this.onItemClickListener = listener;
    }
}
