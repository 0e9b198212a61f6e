/*
 * Wraps one inflated comment row and exposes each child view as a final, non-null field. `inflate`
 * builds the row from the layout id in `ResourceIdGroupOne.itemComment` and passes it to `bind`.
 * `bind` looks up the nine children by id in a fixed order and builds the binding only when every
 * one is found. The first missing view stops the lookups and raises a `NullPointerException` that
 * names that view's resource. Fields are set once in the private constructor, so a binding keeps
 * pointing at the views of the one root it was built from.
 */
package com.zalberio.aflibrary.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;

/**
 * View binding for the comment row layout (item_comment): author, text and likes.
 */
public final class ItemCommentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularImageView userPhotoImageView;

  @NonNull
  public final TextView textViewOptions;

  @NonNull
  public final TextView agoTimeTextView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final TextView userNameTextView;

  @NonNull
  public final TextView emojiLikeTextView;

  @NonNull
  public final TextView showTotalLikesInfoTextView;

  @NonNull
  public final TextView myLikeTextView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so instances come only from `bind`, after every lookup has succeeded.
   */
  private ItemCommentBinding(@NonNull LinearLayout rootView, @NonNull CircularImageView userPhotoImageView, @NonNull TextView textViewOptions, @NonNull TextView agoTimeTextView, @NonNull TextView bodyTextView, @NonNull TextView userNameTextView, @NonNull TextView emojiLikeTextView, @NonNull TextView showTotalLikesInfoTextView, @NonNull TextView myLikeTextView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.userPhotoImageView = userPhotoImageView;
    this.textViewOptions = textViewOptions;
    this.agoTimeTextView = agoTimeTextView;
    this.bodyTextView = bodyTextView;
    this.userNameTextView = userNameTextView;
    this.emojiLikeTextView = emojiLikeTextView;
    this.showTotalLikesInfoTextView = showTotalLikesInfoTextView;
    this.myLikeTextView = myLikeTextView;
    this.progressBar = progressBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated with the parent only as a source of layout params and is never attached
    // here. Adding it is left to the flag below, so a `true` flag requires a non-null parent even
    // though the parameter allows null.
    View root = inflater.inflate(ResourceIdGroupOne.itemComment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. The return inside
    // is reached only when all nine views were found.
    missingId: {
      id = ResourceIds.userPhotoImageView;
      CircularImageView userPhotoImageView = rootView.findViewById(id);
      if (userPhotoImageView == null) {
        break missingId;
      }

      id = ResourceIds.textViewOptions;
      TextView textViewOptions = rootView.findViewById(id);
      if (textViewOptions == null) {
        break missingId;
      }

      id = ResourceIds.agoTimeTextView;
      TextView agoTimeTextView = rootView.findViewById(id);
      if (agoTimeTextView == null) {
        break missingId;
      }

      id = ResourceIds.bodyTextView;
      TextView bodyTextView = rootView.findViewById(id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = ResourceIds.userNameTextView;
      TextView userNameTextView = rootView.findViewById(id);
      if (userNameTextView == null) {
        break missingId;
      }

      id = ResourceIds.emojiLikeTextView;
      TextView emojiLikeTextView = rootView.findViewById(id);
      if (emojiLikeTextView == null) {
        break missingId;
      }

      id = ResourceIds.showTotalLikesInfoTextView;
      TextView showTotalLikesInfoTextView = rootView.findViewById(id);
      if (showTotalLikesInfoTextView == null) {
        break missingId;
      }

      id = ResourceIds.myLikeTextView;
      TextView myLikeTextView = rootView.findViewById(id);
      if (myLikeTextView == null) {
        break missingId;
      }

      id = ResourceIds.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to `LinearLayout` only after the lookups, so a root of another type fails
      // here with a `ClassCastException` rather than a missing-id error.
      return new ItemCommentBinding((LinearLayout) rootView, userPhotoImageView, textViewOptions, agoTimeTextView, bodyTextView, userNameTextView, emojiLikeTextView, showTotalLikesInfoTextView, myLikeTextView, progressBar);
    }
    // Turns the numeric id into its full resource name for the message. For example, if only
    // `bodyTextView` is absent, `id` was last set at its step, the message names that view, and
    // the five lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
