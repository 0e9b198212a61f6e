/*
 * Binds a list of UIButtonField items to RecyclerView rows, each showing a label and an optional
 * icon, and reports row taps to a settable handler. The adapter keeps the caller's list as given,
 * and row creation, binding and the item count all read that same list. Each ButtonViewHolder
 * listens for clicks on its button layout and finds the tapped item from its current adapter
 * position.
 */
package com.zalberio.afcommonlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.LayoutIds;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.afcommonlibrary.models.UIButtonField;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

    /* Class Variables */
    private final ArrayList<UIButtonField> items;
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater inflater;
    /**
     * Null until setOnItemClick is called; taps are ignored while it is null.
     */
    private Function1<? super UIButtonField, Unit> onItemClick;

    public ButtonAdapter(final Context context, final ArrayList<UIButtonField> listItems) {
        super();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.inflater = layoutInflater;
        this.items = listItems;
    }

    // Called when the RecyclerView needs to create a new ViewHolder
    // Inflates the appropriate layout and returns a ViewHolder object
    public ButtonAdapter.ButtonViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = this.inflater.inflate(LayoutIds.itemButton, parent, false);

        return new ButtonAdapter.ButtonViewHolder(view);
    }

    // Called when the RecyclerView wants to display data at a particular position
    public void onBindViewHolder(final ButtonAdapter.ButtonViewHolder holder, final int position) {
        // The position indexes the list directly, so it must lie within items.
        final Object item = this.items.get(position);

        final UIButtonField uiButtonField = (UIButtonField) item;
        final TextView labelView = holder.getLabelView();
        labelView.setText(uiButtonField.getLabel());

        final ImageView imageView = holder.getIconView();
        // The row layout may lack the icon view; when it is missing, the icon is skipped.
        if (imageView != null) {
            imageView.setImageResource(uiButtonField.getIconRes());
        }

    }

    // Returns the total number of items in the data set
    public int getItemCount() {
        return this.items.size();
    }

    public final Function1<UIButtonField, Unit> getOnItemClick() {
        // An unchecked cast from the wildcard type; the stored function is only ever invoked with
        // items from the list.
        return (Function1<UIButtonField, Unit>) this.onItemClick;
    }

    public final void setOnItemClick(final Function1<? super UIButtonField, Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public final class ButtonViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;
        private TextView labelView;
        private ImageView iconView;

        public final TextView getLabelView() {
            return this.labelView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        /**
         * The handler is read at tap time, so setting it after rows are bound still takes effect.
         * A holder whose position is not yet resolved, for example during removal, reports
         * NO_POSITION, and the tap is then dropped instead of indexing the list.
         */
        private static final void onItemClicked(ButtonAdapter adapter, ButtonAdapter.ButtonViewHolder viewHolder, View view) {
            Function1 onItemClickHandler = adapter.getOnItemClick();
            if (onItemClickHandler != null) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Object item = adapter.items.get(position);
                onItemClickHandler.invoke(item);
            }
        }

        public ButtonViewHolder(final View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(ViewIds.buttonLayout);
            this.labelView = (TextView) itemView.findViewById(ViewIds.labelTextView);
            this.iconView = (ImageView) itemView.findViewById(ViewIds.iconImageView);

            LinearLayout ll = this.rootLayout;
            // If the layout has no view with the button layout id, no click listener is set and
            // the row never reports taps.
            if (ll != null) {

                ll.setOnClickListener((view) -> {
                    onItemClicked(ButtonAdapter.this, ButtonViewHolder.this, view);
                });
            }

        }
    }

}
