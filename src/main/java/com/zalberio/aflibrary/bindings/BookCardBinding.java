/*
 * Gives typed access to the child views of the book card layout, so callers skip repeated id
 * lookups. `inflate` builds the layout from `ResourceIdGroupOne.bookCard`, attaches it to the
 * parent if asked, and passes the root to `bind`. `bind` finds each required child by id in a
 * fixed order and builds the binding only when every one is present. Otherwise it throws and names
 * the first id it could not find. The root is cast to `CardView`, so `bind` needs a layout whose
 * root is a `CardView`.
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
 * Every view field is final and set once by the private constructor, so a binding always refers to
 * the same view tree it was built from.
 */
public final class BookCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView editionText;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final TextView genreText;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView publisherText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView tagsText;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CircularImageView authorImage;

  /**
   * Private, so `bind` is the only way to build an instance, after it has checked every child for
   * null.
   */
  private BookCardBinding(@NonNull CardView rootView, @NonNull TextView authorText,
      @NonNull TextView editionText, @NonNull ImageButton editButton,
      @NonNull TextView genreText, @NonNull ImageButton moreButton, @NonNull ImageView coverImage,
      @NonNull ProgressBar progressBar, @NonNull TextView publisherText,
      @NonNull TextView summaryText, @NonNull TextView tagsText, @NonNull TextView languageText,
      @NonNull TextView titleText, @NonNull CircularImageView authorImage) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.editionText = editionText;
    this.editButton = editButton;
    this.genreText = genreText;
    this.moreButton = moreButton;
    this.coverImage = coverImage;
    this.progressBar = progressBar;
    this.publisherText = publisherText;
    this.summaryText = summaryText;
    this.tagsText = tagsText;
    this.languageText = languageText;
    this.titleText = titleText;
    this.authorImage = authorImage;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * When `attachToParent` is true, `parent` must be non-null, because the view is added to it
   * directly.
   */
  @NonNull
  public static BookCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes false here so the inflater can use `parent` for layout params without adding the
    // view; adding happens separately just below.
    View root = inflater.inflate(ResourceIdGroupOne.bookCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the children in declaration order and stops at the first lookup that returns null.
   */
  @NonNull
  public static BookCardBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so the error path after the labeled block knows
    // which view was missing.
    int id;
    // Any `break missingId` skips the return and falls through to the exception below, so one
    // throw site covers all thirteen lookups.
    missingId: {
      id = ResourceIds.authorText;
      TextView authorText = rootView.findViewById(id);
      if (authorText == null) {
        break missingId;
      }

      id = ResourceIds.editionText;
      TextView editionText = rootView.findViewById(id);
      if (editionText == null) {
        break missingId;
      }

      id = ResourceIds.editButton;
      ImageButton editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = ResourceIds.genreText;
      TextView genreText = rootView.findViewById(id);
      if (genreText == null) {
        break missingId;
      }

      id = ResourceIds.moreButton;
      ImageButton moreButton = rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      ImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.publisherText;
      TextView publisherText = rootView.findViewById(id);
      if (publisherText == null) {
        break missingId;
      }

      id = ResourceIds.summaryText;
      TextView summaryText = rootView.findViewById(id);
      if (summaryText == null) {
        break missingId;
      }

      id = ResourceIds.tagsText;
      TextView tagsText = rootView.findViewById(id);
      if (tagsText == null) {
        break missingId;
      }

      id = ResourceIds.languageText;
      TextView languageText = rootView.findViewById(id);
      if (languageText == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.authorImage;
      CircularImageView authorImage = rootView.findViewById(id);
      if (authorImage == null) {
        break missingId;
      }

      // This cast throws `ClassCastException` if the root is not a `CardView`, even when every
      // child was found.
      return new BookCardBinding((CardView) rootView, authorText, editionText, editButton,
          genreText, moreButton, coverImage, progressBar, publisherText, summaryText, tagsText,
          languageText, titleText, authorImage);
    }
    // Turns the numeric id into its resource name so the message names the missing view, not a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
