/*
 * Wraps one inflated post card and exposes each of its fourteen child views as a final, non-null
 * field. `inflate` builds the card from the layout id in `ResourceIdGroupOne.itemPost` and hands
 * it to `bind`. `bind` finds the thirteen children by id in a fixed order and builds the binding
 * only when all are present. The first missing child ends the lookups with a
 * `NullPointerException` naming its resource. The private constructor sets every field once, so
 * all views in a binding belong to the card it was built from.
 */
package com.zalberio.aflibrary.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;

/**
 * View binding for the post card layout (item_post): author, text, image, likes and comments.
 */
public final class ItemPostBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final CircularImageView userPhotoImageView;

  @NonNull
  public final TextView userNameTextView;

  @NonNull
  public final ImageView postImageView;

  @NonNull
  public final TextView emojiLikeTextView;

  @NonNull
  public final TextView agoTimeTextView;

  @NonNull
  public final TextView textViewOptions;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView showTotalLikesInfoTextView;

  @NonNull
  public final TextView totalCommentsTextView;

  @NonNull
  public final ImageButton commentsImageButton;

  @NonNull
  public final ImageButton myLikeImageButton;

  /**
   * Private, so a binding can only come from `bind`, which passes in views it has already checked
   * are non-null.
   */
  private ItemPostBinding(@NonNull CardView rootView, @NonNull TextView titleTextView, @NonNull TextView bodyTextView, @NonNull CircularImageView userPhotoImageView, @NonNull TextView userNameTextView, @NonNull ImageView postImageView, @NonNull TextView emojiLikeTextView, @NonNull TextView agoTimeTextView, @NonNull TextView textViewOptions, @NonNull ProgressBar progressBar, @NonNull TextView showTotalLikesInfoTextView, @NonNull TextView totalCommentsTextView, @NonNull ImageButton commentsImageButton, @NonNull ImageButton myLikeImageButton) {
    this.rootView = rootView;
    this.titleTextView = titleTextView;
    this.bodyTextView = bodyTextView;
    this.userPhotoImageView = userPhotoImageView;
    this.userNameTextView = userNameTextView;
    this.postImageView = postImageView;
    this.emojiLikeTextView = emojiLikeTextView;
    this.agoTimeTextView = agoTimeTextView;
    this.textViewOptions = textViewOptions;
    this.progressBar = progressBar;
    this.showTotalLikesInfoTextView = showTotalLikesInfoTextView;
    this.totalCommentsTextView = totalCommentsTextView;
    this.commentsImageButton = commentsImageButton;
    this.myLikeImageButton = myLikeImageButton;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The card is inflated without being attached, and the parent is only used to build its layout
    // params. When `attachToParent` is true, `addView` is called on `parent`, so the parent must
    // then be non-null despite the nullable parameter.
    View root = inflater.inflate(ResourceIdGroupOne.itemPost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it holds the id of the first view that was not
    // found.
    int id;
    // Any null lookup breaks to the code after this labelled block. The return at the end of the
    // block runs only if all thirteen lookups succeeded.
    missingId: {
      id = ResourceIds.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = ResourceIds.bodyTextView;
      TextView bodyTextView = rootView.findViewById(id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = ResourceIds.userPhotoImageView;
      CircularImageView userPhotoImageView = rootView.findViewById(id);
      if (userPhotoImageView == null) {
        break missingId;
      }

      id = ResourceIds.userNameTextView;
      TextView userNameTextView = rootView.findViewById(id);
      if (userNameTextView == null) {
        break missingId;
      }

      id = ResourceIds.postImageView;
      ImageView postImageView = rootView.findViewById(id);
      if (postImageView == null) {
        break missingId;
      }

      id = ResourceIds.emojiLikeTextView;
      TextView emojiLikeTextView = rootView.findViewById(id);
      if (emojiLikeTextView == null) {
        break missingId;
      }

      id = ResourceIds.agoTimeTextView;
      TextView agoTimeTextView = rootView.findViewById(id);
      if (agoTimeTextView == null) {
        break missingId;
      }

      id = ResourceIds.textViewOptions;
      TextView textViewOptions = rootView.findViewById(id);
      if (textViewOptions == null) {
        break missingId;
      }

      id = ResourceIds.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.showTotalLikesInfoTextView;
      TextView showTotalLikesInfoTextView = rootView.findViewById(id);
      if (showTotalLikesInfoTextView == null) {
        break missingId;
      }

      id = ResourceIds.totalCommentsTextView;
      TextView totalCommentsTextView = rootView.findViewById(id);
      if (totalCommentsTextView == null) {
        break missingId;
      }

      // The two buttons are looked up as `ImageButton`, so the layout must declare them as that
      // widget type or a subclass of it.
      id = ResourceIds.commentsImageButton;
      ImageButton commentsImageButton = rootView.findViewById(id);
      if (commentsImageButton == null) {
        break missingId;
      }

      id = ResourceIds.myLikeImageButton;
      ImageButton myLikeImageButton = rootView.findViewById(id);
      if (myLikeImageButton == null) {
        break missingId;
      }

      // The root is cast to `CardView` after the lookups succeed. A root of another type fails
      // here with a `ClassCastException`, not with the missing-id message.
      return new ItemPostBinding((CardView) rootView, titleTextView, bodyTextView, userPhotoImageView, userNameTextView, postImageView, emojiLikeTextView, agoTimeTextView, textViewOptions, progressBar, showTotalLikesInfoTextView, totalCommentsTextView, commentsImageButton, myLikeImageButton);
    }
    // Converts the numeric id into its resource name for the error message. For example, a layout
    // lacking only `totalCommentsTextView` passes ten lookups and stops at the eleventh. The
    // message then names that view, and the two button lookups are never made.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
