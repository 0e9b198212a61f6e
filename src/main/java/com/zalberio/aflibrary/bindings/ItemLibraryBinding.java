/*
 * Wraps a card-shaped list item layout and gives typed access to its nine child views. inflate
 * builds the layout without letting the inflater attach it, adds it to the parent by hand when
 * asked, and passes the result to bind. bind looks up each child by id in a fixed order and
 * constructs the binding only when every lookup succeeds; otherwise it throws, naming the first id
 * that was not found. The root view must itself be a CardView, because bind casts it.
 */
package com.zalberio.aflibrary.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemLibraryBinding {
    /**
     * The view given to bind, reachable only through getRoot; it is the card itself, not its
     * parent.
     */
    @NotNull
    private final CardView root;
    public final TextView nameText;
    public final TextView addressText;
    public final TextView phoneText;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final TextView countText;
    public final TextView dateText;
    public final TextView typeText;
    public final CircularImageView logoImage;

    private ItemLibraryBinding(CardView root, TextView nameText, TextView addressText, TextView phoneText, TextView statusText, ProgressBar progressBar, TextView countText, TextView dateText, TextView typeText, CircularImageView logoImage) {
        this.root = root;
        this.nameText = nameText;
        this.addressText = addressText;
        this.phoneText = phoneText;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.countText = countText;
        this.dateText = dateText;
        this.typeText = typeText;
        this.logoImage = logoImage;
    }

    @NotNull
    public CardView getRoot() {
        return this.root;
    }

    @NotNull
    public static ItemLibraryBinding bind(@NotNull View view) {
        // viewId is overwritten just before each lookup, so after a failed lookup it still holds
        // the missing id, and the message below names that view rather than the last one in the
        // chain.
        int viewId = ResourceIds.nameText;
        TextView nameText = (TextView) view.findViewById(viewId);
        if (nameText != null) {
            viewId = ResourceIds.addressText;
            TextView addressText = (TextView) view.findViewById(viewId);
            if (addressText != null) {
                viewId = ResourceIds.phoneText;
                TextView phoneText = (TextView) view.findViewById(viewId);
                if (phoneText != null) {
                    viewId = ResourceIds.statusText;
                    TextView statusText = (TextView) view.findViewById(viewId);
                    if (statusText != null) {
                        viewId = ResourceIds.progressBar;
                        ProgressBar progressBar = (ProgressBar) view.findViewById(viewId);
                        if (progressBar != null) {
                            viewId = ResourceIds.countText;
                            TextView countText = (TextView) view.findViewById(viewId);
                            if (countText != null) {
                                viewId = ResourceIds.dateText;
                                TextView dateText = (TextView) view.findViewById(viewId);
                                if (dateText != null) {
                                    viewId = ResourceIds.typeText;
                                    TextView typeText = (TextView) view.findViewById(viewId);
                                    if (typeText != null) {
                                        viewId = ResourceIds.logoImage;
                                        CircularImageView logoImage = (CircularImageView) view.findViewById(viewId);
                                        if (logoImage != null) {
                                            // Reached only when all nine lookups returned
                                            // non-null; the cast of view to CardView comes last,
                                            // so a root of another type fails here with a
                                            // ClassCastException.
                                            return new ItemLibraryBinding((CardView) view, nameText, addressText, phoneText, statusText, progressBar, countText, dateText, typeText, logoImage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the address view is absent, the chain stops at the second lookup, viewId
        // holds ResourceIds.addressText, and that id's resource name goes into the message.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NotNull
    public static ItemLibraryBinding inflate(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the view while the parent, if given,
        // still supplies layout parameters, so the returned view is the item root and not the
        // parent.
        View root = inflater.inflate(ResourceIdGroupOne.itemLibrary, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null, since it is dereferenced here.
            parent.addView(root);
        }

        return bind(root);
    }
}
