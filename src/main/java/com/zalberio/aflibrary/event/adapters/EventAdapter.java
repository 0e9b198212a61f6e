/*
 * Binds a list of Event objects to RecyclerView rows, inflating one item layout per row and
 * filling in the logo, title, date range and address. The adapter keeps the list reference it was
 * given, so getItemCount and binding always read the caller's current list. Each holder's root
 * view sends taps to onItemClicked, which finds the event at the holder's current adapter position
 * and passes it to the listener set through setOnItemClickListener. When no listener is set, taps
 * do nothing.
 */
package com.zalberio.aflibrary.event.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.aflibrary.DimenIds;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.event.models.Event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    private final Context context;
    private final ArrayList<Event> events;
    /**
     * Optional callback that receives the tapped Event. It is null until setOnItemClickListener is
     * called, and taps are ignored while it is null.
     */
    private Function1<? super Event, Unit> itemClickListener;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater inflater;

    /**
     * Delegating constructor: when bit value 4 is set in mask, latLng is replaced by null before
     * delegating; otherwise it is passed through. For example, mask 4 gives null and mask 0 keeps
     * the given point.
     */
    public EventAdapter(Context context, ArrayList libraryBooks, LatLng latLng, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, libraryBooks, (mask & 4) != 0 ? null : latLng);
    }

    /**
     * Only the list is null-checked. The context must still be usable by LayoutInflater.from,
     * which runs right away.
     */
    public EventAdapter(Context context, ArrayList<Event> libraryBooks, LatLng latLng) {
        Intrinsics.checkNotNullParameter(libraryBooks, "libraryBooks");
        this.context = context;
        this.events = libraryBooks;
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
    }

    /**
     * Replaces any earlier listener, and null turns click handling off. Existing holders see the
     * change because they read the listener at tap time.
     */
    public final void setOnItemClickListener(Function1<? super Event, Unit> function1) {
        this.itemClickListener = function1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false so the row gets the parent's layout params while RecyclerView adds
        // the row itself.
        View inflate = this.inflater.inflate(LayoutIds.eventListItem, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new EventViewHolder(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(EventViewHolder eventViewHolder, int position) {
        Intrinsics.checkNotNullParameter(eventViewHolder, "holder");
        // position comes from RecyclerView and must be below events.size(); a list that shrank
        // without notice fails here with an index error.
        Event event = this.events.get(position);
        Intrinsics.checkNotNullExpressionValue(event, "mEventList[position]");
        ImageView logoView = eventViewHolder.getLogoView();
        // The logo view is optional in the layout, and when it is absent no image is loaded. The
        // image is sized by the event logo dimension, with placeholder and error drawables.
        if (logoView != null) {
            ImageViewExtensionsKt.loadImageWithSize(logoView, event.getLogo_url(), DimenIds.eventLogoSize, DrawableIds.logoPlaceholder, DrawableIds.logoError);
        }
        TextView titleView = eventViewHolder.getTitleView();
        // Title, date and address views are required; a layout without them fails these null
        // checks.
        Intrinsics.checkNotNull(titleView);
        titleView.setText(event.title());
        TextView dateView = eventViewHolder.getDateView();
        Intrinsics.checkNotNull(dateView);
        // Start and end times are merged into one range string by DateUtils.
        dateView.setText(DateUtils.formatDateRange(event.getStarts_at(), event.getEnds_at()));
        TextView addressView = eventViewHolder.getAddressView();
        Intrinsics.checkNotNull(addressView);
        addressView.setText(event.getAddress());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.events.size();
    }

    /**
     * Inner (non-static) class, so the click handler can reach the adapter's listener and list.
     */
    public final class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;
        private TextView dateView;
        private ImageView logoView;
        private TextView titleView;

        public EventViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // Views are looked up once per holder and cached, so rebinding a recycled row does not
            // search the view tree again.
            this.logoView = (ImageView) itemView.findViewById(ViewIds.logoImage);
            this.titleView = (TextView) itemView.findViewById(ViewIds.titleText);
            this.dateView = (TextView) itemView.findViewById(ViewIds.dateText);
            this.addressView = (TextView) itemView.findViewById(ViewIds.addressText);
            EventViewHolder holder = this;
            // The lambda captures the holder rather than a position, so the row's position is
            // resolved at tap time, after any moves or inserts.
            itemView.setOnClickListener(view -> onItemClicked(EventAdapter.this, holder, view));
        }

        public final ImageView getLogoView() {
            return this.logoView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getAddressView() {
            return this.addressView;
        }

        private static final void onItemClicked(EventAdapter eventAdapter, EventViewHolder eventViewHolder, View view) {
            Intrinsics.checkNotNullParameter(eventAdapter, "this$0");
            Intrinsics.checkNotNullParameter(eventViewHolder, "this$1");
            // The listener is read fresh on each tap, so a later setOnItemClickListener also
            // applies to rows created earlier.
            Function1<Event, Unit> itemClickListener = eventAdapter.getItemClickListener();
            if (itemClickListener != null) {
                // getAdapterPosition() returns NO_POSITION (-1) while a change is pending. get(-1)
                // would then throw, so a tap during a list update is ignored.
                int position = eventViewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Event clickedEvent = eventAdapter.events.get(position);
                Intrinsics.checkNotNullExpressionValue(clickedEvent, "mEventList[adapterPosition]");
                itemClickListener.invoke(clickedEvent);
            }
        }
    }

    /**
     * Returns the current listener, or null when none is set.
     */
    public final Function1<Event, Unit> getItemClickListener() {
        return (Function1) this.itemClickListener;
    }
}
