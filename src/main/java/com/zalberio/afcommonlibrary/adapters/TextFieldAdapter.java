/*
 * Binds UITextField items to RecyclerView rows. Each row shows an optional label, content as plain
 * text or as HTML in a WebView, and an accessory icon when the item names a fragment class.
 * onBindViewHolder sets every view's visibility on each bind, because holders are recycled and
 * would otherwise keep the previous row's state. A tap anywhere on a row goes through the holder
 * to the adapter's settable handler, together with the item at the holder's current position.
 */
package com.zalberio.afcommonlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.LayoutIds;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.models.UITextFieldContentType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class TextFieldAdapter extends RecyclerView.Adapter<TextFieldAdapter.TextFieldViewHolder> {
    /* Class Variables */
    private final ArrayList<UITextField> items;
    /**
     * Created once from the constructor's context and used for every row.
     */
    private final LayoutInflater inflater;

    /**
     * Null until setOnItemClick is called; while it is null, row taps do nothing.
     */
    private Function1<? super UITextField, Unit> onItemClick;

    public TextFieldAdapter(final Context context, final ArrayList<UITextField> libraryBooks) {
        super();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.inflater = layoutInflater;
        // The given list is stored directly, not copied, so getItemCount and binding read the
        // caller's list.
        this.items = libraryBooks;
    }

    // Called when the RecyclerView needs to create a new ViewHolder
    // Inflates the appropriate layout and returns a ViewHolder object
    public TextFieldViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = this.inflater.inflate(LayoutIds.itemTextField, parent, false);

        return new TextFieldViewHolder(view);
    }

    // Called when the RecyclerView wants to display data at a particular position
    public void onBindViewHolder(final TextFieldViewHolder holder, final int position) {
        final Object item = this.items.get(position);

        final UITextField uiTextField = (UITextField) item;

        // A null label hides the title view. A non-null label makes it visible again, undoing a
        // hide left by an earlier bind on the same holder.
        if (uiTextField.getLabel() == null) {
            final TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        } else {
            final TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }

            final TextView titleText = holder.getTitleView();
            titleText.setText(uiTextField.getLabel());
        }

        // A null content hides the content and web views, so a recycled holder does not show the
        // previous row's content.
        if (uiTextField.getContent() != null) {
            // PlainText shows the text view and hides the web view; every other content type is
            // rendered as HTML in the web view.
            if (uiTextField.getContentType() == UITextFieldContentType.PlainText) {

                final TextView contentView = holder.getContentView();
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }

                final WebView webView = holder.getWebView();
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                final TextView contentView2 = holder.getContentView();
                contentView2.setText(uiTextField.getContent());
            } else {
                final TextView contentView = holder.getContentView();
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }

                final WebView webView = holder.getWebView();
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }

                // Wraps the content in a minimal page with justified body text. For example,
                // content "<b>Hi</b>" becomes <html><head></head><body
                // style="text-align:justify;"><b>Hi</b></body></html>.
                String htmlContent = "<html><head></head><body style=\"text-align:justify;\">" + uiTextField.getContent() + "</body></html>";

                final WebView webView2 = holder.getWebView();
                if (webView2 != null) {
                    // Loaded as UTF-8 HTML with no base URL and no history URL.
                    webView2.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                }
            }
        } else {
            final TextView contentView = holder.getContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }

            final WebView webView = holder.getWebView();
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
        }

        // Hidden first so that a recycled holder does not keep the accessory from an earlier item;
        // it is shown only when a fragment class is set.
        holder.getAccessoryView().setVisibility(View.GONE);

        if (uiTextField.getFragmentClass() != null) {
            holder.getAccessoryView().setVisibility(View.VISIBLE);
        }

    }

    // Returns the total number of items in the data set
    public int getItemCount() {
        return this.items.size();
    }

    public final Function1<UITextField, Unit> getOnItemClick() {
        return (Function1<UITextField, Unit>) this.onItemClick;
    }

    public final void setOnItemClick(final Function1<? super UITextField, Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public final class TextFieldViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView contentView;
        private WebView webView;
        private ImageView accessoryView;

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getContentView() {
            return this.contentView;
        }


        public final WebView getWebView() {
            return this.webView;
        }

        public final ImageView getAccessoryView() {
            return this.accessoryView;
        }


        /**
         * Reads the handler at tap time, so a handler set after binding still applies. A tap is
         * dropped when the holder reports NO_POSITION; otherwise the item at the holder's current
         * adapter position is passed to the handler.
         */
        private static final void onItemClicked(TextFieldAdapter adapter, TextFieldAdapter.TextFieldViewHolder viewHolder, View view) {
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

        /**
         * Looks up the four views once per holder. Any of them may be absent from the layout,
         * which is why binding null-checks most of them.
         */
        public TextFieldViewHolder(final View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ViewIds.labelTextView);
            this.contentView = (TextView) itemView.findViewById(ViewIds.contentTextView);
            this.webView = (WebView) itemView.findViewById(ViewIds.contentWebView);
            View accessory = itemView.findViewById(ViewIds.accessoryImageView);
            this.accessoryView = (ImageView) accessory;
            // The listener is placed on the whole row view, not on a child, so a tap anywhere on
            // the row reaches the handler.
            itemView.setOnClickListener((view) -> {
                onItemClicked(TextFieldAdapter.this, TextFieldViewHolder.this, view);
            });
        }
    }

}
