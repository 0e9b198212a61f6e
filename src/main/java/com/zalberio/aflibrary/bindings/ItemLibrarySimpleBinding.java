/*
 * Follows the same pattern as ItemLibraryBinding, but for a smaller card with four children.
 * inflate builds the simple item layout unattached, optionally adds it to the parent, and bind
 * resolves the children by id, throwing with the name of the first missing id. The subtitle is
 * found under the typeText id and the avatar under the logoImage id, so the layout must use those
 * ids for these roles.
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

public final class ItemLibrarySimpleBinding {
  @NotNull
  private final CardView root;

  @NotNull
  public final TextView titleText;

  @NotNull
  public final ProgressBar progressBar;

  @NotNull
  public final TextView subtitleText;

  @NotNull
  public final CircularImageView avatarImage;

  private ItemLibrarySimpleBinding(CardView root, TextView titleText, ProgressBar progressBar,
      TextView subtitleText, CircularImageView avatarImage) {
    this.root = root;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.subtitleText = subtitleText;
    this.avatarImage = avatarImage;
  }

  @NotNull
  public CardView getRoot() {
    return this.root;
  }

  @NotNull
  public static ItemLibrarySimpleBinding inflate(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    final View root;
    // Both branches inflate the same way without attaching; attachToParent only decides whether
    // the view is then added to parent, which must be non-null in that case.
    if (attachToParent) {
      root = inflater.inflate(ResourceIdGroupOne.itemLibrarySimple, parent, false);
      parent.addView(root);
    } else {
      root = inflater.inflate(ResourceIdGroupOne.itemLibrarySimple, parent, false);
    }
    return ItemLibrarySimpleBinding.bind(root);
  }

  @NotNull
  public static ItemLibrarySimpleBinding bind(@NotNull View view) {
    // viewId tracks the id being looked up, so the failure message names the one that was missing.
    int viewId = ResourceIds.titleText;
    TextView titleText = (TextView) view.findViewById(viewId);
    if (titleText != null) {
      viewId = ResourceIds.progressBar;
      ProgressBar progressBar = (ProgressBar) view.findViewById(viewId);
      if (progressBar != null) {
        viewId = ResourceIds.typeText;
        TextView subtitleText = (TextView) view.findViewById(viewId);
        if (subtitleText != null) {
          viewId = ResourceIds.logoImage;
          CircularImageView avatarImage = (CircularImageView) view.findViewById(viewId);
          if (avatarImage != null) {
            // The root is cast to CardView only after all four children are found.
            return new ItemLibrarySimpleBinding((CardView) view, titleText, progressBar, subtitleText, avatarImage);
          }
        }
      }
    }
    String missingId = view.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
